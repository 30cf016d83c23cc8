import javax.microedition.lcdui.Graphics;

/**
 * The game: the well, the falling piece with its ghost, the queue of the next pieces and the
 * count, driven by a GameThread.
 */
public class GameScreen extends Screen {
  /**
   * Top left corner and size of the well, which is 10 x 20 cells.
   */
  static final int WELL_X = 6, WELL_Y = 10;
  /**
   * With 10-pixel cells the well is 100 x 200 pixels.
   */
  static final int WELL_WIDTH = 10 * Piece.CELL_SIZE, WELL_HEIGHT = 20 * Piece.CELL_SIZE;
  /**
   * Heights of the centres of the first preview and of the held piece on the panel right of the
   * well. The previews are two cells high at most and four pixels apart.
   */
  static final int NEXT_Y = WELL_Y + 22, HOLD_Y = WELL_Y + 130, PREVIEW_SPACING = 2 * Piece.CELL_SIZE + 4;

  GameThread game;

  public void enter(Object arg) {
    finished = true;
    // Building the game advances the loading bar.
    game = new GameThread();
  }

  public void onStart() {
    // The first start runs the thread; later starts come back from the pause screen.
    if (game.isAlive()) {
      game.exitPause();
    } else {
      game.start();
    }
  }

  public void onExit() {
    // Leaving this screen pauses the game; onStart resumes it with exitPause.
    game.enterPause();
  }

  public void dispose() {
    game.requestStop();
  }

  public void onPause() {
    bluelava.pushScreen("pause", null);
  }

  public void paint(Graphics g, int width, int height) {
    Background.draw(bluelava.backGraphics, -1);
    // A black well in a grey frame.
    g.setColor(0x808080);
    // drawRect covers width + 1 pixels, so this frame runs one pixel outside the well on every
    // side, from WELL_X - 1 to WELL_X + WELL_WIDTH.
    g.drawRect(WELL_X - 1, WELL_Y - 1, WELL_WIDTH + 1, WELL_HEIGHT + 1);
    g.setColor(0);
    g.fillRect(WELL_X, WELL_Y, WELL_WIDTH, WELL_HEIGHT);
  }

  public void paintLayer(Graphics g, boolean update) {
    // Each layer starts from a copy of the back buffer, so nothing from the last frame is left.
    g.drawImage(bluelava.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

    // A frozen well is not drawn, so the falling piece is hidden with it.
    game.well.paint(g, WELL_X, WELL_Y, Piece.CELL_SIZE);
    PieceCursor piece = game.currentPiece;
    if (piece != null && !game.isSuspended()) {
      // Cells above the top row stay hidden.
      g.setClip(WELL_X, WELL_Y, WELL_WIDTH, WELL_HEIGHT);
      piece.draw(g, WELL_X, WELL_Y, Piece.CELL_SIZE);
      // The clip goes back to the whole screen, or the panel right of the well would be clipped
      // away.
      g.setClip(0, 0, bluelava.getScreenWidth(), bluelava.getScreenHeight());
    }

    // The panel right of the well: the queue, the held piece, the count, then the status.
    int x = (WELL_X + WELL_WIDTH + bluelava.getScreenWidth()) / 2;
    Background.font.drawString(g, "NEXT", x, WELL_Y, Graphics.HCENTER);
    // The previews are centred on the given point.
    game.pieceQueue.drawQueue(g, x, NEXT_Y, PREVIEW_SPACING);
    Background.font.drawString(g, "HOLD", x, HOLD_Y - 22, Graphics.HCENTER);
    PieceCursor held = game.heldPiece;
    if (held != null && !game.isSuspended()) {
      // Drawn like a preview of the queue.
      Piece shape = held.shape;
      // The rotation 0 offsets move the drawing origin so the piece is centred on x.
      shape.draw(g, shape.type, x + shape.getOffsetX(0), HOLD_Y + shape.getOffsetY(0), 0);
    }

    // Each label has its value 8 pixels below it, and the next label comes 18 pixels down.
    int y = HOLD_Y + 15;
    String[] labels = { "SCORE", "LEVEL", "LINES" };
    int[] values = { game.scoring.score, game.scoring.level, game.scoring.lines };
    for (int i = 0; i < 3; i++) {
      Background.font.drawString(g, labels[i], x, y, Graphics.HCENTER);
      Background.smallFont.drawString(g, Integer.toString(values[i]), x, y + 8, Graphics.HCENTER);
      y += 18;
    }

    String status = game.getStatus();
    if (status != null) {
      Background.smallFont.drawString(g, status, x, bluelava.getScreenHeight() - 9, Graphics.HCENTER);
    }
    // The bar shows while the thread finishes the loading.
    bluelava.drawBar(g);
  }

  public boolean onKey(int keyCode) {
    // Several codes share an action; every key returns true, unmapped ones too, so all count as
    // handled.
    switch (keyCode) {
    // left keys
    case 3:
    case 14:
      game.moveLeft();
      break;
    // right keys
    case 4:
    case 16:
      game.moveRight();
      break;
    // clockwise keys
    case 5:
    case 13:
    case 15:
    case 17:
    case 21:
      game.rotateClockwise();
      break;
    // anticlockwise keys
    case 11:
    case 19:
    case 20:
      game.rotateCounterClockwise();
      break;
    // hard drop keys
    case 1:
    case 12:
      game.hardDrop();
      break;
    // soft drop keys
    case 2:
    case 18:
      game.startFastDrop();
      break;
    // hold key
    case 10:
      game.holdPiece();
      break;
    // soft keys
    case 23:
      bluelava.pushScreen("pause", null);
      break;
    }
    return true;
  }

  public boolean onKeyReleased(int keyCode) {
    // Only the soft drop keys act on release, and these codes must match the soft drop case of
    // onKey.
    if (keyCode == 2 || keyCode == 18) {
      game.stopFastDrop();
    }
    return true;
  }
}
