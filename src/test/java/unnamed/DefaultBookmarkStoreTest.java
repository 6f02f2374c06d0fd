/*
 * Checks that DefaultBookmarkStore keeps puts, overwrites and removes once a named store is closed
 * and opened again. The record stores are reset by Rms.init before each test, and each test uses
 * its own store name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

public class DefaultBookmarkStoreTest {

    @Before
    public void setUp() {
        Rms.init();
    }

    /**
     * Closes the old store before opening a new instance on the same name, so the values read back
     * come through that new instance.
     */
    private static DefaultBookmarkStore reopen(DefaultBookmarkStore store, String name) {
        store.close();
        DefaultBookmarkStore again = new DefaultBookmarkStore();
        again.open(name);
        return again;
    }

    @Test
    public void valuesSurviveCloseAndReopen() {
        DefaultBookmarkStore store = new DefaultBookmarkStore();
        store.open("h1-survive");
        store.put("UsageCount", "1");
        store.put("Tnc", "true");
        // A second put on a key replaces the value: UsageCount reads "2" and the count is 2, not
        // 3.
        store.put("UsageCount", "2");

        store = reopen(store, "h1-survive");
        assertEquals("2", store.get("UsageCount"));
        // Reads the value through getValue, while the other keys are read through get.
        assertEquals("true", store.getValue("Tnc"));
        assertEquals(2, store.getCount());
    }

    @Test
    public void removedValueStaysRemovedAfterReopen() {
        DefaultBookmarkStore store = new DefaultBookmarkStore();
        store.open("h1-remove");
        store.put("a", "1");
        store.put("b", "2");
        store.remove("a");

        store = reopen(store, "h1-remove");
        assertNull(store.get("a"));
        assertEquals("2", store.get("b"));
    }
}
