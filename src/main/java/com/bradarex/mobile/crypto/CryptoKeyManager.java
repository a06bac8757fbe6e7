package com.bradarex.mobile.crypto;

import android.content.Context;
import android.util.Base64;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.data.access.UserTable;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mvvm.app.AppViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stores encryption key info in the database and encryption keys
 * for each user in files.
 */
public class CryptoKeyManager {
	private static final boolean debugMode = AppUtils.loggingEnabled;

	private DatabaseKeyStore databaseKeyStore;
	private static CryptoKeyManager instance = null;
	private final Context context;
	private final FileKeyStore fileKeyStore;
	private final RandomKeyGenerator keyGenerator;
	private IvParameterSpec iv;

	private final HashMap<String, AesKeyParams> keyCache = new HashMap<>();

    /**
     * Constructor for CryptoKeyManager
     *
     * @param context
     *            Application Context
     */
	public CryptoKeyManager(final Context context) throws CryptoException {
		if (instance != null) {
			throw new CryptoException("Crypto Key Manager has already been initialized");
		}
		instance = this;
		this.context = context;
		this.fileKeyStore = new FileKeyStore(context);
		this.keyGenerator = new RandomKeyGenerator();
	}

	public void init() throws CryptoException {
		this.iv = this.fileKeyStore.getIv();
	}

	/**
	 * Returns the static instance, throws
	 * CryptoOperationException if it was never
	 * initialized
	 * 
	 * @return The instance
	 */
	public static CryptoKeyManager getInstance() throws CryptoException {
		if (instance == null)
			throw new CryptoOperationException("Library hasn't been initialized yet");
		return instance;
	}

    /**
     * Create and/or load the key store that generates/stores keys in the key database table.
     * @throws Exception - if loading the key store fails
     */
	public void loadKeys() throws Exception {
		try {
            databaseKeyStore = new DatabaseKeyStore(context);

            //at this point the database is ready, verify IV in database and file match
            if (databaseKeyStore.isKeyDatabaseReady()) {
                verifyIv(iv);
            } else {
                //no IV in the database yet, save it there
                saveIv(iv);
            }

            if (!ServiceLocator2.getSettings().getBoolean("com.bradarex.mobile.cryptolibrary.cryptokeymanager", "android_load_key_success",  true)) {
                Log2.errorWithThrowable("CKM", new Exception("[AKS] Worked after failing to load AKS"));
            }
            ServiceLocator2.getSettings().putBoolean("com.bradarex.mobile.cryptolibrary.cryptokeymanager", "android_load_key_success", true);

        } catch (Exception ex) {
            ServiceLocator2.getSettings().putBoolean("com.bradarex.mobile.cryptolibrary.cryptokeymanager", "android_load_key_success", false);
            throw ex;
        }
	}

    /**
     * Take the cryptographic keys currently stored in flat files and store them in the
	 * database table.
     */
	public void upgradeUserKeys() {
		if (databaseKeyStore == null) {
			Log2.errorWithThrowable("CKM", new CryptoException("[AKS] Can't upgrade user keys because it failed to get AKS"));
		} else {
			//save all keys of all current users to database
			boolean failedToUpdate = false;
			for (UserTable.UserRecord user : DataManager.getSessionStore().getAllUsers()) {
				AesKeyParams key;
				try {
					key = fileKeyStore.loadKey(user.userId);
				} catch (CryptoException ex) {
					if (debugMode) {
						throw new RuntimeException("Failed to load the encryption key for user: " + user.userId);
					}
					Log2.errorWithThrowable("CKM", ex);
					failedToUpdate = true;
					continue;
				}
				try {
					saveToDatabase(key);
				} catch (CryptoException ex) {
					if (debugMode) {
						throw new RuntimeException("Failed to save encryption key for user: " + user.userId);
					}
					Log2.errorWithThrowable("CKM", ex);
					failedToUpdate = true;
				}
			}
			//record whether the upgrade failed
			//TODO: is there a wrapper for SharedPreferences?
			final String key = "upgrade_" + AppViewModel.getInstance().getVersionCode();
			databaseKeyStore.getPreferences().edit().putBoolean(key, failedToUpdate).apply();
			if (failedToUpdate) {
				Log2.errorWithThrowable("CKM", new CryptoException(key + " Failed to Upgrade"));
			}
		}
	}

