package unnamed;

/**
 * Bookkeeping for data split over record stores "name.0", "name.1", ...: the store count of each
 * name is kept in settings under "name.nstores", and the bytes written in totalSize.
 */
public final class StoreManager {

    public final PersistStore settings;
    private int totalSize;

    public StoreManager(PersistStore settings) {
        this.settings = settings;
    }

    /**
     * Throws NumberFormatException when nothing was written under the name yet.
     */
    public int getStoreCount(String name) {
        return Integer.parseInt(settings.get(name + ".nstores"));
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
