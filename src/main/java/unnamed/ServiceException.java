package unnamed;

/**
 * Thrown by ServiceRegistry when a service's dependency is not registered.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
