/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
 * members this MIDlet calls, so that it builds and runs under MicroEmulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that covers the whole screen.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        // Commands can still be added here, unlike Nokia's FullCanvas, which throws.
        setFullScreenMode(true);
    }
}
