/*
 * Tracks the falling piece's column, row and rotation inside a well and moves it only where the
 * piece's canMove and canDrop checks allow. Each horizontal move or rotation that succeeds
 * recomputes the ghost row, the lowest row the piece could fall to, which draw shows when ghosts
 * are enabled. lock writes the piece into the well at the cursor.
 */
import javax.microedition.lcdui.Graphics;

public class PieceCursor {
  Piece shape;
  Well well;
  int cursorX, cursorY, ghostY, rotation;

  PieceCursor(Piece shape, Well well) {
    this.shape = shape;
    this.well = well;
    // New pieces start at column 4, row 0, rotation 0.
    cursorX = 4;
    cursorY = 0;
    rotation = 0;
    updateGhost();
  }

  public void draw(Graphics g, int x, int y, int blockSize) {
    x += cursorX * blockSize;
    if (GameState.ghostEnabled) {
      shape.drawGhost(g, x, y + ghostY * blockSize, rotation);
    }
    shape.drawPiece(g, shape.blocks, x, y + cursorY * blockSize, rotation);
  }

  public void reset() {
    // Rotation and the ghost row keep their values.
    cursorX = 4;
    cursorY = 0;
  }

  public boolean moveLeft() {
    if (fits(-1, 0, rotation)) {
      cursorX--;
      updateGhost();
      return true;
    }
    return false;
  };

  public boolean moveRight() {
    if (fits(+1, 0, rotation)) {
      cursorX++;
      updateGhost();
      return true;
    }
    return false;
  }

  public boolean rotateClockwise() {
    // Rotation wraps from shape.rotations back to 0, so shape.rotations is itself a valid index.
    return rotate(rotation >= shape.rotations ? 0 : rotation + 1);
  }

  public boolean rotateCounterClockwise() {
    // Wraps from 0 up to shape.rotations, mirroring the clockwise wrap.
    return rotate(rotation <= 0 ? shape.rotations : rotation - 1);
  }

  //Wall kick function to prevent the blocks from rotating into walls
  public boolean rotate(int newRotation) {
    // Tries five kicks in order. Each is the shift that keeps cell point in place across the
    // rotation: a cell at (1,0) that would move to (0,1) gives a shift of (1,-1). The first kick
    // that fits is used; if none fits, nothing changes.
    for (int point = 0; point < 5; point++) {
      int oldX = shape.cellX(point, rotation);
      int oldY = shape.cellY(point, rotation);
      int newX = shape.cellX(point, newRotation);
      int newY = shape.cellY(point, newRotation);

      int diffX = oldX - newX;
      int diffY = oldY - newY;

      if (fits(diffX, diffY, newRotation)) {
        //Can be rotated this way
        rotation = newRotation;
        cursorX += diffX;
        cursorY += diffY;
        updateGhost();
        return true;
      }
    }
    return false;
  }

  public boolean advanceDown(Scoring scoring, boolean fastDrop) {
    // Returns false without moving when the piece already rests. Otherwise it moves down one row
    // and returns whether it can still fall, so false after a move means the piece has just
    // landed.
    if (!shape.canDrop(well, cursorX, cursorY, rotation)) {
      return false;
    }

    cursorY++;

    if (!shape.canDrop(well, cursorX, cursorY, rotation)) {
      return false;
    }

    return true;
  }

  //Drop the piece as far as it can go
  public void fallAll(Scoring scoring) {
    // Stops at the first row where canDrop fails, the same row updateGhost finds.
    while (shape.canDrop(well, cursorX, cursorY, rotation)) {
      cursorY++;
    }
  }

  //Makes the blocks part of the board array
  public void lock() {
    shape.place(well, cursorX, cursorY, rotation);
  }

  public boolean fits(int diffX, int diffY, int newRotation) {
    int newCursorX = cursorX + diffX;
    int newCursorY = cursorY + diffY;

    // -1 stands for the current rotation.
    if (newRotation == -1) {
      newRotation = rotation;
    }

    return shape.canMove(well, newCursorX, newCursorY, newRotation);
  }

  public boolean canFall() {
    return shape.canDrop(well, cursorX, cursorY, rotation);
  }

  void updateGhost() {
    // With ghosts disabled, ghostY keeps its old value.
    if (GameState.ghostEnabled) {
      ghostY = cursorY;
      while (shape.canDrop(well, cursorX, ghostY, rotation)) {
        ghostY++;
      }
    }
  }
}
