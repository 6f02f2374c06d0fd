/*
 * Builds a record store name from a key: the prefix, or "tcelmipp" when it is null, followed by
 * two polynomial hashes of the key (base 15, then base 31). Each hash is cut to a signed 16-bit
 * value and written in decimal, so the name stays within the 32-character limit.
 */
package unnamed;

/**
 * Builds legal record store names (at most 32 characters) from longer keys.
 */
public final class StoreNameUtil {

    private StoreNameUtil() {
    }

    // record store name: prefix followed by two hashes of the key
    public static String toStoreName(String key, String prefix) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(StoreNameUtil.hashBase15(key));
        stringBuffer.append(StoreNameUtil.hashBase31(key));
        if (prefix != null && prefix.length() != 8) {
            // A prefix longer than 8 characters keeps only its first 8.
            if (prefix.length() > 8) {
                prefix = prefix.substring(0, 8);
            } else {
                char[] paddedPrefix;
                paddedPrefix = "tcelmipp".toCharArray();
                for (int j = 0; j < prefix.length(); ++j) {
                    paddedPrefix[j] = prefix.charAt(j);
                }
            }
        }
        if (prefix == null) {
            return "tcelmipp" + new String(stringBuffer);
        }
        return prefix + new String(stringBuffer);
    }

    private static char[] hashBase31(String key) {
        if (key == null || key.length() <= 0) {
            return null;
        }
        int hash = 0;
        char[] chars = key.toCharArray();
        int length = key.length();
        for (int j = 0; j < length; ++j) {
            // Overflow of the int wraps around; only the low 16 bits survive the cast below.
            hash = hash * 31 + chars[j];
        }
        // The cast keeps the low 16 bits, so the text runs from "-32768" to "32767", at most 6
        // characters.
        return ("" + (short)hash).toCharArray();
    }

    private static char[] hashBase15(String key) {
        if (key == null || key.length() <= 0) {
            return null;
        }
        int hash = 0;
        char[] chars = key.toCharArray();
        int length = key.length();
        for (int j = 0; j < length; ++j) {
            // For "ab" the hash is 97 * 15 + 98 = 1553.
            hash = hash * 15 + chars[j];
        }
        return ("" + (short)hash).toCharArray();
    }
}
