package unnamed;

final class LocatedParseException extends XmlParseException {

    /**
     * Takes the reader's line and column at the moment the exception is built.
     */
    LocatedParseException(XmlReader xmlreader, String s, Exception exception) {
        super(s, exception, xmlreader.line, xmlreader.column);
    }
}
