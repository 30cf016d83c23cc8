/*
 * Registers every screen of the program under a name and opens the splash. It also moves the
 * records and options between GameState, SoundPlayer and the preferences stream in a fixed field
 * order. As the options screen, enter builds a menu from the current values. The edited values
 * reach the game only when a soft key leaves, and they are saved before the screen pops.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Settings to be displayed and persisted: the options screen, and the records and options kept in
 * the preferences record. start() sets up the screens of the program.
 */
public class Settings extends Screen {

  /**
   * Built by enter and dropped by dispose, so onResume, paintLayer and onKey rely on enter having
   * run first.
   */
  MenuPopup menu;

  /**
   * Create and register every screen, then show the splash.
   */
  public void start() {
    bluelava.registerScreen(new TitleScreen(), "mainmenu");
    bluelava.registerScreen(new GameScreen(), "tetris");
    bluelava.registerScreen(new GameOverScreen(), "outcome");
    bluelava.registerScreen(new RecordsScreen(), "records");
    bluelava.registerScreen(new HelpScreen(), "help");
    bluelava.registerScreen(new PauseScreen(), "pause");
    bluelava.registerScreen(this, "options");
    bluelava.registerScreen(new SplashScreen(new String[] { "/splash.png" }, new int[] { 0x000000 }), "splash");
    bluelava.setScreen("splash", null);
  }

  /**
   * Must read exactly the order write uses: four ints, then the muted flag, then the ghost flag; a
   * mismatch would load each value into the wrong field.
   */
  public void read(DataInputStream is) throws IOException {
    GameState.highScore = is.readInt();
    GameState.bestLevel = is.readInt();
    GameState.bestLines = is.readInt();
    GameState.bestCascades = is.readInt();
    SoundPlayer.muted = is.readBoolean();
    GameState.ghostEnabled = is.readBoolean();
  }

  public void write(DataOutputStream os) throws IOException {
    os.writeInt(GameState.highScore);
    os.writeInt(GameState.bestLevel);
    os.writeInt(GameState.bestLines);
    os.writeInt(GameState.bestCascades);
    os.writeBoolean(SoundPlayer.muted);
    os.writeBoolean(GameState.ghostEnabled);
  }

  /**
   * The values MenusTest expects loadPrefs to give once the record store has been deleted.
   */
  public void reset() {
    GameState.highScore = 0;
    GameState.bestLevel = 0;
    GameState.bestLines = 0;
    GameState.bestCascades = 0;
    SoundPlayer.muted = false;
    GameState.ghostEnabled = true;
  }

  public void enter(Object arg) {
    // Item ids: 1 sound, 2 ghost.
    menu = new MenuPopup("basic", "OPTIONS");
    MenuItem item;
    // The sound item exists only when sound is available, which is why onKey reads id 1 under the
    // same test.
    if (SoundPlayer.soundEnabled) {
      item = new MenuItem(1, "SOUND");
      item.setKind(3);
      // The item shows "on" as 1, so the muted flag is inverted here and again when applied.
      item.setValue(SoundPlayer.isMuted() ? 0 : 1);
      menu.addItem(item);
    }
    item = new MenuItem(2, "GHOST");
    item.setKind(3);
    item.setValue(GameState.ghostEnabled ? 1 : 0);
    menu.addItem(item);
    menu.layout();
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
    // A true result means the menu used the key to move or change a value; only keys it refuses
    // can leave.
    if (menu.onKey(keyCode)) {
      bluelava.repaintNow();
    } else if (keyCode == 23) {
      // A soft key leaves with the values applied and saved.
      if (SoundPlayer.soundEnabled) {
        SoundPlayer.setMuted(menu.valueOf(1) == 0);
      }
      GameState.ghostEnabled = menu.valueOf(2) == 1;
      // Saved before popping, so the values the title screen returns to are already persisted.
      bluelava.savePrefs();
      bluelava.popScreen();
    }
    return true;
  }
}
