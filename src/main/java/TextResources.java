/**
 * Holds two fixed arrays of text lines: one of attributions, one of rules, controls and scoring.
 * An empty string marks a blank line. Nothing here is computed, so changing the controls or
 * scoring in code does not update this text.
 */
public class TextResources {

  /**
   * Entries stay in display order; blank entries split the legal notices from the role headings,
   * each heading followed by its names.
   */
  public static final String[] creditLines = {
    "",
    "Tetris(R); (C) Brightfield Rights Inc. 1987-2004.",
    "",
    "Tetris Logo created by Roger Dean; (C) Northwind Holdings 1997",
    "All Rights Reserved",
    "",
    "Original Concept & Design by Alexey Pajitnov",
    "",
    "Tetris(R) licensed to Northwind Holdings and sublicensed to Maplewood Media Group",
    "(www.maplewood.example)",
    "",

    "Development",
    "Redstone Games Studio",
    "Sam Carter",
    "Lee Morgan",
    "",
    "Graphics",
    "Pat Rivers",
    "",

    "Production",
    "Chris Dale"
  };

  /**
   * In the scoring part, clearing n lines at once gives n(n+1)/2 points, so 4 lines give 4*5/2 =
   * 10. The line bonus is n(n-1)/2, giving 6 for 4 lines, and both tables stop at nine lines. The
   * key list names the keypad digits 0 to 9 plus * and #.
   */
  public static final String[] helpLines = {
    "The objective of Tetris(R) Cascade(TM) is to clear lines efficiently to earn points.",
    "",
    "In Tetris(R) Cascade(TM), clearing a line causes the individual parts of left over Tetriminos (playing pieces) to fall into cells below a cleared line.",
    "",
    "When the falling pieces cause another line to form, this line will also be cleared (a Cascade.)",
    "",
    "The more Cascades a player can cause with one Tetrimino, the bigger the bonus will be.",
    "",
    "",
    "Move and rotate pieces to form horizontal lines.",
    "",
    "Complete lines to increase the level.",
    "",
    "Earn bonuses for causing cascades; the more cascades, the greater the bonus.",
    "",
    "The game ends when a piece is blocked from entering the playfield.",
    "",
    "The soft drop key makes the falling piece drop faster.",
    "",
    "The hard drop key forces the piece to fall instantly.",
    "",
    "The hold key puts the falling piece in the hold area for later use, swapping it with the piece already there.",
    "",
    "",
    "move:",
    "Left : 4, left",
    "Right: 6, right",
    "",
    "Rotate:",
    "Clockwise: 3, 5, 7, #",
    "Anticlockwise: 1, 9, *",
    "",
    "Drop:",
    "Hard: 2, up",
    "Soft: 8, down",
    "",
    "Hold: 0",
    "",
    "Pause: softkeys",
    "",
    "",
    "You earn points for clearing lines and causing cascades, the more cascades and lines cleared at once the more points scored.",
    "",
    "The clear score is modified by the number of cascades x 10.",
    "",
    "",
    "1 line  = 1pt",
    "2 lines = 3pts",
    "3 lines = 6pts",
    "4 lines = 10pts",
    "5 lines = 15pts",
    "6 lines = 21pts",
    "7 lines = 28pts",
    "8 lines = 36pts",
    "9 lines = 45pts",
    "",
    "The goal is to clear level x 5 in lines. you get a line bonus based on the number of lines cleared at once.",
    "",
    "",
    "1 line  = 0",
    "2 lines = 1",
    "3 lines = 3",
    "4 lines = 6",
    "5 lines = 10",
    "6 lines = 15",
    "7 lines = 21",
    "8 lines = 28",
    "9 lines = 36"
  };
}
