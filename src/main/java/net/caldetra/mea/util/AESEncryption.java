/*
 * Encrypts and decrypts strings with AES using a Base64-encoded key, and generates such keys.
 * encodeString turns the text into UTF-8, Base64-encodes it, encrypts those bytes and
 * Base64-encodes the cipher output; decodeString undoes the same steps in reverse order.
 */
package net.caldetra.mea.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {

    private static AESEncryption sInstance;

    public static AESEncryption getInstance() {
        if (sInstance == null) {
            sInstance = new AESEncryption();
        }
        return sInstance;
    }

    private AESEncryption() {
    }

    @SuppressLint("TrulyRandom")
    private byte[] encodeData(final byte[] pData, final String pKey) {
        byte[] encodedBytes = null;
        try {
            // The key string is Base64-decoded to raw bytes, so a 128-bit key from generateAESKey
            // gives 16 bytes; plain "AES" uses the provider's default mode and padding, which
            // encrypt and decrypt both rely on.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Base64.decode(pKey, Base64.DEFAULT), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // Any failure here, such as a wrong key length, is swallowed and the method returns
            // null.
            encodedBytes = cipher.doFinal(pData);

        } catch (Exception e) {
        }
        return encodedBytes;
    }

    public String encodeString(String stringToEncode, String pKey) {
        String encrypted = null;
        try {
            byte[] data = Base64.encode(stringToEncode.getBytes("UTF-8"), Base64.DEFAULT);
            // A null result from encodeData makes the outer encoding throw inside this try, so the
            // method returns null.
            encrypted = Base64.encodeToString(getInstance().encodeData(data, pKey), Base64.DEFAULT);
        } catch (Exception e) {
        }
        return encrypted;
    }

    private byte[] decodeData(final byte[] pData, final String pKey) {
        byte[] decodedBytes = null;
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Base64.decode(pKey, Base64.DEFAULT), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            decodedBytes = cipher.doFinal(pData);

        } catch (Exception e) {
        }
        return decodedBytes;
    }

    public String decodeString(String stringToDecode, String pKey) {
        byte[] data = Base64.decode(stringToDecode, Base64.DEFAULT);
        // Unlike encodeString, nothing is caught here: a failed decryption yields null, and
        // decoding null throws.
        return new String(Base64.decode(decodeData(data, pKey), Base64.DEFAULT));
    }

    public String generateAESKey() {
        String key = null;

        try {

            SecureRandom secureRandom = java.security.SecureRandom.getInstance("SHA1PRNG");
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            // Produces a random 128-bit key, returned Base64-encoded, or null if key generation
            // fails.
            keyGenerator.init(128, secureRandom);
            SecretKey secretKey = keyGenerator.generateKey();
            key = Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT);

        } catch (Exception e) {
        }
        return key;
    }

}
