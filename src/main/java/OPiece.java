/**
 * Square shape. It looks the same in every rotation, so it has only rotation 0.
 */
public class OPiece extends Piece
{
    // X offset in half cells for the only rotation.
    static int[] offsetX = {-2};
    // Y offset in half cells, aligned with offsetX.
    static int[] offsetY = {0};

    OPiece()
    {
        // Two cells on the row of the cursor and two above them.
        cells[0].set(0, 0);
        cells[1].set(1, 0);
        cells[2].set(0, -1);
        cells[3].set(1, -1);

        type = 6;
        // Only rotation 0 is valid: offsetX and offsetY have one entry each, so getOffsetX and
        // getOffsetY throw for any other rotation.
        rotations = 0;
        initRotations();
        initBounds();
    }

    // Returns whether the piece at (x,y) fits inside the field without
    // overlapping filled cells.
    public boolean canMove(Well field, int x, int y, int rotation)
    {
        // Cells sit at x and x + 1, so x must be 0 to 8.
        if(x < 0) return false;
        if(x > 8) return false;
        if(y > 19) return false;
        // 0x3 covers columns x and x+1 on both rows.
        if(field.isMaskSet(0x3 << x, y - 1)) return false;
        if(field.isMaskSet(0x3 << x, y)) return false;
        return true;
    }

    // Returns whether the piece at (x,y) can fall one more row without
    // colliding with existing cells beneath it.
    public boolean canDrop(Well field, int x, int y, int rotation)
    {
        if(y >= 19) return false;
        if(field.isMaskSet(0x3 << x, y + 1)) return false;
        return true;
    }

    // Pixel X offset used when drawing the piece.
    public int getOffsetX(int rotation)
    {
        // -2 half cells is -10 pixels, which centres the two-wide square on x.
        return offsetX[rotation] * CELL_SIZE / 2;
    }

    // Pixel Y offset used when drawing the piece.
    public int getOffsetY(int rotation)
    {
        return offsetY[rotation] * CELL_SIZE / 2;
    }
}
