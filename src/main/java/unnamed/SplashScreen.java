package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen that shows the loading progress while the application starts.
 */
public final class SplashScreen extends ListView implements AdListener, Runnable {

	private int barMarginX;

	private int barY;

	private int barWidth;

	private int logoAreaHeight;

	private int barAreaHeight;
	
	private int screenWidth, screenHeight;

	private int logoY;

	/**
	 * The starting value of 2 goes into barAreaHeight (2 << 2 = 8) before the constructor sets the
	 * orientation value. In landscape the band still counts 8, not 4.
	 */
	private  int labelGap = 2;

	private int dotIndex = 0;

	private int dotCount = 5;

	/**
	 * Sized from dotCount at field initialisation, so dotCount must be declared above and must not
	 * grow later.
	 */
	private int [] dotX = new int [dotCount];

	/**
	 * Half the height of the bold default font, e.g. 16 gives 8-pixel dots. dotGap starts equal to
	 * it.
	 */
	private int dotSize = Theme.getInstance().getFont(Theme.defaultFont, true).getHeight() / 2;

	private int dotGap = dotSize;

	private int fillColor = Theme.getInstance().getColor(Theme.splashSpinnerStart);

	private int borderColor = Theme.getInstance().getColor(Theme.progressBorder);

	/**
	 * The current theme.
	 */
	private Theme theme = Theme.getInstance();

	/**
	 * The message to display.
	 */
	private String loadingText = "Loading...";

	/**
	 * The splash image.
	 */
	private Image splashImage = null;

	/**
	 * The tiled background image.
	 */
	private Image backgroundImage = null;

	/**
	 * The progress counter.
	 */
	private int progress = 0;

	/**
	 * Puts the progress bar half a glyph above the bottom edge. progressHeight is the same half
	 * glyph, so the bar ends at the bottom edge.
	 */
	private int dotRowY = UIManager.getScreenHeight() - (Theme
			.getInstance()
			.getFont(Theme.defaultFont, true)
			.getHeight() / 2);

	private int progressHeight = Theme.getInstance()
			.getFont(Theme.defaultFont, true).getHeight() / 2;


	/**
	 * The value up to which the progress counter advances on its own.
	 */
	private int maxProgress = 20;

	/**
	 * The splash thread.
	 */
	private Thread worker;

	/**
	 * The time the splash ad was started, or 0.
	 */
	private long lastActivity = 0;

	/**
	 * The application object.
	 */
	private AppController appManager = AppController.getInstance();

	/**
	 * The alert to show, if any.
	 */
	private String alertText = null;

	/**
	 * The alert bg color.
	 */
	private int alertBgColor = -1;

	/**
	 * The alert fg color.
	 */
	private int alertFgColor = -1;

	/**
	 * The alert border color.
	 */
	private int alertBorderColor = -1;

	/**
	 * A flag to mark the thread to be stopped.
	 */
	private boolean stopRequested = false;

	/**
	 * Creates a new splash screen.
	 */
	public SplashScreen() {

		// load the image
		try {
			splashImage = ImageLoader.loadLocalizedImage("/splash.png", true);
		}
		catch (Exception e) { /* ignore */
		}

		// The constructor reads both sizes once, so later size changes do not move the layout.
		screenWidth = getScreenWidth();
		screenHeight  = getScreenHeight();
		// default size to one and a half glyph heights
		logoAreaHeight = (int) (
				theme.getFont(Theme.defaultFont, true).getHeight() * 1.5);

		// Example: a 240-pixel screen gives a width of 228 and a margin of (240 - 228) / 2 = 6.
		barWidth = (int) (screenWidth * 0.95);

		// compute the margin
		barMarginX = (screenWidth - barWidth) / 2;

		// Logo area plus one line of text plus 8. With a 16-pixel font: 24 + 16 + 8 = 48.
		barAreaHeight = logoAreaHeight +
		theme.getFont(Theme.defaultFont, true).getHeight() + (labelGap << 2);
		
		// Portrait centres the logo block vertically. Landscape puts it a third of the way down.
		// barY is the same in both, e.g. 320 - 24 - 6 = 290.
		if(screenHeight > screenWidth) {
			logoY = (screenHeight - barAreaHeight) / 2;
			barY = screenHeight - logoAreaHeight - ((screenWidth - barWidth) / 2);
			labelGap = 2;
		}
		else {
			logoY = screenHeight / 3;
			barY = screenHeight - logoAreaHeight - ((screenWidth - barWidth) / 2);
			
			labelGap = 1;
		}

		// Dots are placed around barWidth / 2. With 5 dots of 8 and gap 8, dot 2 lands at 114 - 4
		// = 110, centred on 114. For an even count the middle gap is centred instead.
		for(int i = 0; i < dotCount; ++i) {

			if(dotCount % 2 == 0)
				dotX[i] = (barWidth / 2) + (((i - dotCount/2)) *(dotSize + dotGap)) + (dotGap / 2);
			else
				dotX[i] = (barWidth / 2) + (((i - dotCount/2)) *(dotSize + dotGap))  - (dotSize / 2);
		}


		// Shown here, on the caller's thread, so a screen the caller shows next (TermsScreen on the
		// first run) stays on top.
		show();
		/* start the thread */
		worker = new Thread(this);
		worker.start();

		Theme.setTitle("Welcome!");
	}

