package unnamed;

/**
 * Receives the result code of a ConfirmScreen: onAccepted for the right soft key, onDeclined for
 * the left.
 */
public interface FormListener
{
    void onAccepted(final int code);
    
    void onDeclined(final int code);
}
