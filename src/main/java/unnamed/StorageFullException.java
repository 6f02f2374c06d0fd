package unnamed;

import java.io.IOException;

/**
 * A write that found no space left on the phone or the memory card.
 */
public class StorageFullException extends IOException {

    public StorageFullException(String message) {
        super(message);
    }
}