	private AesKeyParams getOrLoadKey(String alias) throws CryptoException {
		AesKeyParams key = keyCache.get(alias);
		if (key == null) {
			key = fileKeyStore.loadKey(alias);
			verifyAgainstDatabase(key);
			keyCache.put(alias, key);
		}
		return key;
	}

	/**
	 * This is used for extra validation and throws an exception if debug is enabled
	 * @param key
	 * @throws CryptoException
	 */
	private void verifyAgainstDatabase(AesKeyParams key) throws CryptoException {
		if (databaseKeyStore == null) {
			return; //short circuit if keystore is not initialized
		}
		//check that the user key stored in the db matches the key in the file
		AesKeyParams keyFromDb;
		try {
			keyFromDb = databaseKeyStore.loadKey(key.alias);
		} catch (CryptoException ex) {
			if (debugMode)
				throw ex;
			Log2.error("CKM", "[AKS] Failed to load key from database", ex);
			return;
		}

		//verify all of the keys match
		if (!key.equals(keyFromDb)) {
			CryptoOperationException ex = new CryptoOperationException("key from database doesn't match key from file");
			if (debugMode)
				throw ex;
			Log2.errorWithThrowable("CKM", ex);
		}
	}

	/**
	 * This is used for extra validation and throws an exception if debug is enabled
	 * @param key
	 * @throws CryptoException
	 */
	private void saveToDatabase(AesKeyParams key) throws CryptoException {
		if (databaseKeyStore == null) {
			return; //short circuit if keystore is not initialized
		}
		try {
			databaseKeyStore.saveKey(key);
		} catch (CryptoOperationException ex) {
			if (debugMode)
				throw ex;
			Log2.error("CKM", "[AKS] Failed to save key to database", ex);
			return;
		}

		//check that the user key stored in the db matches the key in the file
		verifyAgainstDatabase(key);
	}


	/**
	 * This is used for extra validation and throws an exception if debug is enabled
	 * @param ivFromFile
	 * @throws CryptoException
	 */
	private void verifyIv(IvParameterSpec ivFromFile) throws CryptoException {
		if (databaseKeyStore == null) {
			return; //short circuit if keystore is not initialized
		}
		//check that the IV stored in the db matches the IV in the file
		IvParameterSpec ivFromDb;
		try {
			ivFromDb = databaseKeyStore.loadIv();
		} catch (CryptoException ex) {
			if (debugMode)
				throw ex;
			Log2.error("CKM", "[AKS] Failed to load IV from database", ex);
			return;
		}

		//verify the IVs match
		if (!Arrays.equals(ivFromFile.getIV(), ivFromDb.getIV())) {
			CryptoException ex = new CryptoException("IV from database doesn't match the one in the file");
			if (debugMode)
				throw ex;
			Log2.errorWithThrowable("CKM", ex);
		}
	}

	/**
	 * This is used for extra validation and throws an exception if debug is enabled
	 * @param ivFromFile
	 * @throws CryptoException
	 */
	private void saveIv(IvParameterSpec ivFromFile) throws CryptoException {
		if (databaseKeyStore == null) {
			return; //short circuit if keystore is not initialized
		}
		try {
			databaseKeyStore.saveIv(ivFromFile);
		} catch (CryptoException ex) {
			if (debugMode)
				throw ex;
			Log2.error("CKM", "[AKS] Failed to save IV to database", ex);
			return;
		}

		//check that the IV stored in the db matches the IV in the file
		verifyIv(ivFromFile);
	}

	/**
	 * Returns an initialized Cipher for the user with the given userId
	 * 
	 * @param encrypt
	 *            true -> Encrypting ; false -> Decrypting
	 * @param userId
	 *            The userId
	 * @return Initialized Cipher
	 */
	public Cipher getCipher(boolean encrypt, String userId)
			throws CryptoException {
		AesKeyParams key = getOrLoadKey(userId);
		return encrypt ? key.getEncryptCipher() : key.getDecryptCipher();
	}

