/*
 * Shows one entry of a list of Hashtable entries, which may be channels, video clips or action
 * clips, and lets the user page through the other entries without going back to the list. Each
 * constructor copies the entries into an array and calls resetLayout, which rebuilds every widget
 * for channels[index]; updateCommands then picks the buttons from the entry kind and the screen
 * mode. Soft keys and scroll edges move index through showNext or showPrevious and keep the
 * navigator's selection in step. Button presses go through onItemSelected, and the confirm screens
 * it opens carry integer codes that come back to onAccepted or onDeclined for routing. Ads from
 * AdListener are added as LinkTile widgets.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Detail screen for a channel or clip taken from a list, with paging between the list's entries.
 */
public final class ChannelInfoScreen extends ListView implements AdListener, ActionListener, FormListener {

    // 主控制器
    private final AppController app = AppController.getInstance();

    // 流播放控制器
    private final StreamPlayerController downloads = app.getCache();
    
    // 导航屏幕
    private BaseScreen navigator;

    // 频道列表
    private Hashtable[] channels;

    // 数据源
    private FeedData source;
    /**
     * Position of the shown entry in channels. It must lie in 0..count-1, because resetLayout
     * reads channels[index] before its try block.
     */
    private int index;
    /**
     * Number of entries, taken from the source vector's size. Paging wraps at count - 1.
     */
    private int count = -1;

    /**
     * Parsed from the entry's "action" value, but only for kind-2 clips. updateCommands uses it to
     * choose a button, and the call, SMS, launch and open buttons pass it to app.handleAction.
     */
    private ActionRequest pendingAction;

    /**
     * One label instance is shared by every rebuild. clear() in resetLayout removes it before it
     * is added again.
     */
    private final TextLabel synopsisLabel = new TextLabel("Synopsis :");

    /**
     * onItemSelected compares buttons by identity, so buttons with the same label must still be
     * separate instances to tell their actions apart.
     */
    private final TextButton playCmd = new TextButton("Play");
    private final TextButton launchCmd = new TextButton("Launch");
    private final TextButton smsCmd = new TextButton("Send SMS");
    private final TextButton callCmd = new TextButton("Call Now");
    private final TextButton openButtonCmd = new TextButton("Open");
    private final TextButton openCmd = new TextButton("Open");
    private final TextButton playVideoCmd = new TextButton("Play");
    private final TextButton pauseCmd = new TextButton("Pause");
    private final TextButton resumeCmd = new TextButton("Resume");
    /**
     * deleteCmd is offered in mode 0 and confirms with code 6. removeCmd is offered in mode 1 and
     * confirms with code 7. The two codes take different paths in onDeclined.
     */
    private final TextButton deleteCmd = new TextButton("Delete");
    private final TextButton removeCmd = new TextButton("Delete");
    private final TextButton saveAndPlayCmd = new TextButton("Save & Play");

    /**
     * The button that gets focus after a rebuild, and again when a widget that is not a button is
     * selected. It is never set back to null, so it keeps its last value across rebuilds.
     */
    private TextButton currentCommand;
    /**
     * -1 for the feed constructor, or the caller's type for the vector constructor. 0 and 1 change
     * the title and the buttons offered for kind-1 clips.
     */
    private int mode = -1;
    /**
     * Holds the id captured when a delete button is pressed, for the report sent by onDeclined.
     */
    private String pendingId = null;
    /**
     * Spinner shown while the license check runs after Play.
     */
    private Spinner loader;
    
    /**
     * Built from a feed: its items become the pages, mode stays -1, and the feed is kept so it can
     * be passed to ClipPlayerScreen.
     */
    public ChannelInfoScreen(FeedData f, int index, BaseScreen navigator) {
        this.index = index;
        this.navigator = navigator;
        this.source = f;
        this.mode = -1;
        // copyInto needs every element to be a Hashtable. Otherwise Vector.copyInto throws
        // ArrayStoreException.
        Vector v = f.getItems();
        this.count = v.size();
        this.channels = new Hashtable[this.count];
        v.copyInto(channels);
        // Hint arrows only appear with two or more entries. With one entry, paging wraps back to
        // the same page.
        if (this.count > 1) {
            setHintArrows(true);
        }
        resetLayout();
        setCommandListener(this);
    }

