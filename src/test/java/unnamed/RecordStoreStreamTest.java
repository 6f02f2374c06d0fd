/*
 * Checks that RecordStoreOutputStream and RecordStoreInputStream carry bytes under one name
 * through record stores that a StoreManager tracks in a settings store. The tests cover data large
 * enough to fill several stores, a name whose settings already record zero stores, and a final
 * save that cannot be written. Each test first calls Rms.init so RecordStore works without a
 * running MIDlet, then opens its own settings store.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import org.junit.Test;

public class RecordStoreStreamTest {

    @Test
    public void dataWrittenOverSeveralStoresReadsBackWhole() throws IOException {
        Rms.init();
        DefaultBookmarkStore settings = new DefaultBookmarkStore();
        settings.open("h1-chunks");
        StoreManager manager = new StoreManager(settings);
        // Seed 7 gives the same 250000 bytes on every run.
        byte[] data = new byte[250000];
        new Random(7).nextBytes(data);

        RecordStoreOutputStream out = new RecordStoreOutputStream("clip", manager);
        for (int off = 0; off < data.length; off += 10000) {
            // The data goes in 25 writes of 10000 bytes; the min call would shorten a final
            // partial write.
            out.write(data, off, Math.min(10000, data.length - off));
        }
        out.close();

        ByteArrayOutputStream read = new ByteArrayOutputStream();
        RecordStoreInputStream in = new RecordStoreInputStream("clip", manager);
        byte[] buf = new byte[4096];
        int n;
        // Reading until -1 gathers every stored byte in order.
        while ((n = in.read(buf)) != -1) {
            read.write(buf, 0, n);
        }
        // The data ends up split across three stores.
        assertEquals(3, manager.getStoreCount("clip"));
        assertArrayEquals(data, read.toByteArray());
    }

    @Test
    public void smallWriteUnderANameWithNoStoresIsSaved() throws IOException {
        Rms.init();
        DefaultBookmarkStore settings = new DefaultBookmarkStore();
        settings.open("h16-none");
        // A recorded count of 0 must not stop a later write under the same name from being saved.
        settings.put("note.nstores", "0");
        StoreManager manager = new StoreManager(settings);

        RecordStoreOutputStream out = new RecordStoreOutputStream("note", manager);
        out.write("hello".getBytes());
        out.close();

        byte[] buf = new byte[16];
        int n = new RecordStoreInputStream("note", manager).read(buf);
        // Math.max turns a -1 read into an empty string, so a lost write fails as a wrong value
        // rather than an exception.
        assertEquals("hello", new String(buf, 0, Math.max(n, 0)));
    }

    @Test
    public void failedFinalSaveIsReportedByClose() throws IOException {
        Rms.init();
        DefaultBookmarkStore settings = new DefaultBookmarkStore();
        settings.open("h16-failed");
        RecordStoreOutputStream out = new RecordStoreOutputStream("lost", new StoreManager(settings));
        out.write("hello".getBytes());
        // With the settings store closed, close() cannot record how many stores hold the data.
        settings.close(); // the store count can no longer be written
        try {
            out.close();
            // Reached only when close() returns normally.
            fail("close reported the unsaved data as written");
        } catch (IOException expected) {
        }
    }
}
