/*
 * Parse error tagged with the reader's line and column at construction.
 */
package unnamed;

final class LocatedParseException extends XmlParseException {

    LocatedParseException(XmlReader reader, String message, Exception cause) {
        super(message, cause, reader.line, reader.column);
    }
}
