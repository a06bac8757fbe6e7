package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ByteEntry;
import com.valroro.datetime.CompoundDocumentCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.SurfaceCache;
import com.valroro.datetime.ZipTreeNode;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Office document encryption: key derivation from the document's password (RC4 CryptoAPI for
 * binary files), and the OOXML side (MS-OFFCRYPTO agile and standard encryption): the
 * EncryptionInfo and EncryptedPackage streams of a compound file.
 */
class OfficeCrypt
{
	private static byte[] sha1(byte[]... parts)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			for (byte[] part : parts)
				md.update(part);
			return md.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * RC4 CryptoAPI block key: H0 = SHA-1(salt + password as UTF-16LE), key = SHA-1(H0 + block
	 * number as 32-bit little-endian), cut to the key length in bytes that size holds on entry (at
	 * most the 20 bytes of the hash). size holds the length of the returned key.
	 */
	public static byte[] deriveBlockKey(MutableString password, byte[] salt, int saltLength, int block, ByteBuf size)
	{
		byte[] saltBytes = new byte[Math.min(saltLength, salt.length)];
		System.arraycopy(salt, 0, saltBytes, 0, saltBytes.length);
		byte[] h0 = sha1(saltBytes, password.toString().getBytes(StandardCharsets.UTF_16LE));
		byte[] blockBytes = { (byte) block, (byte) (block >>> 8), (byte) (block >>> 16), (byte) (block >>> 24) };
		byte[] hash = sha1(h0, blockBytes);
		int length = size != null ? size.get() : hash.length;
		if (length <= 0 || length > hash.length)
			length = hash.length;
		byte[] key = new byte[length];
		System.arraycopy(hash, 0, key, 0, length);
		if (size != null)
			size.set(length);
		return key;
	}

	private static final String INFO = "\\EncryptionInfo";
	private static final String PACKAGE = "\\EncryptedPackage";
	private static final int SEGMENT = 4096;
	private static final byte[] BLOCK_VERIFIER_INPUT = { (byte) 0xfe, (byte) 0xa7, (byte) 0xd2, (byte) 0x76, (byte) 0x3b, (byte) 0x4b, (byte) 0x9e, (byte) 0x79 };
	private static final byte[] BLOCK_VERIFIER_VALUE = { (byte) 0xd7, (byte) 0xaa, (byte) 0x0f, (byte) 0x6d, (byte) 0x30, (byte) 0x61, (byte) 0x34, (byte) 0x4e };
	private static final byte[] BLOCK_KEY_VALUE = { (byte) 0x14, (byte) 0x6e, (byte) 0x0b, (byte) 0xe7, (byte) 0xab, (byte) 0xac, (byte) 0xd0, (byte) 0xd6 };
	private static final byte[] BLOCK_HMAC_KEY = { (byte) 0x5f, (byte) 0xb2, (byte) 0xad, (byte) 0x01, (byte) 0x0c, (byte) 0xb9, (byte) 0xe1, (byte) 0xf6 };
	private static final byte[] BLOCK_HMAC_VALUE = { (byte) 0xa0, (byte) 0x67, (byte) 0x7f, (byte) 0x02, (byte) 0xb2, (byte) 0x2c, (byte) 0x84, (byte) 0x33 };
	/** The package key of each compound file this class decrypted or encrypted. */
	private static final Map<SurfaceCache, byte[]> packageKeys = new WeakHashMap<>();

	/**
	 * The EncryptionInfo stream of the compound file: agile (version 4.4) or standard (minor
	 * version 2), or null when there is none or it does not parse.
	 */
	public static BaseEncryptionInfo readEncryptionInfo(SurfaceCache cache)
	{
		ByteBuf length = new ByteBuf(0);
		byte[] bytes = cache != null ? cache.fetchBytes(new MutableString(INFO), length) : null;
		if (bytes == null || length.get() < 8)
			return null;
		int minor = (bytes[2] & 0xFF) | ((bytes[3] & 0xFF) << 8);
		int major = (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8);
		BaseEncryptionInfo info;
		if (major == 4 && minor == 4)
			info = new AgileEncryptionInfo();
		else if (minor == 2)
			info = new StandardEncryptionInfo();
		else
			return null;
		ByteArrayReader reader = new ByteArrayReader(bytes, length.get());
		boolean ok = info.readFrom(reader);
		reader.dispose();
		if (!ok)
		{
			info.release();
			return null;
		}
		return info;
	}

