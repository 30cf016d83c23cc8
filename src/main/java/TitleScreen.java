/*
 * Draws the title page and its five-entry menu and starts the chosen action. paint loads the two
 * bitmap fonts and the logo when needed, draws the background and logo, places the menu and sets
 * ready. paintLayer then copies the back buffer and draws the menu, or a loading message while the
 * game screen is being set. onKey moves the selection and acts on select keys.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen extends Screen {

  int menuY;
  int menuX;
  int selected;
  int menuAlign;
  boolean loading;
  boolean ready;

  public void enter(Object arg) {
    finished = true;
  }

  public void onStart() {
    SoundPlayer.play("music", 0);
  }

  public void paint(Graphics g, int width, int height) {
    // Stays false if the logo fails to load, so paintLayer draws nothing.
    ready = false;
    if (Background.font == null) {
      Background.font = new BitmapFont();
      try {
        Background.font.loadFont("/alpha5.fnt");
        MenuPopup.registerStyle(Background.font, Background.font, null, 0x4080FF, 0, 0xFFB040, "basic");
      } catch (IllegalArgumentException e) {
      }

    }
    if (Background.smallFont == null) {
      try {
        Background.smallFont = new BitmapFont();
        Background.smallFont.loadFont("/alpha5b.fnt");
      } catch (IllegalArgumentException e) {}
    }

    Image img;
    try {
      img = Image.createImage("/tlogo.png");
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }

    Background.draw(bluelava.backGraphics, -1);

    menuX = width / 2;
    menuAlign = Graphics.HCENTER;
    // The height left after the logo and five 9-pixel menu rows plus one is split into thirds. For
    // height 160 and a 60-pixel logo, y = 54 / 3 = 18, menuY = 142, and the first item sits at 96.
    int y = (height - img.getHeight() - 5 * 9 - 1) / 3;
    g.drawImage(img, (width - img.getWidth()) / 2 + 3, y, Graphics.TOP | Graphics.LEFT);
    menuY = height - y;

    ready = true;
    
    bluelava.requestRepaint();
  }

  public void paintLayer(Graphics g, boolean update) {
    if (!ready) return;
    g.drawImage(bluelava.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

    if (!loading) {
      // menu

      String[] items = new String[] { "PLAY", "RECORDS", "HELP", "OPTIONS", "EXIT" };
      int y = menuY - 46;
      for (int i = 0; i < items.length; i++) {
        if (i == selected) {
          Background.smallFont.drawString(g, items[i], menuX, y, menuAlign);
          y += 9;
        } else {
          Background.font.drawString(g, items[i], menuX, y, menuAlign);
          y += 9;
        }
      }
    } else {
      Background.font.drawString(g, "LOADING", bluelava.getScreenWidth()/2, bluelava.getScreenHeight()-16, Graphics.HCENTER);
      Background.font.drawString(bluelava.backGraphics, "LOADING", bluelava.getScreenWidth()/2, bluelava.getScreenHeight()-16, Graphics.HCENTER);
      bluelava.initBar();
    }
  }

  public boolean onKey(int keyCode) {
    switch (keyCode) {
    // select keys
    case 5:
    case 15:
    case 22:
    case 23:
      switch (selected) {
        case 0:
          // switch to game screen...
          loading = true;
          bluelava.repaintNow();

          bluelava.setScreen("tetris", null);

          loading = false;

          break; 
        case 1: bluelava.pushScreen("records", null); break;
        case 2: bluelava.pushScreen("help", null); break;
        case 3: bluelava.pushScreen("options", null); break;
        case 4: bluelava.quit(); break;
      }
      break;
    // up keys
    case 1:
    case 12:
      // The selection stops at 0 and 4; a key past either end does nothing and skips the repaint.
      if (selected > 0) {
        selected--;
        bluelava.repaintNow();
      }
      break;
    // down keys
    case 2:
    case 18:
      if (selected < 4) {
        selected++;
        bluelava.repaintNow();
      }
      break;
    }
    return true;
  }
}
