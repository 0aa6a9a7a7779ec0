/*
 * Stand-in for the device's Nokia UI API (com.nokia.mid.ui), which is not served: only the
 * members that the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * A canvas that covers the whole screen. As on the phone, it takes no commands: the canvases keep
 * their command and listener themselves when these throw.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }

    public void addCommand(Command cmd) {
        throw new IllegalStateException("FullCanvas takes no commands");
    }

    public void setCommandListener(CommandListener l) {
        throw new IllegalStateException("FullCanvas takes no command listener");
    }
}
