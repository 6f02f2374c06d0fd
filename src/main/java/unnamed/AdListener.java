package unnamed;

/**
 * A screen that shows ads: AdManager serves it only while it is the current screen and its name
 * matches the one it started the slot with.
 */
public interface AdListener
{
    /**
     * The name AdManager keys the slots and the impression counts by.
     */
    String getScreenName();

    /**
     * Called with an ad whose image is ready, or with null when a waiting interstitial is released
     * without one.
     */
    void onAdReady(final StreamInfo ad);
}
