import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Screen {
  int frameTicks;
  int frameIndex = -1;
  private String[] frameNames;
  private int[] frameColors;
  private Image frameImage;

  @SuppressWarnings("unused")
  private SplashScreen() {
    //we should not call this.
  }

  public SplashScreen(String[] frameNames, int[] frameColors) {
    this.frameNames = frameNames;
    this.frameColors = frameColors;
  }

  public void enter(Object arg) {
    // finished is true from the start, and onTick always returns true as well. The frames
    // still move on by timer ticks and key presses.
    finished = true;
  }

  public void onStart() {
    frameTicks = 13;
    loadNextFrame();
    bluelava.startTimer();
  }

  public void onExit() {
    frameImage = null;
    bluelava.stopTimer();
    bluelava.loadPrefs();
  }

  public boolean onTick() {
    frameTicks--;

    // Each frame shows for 13 timer ticks, unless a key press skips ahead.
    if (frameTicks == 0) {
      loadNextFrame();
    }
    return true;
  }

  public void paint(Graphics graphics, int width, int height) {
  }

  public void paintLayer(Graphics graphics, boolean focussed) {
    graphics.setColor(frameColors[frameIndex]);
    graphics.setClip(0, 0, bluelava.getScreenWidth(), bluelava.getScreenHeight());
    graphics.fillRect(0, 0, bluelava.getScreenWidth(), bluelava.getScreenHeight());
    graphics.drawImage(frameImage, (bluelava.getScreenWidth() - frameImage.getWidth()) / 2, (bluelava.getScreenHeight() - frameImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
  }

  public boolean onKey(int key) {
    loadNextFrame();
    return true;
  }

  private void loadNextFrame() {
    try {
      // frameIndex is moved forward before loading, so a frame that fails to load is skipped by
      // the recursive call.
      frameIndex++;
      frameTicks = 13;
      try {
        frameImage = Image.createImage(frameNames[frameIndex]);
      }catch(IOException ioe) {
        loadNextFrame(); // Skip a frame whose image cannot be loaded
      }
      catch(NullPointerException npe) {
        loadNextFrame(); // Skip a frame whose image cannot be loaded
      }
      bluelava.repaintNow();
    }
    catch (ArrayIndexOutOfBoundsException e) {
      bluelava.loadPrefs();

      bluelava.setScreen("mainmenu", null);
      bluelava.requestRepaint();
    }
  }
}
