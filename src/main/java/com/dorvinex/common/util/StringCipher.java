/*
 * Encrypts strings to Base64 text and back with a password-based key. The constructor derives one
 * key from the passphrase and sets up an encrypt and a decrypt cipher with the same salt and
 * iteration count. Text from encrypt therefore decrypts only on an instance built from the same
 * passphrase, and failures in either direction return null.
 */
package com.dorvinex.common.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class StringCipher {

    Cipher encryptCipher, decryptCipher;

    /**
     * Salt and iteration count are fixed, so one passphrase always gives the same key and the same
     * plaintext always gives the same ciphertext. Setup exceptions are caught without being
     * reported.
     */
    public StringCipher(String passPhrase) {
        byte[] salt = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00};
        int iterationCount = 50;

        try {
            KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, iterationCount);
            SecretKey
                    key = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
                    .generateSecret(keySpec);
            encryptCipher = Cipher.getInstance(key.getAlgorithm());
            decryptCipher = Cipher.getInstance(key.getAlgorithm());
            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (InvalidAlgorithmParameterException e) {
        } catch (InvalidKeySpecException e) {
        } catch (NoSuchPaddingException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        }
    }

    public String decrypt(String base64) {
        try {
            // Decode base64 and decrypt
            byte[] enc = Base64.decode(base64, Base64.DEFAULT);
            // A wrong passphrase usually surfaces here as a BadPaddingException, which makes the
            // method return null.
            byte[] dec = decryptCipher.doFinal(enc);
            return new String(dec, "UTF8");
        } catch (BadPaddingException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (UnsupportedEncodingException e) {

        }
        return null;
    }

    /**
     * Base64.DEFAULT wraps lines and ends the text with a newline, and Base64.decode in decrypt
     * accepts that form. Any exception, including one from a null input, gives null.
     */
    public String encrypt(String str) {
        try {
            // Encode the string into bytes using utf-8
            byte[] utf8 = str.getBytes("UTF8");

            // Encrypt
            byte[] enc = encryptCipher.doFinal(utf8);
            // Encode bytes to base64 to get a string
            return Base64.encodeToString(enc, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return null;
    }
}
