/**
 * Game loop thread. It runs the board state machine and applies the key actions coming from the UI
 * thread, using the busy flag as a guard that claimBusy() takes.
 */
class GameThread extends Thread {
	/**
	 * Whether the run loop keeps going.
	 */
	public boolean running;

	/**
	 * Used to indicate that the run-loop has to stop.
	 */
	boolean stopRequested;

	/**
	 * Suspension counter. Each call to enterPause must be terminated with one
	 * exitPause. After all resume requests have been issued, the thread
	 * continues.
	 */
	int suspendCount;

	/**
	 * Counts line clears since the last setup; applied to the cascade count on the
	 * next setup.
	 */
	int phase;

	/**
	 * The current piece that is falling in the well.
	 */
	public PieceCursor currentPiece = null;

	/**
	 * The well with the locked blocks.
	 */
	public Well well;

	/**
	 * Source of new pieces.
	 */
	public PieceQueue pieceQueue;

	/**
	 * Score and level keeping.
	 */
	public Scoring scoring;

	/**
	 * Delayed request to wake up the state machine.
	 */
	boolean wakePending;

	/**
	 * Whether the piece drops at the fast rate.
	 */
	boolean fastDrop;

	/**
	 * Whether the current piece may still be swapped with the held one.
	 */
	boolean holdAllowed;

	/**
	 * The piece on hold, swapped in by holdPiece().
	 */
	PieceCursor heldPiece;

	/**
	 * Set whenever the display needs to be refreshed.
	 */
	boolean dirty;

	/**
	 * Reset whenever the game is set up or paused.
	 */
	static boolean clearedRows;

	/**
	 * Reset whenever the game is set up or paused.
	 */
	static boolean levelUp;

	/**
	 * Whether a key action or the state machine is currently moving the piece.
	 */
	volatile boolean busy;

	/**
	 * Exact time of last tick, not necessarily waitTick().
	 */
	long lastTickTime;

	/**
	 * String to show until it expires.
	 */
	public String statusText;

	/**
	 * Time of the status text's last update.
	 */
	private long statusTime;

	/**
	 * State machine for the running thread.
	 */
	StateMachine stateMachine;

	/**
	 * Switch the state machine into a state and run its entry action.
	 * 
	 * @param nextState
	 *            The state to switch the machine into.
	 */
	public void setState(int nextState) {
		stateMachine.setState(nextState);
		stateMachine.enterState(this);
	}

	/**
	 * Run the current state handler.
	 */
	public void advanceState() {
		stateMachine.runState(this);
	}

	/**
	 * Create the parts of the game, advancing the progress bar after each.
	 */
	GameThread() {
		// Each part built here advances the loading bar by one cell, with four more steps in
		// run().
		bluelava.advanceBar();
		well = new Well();
		bluelava.advanceBar();
		pieceQueue = new PieceQueue();
		bluelava.advanceBar();
		scoring = new Scoring();
		bluelava.advanceBar();
		stateMachine = new StateMachine();
		bluelava.advanceBar();

		// Reset control variables.
		running = true;
		suspendCount = 0;
		phase = 1;
		clearedRows = false;
		levelUp = false;
		busy = false;
		markDirty();
	}

	/**
	 * Request a stop. The run loop ends and waitTick() returns immediately.
	 */
	public void requestStop() {
		stopRequested = true;
		running = false;
		wakeUp();
	}

	public void run() {
		bluelava.advanceBar();

		// Complete the pieceQueue.
		pieceQueue.fillQueue();
		bluelava.advanceBar();

		scoring.attach(this);
		bluelava.advanceBar();

		// Setup variables for waitTick().
		lastTickTime = System.currentTimeMillis();
		bluelava.advanceBar();

		// The bar is full, hide it.
		bluelava.hideBar();

		// The thread always starts in setup (state 3), which spawns the first piece.
		SoundPlayer.play("gamestart", 1);

		setState(3);

		bluelava.repaintNow();
		while (running) {
			bluelava.repaintNow();
			if (stateMachine != null) {
				advanceState();
			}
			// Check the string's expiration date.
			if (System.currentTimeMillis() - statusTime >= 3000) {
				statusText = "PAUSE";
			}
		}
	}

