package unnamed;

/**
 * A RecordQueue operation that failed, such as a peek on an empty queue.
 */
public class QueueException extends RuntimeException {

    public QueueException(String message) {
        super(message);
    }
}
