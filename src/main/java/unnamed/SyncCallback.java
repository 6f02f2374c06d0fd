package unnamed;

/**
 * Receives the answer to EventSender.send(null), the configuration sync.
 */
public interface SyncCallback
{
    /**
     * Result 2 is failure (exception set); any other result is success. source is the request
     * handle, which EventSender.hasEntry / dismiss accept for a retry.
     */
    void onSyncResult(Object source, int result, Exception exception);
}
