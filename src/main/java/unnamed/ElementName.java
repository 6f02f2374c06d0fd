package unnamed;

import java.util.Vector;

/**
 * A start tag (type 64): the element's name, its namespace ("" here, as XmlReader does not resolve
 * prefixes), its attributes and whether it was written as an empty element.
 */
public class ElementName extends ParseEvent {

    private String namespace;
    private String name;
    private Vector attributes;
    private NamespaceBinding scope;
    private boolean empty;

    public ElementName(String namespace, String name, Vector attributes, NamespaceBinding scope,
            boolean empty) {
        super(64, null);
        this.namespace = namespace == null ? "" : namespace;
        this.name = name;
        this.attributes = attributes;
        this.scope = scope;
        this.empty = empty;
    }

    public final String getName() {
        return name;
    }

    public final String getNamespace() {
        return namespace;
    }

    public final Vector getAttributes() {
        return attributes;
    }

    public final NamespaceBinding getScope() {
        return scope;
    }

    public final boolean isEmptyElement() {
        return empty;
    }

    public String toString() {
        return (new StringBuffer()).append("StartTag <").append(name).append(">").toString();
    }
}