	/**
	 * The compound file a document is encrypted into: cache when there is one (a file opened
	 * encrypted), otherwise, when settings hold a password, a new compound file whose
	 * EncryptionInfo stream has a fresh agile descriptor (AES-256, SHA-512, 100,000 spins, new
	 * salts) and no key yet: encrypt gives it a new package key and setPassword wraps it.
	 */
	public static SurfaceCache documentFor(SurfaceCache cache, CursorState settings)
	{
		MutableString password = settings != null ? settings.getPassword() : null;
		if (cache != null || password == null || password.length() == 0)
			return cache;
		SecureRandom random = new SecureRandom();
		byte[] keySalt = new byte[16];
		byte[] salt = new byte[16];
		random.nextBytes(keySalt);
		random.nextBytes(salt);
		String cipher = "blockSize=\"16\" keyBits=\"256\" hashSize=\"64\" cipherAlgorithm=\"AES\" cipherChaining=\"ChainingModeCBC\" hashAlgorithm=\"SHA512\"";
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
			+ "<encryption xmlns=\"http://schemas.microsoft.com/office/2006/encryption\" xmlns:p=\"http://schemas.microsoft.com/office/2006/keyEncryptor/password\">"
			+ "<keyData saltSize=\"16\" " + cipher + " saltValue=\"" + base64(keySalt) + "\"/>"
			+ "<dataIntegrity encryptedHmacKey=\"\" encryptedHmacValue=\"\"/>"
			+ "<keyEncryptors><keyEncryptor uri=\"http://schemas.microsoft.com/office/2006/keyEncryptor/password\">"
			+ "<p:encryptedKey spinCount=\"100000\" saltSize=\"16\" " + cipher + " saltValue=\"" + base64(salt) + "\""
			+ " encryptedVerifierHashInput=\"\" encryptedVerifierHashValue=\"\" encryptedKeyValue=\"\"/>"
			+ "</keyEncryptor></keyEncryptors></encryption>";
		byte[] text = xml.getBytes(StandardCharsets.US_ASCII);
		// Version 4.4 (agile), reserved 0x40, then the descriptor.
		byte[] stream = new byte[8 + text.length];
		stream[0] = 4;
		stream[2] = 4;
		stream[4] = 0x40;
		System.arraycopy(text, 0, stream, 8, text.length);
		SurfaceCache document = CompoundDocumentCodec.newDocument();
		entry(document, INFO).setData(stream, stream.length, true);
		return document;
	}

	/**
	 * The decrypted package (the zip of the document), or null when the password does not open
	 * the compound file.
	 */
	public static BytesValue decrypt(SurfaceCache cache, MutableString password)
	{
		BaseEncryptionInfo info = readEncryptionInfo(cache);
		if (info == null)
			return null;
		try
		{
			byte[] key = packageKey(info, password);
			if (key == null)
				return null;
			ByteBuf length = new ByteBuf(0);
			byte[] data = cache.fetchBytes(new MutableString(PACKAGE), length);
			if (data == null || length.get() < 8)
				return null;
			long size = readLong(data, 0);
			if (size < 0 || size > length.get() - 8)
				return null;
			byte[] plain;
			if (info instanceof AgileEncryptionInfo)
				plain = cryptAgilePackage((AgileEncryptionInfo) info, key, data, 8, length.get() - 8, false);
			else
				plain = aes("AES/ECB/NoPadding", key, null, data, 8, (length.get() - 8) & ~15, false);
			synchronized (packageKeys)
			{
				packageKeys.put(cache, key);
			}
			return new BytesValue().setData(Arrays.copyOf(plain, (int) size));
		}
		catch (GeneralSecurityException e)
		{
			return null;
		}
		finally
		{
			info.release();
		}
	}

