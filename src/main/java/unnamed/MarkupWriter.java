package unnamed;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes elements as XML text. A start tag stays open for attributes until content or its end tag
 * follows, so an element without content is written as "<name .../>". Text and attribute values
 * are escaped with XmlEscaper.
 */
public class MarkupWriter extends XmlWriter {

    private Writer writer;
    private boolean pending = false;

    public MarkupWriter(Writer writer) {
        this.writer = writer;
    }

    private void closeStartTag() throws IOException {
        if (pending) {
            writer.write('>');
            pending = false;
        }
    }

    protected void startElement(NamespaceBinding scope, String tag) throws IOException {
        closeStartTag();
        writer.write('<');
        writer.write(tag);
        namespaces = new NamespaceScopeNode(namespaces, scope, tag);
        pending = true;
    }

    public void writeAttribute(String key, String value) throws IOException {
        writer.write(" " + key + "=\"" + XmlEscaper.escape(value, 0) + "\"");
    }

    public void endTag() throws IOException {
        if (pending) {
            writer.write("/>");
            pending = false;
        } else {
            writer.write("</" + namespaces.name + ">");
        }
        namespaces = namespaces.parent;
    }

    /**
     * Types 1 (comment), 2 (doctype) and 32 (processing instruction) are written with their
     * delimiters; any other chunk is written as text.
     */
    public void writeChunk(int type, String text) throws IOException {
        closeStartTag();
        switch (type) {
            case 1:
                writer.write("<!--" + text + "-->");
                break;
            case 2:
                writer.write("<!" + text + ">");
                break;
            case 32:
                writer.write("<?" + text + "?>");
                break;
            default:
                write(text);
                break;
        }
    }

    public void write(char[] buf, int start, int len) throws IOException {
        closeStartTag();
        writer.write(XmlEscaper.escape(new String(buf, start, len), 0));
    }

    public void flush() throws IOException {
        writer.flush();
    }

    public void close() throws IOException {
        writer.close();
    }
}
