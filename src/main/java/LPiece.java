/**
 * L shape. Checks mirror its cell layout per rotation, using masks to cover horizontal runs.
 */
public class LPiece extends Piece
{
    // X offsets in half cells for each rotation (0 through 3).
    static int[] offsetX = {-1, -2, -1, 0};
    // Y offsets in half cells for each rotation, aligned with offsetX.
    static int[] offsetY = {0, -1, -2, -1};

    LPiece()
    {
        // Default orientation: a row of three cells with one more above the middle one.
        cells[0].set(0, 0);
        cells[1].set(0, -1);
        cells[2].set(-1, 0);
        cells[3].set(1, 0);

        type = 7;
        rotations = 3;
        initRotations();
        initBounds();
    }

    // Returns whether the piece at (x,y) with the given rotation fits inside
    // the field without overlapping filled cells.
    public boolean canMove(Well field, int x, int y, int rotation)
    {
        switch(rotation)
        {
        case 0:
            if(x < 1) return false;
            if(x > 8) return false;
            if(y > 19) return false;
            if(field.isFilled(x, y - 1)) return false;
            // 0x7 covers the three-cell row at columns x-1..x+1, and the single cell above it is
            // checked separately.
            if(field.isMaskSet(0x7 << (x - 1), y)) return false;
            break;

        case 1:
            if(x < 0) return false;
            if(x > 8) return false;
            if(y > 18) return false;
            if(field.isFilled(x, y - 1)) return false;
            // Rotation 1 is a vertical stem at column x with a foot at x+1 on the middle row.
            if(field.isMaskSet(0x3 << x, y)) return false;
            if(field.isFilled(x, y + 1)) return false;
            break;

        case 2:
            if(x < 1) return false;
            if(x > 8) return false;
            if(y > 18) return false;
            // Rotation 2 is the bar with the extra cell below the middle, so y stops at 18 to keep
            // y+1 on the field.
            if(field.isMaskSet(0x7 << (x - 1), y)) return false;
            if(field.isFilled(x, y + 1)) return false;
            break;

        case 3:
            if(x < 1) return false;
            // Rotation 3 uses columns x-1 and x, so x may reach the last column, 9.
            if(x > 9) return false;
            if(y > 18) return false;
            if(field.isFilled(x, y - 1)) return false;
            if(field.isMaskSet(0x3 << (x - 1), y)) return false;
            if(field.isFilled(x, y + 1)) return false;
        }
        return true;
    }

    // Returns whether the piece at (x,y) with the given rotation can fall one
    // more row without colliding with existing cells beneath it.
    public boolean canDrop(Well field, int x, int y, int rotation)
    {
        switch(rotation)
        {
        case 0:
            if(y >= 19) return false;
            // The flat form has a flat underside, so one mask test on the next row covers all
            // three cells.
            if(field.isMaskSet(0x7 << (x - 1), y + 1)) return false;
            break;

        case 1:
            if(y >= 18) return false;
            if(field.isFilled(x + 1, y + 1)) return false;
            if(field.isFilled(x, y + 2)) return false;
            break;

        case 2:
            if(y >= 18) return false;
            if(field.isMaskSet(0x7 << (x - 1), y + 1)) return false;
            // Rotation 2 needs both the bar's next row and the cell under its downward stub.
            if(field.isFilled(x, y + 2)) return false;
            break;

        case 3:
            if(y >= 18) return false;
            if(field.isFilled(x - 1, y + 1)) return false;
            if(field.isFilled(x, y + 2)) return false;
        }

        return true;
    }

    // Pixel X offset used when drawing the piece in the given rotation.
    public int getOffsetX(int rotation)
    {
        return offsetX[rotation] * CELL_SIZE / 2;
    }

    // Pixel Y offset used when drawing the piece in the given rotation.
    public int getOffsetY(int rotation)
    {
        return offsetY[rotation] * CELL_SIZE / 2;
    }
}