	/**
	 * Encrypts a String using the user with the given userId's key and IV
	 * 
	 * @param input
	 *            The String to be encrypted
	 * @param userId
	 *            The userId
	 * @return The encrypted String
	 */
	public byte[] encrypt(String input, String userId)
			throws CryptoException {
		AesKeyParams key = getOrLoadKey(userId);
		Cipher cipher = key.getEncryptCipher();
		try {
			byte[] bytes = cipher.doFinal(input.getBytes());
			if (bytes != null)
				return bytes;
			throw new CryptoException("Could not encrypt String");
		} catch (IllegalBlockSizeException ex) {
			throw new CryptoException(
					"Data length provided does not match the cipher block size",
					ex);
		} catch (BadPaddingException ex) {
			throw new CryptoOperationException(
					"Key does not have correct padding", ex);
		}catch (Exception ex) {
            throw new CryptoException(ex);
        }
	}

	/**
	 * Verifies the round trip encrypt decrypt worked. It's important that the
	 * key info doesn't get corrupted on disk, because if it does we won't be
	 * able to decrypt.
	 * 
	 * @param input
	 * @param userId
	 * @return The base64 encoded and encrypted input
	 */
	public String encryptToBase64StringAndVerify(String input, String userId)
			throws CryptoException {
		String result = encodeBase64(encrypt(input, userId));
		if (!input.equals(decryptToString(result, userId)))
			throw new CryptoException("Failed to encrypt/decrypt");
		return result;
	}

	/**
	 * Decrypts a byte array using the user with the given userId's key and IV
	 * 
	 * @param bytes
	 *            The bytes to be Decrypted
	 * @param userId
	 *            The userId
	 * @return The decrypted String
	 */
	public String decrypt(byte[] bytes, String userId)
			throws CryptoException {
		AesKeyParams key = getOrLoadKey(userId);
		Cipher cipher = key.getDecryptCipher();
		try {
			return new String(cipher.doFinal(bytes));
		} catch (IllegalBlockSizeException ex) {
			throw new CryptoOperationException("Block size not supported", ex);
		} catch (BadPaddingException ex) {
			throw new CryptoOperationException("Padding method not supported",
					ex);
		} catch (Exception ex) {
            throw new CryptoException(ex);
        }
    }

	/**
	 * Same as decrypt, but instead of a byte array the input is a base64
	 * encoded String
	 * 
	 * @param base64
	 *            The base64 encoded String to be decrypted
	 * @param userId
	 *            The userId
	 * @return The decrypted String
	 */
	public String decryptToString(String base64, String userId)
			throws CryptoException {
		String result = decrypt(decodeBase64(base64), userId);
		if (result != null)
			return result;
		throw new CryptoException("Could not decrypt String");
	}







	/**
	 * Decodes the base64 input String
	 * 
	 * @param input
	 *            The input String
	 * @return Decoded Bytes
	 */
	private static byte[] decodeBase64(String input) {
		return Base64.decode(input, Base64.URL_SAFE | Base64.NO_WRAP);
	}

	/**
	 * Encodes the input bytes to base64
	 * 
	 * @param input
	 *            The input bytes
	 * @return The encoded String
	 */
	private static String encodeBase64(byte[] input) {
		return Base64.encodeToString(input, Base64.URL_SAFE | Base64.NO_WRAP);
	}

	/**
	 * Creates a new Key for the user with the given userId
	 * 
	 * @param userId
	 *            The userId
	 */
	public void createKey(String userId) throws CryptoException {
		SecretKey key = keyGenerator.generateKey();
		AesKeyParams stored = new AesKeyParams(key, iv, userId);
		fileKeyStore.saveKeyFile(stored);
		saveToDatabase(stored);
	}

	/**
	 * Returns true if the user with the given userId has a key
	 * 
	 * @param userId
	 *            The userId
	 * @return true if the user with the given userId has a key
	 */
	public boolean hasKey(String userId) {
		return fileKeyStore.hasKeyFile(userId);
	}
}
