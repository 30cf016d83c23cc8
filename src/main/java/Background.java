/*
 * Paints a full-screen backdrop in one of seven base colours: a dark fill at a third of the
 * colour, then a centred grid of 5-pixel blocks on a 6-pixel pitch. Each column runs downward as a
 * gradient of random length, from a sixth of the base colour toward two thirds of it, and ends
 * with one block at three quarters. draw sizes the fill from the current clip, while the grid
 * always spans the screen. font and smallFont are shared fonts that other screens read.
 */
import javax.microedition.lcdui.Graphics;

public class Background  {
  private static int[][] colors = {
    { 0, 128, 255, }, // blue
    { 255, 128, 0, }, // orange
    { 0, 200, 0, }, // green
    { 255, 0, 0, }, // red
    { 0, 200, 200, }, // cyan
    { 200, 200, 0, }, // yellow
    { 200, 0, 200, }, //purple
  };

  static java.util.Random random;

  public static BitmapFont font, smallFont;

  public static void draw(Graphics graphics, int i) {
    drawGradient(graphics, graphics.getClipWidth(), graphics.getClipHeight(), i);
  }

  public static void drawGradient(Graphics graphics, int width, int height, int i) {
    if (random == null) {
      random = new java.util.Random();
    }

    // Pick the color index, or a random one when none is given
    if (i > 0) {
      // A positive index is 1-based and wraps every seven, so 1 and 8 both give blue.
      i--;
      i %= 7;
    }
    else {
      // nextInt can be negative, so the remainder lies in -6..6 and abs folds it into 0..6.
      i = Math.abs(random.nextInt() % 7);
    }

    // Get the color to use as base
    int baseRed = colors[i][0];
    int baseGreen = colors[i][1];
    int baseBlue = colors[i][2];

    // Fill the screen with the darkened base color
    graphics.setColor(baseRed / 3, baseGreen / 3, baseBlue / 3);
    graphics.fillRect(0, 0, width, height);

    int centerX = bluelava.getScreenWidth() / 2;
    int centerY = bluelava.getScreenHeight() / 2;

    // Determine how many blocks to draw
    int blockSize = 5;
    int borderSize = 1;
    // The column count is rounded up to an even number that overshoots the screen. A width of 176
    // gives 176/6=29, 29/2=14, (14+1)*2=30, and beginX is then 88-15*6=-2, so the grid is centred
    // and cut at both edges.
    int countX = (bluelava.getScreenWidth() / (blockSize + borderSize) / 2 + 1) * 2;
    int countY = (bluelava.getScreenHeight() / (blockSize + borderSize) / 2 + 1) * 2;

    // Calculate the starting position
    int beginX = centerX - (countX / 2) * (blockSize + borderSize);
    int beginY = centerY - (countY / 2) * (blockSize + borderSize);

    // Actual Draw code
    int x = beginX;
    for (int bx = 0; bx < countX; bx++) {
      int y = beginY;
      int filledColumn = countY / 3 + Math.abs(random.nextInt() % (countY / 2));

      int minRed = baseRed / 6;
      int maxRed = baseRed / 2 + minRed;

      int minGreen = baseGreen / 6;
      int maxGreen = baseGreen / 2 + minGreen;

      int minBlue = baseBlue / 6;
      int maxBlue = baseBlue / 2 + minBlue;

      // The steps are 16.16 fixed point. For blue's blue channel (min 42, max 169) over 20 blocks,
      // each block adds 127/20 of a level, and >>16 keeps the whole part.
      int ir = ((maxRed - minRed) << 16) / filledColumn;
      int ig = ((maxGreen - minGreen) << 16) / filledColumn;
      int ib = ((maxBlue - minBlue) << 16) / filledColumn;

      int cr = (minRed << 16);
      int cg = (minGreen << 16);
      int cb = (minBlue << 16);

      for (int by = 0; by < filledColumn; by++) {
        graphics.setColor(cr >> 16, cg >> 16, cb >> 16);
        graphics.fillRect(x, y, blockSize, blockSize);
        y += blockSize + borderSize;

        cr += ir;
        if (cr > (255 << 16)) {
          cr = (255 << 16);
        }
        else if (cr < 0) {
          cr = 0;
        }

        cg += ig;
        if (cg > (255 << 16)) {
          cg = (255 << 16);
        }
        else if (cg < 0) {
          cg = 0;
        }

        cb += ib;
        if (cb > (255 << 16)) {
          cb = (255 << 16);
        }
        else if (cb < 0) {
          cb = 0;
        }
      }

      graphics.setColor(baseRed / 2 + baseRed / 4, baseGreen / 2 + baseGreen / 4, baseBlue / 2 + baseBlue / 4);
      graphics.fillRect(x, y, blockSize, blockSize);

      x += blockSize + borderSize;
    }

    // The next call builds a new Random.
    random = null;
  }
}