	/**
	 * Animates the screen until it is asked to stop.
	 */
	public final void run() {
		for (;;) {
			try {
				// One tick every 250 ms. An interrupted sleep is swallowed and the tick still
				// runs.
				Thread.sleep(250);
				dotIndex = (dotIndex + 1) % dotCount;
			}
			catch(Exception e) {

			}
			
			// once the splash ad has had its time, go to the home screen
			if (lastActivity != 0 && System.currentTimeMillis() -
					lastActivity > AdManager.splashAdDelay + AdManager.splashAdDuration)
			{
				// lastActivity is not cleared here, so once the ad time has passed this runs on
				// every tick until stopRequested is set.
				appManager.getHomeScreen().show();
				appManager.clearStatus();
			}
			
			// advance the progress a little, up to the current limit
			if(progress + 2 <= maxProgress)
				progress += 2;
			
			setFullScreen();
			// This is the only way out of the loop. resetLayout() sets the flag, and it is seen
			// within one tick.
			if(stopRequested)
				break;
		}
		if (worker != null) {
			// a thread cannot wait for itself to end
			if (worker != Thread.currentThread()) {
				try {
					worker.join();
				} catch (Exception ignore) {
					// nothing to do here
				}
			}
			worker = null;
		}
	}

	public final void resetLayout() {
		stopRequested = true;
	}

	/**
	 * Sets the message as a string.
	 *
	 * @param message
	 */
	public final void setMessage(String message) {
		loadingText = message;
		setFullScreen();
	}

	/**
	 * Sets the current progress.
	 *
	 * @param percent
	 * @param message
	 */
	public final void setProgress(int percent, String message) {
		// The stored alert is read only while alertText is null. If the store has none, it is
		// looked up again on every call.
		if(alertText == null) {
			PersistStore store = (PersistStore) ServiceRegistry.getInstance()
					.getService("PersistHashIntf");
			
			alertText = store.getString(
					"splashalert");

			if(alertText != null) {
				String alertBg = store.getString(
						"splashbg");
				String alertFg = store.getString(
						"splashfg");
				String alertBorder = store.getString(
						"splashborder");

				// use default colors for any that are not present
				if(alertBg != null) {
					// Any colour missing from the store falls back to the fixed default below it.
					alertBgColor = Theme.parseHexColor(alertBg);
				}
				else
					alertBgColor = 0xe6edf6;

				if(alertFg != null) {
					alertFgColor = Theme.parseHexColor(alertFg);
				}
				else
					alertFgColor = 0x6888f0;

				if(alertBorder != null) {
					alertBorderColor = Theme.parseHexColor(alertBorder);
				}
				else
					alertBorderColor = 0x6888f0;

				// remove all the entries from the database
				store.remove("splashalert");
				// Removing the entries means a stored alert is shown at most once.
				store.remove("splashbg");
				store.remove("splashfg");
				store.remove("splashborder");
			}
		}
		this.loadingText = message;

		// Only the exact values 0, 20, 40, 60 and 80 move the bar. Each one sets progress and lets
		// run() creep up to the next step. Any other value only changes the message.
		switch (percent) {
		case 0:
			progress = 0;
			maxProgress = 20;
			break;
		case 20:
			progress = 20;
			maxProgress = 40;
			break;
		case 40:
			progress = 40;
			maxProgress = 60;
			break;
		case 60:
			progress = 60;
			maxProgress = 80;
			break;
		case 80:
			progress = 80;
			maxProgress = 100;
			if(AdManager.interstitialEnabled) {
				// Starting the ad also records the time that run() measures the ad delay and
				// duration from.
				AdManager.getInstance().start(this, 4, false);
				lastActivity = System.currentTimeMillis();
			}
			break;
		}
		
		setFullScreen();
	}

