package unnamed;

import java.util.Hashtable;

/**
 * Key/value record passed between the download, queue and player services: a segment request,
 * a queued entry or the player's current stream.
 */
public class MediaInfo extends Hashtable {

    public MediaInfo() {
    }

    /**
     * Called by RecordQueue for each entry it queues while a store is open. The entry itself is
     * not passed, so nothing is written: queued entries live in memory only.
     */
    static void persist() {
    }
}
