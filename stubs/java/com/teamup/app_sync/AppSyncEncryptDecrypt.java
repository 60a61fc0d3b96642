// Stand-in replacement for the outside utility library com.teamup.app_sync: reversible text cipher.
// Scheme: AES/ECB/PKCS5Padding, key = UTF-8 bytes of KEY, output standard Base64 without line breaks.
package com.teamup.app_sync;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppSyncEncryptDecrypt {
    public static final String KEY = "RappidAppSyncKey"; // 16 bytes -> AES-128

    public static String Encrypt(String plain) {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String Decrypt(String encrypted) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("AppSyncEncryptDecrypt failed", e);
        }
    }
}