	/**
	 * Draws the background for the splash screen.
	 *
	 * @param g
	 */
	protected final void paintBase(Graphics g) {
		// paint the background color
		g.setColor(theme.getColor(Theme.splashBg));
		g.fillRect(0, 0, screenWidth, screenHeight);
		// paint the background image
		if (theme.getBgImagePath() != null) {
			// if it is not available already, load it now
			if (backgroundImage == null) {
				// Loaded lazily at screen size and kept. After a failure it stays null, so loading
				// is tried again on the next paint.
				boolean tile = theme.isTileSplash();
				try {
					backgroundImage = ImageLoader.loadTiledImage(
							theme.getBgImagePath(), screenWidth, screenHeight,
							tile);
				}
				catch (Exception e) {
					// no image is found
					// use plain background
					g.setColor(theme.getColor(Theme.splashBg));
					g.fillRect(0, 0, screenWidth,
							screenHeight);
					return;
				}
			}
			// Centred on the UIManager screen size, not on the cached screenWidth and
			// screenHeight.
			g.drawImage(backgroundImage, UIManager.getScreenWidth()/2, UIManager.getScreenHeight()/2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private Image pbarBackground;
	/**
	 * Draw the screen.
	 */
	protected final synchronized void paint(Graphics g) {

		paintBase(g);
		int currentY = 0;

		// if we have an alert, display it on top of the screen
		if (alertText != null) {
			Font uiFont = Theme.getInstance().getFont(
					Theme.defaultFont, false);
			int ascent = uiFont.getHeight();
			g.setFont(uiFont);
			String alertLines[] = null;
			// Wrapping is needed only when the text is wider than the screen less a 12-pixel
			// margin.
			if(uiFont.stringWidth(alertText) < screenWidth - 3 * 4) {
				alertLines = new String[1];
				alertLines[0] = alertText;
			}
			else {
				alertLines = TextLabel.wrapText(uiFont,
						alertText, screenWidth - 3 * 4);
			}

			currentY = 3 * 2;
			for (int i = 0; i < alertLines.length; i++) {
				String line = alertLines[i];
				// paint bg, border and then text
				g.setColor(alertBgColor);
				// Each line gets its own rounded background, inset 4 pixels, starting 2 pixels
				// above the text and ascent + 4 tall.
				g.fillRoundRect(4, currentY - 2, screenWidth - 8, ascent + 4, 4, 4);
				g.setColor(alertFgColor);
				g.drawString(line, screenWidth / 2, currentY, Graphics.TOP
						| Graphics.HCENTER);
				currentY += ascent + 2;
			}
			// draw the border around everything
			g.setColor(alertBorderColor);
			// The border is drawn last so it stays on top of the line backgrounds.
			g.drawRoundRect(4, 4, screenWidth - 1 - 8, currentY - 4, 4, 4);
		}

		// display the image horizontally centered
		g.drawImage(splashImage, screenWidth/2, logoY, Graphics.VCENTER | Graphics.HCENTER);

		g.setFont(Theme.getInstance().getFont(Theme.defaultFont, true));

		// clipRect narrows the clip and is not undone. Everything drawn after this in the same
		// paint is limited to the band from the label top down barAreaHeight.
		g.clipRect(0,  barY  - labelGap -
				theme.getFont(Theme.defaultFont, true).getHeight(), screenWidth, barAreaHeight);
		
		try {
			// Loaded once. A failure leaves it null, so loading is tried again on every paint.
			if(pbarBackground == null) {
				pbarBackground = Image.createImage("/sp_pbar_bg.png");
			}
		}
		catch(Exception nada) {
			
		}

		if(pbarBackground != null) {
			int pbarHeight = pbarBackground.getHeight();
			int pbarWidth = pbarBackground.getWidth();
			// Tiles if the image is smaller in either dimension. The <= bounds can add an
			// overhanging tile, which the clip trims.
			if(pbarHeight < barAreaHeight || pbarWidth < screenWidth) {
				for(int y = 0; y <= barAreaHeight; y += pbarHeight) {
					for(int x = 0; x <= screenWidth; x += pbarWidth) {
						g.drawImage(pbarBackground, 0 + x, 
								(barY  - labelGap -
										theme.getFont(Theme.defaultFont, true).
										getHeight()) + y, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			else {
				g.drawImage(pbarBackground, 0, 
						(barY  - labelGap -
								theme.getFont(Theme.defaultFont, true).
								getHeight()), Graphics.TOP | Graphics.LEFT);
			}
		}
		
		g.setColor(theme.getColor(Theme.splashFg));
		g.drawString(loadingText, screenWidth/2, barY - labelGap, Graphics.BOTTOM | Graphics.HCENTER);
		g.setColor(fillColor);
		// The current dot is filled first. The loop then outlines every dot, the filled one
		// included.
		g.fillRect(dotX[dotIndex], UIManager.getScreenHeight() - 3 * dotSize, dotSize, dotSize);
		
		for(int i = 0; i < dotCount; ++i) {
			g.setColor(borderColor);
			g.drawRect(dotX[i], UIManager.getScreenHeight() - 3 * dotSize, dotSize, dotSize);			
		}
		
		g.setColor(fillColor);
		// Multiplying before dividing keeps small values from truncating to 0, e.g. 40 * 240 / 100
		// = 96 pixels.
		g.fillRect(0, dotRowY, progress * UIManager.getScreenWidth()/100, progressHeight);
	}

	/* (non-Javadoc)
	 * @see unnamed.AdListener#getScreenName()
	 */
	public final String getScreenName() {
		return "appstart";
	}

	/* (non-Javadoc)
	 * @see unnamed.AdListener#onAdReady(unnamed.StreamInfo)
	 */
	public final void onAdReady(StreamInfo streamInfo) {
		// Status is cleared before either screen is shown.
		appManager.clearStatus();
		if(streamInfo != null)
			appManager.showMessage(appManager.getHomeScreen(), "appstart",
					false, streamInfo);
		else {
			// just show the home screen
			appManager.getHomeScreen().show();
		}
	}
}
