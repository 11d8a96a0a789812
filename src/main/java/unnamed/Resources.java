package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's resources, one file in the jar per (group, index): /r/group_index. Raw data stays
 * loaded until its group is released.
 */
public final class Resources {
    /**
     * Keys are "group_index" strings; each value is the whole file as read from the jar, kept
     * until unload or adjustMetric drops it.
     */
    private static Hashtable data = new Hashtable();

    /**
     * The midlet is not used; this only empties the cache.
     */
    public static final void init(MIDlet _midlet) {
        data.clear();
    }

    /**
     * A later call for the same key returns the same cached array. If the file is missing or
     * unreadable, the exception is swallowed, null is returned and nothing is cached.
     */
    public static final byte[] load(int _group, int _index) {
        String key = _group + "_" + _index;
        byte[] bytes = (byte[]) data.get(key);
        if (bytes != null)
            return bytes;
        try {
            InputStream is = Resources.class.getResourceAsStream("/r/" + key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = is.read(buf)) > 0)
                out.write(buf, 0, n);
            is.close();
            bytes = out.toByteArray();
            data.put(key, bytes);
        } catch (Exception ex) {
        }
        return bytes;
    }

    public static final void unload(int _group, int _index) {
        data.remove(_group + "_" + _index);
    }

    /** Releases the raw data of every loaded resource of the group; -1 releases nothing. */
    public static final void adjustMetric(int _unused, int _group) {
        for (Enumeration keys = data.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            // The "_" after the group keeps group 1 from matching keys of group 10, such as
            // "10_3".
            if (key.startsWith(_group + "_"))
                data.remove(key);
        }
    }

    /** The image of (group, index), or null where there is none. */
    public static final Image getImage(int _group, int _index) {
        // A negative group gives null without looking in the jar.
        byte[] bytes = _group < 0 ? null : load(_group, _index);
        return bytes == null ? null : Image.createImage(bytes, 0, bytes.length);
    }
}
