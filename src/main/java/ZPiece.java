/**
 * Holds the mirror of SPiece: in its first pose, two cells on the upper row sit one column right
 * of two on the lower row. canMove rejects out-of-range positions and any overlap for each
 * rotation. canDrop tests only the cell under each column's lowest cell, and the offset getters
 * give drawing offsets in pixels.
 */
public class ZPiece extends Piece {
	static int[] offsetX = {-1,-2,-1, 0};
	static int[] offsetY = { 0,-1,-2,-1};


	ZPiece() {
		cells[0].set(0,0);
		cells[1].set(0,-1);
		cells[2].set(-1,0); 
		cells[3].set(1,-1);

		type = 3; rotations = 3;
		initRotations();
		initBounds();
	}

	public boolean canMove(Well board, int x, int y, int rotation) {
		switch (rotation) {
		case 0: 
			if (x < 1) return false;
			if (x > 8) return false;
			if (y > 19) return false;
			// The upper row covers x and x+1, the lower row x-1 and x; with x = 8 the upper mask
			// is 0x3 << 8, columns 8 and 9.
			if (board.isMaskSet(0x3 << x, y - 1)) return false;
			if (board.isMaskSet(0x3 << (x - 1), y)) return false;
			break;
		case 1:
			if(x < 0) return false;
			if(x > 8) return false;
			if(y > 18) return false;
			if (board.isFilled(x, y - 1)) return false;
			if (board.isMaskSet(0x3 << x, y)) return false;
			if (board.isFilled(x + 1, y + 1)) return false;
			break;
		case 2:
			if (x < 1) return false;
			if(x > 8) return false;
			if(y > 18) return false;
			if (board.isMaskSet(0x3 << x, y)) return false;
			if (board.isMaskSet(0x3 << (x - 1), y + 1)) return false;
			break;
		case 3:
			if (x < 1) return false;
			if(x > 9) return false;
			if(y > 18) return false;
			if (board.isFilled(x - 1, y - 1)) return false;
			if (board.isMaskSet(0x3 << (x - 1), y)) return false;
			if (board.isFilled(x, y + 1)) return false;
		}
		return true;
	}

	public boolean canDrop(Well board, int x, int y, int rotation) {
		switch (rotation) {
		case 0: 
			if (y >= 19) return false;
			if (board.isFilled(x + 1, y)) return false;
			if (board.isMaskSet(0x3 << (x - 1), y + 1)) return false;
			break;
		case 1:
			if(y >= 18) return false;
			if (board.isFilled(x, y + 1)) return false;
			if (board.isFilled(x + 1, y + 2)) return false;
			break;
		case 2:
			if(y >= 18) return false;
			if (board.isFilled(x + 1, y + 1)) return false;
			if (board.isMaskSet(0x3 << (x - 1), y + 2)) return false;
			break;
		case 3:
			if(y >= 18) return false;
			if (board.isFilled(x - 1, y + 1)) return false;
			if (board.isFilled(x, y + 2)) return false;
		}
		return true;
	}

	public int getOffsetX(int rotation) {
		// Offsets are in half cells and are multiplied before halving; rotation 1 gives -2 *
		// CELL_SIZE / 2, one full cell left.
		return offsetX[rotation] * CELL_SIZE / 2;
	}

	public int getOffsetY(int rotation) {
		return offsetY[rotation] * CELL_SIZE / 2;
	}
}
