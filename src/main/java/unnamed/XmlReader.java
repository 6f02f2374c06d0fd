/*
 * Reads characters from the Reader one at a time with a single character of look-ahead, decides
 * from the next few characters which kind of markup follows, and returns one ParseEvent for each
 * next call. Start tags are pushed on the open stack and each end tag must match its top. A
 * mismatch, or end of input with elements still open, throws LocatedParseException, which reads
 * line and column. A self-closing tag sets closePending so that the following next call pops its
 * end tag before any more input is read.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Splits XML text into ParseEvents of the kXML-1 types: 1 comment, 2 doctype, 8 end of document,
 * 16 end tag, 32 processing instruction, 64 start tag (an ElementName), 128 text, 256 whitespace.
 * An empty element gives its start tag and then its end tag. Entities in text and attribute values
 * are unescaped; namespace prefixes are not resolved, so names keep them and namespaces are "".
 */
public class XmlReader {

    /**
     * Position of the next character, for LocatedParseException.
     */
    int line = 1;
    /**
     * Counts characters since the last newline; read resets it to 0 on '\n'.
     */
    int column = 0;

    private Reader reader;
    /**
     * -2 means nothing is buffered; -1 is the Reader's end of input.
     */
    private int peek = -2;
    /**
     * ElementNames of start tags not yet closed, innermost last.
     */
    private Vector open = new Vector();
    private boolean closePending = false;

    public XmlReader(Reader reader) {
        this.reader = reader;
    }

    public ParseEvent next() throws IOException {
        // Must come before any reading: after "<a/>" returned its start tag, this call returns the
        // end tag for a.
        if (closePending) {
            closePending = false;
            return closeElement();
        }
        if (peek() == -1) {
            if (!open.isEmpty()) {
                throw new LocatedParseException(this, "unexpected end of document", null);
            }
            return new ParseEvent(8, null);
        }
        if (peek() != '<') {
            // Text runs up to the next '<' or end of input; " \n " gives event 256, " hi " gives
            // 128 with its spaces kept.
            StringBuffer text = new StringBuffer();
            while (peek() != -1 && peek() != '<') {
                text.append((char) read());
            }
            String s = StringUtils.unescape(text.toString());
            return new ParseEvent(s.trim().length() == 0 ? 256 : 128, s);
        }
        read();
        if (peek() == '/') {
            read();
            String name = readName();
            skipSpace();
            expect('>');
            // "<a></b>" throws here, as does a stray end tag with nothing open.
            if (open.isEmpty() || !name.equals(((ElementName) open.lastElement()).getName())) {
                throw new LocatedParseException(this, "unexpected </" + name + ">", null);
            }
            return closeElement();
        }
        if (peek() == '?') {
            read();
            return new ParseEvent(32, readUntil("?>"));
        }
        if (peek() == '!') {
            read();
            if (peek() == '-') {
                expect('-');
                expect('-');
                return new ParseEvent(1, readUntil("-->"));
            }
            if (peek() == '[') {
                // Consumes everything through "CDATA[". The section's content is returned as text
                // 128 without unescaping.
                readUntil("CDATA[");
                return new ParseEvent(128, readUntil("]]>"));
            }
            // Any other "<!" declaration yields type 2 with its content up to the first '>'.
            return new ParseEvent(2, readUntil(">"));
        }
        String name = readName();
        Vector attributes = new Vector();
        while (true) {
            skipSpace();
            if (peek() == '/') {
                read();
                expect('>');
                // Set before the ElementName is built, so the tag records that it is empty.
                closePending = true;
                break;
            }
            if (peek() == '>') {
                read();
                break;
            }
            String key = readName();
            skipSpace();
            expect('=');
            skipSpace();
            int quote = read();
            if (quote != '"' && quote != '\'') {
                throw new LocatedParseException(this, "quote expected", null);
            }
            // Only the opening quote character ends the value, so a='x"y' keeps the double quote.
            String value = StringUtils.unescape(readUntil(String.valueOf((char) quote)));
            attributes.addElement(new Attribute("", key, value));
        }
        ElementName tag = new ElementName("", name, attributes, NamespaceBinding.EMPTY, closePending);
        open.addElement(tag);
        return tag;
    }

    private ParseEvent closeElement() {
        ElementName tag = (ElementName) open.lastElement();
        open.removeElementAt(open.size() - 1);
        return new EndTag(16, tag, tag.getNamespace(), tag.getName());
    }

    private int peek() throws IOException {
        if (peek == -2) {
            // Reads from the Reader only when nothing is buffered, so repeated peek calls consume
            // nothing.
            peek = reader.read();
        }
        return peek;
    }

    private int read() throws IOException {
        int c = peek();
        peek = -2;
        if (c == '\n') {
            line++;
            column = 0;
        } else {
            column++;
        }
        return c;
    }

    private void skipSpace() throws IOException {
        // Any code at or below the space character counts, including tabs, carriage returns and
        // newlines.
        while (peek() != -1 && peek() <= ' ') {
            read();
        }
    }

    private void expect(char c) throws IOException {
        if (read() != c) {
            throw new LocatedParseException(this, "'" + c + "' expected", null);
        }
    }

    private String readName() throws IOException {
        StringBuffer name = new StringBuffer();
        // Stops at whitespace, '/', '>', '=', '<' or end of input, since -1 is not above ' '.
        while (peek() > ' ' && "/>=<".indexOf(peek()) == -1) {
            name.append((char) read());
        }
        if (name.length() == 0) {
            throw new LocatedParseException(this, "name expected", null);
        }
        return name.toString();
    }

    /**
     * Reads up to and including end, and returns what came before it.
     */
    private String readUntil(String end) throws IOException {
        StringBuffer text = new StringBuffer();
        int endLength = end.length();
        do {
            int c = read();
            if (c == -1) {
                throw new LocatedParseException(this, "unexpected end of document", null);
            }
            text.append((char) c);
        } while (text.length() < endLength || !text.toString().substring(text.length() - endLength).equals(end));
        text.setLength(text.length() - endLength);
        return text.toString();
    }
}
