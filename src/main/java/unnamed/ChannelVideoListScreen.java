package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A channel's video list (AppController.getVideoList()), one list reused for every channel.
 * resetLayout puts up the spinner while StreamPlayerController loads the channel, and showChannels
 * fills one row per feed entry with its small thumbnail. items holds the row data and stays
 * index-aligned with the rows, ad rows included (ClipInfo entries, as in ChannelListScreen).
 */
public final class ChannelVideoListScreen extends ListView implements AdListener, ActionListener {

    private AppController app = AppController.getInstance();
    private FeedData feed;
    private Vector items;
    private MenuItem[] channelItems;
    private StreamPlayerController channelLoader = app.getCache();
    private final Hashtable pendingImages = new Hashtable();
    private final Image placeholderImage = ImageLoader.getLoadingImage();

    private Spinner loadingIndicator;
    private final TextLabel loadingLabel = new TextLabel("Please wait...", Graphics.HCENTER);

    /**
     * The name AdManager keys this list's ad slots by, handed over with the feed.
     */
    private String screenName = "";

    private boolean detailShowing = false;

    public ChannelVideoListScreen() {
        if (!app.isDevMode()) {
            app.showMenu(this);
        }
        setCommandListener(this);
        resetLayout();
        if (UIManager.isLandscape()) {
            setSpacing(4);
        }
    }

    /**
     * Empties the list and shows the spinner until showChannels brings the next channel.
     */
    public final synchronized void resetLayout() {
        if (!app.isDevMode()) {
            this.setSubtitles("Menu", "Back");
        } else {
            app.showCategories(this, 1);
        }
        if (loadingIndicator != null) {
            loadingIndicator.stop();
        }
        clear();
        feed = null;
        items = null;
        channelItems = null;
        pendingImages.clear();
        setTitle("Channels");
        loadingIndicator = new Spinner(this, 0, false);
        addItem(loadingIndicator);
        addItem(new TextLabel("Loading,\nplease wait...", Graphics.HCENTER));
        setFullScreen();
    }

    public final boolean isLoading() {
        return loadingIndicator != null;
    }

    /**
     * Replaces the spinner with one row per feed item. An empty feed shows the waiting label.
     */
    public final synchronized void showChannels(FeedData newFeed, String name) {
        screenName = name;
        try {
            if (loadingIndicator != null) {
                loadingIndicator.stop();
                loadingIndicator = null;
            }
            clear();
            pendingImages.clear();
            feed = newFeed;
            items = feed.getItems();
            int itemCount = items.size();
            channelItems = new MenuItem[itemCount];
            String t = (String) feed.get("title");
            if (t != null) {
                setTitle(XteaCipher.truncateToWidth(t, UIManager.getTheme().getFont(Theme.defaultFont, true), getScreenWidth() - 10));
            } else {
                setTitle("Channels");
            }
            if (itemCount <= 0) {
                addItem(loadingLabel);
                return;
            }
            // Titles fit beside the icon: the canvas less 16 px and the thumbnail width.
            int clWidth = getCanvasWidth() - 16;
            clWidth -= placeholderImage.getWidth();
            Enumeration itEnum = items.elements();

            for (int i = 0; itEnum.hasMoreElements(); i++) {
                Hashtable channelItem = (Hashtable) itEnum.nextElement();
                String title = (String) channelItem.get("title");
                String shortTitle = XteaCipher.truncateToWidth(title, UIManager.getTheme().getFont(Theme.defaultFont, true), clWidth);

                // The small-thumbnail path StreamPlayerController downloads secondary thumbnails to.
                String imgPath = ImageLoader.getImagePath((String) channelItem.get("thumb"), 0);
                Image thumb = ImageLoader.loadImage(imgPath, 0);
                channelItems[i] = new MenuItem(shortTitle, thumb, Graphics.LEFT);
                // Compared by identity: the loading image means the thumbnail isn't ready yet.
                if (thumb == ImageLoader.getLoadingImage()) {
                    pendingImages.put(imgPath, channelItems[i]);
                }
                addItem(channelItems[i]);
            }
        } catch (Exception e1) {
        } finally {
            setFullScreen();
        }
        if (UIManager.getCurrentScreen() == this) {
            requestAd(1, true);
        }
    }

    /**
     * A clip opens its information page, a promo is tracked and its action run, and a channel
     * (or a page link) opens in this same list.
     */
    public final void onItemSelected(Widget widget) {
        if (isMenuOpen() || items == null || getSelectedIndex() >= items.size()) {
            return;
        }

        Object selected = items.elementAt(getSelectedIndex());
        if (selected instanceof ClipInfo) {
            ClipInfo clip = (ClipInfo) selected;

            if (clip.isPromo()) {
                this.onShow();
                AdManager.getInstance().trackClick((String) clip.get("slot"), "scr_list", (String) clip.get("adtype"), (String) clip.get("thumb"), (String) clip.get("id"));
                app.handleAction(new ActionRequest((String) clip.get("action")));
                return;
            }

            detailShowing = false;
            new ChannelInfoScreen(feed, getSelectedIndex(), this).show();
            this.onHide();
            return;
        }

        Hashtable channel = (Hashtable) selected;
        try {
            resetLayout();
            // Request errors are ignored, so the list stays shown.
            channelLoader.requestChannel((String) channel.get("id"), null, false, (String) channel.get("cdnkey"));
        } catch (Exception ex) {
        }
    }

