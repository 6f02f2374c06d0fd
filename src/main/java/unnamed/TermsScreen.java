package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * This screen is where we check if the user has accepted our T&C
 */
public final class TermsScreen extends ListView implements ActionListener,
		FormListener {

	private final TextButton declineItem = new TextButton("No");

	private final TextButton acceptItem = new TextButton("Yes");

	private AppController app = AppController.getInstance();

	/**
	 * Creates a new terms screen.
	 */
	public TermsScreen() {

		setTitle("Terms of Service");

		// In dev mode the screen gets categories instead of the Accept and Decline subtitles.
		if (!app.isDevMode())
			setSubtitles("Accept", "Decline");
		else {
			app.showCategories(this, 4);
		}

		Theme.setTitle("Welcome!");

		// read the terms and conditions property
		String terms = ((MIDlet) app.getMidlet())
				.getAppProperty("Minezo-App-TnC");
		// getAppProperty returns null when the descriptor lacks the attribute. The fixed address
		// is then used.
		if (terms != null) {
			terms = "Please read the service agreement provided on our website at \n"
					+ terms
					+ "\n"
					+ "By clicking on accept, you declare that you have read the document and agree to be bound by the terms specified in it.";
		}
		else {
			terms = "Please read the service agreement provided on our website at \n"
					+ "www.vendor.example/terms.html"
					+ "\n"
					+ "By clicking on accept, you declare that you have read the document and agree to be bound by the terms specified in it.";
		}

		addItem(new TextLabel(terms));
	}

	/**
	 * The confirm screen reports back to this screen with result 0. onDeclined exits the
	 * application, and onAccepted shows this screen again.
	 */
	protected final void onPause() {
		ConfirmScreen confirmScreen = new ConfirmScreen(0);

		confirmScreen.setTitle("Confirm?");
		confirmScreen
				.addItem(new TextLabel(
						"Are you sure you want to decline?\nDeclining will exit the application.",
						Graphics.HCENTER));

		if (!app.isDevMode()) {
			confirmScreen.setSubtitles("Yes", "No");
		}
		else {
			app.showCategories(confirmScreen, 4);
		}
		confirmScreen.setListener(this);
		confirmScreen.show();
	}

	protected final void onStart() {
		// clear() drops the terms label added by the constructor before the welcome items are
		// added.
		clear();

		setTitle("Welcome!");

		if (!app.isDevMode())
			setSubtitles(null, null);

		Theme.setTitle("Welcome!");

		// the text to be displayed at the top
		final String text = "You're New!";
		final String text2 = "Do you want to test your phone's Audio?";

		// add the logo if it is available
		Image img = ImageLoader.loadLocalizedImage(
				"/logo.png", true);
		// The logo is optional, and a missing image adds nothing.
		if (img != null)
			addItem(new ImageItem(img, Graphics.HCENTER));

		// add the welcome label
		addItem(new TextLabel(text, Graphics.HCENTER));
		addItem(new TextLabel(text2, Graphics.HCENTER));

		// add the the component
		addItem(acceptItem);
		addItem(declineItem);

		// set as the current focused item
		setFocusedItem(acceptItem);

		// set this to be the command listener
		setCommandListener(this);

		// the title bar changed too: repaint all of it
		setFullScreen();
	}

	/* (non-Javadoc)
	 * @see unnamed.ActionListener#onItemSelected(unnamed.Widget)
	 */
	public final void onItemSelected(Widget widget) {

		// This runs before the branch, so either button records acceptance.
		app.getSession().acceptTnc(true);

		if (widget == declineItem) {
			app.contactServer();
		}
		else if (widget == acceptItem) {
			// test the audio
			new AudioTestScreen(this, true).show();
		}
	}
	
	/* (non-Javadoc)
	 * @see unnamed.FormListener#onDeclined(int)
	 */
	public final void onDeclined(int result) {
		// close the application
		app.exitApp();
	}

	/* (non-Javadoc)
	 * @see unnamed.FormListener#onAccepted(int)
	 */
	public final void onAccepted(int result) {
		this.show();
	}
}
