package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Channels tab: one tile per entry of the default channel's feed
 * (AppController.getDefaultChannelFeed()), built like Home's. It waits with a spinner until
 * StreamPlayerController hands the feed over through reset(). items and the rows are kept in step,
 * ad entries included.
 */
public final class DefaultChannelScreen extends ListView implements AdListener, ActionListener {

    private final AppController app = AppController.getInstance();
    private FeedData feed;
    private Vector items;

    /**
     * Maps a sized image path to the tile still showing the loading image.
     */
    private final Hashtable pendingImages = new Hashtable();

    private int thumbWidth;
    private int thumbHeight;
    private Spinner loadingIndicator;

    public DefaultChannelScreen() {
        setTitle("Channels");
        setHintArrows(true);
        if (!app.isDevMode()) {
            app.showMenu(this);
            setSubtitles("Menu", "Back");
        } else {
            app.showCategories(this, 1);
            setPadding(0);
            setSpacing(0);
        }
        setCommandListener(this);
        if (app.getDefaultChannelFeed() != null) {
            reset();
        } else {
            loadingIndicator = new Spinner(this, 0, false);
            addItem(loadingIndicator);
            addItem(new TextLabel("Loading,\nplease wait...", Graphics.HCENTER));
        }
    }

    /**
     * Rebuilds the tiles from the default channel's feed and queues its thumbnails with Home's.
     */
    public final synchronized void reset() {
        if (loadingIndicator != null) {
            loadingIndicator.stop();
            loadingIndicator = null;
        }
        clear();
        pendingImages.clear();
        feed = app.getDefaultChannelFeed();
        items = feed.getItems();
        String t = (String) feed.get("title");
        setTitle(t != null ? t : "Channels");
        this.thumbWidth = getCanvasWidth() - Theme.getScrollBarWidth() - 4;
        String largeIconSize = ImageLoader.getLargeIconSize();
        this.thumbHeight = Integer.parseInt(largeIconSize.substring(largeIconSize.indexOf('x') + 1));
        for (int i = 0; i < items.size(); i++) {
            Hashtable data = (Hashtable) items.elementAt(i);
            String label = "" + data.get("title");
            String thumbPath = ImageLoader.getImagePath("" + data.get("thumb"), 1);
            Image thumbImage = ImageLoader.loadImage(thumbPath, 1);
            FramedItem tile = new FramedItem(label, drawTile(label, thumbImage));
            // The shared loading image means the thumbnail is not there yet; applyThumbnail
            // redraws the tile when it arrives.
            if (thumbImage == ImageLoader.getLargeLoadingImage()) {
                pendingImages.put(thumbPath, tile);
            }
            tile.markInitialized(true);
            // drawn on the tile, as on Home's
            tile.hideLabel(true);
            addItem(tile);
        }
        try {
            app.getCache().onPlaylistEvent(feed, 0, null, null, null);
        } catch (Exception e) {
        }
        setFullScreen();
    }