	/** The decrypted package, as decrypt gives it (agile or standard encryption). */
	public static BytesValue decryptPackage(SurfaceCache cache, MutableString password)
	{
		return decrypt(cache, password);
	}

	/**
	 * The save side of an encrypted presentation, as encrypt: content (the package zip) goes into
	 * the compound file's EncryptedPackage stream; false when the file has no encryption info.
	 */
	public static boolean decryptStandardPackage(SurfaceCache cache, BytesValue content, MutableString password)
	{
		return encrypt(cache, content, password);
	}

	/** A new verifier (and for agile files the wrapped key) for password, as setPassword. */
	public static boolean computeStandardVerifier(SurfaceCache cache, MutableString password)
	{
		return setPassword(cache, password);
	}

	/**
	 * Encrypts content (the package zip) into the compound file's EncryptedPackage stream with
	 * the package key this class holds for the file, or a new one. Agile files get their data
	 * integrity HMAC renewed. setPassword then wraps the key for the password.
	 */
	public static boolean encrypt(SurfaceCache cache, BytesValue content, MutableString password)
	{
		BaseEncryptionInfo info = readEncryptionInfo(cache);
		if (info == null || content == null)
			return false;
		try
		{
			byte[] key;
			synchronized (packageKeys)
			{
				key = packageKeys.get(cache);
			}
			if (key == null)
				key = packageKey(info, password);
			if (key == null)
			{
				key = new byte[keyBytes(info)];
				new SecureRandom().nextBytes(key);
			}
			int size = content.size();
			byte[] data = content.getData();
			byte[] stream;
			if (info instanceof AgileEncryptionInfo)
			{
				AgileEncryptionInfo agile = (AgileEncryptionInfo) info;
				byte[] encrypted = cryptAgilePackage(agile, key, data, 0, size, true);
				stream = new byte[8 + encrypted.length];
				System.arraycopy(encrypted, 0, stream, 8, encrypted.length);
				writeLong(stream, 0, size);
				String hash = javaHash(agile.getHashAlgorithm());
				int blockSize = agile.getBlockSize();
				byte[] keySalt = agile.getKeySalt();
				byte[] hmacKey = new byte[agile.getHashSize()];
				new SecureRandom().nextBytes(hmacKey);
				Mac mac = Mac.getInstance("Hmac" + hash.replace("-", ""));
				mac.init(new SecretKeySpec(hmacKey, mac.getAlgorithm()));
				byte[] hmacValue = mac.doFinal(stream);
				byte[] wrappedKey = aes("AES/CBC/NoPadding", key, fit(hash(hash, keySalt, BLOCK_HMAC_KEY), blockSize, (byte) 0x36), pad(hmacKey, blockSize), 0, -1, true);
				byte[] wrappedValue = aes("AES/CBC/NoPadding", key, fit(hash(hash, keySalt, BLOCK_HMAC_VALUE), blockSize, (byte) 0x36), pad(hmacValue, blockSize), 0, -1, true);
				Element integrity = agile.descriptor2.standaloneAttrs.getChild("dataIntegrity", 0);
				if (integrity != null)
				{
					putAttribute(integrity, "encryptedHmacKey", base64(wrappedKey));
					putAttribute(integrity, "encryptedHmacValue", base64(wrappedValue));
				}
				writeInfo(cache, agile);
			}
			else
			{
				int padded = (size + 15) & ~15;
				stream = new byte[8 + padded];
				writeLong(stream, 0, size);
				byte[] encrypted = aes("AES/ECB/NoPadding", key, null, Arrays.copyOf(data, padded), 0, padded, true);
				System.arraycopy(encrypted, 0, stream, 8, padded);
			}
			ByteEntry entry = entry(cache, PACKAGE);
			entry.setData(stream, stream.length, true);
			synchronized (packageKeys)
			{
				packageKeys.put(cache, key);
			}
			return true;
		}
		catch (GeneralSecurityException e)
		{
			return false;
		}
		finally
		{
			info.release();
		}
	}

