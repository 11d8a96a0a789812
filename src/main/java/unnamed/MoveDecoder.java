/*
 * Decodes one-byte opening-book move codes into from and to squares on a 64-entry board. The low
 * seven bits pick a piece type, which instance of that type counted in square order, and a
 * direction and distance; bit 7 says whether the move must capture. OpeningBook calls decodeMove
 * with a board already turned toward the side to move and packs the result.
 */
package unnamed;

public final class MoveDecoder {
    // Decodes a book move code against the board; returns (from<<8)|to, or -1 if it does not apply
    public static final int decodeMove(byte[] b,int code)
    {
        int i,nth,x;
        i=1;nth=0;
        int target;
        int capture = (code&128)!=0 ? 1:0;   // high bit marks a capture
        code &= 127;
        // Codes 126 and 127 decode to no move.
        if(code>=126)
            return -1;
        // Ranges: 116-125 king, 88-115 queen (28 moves, one piece), 60-87 rook and 32-59 bishop (2
        // pieces × 14), 16-31 knight (2 × 8), 0-15 pawn (8 × 2). For example, 75 gives a rook with
        // 75 - 60 = 15, so nth = 1 and code = 1: the second rook, two columns over.
        if(code>=116)
            {
                i=6;
                code -= 116;
            }
            else if(code>=88)
            {
                i = 5;
                code -= 88;
            }
            else if(code>=60)
            {
                i=4;
                code -= 60;
                nth = code/14;
                code %= 14;
            }
            else if(code>=32)
            {
                i=3;
                code -= 32;
                nth = code/14;
                code %= 14;
            }
            else if(code>=16)
            {
                i=2;
                code -= 16;
                nth = code/8;
                code %= 8;
            }
            else
            {
                // Each of the eight pawns gets two codes: 0 and 1 select the move kind within that
                // pawn.
                nth = code/2;
                code %= 2;
            }

        // find the nth piece of this type
        for(x=0;x<64;x++)
        {
            // Own pieces are found by exact values 1 to 6 in ascending square order, so nth counts
            // from the lowest square.
            if(b[x]==i)
            {
                if(nth==0)
                    break;
                nth--;
            }
        }
        // Fewer pieces of that type than nth + 1 means the code does not fit this board.
        if(x==64)
            return -1;

        int col = x, row = x;
        col %= 8;
        row /= 8;

        switch(i)
        {
            case 6: //KING
                // Each king code reads a pair of characters from the string, the first added to
                // the column and the second to the row.
                col+="\7\7\0\7\1\7\7\0\1\0\7\1\0\1\1\1".charAt(code*2);
                row+="\7\7\0\7\1\7\7\0\1\0\7\1\0\1\1\1".charAt(code*2+1);
                break;
            case 5: //QUEEN
                // Codes 0-6 move along the row, 7-13 along the column, 14-20 on one diagonal and
                // 21-27 on the other; for example, code 15 adds 2 to both column and row.
                if(code>=21) // diagonal moves
                {
                    col+=7-(code-21);
                    row+=code-21+1;
                }
                else if(code>=14) //up diagonal moves
                {
                    col+=code-14+1;
                    row+=code-14+1;
                }
                else if(code>=7)//vertical moves
                    row+=code-7+1;
                else
                    col+=code+1;
                break;
            case 4: //ROOK: 14 moves
                if(code>=7)//vertical moves
                    row+=code-7+1;
                else
                    col+=code+1;
                break;
            case 3: //BISHOP: 14 moves
                if(code>=7) // diagonal moves
                {
                    col+=7-(code-7);
                    row+=code-7+1;
                }
                else //up diagonal moves
                {
                    col+=code+1;
                    row+=code+1;
                }
                break;
            case 2: //KNIGHT: 8 moves
                col+="\1\2\2\1\2\7\1\6\7\6\6\7\6\1\7\2".charAt(code*2);
                row+="\1\2\2\1\2\7\1\6\7\6\6\7\6\1\7\2".charAt(code*2+1);
                break;
            case 1: //PAWN
                // Capture code 0 moves one column down and code 1 one column up, each one row
                // forward; otherwise code 0 or 1 steps one or two rows forward.
                if(capture != 0)
                {
                    col+=code*2-1;
                    row+=1;
                }
                else
                    row+=code+1;
                break;
        }

        // rows and columns wrap around the board
        target = row%8*8+col%8;

        // A move counts as a capture when the target holds a black piece, or when a pawn steps
        // from row 4 to row 5 while the square at target - 8 holds one. The capture bit must agree
        // with this, else the code is rejected.
        if(!SquareUtil.isBlackPiece(b[target]) && !(i==1 && x/8 == 4 && (target/8) == 5 && SquareUtil.isBlackPiece(b[target-8])))
        {
            if(capture!=0)
                return -1;
        }
        else if(capture==0)
            return -1;

        // From square 8 to square 16 gives (8 << 8) | 16 = 2064.
        return (x<<8)|target;

    }

}
