package unnamed;

/**
 * A node in the chain of open elements and their namespace scopes.
 */
public final class NamespaceScopeNode {
    // ----------------------------------------------------------------------
    // STATE
    // ----------------------------------------------------------------------

    /**
     * The parent node.
     */

    public NamespaceScopeNode parent;

    /**
     * The current prefix scope.
     */

    public NamespaceBinding scope;

    /**
     * The tag name if an element.
     */

    public String name;

    // ----------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------

    /**
     * Standard constructor.
     *
     * @param parent  The parent node, or null if it's the root.
     * @param scope   The prefix scope.
     * @param name    The tag name, or null if not an element.
     */

    public NamespaceScopeNode(NamespaceScopeNode parent, NamespaceBinding scope, String name) {
        // parent is null at the root. XmlWriter starts with such a root holding EMPTY and no name.
        this.parent = parent;
        this.scope = scope;
        this.name = name;
    }
}
