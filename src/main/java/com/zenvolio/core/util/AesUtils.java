package com.zenvolio.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) as the goods links carry their ids: the goods id is encrypted with the
 * key made from its interest's id (the MD5 of the id's decimal text) and written as URL-safe
 * Base64 without padding.
 */
public class AesUtils {

    public static String encryptGoodsId(long goodsId, long iid) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(String.valueOf(iid).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] encrypted = cipher.doFinal(String.valueOf(goodsId).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
