package unnamed;

/**
 * Receives the player library's events by code, with the MediaInfo they concern.
 */
public interface EventSink {

    void notifyEvent(int eventId, Object info);
}
