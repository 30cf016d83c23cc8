import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Application entry point. Keeps the registered screens and the stack of shown
 * screens, the canvas with its back buffer, a shared timer, the preferences
 * record and a simple progress bar.
 */
public class bluelava extends MIDlet {
	/**
	 * Settings to be displayed and persisted.
	 */
	public static Settings settings;

	/**
	 * Full-screen canvas that draws the screen stack. Its key, show and hide callbacks forward to
	 * the screens and to the MIDlet.
	 */
	static class GameCanvas extends FullCanvas {
		/**
		 * Screen dimensions, filled by setSize(contentWidth, contentHeight).
		 */
		static int width, height;

		/**
		 * Whether we are asked to repaint everything.
		 */
		boolean fullRepaint;

		GameCanvas() {
			setSize(getWidth(), getHeight());
		}

		/**
		 * Only the constructor calls this. The back buffer is rebuilt at the new size, so anything
		 * already painted into it is lost.
		 */
		protected void setSize(int contentWidth, int contentHeight) {
			width = contentWidth;
			height = contentHeight;
			backBuffer = Image.createImage(contentWidth, contentHeight);
			backGraphics = backBuffer.getGraphics();
		}

		protected void paint(Graphics dest) {
			try {
				dest.setClip(0, 0, getWidth(), getHeight());
				if (fullRepaint) {
					fullRepaint = false;
					// Find the first finished screen, starting at the top of
					// the stack.
					int size = screenStack.size();
					int i;
					// The loop stops at size - 1, so i never passes the bottom screen. When no
					// screen is finished, painting starts from the bottom of the stack.
					for (i = 0; i < size - 1; i++) {
						if (((Screen) screenStack.elementAt(i)).finished) {
							break;
						}
					}
					// Paint it and everything above it.
					for (; i >= 0; i--) {
						((Screen) screenStack.elementAt(i)).paintLayer(dest,
								true);
					}

				} else {
					// Ask the current screen to repaint.
					Screen head = currentScreen();
					if (head != null) {
						head.paintLayer(dest, false);
					} else {
						// With an empty stack only the back buffer and the progress bar are shown.
						// This is the loading view drawn while the game is being set up.
						dest.drawImage(backBuffer, 0, 0, Graphics.TOP
								| Graphics.LEFT);
						drawBar(dest);
					}
				}
			} catch (Exception e) {
				// Swallow any exceptions here.
			}
		}

		protected void keyPressed(int keyCode) {
			// Keys that arrive during a push, pop, replace or set are dropped. This keeps the
			// stack from being walked while it is being changed.
			if (isSwitching()) {
				return;
			}
			// Map the key.
			keyCode = bluelava.mapKey(keyCode);
			// Offer the key to the screens from the top until one takes it.
			int size = screenStack.size();
			// Index 0 is the top of the stack. A screen that returns true hides the key from every
			// screen below it.
			for (int i = 0; i < size; i++) {
				Screen s = (Screen) screenStack.elementAt(i);
				if (s.onKey(keyCode)) {
					break;
				}
			}
		}

		protected void keyReleased(int keyCode) {
			if (isSwitching()) {
				return;
			}
			// Map the key.
			keyCode = bluelava.mapKey(keyCode);
			// Offer the key to the screens from the top until one takes it.
			int size = screenStack.size();
			for (int i = 0; i < size; i++) {
				Screen s = (Screen) screenStack.elementAt(i);
				if (s.onKeyReleased(keyCode)) {
					break;
				}
			}
		}

		protected void showNotify() {
			// The canvas visibility callbacks drive the pause state. Both pauseApp and resume
			// return early when called twice, so repeated notifications do no harm.
			bluelava.instance.resume();
		}

		protected void hideNotify() {
			bluelava.instance.pauseApp();
		}
	}

	/*
	 * There should be only one instance.
	 */
	public static bluelava instance;

	/**
	 * Set up the screen registry, the screen stack and the settings.
	 */
	public bluelava() {
		switching = false;
		paused = false;
		instance = this;
		timerUsers = 0;

		/* Initialize global resources */
		screens = new Hashtable();
		screenStack = new Vector();
		settings = new Settings();

	}

