/*
 * Stand-in for the device's Nokia UI API (com.nokia.mid.ui), which is not served: only the
 * members that the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Graphics with image manipulations.
 */
public interface DirectGraphics {

    /**
     * Draws img at (x, y); manipulation 8192 (FLIP_HORIZONTAL) mirrors it left to right, and
     * anchor 0 means top-left.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
