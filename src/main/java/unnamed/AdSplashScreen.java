/*
 * Shows one full-screen ad, then either returns to the screen it was opened from or exits the app
 * when closeOnly is set. With no ad passed in, it registers itself with AdManager and waits. A
 * chain of AdTimerTask timeouts then calls setState(-1), stepping NONE, LOADING and READY until
 * the screen ends and closes. onAdReady cuts in by moving to STATE_AD, which gets its own timeout.
 * setState is the one place that cancels the pending timer, picks the next state, schedules the
 * next timeout and carries out the state's effect, so every key, touch and timer path runs through
 * it.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AdSplashScreen extends ListView implements AdListener {

    /**
     * Shown again when the screen leaves, unless closeOnly makes the leaving paths exit the app
     * instead.
     */
    private ListView returnScreen;
    /**
     * Caller-supplied tag returned as the screen name; the value "appstart" picks "scr_splash" as
     * the tracked screen on a visit, any other value "scr_exit".
     */
    private String source;
    private boolean closeOnly = false;

    /**
     * The current timeout task and its timer; setState cancels and replaces both on every call
     * rather than reusing them.
     */
    private AdTimerTask timeoutTask;
    private Timer timer;

    private static int STATE_NONE = 0;
    private static int STATE_LOADING = 1;
    private static int STATE_READY = 2;
    private static int STATE_AD = 3;
    private static int STATE_ENDED = 4;
    private static int STATE_SKIP = 5;
    private static int STATE_CLOSE = 6;

    /**
     * Starts at STATE_NONE (0); values above STATE_AD (ended, skip, close) mean the screen is
     * leaving, and onAdReady ignores ads from then on.
     */
    private int state = 0;

    private Image backgroundImage;
    private Image backgroundLeftImage;
    private Image closeIcon;
    private Image okIcon;

    private AppController app = AppController.getInstance();

    private Image adImage = null;
    private String actionUrl = null;
    private String thumbUrl = null;
    private String adType = null;
    private String adId;

    private String loadingText = "Please wait...";
    private String visitLabel = "Visit";
    private String skipLabel = "Skip Ad";

    private String exitLabel = "Exit";

    public AdSplashScreen(ListView returnScreen, String src, boolean exitOnly, StreamInfo ad) {
        try {
            // A failed load is swallowed and leaves that image null.
            closeIcon = Image.createImage("/res_ft/backW.png");
            okIcon = Image.createImage("/res_ft/ok.png");
            backgroundImage = Image.createImage("/res_ft/bgg.png");
            backgroundLeftImage = Image.createImage("/res_ft/bggL.png");
        } catch (IOException ioe1) {
        }

        this.returnScreen = returnScreen;
        this.source = src;
        this.closeOnly = exitOnly;

        show();

        if (ad == null) {
            // With no ad given, this screen asks AdManager for type 4 and waits as the listener.
            // STATE_NONE starts the first timeout, and onAdReady moves to STATE_AD if an ad arrives
            // in time.
            AdManager.getInstance().start(this, 4, false);
            setState(STATE_NONE);
        } else {
            onAdReady(ad);
        }
    }

    public final void paint(Graphics g) {
        g.setFont(Theme.getInstance().getFont(Theme.defaultFont, true));
        g.setColor(Theme.getInstance().getColor(Theme.splashBg));

        g.fillRect(0, 0, getFullWidth(), getContentHeight());
        if (adImage != null) {
            g.drawImage(adImage, getFullWidth() / 2, getContentHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.setColor(Theme.getInstance().getColor(Theme.splashFg));
            g.drawString(this.loadingText, (getFullWidth() / 2), (getContentHeight() / 2), Graphics.HCENTER | Graphics.TOP);
        }

        Image bg = Theme.getHomeTitleBg();
        if (bg != null) {
            int w = getFullWidth();
            // The title band is twice the ad-mark height, tiled with the theme's title background
            // and topped by the centred ad mark.
            int h = ImageLoader.getAdMarkImage().getHeight() << 1;
            int xreps = 1;
            int yreps = 1;
            int iheight = bg.getHeight();
            int iwidth = bg.getWidth();

            if (iwidth < w) {
                // Tiles needed across, e.g. width 240 and a 50 px tile gives 240 / 51 = 4; the
                // loop below runs one more than this, drawing 5 tiles up to x = 250.
                xreps = w / (iwidth + 1);
            }

            if (iheight < h) {
                yreps = h / (iheight + 1);
            }

            // tile the title background over the top area
            int posX = 0;
            int posY = 0;
            // The <= bounds draw one extra row and column, so a partial last tile still covers the
            // band edge, e.g. h = 40 with 20 px tiles gives yreps 1 and two rows.
            for (int row = 0; row <= yreps; row++) {
                posX = 0;
                for (int col = 0; col <= xreps; col++) {
                    g.drawImage(bg, posX, posY, Graphics.TOP | Graphics.LEFT);
                    posX += iwidth;
                }
                posY += iheight;
            }

            g.drawImage(ImageLoader.getAdMarkImage(), getFullWidth() / 2, h / 2, Graphics.HCENTER|Graphics.VCENTER);
        }

        // Dev-mode corner controls appear once the screen has left STATE_NONE; the left confirm
        // icon shows only while an ad is up.
        if(state > 0 && app.isDevMode()){
            // Icon offset from the corner is 1 plus 40% of the background width, e.g. a 50 px
            // background puts each icon centre 21 px in from its corner.
            int imgSize=1+((backgroundImage.getWidth()*40)/100);

            g.drawImage(backgroundImage, this.getFullWidth(), getContentHeight(), Graphics.RIGHT | Graphics.BOTTOM);
            g.drawImage(closeIcon, this.getFullWidth()-imgSize, getContentHeight()-imgSize, Graphics.HCENTER | Graphics.VCENTER);

            if(state == STATE_AD){
                g.drawImage(backgroundLeftImage, 0, getContentHeight(), Graphics.LEFT | Graphics.BOTTOM);
                g.drawImage(okIcon, imgSize, getContentHeight()-imgSize, Graphics.HCENTER | Graphics.VCENTER);
            }
            
        }
    }

    public final void onPointerPressed(int x, int y) {
        // A tap anywhere across the vertical band of the centred ad counts, e.g. content 300 and
        // image 100 accept y strictly between 100 and 200.
        if (adImage != null && state == STATE_AD && y > (getContentHeight() - adImage.getHeight()) / 2 && y < (getContentHeight() + adImage.getHeight()) / 2) {
            state = STATE_SKIP;
            // With state already at STATE_SKIP, -1 changes nothing, since it only advances NONE,
            // LOADING, READY and AD, so setState runs the skip branch: it tracks the click and
            // opens the ad link.
            setState(-1);
            return;
        }
    }
    
    protected final void onPointerDragged(int x, int y){
        if(!app.isDevMode()){
            super.onPointerDragged(x,y);
        } else if(y > (getContentHeight()-backgroundImage.getHeight())){
            if(x < backgroundImage.getWidth()){
                this.setState(STATE_SKIP);
            } else if(x > getFullWidth()-backgroundImage.getWidth()){
                this.setState(STATE_CLOSE);
            }
        }
    }
    
    public final String getScreenName() {
        return source;
    }

    public final void onAdReady(StreamInfo ad) {
        // An ad that comes once the screen has ended, been skipped or closed is too late.
        if (state > STATE_AD) {
            return;
        }
        if (ad != null) {
            this.setState(STATE_AD);
            //check via dev mode
            if(!app.isDevMode()){
                if(closeOnly){
                    this.setSubtitles(visitLabel, exitLabel);
                } else {
                    this.setSubtitles(visitLabel, skipLabel);
                }
            } else app.showCategories(this, 4);

            // The image is loaded before its cache entry is dropped, so removeCached runs only
            // after this screen has its own reference.
            adImage = ImageLoader.loadImage(ImageLoader.getImagePath(ad.imageName, 3), 0);
            actionUrl = ad.url;
            thumbUrl = ad.imageName;
            adType = ad.category;
            adId = ad.id+"";
            AdManager.getInstance().removeCached(ad.imageName);
            setFullScreen();
        } else  this.setState(STATE_CLOSE);
    }

    public final void setState(int newState) {
        // Any pending timeout is cancelled first so an older timer cannot fire into the new state;
        // both objects are dropped because a cancelled Timer or TimerTask cannot be scheduled
        // again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        // -1 is the timeout step: NONE goes to LOADING, LOADING to READY, and READY or AD to
        // ENDED; other states stay as they are.
        if (newState == -1) {
            if (state == STATE_NONE) {
                state = STATE_LOADING;
            } else if (state == STATE_LOADING) {
                state = STATE_READY;
            } else if (state == STATE_READY || state == STATE_AD) {
                state = STATE_ENDED;
            }
        } else {
            state = newState;
        }

        // Only NONE, LOADING, READY and AD get a timeout, taken from AdManager's limits; every
        // other state schedules nothing.
        int timeoutValue = 0;
        if (state == STATE_NONE) {
            timeoutValue = AdManager.topCacheLimit;
        } else if (state == STATE_LOADING) {
            timeoutValue = AdManager.bottomCacheLimit;
        } else if (state == STATE_READY || state == STATE_AD) {
            timeoutValue = AdManager.randomCacheLimit;
        }

        // A limit of zero or less schedules no timer, leaving the screen in its state until a key,
        // touch or ad moves it.
        if (timeoutValue > 0) {
            if (timer == null) {
                timer = new Timer();
            }

            if (timeoutTask == null) {
                timeoutTask = new AdTimerTask(this);
            }

            timer.schedule(timeoutTask, timeoutValue);
        }
        //check state
        if (state == STATE_LOADING) {
            //check via dev mode
            if(!app.isDevMode()){
                if(closeOnly){
                    this.setSubtitles(null, exitLabel);
                } else {
                    this.setSubtitles(null, skipLabel);
                }
            } else app.showCategories(this, 3);
        } else if (state == STATE_AD) {
            //check via dev mode
            if(!app.isDevMode()){
                if(closeOnly){
                    this.setSubtitles(visitLabel, exitLabel);
                } else {
                    this.setSubtitles(visitLabel, skipLabel);
                }
            } else app.showCategories(this, 4);
        } else if (state == STATE_ENDED) {
            // ENDED is passed through at once by re-entering setState with STATE_CLOSE.
            setState(STATE_CLOSE);
        } else if(state == STATE_SKIP){
            try {
                String trackScreen;
                // The click is tracked against slot "4" under a screen name chosen from source;
                // any failure in tracking or opening the link is swallowed so the screen still
                // leaves below.
                if(source.equals("appstart")){
                    trackScreen="scr_splash";
                } else trackScreen="scr_exit";

                AdManager.getInstance().trackClick("4", trackScreen, adType, thumbUrl, adId+"");

                ((MIDlet)app.getMidlet()).platformRequest(actionUrl);
            } catch(Exception e){
            }

            if(closeOnly){
                app.exitApp();
            } else returnScreen.show();
            
        } else if(state == STATE_CLOSE) {
            if(closeOnly){
                app.exitApp();
            } else returnScreen.show();
            
        }
    }

    protected final void onStart() {
        // onStart visits the ad through STATE_SKIP; onPause leaves through STATE_CLOSE without
        // visiting.
        setState(STATE_SKIP);
    }

    protected final void onPause() {
        setState(STATE_CLOSE);
    }
}
