/*
 * Builds and draws a boxed list of up to eight items, in a look taken from a static registry of
 * named styles. Callers register a style, construct a popup with its name, add items and then call
 * layout, which sizes and centres the box and pre-renders its frame into an off-screen image.
 * paint copies that image and draws the item texts, the selection bar and the selected item's
 * option lines on top. onKey moves the selection and cycles item values between minValue and
 * maxValue, and selectedId and valueOf read the results.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuPopup {
  /**
   * Shared by every popup and created by the first registerStyle call; constructing a popup before
   * that throws NullPointerException.
   */
  static Hashtable registry;

  private static class MenuStyle {
    BitmapFont titleFont, itemFont, optionFont;
    int frameColor, shadowColor, lightColor, backgroundColor, selectionColor;

    MenuStyle(BitmapFont titleFont, BitmapFont itemFont, BitmapFont optionFont, int color, int backgroundColor, int selectionColor) {
      this.titleFont = titleFont;
      this.itemFont = itemFont;
      this.optionFont = optionFont;
      this.backgroundColor = backgroundColor;
      this.selectionColor = selectionColor;

      frameColor = color;
      // The shadow halves each channel, so 0x0080FF becomes 0x00407F; the mask clears bits shifted
      // in from the next channel.
      shadowColor = (color >>> 1) & 0x7F7F7F;
      // The light colour averages each channel with 255, so 0x0080FF gives 0x7FBFFF.
      lightColor = (((((color >>> 16) & 0xFF) + 255) / 2) << 16) | (((((color >>> 8) & 0xFF) + 255) / 2) << 8) | (((color & 0xFF) + 255) / 2);
    }
  }

  public static void registerStyle(BitmapFont titleFont, BitmapFont itemFont, BitmapFont optionFont, int color, int backgroundColor, int selectionColor, String name) {
    if (registry == null) {
      registry = new Hashtable();
    }

    // A repeated name replaces the earlier style.
    registry.put(name, new MenuStyle(titleFont, itemFont, optionFont, color, backgroundColor, selectionColor));
  }

  private Graphics canvas;
  MenuStyle style;
  Image image;
  int x, y, width, height, textX, textY, rowWidth, centerX, lineHeight, itemCount, maxOptions;
  int optionsHeight, optionLineHeight, titleHeight, maxTextWidth;
  String title;
  int selected;
  MenuItem[] items = new MenuItem[8];

  public MenuPopup(String styleName, String title) {
    style = (MenuStyle)registry.get(styleName);
    if (style == null) {
      // With an unknown style name the rest of the setup is skipped.
      return;
    }
    itemCount = maxOptions = 0;
    // Widths are counted in characters here and turned into pixels in layout; the title length is
    // the minimum.
    maxTextWidth = title.length();
    this.title = title;
  }

  public void addItem(MenuItem item) {
    // Items past the eighth are dropped without notice.
    if (itemCount >= 8) {
      return;
    }
    items[itemCount++] = item;
    if (item.optionCount > maxOptions) {
      maxOptions = item.optionCount;
    }
    // Find the max string width of all options
    int separatorLength = ": ".length();
    int yesNoLength = separatorLength + Math.max("YES".length(),"NO".length());
    int onOffLength = separatorLength + Math.max("ON".length(),"OFF".length());
    // Reserves room for the widest value text. An int item labelled LEVEL with maxValue 10 needs 5
    // + 2 + 2 = 9 characters; YES/NO and ON/OFF items each add 5.
    int textLength = item.label.length();
    switch(item.type) {
      case 1: // Int
        textLength += separatorLength + Integer.toString(item.maxValue).length();
        break;
      case 2: // Boolean
        textLength += yesNoLength;
        break;
      case 3: // Bool "on/off"
        textLength += onOffLength;
        break;
    }
    if (textLength > maxTextWidth) {
      maxTextWidth = textLength;
    }
  }

  public void layout() {
    // Must run after the last addItem and before paint, since it sizes the box from itemCount,
    // maxOptions and maxTextWidth and creates the image that paint draws.
    int itemHeight = style.itemFont.getCharHeight();
    int itemWidth = style.itemFont.getLeading();

    lineHeight = itemHeight + 2;
    if (style.optionFont != null) {
      optionLineHeight = style.optionFont.getCharHeight() + 1;
    }

    // Padding possibly part of fontProvider?
    rowWidth = (maxTextWidth * itemWidth) + 4;
    width = rowWidth + 10;

    x = (bluelava.getScreenWidth() - width) / 2;
    textX = x + 5;
    centerX = bluelava.getScreenWidth() / 2;
    // With no options and no title, 3 items at lineHeight 10 give 30 + 7 + 2 + 1 = 40 pixels.
    height = itemCount * lineHeight + 7;

    if (maxOptions > 0) {
      optionsHeight = maxOptions * optionLineHeight + 2;
      height += optionsHeight;
    }
    else {
      height += 2;
      optionsHeight = 2;
    }
    // y and textY are fixed before the title is added, so a title grows the box upward and the
    // item rows stay where they were centred.
    y = (bluelava.getScreenHeight() - height) / 2;
    textY = y + 4;

    if (title != null) {
      titleHeight = style.titleFont.getCharHeight();
      height += titleHeight + 2;
      y -= titleHeight + 2;
    }
    else {
      textY += 1;
      height += 1;
    }

    image = Image.createImage(width, height);
    renderBackground();
  }

  public void renderBackground() {
    if (canvas == null) {
      canvas = image.getGraphics();
    }

    canvas.setColor(0, 0, 0);
    canvas.drawRect(0, 0, width - 1, height - 1);
    canvas.setColor(style.backgroundColor);
    canvas.fillRect(1, 1, width - 2, height - 2);

    // l is the row just above the options area, and ttop is the first row below the title band (3
    // without a title); the bevel lines use both to outline the list area.
    int w = width - 2,
        h = height - 2,
        l = height - optionsHeight - 2,
        ttop = (title != null) ? ((titleHeight + 4)) : 3;

    // Draw the 3d
    canvas.setColor(style.shadowColor);
    canvas.drawLine(w, 1, w, h); // Right
    canvas.drawLine(1, h, w, h); // Bottom
    canvas.drawLine(3, ttop, w - 3, ttop); // Above list
    canvas.drawLine(3, ttop, 3, l); // Left

    canvas.setColor(style.lightColor);
    canvas.drawLine(1, 1, 1, h); // Left
    canvas.drawLine(1, 1, w, 1); // Top
    canvas.drawLine(3, l, w - 2, l); // Above options
    canvas.drawLine(w - 2, ttop, w - 2, l); // Right

    canvas.setColor(style.frameColor);
    canvas.drawRect(2, 2, width - 5, height - 5);

    // Draw the title
    if (title != null) {
      canvas.fillRect(2, 2, width - 4, titleHeight + 2);
      style.titleFont.drawString(canvas, title, width / 2, 3, Graphics.HCENTER);
    }

    // Draw options fill
    if (maxOptions > 0) {
      // The options area is filled in the frame colour, like the title band.
      canvas.fillRect(2, l + 1, width - 4, (optionLineHeight * maxOptions) + 1);
    }
  }

  public void paint(Graphics graphics) {
    graphics.setClip(x, y, width, height);
    graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);

    // Draw the selected label
    if (selected >= 0) {
      graphics.setColor(style.selectionColor);
      graphics.fillRect(textX, textY + lineHeight * selected, rowWidth, lineHeight);
    }

    // Draw Items
    int k = textY + 1;
    String itemString;

    for (int i = 0; i < itemCount; i++) {
      switch (items[i].type) {
        case 1:
          String label = items[i].label;
          itemString = label + ": " + Integer.toString(items[i].value);
          break;
        case 2:
          label = items[i].label;
          if (items[i].value == 0) {
            itemString = label + ": NO";
          }
          else {
            itemString = label + ": YES";
          }
          break;
        case 3:
          label = items[i].label;
          if (items[i].value == 0) {
            itemString = label + ": OFF";
          }
          else {
            itemString = label + ": ON";
          }
          break;
        default:
          itemString = items[i].label;
      }

      style.itemFont.drawString(graphics, itemString, centerX, k, Graphics.HCENTER);
      k += lineHeight;
    }

    // Draw options for the selection
    int optionCount = items[selected].optionCount;
    if (optionCount > 0) {
      k += 2;
      for (int i = 0; i < optionCount; i++) {
        style.optionFont.drawString(graphics, items[selected].options[i], centerX, k, Graphics.HCENTER);
        k += optionLineHeight;
      }
    }
  }

  public boolean onKey(int code) {
    // Returns true only when the key changed the selection or a value; moving past either end of
    // the list returns false.
    if (selected < 0) {
      return false;
    }

    switch (code) {
      case 1:
      case 12:
        if (selected > 0) {
          selected--;
          return true;
        }
        return false;

      case 2:
      case 18:
        if (selected < itemCount - 1) {
          selected++;
          return true;
        }
        return false;

      case 3:
      case 14:
      case 20:
        // Stepping down wraps: at minValue the value jumps to maxValue. Type 0 items break to the
        // shared step below, which then returns false.
        if (items[selected].type > 0) {
          int value = items[selected].value;
          if (value > items[selected].minValue) {
            value--;
          }
          else {
            value = items[selected].maxValue;
          }
          items[selected].value = value;
          return true;
        }
        break;

      case 4:
      case 16:
      case 21:
        // These codes fall through to the shared upward step after the switch.
        break;

      case 5:
      case 15:
      case 22:
        // Codes 5, 15 and 22 cycle upward only for item types above 1.
        if (items[selected].type > 1) {
          int value = items[selected].value;
          if (value < items[selected].maxValue) {
            value++;
          }
          else {
            value = items[selected].minValue;
          }
          items[selected].value = value;
          return true;
        }
        return false;

      default:
        return false;
    }

    // Upward step for any typed item: at maxValue the value wraps to minValue, so a 1..3 item goes
    // 2, 3, 1.
    if (items[selected].type > 0) {
      int value = items[selected].value;
      if (value < items[selected].maxValue) {
        value++;
      }
      else {
        value = items[selected].minValue;
      }
      items[selected].value = value;
      return true;
    }
    return false;
  }

  public int selectedId() {
    return items[selected].id;
  }

  public int valueOf(int id) {
    for (int i = 0; i < itemCount; i++) {
      if (items[i].id == id) {
        return items[i].value;
      }
    }
    // -1 means no item has this id.
    return -1;
  }
}
