package com.bradarex.mobile.crypto;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores and loads keys and a shared IV in the directory 0xccff under the files directory.
 */
public class FileKeyStore {
    private static File keysDirectory = null;

    /**
     * Constructor for FileKeyStore
     *
     * @param context
     */
    public FileKeyStore(final Context context) throws CryptoOperationException {
        //TODO: Is this used elsewhere, why use hex 0xccff for the name?
        File directory = new File(context.getFilesDir(), "0xccff");
        if (!directory.exists()) {
            if (!directory.mkdir()) {
                throw new CryptoOperationException(
                        "Failed to create keys directory.");
            }
        }
        keysDirectory = directory;
    }

    /**
     * Reads the file with the given name
     *
     * @param fileName The filename
     * @return File content in bytes
     */
    private byte[] readKeyFile(String fileName) throws CryptoOperationException {
        try {
            File keyFile = new File(keysDirectory, fileName);
            byte[] fileBytes = new byte[(int) keyFile.length()];
            FileInputStream fileInput = new FileInputStream(keyFile);
            try {
                if (fileInput.read(fileBytes) == keyFile.length()) {
                    return fileBytes;
                }
            } finally {
                fileInput.close();
            }
            throw new CryptoOperationException("Failed to read file");
        } catch (FileNotFoundException ex) {
            throw new CryptoOperationException("UserKey file could not be opened", ex);
        } catch (IOException ex) {
            throw new CryptoOperationException("I/O Error while accessing userKey", ex);
        } catch (Exception ex) {
            throw new CryptoOperationException("load key", ex);
        }
    }

    /**
     * Writes the AesKeyParams to a file with the name userId
     *
     * @param params The AesKeyParams that should be written to the file
     */
    public void saveKeyFile(AesKeyParams params) throws CryptoOperationException {
        try {
            File keyFile = new File(keysDirectory, params.alias);
            FileOutputStream fileOutput = new FileOutputStream(keyFile);
            try {
                fileOutput.write(params.key.getEncoded());
            } finally {
                fileOutput.close();
            }
        } catch (FileNotFoundException ex) {
            throw new CryptoOperationException("UserKey file could not be opened", ex);
        } catch (IOException ex) {
            throw new CryptoOperationException("I/O Error while writing User Key", ex);
        } catch (Exception ex) {
            throw new CryptoOperationException("Save UserKey to file", ex);
        }
    }

    /**
     * Reads the AesKeyParams from the file with the name userId
     *
     * @param userId The userid of the key that you want to load
     * @return AesKeyParams read from file
     */
    public AesKeyParams loadKey(String userId) throws CryptoOperationException {
        byte[] bytes = readKeyFile(userId);
        SecretKeySpec key = new SecretKeySpec(bytes, "AES");
        return new AesKeyParams(key, getIv(), userId);
    }

    /**
     * Returns true if the key with filename userId exists
     *
     * @param userId The file name
     * @return true if file with userId exists
     */
    public boolean hasKeyFile(String userId) {
        File file = new File(keysDirectory, userId);
        return file.exists();
    }

    /**
     * Gets the IV used to initialize the Cipher
     *
     * @return IV
     */
    public IvParameterSpec getIv() throws CryptoOperationException {
        return new IvParameterSpec(readIvBytes());
    }

    /**
     * Reads the file containing the IV or creates it
     *
     * @return The IV as bytes
     */
    private static byte[] readIvBytes() throws CryptoOperationException {
        return IvFileHelper.readOrCreateIv(new File(keysDirectory, "cc5167b6-i2d9-v76f-8dfe-872ae57d605b"));
    }
}
