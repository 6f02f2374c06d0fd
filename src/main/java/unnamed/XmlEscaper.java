package unnamed;

/**
 * Escapes text so it can be safely written to XML.
 */
public final class XmlEscaper {
    /**
     * Disposition of non-ASCII characters; bit 1 turns them into character references.
     */
    private static int nonAsciiFlags = 2;
    
    /**
     * Escapes the input string.  Whitespace is not changed.
     *
     * @param input the input string to escape
     * @param flags unused
     * @return the escaped string
     */
    public static String escape(final String input, final int flags) {
        // A null input throws NullPointerException here.
        final int length = input.length();
        final StringBuffer out = new StringBuffer(input.length());

        for (int i = 0; i < length; i += 1) {
            // get the next character
            final char c = input.charAt(i);

            // Apostrophes are copied unchanged, so escaped text placed in attributes needs double
            // quotes.
            switch (c) {
                // write out &gt;
                case '>':
                    out.append("&gt;");
                    break;

                // write out &lt;
                case '<':
                    out.append("&lt;");
                    break;

                // write out &amp;
                case '&':
                    out.append("&amp;");
                    break;

                // write out &quot;
                case '"':
                    out.append("&quot;");
                    break;

                default:
                    // With nonAsciiFlags at 2, 1 & 2 is 0, so characters of 128 and above are
                    // copied unchanged. Setting the low bit writes é as &#233;.
                    if ((c >= 128) && (1 & nonAsciiFlags) != 0) {
                        out.append("&#").append((int) c).append(";");
                    }
                    else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }
}