    /**
     * Built from a plain vector with no feed, so source is null when it is passed to
     * ClipPlayerScreen.
     */
    public ChannelInfoScreen(Vector chList, int index, BaseScreen navigator, int type) {
        this.index = index;
        this.navigator = navigator;
        this.source = null;
        this.mode = type;
        this.count = chList.size();
        this.channels = new Hashtable[this.count];
        chList.copyInto(channels);
        if (this.count > 1) {
            setHintArrows(true);
        }
        resetLayout();
        setCommandListener(this);
    }

    private void resetLayout() {
        clear();
        // Dev mode shows the category bar with extra padding. Otherwise only a "Back" right soft
        // label is set.
        if (app.isDevMode()) {
            app.showCategories(this, 3);
            setPadding(12);
        } else {
            setSubtitles(null, "Back");
        }
        // show() also calls downloads.tryAdvance, so every rebuild triggers that call.
        show();
        if (mode == 0) {
            setTitle("Ready to play");
        } else if (mode == 1) {
            setTitle("Saving Videos");
        } else {
            setTitle("Information");
        }
        // Any exception after this point is caught and ignored by the empty catch, which can leave
        // the screen partly built.
        Hashtable item = this.channels[index];
        try {
            item.get("thumb");
            Image img = null;
            // The thumbnail comes by position from the navigator screen's own image store, not
            // from the entry. The request code set on the stream controller depends on the
            // navigator type, and any other navigator shows no image.
            if (this.navigator instanceof ChannelVideoListScreen) {
                this.downloads.setRequestCode(1);
                img = this.app.getVideoList().getImage(this.index);
            } else if (this.navigator instanceof HomeScreen) {
                this.downloads.setRequestCode(2);
                img = this.app.getHomeScreen().getThumbnail(this.index);
            } else if (this.navigator instanceof ChannelListScreen) {
                this.downloads.setRequestCode(3);
                img = this.app.peekExtrasScreen().getItemImage(this.index);
            }
            if (img != null) {
                addItem(new ImageItem(img, 1));
                if (this.app.isDevMode()) {
                    addItem(new SpacerItem(2));
                }
            }
            // Kind-1 clips show title, buttons, duration, synopsis and the "pline" text. Kind-2
            // clips show title, button and synopsis. Anything that is not a ClipInfo is laid out
            // as a channel. A clip of any other kind gets only its image.
            if (item instanceof ClipInfo) {
                ClipInfo clip = (ClipInfo) item;
                if (clip.getKind() == 1) {
                    pendingAction = null;
                    addItem(new Divider());
                    if (app.isDevMode()) {
                        addItem(new SpacerItem(2));
                    }
                    String title = (String) item.get("title");
                    addItem(new TextLabel(title, (byte) 1));
                    // Buttons are added straight after the title, so they appear above the
                    // duration and synopsis.
                    updateCommands(item);
                    String duration = (String) item.get("durs");
                    duration = XteaCipher.formatDuration(duration, true);
                    if (app.isDevMode()) {
                        addItem(new TextLabel("Video Duration:"));
                        addItem(new SpacerItem(2));
                        addItem(new TextLabel(duration));
                        addItem(new SpacerItem(4));
                    } else {
                        addItem(new TextLabel("Video Duration:" + duration));
                    }
                    String synopsisStr = (String) item.get("des");
                    // The synopsis heading and text are added only when "des" is present and
                    // non-empty. The same rule applies to "pline" below.
                    if (synopsisStr != null && synopsisStr.length() > 0) {
                        addItem(synopsisLabel);
                        if (app.isDevMode()) {
                            addItem(new SpacerItem(2));
                        }
                        addItem(new TextLabel(synopsisStr));
                    }
                    String pline = (String) item.get("pline");
                    if (pline != null && pline.length() > 0) {
                        addItem(new Divider());
                        if (app.isDevMode()) {
                            addItem(new SpacerItem(2));
                            addItem(new TextLabel(pline));
                            addItem(new SpacerItem(2));
                        } else {
                            addItem(new TextLabel(pline));
                        }
                    }
                } else if (clip.getKind() == 2) {
                    // If the action string is missing or fails to parse, pendingAction is null,
                    // and updateCommands then adds no button for this clip.
                    try { pendingAction = new ActionRequest((String) item.get("action")); } catch (Exception ex1) { pendingAction = null; }
                    addItem(new Divider());
                    if (app.isDevMode()) {
                        addItem(new SpacerItem(2));
                        String title = (String) item.get("title");
                        addItem(new TextLabel(title, (byte) 1));
                        addItem(new SpacerItem(4));
                    } else {
                        String title = (String) item.get("title");
                        addItem(new TextLabel(title, (byte) 1));
                    }
                    updateCommands(item);
                    String synopsisStr = (String) item.get("des");
                    if (synopsisStr != null && synopsisStr.length() > 0) {
                        addItem(synopsisLabel);
                        if (app.isDevMode()) {
                            addItem(new SpacerItem(2));
                        }
                        addItem(new TextLabel(synopsisStr));
                    }
                }
            } else {
                // Channel entries need no action. A FeedData entry gets the Open button, and a
                // plain Hashtable gets no button.
                pendingAction = null;
                addItem(new Divider());
                String title = (String) item.get("title");
                addItem(new TextLabel(title, (byte) 1));
                if (app.isDevMode()) {
                    addItem(new SpacerItem(4));
                    addItem(new TextLabel("Channel", 1));
                    addItem(new SpacerItem(4));
                } else {
                    addItem(new TextLabel("Channel", 1));
                }
                updateCommands(item);
            }
        } catch (Exception ex) {
        }
        // Asks for the top ad slot. notifyState falls back to the bottom slot or does nothing.
        notifyState(1, "channelinfo", true);
    }

