/*
 * Lists a feed's channels with thumbnails and mixes ad rows into the list. setFeed builds one
 * MenuItem per feed entry and records rows whose thumbnail is still loading, so onThumbLoaded can
 * swap the icon in later. onShow asks AdManager for a top-slot ad, falling back to other enabled
 * slots; each onAdReady inserts a LinkTile row and a matching ClipInfo into items, and a top-slot
 * ad then requests the bottom slot. Selecting a row runs a promo action, opens a ChannelInfoScreen
 * for other ad rows, or loads the channel's video list.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Channel list for a feed. items holds the row data and must stay index-aligned with the list
 * rows. onAdReady inserts ad rows as ClipInfo entries, at the top, bottom or a random position.
 */
public final class ChannelListScreen extends ListView implements AdListener, ActionListener {

    private AppController app = AppController.getInstance();
    private FeedData feed;
    private Vector items;
    /**
     * One entry per feed entry as built by setFeed; ad rows go into items and the list but never
     * here, so indexes drift apart once ads are inserted (see getItemImage).
     */
    private MenuItem[] channelItems;
    private StreamPlayerController channelLoader = app.getCache();
    /**
     * Maps a thumbnail image path to the MenuItem still showing the loading image; each entry is
     * removed once its thumbnail arrives.
     */
    private final Hashtable pendingImages = new Hashtable();
    private final Image placeholderImage = ImageLoader.getLoadingImage();

    private Spinner loadingIndicator;
    /**
     * Shown in place of rows when the feed has no entries.
     */
    private final TextLabel loadingLabel = new TextLabel("Please wait...", Graphics.HCENTER);

    /**
     * Set when a top-slot ad arrives while a ChannelInfoScreen is current, and cleared when an ad
     * row opens that screen; while set, getItemImage skips its index shift.
     */
    private boolean detailShowing = false;

    /**
     * Creates a new instance of ChannelListScreen
     */
    public ChannelListScreen() {
        if (!app.isDevMode()) {
            app.showMenu(this);
            this.setSubtitles(null, "Back");
        } else {
            app.showCategories(this, 3);
        }

        setCommandListener(this);
        detailShowing = false;
        setTitle("Extras");
        if (!app.isDevMode()) {
            app.showMenu(this);
            this.setSubtitles("Menu", "Back");
        } else {
            app.showCategories(this, 1);
        }
        setHintArrows(true);
        if (loadingIndicator == null) {
            loadingIndicator = new Spinner(this, 0, false);
        }

        // Spinner and text stand in until setFeed clears the list.
        addItem(loadingIndicator);
        addItem(new TextLabel("Loading,\nplease wait...", Graphics.HCENTER));

        if (UIManager.isLandscape()) {
            setSpacing(4);
        }
    }

    public synchronized final void setFeed(FeedData newFeed) {
        if (!app.isDevMode()) {
            this.setSubtitles("Menu", "Back");
        } else {
            app.showCategories(this, 1);
        }

        try {
            if (loadingIndicator != null) {
                // The spinner is stopped before the list is cleared, and nulled so onPause does
                // not stop it again.
                loadingIndicator.stop();
                loadingIndicator = null;
            }
            clear();
            feed = newFeed;
            items = feed.getItems();
            int itemCount = items.size();
            channelItems = new MenuItem[itemCount];
            String t = (String) feed.get("title");
            if (t != null) {
                // The feed title is cut to 10 px under the screen width.
                setTitle(XteaCipher.truncateToWidth(t, UIManager.getTheme().getFont(Theme.defaultFont, true), UIManager.getCurrentScreen().getScreenWidth() - 10));
            } else {
                setTitle("Channels");
            }
            // An empty feed shows only the waiting label and leaves channelItems empty.
            if (itemCount <= 0) {
                addItem(loadingLabel);
                return;
            }
            // Row text width is the canvas less 16 px and the thumbnail width, e.g. a 240 px
            // canvas with a 40 px placeholder leaves 184 px.
            int clWidth = UIManager.getCurrentScreen().getCanvasWidth() - 16;
            clWidth -= placeholderImage.getWidth();
            Enumeration itEnum = items.elements();

            for (int i = 0; itEnum.hasMoreElements(); i++) {
                Hashtable channelItem = (Hashtable) itEnum.nextElement();
                String title = (String) channelItem.get("title");
                String shortTitle = XteaCipher.truncateToWidth(title, UIManager.getTheme().getFont(Theme.defaultFont, true), clWidth);

                String imgPath = ImageLoader.getImagePath((String) channelItem.get("thumb"), 2);
                Image thumb = ImageLoader.loadImage(imgPath, 2);
                channelItems[i] = new MenuItem(shortTitle, thumb, Graphics.LEFT);
                // The loader hands back the shared loading image when the thumbnail is not cached,
                // so an identity match marks the row pending under its path.
                if (thumb == ImageLoader.getLoadingImage()) {
                    pendingImages.put(imgPath, channelItems[i]);
                }
                addItem(channelItems[i]);
            }
        } catch (Exception e1) {
        }

        // When the entry at the selected index is a LinkTile and a next entry exists, focus moves
        // one row down.
        if (channelItems[getSelectedIndex()] != null && channelItems[getSelectedIndex()] instanceof LinkTile) {
            if (channelItems[this.getSelectedIndex() + 1] != null) {
                this.setSelectedIndex(this.getSelectedIndex() + 1);
            }
        }
    }

