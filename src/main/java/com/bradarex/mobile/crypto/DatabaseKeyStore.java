/*
 * Keeps each user's AES key in a database table, encrypted with an RSA master key from the Android
 * KeyStore, along with the shared IV stored as raw bytes. The constructor loads the platform key
 * store, initializes the StoredCryptoKey table on the writable database and then creates or loads
 * the master key, so saveKey and loadKey only work on a fully constructed instance. A flag in the
 * "DatabaseUserKeyStore" preferences records that the master key has been created.
 */
package com.bradarex.mobile.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradarex.mobile.data.access.StoredCryptoKey;
import com.bradarex.mobile.data.access.SyncMapDatabaseHelper;

import java.security.KeyStore;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DatabaseKeyStore {
	private KeyStoreRsa masterKey = null;
	private final Context context;
	private final KeyStore keyStore;

	public DatabaseKeyStore(Context context) throws CryptoException {
		this.context = context;

		//initialize Android KeyStore
		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			StoredCryptoKey.initialize(SyncMapDatabaseHelper.getInstance(context).getWritableDatabase());
		} catch (Exception e) {
			throw new CryptoException(e);
		}

		//initialize master key, used to encrypt and decrypt all keys
		initMasterKey();
	}

	private void initMasterKey() throws CryptoException {
		//if this is the first run then create the master key else load it
		SharedPreferences prefs = getPreferences();
		final String wasMasterCreatedPreference = "wasMasterCreated";
		// The flag is written only after create returns, so if create throws, the next
		// construction tries to create the key again.
		if (prefs.getBoolean(wasMasterCreatedPreference, false)) {
			masterKey = KeyStoreRsa.load(context);
		} else {
			masterKey = KeyStoreRsa.create(context);
			prefs.edit().putBoolean(wasMasterCreatedPreference, true).apply();
		}
	}

	public SharedPreferences getPreferences() {
		//TODO: Is this a wrapper for SharedPreferences?
		return context.getSharedPreferences("DatabaseUserKeyStore", Context.MODE_PRIVATE);
	}

	public void saveKey(AesKeyParams key) throws CryptoException {
		try {
			// Only the encrypted raw key bytes are stored under the alias; the IV is kept
			// separately through saveIv.
			byte[] keyBytes = key.key.getEncoded();
			byte[] encrypted = masterKey.encrypt(keyBytes);
			StoredCryptoKey.getInstance().storeKey(key.alias, encrypted);
		} catch (Exception e) {
			throw new CryptoException("Failed to encrypt user key", e);
		}
	}

	public AesKeyParams loadKey(String userId) throws CryptoException {
		try {
			byte[] encrypted = StoredCryptoKey.getInstance().getKey(userId);
			byte[] decrypted = masterKey.decrypt(encrypted);
			SecretKeySpec aesKey = new SecretKeySpec(decrypted, "AES");
			// Pairs the decrypted key bytes with the IV stored in the database; any exception
			// along the way comes out as CryptoOperationException.
			return new AesKeyParams(aesKey, loadIv(), userId);
		} catch (Exception e) {
			throw new CryptoOperationException("Failed to load user key", e);
		}
	}

	public IvParameterSpec loadIv() throws CryptoException {
                byte[] ivBytes = StoredCryptoKey.getInstance().getIvParameter();
                return new IvParameterSpec(ivBytes);
        }

	public boolean isKeyDatabaseReady() throws CryptoException {
		// The key table counts as ready once an IV has been stored, which is what decides between
		// verifying and saving the IV when keys are loaded.
		return StoredCryptoKey.getInstance().hasIvParameter();
	}
	
	public void saveIv(final IvParameterSpec iv) throws CryptoException {
		StoredCryptoKey.getInstance().storeIvParameter(iv.getIV());
	}
}
