/*
 * Wraps an RSA key pair kept under one fixed alias in the AndroidKeyStore and uses it for
 * RSA/ECB/PKCS1Padding encryption and decryption. create generates a 2048-bit pair with a
 * certificate valid for 25 years, then calls load, which reads the entry back by alias and builds
 * the instance from its private key and its certificate's public key. encrypt can also take a
 * public key supplied by the caller, while decrypt always uses the stored private key through a
 * cipher cached on the instance.
 */
package com.bradarex.mobile.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Manages the RSA key pair kept in the AndroidKeyStore
 */
public class KeyStoreRsa {

	/**
	 * The key store alias used by every generation and load; changing it makes load miss pairs
	 * already stored under the previous alias.
	 */
	private static final String ALIAS_NAME = "ShareFile-4.6";

	private final KeyPair keyPair;
	private final Context context;

	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	private KeyStoreRsa(Context context, KeyPair keyPair) {
		this.context = context;
		this.keyPair = keyPair;
	}

	public byte[] encrypt(byte[] decryptedBytes)
			throws GeneralSecurityException {
		return encrypt(decryptedBytes, keyPair.getPublic());
	}

	/**
	 * Encrypts with the given public key rather than the stored one. PKCS#1 v1.5 padding limits
	 * the input to the key size in bytes minus 11, e.g. 245 bytes for a 2048-bit key.
	 */
	public byte[] encrypt(byte[] decryptedBytes, PublicKey key)
			throws GeneralSecurityException {
		Cipher cipher = getEncryptCipher(key);
		return cipher.doFinal(decryptedBytes);
	}

	public byte[] decrypt(byte[] encryptedBytes)
			throws GeneralSecurityException {
		Cipher cipher = getDecryptCipher();
		return cipher.doFinal(encryptedBytes);
	}

	@SuppressLint("GetInstance")
	private Cipher getEncryptCipher(PublicKey key)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException {
		// The encrypt cipher is created for each call, not cached
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher;
	}

	@SuppressLint("GetInstance")
	private Cipher getDecryptCipher() throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException {
		// Built on first use and then reused for every later decrypt on this instance.
		if (decryptCipher == null) {
			decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			PrivateKey key = keyPair.getPrivate();
			decryptCipher.init(Cipher.DECRYPT_MODE, key);
		}

		return decryptCipher;
	}

	public static KeyStoreRsa create(Context context)
			throws CryptoOperationException {
		try {
			// Generation stores the pair under the alias inside the AndroidKeyStore, so the
			// instance is then built by reading it back through load.
			KeyPair keyPair = generateKeyPair(context);
			if (keyPair == null) {
				throw new CryptoException(
						"Unable to install master key for AndroidKeyStore");
			}
			return load(context);
		} catch (NoSuchAlgorithmException | CryptoException
				| InvalidAlgorithmParameterException
				| NoSuchProviderException e) {
			// CryptoExceptions from load, and from the null-pair check, are wrapped once more as
			// CryptoOperationException.
			throw new CryptoOperationException("Create RSA", e);
		}
	}

	private static KeyPair generateKeyPair(Context context)
			throws NoSuchAlgorithmException, NoSuchProviderException,
			InvalidAlgorithmParameterException {

		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		// The certificate is valid from now until the same instant 25 years later.
		end.add(Calendar.YEAR, 25);

		@SuppressWarnings("deprecation")
		KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
				.setAlias(ALIAS_NAME).setKeySize(2048)
				.setSubject(new X500Principal(String.format(
						"CN=%s, OU=%s", "ExampleAppKSCertificate",
						"ExampleApp")))
				.setSerialNumber(BigInteger.ONE).setStartDate(start.getTime())
				.setEndDate(end.getTime()).build();

		// With the AndroidKeyStore provider, generateKeyPair keeps the pair in the key store under
		// the spec's alias, as well as returning it.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA",
				"AndroidKeyStore");
		kpg.initialize(spec);
		return kpg.generateKeyPair();
	}

	public static KeyStoreRsa load(Context context) throws CryptoException {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			// AndroidKeyStore is loaded without an input stream; load(null) only makes it ready
			// for reading.
			keyStore.load(null);

			PrivateKey privateKey;
			PublicKey publicKey;
			// A missing alias, or an entry that is not a private key entry, fails with
			// CryptoOperationException rather than generating a new pair.
			if (keyStore.containsAlias(ALIAS_NAME)) {

				KeyStore.Entry kse = keyStore.getEntry(ALIAS_NAME, null);

				if (kse instanceof KeyStore.PrivateKeyEntry) {
					KeyStore.PrivateKeyEntry pke = (KeyStore.PrivateKeyEntry) kse;
					privateKey = pke.getPrivateKey();
					Certificate certificate = pke.getCertificate();
					publicKey = certificate.getPublicKey();
				} else {
					throw new CryptoOperationException(
							"[AKS] Invalid entry for alias");
				}
			} else {
				throw new CryptoOperationException(
						"[AKS] Alias doesn't exist on KeyStore");
			}

			KeyPair keyPair = new KeyPair(publicKey, privateKey);
			return new KeyStoreRsa(context, keyPair);

		} catch (KeyStoreException | CertificateException | IOException
				| NoSuchAlgorithmException e) {
			// Key store access failures become a plain CryptoException. An unrecoverable entry
			// becomes the more specific CryptoOperationException.
			throw new CryptoException("[AKS] Failed to get AKS", e);
		} catch (UnrecoverableEntryException e) {
			throw new CryptoOperationException("[AKS] Could not load key", e);
		}

	}

}