	/**
	 * Try currentPiece.moveLeft() while the piece is falling or resting and
	 * repaint on success.
	 */
	public void moveLeft() {
		// The busy flag keeps a key action from running while the state machine is moving the
		// piece, and the other way round.
		if (!claimBusy()) {
			return;
		}
		if (stateMachine.state == 2) {
			if (currentPiece.moveLeft()) {
				// Only request repaint.
				bluelava.repaint(false);
			}
		} else if (stateMachine.state == 5) {
			if (currentPiece.moveLeft()) {
				// Wake up state machine.
				wakeUp();
				bluelava.repaint(false);
			}
		}
		busy = false;
	}

	/**
	 * Try currentPiece.moveRight() while the piece is falling or resting and
	 * repaint on success.
	 */
	public void moveRight() {
		if (!claimBusy()) {
			return;
		}
		if (stateMachine.state == 2) {
			if (currentPiece.moveRight()) {
				bluelava.repaint(false);
			}
		} else if (stateMachine.state == 5) {
			if (currentPiece.moveRight()) {
				wakeUp();
				bluelava.repaint(false);
			}
		}
		busy = false;
	}

	/**
	 * Try currentPiece.rotateClockwise() while the piece is falling or resting
	 * and repaint on success.
	 */
	public void rotateClockwise() {
		if (!claimBusy()) {
			return;
		}
		if (stateMachine.state == 2) {
			if (currentPiece.rotateClockwise()) {
				// Simply request repaint.
				bluelava.repaint(false);
			}
		} else if (stateMachine.state == 5) {
			if (currentPiece.rotateClockwise()) {
				wakeUp();
				bluelava.repaint(false);
			}
		}
		busy = false;
	}

	/**
	 * Try currentPiece.rotateCounterClockwise() while the piece is falling or
	 * resting and repaint on success.
	 */
	public void rotateCounterClockwise() {
		if (!claimBusy()) {
			return;
		}
		if (stateMachine.state == 2) {
			if (currentPiece.rotateCounterClockwise()) {
				// Simply request repaint.
				bluelava.repaint(false);
			}
		} else if (stateMachine.state == 5) {
			if (currentPiece.rotateCounterClockwise()) {
				wakeUp();
				bluelava.repaint(false);
			}
		}
		busy = false;
	}

	/**
	 * Drop the current piece all the way down and lock it.
	 */
	public void hardDrop() {
		if (!claimBusy()) {
			return;
		}
		if ((stateMachine.state == 2) || (stateMachine.state == 5)) {
			// Dropping moves the piece to the bottom and locks it at once, then continues with the
			// row check in state 0.
			currentPiece.fallAll(scoring);
			currentPiece.lock();
			currentPiece = null;
			// Clear any rows and spawn the next piece.
			setState(0);
			wakeUp();
		}
		busy = false;
	}

	public void startFastDrop() {
		fastDrop = true;
		// If currently falling, wake up to continue at the fast rate.
		if (stateMachine.state == 2) {
			wakeUp();
		}
	}

	public void stopFastDrop() {
		fastDrop = false;
	}

	/**
	 * Once per piece, while it is falling or resting, put it on hold and swap
	 * in the held piece, or the next one. The game is over when it does not fit.
	 */
	public void holdPiece() {
		if (!claimBusy()) {
			return;
		}
		if (((stateMachine.state == 2) || (stateMachine.state == 5))
				&& holdAllowed) {
			holdAllowed = false;
			PieceCursor old = heldPiece;
			heldPiece = currentPiece;
			// When no piece is held, a new one is taken from the queue. Otherwise the held piece
			// is reset and reused, and the two are swapped.
			if (old == null) {
				// Take a new piece from the queue.
				currentPiece = pieceQueue.nextPiece(well);
			} else {
				// Reuse the held piece.
				currentPiece = old;
				currentPiece.reset();
			}
			currentPiece.updateGhost();
			wakeUp();

			// Stop the game when no spawn position available.
			if (!currentPiece.fits(0, 0, -1)) {
				setState(1);
				busy = false;
				return;
			}
			// Go ahead and make the piece fall.
			setState(2);
			markDirty();
		}
		busy = false;
	}

	/**
	 * Getter access to the status string.
	 * 
	 * @return The current status string.
	 */
	public String getStatus() {
		return statusText;
	}

	public void setStatus(String status) {
		statusText = status;
		statusTime = System.currentTimeMillis();
	}

