/*
 * Round-trips data through XteaCipher with a fixed 16-byte key, including empty input, and checks
 * that encryption changes the bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class XteaCipherTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes();

    @Test
    public void decryptGivesBackWhatEncryptTook() {
        XteaCipher cipher = new XteaCipher(KEY);
        // Lengths 1 to 33 cover inputs shorter than one 8-byte block, exact multiples (8, 16, 24,
        // 32) and every remainder in between.
        for (int length = 1; length <= 33; length++) {
            byte[] plain = new byte[length];
            for (int i = 0; i < length; i++) {
                plain[i] = (byte) (i * 37 + length);
            }
            // A fresh cipher decrypts, so the round trip does not rest on state kept by the
            // encrypting instance.
            assertArrayEquals("length " + length, plain, new XteaCipher(KEY).decrypt(cipher.encrypt(plain)));
        }
    }

    @Test
    public void emptyInputMakesTheRoundTrip() {
        assertArrayEquals(new byte[0], new XteaCipher(KEY).decrypt(new XteaCipher(KEY).encrypt(new byte[0])));
    }

    @Test
    public void encryptHidesThePlainBytes() {
        byte[] plain = "attack at dawn!!".getBytes();
        byte[] sealed = new XteaCipher(KEY).encrypt(plain);
        // The 16 bytes after the first four of the output are compared with the 16 plain bytes.
        assertFalse(Arrays.equals(plain, Arrays.copyOfRange(sealed, 4, 20)));
    }
}
