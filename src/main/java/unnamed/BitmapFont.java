/*
 * Renders text with a bitmap font. readFont parses a packed font description into static glyph
 * tables, measureText and measureChar compute pixel widths, and drawText copies each glyph from a
 * caller-supplied font image. Before lookup, characters are replaced through charAliases or folded
 * to upper case, and characters missing from the font advance by half a space width. All state is
 * static, so one font is active at a time, and loadFont or readFont must run before measuring or
 * drawing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    public static int spaceWidth;
    public static int charHeight;
    public static int charSpacing;
    /**
     * charWidths, charCodes and charRegions are parallel: position i in charCodes indexes width i
     * and the region pair at 2i and 2i+1.
     */
    public static byte[] charWidths;
    public static char[] charCodes;
    public static short[] charRegions;          // source x, y of each glyph in the font image
    public static int fontColor;                // -1 = no background fill, else fill color

    public static char[] charAliases={};        // pairs of (character, replacement)

    /**
     * Exceptions are swallowed, so a truncated image can leave the glyph tables only partly
     * replaced.
     */
    public static final void loadFont(byte[] _image)
    {
        InputStream is = null;
        try
        {

            is = new ByteArrayInputStream(_image);
            readFont(is);

        }
        catch (Exception ex)
        {

        }
        finally
        {
            if (is != null)
            {
                try { is.close(); }
                catch (IOException ex) { }
            }
        }
    }

    /**
     * Layout: spacing, space width, height and glyph count as single bytes, then a UTF string of
     * the characters, count width bytes and count x,y pairs of shorts.
     */
    public static final void readFont(InputStream _stream) {
        int count;
        String chars;

        try {
            DataInputStream dis = new DataInputStream(_stream);
            charSpacing = dis.readByte();
            spaceWidth = dis.readByte();
            charHeight = dis.readByte();
            // Reset on every load, so a freshly read font draws glyphs without a background fill.
            fontColor = -1;
            count = dis.readByte();
            chars = dis.readUTF();
            charCodes = chars.toCharArray();
            charWidths = new byte[count];
            charRegions = new short[count * 2];
            for (int i = 0; i < count; i++) {
                charWidths[i] = dis.readByte();
            }
            for (int i = 0; i < count * 2; i++) {
                charRegions[i] = dis.readShort();
            }
        } catch (Exception ex) {
        }
    }

    public static final int getCharHeight() {
        return charHeight;
    }

    /**
     * Applies upper-casing but not charAliases; drawText calls it on text that is already
     * converted. For widths 5 and 6 with spacing 1, "AB" measures 13, and an unknown character
     * with spaceWidth 6 adds 3 + 1 = 4. Null text measures 0.
     */
    public static final int measureText(String _text)
    {
        int i, j, index;
        if (_text == null)
            return 0;
        char[] chars = _text.toUpperCase().toCharArray();
        int width = 0;

        for (i = 0, j = 0; i < chars.length; i++)
        {
            index = indexOf(chars[i]);
            if (index != -1)
                width += charWidths[index]+charSpacing;
            else
                width += (spaceWidth >> 1)+charSpacing;
        }
        return width;
    }

    /**
     * Resolves the character the same way drawText does, alias first and upper case otherwise,
     * then returns its width plus spacing.
     */
    public static final int measureChar(char _char)
    {

        int alias = lookupAlias(charAliases,_char);
        if(alias != -1)
            _char = (char)alias;
        else
        {
            char upper = Character.toUpperCase(_char);
            if(upper != '\u00bf')
                _char = upper;
        }

        int index = indexOf(_char);
        if (index != -1)
            return charWidths[index]+charSpacing;
        return (spaceWidth>>1)+charSpacing;
    }

    /**
     * First converts every character through charAliases or to upper case, then shifts the origin
     * for the anchor and draws glyph by glyph, restoring the caller's clip after each glyph.
     */
    public static final void drawText(Graphics g, Image image, String _text, int _x, int _y,int _anchor)
    {
        int i,j,index, clipx0,clipy0,clipw0,cliph0;

        StringBuffer buf = new StringBuffer(_text);
        int len = buf.length();

        for(int k = 0; k < len; k++)
        {

            char character = buf.charAt(k);

            int alias = lookupAlias(charAliases,character);
            if(alias != -1)
                buf.setCharAt(k,(char) alias);
            else
            {
                char upper = Character.toUpperCase(character);
                if(upper != '\u00bf')
                    buf.setCharAt(k,upper);
            }

        }


        String text = buf.toString();
        len = text.length();
        char[] chars = text.toCharArray();

        // With HCENTER, text 40 px wide moves x left by 20; RIGHT moves it by the width plus 2.
        if((_anchor&Graphics.HCENTER)>0)
            _x-=measureText(text)>>1;
        else if((_anchor&Graphics.RIGHT)>0)
            _x-=measureText(text)+2;
        if((_anchor&Graphics.BASELINE)>0)
            _y-=charHeight;
        else if((_anchor&Graphics.BOTTOM)>0)
            _y-=charHeight+2;
        else if((_anchor&Graphics.VCENTER)>0)
            _y-=charHeight>>1;

        // clipRect only narrows the clip, so the original clip is saved here to be restored after
        // each glyph.
        clipx0 = g.getClipX();
        clipy0 = g.getClipY();
        clipw0 = g.getClipWidth();
        cliph0 = g.getClipHeight();

        if (fontColor != -1)
            g.setColor(fontColor);

        for (i = 0, j=0; i < len; i++)
        {
            index = indexOf(chars[i]);
            if (index == -1)
                    _x += (spaceWidth >> 1) + charSpacing;
            else
            {
                int w = charWidths[index];    // width for this glyph

                // Limits painting, including the optional fill, to this glyph's cell.
                g.clipRect(_x,_y,w,charHeight);

                if (fontColor != -1)
                    g.fillRect(_x+1, _y+1, w-2, charHeight-2);

                g.drawRegion(image, charRegions[index * 2],
                                    charRegions[index * 2 + 1],
                                    w, charHeight, 0,_x, _y,Graphics.TOP | Graphics.LEFT);
                _x += w+charSpacing;
                // Without the restore, the next clipRect would intersect with the previous cell
                // and hide later glyphs.
                g.setClip(clipx0, clipy0, clipw0, cliph0);
            }
        }
    }

    /**
     * Linear scan returning the first matching position, or -1 when the font lacks the character.
     */
    public static final int indexOf(char char_)
    {
        int index = -1;
        for (int i = 0; i < charCodes.length; i++)
        {
            if (char_ == charCodes[i])
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Keys sit at even positions and replacements at the following odd ones; with the empty
     * default table it always returns -1.
     */
    public static final int lookupAlias( char[] alias, int key )
    {
        for(int j=0;j<alias.length;j+=2)
            if(key == alias[j])
                return alias[j+1];
        return -1;
    }

    public static final int getCharSpacing() {
        return charSpacing;
    }
}
