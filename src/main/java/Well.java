/*
 * A 10-column by 20-row playfield grid in which each row keeps per-cell piece types, per-cell link
 * flags and an occupancy bitmask. Full rows are painted as a solid gray band when a color is set;
 * otherwise cells are painted from piece images. Clearing full rows shifts the rows above down.
 * findMoves and applyMoves together form one falling step: findMoves records filled cells whose
 * linked group does not reach the bottom, and applyMoves rechecks those cells and drops each one
 * row. The dirty flag marks that the grid changed since the last paint.
 */
import javax.microedition.lcdui.Graphics;

public class Well {
	int color;
	boolean dirty;
	boolean frozen = false;
	Row[] rows;
	int moveCount;
	short[] moves;
	short[] visited;

	Well() {
		color = 0;
		rows = new Row[20];

		for (int i = 0; i < 20; ++i) {
			rows[i] = new Row();
		}

		moves = new short[200];
		visited = new short[20];
		markDirty();
	}

	public void paint(Graphics g, int x, int y, int pieceSize) {
		// A frozen well draws nothing, but it still clears the dirty flag.
		if (frozen) {
			clearDirty();
			return;
		}
		for (int row = 0; row < 20; ++row) {
			Row r = getRow(row);
			if (r.isFull() && color > 0) {
				g.setColor(color, color, color);
				g.fillRect(x, y, 10 * pieceSize, pieceSize);
			} else {
				int cx = x;
				for (int col = 0; col < 10; ++col) {
					byte type = r.getType(col);
					if (type > 0) {
						g.drawImage(Constants.pieceImages[type - 1][r.getFlags(col)], cx, y, Graphics.TOP | Graphics.LEFT);
					}
					cx += pieceSize;
				}
			}
			y += pieceSize;
		}
		clearDirty();
	}

	public void shiftDown(int fromRow) {
		for (int row = fromRow; row > 0; --row) {
			rows[row].copyFrom(rows[row - 1]);
		}
		// The new top row starts empty.
		rows[0].clear();
		// Drops bit 2 from the row that now sits where the removed row was, and drops bit 8 from
		// the row below it. traceChain follows bit 8 upward, so this keeps links from crossing the
		// removed row.
		rows[fromRow].clearFlag((byte) 2);
		if (fromRow < 19) {
			rows[fromRow + 1].clearFlag((byte) 8);
		}
		markDirty();
	}

	public int countFullRows() {
		int count = 0;
		for (int row = 0; row < 20; ++row) {
			if (rows[row].isFull()) {
				++count;
			}
		}
		return count;
	}

	public int clearFullRows() {
		int count = 0;
		for (int row = 0; row < 20; ++row) {
			if (rows[row].isFull()) {
				// Rows are scanned top-down, and after the shift this index holds a row that was
				// already checked, so no full row is skipped.
				shiftDown(row);
				++count;
			}
		}
		return count;
	}

	public boolean isFilled(int col, int row) {
		// Cells above the top of the grid count as empty.
		if (row < 0) return false;
		return rows[row].isFilled(col);
	}

	public boolean isMaskSet(int mask, int row) {
		if (row < 0) return false;
		return rows[row].matchesMask(mask);
	}

	public Row getRow(int index) {
		return rows[index];
	}

	public void setColor(int c) {
		color = c;
		markDirty();
	}

	public boolean isDirty() { return dirty; }
	public void markDirty() {
		dirty = true;
	}
	public void clearDirty() { dirty = false; }

	public void setFrozen(boolean v) {
		frozen = v;
		markDirty();
	}

	public boolean findMoves() {
		moveCount = 0;
		// Row 19 is skipped because cells there already rest on the bottom. Scanning bottom-up
		// puts lower cells first in moves.
		for (int row = 18; row >= 0; --row) {
			if (rows[row].hasAny()) {
				for (int col = 0; col < 10; ++col) {
					if (rows[row].isFilled(col)) {
						for (int i = 0; i < 20; ++i) {
							visited[i] = 0;
						}
						// move encoding: row in bits 0-4, column in bits 5-9, bit 10 marks a pending move
						if (traceChain(col, row) == 2) {
							// Example: row 5, column 3 encodes as 5 | 96 | 1024 = 1125.
							moves[moveCount++] = (short) (row | col << 5 | 0x400);
						}
					}
				}
			}
		}
		return moveCount > 0;
	}

