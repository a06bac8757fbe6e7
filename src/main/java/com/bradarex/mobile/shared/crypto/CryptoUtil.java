/*
 * Creates random 128-bit AES keys, converts bytes to and from uppercase hex, and hides a 16-byte
 * key at offset 29 of a 64-byte block of random key bytes. getDeviceKey reads the stored block
 * from RawKeyStore and unwraps it, so that block must have the layout wrapKeys builds.
 */
package com.bradarex.mobile.shared.crypto;

import android.content.Context;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.RawKeyStore;

import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@Deprecated
public class CryptoUtil {
    
    public static byte[] getDeviceKey(final Context context) {
        byte[] t = RawKeyStore.getRawKey(context);
        
        return unwrapKeys(t);
    }
    
    
    public static byte[] generateKey() throws Exception {
        final KeyGenerator keygen = KeyGenerator.getInstance("AES");
        final SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.nextInt();
        random.nextInt();
        keygen.init(128, random);
        SecretKey key = keygen.generateKey();
        return key.getEncoded();
    }
    
    public static byte[] hexToBytes(final String hex) {
        // Halving the length drops an odd trailing digit, so "0A1" gives one byte, 0x0A. Each pair
        // is parsed in base 16 and then narrowed, so "FF" parses as 255 and is stored as -1. A
        // non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[(hex.length()/2)];
        for(int i = 0; i < bytes.length; i++) {
            bytes[i] = Integer.valueOf(hex.substring(i*2, (i*2)+2), 16).byteValue();
        }
        return bytes;
    }
    
    public static String bytesToHex(final byte[] data) {
        if(data == null) {
            return "";
        }
        final StringBuffer sb = new StringBuffer(data.length * 2);
        for(int i = 0; i < data.length; i++) {
            CryptoUtil.appendHexByte(sb, data[i]);
        }
        return sb.toString();	
    }
    
    private static void appendHexByte(final StringBuffer sb, final byte b) {
        final String h = "0123456789ABCDEF";
        // The mask after the shift removes sign extension. For b = -1, b>>4 is still -1, and &0x0f
        // turns it into 15, so 0xFF prints as "FF".
        sb.append(h.charAt((b>>4)&0x0f)).append(h.charAt(b&0x0f));
    }
    
    public static void copyBytes(final byte[] src, final byte[] dest, 
            final int srcOffset, final int destOffset, final int size) {
        // There are no bounds checks here. A range past either array throws
        // ArrayIndexOutOfBoundsException after the earlier bytes have already been written.
        for(int i = srcOffset, j = destOffset; i < srcOffset + size; i++, j++) {
            dest[j] = src[i];
        }
    }
    
    /**
     * Hides the key at offset 29 among randomly generated keys.
     */
    public static byte[] wrapKeys(byte[] key) {
        byte keyStore[] = new byte[key.length * 4];
        
        try {
            byte k1[] = generateKey();
            byte k2[] = generateKey();
            byte k3[] = generateKey();
            byte k4[] = generateKey();
    
            CryptoUtil.copyBytes(k1, keyStore, 0, key.length * 0, 16);
            CryptoUtil.copyBytes(k2, keyStore, 0, key.length * 1, 16);
            CryptoUtil.copyBytes(k3, keyStore, 0, key.length * 2, 16);
            CryptoUtil.copyBytes(k4, keyStore, 0, key.length * 3, 16);
        } catch(Exception e) {
        	Log2.errorWithThrowable("CRYPT", e);
        }
        try {
            // For a 16-byte key the block is 64 bytes. The random keys fill 0-15, 16-31, 32-47 and
            // 48-63, and then the key overwrites bytes 29 to 44, across the second and third
            // slots. If a random key fails, this copy still runs and the unfilled slots stay zero.
            CryptoUtil.copyBytes(key, keyStore, 0, 29, 16);
        } catch(Exception e) {
        	Log2.errorWithThrowable("CRYPT", e);
        }
        
        return keyStore;
    }
    
    /**
     * Extracts the 16-byte key stored at offset 29.
     */
    public static byte[] unwrapKeys(byte[] key) {
        byte finalKey[] = new byte[16];
        
        // The input must hold at least 45 bytes, or copyBytes throws.
        CryptoUtil.copyBytes(key, finalKey, 29, 0, finalKey.length);

        return finalKey;
    }
}
