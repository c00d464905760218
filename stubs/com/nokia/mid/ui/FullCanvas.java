// Stand-in for the Nokia device API's full-screen canvas, which no registry serves: a plain
// MIDP 2.0 Canvas that switches to full-screen mode. Only what the game uses is here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
