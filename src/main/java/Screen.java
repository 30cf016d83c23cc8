import javax.microedition.lcdui.Graphics;

/**
 * Base screen with no-op hooks. onKey and onKeyReleased return true by default, and onTick
 * returns false.
 */
public class Screen {
  String title;
  boolean finished;

  //Events
  public void enter(Object arg) {}
  public void activate() {}

  public void onStart() {}
  public void onPause() {}
  public void onResume() {}
  public void onExit() {}

  //Some general functions
  public void update() {}
  public void dispose() {}

  //Painting Stuff
  public void paint(Graphics graphics, int width, int height) {}
  public void paintLayer(Graphics graphics, boolean focussed) {}

  //Key Events
  public boolean onKey(int code) {
    return true;
  }
  
  public boolean onKeyReleased(int code) {
    return true;
  }

  public boolean onTick() {
    return false;
  }
  
  public void setTitle(String s) {
    title = s;
  }

}
