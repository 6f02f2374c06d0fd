/*
 * Encrypts and decrypts byte arrays by mixing pairs of 32-bit words over 32 rounds under a
 * four-word key, with a length word in front so that the padding can be dropped. encrypt packs the
 * data big-endian after the length word, mixes each pair in place and unpacks every word; decrypt
 * reverses these steps and cuts its output at the stored length. Two static text helpers for
 * truncating labels and formatting durations stand apart from the cipher.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class XteaCipher {
    /**
     * Four 32-bit key words, set only by the byte-array constructor.
     */
    private int[] key;

    public XteaCipher(byte[] keyBytes) {
        this.key = new int[4];
        if (keyBytes == null) {
            throw new RuntimeException("Null key");
        }
        if (keyBytes.length < 16) {
            throw new RuntimeException("Key must be at least 16 bytes long");
        }
        // Each word takes four key bytes in little-endian order, so byte 0 is the lowest byte of
        // key[0]; bytes beyond the sixteenth are ignored.
        int pos = 0;
        for (int i = 0; i < 4; ++i) {
            this.key[i] = (keyBytes[pos++] & 0xFF) | ((keyBytes[pos++] & 0xFF) << 8) | ((keyBytes[pos++] & 0xFF) << 16) | ((keyBytes[pos++] & 0xFF) << 24);
        }
    }

    public final byte[] encrypt(byte[] data) {
        // One length word plus two words per 8-byte block, rounded up: 5 bytes give 1 block, 3
        // words and 12 output bytes, and 16 bytes give 2 blocks, 5 words and 20 bytes. Unfilled
        // tail bytes stay zero from the new array.
        int[] buffer = new int[(data.length / 8 + (data.length % 8 == 0 ? 0 : 1)) * 2 + 1];
        // the first word keeps the plain length so decrypt can drop the padding
        buffer[0] = data.length;
        XteaCipher.bytesToInts(data, buffer, 1);
        // The block loop starts at index 1, so word 0 stays as written, and decrypt reads it back
        // unchanged.
        XteaCipher.encrypt(buffer, this);
        // buffer.length << 2 is the byte count of all the words, so the output is a multiple of 4
        // and includes the padding.
        return XteaCipher.intsToBytes(buffer, 0, buffer.length << 2);
    }

    public final byte[] decrypt(byte[] data) {
        // The input is expected to be what encrypt produced: four bytes per word, with the length
        // word first.
        int[] buffer = new int[data.length / 4];
        XteaCipher.bytesToInts(data, buffer, 0);
        XteaCipher.decrypt(buffer, this);
        // buffer[0] holds the original length, so only that many bytes after word 0 are returned
        // and the padding is dropped.
        return XteaCipher.intsToBytes(buffer, 1, buffer[0]);
    }

    /**
     * Packs bytes big-endian into consecutive words starting at index, so the first byte of each
     * group of four lands in the top 8 bits. Each word is zeroed before its bits are ORed in.
     */
    private static void bytesToInts(byte[] src, int[] dst, int index) {
        int pos = 0;
        int shift = 24;
        // Empty src with index at the end (encrypt of no bytes) has nothing to clear.
        if (index < dst.length) dst[index] = 0;
        while (pos < src.length) {
            dst[index] |= (src[pos++] & 0xFF) << shift;
            if (shift == 0) {
                shift = 24;
                ++index;
                if (index >= dst.length) continue;
                dst[index] = 0;
                continue;
            }
            shift -= 8;
        }
    }

    /**
     * Unpacks count bytes big-endian, starting at word start. count need not be a multiple of 4; a
     * last partial word yields only its high bytes.
     */
    private static byte[] intsToBytes(int[] values, int start, int count) {
        byte[] result = new byte[count];
        int valueIndex = start;
        int byteIndex = 0;
        for (int i = 0; i < count; ++i) {
            result[i] = (byte)(values[valueIndex] >> 24 - (byteIndex << 3));
            ++byteIndex;
            if (byteIndex != 4) continue;
            byteIndex = 0;
            ++valueIndex;
        }
        return result;
    }

    /**
     * Mixes each pair (values[i], values[i+1]) for i = 1, 3, 5 and so on, so the array length must
     * be odd for every pair to be complete, as encrypt sizes it. Before each of the 32 rounds, sum
     * grows by the round constant, and each half is then updated from the other half with two of
     * the key words.
     */
    private static void encrypt(int[] values, XteaCipher k) {
        int sum;
        for (int i = 1; i < values.length; i += 2) {
            int rounds = 32;
            int y = values[i];
            int z = values[i + 1];
            int delta = -1640531527;
            sum = 0;
            while (rounds-- > 0) {
                sum += delta;
                y += (((z << 4) + k.key[0]) ^ z) + (sum ^ (z >>> 5)) + k.key[1];
                z += (((y << 4) + k.key[2]) ^ y) + (sum ^ (y >>> 5)) + k.key[3];
            }
            values[i] = y;
            values[i + 1] = z;
        }
    }

    private static void decrypt(int[] buffer, XteaCipher k) {
        int sum;
        for (int i = 1; i < buffer.length; i += 2) {
            int rounds = 32;
            int y = buffer[i];
            int z = buffer[i + 1];
            int delta = -1640531527;
            // Shifting the constant left by 5 multiplies it by 32 in 32-bit arithmetic, which is
            // the sum encrypt reaches after 32 rounds. Undoing the halves in reverse order and
            // subtracting the constant afterwards replays encrypt's rounds backwards.
            sum = delta << 5;
            while (rounds-- > 0) {
                z -= (((y << 4) + k.key[2]) ^ y) + (sum ^ (y >>> 5)) + k.key[3];
                y -= (((z << 4) + k.key[0]) ^ z) + (sum ^ (z >>> 5)) + k.key[1];
                sum -= delta;
            }
            buffer[i] = y;
            buffer[i + 1] = z;
        }
    }

    public XteaCipher() {
    }

    /**
     * Returns the string as is when it is narrower than maxWidth. Otherwise it returns the
     * shortest prefix whose width plus four dot widths exceeds maxWidth, followed by two dots:
     * with a dot width of 3 and maxWidth 40, that is the first prefix wider than 28. If every
     * shorter prefix still fits, the whole string is returned. Null or empty input gives two dots.
     */
    public static String truncateToWidth(String original, Font labelFont, int maxWidth) {
        if (original != null && original.length() > 0) {
            int stringLength = original.length();
            int dotWidth = labelFont.charWidth('.');
            char[] originalChars = original.toCharArray();
            int totalWidth = labelFont.charsWidth(originalChars, 0, stringLength);
            if (totalWidth < maxWidth) {
                return original;
            }
            for (int i = 0; i < stringLength; ++i) {
                int currentWidth = labelFont.charsWidth(originalChars, 0, i);
                if ((currentWidth += dotWidth << 2) <= maxWidth) continue;
                return new StringBuffer().append(new String(originalChars, 0, i)).append("..").toString();
            }
        } else {
            return "..";
        }
        return original;
    }

    /**
     * Returns null for null or empty input or on any exception. Seconds come from the text after
     * the last character with code 44 (the whole string if there is none); when that text does not
     * parse, it is kept raw and no carry happens. Example: a 5-character input whose tail parses
     * to 75 starts at 5/3 = 1 minute and ends as 2 minutes 15 seconds, so it gives 2:15.
     */
    public static String formatDuration(String duration, boolean showHours) {
        int totalMinutes;
        if (duration == null || duration.length() <= 0) {
            return null;
        }
        try {
            totalMinutes = duration.length() / 3;
            String secondsText = duration.substring(duration.lastIndexOf(44) + 1);
            int seconds = -1;
            try {
                seconds = Integer.parseInt(secondsText);
            }
            catch (Exception exception) {
            }
            // Whole minutes are carried. For example, 75 seconds becomes 1 minute and 15 seconds.
            if (seconds >= 60) {
                totalMinutes += seconds / 60;
                seconds %= 60;
            }
            // A parsed value below 10 is padded to two digits, so 7 becomes 07; -1 marks a failed
            // parse.
            if (seconds != -1) {
                if (seconds < 10) {
                    secondsText = new StringBuffer().append("0").append(seconds).toString();
                } else {
                    secondsText = new StringBuffer().append("").append(seconds).toString();
                }
            }
            if (!showHours) return new StringBuffer().append(totalMinutes).append(":").append(secondsText).toString();
            // With showHours, 135 minutes gives 2hr 15min and the seconds are dropped; a total
            // under an hour gives minutes and seconds, such as 45min 07sec.
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;
            return hours > 0 ? new StringBuffer().append(hours).append("hr ").append(minutes).append("min").toString() : new StringBuffer().append(minutes).append("min ").append(secondsText).append("sec").toString();
        }
        catch (Exception exception) {
        }
        return null;
    }
}
