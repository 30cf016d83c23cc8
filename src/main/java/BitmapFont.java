import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap fonts with a fixed advance for all characters. The glyphs are stored
 * side by side in one image.
 * 
 * The binary file format is:
 * 
 * <ul>
 * <li>Signature letter F (8 bits).
 * <li>Signature number 1 (8 bits).
 * <li>First character, as integer (8 bits).
 * <li>Character width (8 bits).
 * <li>Character height (8 bits).
 * <li>Character advance rate (8 bits).
 * <li>Baseline position in the glyph (8 bits).
 * <li>Length of the image data (16 bits).
 * <li>The image data with the glyphs.
 * </ul>
 * 
 * All integers are signed.
 */
public class BitmapFont {
	/**
	 * Width of one character in the displayed font.
	 */
	int charWidth;

	/**
	 * Height of one character in the displayed font.
	 */
	int charHeight;

	/**
	 * Horizontal advance of one character.
	 */
	int charAdvance;

	/**
	 * Vertical baseline position relative to top border.
	 */
	int baseline;

	/**
	 * Codepoint of the first character in the font.
	 */
	int firstChar;

	/**
	 * Encoded glyphs.
	 */
	Image glyphs;

	/**
	 * Load a binary bitmap file.
	 * 
	 * @param path
	 *            The file's path, relative to an archive root.
	 * 
	 * @throws IllegalArgumentException
	 *             When the file is invalid.
	 */
	public void loadFont(String path) throws IllegalArgumentException {
		// Only IOException is caught. A missing resource or a bad signature reaches the caller as
		// a runtime exception.
		try {
			DataInputStream is = new DataInputStream(getClass()
					.getResourceAsStream(path));
			char c = (char) is.readUnsignedByte();
			if (c != 'F') {
				throw new IllegalArgumentException("First byte bad");
			}
			c = (char) is.readUnsignedByte();
			if (c != '1') {
				throw new IllegalArgumentException("Second byte bad");
			}
			// Read info block.
			firstChar = is.readByte();
			charWidth = is.readByte();
			charHeight = is.readByte();
			charAdvance = is.readByte();
			baseline = is.readByte();
			short blockLen = is.readShort();

			// Read the glyphs.
			byte[] data = new byte[blockLen];
			is.readFully(data, 0, blockLen);
			// The embedded bytes are decoded by Image.createImage as a complete image file.
			glyphs = Image.createImage(data, 0, blockLen);
			is.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draw a string onto Graphics. Characters below the first glyph are skipped
	 * but still advance the position.
	 * 
	 * The string is anchored by its upper border. With anchor 1 the x
	 * coordinate is the center of the string, with anchor 2 its right end,
	 * otherwise its left end.
	 * 
	 * @param dest
	 *            The target of painting.
	 * @param str
	 *            The string to draw.
	 * @param x
	 *            The horizontal position of the text.
	 * @param y
	 *            The vertical position of the text.
	 * @param anchor
	 *            Relative position of the text.
	 */
	public void drawString(Graphics dest, String str, int x, int y, int anchor) {
		// Store the clip rectangle.
		int clip_x = dest.getClipX();
		int clip_y = dest.getClipY();
		int clip_width = dest.getClipWidth();
		int clip_height = dest.getClipHeight();

		// Translate anchor to top left corner.
		int len = str.length();
		switch (anchor) {
		case Graphics.HCENTER:
			// Start half a string to the left.
			x -= len * charAdvance / 2;
			break;
		case 2:
			// Start a whole string to the left.
			x -= len * charAdvance;
		case Graphics.LEFT:
		default:
			// No translation.
			break;
		}

		// Render each character.
		for (int i = 0; i < len; i++) {
			int ch = (int) str.charAt(i);
			// Map accented letters to the glyphs behind the ASCII range.
			if (ch >= '¿') {
				// Fold lowercase onto uppercase.
				if (ch >= 'à') {
					ch -= 32;
				}
				ch -= 100;
			}
			ch -= firstChar;
			// Codes above the last glyph are not checked here. They draw whatever lies in the
			// strip at that offset, or nothing.
			if (ch >= 0) {
				// Clip to the character cell and shift the glyph strip.
				dest.setClip(x, y, charWidth, charHeight);
				// The clip limits drawing to one cell, and the strip is shifted left so that glyph
				// number ch falls inside it.
				dest.drawImage(glyphs, x - ch * charWidth, y,
						Graphics.TOP | Graphics.LEFT);
			}
			x += charAdvance;
		}

		// Restore the clip rectangle
		dest.setClip(clip_x, clip_y, clip_width, clip_height);
	}

	public int getCharHeight() {
		return charHeight;
	}

	public int getLeading() {
		return 6;
	}

	public int getBaseline() {
		return baseline;
	}
}
