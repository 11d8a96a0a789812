/*
 * Reads and writes records by id in named RMS stores, opening each store on every call (creating
 * it if absent) and closing it in finally; failures give size 0, null or a dropped write.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/** Numbered records in named record stores; a record never written reads as empty. */
public final class RecordStorage {

    public static final int getRecordSize(String _store, int _id) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(_store, true);
            // Ids at or past the next record id were never added, so they report 0.
            return _id < rs.getNextRecordID() ? rs.getRecordSize(_id) : 0;
        } catch (Exception ex) {
            return 0;
        } finally {
            close(rs);
        }
    }

    public static final byte[] read(String _store, int _id) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(_store, true);
            return rs.getRecord(_id);
        } catch (Exception ex) {
            return null;
        } finally {
            close(rs);
        }
    }

    public static final void write(String _store, int _id, byte[] _data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(_store, true);
            // Adds empty records until the id exists, since setRecord only replaces an existing
            // record.
            while (rs.getNextRecordID() <= _id)
                rs.addRecord(null, 0, 0);
            rs.setRecord(_id, _data, 0, _data.length);
        } catch (Exception ex) {
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore _rs) {
        try {
            if (_rs != null)
                _rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /** A random number from low to high, both included. */
    public static final int random(int _low, int _high) {
        // The unsigned shift keeps the value non-negative: with low 1 and high 6, the remainder
        // runs 0 to 5, giving 1 to 6.
        return _low + (RandomSource.nextInt() >>> 1) % (_high - _low + 1);
    }
}