	/**
	 * Wait for the given time or until woken up by wakeUp().
	 * 
	 * If a timeout was given, the time already spent since the last tick is
	 * taken into account. While the thread is suspended, it waits on after
	 * the timeout.
	 * 
	 * @param timeout
	 *            The time in ms to wait.
	 * @return Whether a timeout happened, false indicates an event.
	 */
	synchronized boolean waitTick(long timeout) {
		long now = System.currentTimeMillis();

		if (timeout > 0) {
			// Check how much time is needed to finish.
			timeout -= now - lastTickTime;
			if (timeout <= 0) {
				timeout = 1;
			}
		}
		try {
			// Return immediately when already stopped.
			if (stopRequested) {
				return false;
			}

			wait(timeout);
			lastTickTime = System.currentTimeMillis();

			// Stop when paused, unless the stop was requested during the timed wait.
			if (suspendCount > 0 && !stopRequested) {
				// While suspended, the thread blocks after the timed wait until exitPause or
				// requestStop calls notifyAll.
				wait();
			}
		} catch (InterruptedException ie) {
			// Swallow interruptions.
		}
		// If an event wakes the thread, it did not time out.
		if (wakePending) {
			// A pending wake is consumed here, so one wakeUp shortens only one tick.
			wakePending = false;
			return false;
		}
		return true;
	}

	/**
	 * Set the busy flag unless a key action or the state machine holds it already.
	 * 
	 * @return Whether the caller now holds the flag and has to clear it when done.
	 */
	synchronized boolean claimBusy() {
		if (busy) {
			return false;
		}
		busy = true;
		return true;
	}

	/**
	 * Notify the run thread. This wakes up the state machine and causes it to
	 * advance its state. Each game action that may trigger a state transition
	 * needs to call this method.
	 */
	synchronized void wakeUp() {
		try {
			wakePending = true;
			notifyAll();
		} catch (IllegalMonitorStateException imse) {
			// Ignored.
		}
	}

	/**
	 * Enter the paused state. Each call to this method will nest a stack of
	 * pause actions, that have to be processed by an equal number of
	 * exitPause() calls.
	 */
	public void enterPause() {
		suspendCount++;
		// Only the outermost pause freezes the board and the queue.
		if (suspendCount <= 1) {
			clearedRows = false;
			levelUp = false;
			fastDrop = false;

			// Freeze the buffers, prepare painting.
			well.setFrozen(true);
			pieceQueue.setFrozen(true);
			markDirty();
			bluelava.repaintNow();
		}
	}

	/**
	 * Leave the paused state.
	 */
	public void exitPause() {
		suspendCount--;
		if (suspendCount <= 0) {
			clearedRows = false;
			levelUp = false;
			fastDrop = false;

			// Thaw the buffers, prepare painting.
			well.setFrozen(false);
			pieceQueue.setFrozen(false);
			markDirty();
			// The count is clamped so that extra exitPause calls cannot push it below zero.
			suspendCount = 0;
			wakeUp();
		}
	}

	/**
	 * Mark the display as needing a refresh.
	 */
	public void markDirty() {
		dirty = true;
	}

	/**
	 * Getter function for suspension.
	 * 
	 * @return Whether thread is suspended.
	 */
	public boolean isSuspended() {
		return suspendCount > 0;
	}

	/**
	 * Finite state machine for board processing.
	 * 
	 * <ul>
	 * <li>0 Lock: clear full rows (0).
	 * <li>1 Game Over (1).
	 * <li>2 Piece falling (2).
	 * <li>3 Setup and new piece (3).
	 * <li>4 Shift rows down (4).
	 * <li>5 Piece resting (5).
	 * </ul>
	 */
	class StateMachine {
		/**
		 * Current state. It determines what to do and whether to wait.
		 */
		int state;

		/**
		 * Delay between the steps of a falling piece in ms.
		 */
		long delay;

		StateMachine() {
			state = 3;
		}

		void setState(int nextState) {
			state = nextState;
		}

		/**
		 * Entry action of the current state, run on each transition.
		 * 
		 * @param game
		 *            The game thread.
		 */
		void enterState(GameThread game) {
			switch (state) {
			case 2:
				// The current piece is falling.
				game.fastDrop = false;
				// Compute the delay between steps from the level.
				int level = game.scoring.level;
				// The fall delay depends on the level. Levels 1 to 9 give 1000 down to 200 ms,
				// levels 10 to 14 give 100 down to 40 ms, and level 15 and above give 25 ms. Level
				// 9 gives 200 and level 10 gives 100.
				if (level >= 15) {
					delay = 25;
				} else if (level < 10) {
					delay = 1000 - (level - 1) * 100;
				} else {
					delay = 100 - (level - 10) * 15;
				}
				break;

			case 3:
				clearedRows = false;
				levelUp = false;
				game.fastDrop = false;
				game.holdAllowed = true;
				// Apply the counted phases to the cascade count.
				if (game.phase > 1) {
					game.scoring.addCascades(game.phase - 2);
					game.phase = 1;
				}
				// Set up the scoring for the new piece.
				game.scoring.reset();
				game.scoring.onSpawn(game);
				break;

			case 4:
				// Compute the row shifts; continue with a new piece if there
				// are none.
				if (!game.well.findMoves()) {
					// With nothing to shift, this re-enters setup directly, so runState skips the
					// shifting in state 4.
					game.setState(3);
				}
				break;

			case 5:
				// The current piece is resting.
				break;
			}
		}

