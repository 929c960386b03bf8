package site24x7.utility;

import com.zoho.framework.utils.crypto.CryptoUtil;

public class DecryptUtil {
	public static void main(String[] oargs) throws Exception {
        String data[] = oargs;
        System.out.println( "Decrypted=" + CryptoUtil.decrypt(data[0], 2));
	}
}
