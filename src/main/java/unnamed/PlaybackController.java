package unnamed;

/**
 * Handles the entry at the head of a RecordQueue.
 */
public interface PlaybackController {

    void handle(MediaInfo info);
}
