import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The shape of one piece: its four cells in every rotation and the block images of its type.
 * Each subclass sets the cells of rotation 0, its type and its highest rotation index, then
 * builds the tables and writes the collision checks of every rotation by hand.
 */
public abstract class Piece {
	/**
	 * Size of one cell in pixels. Even, so that half cells are whole pixels.
	 */
	static final int CELL_SIZE = 10;

	/**
	 * One cell of the piece, relative to the cursor.
	 */
	static class Cell {
		int x, y;

		void set(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * The cells of rotation 0.
	 */
	Cell[] cells = { new Cell(), new Cell(), new Cell(), new Cell() };

	/**
	 * Piece type from 1 to 7, the index into Constants.pieceImages plus one.
	 */
	int type;

	/**
	 * The highest rotation index.
	 */
	int rotations;

	/**
	 * The block images of this type, one for each link flag.
	 */
	Image[] blocks;

	/**
	 * Cell positions per rotation and point: points 0 to 3 are the cells, point 4 is the top left
	 * corner of the piece's bounds.
	 */
	int[][] pointX = new int[4][5];
	int[][] pointY = new int[4][5];

	/**
	 * Turn the cells of rotation 0 clockwise into every other rotation: (dx, dy) becomes
	 * (-dy, dx), y growing downward.
	 */
	void initRotations() {
		// Rotation r applies the quarter turn r times, so rotation 0 keeps the cells as set.
		// Example: (1, 0) becomes (0, 1), then (-1, 0), then (0, -1).
		for (int r = 0; r < 4; r++) {
			for (int i = 0; i < 4; i++) {
				int x = cells[i].x, y = cells[i].y;
				for (int k = 0; k < r; k++) {
					int t = x;
					x = -y;
					y = t;
				}
				pointX[r][i] = x;
				pointY[r][i] = y;
			}
		}
		// type must already be set and be 1 to 7, or the index is out of range.
		blocks = Constants.pieceImages[type - 1];
	}

	/**
	 * Set point 4 of every rotation to the top left corner of the cells.
	 */
	void initBounds() {
		// Reads pointX and pointY, so it must run after initRotations.
		for (int r = 0; r < 4; r++) {
			int minX = pointX[r][0], minY = pointY[r][0];
			for (int i = 1; i < 4; i++) {
				minX = Math.min(minX, pointX[r][i]);
				minY = Math.min(minY, pointY[r][i]);
			}
			pointX[r][4] = minX;
			pointY[r][4] = minY;
		}
	}

	public abstract boolean canMove(Well board, int x, int y, int rotation);

	public abstract boolean canDrop(Well board, int x, int y, int rotation);

	public abstract int getOffsetX(int rotation);

	public abstract int getOffsetY(int rotation);

	public int cellX(int point, int rotation) {
		return pointX[rotation][point];
	}

	public int cellY(int point, int rotation) {
		return pointY[rotation][point];
	}

	/**
	 * Link flags of one cell: 1 left, 2 below, 4 right, 8 above, set where a cell of this piece
	 * is the neighbour.
	 */
	int linkFlags(int cell, int rotation) {
		// Each cell is also compared with itself, where dx and dy are both 0 and nothing is added.
		// Example: the J's left cell, with one cell to its right and one above, gets 4 | 8 = 12.
		int flags = 0;
		for (int i = 0; i < 4; i++) {
			int dx = pointX[rotation][i] - pointX[rotation][cell];
			int dy = pointY[rotation][i] - pointY[rotation][cell];
			if (dy == 0 && dx == -1) flags |= 1;
			if (dx == 0 && dy == 1) flags |= 2;
			if (dy == 0 && dx == 1) flags |= 4;
			if (dx == 0 && dy == -1) flags |= 8;
		}
		return flags;
	}

	/**
	 * Write the cells into the well. Cells above the top row are not written.
	 */
	public void place(Well board, int x, int y, int rotation) {
		for (int i = 0; i < 4; i++) {
			int row = y + pointY[rotation][i];
			// Rows past 19 and columns are not checked here; the position must have passed
			// canMove.
			if (row >= 0) {
				board.getRow(row).set(x + pointX[rotation][i], (byte) type, (byte) linkFlags(i, rotation));
			}
		}
	}

	public void drawPiece(Graphics g, Image[] images, int x, int y, int rotation) {
		for (int i = 0; i < 4; i++) {
			// images needs all 16 entries, one per link flag value.
			g.drawImage(images[linkFlags(i, rotation)], x + pointX[rotation][i] * CELL_SIZE,
					y + pointY[rotation][i] * CELL_SIZE, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void drawGhost(Graphics g, int x, int y, int rotation) {
		g.setColor(0x808080);
		for (int i = 0; i < 4; i++) {
			// drawRect covers size + 1 pixels, so CELL_SIZE - 1 outlines exactly one cell.
			g.drawRect(x + pointX[rotation][i] * CELL_SIZE, y + pointY[rotation][i] * CELL_SIZE,
					CELL_SIZE - 1, CELL_SIZE - 1);
		}
	}

	public void draw(Graphics g, int x, int y, int rotation) {
		drawPiece(g, blocks, x, y, rotation);
	}

	public void draw(Graphics g, int type, int x, int y, int rotation) {
		drawPiece(g, Constants.pieceImages[type - 1], x, y, rotation);
	}
}
