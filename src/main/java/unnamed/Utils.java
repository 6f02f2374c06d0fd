package unnamed;

/**
 * The utilities service, registered under the literal key "UtilsIntf.class.getName()".
 */
public interface Utils {

    String getBaseUrl();

    PersistStore getPersistStore();

    /** The memory card store; OfflineClipManager asks it for space before saving a clip. */
    BandwidthChecker getStorageChecker();

    /** The thumbnail cache used normally. */
    BandwidthChecker getChecker();

    /** The thumbnail cache used in memory mode. */
    BandwidthChecker getAltChecker();

    /** The store that holds ad images. */
    BandwidthChecker getBandwidthChecker();

    String getInstallId();

    Scheduler getScheduler();
}
