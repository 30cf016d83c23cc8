import static org.junit.Assert.*;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shapes, the well and the score, as GameThread joins them.
 */
public class PiecesTest {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	static Piece[] shapes() {
		return new Piece[] { new LPiece(), new JPiece(), new TPiece(), new ZPiece(), new SPiece(), new IPiece(),
				new OPiece() };
	}

	@Test
	public void everyShapeFitsExactlyWhereItsCellsAreFree() {
		Random random = new Random(1);
		for (Piece shape : shapes()) {
			// r runs up to rotations inclusive, so rotations is the last rotation index, not a
			// count.
			for (int r = 0; r <= shape.rotations; r++) {
				// Rotation r+1 turns each cell clockwise.
				for (int i = 0; i < 4 && r < shape.rotations; i++) {
					// A clockwise turn maps (x, y) to (-y, x). For example, (1, 0) becomes (0, 1).
					assertEquals(-shape.cellY(i, r), shape.cellX(i, r + 1));
					assertEquals(shape.cellX(i, r), shape.cellY(i, r + 1));
				}
			}
			// n is the chance, in percent, of each cell being filled, so the wells go from empty
			// to more than half full.
			for (int n = 0; n < 60; n++) {
				Well well = new Well();
				for (int row = 0; row < 20; row++) {
					for (int col = 0; col < 10; col++) {
						if (random.nextInt(100) < n) {
							well.getRow(row).set(col, (byte) 1, (byte) 0);
						}
					}
				}
				for (int r = 0; r <= shape.rotations; r++) {
					// x and y run past every edge to test the walls and the floor. There is no
					// check on the top, so cells above row 0 count as free.
					for (int x = -3; x < 13; x++) {
						for (int y = -3; y < 22; y++) {
							boolean free = true;
							for (int i = 0; i < 4; i++) {
								int cx = x + shape.cellX(i, r), cy = y + shape.cellY(i, r);
								free &= cx >= 0 && cx <= 9 && cy <= 19 && !well.isFilled(cx, cy);
							}
							String at = shape.getClass() + " r" + r + " at " + x + "," + y;
							assertEquals(at, free, shape.canMove(well, x, y, r));
							if (free) {
								// A piece can drop exactly when it would fit one row lower.
								assertEquals(at, shape.canMove(well, x, y + 1, r), shape.canDrop(well, x, y, r));
							}
						}
					}
				}
			}
		}
	}

	@Test
	public void sevenBagGivesEachShapeOncePerSeven() {
		PieceQueue queue = new PieceQueue();
		queue.fillQueue();
		for (int bag = 0; bag < 3; bag++) {
			int types = 0;
			for (int i = 0; i < 7; i++) {
				types |= 1 << queue.nextPiece(new Well()).shape.type;
			}
			// 0xFE sets bits 1 to 7, so the types run from 1 to 7 and each comes once in every
			// seven pieces.
			assertEquals(0xFE, types);
		}
	}

	@Test
	public void lockLinksCellsAndClearedRowsCascade() {
		GameThread game = new GameThread();
		game.scoring.attach(game);
		Well well = game.well;
		for (int col = 0; col < 10; col++) {
			if (col != 2 && col != 3) {
				well.getRow(19).set(col, (byte) 1, (byte) 0);
			}
			if (col < 9) {
				well.getRow(18).set(col, (byte) 1, (byte) 0);
			}
		}
		// A square resting on row 18, over the gap in row 19.
		new OPiece().place(well, 2, 17, 0);
		// The flags link a cell to its neighbours: 1 left, 2 down, 4 right, 8 up. For example, the
		// top left cell has 2 + 4 = 6.
		assertEquals(6, well.getRow(16).getFlags(2));
		assertEquals(3, well.getRow(16).getFlags(3));
		assertEquals(12, well.getRow(17).getFlags(2));
		assertEquals(9, well.getRow(17).getFlags(3));

		// A hard drop of an upright bar into column 9 fills row 18.
		game.currentPiece = new PieceCursor(new IPiece(), well);
		game.currentPiece.rotateClockwise();
		game.currentPiece.cursorX = 9;
		game.setState(2);
		game.hardDrop();
		// The bar covers rows 15 to 18 of column 9. Row 15 links down (2) and row 16 links up and
		// down (10), so their OR is 10.
		assertEquals(10, well.getRow(15).getFlags(9) | well.getRow(16).getFlags(9));
		assertEquals(8, well.getRow(18).getFlags(9));

		// The clear lets the square fall as one into the gap, which fills row 19: a cascade.
		game.advanceState();
		assertEquals(4, game.stateMachine.state);
		game.advanceState();
		assertTrue(well.getRow(19).isFull());
		// Each cell keeps its type as it falls, and 6 is the square's type.
		assertEquals(6, well.getRow(19).getType(2));
		assertEquals(6, well.getRow(18).getType(3));
		assertEquals(0, well.getRow(17).getType(2));
		game.advanceState();
		assertEquals(3, game.stateMachine.state);
		assertFalse(well.getRow(19).isFull());

		// One line, then one line in the first cascade: 1 + 1 x 10.
		Stats stats = game.scoring.getScore();
		// The cascade line is worth ten times as much: 1 + 1 x 10 = 11.
		assertEquals(11, stats.score);
		assertEquals(2, stats.lines);
		assertEquals(1, stats.cascades);
		assertEquals(1, stats.level);
	}

	@Test
	public void levelGoalCountsLinesAndLineBonus() {
		GameThread game = new GameThread();
		Scoring score = game.scoring;
		score.attach(game);
		score.countLines(2, game);
		// Two lines give 2 + 1 = 3.
		assertEquals(3, score.score);
		assertTrue(GameThread.clearedRows);
		assertFalse(GameThread.levelUp);
		// 2 + 1, then 1 + 0: one short of level 1 x 5.
		score.countLines(1, game);
		assertEquals(1, score.level);
		score.countLines(1, game);
		assertEquals(2, score.level);
		assertTrue(GameThread.levelUp);
		// The goal starts again: 4 + 6 reaches level 2 x 5 at once.
		score.countLines(4, game);
		assertEquals(3, score.level);
		// A second cascade scores times 20.
		game.phase = 3;
		score.countLines(3, game);
		// The total is 3 + 1 + 1 + 10 from the earlier calls plus 6 x 20 = 120, which makes 135.
		assertEquals(3 + 1 + 1 + 10 + 6 * 20, score.score);
		assertEquals(11, score.lines);
		score.addCascades(2);
		assertEquals(2, score.getScore().cascades);
	}
}
