package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * PlayerCanvas handles rendering for video and audio player.
 *
 * PlayerCanvas provides playback and seek controls, displays current position
 * and acts as a bridge between user interface and playback control.
 *
 */
public final class PlayerCanvas extends Canvas implements PlayerListener, Lifecycle, ScreenConstants {

        /** Theme instance to load theme params. */
        private final Theme settings = Theme.getInstance();

        /** Media length in seconds. */
        private volatile int mediaLength = 0;

        /** Current playback position in seconds. */
        private volatile int position = 0;

        /** Media clips information. */
        private volatile MediaInfo clipInfo;

        /** Flag indicating whether media playback is paused. */
        private volatile boolean paused;

        /** Image used for play button. */
        private static Image playIcon;

        /** Image used for pause button. */
        private static Image pauseIcon;

        /** Image used for rewind button. */
        private static Image rewindIcon;

        /** Image used for forward button. */
        private static Image forwardIcon;

        /** Cap image at the left end of the horizontal volume slider. */
        private Image volumeLeftCap;

        /** Fill image of the vertical volume indicator. */
        private Image barFill;

        /** Track image of the vertical volume indicator. */
        private Image barTrack;

        /** Fill image of the horizontal volume slider. */
        private Image volumeFill;

        /** Track image of the horizontal volume slider. */
        private Image volumeTrack;

        /** X coordinate where the left cap of the volume slider is drawn. */
        private int volumeLeftX;

        /** X coordinate where the volume slider track starts. */
        private int volumeTrackX;

        /** Total width of the canvas (screen width), which is the usable screen width in pixels. */
        private int screenWidth;

        /** Total height of the canvas (screen height), which is the usable screen height in pixels. */
        private int screenHeight;

        /** The X coordinate of the center of the canvas: centerX = screenWidth / 2 */
        private int centerX;

        /** Set when the left soft key (help) requested the stop; keeps the preview state. */
        public static boolean helpRequested = false;

        /** Flag to check stop request. */
        public static boolean stopPending = false;

        /** Hides the loading banner and the slow network warning. */
        public static boolean hideProgress = false;

        public static boolean skipIntro = false;

        /** Current volume level (0 to 7). */
        private int volumeLevel;

        /** Width of the touch zone that opens the volume mode. */
        private int leftZoneWidth;

        /** <b> GUI Components: Texts, fixed icons, etc.</b> */

        /** Font used for drawing all the UI text. */
        private Font font;

        /** Background color for clearing the canvas. */
        private int clearColor = 0;

        /** Background color of the loading screen. */
        private int backColor = 0xFFFFFFFF;

        /** Foreground color for standard UI text. */
        private int textColor = 0x00FFFFFF;

        /** Foreground color for the text on the loading screen. */
        private int dimTextColor = 0xFFFFFFFF;

        /** Foreground color for the slow network warning message. */
        private int warningColor = 0;

        /** Cleared while the loading screen is drawn. */
        private boolean fresh = true;

        /** Centralized service registry to access application-wide shared services. */
        private ServiceRegistry services = ServiceRegistry.getInstance();

        /** Main application controller to access central business logic. */
        private AppController minezo = AppController.getInstance();

        /** Tick counter tracking remaining idle time from last user input, decremented on every scheduler event. */
        private int idleTicks = 6;

        /** List of registered listeners to receive player events. */
        private Vector listeners;

        /** Flag indicating whether media loading is in progress. */
        private boolean loading = false;

        /** Flag indicating whether the controls are hidden. */
        private boolean controlsHidden = true;

        /** Tracks whether the player is ready for operations. */
        private boolean ready = false;

        /** Tracks whether the screen needs to clear the buffer. */
        private boolean needsClear = true;

        /** Number of times clearing was done for double buffering support. */
        private int clearCount = 0;

        /** Progress update task. */
        private volatile ProgressTask progressTask = null;

        /** <b> Core Features: Scheduling and Playback: timer, control, stream.</b> */

        /** Timer for the progress task. */
        private volatile Timer idleTimer = null;

        /** Reference to the scheduler for animations/timers. */
        private Scheduler scheduler;

        /** Interface for monitoring load progress. */
        private volatile ProgressListener stream;

        /** Player control interface for direct playback commands. */
        private PlayerControl control;

        /** General utility functions. */
        private Utils utils;

        /** Banner image drawn on the loading screen. */
        private Image bannerImage;

        /** Measurement margin value used to calculate layout boundaries. */
        private int margin = 2;

        /** Total height of the controls */
        private int controlsHeight;

        /** Total width of the canvas minus margin */
        private int contentWidth; // screenWidth - 2 * margin

        /** Height of the bottom soft key bar. */
        private int bottomBarHeight;

        /** Timestamp when loading was started. */
        private long loadStartTime;

        /** Tracks whether loading screen has been drawn. */
        private boolean drawnFlag;

        /** Tracks currently selected seek button: 0=rewind, 1=play, 2=forward. */
        private int seekMode = 1;

        /** Set when a seek has to restart the clip on resume. */
        private volatile boolean clipPending = false;

        /** Time of the last playback stop request. */
        private long lastStopTime = 0;

        /** <b> Dynamic UI layout fields: positions, sizes, images. </b> */

        /** Icon for inactive seek buttons. */
        private Image seekIcon;

        /** Icon for active seek buttons. */
        private Image seekActiveIcon;

        /** Play icon displayed in control row. */
        private Image playButtonIcon;

        /** Highlighted active play button icon (used for indication). */
        private Image playActiveIcon;

        /** Image drawn below the clip title. */
        private Image progressBarIcon;

        /** Icon image for help functionality menu item key. */
        private Image helpIcon;

        /** Image for back navigation key. */
        private Image backIcon;

        /** Image for stop or reset operation option button. */
        private Image stopIcon;

        /** Key icon drawn in volume control mode. */
        private Image menuIcon;

        /** Height of the image drawn below the clip title. */
        private int progressHeight;

        /** Height of the progress bar region. */
        private int barHeight;

        /** Width of the progress bar; dependent on screen width minus margins. */
        private int barWidth; // screenWidth - (margin << 1)

        /** Y coordinate for drawing progress bar and volume sliders. */
        private int barY; // barTop + lineHeight + progressHeight + margin

        /** Y start position of the bottom control bar region. */
        private int barTop; // screenHeight - controlsHeight

        /** Standard single line height for text elements. */
        private int lineHeight; // font.getHeight()

        /** Height of one step of the vertical volume indicator. */
        private int volumeStep; // barTrack.getHeight() / 7

        /** Volume increment step width */
        private int volumeStepWidth;

        /** Whether the volume level still has to be read. */
        private static boolean volumeLoaded = true;

        /** Tracks whether user is adjusting the volume control. */
        private boolean volumeMode;

        /** Left button X coordinate; calculated as centerBtnX - playIconWidth. */
        private int leftBtnX;

        /** X coordinate for the central button; center screen horizontally. */
        private int centerBtnX;

        /** Right button X coordinate; centerBtnX + playIconWidth. */
        private int rightBtnX;

        /** Shared Y position for play / seek buttons aligned with the control row. */
        private int btnY;

        /** Width of the play icon used for button hit test and placement calculations. */
        private int playIconWidth;

        /** Shows "Starting..." instead of the progress on the loading screen. */
        public static boolean starting = false;

