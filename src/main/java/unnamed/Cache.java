package unnamed;

/**
 * Receives EventSender's channel, file and send results, and tells the image loader where small
 * thumbnails are kept.
 */
public interface Cache
{
    /**
     * true: small thumbnails are kept in memory ("mem://" keys), false: in record stores.
     */
    boolean isMemoryMode();

    /**
     * Code 1: data is the channel's FeedData; code 2: the request failed, data is the exception.
     * channel is the handle from EventSender.openChannel, channelId the id it was opened with.
     */
    void onChannelEvent(Object channel, int code, String channelId, Object data);

    /**
     * A queued download ended: info holds "event-data-1" (the URL) and "localurl" (the key its
     * bytes were stored under).
     */
    void onFileEvent(Object info);

    /**
     * EventSender.send(to, subject, body) ended; result is the object that call returned.
     */
    void onResult(Object result);
}
