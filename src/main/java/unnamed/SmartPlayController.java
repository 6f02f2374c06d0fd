/*
 * Starts playback from a clip, a position, a feed and a mode. The constructor first copies these
 * into the shared cache and, when PermissionScreen reports that permission is granted, calls
 * EventSender start and then stop. Mode 1 plays a queue: the given clip first, then the other feed
 * entries. Modes 9 and 10 play the single clip offline. playClipAt chooses offline or streaming
 * playback by looking the clip id up among the ready videos. A failure in single-clip play shows
 * an error dialog, and accepting it (code 9) opens a VideoListScreen.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class SmartPlayController implements FormListener
{
    private AppController app;
    private FeedData feed;
    private ClipInfo clip;
    private int position;
    /**
     * 1 plays a queue and 9 or 10 play one clip. Any other value plays nothing.
     */
    private int mode;
    
    /**
     * Leaves every field unset and plays nothing.
     */
    public SmartPlayController() {
    }
    
    public SmartPlayController(final ClipInfo clip, final int position, final FeedData feed, final int mode) {
        this.app = AppController.getInstance();
        this.clip = clip;
        this.position = position;
        this.feed = feed;
        this.mode = mode;
        // Publishes the arguments on the shared cache before playback.
        final StreamPlayerController cache = this.app.getCache();
        cache.clip = this.clip;
        cache.position = this.position;
        cache.playlist = this.feed;
        cache.mode = this.mode;
        if (new PermissionScreen().isGranted()) {
            EventSender.start();
            EventSender.stop();
        }
        switch (this.mode) {
            case 1: {
                this.playQueue();
                break;
            }
            case 9:
            case 10: {
                this.playClip();
                break;
            }
        }
    }
    
    /**
     * Plays the clip offline from the given position. On failure it shows an error dialog under
     * code 9 with this object as listener. The finally block sends save event 6 on success, or 5
     * with the exception on failure.
     */
    private final void playClip() {
        final String clipId = (String)this.clip.get("id");
        Exception ex = null;
        try {
            this.app.getSettings().startOffline(this.clip, this.position);
            this.app.getSettings();
            OfflineClipManager.resetStreamApp();
            PlayerCanvas.hideProgress = true;
        }
        catch (Exception e) {
            ex = e;
            final String text = new StringBuffer().append("Error in smart-play, error=").append(e.getMessage()).toString();
            final ConfirmScreen confirmScreen = new ConfirmScreen(9);
            confirmScreen.setTitle("Error!");
            confirmScreen.setText(text);
            if (!this.app.isDevMode()) {
                confirmScreen.setSubtitles(null, "Ok");
            }
            else {
                this.app.showCategories(confirmScreen, 2);
            }
            confirmScreen.setListener(this);
            confirmScreen.show();
        }
        finally {
            if (ex == null) {
                this.app.getState().sendSaveEvent(1, clipId, 6, null);
            }
            else {
                this.app.getState().sendSaveEvent(1, clipId, 5, ex);
            }
        }
    }
    
    /**
     * Each step has its own try block, so a failure does not stop the steps after it. The given
     * clip plays first at its position, and the other entries play from 0.
     */
    private final void playQueue() {
        try {
            this.app.getCache().ensureSession();
        }
        catch (Exception ex2) {}
        try {
            this.app.getCache().markBusy();
            this.app.getDataStore();
            EventSender.reset();
        }
        catch (Exception ex3) {}
        try {
            this.playClipAt(this.clip, this.position);
        }
        catch (Exception ex4) {}
        // The start position is the channel count plus 1. The position reported is start-1 of size,
        // and start wraps to 0 when it is past the end.
        int start = this.app.getCache().getChannelCount() + 1;
        // Without a feed the list holds only the given clip, so size is 1 and the loop below never
        // runs.
        final Vector elements;
        if (this.feed != null) {
            elements = this.feed.getItems();
        }
        else {
            elements = new Vector();
            elements.addElement(this.clip);
        }
        final int size = elements.size();
        final Lifecycle lifecycle = (Lifecycle)ServiceRegistry.getInstance().getService("MinezoPlayerScreenIntf");
        // Reports start-1 before start is wrapped to 0.
        lifecycle.setPosition(start - 1, size);
        if (start >= size) {
            start = 0;
        }
        // Walk the remaining entries once, wrapping around to the start of the list
        int i = 0;
        int j = start;
        // Runs size-1 times. With size 5 and start 3 it visits 3, 4, 0 and 1. An empty list skips the
        // loop.
        while (i < size - 1) {
            if (j == size) {
                j = 0;
            }
            final Hashtable hashtable = (Hashtable)elements.elementAt(j);
            // Plays only ClipInfo entries that are not skipped and are allowed in the region.
            // Playback errors are ignored.
            if ((!(hashtable instanceof ClipInfo) || !((ClipInfo)hashtable).isSkipped())
                    && ClipPlayerScreen.isRegionAllowed(hashtable) && hashtable instanceof ClipInfo) {
                try {
                    this.playClipAt((ClipInfo)hashtable, 0);
                }
                catch (Exception ex5) {}
            }
            ++i;
            ++j;
        }
        // finish runs even if every play above failed.
        try {
            this.app.getDataStore();
            EventSender.finish();
        }
        catch (Exception ex6) {}
    }
    
    /**
     * Removes the "offline" key and checks the license only when the app is not busy. It then
     * plays offline if the clip id matches a ready video, and streams otherwise. For example, with
     * ready ids [a, b], clip b plays offline and clip c streams.
     */
    private final void playClipAt(final ClipInfo clipInfo, final int position) {
        if (clipInfo.containsKey("offline")) {
            clipInfo.remove("offline");
        }
        if (!this.app.isBusy()) {
            try {
                this.app.checkLicense((ListView)null);
            }
            catch (Exception ex) {}
        }
        final Vector readyClips = this.app.getSettings().getReadyVideos();
        boolean ready = false;
        if (readyClips != null && readyClips.size() > 0) {
            final String clipId = (String)clipInfo.get("id");
            int i = 0;
            while (i < readyClips.size()) {
                final ClipInfo readyClip = (ClipInfo)readyClips.elementAt(i);
                if (((String)readyClip.get("id")).equals(clipId)) {
                    ready = true;
                    break;
                }
                ++i;
            }
        }
        if (ready) {
            this.app.getSettings().startOffline(clipInfo, position);
        }
        else {
            this.app.getDataStore().startStream(clipInfo, position);
        }
    }
    
    @Override
    public final void onDeclined(final int code) {
    }
    
    /**
     * Only code 9, from the error dialog in playClip, has an effect: it opens a VideoListScreen.
     */
    @Override
    public final void onAccepted(final int code) {
        switch (code) {
            case 9: {
                new VideoListScreen(0, false).show();
                break;
            }
        }
    }
}
