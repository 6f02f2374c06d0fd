package unnamed;

import java.io.IOException;

/**
 * A missing file or root; the message "MinezoFileNotFoundException" marks a missing clip file.
 */
public class RetryException extends IOException {

    public RetryException(String message) {
        super(message);
    }
}
