/**
 * J shape. Checks mirror its cell layout per rotation, using masks to cover horizontal runs.
 */
public class JPiece extends Piece
{
    // X offsets in half cells for each rotation (0 through 3).
    static int[] offsetX = {-1, -2, -1, 0};
    // Y offsets in half cells for each rotation, aligned with offsetX.
    static int[] offsetY = {0, -1, -2, -1};

    /**
     * The cells and the type must be set before initRotations, which picks the block images by
     * type.
     */
    JPiece()
    {
        // Default orientation: a row of three cells with one more above the left one.
        cells[0].set(0, 0);
        cells[1].set(-1, -1);
        cells[2].set(-1, 0);
        cells[3].set(1, 0);

        type = 1;
        // Highest rotation index, so rotations 0 to 3 all exist.
        rotations = 3;
        initRotations();
        initBounds();
    }

    // Returns whether the piece at (x,y) with the given rotation fits inside
    // the field without overlapping filled cells.
    public boolean canMove(Well field, int x, int y, int rotation)
    {
        // Bounds checks run before any field read, so columns stay in 0 to 9 and rows at most 19.
        // Rows above the top read as empty, so the piece may stick out above the well.
        switch(rotation)
        {
        case 0:
            // Cells span x - 1 to x + 1, so x must be 1 to 8.
            if(x < 1) return false;
            if(x > 8) return false;
            if(y > 19) return false;
            if(field.isFilled(x - 1, y - 1)) return false;
            if(field.isMaskSet(0x7 << (x - 1), y)) return false;
            break;

        case 1:
            // A vertical stem at column x with a flag at x+1 on the top row.
            if(x < 0) return false;
            if(x > 8) return false;
            if(y > 18) return false;
            if(field.isMaskSet(0x3 << x, y - 1)) return false;
            if(field.isFilled(x, y)) return false;
            if(field.isFilled(x, y + 1)) return false;
            break;

        case 2:
            // The bar with the extra cell below its right end.
            if(x < 1) return false;
            if(x > 8) return false;
            if(y > 18) return false;
            if(field.isMaskSet(0x7 << (x - 1), y)) return false;
            if(field.isFilled(x + 1, y + 1)) return false;
            break;

        case 3:
            // A vertical stem at column x with a foot at x-1 on the bottom row.
            if(x < 1) return false;
            if(x > 9) return false;
            if(y > 18) return false;
            if(field.isFilled(x, y - 1)) return false;
            if(field.isFilled(x, y)) return false;
            if(field.isMaskSet(0x3 << (x - 1), y + 1)) return false;
        }
        return true;
    }

    // Returns whether the piece at (x,y) with the given rotation can fall one
    // more row without colliding with existing cells beneath it.
    public boolean canDrop(Well field, int x, int y, int rotation)
    {
        // Expects a position that already passed canMove, since x is not range checked here. Each
        // case tests only the cell right below the lowest cell of each column.
        switch(rotation)
        {
        case 0:
            if(y >= 19) return false;
            if(field.isMaskSet(0x7 << (x - 1), y + 1)) return false;
            break;

        case 1:
            if(y >= 18) return false;
            if(field.isFilled(x + 1, y)) return false;
            if(field.isFilled(x, y + 2)) return false;
            break;

        case 2:
            if(y >= 18) return false;
            if(field.isMaskSet(0x3 << (x - 1), y + 1)) return false;
            if(field.isFilled(x + 1, y + 2)) return false;
            break;

        case 3:
            if(y >= 18) return false;
            if(field.isMaskSet(0x3 << (x - 1), y + 2)) return false;
        }

        return true;
    }

    // Pixel X offset used when drawing the piece in the given rotation.
    public int getOffsetX(int rotation)
    {
        // Example: rotation 0 gives -1 half cell, -5 pixels with 10-pixel cells, centring the
        // three-wide bar.
        return offsetX[rotation] * CELL_SIZE / 2;
    }

    // Pixel Y offset used when drawing the piece in the given rotation.
    public int getOffsetY(int rotation)
    {
        return offsetY[rotation] * CELL_SIZE / 2;
    }
}
