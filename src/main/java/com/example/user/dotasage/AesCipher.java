/*
 * Wraps AES in CBC mode with PKCS7 padding, using the SHA-256 digest of a passphrase string as the
 * 256-bit key and a caller-supplied IV. The constructor builds the key and IV specs and obtains
 * one encrypt Cipher and one decrypt Cipher. It then calls initCiphers, which must run before any
 * doFinal. Text is encrypted to a ';'-separated list of signed decimal byte values and decrypted
 * back from that format. The encrypt and decrypt methods hold one shared lock. On failure they
 * return the string "0", or null for byte decryption, instead of throwing.
 */
package com.example.user.dotasage;

import android.util.Log;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    SecretKey secretKey;
    byte[] iv  = null;
    byte[] keyBytes = null;
    IvParameterSpec ivSpec;
    Object lock = new Object();
    Cipher encryptCipher;
    Cipher decryptCipher;

    public AesCipher(String s, byte[] initializationVector)
    {
        iv = initializationVector;
        // The 32-byte digest becomes the AES key, so any passphrase gives a 256-bit key. If
        // hashing fails the digest is null and SecretKeySpec throws.
        keyBytes = sha256(s,32);
        secretKey = new SecretKeySpec(keyBytes, "AES");
        ivSpec = new IvParameterSpec(iv);
        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (Exception e) {
            Log.e("err", e.getMessage());
        }
        try {
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (Exception e) {
            Log.e("err", e.getMessage());
        }
        initCiphers();
    }

    public static byte[] sha256(String s, int keylength) {
        byte[] result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(s.getBytes("UTF-8"));
            result = digest.digest();
        }
        catch (Exception e)
        {

        }
        return result;
    }

    // Output is the encrypted bytes as signed decimal values separated by ';'
    public String encryptToString(String data) {
        synchronized (lock) {
            try {
                StringBuilder encoded = new StringBuilder();
                byte[] result = encryptCipher.doFinal(data.getBytes("UTF-8"));
                for (int i = 0; i < result.length; i++) {
                    // Byte.toString gives signed values, for example 0xF0 becomes -16, which
                    // decryptFromString reads back with Byte.parseByte.
                    encoded.append(Byte.toString(result[i]) + ";");
                }
                // Drops the trailing ';' separator. An empty result stays an empty string.
                if (encoded.length() != 0)
                    encoded.setLength(encoded.length()-1);
                return encoded.toString();
            }
            catch (Exception e) {

            }
            return "0";
        }
    }

    public byte[] decryptBytes(byte[] data) {
        synchronized (lock)
        {
            try {
                // doFinal resets the cipher to its initialized state, so each call reuses the same
                // key and IV.
                return decryptCipher.doFinal(data);
            }
            catch (Exception e) {
                Log.e("err", e.getMessage());
            }
            return null;
        }
    }

    public void initCiphers()
    {
        try {
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        }
        catch (Exception e) {
            Log.e("err", e.getMessage());
        }
    }

    public String decryptFromString(String data) {

        synchronized (lock) {
            try {
                // Reverses encryptToString's format. A non-numeric or out-of-range value makes
                // parseByte throw, and the method then returns "0".
                String[] values = data.split(";");
                byte[] dataBytes = new byte[values.length];
                for (int i = 0; i < values.length; i++) {
                    dataBytes[i] = Byte.parseByte(values[i]);
                }
                byte[] result = decryptCipher.doFinal(dataBytes);
                return new String(result, "UTF-8");
            } catch (Exception e) {

            }
            return "0";
        }
    }




}
