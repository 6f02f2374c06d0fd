package unnamed;

import java.io.IOException;
import java.io.Writer;

/**
 * A stream that can write out XML.  Adds methods for writing out element tags, attributes, and namespace declarations.
 */
public abstract class XmlWriter extends Writer {
    // ----------------------------------------------------------------------
    // STATE
    // ----------------------------------------------------------------------

    /**
     * The current namespace for subclasses.
     */

    protected NamespaceScopeNode namespaces = new NamespaceScopeNode(null, NamespaceBinding.EMPTY, null);

    /**
     * Writes the supplied element attribute to this stream.
     *
     * @param key the attribute key to write out
     * @param value the attribute value to write out
     * @exception IOException if an IO error occurs
     */
    public abstract void writeAttribute(String key, String value) throws IOException;

    /**
     * Writes the supplied element attribute to this stream, with the given namespace.
     *
     * @param uri the attribute uri to write out, or null if no uri is to be used
     * @param key the name of the attribute key to write out
     * @param value the value of the attribute value to write out
     * @exception IOException if an IO error occurs
     */
    public final void writeNsAttribute(String uri, String key, String value) throws IOException {
        // plain old attribute?
        if ((uri == null) || "".equals(uri)) {
            // A null or empty uri gives an unprefixed attribute with no namespace.
            writeAttribute(key, value);
        }

        // namespace
        else {
            // An empty prefix cannot qualify an attribute, because unprefixed attributes are in no
            // namespace. A named prefix is needed even when the uri is the default namespace.
            String prefix = namespaces.scope.prefixForUri(uri);

            if ((prefix == null) || prefix.equals("")) {
                // pick the first unused prefix of the form pN
                int i = 0;

                // Tries p0, p1, … and takes the first one not yet bound, e.g. p1 when p0 is in
                // use.
                do {
                    prefix = "p" + (i++);
                } while (namespaces.scope.uriForPrefix(prefix) != null);

                // declare the prefix at the top of this scope
                namespaces.scope = new NamespaceBinding(namespaces.scope, prefix, uri);
                // The binding is pushed onto namespaces.scope before its xmlns attribute is
                // written, so later attributes in this scope reuse the prefix.
                writeAttribute(("xmlns:" + prefix), uri);
            }
            writeAttribute((prefix + ":" + key), value);
        }
    }

    /**
     * Starts an element with a qualified name and declares the namespaces that are new to the scope.
     *
     * @param scope the namespace scope to reference into, or null for the current one
     * @param uri the element uri to write out
     * @param key the local name of the element to write out
     */
    public final void writeQualifiedName(NamespaceBinding scope, String uri, String key) throws IOException {
        // set the scope if there is one
        if (scope == null) {
            scope = namespaces.scope;
        }

        // set the namespace if there is one
        if (uri == null) {
            // A null uri is treated as no namespace and is bound as the default if not already in
            // scope.
            uri = "";
        }

        // look for a prefix
        String prefix = scope.prefixForUri(uri);

        // if there is no prefix bound to this namespace, bind it as the
        // default namespace
        if (prefix == null) {
            prefix = "";
            // The new default binding covers only this element's scope. It replaces
            // namespaces.scope only if startElement stores it.
            scope = new NamespaceBinding(scope, prefix, uri);
        }

        // get the name
        String name = (prefix.length() == 0)
                      ? key
                      : (prefix + ':' + key);

        // start the element
        NamespaceBinding last = namespaces.scope;
        // last is captured before startElement, so the loop compares against the enclosing scope.
        startElement(scope, name);

        // now send out each newly declared namespace
        if (scope != last) {
            NamespaceBinding n = scope;

            do {
                String p = n.getPrefix();
                String u = n.getUri();

                // Declares only bindings that are visible in the new scope and differ from the
                // enclosing one. The walk stops at last, or at the root when scope does not
                // descend from it.
                if (scope.uriForPrefix(p).equals(u) && !u.equals(last.uriForPrefix(p))) {
                    writeAttribute(p.equals("") ? "xmlns" : ("xmlns:" + p), u);
                }
            } while (((n = n.getParent()) != null) && (n != last));
        }
    }

    /**
     * Starts a new XML element.
     *
     * @param scope the scope for the element name
     * @param tag the tag name to write out
     * @exception IOException if an IO error occurs
     */
    protected abstract void startElement(NamespaceBinding scope, String tag) throws IOException;

    /**
     * Ends an XML tag.
     *
     * @exception IOException if an IO error occurs
     */
    public abstract void endTag() throws IOException;

    /**
     * Writes a chunk of either an attribute value or text.
     *
     * @param type Type of chunk.
     */

    public abstract void writeChunk(int type, String text) throws IOException;
}
