/*
 * Lists videos by listType: 0 ready, 1 saving, 2 recent, 3 bookmarks. Types 0 and 1 begin at a
 * two-entry category stage, and a StorageCheckThread comes back through the static accessors to
 * show the categories or set up the screen. Choosing a category sets listType and calls
 * populateItems, which turns each clip into a ProgressBar row. Ad tiles from onAdReady go into the
 * widget list but not into items, so selection subtracts one when a top tile is present. The
 * SaveWorker in refresher is released by ThreadJoinRunnable.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VideoListScreen extends ListView implements AdListener, ActionListener {
	/**
	 * Spinner shown during the storage check. Cancel and pause stop it and set it to null.
	 */
	private Spinner fetcher;
	private long startTime;
	private long endTime;
	/**
	 * Cleared by startBackgroundLoad and set through markPendingExit.
	 */
	private boolean pendingExit;
	private SaveWorker refresher;
	/**
	 * True while the screen shows the two categories instead of a list.
	 */
	private boolean loadPending = true;
	private final AppController app = AppController.getInstance();
	private Vector items = null;
	private int listType;
	/**
	 * One row per entry in items, rebuilt each time populateItems runs.
	 */
	ProgressBar[] itemViews;
	private Image readyIcon;
	private Image savingIcon;
	private final TextButton cancelItem = new TextButton("Cancel");

	public VideoListScreen(int type, boolean loadPending) {
		this.listType = type;
		this.loadPending = loadPending;
		setupScreen();
	}

	/**
	 * Clears the global saving flag, then shows the categories or runs the full setup.
	 */
	public final void resetLayout() {
		SaveManager.getInstance().setSaving(false);
		if (this.loadPending) {
			showCategories();
			return;
		}
		setupScreen();
	}

	/**
	 * Shows the menu, or category 1 in dev mode, and loads the two status icons. It then either
	 * ends at the category stage (types 0 and 1 while loadPending) or builds the list.
	 */
	private final void setupScreen() {
		if (!this.app.isDevMode()) {
			this.app.showMenu(this);
			setSubtitles("Menu", "Back");
		} else {
			this.app.showCategories(this, 1);
		}
		this.items = new Vector(5);

		try {
			String mp = ImageLoader.getMenuPath();
			this.readyIcon = Image.createImage(mp + "/ready.png");
			this.savingIcon = Image.createImage(mp + "/saving.png");
		} catch (IOException e) {
		}
		switch (this.listType) {
		case 0:
		case 1:
			setTitle("Saved videos");
			// With loadPending already false, the list is built directly.
			if (!this.loadPending) {
				break;
			}
			// When the app is not busy, a spinner, label and cancel row are shown and the storage
			// check starts. Either way this path ends with showCategories and never reaches
			// populateItems.
			if (!this.app.isBusy()) {
				this.clear();
				if (this.fetcher == null) {
					this.fetcher = new Spinner(this, 0, false);
				}
				this.addItem(this.fetcher);
				this.addItem(new TextLabel("Loading files.."));
				this.addItem(this.cancelItem);
				this.setCommandListener(this);
				show();
				new StorageCheckThread(this, this).start();
			} else if (this.fetcher != null) {
				this.fetcher.stop();
				this.fetcher = null;
			}
			showCategories();
			return;
		case 2:
			setTitle("Recent videos");
			break;
		case 3:
			setTitle("Bookmarks");
			break;
		}
		this.loadPending = false;
		populateItems();
		setCommandListener(this);
	}

	/**
	 * Category rows 0 and 1 map to listType 0 and 1 in onItemSelected. Their counts come from the
	 * settings at the time of the call.
	 */
	private final void showCategories() {
		loadPending = true;
		clear();
		addItem(new MenuItem(("Ready to watch (" + app.getSettings().getReadyVideos().size() + ")"), readyIcon, Graphics.LEFT));
		addItem(new MenuItem(("Saving (" + app.getSettings().getSavingVideos().size() + ")"), savingIcon, Graphics.LEFT));
		setCommandListener(this);
		setFullScreen();
	}

	/**
	 * Loads items for listType and rebuilds the rows. Type 3 always sets items to null, so it
	 * shows the empty message.
	 */
	private final void populateItems() {
		switch (this.listType) {
		case 0:
			setTitle("Ready to watch");
			items = this.app.getSettings().getReadyVideos();
			break;
		case 1:
			setTitle("Saving");
			items = this.app.getSettings().getSavingVideos();
			break;
		case 2:
			this.items = this.app.getHistory().getHistory(1);
			break;
		case 3:
			this.items = null;
			break;
		}

		clear();
		if (listType == 0 || listType == 1) {
			if (items != null && items.size() > 0) {
				itemViews = null;
				int len = items.size();
				itemViews = new ProgressBar[len];
				for (int i = 0; i < len; i++) {
					try {
						Hashtable clip = (ClipInfo) items.elementAt(i);
						if (listType == 0) {
							itemViews[i] = new ProgressBar(("" + clip.get("title")), 4, -1, 100);
						} else if (i == 0 && !app.isLoggedIn()) {
							int perc = 0;
							try {
								perc = Integer.parseInt((String) clip.get("offline.progress.perc"));
							} catch (Exception ex) {
							}
							int size = 0;
							try {
								size = Integer.parseInt((String) clip.get("offline.progress.size"));
							} catch (Exception ex) {
							}
							itemViews[i] = new ProgressBar(("" + clip.get("title")), 1, size, perc);
						} else {
							itemViews[i] = new ProgressBar(("" + clip.get("title")), 3, -1, -1);
						}
						addItem(itemViews[i]);
					} catch (Exception ex) {
					}

				}
				// The worker is created here but not started.
				if (listType == 1 && items.size() > 0) {
					this.refresher = new SaveWorker(this);
				}
			} else if (listType == 1) {
				this.addItem(new TextLabel("You have all the videos saved already!!"));
			} else {
				this.addItem(new TextLabel("You have not saved any videos yet!"));
			}
		} else if (listType == 2) {
			if (items != null && items.size() > 0) {
				itemViews = null;
				int len = items.size();
				itemViews = new ProgressBar[len];
				for (int i = 0; i < len; i++) {
					try {
						ClipInfo clip = (ClipInfo) items.elementAt(i);
						itemViews[i] = new ProgressBar(("" + clip.get("title")), 4, -1, 100);
						addItem(itemViews[i]);
					} catch (Exception ex) {
					}
				}
			} else {
				addItem(new TextLabel("You have not watched any videos yet!"));
			}
		} else if (items != null && items.size() > 0) {
		} else {
			if (this.listType == 3) {
				this.addItem(new TextLabel("You have not added any bookmarks yet!"));
			} else {
				this.addItem(new TextLabel("You have not watched any videos yet!"));
			}
		}
		// Starts ad tracking at slot 1 under this screen's fixed name.
		trackView(1, "myjigseeitems", true);
		setFullScreen();
	}

	/**
	 * Checked in order: an ad tile runs its action, a category row opens that list, the cancel row
	 * stops the spinner and returns to the app's current screen, and any other row opens
	 * ChannelInfoScreen.
	 */
	public final void onItemSelected(Widget item) {
		boolean isPromoIncluded = false;
		if (getItem(0) instanceof LinkTile) {
			isPromoIncluded = true;
		}
		if (item instanceof LinkTile) {
			String action = ((LinkTile) item).action;
			AdManager.getInstance().trackClick(((LinkTile) item).slot, "scr_myjigseeitem", ((LinkTile) item).type,
					((LinkTile) item).imageUrl, ((LinkTile) item).id);
			app.handleAction(new ActionRequest(action));
			return;
		} else if (loadPending) {
			if (getSelectedIndex() == 0) {
				listType = 0;
			} else {
				listType = 1;
			}
			loadPending = false;
			populateItems();
			return;
		} else if (item == cancelItem) {
			if (fetcher != null) {
				fetcher.stop();
				fetcher = null;
			}
			app.getCurrentScreen().show();
			return;
		} else {
			if (items != null && items.size() > 0) {
				// A top ad tile takes row 0, so the row index is one past the item index.
				if (isPromoIncluded) {
					new ChannelInfoScreen(items, getSelectedIndex() - 1, this, listType).show();
				} else {
					new ChannelInfoScreen(items, getSelectedIndex(), this, listType).show();
				}
			}
		}
	}

	protected final void onStart() {
		super.onStart();
	}

	/**
	 * With the menu open, the base class handles the pause. Otherwise recent and bookmarks go back
	 * to my videos, an open list goes back to its categories, and the category stage returns to my
	 * videos on tab 0.
	 */
	protected final void onPause() {
		if (isMenuOpen()) {
			super.onPause();
			return;
		}
		if (this.fetcher != null) {
			this.fetcher.stop();
			this.fetcher = null;
		}
		switch (this.listType) {
		case 2:
		case 3:
			this.app.getMyVideosScreen().show();
			return;
		}
		if (!this.loadPending) {
			this.loadPending = true;
			setupScreen();
		} else {
			this.app.getMyVideosScreen().show();
			this.app.setCurrentTab(0);
		}
		startBackgroundLoad();
	}

	public final void onHide() {
		super.onHide();
		startBackgroundLoad();
	}

	/**
	 * Resets pendingExit and starts a thread that waits for refresher to end.
	 */
	private final void startBackgroundLoad() {
		this.pendingExit = false;
		new Thread(new ThreadJoinRunnable(this)).start();
	}

	public final void show() {
		this.app.getCache().tryAdvance();
		if (app.isDevMode()) {
			setScrollRange(1, 2);
		}
		// While a save is in progress, the layout is reset first. Otherwise a non-empty saving
		// list gets a worker if it has none.
		if (SaveManager.getInstance().isSaving()) {
			resetLayout();
		} else if (listType == 1 && items.size() > 0) {
			if (refresher == null) {
				refresher = new SaveWorker(this);
			} else if (!refresher.isAlive()) {
				refresher.run();
			}
		}
		super.show();
	}

	/**
	 * Slot 1 falls back to slot 2 only, and slot 2 is tried alone.
	 */
	private void trackView(int slot, String channelId, boolean isResume) {
		while (true) {
			if ((slot == 1 && AdManager.topSlotEnabled) || (slot == 2 && AdManager.bottomSlotEnabled)) {
				AdManager.getInstance().start(this, slot, isResume);
				return;
			}
			if (slot != 1 || !AdManager.bottomSlotEnabled) {
				return;
			}
			slot = 2;
		}
	}

	public final String getScreenName() {
		return "myjigseeitems";
	}

	/**
	 * Kind one goes to the top and kind two to the bottom. items is left unchanged. Nothing is
	 * placed while the image is still the loading image.
	 */
	public final void onAdReady(StreamInfo result) {
		try {
			String imgPath = ImageLoader.getImagePath(result.imageName, 3);
			Image adImg = ImageLoader.loadImage(imgPath, 1);
			if (adImg.hashCode() == ImageLoader.getLargeLoadingImage().hashCode()) {
				return;
			}
			if (result.isKindOne()) {
				insertItem(new LinkTile(null, adImg, result.url, result.kind, result.category,
						result.imageName, "" + result.id), 0);
				// the selection stays on its clip, which moved down a row
				setSelectedIndex(getSelectedIndex() + 1);
				if (items.size() > 1) {
					trackView(2, "myjigseeitems", true);
				}
			} else if (result.isKindTwo()) {
				addItem(new LinkTile(null, adImg, result.url, result.kind, result.category,
						result.imageName, "" + result.id));
			}
		} catch (Exception ex) {
		}
		setFullScreen();
	}

	/**
	 * Static accessors let helper classes in the package reach private state. StorageCheckThread
	 * and ThreadJoinRunnable use getApp, isLoadPending, showCategoriesOf, setupScreenOf,
	 * getRefresher and clearRefresher.
	 */
	static AppController getApp(VideoListScreen screen) {
		return screen.app;
	}

	static boolean isLoadPending(VideoListScreen screen) {
		return screen.loadPending;
	}

	static void showCategoriesOf(VideoListScreen screen) {
		screen.showCategories();
	}

	static void setupScreenOf(VideoListScreen screen) {
		screen.setupScreen();
	}

	static SaveWorker getRefresher(VideoListScreen screen) {
		return screen.refresher;
	}

	static SaveWorker clearRefresher(VideoListScreen screen, SaveWorker refresher) {
		screen.refresher = null;
		return null;
	}

	static boolean markPendingExit(VideoListScreen screen, boolean pendingExit) {
		screen.pendingExit = true;
		return true;
	}

	static boolean isPendingExit(VideoListScreen screen) {
		return screen.pendingExit;
	}

	static long setStartTime(VideoListScreen screen, long startTime) {
		screen.startTime = startTime;
		return startTime;
	}

	static long setEndTime(VideoListScreen screen, long endTime) {
		screen.endTime = endTime;
		return endTime;
	}

	static long getEndTime(VideoListScreen screen) {
		return screen.endTime;
	}

	static long getStartTime(VideoListScreen screen) {
		return screen.startTime;
	}
}
