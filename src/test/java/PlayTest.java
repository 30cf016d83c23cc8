/*
 * Drives GameThread two ways: through the running MIDlet, by pressing keys with Harness and
 * polling the thread's state machine, and directly, by calling setState, advanceState, hardDrop
 * and holdPiece on a GameThread that is never started. The live tests call play() first, which
 * sets the shared screen and game fields; the direct tests build their own thread. Drawing is
 * checked by painting a GameScreen into an offscreen Image and sampling pixel colours, with a
 * recording font swapped in to catch the text. In these tests state 2 means a piece is falling,
 * state 1 means the game has ended, and state 3 followed by advanceState brings in a piece.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

/**
 * Playing, pausing and ending a game with key presses on the running MIDlet, and the branches of
 * GameThread that these rest on.
 */
public class PlayTest {
	/**
	 * Negative codes are the game-action keys; the positive codes pressed below are keypad
	 * characters, for example 48 is '0', 42 is '*' and 35 is '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

	/**
	 * Set by play() and read by the live tests.
	 */
	GameScreen screen;
	GameThread game;

	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	/**
	 * Choose PLAY on the title menu and wait for the first piece to fall.
	 */
	void play() throws Exception {
		// Going back to the title menu each time means every live test starts a new game, whatever
		// screen an earlier test left open.
		bluelava.setScreen("mainmenu", null);
		((TitleScreen) bluelava.currentScreen()).selected = 0;
		Harness.press(FIRE);
		screen = (GameScreen) bluelava.currentScreen();
		game = screen.game;
		// The game runs on its own thread, so this polls up to 100 times at 20 ms, about two
		// seconds, before the assertion gives up.
		for (int i = 0; i < 100 && game.stateMachine.state != 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(2, game.stateMachine.state);
	}

	/**
	 * Drops the alpha byte so the result can be compared with 0xRRGGBB colours such as
	 * pieceColors.
	 */
	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void keysMoveTurnDropAndHoldThePiece() throws Exception {
		play();
		PieceCursor piece = game.currentPiece = new PieceCursor(new TPiece(), game.well);
		// Left, right, clockwise and anticlockwise keys, as the help text lists them.
		int[][] codes = { { LEFT, 52 }, { RIGHT, 54 }, { 51, 53, 55, 35, FIRE }, { 49, 57, 42 } };
		// Per action, move is the expected change of cursorX and turn the expected change of
		// rotation; turn 3 is one anticlockwise step mod 4, so rotation 0 becomes 3.
		int[] move = { -1, 1, 0, 0 }, turn = { 0, 0, 1, 3 };
		for (int action = 0; action < 4; action++) {
			for (int code : codes[action]) {
				int x = piece.cursorX, rotation = piece.rotation;
				Harness.press(code);
				if (move[action] != 0) {
					assertEquals(x + move[action], piece.cursorX);
				}
				// Also checked for the move keys, where turn is 0 and the rotation must stay the
				// same.
				assertEquals((rotation + turn[action]) % 4, piece.rotation);
			}
		}
		for (int code : new int[] { DOWN, 56 }) {
			// keyPressed and keyReleased are called separately because soft drop lasts only while
			// the key is held down.
			bluelava.canvas.keyPressed(code);
			assertTrue(game.fastDrop);
			bluelava.canvas.keyReleased(code);
			assertFalse(game.fastDrop);
		}
		// Key 48 holds: the same cursor object goes to heldPiece and a different one becomes
		// current.
		Harness.press(48);
		assertSame(piece, game.heldPiece);
		assertNotSame(piece, game.currentPiece);

		// A hard drop of a flat bar into the gap of the bottom row clears it.
		Well well = game.well;
		game.currentPiece = new PieceCursor(new IPiece(), well);
		for (int col = 0; col < 10; col++) {
			// Row 19 is left open in columns 3 to 6, a gap four cells wide.
			if (col < 3 || col > 6) {
				well.getRow(19).set(col, (byte) 1, (byte) 0);
			}
		}
		Harness.press(UP);
		// After the UP hard drop, the loop waits for the thread to clear the row and return to
		// state 2.
		for (int i = 0; i < 100 && game.stateMachine.state != 2; i++) {
			Thread.sleep(20);
		}
		assertFalse(well.getRow(19).hasAny());
		assertEquals(1, game.scoring.lines);
		assertEquals(1, game.scoring.score);
	}

	@Test
	public void screenShowsWellPieceGhostQueueCountAndStatus() {
		GameScreen view = new GameScreen();
		// The screen is entered outside the MIDlet, and its thread is stepped by hand.
		view.enter(null);
		GameThread game = view.game;
		game.pieceQueue.fillQueue();
		game.scoring.attach(game);
		// The first piece enters and the hold key puts it in the hold area.
		game.setState(3);
		game.advanceState();
		Piece held = game.currentPiece.shape;
		view.onKey(10);
		game.scoring.score = 321;
		game.setStatus("GAME");
		// Type 3 in the bottom row; its colour is pieceColors[2] because the colour index is the
		// type minus one.
		game.well.getRow(19).set(0, (byte) 3, (byte) 0);
		GameState.ghostEnabled = true;
		game.currentPiece = new PieceCursor(new OPiece(), game.well);
		game.currentPiece.cursorY = 5;
		game.currentPiece.updateGhost();

		Harness.RecordingFont font = new Harness.RecordingFont(Background.font);
		Image shot = paint(view, font);
		// One pixel in from the well's edge and each cell's edge, so the samples fall inside
		// cells.
		int x = GameScreen.WELL_X + 1, y = GameScreen.WELL_Y + 1, cell = Piece.CELL_SIZE;
		assertEquals(Constants.pieceColors[2], pixel(shot, x, y + 19 * cell));
		// The square's cells are on rows 4 and 5 of columns 4 and 5, its ghost on rows 18 and 19.
		assertEquals(Constants.pieceColors[5], pixel(shot, x + 4 * cell, y + 4 * cell));
		// The ghost is sampled at the cell's top-left corner, one pixel before the fill samples.
		assertEquals(0x808080, pixel(shot, x - 1 + 4 * cell, y - 1 + 18 * cell));
		// The first preview of the queue and the held piece, centred on the panel.
		Piece next = (Piece) game.pieceQueue.queue.elementAt(0);
		assertEquals(Constants.pieceColors[next.type - 1], previewPixel(shot, next, GameScreen.NEXT_Y));
		assertEquals(Constants.pieceColors[held.type - 1], previewPixel(shot, held, GameScreen.HOLD_Y));
		Vector drawn = font.drawn;
		assertTrue(drawn.toString(), drawn.contains("NEXT") && drawn.contains("HOLD") && drawn.contains("SCORE")
				&& drawn.contains("321") && drawn.contains("LEVEL") && drawn.contains("LINES") && drawn.contains("GAME"));
		// Paused, the hold area is hidden with the queue.
		game.enterPause();
		// After enterPause, the same pixel no longer shows the held piece's colour.
		assertNotEquals(Constants.pieceColors[held.type - 1], previewPixel(paint(view, font), held, GameScreen.HOLD_Y));
	}

	static Image paint(GameScreen view, BitmapFont font) {
		// The image matches the MIDlet's screen size, so panel positions worked out from
		// getScreenWidth line up.
		Image shot = Image.createImage(bluelava.getScreenWidth(), bluelava.getScreenHeight());
		BitmapFont normal = Background.font, small = Background.smallFont;
		Background.font = Background.smallFont = font;
		// The finally block puts the real fonts back even if painting throws, so later tests don't
		// draw with the recorder.
		try {
			view.paintLayer(shot.getGraphics(), true);
		} finally {
			Background.font = normal;
			Background.smallFont = small;
		}
		return shot;
	}

	/**
	 * The colour inside the first cell of a preview centred on the panel at the given height.
	 */
	static int previewPixel(Image shot, Piece piece, int y) {
		// The panel's centre is halfway between the well's right edge and the screen's edge; a
		// right edge of 110 on a 176-wide screen gives 143.
		int panel = (GameScreen.WELL_X + GameScreen.WELL_WIDTH + bluelava.getScreenWidth()) / 2;
		// Adds the rotation-0 preview offset and the first cell's grid position, then 1 to land
		// inside that cell.
		return pixel(shot, panel + piece.getOffsetX(0) + piece.cellX(0, 0) * Piece.CELL_SIZE + 1,
				y + piece.getOffsetY(0) + piece.cellY(0, 0) * Piece.CELL_SIZE + 1);
	}

	@Test
	public void pauseMenuResumesTurnsTheSoundAndEnds() throws Exception {
		play();
		// Unmuting first means the first SOUND toggle below mutes and the second unmutes.
		SoundPlayer.setMuted(false);
		PieceCursor piece = game.currentPiece;
		// Pausing the MIDlet opens the pause screen, as the soft key does below.
		bluelava.instance.pauseApp();
		assertTrue(bluelava.isCurrentScreen("pause"));
		int row = piece.cursorY;
		// While paused, the piece must not move for 1.3 seconds.
		Thread.sleep(1300);
		assertEquals(row, piece.cursorY);
		bluelava.instance.resume();
		Harness.press(FIRE);
		assertSame(screen, bluelava.currentScreen());
		assertFalse(game.isSuspended());
		// Gravity moving the piece by exactly one row shows that the tick has started again.
		for (int i = 0; i < 100 && piece.cursorY == row; i++) {
			Thread.sleep(20);
		}
		assertEquals(row + 1, piece.cursorY);

		// SOUND turns the music off, then on again, as the pause screen is left.
		for (boolean muted : new boolean[] { true, false }) {
			Harness.press(SOFT);
			Harness.press(DOWN);
			Harness.press(RIGHT);
			Harness.press(UP);
			Harness.press(FIRE);
			assertEquals(muted, SoundPlayer.isMuted());
			// When muted there is no current Sound; when unmuted the stub reports it as playing.
			assertEquals(muted, SoundPlayer.currentSound == null);
			assertTrue(muted || SoundPlayer.currentSound.getState() == Sound.SOUND_PLAYING);
		}

		Harness.press(SOFT);
		Harness.press(DOWN);
		Harness.press(DOWN);
		// Two DOWN presses and FIRE on the pause screen lead back to the main menu, and the game
		// thread must then end within two seconds.
		Harness.press(FIRE);
		assertTrue(bluelava.isCurrentScreen("mainmenu"));
		game.join(2000);
		assertFalse(game.isAlive());
	}

	@Test
	public void hardDropsEndTheGameWithTheOutcomeAndSavedBests() throws Exception {
		// Zeroed so the saved best level can be seen to become 1.
		GameState.bestLevel = 0;
		play();
		Vector statuses = new Vector();
		// Each time a piece is falling it is hard-dropped, until the stack reaches the top;
		// sampling the status every 20 ms catches both words it shows as the game ends.
		for (int i = 0; i < 1500 && !bluelava.isCurrentScreen("outcome"); i++) {
			if (game.stateMachine.state == 2) {
				Harness.press(UP);
			}
			statuses.addElement(String.valueOf(game.getStatus()));
			Thread.sleep(20);
		}
		assertTrue(statuses.contains("GAME") && statuses.contains("OVER"));
		assertTrue(Harness.waitFor("outcome"));
		game.join(2000);
		assertFalse(game.isAlive());
		Stats stats = ((GameOverScreen) bluelava.currentScreen()).stats;
		assertEquals(game.scoring.lines, stats.lines);
		assertEquals(1, stats.level);
		assertEquals(1, GameState.bestLevel);
		RecordStore prefs = RecordStore.openRecordStore("prefs", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(prefs.getRecord(1)));
		prefs.closeRecordStore();
		// The first int of prefs record 1 is skipped; the second holds the best level.
		in.readInt();
		assertEquals(1, in.readInt());
		Harness.press(48);
		assertTrue(bluelava.isCurrentScreen("mainmenu"));
	}

	@Test
	public void pausesNestAndHoldTheTickUntilTheLastResume() throws Exception {
		// The thread is never started; a helper thread calls waitTick instead.
		final GameThread game = new GameThread();
		game.enterPause();
		game.enterPause();
		assertTrue(game.well.frozen && game.pieceQueue.frozen);
		final boolean[] timedOut = { true };
		// timedOut starts true, so a waitTick call that never returns also fails the check below.
		Thread tick = new Thread() {
			public void run() {
				timedOut[0] = game.waitTick(1);
			}
		};
		tick.start();
		tick.join(300);
		game.exitPause();
		tick.join(300);
		// Two pauses need two resumes; after one, the tick is still blocked.
		assertTrue(game.isSuspended() && tick.isAlive());
		game.exitPause();
		tick.join(300);
		assertFalse(tick.isAlive());
		assertFalse(timedOut[0]);
		assertFalse(game.well.frozen || game.pieceQueue.frozen);
		// An extra resume is not counted.
		game.exitPause();
		game.enterPause();
		assertTrue(game.isSuspended());
	}

	/**
	 * Builds an unstarted thread with its first piece brought in, for tests that step states by
	 * hand.
	 */
	static GameThread spawned() {
		GameThread game = new GameThread();
		game.pieceQueue.fillQueue();
		game.scoring.attach(game);
		game.setState(3);
		game.advanceState();
		return game;
	}

	@Test
	public void holdSwapsOncePerPieceAndReturnsTheHeldPieceToTheTop() {
		GameThread game = spawned();
		PieceCursor first = game.currentPiece;
		// The first piece is moved down before it is held, so the test can check that taking it
		// back puts it at column 4, row 0.
		first.fallAll(game.scoring);
		game.holdPiece();
		PieceCursor second = game.currentPiece;
		assertSame(first, game.heldPiece);
		assertNotSame(first, second);
		// A second hold for the same piece changes nothing.
		game.holdPiece();
		assertSame(second, game.currentPiece);

		game.hardDrop();
		// Locking the piece and bringing in the next one returns to state 2, where holding is
		// allowed again.
		game.advanceState();
		game.advanceState();
		assertEquals(2, game.stateMachine.state);
		game.holdPiece();
		assertSame(first, game.currentPiece);
		assertEquals(4, first.cursorX);
		assertEquals(0, first.cursorY);
	}

	@Test
	public void blockedSpawnOrHoldEndsTheGame() {
		for (int hold = 0; hold < 2; hold++) {
			GameThread game = spawned();
			// The top four rows are full, so any new piece overlaps them.
			for (int row = 0; row < 4; row++) {
				for (int col = 0; col < 10; col++) {
					game.well.getRow(row).set(col, (byte) 1, (byte) 0);
				}
			}
			// A square, which enters unturned. A turned piece may be kicked up above the top.
			game.pieceQueue.queue.setElementAt(new OPiece(), 0);
			if (hold == 0) {
				game.setState(3);
				game.advanceState();
			} else {
				game.holdPiece();
			}
			// A spawn and a hold both end the game, in state 1.
			assertEquals(1, game.stateMachine.state);
		}
	}
}
