/*
 * Stand-in for the product framework's CryptoUtil, which an OpManager / NetworkPlus install
 * supplies; it is not served by any registry. Only the member that DecryptUtil calls is here.
 * decrypt takes Base64 text of AES (ECB, PKCS5 padding) cipher bytes and decrypts it with the
 * hex key in the system property cryptoutil.key. The int is taken and not interpreted.
 * The build keeps this class out of site24x7utility.jar.
 */
package com.zoho.framework.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    public static String decrypt(String encrypted, int type) throws Exception {
        String hexKey = System.getProperty("cryptoutil.key");
        if (hexKey == null) {
            throw new IllegalStateException("System property cryptoutil.key (hex AES key) is not set");
        }
        byte[] key = new byte[hexKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(encrypted));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
