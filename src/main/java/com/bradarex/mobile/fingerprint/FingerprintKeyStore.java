/*
 * Prepares an AES/CBC/PKCS7 cipher backed by a key in the Android keystore that needs user
 * authentication. The constructor runs the steps in order: get the keystore, the key generator and
 * the cipher, generate the key under one alias, then init the cipher for encryption with that key.
 * Each step logs its failure and leaves a null field or a false flag instead of throwing. isReady
 * is true only when all five results are set, and getCipher exposes the cipher.
 */
package com.bradarex.mobile.fingerprint;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.bradarex.core.log.Log2;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintKeyStore
{
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;

    private boolean keyCreated;
    private boolean cipherReady;

    /**
     * If any step failed, for example the key was not generated, this returns false even though
     * the other fields are set.
     */
    public boolean isReady()
    {
        return keyStore != null &&
               keyGenerator != null &&
               cipher != null &&
               keyCreated &&
               cipherReady;
    }

    public Cipher getCipher()
    {
        return cipher;
    }

    public FingerprintKeyStore()
    {
        keyStore =     createKeyStore();
        keyGenerator = createKeyGenerator();
        cipher =       createCipher();

        // createKey and initCipher use the keystore, generator and cipher made just above, so the
        // order of these calls cannot change.
        keyCreated =   createKey();
        cipherReady =  initCipher();
    }

    private KeyStore createKeyStore()
    {
        KeyStore store = null;

        try
        {
            store = KeyStore.getInstance("AndroidKeyStore");
        }
        catch (KeyStoreException e)
        {
            Log2.errorWithThrowable("FPKeyStoreHelper", e);
        }

        return store;
    }

    private KeyGenerator createKeyGenerator()
    {
        KeyGenerator generator = null;

        try
        {
            generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e)
        {
            Log2.errorWithThrowable("FPKeyStoreHelper", e);
        }

        return generator;
    }

    private Cipher createCipher()
    {
        Cipher cipher = null;

        try
        {
            cipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            Log2.errorWithThrowable("FPKeyStoreHelper",
                e);
        }

        return cipher;
    }

    private boolean createKey()
    {
        boolean keyCreated = false;

        try
        {
            // The Android keystore must be loaded with a null parameter before use; this works as
            // a load, not as reading a file.
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                "finger_print_key",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                // Require the user to authenticate with a fingerprint to authorize every use
                // of the key
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
            keyGenerator.generateKey();
            keyCreated = true;
        }
        catch (NoSuchAlgorithmException |
            InvalidAlgorithmParameterException |
            CertificateException |
            IOException e)
        {
            Log2.errorWithThrowable("FPKeyStoreHelper", e);
        }

        return keyCreated;
    }

    private boolean initCipher()
    {
        boolean initialized;

        try
        {
            keyStore.load(null);
            // Reads back the key generated in createKey under the same alias; the keystore entry
            // has no password, so null is passed.
            SecretKey key = (SecretKey) keyStore.getKey("finger_print_key", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            initialized = true;
        }
        catch (Exception e)
        {
            Log2.errorWithThrowable("FPKeyStoreHelper", e);
            initialized = false;
        }

        return initialized;
    }
}
