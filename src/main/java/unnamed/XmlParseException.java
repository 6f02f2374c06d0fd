package unnamed;

import java.io.IOException;

/***
 * Describes an exception that occurs during XML parsing.
 */
public class XmlParseException extends IOException {
	
	private Exception cause;
	
	/**
	 * Associates a message and a position with the exception.
	 * 
	 * @param message
	 *            the message
	 */
	public XmlParseException(String message, Exception exception, int lineNumber, int columnIndex) {
		// Example message: "ParseException @12:5". A null message is replaced by "ParseException".
		super((message == null ? "ParseException" : message) + " @" + lineNumber + ":" + columnIndex);
		this.cause = exception;
	}

	/**
	 * The wrapped exception is kept in a field, so its trace is printed separately after this one.
	 */
	public void printStackTrace() {
		super.printStackTrace();
		if(cause != null)
			cause.printStackTrace();
	}
}
