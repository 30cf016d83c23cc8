/**
 * Holds the straight piece. The constructor sets four cells in one row around the pivot, then lets
 * the base class build rotations and bounds. canMove and canDrop check each rotation against the
 * well by hand, using a four-bit row mask for the flat poses and single cells for the upright
 * ones.
 */
public class IPiece extends Piece {
	

	static int[] offsetX = {-2,-1, 0,-1};
	static int[] offsetY = {-1,-2, 0, 0};

	IPiece() {
		cells[0].set(0,0);
		cells[1].set(1,0);
		cells[2].set(2,0);
		cells[3].set(-1,0);

		type = 5; rotations = 3;
		initRotations();
		initBounds();
	}

	public boolean canMove(Well board, int x, int y, int rotation) {

		switch (rotation) {
		case 0:
			// The flat pose covers columns x-1 to x+2, so x runs 1 to 7; at x = 7 the mask is 0xf
			// << 6, bits 6 to 9.
			if (x < 1) return false;
			if (x > 7) return false;
			if (y > 19) return false;
			if (board.isMaskSet(0xf << (x - 1), y)) return false;
			return true;

		case 1:
			if (x < 0) return false;
			if (x > 9) return false;
			if (y > 17) return false;
			if (board.isFilled(x, y - 1)) return false;
			if (board.isFilled(x, y)) return false;
			if (board.isFilled(x, y + 1)) return false;
			if (board.isFilled(x, y + 2)) return false;				
			return true;

		case 2:
			if (x < 2) return false;
			if (x > 8) return false;
			if (y > 19) return false;
			if (board.isMaskSet(0xf << (x - 2), y)) return false;
			return true;

		case 3:
			if (x < 0) return false;
			if (x > 9) return false;
			if (y > 18) return false;
			if (board.isFilled(x, y - 2)) return false;
			if (board.isFilled(x, y - 1)) return false;
			if (board.isFilled(x, y)) return false;
			if (board.isFilled(x, y + 1)) return false;
			return true;
		}

		return true;
	}

	public boolean canDrop(Well board, int x, int y, int rotation) {

		switch (rotation) {
		case 0:
			if (y >= 19) return false;
			if (board.isMaskSet(0xf << (x - 1), y + 1)) return false;
			return true;

		case 1:
			// The upright pose ends at row y+2, so only the cell at y+3 is tested; y >= 17 means
			// its bottom already sits on row 19.
			if (y >= 17) return false;
			if (board.isFilled(x, y + 3)) return false;				
			return true;

		case 2:
			if (y >= 19) return false;
			if (board.isMaskSet(0xf << (x - 2), y + 1)) return false;
			return true;

		case 3:
			if (y >= 18) return false;
			if (board.isFilled(x, y + 2)) return false;
			return true;
		}

		return true;
	}


	public int getOffsetX(int rotation) {
		return offsetX[rotation] * CELL_SIZE / 2;
	}

	public int getOffsetY(int rotation) {
		return offsetY[rotation] * CELL_SIZE / 2;
	}
};
