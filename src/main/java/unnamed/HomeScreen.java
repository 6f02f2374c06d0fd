/*
 * Builds the home list from the home feed, one framed tile per entry, with each title drawn onto
 * the tile over a repeated badge strip. Entries whose image is still the large loading image are
 * kept in pendingImages under their sized path, and applyThumbnail redraws those tiles when the
 * image can be loaded. onAdReady puts ad entries into both items and the widget list at the same
 * index: at a random position, at the top or at the bottom, chosen by AdManager flags and the
 * stream kind. Selecting an entry opens a channel, runs a promo action or shows channel info, and
 * edge keys move to neighbouring screens. paintTitle draws the header band with count icons, title
 * and hint arrows.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HomeScreen extends ListView implements AdListener, ActionListener {
	private AppController app = AppController.getInstance();
	/**
	 * Feed entries at the same indices as the list's widgets. onAdReady inserts ad ClipInfo
	 * entries here, so it can grow longer than thumbs.
	 */
	private Vector items;
	/**
	 * One tile per feed entry as loaded. It is not extended when ads are inserted, which is why
	 * getThumbnail shifts the index.
	 */
	private FramedItem[] thumbs;

	/**
	 * Maps a sized image path to the FramedItem still showing the loading image. applyThumbnail
	 * removes an entry after one attempt.
	 */
	private final Hashtable pendingImages = new Hashtable();

	/**
	 * Set when a top ad arrives while a ChannelInfoScreen is current, and cleared on reload and
	 * when channel info is opened. While it is set, getThumbnail does not shift the index for a
	 * random ad.
	 */
	private boolean detailShowing = false;

	private Theme theme = UIManager.getTheme();

	/**
	 * drawThumbnail only ever lowers this to the narrowest poster seen, so every later tile uses
	 * that width.
	 */
	private int thumbWidth;
	private int thumbHeight;
	/**
	 * Tile for the label strip behind each title, loaded once for the class. Its width and height
	 * set the repeat step in drawThumbnail.
	 */
	private static final Image badgeImage = Theme.getHomeTitleBg();
	private final int badgeWidth;
	private final int badgeHeight;

	public HomeScreen() {
		super();
		// Canvas width less the scroll bar and 4 px. thumbHeight is replaced in loadItems.
		this.thumbWidth = getCanvasWidth() - Theme.getScrollBarWidth() - 4;
		this.thumbHeight = ImageLoader.getLargeLoadingImage().getHeight();
		this.badgeWidth = badgeImage.getWidth();
		this.badgeHeight = badgeImage.getHeight();
		// Must run after the badge sizes are set, because drawThumbnail reads them for every tile.
		loadItems();
		if (this.app.isDevMode()) {
			setPadding(0);
			setSpacing(0);
		}
	}

	/**
	 * Clears the list and rebuilds every tile from the current home feed. It then shows the menu,
	 * or category 0 in dev mode, resets the theme title and locks the list.
	 */
	private final void loadItems() {
		clear();
		this.detailShowing = false;
		setTitle("Home");
		setHintArrows(true);
		String largeIconSize = ImageLoader.getLargeIconSize();
		// Takes the number after 'x' in the large icon size. For example, "120x90" gives a tile
		// height of 90.
		this.thumbHeight = Integer.parseInt(largeIconSize.substring(largeIconSize.indexOf('x') + 1));
		this.items = this.app.getHomeFeed().getItems();
		int itemCount = this.items.size();
		this.thumbs = new FramedItem[itemCount];
		for (int i = 0; i < itemCount; i++) {
			// getItemField gives "" for an unreadable entry, and "null" for a missing key.
			String thumbUrl = getItemField(i, "thumb");
			String thumbWithSizeName = ImageLoader.getImagePath(thumbUrl, 1);
			Image thumbImage = ImageLoader.loadImage(thumbWithSizeName, 1);
			String label = getItemField(i, "title");
			this.thumbs[i] = new FramedItem(label, drawThumbnail(label, thumbImage));
			// An identity comparison: only tiles still showing the shared loading image are queued
			// for applyThumbnail.
			if (thumbImage == ImageLoader.getLargeLoadingImage()) {
				this.pendingImages.put(thumbWithSizeName, this.thumbs[i]);
			}
			this.thumbs[i].markInitialized(true);
			// The label is drawn on the tile; the item's own, painted beside it, would be cut to ".." in
			// dev mode and then drawn on the tile by applyThumbnail.
			this.thumbs[i].hideLabel(true);
			addItem(this.thumbs[i]);
		}
		setCommandListener(this);
		if (!this.app.isDevMode()) {
			this.app.showMenu(this);
		} else {
			this.app.showCategories(this, 0);
		}
		Theme.setTitle(null);
		Theme.getInstance().reload();
		setLocked(true);
	}

	// Outside the menu, these keys switch to the neighbouring screens.
	protected final void onKeyPressed(int keyCode) {
		// While the menu is closed, key code -2 goes to the screen above and -5 to the screen
		// below. With the menu open, both keys go to ListView.
		if (keyCode == -2 && !isMenuOpen()) {
			onScrollEdge(false);
			return;
		}
		if (keyCode == -5 && !isMenuOpen()) {
			onScrollEdge(true);
			return;
		}
		super.onKeyPressed(keyCode);
	}

	/**
	 * With the menu closed, pausing asks whether to exit. With it open, the base class handles the
	 * pause, and outside dev mode the soft labels go back to Menu and Exit.
	 */
	protected final void onPause() {
		if (!isMenuOpen()) {
			new ExitConfirmScreen().show();
		} else {
			super.onPause();
			if (!this.app.isDevMode()) {
				setSubtitles("Menu", "Exit");
			}
		}
	}

	/**
	 * Draws a tile of thumbWidth by thumbHeight: a black fill, the centred poster, and badge tiles
	 * repeated behind the title at the bottom-right. Because thumbWidth shrinks to the poster
	 * width, a poster narrower than the current width narrows this and all later tiles.
	 */
	private final Image drawThumbnail(String label, Image poster) {
		int posterWidth = poster.getWidth();
		if (posterWidth < this.thumbWidth) {
			this.thumbWidth = posterWidth;
		}

		Font labelFont = this.theme.getFont(Theme.defaultFont, true);
		// The title is fitted to the tile width less 8 px in the bold default font before its
		// width is measured.
		label = XteaCipher.truncateToWidth(label, labelFont, this.thumbWidth - 8);
		Image thumb = Image.createImage(this.thumbWidth, this.thumbHeight);
		Graphics g = thumb.getGraphics();
		// The badge grid may run past the right and bottom edges, and the clip cuts it to the
		// tile.
		g.clipRect(0, 0, this.thumbWidth, this.thumbHeight);
		g.setColor(0);
		// The black fill shows wherever the poster is shorter than the tile.
		g.fillRect(0, 0, this.thumbWidth, this.thumbHeight);
		// The poster is centred on the tile.
		g.drawImage(poster, this.thumbWidth >> 1, this.thumbHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

		int labelWidth = labelFont.stringWidth(label);
		int labelHeight = labelFont.getHeight();
		int labelX = 0;
		int labelY = this.thumbHeight - labelHeight;
		int tileCols;
		// Enough columns to cover the text plus 2 px. For example, a label of 35 px with a badge
		// 10 px wide gives 1 + 37 / 10 = 4 columns, which is 40 px.
		if (labelWidth + 2 > this.badgeWidth) {
			tileCols = 1 + (labelWidth + 2) / this.badgeWidth;
		} else {
			tileCols = 1;
		}
		int tileRows;
		// With a label height of 14 and a badge height of 8, this gives 2 rows: 16 px starting 14
		// px above the bottom, with the overflow clipped.
		if (labelHeight > this.badgeHeight) {
			tileRows = 1 + labelHeight / this.badgeHeight;
		} else {
			tileRows = 1;
		}
		for (int tileRow = 0; tileRow < tileRows; tileRow++) {
			// Each row starts labelWidth + 2 px left of the right edge, so the strip sits under
			// the right-aligned text.
			int tileColumnX = this.thumbWidth - labelWidth - 2;
			for (int tileCol = 0; tileCol < tileCols; tileCol++) {
				g.drawImage(badgeImage, tileColumnX, labelY, Graphics.TOP | Graphics.LEFT);
				tileColumnX += this.badgeWidth;
			}
			labelY += this.badgeHeight;
		}
		g.setFont(labelFont);
		g.setColor(0xFFFFFF);
		// The text ends 1 px inside the bottom-right corner. labelX is always 0.
		g.drawString(label, this.thumbWidth - 1 + labelX, this.thumbHeight - 1 + 0, Graphics.BOTTOM | Graphics.RIGHT);
		return thumb;
	}

	/**
	 * Does nothing while the menu is open. The entry in items at the selected index decides the
	 * action, and any exception ends the call quietly.
	 */
	public final void onItemSelected(Widget item) {
		if (isMenuOpen()) {
			return;
		}
		try {
			Object channelData = this.items.elementAt(getSelectedIndex());
			if (channelData instanceof FeedData) {
				openChannel((FeedData) channelData);
				return;
			}
			if (channelData instanceof ClipInfo) {
				ClipInfo adInfo = (ClipInfo) channelData;
				if (adInfo.isPromo()) {
					// onShow runs first, so slot tracking restarts before the click is recorded
					// and the action runs.
					onShow();
					AdManager.getInstance().trackClick((String) adInfo.get("slot"), "scr_home", (String) adInfo.get("adtype"),
							(String) adInfo.get("thumb"), (String) adInfo.get("id"));
					this.app.handleAction(new ActionRequest((String) adInfo.get("action")));
					return;
				}
				// The selected index is passed unchanged because items holds the ad entries too.
				this.detailShowing = false;
				ChannelInfoScreen channelInfo = new ChannelInfoScreen(this.app.getHomeFeed(), getSelectedIndex(), this);
				channelInfo.show();
				onHide();
				return;
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Resets and shows the video list before asking the cache for the channel. The id is turned
	 * into text by concatenation, so a null id is sent as "null".
	 */
	private final synchronized void openChannel(FeedData feedData) {
		try {
			this.app.getVideoList().resetLayout();
			this.app.getVideoList().show();
			this.app.getCache().requestChannel("" + feedData.get("id"), null, false, (String) feedData.get("cdnkey"));
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Takes a sized image path. Only paths recorded in pendingImages are handled, and the image is
	 * reloaded from that path. A tile with a label gets a newly drawn thumbnail, while one without
	 * a label gets the raw image.
	 */
	public final synchronized void applyThumbnail(String thumbUrl) {
		if (this.pendingImages.isEmpty()) {
			return;
		}
		try {
			if (thumbUrl == null || thumbUrl.length() <= 0) {
				return;
			}
			Object itemObj = this.pendingImages.get(thumbUrl);
			if (itemObj == null) {
				return;
			}
			Image thumb = ImageLoader.loadImage(thumbUrl, 1);
			if (thumb != null) {
				MenuItem menuItem = (MenuItem) itemObj;
				if (menuItem.getLabel() != null) {
					menuItem.setIcon(drawThumbnail(menuItem.getLabel(), thumb));
				} else {
					menuItem.setIcon(thumb);
				}
				setFullScreen();
			}
			// The entry is removed even when the image did not load, so each path is tried once.
			this.pendingImages.remove(thumbUrl);
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Reads a field of the entry at index as text. A bad index or a non-Hashtable entry falls into
	 * the catch and gives "".
	 */
	private final String getItemField(int index, String key) {
		try {
			Hashtable data = (Hashtable) this.items.elementAt(index);
			return "" + data.get(key);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Starts ad slot tracking, using the home channel id as the name. It asks the cache to advance
	 * while thumbnails are pending, and then runs the base logic before clearing the cache's
	 * channel stack.
	 */
	public final void onShow() {
		trackSlotView(1, getScreenName(), true);
		if (this.pendingImages != null && this.pendingImages.size() > 0) {
			this.app.getCache().tryAdvance();
		}
		super.onShow();
		this.app.getCache().clearChannelStack();
	}

	public final void show() {
		if (!this.app.isDevMode()) {
			setSubtitles("Menu", "Exit");
		} else {
			setScrollRange(0, 0);
		}
		super.show();
	}

	protected final void onPointerDragged(int x, int y) {
		super.onPointerDragged(x, y);
		if (!this.app.isDevMode() && isMenuOpen()) {
			setSubtitles(null, "Cancel");
		}
	}

	public final void resetLayout() {
		try {
			// Re-runs the selection logic for the current item. Any exception is swallowed.
			onItemSelected(getItem(getSelectedIndex()));
		} catch (Exception ex) {
		}
	}

	// Switches to the screen beside this one.
	protected final void onScrollEdge(boolean goingDown) {
		// Going down picks the channels, extras or my-videos screen from the cache flags, in that
		// order. Going up always shows my videos.
		if (goingDown) {
			if (this.app.getCache().hasDefaultChannelFlag()) {
				this.app.getChannelsScreen().show();
			} else if (this.app.getCache().isAppsPromo()) {
				this.app.getExtrasScreen().show();
			} else {
				this.app.getMyVideosScreen().show();
			}
		} else {
			this.app.getMyVideosScreen().show();
		}
		super.onScrollEdge(false);
	}

	/**
	 * Starts ads on the first enabled slot. Slot 1 falls back to slot 2 and then slot 3, while
	 * slots 2 and 3 are tried alone. For example, slot 1 with only randomSlotDefault set fails the
	 * first test, skips the bottom-slot fallback and becomes 3, which then starts.
	 */
	private void trackSlotView(int slot, String channelId, boolean isResume) {
		while (true) {
			if ((slot == 1 && AdManager.topSlotDefault) || (slot == 2 && AdManager.bottomSlotDefault)
					|| (slot == 3 && AdManager.randomSlotDefault)) {
				AdManager.getInstance().start(this, slot, isResume);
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
		return this.app.getCache().getHomeChannelId();
	}

	/**
	 * Builds an ad ClipInfo from the stream and places a LinkTile for it. Nothing is placed while
	 * the ad image is still the loading image, which is compared by hashCode.
	 */
	public final void onAdReady(StreamInfo stream) {
		try {
			String adThumbUrl = ImageLoader.getImagePath(stream.imageName, 3);
			Image adThumbnail = ImageLoader.loadImage(adThumbUrl, 1);
			if (adThumbnail.hashCode() == ImageLoader.getLargeLoadingImage().hashCode()) {
				return;
			}
			boolean selectNext = false;
			ClipInfo adData = new ClipInfo();
			if (stream != null) {
				adData = new ClipInfo(3);
				adData.put("title", stream.title);
				adData.put("adtype", stream.category);
				adData.put("id", "" + stream.id);
				if (stream.url != null) {
					adData.put("action", stream.url);
				}
				if (stream.imageName != null) {
					adData.put("thumb", stream.imageName);
				}
			}
			// A random ad first replaces any earlier random ad, in both items and the widget list.
			if (AdManager.randomSlotDefault) {
				int itemCount = this.items.size();
				int existingRandomIndex = AdManager.indexOfRandom(this.items);
				if (existingRandomIndex != -1) {
					itemCount--;
					this.items.removeElementAt(existingRandomIndex);
					removeItemAt(existingRandomIndex);
				}
				adData.put("slot", "3");
				// For example, with 6 entries and an old ad at index 2, itemCount becomes 5, so
				// the new index is randomPercent(100) % 6, in the range 0 to 5.
				int randomIndex = UsageTracker.randomPercent(100) % (itemCount + 1);
				this.items.insertElementAt(adData, randomIndex);
				insertItem(new LinkTile(null, adThumbnail, stream.url, stream.kind, stream.category, stream.imageName, stream.id), randomIndex);
			} else if (stream.isKindOne()) {
				adData.put("slot", "1");
				// An ad tile already at the top is replaced, and its item entry removed, rather
				// than stacking a second ad there.
				if (getItem(0) instanceof LinkTile) {
					replaceItem(new LinkTile(null, adThumbnail, stream.url, stream.kind, stream.category, stream.imageName, stream.id), 0);
					this.items.removeElement(this.items.elementAt(0));
				} else {
					selectNext = true;
					insertItem(new LinkTile(null, adThumbnail, stream.url, stream.kind, stream.category, stream.imageName, stream.id), 0);
				}
				this.items.insertElementAt(adData, 0);
				BaseScreen currentScreen = UIManager.getCurrentScreen();
				if (currentScreen instanceof ChannelInfoScreen) {
					this.detailShowing = true;
				}
				// After a top ad, the bottom slot is requested from here.
				trackSlotView(2, getScreenName(), false);
			} else if (stream.isKindTwo()) {
				adData.put("slot", "2");
				// A bottom ad likewise replaces an existing last LinkTile.
				if (getItem(this.items.size() - 1) instanceof LinkTile) {
					replaceItem(new LinkTile(null, adThumbnail, stream.url, stream.kind, stream.category, stream.imageName, stream.id), this.items.size() - 1);
					this.items.removeElement(this.items.elementAt(this.items.size() - 1));
				} else {
					addItem(new LinkTile(null, adThumbnail, stream.url, stream.kind, stream.category, stream.imageName, stream.id));
				}
				this.items.addElement(adData);
			}
			if (selectNext) {
				// A new top tile pushes the selected entry down one row. The modulo wraps the
				// selection to 0 if it would pass the end.
				setSelectedIndex((getSelectedIndex() + 1) % this.items.size());
			}
		} catch (Exception ex) {
		}
		// Reached after placement or after a swallowed exception, but not when the loading-image
		// check returns early.
		setFullScreen();
	}

	/**
	 * Fills the header, then draws count images 0 and 1 from left to right with 2 px gaps. Next
	 * come the theme title, a title band from headerY down to the bar height with a bottom border
	 * line, the centred title or title image, and the hint arrows when enabled.
	 */
	protected final void paintTitle(Graphics g, String title, int width, int headerHeight) {
		g.setColor(this.theme.getColor(Theme.globalBg));
		g.fillRect(0, 0, width, headerHeight);

		Font headerFont = this.theme.getFont(Theme.defaultFont, true);
		int headerY = 1;
		// The icons start after the measured width of this fixed string in the bold default font.
		int iconX = headerFont.stringWidth("[.G.]");
		int iconStartX = iconX;
		if (Theme.getTitle() != null) {
			g.setColor(this.theme.headerBgColor);
			g.fillRect(0, 0, UIManager.getScreenWidth(), headerFont.getHeight()
					+ 2);
		}
		try {
			Image countIcon = this.theme.createCountImage(0);
			if (countIcon != null) {
				g.drawImage(countIcon, iconX, 1, Graphics.TOP | Graphics.LEFT);
				iconX += countIcon.getWidth() + 2;
			}
			Image favoriteIcon = this.theme.createCountImage(1);
			if (favoriteIcon != null) {
				g.drawImage(favoriteIcon, iconX, 1, Graphics.TOP | Graphics.LEFT);
				iconX += favoriteIcon.getWidth() + 2;
			}
			iconX += 6;
		} catch (Exception ex) {
		}
		if (this.theme.hasTitle()) {
			headerY += theme.getFont(Theme.defaultFont, true).getHeight() + 1;
		}
		String headerTitle = Theme.getTitle();
		if (headerTitle != null) {
			g.setFont(theme.getFont(Theme.defaultFont, true));
			g.setColor(theme.headerFgColor);
			// iconX gets past iconStartX + 6 only after icon widths were added, so the title is
			// clipped to start after the icons only when there are icons.
			if (iconX > iconStartX + 6) {
				g.setClip(iconX, g.getClipY(), UIManager.getScreenWidth() - iconX, headerFont.getHeight() + 2);
			}
			g.drawString(headerTitle, theme.titleX, 1, 0);
			g.setClip(0, 0, UIManager.getScreenWidth(), UIManager.getScreenHeight());
		}
		
		if (theme.hasTitle()) {
			headerY = headerFont.getHeight() + 2;
		}
		int tabBottomY = theme.getBarHeight();
		if (app.isDevMode()) {
			g.setColor(theme.getColor(Theme.categoryTitleBg));
		} else {
			g.setColor(theme.getColor(Theme.titleBarBg));
		}
		g.fillRect(0, headerY, width, tabBottomY - headerY);

		if (this.app.isDevMode()) {
			g.setColor(this.theme.getColor(Theme.categoryTitleBorder));
			g.drawLine(0, this.theme.getBarHeight() - 1, width, this.theme.getBarHeight() - 1);
		} else {
			g.setColor(this.theme.getColor(Theme.titleBarBorder));
			g.drawLine(0, this.theme.getBarHeight() - 1, width, this.theme.getBarHeight() - 1);
		}
		g.setFont(this.theme.getFont(Theme.titleFont, true));
		// The top of the title text, placed so that its middle sits at the vertical centre of the
		// band.
		int titleCenterY = headerY + (tabBottomY - headerY) / 2 - this.theme.getFont(Theme.titleFont, true).getHeight() / 2;
		if (this.app.isDevMode()) {
			g.setColor(this.theme.getColor(Theme.categoryTitleFg));
			if (this.hintArrows) {
				title = XteaCipher.truncateToWidth(title,
						this.theme.getFont(Theme.titleFont, true), (width - 40 - 24 - 36));
			} else {
				title = XteaCipher.truncateToWidth(title,
						this.theme.getFont(Theme.titleFont, true), width - 4);
			}
		} else {
			g.setColor(this.theme.getColor(Theme.titleBarFg));
			// Two arrows of 0.84 × the font height each. For example, a font height of 20 gives
			// (int) 33.6 = 33, so a width of 240 leaves 203 px.
			int maxTitleWidth = width - 4 - (int) (this.theme.getFont(Theme.titleFont, true).getHeight() * 2 * 0.84);
			title = XteaCipher.truncateToWidth(title, this.theme.getFont(Theme.titleFont, true), maxTitleWidth);
		}
		if (this.theme.getTitleBg() == null) {
			g.drawString(title, width / 2, titleCenterY, Graphics.TOP | Graphics.HCENTER);
		}
		if (this.theme.getTitleBg() != null) {
			g.drawImage(this.theme.getTitleBg(), width / 2, headerY + (tabBottomY - headerY) / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (this.hintArrows) {
			Theme hintTheme = UIManager.getTheme();
			// 0.84 × the title font height, rounded down to an even number so that half of it is
			// exact. For example, a height of 18 gives 15, which becomes 14.
			int arrowSize = (int) (hintTheme.getFont(Theme.titleFont, true).getHeight() * 0.84);
			if (arrowSize % 2 != 0) {
				arrowSize--;
			}
			if (this.app.isDevMode()) {
				arrowSize = 20;
				g.setColor(hintTheme.getColor(Theme.categoryTitleArrow));
			} else {
				g.setColor(hintTheme.getColor(Theme.arrowColor));
			}
			int arrowX = 4;
			if (this.app.isDevMode()) {
				arrowX = 12;
			}
			int arrowBaseY = 0;
			if (hintTheme.hasTitle()) {
				arrowBaseY += hintTheme.getFont(Theme.defaultFont, true).getHeight() + 2;
			}
			// The middle of the title band, below the theme title row when there is one.
			arrowBaseY += (hintTheme.getBarHeight() - arrowBaseY) / 2;
			int arrowTop = arrowBaseY - arrowSize / 2;
			// Left arrow: the tip is at arrowX and the base is arrowSize to the right. The right
			// arrow mirrors it from width - arrowX.
			g.fillTriangle(arrowX, arrowTop + arrowSize / 2, arrowX + arrowSize, arrowTop, arrowX + arrowSize, 
					arrowTop + arrowSize);
			int rightArrowX = width - arrowX;
			g.fillTriangle(rightArrowX, arrowTop + arrowSize / 2, rightArrowX - arrowSize, arrowTop, rightArrowX - 
					arrowSize, arrowTop + arrowSize);
		}
	}

	/**
	 * When a random ad sits before index, the index steps back one to reach thumbs, unless
	 * detailShowing is set. With the ad at 1, index 3 reads thumbs[2].
	 */
	public final Image getThumbnail(int index) {
		if (AdManager.indexOfRandom(this.items) != -1
				&& AdManager.indexOfRandom(this.items) < index && !this.detailShowing) {
			index--;
		}
		return this.thumbs[index].getIcon();
	}
}