	public boolean applyMoves() {
		int applied = 0;
		// Every pending move is revalidated before any cell moves. A move whose cell now reaches
		// the bottom is zeroed.
		for (int i = 0; i < moveCount; ++i) {
			if ((moves[i] & 0x400) == 0x400) {
				int row = moves[i] & 0x1F;
				int col = (moves[i] >>> 5) & 0x1F;
				for (int j = 0; j < 20; ++j) {
					visited[j] = 0;
				}
				if (traceChain(col, row) != 2) {
					moves[i] = 0;
				}
			}
		}
		for (int i = 0; i < moveCount; ++i) {
			if ((moves[i] & 0x400) == 0x400) {
				int row = moves[i] & 0x1F;
				int col = (moves[i] >>> 5) & 0x1F;
				rows[row + 1].moveFrom(rows[row], col);
				// Incrementing raises the row field by one, so the entry follows the cell; for
				// example 1125 becomes 1126, which is row 6. Lower cells move first, which frees
				// the row below each higher cell.
				moves[i]++;
				++applied;
			}
		}
		return applied > 0;
	}

	// returns 1 for an empty or already visited cell, 3 if the connected cells reach the bottom, else 2
	byte traceChain(int col, int row) {
		if (rows[row].getType(col) == 0) return 1;
		short bit = (short) (1 << col);
		// visited holds one column bitmask per row, and callers must reset it before each trace.
		if ((visited[row] & bit) != 0) return 1;
		visited[row] |= bit;
		if (row >= 19) return 3;
		if (traceChain(col, row + 1) == 3) return 3;
		byte flags = rows[row].getFlags(col);
		if (col > 0 && (flags & 1) != 0 && traceChain(col - 1, row) == 3) return 3;
		if (col < 9 && (flags & 4) != 0 && traceChain(col + 1, row) == 3) return 3;
		if (row > 0 && (flags & 8) != 0 && traceChain(col, row - 1) == 3) return 3;
		return 2;
	}

	class Row {
		short mask;
		byte[] types;
		byte[] flags;

		{
			types = new byte[10];
			flags = new byte[10];
			this.clear();
		}

		public boolean isFull() {
			// 1023 has bits 0 to 9 set, meaning all ten columns are filled.
			return this.mask == 1023;
		}

		public void set(int col, byte type, byte flag) {
			types[col] = type;
			flags[col] = flag;
			mask |= 1 << col;
		}

		/**
		 * Transfers one cell down from other and leaves that cell empty in other.
		 */
		public void moveFrom(Row other, int col) {
			types[col] = other.types[col];
			flags[col] = other.flags[col];
			mask |= 1 << col;
			other.types[col] = 0;
			other.flags[col] = 0;
			other.mask &= ~(1 << col);
		}

		public boolean isFilled(int col) {
			return (mask & (1 << col)) != 0;
		}

		public boolean matchesMask(int columns) {
			return (mask & columns) != 0;
		}

		public byte getType(int col) {
			return types[col];
		}

		public byte getFlags(int col) {
			return flags[col];
		}

		public void clearFlag(byte flag) {
			// Clears the given flag bits in every column while keeping the other bits.
			byte keep = (byte) (~flag);
			for (int i = 0; i < 10; ++i) {
				flags[i] &= keep;
			}
		}

		public void clear() {
			this.mask = 0;
			for (int i = 0; i < 10; ++i) {
				types[i] = 0;
				flags[i] = 0;
			}
		}

		public void copyFrom(Row other) {
			this.mask = other.mask;
			for (int i = 0; i < 10; ++i) {
				types[i] = other.types[i];
				flags[i] = other.flags[i];
			}
		}

		public boolean hasAny() {
			return this.mask != 0;
		}
	}
}
