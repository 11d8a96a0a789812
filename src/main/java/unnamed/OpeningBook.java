/*
 * Keeps an opening book as a sorted array of position hashes with a parallel array of one-byte
 * move codes, read once from resource 5,1. findBookMove hashes the current position from the side
 * to move's view, mirroring rows and negating pieces on odd plies, and binary-searches for it. It
 * then decodes one of the matching entries with MoveDecoder. loadBook must have succeeded before
 * findBookMove, which reads hashes.length.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class OpeningBook {
    private static long[] hashes;
    private static byte[] moveCodes;

    public static final void loadBook()
    {
        // Loads once; later calls return immediately.
        if(hashes != null)
            return;
        // The resource is unloaded right after loading because its bytes are parsed into the
        // arrays below.
        byte[] tmp = Resources.load(5,1);
        Resources.unload(5,1);
        try
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(tmp));
            // The first int seeds Hasher's keys, which must happen before any hashing so that
            // findBookMove's hashes match the stored ones.
            Hasher.initKeys(dis.readInt());

            int count = dis.readInt();
            hashes = new long[count];
            moveCodes = new byte[count];
            for(int i=0;i<count;i++)
                hashes[i] = dis.readLong();
            // After count hashes come exactly count move codes, one per hash.
            dis.readFully(moveCodes);
            dis.close();
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Flips the row and keeps the column: square 12 (row 1, column 4) becomes 6 * 8 + 4 = 52, and
     * applying it twice returns the original square.
     */
    public static final int mirrorSquare(int square)
    {
        return (7-square/8)*8+square%8;
    }

    public static final short findBookMove()
    {
        byte[] b = new byte[64];
        // On odd plies the board is mirrored and its values negated so the side to move is always
        // searched as the positive pieces moving up the rows.
        if(Game.ply%2==0)
            System.arraycopy(Game.board.squares,0,b,0,64);
        else
            for(int i=0;i<64;i++)
                b[i] = (byte)(-Game.board.squares[mirrorSquare(i)]);

        long hash = Hasher.hashBytes(b);

        int index = -1;
        int start = 0;
        int end = hashes.length-1;
        // Binary search; it relies on hashes being sorted in ascending signed order.
        while(start <= end)
        {
            int mid = (start+end)/2;
            if(hash == hashes[mid])
            {
                index = mid;
                break;
            }
            else if(hash<hashes[mid])
                end = mid-1;
            else
                start = mid+1;
        }

        if(index==-1)
            return -1;

        // Widens from the found index to the whole run of equal hashes, since one position can
        // have several book moves.
        int low=index;
        int high = index;
        for(;low>0 && hashes[low-1]==hashes[low];low--);
        for(;high<hashes.length-1&& hashes[high+1]==hashes[high];high++);

        // start at a random entry among equal positions and try each in turn
        int indexOfIndex = RecordStorage.random(low,high);
        for(int i=0;i<high-low+1;i++)
        {
            index = MoveDecoder.decodeMove(b,moveCodes[indexOfIndex]);
            if(index!=-1)
            {
                // On odd plies both squares are mirrored back to the real board before packing.
                if(Game.ply%2==0)
                    return PackUtil.pack(index>>8, index&255);
                else
                    return PackUtil.pack(mirrorSquare(index>>8), mirrorSquare(index&255));
            }
            indexOfIndex++;
            if(indexOfIndex>high)
                indexOfIndex = low;
        }

        return -1;
    }

}