    /**
     * Dev mode switches the navigation mode before the base class shows the screen.
     */
    public final void show() {
        if (app.isDevMode()) {
            setNavMode(3);
        }
        downloads.tryAdvance(); 
        super.show();
    }

    /**
     * Adds the buttons for the entry and records the one to focus. For kind-1 clips, mode 0 offers
     * play and delete, mode 1 offers resume or pause (chosen by app.isLoggedIn) plus play and
     * remove, and any other mode offers play and save-and-play.
     */
    private final void updateCommands(Hashtable item) {
        if (item instanceof FeedData) {
            addItem(openCmd);
            currentCommand = openCmd;
        } else if (item instanceof ClipInfo) {
            ClipInfo clip = (ClipInfo) item;
            if (clip.getKind() == 1) { 
                if (mode == 0) {
                    addItem(playVideoCmd);
                    addItem(deleteCmd);
                    currentCommand = playVideoCmd;
                } else if (mode == 1) {
                    if (app.isLoggedIn()) {
                        addItem(resumeCmd);
                        currentCommand = resumeCmd;
                    } else {
                        addItem(pauseCmd);
                        currentCommand = pauseCmd;
                    }
                    addItem(playVideoCmd);
                    addItem(removeCmd);
                } else {
                    addItem(playCmd);
                    addItem(saveAndPlayCmd);
                    currentCommand = playCmd;
                }
            } else {
                // Clips that are not kind 1 get a button only when their action parsed. A
                // non-empty "button" value overrides the choice based on type.
                if (pendingAction != null) {
                    String buttonLabel = (String) item.get("button");
                    if (buttonLabel != null && buttonLabel.length() > 0) {
                        // The label is replaced on every rebuild, so it follows the entry shown.
                        openButtonCmd.setText(buttonLabel);
                        addItem(openButtonCmd);
                        currentCommand = openButtonCmd;
                    } else {
                        // Type 0 gets Call, types 1 and 2 get SMS, and types 3 to 5 get Launch.
                        // Any other kind adds no button.
                        switch (pendingAction.getType()) {
                            case 0:
                                addItem(callCmd);
                                currentCommand = callCmd;
                                break;
                            case 1:
                            case 2:
                                addItem(smsCmd);
                                currentCommand = smsCmd;
                                break;
                            case 3:
                            case 4:
                            case 5:
                                addItem(launchCmd);
                                currentCommand = launchCmd;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        if (currentCommand != null) {
            setFocusedItem(currentCommand);
        }
    }

    /**
     * Returns to the screen this one was opened from.
     */
    protected final void onPause() {
        navigator.show();
    }

    /**
     * The base class handles the key first. Key codes -2 and -5 then page backward and forward.
     */
    protected final void onSoftKey(int key) {
        super.onSoftKey(key);
        if (key == -2) {
            pageScroll(false);
        } else if (key == -5) {
            pageScroll(true);
        }
    }

    /**
     * Wraps past the end, so with count 3, index 2 becomes 3 and then 0. Skipped clips and feeds
     * are passed over by recursion, which relies on at least one entry not being skipped.
     */
    private void showNext() {
        index++;
        if (index > count - 1) {
            index = 0;
        }
        Hashtable h = channels[index];
        if (h instanceof ClipInfo) {
            ClipInfo clip = (ClipInfo) h;
            if (clip.isSkipped()) {
                showNext();
                return;
            }
        }
        if (h instanceof FeedData) {
            FeedData f = (FeedData) h;
            if (f.isSkipped()) {
                showNext();
                return;
            }
        }
        resetLayout();
    }

    /**
     * Wraps below zero to the last entry, so with count 3, index 0 becomes 2. Skipped entries are
     * passed over the same way as in showNext.
     */
    private void showPrevious() {
        index--;
        if (index < 0) {
            index = count - 1;
        }
        Hashtable h = channels[index];
        if (h instanceof ClipInfo) {
            ClipInfo clip = (ClipInfo) h;
            if (clip.isSkipped()) {
                showPrevious();
                return;
            }
        }
        if (h instanceof FeedData) {
            FeedData f = (FeedData) h;
            if (f.isSkipped()) {
                showPrevious();
                return;
            }
        }
        resetLayout();
    }

    /**
     * An ad tile is tracked as a click and its action is run. A widget that is not a button puts
     * focus back on currentCommand. A button is matched against the fields by identity.
     */
    public final void onItemSelected(Widget cmd) {
        if (cmd instanceof LinkTile) {
            String action = ((LinkTile) cmd).action;
            AdManager.getInstance().trackClick(((LinkTile) cmd).slot, "scr_channelinfo", ((LinkTile) cmd).type, ((LinkTile) cmd).imageUrl, ((LinkTile) cmd).id);
            app.handleAction(new ActionRequest(action));
            return;
        }
        if (!(cmd instanceof TextButton)) {
            setFocusedItem(currentCommand);
            closeMenu();
            return;
        }
        Hashtable h = channels[index];
        String id = (String) h.get("id");
        // 播放当前点击频道
        if (cmd == playCmd) {
            // The stream controller is given the entry position before any playback starts.
            downloads.setChannelCount(this.index);
            // When the app is not busy, the screen shows a spinner and runs the license check. The
            // player screen below is created in either case.
            if (!app.isBusy()) {
                clear();
                setTitle("Loading...");
                loader = new Spinner(this, 0, false);
                addItem(loader);
                addItem(new TextLabel("Please wait...", 1));
                try {
                    app.checkLicense(this);
                } catch (Exception ex) { }
            }
            // 进入播放界面
            new ClipPlayerScreen((ClipInfo) channels[index], source, navigator, 1);
        } else if (cmd == openCmd) {
            // An entry with an empty id opens nothing.
            if (id.equals("") || id.length() <= 0) return;
            // The video list is rebuilt and shown first. The channel request then fills it, using
            // the entry's "cdnkey".
            app.getVideoList().resetLayout();
            app.getVideoList().show();
            try {
                downloads.requestChannel(id, null, false, (String) channels[index].get("cdnkey"));
            } catch (Exception ex) { }
        } else if (cmd == callCmd || cmd == smsCmd || cmd == launchCmd || cmd == openButtonCmd) {
            // Each of the four action buttons runs the same pendingAction, which was parsed in
            // resetLayout.
            app.handleAction(pendingAction);
        } else if (cmd == saveAndPlayCmd) {
            // Saving is allowed unless "smartsave" equals "false", in any letter case, so a
            // missing value allows it. The refusal confirms with code 13, which returns to this
            // screen.
            boolean smartdown = true;
            String sd = (String) channels[index].get("smartsave");
            if (sd != null && sd.equalsIgnoreCase("false")) {
                smartdown = false;
            }
            if (!smartdown) {
                ConfirmScreen cs = new ConfirmScreen("Information", "Sorry.\nThis video is not available for saving at this time. Please use the Play option.", null, "Ok", this, 13);
                if (app.isDevMode()) {
                    app.showCategories(cs, 2);
                }
                cs.show();
                return;
            }
            new ClipPlayerScreen((ClipInfo) channels[index], source, navigator, 8);
        } else if (cmd == playVideoCmd) {
            // While saving, only the first entry can play, and only once its saving segment
            // exceeds the smart-play minimum. With a minimum of 5, a segment of 6 plays, and the
            // static skipIntro flag is set before the player is created.
            if (mode == 1) {
                if (index == 0 && SaveManager.getInstance().getSavingSegment() > UsageTracker.getInstance(app).getSmartPlayMinTime()) {
                    PlayerCanvas.skipIntro = true;
                    new ClipPlayerScreen((ClipInfo) channels[index], source, navigator, 10);
                    return;
                }
                // Entries after the first always report 0 minutes saved, and code 12 sends the
                // user to video list 1.
                if (index != 0) {
                    ConfirmScreen cs = new ConfirmScreen("Information", "Please wait. You can play this video once at least " + UsageTracker.getInstance(app).getSmartPlayMinTime() + "mins are saved. You have " + "0" + "mins of video saved.", null, "Ok", this, 12);
                    if (app.isDevMode()) {
                        app.showCategories(cs, 2);
                    }
                    cs.show();
                    return;
                }
                // The minutes reported are the segment minus one, floored at zero: 0 gives 0, 1
                // gives 0, and 3 gives 2.
                long st = SaveManager.getInstance().getSavingSegment();
                if (st < 1) st = 0;
                else st = st - 1;
                ConfirmScreen cs = new ConfirmScreen("Information", "Please wait. You can play this video once at least " + UsageTracker.getInstance(app).getSmartPlayMinTime() + "mins are saved. You have " + st + "mins of video saved.", null, "Ok", this, 12);
                if (app.isDevMode()) {
                    app.showCategories(cs, 2);
                }
                cs.show();
                return;
            }
            new ClipPlayerScreen((ClipInfo) channels[index], source, navigator, 9);
        } else if (cmd == pauseCmd) {
            // Success and failure both use result code 2, so either way onAccepted opens video
            // list 1.
            try {
                Theme.setTitle(null);
                app.setReady(true);
                downloads.ensureSession();
                showResult("Select the resume action for any video to continue saving videos again.", true, 2);
            } catch (Exception ex) {
                showResult("Error in pause, reason=" + ex.getMessage(), false, 2);
            }
        } else if (cmd == resumeCmd) {
            try {
                // Restores this clip and resyncs the downloads. Result code 3 leads to video list
                // 1.
                app.setReady(false);
                app.getSettings().restoreClip((ClipInfo) channels[index]);
                downloads.checkSync();
                showResult("Saving of videos resumed.", true, 3);
            } catch (Exception ex) {
                showResult("Error in resume, reason=" + ex.getMessage(), false, 3);
            }
        } else if (cmd == deleteCmd) {
            // The id is kept for the deletion report sent from onDeclined. The confirm codes 6
            // and 7 select the branch there and in onAccepted.
            pendingId = id;
            ConfirmScreen cs = new ConfirmScreen("Confirmation", "Do you really want to delete?", "Yes", "No", this, 6);
            if (app.isDevMode()) {
                app.showCategories(cs, 4);
            }
            cs.show();
        } else if (cmd == removeCmd) {
            // Session errors are ignored so the confirmation still appears.
            try { downloads.ensureSession(); } catch (Exception ex) { }
            pendingId = id;
            ConfirmScreen cs = new ConfirmScreen("Confirmation", "Do you really want to delete?", "Yes", "No", this, 7);
            if (app.isDevMode()) {
                app.showCategories(cs, 4);
            }
            cs.show();
        }
    }

    /**
     * The code is handed to the confirm screen and comes back in onAccepted. There, 2, 3 and 5
     * open video list 1, and 4 opens video list 0.
     */
    private final void showResult(String text, boolean success, int code) {
        // The title depends on success. Dev mode shows categories instead of the plain "Ok" soft
        // label.
        ConfirmScreen cs = new ConfirmScreen(code);
        if (success) {
            cs.setTitle("Success!");
        } else {
            cs.setTitle("Error!");
        }
        cs.setText(text);
        if (app.isDevMode()) {
            app.showCategories(cs, 2);
        } else {
            cs.setSubtitles(null, "Ok");
        }
        cs.setListener(this);
        cs.show();
    }

    /**
     * Codes 6 and 13 return to this screen. Code 7 also advances the downloads when logged in,
     * before show() calls tryAdvance again. Code 11 rebuilds first. Unknown codes do nothing.
     */
    public final void onAccepted(int res) {
        switch (res) {
            case 2:
            case 3:
            case 5:
                new VideoListScreen(1, false).show();
                return;
            case 4:
                new VideoListScreen(0, false).show();
                return;
            case 6:
                show();
                return;
            case 7:
                try {
                    if (app.isLoggedIn()) {
                        downloads.tryAdvance();
                    }
                } catch (Exception ex) { }
                show();
                return;
            case 11:
                resetLayout();
                show();
                return;
            case 12:
                new VideoListScreen(1, false).show();
                return;
            case 13:
                show();
                return;
            default:
                return;
        }
    }

    /**
     * Codes 6 and 7 run the deletion here. The finally block sends the report whether or not the
     * delete fails, with status 6 for success and 5 with the exception for failure.
     */
    public final void onDeclined(int res) {
        switch (res) {
            case 6: {
                Exception error = null;
                try {
                    app.getSettings().deleteClip((ClipInfo) channels[index]);
                    // Result code 4 leads to video list 0 from onAccepted.
                    showResult("Clip deleted", true, 4);
                } catch (Exception ex) {
                    showResult("Error in deletion, reason=" + ex.getMessage(), false, 4);
                    error = ex;
                } finally {
                    // report the deletion result
                    if (error == null) {
                        app.getState().sendSaveEvent(4, pendingId, 6, null);
                    } else {
                        app.getState().sendSaveEvent(4, pendingId, 5, error);
                    }
                }
                return;
            }
            case 7: {
                // The saving segment is reset before the delete, so it is reset even when deletion
                // fails. The first entry also clears all settings.
                SaveManager.getInstance().resetSavingSegment();
                if (index == 0) {
                    app.getSettings().clearAll();
                }
                Exception error = null;
                try {
                    app.getSettings().deleteClip((ClipInfo) channels[index]);
                    // Result code 5 leads to video list 1 from onAccepted.
                    showResult("Clip deleted", true, 5);
                } catch (Exception ex) {
                    showResult("Error in deletion, reason=" + ex.getMessage(), false, 5);
                    error = ex;
                } finally {
                    // report the deletion result
                    if (error == null) {
                        app.getState().sendSaveEvent(5, pendingId, 6, null);
                    } else {
                        app.getState().sendSaveEvent(5, pendingId, 5, error);
                    }
                }
                return;
            }
            case 11:
                return;
            default:
                return;
        }
    }

    /**
     * Moves index, then selects the same position in the navigator when it is a ListView. For any
     * other navigator, the ClassCastException is swallowed.
     */
    private final void pageScroll(boolean forward) {
        // 刷新当前索引
        if (forward) {
            showNext();
        } else {
            showPrevious();
        }
        try {
            // 设置列表的 selectedIndex
            ListView list = (ListView) navigator;
            list.setSelectedIndex(index);
        } catch (Exception ex) { }
    }

    /**
     * Pages in the edge's direction, then always passes false to the base handler.
     */
    protected final void onScrollEdge(boolean forward) {
        pageScroll(forward);
        super.onScrollEdge(false);
    }

    // falls back to slot 2 when slot 1 is requested but not enabled
    private void notifyState(int slot, String pane, boolean show) {
        // For example, slot 1 with the top slot disabled and the bottom slot enabled becomes a
        // start of slot 2. With both disabled, nothing starts. The pane argument is only passed
        // along.
        if ((slot == 1 && AdManager.topSlotEnabled) 
                || (slot == 2 && AdManager.bottomSlotEnabled)) {
            AdManager.getInstance().start(this, slot, show);
        } else if (slot == 1 && AdManager.bottomSlotEnabled) {
            notifyState(2, pane, show);
        }
    }

    public final String getScreenName() {
        return "channelinfo";
    }

    /**
     * If the loader returns the large loading placeholder, matched by hashCode, the ad is dropped.
     * Any exception is ignored, and the menu is closed in every case.
     */
    public final void onAdReady(StreamInfo info) {
        try {
            String url = ImageLoader.getImagePath(info.imageName, 3);
            Image img = ImageLoader.loadImage(url, 1);
            if (img.hashCode() == ImageLoader.getLargeLoadingImage().hashCode()) {
                return;
            }
            // A kind-one ad goes above everything and then requests the bottom slot as well. A
            // kind-two ad is appended at the end.
            if (info.isKindOne()) {
                LinkTile adItem = new LinkTile(null, img, info.url, info.kind, info.category, info.imageName, ""+info.id);
                insertItem(adItem, 0);
                // the focus stays on its button, which moved down a row
                setSelectedIndex(getSelectedIndex() + 1);
                notifyState(2, "channelinfo", true);
            } else if (info.isKindTwo()) {
                LinkTile adItem = new LinkTile(null, img, info.url, info.kind, info.category, info.imageName, ""+info.id);
                addItem(adItem);
            }
        } catch (Exception ex) { }
        closeMenu();
    }
}
