/**
 * Holds a four-cell piece whose first pose has two cells on the upper row, one column left of two
 * on the lower row. canMove checks bounds and every cell against the well for each rotation.
 * canDrop tests only the cell directly below each column's lowest cell, and the offset getters
 * turn half-cell offsets into pixels.
 */
public class SPiece extends Piece {
	static int[] offsetX = {-1,-2,-1, 0};
	static int[] offsetY = { 0,-1,-2,-1};

	SPiece() {
		cells[0].set(0,0);
		cells[1].set(0,-1);
		cells[2].set(1,0); 
		cells[3].set(-1,-1);

		type = 4; rotations = 3;
		initRotations();
		initBounds();
	}

	public boolean canMove(Well board, int x, int y, int rotation) {

		switch (rotation) {
		case 0:
			if (x < 1) return false;
			if (x > 8) return false;
			if (y > 19) return false;
			// The top row holds columns x-1 and x, the bottom row x and x+1, so x runs 1 to 8 to
			// keep both rows inside columns 0 to 9.
			if (board.isMaskSet(0x3 << (x - 1), y - 1)) return false;
			if (board.isMaskSet(0x3 << x, y)) return false;
			break;
		case 1:
			if(x < 0) return false;
			if(x > 8) return false;
			if(y > 18) return false;
			if (board.isFilled(x + 1, y - 1))return false;
			if (board.isMaskSet(0x3 << x, y)) return false;
			if (board.isFilled(x, y + 1))return false;
			break;
		case 2:
			if (x < 1) return false;
			if(x > 8) return false;
			if(y > 18) return false;
			if (board.isMaskSet(0x3 << (x - 1), y)) return false;
			if (board.isMaskSet(0x3 << x, y + 1)) return false;
			break;
		case 3:
			if (x < 1) return false;
			if(x > 9) return false;
			if(y > 18) return false;
			if (board.isFilled(x, y - 1)) return false;
			if (board.isMaskSet(0x3 << (x - 1), y)) return false;
			if (board.isFilled(x - 1, y + 1)) return false;
		}
		return true;
	}

	public boolean canDrop(Well board, int x, int y, int rotation) {

		switch (rotation) {
		case 0:
			if (y >= 19) return false;
			// Column x-1 ends on row y-1, so it is checked at row y; columns x and x+1 end on row
			// y and are checked together on row y+1.
			if (board.isFilled(x - 1, y)) return false;
			if (board.isMaskSet(0x3 << x, y + 1)) return false;
			break;
		case 1:
			if (y >= 18) return false;
			if (board.isFilled(x + 1, y + 1)) return false;
			if (board.isFilled(x, y + 2)) return false;
			break;
		case 2:
			if(y >= 18) return false;
			if (board.isFilled(x - 1, y + 1)) return false;
			if (board.isMaskSet(0x3 << x, y + 2)) return false;
			break;
		case 3:
			if(y >= 18) return false;
			if (board.isFilled(x, y + 1)) return false;
			if (board.isFilled(x - 1, y + 2)) return false;
		}
		return true;
	}

	public int getOffsetX(int rotation) {
		return offsetX[rotation] * CELL_SIZE / 2;
	}

	public int getOffsetY(int rotation) {
		return offsetY[rotation] * CELL_SIZE / 2;
	}
}
