package unnamed;

/**
 * An add to a RecordQueue that already holds its maximum of entries.
 */
public class QueueFullException extends QueueException {

    public QueueFullException(String message) {
        super(message);
    }
}
