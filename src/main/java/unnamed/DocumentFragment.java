/*
 * Holds an ordered list of child nodes, each an XmlElement or a String, with a parallel
 * StringBuffer storing each child's node type as one char at the same index. parseFrom fills the
 * list from a ParseEventReader, and element events hand the reader to the new element so it
 * consumes its own content. writeChildren and writeTo send the children to an XmlWriter by type,
 * and toString renders them through a MarkupWriter into a string.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class DocumentFragment {

    /**
     * Created lazily on first insert together with types. Until then getChildCount returns 0, but
     * getChild and getNodeType throw a NullPointerException.
     */
    private Vector children;
    private StringBuffer types;

    public DocumentFragment() {
    }

    /**
     * Type 4 must be an XmlElement, which is attached to this fragment through init; any other
     * type must be a String. The char insert at the same index keeps types in step with children.
     */
    public void insertNode(int index, int type, Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        if (children == null) {
            children = new Vector();
            types = new StringBuffer();
        }
        if (type == 4) {
            if (!(obj instanceof XmlElement)) {
                throw new RuntimeException("Element obj expected)");
            }
            ((XmlElement) obj).init(this);
        } else {
            if (!(obj instanceof String)) {
                throw new RuntimeException("String expected");
            }
        }
        children.insertElementAt(obj, index);
        types.insert(index, (char) type);
    }

    public final void appendNode(int type, Object obj) {
        insertNode(getChildCount(), type, obj);
    }

    public XmlElement createElement(String namespace, String name) {
        XmlElement element = new XmlElement();
        element.namespace = namespace == null ? "" : namespace;
        element.name = name;
        return element;
    }

    public final Object getChild(int i) {
        return children.elementAt(i);
    }

    public final int getChildCount() {
        return children == null ? 0 : children.size();
    }

    /**
     * Returns null for text-like children rather than throwing.
     */
    public final XmlElement getElement(int i) {
        Object obj = getChild(i);
        if (obj instanceof XmlElement) {
            return (XmlElement) obj;
        } else {
            return null;
        }
    }

    public String getNodeName() {
        return "#document-fragment";
    }

    public final int getNodeType(int i) {
        return types.charAt(i);
    }

    /**
     * Event types 8 and 16 end the loop. Type 64 becomes an element that parses its own children
     * from the same reader before this loop continues. Any other event is stored as a String node
     * under its own type.
     */
    public void parseFrom(ParseEventReader pep) throws IOException {
        boolean done = false;
        do {
            ParseEvent pe = pep.nextEvent();
            switch (pe.getType()) {
                case 8:
                case 16:
                    done = true;
                    break;

                case 64:
                    XmlElement el = createElement(pe.getNamespace(), pe.getName());
                    el.setAttributes(pe.getAttributes());
                    appendNode(4, el);
                    el.parseFrom(pep);
                    break;

                default:
                    appendNode(pe.getType(), pe.getText());
                    pep.currentEvent();
                    break;
            }
        } while (!done);
    }

    /**
     * Bytes are written and decoded with the platform default charset, and any IOException is
     * rethrown unchecked.
     */
    public String toString() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            MarkupWriter writer = new MarkupWriter(new OutputStreamWriter(byteArrayOutputStream));
            writeTo(writer);
            writer.close();
            return new String(byteArrayOutputStream.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void writeTo(XmlWriter xmlWriter) throws IOException {
        writeChildren(xmlWriter);
        xmlWriter.flush();
    }

    public final void writeChildren(XmlWriter xmlWriter) throws IOException {
        if (children == null) {
            return;
        }
        int size = children.size();
        for (int i = 0; i < size; i++) {
            int type = getNodeType(i);
            Object obj = children.elementAt(i);
            switch (type) {
                case 4:
                    ((XmlElement) obj).writeTo(xmlWriter);
                    break;

                // Types 128 and 256 are written as raw text; other non-element types go through
                // writeChunk with their type.
                case 128:
                case 256:
                    xmlWriter.write((String) obj);
                    break;

                default:
                    xmlWriter.writeChunk(type, (String) obj);
                    break;
            }
        }

    }
}
