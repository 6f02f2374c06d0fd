package unnamed;

/**
 * A store of byte arrays by key (a file URL or a cache key), as FileStorage and MemoryFileStore
 * keep them.
 */
public interface BandwidthChecker {

    boolean exists(String key);

    byte[] readBytes(String key);

    void close();

    void delete(String key);

    /**
     * True when the store has room for duration times speed * 60 / 8 kilobytes.
     */
    boolean hasSpace(long duration, int speed, int divisor);

    /**
     * Tells the store the key was just used, for stores that drop their least recently used keys.
     */
    void markUsed(String key);
}
