/*
 * Reads a screen-size-specific XML resource into a table of fonts and a table of colours, and
 * draws the shared screen elements from them: header, title bar, soft-key menu bar, scrollbar,
 * gradients, count badges and a half-dial gauge. The static block gives each font and colour slot
 * a consecutive index. The constructor sizes both tables from those counts and fills them through
 * loadConfig, applyFontSpec, loadFont and setColorValue. Drawing code then reads the tables back
 * through getFont and getColor. getInstance returns one shared instance, and title text, gauge
 * level and gauge-cache flags are static state shared by every caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Theme {
	
	/**
	 * Taken from UIManager.isLandscape() once in the constructor; when true, getFont can replace a
	 * base slot with its touch slot.
	 */
	private final boolean touchMode; 
	/**
	 * Null until reload first runs; once set, it is what keeps reload from scheduling a second
	 * timer.
	 */
	private RefreshTask refreshTask;
	/**
	 * Read only when reload first schedules the timer; changing it afterwards does not
	 * affect a running task.
	 */
	public int refreshInterval;
	/**
	 * Used by getTitle only when overrideTitle is null and the current screen reports itself
	 * locked.
	 */
	public static String fallbackTitle;

	public int unusedC;
	/**
	 * Left x at which drawHeader draws the header title text.
	 */
	public int titleX;
	/**
	 * Copied from the statusLabelFg and statusLabelBg colours at the end of the constructor;
	 * drawHeader uses them for the top strip and its text.
	 */
	public int headerBgColor, headerFgColor;
	/**
	 * Height returned by the previous getBarHeight call; a different new value makes getBarHeight
	 * call setFullScreen on the current screen.
	 */
	private int lastBarHeight;

	/**
	 * Value stored in colors in place of a configured 0, because a 0 entry means the slot was
	 * never written; getColor turns it back into 0.
	 */
	private int sentinelColor;
	/**
	 * Running counter for the static block; when the block ends it equals the number of font slots
	 * (12) and sizes the fonts array.
	 */
	private static  byte fontCount;

	/**
	 * Indices into fonts, numbered in declaration order by the static block: 0 to 4 are the base
	 * slots, 5 to 9 their touch counterparts, and 10 and 11 the alternate default pair.
	 */
	public static final byte defaultFont;
	public static final byte menuFont;
	public static final byte smallFont;
	public static final byte titleFont;
	public static final byte subtitleFont;
	private static byte defaultFontTouch;
	private static byte menuFontTouch;
	private static byte menuTitleFontTouch;
	private static byte titleFontTouch;
	private static byte subtitleFontTouch;
	public static final byte defaultFontAlt;
	private static byte defaultFontAltTouch;
	
	/**
	 * Indexed by the font slot constants; a slot stays null unless the configuration has an
	 * element that fills it.
	 */
	private Font[] fonts;
	/**
	 * Raw bg_img attribute of the splash element; getBgImagePath adds a leading slash on first
	 * read and stores the result back here.
	 */
	private String bgImagePath;
	/**
	 * Stays true unless the splash element's tile_splash attribute equals "false", ignoring case.
	 */
	private boolean tileSplash;
	
	/**
	 * Running counter for colour slots; when the static block ends it is the length of the colors
	 * array.
	 */
	private static  int colorCount;
	
	/**
	 * Each colour constant is a slot number into colors, not an RGB value, and is resolved with
	 * getColor; the static block numbers them consecutively in the order written there.
	 */
	public static final int globalBg;
	public static final int globalFg;
	private static  int globalBgSel;
	private static  int globalBgSelX;
	private static  int globalBorder;
	private static  int globalBorderSel;
	public static final int globalHighlight;

	public static final int listItemBgStatus;
	public static final int listItemBgStatusSel;
	public static final int listItemFgStatus;
	public static final int listItemFgStatusSel;
	
	public static final int playerBg;
	public static final int playerBarBg;
	private static  int playerControlSmallScreenBg;
	private static  int playerControlBigScreenGrad1;
	private static  int playerControlBigScreenGrad2;
	public static final int playerFg;
	public static final int playerBufferFg;
	public static final int playerFgDull;
	public static final int playerBufferBg;
	public static final int playerBufferProgressGrad1;
	private static  int playerBufferProgressGrad2;
	public static final int playerProgressGrad1;
	private static  int playerProgressGrad2;
	private static  int playerMenuBarGrad1;
	private static  int playerMenuBarGrad2;
	private static  int playerSelColor;
	
	public static final int buttonBgGrad1;
	public static final int buttonBgGrad2;
	public static final int buttonFg;
	public static final int buttonBorder;
	public static final int buttonClickedGrad1;
	public static final int buttonClickedGrad2;
	private static  int buttonFgClicked;
	public static final int buttonBorderClicked;
	public static final int buttonSelGrad1;
	public static final int buttonSelGrad2;
	public static final int buttonFgSel;
	public static final int buttonBorderSel;
	
	public static final int inputBackground;
	public static final int textColor;
	public static final int border;
	public static final int innerBorder;
	public static final int focusedTextColor;
	public static final int focusedBorder;
	public static final int focusedInnerBorder;
	
	public static final int subchannelBg;
	public static final int subchannelFg;
	public static final int subchannelBgSel;
	public static final int subchannelFgSel;
	public static final int subchannelBorder;
	public static final int subchannelBorderSel;
	
	public static final int checkboxBorder;
	public static final int checkboxFillChecked;
	private static  int checkboxFillSel;
	public static final int checkboxBorderSel;
	
	public static final int statusLabelBg;
	public static final int statusLabelFg;
	public static final int statusLabelBgSel;
	public static final int statusLabelFgSel;
	public static final int statusLabelBorder;
	private static  int statusLabelBorderSel;
	
	public static final int statusBarBg;
	public static final int statusBarCol1;
	public static final int statusBarCol2;
	public static final int statusFgDull;
	
	public static final int splashBg;
	public static final int splashFg;
	public static final int splashSpinnerStart;
	public static final int splashSpinnerEnd;
	
	public static final int separator;
	private static  int menuBarBgSel;
	private static  int menuBarFg;
	private static  int menuBarFgSel;
	private static  int menuBarBorder;
	private static  int menuBarGrad1;
	private static  int menuBarGrad2;
	
	public static final int titleBarBg;
	public static final int titleBarFg;
	public static final int subtitleFg;
	public static final int titleBarBorder;
	private static  int titleBarFgStatus;
	
	public static final int menuBg;
	public static final int menuFgItem;
	public static final int menuBgSel;
	public static final int menuFgSel;
	public static final int menuFgTitle;
	public static final int menuBorder;
	
	public static final int adItemBg;
	public static final int adItemFg;
	public static final int adItemBorder;
	public static final int adItemBgSel;
	public static final int adItemBgSel2;
	public static final int adItemFgSel;
	public static final int adItemBorderSel;
	
	public static final int listItemBg;
	public static final int listItemFg;
	public static final int listItemBorder;
	public static final int listItemBgSel;
	public static final int listItemBgSel2;
	public static final int listItemFgSel;
	public static final int listItemBorderSel;
	
	public static final int scrollBarBg;
	public static final int scrollBarTrack;
	public static final int arrowColor;
	
	private static  int smartStatusSaving;
	private static  int smartStatusSaved;
	
	private static  int bwBg;
	private static  int bwBad;
	private static  int bwGood;
	private static  int bwExcellent;
	private static  int bwBorder;
	
	public static final int progressComplete;
	public static final int progressHighlight;
	public static final int progressIncomplete;
	public static final int progressBorder;
	public static final int progressSpinnerStart;
	public static final int progressSpinnerEnd;
	
	public static final int categoryBg1;
	public static final int categoryBg2;
	public static final int categoryExtBg;
	public static final int categoryFg;
	public static final int categoryFgSel;
	public static final int categoryBorder;
	public static final int categoryTitleBg;
	public static final int categoryTitleBorder;
	public static final int categoryTitleFg;
	public static final int categoryTitleArrow;
	
	/**
	 * Packed RGB per colour slot, written by setColorValue during loadConfig; a 0 entry marks an
	 * unset slot.
	 */
	private int[] colors;

	/**
	 * Loaded only when UIManager reports landscape, so getCheckImage returns null on other screens
	 * or when loading failed.
	 */
	private Image checkedImage;
	private Image uncheckedImage;
	/**
	 * Supplies the dev-mode flag that switches fonts, heights and colours, and the ready and
	 * saving video lists counted in the badges.
	 */
	private AppController settings;
	private static Theme instance;
	/**
	 * Last value computed by getBarHeight, starting at -1; drawHeader uses it as the bottom of the
	 * title bar without recomputing it.
	 */
	private int barHeight;
	/**
	 * Gauge image cached by createBarImage and reused until the colour or level changes.
	 */
	private Image barImage;
	/**
	 * Set by setTitle and preferred by getTitle over fallbackTitle.
	 */
	private static String overrideTitle;
	/**
	 * Gauge level 0, 1 or 2 set by setSizeClass, or -1 before any value above zero arrives.
	 */
	private static int sizeClass;
	/**
	 * Set by setSizeClass when the level changes, and cleared once createBarImage has redrawn the
	 * gauge.
	 */
	private static boolean barImageStale;
	/**
	 * Set by createBarImage when the requested background colour differs from lastColor, forcing a
	 * redraw.
	 */
	private static boolean sizeChanged;
	private static int lastColor;
	/**
	 * Loaded lazily by getHomeTitleBg and kept for every later call.
	 */
	private static Image homeTitleBgImage;
	private Image titleBgImage;
	
	static {
		// Both counters are reset before numbering. Their final values size the fonts and colors
		// arrays in the constructor, so adding a slot here grows the tables automatically, while
		// removing one shifts every later index.
		fontCount = 0;
		defaultFont = fontCount++;
		menuFont = fontCount++;
		smallFont = fontCount++;
		titleFont = fontCount++;
		subtitleFont = fontCount++;
		defaultFontTouch = fontCount++;
		menuFontTouch = fontCount++;
		menuTitleFontTouch = fontCount++;
		titleFontTouch = fontCount++;
		subtitleFontTouch = fontCount++;
		defaultFontAlt = fontCount++;
		defaultFontAltTouch = fontCount++;
		
		colorCount = 0;
		globalBg = colorCount++;
		globalFg = colorCount++;
		globalBgSel = colorCount++;
		globalBgSelX = colorCount++;
		globalBorder = colorCount++;
		globalBorderSel = colorCount++;
		globalHighlight = colorCount++;

		listItemBgStatus = colorCount++;
		listItemBgStatusSel = colorCount++;
		listItemFgStatus = colorCount++;
		listItemFgStatusSel = colorCount++;
		
		playerBg = colorCount++;
		playerBarBg = colorCount++;
		playerControlSmallScreenBg = colorCount++;
		playerControlBigScreenGrad1 = colorCount++;
		playerControlBigScreenGrad2 = colorCount++;
		playerFg = colorCount++;
		playerBufferFg = colorCount++;
		playerFgDull = colorCount++;
		playerBufferBg = colorCount++;
		playerBufferProgressGrad1 = colorCount++;
		playerBufferProgressGrad2 = colorCount++;
		playerProgressGrad1 = colorCount++;
		playerProgressGrad2 = colorCount++;
		playerMenuBarGrad1 = colorCount++;
		playerMenuBarGrad2 = colorCount++;
		playerSelColor = colorCount++;
		
		buttonBgGrad1 = colorCount++;
		buttonBgGrad2 = colorCount++;
		buttonFg = colorCount++;
		buttonBorder = colorCount++;
		buttonClickedGrad1 = colorCount++;
		buttonClickedGrad2 = colorCount++;
		buttonFgClicked = colorCount++;
		buttonBorderClicked = colorCount++;
		buttonSelGrad1 = colorCount++;
		buttonSelGrad2 = colorCount++;
		buttonFgSel = colorCount++;
		buttonBorderSel = colorCount++;
		
		inputBackground = colorCount++;
		textColor = colorCount++;
		border = colorCount++;
		innerBorder = colorCount++;
		focusedTextColor = colorCount++;
		focusedBorder = colorCount++;
		focusedInnerBorder = colorCount++;
		
		subchannelBg = colorCount++;
		subchannelFg = colorCount++;
		subchannelBgSel = colorCount++;
		subchannelFgSel = colorCount++;
		subchannelBorder = colorCount++;
		subchannelBorderSel = colorCount++;
		
		checkboxBorder = colorCount++;
		checkboxFillChecked = colorCount++;
		checkboxFillSel = colorCount++;
		checkboxBorderSel = colorCount++;
		
		statusLabelBg = colorCount++;
		statusLabelFg = colorCount++;
		statusLabelBgSel = colorCount++;
		statusLabelFgSel = colorCount++;
		statusLabelBorder = colorCount++;
		statusLabelBorderSel = colorCount++;
		
		statusBarBg = colorCount++;
		statusBarCol1 = colorCount++;
		statusBarCol2 = colorCount++;
		statusFgDull = colorCount++;
		
		splashBg = colorCount++;
		splashFg = colorCount++;
		splashSpinnerStart = colorCount++;
		splashSpinnerEnd = colorCount++;
		
		separator = colorCount++;
		menuBarBgSel = colorCount++;
		menuBarFg = colorCount++;
		menuBarFgSel = colorCount++;
		menuBarBorder = colorCount++;
		menuBarGrad1 = colorCount++;
		menuBarGrad2 = colorCount++;
		
		titleBarBg = colorCount++;
		titleBarFg = colorCount++;
		subtitleFg = colorCount++;
		titleBarBorder = colorCount++;
		titleBarFgStatus = colorCount++;
		
		menuBg = colorCount++;
		menuFgItem = colorCount++;
		menuBgSel = colorCount++;
		menuFgSel = colorCount++;
		menuFgTitle = colorCount++;
		menuBorder = colorCount++;
		
		adItemBg = colorCount++;
		adItemFg = colorCount++;
		adItemBorder = colorCount++;
		adItemBgSel = colorCount++;
		adItemBgSel2 = colorCount++;
		adItemFgSel = colorCount++;
		adItemBorderSel = colorCount++;
		
		listItemBg = colorCount++;
		listItemFg = colorCount++;
		listItemBorder = colorCount++;
		listItemBgSel = colorCount++;
		listItemBgSel2 = colorCount++;
		listItemFgSel = colorCount++;
		listItemBorderSel = colorCount++;
		
		scrollBarBg = colorCount++;
		scrollBarTrack = colorCount++;
		arrowColor = colorCount++;
		
		smartStatusSaving = colorCount++;
		smartStatusSaved = colorCount++;
		
		bwBg = colorCount++;
		bwBad = colorCount++;
		bwGood = colorCount++;
		bwExcellent = colorCount++;
		bwBorder = colorCount++;
		
		progressComplete = colorCount++;
		progressHighlight = colorCount++;
		progressIncomplete = colorCount++;
		progressBorder = colorCount++;
		progressSpinnerStart = colorCount++;
		progressSpinnerEnd = colorCount++;
		
		categoryBg1 = colorCount++;
		categoryBg2 = colorCount++;
		categoryExtBg = colorCount++;
		categoryFg = colorCount++;
		categoryFgSel = colorCount++;
		categoryBorder = colorCount++;
		categoryTitleBg = colorCount++;
		categoryTitleBorder = colorCount++;
		categoryTitleFg = colorCount++;
		categoryTitleArrow = colorCount++;
		
		// overrideTitle starts as an empty string rather than null, so getTitle returns it instead
		// of fallbackTitle until setTitle changes it.
		overrideTitle = "";
		// -1 matches none of the gauge levels, so createBarImage draws only the background until
		// setSizeClass receives a value above zero.
		sizeClass = -1;
		barImageStale = false;
		sizeChanged = false;
		lastColor = -1;
	}
	
	/**
	 * A parsed 0 (black) is replaced by sentinelColor so it cannot be mistaken for an unset slot,
	 * while a failed parse arrives as -1 and is stored as is. Example: "000000" parses to 0, is
	 * stored as 999, and getColor later returns 0.
	 */
	private void setColorValue(int index, int val) {
		if (val == 0) {
			val = sentinelColor;
		}
		colors[index] = val;
	}
	
	/**
	 * Reverses the encoding in setColorValue: an entry never written (0) reads as 0xFFFFFFFF, the
	 * sentinelColor value reads as 0, and anything else is returned unchanged. An index outside
	 * the slot range throws ArrayIndexOutOfBoundsException.
	 */
	public final int getColor(int index) {
		if (colors[index] == 0) {
			return 0xFFFFFFFF;
		}
		if (colors[index] == sentinelColor) {
			return 0;
		}
		return colors[index];
	}

	/**
	 * The order of assignments matters: sentinelColor, both arrays and settings must exist before
	 * loadConfig, which writes colours through setColorValue and checks dev mode in applyFontSpec.
	 * Any exception from loadConfig is swallowed, so a missing resource leaves every colour unset
	 * and every font null.
	 */
	public Theme() {
		touchMode = UIManager.isLandscape();
		sentinelColor = 999;
		titleX = 0;
		lastBarHeight = 0;
		fonts = new Font[fontCount];
		tileSplash = true;
		colors = new int[colorCount];
		settings = AppController.getInstance();
		barHeight = -1;
		barImage = null;
		refreshInterval = 100;
		try {
			loadConfig();
		} catch (Exception _ex) {
		}
		// In dev mode titleBgImage comes from the bundled resource, and an IOException leaves it
		// null; otherwise ImageLoader.loadThemedImage supplies it.
		Theme theme = this;
		if (settings.isDevMode())
			try {
				theme.titleBgImage = Image.createImage("/res_ft/titleBg.png");
			} catch (IOException ioexception) {
			}
		else
			theme.titleBgImage = ImageLoader.loadThemedImage("titleBg.png");
		if (UIManager.isLandscape())
			try {
				checkedImage = Image.createImage("/res_ft/checked.png");
				uncheckedImage = Image.createImage("/res_ft/unchecked.png");
			} catch (Exception _ex) {
			}
		// Read only after loadConfig, so the header picks up the configured status label colours
		// rather than unset ones.
		headerFgColor = getColor(statusLabelFg);
		headerBgColor = getColor(statusLabelBg);
	}

	/**
	 * Starts RefreshTask on a new Timer, with refreshInterval milliseconds as both the first delay
	 * and the period. Later calls do nothing because refreshTask is already set.
	 */
	public final void reload() {
		if (refreshTask == null) {
			refreshTask = new RefreshTask();
			new Timer().scheduleAtFixedRate(refreshTask, refreshInterval, refreshInterval);
		}
	}

	/**
	 * Returns one of the two images loaded in landscape mode; both are null on other screens.
	 */
	public final Image getCheckImage(boolean checked) {
		if (checked) {
			return checkedImage;
		}
		return uncheckedImage;
	}

	/**
	 * Creates the shared Theme on the first call, which runs the whole configuration load; later
	 * calls return that same object.
	 */
	public static Theme getInstance() {
		if (instance == null) {
			instance = new Theme();
		}
		return instance;
	}

	

    /**
     * Fills one slot with Font.getFont. The two alternate default slots get the same face and
     * size, but in dev mode their style is forced to bold, so a plain default font yields a bold
     * defaultFontAlt.
     */
    private void loadFont(int fontIndex, int face, int style, int size) {
        if (fontIndex != defaultFontAlt && fontIndex != defaultFontAltTouch) {
            fonts[fontIndex] = javax.microedition.lcdui.Font.getFont(face, style, size);
            return;
        }
        if (settings.isDevMode()) {
            style = javax.microedition.lcdui.Font.STYLE_BOLD;
        }
        fonts[fontIndex] = javax.microedition.lcdui.Font.getFont(face, style, size);
    }
	
    /**
     * Outside touch mode, or when touchVariant is false, the requested slot is returned unchanged.
     * In touch mode with touchVariant a base slot is swapped for its touch slot, and smallFont
     * maps to menuTitleFontTouch. Example: getFont(titleFont, true) in touch mode returns
     * fonts[8]. The result is null if the chosen slot was never loaded.
     */
    public final Font getFont(int font, boolean touchVariant) {
        Font font1 = null;
        int type = font;

        if (!touchMode) {
            font1 = fonts[type];
        } else if (type == defaultFont && touchVariant) {
            font1 = fonts[defaultFontTouch];
        } else if (type == menuFont && touchVariant) {
            font1 = fonts[menuFontTouch];
        } else if (type == smallFont && touchVariant) {
            font1 = fonts[menuTitleFontTouch];
        } else if (type == subtitleFont && touchVariant) {
            font1 = fonts[subtitleFontTouch];
        } else if (type == titleFont && touchVariant) {
            font1 = fonts[titleFontTouch];
        } else if (type == defaultFontAlt && touchVariant) {
            font1 = fonts[defaultFontAltTouch];
        } else {
            font1 = fonts[type];
        }

        return font1;
    }

	/**
	 * Adds a slash when it is missing, so "bg.png" becomes "/bg.png", and writes that back to
	 * bgImagePath so later calls return it directly. A null or empty path gives null.
	 */
	public final String getBgImagePath() {
		if (bgImagePath != null && bgImagePath.length() > 0) {
			if (!bgImagePath.startsWith("/"))
				bgImagePath = (new StringBuffer()).append("/").append(bgImagePath).toString();
			return bgImagePath;
		} else {
			return null;
		}
	}

	public final boolean isTileSplash() {
		return tileSplash;
	}

	/**
	 * Builds the value four bits per hex digit, left to right, so "FF8000" gives 0xFF8000. Null,
	 * empty, longer than 16 characters or any non-hex character, including a leading "#", gives
	 * -1. Up to 16 digits are accepted, but the int keeps only the last eight because earlier
	 * digits are shifted out.
	 */
	public static final int parseHexColor(String hex) {
		if (hex == null || hex.length() <= 0) {
			return -1;
		}
		int value = 0;
		try {
			int length = hex.length();
			if (length > 16)
				throw new NumberFormatException();
			for (int k = 0; k < length; k++) {
				value <<= 4;
				int digit;
				if ((digit = Character.digit(hex.charAt(k), 16)) < 0)
					throw new NumberFormatException();
				value |= digit;
			}

			return value;
		} catch (Exception _ex) {
		}
		return -1;
	}

	/**
	 * Parses face, style and size as decimal integers and passes them to loadFont for the slot
	 * that loadConfig picked from the element name. Slot 0 fills both defaultFont and
	 * defaultFontAlt, and slot 5 fills defaultFontAltTouch only in dev mode, so outside dev mode
	 * that slot stays null. A non-numeric attribute throws NumberFormatException before any slot
	 * is written.
	 */
	private final void applyFontSpec(int fontSlot, ParseEvent event) {
		int face = Integer.parseInt(event.getAttribute("face").getValue());
		int style = Integer.parseInt(event.getAttribute("style").getValue());
		int size = Integer.parseInt(event.getAttribute("size").getValue());
		switch (fontSlot) {
		default:
			break;

		case 0:
			loadFont(defaultFont, face, style, size);
			loadFont(defaultFontAlt, face, style, size);
			break;

		case 1:
			loadFont(menuFont, face, style, size);
			break;

		case 2:
			loadFont(smallFont, face, style, size);
			break;

		case 3:
			loadFont(titleFont, face, style, size);
			break;

		case 4:
			loadFont(subtitleFont, face, style, size);
			break;

		case 5:
			loadFont(defaultFontTouch, face, style, size);
			if (settings.isDevMode()) {
				loadFont(defaultFontAltTouch, face, style, size);
			}
			break;

		case 6:
			loadFont(menuFontTouch, face, style, size);
			break;

		case 7:
			loadFont(menuTitleFontTouch, face, style, size);
			break;

		case 8:
			loadFont(titleFontTouch, face, style, size);
			break;

		case 9:
			loadFont(subtitleFontTouch, face, style, size);
			break;
		}
	}

	/**
	 * Loads theme configuration from jig.xml.
	 * Parses fonts and colors based on screen size resource folder.
	 */
	private void loadConfig()
			throws IOException, ClassNotFoundException {
		
		// Gets a Class for the resource lookup by loading this class by name. The resource path is
		// built from UIManager.getScreenSizeName, so a name N gives "/N/jig.xml".
		Class themeClass = Class.forName(getClass().getName());
		InputStream inputStream = themeClass.getResourceAsStream((new StringBuffer()).append("/").append(UIManager.getScreenSizeName()).append("/jig.xml").toString());
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		XmlReader xmlReader = new XmlReader(inputStreamReader);
		ParseEvent parseEvent = null;

		// Skips events until the first one of type 64. That event is never matched against element
		// names, because the loop below fetches the next event before testing it.
		while ((parseEvent = xmlReader.next()).getType() != 64) {
		}
		// Runs until an event of type 8 arrives. Each pass is wrapped, so an exception in one
		// element abandons only the rest of that element and parsing continues with the next
		// event.
		while (parseEvent.getType() != 8) {
			try {
				parseEvent = xmlReader.next();
				String s = parseEvent.getName();
				// Only events of type 64 are matched. Names are compared case-sensitively, except
				// categorybar.
				if (parseEvent.getType() == 64) {
					if (s.equals("defaultfont")) {
						applyFontSpec(0, parseEvent);
					} else if (s.equals("menufont")) {
						applyFontSpec(1, parseEvent);
					} else if (s.equals("menutitlefont")) {
						applyFontSpec(2, parseEvent);
					} else if (s.equals("titlefont")) {
						applyFontSpec(3, parseEvent);
					} else if (s.equals("subtitlefont")) {
						applyFontSpec(4, parseEvent);
					} else if (s.equals("defaultfonttouch")) {
						applyFontSpec(5, parseEvent);
					} else if (s.equals("menufonttouch")) {
						applyFontSpec(6, parseEvent);
					} else if (s.equals("menutitlefonttouch")) {
						applyFontSpec(7, parseEvent);
					} else if (s.equals("titlefonttouch")) {
						applyFontSpec(8, parseEvent);
					} else if (s.equals("subtitlefonttouch")) {
						applyFontSpec(9, parseEvent);
					} else if (s.equals("global")) {
						// The global element's fg_sel attribute is stored in the globalBgSelX
						// slot.
						setColorValue(globalBg, parseHexColor(parseEvent.getAttribute("bg").getValue()));
						setColorValue(globalFg, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						setColorValue(globalBgSel, parseHexColor(parseEvent.getAttribute("bg_sel").getValue()));
						setColorValue(globalBgSelX, parseHexColor(parseEvent.getAttribute("fg_sel").getValue()));
						setColorValue(globalBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
						setColorValue(globalBorderSel, parseHexColor(parseEvent.getAttribute("border_sel").getValue()));
						setColorValue(globalHighlight, parseHexColor(parseEvent.getAttribute("highlight").getValue()));
					} else if (s.equals("splash")) {
						setColorValue(splashBg, parseHexColor(parseEvent.getAttribute("bg").getValue()));
						setColorValue(splashFg, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						setColorValue(splashSpinnerStart, parseHexColor(parseEvent.getAttribute("spinner_start").getValue()));
						setColorValue(splashSpinnerEnd, parseHexColor(parseEvent.getAttribute("spinner_end").getValue()));
						// bg_img is kept as written; getBgImagePath normalises it when it is first
						// read.
						bgImagePath = parseEvent.getAttribute("bg_img").getValue();
						String tileSplashValue;
						if ((tileSplashValue = parseEvent.getAttribute("tile_splash").getValue()) != null && tileSplashValue.equalsIgnoreCase("false"))
							tileSplash = false;
					} else if (s.equals("separator")) {
						// The separator colour comes from the text of the following event, not
						// from an attribute; arrowcolor below works the same way.
						setColorValue(separator, parseHexColor(xmlReader.next().getText()));
					} else if (s.equals("menubar")) {
						setColorValue(menuBarFg, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						setColorValue(menuBarFgSel, parseHexColor(parseEvent.getAttribute("fg_sel").getValue()));
						setColorValue(menuBarBgSel, parseHexColor(parseEvent.getAttribute("bg_sel").getValue()));
						setColorValue(menuBarGrad1, parseHexColor(parseEvent.getAttribute("grad1").getValue()));
						setColorValue(menuBarGrad2, parseHexColor(parseEvent.getAttribute("grad2").getValue()));
						setColorValue(menuBarBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
					} else if (s.equals("titlebar")) {
						setColorValue(titleBarBg, parseHexColor(parseEvent.getAttribute("bg").getValue()));
						setColorValue(titleBarFg, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						setColorValue(titleBarBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
						setColorValue(titleBarFgStatus, parseHexColor(parseEvent.getAttribute("fg_status").getValue()));
					} else if (s.equals("subtitle")) {
						setColorValue(subtitleFg, parseHexColor(parseEvent.getAttribute("fg").getValue()));
					} else if (s.equals("menu")) {
						setColorValue(menuBg, parseHexColor(parseEvent.getAttribute("bg").getValue()));
						setColorValue(menuFgItem, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						setColorValue(menuBgSel, parseHexColor(parseEvent.getAttribute("bg_sel").getValue()));
						setColorValue(menuFgSel, parseHexColor(parseEvent.getAttribute("fg_sel").getValue()));
						setColorValue(menuFgTitle, parseHexColor(parseEvent.getAttribute("fg_title").getValue()));
						setColorValue(menuBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
					} else if (s.equalsIgnoreCase("categorybar")) {
						setColorValue(categoryBg1, parseHexColor(parseEvent.getAttribute("bg1").getValue()));
						// Optional attributes such as bg2 have their own guard, so a failure there
						// does not skip the colours set after them in the same element.
						try {
							setColorValue(categoryBg2, parseHexColor(parseEvent.getAttribute("bg2").getValue()));
						} catch (Exception e) {
						}
						setColorValue(categoryExtBg, parseHexColor(parseEvent.getAttribute("ext_bg").getValue()));
						setColorValue(categoryFg, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						setColorValue(categoryFgSel, parseHexColor(parseEvent.getAttribute("fg_sel").getValue()));
						setColorValue(categoryBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
						setColorValue(categoryTitleBg, parseHexColor(parseEvent.getAttribute("title_bg").getValue()));
						setColorValue(categoryTitleBorder, parseHexColor(parseEvent.getAttribute("title_border").getValue()));
						setColorValue(categoryTitleFg, parseHexColor(parseEvent.getAttribute("title_fg").getValue()));
						setColorValue(categoryTitleArrow, parseHexColor(parseEvent.getAttribute("title_arrow").getValue()));
					} else if (s.equals("aditem")) {
						setColorValue(adItemBg, parseHexColor(parseEvent.getAttribute("bg").getValue()));
						setColorValue(adItemFg, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						setColorValue(adItemBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
						setColorValue(adItemBgSel, parseHexColor(parseEvent.getAttribute("bg_sel").getValue()));
						try {
							setColorValue(adItemBgSel2, parseHexColor(parseEvent.getAttribute("bg_sel2").getValue()));
						} catch (Exception e) {
						}
						setColorValue(adItemFgSel, parseHexColor(parseEvent.getAttribute("fg_sel").getValue()));
						setColorValue(adItemBorderSel, parseHexColor(parseEvent.getAttribute("border_sel").getValue()));
					} else if (s.equals("listitem")) {
						setColorValue(listItemBg, parseHexColor(parseEvent.getAttribute("bg").getValue()));
						setColorValue(listItemFg, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						setColorValue(listItemBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
						setColorValue(listItemBgSel, parseHexColor(parseEvent.getAttribute("bg_sel").getValue()));
						try {
							setColorValue(listItemBgSel2, parseHexColor(parseEvent.getAttribute("bg_sel2").getValue()));
						} catch (Exception e) {
						}
						// The four status colours share one guard: a failure in one stops the rest
						// of that group but not fg_sel and border_sel below.
						try {
							setColorValue(listItemBgStatus, parseHexColor(parseEvent.getAttribute("bg_status").getValue()));
							setColorValue(listItemBgStatusSel, parseHexColor(parseEvent.getAttribute("bg_status_sel").getValue()));
							setColorValue(listItemFgStatus, parseHexColor(parseEvent.getAttribute("fg_status").getValue()));
							setColorValue(listItemFgStatusSel, parseHexColor(parseEvent.getAttribute("fg_status_sel").getValue()));
						} catch (Exception e) {
						}
						setColorValue(listItemFgSel, parseHexColor(parseEvent.getAttribute("fg_sel").getValue()));
						setColorValue(listItemBorderSel, parseHexColor(parseEvent.getAttribute("border_sel").getValue()));
					} else if (s.equals("scrollbar")) {
						setColorValue(scrollBarBg, parseHexColor(parseEvent.getAttribute("bg").getValue()));
						setColorValue(scrollBarTrack, parseHexColor(parseEvent.getAttribute("track_bar").getValue()));
					} else if (s.equals("arrowcolor")) {
						setColorValue(arrowColor, parseHexColor(xmlReader.next().getText()));
					} else if (s.equals("smartstatus")) {
						setColorValue(smartStatusSaving, parseHexColor(parseEvent.getAttribute("saving").getValue()));
						setColorValue(smartStatusSaved, parseHexColor(parseEvent.getAttribute("saved").getValue()));
					} else if (s.equals("bw")) {
						setColorValue(bwBg, parseHexColor(parseEvent.getAttribute("bg").getValue()));
						setColorValue(bwBad, parseHexColor(parseEvent.getAttribute("bad").getValue()));
						setColorValue(bwGood, parseHexColor(parseEvent.getAttribute("good").getValue()));
						setColorValue(bwExcellent, parseHexColor(parseEvent.getAttribute("excellent").getValue()));
						setColorValue(bwBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
					} else if (s.equals("progressbar")) {
						setColorValue(progressComplete, parseHexColor(parseEvent.getAttribute("complete").getValue()));
						setColorValue(progressHighlight, parseHexColor(parseEvent.getAttribute("highlight").getValue()));
						setColorValue(progressIncomplete, parseHexColor(parseEvent.getAttribute("incomplete").getValue()));
						setColorValue(progressBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
						setColorValue(progressSpinnerStart, parseHexColor(parseEvent.getAttribute("spinner_start").getValue()));
						setColorValue(progressSpinnerEnd, parseHexColor(parseEvent.getAttribute("spinner_end").getValue()));
					} else if (s.equals("statuslabel")) {
						setColorValue(statusLabelBg, parseHexColor(parseEvent.getAttribute("bg").getValue()));
						setColorValue(statusLabelFg, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						setColorValue(statusLabelBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
						setColorValue(statusLabelBgSel, parseHexColor(parseEvent.getAttribute("bg_sel").getValue()));
						setColorValue(statusLabelFgSel, parseHexColor(parseEvent.getAttribute("fg_sel").getValue()));
						setColorValue(statusLabelBorderSel, parseHexColor(parseEvent.getAttribute("border_sel").getValue()));

						// The statuslabel element also carries the status bar colours.
						setColorValue(statusBarBg, parseHexColor(parseEvent.getAttribute("bar_bg").getValue()));
						setColorValue(statusBarCol1, parseHexColor(parseEvent.getAttribute("bar_col1").getValue()));
						setColorValue(statusBarCol2, parseHexColor(parseEvent.getAttribute("bar_col2").getValue()));
						setColorValue(statusFgDull, parseHexColor(parseEvent.getAttribute("fg_dull").getValue()));
					} else if (s.equals("subchannelitem")) {
						setColorValue(subchannelBg, parseHexColor(parseEvent.getAttribute("bg").getValue()));
						setColorValue(subchannelFg, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						setColorValue(subchannelBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
						setColorValue(subchannelBgSel, parseHexColor(parseEvent.getAttribute("bg_sel").getValue()));
						setColorValue(subchannelFgSel, parseHexColor(parseEvent.getAttribute("fg_sel").getValue()));
						setColorValue(subchannelBorderSel, parseHexColor(parseEvent.getAttribute("border_sel").getValue()));
					} else if (s.equals("checkbox")) {
						setColorValue(checkboxBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
						// The checked fill is read from the attribute spelled fill_chked.
						setColorValue(checkboxFillChecked, parseHexColor(parseEvent.getAttribute("fill_chked").getValue()));
						setColorValue(checkboxBorderSel, parseHexColor(parseEvent.getAttribute("border_sel").getValue()));
						setColorValue(checkboxFillSel, parseHexColor(parseEvent.getAttribute("fill_sel").getValue()));
					} else if (s.equals("button")) {
						setColorValue(buttonBgGrad1, parseHexColor(parseEvent.getAttribute("bg_grad1").getValue()));
						setColorValue(buttonBgGrad2, parseHexColor(parseEvent.getAttribute("bg_grad2").getValue()));
						setColorValue(buttonFg, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						setColorValue(buttonBorder, parseHexColor(parseEvent.getAttribute("border").getValue()));
						setColorValue(buttonSelGrad1, parseHexColor(parseEvent.getAttribute("bg_sel_grad1").getValue()));
						setColorValue(buttonSelGrad2, parseHexColor(parseEvent.getAttribute("bg_sel_grad2").getValue()));
						setColorValue(buttonFgSel, parseHexColor(parseEvent.getAttribute("fg_sel").getValue()));
						setColorValue(buttonBorderSel, parseHexColor(parseEvent.getAttribute("border_sel").getValue()));
						setColorValue(buttonClickedGrad1, parseHexColor(parseEvent.getAttribute("bg_clicked_grad1").getValue()));
						setColorValue(buttonClickedGrad2, parseHexColor(parseEvent.getAttribute("bg_clicked_grad2").getValue()));
						setColorValue(buttonFgClicked, parseHexColor(parseEvent.getAttribute("fg_clicked").getValue()));
						setColorValue(buttonBorderClicked, parseHexColor(parseEvent.getAttribute("border_clicked").getValue()));
					} else if (s.equals("textbox")) {
						setColorValue(inputBackground, parseHexColor(parseEvent.getAttribute("bg").getValue()));
						setColorValue(textColor, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						setColorValue(border, parseHexColor(parseEvent.getAttribute("border1").getValue()));
						setColorValue(innerBorder, parseHexColor(parseEvent.getAttribute("border2").getValue()));
						setColorValue(focusedTextColor, parseHexColor(parseEvent.getAttribute("fg_sel").getValue()));
						setColorValue(focusedBorder, parseHexColor(parseEvent.getAttribute("border_sel1").getValue()));
						setColorValue(focusedInnerBorder, parseHexColor(parseEvent.getAttribute("border_sel2").getValue()));
					} else if (s.equals("player")) {
						setColorValue(playerBg, parseHexColor(parseEvent.getAttribute("bg").getValue()));
						setColorValue(playerBarBg, parseHexColor(parseEvent.getAttribute("bar_bg").getValue()));
						setColorValue(playerControlSmallScreenBg, parseHexColor(parseEvent.getAttribute("control_small_screen_bg").getValue()));
						setColorValue(playerControlBigScreenGrad1, parseHexColor(parseEvent.getAttribute("control_big_screen_grad1").getValue()));
						setColorValue(playerControlBigScreenGrad2, parseHexColor(parseEvent.getAttribute("control_big_screen_grad2").getValue()));
						setColorValue(playerFg, parseHexColor(parseEvent.getAttribute("fg").getValue()));
						try {
							setColorValue(playerBufferFg, parseHexColor(parseEvent.getAttribute("buffer_fg").getValue()));
						} catch (Exception e) {
						}
						setColorValue(playerFgDull, parseHexColor(parseEvent.getAttribute("fg_dull").getValue()));
						try {
							setColorValue(playerBufferBg, parseHexColor(parseEvent.getAttribute("buffer_bg").getValue()));
						} catch (Exception e) {
						}
						setColorValue(playerBufferProgressGrad1, parseHexColor(parseEvent.getAttribute("buffer_progress_grad1").getValue()));
						setColorValue(playerBufferProgressGrad2, parseHexColor(parseEvent.getAttribute("buffer_progress_grad2").getValue()));
						setColorValue(playerProgressGrad1, parseHexColor(parseEvent.getAttribute("player_progress_grad1").getValue()));
						setColorValue(playerProgressGrad2, parseHexColor(parseEvent.getAttribute("player_progress_grad2").getValue()));
						setColorValue(playerMenuBarGrad1, parseHexColor(parseEvent.getAttribute("menu_bar_grad1").getValue()));
						setColorValue(playerMenuBarGrad2, parseHexColor(parseEvent.getAttribute("menu_bar_grad2").getValue()));
						setColorValue(playerSelColor, parseHexColor(parseEvent.getAttribute("sel_color").getValue()));
					}
				}
			} catch (Exception exception) {
			}
		}
		inputStreamReader.close();
	}
	/**
	 * Gets title bar height.
	 * For Devmode returns fixed height (40px).
	 */
	public final int getBarHeight() {
		// Outside dev mode the bar is the title font height plus 11, so a 20-pixel font gives 31.
		// When the shared instance has a title or badges, one default font line plus 1 is added
		// for the top strip. The result is also stored in barHeight, which drawHeader reads.
		if (settings.isDevMode())
			barHeight = 40;
		else
			barHeight = 10 + getFont(Theme.titleFont, true).getHeight() + 1;
		if (getInstance().hasTitle())
			barHeight += getFont(defaultFont, true).getHeight() + 1;
		if (lastBarHeight != barHeight)
			UIManager.getCurrentScreen().setFullScreen();
		lastBarHeight = barHeight;
		return barHeight;
	}
	/**
	 * Creates the bandwidth gauge image (half circle) for the current quality class
	 * on the given background colour. Cached until the colour or class changes.
	 */
	public final Image createBarImage(int bgColor) {
		// Despite its name, sizeChanged here tracks the background colour: it is set when bgColor
		// differs from the previous call's colour.
		if (lastColor != bgColor) {
			sizeChanged = true;
			lastColor = bgColor;
		} else {
			sizeChanged = false;
		}

		// Return cached image if available
		if (!barImageStale && barImage != null && !sizeChanged) {
			return barImage;
		}

		final int sizeClassParam = sizeClass;
		Theme theme = this;

		// The image is twice as wide as it is high, and both come from the default font height
		// plus 2: a 14-pixel font gives 32 by 16.
		final int half = theme.getFont(defaultFont, false).getHeight() + 2;
		final int width = half << 1;

		theme.barImage = Image.createImage(width, half);
		Graphics g = theme.barImage.getGraphics();

		// Clear and fill background
		g.clipRect(0, 0, width, half);
		g.setColor(bgColor);
		g.fillRect(0, 0, width, half);

		// Draw bandwidth gauge (half circle)
		final int arcWidth = width - 1;
		// With half 16 the ellipse is 24 high and starts at y 4, so its upper half fills the image
		// down to the baseline drawn at y 15.
		final int arcHeight = half * 3 / 2;

		// Arc angles run counter-clockwise from the right-hand side. Level 0 colours 120 to 180
		// degrees (the leftmost third of the dial), level 1 colours 90 to 180 (the left half), and
		// level 2 fills the whole dial. Any other level, including the initial -1, leaves only the
		// background.
		if (sizeClassParam == 0) {
			g.setColor(theme.getColor(Theme.bwBg));
			g.fillArc(0, 4, arcWidth, arcHeight, 0, 180);
			g.setColor(theme.getColor(Theme.bwBad));
			g.fillArc(0, 4, arcWidth, arcHeight, 120, 60);
			g.setColor(theme.getColor(Theme.bwBorder));
			g.drawArc(0, 4, arcWidth, arcHeight, 0, 180);
			g.drawLine(0, half - 1, arcWidth, half - 1);
		} else if (sizeClassParam == 1) {
			g.setColor(theme.getColor(Theme.bwBg));
			g.fillArc(0, 4, arcWidth, arcHeight, 0, 180);
			g.setColor(theme.getColor(Theme.bwGood));
			g.fillArc(0, 4, arcWidth, arcHeight, 90, 90);
			g.setColor(theme.getColor(Theme.bwBorder));
			g.drawArc(0, 4, arcWidth, arcHeight, 0, 180);
			g.drawLine(0, half - 1, arcWidth, half - 1);
		} else if (sizeClassParam == 2) {
			g.setColor(theme.getColor(Theme.bwExcellent));
			g.fillArc(0, 4, arcWidth, arcHeight, 0, 180);
			g.setColor(theme.getColor(Theme.bwBorder));
			g.drawArc(0, 4, arcWidth, arcHeight, 0, 180);
			g.drawLine(0, half - 1, arcWidth, half - 1);
		}

		// Clearing the flag here means the next call with the same colour reuses this image.
		barImageStale = false;
		return theme.barImage;
	}
	/**
	 * Creates a count badge for saved (0) or saving (other) items.
	 * Returns null if there are none.
	 */
	public final Image createCountImage(int statusCode) {
		// Status 0 counts the ready videos from settings; any other value counts the saving
		// videos.
		int itemCount = 0;
		if (statusCode == 0)
			itemCount = settings.getSettings().getReadyVideos().size();
		else
			itemCount = settings.getSettings().getSavingVideos().size();
		if (itemCount <= 0)
			return null;
		// The badge is at least as wide as "88" plus 2 pixels and grows to fit longer counts. If
		// "88" is 14 pixels wide the badge is 16 wide, and a count of 1234 that measures 28 widens
		// it to 28.
		int width;
		if ((width = getFont(defaultFont, false).stringWidth("88") + 2) < getFont(defaultFont, false).stringWidth("" + itemCount))
			width = getFont(defaultFont, false).stringWidth("" + itemCount);
		int height = getFont(defaultFont, false).getHeight();
		Image badge = Image.createImage(width, height);
		Graphics graphics = badge.getGraphics();
		if (statusCode == 0)
			graphics.setColor(getColor(smartStatusSaved));
		else
			graphics.setColor(getColor(smartStatusSaving));
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(0xffffff);
		graphics.setFont(getFont(defaultFont, false));
		// The count is centred horizontally. The text is always white, whatever the theme.
		graphics.drawString("" + itemCount, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
		return badge;
	}

	/**
	 * Draws main header with status badges, title, and title bar.
	 * Complex layout with dynamic sizing based on content.
	 */
	public final void drawHeader(Graphics g, String title, int width, int y, boolean refresh) {
		// Clears everything above y with the global background before the header is drawn.
		g.setColor(getColor(globalBg));
		g.fillRect(0, 0, width, y);

		// Badges start after a gap as wide as "[.G.]" in the default font. badgeStart keeps that
		// position so the clip test below can tell whether any badge was drawn.
		int x = getFont(defaultFont, true).stringWidth("[.G.]");
		int badgeStart = x;

		// Fill header bar if title exists
		if (getTitle() != null) {
			g.setColor(headerBgColor);
			g.fillRect(0, 0, UIManager.getScreenWidth(), getFont(defaultFont, true).getHeight() + 2);
		}

		int headerTop = 1;

		// Draw status badges (saved and saving counts)
		try {
			// Each badge moves x right by its width plus 2, and 6 more pixels follow the badges.
			// Exceptions while building badges are swallowed so the rest of the header still
			// draws.
			Image image = createCountImage(0);
			if (image != null) {
				g.drawImage(image, x, 1, Graphics.TOP | Graphics.LEFT);
				x += image.getWidth() + 2;
			}
			image = createCountImage(1);
			if (image != null) {
				g.drawImage(image, x, 1, Graphics.TOP | Graphics.LEFT);
				x += image.getWidth() + 2;
			}
			x += 6;
		} catch (Exception _ex) {
		}

		// headerTop is first the strip height plus 1, then reset below to the strip height plus 2
		// when a title or badge exists, so the title bar starts just under the filled strip;
		// otherwise it starts at y 1.
		if (hasTitle()) {
			headerTop += getFont(defaultFont, true).getHeight() + 1;
		}

		// Draw screen title, clipped right of the badges when any are shown
		if (getTitle() != null) {
			String t = getTitle();
			g.setFont(getFont(defaultFont, true));
			g.setColor(headerFgColor);
			// x exceeds badgeStart + 6 only when at least one badge was drawn; the title is then
			// clipped so it starts to the right of them.
			if (x > badgeStart + 6) {
				g.setClip(x, g.getClipY(), UIManager.getScreenWidth() - x, getFont(defaultFont, true).getHeight() + 2);
			}
			g.drawString(t, titleX, 1, 0);
			// Restores a full-screen clip so later drawing is not limited to the title strip.
			g.setClip(0, 0, UIManager.getScreenWidth(), UIManager.getScreenHeight());
		}

		if (hasTitle()) {
			headerTop = getFont(defaultFont, true).getHeight() + 2;
		}

		// Draw main title bar
		if (settings.isDevMode())
			g.setColor(getColor(categoryTitleBg));
		else
			g.setColor(getColor(titleBarBg));

		final int w = width;
		// bottom is the height stored by the last getBarHeight call, so that call must already
		// have happened; before any call it is -1.
		final int bottom = barHeight;
		g.fillRect(0, headerTop, w, bottom - headerTop);
		g.setFont(getFont(titleFont, true));
		String displayTitle;

		if (settings.isDevMode()) {
			g.setColor(getColor(categoryTitleFg));
			if (refresh) {
				UIManager.getHub();
				// In dev mode a refreshing header sets aside 100 pixels (40 + 24 + 36) next to the
				// title; otherwise only a 4-pixel margin is kept.
				displayTitle = XteaCipher.truncateToWidth(title, getFont(titleFont, true), w - 40 - 24 - 36);
			} else {
				UIManager.getHub();
				displayTitle = XteaCipher.truncateToWidth(title, getFont(titleFont, true), w - 4);
			}
		} else {
			g.setColor(getColor(titleBarFg));
			UIManager.getHub();
			// Outside dev mode buttonSpace is 0.84 of twice the title font height: a 20-pixel font
			// gives 33, so a 240-wide header leaves 203 pixels for the title.
			int buttonSpace = (int) (2 * getFont(titleFont, true).getHeight() * 0.84);
			displayTitle = XteaCipher.truncateToWidth(title, getFont(titleFont, true), w - 4 - buttonSpace);
		}

		// Centres the title vertically between headerTop and bottom, and horizontally.
		int yOffset = headerTop + (bottom - headerTop) / 2 - getFont(titleFont, true).getHeight() / 2;
		// With headerTop 16, bottom 47 and a 20-pixel title font, yOffset is 16 + 15 - 10 = 21.
		g.drawString(displayTitle, w / 2, yOffset, Graphics.HCENTER | Graphics.TOP);

		// Draw bottom border
		if (settings.isDevMode()) {
			g.setColor(getColor(categoryTitleBorder));
			// The border y comes from a fresh getBarHeight call, which may also call setFullScreen
			// if the height has changed since bottom was read.
			g.drawLine(0, getBarHeight() - 1, width, getBarHeight() - 1);
		} else {
			g.setColor(getColor(titleBarBorder));
			g.drawLine(0, getBarHeight() - 1, width, getBarHeight() - 1);
		}
	}
	/**
	 * Calculates menu bar height.
	 * Fixed height for devmode, dynamic for standard mode based on font.
	 */
	public final int getMenuBarHeight() {
		// 46 pixels in dev mode; otherwise the menu font height plus 4, so a 16-pixel font gives
		// 20.
		if (settings.isDevMode())
			return 46;
		else
			return getFont(menuFont, true).getHeight() + 4;
	}

	/**
	 * Draws menu bar with left and right softkey labels.
	 * Highlights selected items with the menu bar selection colors.
	 */
	public final void drawMenuBar(Graphics g, String leftLabel, boolean leftSelected, String rightLabel, boolean rightSelected, int width, int height) {
		// With position 0.6, the pure grad2 row lies at 60% of the height, and the top row mixes
		// 60% grad1 with 40% grad2.
		drawGradient(g, 0, 0, width, height, true, getColor(menuBarGrad1), getColor(menuBarGrad2), 0.6D);
		g.setColor(getColor(menuBarBorder));
		g.drawLine(0, 0, width, 0);
		int normalFg = getColor(menuBarFg);
		int bgSel = getColor(menuBarBgSel);
		Font font = getFont(menuFont, true);
		g.setFont(font);
		// Horizontal padding is a quarter of the width of "W": 12 pixels gives 3.
		int pad = font.charWidth('W') >> 2;

		// Draw left label
		if (leftSelected) {
			int len = font.stringWidth(leftLabel) + 1;
			g.setColor(bgSel);
			// The highlight box spans the label width plus 2 and leaves 2 pixels above and below.
			g.fillRect(pad, 2, len + 1, height - 4);
			g.setColor(getColor(menuBarFgSel));
			// The label's y comes from getMenuBarHeight, not the height argument, so passing a
			// different height shifts the labels.
			g.drawString(leftLabel, pad, height - getMenuBarHeight() / 2 - font.getHeight() / 2 - 2, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(normalFg);
			g.drawString(leftLabel, pad, height - getMenuBarHeight() / 2 - font.getHeight() / 2 - 2, Graphics.TOP | Graphics.LEFT);
		}

		// Draw right label
		if (rightSelected) {
			int len = font.stringWidth(rightLabel) + 1;
			g.setColor(bgSel);
			g.fillRect(width - len - pad, 2, len + 1, height - 4);
			g.setColor(getColor(menuBarFgSel));
			// The right label ends pad pixels from the right edge, matching its highlight box.
			g.drawString(rightLabel, width - pad, height - getMenuBarHeight() / 2 - font.getHeight() / 2 - 2, Graphics.TOP | Graphics.RIGHT);
		} else {
			g.setColor(normalFg);
			g.drawString(rightLabel, width - pad, height - getMenuBarHeight() / 2 - font.getHeight() / 2 - 2, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * Fills only the current clip rectangle, so a partial repaint leaves the rest of the screen
	 * untouched.
	 */
	public final void fillBackground(Graphics graphics) {
		graphics.setColor(getColor(globalBg));
		graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
	}

	/**
	 * Draws vertical scrollbar on right side of list.
	 * Calculates thumb position and size based on content.
	 */
	public final void drawScrollBar(Graphics g, int x, int y, int width, int height, int offset, int total) {
		// Scrollbar width: 1/64 of screen width, minimum 4px
		int sbW = getScrollBarWidth();

		// The bar sits inside the right edge of the given area, sbW pixels wide.
		int sbX = x + width - sbW;

		// Draw scrollbar background
		g.setColor(getColor(scrollBarBg));
		g.fillRect(sbX, y, sbW - 1, height - 1);

		// Calculate thumb size and position
		int scrollRange = total - height;
		// Thumb height is the visible share of the content times the track height, and at least
		// twice the bar width. Example: height 100, total 400, offset 150 and bar width 4 give
		// thumbH 25, centre 12, travel 76 and offsetRatio round(150 / 300 * 76) = 38, so the thumb
		// starts at y + 38.
		int thumbH = (int) UsageTracker.roundToLong(height * ((double) height / total));
		thumbH = Math.max(thumbH, sbW * 2);
		int centre = thumbH / 2;
		int travelDist = height - (centre * 2);
		int offsetRatio = (int) UsageTracker.roundToLong((double) offset / scrollRange * travelDist);
		// Adding and then subtracting centre cancels out, leaving thumbY = y + offsetRatio.
		int thumbY = (y + centre + offsetRatio) - centre;

		// Draw thumb
		g.setColor(getColor(scrollBarTrack));
		g.fillRect(sbX, thumbY, sbW - 1, thumbH - 2);
	}

	/**
	 * The current screen's width is used when a screen exists, otherwise the UIManager width. A
	 * width of 320 gives 5, while 240 gives 3, which is raised to 4.
	 */
	public static int getScrollBarWidth() {
		int width;
		if (UIManager.getCurrentScreen() != null)
			width = UIManager.getCurrentScreen().getScreenWidth() >> 6;
		else
			width = UIManager.getScreenWidth() >> 6;
		if (width < 4)
			return 4;
		return width;
	}

	/**
	 * Each row's weight t is the distance between its fraction i / height and position, and the
	 * row colour is t parts color1 plus 1 - t parts color2. Rows near position come out close to
	 * color2, and color1 gains weight farther away. Example: position 0.6, row 0, red channels 255
	 * and 0 give red 153. A height of 0 draws nothing.
	 */
	public static void drawGradient(Graphics g, int x, int y, int width, int height, boolean vertical, int color1, int color2, double position) {
		int r1 = color1 >> 16 & 0xff;
		int g1 = color1 >> 8 & 0xff;
		int b1 = color1 & 0xff;
		int r2 = color2 >> 16 & 0xff;
		int g2 = color2 >> 8 & 0xff;
		int b2 = color2 & 0xff;
		for (int i = 0; i < height; i++) {
			double alpha = (double) i / height;
			double t = position - alpha;
			if (t < 0.0D) {
				t = -t;
			}
			double u = 1.0D - t;
			int r = (int) (r1 * t + r2 * u);
			int gc = (int) (g1 * t + g2 * u);
			int b = (int) (b1 * t + b2 * u);
			g.setColor(r, gc, b);
			g.drawLine(x, y + i, x + width, y + i);
		}

	}

	/**
	 * The colour changes from row to row, not across a row: each row is a horizontal line, and
	 * each channel steps linearly from startColor at the top toward endColor, which the last row
	 * only approaches. Example: red 0 to 255 over 4 rows gives 0, 63, 127 and 191.
	 */
	public static void drawHorizontalGradient(Graphics g,
			int x,
			int y,
			int width,
			int height,
			int startColor,
			int endColor) {
		
		final int sr = (startColor >> 16) & 0xFF;
		final int sg = (startColor >> 8) & 0xFF;
		final int sb = startColor & 0xFF;
		
		final int er = (endColor >> 16) & 0xFF;
		final int eg = (endColor >> 8) & 0xFF;
		final int eb = endColor & 0xFF;

		float ir = er - sr;
		float ig = eg - sg;
		float ib = eb - sb;

		for (int i = 0; i < height; ++i) {
			int r = (int) (sr + ir / height * i) & 0xFF;
			int gc = (int) (sg + ig / height * i) & 0xFF;
			int b = (int) (sb + ib / height * i) & 0xFF;
			g.setColor((r << 16) | (gc << 8) | b);
			// Lines end at x + width - 1, so each one covers exactly width pixels.
			g.drawLine(x, y + i, x + width - 1, y + i);
		}
	}

	/**
	 * Prefers overrideTitle; only when it is null and the current screen is locked does
	 * fallbackTitle appear. A null result means there is no title.
	 */
	public static String getTitle() {
		String finalTitle = null;
		if (null != overrideTitle)
			finalTitle = overrideTitle;
		else if (fallbackTitle != null && UIManager.getCurrentScreen().isLocked())
			finalTitle = fallbackTitle;
		return finalTitle;
	}

	/**
	 * True when there is title text or, failing that, at least one non-empty badge. Finding the
	 * badges builds their images, so each call without a title allocates images whenever there are
	 * videos.
	 */
	public final boolean hasTitle() {
		boolean hasTitle = false;
		if (getTitle() != null)
			hasTitle = true;
		if (!hasTitle && (createCountImage(0) != null || createCountImage(1) != null))
			hasTitle = true;
		return hasTitle;
	}

	/**
	 * Stores the title and asks the current screen to reset its view when it is a ListView; for
	 * any other screen the cast fails and the exception is swallowed.
	 */
	public static final void setTitle(String title) {
		overrideTitle = title;
		try {
			((ListView) UIManager.getCurrentScreen()).resetView();
		} catch (Exception _ex) {
		}
	}

	/**
	 * Buckets a raw value into a gauge level: 1 to 40 gives 0, 41 to 64 gives 1, and above 64
	 * gives 2, so 50 gives 1. Zero or a negative value leaves the level unchanged. A change in
	 * level marks the gauge image stale so createBarImage redraws it.
	 */
	public static final void setSizeClass(int clazz) {
		int oldClazz = sizeClass;
		if (clazz > 0 && clazz <= 40)
			sizeClass = 0;
		else if (clazz > 40 && clazz <= 64)
			sizeClass = 1;
		else if (clazz > 64)
			sizeClass = 2;
		if (oldClazz != sizeClass)
			barImageStale = true;
	}

	public static final int getSizeClass() {
		return sizeClass;
	}

	/**
	 * Cached after the first successful load; if loading fails it returns null and tries again on
	 * the next call.
	 */
	public static final Image getHomeTitleBg() {
		if (homeTitleBgImage != null)
			return homeTitleBgImage;
		try {
			homeTitleBgImage = Image.createImage("/home_title_bg.png");
		} catch (Exception _ex) {
		}
		return homeTitleBgImage;
	}

	/**
	 * Returns the image chosen in the constructor, which is null if the dev-mode load failed.
	 */
	public final Image getTitleBg() {
		return titleBgImage;
	}
}
