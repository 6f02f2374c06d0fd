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
        RecordStore open = null;
        try {
            // Appends to the last existing store instead of starting a new chain.
            this.storeIndex = Math.max(manager.getStoreCount(name) - 1, 0);
            open = RecordStore.openRecordStore(StoreNameUtil.toStoreName(new StringBuffer().append(this.name).append(".").append(this.storeIndex).toString(), null), true);
            if (open.getNumRecords() > 0) {
                // Starts the size count at the store's current size, so the 100 KB limit includes
                // data already written there.
                this.bufferSize = open.getSize();
            }
            ((PersistStore)ServiceRegistry.getInstance().getService("PersistHashIntf")).put("rmsav", new StringBuffer().append("").append(open.getSizeAvailable()).toString());
        }
        catch (Exception ex) {
        }
        finally {
            if (open != null) {
                try {
                    open.closeRecordStore();
                }
                catch (Exception ex3) {}
            }
        }
    }
    
    public final void write(final int n) throws IOException {
        this.write(new byte[] { (byte)n });
    }
    
    public final void write(final byte[] array) throws IOException {
        this.write(array, 0, array.length);
    }
    
    private void saveRecord() throws Exception {
        final StoreManager manager = this.manager;
        final String s = this.name;
        final int n = this.storeIndex;
        final StoreManager storeManager = manager;
        // Records the store count (index + 1) under "name.nstores" before writing, so the count
        // includes the store being written.
        storeManager.settings.put(new StringBuffer().append(s).append(".nstores").toString(), new StringBuffer().append("").append(n + 1).toString());
        RecordStore record_STORE = null;
        try {
            record_STORE = RecordStore.openRecordStore(StoreNameUtil.toStoreName(new StringBuffer().append(this.name).append(".").append(this.storeIndex).toString(), null), true);
            final byte[] byteArray = this.buffer.toByteArray();
            if (byteArray.length > 0) {
                // The whole buffer becomes one record. An empty buffer adds no record, but the
                // store is still counted.
                record_STORE.addRecord(byteArray, 0, byteArray.length);
            }
            this.buffer.reset();
            this.lastSavedIndex = this.storeIndex;
            this.manager.setTotalSize((int)this.manager.getTotalSize() + byteArray.length);
            this.bufferSize = 0;
        }
        catch (Exception ex) {
            throw ex;
        }
        finally {
            try {
                record_STORE.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
        // The next saved buffer goes to a fresh store.
        ++this.storeIndex;
    }
    
    public final void write(final byte[] array, final int n, final int n2) throws IOException {
        try {
            // Start a new store once the current one holds more than 100 KB
            if (this.bufferSize > 102400) {
                this.saveRecord();
            }
            this.buffer.write(array, n, n2);
            this.bufferSize += n2;
        }
        catch (Exception ex) {
            throw new IOException(ex.toString());
        }
    }
    
    public final void close() throws IOException {
        if (this.storeIndex == this.lastSavedIndex) {
            return;
        }
        try {
            this.saveRecord();
            // Undoes the increment so storeIndex equals lastSavedIndex. A second close then
            // returns early instead of saving again.
            --this.storeIndex;
        }
        catch (Exception ex) {
            throw new IOException(ex.toString());
        }
    }
}
