/*
 * STAND-IN for the phone's WMA API (JSR-120, javax.wireless.messaging.TextMessage): only the
 * member SmsSender calls. Never in the MIDlet jar.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String text);
}