	/**
	 * Makes password the one that opens the compound file: a new verifier, and for agile files
	 * the package key wrapped with the password's key. Standard files derive the package key from
	 * the password itself, so encrypt must have used the same password.
	 */
	public static boolean setPassword(SurfaceCache cache, MutableString password)
	{
		byte[] key;
		synchronized (packageKeys)
		{
			key = packageKeys.get(cache);
		}
		BaseEncryptionInfo info = readEncryptionInfo(cache);
		if (info == null || key == null || password == null)
			return false;
		try
		{
			SecureRandom random = new SecureRandom();
			if (info instanceof AgileEncryptionInfo)
			{
				AgileEncryptionInfo agile = (AgileEncryptionInfo) info;
				Element encryptor = agile.getKeyEncryptor();
				String hash = javaHash(agile.getHashAlgorithm());
				byte[] salt = agile.getSalt(null);
				int blockSize = agile.getBlockSize();
				int hashSize = agile.getHashSize();
				byte[] verifier = new byte[salt.length];
				random.nextBytes(verifier);
				byte[] h = spin(hash, salt, password, agile.getSpinCount());
				byte[] input = aes("AES/CBC/NoPadding", fit(hash(hash, h, BLOCK_VERIFIER_INPUT), keyBytes(agile), (byte) 0x36), salt, pad(verifier, blockSize), 0, -1, true);
				byte[] value = aes("AES/CBC/NoPadding", fit(hash(hash, h, BLOCK_VERIFIER_VALUE), keyBytes(agile), (byte) 0x36), salt, pad(Arrays.copyOf(hash(hash, verifier), hashSize), blockSize), 0, -1, true);
				byte[] wrapped = aes("AES/CBC/NoPadding", fit(hash(hash, h, BLOCK_KEY_VALUE), keyBytes(agile), (byte) 0x36), salt, pad(key, blockSize), 0, -1, true);
				putAttribute(encryptor, "encryptedVerifierHashInput", base64(input));
				putAttribute(encryptor, "encryptedVerifierHashValue", base64(value));
				putAttribute(encryptor, "encryptedKeyValue", base64(wrapped));
			}
			else
			{
				StandardEncryptionInfo standard = (StandardEncryptionInfo) info;
				byte[] own = standardKey(standard, password);
				if (!Arrays.equals(own, key))
					return false;
				byte[] verifier = new byte[16];
				random.nextBytes(verifier);
				byte[] verifierHash = Arrays.copyOf(hash("SHA-1", verifier), 32);
				standard.verifier.encryptedVerifier = aes("AES/ECB/NoPadding", key, null, verifier, 0, -1, true);
				standard.verifier.encryptedVerifierHash = aes("AES/ECB/NoPadding", key, null, verifierHash, 0, -1, true);
			}
			writeInfo(cache, info);
			return true;
		}
		catch (GeneralSecurityException e)
		{
			return false;
		}
		finally
		{
			info.release();
		}
	}

