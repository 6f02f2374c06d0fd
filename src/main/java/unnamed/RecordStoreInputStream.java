/*
 * Serves the bytes as one stream by walking the stores in order and, inside each store, its
 * records by ID from 1 up to the record count taken when the store is entered. Each read call
 * opens the current store, fetches one record, copies out at most len bytes of it and closes the
 * store again, so a call never spans two records. The store count comes from the StoreManager at
 * construction; if that lookup fails it stays 0 and the first read reports end of stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Reads data that was split over several record stores named "name.0", "name.1", ...
 */
public final class RecordStoreInputStream extends InputStream
{
    private int offset;
    private final StoreManager store;
    private ByteArrayInputStream buffer;
    /**
     * Starts at -1 so the first read advances to store 0.
     */
    private int storeIndex;
    /**
     * Record IDs start at 1, so 0 means no record of the current store has been read yet.
     */
    private int recordIndex;
    private int recordCount;
    /**
     * Position inside the current record; 0 means the next read starts the next record ID.
     */
    private int byteOffset;
    private final String name;
    private int storeCount;
    private int markOffset;
    private boolean resetPending;
    
    public RecordStoreInputStream(final String name, final StoreManager store) {
        this.offset = 0;
        this.buffer = null;
        this.storeIndex = -1;
        this.recordIndex = 0;
        this.recordCount = 0;
        this.byteOffset = 0;
        this.storeCount = 0;
        this.resetPending = false;
        this.store = store;
        this.name = name;
        try {
            this.storeCount = store.getStoreCount(name);
        }
        catch (Exception ex) {}
    }
    
    public final int read() throws IOException {
        final byte[] array = new byte[1];
        if (-1 == this.read(array)) {
            return -1;
        }
        return array[0] & 0xFF;
    }
    
    public final int read(final byte[] array) throws IOException {
        return this.read(array, 0, array.length);
    }
    
    public final int read(final byte[] buffer, final int off, final int len) throws IOException {
        // Move on to the next store once all records of the current one have been read
        if (!this.resetPending && (this.recordIndex == 0 || (this.recordIndex >= this.recordCount && this.byteOffset == 0))) {
            this.storeIndex++;
            if (this.storeIndex < this.storeCount) {
                this.recordIndex = 0;
                this.recordCount = 0;
                this.byteOffset = 0;
                RecordStore rs = null;
                try {
                    rs = RecordStore.openRecordStore(StoreNameUtil.toStoreName(new StringBuffer().append(this.name).append(".").append(this.storeIndex).toString(), null), false);
                    this.recordCount = rs.getNumRecords();
                }
                catch (Exception ex) {
                    throw new IOException(ex.toString());
                }
                finally {
                    try {
                        // If the open failed, rs is still null and the exception raised here is
                        // caught and ignored.
                        rs.closeRecordStore();
                    }
                    catch (Exception ex2) {}
                }
            }
        }
        if (this.storeIndex >= this.storeCount) {
            return -1;
        }
        if (this.byteOffset == 0 && !this.resetPending) {
            this.recordIndex++;
        }
        this.resetPending = false;
        RecordStore rs = null;
        byte[] record;
        try {
            rs = RecordStore.openRecordStore(StoreNameUtil.toStoreName(new StringBuffer().append(this.name).append(".").append(this.storeIndex).toString(), null), false);
            record = rs.getRecord(this.recordIndex);
        }
        catch (Exception ex) {
            throw new IOException(ex.toString());
        }
        finally {
            try {
                rs.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
        // A 500-byte record read with len 200 returns 200, 200 and then 100 bytes; the last call
        // resets byteOffset to 0 so the next read moves on.
        int length = record.length - this.byteOffset;
        if (length > len) {
            length = len;
        }
        System.arraycopy(record, this.byteOffset, buffer, off, length);
        this.byteOffset += length;
        if (this.byteOffset >= record.length) {
            this.byteOffset = 0;
        }
        return length;
    }
    
    public final int available() {
        return this.store.getTotalSize();
    }
    
    public final void close() {
    }
    
    public final void mark(final int readLimit) {
        // readLimit is ignored and only the offset inside a record is kept, so reset rereads the
        // current record from that offset even if the mark was set in an earlier record.
        this.markOffset = this.byteOffset;
    }
    
    public final void reset() {
        this.byteOffset = this.markOffset;
        this.resetPending = true;
    }
    
    public final boolean markSupported() {
        return true;
    }
}
