package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The texts of the language in use: one UTF-8 line per id. A '~' in a text starts a new line;
 * long texts are wrapped to the text width once the font is known.
 */
public final class StringTable {
    /**
     * Indexed by text id, which is the line number in the language file; each line is trimmed.
     */
    public static String[] entries;
    /**
     * The width every text is wrapped to: the screen width less 16 and the scrollbar.
     */
    public static int tildeWidth;
    /**
     * Text 136, drawn over the screen while the game is paused.
     */
    public static String pendingText;

    /**
     * Only text ended by '\n' is kept, so the file's last line needs a newline. trim also drops
     * the '\r' of CRLF lines.
     */
    public static final void load(DataInputStream _in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = _in.read(buf)) > 0)
            out.write(buf, 0, n);
        String all = new String(out.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        int start = 0;
        for (int end; (end = all.indexOf('\n', start)) != -1; start = end + 1)
            lines.addElement(all.substring(start, end).trim());
        entries = new String[lines.size()];
        lines.copyInto(entries);
    }

    /** Wraps the texts to the screen once the font is loaded; the pause overlay's text. */
    public static final void load() {
        // Needs the font and the scrollbar to be loaded, since both measuring and the width depend
        // on them.
        tildeWidth = GameScreen.screenWidth - 16 - ResourceLoader.scrollbarWidth;
        for (int i = 0; i < entries.length; i++)
            entries[i] = format(entries[i], tildeWidth);
        pendingText = get(136);
    }

    public static final String get(int _id) {
        return entries[_id];
    }

    /** Breaks the text with '~' so that no line is wider than the width; a '~' already there stays. */
    public static final String format(String _text, int _width) {
        // A word wider than the width gets a line of its own and is never split.
        StringBuffer out = new StringBuffer();
        StringBuffer line = new StringBuffer();
        int start = 0;
        for (int i = 0; i <= _text.length(); i++) {
            // The end of the text acts as a '~' so that the last line is flushed.
            char c = i < _text.length() ? _text.charAt(i) : '~';
            if (c != ' ' && c != '~')
                continue;
            String word = _text.substring(start, i);
            // With the width of "one two three", the text "one two three four" breaks before
            // "four".
            if (line.length() > 0 && BitmapFont.measureText(line + " " + word) > _width) {
                out.append(line).append('~');
                line.setLength(0);
            }
            if (line.length() > 0)
                line.append(' ');
            line.append(word);
            if (c == '~') {
                out.append(line);
                // Only a '~' that is really in the text is copied; the end of the text adds none.
                if (i < _text.length())
                    out.append('~');
                line.setLength(0);
            }
            start = i + 1;
        }
        return out.toString();
    }

    /** Puts a in place of %1 and b in place of %2. */
    public static final String format(String _text, String _a, String _b) {
        // Only the first %1 and the first %2 are replaced. An absent key leaves the text as it is.
        return replace(replace(_text, "%1", _a), "%2", _b);
    }

    private static String replace(String _text, String _key, String _value) {
        int i = _text.indexOf(_key);
        return i == -1 ? _text : _text.substring(0, i) + _value + _text.substring(i + _key.length());
    }

    /**
     * One more than the number of '~'. An empty text counts as 1 line.
     */
    public static final int countLines(String _text) {
        int lines = 1;
        for (int i = _text.indexOf('~'); i != -1; i = _text.indexOf('~', i + 1))
            lines++;
        return lines;
    }

    /** Draws the given lines of the text, one under the other, each with the anchor. */
    public static final void drawWrapped(Graphics g, String _text, int _x, int _y, Image _font, int _spacing, int _firstLine, int _lines, int _anchor) {
        int start = 0;
        // Lines before _firstLine are scanned but not drawn. The loop stops early where the text
        // ends.
        for (int line = 0; line < _firstLine + _lines; line++) {
            int end = _text.indexOf('~', start);
            if (end == -1)
                end = _text.length();
            if (line >= _firstLine)
                BitmapFont.drawText(g, _font, _text.substring(start, end), _x, _y + (line - _firstLine) * (GameScreen.lineSpacing + _spacing), _anchor);
            if (end == _text.length())
                return;
            start = end + 1;
        }
    }
}
