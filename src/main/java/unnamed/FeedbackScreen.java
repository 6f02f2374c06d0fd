package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

/**
 * Help's Contact us form (share false): the user's e-mail address and a message, mailed to the
 * server through StreamPlayerController.sendMail (EventSender.send) and reported as the
 * "feedback" event. Its other form, Share (share true, from the menu), sends a text message about
 * the application to the phone number the user types, through SmsSender. Fields are
 * TextInputItems, edited in an EditTextBox. Back returns to the screen it was opened over.
 */
public final class FeedbackScreen extends ListView implements ActionListener, FormListener {

    private final AppController app = AppController.getInstance();
    private final BaseScreen parent;
    private final boolean share;
    private final TextInputItem addressItem;
    private final TextInputItem messageItem;
    private final CheckItem detailsItem = new CheckItem("Include phone details");
    private final FlashItem sendItem = new FlashItem(new TextLabel("Send"));

    public FeedbackScreen(HelpScreen owner, boolean share) {
        this.parent = owner != null ? owner : UIManager.getCurrentScreen();
        this.share = share;
        if (!app.isDevMode()) {
            setSubtitles(null, "Back");
        } else {
            app.showCategories(this, 3);
        }
        if (share) {
            setTitle("Share");
            addItem(new TextLabel("Tell a friend about Streamora by SMS."));
            addressItem = new TextInputItem("Phone number:", 20, TextField.PHONENUMBER);
            messageItem = new TextInputItem("Message:", 160, TextField.ANY, 3);
            messageItem.setText("Watch videos on your phone with Streamora! Get it at " + getAppUrl());
        } else {
            setTitle("Contact us");
            addressItem = new TextInputItem("Your e-mail:", 64, TextField.EMAILADDR);
            messageItem = new TextInputItem("Message:", 500, TextField.ANY, 3);
        }
        addItem(addressItem);
        addItem(messageItem);
        if (!share) {
            detailsItem.setChecked(true);
            addItem(detailsItem);
        }
        addItem(sendItem);
        setFocusedItem(addressItem);
        setCommandListener(this);
    }

    /**
     * The download address the server configured (as the upgrade prompt uses it), or the fixed
     * one.
     */
    private static String getAppUrl() {
        try {
            String url = ((PersistStore) ServiceRegistry.getInstance().getService("PersistHashIntf")).get("customer.wap.url");
            if (url != null) {
                return url;
            }
        } catch (Exception e) {
        }
        return "http://m.vendor.example";
    }

    /**
     * The fields edit themselves on select and the check box toggles itself; only Send acts here.
     */
    public final void onItemSelected(Widget item) {
        if (item != sendItem) {
            return;
        }
        String address = addressItem.getText().trim();
        String message = messageItem.getText();
        if (share) {
            if (address.length() == 0) {
                showResult("Error!", "Please enter a phone number.", 1);
                return;
            }
            new SmsSender((byte) 0, address, message).start();
            showResult("Success!", "Your message is on its way.", 0);
            return;
        }
        if (message.trim().length() == 0) {
            showResult("Error!", "Please enter your message.", 1);
            return;
        }
        StringBuffer body = new StringBuffer();
        body.append("From: ").append(address).append("\n\n").append(message);
        if (detailsItem.isChecked()) {
            body.append("\n\nPlatform: ").append(System.getProperty("microedition.platform"));
            body.append("\nVersion: ").append(app.getMidlet().getAppProperty("MIDlet-Version"));
            body.append("\nInstance: ").append(EventSender.getInstanceId());
        }
        // sendMail answers null when the mail could not be handed over.
        if (app.getCache().sendMail("feedback@mail.example", "Feedback", body.toString()) == null) {
            showResult("Error!", "Sorry.\nUnable to send your feedback. Please try again later.", 1);
            return;
        }
        Hashtable params = new Hashtable();
        params.put("email", address);
        app.getState().sendEvent(0, params, true);
        showResult("Success!", "Thank you!\nYour feedback has been sent.", 0);
    }

    /**
     * Code 0 leaves the form after Ok, code 1 comes back to it.
     */
    private void showResult(String title, String text, int code) {
        ConfirmScreen cs = new ConfirmScreen(title, text, null, "Ok", this, code);
        if (app.isDevMode()) {
            app.showCategories(cs, 2);
        }
        cs.show();
    }

    public final void onAccepted(int code) {
        if (code == 0) {
            parent.show();
        } else {
            show();
        }
    }

    public final void onDeclined(int code) {
    }

    protected final void onPause() {
        parent.show();
    }
}
