/*
 * STAND-IN for the phone's WMA API (JSR-120, javax.wireless.messaging.MessageConnection), what
 * Connector.open("sms://...") returns: only the members SmsSender calls. Never in the MIDlet jar.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException, InterruptedIOException;
}