        /** Set when playback was paused by the user rather than by a seek. */
        private boolean seekPending;

        /** <b> Seek functionality for controls and timer task. </b> */

        /** The seek control task */
        private volatile SeekTask seekTask = null;

        /** Timer for managing seek hide timeout visibility control. */
        private volatile Timer seekTimer = null;

        /** The current index for all previews. */
        private int previewIndex = -1;

        /** Preview image shown while streaming. */
        private Image previewImage;

        /** The number of preview images. */
        private int previewCount = -1;

        /**
         * <b> Constructor creates the player screen.</b>
         * Loads the images, computes the layout, reads the theme colors
         * and registers this canvas with the scheduler.
         */
        public PlayerCanvas() {
                super();
                // full screen mode
                setFullScreenMode(true);
                // These are read after switching to full screen mode, so they cover the whole
                // display.
                screenWidth = getWidth();
                screenHeight = getHeight();
                centerX = screenWidth / 2;
                // load all the player images
                loadImages();
                // margin must be settled here, before every layout value below that is built from
                // it.
                if(UIManager.getScreenHeight() < 240)
                   margin = 1;
                // font is set in loadImages, so loadImages must run before this line.
                lineHeight = font.getHeight();
                // width of the volume touch zone
                leftZoneWidth = barTrack.getWidth() + margin * 6;
                // no volume touch zone in dev mode
                if(minezo.isDevMode()) leftZoneWidth = 0;
                // progress bar width and height
                barHeight = 4;
                // The bar leaves one margin on each side. A 240 px screen with margin 2 gives 236
                // px.
                barWidth = screenWidth - (margin << 1);
                progressHeight = progressBarIcon.getHeight();

                playIconWidth = playActiveIcon.getWidth();
                bottomBarHeight = backIcon.getHeight() + (margin << 1);
                // Integer division means seven steps may fall short of the full track. A 50 px
                // track gives 7 px steps, filling 49 px at level 7.
                volumeStep = barTrack.getHeight() / 7;
                volumeStepWidth = volumeTrack.getWidth() / 7;
                // Horizontal volume slider centered on the screen
                volumeLeftX = centerX - (volumeTrack.getWidth() + volumeLeftCap.getWidth()) / 2;
                // The slider is centered as the left cap followed directly by the track image.
                volumeTrackX = volumeLeftX + volumeLeftCap.getWidth();
                // Controls height for top and down
                controlsHeight = lineHeight + progressHeight + barHeight + (barTrack.getHeight()) + bottomBarHeight + margin * 4;
                // content or column width
                contentWidth = screenWidth - 2 * margin;
                barTop = screenHeight - controlsHeight;
                barY = barTop + lineHeight + progressHeight + margin;
                // Buttons are centered between the bottom of the progress bar and the screen
                // bottom. With screenHeight 320, barTop 200, lineHeight 16, progressHeight 10 and
                // barHeight 4, the top is 230 and btnY = 45 + 230 = 275.
                btnY = (screenHeight - (barTop + lineHeight + progressHeight + barHeight)) / 2 + barTop + lineHeight + progressHeight + barHeight;
                // Center button
                centerBtnX = centerX;
                // Left button: centered left relative to center button(play)
                leftBtnX = centerBtnX - playIconWidth;
                // Right button: centered right relative to center button(play)
                rightBtnX = centerBtnX + playIconWidth;
                // get the defined color
                clearColor = settings.getColor(Theme.playerBg);
                backColor = settings.getColor(Theme.playerBufferBg);
                // A theme value of -1 falls back to the player background.
                if(-1 == backColor) backColor = clearColor;
                textColor = settings.getColor(Theme.playerFg);
                dimTextColor = settings.getColor(Theme.playerBufferFg);
                // A theme value of -1 falls back to the standard text color.
                if(-1 == dimTextColor) dimTextColor = textColor;
                warningColor = settings.getColor(Theme.playerFgDull);
                // get the interface for player control
                control = (PlayerControl)services.getService("MinezoPlayerIntf");
                // The listener list must exist before addListener or removeListener is called.
                listeners = new Vector();
                // Obtain the utility service from the service registry
                utils = (Utils)ServiceRegistry.getInstance().
                                   getService("UtilsIntf.class.getName()");
                // Get the scheduler and register this canvas for events
                scheduler = utils.getScheduler();
                // This registration is what makes the scheduler call onTick.
                scheduler.register(this);
        }

        /** <b> Loads the player images from the sprite and its map file.</b> */
        private void loadImages() {
                // Load the player font
                font = settings.getFont(Theme.defaultFont, true);
                // Load the primary image sprite
                Image sprite, mode = null;
                // Dev mode uses a fixed 320x240 sprite and map, and other builds use the
                // localized, screen-sized ones. The sprite and its map must come from the same
                // set.
                if(!minezo.isDevMode())
                     sprite = ImageLoader.loadLocalizedImage("/all.png", true);
                else {
                    try {
                         sprite = Image.createImage("/320x240/all.png");
                    } catch(IOException e) { sprite = null; e.printStackTrace(); }
                }
                // Open the sprite map
                int pos = 0;
                InputStream mapStream = null;
                try {
                  if(!minezo.isDevMode())
                     mapStream = (Class.forName(getClass().getName())).
                          getResourceAsStream("/"+UIManager.getScreenSizeName()+"/map.txt");
                  else
                     mapStream = (Class.forName(getClass().getName())).
                          getResourceAsStream("/320x240/map.txt");
                } catch(ClassNotFoundException e) { }
                StringBuffer sb = new StringBuffer();
                int ch = 0;
                int x = 0;
                int y = 0;
                int w = 0;
                int h = 0;
                try {
                  // each line holds "x, y, w, h," of one image and ends with a carriage return
                  while((ch = mapStream.read()) != -1) {
                        sb.append((char)ch);
                        // A carriage return (13) ends a record. If a line feed follows, it is read
                        // as the first character of the next record, and trim() removes it from
                        // the first field.
                        if(ch == 13) {
                                String s = sb.toString();
                                sb.delete(0, sb.length());
                                // Only text before a comma counts as a field, so every value needs
                                // a trailing comma, as in "10, 20, 32, 16,". Text after the last
                                // comma is ignored, and fields after the fourth are skipped. If a
                                // record has fewer fields, the missing values keep those of the
                                // previous record.
                                for(int i = 0; s.indexOf(',') != -1; i++) {
                                        String ts = s.substring(0, s.indexOf(','));
                                        s = s.substring(s.indexOf(',') + 1);
                                        switch(i) {
                                               case 0:
                                                    x = Integer.parseInt(ts.trim());
                                               break;
                                               case 1:
                                                    y = Integer.parseInt(ts.trim());
                                               break;
                                               case 2:
                                                    w = Integer.parseInt(ts.trim());
                                               break;
                                               case 3:
                                                    h = Integer.parseInt(ts.trim());
                                               break;
                                        }
                                }
                                try {
                                  // pos is the record index, so the order of lines in the map file
                                  // decides which image each line fills. Reordering the map
                                  // reassigns the icons.
                                  switch(pos) {
                                       case 0:
                                            seekActiveIcon = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 1:
                                            seekIcon = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 2:
                                            progressBarIcon = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 3:
                                            mode = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 4:
                                            barTrack = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 5:
                                            barFill = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 6:
                                            volumeFill = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 7:
                                            volumeTrack = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 8:
                                            // In dev mode the soft key icons come from separate
                                            // files, but the map record is still consumed so later
                                            // records keep their slots.
                                            if(minezo.isDevMode()) {
                                               backIcon = Image.createImage("/res_ft/player_back.png");
                                            }
                                            else backIcon = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 9:
                                            if(minezo.isDevMode()) {
                                               stopIcon = Image.createImage("/res_ft/player_stop.png");
                                            }
                                            else stopIcon = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 10:
                                            if(minezo.isDevMode()) {
                                               helpIcon = Image.createImage("/res_ft/player_hlp.png");
                                            }
                                            else helpIcon = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 11:
                                            menuIcon = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 12:
                                            playActiveIcon = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 13:
                                            playButtonIcon = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                       case 14:
                                            volumeLeftCap = Image.createImage(sprite,x,y,w,h,0);
                                       break;
                                  }
                                } catch(Exception e) { }
                                // pos advances even when createImage failed. The failing image
                                // stays null and later records keep their slots.
                                pos++;
                        }
                  }
                } catch(Exception e) { }
                try { mapStream.close(); } catch(Exception e) { }
                // Image layout for controls: each smaller icon is one segment in the strip
                // Variables for sub-images
                Image markerIcon;
                // Layout mapping of the icons within the mode image
                int[] iconMap = {0, 1, 2, 3, 4};
                // Width of each segment
                int segmentWidth = mode.getWidth() / iconMap.length;
                // Height of all segments
                int segmentHeight = mode.getHeight();
                // For each icon (in mapped order)
                for(int i = 0; i < iconMap.length; i++) {
                    // X offset of the segment
                    int offsetX = i * segmentWidth;
                    // Extract it from the combined mode image
                    markerIcon = Image.createImage(mode, offsetX, 0, segmentWidth, segmentHeight, 0);
                    // play, pause, forward, rewind
                    switch(i) {
                      // The mode strip is cut into equal segments, one per iconMap entry, read
                      // left to right as play, pause, forward, rewind. A 100 px wide strip gives
                      // 20 px segments, with forward at x = 40.
                      case 0:
                           playIcon = markerIcon;
                      break;
                      case 1:
                           pauseIcon = markerIcon;
                      break;
                      case 2:
                           forwardIcon = markerIcon;
                      break;
                      case 3:
                           rewindIcon = markerIcon;
                      break;
                    }
                }
        }

