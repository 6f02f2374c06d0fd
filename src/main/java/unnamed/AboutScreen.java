package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AboutScreen extends ListView
{
    private MIDlet midlet;
    /**
     * Screen that is shown again when this one pauses.
     */
    private BaseScreen screen;
    private ImageItem logo;
    private TextLabel versionLabel;
    private TextLabel copyrightLabel;
    private TextLabel poweredLabel;
    private TextLabel urlLabel;
    /**
     * Height of the loaded logo, or 0 when no image loaded. It is added into the total height used
     * to size the gaps.
     */
    private int logoHeight;
    private AppController app;
    
    public AboutScreen(final BaseScreen screen, final MIDlet midlet) {
        this.app = AppController.getInstance();
        this.screen = screen;
        this.midlet = midlet;
        this.setTitle("About");
        Image image = null;
        // A missing sized logo falls back to the app icon. If that throws too, no logo item is added
        // and logoHeight stays 0.
        try {
            try {
                image = Image.createImage("/128x160/logo.png");
            }
            catch (IOException missing) {
            }
            if (image == null) {
                image = Image.createImage("/appicon.png");
            }
            this.logo = new ImageItem(image, Graphics.HCENTER);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        if (this.logo != null) {
            this.logoHeight = image.getHeight();
        }
        // Outside dev mode a "Back" soft label is set. In dev mode the controller's showCategories
        // is called with 3 instead.
        if (!this.app.isDevMode()) {
            this.setSubtitles(null, "Back");
        }
        else {
            this.app.showCategories(this, 3);
        }
        final Theme instance = Theme.getInstance();
        final String appProperty = midlet.getAppProperty("Minezo-Build-Version");
        // Keeps the text after the last '.' (char 46) of the build-version property, so "1.2.345"
        // gives "345". With no dot, lastIndexOf returns -1 and the whole string is kept.
        final String substring = appProperty.substring(appProperty.lastIndexOf(46) + 1);
        (this.versionLabel = new TextLabel("Acme Video\nV " + midlet.getAppProperty("MIDlet-Version") + " " + "(Beta) \nBuild - " + substring)).setAlignment(Graphics.HCENTER);
        // computeSize returns {width, height}. Only the height [1] is used, to add up the layout.
        final int versionHeight = this.versionLabel.computeSize(instance, this.getCanvasWidth(), instance.getFont(Theme.defaultFont, true).getHeight())[1];
        (this.copyrightLabel = new TextLabel("(c) Acme Video 2012")).setAlignment(Graphics.HCENTER);
        final int copyrightHeight = this.copyrightLabel.computeSize(instance, this.getCanvasWidth(), instance.getFont(Theme.defaultFont, true).getHeight())[1];
        (this.poweredLabel = new TextLabel("Powered by Acme Video")).setAlignment(Graphics.HCENTER);
        final int poweredHeight = this.poweredLabel.computeSize(instance, this.getCanvasWidth(), instance.getFont(Theme.defaultFont, true).getHeight())[1];
        (this.urlLabel = new TextLabel("(m.acmevideo.example)")).setAlignment(Graphics.HCENTER);
        int totalHeight = versionHeight + this.urlLabel.computeSize(instance, this.getCanvasWidth(), instance.getFont(Theme.defaultFont, true).getHeight())[1] + this.logoHeight + copyrightHeight + poweredHeight;
        // Splits the leftover content height into nine parts: a content height of 300 and a total
        // of 210 give a gap of 10. A leftover that is negative or small is raised to half the font
        // height.
        int gap = (this.getContentHeight() - totalHeight) / 9;
        if (gap < instance.getFont(Theme.defaultFont, true).getHeight() / 2) {
            gap = instance.getFont(Theme.defaultFont, true).getHeight() / 2;
        }
        // On any screen size other than 240x320 the gap is forced to 1, which overrides the
        // minimum set above.
        if (!ImageLoader.getScreenSize().equalsIgnoreCase("240x320")) {
            gap = 1;
        }
        if (this.versionLabel != null) {
            this.addItem(new SpacerItem(gap / 2));
            this.addItem(this.versionLabel);
        }
        // The logo and its spacer are left out when no image loaded.
        if (this.logo != null) {
            this.addItem(new SpacerItem(gap));
            this.addItem(this.logo);
        }
        if (this.copyrightLabel != null) {
            this.addItem(new SpacerItem(gap / 2));
            this.addItem(this.copyrightLabel);
        }
        if (this.poweredLabel != null) {
            // The spacer before the powered label is 4×gap on other screen sizes (4 pixels, since
            // gap is 1 there) and 2×gap on 240x320.
            if (!ImageLoader.getScreenSize().equalsIgnoreCase("240x320")) {
                this.addItem(new SpacerItem(gap << 2));
            }
            else {
                this.addItem(new SpacerItem(gap << 1));
            }
            this.addItem(this.poweredLabel);
        }
        // The URL label is added directly after the powered label, with no spacer.
        if (this.urlLabel != null) {
            this.addItem(this.urlLabel);
        }
    }
    
    @Override
    protected final void onPause() {
        this.screen.show();
    }
}