    protected final void onStart() {
        if (isMenuOpen()) {
            return;
        }
        super.onStart();
    }

    /**
     * Back: with the menu open it closes the menu. Otherwise it reopens the channel this one was
     * opened from, or, at the first channel, goes back to the tab it was opened on.
     */
    protected final void onPause() {
        if (isMenuOpen()) {
            super.onPause();
            return;
        }
        if (loadingIndicator != null) {
            loadingIndicator.stop();
            loadingIndicator = null;
        }
        String previous = channelLoader.popChannel();
        if (previous == null) {
            app.getCurrentScreen().show();
            return;
        }
        try {
            resetLayout();
            channelLoader.requestChannel(previous, null, false, channelLoader.takeCdnKey(previous));
        } catch (Exception ex) {
        }
    }

    public final void show() {
        channelLoader.tryAdvance();

        if (app.isDevMode()) {
            setScrollRange(1, 1);
        }

        super.show();
    }

    public final void onShow() {
        if (items != null) {
            this.requestAd(1, true);
        }
        super.onShow();
    }

    /**
     * id is the image path used as the pendingImages key; the entry goes once its icon is set.
     */
    public final synchronized void applyThumbnail(String id) {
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

            ((MenuItem) channelItem).setIcon(ImageLoader.loadImage(id, 0));
            setFullScreen();
            pendingImages.remove(id);
        } catch (Exception e) {
        }
    }

    // falls back from the top slot to the bottom slot, then to the random slot
    private void requestAd(int type, boolean enableImg) {
        while (true) {
            if (type == 1 && AdManager.topSlotEnabled || type == 2 && AdManager.bottomSlotEnabled || type == 3 && AdManager.randomSlotEnabled) {
                AdManager.getInstance().start(this, type, enableImg);
                return;
            }
            if (type == 1 && AdManager.bottomSlotEnabled) {
                this.requestAd(2, enableImg);
                return;
            }
            if (type != 1 || !AdManager.randomSlotEnabled) {
                return;
            }
            type = 3;
        }
    }

    public final String getScreenName() {
        return screenName;
    }

    /**
     * Returns without change while the ad image is still the large loading image.
     */
    public final void onAdReady(StreamInfo ad) {
        try {
            String imgPath = ImageLoader.getImagePath(ad.imageName, 3);
            Image adImg = ImageLoader.loadImage(imgPath, 1);
            if (adImg.hashCode() == ImageLoader.getLargeLoadingImage().hashCode()) {
                return;
            }

            ClipInfo cl = new ClipInfo(3);
            cl.put("title", ad.title);
            cl.put("adtype", ad.category);
            cl.put("id", ad.id + "");
            if (ad.url != null) {
                cl.put("action", ad.url);
            }
            if (ad.imageName != null) {
                cl.put("thumb", ad.imageName);
            }
            boolean selectNext = false;

            // Only one random ad is kept: the previous one is removed first.
            if (AdManager.randomSlotEnabled) {
                cl.put("slot", "3");
                int itSize = items.size();
                int oldIndex = AdManager.indexOfRandom(items);
                if (oldIndex != -1) {
                    itSize--;
                    items.removeElementAt(oldIndex);
                    this.removeItemAt(oldIndex);
                }
                int newRandomPos = UsageTracker.randomPercent(100) % (itSize + 1);
                items.insertElementAt(cl, newRandomPos);
                this.insertItem(new LinkTile(null, adImg, ad.url, ad.kind, ad.category, ad.imageName, ad.id), newRandomPos);
            } else if (ad.isKindOne()) {
                cl.put("slot", "1");
                // An existing top ad is replaced; otherwise the selection moves down with the rows.
                if (this.getItem(0) instanceof LinkTile) {
                    this.replaceItem(new LinkTile(null, adImg, ad.url, ad.kind, ad.category, ad.imageName, ad.id), 0);
                    items.removeElement(items.elementAt(0));
                } else {
                    selectNext = true;
                    this.insertItem(new LinkTile(null, adImg, ad.url, ad.kind, ad.category, ad.imageName, ad.id), 0);
                }
                items.insertElementAt(cl, 0);
                if (UIManager.getCurrentScreen() instanceof ChannelInfoScreen) {
                    detailShowing = true;
                }
                // After the top ad, the bottom slot is requested without images.
                this.requestAd(2, false);
            } else if (ad.isKindTwo()) {
                cl.put("slot", "2");
                if (this.getItem(items.size() - 1) instanceof LinkTile) {
                    this.replaceItem(new LinkTile(null, adImg, ad.url, ad.kind, ad.category, ad.imageName, ad.id), items.size() - 1);
                    items.removeElement(items.elementAt(items.size() - 1));
                } else {
                    this.addItem(new LinkTile(null, adImg, ad.url, ad.kind, ad.category, ad.imageName, ad.id));
                }
                items.addElement(cl);
            }

            if (selectNext) {
                this.setSelectedIndex((this.getSelectedIndex() + 1) % items.size());
            }
        } catch (Exception e) {
        }

        setFullScreen();
    }

    /**
     * The row's thumbnail, for the information page and the player's preview. channelItems has no
     * ad rows, so an index past the random ad is shifted back one.
     */
    public final Image getImage(int index) {
        if (AdManager.indexOfRandom(items) != -1 && AdManager.indexOfRandom(items) < index && !detailShowing) {
            index--;
        }

        return channelItems[index].getIcon();
    }
}
