/*
 * Packs two byte-sized values into a short and reads them back: pack(12, 28) gives 12 * 256 + 28 =
 * 3100, and getHigh and getLow recover 12 and 28.
 */
package unnamed;

public final class PackUtil {
    public static short[] moveList;
    public static int cursor=0;

    public static final short pack(int high,int low)
    {
        return (short) ((high<<8) | low);
    }

    public static final int getHigh(int value)
    {
        return (value>>8) & 0xff;
    }

    public static final int getLow(int value)
    {
        return value & 0xff;
    }

}
