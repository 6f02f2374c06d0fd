package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A channel: its own keys (id, title, thumb, cdnkey, ...) and its entries in order, ClipInfo for
 * clips and promos and FeedData for channels. An entry with "page" = "prev" or "next" links to the
 * previous or next page of the list.
 */
public class FeedData extends Hashtable {

    private final Vector items = new Vector();

    public FeedData() {
    }

    public Vector getItems() {
        return items;
    }

    public boolean isFirst() {
        return "prev".equals(get("page"));
    }

    public boolean isLast() {
        return "next".equals(get("page"));
    }

    /**
     * Page links are passed over when paging through the entries' information pages.
     */
    public boolean isSkipped() {
        return isFirst() || isLast();
    }
}
