package unnamed;

/**
 * Marks the object that creates an EventTarget.
 */
public interface ServiceOwner {
}
