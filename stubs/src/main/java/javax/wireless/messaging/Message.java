/*
 * STAND-IN for the phone's WMA API (JSR-120, javax.wireless.messaging.Message), which no package
 * registry serves: only the member SmsSender calls. Never in the MIDlet jar.
 */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);
}
