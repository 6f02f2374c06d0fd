package unnamed;

/**
 * The same registered object as Utils, seen by ImageLoader: the "rms://" and "mem://" image stores.
 */
public interface UtilsIntf {

    BandwidthChecker getRmsStore();

    BandwidthChecker getMemStore();
}