	/*
	 * Move the MIDlet into running state.
	 * 
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	protected void startApp() {
		// After the first start, display is non-null. A later startApp that is not coming out of a
		// pause therefore does nothing.
		if (paused) {
			resume();
		} else if (display == null) {
			// First start: create the display and the canvas.
			display = Display.getDisplay(this);
			canvas = new GameCanvas();
			display.setCurrent(canvas);
			// Settings start only once, together with the canvas, after the display exists.
			settings.start();
		}
	}

	/*
	 * Move the MIDlet into paused state and pause the sound.
	 * 
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	protected void pauseApp() {
		// The flag check makes this idempotent, because both the platform and hideNotify call it.
		if (paused) {
			return;
		}
		paused = true;
		try {
			// Pause the current screen.
			((Screen) screenStack.firstElement()).onPause();
			SoundPlayer.stop();
		} catch (Exception e) {
			// Exceptions shall not tear the entire app down.
		}
	}

	/**
	 * Leave the paused state: resume the current screen, repaint everything and
	 * continue the sound.
	 */
	void resume() {
		// This returns early unless paused, so a showNotify on a first start does nothing.
		if (!paused) {
			return;
		}
		paused = false;
		try {
			// Notify the current screen.
			((Screen) screenStack.firstElement()).onResume();
			requestRepaint();
			SoundPlayer.playMusic();
		} catch (Exception e) {
			// This logs the error, and the paused flag stays cleared even if the screen callback
			// failed.
			e.printStackTrace();
			// Exceptions shall not tear the entire app down.
		}
	}

	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		// The preferences are written before the display is cleared, while the MIDlet is still
		// fully alive.
		savePrefs();
		// Reset display to prevent any currently displayed screen from
		// receiving events.
		Display.getDisplay(this).setCurrent(null);
		SoundPlayer.init();
	}

	/*
	 * ===============================================================
	 * Screen management =============================================
	 * ===============================================================
	 */

	/**
	 * Indicates that a screen switch is currently in progress.
	 */
	private static boolean switching = false;

	/**
	 * The instance of the Canvas, we are using.
	 */
	static GameCanvas canvas;

	/**
	 * Registered screens by name.
	 */
	static Hashtable screens;

	/**
	 * Stack of pushed screens, the topmost first.
	 */
	static Vector screenStack;

	/**
	 * Current Display. Valid after the first startApp call.
	 */
	static Display display;

	/**
	 * Current timer.
	 */
	static Timer timer;

	/**
	 * Number of users that wait for timer ticks.
	 */
	static int timerUsers;

	/**
	 * Back buffer that finished screens are painted into.
	 */
	static Image backBuffer;

	/**
	 * The graphics of the back buffer.
	 */
	static Graphics backGraphics;

	/**
	 * Indicates whether the MIDlet is paused.
	 */
	static boolean paused = false;

	/* Progress bar state */
	static int cursor;
	static int cellWidth;
	static int barX, barY;
	static int step;
	static boolean barVisible;

	/**
	 * Return the currently topmost screen if any.
	 * 
	 * @return The topmost screen.
	 */
	public static Screen currentScreen() {
		try {
			return (Screen) screenStack.firstElement();
		} catch (NoSuchElementException nse) {
			return null;
		}
	}

	/**
	 * Return whether the named screen is the current screen.
	 * 
	 * @param name
	 *            The screen to compare to.
	 * @return Whether both are identical.
	 */
	public static boolean isCurrentScreen(String name) {
		try {
			return screens.get(name) == screenStack.firstElement();
		} catch (NoSuchElementException nse) {
			return false;
		}
	}

	/**
	 * Register a screen under a name and give it that name as its title.
	 * 
	 * @param screen
	 *            The screen to add.
	 * @param name
	 *            The name to address the screen by.
	 */
	public static void registerScreen(Screen screen, String name) {
		screens.put(name, screen);
		screen.setTitle(name);
	}

	/**
	 * Push the named screen on top of the current one.
	 * 
	 * @param screen
	 *            The name of the screen to show.
	 * @param arg
	 *            An argument to be entered.
	 */
	public static synchronized void pushScreen(String screen, Object arg) {
		// Setting this flag makes the key handlers ignore input until the switch finishes. It is
		// reset only at the end of the method, so a thrown exception leaves it set.
		switching = true;
		try {
			Screen head = (Screen) screenStack.firstElement();
			head.onExit();

			// Immediate invocation to reduce glitches.
			head.update();
		} catch (Exception e) {
			// Any problems here must not prevent the new screen from showing.
		}
		// An unregistered name leaves the old head on the stack, even though onExit has already
		// been called on it.
		Screen newHead = (Screen) screens.get(screen);
		if (newHead != null) {
			newHead.enter(arg);
			newHead.activate();
			screenStack.insertElementAt(newHead, 0);
			// A finished screen paints into the back buffer once on entry. Full repaints later
			// start from that screen.
			if (newHead.finished) {
				newHead.paint(backGraphics, canvas.getWidth(), canvas
						.getHeight());
			}
			newHead.onStart();
			// Push paints synchronously, while replace and set request a full repaint of the
			// stack.
			repaintNow();
		}

		switching = false;
	}

	/**
	 * Pop the topmost screen. It is replaced by the next in the list.
	 */
	public static synchronized void popScreen() {
		switching = true;
		try {
			// Kill the current screen.
			Screen oldHead = (Screen) screenStack.firstElement();
			oldHead.onExit();
			// The finished flag is read before removal. It decides whether the back buffer has to
			// be rebuilt from a lower screen.
			boolean wasFinished = oldHead.finished;
			screenStack.removeElement(oldHead);

			// Immediate invocation to reduce glitches.
			oldHead.update();

			oldHead.dispose();

			// Resume the next screen.
			Screen newHead = (Screen) screenStack.firstElement();
			newHead.activate();

			// The removed screen had painted the back buffer; repaint it from
			// the next finished screen.
			if (wasFinished) {
				int size = screenStack.size();
				// Only the topmost remaining finished screen repaints the back buffer. Screens
				// below it are not painted.
				for (int i = 0; i < size; i++) {
					Screen screen = (Screen) screenStack.elementAt(i);
					if (screen.finished) {
						screen.paint(backGraphics, canvas.getWidth(), canvas
								.getHeight());
						break;
					}
				}
			}
			newHead.onStart();
			requestRepaint();
		} catch (Exception e) {
			// Swallow any exceptions here.
		}
		switching = false;
	}

	/**
	 * Replace the current screen by another one.
	 * 
	 * @param screen
	 *            The name of the screen to show.
	 * @param arg
	 *            An argument to be entered.
	 */
	public static synchronized void replaceScreen(String screen, Object arg) {
		switching = true;
		try {
			// Kill the current head.
			Screen oldHead = (Screen) screenStack.firstElement();
			oldHead.onExit();
			// The old head is removed before the new one is looked up. An unknown name therefore
			// leaves the stack one screen shorter.
			screenStack.removeElement(oldHead);

			// Immediate invocation to reduce glitches.
			oldHead.update();
			oldHead.dispose();
		} catch (Exception e) {
			// Any problems here must not prevent the new screen from showing.
		}

		// Show the next head.
		Screen newHead = (Screen) screens.get(screen);
		if (newHead != null) {
			newHead.enter(arg);
			newHead.activate();
			screenStack.insertElementAt(newHead, 0);
			if (newHead.finished) {
				newHead.paint(backGraphics, canvas.getWidth(), canvas
						.getHeight());
			}
			newHead.onStart();
			requestRepaint();
		}

		switching = false;
	}

	/**
	 * Replace all currently pushed screens with a new one.
	 * 
	 * @param screen
	 *            The name of the screen to show.
	 * @param arg
	 *            An argument to be entered.
	 */
	public static synchronized void setScreen(String screen, Object arg) {
		switching = true;
		try {
			// Kill all pushed screens.
			while (screenStack.size() > 0) {
				Screen head = (Screen) screenStack.firstElement();
				head.onExit();
				screenStack.removeElement(head);

				// Immediate invocation to reduce glitches.
				head.update();
				head.dispose();
			}
			// Do an actual GC.
			System.gc();
		} catch (Exception e) {
			// Any problems here must not prevent the new screen from showing.
		}
		// Show the new screen.
		Screen newHead = (Screen) screens.get(screen);
		if (newHead != null) {
			newHead.enter(arg);
			newHead.activate();
			screenStack.insertElementAt(newHead, 0);
			if (newHead.finished) {
				newHead.paint(backGraphics, canvas.getWidth(), canvas
						.getHeight());
			}
			newHead.onStart();
			requestRepaint();
		}

		switching = false;
	}

	/**
	 * Start the background timer. Calls nest; each one needs a matching
	 * stopTimer() call. Only the first call actually creates the timer.
	 * 
	 * Every 200ms the screens are asked in turn, from the top, until one
	 * answers true.
	 */
	public static void startTimer() {
		// Only the first user creates the timer. The task is scheduled with a 200 ms delay and
		// period, so the first tick comes 200 ms later.
		if (timerUsers == 0) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// A tick can still fire after timerUsers drops to 0, before cancel takes
					// effect. This check skips that tick.
					if (timerUsers > 0) {
						// The tick runs on a copy, so a screen switch can't shrink the stack under it.
						Object[] stack;
						synchronized (screenStack) {
							stack = new Object[screenStack.size()];
							screenStack.copyInto(stack);
						}
						for (int i = 0; i < stack.length; i++) {
							Screen s = (Screen) stack[i];
							if (s.onTick()) {
								break;
							}
						}
					}
				}
			}, 200, 200);
		}
		timerUsers++;
	}

	/**
	 * Stop the background timer. Each caller of startTimer() must call this
	 * method once. The timer is cancelled when the last user has stopped.
	 */
	public static void stopTimer() {
		// Extra calls made when the count is already 0 are ignored, so the count never goes
		// negative.
		if (timerUsers > 0) {
			timerUsers--;
			if (timerUsers <= 0) {
				timerUsers = 0;
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * Quit the application.
	 */
	public static void quit() {
		SoundPlayer.stop();
		instance.notifyDestroyed();
	}

	/**
	 * Map a low level key code to the key codes used by the screens. Several
	 * device key codes map to 23, the digit keys to 10 to 19, star to 20, pound
	 * to 21, game actions to 1 to 5 and 25 to 28, anything else to 0.
	 * 
	 * @param keyCode
	 *            The key event code.
	 * @return A mapped version.
	 */
	protected static int mapKey(int keyCode) {
		// Several device codes, including both soft keys and the codes 21 and 22, collapse to 23.
		// The pound key also maps to 21, so mapped 21 is ambiguous.
		switch (keyCode) {
		case -21:
		case -20:
		case -7:
		case -6:
		case 21:
		case 22:
			keyCode = 23;
			break;
		case Canvas.KEY_POUND:
			keyCode = 21;
			break;
		case Canvas.KEY_STAR:
			keyCode = 20;
			break;
		case Canvas.KEY_NUM0:
			keyCode = 10;
			break;
		case Canvas.KEY_NUM1:
			keyCode = 11;
			break;
		case Canvas.KEY_NUM2:
			keyCode = 12;
			break;
		case Canvas.KEY_NUM3:
			keyCode = 13;
			break;
		case Canvas.KEY_NUM4:
			keyCode = 14;
			break;
		case Canvas.KEY_NUM5:
			keyCode = 15;
			break;
		case Canvas.KEY_NUM6:
			keyCode = 16;
			break;
		case Canvas.KEY_NUM7:
			keyCode = 17;
			break;
		case Canvas.KEY_NUM8:
			keyCode = 18;
			break;
		case Canvas.KEY_NUM9:
			keyCode = 19;
			break;
		default:
			// Anything not matched above falls back to the game action. For example, the UP action
			// becomes 1 and GAME_D becomes 28.
			int action = canvas.getGameAction(keyCode);
			switch (action) {
			case Canvas.UP:
				keyCode = 1;
				break;
			case Canvas.DOWN:
				keyCode = 2;
				break;
			case Canvas.LEFT:
				keyCode = 3;
				break;
			case Canvas.RIGHT:
				keyCode = 4;
				break;
			case Canvas.FIRE:
				keyCode = 5;
				break;
			case Canvas.GAME_A:
				keyCode = 25;
				break;
			case Canvas.GAME_B:
				keyCode = 26;
				break;
			case Canvas.GAME_C:
				keyCode = 27;
				break;
			case Canvas.GAME_D:
				keyCode = 28;
				break;
			default:
				keyCode = 0;
			}
			break;
		}
		return keyCode;
	}

	/**
	 * Repaint the current canvas. If immediately is set, the pending paint is
	 * serviced before returning.
	 */
	static void repaint(boolean immediately) {
		canvas.repaint();
		if (immediately) {
			// This blocks until the pending paint has run, so the screen is up to date before the
			// caller continues.
			canvas.serviceRepaints();
		}
	}

	/**
	 * Repaint the current canvas and view. This version triggers an immediate
	 * painting.
	 */
	public static void repaintNow() {
		repaint(true);
	}

	/**
	 * Repaint all screens of the stack and paint immediately.
	 */
	public static void requestRepaint() {
		// The flag is consumed by the next paint call, which then redraws from the first finished
		// screen.
		canvas.fullRepaint = true;
		repaintNow();
	}

	static int getScreenWidth() {
		return canvas.width;
	}

	static int getScreenHeight() {
		return canvas.height;
	}

	public static void loadPrefs() {
		try {
			RecordStore prefsRS = RecordStore.openRecordStore("prefs", true);
			try {
				// The preferences are always kept in record 1. A missing record, a missing store or
				// a short read all fall back to the defaults through reset.
				byte[] bytes = prefsRS.getRecord(1);
				DataInputStream prefsIs = new DataInputStream(
						new ByteArrayInputStream(bytes));
				settings.read(prefsIs);
				prefsIs.close();
			} finally {
				prefsRS.closeRecordStore();
			}
		} catch (Exception e) {
			// Fall back to defaults.
			settings.reset();
		}
	}

	public static void savePrefs() {
		try {
			ByteArrayOutputStream prefsBas = new ByteArrayOutputStream();
			DataOutputStream prefsOs = new DataOutputStream(prefsBas);
			settings.write(prefsOs);
			prefsOs.close();
			byte[] bytes = prefsBas.toByteArray();
			RecordStore prefsRS = RecordStore.openRecordStore("prefs", true);
			try {
				// setRecord fails with InvalidRecordIDException on the first save. The record is
				// then added, and as the first record in the store it gets id 1.
				prefsRS.setRecord(1, bytes, 0, bytes.length);
			} catch (InvalidRecordIDException ex) {
				prefsRS.addRecord(bytes, 0, bytes.length);
			}
			prefsRS.closeRecordStore();
		} catch (Exception e) {
			// Just drop the prefs.
		}
	}

	/**
	 * Initialize a progress bar. This will be drawn dynamically using the
	 * drawBar() method until hideBar() is called.
	 */
	public static void initBar() {
		cursor = 0;
		step = 1;

		int w = getScreenWidth();
		// The screen width minus 4 is split into 8 cells. For example, at 128 px each cell is 15
		// px and barX is 4.
		cellWidth = (w - 4) / 8;
		barX = (w - cellWidth * 8) / 2;
		// The bar is 3 px high and sits 6 px above the bottom edge.
		barY = getScreenHeight() - 6;
		barVisible = true;
	}

	/**
	 * Hide the previously shown progress bar if any.
	 */
	public static void hideBar() {
		barVisible = false;
	}

	/**
	 * Repaint, then advance the bar by one element. The cursor runs back and
	 * forth over the eight cells.
	 */
	public static void advanceBar() {
		// The cursor bounces between 0 and 7. After 7 it goes to 6, and after 0 it goes to 1, so
		// no end cell is shown twice in a row.
		repaintNow();
		cursor += step;
		if (cursor >= 8) {
			cursor = 6;
			step = -1;
		}
		if (cursor < 0) {
			cursor = 1;
			step = 1;
		}
	}

	/**
	 * Draw the progress bar, if visible.
	 * 
	 * @param dest
	 *            Destination for the bar.
	 */
	public static void drawBar(Graphics dest) {
		if (barVisible) {
			dest.setColor(0x404080);
			dest.fillRect(barX, barY, 8 * cellWidth, 3);
			dest.setColor(0xC0C0FF);
			dest.fillRect(barX + cursor * cellWidth, barY, cellWidth, 3);
		}
	}

	static boolean isSwitching() {
		return switching;
	}
}