        /**
         * <b> Registry Methods.</b>
         * Register this canvas instance as a service for player GUI.
         * Register this canvas instance
         * as a dependency for Screen service
         */
        public final void register() {
               services.register("MinezoPlayerScreenIntf", this);
               services.registerWithDependencies(ScreenConstants.SCREEN_ID, this, null);
        }

	/** Returns this canvas. */
	public final Canvas getCanvas() {
		return this;
	}

	/** <b> Getter method for content height: streaming layout canvas also. </b> */
	public final int getContentHeight() {
               // The control bar takes controlsHeight only while the controls are shown.
               if(!controlsHidden) return screenHeight-controlsHeight;
               return screenHeight;
	}

	/** Returns the screen height. */
	public final int getScreenHeight() {
	       return screenHeight;
	}

	/** Returns the screen width. */
	public final int getScreenWidth() {
	       return screenWidth;
	}

        /**
         * Shows the player display.
         * Set the ready flag to false and show current screen.
         */
        public final void show() {
               // ready stays false until onReady, which blocks seeking and hiding on idle.
               ready = false;
	       Display.getDisplay(minezo.getMidlet()).setCurrent(this);
        }

        /**
         * Forces a repaint.
         */
	public final void showNotify() {
	       repaint();
	}

        /**
         * Handles screen hide.
         * Performs no action.
         */
        public final void hideNotify() { }

	/**
	 * Draws the video progress timeline UI with handlers
	 * of current position, playback duration, seek status,
	 * and visual bar to the stream.
	 *
	 * @param g the graphics object used for rendering
	 */
	private final void drawProgress(Graphics g) {
                try {
                  int len = 0;
                  // clipInfo is refreshed on every paint. resumeMedia and resetPosition read this
                  // cached copy.
                  clipInfo = control.getInfo();
                  String playTime = "0";
                  if(clipInfo != null) {
                     // Retrieve the current media time always on the drawProgress
                     if(!paused && null != clipInfo.get("mediatime")) {
			// While paused, position is not taken from "mediatime", so a seek target survives
			// until resume.
			position = Integer.parseInt((String)clipInfo.get("mediatime"));
                     }
                     // A missing "duroffset" makes parseInt throw, and the catch below then skips
                     // the bar and both time labels for this frame.
                     int duroffset = Integer.parseInt((String)clipInfo.get("duroffset"));
                     if(position > 0 && null != clipInfo.get("mediatime")) {
                        // The offset is added only while playing, so position holds media time
                        // plus offset. For example, mediatime 30 with duroffset 120 shows 02:30.
                        if(!paused) position += duroffset;
                        playTime = formatTime(position * 1000);
                     }
                     if(playTime == null || playTime.equals("null") || playTime.length() <= 0) playTime = "00:00";
                     // Retrieve the total duration length of the media
                     if(!paused) {
                        // "media.len" must be an Integer. Any other type throws and skips the rest
                        // of this frame.
                        mediaLength = (Integer)clipInfo.get("media.len");
                     }
                  }
                  // The volume slider is drawn on the same row (barY), so the progress bar is left
                  // out in volume mode.
                  if(!volumeMode) {
                     // Draw the playback progress
                     drawBar(g, position, mediaLength, ((screenWidth - barWidth) / 2), barY, barWidth, true);
                  }
                  // Draw playback time text near left side
                  g.drawImage(
                          ImageLoader.renderFontImage(playTime, 5),
                          (2 * margin), barY - margin, Graphics.LEFT | Graphics.BOTTOM);
                  // Draw total media time on right
                  g.drawImage(
                          ImageLoader.renderFontImage(formatTime(mediaLength * 1000), 5),
                          (2 * margin) + (screenWidth - 4 * margin), barY - margin, Graphics.RIGHT | Graphics.BOTTOM);
               }
               catch(Exception e) { }
	}

        /**
         * Formats milliseconds into "MM:SS" time string.
         *
         * @param millis milliseconds to format
         * @return formatted time string in "MM:SS" format
         */
        private static String formatTime(int millis) {
                // The value is milliseconds and minutes do not roll into hours. 125000 gives
                // "02:05" and 3725000 gives "62:05".
                int minutes = millis / 60000;
                int seconds = (millis / 1000) % 60;
                int secondsLen = Integer.toString(seconds).length();
                int minutesLen = Integer.toString(minutes).length();
                // Each part gets a leading zero only when it has one digit.
                if(secondsLen == 1 && minutesLen == 1)
                   return "0" + minutes + ":" + "0" + seconds;
                if(secondsLen == 1)
                   return minutes + ":" + "0" + seconds;
                if(minutesLen == 1)
                   return "0" + minutes + ":" + seconds;
                return minutes + ":" + seconds;
        }

