import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Manages the sequence of upcoming pieces drawn from a 7-piece bag,
// guaranteeing each piece type appears before any repeats.
public class PieceQueue
{
    // Internal bag that randomly selects from all 7 piece types
    // before replenishing.
    private class PieceBag
    {
        private Vector pieces;
        Piece[] types;

        PieceBag()
        {
            pieces = new Vector(7);
            types = new Piece[7];
        }

        /**
         * Every bag refill reuses these seven instances, so a piece type is always the same shared
         * object.
         */
        void createTypes()
        {
            types[0] = new LPiece();
            types[1] = new JPiece();
            types[2] = new TPiece();
            types[3] = new ZPiece();
            types[4] = new SPiece();
            types[5] = new IPiece();
            types[6] = new OPiece();
        }

        // Removes and returns a random piece from the bag; refills all 7 when empty
        public Piece take(int seed)
        {
            int size = pieces.size();
            if(size == 0)
            {
                refill();
                size = pieces.size();
            }

            // Random.nextInt may return a negative value, and a negative remainder would be an
            // invalid index, so the remainder's sign is dropped.
            // With 7 left and seed 23, index 2 is taken. The bag shrinks to 0 before it refills,
            // so each type comes once per seven draws.
            int index = Math.abs(seed % size);
            Piece piece = (Piece)pieces.elementAt(index);
            pieces.removeElementAt(index);
            return piece;
        }

        private void refill()
        {
            for(int i = 0; i < 7; i++)
                pieces.addElement(types[i]);
        }
    }

    // Pseudo-random source for drawing from the bag
    Random random = new Random();
    PieceBag pieceBag = new PieceBag();
    // Ordered list of upcoming pieces; index 0 is the next to play (4 pieces ahead)
    Vector queue = new Vector(4);
    boolean dirty;
    boolean frozen = false;
    boolean needsRefill;


    PieceQueue()
    {
        markDirty();
        needsRefill = true;
    }

    // Populates all 4 queue slots by drawing from the piece bag
    public void fillQueue()
    {
        // createTypes must run before the first take, because refill copies from types.
        pieceBag.createTypes();
        for(int slot = 0; slot < 4; slot++)
            queue.addElement(pieceBag.take(random.nextInt()));
        markDirty();
        needsRefill = false;
    }

    // Renders the next-piece preview stack vertically starting at (x, y)
    public void drawQueue(Graphics g, int x, int y, int spacing)
    {
        // The dirty flag is cleared even when nothing is drawn, so a frozen queue does not keep
        // asking for a redraw.
        clearDirty();
        if(frozen || needsRefill)
            return;

        for(int i = 0; i < 4; i++)
        {
            Piece piece = (Piece)queue.elementAt(i);
            // Drawn twice, first with the default look and then with its type, both at rotation 0
            // with the preview offsets.
            piece.draw(g, x + piece.getOffsetX(0), y + piece.getOffsetY(0), 0);
            piece.draw(g, piece.type, x + piece.getOffsetX(0), y + piece.getOffsetY(0), 0);
            y += spacing;
        }
    }

    // Dequeues the front piece, pulls a new one from the bag to the back,
    // and returns a PieceCursor seeded with the correct initial rotation.
    public PieceCursor nextPiece(Well board)
    {
        Piece piece = (Piece)queue.elementAt(0);
        queue.removeElementAt(0);
        // Taking one and adding one keeps the queue at exactly four entries, which drawQueue
        // depends on.
        queue.addElement(pieceBag.take(random.nextInt()));
        markDirty();

        PieceCursor cursor = new PieceCursor(piece, board);

        // Pre-rotate some piece types before they enter the field
        if(piece instanceof JPiece)
            cursor.rotateCounterClockwise();
        else if(piece instanceof TPiece)
            cursor.rotateClockwise();
        else if(piece instanceof LPiece)
        {
            cursor.rotateClockwise();
            cursor.rotateClockwise();
        }
        else if(piece instanceof IPiece)
            cursor.rotateClockwise();

        return cursor;
    }
    public void clearDirty()
    {
        dirty = false;
    }
    public void markDirty()
    {
        dirty = true;
    }
    public void setFrozen(boolean frozen)
    {
        this.frozen = frozen;
        markDirty();
    }
}
