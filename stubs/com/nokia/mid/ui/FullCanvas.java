/*
 * Stand-in for the phone's Nokia UI API class com.nokia.mid.ui.FullCanvas, which no registry
 * serves. It is a plain MIDP 2.0 Canvas in full-screen mode, so the game gets the whole screen
 * and the soft keys reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
