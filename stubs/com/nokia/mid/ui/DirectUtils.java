/*
 * Stand-in for the phone's Nokia UI API class com.nokia.mid.ui.DirectUtils, which no registry
 * serves: only createImage, built on a MIDP 2.0 mutable image.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
	/**
	 * A mutable image of the given size filled with the colour; a MIDP mutable image has no
	 * alpha, so only the RGB part of argb is used.
	 */
	public static Image createImage(int width, int height, int argb) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(argb & 0xffffff);
		g.fillRect(0, 0, width, height);
		return image;
	}
}
