/*
 * Asks whether to resume a clip at a saved position or play it from the start, with the title and
 * formatted duration under two buttons. Either choice hands a start position to the
 * ClipPlayerScreen and then calls its checkAvailability. Back (onPause) opens a video list for
 * player modes 9 and 10, otherwise the player's previous screen, or home when none is recorded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResumeVideoScreen extends ListView implements ActionListener {

    private ClipPlayerScreen playback;
    private ClipInfo item;
    private int resumePosition;
    private TextButton resumeCommand = new TextButton("Resume");
    private TextButton playFromStartCommand = new TextButton("Play from start");

    public ResumeVideoScreen(ClipInfo item, int position, ClipPlayerScreen source) {
        this.item = item;
        this.resumePosition = position;
        this.playback = source;

        setTitle("Resume Video");
        TextLabel instructions = new TextLabel("Do you wish to resume?");
        instructions.setAlignment(Graphics.HCENTER);
        TextLabel title = new TextLabel((String) item.get("title"));
        title.setAlignment(Graphics.HCENTER);

        String dur = XteaCipher.formatDuration((String) item.get("durs"), true);

        TextLabel posInfo = new TextLabel("Video Duration:" + dur);
        posInfo.setAlignment(Graphics.HCENTER);

        addItem(instructions);
        addItem(resumeCommand);
        addItem(playFromStartCommand);
        addItem(new Divider());
        addItem(title);
        addItem(posInfo);

        // Focus starts on Resume, so selecting at once continues from the saved position.
        setFocusedItem(resumeCommand);

        if (!AppController.getInstance().isDevMode()) {
            setSubtitles(null, "Back");
        } else {
            AppController.getInstance().showCategories(this, 3);
        }

        // Registered as its own listener so button selection reaches onItemSelected.
        setCommandListener(this);
    }

    protected final void onPause() {
        switch (playback.getMode()) {
            // Modes 9 and 10 build a new VideoListScreen with argument 0 or 1 instead of returning
            // to a saved screen.
            case 9:
                new VideoListScreen(0, false).show();
                break;
            case 10:
                new VideoListScreen(1, false).show();
                break;
            default:
                // Falls back to home when the player recorded no previous screen.
                if (ClipPlayerScreen.getPreviousScreen() != null) {
                    ClipPlayerScreen.getPreviousScreen().show();
                } else {
                    AppController.getInstance().getHomeScreen().show();
                }
                break;
        }
    }

    public final void onItemSelected(Widget command) {
        // The start position is passed through setResumePosition: 0 plays from the start,
        // resumePosition resumes.
        if (command == playFromStartCommand) {
            playback.setResumePosition(0);
            playback.checkAvailability();
        } else if (command == resumeCommand) {
            playback.setResumePosition(resumePosition);
            playback.checkAvailability();
        }
    }
}
