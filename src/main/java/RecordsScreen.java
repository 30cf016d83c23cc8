/*
 * Draws the best score, level, lines and cascade counts from GameState over the background once,
 * in paint. paintLayer copies the back buffer, and any key pops the screen.
 */
import javax.microedition.lcdui.Graphics;

public class RecordsScreen extends Screen {

  public void enter(Object arg) {
    finished = true;
  }

  public void paint(Graphics g, int width, int height) {
    Background.draw(bluelava.backGraphics, -1);

    // The value rows step down by 12+14+12+14+12 = 64 from y; for height 160, y = 49 + 2 = 51 and
    // the cascade count lands at 115.
    int y = (height - 62) / 2 + 2;

    int x = width / 2;
    // Level and lines sit at one quarter and three quarters of the width, e.g. at 32 and 96 for
    // width 128.
    int w2 = width / 4;

    Background.font.drawString(g,"RECORDS",            x, 4, Graphics.HCENTER);
    Background.font.drawString(g,"SCORE",              x, y, Graphics.HCENTER);
    y += 12;
    Background.font.drawString(g, Integer.toString(GameState.highScore), x, y, Graphics.HCENTER);
    y += 14;
    Background.font.drawString(g, "LEVEL",             w2, y, Graphics.HCENTER);
    Background.font.drawString(g, "LINES",             x + w2, y, Graphics.HCENTER);
    y += 12;
    Background.font.drawString(g, Integer.toString(GameState.bestLevel), w2, y, Graphics.HCENTER);
    Background.font.drawString(g, Integer.toString(GameState.bestLines), x + w2, y, Graphics.HCENTER);
    y += 14;
    Background.font.drawString(g,"CASCADES",            x, y, Graphics.HCENTER);
    y += 12;
    Background.font.drawString(g, Integer.toString(GameState.bestCascades), x, y, Graphics.HCENTER);

    Background.font.drawString(g,"PRESS ANY KEY",      x, height - 9, Graphics.HCENTER);
  }

  public void paintLayer(Graphics g, boolean update) {
    g.drawImage(bluelava.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  } 

  public boolean onKey(int keyCode) {
    bluelava.popScreen();
    return true;
  }
}
