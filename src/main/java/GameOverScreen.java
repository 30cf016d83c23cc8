/*
 * Shows the results of a finished game. enter takes a Stats object, raises each of the four
 * GameState records it beats, and saves the preferences. paint lays out score, level, lines and
 * cascades over a backdrop of random colour, and any key replaces this screen with the main menu.
 */
import javax.microedition.lcdui.Graphics;

public class GameOverScreen extends Screen {
  Stats stats;

  public void enter(Object arg) {
    finished = true;

    // The argument must be a Stats; any other type throws ClassCastException, and null fails on
    // the next line.
    stats = (Stats)arg;

    if (stats.score > GameState.highScore) {
      GameState.highScore = stats.score;
    }
    if (stats.level > GameState.bestLevel) {
      GameState.bestLevel = stats.level;
    }
    if (stats.lines > GameState.bestLines) {
      GameState.bestLines = stats.lines;
    }
    if (stats.cascades > GameState.bestCascades) {
      GameState.bestCascades = stats.cascades;
    }

    // Saves once, after all four records are updated.
    bluelava.savePrefs();
  }

  public void paint(Graphics graphics, int width, int height) {
    // A non-positive index picks a random colour, so each paint call can change the backdrop.
    Background.draw(bluelava.backGraphics,-1);
    // Centres the text block vertically; with a height of 208 the first label sits at y 75.
    int y = (height - 62) / 2 + 2;

    int centerX = width / 2;
    // LEVEL and LINES are centred at one quarter and three quarters of the width.
    int quarterX = centerX / 2;

    //Title
    Background.font.drawString(graphics, "GAME OVER", centerX, 4, Graphics.HCENTER);

    //The current Scores
    Background.font.drawString(graphics, "SCORE", centerX, y, Graphics.HCENTER);
    y += 12;
    Background.font.drawString(graphics, Integer.toString(stats.score), centerX, y, Graphics.HCENTER);
    y += 14;
    Background.font.drawString(graphics, "LEVEL", quarterX, y, Graphics.HCENTER);
    Background.font.drawString(graphics, "LINES", centerX + quarterX, y, Graphics.HCENTER);
    y += 12;
    Background.font.drawString(graphics, Integer.toString(stats.level), quarterX, y, Graphics.HCENTER);
    Background.font.drawString(graphics, Integer.toString(stats.lines), centerX + quarterX, y, Graphics.HCENTER);
    y += 14;
    Background.font.drawString(graphics, "CASCADES", centerX, y, Graphics.HCENTER);
    y += 12;
    Background.font.drawString(graphics, Integer.toString(stats.cascades), centerX, y, Graphics.HCENTER);

    //The Bottom Option
    Background.font.drawString(graphics, "PRESS ANY KEY", centerX, height - 9, Graphics.HCENTER);
  }

  public void paintLayer(Graphics graphics, boolean focussed) {
    graphics.drawImage(bluelava.backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
  }

  public boolean onKey(int code) {
    bluelava.replaceScreen("mainmenu", null);
    return true;
  }
}