    /**
     * The poster centred on a black tile, the label along the bottom edge.
     */
    private final Image drawTile(String label, Image poster) {
        if (poster.getWidth() < this.thumbWidth) {
            this.thumbWidth = poster.getWidth();
        }
        Font font = UIManager.getTheme().getFont(Theme.defaultFont, true);
        label = XteaCipher.truncateToWidth(label, font, this.thumbWidth - 8);
        Image tile = Image.createImage(this.thumbWidth, this.thumbHeight);
        Graphics g = tile.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, this.thumbWidth, this.thumbHeight);
        g.drawImage(poster, this.thumbWidth >> 1, this.thumbHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(label, this.thumbWidth - 1, this.thumbHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        return tile;
    }

    /**
     * Only paths still waiting are redrawn; a failed load is not retried from here.
     */
    public final synchronized void applyThumbnail(String thumbPath) {
        try {
            MenuItem tile = (MenuItem) pendingImages.get(thumbPath);
            if (tile == null) {
                return;
            }
            Image thumb = ImageLoader.loadImage(thumbPath, 1);
            if (thumb != null) {
                tile.setIcon(drawTile(tile.getLabel(), thumb));
                setFullScreen();
            }
            pendingImages.remove(thumbPath);
        } catch (Exception e) {
        }
    }

    /**
     * A channel opens in the video list, a promo runs its action, a clip opens its information
     * page. Ignored while the menu is open or before the feed has come.
     */
    public final void onItemSelected(Widget item) {
        if (isMenuOpen() || items == null) {
            return;
        }
        try {
            Object data = items.elementAt(getSelectedIndex());
            if (data instanceof ClipInfo) {
                ClipInfo clip = (ClipInfo) data;
                if (clip.isPromo()) {
                    onShow();
                    AdManager.getInstance().trackClick((String) clip.get("slot"), "scr_defaultchannels", (String) clip.get("adtype"),
                            (String) clip.get("thumb"), (String) clip.get("id"));
                    app.handleAction(new ActionRequest((String) clip.get("action")));
                    return;
                }
                new ChannelInfoScreen(feed, getSelectedIndex(), this).show();
                onHide();
                return;
            }
            Hashtable channel = (Hashtable) data;
            app.getVideoList().resetLayout();
            app.getVideoList().show();
            app.getCache().requestChannel("" + channel.get("id"), null, false, (String) channel.get("cdnkey"));
        } catch (Exception e) {
        }
    }

    public final void show() {
        if (app.isDevMode()) {
            setScrollRange(1, 1);
        }
        super.show();
    }

    public final void onShow() {
        if (items != null) {
            requestAd(1, true);
        }
        if (!pendingImages.isEmpty()) {
            app.getCache().tryAdvance();
        }
        super.onShow();
    }

    /**
     * With the menu open, Back closes it; otherwise it leaves for home.
     */
    protected final void onPause() {
        if (isMenuOpen()) {
            super.onPause();
            return;
        }
        app.getHomeScreen().show();
    }

    protected final void onSoftKey(int code) {
        // LEFT and RIGHT switch tabs while the menu is closed.
        if (code == -5 && !isMenuOpen()) {
            onScrollEdge(true);
            return;
        } else if (code == -2 && !isMenuOpen()) {
            onScrollEdge(false);
            return;
        }
        super.onSoftKey(code);
    }

    /**
     * The tab after this one is Extras, else My Videos; the one before is home.
     */
    protected final void onScrollEdge(boolean next) {
        if (!next) {
            app.getHomeScreen().show();
        } else if (app.getCache().isAppsPromo()) {
            app.getExtrasScreen().show();
        } else {
            app.getMyVideosScreen().show();
        }
        super.onScrollEdge(false);
    }

    // falls back from the top slot to the bottom slot, then to the random slot, as Home does
    private void requestAd(int slot, boolean enableImg) {
        while (true) {
            if ((slot == 1 && AdManager.topSlotDefault) || (slot == 2 && AdManager.bottomSlotDefault)
                    || (slot == 3 && AdManager.randomSlotDefault)) {
                AdManager.getInstance().start(this, slot, enableImg);
                return;
            }
            if (slot == 1 && AdManager.bottomSlotDefault) {
                slot = 2;
                continue;
            }
            if (slot != 1 || !AdManager.randomSlotDefault) {
                return;
            }
            slot = 3;
        }
    }

    public final String getScreenName() {
        return "DefaultChannelScreen";
    }

    /**
     * Ignored while the ad image is still the loading image. The ad becomes a row and a ClipInfo
     * entry at the top, the bottom or (random slot) anywhere.
     */
    public final void onAdReady(StreamInfo ad) {
        try {
            Image adImg = ImageLoader.loadImage(ImageLoader.getImagePath(ad.imageName, 3), 1);
            if (adImg.hashCode() == ImageLoader.getLargeLoadingImage().hashCode()) {
                return;
            }
            ClipInfo adData = new ClipInfo(3);
            adData.put("title", ad.title);
            adData.put("adtype", ad.category);
            adData.put("id", "" + ad.id);
            if (ad.url != null) {
                adData.put("action", ad.url);
            }
            if (ad.imageName != null) {
                adData.put("thumb", ad.imageName);
            }
            LinkTile tile = new LinkTile(null, adImg, ad.url, ad.kind, ad.category, ad.imageName, ad.id);
            if (AdManager.randomSlotDefault) {
                int itemCount = items.size();
                int oldIndex = AdManager.indexOfRandom(items);
                if (oldIndex != -1) {
                    itemCount--;
                    items.removeElementAt(oldIndex);
                    removeItemAt(oldIndex);
                }
                adData.put("slot", "3");
                int randomIndex = UsageTracker.randomPercent(100) % (itemCount + 1);
                items.insertElementAt(adData, randomIndex);
                insertItem(tile, randomIndex);
            } else if (ad.isKindOne()) {
                adData.put("slot", "1");
                if (getItem(0) instanceof LinkTile) {
                    replaceItem(tile, 0);
                    items.removeElementAt(0);
                } else {
                    insertItem(tile, 0);
                    setSelectedIndex((getSelectedIndex() + 1) % (items.size() + 1));
                }
                items.insertElementAt(adData, 0);
                requestAd(2, false);
            } else if (ad.isKindTwo()) {
                adData.put("slot", "2");
                if (getItem(items.size() - 1) instanceof LinkTile) {
                    replaceItem(tile, items.size() - 1);
                    items.removeElementAt(items.size() - 1);
                } else {
                    addItem(tile);
                }
                items.addElement(adData);
            }
        } catch (Exception e) {
        }
        setFullScreen();
    }
}
