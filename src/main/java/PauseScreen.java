/*
 * Builds a pause menu with RESUME, an optional SOUND toggle and END GAME, and passes keys to it
 * first. A select key then resumes (saving preferences and popping this screen) or goes to the
 * main menu. onExit copies the toggle back into the mute setting.
 */
import javax.microedition.lcdui.Graphics;

public class PauseScreen extends Screen {

	MenuPopup menu;
	private boolean resuming;

	public void enter(Object arg) {
		menu = new MenuPopup("basic", "PAUSED");
		MenuItem item = new MenuItem(0, "RESUME");
		menu.addItem(item);
		if (SoundPlayer.soundEnabled) {
			item = new MenuItem(1, "SOUND");
			item.setKind(3);
			// A value of 1 means sound on, the reverse of isMuted.
			item.setValue(SoundPlayer.isMuted() ? 0 : 1);
			menu.addItem(item);
		}
		item = new MenuItem(2, "END GAME");
		menu.addItem(item);
		menu.layout();
	}

	public void activate() {
		resuming = false;
	}

	public void onExit() {
		// Without the sound item the mute state stays as it is.
		if (SoundPlayer.soundEnabled) {
			SoundPlayer.setMuted(menu.valueOf(1) == 0);
		}
	}

	public void dispose() {
		menu = null;
	}

	public void onResume() {
		menu.renderBackground();
	}

	public void paintLayer(Graphics g, boolean update) {
		menu.paint(g);
	}

	public boolean onKey(int keyCode) {
		// Set by RESUME, so keys are swallowed until activate runs again.
		if (resuming) {
			return true;
		}
		if (menu.onKey(keyCode)) {
			bluelava.repaintNow();
			return true;
		}
		// select keys
		if (keyCode == 5 || keyCode == 22 || keyCode == 23 || keyCode == 15) {
			switch (menu.selectedId()) {
				case 0: resuming = true; bluelava.savePrefs(); bluelava.popScreen();
						bluelava.requestRepaint(); break;
				case 2: bluelava.setScreen("mainmenu", null); break;
			}
		}
		return true;
	}

	public boolean onTick() {
		return true;
	}
}
