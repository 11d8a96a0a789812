package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The skin: the font and its images (group 6), the icons (group 7) and the three board styles
 * (groups 8 to 10: frame 4 the menu background tile, 8 and 9 the light and dark squares, 35 to
 * 40 the White pieces and 41 to 46 the Black ones, by piece value).
 */
public final class ResourceLoader {
    public static int tileWidth;
    public static int tileHeight;
    public static int headerHeight;
    public static int rowHeight;
    public static int rowWidth;
    public static int scrollPad;
    public static int scrollbarWidth;
    public static int bulletWidth;

    private static Image[] fonts = new Image[3];
    /**
     * 48 slots so icon 47 is indexed directly.
     */
    private static Image[] icons = new Image[48];
    /**
     * 47 frames per style so frame 46 is indexed directly.
     */
    private static Image[][] frames = new Image[3][47];
    private static int selection;

    private static final int[] ICONS = {0, 1, 2, 3, 45, 46, 47};
    private static final int[] FRAMES = {4, 8, 9, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46};

    /** Four boxes, three shades each: fill, light edge, dark edge. */
    private static final int[] COLORS = {
        0x5a3a1a, 0x8a6a3a, 0x2a1a0a,
        0x6a4a2a, 0x9a7a4a, 0x3a2a1a,
        0x404040, 0x707070, 0x202020,
        0xf2b700, 0xfff080, 0x806000,
    };

    public static final void loadFonts() {
        BitmapFont.loadFont(Resources.load(6, 0));
        for (int i = 0; i < fonts.length; i++)
            fonts[i] = Resources.getImage(6, i + 1);
        Resources.adjustMetric(1, 6);
    }

    public static final void initResources() {
        for (int i = 0; i < ICONS.length; i++)
            icons[ICONS[i]] = Resources.getImage(7, ICONS[i]);
        Resources.adjustMetric(1, 7);
        for (int style = 0; style < frames.length; style++) {
            for (int i = 0; i < FRAMES.length; i++)
                frames[style][FRAMES[i]] = Resources.getImage(8 + style, FRAMES[i]);
            Resources.adjustMetric(1, 8 + style);
        }
        // Square and tile sizes come from style 0's light square and apply to every style.
        tileWidth = frames[0][8].getWidth();
        tileHeight = frames[0][8].getHeight();
        headerHeight = tileHeight + 2;
        rowWidth = icons[47].getWidth();
        rowHeight = icons[47].getHeight();
        scrollbarWidth = icons[2].getWidth();
        scrollPad = icons[2].getHeight();
        bulletWidth = icons[0].getWidth();
    }

    public static final Image getFontImage() {
        return fonts[0];
    }

    public static final Image getHighlightFontImage() {
        return fonts[1];
    }

    public static final Image getGraySet() {
        return fonts[2];
    }

    public static final Image getItemImage(boolean _selected) {
        return _selected ? fonts[1] : fonts[0];
    }

    public static final Image getIcon(int _n) {
        return icons[_n];
    }

    public static final int getColor(int _box, int _shade) {
        // _box is 0 to 3 and _shade 0 to 2. For example, box 2, shade 1 gives index 7, 0x707070.
        return COLORS[_box * 3 + _shade];
    }

    /** The background of the result icon. */
    public static final int getColor() {
        // A fixed color, not one of the boxes.
        return 0xe0d0b0;
    }

    public static final Image getFrame(int _style, int _n) {
        return frames[_style][_n];
    }

    public static final String getLabel(int _style) {
        return StringTable.get(82 + _style);
    }

    public static final int getSelection() {
        return selection;
    }

    public static final void setSelection(int _style) {
        selection = _style;
    }

    /** Covers the area with frame n of the style in use. */
    public static final void drawTiled(Graphics g, int _n, int _x, int _y, int _w, int _h) {
        // Always uses the selected style, not a style argument.
        Image tile = frames[selection][_n];
        // The last row and column may run past the area. Nothing here clips them.
        for (int y = _y; y < _y + _h; y += tile.getHeight())
            for (int x = _x; x < _x + _w; x += tile.getWidth())
                g.drawImage(tile, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /** The piece of the given type (1 pawn to 6 king), White's or Black's, in the style in use. */
    public static final Image getSideImage(boolean _white, int _type) {
        // _type 1 to 6 maps to frames 35 to 40 for White and 41 to 46 for Black. For example,
        // Black's king, 6, gives 46.
        return frames[selection][_white ? 34 + _type : 40 + _type];
    }

    public static final Image getOtherSideImage(boolean _white, int _type) {
        return getSideImage(!_white, _type);
    }
}
