package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Static text helpers: URL encoding, splitting and XML unescaping.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * URL-encodes text for one path segment: the UTF-8 bytes of every character but letters,
     * digits and "-_.~" become %XX, so "a b/c" gives "a%20b%2Fc".
     */
    public static String encode(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) != -1) {
                out.append((char) c);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return out.toString();
    }

    /**
     * Appends the pieces of s between separators to out, skipping empty pieces: "a,b,,c," with ","
     * gives a, b and c. Text without the separator gives itself.
     */
    public static void split(String s, String separator, Vector out) {
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) != -1) {
            if (end > start) {
                out.addElement(s.substring(start, end));
            }
            start = end + separator.length();
        }
        if (start < s.length()) {
            out.addElement(s.substring(start));
        }
    }

    /**
     * Undoes XML escaping: &lt; &gt; &amp; &quot; &apos; and numeric references &#233; / &#xE9;.
     * An unknown or unterminated reference is kept as it is.
     */
    public static String unescape(String s) {
        int amp = s.indexOf('&');
        if (amp == -1) {
            return s;
        }
        StringBuffer out = new StringBuffer(s.substring(0, amp));
        for (int i = amp; i < s.length(); i++) {
            char c = s.charAt(i);
            int semi = s.indexOf(';', i);
            if (c != '&' || semi == -1) {
                out.append(c);
                continue;
            }
            String name = s.substring(i + 1, semi);
            String value = null;
            if (name.equals("lt")) {
                value = "<";
            } else if (name.equals("gt")) {
                value = ">";
            } else if (name.equals("amp")) {
                value = "&";
            } else if (name.equals("quot")) {
                value = "\"";
            } else if (name.equals("apos")) {
                value = "'";
            } else if (name.startsWith("#")) {
                try {
                    value = String.valueOf((char) (name.startsWith("#x") ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1))));
                } catch (NumberFormatException e) {
                }
            }
            if (value == null) {
                out.append(c);
            } else {
                out.append(value);
                i = semi;
            }
        }
        return out.toString();
    }
}
