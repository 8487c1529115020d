/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
 * members this MIDlet calls, so that it builds and runs under MicroEmulator.
 */
package com.nokia.mid.ui;

/**
 * Extra drawing calls on an lcdui Graphics.
 */
public interface DirectGraphics {

    /**
     * Sets the drawing colour with its alpha byte (0xAARRGGBB), so that the next fill blends
     * over what is below.
     */
    void setARGBColor(int argb);
}
