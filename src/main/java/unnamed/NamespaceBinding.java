package unnamed;

/**
 * Represents a namespace prefix binding. Bindings are chained to their
 * parent and are not changed after creation.
 */
public final class NamespaceBinding {
    // ----------------------------------------------------------------------
    // STATE
    // ----------------------------------------------------------------------

    /**
     * An empty NamespaceBinding tree.  Use this one as the root of
     * your namespace trees.
     */

    public static final NamespaceBinding EMPTY = new NamespaceBinding(
            null, "", "");

    /**
     * The parent NamespaceBinding.
     */

    private NamespaceBinding parent;

    /**
     * The prefix used by this NamespaceBinding.
     */

    private String prefix;

    /**
     * The uri associated with this NamespaceBinding.
     */

    private String uri;

    // ----------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------

    /**
     * Standard constructor.
     */

    public NamespaceBinding(NamespaceBinding parent, String prefix, String uri) {
        // A null parent marks the root. Lookups walk from a binding toward the root, so nearer
        // bindings shadow outer ones.
        this.parent = parent;
        this.prefix = prefix;
        this.uri = uri;
    }

    // ----------------------------------------------------------------------
    // STANDARD ACCESSORS
    // ----------------------------------------------------------------------

    /**
     * Get the uri associated with this prefix.  It may be null.
     */

    public final String getUri() {
        return uri;
    }

    /**
     * Get the prefix associated with this uri.  An empty string means
     * the default namespace. 
     */

    public final String getPrefix() {
        return prefix;
    }

    /**
     * Get the parent NamespaceBinding.
     */

    public final NamespaceBinding getParent() {
        return parent;
    }

    // ----------------------------------------------------------------------
    // SUPPORT FUNCTIONS
    // ----------------------------------------------------------------------

    /**
     * Find the uri associated with a prefix by looking for the
     * closest prefix binding.
     *
     * @param  prefix  The prefix to search for.
     * @return The uri associated with the nearest declaration, or
     *   null if no prefix binding is in scope.
     */

    public final String uriForPrefix(String prefix) {
        NamespaceBinding n = this;

        // The first match wins, so an inner rebinding of a prefix hides outer ones. The argument
        // must be non-null because equals is called on it.
        do {
            if (prefix.equals(n.prefix)) {
                return n.uri;
            }
        } while ((n = n.parent) != null);

        // With EMPTY at the root, the prefix "" always resolves, to "" at worst.
        return null;
    }

    /**
     * Find the prefix associated with a uri by looking for the
     * closest prefix binding that is not hidden by a nearer binding
     * of the same prefix.
     *
     * @param  uri  The uri to search for.
     * @return The prefix associated with the nearest declaration, or
     *   null if no prefix binding is in scope.
     */

    public final String prefixForUri(String uri) {
        NamespaceBinding n = this;

        do {
            // The second test skips a prefix that a nearer binding has rebound. Example: outer p0
            // to A and inner p0 to B. prefixForUri(A) finds the outer p0, but p0 now means B, so
            // the result is null. The cost is quadratic in the chain length.
            if (uri.equals(n.uri) && uri.equals(uriForPrefix(n.prefix))) {
                return n.prefix;
            }
        } while ((n = n.parent) != null);

        return null;
    }
}