		void runState(GameThread game) {
			switch (state) {
			case 0: {
				// Count the full rows.
				int numLines = game.well.countFullRows();
				if (numLines <= 0) {
					SoundPlayer.play("lock", 1);
					// The board is valid, spawn the next piece.
					game.setState(3);
				} else {
					game.scoring.countLines(numLines, game);
					// Each call with full rows counts as one phase, no matter how many rows were
					// cleared.
					game.phase++;
					// Flash the full rows.
					game.well.setColor(0xFF);
					bluelava.repaintNow();
					game.well.setColor(0x00);
					bluelava.repaintNow();
					game.well.setColor(0xFF);
					bluelava.repaintNow();
					game.well.setColor(0xC0);
					bluelava.repaintNow();
					game.well.setColor(0x80);
					bluelava.repaintNow();
					game.well.setColor(0x40);
					bluelava.repaintNow();
					game.well.setColor(0x00);
					// Purge full rows.
					game.well.clearFullRows();
					bluelava.repaintNow();
					game.scoring.onLock(game);
					// Move the rows above down.
					game.setState(4);
				}
			}
				break;

			case 1: {
				// Flash the final field five times.
				SoundPlayer.play("gameover", 1);
				int k;
				PieceCursor curPiece = game.currentPiece;
				for (k = 0; k < 5; k++) {
					game.currentPiece = curPiece;
					game.setStatus("GAME");
					bluelava.repaint(true);
					game.waitTick(500);
					game.currentPiece = null;
					game.setStatus("OVER");
					bluelava.repaint(true);
					game.waitTick(500);
				}
				// Yield the outcome view.
				if (bluelava.isCurrentScreen("tetris")) {
					// The loop is only ended when the game screen is still on top. Otherwise the
					// game-over state repeats on the next pass.
					game.running = false;
					bluelava.replaceScreen("outcome", game.scoring.getScore());
				}
			}
				break;

			case 2: {
				// Factor in the speed boost.
				boolean fastDrop = game.fastDrop;
				// A tick that ended by timeout advances the piece, while a wake from an event just
				// runs the loop again. Fast drop waits only 25 ms.
				if (game.waitTick(fastDrop ? 25 : delay)) {
					// Wait until a key action is done.
					while (!game.claimBusy()) {
					}
					if (game.currentPiece != null) {
						// Advance the piece.
						if (!game.currentPiece.advanceDown(game.scoring, fastDrop)) {
							// The piece no longer falls; let it rest.
							game.setState(5);
						}
					}
					game.busy = false;
				}
			}
				break;

			case 3: {
				// New piece entering the well.
				bluelava.repaintNow();
				game.waitTick(500);
				// Spawn the next piece.
				game.currentPiece = game.pieceQueue.nextPiece(game.well);
				// Game over if there is no space for the piece.
				if (!game.currentPiece.fits(0, 0, -1)) {
					game.setState(1);
				} else {
					// Go ahead immediately.
					game.setState(2);
				}
			}
				break;

			case 4: {
				// Let the rows drop step by step until nothing moves.
				do {
					if (!game.well.applyMoves()) {
						break;
					}
					game.well.markDirty();
					bluelava.repaintNow();
					game.waitTick(25);
				} while (true);
				// Check for full rows again.
				game.setState(0);
			}
				break;

			case 5:
				// The piece rests; lock it after a timeout.
				if (game.waitTick(500)) {
					// Do not act while a key action is moving the piece.
					if (game.claimBusy()) {
						if (game.currentPiece != null) {
							// Continue falling.
							if (game.currentPiece.canFall()) {
								game.setState(2);
							} else {
								// Lock it and spawn next piece.
								game.currentPiece.lock();
								game.currentPiece = null;
								game.setState(0);
							}
						}
						game.busy = false;
					}
				} else if ((game.currentPiece != null)
						&& game.currentPiece.canFall()) {
					// A moved piece can fall again.
					game.setState(2);
				}
				break;
			}
		}
	}
}
