import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared images. No art exists for the blocks, so each type is a square in its own colour, one
 * image for all 16 link flags.
 */
public class Constants {
	static int[] pieceColors = { 0x2060FF, 0xFF8000, 0xFF2020, 0x20C020, 0x00C8C8, 0xE0E000, 0xC020C0 };

	/**
	 * Block images by type - 1 and link flags.
	 */
	public static Image[][] pieceImages = new Image[7][16];

	static {
		for (int t = 0; t < 7; t++) {
			Image img = Image.createImage(Piece.CELL_SIZE, Piece.CELL_SIZE);
			Graphics g = img.getGraphics();
			g.setColor(pieceColors[t]);
			g.fillRect(0, 0, Piece.CELL_SIZE, Piece.CELL_SIZE);
			for (int f = 0; f < 16; f++) {
				// Every flag slot of a type holds the same image, so link flags never change how a
				// block looks.
				pieceImages[t][f] = img;
			}
		}
	}
}
