/*
 * Collects written bytes in memory and writes them as one record into store name.N whenever more
 * than 100 KB is buffered when the next write arrives, and once more at close; each save then
 * moves on to store N+1. Every save sets the "name.nstores" setting to the number of stores used
 * so far and adds the record's length to the StoreManager's total size. Construction resumes at
 * the last existing store, so new data follows earlier output.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Writes data into a chain of record stores named "name.0", "name.1", ...
 */
public final class RecordStoreOutputStream extends OutputStream
{
    private int storeIndex;
    private ByteArrayOutputStream buffer;
    /**
     * Bytes counted toward the current store's 100 KB limit, including the size the store already
     * had when the stream was opened.
     */
    private int bufferSize;
    private final StoreManager manager;
    private final String name;
    private int lastSavedIndex;
    
    public RecordStoreOutputStream(final String name, final StoreManager manager) {
        this.storeIndex = 0;
        this.bufferSize = 0;
        this.lastSavedIndex = -1;
        this.manager = manager;
        this.name = name;
        this.storeIndex = 0;
        this.buffer = new ByteArrayOutputStream();
        RecordStore rs = null;
        try {
            this.storeIndex = Math.max(manager.getStoreCount(name) - 1, 0);
            rs = RecordStore.openRecordStore(StoreNameUtil.toStoreName(new StringBuffer().append(this.name).append(".").append(this.storeIndex).toString(), null), true);
            if (rs.getNumRecords() > 0) {
                // Seeding with the store's size means a store already over the limit is left on
                // the first write: saveRecord adds no record for the empty buffer and moves to the
                // next index.
                this.bufferSize = rs.getSize();
            }
            ((PersistStore)ServiceRegistry.getInstance().getService("PersistHashIntf")).put("rmsav", new StringBuffer().append("").append(rs.getSizeAvailable()).toString());
        }
        catch (Exception ex) {
        }
        finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                }
                catch (Exception ex3) {}
            }
        }
    }
    
    public final void write(final int b) throws IOException {
        this.write(new byte[] { (byte)b });
    }
    
    public final void write(final byte[] array) throws IOException {
        this.write(array, 0, array.length);
    }
    
    private void saveRecord() throws Exception {
        // Written before the record, as storeIndex + 1, the count of stores up to and including
        // this one.
        this.manager.settings.put(new StringBuffer().append(this.name).append(".nstores").toString(), new StringBuffer().append("").append(this.storeIndex + 1).toString());
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(StoreNameUtil.toStoreName(new StringBuffer().append(this.name).append(".").append(this.storeIndex).toString(), null), true);
            final byte[] byteArray = this.buffer.toByteArray();
            if (byteArray.length > 0) {
                rs.addRecord(byteArray, 0, byteArray.length);
            }
            this.buffer.reset();
            this.lastSavedIndex = this.storeIndex;
            this.manager.setTotalSize(this.manager.getTotalSize() + byteArray.length);
            this.bufferSize = 0;
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            try {
                rs.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
        // A failed save throws before this step, so the store index stays the same.
        ++this.storeIndex;
    }
    
    public final void write(final byte[] array, final int off, final int len) throws IOException {
        try {
            // Start a new store once the current one holds more than 100 KB
            if (this.bufferSize > 102400) {
                this.saveRecord();
            }
            // The limit is checked before buffering, so a record can exceed 102400 bytes by one
            // write: at 102000 buffered, a 1000-byte write brings it to 103000, and the next write
            // saves all of it.
            this.buffer.write(array, off, len);
            this.bufferSize += len;
        }
        catch (Exception ex) {
            throw new IOException(ex.toString());
        }
    }
    
    public final void close() throws IOException {
        // After close saves, storeIndex is stepped back to the saved index, so a second close
        // returns here without writing again.
        if (this.storeIndex == this.lastSavedIndex) {
            return;
        }
        try {
            this.saveRecord();
            --this.storeIndex;
        }
        catch (Exception ex) {
            throw new IOException(ex.toString());
        }
    }
}
