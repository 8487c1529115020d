/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
 * members this MIDlet calls, so that it builds and runs under MicroEmulator.
 */
package com.nokia.mid.ui;

import java.awt.Color;

import javax.microedition.lcdui.Graphics;

/**
 * Hands out the DirectGraphics of an lcdui Graphics.
 */
public class DirectUtils {

    /**
     * Under MicroEmulator every lcdui Graphics paints through the java.awt.Graphics2D that its
     * public getGraphics() returns; an ARGB colour set there makes the next fill blend. That
     * method is reached by reflection, since the emulator may load its classes twice.
     */
    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void setARGBColor(int argb) {
                try {
                    Object surface = graphics.getClass().getMethod("getGraphics").invoke(graphics);
                    ((java.awt.Graphics) surface).setColor(new Color(argb, true));
                } catch (Exception e) {
                    // This stub throws when no surface is found; the Nokia call does not throw.
                    throw new RuntimeException("no drawing surface to set an ARGB colour on: " + e);
                }
            }
        };
    }
}
