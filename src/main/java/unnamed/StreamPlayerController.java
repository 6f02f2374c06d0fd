/*
 * Runs the app's startup, channel loading, background thumbnail and stream downloads, playback
 * events and error dialogs, and registers itself with the data store as its callbacks. Startup
 * runs in a fixed order: onSyncResult asks for authorization, onAuthResult reads the server
 * settings, and once checkRecordStores has also finished, startDownloadIfReady requests the home
 * channel, whose reply in onChannelEvent leads to the default and apps-promo channels. Each
 * channel feed goes through onPlaylistEvent into queues of image or stream URLs; processQueue
 * sends one download at a time, and onFileEvent applies the result and asks for the next. Playback
 * events produce stream statistics reports and pick the screen shown after the player, and
 * showError builds dialogs whose button codes come back through onAccepted and onDeclined.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStore;

public class StreamPlayerController
implements AuthCallback, Cache, ClipEventSink, FormListener, SyncCallback {
    private AppController app;
    /**
     * Screen to go back to after an error or the new-version dialog; when errors stack, showError
     * keeps the screen from before the first "Error!" dialog.
     */
    private BaseScreen previousScreen;
    private boolean started = false;
    /**
     * Dialog built most recently; when showError holds it back during playback, handleEvent shows
     * it once the stream stops and then sets this to null.
     */
    private ConfirmScreen dialog;
    /**
     * While true, the next onChannelEvent reply is dropped and the flag cleared; setting it also
     * empties the secondary thumbnail queue.
     */
    private boolean cancelled;
    private boolean hasAppsPromo = false;
    private boolean hasDefaultChannel = false;
    /**
     * The clip, position, playlist and mode below are what SmartPlayController is built from in
     * updatePosition and in onDeclined code 7.
     */
    public ClipInfo clip = null;
    public int position = 0;
    public FeedData playlist = null;
    public int mode = 0;
    private int channelCount;
    /**
     * Static, so other classes can read it; set on player event 3, e.g. a bandwidth of 128 makes
     * it start with "[128:".
     */
    public static String streamInfo;
    /**
     * True while an error dialog waits for playback to stop; onDeclined clears it, and so does
     * onAccepted code 5 before leaving the player.
     */
    private boolean exitPending = false;
    /**
     * One-shot guards for each stream: startPending lets only the first start event stamp a time,
     * reportPending lets only one of the end or abort reports go out; resetState arms both again.
     */
    private boolean startPending = true;
    private boolean reportPending = true;
    /**
     * Event name to time in milliseconds as decimal text; addStreamStats adds the clip fields
     * before the table is sent.
     */
    private Hashtable stats = new Hashtable();
    /**
     * Kept by showNewVersionDialog so onAccepted codes 2 and 4 can resume the authorization path
     * with the same source.
     */
    private Object savedSource;
    private Object savedTarget;
    private ServiceRegistry registry = ServiceRegistry.getInstance();
    private Utils utils = null;
    /**
     * Object returned by the last sendMail; onResult reacts only to this exact object (identity
     * compare), so replies to older sends are ignored.
     */
    private Object lastResult;
    /**
     * True when the marker store for this MIDlet version is missing, which makes checkRecordStores
     * wipe the record stores.
     */
    private boolean sampleNeeded = true;
    /**
     * The two halves of the startup gate: channelsReady comes from onAuthResult, readyToDownload
     * from the record store checks; the home channel is requested only when both are set.
     */
    private boolean channelsReady;
    private boolean readyToDownload;
    /**
     * Message of the last playback TimeoutException, put into the mailed report of error type 2.
     */
    private String lastError = "";
    /**
     * Category picked by showError; it selects the message text and whether a help link is
     * offered.
     */
    private int errorType = 4;
    /**
     * Once set, showError sends no more event-5 reports; nothing in this class sets it back to
     * false.
     */
    private boolean errorLogged = false;
    private boolean hasHelpUrl = false;
    private String helpUrl;
    /**
     * URLs waiting for download: primary holds large home icons, secondary small icons of a
     * channel's video list, promo the apps-promo icons. Only element 0 of a queue is ever sent,
     * and it stays there until onFileEvent reports it.
     */
    private Vector pendingPrimary = new Vector(10, 8);
    private Vector pendingSecondary = new Vector(10, 8);
    private Vector pendingPromo = new Vector(10, 8);
    /**
     * Secondary thumbnail URLs in least-recently-used order, oldest at index 0; kept only when
     * useDefaultStore is false and trimmed to cacheLimit by processQueue.
     */
    private Vector cachedKeys = new Vector(10, 6);
    /**
     * Local keys of every primary and promo thumbnail seen; cleanupPrimaryRecords and
     * cleanupPromoRecords keep only the stores that belong to these keys.
     */
    private Vector primaryCacheIds = new Vector(9, 9);
    private Vector promoCacheIds = new Vector(9, 9);
    private Vector chanStoreKeys = new Vector(9, 9);
    /**
     * Stream URLs queued through playlist type 5; processQueue serves them before any thumbnail,
     * whatever the current screen.
     */
    private Vector pendingStreams = new Vector(10, 8);
    /**
     * Every URL queued as a stream; the thumbnail builders skip these so a stream is never fetched
     * as an image.
     */
    private Vector skipUrls = new Vector(9, 9);
    /**
     * True until enableCacheLimit runs; while true, secondary thumbnails are not tracked in
     * cachedKeys and nothing is evicted.
     */
    private boolean useDefaultStore = true;
    private int cacheLimit = 8;
    /**
     * Cap on chanStoreKeys; at the initial 0, every channel request is forced to noCache.
     */
    public int maxLinks = 0;
    /**
     * Stream URL to "value1##value2", written by onPlaylistEvent and removed when processQueue
     * sends that stream.
     */
    private Hashtable pendingMeta = new Hashtable();
    /**
     * When true, processQueue sends nothing; set by requestChannel, markBusy or when no queue fits
     * the current screen, cleared by onPlaylistEvent and tryAdvance.
     */
    private boolean processBlocked = false;
    /**
     * True while one download is in flight; cleared by onFileEvent or when queueing fails.
     */
    private boolean dispatching = false;
    private String wapTipsUrl;
    private String indexUrl;
    /**
     * Channel ids visited, newest last, with each id's CDN key in channelCdnKeys; requestChannel
     * pushes and trims it, popChannel walks back.
     */
    private Vector channelStack = new Vector();
    private Hashtable channelCdnKeys = new Hashtable();
    /**
     * Id of the channel requested last; only a reply with this id is shown in the video list.
     */
    private String currentChannel = null;
    /**
     * Replaced by the stored home channel id when authorization succeeds.
     */
    private String homeChannelId = "ac1914ec-43f0-46c8-9377-6ac2b7cedbe1";
    private String defaultChannelId = "defaultchannel";
    private String appsPromoId = "appspromo";
    private String defaultCdnKey;
    private String homeCdnKey;
    private String appsPromoCdnKey;
    /**
     * Stream URLs; an entry is dropped when its stream download completes.
     */
    private Vector deferredKeys = new Vector();
    /**
     * Stored by setRequestCode and returned unchanged by getCategory.
     */
    private int requestCode;

    public StreamPlayerController(AppController appController) {
        this.app = appController;
        try {
            // Registers this object for several of the data store's callbacks; a failure is
            // swallowed, leaving the controller without those callbacks.
            this.app.getDataStore().initStore(this, this, this, null, this.app.getMidlet());
        }
        catch (Exception exception) {
        }
    }

    public final boolean isAppsPromo() {
        return this.hasAppsPromo;
    }

    public final boolean hasDefaultChannelFlag() {
        return this.hasDefaultChannel;
    }

    /**
     * Cancelling also empties the secondary queue so no more icons are fetched for a list that was
     * abandoned.
     */
    public final void setCancelled(boolean cancelled) {
        if (cancelled) {
            this.pendingSecondary.removeAllElements();
        }
        this.cancelled = cancelled;
    }

    /**
     * A fresh table keeps timestamps of the previous stream out of the next stream's report.
     */
    private void resetState() {
        this.startPending = true;
        this.reportPending = true;
        this.stats = new Hashtable();
    }

    /**
     * Reacts to player events by id; ids not handled here, and a repeated start event, fall out of
     * the switch and do nothing.
     */
    public final void handleEvent(Object info, int eventId) {
        switch (eventId) {
            // Stream stopped before its end: the abort report goes out once, then the next screen
            // is the help page if asked for, a held-back error dialog, or what
            // handleStreamEnd(false) picks.
            case 2: {
                if (this.reportPending) {
                    // Time is stored as decimal milliseconds text, e.g. "1700000000000".
                    this.stats.put("stream_abort", "" + System.currentTimeMillis());
                    this.reportPending = false;
                    this.app.getState().sendEvent(4, StreamPlayerController.addStreamStats(this.stats, info), false);
                }
                this.tryAdvance();
                EventSender.getInstance().reset();
                this.resetState();
                if (PlayerCanvas.helpRequested) {
                    PlayerCanvas.helpRequested = false;
                    HelpScreen.returnFromPlayer = true;
                    HelpScreen helpScreen = new HelpScreen(null);
                    helpScreen.show();
                } else if (this.exitPending && this.dialog != null) {
                    this.dialog.show();
                    this.dialog = null;
                } else {
                    this.handleStreamEnd(false);
                }
                // Called again after the new screen is up, because tryAdvance decides by the
                // current screen which queue may continue.
                this.tryAdvance();
                return;
            }
            // Stream played to its end: shows a held-back error dialog or lets
            // handleStreamEnd(true) choose, then advances the queue under the new screen.
            case 10: {
                if (this.exitPending && this.dialog != null) {
                    this.dialog.show();
                    this.dialog = null;
                } else {
                    this.handleStreamEnd(true);
                }
                EventSender.getInstance().reset();
                this.tryAdvance();
                this.resetState();
                return;
            }
            // End report goes out once; the bandwidth read from the stream service also sets the
            // theme size class and the static streamInfo text.
            case 3: {
                if (this.reportPending) {
                    this.stats.put("stream_end", "" + System.currentTimeMillis());
                    this.reportPending = false;
                    this.app.getState().sendEvent(4, StreamPlayerController.addStreamStats(this.stats, info), false);
                }
                PlayerCanvas.starting = true;
                ProgressListener progressListener = (ProgressListener)this.registry.getService("StreamAppIntf");
                Theme.setSizeClass(progressListener.getBandwidth());
                streamInfo = "[" + progressListener.getBandwidth() + ":" + progressListener.getValue("video") + "]";
                return;
            }
            // Only the first start event after resetState stamps "stream_start".
            case 7: {
                if (!this.startPending) break;
                this.stats.put("stream_start", "" + System.currentTimeMillis());
                this.startPending = false;
                return;
            }
            case 1: {
                return;
            }
            // If the data store recognises this event data it is resent and nothing is shown;
            // otherwise the error is shown as non-fatal with a Back button.
            case 6: {
                if (this.app.getDataStore().hasEntry(info)) {
                    try {
                        this.app.getDataStore().resend(info);
                    }
                    catch (Exception exception) {
                        this.showError(false, exception);
                    }
                    return;
                }
                PlayerControl playerControl = (PlayerControl)this.registry.getService("MinezoPlayerIntf");
                if (!playerControl.isAvailable()) {
                    EventSender.getInstance().reset();
                }
                this.resetState();
                this.app.getDataStore();
                Exception exception = EventSender.getError(info);
                if (exception instanceof SecurityException) {
                    this.showError(true, exception);
                } else if (exception instanceof TimeoutException) {
                    // Kept so a later type-2 report can name the cause.
                    this.lastError = exception.getMessage();
                    this.showError(false, exception);
                } else if (exception instanceof RetryException) {
                    this.showError(false, exception);
                } else {
                    this.showError(false, exception);
                }
                return;
            }
            // Shown as fatal, so its dialog ends in the exit command.
            case 5: {
                this.resetState();
                this.app.getDataStore();
                this.showError(true, EventSender.getError(info));
            }
        }
    }

    /**
     * Chooses the screen after the player when PlayerCanvas.hideProgress is set: for a completed
     * stream with skipIntro, a dialog with code 10 (videos being saved) or code 9, which
     * onAccepted turns into VideoListScreen(1) or VideoListScreen(0); otherwise the list directly.
     * Both flags are cleared so the next stream starts clean. Without hideProgress the player's
     * previous screen is shown.
     */
    private final void handleStreamEnd(boolean completed) {
        if (PlayerCanvas.hideProgress) {
            if (completed) {
                PlayerCanvas.hideProgress = false;
                if (PlayerCanvas.skipIntro && this.app.getSettings().getSavingVideos().size() > 0) {
                    this.dialog = new ConfirmScreen("Information", "Please wait. We need to save more video before you can continue watching, Play again to watch more.", null, "Ok", this, 10);
                    if (this.app.isDevMode()) {
                        this.app.showCategories(this.dialog, 2);
                    }
                    this.dialog.show();
                } else if (PlayerCanvas.skipIntro) {
                    this.dialog = new ConfirmScreen("Information", "Please wait. We need to save more video before you can continue watching, Play again to watch more.", null, "Ok", this, 9);
                    if (this.app.isDevMode()) {
                        this.app.showCategories(this.dialog, 2);
                    }
                    this.dialog.show();
                } else {
                    VideoListScreen videoListScreen = new VideoListScreen(0, false);
                    videoListScreen.show();
                }
                PlayerCanvas.skipIntro = false;
                return;
            }
            PlayerCanvas.hideProgress = false;
            if (PlayerCanvas.skipIntro && this.app.getSettings().getSavingVideos().size() > 0) {
                VideoListScreen videoListScreen = new VideoListScreen(1, false);
                videoListScreen.show();
            } else {
                VideoListScreen videoListScreen = new VideoListScreen(0, false);
                videoListScreen.show();
            }
            PlayerCanvas.skipIntro = false;
        } else {
            ClipPlayerScreen.getPreviousScreen().show();
        }
    }

    /**
     * Back from the help page put up when the player was left through its help key
     * (HelpScreen.returnFromPlayer): goes where the aborted stream's end leads without it.
     */
    public final void goBack() {
        // Leaves as an uncompleted stream does, so no please-wait dialog is shown.
        this.handleStreamEnd(false);
    }

    /**
     * Sends through EventSender and returns its handle, or null if sending threw; the same value
     * is kept for onResult.
     */
    public final Object sendMail(String to, String subject, String body) {
        try {
            this.lastResult = EventSender.getInstance().send(to, subject, body);
        }
        catch (Exception exception) {
            this.lastResult = null;
        }
        return this.lastResult;
    }

    /**
     * Only the reply to the last send is passed on, and only when an ExitScreen is on screen; any
     * failure there is ignored.
     */
    public final void onResult(Object result) {
        if (this.lastResult == null || this.lastResult != result) {
            return;
        }
        try {
            BaseScreen baseScreen = UIManager.getCurrentScreen();
            if (baseScreen instanceof ExitScreen) {
                ((ExitScreen)baseScreen).onMailReplied();
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Code 1: onAccepted with it exits the app, while onDeclined with it shows the code-3 notice,
     * whose acceptance opens the upgrade page.
     */
    public final void showUpgradeRequired() {
        String string;
        PersistStore persistStore = (PersistStore)this.registry.getService("PersistHashIntf");
        // A message stored by the server replaces the built-in text.
        if ((string = persistStore.get("upgrademessage")) == null) {
            string = "Critical update available! \n\nYou need upgrade the application to continue using it.";
        }
        this.dialog = new ConfirmScreen("Upgrade app", string, "Upgrade", "Exit", this, 1);
        if (this.app.isDevMode()) {
            this.app.showCategories(this.dialog, 4);
        }
        this.dialog.show();
    }

    /**
     * Code 2: onAccepted restores the saved screen and resumes the startup path through
     * onAuthResult; onDeclined leads to the upgrade notice.
     */
    public final void showNewVersionDialog(Object source, Object target) {
        this.previousScreen = UIManager.getCurrentScreen();
        this.savedSource = source;
        this.savedTarget = target;
        PersistStore persistStore = (PersistStore)this.registry.getService("PersistHashIntf");
        String string = persistStore.get("upgrademessage");
        if (string == null) {
            string = "New version available! \n\nYou can upgrade the application to enjoy latest features & improvements.";
        }
        this.dialog = new ConfirmScreen("Upgrade app", string, "Upgrade", "Later", this, 2);
        if (this.app.isDevMode()) {
            this.app.showCategories(this.dialog, 4);
        }
        this.dialog.show();
    }

    /**
     * Result 4 is the failure path; any other result is success, which reads the server settings
     * into the session, ads and channel ids, then opens the auth half of the startup gate.
     */
    public final void onAuthResult(Object source, int result, Exception exception) {
        String string;
        Hashtable hashtable;
        if (4 == result) {
            // A source the data store knows is simply authorized again, without an error.
            if (this.app.getDataStore().hasEntry(source)) {
                try {
                    this.app.getDataStore().authorize(source);
                }
                catch (Exception exception2) {
                }
                return;
            }
            hashtable = new Hashtable();
            hashtable.put("reason", "" + exception.toString());
            this.app.getState().sendEvent(6, hashtable, false);
            // The "appauth-excn" marker lets showError pick the permission message for a
            // SecurityException and the network message otherwise.
            if (exception instanceof SecurityException) {
                this.showError(true, new SecurityException("appauth-excn"));
            } else {
                this.showError(true, new ConnectionNotFoundException("appauth-excn"));
            }
            return;
        }
        try {
            this.app.showStatus(40, "Authorized!");
            PersistStore persistStore = (PersistStore)this.registry.getService("PersistHashIntf");
            try {
                // The second key is read only when the first is absent.
                this.homeChannelId = persistStore.get("homechid");
                if (this.homeChannelId == null) {
                    this.homeChannelId = persistStore.get("homechid2");
                }
                this.homeCdnKey = persistStore.get("homechid.cdnkey");
                if (this.homeCdnKey == null) {
                    // Any channel without its own CDN key uses the EventSender default.
                    this.homeCdnKey = EventSender.getInstance().getCdnKey();
                }
                // The default channel is used only when the key exists, which also sets the flag
                // that playChannel checks.
                if (persistStore.get("defaultchannel") != null) {
                    this.hasDefaultChannel = true;
                    this.defaultChannelId = persistStore.get("defaultchannel");
                    if (this.defaultChannelId == null) {
                        this.defaultChannelId = persistStore.get("defchid");
                    }
                    this.defaultCdnKey = persistStore.get("defaultchannel.cdnkey");
                    if (this.defaultCdnKey == null) {
                        this.defaultCdnKey = EventSender.getInstance().getCdnKey();
                    }
                }
                if (persistStore.get("appspromo") != null) {
                    this.hasAppsPromo = true;
                    this.appsPromoId = persistStore.get("appspromo");
                    this.appsPromoCdnKey = persistStore.get("appspromo.cdnkey");
                    if (this.appsPromoCdnKey == null) {
                        this.appsPromoCdnKey = EventSender.getInstance().getCdnKey();
                    }
                }
            }
            catch (Exception exception2) {
            }
            try {
                this.indexUrl = this.app.getDataStore().getBaseUrl();
                // E.g. base "B" on a 240x320 screen gives "B_240x320/index.xhtml", the help page
                // offered for error types 0 and 5.
                this.indexUrl = this.indexUrl + "_" + UIManager.getCurrentScreen().getScreenWidth() + "x" + UIManager.getCurrentScreen().getScreenHeight() + "/index.xhtml";
                this.wapTipsUrl = persistStore.get("wap-networktips-url");
            }
            catch (Exception exception2) {
            }
            if ((string = persistStore.get("city")) != null) {
                this.app.getSession().setCity(string);
            }
            if ((string = persistStore.get("country")) != null) {
                this.app.getSession().setLocation(string);
            }
            if ((string = persistStore.get("ccode")) != null) {
                this.app.getSession().setCountryCode(string);
            }
            if ((string = persistStore.get("smartplaymintime")) != null) {
                this.app.getSession().setSmartPlayMinTime(string);
            }
            // Either way UsageTracker.timestamp becomes the device's current time.
            if (persistStore.get("timemsec") != null) {
                this.app.getSession();
                string = persistStore.get("timemsec");
                UsageTracker.timestamp = System.currentTimeMillis();
                try {
                    long l = Long.parseLong(string);
                }
                catch (Exception exception3) {
                    long l = UsageTracker.timestamp;
                }
            } else {
                this.app.getSession();
                string = persistStore.get("time");
                UsageTracker.timestamp = System.currentTimeMillis();
                try {
                    long l = ActionRequest.parseTime(string);
                }
                catch (Exception exception4) {
                    long l = UsageTracker.timestamp;
                }
            }
            // The server's ad settings: the list slots, the interstitials at start and exit, the
            // percentage of ads asked for by slot (the rest come from a rotation of "ads.rotation"
            // ads), how long a shown ad is kept, and the events it wants (ad tracking among them).
            AdManager.topSlotEnabled = "true".equals(persistStore.get("ads.top"));
            AdManager.bottomSlotEnabled = "true".equals(persistStore.get("ads.bottom"));
            AdManager.randomSlotEnabled = "true".equals(persistStore.get("ads.random"));
            AdManager.interstitialEnabled = "true".equals(persistStore.get("ads.start"));
            AdManager.debugEnabled = "true".equals(persistStore.get("ads.exit"));
            // A value that is not a number makes parseInt throw into the outer catch, skipping the
            // remaining ad and event settings while startup still continues below.
            if ((string = persistStore.get("ads.fill")) != null) {
                AdManager.getInstance().setFillPercent(Integer.parseInt(string));
            }
            if ((string = persistStore.get("ads.rotation")) != null) {
                AdManager.getInstance().setSlotCount(Integer.parseInt(string));
            }
            // Only a present value turns expiry on; the number is in milliseconds.
            if ((string = persistStore.get("ads.expiry")) != null) {
                AdManager.expiryEnabled = true;
                AdManager.cacheExpiryMillis = Integer.parseInt(string);
            }
            if ((string = persistStore.get("events")) != null) {
                new PlaybackReport(50).setFilter(string);
            }
        }
        catch (Exception exception5) {
        }
        // Reached even when reading settings failed, so startup always moves on.
        this.channelsReady = true;
        this.app.showStatus(60, "Downloading channels...");
        this.startDownloadIfReady();
    }

    /**
     * Runs the home channel request once both gates are open, in either order; clearing both flags
     * stops a second request until both are set again.
     */
    private void startDownloadIfReady() {
        if (this.channelsReady && this.readyToDownload) {
            this.channelsReady = false;
            this.readyToDownload = false;
            try {
                this.requestChannel(this.homeChannelId, null, true, this.homeCdnKey);
            }
            catch (Exception exception) {
                // A failed home channel request is fatal, since nothing can be shown without it.
                this.showError(true, exception);
            }
        }
    }

    /**
     * On the first run of each MIDlet version, deletes every record store except four kept
     * prefixes and writes a marker store; later runs only remove stores with the old prefixes.
     * Both paths open the record-store half of the startup gate.
     */
    public final void checkRecordStores() {
        DefaultBookmarkStore defaultBookmarkStore;
        String[] stringArray = RecordStore.listRecordStores();
        // No stores at all means nothing to clean.
        if (stringArray == null) {
            this.readyToDownload = true;
            this.startDownloadIfReady();
            return;
        }
        // E.g. version "1.2" gives the marker name "newsamplefile1.2", so a new version wipes
        // again.
        String string = "newsamplefile" + this.app.getMidlet().getAppProperty("MIDlet-Version");
        try {
            if (DefaultBookmarkStore.exists(string)) {
                this.sampleNeeded = false;
            } else {
                this.sampleNeeded = true;
            }
        }
        catch (Exception exception) {
            // If the check itself fails, the stores are wiped as on a first run.
            this.sampleNeeded = true;
        }
        if (this.sampleNeeded) {
            for (int j = 0; j < stringArray.length; ++j) {
                // Stores with these four prefixes survive the wipe.
                if (stringArray[j].startsWith("appusage") || stringArray[j].startsWith("event") || stringArray[j].startsWith("jigseehash") || stringArray[j].startsWith("jighistory")) continue;
                try {
                    RecordStore.deleteRecordStore(stringArray[j]);
                }
                catch (Exception exception) {
                }
            }
            try {
                defaultBookmarkStore = new DefaultBookmarkStore();
                defaultBookmarkStore.open(string);
                // Creating the marker makes the next start of this version skip the wipe; a
                // failure here only means the wipe runs again.
                defaultBookmarkStore.put("isClean", "true");
            }
            catch (Exception exception) {
            }
        } else {
            this.deleteOldRecords();
        }
        this.readyToDownload = true;
        this.startDownloadIfReady();
    }

    /**
     * Deletes every store whose name starts with one of the listed prefixes; delete failures are
     * skipped one store at a time.
     */
    public final void deleteOldRecords() {
        String[] stringArray = RecordStore.listRecordStores();
        if (stringArray == null) {
            // Also opens the gate here, since a null list returns before checkRecordStores' own
            // gate call.
            this.readyToDownload = true;
            this.startDownloadIfReady();
            return;
        }
        String[] records = new String[]{"tcehmapn", "tcelmipp", "taedmsp"};
        for (int j = 0; j < records.length; ++j) {
            String recordName = records[j];
            for (int i = 0; i < stringArray.length; ++i) {
                String recordToDelete = stringArray[i];
                if (recordToDelete == null || !recordToDelete.startsWith(recordName)) continue;
                try {
                    RecordStore.deleteRecordStore(recordToDelete);
                    continue;
                }
                catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Result 2 is the failure path; any other result starts the connect task and asks for
     * authorization, whose answer arrives in onAuthResult.
     */
    public final void onSyncResult(Object source, int result, Exception exception) {
        try {
            if (2 == result) {
                if (this.app.getDataStore().hasEntry(source)) {
                    // A source the data store knows is dismissed quietly instead of showing an
                    // error.
                    this.app.getDataStore().dismiss(source);
                } else if (exception instanceof SecurityException) {
                    this.showError(true, new SecurityException("appsync-excn"));
                } else {
                    this.showError(true, new ConnectionNotFoundException("appsync-excn"));
                }
                return;
            }
            this.app.showStatus(20, "Connected!");
            // ConnectTask runs on its own thread while authorization goes on here.
            new Thread(new ConnectTask(this)).start();
            try {
                this.app.showStatus(40, "Authorizing...");
                // A short pause after the status update, before authorization starts.
                Thread.sleep(100L);
            }
            catch (Exception exception2) {
            }
            try {
                this.app.getDataStore().authorize(null);
            }
            catch (Exception exception2) {
            }
        }
        catch (Exception e) {
            this.showError(true, e);
        }
    }

    public final void setChannelCount(int count) {
        this.channelCount = count;
    }

    public final int getChannelCount() {
        return this.channelCount;
    }

    /**
     * After the home feed arrives: sets up the screens, then fetches the default channel, else the
     * apps-promo channel, else queues the home icons at once. The other branches reach the same
     * dispatch from onChannelEvent once their replies arrive.
     */
    private void playChannel(boolean showHome) {
        this.app.initScreens(showHome);
        if (showHome) {
            // Clears the status only when home is shown right away; with interstitials on, the
            // status stays for the loading step.
            this.app.clearStatus();
        }
        if (this.hasDefaultChannel) {
            try {
                this.requestChannel(this.defaultChannelId, null, true, this.defaultCdnKey);
            }
            catch (Exception exception) {
            }
        } else if (this.hasAppsPromo) {
            try {
                this.requestChannel(this.appsPromoId, null, true, this.appsPromoCdnKey);
            }
            catch (Exception exception) {
            }
        } else {
            this.app.setCurrentTab(0);
            this.dispatchList(this.app.getHomeFeed(), 0);
        }
    }

    /**
     * Code 1 delivers a channel feed, matched by id (case-insensitive) to home, default, apps
     * promo or the channel requested last; code 2 asks for the channel again with its CDN key. A
     * cancelled request drops the reply and clears the flag.
     */
    public final void onChannelEvent(Object channel, int code, String channelId, Object data) {
        String string2;
        FeedData feedData;
        if (this.cancelled) {
            this.setCancelled(false);
            return;
        }
        switch (code) {
            case 1: {
                feedData = (FeedData)data;
                string2 = "" + this.app.getDataStore().getChannelId(channel);
                if (string2.equalsIgnoreCase(this.homeChannelId)) {
                    this.app.setHomeFeed(feedData);
                    // With start interstitials on, playChannel(false) leaves the home screen for
                    // later and keeps a loading status.
                    if (AdManager.interstitialEnabled) {
                        this.playChannel(false);
                        this.app.showStatus(80, "Loading Data");
                    } else {
                        this.playChannel(true);
                        this.app.showStatus(80, "Starting...");
                    }
                } else if (string2.equalsIgnoreCase(this.defaultChannelId)) {
                    // The default feed is stored either way; with apps promo the chain goes on to
                    // the promo channel before home icons are queued.
                    if (this.hasAppsPromo) {
                        this.app.setDefaultChannelFeed(feedData);
                        this.app.getChannelView().reset();
                        try {
                            this.requestChannel(this.appsPromoId, null, true, this.appsPromoCdnKey);
                        }
                        catch (Exception exception) {
                        }
                    } else {
                        this.app.setDefaultChannelFeed(feedData);
                        this.app.getChannelView().reset();
                        this.app.setCurrentTab(0);
                        this.dispatchList(this.app.getHomeFeed(), 0);
                    }
                } else if (string2.equalsIgnoreCase(this.appsPromoId)) {
                    // Last link of the startup chain: home icons are queued as type 0 and promo
                    // icons as type 4.
                    this.app.setAppsPromoFeed(feedData);
                    this.app.peekExtrasScreen().setFeed(feedData);
                    this.app.setCurrentTab(0);
                    this.dispatchList(this.app.getHomeFeed(), 0);
                    this.dispatchList(this.app.getAppsPromoFeed(), 4);
                } else if (string2.equalsIgnoreCase(this.currentChannel)) {
                    Theme.setTitle(null);
                    if (this.cancelled) {
                        this.setCancelled(false);
                        return;
                    }
                    try {
                        // The "app.opaque" value is passed as text, so an absent value arrives as
                        // "null".
                        this.app.getVideoList().showChannels(feedData, "" + ((Hashtable)channel).get("app.opaque"));
                        this.dispatchList(feedData, 1);
                    }
                    catch (Exception exception) {
                    }
                    if (this.cancelled) {
                        this.setCancelled(false);
                        return;
                    }
                } else if (this.cancelled) {
                    this.setCancelled(false);
                    return;
                }
                break;
            }
            // The data store must know this channel; an unknown one is shown as a non-fatal error.
            case 2: {
                if (!this.app.getDataStore().hasEntry(channel)) {
                    this.showError(false, new Exception("ch-rsp-excn"));
                    return;
                }
                try {
                    string2 = (String)((Hashtable)channel).get("cdnkey");
                    if (string2 == null) {
                        string2 = EventSender.getInstance().getCdnKey();
                    }
                    try {
                        // "" + null gives "null", so a missing header means a cached request.
                        String noCache = "" + ((Hashtable)channel).get("x-no-cache");
                        if (noCache != null && noCache.equals("true")) {
                            this.requestChannel(channelId, channel, true, string2);
                            return;
                        }
                        this.requestChannel(channelId, channel, false, string2);
                        return;
                    }
                    catch (Exception exception) {
                        this.requestChannel(channelId, channel, false, string2);
                        return;
                    }
                }
                catch (Exception exception) {
                    this.showError(false, exception);
                    return;
                }
            }
        }
        // Reached only after code 1 and unknown codes; the early returns above keep the flag as it
        // was.
        this.setCancelled(false);
    }

    /**
     * Classifies the exception into errorType, builds the matching message and help link, and
     * makes a dialog: fatal ones end in code 6 (exit), others in code 5 (back), with "More" only
     * when a help link exists. During playback the dialog is held back and exitPending set instead
     * of showing it.
     */
    private final void showError(boolean fatal, Exception exception) {
        // Replaced unless an "Error!" screen is showing and a screen is already saved, so Back
        // from stacked errors goes to the screen before the first one.
        if (this.previousScreen == null || UIManager.getCurrentScreen().getTitle() == null || !UIManager.getCurrentScreen().getTitle().equalsIgnoreCase("Error!")) {
            this.previousScreen = UIManager.getCurrentScreen();
        }
        this.helpUrl = null;
        this.hasHelpUrl = false;
        this.errorType = 4;
        if (exception == null) {
            // A null exception gets the generic message of type 4.
            exception = new Exception("NULL");
            this.errorType = 4;
        } else {
            Hashtable hashtable;
            if (exception instanceof ConnectionNotFoundException) {
                this.errorType = 1;
            } else if (exception instanceof StorageFullException || "storage full".equalsIgnoreCase(exception.getMessage()) || "no space on drive".equalsIgnoreCase(exception.getMessage())) {
                this.errorType = 6;
                if (!this.errorLogged) {
                    hashtable = new Hashtable();
                    hashtable.put("reason", "" + exception.toString());
                    hashtable.put("msg", "" + exception.getMessage());
                    this.app.getState().sendEvent(5, hashtable, false);
                    this.errorLogged = true;
                }
            } else if (exception instanceof TimeoutException) {
                // A timeout keeps type 4, the generic message, and is only reported.
                if (!this.errorLogged) {
                    hashtable = new Hashtable();
                    hashtable.put("reason", "" + exception.toString());
                    hashtable.put("msg", "" + exception.getMessage());
                    this.app.getState().sendEvent(5, hashtable, false);
                    this.errorLogged = true;
                }
            } else if (exception instanceof RetryException) {
                // One specific message means a saved video is missing (type 7); other retries get
                // the permission message (type 5).
                this.errorType = "MinezoFileNotFoundException".equalsIgnoreCase(exception.getMessage()) ? 7 : 5;
                if (!this.errorLogged) {
                    hashtable = new Hashtable();
                    hashtable.put("reason", "" + exception.toString());
                    hashtable.put("msg", "" + exception.getMessage());
                    this.app.getState().sendEvent(5, hashtable, false);
                    this.errorLogged = true;
                }
            } else if (exception instanceof SecurityException) {
                String message = exception.getMessage();
                // A SecurityException carrying a startup marker means network access was refused
                // (type 0); any other means data access was refused (type 5).
                this.errorType = "appsync-excn".equals(message) || "appauth-excn".equals(message) ? 0 : 5;
            } else if ("appsync-excn".equalsIgnoreCase(exception.getMessage()) || "appauth-excn".equalsIgnoreCase(exception.getMessage())) {
                this.errorType = 3;
            }
        }
        // This message gets no dialog at all, though the type above is already set.
        if ("File is used by other application".equalsIgnoreCase(exception.getMessage())) {
            return;
        }
        try {
            this.app.getDataStore().prepareStorage();
        }
        catch (Exception exception2) {
        }
        StringBuffer stringBuffer = new StringBuffer();
        switch (this.errorType) {
            case 0: {
                stringBuffer.append(" requires to access the Internet to stream videos.\n\nPlease exit and restart the application. Select \"allow\" when prompted on Internet access, or modify the application access settings to always allow Streamly to connect to the Internet.;");
                if (this.indexUrl != null) {
                    this.helpUrl = this.indexUrl;
                    this.hasHelpUrl = true;
                    stringBuffer.append("\nSelect 'More' to read instructions.");
                }
                break;
            }
            case 3: 
            case 1: {
                stringBuffer.append("Please verify that the 'Internet Settings' or 'Access Point Settings' on your phone are set correctly to access the network.");
                // getHelpUrl never returns null, so types 1 and 3 always offer the help link.
                if (this.getHelpUrl() != null) {
                    this.helpUrl = this.getHelpUrl();
                    this.hasHelpUrl = true;
                    stringBuffer.append("\nSelect 'More' to read instructions.");
                }
                break;
            }
            case 2: {
                // Mails a report with the player log, instance id, the last timeout message and
                // the exception; a send failure still leaves the dialog.
                StringBuffer log = new StringBuffer();
                EventSender eventSender = EventSender.getInstance();
                log.append(eventSender.getLog().toString());
                stringBuffer.append("Could not play video. \n\nStreamlywill now retry with alternate settings.");
                String report = "\nError : " + this.lastError + "\n\nVideo Encoding Error:\n\n" + log.toString() + "\n\nInstance" + "\t: " + EventSender.getInstanceId() + "\n\nUser Message" + "\t: " + stringBuffer + "\n\nError Message" + "\t: " + exception.getMessage() + "\n\nException" + "\t: " + exception;
                try {
                    eventSender.send("logs@mail.example", "\nPlay Failed, reason: " + this.lastError + "\nInstance: " + EventSender.getInstanceId(), report);
                }
                catch (Exception exception2) {
                }
                break;
            }
            case 5: {
                stringBuffer.append("Please change the \"read user data\" and \"edit user data\" data access settings for Streamly to \"always allow\". Data Access Settings for your device may be available via the options menu while browsing applications, or via the application manager.");
                if (this.indexUrl != null) {
                    this.helpUrl = this.indexUrl;
                    this.hasHelpUrl = true;
                    stringBuffer.append("\nSelect 'More' to read instructions.");
                }
                break;
            }
            case 6: {
                // Resets the sender before asking the user to free memory.
                EventSender.getInstance().reset();
                stringBuffer.append("Phone Memory Full! \n\nPlease delete some files and try again.");
                break;
            }
            case 7: {
                stringBuffer.append("Saved video is not accessible or has been deleted from SD memory card.");
                break;
            }
            default: {
                stringBuffer.append("This service is experiencing a problem. \n\nPlease try again later \n\nThank you!");
            }
        }
        // The command code and "More" button chosen here tell onAccepted and onDeclined how to
        // react.
        if (fatal) {
            if (this.hasHelpUrl) {
                this.dialog = new ConfirmScreen("Error!", new String(stringBuffer), "More", "Exit", this, 6);
                if (this.app.isDevMode()) {
                    this.app.showCategories(this.dialog, 4);
                }
            } else {
                this.dialog = new ConfirmScreen("Error!", new String(stringBuffer), null, "Exit", this, 6);
                if (this.app.isDevMode()) {
                    this.app.showCategories(this.dialog, 3);
                }
            }
        } else if (this.hasHelpUrl) {
            this.dialog = new ConfirmScreen("Error!", new String(stringBuffer), "More", "Back", this, 5);
            if (this.app.isDevMode()) {
                this.app.showCategories(this.dialog, 4);
            }
        } else {
            this.dialog = new ConfirmScreen("Error!", new String(stringBuffer), null, "Back", this, 5);
            if (this.app.isDevMode()) {
                this.app.showCategories(this.dialog, 3);
            }
        }
        // While the player is up the dialog is held; handleEvent shows it when the stream stops.
        PlayerControl playerControl = (PlayerControl)this.registry.getService("MinezoPlayerIntf");
        if (playerControl.isAvailable()) {
            this.exitPending = true;
            return;
        }
        this.dialog.show();
    }

    /**
     * Only clears a pending cancel; otherwise does nothing.
     */
    public final void onCancel() {
        if (this.cancelled) {
            this.setCancelled(false);
            return;
        }
    }

    /**
     * Collects each item's "thumb", turning relative paths into full paths at the large icon size
     * for n 0 and the small size otherwise. Nulls and repeats are left out, keeping first-seen
     * order; e.g. thumbs "a", "a", "b" give ["a", "b"].
     */
    private static String[] collectThumbUrls(FeedData feedData, int n) {
        Enumeration enumeration = feedData.getItems().elements();
        Vector vector = new Vector();
        while (enumeration.hasMoreElements()) {
            Hashtable hashtable = (Hashtable)enumeration.nextElement();
            String string = (String)hashtable.get("thumb");
            if (string != null && !string.startsWith("http://") && !string.startsWith("https://") && !string.startsWith("res://")) {
                string = n == 0 ? EventSender.getInstance().buildThumbPath(hashtable, ImageLoader.getLargeIconSize()) : EventSender.getInstance().buildThumbPath(hashtable, ImageLoader.getSmallIconSize());
            }
            if (string == null || vector.contains(string)) continue;
            vector.addElement(string);
        }
        String[] thumbUrls = new String[vector.size()];
        vector.copyInto(thumbUrls);
        return thumbUrls;
    }

    /**
     * Queues large icons for home: each URL's local key is recorded for cleanupPrimaryRecords, and
     * the URL is queued unless already stored, built in, queued before or a stream URL.
     */
    private final void buildPrimaryThumbs(FeedData feedData) {
        String[] thumbUrls = StreamPlayerController.collectThumbUrls(feedData, 0);
        try {
            // the utilities service is looked up under this literal key
            this.utils = (Utils)this.registry.getService("UtilsIntf.class.getName()");
            BandwidthChecker checker = this.utils.getChecker();
            for (int j = 0; j < thumbUrls.length; ++j) {
                String string;
                if (this.skipUrls.contains(thumbUrls[j])) continue;
                String localKey = ImageLoader.getImagePath(thumbUrls[j], 1);
                if (!this.primaryCacheIds.contains(localKey)) {
                    this.primaryCacheIds.addElement(localKey);
                }
                // Skips an icon already stored, built in, or already waiting in the queue.
                if (checker.exists(localKey) || localKey.startsWith("res://") || this.pendingPrimary.contains(string = thumbUrls[j])) continue;
                this.pendingPrimary.addElement(string);
            }
        }
        catch (Exception exception) {
        }
        this.processQueue();
    }

    /**
     * Queues a channel's small icons afresh, dropping those of any earlier list. With
     * useDefaultStore off, each seen URL moves to the newest end of cachedKeys so eviction spares
     * what is on screen.
     */
    private final void buildSecondaryThumbs(FeedData feedData) {
        this.pendingSecondary.removeAllElements();
        String[] thumbUrls = StreamPlayerController.collectThumbUrls(feedData, 1);
        try {
            this.utils = (Utils)this.registry.getService("UtilsIntf.class.getName()");
            BandwidthChecker checker = this.utils.getChecker();
            for (int j = 0; j < thumbUrls.length; ++j) {
                if (this.skipUrls.contains(thumbUrls[j])) continue;
                // An icon already stored needs no download; outside default-store mode it is only
                // moved to the end of cachedKeys as most recently used.
                if (checker.exists(ImageLoader.getImagePath(thumbUrls[j], 0))) {
                    if (this.useDefaultStore) continue;
                    this.cachedKeys.removeElement(thumbUrls[j]);
                    this.cachedKeys.addElement(thumbUrls[j]);
                    continue;
                }
                if (thumbUrls[j] == null || thumbUrls[j].startsWith("res://")) continue;
                if (!this.pendingSecondary.contains(thumbUrls[j])) {
                    this.pendingSecondary.addElement(thumbUrls[j]);
                }
                // Queued icons enter cachedKeys only outside default-store mode, and only once.
                if (this.useDefaultStore || this.cachedKeys.contains(thumbUrls[j])) continue;
                this.cachedKeys.addElement(thumbUrls[j]);
            }
        }
        catch (Exception exception) {
        }
        this.processQueue();
    }

    /**
     * Queues apps-promo icons like buildPrimaryThumbs, with their own local key type and record
     * list; does nothing when no apps-promo channel was configured.
     */
    private final void buildPromoThumbs(FeedData feedData) {
        String string;
        if (!this.hasAppsPromo) {
            return;
        }
        String[] thumbUrls = StreamPlayerController.collectThumbUrls(feedData, 1);
        try {
            this.utils = (Utils)this.registry.getService("UtilsIntf.class.getName()");
            BandwidthChecker checker = this.utils.getChecker();
            for (int j = 0; j < thumbUrls.length; ++j) {
                if (this.skipUrls.contains(thumbUrls[j])) continue;
                String localKey = ImageLoader.getImagePath(thumbUrls[j], 2);
                if (!this.promoCacheIds.contains(localKey)) {
                    this.promoCacheIds.addElement(localKey);
                }
                if (checker.exists(localKey) || localKey.startsWith("res://") || this.pendingPromo.contains(string = thumbUrls[j])) continue;
                this.pendingPromo.addElement(string);
            }
        }
        catch (Exception exception) {
        }
        this.processQueue();
    }

    /**
     * Feeds a new list into its queue by type: 0 home icons, 1 video list icons, 4 promo icons, 5
     * a single stream URL with its two metadata values. Any new list lifts a block on the queue
     * first.
     */
    public final void onPlaylistEvent(FeedData feedData, int listType, String url, String value1, String value2) {
        this.processBlocked = false;
        switch (listType) {
            case 0: {
                this.buildPrimaryThumbs(feedData);
                break;
            }
            case 1: {
                this.pendingSecondary.removeAllElements();
                this.buildSecondaryThumbs(feedData);
                break;
            }
            case 4: {
                this.buildPromoThumbs(feedData);
                break;
            }
            case 5: {
                // E.g. values "a" and "b" are stored as "a##b"; processQueue splits them back at
                // the first "##".
                this.pendingMeta.put(url, value1 + "##" + value2);
                this.queueStream(url);
            }
        }
    }

    /**
     * The URL and metadata arguments are only used for type 5, so list types pass nulls.
     */
    private void dispatchList(FeedData feedData, int listType) {
        this.onPlaylistEvent(feedData, listType, null, null, null);
    }

    /**
     * Picks the alternate checker in default-store mode and the main one otherwise, and marks the
     * path as used before returning it. Eviction only runs with default-store mode off, so there
     * it always gets the main checker.
     */
    private final BandwidthChecker getCheckerFor(String string) {
        Utils service = (Utils)ServiceRegistry.getInstance().getService("UtilsIntf.class.getName()");
        BandwidthChecker bandwidthChecker = service.getChecker();
        if (this.useDefaultStore) {
            bandwidthChecker = service.getAltChecker();
        }
        try {
            bandwidthChecker.markUsed(string);
        }
        catch (Exception exception) {
        }
        return bandwidthChecker;
    }

    /**
     * Stops processQueue from sending until tryAdvance or a new list lifts the block.
     */
    public final void markBusy() {
        this.processBlocked = true;
    }

    /**
     * Restarts the queue after the screen changes: promo icons continue on the channel list, and
     * home or video list icons continue when their screen shows. With nothing to send there,
     * background saving may resume through checkSync.
     */
    public final void tryAdvance() {
        Theme.setTitle(null);
        if (!this.pendingPromo.isEmpty() && UIManager.getCurrentScreen() instanceof ChannelListScreen && this.hasAppsPromo) {
            this.processBlocked = false;
            this.processQueue();
            return;
        }
        // Primary empty, and secondary either empty or its screen not showing: nothing can be sent
        // now.
        if (this.pendingPrimary.isEmpty() && (this.pendingSecondary.isEmpty() || !(UIManager.getCurrentScreen() instanceof HomeScreen) && !(UIManager.getCurrentScreen() instanceof ChannelVideoListScreen))) {
            if (!this.app.isReady()) {
                this.checkSync();
            }
            return;
        }
        this.processBlocked = false;
        this.processQueue();
    }

    /**
     * Sends at most one download per call, after evicting old cached icons. Streams come first
     * whatever the screen; then home icons on home-like screens, video list icons on the list
     * screens, then promo icons; the URL stays in its queue until onFileEvent reports it.
     */
    private void processQueue() {
        try {
            // Foreground work first pauses background saving (see ensureSession).
            this.ensureSession();
        }
        catch (Exception exception) {
        }
        // One download at a time: a second call while one is in flight sends nothing.
        if (this.dispatching) {
            return;
        }
        if (this.processBlocked) {
            return;
        }
        BaseScreen baseScreen = UIManager.getCurrentScreen();
        try {
            // With no icons left, background saving may resume.
            if (this.pendingSecondary.isEmpty() && this.pendingPrimary.isEmpty()) {
                this.checkSync();
            }
            // evict the oldest cached thumbnails beyond the cache limit
            if (!this.useDefaultStore && this.pendingSecondary.isEmpty() && this.cachedKeys.size() > this.cacheLimit) {
                // E.g. 18 keys with the limit of 16 deletes the two oldest files and their
                // entries.
                while (this.cachedKeys.size() > this.cacheLimit) {
                    String string = (String)this.cachedKeys.elementAt(0);
                    if (!string.startsWith("rms://") || !string.startsWith("mem://")) {
                        string = ImageLoader.getImagePath(string, 0);
                    }
                    BandwidthChecker bandwidthChecker = this.getCheckerFor(string);
                    try {
                        bandwidthChecker.delete(string);
                    }
                    catch (Exception exception) {
                    }
                    this.cachedKeys.removeElementAt(0);
                }
            }
        }
        catch (Exception exception) {
        }
        try {
            String url = "";
            String localKey = "";
            boolean isStream = false;
            String value1 = null;
            String value2 = null;
            // Streams are served first, with their metadata.
            if (!this.pendingStreams.isEmpty()) {
                url = (String)this.pendingStreams.elementAt(0);
                localKey = ImageLoader.getImagePath(url, 3);
                // Removing the metadata means it is passed with this send only.
                String meta = (String)this.pendingMeta.remove(url);
                int separator = -1;
                // E.g. "a##b" gives value1 "a" and value2 "b"; without "##" both stay null.
                if (meta != null && (separator = meta.indexOf("##")) != -1) {
                    try {
                        value1 = meta.substring(0, separator);
                        value2 = meta.substring(separator + 2);
                    }
                    catch (Exception exception) {
                    }
                }
                isStream = true;
            } else if (!this.pendingPrimary.isEmpty() && (baseScreen instanceof HomeScreen || baseScreen instanceof ChannelInfoScreen || baseScreen instanceof DefaultChannelScreen || baseScreen instanceof AdSplashScreen)) {
                url = (String)this.pendingPrimary.elementAt(0);
                localKey = ImageLoader.getImagePath(url, 1);
            } else if (!this.pendingSecondary.isEmpty() && (baseScreen instanceof ChannelVideoListScreen || baseScreen instanceof ChannelInfoScreen)) {
                url = (String)this.pendingSecondary.elementAt(0);
                localKey = ImageLoader.getImagePath(url, 0);
            } else if (!this.pendingPromo.isEmpty()) {
                if (this.hasAppsPromo && (baseScreen instanceof HomeScreen || baseScreen instanceof ChannelInfoScreen || baseScreen instanceof ChannelListScreen || baseScreen instanceof DefaultChannelScreen)) {
                    url = (String)this.pendingPromo.elementAt(0);
                    localKey = ImageLoader.getImagePath(url, 2);
                } else {
                    // Promo icons wait (and the queue blocks) unless apps promo is on and a screen
                    // showing them is up.
                    this.processBlocked = true;
                }
            } else {
                // Nothing fits the current screen, so the queue blocks until tryAdvance or a new
                // list.
                this.processBlocked = true;
            }
            // Nothing chosen leaves url empty, so no download starts.
            if (url != null && url.length() > 0) {
                try {
                    this.dispatching = true;
                    if (isStream) {
                        this.app.getDataStore().queueDownloadWithMeta(url, localKey, value1, value2);
                    } else {
                        this.app.getDataStore().queueDownload(url, localKey);
                    }
                }
                catch (Exception exception) {
                    // nothing is in flight, so no onFileEvent will clear the flag
                    this.dispatching = false;
                }
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Matches a finished download to its queue by the URL in "event-data-1" and hands the local
     * file in "localurl" to the screen showing it, then sends the next download. An unmatched URL
     * changes no queue.
     */
    public final void onFileEvent(Object info) {
        this.dispatching = false;
        try {
            String url = (String)((Hashtable)info).get("event-data-1");
            String localKey = (String)((Hashtable)info).get("localurl");
            if (this.pendingStreams.contains(url)) {
                this.pendingStreams.removeElement(url);
                if (this.deferredKeys.contains(url)) {
                    this.deferredKeys.removeElement(url);
                }
                // Streams are removed by value, since a stream may finish while others are queued.
                AdManager.getInstance().onFileSaved(url);
            } else if (this.pendingPrimary.contains(url)) {
                this.app.peekHomeScreen().applyThumbnail(localKey);
                if (this.app.getChannelView() != null) {
                    // The default channel's tiles are queued with Home's (DefaultChannelScreen.reset).
                    this.app.getChannelView().applyThumbnail(localKey);
                }
                // Only the head of a queue is ever sent, so the finished URL is at index 0.
                this.pendingPrimary.removeElementAt(0);
            } else if (this.pendingSecondary.contains(url)) {
                this.app.getVideoList().applyThumbnail(localKey);
                this.pendingSecondary.removeElementAt(0);
            } else if (this.pendingPromo.contains(url) && this.hasAppsPromo) {
                this.app.peekExtrasScreen().onThumbLoaded(localKey);
                this.pendingPromo.removeElementAt(0);
            }
        }
        catch (Exception exception) {
        }
        try {
            // Frees memory and pauses briefly before the next download.
            System.gc();
            Thread.sleep(50L);
        }
        catch (Exception exception) {
        }
        this.processQueue();
    }

    /**
     * Uses the stored tips URL unless it is missing, empty or the text "null", in which case a
     * built-in address is used, so it never returns null.
     */
    private String getHelpUrl() {
        if (this.wapTipsUrl == null || this.wapTipsUrl.equalsIgnoreCase("null") || this.wapTipsUrl.length() <= 0) {
            this.wapTipsUrl = "http://www.vendor.example/wap/tips.xhtml";
        }
        return this.wapTipsUrl;
    }

    public final String getInfoUrl() {
        return this.indexUrl;
    }

    /**
     * Deletes record stores with the primary prefix that match no recorded icon: each recorded key
     * keeps two names, its ".0" and ".meta" stores. Any failure stops the remaining deletions
     * quietly.
     */
    public final void cleanupPrimaryRecords() {
        try {
            int n = this.primaryCacheIds.size();
            // With no icons recorded nothing is deleted, so a fresh start keeps stores from
            // earlier runs.
            if (n <= 0) {
                return;
            }
            String[] arrstring = RecordStore.listRecordStores();
            Vector<String> vector = new Vector<String>();
            Vector<String> vector2 = new Vector<String>();
            Vector<String> vector3 = new Vector<String>();
            for (int j = 0; j < arrstring.length; ++j) {
                if (!arrstring[j].startsWith("theommpe")) continue;
                vector.addElement(arrstring[j]);
            }
            // E.g. 3 recorded keys keep 6 store names; every other store with the prefix is
            // deleted.
            for (int i = 0; i < n; ++i) {
                vector2.addElement(StoreNameUtil.toStoreName(this.primaryCacheIds.elementAt(i) + ".0", "theommpe"));
                vector2.addElement(StoreNameUtil.toStoreName(this.primaryCacheIds.elementAt(i) + ".meta", "theommpe"));
            }
            for (int i = 0; i < vector.size(); ++i) {
                if (vector2.contains(vector.elementAt(i))) continue;
                vector3.addElement(vector.elementAt(i));
            }
            if (vector3.isEmpty()) {
                return;
            }
            for (int i = 0; i < vector3.size(); ++i) {
                RecordStore.deleteRecordStore(vector3.elementAt(i) + "");
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Same as cleanupPrimaryRecords, for promo icon stores under their own prefix.
     */
    public final void cleanupPromoRecords() {
        try {
            int n = this.promoCacheIds.size();
            if (n <= 0) {
                return;
            }
            String[] arrstring = RecordStore.listRecordStores();
            Vector<String> vector = new Vector<String>();
            Vector<String> vector2 = new Vector<String>();
            Vector<String> vector3 = new Vector<String>();
            for (int j = 0; j < arrstring.length; ++j) {
                if (!arrstring[j].startsWith("taepmppr")) continue;
                vector.addElement(arrstring[j]);
            }
            for (int i = 0; i < n; ++i) {
                vector2.addElement(StoreNameUtil.toStoreName(this.promoCacheIds.elementAt(i) + ".0", "taepmppr"));
                vector2.addElement(StoreNameUtil.toStoreName(this.promoCacheIds.elementAt(i) + ".meta", "taepmppr"));
            }
            for (int i = 0; i < vector.size(); ++i) {
                if (vector2.contains(vector.elementAt(i))) continue;
                vector3.addElement(vector.elementAt(i));
            }
            if (vector3.isEmpty()) {
                return;
            }
            for (int i = 0; i < vector3.size(); ++i) {
                RecordStore.deleteRecordStore(vector3.elementAt(i) + "");
            }
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    public final void clearChannelStack() {
        this.channelStack.removeAllElements();
        this.channelCdnKeys.clear();
    }

    /**
     * Returns the channel below the top and drops the top two entries with their CDN keys; e.g.
     * [A, B, C] returns B and leaves [A]. A later requestChannel for B with noCache false pushes
     * it back. With one entry or none, the stack is emptied and null returned.
     */
    public final String popChannel() {
        try {
            if (this.channelStack.size() > 1) {
                String previousId = (String)this.channelStack.elementAt(this.channelStack.size() - 2);
                int k = 1;
                while (k <= 2) {
                    String topId = (String)this.channelStack.elementAt(this.channelStack.size() - 1);
                    this.channelCdnKeys.remove(topId);
                    this.channelStack.removeElementAt(this.channelStack.size() - 1);
                    ++k;
                }
                return previousId;
            }
            this.channelStack.removeAllElements();
            this.channelCdnKeys.clear();
            return null;
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Removes and returns the key stored for the id, or the EventSender default when none is
     * stored.
     */
    public final String takeCdnKey(String key) {
        String cdnKey = (String)this.channelCdnKeys.remove(key);
        if (cdnKey == null) {
            cdnKey = EventSender.getInstance().getCdnKey();
        }
        return cdnKey;
    }

    /**
     * Records the channel in the history and link list unless noCache, blocks the thumbnail queue,
     * marks the id as current and opens the channel; the reply comes to onChannelEvent. A null or
     * empty id changes the history but sends nothing and returns null.
     */
    public final Object requestChannel(String channelId, Object previous, boolean noCache, String cdnKey) throws InterruptedException {
        try {
            this.ensureSession();
        }
        catch (Exception exception) {
        }
        this.setCancelled(false);
        // Icons of the previous list are no longer wanted.
        this.pendingSecondary.removeAllElements();
        if (!noCache) {
            // An id already in the history drops the top entry instead of being pushed again.
            if (this.channelStack.contains(channelId)) {
                this.channelCdnKeys.remove(this.channelStack.elementAt(this.channelStack.size() - 1));
                this.channelStack.removeElementAt(this.channelStack.size() - 1);
            } else {
                this.channelStack.addElement(channelId);
                cdnKey = cdnKey == null ? EventSender.getInstance().getCdnKey() : cdnKey;
                this.channelCdnKeys.put(channelId, cdnKey);
            }
        }
        // E.g. with maxLinks 0, size 0 >= 0 forces noCache, so no channel is stored until maxLinks
        // is raised.
        if (noCache || this.chanStoreKeys.size() >= this.maxLinks) {
            noCache = true;
        } else if (!this.chanStoreKeys.contains("rms://chan-" + channelId)) {
            this.chanStoreKeys.addElement("rms://chan-" + channelId);
        }
        if (channelId != null && channelId.length() > 0) {
            // Blocked until the new list arrives through onPlaylistEvent.
            this.processBlocked = true;
            // Set before the request goes out, so a fast reply is taken as this channel's.
            this.currentChannel = channelId;
            Object channel = this.app.getDataStore().openChannel(channelId, previous, noCache, cdnKey);
            this.app.getDataStore().register(channel, channelId);
            return channel;
        }
        return null;
    }

    /**
     * Adds the clip's channel, clip and session ids, bitrate and bandwidth to the report, with
     * placeholder values for missing ones. Without event data or a clip the table is returned
     * unchanged.
     */
    private static Hashtable addStreamStats(Hashtable hashtable, Object info) {
        Hashtable clip;
        Hashtable playInfo;
        if ((playInfo = (Hashtable)info) == null || null == playInfo.get("clip")) {
            return hashtable;
        }
        clip = (ClipInfo)playInfo.get("clip");
        String channelId = (String)clip.get("channelid");
        if (channelId != null) {
            int headStart;
            // E.g. "abc/page2" is cut to "abc".
            if ((headStart = channelId.indexOf("/page")) != -1) {
                channelId = channelId.substring(0, headStart);
            }
        } else {
            channelId = "smart_stream_chanid";
        }
        hashtable.put("stream_chanid", channelId);
        String clipId = (String)clip.get("id");
        if (clipId == null) {
            clipId = "null_stream_clipid";
        }
        hashtable.put("stream_clipid", clipId);
        String sessionId = (String)playInfo.get("clipsessid");
        if (sessionId == null) {
            sessionId = "null_stream_clipsessid";
        }
        hashtable.put("stream_clipsessid", sessionId);
        String bitrate = (String)clip.get("brate");
        if (bitrate == null) {
            bitrate = "0";
        }
        hashtable.put("brate", bitrate);
        String bandwidth = (String)playInfo.get("netbw");
        if (bandwidth == null) {
            bandwidth = "0";
        }
        hashtable.put("netbw", bandwidth);
        return hashtable;
    }

    /**
     * Handles the acceptance of a dialog by its command code; codes that end in break, such as 4,
     * show the home screen afterwards.
     */
    public final void onAccepted(int command) {
        switch (command) {
            case 7: {
                return;
            }
            case 1: {
                this.app.exitApp();
                return;
            }
            case 6: {
                this.app.exitApp();
                return;
            }
            // Result 3 is not 4, so onAuthResult takes its success path and carries on startup.
            case 2: {
                this.previousScreen.show();
                Object source = this.savedSource;
                Object target = this.savedTarget;
                this.onAuthResult(source, 3, null);
                return;
            }
            // Same resume as code 2 without going back to a saved screen; the home screen is shown
            // after it.
            case 4: {
                Object source = this.savedSource;
                Object target = this.savedTarget;
                this.onAuthResult(source, 3, null);
                break;
            }
            // Opens the stored upgrade page, or a built-in one, and exits; if the platform
            // refuses, a notice with code 4 resumes startup instead.
            case 3: {
                String url = null;
                try {
                    PersistStore persistStore = (PersistStore)this.registry.getService("PersistHashIntf");
                    url = persistStore.get("customer.wap.url");
                }
                catch (Exception exception) {
                }
                String appStoreId = this.app.getMidlet().getAppProperty("Minezo-AppStore-Id");
                if (url == null) {
                    url = "http://m.vendor.example";
                } else if (appStoreId != null) {
                    // E.g. stored URL "U" and store id "9" give "U?ap=9"; the id is only appended
                    // to a stored URL.
                    url = url + "?ap=" + appStoreId;
                }
                try {
                    this.app.getMidlet().platformRequest(url);
                    this.app.exitApp();
                    return;
                }
                catch (Exception exception) {
                    this.dialog = new ConfirmScreen("Unable to upgrade the app.\nPlease try again later.\n\nThank you.", "Unable to upgrade the app.\nPlease try again later.\n\nThank you.", null, "Ok", this, 4);
                    if (this.app.isDevMode()) {
                        this.app.showCategories(this.dialog, 2);
                    }
                    this.dialog.show();
                    return;
                }
            }
            case 9: {
                VideoListScreen videoListScreen = new VideoListScreen(0, false);
                videoListScreen.show();
                return;
            }
            case 10: {
                VideoListScreen videoListScreen = new VideoListScreen(1, false);
                videoListScreen.show();
                return;
            }
            // Back from an error: during playback it leaves the player, otherwise it returns to
            // the saved screen, or home when none is saved.
            case 5: {
                if (this.exitPending) {
                    this.exitPending = false;
                    this.handleStreamEnd(false);
                    return;
                }
                if (this.previousScreen != null) {
                    if (this.previousScreen instanceof ChannelVideoListScreen && this.app.getVideoList().isLoading()) {
                        // The list never arrived: leave it as its Back key does.
                        this.app.getVideoList().onPause();
                        return;
                    }
                    this.previousScreen.show();
                    return;
                }
                this.app.getHomeScreen().show();
                return;
            }
            // Returns to the saved screen and lets the queue continue there.
            case 8: {
                this.previousScreen.show();
                this.tryAdvance();
                return;
            }
            default: {
                if (this.previousScreen != null) {
                    this.previousScreen.show();
                    return;
                }
                break;
            }
        }
        this.app.getHomeScreen().show();
    }

    /**
     * Handles the other dialog button by command code; exitPending is cleared first, so a
     * held-back error no longer needs to leave the player.
     */
    public final void onDeclined(int command) {
        this.exitPending = false;
        switch (command) {
            // Error dialogs open their help page when one was set; otherwise nothing happens.
            case 5: 
            case 6: {
                if (!this.hasHelpUrl) break;
                this.app.openUrl(this.helpUrl);
                return;
            }
            // Same as accepting code 8, with the queue advanced before the screen changes.
            case 8: {
                this.tryAdvance();
                this.previousScreen.show();
                return;
            }
            case 1: 
            case 2: {
                // Code 3 makes onAccepted open the upgrade URL and exit.
                this.dialog = new ConfirmScreen("Information", "Application will now exit, device browser will be launched  to download latest version.", null, "Ok", this, 3);
                if (this.app.isDevMode()) {
                    this.app.showCategories(this.dialog, 2);
                }
                this.dialog.show();
                return;
            }
            // Hands the current clip, position, playlist and mode to a new SmartPlayController.
            case 7: {
                SmartPlayController smartPlayController = new SmartPlayController(this.clip, this.position, this.playlist, this.mode);
                break;
            }
        }
    }

    /**
     * Resumes the videos being saved in the background when the app is busy and registered and the
     * list is not empty, clearing the logged-in flag that ensureSession uses as its pause marker.
     * Does nothing once the app is ready.
     */
    public final void checkSync() {
        Vector savingVideos;
        if (this.app.isReady()) {
            return;
        }
        if (this.app.isBusy() && this.app.isRegistered() && (savingVideos = this.app.getSettings().getSavingVideos()) != null && savingVideos.size() > 0) {
            try {
                this.app.setLoggedIn(false);
                this.app.getSettings().resumeDownloads();
            }
            catch (Exception exception) {
            }
        }
    }

    /**
     * The inverse of checkSync: on the first foreground network call, sets the logged-in flag and
     * pauses background saving.
     */
    public final void ensureSession() {
        if (!this.app.isLoggedIn()) {
            this.app.setLoggedIn(true);
            this.app.getSettings().pauseDownloads();
        }
    }

    public final boolean isExitPending() {
        return this.exitPending;
    }

    public final String getHomeChannelId() {
        return this.homeChannelId;
    }

    public final String getAppsPromoId() {
        return this.appsPromoId;
    }

    /**
     * Reads the clip's position from the data store and keeps it only if larger, then builds a
     * SmartPlayController from the current clip data.
     */
    public final void updatePosition() {
        int position = this.app.getDataStore().getClipPosition(this.clip);
        // position only ever grows.
        if (position > this.position) {
            this.position = position;
        }
        SmartPlayController smartPlayController = new SmartPlayController(this.clip, this.position, this.playlist, this.mode);
    }

    public final boolean isMemoryMode() {
        return this.useDefaultStore;
    }

    /**
     * Leaves default-store mode: secondary icons are now tracked in cachedKeys and trimmed to 16
     * by processQueue.
     */
    public final void enableCacheLimit(boolean bl) {
        this.useDefaultStore = false;
        this.cacheLimit = 16;
    }

    public final void setRequestCode(int code) {
        this.requestCode = code;
    }

    public final int getCategory() {
        return this.requestCode;
    }

    /**
     * Builds a controller with no app and without registering it with the data store.
     */
    public StreamPlayerController() {
    }

    /**
     * Queues a stream URL for download; it also goes into skipUrls so no thumbnail queue fetches
     * it.
     */
    private void queueStream(String url) {
        try {
            this.utils = (Utils)this.registry.getService("UtilsIntf.class.getName()");
            BandwidthChecker checker = this.utils.getChecker();
            if (!this.skipUrls.contains(url)) {
                this.skipUrls.addElement(url);
            }
            // Queued only when not already stored, not built in and not already waiting.
            if (!checker.exists(url) && !url.startsWith("res://") && !this.pendingStreams.contains(url)) {
                this.pendingStreams.addElement(url);
            }
        }
        catch (Exception exception) {
        }
        this.processQueue();
    }
}
