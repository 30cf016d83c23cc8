/**
 * The records and the options that are kept between games and persisted by Settings.
 */
public class GameState {
  // Bests over all games
  static int highScore;
  /**
   * Settings stores the four bests in this order, then the mute flag and ghostEnabled.
   */
  static int bestLevel;
  static int bestLines;
  static int bestCascades;

  // Whether the falling piece shows where it will land
  static boolean ghostEnabled;
}
