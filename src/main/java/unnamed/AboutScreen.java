package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AboutScreen extends ListView
{
    private MIDlet midlet;
    private BaseScreen screen;
    private ImageItem logo;
    private TextLabel versionLabel;
    private TextLabel copyrightLabel;
    private TextLabel poweredLabel;
    private TextLabel urlLabel;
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
            this.logo = new ImageItem(image, 1);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        if (this.logo != null) {
            this.logoHeight = image.getHeight();
        }
        if (!this.app.isDevMode()) {
            this.setSubtitles(null, "Back");
        }
        else {
            this.app.showCategories(this, 3);
        }
        final Theme instance = Theme.getInstance();
        final String appProperty = midlet.getAppProperty("Minezo-Build-Version");
        // Keeps the text after the last '.' (46) of the build property, so "1.2.345" gives "345".
        // The property must be present.
        final String substring = appProperty.substring(appProperty.lastIndexOf(46) + 1);
        (this.versionLabel = new TextLabel("Acme Video\nV " + midlet.getAppProperty("MIDlet-Version") + " " + "(Beta) \nBuild - " + substring)).setAlignment(1);
        final int height = this.versionLabel.computeSize(instance, this.getCanvasWidth(), instance.getFont(Theme.defaultFont, true).getHeight())[1];
        (this.copyrightLabel = new TextLabel("(c) Acme Video 2012")).setAlignment(1);
        final int height2 = this.copyrightLabel.computeSize(instance, this.getCanvasWidth(), instance.getFont(Theme.defaultFont, true).getHeight())[1];
        (this.poweredLabel = new TextLabel("Powered by Acme Video")).setAlignment(1);
        final int height3 = this.poweredLabel.computeSize(instance, this.getCanvasWidth(), instance.getFont(Theme.defaultFont, true).getHeight())[1];
        (this.urlLabel = new TextLabel("(m.acmevideo.example)")).setAlignment(1);
        // The total height of all labels and the logo, before any gaps.
        int n = height + this.urlLabel.computeSize(instance, this.getCanvasWidth(), instance.getFont(Theme.defaultFont, true).getHeight())[1] + this.logoHeight + height2 + height3;
        // The leftover height is divided by 9, with a floor of half a font line. Content 280,
        // total 190 and font 16 give 10.
        int n2 = (this.getContentHeight() - n) / 9;
        if (n2 < instance.getFont(Theme.defaultFont, true).getHeight() / 2) {
            n2 = instance.getFont(Theme.defaultFont, true).getHeight() / 2;
        }
        // Every screen size other than 240x320 uses 1-pixel gaps.
        if (!ImageLoader.getScreenSize().equalsIgnoreCase("240x320")) {
            n2 = 1;
        }
        if (this.versionLabel != null) {
            this.addItem(new SpacerItem(n2 / 2));
            this.addItem(this.versionLabel);
        }
        if (this.logo != null) {
            this.addItem(new SpacerItem(n2));
            this.addItem(this.logo);
        }
        if (this.copyrightLabel != null) {
            this.addItem(new SpacerItem(n2 / 2));
            this.addItem(this.copyrightLabel);
        }
        if (this.poweredLabel != null) {
            // The credit line gets a gap of 4 units on other sizes and 2 units on 240x320.
            if (!ImageLoader.getScreenSize().equalsIgnoreCase("240x320")) {
                this.addItem(new SpacerItem(n2 << 2));
            }
            else {
                this.addItem(new SpacerItem(n2 << 1));
            }
            this.addItem(this.poweredLabel);
        }
        if (this.urlLabel != null) {
            this.addItem(this.urlLabel);
        }
    }
    
    @Override
    protected final void onPause() {
        // Pausing returns to the previous screen.
        this.screen.show();
    }
}
