/*
 * Bundles an AES key, its IV and an alias, and builds AES/CBC/PKCS5Padding ciphers from them for
 * encryption or decryption. Each cipher request makes a new Cipher initialised with the same key
 * and IV. Any setup failure is wrapped in CryptoOperationException.
 */
package com.bradarex.mobile.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * An AES key together with its initialization vector and alias
 */
public class AesKeyParams {

	public final Key key;
	public final IvParameterSpec iv;
	public final String alias;

	public AesKeyParams(Key key, IvParameterSpec iv, String alias) {
		this.key = key;
		this.iv = iv;
		this.alias = alias;
	}

	public Cipher getEncryptCipher() throws CryptoOperationException {
		return getCipher(true);
	}

	public Cipher getDecryptCipher() throws CryptoOperationException {
		return getCipher(false);
	}

	private Cipher getCipher(boolean forEncrypt)
			throws CryptoOperationException {
		try {
			// A new Cipher is built on every call. The four checked setup exceptions become one
			// CryptoOperationException, whose constructor upper-cases the message.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			int mode = forEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			cipher.init(mode, key, iv);
			return cipher;
		} catch (NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidAlgorithmParameterException | InvalidKeyException e) {
			throw new CryptoOperationException("getCipher", e);
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if (o instanceof AesKeyParams) {
			AesKeyParams odata = (AesKeyParams) o;
			// Compares by content: the alias, the raw IV bytes and the encoded key bytes. Two
			// separately built key objects holding the same material therefore compare equal.
			equals = alias.equals(odata.alias)
					&& Arrays.equals(iv.getIV(), odata.iv.getIV())
					&& Arrays.equals(key.getEncoded(), odata.key.getEncoded());
		}
		return equals;
	}
}
