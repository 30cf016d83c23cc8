/**
 * One item of a MenuPopup. Kinds: 0 a plain label, 1 a number, 2 yes/no, 3 on/off.
 */
public class MenuItem {
  int id;
  String label;
  int type;
  int value, minValue, maxValue;
  int optionCount;
  String[] options;

  public MenuItem(int id, String label) {
    this.id = id;
    this.label = label;
  }

  /**
   * Kinds 0 and 1 leave the range as it is.
   */
  public void setKind(int kind) {
    type = kind;
    // Yes/no and on/off items hold 0 or 1.
    if (kind > 1) {
      minValue = 0;
      maxValue = 1;
    }
  }

  /**
   * Not clamped to minValue through maxValue.
   */
  public void setValue(int value) {
    this.value = value;
  }
}
