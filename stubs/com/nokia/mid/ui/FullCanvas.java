/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas shown full
 * screen, through MIDP 2.0 setFullScreenMode(true). Only what bluelava uses is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
