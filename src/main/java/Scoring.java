/**
 * Score and level keeping for the game thread, following the help text: a pass that clears n
 * rows scores n(n+1)/2, times cascades x 10 when it is a cascade, and counts n plus the line
 * bonus n(n-1)/2 toward the level's goal of level x 5.
 */
public class Scoring {
  int score;
  int level;
  int lines;
  int cascades;

  /**
   * Lines and bonus counted toward the goal of the current level.
   */
  int goal;

  Scoring() {
    level = 1;
  }

  /**
   * Start the count of a new game.
   */
  public void attach(GameThread game) {
    score = 0;
    level = 1;
    lines = 0;
    cascades = 0;
    goal = 0;
  }

  /**
   * Drop what the last piece's clears flagged.
   */
  public void reset() {
    GameThread.clearedRows = false;
    GameThread.levelUp = false;
  }

  public void onSpawn(GameThread game) {
    game.markDirty();
  }

  /**
   * Count one clearing pass, before the game counts it in its phase.
   */
  public void countLines(int numLines, GameThread game) {
    // Example: 2 rows give 3 points; on phase 3 the cascade is 2, so 3 x 20 = 60.
    int points = numLines * (numLines + 1) / 2;
    // Passes before this one were caused by the same piece.
    int cascade = game.phase - 1;
    if (cascade > 0) {
      points *= cascade * 10;
    }
    score += points;
    lines += numLines;
    GameThread.clearedRows = true;

    // Example: 4 rows add 4 + 6 = 10. At most one level is gained per call, and anything past the
    // goal is dropped when it resets to 0.
    goal += numLines + numLines * (numLines - 1) / 2;
    if (goal >= level * 5) {
      level++;
      goal = 0;
      GameThread.levelUp = true;
    }
  }

  public void onLock(GameThread game) {
    game.markDirty();
  }

  /**
   * Add the cascades the last piece caused.
   */
  public void addCascades(int n) {
    cascades += n;
  }

  public Stats getScore() {
    Stats stats = new Stats();
    stats.score = score;
    stats.level = level;
    stats.lines = lines;
    stats.cascades = cascades;
    return stats;
  }
}
