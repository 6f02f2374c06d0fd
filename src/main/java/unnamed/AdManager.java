/*
 * Keeps a queue of ads for each of four slots (1 top, 2 bottom, 3 random, 4 interstitial) and
 * hands ads to the screen that asked for them, through a single instance. A screen calls start
 * with its listener and a slot, which marks that slot waiting. pumpQueue then serves one waiting
 * slot: it fetches more ads through the data store when the queue is short, shows the queue head
 * when the ad is active or its image is on disk, or asks the cache to save the image and finishes
 * later in onFileSaved. enqueue adds incoming ads and picks their queue. Impression counts per
 * slot and screen are sent before the next ad is served, and the pause and resume calls control
 * fetching.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class AdManager {
    /**
     * Read only by enqueue when a network ad needs a queue: a slot counts as enabled if either its
     * Enabled or its Default flag is set.
     */
    public static boolean bottomSlotEnabled = false;
    public static boolean topSlotEnabled = false;
    public static boolean randomSlotEnabled = false;
    public static boolean bottomSlotDefault = false;
    public static boolean topSlotDefault = true;
    public static boolean randomSlotDefault = false;
    public static boolean interstitialEnabled = false;
    /**
     * Milliseconds the splash screen waits, from asking for the start interstitial, for the ad to
     * arrive, plus the time allowed for its image; past their sum the splash goes to Home without
     * it. They match AdSplashScreen's waits for an ad (topCacheLimit, then bottomCacheLimit).
     */
    public static int splashAdDelay = 10000;
    public static int splashAdDuration = 10000;
    public static boolean debugEnabled = false;
    public static int topCacheLimit = 10000;
    public static int bottomCacheLimit = 10000;
    public static int randomCacheLimit = 20000;
    /**
     * Window in milliseconds during which pumpQueue shows a slot's last ad again instead of a new
     * one, used only when expiryEnabled is set; at 0 the window is empty.
     */
    public static int cacheExpiryMillis = 0;
    /**
     * Times at which the remembered topAd, bottomAd and randomAd were shown, set in showAd; they
     * are static, so every instance shares them.
     */
    private static long topShownAt = 0L;
    private static long bottomShownAt = 0L;
    private static long randomShownAt = 0L;
    public static boolean expiryEnabled = false;
    /**
     * Number of rotation positions that fillSlot cycles through; it must be positive, since it is
     * used as a modulus.
     */
    private int slotCount = 1;
    private int rotationIndex = 0;
    /**
     * Fetches started since the last session reset by start or reset; fillSlot stops fetching
     * after four.
     */
    private int windowCount = 0;
    /**
     * A waiting slot fetches more ads while its queue is shorter than this; a value of 1 or more
     * also keeps peekQueue from reading an empty queue.
     */
    private int minQueueSize = 1;
    /**
     * Both flags are checked only by fillSlot, so pausing stops new fetches but not the delivery
     * of ads already queued or cached.
     */
    private boolean showingAllowed = true;
    private boolean loadingAllowed = true;
    private Vector topQueue = new Vector();
    private Vector bottomQueue = new Vector();
    private Vector interstitialQueue = new Vector();
    private Vector randomQueue = new Vector();
    /**
     * Slot states: 0 means not requested, 1 means requested by a screen and waiting, 2 means an ad
     * has been handed to the listener (for the interstitial, possibly null).
     */
    private int topState = 0;
    private int bottomState = 0;
    private int interstitialState = 0;
    private int randomState = 0;
    /**
     * Percentage compared against a random roll in fillSlot to choose between fetchAd and a
     * rotation ad.
     */
    private int fillPercent = 0;
    /**
     * Ads whose images are being saved, keyed by image name, until onFileSaved delivers them.
     */
    private Hashtable pendingAds = new Hashtable();
    /**
     * Last ad shown per slot when expiryEnabled is set; pumpQueue can show it again, and showAd
     * deletes its cached image when a different one replaces it.
     */
    private StreamInfo topAd = null;
    private StreamInfo bottomAd = null;
    private StreamInfo randomAd = null;
    private static AdManager instance = new AdManager();
    private AdListener listener;
    private String currentScreen;
    private AppController app = AppController.getInstance();
    /**
     * Impression counters per slot, built by trackImpression and sent as event 9 by pumpQueue,
     * which then starts a fresh table.
     */
    public Hashtable topParams = new Hashtable();
    public Hashtable bottomParams = new Hashtable();
    public Hashtable randomParams = new Hashtable();
    public Hashtable interstitialParams = new Hashtable();
    /**
     * Switches for trackImpression and trackClick; both are off by default.
     */
    public boolean impressionTracking = false;
    public boolean clickTracking = false;

    public static AdManager getInstance() {
        return instance;
    }

    public final void setSlotCount(int count) {
        this.slotCount = count;
    }

    /**
     * Ads not fetched over the network transport are dropped when an ad with the same id is
     * already in their kind's queue. Network ads are never checked for duplicates, and they take
     * the kind of the slot they are placed in.
     */
    public final synchronized void enqueue(StreamInfo streamInfo) {
        boolean bIsDuplicate = false;

        if (!streamInfo.isNetTransport()) {
            if (streamInfo.isKindOne()) {
                for (int i = 0; i < this.topQueue.size(); ++i) {
                    StreamInfo queued = (StreamInfo)this.topQueue.elementAt(i);
                    if (!queued.id.equals(streamInfo.id)) continue;
                    bIsDuplicate = true;
                    break;
                }
            } else if (streamInfo.isKindTwo()) {
                for (int i = 0; i < this.bottomQueue.size(); ++i) {
                    StreamInfo queued = (StreamInfo)this.bottomQueue.elementAt(i);
                    if (!queued.id.equals(streamInfo.id)) continue;
                    bIsDuplicate = true;
                    break;
                }
            } else if (streamInfo.isKindThree()) {
                for (int i = 0; i < this.randomQueue.size(); ++i) {
                    StreamInfo queued = (StreamInfo)this.randomQueue.elementAt(i);
                    if (!queued.id.equals(streamInfo.id)) continue;
                    bIsDuplicate = true;
                    break;
                }
            } else if (streamInfo.isKindFour()) {
                for (int i = 0; i < this.interstitialQueue.size(); ++i) {
                    StreamInfo queued = (StreamInfo)this.interstitialQueue.elementAt(i);
                    if (!queued.id.equals(streamInfo.id)) continue;
                    bIsDuplicate = true;
                    break;
                }
            }
        }
        if (!bIsDuplicate) {
            // Kind four is tested before the transport, so an interstitial always goes to its own
            // queue, whether it came over the network or not.
            if (streamInfo.isKindFour()) {
                this.interstitialQueue.addElement(streamInfo);
            } else if (streamInfo.isNetTransport()) {
                // A network ad goes first to a waiting slot, checked in the order top, bottom,
                // random. Its kind is rewritten so that later kind checks, such as
                // removeFromQueue, route it there.
                if (this.getState(1) == 1) {
                    streamInfo.kind = "1";
                    this.topQueue.addElement(streamInfo);
                } else if (this.getState(2) == 1) {
                    streamInfo.kind = "2";
                    this.bottomQueue.addElement(streamInfo);
                } else if (this.getState(3) == 1) {
                    streamInfo.kind = "3";
                    this.randomQueue.addElement(streamInfo);
                } else {
                    // no slot waiting: put it into the shortest queue of an enabled slot
                    int target;
                    // A disabled slot counts as size 1000, so it loses to any enabled queue
                    // shorter than that. Ties go to top, then bottom: with top disabled and bottom
                    // and random both at 2, bottom is chosen; if all three are disabled, each
                    // counts as 1000 and top wins.
                    int randomSize = randomSlotEnabled || randomSlotDefault ? this.randomQueue.size() : 1000;
                    int topSize = topSlotEnabled || topSlotDefault ? this.topQueue.size() : 1000;
                    int bottomSize = bottomSlotEnabled || bottomSlotDefault ? this.bottomQueue.size() : 1000;
                    if (topSize <= bottomSize && topSize <= randomSize) {
                        target = 1;
                    } else if (bottomSize <= topSize && bottomSize <= randomSize) {
                        target = 2;
                    } else {
                        target = 3;
                    }
                    if (target == 1) {
                        streamInfo.kind = "1";
                        this.topQueue.addElement(streamInfo);
                    } else if (target == 2) {
                        streamInfo.kind = "2";
                        this.bottomQueue.addElement(streamInfo);
                    } else {
                        streamInfo.kind = "3";
                        this.randomQueue.addElement(streamInfo);
                    }
                }
            } else if (streamInfo.isKindThree()) {
                this.randomQueue.addElement(streamInfo);
            } else if (streamInfo.isKindOne()) {
                this.topQueue.addElement(streamInfo);
            } else if (streamInfo.isKindTwo()) {
                this.bottomQueue.addElement(streamInfo);
            }
        }
    }

    /**
     * Counts an impression for the current screen in the slot's parameter table. The slot, image,
     * type and id are recorded only for the first impression since the table was last flushed;
     * later impressions only raise the count. currentScreen must already be set, as start does.
     */
    public final void trackImpression(String slot, String imageUrl, String type, String id) {
        if (this.impressionTracking) {
            Hashtable hashtable = null;
            if (slot.equals("1")) {
                slot = "top";
                hashtable = this.topParams;
            } else if (slot.equals("2")) {
                slot = "bottom";
                hashtable = this.bottomParams;
            } else if (slot.equals("3")) {
                slot = "random";
                hashtable = this.randomParams;
            } else if (slot.equals("4")) {
                slot = "interstitial";
                hashtable = this.interstitialParams;
            }
            if (!hashtable.containsKey("imgurl")) {
                hashtable.put("slot", slot);
                hashtable.put("imgurl", imageUrl);
                hashtable.put("type", type);
                hashtable.put("id", new StringBuffer().append("").append(id).toString());
            }
            String screenKey = "";
            // Home and app-promo screens are recognized by ids from the cache and the others by
            // fixed screen names; any unmatched screen is counted as a list screen.
            if (this.currentScreen.equals(this.app.getCache().getHomeChannelId())) {
                screenKey = "scr_home";
            } else if (this.currentScreen.equals(this.app.getCache().getAppsPromoId())) {
                screenKey = "scr_apppromo";
            } else if (this.currentScreen.equals("DefaultChannelScreen")) {
                screenKey = "scr_defaultchannels";
            } else if (this.currentScreen.equals("appstart")) {
                screenKey = "scr_splash";
            } else if (this.currentScreen.equals("appexit")) {
                screenKey = "scr_exit";
            } else if (this.currentScreen.equals("channelinfo")) {
                screenKey = "scr_channelinfo";
            } else if (this.currentScreen.equals("myjigseeitems")) {
                screenKey = "scr_myjigseeitem";
            } else {
                screenKey = "scr_list";
            }
            // Counts are stored as strings: a second home impression turns scr_home from 1 to 2.
            if (hashtable.containsKey(screenKey)) {
                int count = Integer.parseInt((String)hashtable.get(screenKey));
                hashtable.put(screenKey, new StringBuffer().append("").append(count + 1).toString());
            } else {
                hashtable.put(screenKey, "1");
            }
        }
    }

    /**
     * Unlike impressions, each click is sent at once as event 10 with its own new table instead of
     * being batched.
     */
    public final void trackClick(String slot, String screen, String type, String imageUrl, String id) {
        if (this.clickTracking) {
            if (slot.equals("1")) {
                slot = "top";
            } else if (slot.equals("2")) {
                slot = "bottom";
            } else if (slot.equals("3")) {
                slot = "random";
            } else if (slot.equals("4")) {
                slot = "interstitial";
            }
            Hashtable hashtable = new Hashtable();
            hashtable.put("imgurl", imageUrl);
            hashtable.put("type", type);
            hashtable.put("screen", screen);
            hashtable.put("slot", slot);
            hashtable.put("id", id);
            this.app.getState().sendEvent(10, hashtable, true);
        }
    }

    /**
     * Starts one fetch for a slot, at most four per screen session, and only while both loading
     * and showing are allowed.
     */
    private void fillSlot(int slot) {
        if (this.windowCount < 4 && this.loadingAllowed && this.showingAllowed) {
            ++this.windowCount;
            int roll = UsageTracker.randomPercent(100) + 1;
            // When fillPercent is at least the roll, a normal ad is fetched, with type in for the
            // interstitial and bt for the other slots; any exception from that fetch is ignored.
            if (this.fillPercent >= roll) {
                try {
                    if (slot == 4) {
                        this.app.getDataStore().fetchAd(new StringBuffer().append("").append(slot).toString(), "in", null);
                    } else {
                        this.app.getDataStore().fetchAd(new StringBuffer().append("").append(slot).toString(), "bt", null);
                    }
                } catch (Exception exception) {
                }
            } else {
                // Cycles rotationIndex through 1..slotCount: with slotCount 3 it goes from 0 to 1,
                // then 2, then 3, and back to 1.
                this.rotationIndex = this.rotationIndex % this.slotCount + 1;
                this.app.getDataStore().fetchRotationAd(new StringBuffer().append("").append(this.rotationIndex).toString());
            }
        }
    }

    /**
     * Any slot number other than 1 to 3 maps to the interstitial queue.
     */
    private Vector getQueue(int slot) {
        if (slot == 1) {
            return this.topQueue;
        }
        if (slot == 2) {
            return this.bottomQueue;
        }
        if (slot == 3) {
            return this.randomQueue;
        }
        return this.interstitialQueue;
    }

    /**
     * Serves at most one slot per call. If a waiting top, bottom or random slot has a remembered
     * ad still inside the expiry window, that ad is shown again and nothing else happens.
     * Otherwise the first waiting slot, in the order top, bottom, random, interstitial, flushes
     * its impression counts and then either starts a fetch when its queue is short or shows or
     * caches the queue head.
     */
    public final void pumpQueue() {
        boolean bShowCached = true;

        if (expiryEnabled) {
            if (this.topState == 1 && this.topAd != null && System.currentTimeMillis() - topShownAt < (long)cacheExpiryMillis) {
                // With fromQueue false, the queues and the remembered time are left untouched, so
                // the window still counts from the first showing.
                this.showAd(this.topAd, false);
                bShowCached = false;
            } else if (this.bottomState == 1 && this.bottomAd != null && System.currentTimeMillis() - bottomShownAt < (long)cacheExpiryMillis) {
                this.showAd(this.bottomAd, false);
                bShowCached = false;
            } else if (this.randomState == 1 && this.randomAd != null && System.currentTimeMillis() - randomShownAt < (long)cacheExpiryMillis) {
                this.showAd(this.randomAd, false);
                bShowCached = false;
            }
        }
        if (bShowCached) {
            if (this.topState == 1) {
                if (!this.topParams.isEmpty()) {
                    // Pending impression counts are flushed before a new ad is served and replaced
                    // by an empty table, so the next first impression records the slot details
                    // again.
                    this.app.getState().sendEvent(9, this.topParams, true);
                    this.topParams = new Hashtable();
                }
                // Returning right after the fetch leaves the slot waiting, so a later pump, such
                // as the one in start or a resume call, serves it once the queue has an ad.
                if (this.getQueue(1).size() < this.minQueueSize) {
                    this.fillSlot(1);
                    return;
                }
                StreamInfo streamInfo = this.peekQueue(1);
                if (streamInfo != null) {
                    // Ads whose image is not yet on disk are cached first. onFileSaved then shows
                    // them.
                    if (streamInfo.active || AdManager.isCached(streamInfo.imageName)) {
                        this.showAd(streamInfo, true);
                    } else {
                        this.cacheAd(streamInfo);
                    }
                    return;
                }
            } else if (this.bottomState == 1) {
                if (!this.bottomParams.isEmpty()) {
                    this.app.getState().sendEvent(9, this.bottomParams, true);
                    this.bottomParams = new Hashtable();
                }
                if (this.getQueue(2).size() < this.minQueueSize) {
                    this.fillSlot(2);
                    return;
                }
                StreamInfo streamInfo = this.peekQueue(2);
                if (streamInfo != null) {
                    if (streamInfo.active || AdManager.isCached(streamInfo.imageName)) {
                        this.showAd(streamInfo, true);
                    } else {
                        this.cacheAd(streamInfo);
                    }
                    return;
                }
            } else if (this.randomState == 1) {
                if (!this.randomParams.isEmpty()) {
                    this.app.getState().sendEvent(9, this.randomParams, true);
                    this.randomParams = new Hashtable();
                }
                if (this.getQueue(3).size() < this.minQueueSize) {
                    this.fillSlot(3);
                    return;
                }
                StreamInfo streamInfo = this.peekQueue(3);
                if (streamInfo != null) {
                    if (streamInfo.active || AdManager.isCached(streamInfo.imageName)) {
                        this.showAd(streamInfo, true);
                    } else {
                        this.cacheAd(streamInfo);
                    }
                    return;
                }
            } else if (this.interstitialState == 1) {
                if (!this.interstitialParams.isEmpty()) {
                    this.app.getState().sendEvent(9, this.interstitialParams, true);
                    this.interstitialParams = new Hashtable();
                }
                if (this.getQueue(4).size() < this.minQueueSize) {
                    this.fillSlot(4);
                    return;
                }
                StreamInfo streamInfo = this.peekQueue(4);
                if (streamInfo != null) {
                    if (streamInfo.active || AdManager.isCached(streamInfo.imageName)) {
                        this.showAd(streamInfo, true);
                    } else {
                        this.cacheAd(streamInfo);
                    }
                }
            }
        }
    }

    /**
     * Delivers an ad only if the current screen is one of the listed types, carries the session's
     * screen name, a listener is set, and the ad's slot is still waiting. Otherwise nothing
     * changes and a queued ad stays queued. Setting the slot to 2 stops pumpQueue from serving it
     * again.
     */
    private void showAd(StreamInfo streamInfo, boolean fromQueue) {
        BaseScreen baseScreen = UIManager.getCurrentScreen();
        if ((baseScreen instanceof ChannelVideoListScreen || baseScreen instanceof HomeScreen || baseScreen instanceof ChannelListScreen || baseScreen instanceof DefaultChannelScreen || baseScreen instanceof AdSplashScreen || baseScreen instanceof SplashScreen || baseScreen instanceof ChannelInfoScreen || baseScreen instanceof VideoListScreen) && ((AdListener)baseScreen).getScreenName().equals(this.currentScreen) && this.listener != null) {
            if (streamInfo.isKindOne() && this.getState(1) == 1) {
                // Only ads taken from a queue are remembered for reuse. The previously remembered
                // image is deleted from disk unless it has the same name.
                if (expiryEnabled && fromQueue) {
                    if (this.topAd != null && !this.topAd.imageName.equals(streamInfo.imageName)) {
                        AdManager.removeCached(this.topAd.imageName);
                    }
                    this.topAd = streamInfo;
                    topShownAt = System.currentTimeMillis();
                }
                if (fromQueue) {
                    this.removeFromQueue(streamInfo);
                }
                this.topState = 2;
                this.listener.onAdReady(streamInfo);
            } else if (streamInfo.isKindTwo() && this.getState(2) == 1) {
                if (expiryEnabled && fromQueue) {
                    if (this.bottomAd != null && !this.bottomAd.imageName.equals(streamInfo.imageName)) {
                        AdManager.removeCached(this.bottomAd.imageName);
                    }
                    this.bottomAd = streamInfo;
                    bottomShownAt = System.currentTimeMillis();
                }
                if (fromQueue) {
                    this.removeFromQueue(streamInfo);
                }
                this.bottomState = 2;
                this.listener.onAdReady(streamInfo);
            } else if (streamInfo.isKindThree() && this.getState(3) == 1) {
                if (expiryEnabled && fromQueue) {
                    if (this.randomAd != null && !this.randomAd.imageName.equals(streamInfo.imageName)) {
                        AdManager.removeCached(this.randomAd.imageName);
                    }
                    this.randomAd = streamInfo;
                    randomShownAt = System.currentTimeMillis();
                }
                if (fromQueue) {
                    this.removeFromQueue(streamInfo);
                }
                this.randomState = 2;
                this.listener.onAdReady(streamInfo);
            } else if (streamInfo.isKindFour() && this.getState(4) == 1) {
                if (fromQueue) {
                    this.removeFromQueue(streamInfo);
                }
                this.interstitialState = 2;
                // Only interstitial impressions are counted here.
                this.trackImpression(streamInfo.kind, streamInfo.imageName, streamInfo.category, streamInfo.id);
                this.listener.onAdReady(streamInfo);
            }
        }
    }

    /**
     * Removes the ad from the queue of its current kind, which for a network ad is the kind that
     * enqueue assigned.
     */
    private void removeFromQueue(StreamInfo streamInfo) {
        if (streamInfo.isKindFour()) {
            this.interstitialQueue.removeElement(streamInfo);
        } else if (streamInfo.isKindThree()) {
            this.randomQueue.removeElement(streamInfo);
        } else if (streamInfo.isKindOne()) {
            this.topQueue.removeElement(streamInfo);
        } else if (streamInfo.isKindTwo()) {
            this.bottomQueue.removeElement(streamInfo);
        }
    }

    /**
     * Looks for the same image path that removeCached deletes.
     */
    private static boolean isCached(String url) {
        Utils utils = (Utils)ServiceRegistry.getInstance().getService("UtilsIntf.class.getName()");
        if (utils.getBandwidthChecker().exists(ImageLoader.getImagePath(url, 3))) {
            return true;
        }
        return false;
    }

    /**
     * Deletes the image file for url if it exists; any exception is ignored.
     */
    public static void removeCached(String url) {
        try {
            Utils utils = (Utils)ServiceRegistry.getInstance().getService("UtilsIntf.class.getName()");
            BandwidthChecker bandwidthChecker = utils.getBandwidthChecker();
            String path = ImageLoader.getImagePath(url, 3);
            if (bandwidthChecker.exists(path)) {
                bandwidthChecker.delete(path);
            }
        }
        catch (Exception exception) {
        }
    }

    private int getState(int slot) {
        if (slot == 1) {
            return this.topState;
        }
        if (slot == 2) {
            return this.bottomState;
        }
        if (slot == 3) {
            return this.randomState;
        }
        return this.interstitialState;
    }

    /**
     * Every call in this class passes 1, and the slot is set to 1 whatever state is given.
     */
    private void setState(int slot, int state) {
        if (slot == 1) {
            this.topState = 1;
        } else if (slot == 2) {
            this.bottomState = 1;
        } else if (slot == 3) {
            this.randomState = 1;
        } else {
            this.interstitialState = 1;
        }
    }

    /**
     * Opens or continues a screen's ad session. A request from the screen already in session,
     * without forceReset, marks one more slot waiting, or is ignored if that slot was already
     * requested or served. A different screen, no session, or forceReset first replaces the
     * listener and clears every slot state and the fetch count. The return value is always null.
     */
    public final StreamInfo start(AdListener adListener, int slot, boolean forceReset) {
        // The session is matched by screen name, not by listener object, so a new listener with
        // the same name keeps the old one in place.
        if (this.listener != null && adListener.getScreenName().equals(this.currentScreen) && !forceReset) {
            if (this.getState(slot) != 0) {
                return null;
            }
            this.setState(slot, 1);
        } else {
            this.listener = adListener;
            this.currentScreen = adListener.getScreenName();
            this.topState = 0;
            this.bottomState = 0;
            this.interstitialState = 0;
            this.randomState = 0;
            this.windowCount = 0;
            this.setState(slot, 1);
        }
        // Any ad arrives through the listener's onAdReady, either during this pump or later
        // through onFileSaved.
        this.pumpQueue();
        return null;
    }

    /**
     * Ends the session: with no listener and no waiting slot, pumpQueue serves nothing. The queues
     * and pending images are kept.
     */
    public final void reset() {
        this.listener = null;
        this.currentScreen = null;
        this.topState = 0;
        this.bottomState = 0;
        this.interstitialState = 0;
        this.randomState = 0;
        this.windowCount = 0;
    }

    /**
     * Asks the cache to save the ad's image, once per image name. A listener must be set, because
     * its screen name is passed along.
     */
    private void cacheAd(StreamInfo streamInfo) {
        if (!this.pendingAds.containsKey(streamInfo.imageName)) {
            this.pendingAds.put(streamInfo.imageName, streamInfo);
            this.app.getCache().onPlaylistEvent(null, 5, streamInfo.imageName, this.listener.getScreenName(), streamInfo.kind);
        }
    }

    /**
     * source is matched against the ad's image name. The ad is marked active so that, if showAd
     * cannot deliver it now, a later pumpQueue shows it without checking the disk.
     */
    public final void onFileSaved(String source) {
        if (this.pendingAds.containsKey(source)) {
            StreamInfo streamInfo = (StreamInfo)this.pendingAds.get(source);
            this.pendingAds.remove(source);
            streamInfo.active = true;
            if (streamInfo != null) {
                this.showAd(streamInfo, true);
            }
        }
    }

    /**
     * Returns the head of a slot's queue. The queue must not be empty, which pumpQueue ensures by
     * checking the size first.
     */
    private StreamInfo peekQueue(int slot) {
        switch (slot) {
            case 1: {
                return (StreamInfo)this.topQueue.elementAt(0);
            }
            case 2: {
                return (StreamInfo)this.bottomQueue.elementAt(0);
            }
            case 3: {
                return (StreamInfo)this.randomQueue.elementAt(0);
            }
            case 4: {
                return (StreamInfo)this.interstitialQueue.elementAt(0);
            }
        }
        return null;
    }

    /**
     * If the interstitial is waiting and the listener's screen is on top, it is released with a
     * null ad and marked served, so the pump that follows does not serve one from the queue.
     */
    private void resumePending() {
        if (this.getState(4) == 1 && this.listener != null && UIManager.getCurrentScreen() instanceof AdListener && ((AdListener)UIManager.getCurrentScreen()).getScreenName().equals(this.currentScreen)) {
            this.interstitialState = 2;
            this.listener.onAdReady(null);
        }
    }

    public final void setFillPercent(int percent) {
        this.fillPercent = percent;
    }

    /**
     * With deferred set, this only lifts the pause; otherwise a waiting interstitial is released
     * and the queues are pumped.
     */
    public final void resumeLoading(boolean deferred) {
        this.loadingAllowed = true;
        if (!deferred) {
            this.resumePending();
            this.pumpQueue();
        }
    }

    public final void pauseLoading() {
        this.loadingAllowed = false;
    }

    public final void resumeShowing(boolean deferred) {
        this.showingAllowed = true;
        if (!deferred) {
            this.resumePending();
            this.pumpQueue();
        }
    }

    public final void pauseShowing() {
        this.showingAllowed = false;
    }

    /**
     * Returns the index of the first ClipInfo of type 3 in vector, or -1 when there is none, the
     * vector is empty, or an exception occurs. It uses no manager state.
     */
    public static int indexOfRandom(Vector vector) {
        try {
            if (vector.size() > 0) {
                for (int i = 0; i < vector.size(); ++i) {
                    if (!(vector.elementAt(i) instanceof ClipInfo) || ((ClipInfo)vector.elementAt(i)).getType() != 3) continue;
                    return i;
                }
                return -1;
            }
            return -1;
        }
        catch (Exception exception) {
        }
        return -1;
    }
}
