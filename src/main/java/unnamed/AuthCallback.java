package unnamed;

/**
 * Receives the answer to EventSender.authorize, including the server's upgrade prompts.
 */
public interface AuthCallback
{
    /**
     * Result 4 is failure (exception set); any other result is success. source is the request
     * handle, which EventSender.hasEntry / authorize accept for a retry.
     */
    void onAuthResult(Object source, int result, Exception exception);

    /**
     * An optional upgrade: target is the upgrade URL. Declining goes on with
     * onAuthResult(source, 3, null).
     */
    void showNewVersionDialog(Object source, Object target);

    /**
     * A required upgrade: the application cannot go on without it.
     */
    void showUpgradeRequired();
}
