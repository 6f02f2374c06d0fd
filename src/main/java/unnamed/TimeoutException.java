package unnamed;

import java.io.IOException;

/**
 * A server exchange that took too long.
 */
public class TimeoutException extends IOException {

    public TimeoutException(String message) {
        super(message);
    }
}
