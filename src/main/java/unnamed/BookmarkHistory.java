/*
 * Keeps a most-recent-first history of up to 24 clips, each held both as a ClipInfo in entries and
 * as a "key=value;" record in a PersistStore keyed by clip id. The ids vector runs index-for-index
 * with entries, so every insert or removal touches both vectors and the store together. The
 * constructor loads saved records through loadHistory. addBookmark, removeBookmark and getBookmark
 * then read and write the same records. Only list number 1 is handled anywhere; other list values
 * fall through to false or are ignored.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class BookmarkHistory {

    /**
     * Opened once in the constructor under the name "jigrecent"; if opening or loading throws, the
     * exception is swallowed and both vectors stay empty.
     */
    private PersistStore store;
    private Vector entries;
    /**
     * Clip ids in the same order as entries, so ids.indexOf(id) gives the entry's position.
     */
    private Vector ids;

    public BookmarkHistory() {
        entries = new Vector();
        ids = new Vector();
        String storeName = "jigrecent";
        try {
            if (store == null) {
                store = new DefaultBookmarkStore();
                store.open(storeName);
                entries = loadHistory(1);
            }
        } catch (Exception _ex) {
        }
    }

    public final boolean addBookmark(ClipInfo clipinfo, int bookmark, int j) {
        int count;
        String s;
        try {
            // A clip that is already the newest entry only has its stored record rewritten. A clip
            // listed further down is removed and then re-added at the front below.
            if (isListed(1, clipinfo)) {
                if (ids.indexOf(clipinfo.get("id")) == 0) {
                    try {
                        s = "bookmark=" + bookmark + ";title=" + clipinfo.get("title")
                                + ";des=" + clipinfo.get("des") + ";durs="
                                + clipinfo.get("durs") + ";stream="
                                + clipinfo.get("stream") + (clipinfo.get("cdnkey") != null ? ";cdnkey="
                                + clipinfo.get("cdnkey") : "") + ";profids="
                                + clipinfo.get("profids") + ";";
                        store.put((String) clipinfo.get("id"), s);
                        return true;
                    } catch (Exception _ex) {
                        return false;
                    }
                }
                removeBookmark(clipinfo, 1);
            }
            // Counted after any removal above, so re-adding an already listed clip never triggers
            // the cap.
            count = 0;
            switch (1) {
                case 1:
                    count = ids.size();
                    break;
            }

            // keep at most 24 entries: drop the oldest one
            if (count >= 24) {
                switch (1) {
                    case 1:
                        int last = ids.size() - 1;
                        entries.removeElementAt(last);
                        String oldestId = (String) ids.elementAt(last);
                        ids.removeElementAt(last);
                        store.remove(oldestId);
                        break;
                }
            }
            switch (1) {
                case 1:
                    ids.insertElementAt(clipinfo.get("id"), 0);
                    entries.insertElementAt(buildEntry(clipinfo, 1, bookmark), 0);
                    // The bookmark is written as the first field because getBookmark reads the
                    // first value and loadHistory skips it, e.g.
                    // "bookmark=42;title=T;des=D;durs=9;stream=S;profids=P;".
                    String record = "bookmark=" + bookmark + ";title="
                            + clipinfo.get("title") + ";des="
                            + clipinfo.get("des") + ";durs="
                            + clipinfo.get("durs") + ";stream="
                            + clipinfo.get("stream") + (clipinfo.get("cdnkey") != null ? ";cdnkey="
                            + clipinfo.get("cdnkey") : "") + ";profids="
                            + clipinfo.get("profids") + ";";
                    store.put((String) clipinfo.get("id"), record);
                    break;
            }
        } catch (Exception _ex) {
            return false;
        }
        return false;
    }

    /**
     * Returns true only for list 1 when the clip's id is in ids; any exception reports the clip as
     * not listed.
     */
    private boolean isListed(int list, ClipInfo clipinfo) {
        try {
            switch (list) {
                case 1:
                    if (ids.size() <= 0 || !ids.contains(clipinfo.get("id"))) {
                        return false;
                    }
                    break;

                default:
                    return false;
            }
        } catch (Exception _ex) {
            return false;
        }
        return true;
    }

    /**
     * Returns true even when the clip was not listed, since there is nothing to remove. The j <
     * entries.size() check keeps the two vectors from being cut at different positions.
     */
    public final boolean removeBookmark(ClipInfo clipinfo, int list) {
        switch (list) {
            case 1:
                try {
                    if (isListed(list, clipinfo)) {
                        int j = ids.indexOf(clipinfo.get("id"));
                        if (j < entries.size()) {
                            entries.removeElementAt(j);
                            ids.removeElementAt(j);
                        }
                        store.remove((String) clipinfo.get("id"));
                    }
                    return true;
                } catch (Exception _ex) {
                    return false;
                }
        }
        return false;
    }

    /**
     * Copies the display fields plus the bookmark as a decimal string; "stream" goes into the
     * stored record but is not copied into the entry.
     */
    private static ClipInfo buildEntry(ClipInfo clipinfo, int list, int bookmark) {
        ClipInfo entry = new ClipInfo();
        switch (list) {
            case 1:
                try {
                    entry.put("id", clipinfo.get("id"));
                    entry.put("title", clipinfo.get("title"));
                    entry.put("des", clipinfo.get("des"));
                    entry.put("durs", clipinfo.get("durs"));
                    entry.put("profids", clipinfo.get("profids"));
                    String cdnKey;
                    if ((cdnKey = (String) clipinfo.get("cdnkey")) != null)
                        entry.put("cdnkey", cdnKey);
                    entry.put("bookmark", (new StringBuffer()).append("")
                            .append(bookmark).toString());
                    break;
                } catch (Exception _ex) {
                    return null;
                }
        }
        return entry;
    }

    /**
     * Takes the text between the first '=' and the first ';' of the stored record. For
     * "bookmark=42;title=T;..." that is 42. A missing id or unparsable text yields 0.
     */
    public final int getBookmark(ClipInfo clipinfo) {
        int ret = 0;
        try {
            String s;
            s = store.get((String) clipinfo.get("id"));
            ret = Integer.parseInt(s.substring(s.indexOf("=") + 1, s.indexOf(';')));
        } catch (Exception _ex) {
        }
        return ret;
    }

    /**
     * Returns the live entries vector itself, not a copy; the argument is ignored.
     */
    public final Vector getHistory(int i) {
        return entries;
    }

    // records are stored as "key=value;key=value;...", keyed by clip id
    private final Vector loadHistory(int i) {
        Hashtable stored;
        if ((stored = store.getAll()) == null) {
            return new Vector();
        }
        Enumeration enumeration;
        if (!(enumeration = stored.keys()).hasMoreElements()) {
            return new Vector();
        }
        Vector vector = new Vector();
        Vector keys = new Vector();
        Object id = null;
        Object value = null;
        do {
            ClipInfo clipinfo;
            (clipinfo = new ClipInfo()).put("id", id = (String) enumeration.nextElement());
            keys.addElement(id);
            String s;
            // Skips the leading bookmark field, so loaded entries carry no "bookmark" key.
            int j = (s = (String) stored.get(id)).indexOf(';');
            String rest = s.substring(j + 1);
            do {
                String pair;
                int eq = (pair = rest.substring(0, rest.indexOf(';'))).indexOf('=');
                String key = pair.substring(0, eq);
                String val = pair.substring(eq + 1);
                clipinfo.put(key, val);
            } while ((rest = rest.substring(rest.indexOf(';') + 1)).indexOf('=') != -1);
            vector.addElement(clipinfo);
        } while (enumeration.hasMoreElements());
        ids = keys;
        return vector;
    }
}
