/*
 * Holds up to 30 MediaInfo items in insertion order, with a second index from each item's "key"
 * value to the item, and registers itself with the ServiceRegistry. initialize must run before
 * use, since setUp creates the collections and fetches the PersistStore from the Utils service.
 * Adding, removing, peeking and invalidating lock on the queue, and removal also deletes the
 * item's entry in the persistent store. dispatchNext hands the head item to the PlaybackController
 * set by setListener, without removing it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RecordQueue implements Initializable
{
    private Vector elements;
    private Hashtable keyIndex;
    private PlaybackController listener;
    private ServiceRegistry manager;
    private String storeName;
    private PersistStore persistor;
    private int generation;
    
    public RecordQueue() {
        this.manager = ServiceRegistry.getInstance();
        this.storeName = null;
        this.persistor = null;
        this.generation = 1;
    }
    
    public final void initialize() {
        this.manager.registerWithDependencies("XqIntf.class.getName()", this, null);
        this.setUp();
    }
    
    private void setUp() {
        this.elements = new Vector();
        this.keyIndex = new Hashtable();
        new Vector();
        this.persistor = ((Utils)this.manager.getService("UtilsIntf.class.getName()")).getPersistStore();
    }
    
    public final void open(final String name) {
        Object element;
        // A store left open by an earlier call is closed first; a failed close is ignored and the
        // new name is used anyway.
        if (this.storeName != null) {
            try {
                this.persistor.close();
            }
            catch (Exception ex) {}
            this.storeName = null;
        }
        this.generation = 0;
        try {
            this.persistor.open(name);
            final Enumeration keys = this.persistor.keys();
            while (keys.hasMoreElements()) {
                element = keys.nextElement();
                try {
                    // Keys that do not parse as integers are skipped; among numeric ones the last
                    // enumerated, not the largest, sets the generation.
                    this.generation = Integer.parseInt((String)element);
                }
                catch (Exception ex2) {
                    continue;
                }
                this.persistor.get((String)element);
                ((Hashtable)null).put("XqIntf.class.getName().transkey", element);
                this.add(null);
            }
        }
        catch (Exception ex) {}
        this.storeName = name;
        ++this.generation;
    }
    
    public final void add(final MediaInfo mediaInfo) {
        synchronized (this) {
            // The limit is checked before adding, so the 31st add throws QueueFullException and
            // leaves the queue unchanged.
            if (this.elements.size() >= 30) {
                throw new QueueFullException(new StringBuffer().append("Q already has ").append(this.elements.size()).append(" elements").toString());
            }
            // Clearing the mark set by invalidateAll lets a re-added item count as valid again.
            mediaInfo.remove("invalid");
            this.elements.addElement(mediaInfo);
            final String key = (String)mediaInfo.get("key");
            if (key != null) {
                // A later item with the same key replaces the earlier one in the index, while both
                // stay in the vector.
                this.keyIndex.put(key, mediaInfo);
            }
            // Items marked "volatile", and any item added while no store is open, stay in memory
            // only; persist failures are ignored.
            if (!mediaInfo.containsKey("volatile") && this.storeName != null) {
                try {
                    MediaInfo.persist();
                }
                catch (Exception ex) {}
            }
        }
    }
    
    public final void remove(final MediaInfo mediaInfo) {
        synchronized (this) {
            try {
                this.elements.removeElement(mediaInfo);
                final String key = (String)mediaInfo.get("key");
                if (key != null) {
                    this.keyIndex.remove(key);
                }
                final String transKey = (String)mediaInfo.get("XqIntf.class.getName().transkey");
                if (transKey != null) {
                    this.persistor.remove(transKey);
                }
            }
            catch (Exception ex) {
                throw new QueueException(ex.toString());
            }
        }
    }
    
    public final void clear() {
        // Removing from a snapshot avoids changing the vector while iterating it; an item that
        // fails to remove is skipped.
        final Vector snapshot = this.snapshot();
        for (int i = 0; i < snapshot.size(); ++i) {
            try {
                this.remove((MediaInfo)snapshot.elementAt(i));
            }
            catch (Exception ex) {}
        }
    }
    
    public final MediaInfo peek() {
        Object element = null;
        synchronized (this) {
            try {
                // firstElement throws on an empty vector, so an empty queue makes peek, and with
                // it dispatchNext, throw QueueException.
                element = this.elements.firstElement();
            }
            catch (Exception ex) {
                throw new QueueException(ex.toString());
            }
        }
        return (MediaInfo)element;
    }
    
    public final void dispatchNext() {
        final MediaInfo head = this.peek();
        if (head == null) {
            return;
        }
        this.listener.handle(head);
    }
    
    public final int size() {
        return this.elements.size();
    }
    
    public final void setListener(final PlaybackController listener) {
        this.listener = listener;
    }
    
    public final Object copy() {
        // The result is a new queue with its own empty collections; no elements of this queue are
        // carried over.
        final RecordQueue recordQueue = new RecordQueue();
        recordQueue.setUp();
        return recordQueue;
    }
    
    public final void invalidateAll() {
        synchronized (this) {
            for (int i = 0; i < this.elements.size(); ++i) {
                final MediaInfo mediaInfo = (MediaInfo)this.elements.elementAt(i);
                // Items are only marked and stay queued until removed.
                mediaInfo.put("invalid", "true");
            }
        }
    }
    
    private Vector snapshot() {
        final Vector<MediaInfo> vector = new Vector<MediaInfo>();
        synchronized (this) {
            for (int i = 0; i < this.elements.size(); ++i) {
                vector.addElement((MediaInfo)this.elements.elementAt(i));
            }
        }
        return vector;
    }
}