	/** The key the package is encrypted with, or null when the password's verifier fails. */
	private static byte[] packageKey(BaseEncryptionInfo info, MutableString password) throws GeneralSecurityException
	{
		if (password == null)
			return null;
		if (info instanceof AgileEncryptionInfo)
		{
			AgileEncryptionInfo agile = (AgileEncryptionInfo) info;
			String hash = javaHash(agile.getHashAlgorithm());
			byte[] salt = agile.getSalt(null);
			byte[] input = agile.getVerifierHashInput();
			byte[] value = agile.getVerifierHashValue();
			byte[] wrapped = agile.getEncryptedKeyValue();
			if (hash == null || salt == null || input == null || value == null || wrapped == null)
				return null;
			int keyBytes = keyBytes(agile);
			byte[] h = spin(hash, salt, password, agile.getSpinCount());
			byte[] verifier = aes("AES/CBC/NoPadding", fit(hash(hash, h, BLOCK_VERIFIER_INPUT), keyBytes, (byte) 0x36), salt, input, 0, -1, false);
			byte[] verifierHash = aes("AES/CBC/NoPadding", fit(hash(hash, h, BLOCK_VERIFIER_VALUE), keyBytes, (byte) 0x36), salt, value, 0, -1, false);
			byte[] expected = hash(hash, Arrays.copyOf(verifier, salt.length));
			if (verifierHash.length < expected.length || !Arrays.equals(expected, Arrays.copyOf(verifierHash, expected.length)))
				return null;
			byte[] key = aes("AES/CBC/NoPadding", fit(hash(hash, h, BLOCK_KEY_VALUE), keyBytes, (byte) 0x36), salt, wrapped, 0, -1, false);
			return Arrays.copyOf(key, keyBytes);
		}
		StandardEncryptionInfo standard = (StandardEncryptionInfo) info;
		byte[] key = standardKey(standard, password);
		byte[] verifier = aes("AES/ECB/NoPadding", key, null, standard.getVerifierHashInput(), 0, -1, false);
		byte[] verifierHash = aes("AES/ECB/NoPadding", key, null, standard.getVerifierHashValue(), 0, -1, false);
		byte[] expected = hash("SHA-1", verifier);
		return Arrays.equals(expected, Arrays.copyOf(verifierHash, expected.length)) ? key : null;
	}

	/** Standard encryption key: SHA-1 spun over salt and password, then the 0x36/0x5c derivation. */
	private static byte[] standardKey(StandardEncryptionInfo info, MutableString password)
	{
		return standardKey(info.getSalt(null), password, info.getSpinCount(), 0, keyBytes(info));
	}

	/** The standard key for block (0 for the package), cut to keyBytes. */
	private static byte[] standardKey(byte[] salt, MutableString password, int spinCount, int block, int keyBytes)
	{
		byte[] h = spin("SHA-1", salt, password, spinCount);
		h = hash("SHA-1", h, new byte[] { (byte) block, (byte) (block >>> 8), (byte) (block >>> 16), (byte) (block >>> 24) });
		byte[] x1 = new byte[64];
		byte[] x2 = new byte[64];
		Arrays.fill(x1, (byte) 0x36);
		Arrays.fill(x2, (byte) 0x5c);
		for (int i = 0; i < h.length; ++i)
		{
			x1[i] ^= h[i];
			x2[i] ^= h[i];
		}
		byte[] x3 = new byte[40];
		System.arraycopy(hash("SHA-1", x1), 0, x3, 0, 20);
		System.arraycopy(hash("SHA-1", x2), 0, x3, 20, 20);
		return Arrays.copyOf(x3, keyBytes);
	}

	/** Key size in bytes of a standard-encrypted file (keySizeBits / 8; 16 when the header has none). */
	public static int getKeySize(StandardEncryptionInfo info)
	{
		return keyBytes(info);
	}

	/**
	 * Standard password check: the key (SHA-1 spun 50,000 times over salt and password, finished
	 * with block, keySize bytes) decrypts the verifier and its hash with AES-ECB, and the SHA-1 of
	 * the verifier must be the start of the decrypted hash.
	 */
	public static boolean verifyPasswordHash(MutableString password, int block, byte[] salt, int saltLength, byte[] verifier, byte[] verifierHash, int keySize)
	{
		if (password == null || salt == null || verifier == null || verifierHash == null)
			return false;
		try
		{
			byte[] key = standardKey(Arrays.copyOf(salt, saltLength > 0 ? Math.min(saltLength, salt.length) : salt.length), password, 50000, block, keySize > 0 ? keySize : 16);
			byte[] plain = aes("AES/ECB/NoPadding", key, null, verifier, 0, -1, false);
			byte[] plainHash = aes("AES/ECB/NoPadding", key, null, verifierHash, 0, -1, false);
			byte[] expected = hash("SHA-1", plain);
			return plainHash.length >= expected.length && Arrays.equals(expected, Arrays.copyOf(plainHash, expected.length));
		}
		catch (GeneralSecurityException e)
		{
			return false;
		}
	}