	/**
	 * <b> Core canvas rendering logic. </b>
	 * Clears the canvas, configures graphics settings,
	 * and draws any active overlays or indicators based on the player’s current state.
	 *
	 * @param g the graphics context used for rendering
	 */
	public final void paint(Graphics g) {
               // Clear the background
               if(needsClear) {
                  // The background is filled on the first five paints after clearCount is reset to
                  // 0.
                  if(clearCount < 5) {
                     g.setColor(clearColor);
                     // A square with the longer side as its edge covers the whole canvas in either
                     // orientation.
                     if(screenWidth > screenHeight) {
                        // cover canvas in landscape mode
                        g.fillRect(0, 0, screenWidth, screenWidth);
                     }
                     else {
                        // keep full screen painted in portrait mode.
                        g.fillRect(0, 0, screenHeight, screenHeight);
                     }
                     if(clearCount > 5) { needsClear = false; }
                     else clearCount++;
                  }
               }
               // Video canvas layout mode
               if(!controlsHidden) {
                  // drawnFlag is cleared so the slow network timer restarts the next time the
                  // loading screen shows.
                  drawnFlag = false;
                  // Preview image while streaming
                  if(isStreaming() && previewImage != null)
                     g.drawImage(previewImage, centerX,  barTop / 2, Graphics.VCENTER | Graphics.HCENTER);
                  // Control bar background
                  g.setColor(clearColor);
                  g.fillRect(0, barTop, screenWidth, controlsHeight);
                  // Clip title
                  drawText(g, true, contentWidth / 2 + margin, barTop, true);
                  // Image below the clip title
                  g.drawImage(progressBarIcon, screenWidth / 2,
                      barTop + lineHeight,
                      Graphics.TOP | Graphics.HCENTER);
                  // Progress bar and media timers
                  drawProgress(g);
                  // Volume control mode
                  if(volumeMode) {
                     // Dev mode draws no volume controls, matching its zero-width volume touch
                     // zone.
                     if(!minezo.isDevMode())
                     drawVolume(g);
                  }
                  // Seek and play buttons
                  else {
                     // Volume indicator
                     if(!minezo.isDevMode()) {
                     drawVolume(g);
                     }
                     // Draw static inner button frames
                     g.drawImage(seekIcon, leftBtnX, btnY, Graphics.HCENTER | Graphics.VCENTER); // rewind..
                     // The base frames are drawn first, the active frame over them, and the icons
                     // last so they stay visible.
                     g.drawImage(playButtonIcon, centerBtnX, btnY, Graphics.HCENTER | Graphics.VCENTER); // play..
                     g.drawImage(seekIcon, rightBtnX, btnY, Graphics.HCENTER | Graphics.VCENTER); // forward..
                     // Active button get larger frame image, decided by seek mode selected
                     switch(seekMode) {
                        case 0:
                             // Left seek icon, rewind...
                             g.drawImage(seekActiveIcon, leftBtnX, btnY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                        case 1:
                             // Center play icon, play...
                             g.drawImage(playActiveIcon, centerBtnX, btnY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                        case 2:
                             // Right seek icon, forward...
                             g.drawImage(seekActiveIcon, rightBtnX, btnY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                     }
                     // Draw the actual media control icons over the base button frames, rewind
                     g.drawImage(rewindIcon, leftBtnX, btnY, Graphics.HCENTER | Graphics.VCENTER);
                     // center
                     if(paused) // play
                        g.drawImage(playIcon, centerBtnX, btnY, Graphics.HCENTER | Graphics.VCENTER);
                     else // pause
                        g.drawImage(pauseIcon, centerBtnX, btnY, Graphics.HCENTER | Graphics.VCENTER);
                     // forward
                     g.drawImage(forwardIcon, rightBtnX, btnY, Graphics.HCENTER | Graphics.VCENTER);
                  }
                  // Soft key icons
                  drawControls(g, true);
               }
               // Loading layout mode
               if(loading) {
                  // Remember when the loading screen was first drawn
                  if(!drawnFlag) {
                     // loadStartTime is taken once per loading session and drives the 90 second
                     // warning.
                     drawnFlag = true;
                     loadStartTime = System.currentTimeMillis();
                  }
                  // Draw loading screen
                  if(loading) {
                     // The loading screen shows the controls, so the control
                     // layout and reduced content height apply once loading ends.
                     controlsHidden = false;
                     needsClear = controlsHidden;
                     if(null == control)
                        control = (PlayerControl)services.getService("MinezoPlayerIntf");
                     // Before ready, the controller is not told whether the controls are hidden. reset
                     // still runs on every loading paint.
                     if(!ready) loading = true;
                     else control.setControlsHidden(controlsHidden);
                     control.reset();
                     volumeMode = false;
                     // Clear background
                     g.setColor(backColor);
                     g.fillRect(0, 0, screenWidth, screenHeight);
                     if(!hideProgress) {
                        // Banner image
                        bannerImage = settings.createBarImage(backColor);
                        g.drawImage(bannerImage, bannerImage.getWidth(), 2, Graphics.LEFT | Graphics.TOP);
                        if(null == StreamPlayerController.streamInfo) {
                        }
                     }
                     // Center Y and some text
                     int topbar = (screenHeight / 2) - (2 * lineHeight);
                     // stream is assigned only in addListener, so a listener must be added before
                     // the loading screen is painted.
                     int percent = stream.getPercent();
                     if(starting) {
                        g.setFont(font);
                        g.setColor(dimTextColor);
                        g.drawString("Starting...",
                         centerX,
                         topbar + margin / 2,
                         Graphics.HCENTER | Graphics.TOP);
                        topbar = topbar + (lineHeight + margin);
                     }
                     else {
                        // Setup font and draw loading/progress label texts
                        int y = drawText(g, false, centerX, topbar, false);
                        // Display loading percentage if available
                        String percentageText = "";
                        // A negative percent leaves the label empty. The bar below is still drawn
                        // from that value.
                        if(percent >= 0) percentageText = percent + "%";
                        // Centered loading percentage
                        g.drawString(percentageText, centerX, y, Graphics.HCENTER | Graphics.TOP);
                        topbar = y + lineHeight;
                        // Draw loading progress bar
                        int barLength = screenWidth * 80 / 100;
                        // The loading bar is 80% of the width, centered. A 240 px screen gives 192
                        // px at x = 24.
                        drawBar(g, percent, 100, (screenWidth - barLength) / 2, topbar + (2 * margin), barLength, false);
                     }
                     // Elapsed time counts from the first loading frame. The warning shows after
                     // 90 seconds, or always on size class 0, until 97% is reached.
                     long currentTime = System.currentTimeMillis();
                     long elapsedTime = currentTime - loadStartTime;
                     // Show the slow network warning on small devices or after 90 seconds
                     // while the loading is not nearly complete.
                     if((Theme.getSizeClass() == 0 || elapsedTime >= 90 * 1000L) &&
                         percent < 97 && !hideProgress) {
                        drawWarning(g, centerX, topbar + (2 * barHeight));
                     }
                     // Attach scheduler if not already running
                     if(!scheduler.isRunning() && loading)
                        scheduler.schedule(500, 1000);
                     fresh = false;
                  }
                  else {
                    if(!fresh) {
                       fresh = true;
                    }
                  }
                  drawControls(g, false);
               }
               // Not loading
               else drawnFlag = false;
	}

	/**
         * <b> Progress bar rendering. </b> Draws a progress bar
	 * to represent the current playback or loading status.
	 *
	 * @param g graphics context used for drawing
	 * @param value the current progress value
	 * @param max the maximum progress value
	 * @param x the x-coordinate of the bar’s top-left corner
	 * @param y the y-coordinate of the bar’s top-left corner
	 * @param width the total width of the progress bar
	 * @param selected true if rendering the primary (selected) bar; false for secondary variant
	 */
	private final void drawBar(Graphics g, int value, int max, int x, int y, int width, boolean selected) {
		try {
			// filled width according to the ratio
			int doneWidth = (int)UsageTracker.roundToLong(((double)value/max *
                                         width));
			// anything done?
			if (doneWidth > 0) {
			    // fill color
			    g.setColor(settings.getColor(Theme.playerProgressGrad1));
			    if (!selected) {
				// for the secondary settings
				g.setColor(settings.getColor(Theme.playerBufferProgressGrad1));
			    }
			    // progress inner fill
			    g.fillRect(x, y, doneWidth, barHeight);
			}
		}
                catch (Exception e) {  }
                // draw a progress bar border
                g.setColor(settings.getColor(Theme.playerBarBg));
		// The border is outside the try, so it is drawn even if the fill fails. drawRect outlines
		// one pixel beyond its height, so barHeight - 1 keeps it barHeight tall.
		g.drawRect(x, y, width, barHeight - 1);
	}

	/**
	 * Draws the text for video/audio name.
	 *
	 * @param g The Graphics context to draw on.
	 * @param truncate true to truncate the title to the content width when not streaming
	 * @param x The x-coordinate to draw the text.
	 * @param y The y-coordinate to draw the text.
	 * @param selected true for the playing clip, false for the loading clip
	 * @return the y-coordinate below the drawn text
	 */
	private final int drawText(Graphics g, boolean truncate, int x, int y,
		boolean selected) {
		// get the clip name
		String clipTitle = getClipTitle(selected);
		// no label at all.
		String text = "";
		// A missing title still advances y by one line plus margin, so callers lay out the rest at
		// the same place.
		if(clipTitle == null) return (y + lineHeight + margin);
		if(truncate) {
		  if(!isStreaming()) {
		     // Only a non-streaming title is cut to the content width less four margins. A
		     // streaming title may wrap instead.
		     text = XteaCipher.truncateToWidth(text + clipTitle,
			            font, (contentWidth - (margin + margin + margin + margin)));
		  }
		  else text += clipTitle;
		}
		else
		  text += clipTitle;
		g.setFont(font);
                // set bright or dull color
		if (selected) {
                    g.setColor(textColor);
		}
                else {
                    g.setColor(dimTextColor);
                }
		// single line if it fits
		if(font.stringWidth(text) < contentWidth - margin) {
                   g.drawString(text,
			x, y,
			Graphics.HCENTER | Graphics.TOP);
                   y = y + (lineHeight + 2);
                }
                else {
                   // wrap the lengthy text or label into lines
                   String[] lines = TextLabel.wrapText(font, text, contentWidth);
                   // For the playing title, the start moves up by (n - 1) * (lineHeight + 2 *
                   // margin) + 2 * margin, so wrapped lines grow upward above barTop instead of
                   // over the image below. Two lines with lineHeight 16 and margin 2 move up 24
                   // px.
                   if(selected) { y = y - ((lines.length - 1)*(lineHeight + 2*margin) + 2 * margin); }
                   for(int i = 0; i < lines.length; i++) {
                       g.drawString(lines[i],
                               x, y + margin / 2,
                               Graphics.HCENTER | Graphics.TOP);
                       y = y + (lineHeight + 2);
                   }
                }
		return y;
	}

        /**
         * Draws the volume control: the horizontal slider in volume mode,
         * otherwise the vertical indicator above the bottom bar.
         *
         * @param g The Graphics context to draw on.
         */
        private final void drawVolume(Graphics g) {
                // Read the stored volume level once
                if(volumeLoaded) {
                   // The level is read once per class load because volumeLoaded is static. Later
                   // changes live only in volumeLevel.
                   volumeLevel = UsageTracker.getInstance(minezo).getVolumeLevel();
                   volumeLoaded = false;
                }
                // ensure volume level stays in valid range 
                if(volumeLevel < 0)
                   volumeLevel = 0;
                // The horizontal slider shares barY with the progress bar. Fill width is level *
                // volumeStepWidth, so level 3 with 10 px steps gives 30 px. A zero width becomes 1
                // because Image.createImage rejects widths below 1.
                if(volumeMode) {
                        // Draw volume cap and track
                        g.drawImage(volumeLeftCap, volumeLeftX, barY, Graphics.LEFT | Graphics.TOP);
                        // The vertical indicator crops barFill from its bottom and anchors it at
                        // BOTTOM, so the fill grows upward. With a 70 px track and 10 px steps,
                        // level 3 crops 30 px starting at y = 40.
                        g.drawImage(volumeTrack, volumeTrackX, barY, Graphics.LEFT | Graphics.TOP);
                        // Calculate the fill width based on volume level
                        int fillWidth = volumeLevel * volumeStepWidth;
                        // ensure not zero width in Image.createImage()
                        if(fillWidth <= 0) { fillWidth = 1; }
                        else if(fillWidth > volumeTrack.getWidth()) { fillWidth = barTrack.getWidth(); }
                        // draw fill..
                        g.drawImage(Image.createImage(volumeFill, 0, 0,
                          fillWidth, volumeFill.getHeight(), 0), volumeTrackX, barY, Graphics.LEFT | Graphics.TOP);
                }
                else {
                        // draw the track..
                        g.drawImage(barTrack, (margin << 1), (screenHeight - bottomBarHeight) - margin, Graphics.LEFT | Graphics.BOTTOM);
                        // Calculate the fill height based on volume level
                        int fillHeight = volumeLevel * volumeStep;
                        // ensure not zero height in Image.createImage()
                        if(fillHeight <= 0) { fillHeight = 1; }
                        else if(fillHeight > barTrack.getHeight()) { fillHeight = barTrack.getHeight(); }
                        // draw volume fill bar
                        g.drawImage(Image.createImage(barFill, 0, barTrack.getHeight() - fillHeight,
                          barTrack.getWidth(), fillHeight, 0),
                          margin << 1,// position offset x
                          (screenHeight - bottomBarHeight) - margin,// position offset y
                          Graphics.LEFT | Graphics.BOTTOM);
                }
        }

        /**
         * Starts the stop thread unless a stop was requested
         * within the last 10 seconds.
         * Resets the preview and progress state unless requested by the left soft key.
         */
	private void stopPlayback() {
                // A second stop request within 10 seconds of the last one is ignored while
                // stopPending is set. Nothing shown here clears stopPending.
                if(!stopPending || (System.currentTimeMillis() - lastStopTime) > 10000) {
                   // The left soft key sets helpRequested before calling, so preview index,
                   // preview count and progress are kept.
                   if(!helpRequested) {
                      previewIndex = -1;
                      previewCount = -1;
                      // Progress is reset before the thread starts, so a stale position is not
                      // drawn for the new clip.
                      resetProgress(); // before load
                   }
                   // Both flags are set before the thread starts, so the 10 second window counts
                   // from this request.
                   stopPending = true;
                   lastStopTime = System.currentTimeMillis();
                   try {
                     new PlaybackThread(this).start();
                   } catch(Exception e) {
                          // If the thread cannot start, the controller is stopped. A failure of
                          // stop is ignored.
                          if(control != null) {
                             try {
                                control.stop();
                             } catch(Exception ex) { }
                          }
                   }
                }
        }

	/**
	 * Updates UI state and notifies listeners
	 * when playback is paused.
	 */
	private final void pauseMedia() {
                // controlsHidden is cleared so the controls stay visible while paused.
                paused = true;
                controlsHidden = false;
		dispatchEvent("pause");
	}

	/**
	 * Updates UI state when playback resumes audio or video.
	 * After a seek the clip is restarted at the new position,
	 * otherwise the listeners are notified.
	 */
	private final void resumeMedia() {
                paused = false;
                ready = true;
                // After a seek, the clip is restarted at the held position. startClip runs before
                // stopAll.
                if(clipPending) {
                   clipPending = false; // set off
                   ClipInfo info = null;
                   if(clipInfo != null && (info =
                                  (ClipInfo)clipInfo.get("clip")) != null) {
                           try {
                              stream.startClip(0, info, position);
                              stream.stopAll();
                           } catch(Exception e) { }
                   }
                   // The selection returns to the play button once the seek is applied.
                   seekMode = 1;
                }
                else {
		   dispatchEvent("resume");
                }
	}

	/**
	 * Hides the controls when not streaming, updates the player state
	 * and stops the scheduler.
	 */
	private final void finishPlayback() {
		// While streaming the controls stay visible and the scheduler keeps running. Only volume
		// mode is left.
		if(!isStreaming()) {
                        controlsHidden = true;
                        needsClear = controlsHidden;
                        // clearCount is reset so the area where the controls were is cleared again
                        // on the next paints.
                        clearCount = 0;
			control.setControlsHidden(controlsHidden);
			control.reset();
                        // no point of bar idling, since the controls are hidden.
                        if(scheduler.isRunning())
                           scheduler.cancel();
		}
                volumeMode = false;
                repaint();
	}

	/**
         * <b> Restarts the idle countdown. </b>
	 */
	private final void resetIdleTimer() {
		// Six scheduler events without input pass before onTick hides the controls.
		idleTicks = 6;
		// prepare timer for reset task
		if(!scheduler.isRunning())
		   scheduler.schedule(500, 1000);
	}

        /** Shows the controls again and loads the next preview while streaming. */
        public final void replay() {
               resetPlaybackState();
               // Preview loading for streaming
               if(isStreaming()) loadPreview();
        }

	/**
	 * Shows the controls, updates the controller
	 * and resets the idle timer.
	 */
	private final void resetPlaybackState() {
                // Every key press and tap comes here, so any input shows the controls and restarts
                // the idle countdown.
                controlsHidden = false;
                needsClear = true;
                clearCount = 0;
		control.setControlsHidden(controlsHidden);
		control.reset();
		resetIdleTimer();
                repaint();
	}

	/**
	 * Adds a player event listener:
	 *
	 * @param l listener to add
	 */
	public final void addListener(PlayerEventListener l) {
               // gets the stream service.
               stream = (ProgressListener)services.getService("StreamAppIntf");
		synchronized(this) {
			// Adding the same listener twice has no effect.
			if(!listeners.contains(l)) {
				listeners.addElement(l);
			}
		}
	}

	/**
	 * Dispatches player event to all registered listeners.
	 *
	 * @param type name of the event (pause, resume, fitscreen, origsize, back...)
	 */
	private final void dispatchEvent(String type) {
                if(listeners != null) {
                   // Nothing is dispatched when no listener is registered.
                   if(listeners.isEmpty() || listeners.size() <= 0) return;
                }
                // dispatch all registered listeners
		try {
			Enumeration e = listeners.elements();
			while(e.hasMoreElements()) {
				PlayerEventListener l = (PlayerEventListener)e.nextElement();
				if(type.equals("pause")) l.onPause();
                                else if(type.equals("resume")) l.onResume();
				else if(type.equals("fitscreen")) l.onFitScreen();
				else if(type.equals("origsize")) l.onOrigSize();
                                else if(type.equals("back")) {
                                    // hideLoading runs once per listener after its onBack. An
                                    // exception from any listener stops delivery to the rest.
                                    l.onBack();
                                    hideLoading();
                                }
			}
		}
                catch(Exception e) { }
	}

	/**
	 * Removes a player event listener.
	 *
	 * @param l listener to remove
	 */
	public final void removeListener(PlayerEventListener l) {
		synchronized(this) {
			if(listeners.contains(l)) {
				listeners.removeElement(l);
			}
		}
	}

        /**
         * <b> Scheduler callback. </b>
         * Counts down the idle ticks, hides the controls when idle,
         * stops the scheduler when nothing is left to refresh, else repaints.
         *
         * @param argument generic object passed with the event (ignored)
         */
        public final void onTick(Object argument) {
                // idleTicks stops at 0 and never goes negative.
                if(idleTicks > 0) {
		  idleTicks--;
                }
                if(idleTicks == 0 && !controlsHidden) {
                   // Controls hide on idle only when ready, playing and not loading. A paused
                   // player keeps them shown.
                   if(ready && !paused && !loading) {
                      try {
			 finishPlayback();
                      } catch(Exception e) { }
                   }
                }
                // When idle and not streaming, the scheduler stops and no repaint follows. While
                // streaming it keeps running to refresh the preview and progress.
                if(!loading) {
                   if(idleTicks == 0) {
                      if(!isStreaming()) {
                         if(scheduler.isRunning())
                          scheduler.cancel();
                         return;
                      }
                   }
                }
		repaint();
	}

	/**
	 * Draws the slow network warning message on the canvas.
	 *
	 * @param g graphics context used for rendering
	 * @param middleX the horizontal center of the screen
	 * @param startY the y-coordinate where text rendering should begin
	 * @return the y-coordinate below the warning text
	 */
	private final int drawWarning(Graphics g, int middleX, int startY) {
		g.setColor(warningColor);
		// the breaks a line into more than one by given font, width.
		String warnText = "Your network seems slow. Try the \"Save\" option to save the full video and then watch non-stop.";

		String[] warnLines = TextLabel.wrapText(font, warnText, contentWidth);
		for(int i = 0; i < warnLines.length; i++) {
			g.drawString(warnLines[i],
				middleX, startY,
				Graphics.HCENTER | Graphics.TOP);
			startY = startY + (lineHeight + 2);
		}
		return startY;
	}

	/**
	 * Retrieves the title of the current clip.
	 *
	 * @param streaming true to get it from the player info, false to get it from the current stream info
	 * @return The title of the current clip, or null if unavailable.
	 */
	private final String getClipTitle(boolean streaming) {
		try {
			// true reads the playing clip from the controller, false reads the loading clip from
			// the stream. Any missing entry yields null.
			if(streaming) {
				return (String)((ClipInfo)control.getInfo().get("clip")).get("title");
			}
			return (String)((ClipInfo)stream.getCurrentInfo().get("clip")).get("title");
		}
                catch(Exception e) { return null; }
	}

	/** Shows the loading screen. */
	public final void showLoading() {
                loading = true;
                repaint();
	}

	/** Stops displaying loading screen */
	public final void hideLoading() {
               // Clearing starting makes the next loading screen show the percentage again.
               starting = false;
               loading = false;
               if(scheduler.isRunning()) scheduler.cancel();
               // The background is cleared again on the paints after loading.
               needsClear = true;
               clearCount = 0;
               repaint();
	}

	/** Resets player position to 0 and removes the current clip. */
	public final void resetPosition() {
                position = 0;
		ClipInfo info = null;
		if(clipInfo != null && (info = (ClipInfo)clipInfo.get("clip")) != null) {
			try {
                           // A failure to remove the clip is ignored, but position is already 0.
                           stream.removeClip(info);
                        } catch(Exception e) { }
                }
	}

        /** Sets ready to true, paused and loading to false, and restarts the idle timer. */
        public final void onReady() {
               // Clearing loading makes the next paint leave the loading layout.
               ready = true;
               paused = false;
               loading = false;
               resetIdleTimer();
        }

        /**
         * <b> Key event handler method for all screen. </b>
         *
         * @param keyCode the code of the key pressed
         */
        public final void keyPressed(int keyCode) {
               // When the controls are hidden, the first key only reveals them and is consumed.
               if(!controlsHidden) {
                  resetPlaybackState();
                  // "*" hides the controls
                  if(keyCode == Canvas.KEY_STAR) {
                     finishPlayback();
                     return;
                  }
               }
               else {
		  resetPlaybackState();
                  return;
               }
               // soft keys are mapped to -22 (right) and -21 (left), other keys to game actions
               int action;
               switch(keyCode) {
                 // Soft key codes -7 and -6 are folded into -22 (right) and -21 (left). 13 acts as
                 // FIRE.
                 case -22:
                 case -7:
                      action = -22;
                 break;
                 case -21:
                 case -6:
                      action = -21;
                 break;
                 case 13:
                      action = Canvas.FIRE;
                 break;
                 default:
                      action = getGameAction(keyCode);
                 break;
               }
               // volume control layout
               if(volumeMode) {
                   switch(action) {
                       // Exit volume mode on a soft key
                       case -22:
                       case -21:
                             volumeMode = false;
                       break;
                       // Increase volume level (up to max 7)
                       case Canvas.UP:
                       case Canvas.RIGHT:
                             // The controller is stepped even at the top. The local level is
                             // clamped to 7, and repaint happens only within range.
                             control.volumeUp();
                             volumeLevel++;
                             if(volumeLevel <= 0) { volumeLevel = 1; }
                             else if(volumeLevel > 7) { volumeLevel = 7; }
                             else {
                                  repaint();
                                  serviceRepaints();
                             }
                       break;
                       // Decrease volume level
                       case Canvas.LEFT:
                       case Canvas.DOWN:
                             control.volumeDown();
                             volumeLevel--;
                             // The local level may drop to -1. drawVolume raises anything below
                             // 0 to 0 before drawing.
                             if(volumeLevel < -1) { volumeLevel = -1; }
                             else {
                                  repaint();
                                  serviceRepaints();
                             }
                       break;
                       case Canvas.FIRE:
                            volumeMode = false;
                       break;
                    }
                    // volume mode changed
                    repaint();
               }
               // regular control layout
               else {
                    switch(action) {
                      case -22:
                           stopPlayback();
                      break;
                      case -21:
                           if(!loading) {
                              helpRequested = true;
                              stopPlayback();
                           }
                      break;
                      case Canvas.UP:
                           // Enter volume mode
                           if(!loading)
                              volumeMode = true;
                      break;
                      case Canvas.LEFT:
                           // Seek backward
                           startSeekThread(0);
                           seekStep(false);
                           return;
                      case Canvas.RIGHT:
                           // Seek forward
                           startSeekThread(2);
                           seekStep(true);
                           return;
                      case Canvas.DOWN:
                           // Enter volume mode
                           if(!loading)
                              volumeMode = true;
                           return;
                      case Canvas.FIRE:
                           // Activate current selected seek mode: active button
                           handleSeekAction();
                           return;
                    }
               }
               // ongoing frame refresh
               repaint();
        }

        /**
         * Check if the video/audio is an streaming.
         *
         * @return The true if streaming.
         */
        private boolean isStreaming() {
                return control.isStreaming();
        }

        /**
         * Provides pointer hit handling over the canvas for player controls:
	 * soft keys, volume, forward, rewind and play/pause.
         *
         * @param x The x-coordinate.
         * @param y The y-coordinate.
         */
        protected final void pointerPressed(int x, int y) {
                try {
                   // While hidden and not loading, a tap only reveals the controls.
                   if(controlsHidden && !loading) {
                       // show the controls
                       resetPlaybackState();
                       return;
                   }
                   resetPlaybackState();
                   if(volumeMode) {
                          // A tap above the control bar in volume mode leaves volume mode when
                          // paused, and otherwise hides the controls.
                          if(y < barTop && !loading) {
                             if(paused) {
                                volumeMode = false;
                             }
                             else
                                finishPlayback();
                          }
                          else if(y > screenHeight - bottomBarHeight) {
                             volumeMode = false;
                          }
                          else {
                             if(x > volumeTrackX) {
                                // volume level from the hit position on the slider
                                volumeLevel = (x - volumeTrackX) / volumeStepWidth;
                                if(++volumeLevel > 7) { volumeLevel = 7; }
                                control.setVolume(volumeLevel);
                             }
                             else {
                                  // volume off(0)
                                  volumeLevel = 0;
                                  control.setVolume(volumeLevel);
                             }
                             int fillWidth = volumeLevel * volumeStepWidth;
                             if(fillWidth > 0 && fillWidth > volumeTrack.getWidth()){
                               fillWidth = barTrack.getWidth();
                             }
                          }
                   }
                   else {
                      if(y < (barTop) && !loading) {
                         if(paused) {
                            seekMode = 1;
                            handleSeekAction();
                         }
                         else
                            finishPlayback();
                      }
                      else {
                        // right soft key area while loading
                        if(loading) {
                          // While loading, only the right half of the bottom bar responds,
                          // stopping playback.
                          if(y > screenHeight - bottomBarHeight &&
                             x > centerX)
                             stopPlayback();
                          return;
                        }
                        // Bottom bar corners: the right icon width stops playback, and the left
                        // icon width does the same with helpRequested set.
                        if(y > (screenHeight - bottomBarHeight) &&
                               (x < helpIcon.getWidth() + margin ||
                                x > screenWidth - backIcon.getWidth() - margin)) {
                           // back key hit area
                           if(x > screenWidth - backIcon.getWidth() - margin) {
                              stopPlayback();
                           }
                           // help key hit area
                           else if(x < helpIcon.getWidth() + margin) {
                              helpRequested = true;
                              stopPlayback();
                           }
                        }
                        // Volume zone
                        else if(x < leftZoneWidth) {
                           volumeMode = true;
                        }
                        else if(x < centerBtnX - (playIconWidth / 2)) {
                           // Seek backward
                           startSeekThread(0);
                           seekStep(false);
                        }
                        else if(x > centerBtnX + (playIconWidth / 2)) {
                           // Seek forward
                           startSeekThread(2);
                           seekStep(true);
                        }
                        else {
                           // center button: play/pause
                           seekMode = 1;
                           handleSeekAction();
                        }
                      }

                   }
                } catch(Exception e) { }
                // ongoing frame render
                repaint();
        }

        /**
         * <b> Perform actions based on the current seek mode selected. </b>
         */
        private final void handleSeekAction() {
                switch(seekMode) {
                       case 1:
                            // Toggle play/pause
                            if(paused) { seekPending = false; resumeMedia(); }
                            else {
                                 // Pause playback
                                 seekPending = true;
                                 pauseMedia();
                            }
                            repaint();
                       break;
                       case 0:
                            // Seek backward if ready
                            if(ready) {
                               // Pausing comes first so drawProgress stops overwriting position
                               // from "mediatime" while the new target is held. seekPending is
                               // cleared so this automatic pause still schedules the delayed
                               // resume.
                               if(!paused) { paused = true; seekPending = false; pauseMedia(); }
                               // Backward seek snaps to the start of the current minute, steps
                               // back one more minute, clamps at 0 and then adds one second. For
                               // example 150 becomes 150 - 60 - 30 = 60, then 61; and 30 becomes
                               // -30, clamped to 0, then 1.
                               if((position % 60) > 1) {
                                  position = position - 60 - (position % 60);
                               }
                               else {
                                  position = position - 60 - (position % 60);
                               }
                               if(position < 0)
                                  position = 0;
                               position = position + 1;
                               // clipPending makes the next resumeMedia restart the clip at the
                               // new position instead of sending a plain "resume" event.
                               clipPending = true;
                               // resume at the new position after a delay
                               if(!seekPending) scheduleSeek();
                            }
                       break;
                       case 2:
                            // Seek forward if ready
                            if(ready) {
                               if(!paused) { paused = true; seekPending = false; pauseMedia(); }
                               // Forward seek moves to the next whole minute and adds one second,
                               // capped at mediaLength after the extra second. For example 150
                               // becomes 150 - 30 + 60 = 180, then 181; and 120 becomes 180, then
                               // 181.
                               if((position % 60) > 0) {
                                  position = position - (position % 60) + 60;
                               }
                               else {
                                  position = position + 60;
                               }
                               position = position + 1;
                               if(position > mediaLength) { position = mediaLength; }
                               clipPending = true;
                               // resume at the new position after a delay
                               if(!seekPending) scheduleSeek();
                            }
                       break;
               }
               repaint();
        }

        /**
         * Performs player seek operation.
	 *
	 * @param seekForward true for seek forward, false for backward
         */
        private void seekStep(boolean seekForward) {
                if(seekForward) {
                          // Seek forward if ready
                          if(ready) {
                               if(!paused) { paused = true; seekPending = false; pauseMedia(); }
                               // This is the same forward step as the FIRE path in
                               // handleSeekAction: 125 becomes 180, then 181, capped at
                               // mediaLength.
                               if((position % 60) > 0) {
                                  position = position - (position % 60) + 60;
                               }
                               else {
                                  position = position + 60;
                               }
                               position = position + 1;
                               if(position > mediaLength) { position = mediaLength; }
                               clipPending = true;
                               // resume at the new position after a delay
                               if(!seekPending) scheduleSeek();
                          }
                }
                else {
                            // Seek backward if ready
                            if(ready) {
                               if(!paused) { paused = true; seekPending = false; pauseMedia(); }
                               // This is the same backward step as handleSeekAction: 150 becomes
                               // 61, and any position under 60 seconds ends at 1.
                               if((position % 60) > 1) {
                                  position = position - 60 - (position % 60);
                               }
                               else {
                                  position = position - 60 - (position % 60);
                               }
                               if(position < 0)
                                  position = 0;
                               position = position + 1;
                               clipPending = true;
                               // resume at the new position after a delay
                               if(!seekPending) scheduleSeek();
                            }
                }
        }

        /**
         * <b> Schedules the seek task after a 4 second delay, replacing any pending one. </b>
         */
        private final void scheduleSeek() {
               //cancel any pending
               if(seekTimer != null) {
                  // Each seek step cancels the pending timer and task, so SeekTask runs only 4
                  // seconds after the last of a burst of presses or taps.
                  synchronized(seekTimer) {
                     seekTimer.cancel();
                  }
                  seekTimer = null;
               }
               if(seekTask != null) {
                  seekTask.cancel();
                  seekTask = null;
               }
               // schedule the task
               seekTask = new SeekTask(this);
               // A fresh Timer is needed because a java.util.Timer accepts no more tasks once
               // cancelled.
               seekTimer = new Timer();
               synchronized(seekTimer) {
                  seekTimer.schedule(seekTask, 4000);
               }
        }

        /** <b> Draws the soft key icons of the bottom bar. </b> */
        private final void drawControls(Graphics g, boolean selected) {
             // Menu layout
             if(selected) {
                  // In volume mode only the menu icon is drawn in the bottom bar.
                  if(volumeMode) {
                     // Draw menu key icon when in volume control mode
                     g.drawImage(menuIcon,
                                 centerX,
                                 screenHeight - margin,
                                 Graphics.BOTTOM | Graphics.HCENTER);
                     return;
                  }
                  // Draw help key icon
                  g.drawImage(helpIcon,
                              margin,
                              screenHeight - margin,
                              Graphics.LEFT | Graphics.BOTTOM);

                  // Draw stop key icon
                  g.drawImage(stopIcon,
                              screenWidth - margin,
                              screenHeight - margin,
                              Graphics.BOTTOM | Graphics.RIGHT);
             }
             else {
                  // Draw back key icon
                  g.drawImage(backIcon,
                              screenWidth - margin,
                              screenHeight - margin,
                              Graphics.BOTTOM | Graphics.RIGHT);
             }
        }

        /**
         * Loads the next preview image for the current category
         * and resets the progress.
         */
        private void loadPreview() {
                // The index wraps to 0 once it reaches the count, which includes the reset state
                // where both are -1.
                if(previewIndex >= previewCount) previewIndex = 0;
                // Category 1 takes the video list, 2 the home screen and 3 the Extras list. Any
                // other category shows the large loading image.
                switch(minezo.getCache().getCategory()) {
                       case 1:
                            previewImage = minezo.getVideoList().getImage(previewIndex);
                       break;
                       case 2:
                            previewImage = minezo.peekHomeScreen().getThumbnail(previewIndex);
                       break;
                       case 3:
                            previewImage = minezo.peekExtrasScreen().getItemImage(previewIndex);
                       break;
                       default:
                            previewImage = ImageLoader.getLargeLoadingImage();
                       break;
                }
                // Progress is reset so the position bar restarts with the new preview.
                resetProgress(); // for the change
                // The index advances after loading, so the next call shows the following image.
                previewIndex++;
        }

        /**
         * Sets the preview position and count and loads the preview.
	 *
         * @param index the index of current one.
	 * @param size the preview count.
         */
	public final void setPosition(int index, int size) {
               previewCount = size;
	       previewIndex = index;
	       loadPreview();
	}

	/**
	 * Start seek operation in a background thread.
	 *
	 * @param mode the seek mode: 0 = backward, 2 = forward
	 */
	private void startSeekThread(int mode) {
		new Thread(new SeekThread(this, mode)).start();
	}

	/**
	 * Resets the media length and the playback position.
	 */
	private void resetProgress() {
                mediaLength = 0;
                position = 0;
	}

	/** Static accessors for SeekTask, SeekThread and PlaybackThread. */
	static void applySeek(PlayerCanvas canvas) {
		canvas.resumeMedia();
		canvas.repaint();
	}

	static void setSeekMode(PlayerCanvas canvas, int mode) {
		canvas.seekMode = mode;
	}

	static PlayerControl getControl(PlayerCanvas canvas) {
		return canvas.control;
	}

}