    public final void onItemSelected(Widget widget) {
        // Does nothing while the menu is open, before a feed has been set, or on a row with no entry
        // (an empty feed shows only its waiting label).
        if (isMenuOpen() || items == null || getSelectedIndex() >= items.size() || items.elementAt(getSelectedIndex()) == null) {
            return;
        }

        Object selected = items.elementAt(getSelectedIndex());
        if (selected == null) {
            return;
        }

        // ClipInfo entries are the ad rows built by onAdReady; a promo one re-runs onShow, tracks
        // the click with the fields stored on it and runs its action.
        if (selected instanceof ClipInfo) {
            ClipInfo ad = (ClipInfo) selected;

            if (ad.isPromo()) {
                this.onShow();

                Hashtable adData = ad;

                AdManager.getInstance().trackClick((String) adData.get("slot"), "scr_apppromo", (String) adData.get("adtype"), (String) adData.get("thumb"), (String) adData.get("id"));

                app.handleAction(new ActionRequest((String) adData.get("action")));

                return;
            }

            detailShowing = false;

            // Other ad rows open the detail screen at this same index into the feed.
            ChannelInfoScreen scr = new ChannelInfoScreen(feed, getSelectedIndex(), this);

            scr.show();

            this.onHide();

            return;
        }

        // Plain Hashtable entries are channels: the video list is reset and shown first, then the
        // channel is requested by id and cdnkey; failures are swallowed.
        String channelId = (String) ((Hashtable) selected).get("id");
        try {
            app.getVideoList().resetLayout();
            app.getVideoList().show();

            channelLoader.requestChannel(channelId, null, false, (String) ((Hashtable) selected).get("cdnkey"));
        } catch (Exception ex) {
        }
        return;
    }

    protected final void onStart() {
        // With the menu open, onStart does nothing rather than reaching the base handler.
        if (isMenuOpen()) {
            return;
        }
        super.onStart();
    }

    protected final void onPause() {
        if (isMenuOpen()) {
            super.onPause();
            return;
        }
        // With the menu closed, onPause stops any spinner and returns to the home screen instead
        // of the base behaviour.
        if (loadingIndicator != null) {
            loadingIndicator.stop();
            loadingIndicator = null;
        }
        app.getHomeScreen().show();
    }

    public final void show() {
        channelLoader.tryAdvance();

        if (app.isDevMode()) {
            setScrollRange(1, 1);
        }

        super.show();
    }

    public final synchronized void onThumbLoaded(String id) {
        // Called with the path of a newly loaded thumbnail; only paths recorded by setFeed match,
        // and each is removed after its icon is set, so a repeat call does nothing.
        if (pendingImages.isEmpty()) {
            return;
        }
        try {
            if (id == null || id.length() <= 0) {
                return;
            }
            Object channelItem = pendingImages.get(id);
            if (channelItem == null) {
                return;
            }

            ((MenuItem) channelItem).setIcon(ImageLoader.loadImage(id, 2));
            setFullScreen();
            pendingImages.remove(id);
        } catch (Exception e) {
        }
    }

    /**
     * Scrolling down goes to My Videos. Scrolling up goes to the Channels tab when the
     * default-channel flag is set, otherwise to home.
     */
    protected final void onScrollEdge(boolean goingDown) {
        if (goingDown) {
            app.getMyVideosScreen().show();
        } else if (app.getCache().hasDefaultChannelFlag()) {
            app.getChannelsScreen().show();
        } else {
            app.getHomeScreen().show();
        }

        super.onScrollEdge(false);
    }

    protected final void onSoftKey(int key) {
        // With the menu closed, -5 and -2 act like scrolling past the bottom and top edges and
        // stop there; -8 restores the menu subtitles and still passes on to the base handler.
        if (key == -5 && !isMenuOpen()) {
            onScrollEdge(true);
            return;
        } else if (key == -2 && !isMenuOpen()) {
            onScrollEdge(false);
            return;
        } else if (key == -8) {
            //check via dev mode
            if (!app.isDevMode()) {
                this.setSubtitles("Menu", "Back");
            } else {
                app.showCategories(this, 1);
            }
        }

        super.onSoftKey(key);
    }

    public final void onShow() {
        this.requestAd(1, channelLoader.getAppsPromoId(), true);
        super.onShow();
    }

