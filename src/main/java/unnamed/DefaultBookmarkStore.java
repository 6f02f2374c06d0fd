/*
 * Keeps three in-memory views of one record store in step: values maps each name to its string,
 * recordIds maps it to the record that holds it, and entries orders the names. put and remove need
 * open to have run first, since they write to the store straight away. close drops the store and
 * empties all three views, so a closed store reads as empty.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Name-to-value strings kept in one record store, one record (key and value as UTF) per name.
 * open loads them all; put and remove write through at once. entries lists the names, newest
 * first. Store errors come out as RuntimeException.
 */
public class DefaultBookmarkStore implements PersistStore {

    protected Vector entries = new Vector();
    private Hashtable values = new Hashtable();
    private Hashtable recordIds = new Hashtable();
    private RecordStore store;

    public DefaultBookmarkStore() {
    }

    /**
     * Checks the names of the suite's record stores; listRecordStores gives null when there are
     * none, which counts as not found.
     */
    public static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the named store, creating it when missing, after closing any store opened before.
     */
    public void open(String name) {
        // Closing first empties the views, so records from a store opened earlier never mix with
        // this one's.
        close();
        try {
            store = RecordStore.openRecordStore(name, true);
            // Record ids start at 1 and grow; ids of deleted records throw
            // InvalidRecordIDException and are skipped. Inserting each key at index 0 orders
            // entries by highest id first: records 1, 2, 3 list as 3, 2, 1.
            for (int id = 1; id < store.getNextRecordID(); id++) {
                try {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                    String key = in.readUTF();
                    values.put(key, in.readUTF());
                    recordIds.put(key, new Integer(id));
                    entries.insertElementAt(key, 0);
                } catch (InvalidRecordIDException deleted) {
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void close() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
            store = null;
        }
        entries.removeAllElements();
        values.clear();
        recordIds.clear();
    }

    public String get(String key) {
        return (String) values.get(key);
    }

    public String getValue(String key) {
        return get(key);
    }

    public String getString(String key) {
        return get(key);
    }

    public Enumeration keys() {
        return values.keys();
    }

    public Hashtable getAll() {
        return values;
    }

    public int getCount() {
        return entries.size();
    }

    public void put(String key, String value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.writeUTF(value);
            byte[] record = bytes.toByteArray();
            // A known key overwrites its own record in place and keeps its place in entries; a new
            // key gets a new record and goes to the front.
            Integer id = (Integer) recordIds.get(key);
            if (id != null) {
                store.setRecord(id.intValue(), record, 0, record.length);
            } else {
                recordIds.put(key, new Integer(store.addRecord(record, 0, record.length)));
                entries.insertElementAt(key, 0);
            }
            // The value map changes only after the store write succeeds, so a failed write leaves
            // the stored value as it was.
            values.put(key, value);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void remove(String key) {
        Integer id = (Integer) recordIds.remove(key);
        // An unknown key returns without touching the store.
        if (id == null) {
            return;
        }
        values.remove(key);
        entries.removeElement(key);
        try {
            store.deleteRecord(id.intValue());
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
