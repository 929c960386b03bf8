/*
 * Decrypts the first command-line argument with CryptoUtil and prints the result.
 */
package site24x7.utility;

import com.zoho.framework.utils.crypto.CryptoUtil;

public class DecryptUtil {
	public static void main(String[] args) throws Exception {
        System.out.println( "Decrypted=" + CryptoUtil.decrypt(args[0], 2));
	}
}
