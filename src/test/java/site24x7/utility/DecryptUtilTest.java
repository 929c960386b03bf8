/*
 * Encrypts a known text with AES/ECB/PKCS5Padding and a sixteen-byte key, then passes its Base64
 * form to DecryptUtil.main. The same key goes in the system property cryptoutil.key, which
 * CryptoUtil.decrypt reads. System.out is captured to check the printed result.
 */
package site24x7.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class DecryptUtilTest {

    @Test
    void printsTheDecryptedText() throws Exception {
        // The hex key must name the same bytes that the loop builds, or the round trip would not
        // give back the text.
        String hexKey = "000102030405060708090a0b0c0d0e0f";
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) i;
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("opm-db-password".getBytes(StandardCharsets.UTF_8)));

        System.setProperty("cryptoutil.key", hexKey);
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush true makes println reach the buffer without an explicit flush.
        System.setOut(new PrintStream(printed, true));
        try {
            DecryptUtil.main(new String[] { encrypted });
        } finally {
            // Restored in finally, so a throwing main does not leave System.out redirected for
            // later tests.
            System.setOut(console);
        }
        // trim drops the line separator that println adds.
        assertEquals("Decrypted=opm-db-password", printed.toString().trim());
    }
}