	/**
	 * The CryptoAPI algorithm id of an OOXML hash algorithm name (SHA1 0x8004, SHA256 0x800C,
	 * SHA384 0x800D, SHA512 0x800E, MD5 0x8003), or -1 for a name it does not know.
	 */
	public static int hashAlgorithmId(MutableString name)
	{
		String n = javaHash(name);
		if ("SHA-1".equals(n))
			return 0x8004;
		if ("SHA-256".equals(n))
			return 0x800C;
		if ("SHA-384".equals(n))
			return 0x800D;
		if ("SHA-512".equals(n))
			return 0x800E;
		if ("MD5".equals(n))
			return 0x8003;
		return -1;
	}

	/** The MessageDigest name of a hashAlgorithmId id, or null. */
	private static String hashName(int algorithmId)
	{
		switch (algorithmId)
		{
			case 0x8004: return "SHA-1";
			case 0x800C: return "SHA-256";
			case 0x800D: return "SHA-384";
			case 0x800E: return "SHA-512";
			case 0x8003: return "MD5";
			default: return null;
		}
	}

	/**
	 * Agile password check: the password's hash (spun 100,000 times, the spin count Office writes;
	 * the caller passes none) gives the keys that decrypt the verifier input and the verifier hash
	 * (AES-CBC, the salt as IV), and the hash of the verifier must be the start of the decrypted
	 * hash. algorithmId is a hashAlgorithmId id.
	 */
	public static boolean verifyStandardPassword(MutableString password, byte[] salt, int saltLength, byte[] verifierInput, byte[] verifierValue, int algorithmId, int keyBits, int blockSize, int hashSize)
	{
		String hash = hashName(algorithmId);
		if (hash == null || password == null || salt == null || verifierInput == null || verifierValue == null)
			return false;
		try
		{
			byte[] s = Arrays.copyOf(salt, saltLength > 0 ? Math.min(saltLength, salt.length) : salt.length);
			int keyBytes = keyBits > 0 ? keyBits / 8 : 16;
			byte[] iv = fit(s, blockSize > 0 ? blockSize : 16, (byte) 0x36);
			byte[] h = spin(hash, s, password, 100000);
			byte[] verifier = aes("AES/CBC/NoPadding", fit(hash(hash, h, BLOCK_VERIFIER_INPUT), keyBytes, (byte) 0x36), iv, verifierInput, 0, -1, false);
			byte[] verifierHash = aes("AES/CBC/NoPadding", fit(hash(hash, h, BLOCK_VERIFIER_VALUE), keyBytes, (byte) 0x36), iv, verifierValue, 0, -1, false);
			byte[] expected = hash(hash, Arrays.copyOf(verifier, s.length));
			int n = hashSize > 0 ? Math.min(hashSize, expected.length) : expected.length;
			return verifierHash.length >= n && Arrays.equals(Arrays.copyOf(expected, n), Arrays.copyOf(verifierHash, n));
		}
		catch (GeneralSecurityException e)
		{
			return false;
		}
	}

	private static int keyBytes(BaseEncryptionInfo info)
	{
		int bits = info instanceof AgileEncryptionInfo ? ((AgileEncryptionInfo) info).getKeyBits() : ((StandardEncryptionInfo) info).header.keySizeBits;
		return bits > 0 ? bits / 8 : 16;
	}

	/** Agile package: 4096-byte segments, each AES-CBC with the IV hash(keyData salt + index). */
	private static byte[] cryptAgilePackage(AgileEncryptionInfo info, byte[] key, byte[] data, int offset, int length, boolean encrypt) throws GeneralSecurityException
	{
		String hash = javaHash(info.getHashAlgorithm());
		int blockSize = info.getBlockSize() > 0 ? info.getBlockSize() : 16;
		byte[] keySalt = info.getKeySalt();
		int padded = (length + blockSize - 1) / blockSize * blockSize;
		byte[] out = new byte[padded];
		for (int segment = 0, pos = 0; pos < padded; ++segment, pos += SEGMENT)
		{
			int n = Math.min(SEGMENT, padded - pos);
			byte[] chunk = new byte[n];
			System.arraycopy(data, offset + pos, chunk, 0, Math.min(n, length - pos));
			byte[] index = { (byte) segment, (byte) (segment >>> 8), (byte) (segment >>> 16), (byte) (segment >>> 24) };
			byte[] iv = fit(hash(hash, keySalt, index), blockSize, (byte) 0x36);
			System.arraycopy(aes("AES/CBC/NoPadding", key, iv, chunk, 0, n, encrypt), 0, out, pos, n);
		}
		return out;
	}

