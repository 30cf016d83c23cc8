import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet headless once per test JVM and presses keys on its canvas.
 */
public class Harness {
	static boolean splashSeen;

	/**
	 * Synchronized and keyed on bluelava.instance, so the MIDlet starts once per JVM however many
	 * tests call this.
	 */
	static synchronized void start() throws InterruptedException {
		if (bluelava.instance == null) {
			Headless.main(new String[] { "--usesystemclassloader", "bluelava" });
			// A missed splash is only recorded; a missing title menu fails the start.
			splashSeen = waitFor("splash");
			if (!waitFor("mainmenu")) {
				throw new IllegalStateException("the title menu did not show");
			}
		}
	}

	/**
	 * Waits at most 200 x 25 ms, 5 seconds, and returns false rather than throwing on timeout.
	 */
	static boolean waitFor(String screen) throws InterruptedException {
		// Keys pressed while the screens switch are dropped.
		for (int i = 0; i < 200 && (!bluelava.isCurrentScreen(screen) || bluelava.isSwitching()); i++) {
			Thread.sleep(25);
		}
		return bluelava.isCurrentScreen(screen);
	}

	static void press(int code) {
		// Press and release come at once, so a held action such as soft drop stops right away.
		bluelava.canvas.keyPressed(code);
		bluelava.canvas.keyReleased(code);
	}

	/**
	 * A font that keeps the strings drawn with it.
	 */
	static class RecordingFont extends BitmapFont {
		Vector drawn = new Vector();

		RecordingFont(BitmapFont from) {
			// Copies the metrics and glyphs, so strings draw as they would with the given font.
			charWidth = from.charWidth;
			charHeight = from.charHeight;
			charAdvance = from.charAdvance;
			baseline = from.baseline;
			firstChar = from.firstChar;
			glyphs = from.glyphs;
		}

		public void drawString(Graphics dest, String str, int x, int y, int anchor) {
			drawn.addElement(str);
			super.drawString(dest, str, x, y, anchor);
		}
	}
}
