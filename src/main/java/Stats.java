/**
 * The outcome of one game, as the outcome screen shows it.
 */
public class Stats {
  /**
   * Filled by Scoring.getScore as a copy, so later counting leaves it unchanged.
   */
  int score;
  int level;
  int lines;
  int cascades;
}
