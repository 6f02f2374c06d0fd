package unnamed;

import java.io.IOException;

/**
 * Reads an XmlReader's events with one event of look-ahead: nextEvent returns the coming event
 * without consuming it, currentEvent returns it and moves past it.
 */
public class XmlParser extends ParseEventReader {

    private XmlReader reader;
    private ParseEvent next;

    public XmlParser() {
    }

    public void setInput(XmlReader reader) {
        this.reader = reader;
        next = null;
    }

    public ParseEvent nextEvent() throws IOException {
        if (next == null) {
            next = reader.next();
        }
        return next;
    }

    public ParseEvent currentEvent() throws IOException {
        ParseEvent event = nextEvent();
        next = null;
        return event;
    }

    /**
     * Parses the whole input and returns its root element, whose children are the document's
     * entries (the "add" elements of a clips db). Without a root element the parsed top level is
     * returned.
     */
    public DocumentFragment getDocument() throws IOException {
        DocumentFragment document = new DocumentFragment();
        document.parseFrom(this);
        for (int i = 0; i < document.getChildCount(); i++) {
            if (document.getNodeType(i) == 4) {
                return document.getElement(i);
            }
        }
        return document;
    }
}
