package unnamed;

/**
 * Marks a service object that can be handed to the registry's users.
 */
public interface EventTarget {
}