    // falls back from the top slot to the bottom slot, then to the random slot
    private void requestAd(int type, String promoId, boolean enableImg) {
        // A type 1 request with its slot off tries type 2 by recursion when the bottom slot is on,
        // otherwise turns into type 3 and loops once more; types 2 and 3 with their slot off just
        // return. E.g. top and bottom off, random on: 1 becomes 3, then start(this, 3, ...).
        while (true) {
            if (type == 1 && AdManager.topSlotEnabled || type == 2 && AdManager.bottomSlotEnabled || type == 3 && AdManager.randomSlotEnabled) {
                AdManager.getInstance().start(this, type, enableImg);
                return;
            }
            if (type == 1 && AdManager.bottomSlotEnabled) {
                this.requestAd(2, promoId, enableImg);
                return;
            }
            if (type != 1 || !AdManager.randomSlotEnabled) {
                return;
            }
            type = 3;
        }
    }

    public final String getScreenName() {
        return channelLoader.getAppsPromoId();
    }

    public final void onAdReady(StreamInfo ad) {
        try {
            String imgPath = ImageLoader.getImagePath(ad.imageName, 3);
            Image adImg = ImageLoader.loadImage(imgPath, 1);
            // An ad whose image is not cached yet comes back as the large loading image; it is
            // dropped instead of showing a placeholder.
            if(adImg.hashCode() == ImageLoader.getLargeLoadingImage().hashCode()){
                return;
            }

            ClipInfo cl = new ClipInfo();
            boolean selectNext = false;
            if (ad != null) {
                cl = new ClipInfo(3);
                cl.put("title", ad.title);
                cl.put("adtype", ad.category);
                cl.put("id", ad.id + "");
                if (ad.url != null) {
                    cl.put("action", ad.url);
                }
                if (ad.imageName != null) {
                    cl.put("thumb", ad.imageName);
                }
            }

            // When the random slot is enabled it takes every ad, whatever the ad's kind.
            if (AdManager.randomSlotEnabled) {
                cl.put("slot", "3");
                int itSize = items.size();

                // An earlier random ad is removed from both items and the list, so at most one
                // random row stays.
                int oldIndex = AdManager.indexOfRandom(items);

                if (oldIndex != -1) {
                    itSize--;
                    items.removeElementAt(oldIndex);
                    this.removeItemAt(oldIndex);
                }

                // The position runs from 0 to itSize, the list end included, e.g. 5 channels, no
                // old ad and randomPercent giving 73: 73 % 6 = 1, so the ad becomes the second
                // row.
                int newRandomPos = UsageTracker.randomPercent(100) % (itSize + 1);

                items.insertElementAt(cl, newRandomPos);

                this.insertItem(new LinkTile(null, adImg, ad.url, ad.kind, ad.category, ad.imageName, ad.id), newRandomPos);

            } else if (ad.isKindOne()) {

                cl.put("slot", "1");

                // A tile already at the top is replaced in place and its items entry dropped;
                // otherwise the tile is inserted and focus later moves down one so the same row
                // stays selected.
                if (this.getItem(0) instanceof LinkTile) {
                    this.replaceItem(new LinkTile(null, adImg, ad.url, ad.kind, ad.category, ad.imageName, ad.id), 0);
                    items.removeElement(items.elementAt(0));
                } else {
                    selectNext = true;
                    this.insertItem(new LinkTile(null, adImg, ad.url, ad.kind, ad.category, ad.imageName, ad.id), 0);

                }
                items.insertElementAt(cl, 0);

                BaseScreen current = UIManager.getCurrentScreen();

                if (current instanceof ChannelInfoScreen) {
                    detailShowing = true;
                }

                // A top-slot ad chains a bottom-slot request, this time without the image flag.
                this.requestAd(2, channelLoader.getAppsPromoId(), false);

            } else if (ad.isKindTwo()) {

                cl.put("slot", "2");

                // Uses the last items index as the list row, so it relies on items and the rows
                // staying aligned; a tile already there is replaced, otherwise one is appended.
                if (this.getItem(items.size() - 1) instanceof LinkTile) {

                    this.replaceItem(new LinkTile(null, adImg, ad.url, ad.kind, ad.category, ad.imageName, ad.id), items.size() - 1);

                    items.removeElement(items.elementAt(items.size() - 1));
                } else {
                    this.addItem(new LinkTile(null, adImg, ad.url, ad.kind, ad.category, ad.imageName, ad.id));
                }

                items.addElement(cl);

            }

            if (selectNext) {
                //set next focused item
                this.setSelectedIndex((this.getSelectedIndex() + 1) % items.size());
            }
        } catch (Exception ex) {
        }

        setFullScreen();
    }

    public final Image getItemImage(int index) {
        //check adv condition
        if (AdManager.indexOfRandom(items) != -1 && AdManager.indexOfRandom(items) < index && !detailShowing) {
            index--;
        }

        return channelItems[index].getIcon();
    }
}