	private static byte[] aes(String transform, byte[] key, byte[] iv, byte[] data, int offset, int length, boolean encrypt) throws GeneralSecurityException
	{
		if (length < 0)
			length = data.length - offset;
		Cipher cipher = Cipher.getInstance(transform);
		int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		if (iv != null)
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(iv, 16)));
		else
			cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data, offset, length & ~15);
	}

	/** H0 = hash(salt + password as UTF-16LE), then spinCount rounds of hash(round + H). */
	private static byte[] spin(String algorithm, byte[] salt, MutableString password, int spinCount)
	{
		byte[] h = hash(algorithm, salt, password.toString().getBytes(StandardCharsets.UTF_16LE));
		try
		{
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] round = new byte[4];
			for (int i = 0; i < spinCount; ++i)
			{
				round[0] = (byte) i;
				round[1] = (byte) (i >>> 8);
				round[2] = (byte) (i >>> 16);
				round[3] = (byte) (i >>> 24);
				md.update(round);
				md.update(h);
				h = md.digest();
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
		return h;
	}

	private static byte[] hash(String algorithm, byte[]... parts)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance(algorithm);
			for (byte[] part : parts)
				md.update(part);
			return md.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Cut to length, or padded with fill up to it. */
	private static byte[] fit(byte[] value, int length, byte fill)
	{
		byte[] out = Arrays.copyOf(value, length);
		if (value.length < length)
			Arrays.fill(out, value.length, length, fill);
		return out;
	}

	/** Zero-padded to a whole number of blocks. */
	private static byte[] pad(byte[] value, int blockSize)
	{
		return Arrays.copyOf(value, (value.length + blockSize - 1) / blockSize * blockSize);
	}

	/** The MessageDigest name of an OOXML hash algorithm name (SHA1, SHA512, ...). */
	private static String javaHash(MutableString name)
	{
		if (name == null)
			return null;
		String n = name.toString().toUpperCase();
		if (n.startsWith("SHA") && !n.startsWith("SHA-"))
			n = "SHA-" + n.substring(3);
		return n;
	}

	/** Replaces the attribute's value (removed and added again, so it is written afresh). */
	private static void putAttribute(Element element, String name, MutableString value)
	{
		element.removeAttribute(name);
		element.addAttribute(name, value);
	}

	private static MutableString base64(byte[] value)
	{
		return new MutableString(Base64.getEncoder().encodeToString(value));
	}

	private static long readLong(byte[] b, int o)
	{
		long v = 0;
		for (int i = 7; i >= 0; --i)
			v = (v << 8) | (b[o + i] & 0xFF);
		return v;
	}

	private static void writeLong(byte[] b, int o, long v)
	{
		for (int i = 0; i < 8; ++i)
			b[o + i] = (byte) (v >>> (8 * i));
	}

	private static ByteEntry entry(SurfaceCache cache, String name)
	{
		ZipTreeNode node = cache.findEntry(new MutableString(name));
		if (node instanceof ByteEntry)
			return (ByteEntry) node;
		return cache.createEntry(new MutableString(name.substring(1)));
	}

	private static void writeInfo(SurfaceCache cache, BaseEncryptionInfo info)
	{
		BufferWriter writer = new BufferWriter(4096);
		info.writeTo(writer);
		ByteBuf length = new ByteBuf(0);
		byte[] bytes = writer.toByteArray(length);
		entry(cache, INFO).setData(bytes, length.getLimit(), true);
		writer.dispose();
	}
}
