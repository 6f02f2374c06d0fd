/*
 * End-of-element event carrying the tag's name, its namespace and a link to the matching
 * ElementName; it has no text.
 */
package unnamed;

public class EndTag extends ParseEvent {

    ElementName tag;
    String namespace;
    String name;

    public EndTag(int type, ElementName startTag, String ns, String tagName) {
        super(type, null);
        tag = startTag;
        namespace = ns == null ? "" : ns;
        name = tagName;
    }

    public final String getName() {
        return name;
    }

    public final String getNamespace() {
        return namespace;
    }

    public String toString() {
        return (new StringBuffer()).append("EndTag </").append(name)
                .append(">").toString();
    }
}
