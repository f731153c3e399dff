/*
 * Produces SHA256withRSA signatures from a Base64-encoded PKCS#8 RSA private key and returns them
 * Base64-encoded. Both methods return "" on any failure, such as bad Base64, an unparsable key or
 * a missing algorithm, so callers must treat "" as an error.
 */
package org.cocos2dx.plugin;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSAUtils {
    private static final String KEY_ALGORITHM = "RSA";//加密算法RSA
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";//RSA签名算法


    public static String rsa256Sign(String content, String privateKey) {
        try {
            // getBytes() uses the platform default charset here, whereas rsa256SignExt always
            // encodes the content as UTF-8.
            byte[] dataBytes = content.getBytes();
            byte[] encodedKey = Base64.decode(privateKey.getBytes(), Base64.DEFAULT);

            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(encodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey priKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);

            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);

            signature.initSign(priKey);
            signature.update(dataBytes);

            byte[] signBytes = signature.sign();
            // Base64.DEFAULT inserts line breaks into long output and ends it with a newline, so
            // the returned text can span several lines.
            byte[] resultData = Base64.encode(signBytes, Base64.DEFAULT);
            return new String(resultData);
        } catch (Exception e) {
            return "";
        }
    }

    public static String rsa256SignExt(String content, String privateKey) {
        try {
            byte[] buffer = Base64.decode(privateKey, Base64.DEFAULT);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);

            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initSign(priKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));

            byte[] result = signature.sign();

            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {
            // Unlike rsa256Sign, the failure is logged before "" is returned.
            Log.w("RSAUtils", e.toString());
            return "";
        }
    }
}
