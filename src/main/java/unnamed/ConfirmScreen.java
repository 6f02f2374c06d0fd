package unnamed;

/**
 * Shows a confirmation screen and reports the choice to a listener.
 */
public final class ConfirmScreen extends ListView {

	/**
	 * The text item.
	 */
	private final TextLabel textItem = new TextLabel();
	
	/**
	 * The listener told about the choice.
	 */
	private FormListener listener;
	
	/**
	 * The value passed to the listener.
	 */
	private int result;

	/**
	 * Application
	 */
	private AppController app = AppController.getInstance();
	
	/**
	 * Creates a new confirm screen without text.
	 * @param result 
	 */
	public ConfirmScreen(int result) {		
		// No text or listener is set here. Call setText and setListener before showing this
		// screen.
		this.result = result;
	}
	
	/**
	 * Creates a new confirm screen with the supplied text.
	 * 
	 * @param title
	 * @param text
	 * @param leftSub
	 * @param rightSub
	 * @param listener
	 * @param result
	 */
	public ConfirmScreen(String title, String text, String leftSub,
			String rightSub, FormListener listener, int result) {
		
		setTitle(title);
		if(!app.isDevMode())
			setSubtitles(leftSub, rightSub);		
		setText(text);
		this.listener = listener;
		this.result = result;
	}
	
	/**
	 * @param text
	 */
	public final void setText(String text) {
		this.textItem.setText(text);
		
		// Removing first keeps the label in the list only once, placed after any other items.
		removeItem(textItem);
		addItem(textItem);
		setFullScreen();
	}
	
	/**
	 * @param listener
	 */
	public final void setListener(FormListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Reports onAccepted with result. Outside dev mode this happens only when getFooter() is
	 * non-null. onHide runs first so the listener can show another screen.
	 */
	protected final void onPause() {
		super.onPause();
		
		if(!app.isDevMode()) {
			if(listener != null && getFooter() != null) {
				onHide();
				listener.onAccepted(result);
			}
		}
		else {
			if(listener != null) {
				onHide();
				listener.onAccepted(result);
			}
			
		}
	}
	
	/**
	 * The decline side, mirroring onPause: it reports onDeclined under the same conditions.
	 */
	protected final void onStart() {
		
		if(!app.isDevMode()) {
			if(listener != null && getSubtitle() != null) {
				onHide();
				listener.onDeclined(result);
			}
		}
		else {
			if(listener != null) {
				onHide();
				listener.onDeclined(result);
			}
		}
		
	}
	
	/**
	 * @param result
	 */
	public final void setResult(int result) {
		this.result = result;
	}
	
	/**
	 * @return the value passed to the listener
	 */
	public final int getResult() {
		return result;
	}
}
