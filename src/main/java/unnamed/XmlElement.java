package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * An element of a parsed XML document, with its attributes and child nodes.
 */
public final class XmlElement extends DocumentFragment {

    /**
     * The namespace URI of this element.
     */

    protected String namespace;


    /**
     * The name of this element.
     */

    protected String name;

    /**
     * The attributes of this element.
     */

    private Vector attributes;

    /**
     * Delegate for imported nodes.
     */

    private DocumentFragment delegate;

    /**
     * The namespace scope for this element.
     */

    private NamespaceBinding scope;

    /**
     * Creates a new Element with the given name and supplied namespace URI.
     * @param namespaceUri namespace uri to set on the element
     * @param localName the local name to set on the element
     * @return the newly created element
     */
    public final XmlElement createElement(final String namespaceUri, final String localName) {
        // Imported elements create through their delegate document instead of the inherited
        // implementation.
        if (delegate == null) {
            return super.createElement(namespaceUri, localName);
        }
        else {
            return delegate.createElement(namespaceUri, localName);
        }
    }


    /**
     * Gets an attribute at the given index within this element.
     *
     * @param  index   The index to get.
     * @return The attribute at that index.
     */

    public final Attribute attributeAt(int index) {
        // Throws if the index is out of range, if no children were set, or if the entry is not an
        // Attribute.
        return (Attribute) attributes.elementAt(index);
    }

    /**
     * Finds the first attribute with the given name in the default namespace.
     *
     * @param localName  the local name to match
     * @return the matched attribute, or null if none found
     */
    public final Attribute findAttribute(String localName) {
        // uri is fixed to "", so only attributes whose getNamespace() equals "" can match. The null test
        // never passes.
        String uri = "";

        // iterate through consecutive attributes and find the
        // match
        int count = attributeCount();

        for (int i = 0; i < count; i++) {
            Attribute e = attributeAt(i);

            if (localName.equals(e.getName())) {
                if ((uri == null) || uri.equals(e.getNamespace())) {
                    return e;
                }
            }
        }

        // no match
        return null;
    }

    /**
     * Returns the count of attributes.
     */

    public final int attributeCount() {
        return (attributes == null) ? 0 : attributes.size();
    }

    /**
     * Gets the name of this element.
     *
     * @return This element's name.
     */

    public final String getNodeName() {
        // Returns the value stored in name, which parseFrom takes from tag.getName().
        return name;
    }

    public final void setAttributes(Vector attributes) {
        this.attributes = attributes;
    }

    /**
     * e is always this, so the check below never throws.
     */
    protected final void init(DocumentFragment document) {
        this.delegate = document;
        XmlElement e = this;

        e.delegate = document;

        if (e != this) {
            throw new RuntimeException("init must return this");
        }
    }

    /**
     * Reads this element, its content and its end tag from the event stream.
     *
     * @param stream  The current position in the stream.  START_TAG is presumed UNCONSUMED.
     * @exception IOException on I/O failure
     */
    public final void parseFrom(final ParseEventReader stream) throws IOException {
        // The start tag's fields are copied before super.parseFrom consumes the content. The
        // current event must be an ElementName, or the cast throws.
        ElementName tag = (ElementName) stream.currentEvent();
        name = tag.getName();
        namespace = tag.getNamespace();
        attributes = tag.getAttributes();
        scope = tag.getScope();

        super.parseFrom(stream);

        // add an empty text node if a non-empty tag has no content
        if ((tag != null) && !tag.isEmptyElement() && (getChildCount() == 0)) {
            // Gives an element that had separate start and end tags but no content one child, so
            // getChildCount() is not 0.
            appendNode(256, "");
        }

        // eat the end tag
        final String tagNamespace = tag.getNamespace();
        final String tagName = tag.getName();
        final int type = 16;
        ParseEvent token = stream.nextEvent();

        // The end event must be of type 16. Its getNamespace() and getName() must equal the start
        // tag's. A null on the start side
        // skips that check.
        if ((token.getType() != type) ||!((tagNamespace == null) || tagNamespace.equals(token.getNamespace())) ||!((tagName == null) || tagName.equals(token.getName()))) {
            throw new XmlParseException("unexpected: " + stream.nextEvent(), null, stream.nextEvent()
                                        .getIndex(), -1);
        }

        stream.currentEvent();
    }

    /**
     * Pushes the text contained within this node to the writer.
     *
     * @param writer the writer to write out to
     * @exception IOException on I/O failure
     */
    public final void writeTo(final XmlWriter writer) throws IOException {
        // write our Tag
        writer.writeQualifiedName(scope, namespace, name);

        // and attributes
        int count = attributeCount();

        for (int i = 0; i < count; i++) {
            Attribute e = attributeAt(i);

            // set the namespace if there is one
            String ns = e.getNamespace();
            // Attributes follow the start tag and come before children. A null or empty uri writes
            // the attribute unprefixed.
            writer.writeNsAttribute(ns, e.getName(), e.getValue());
        }

        // now any children
        writeChildren(writer);

        // and finally the ending tag
        writer.endTag();
    }
}
