package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Office document encryption: key derivation from the document's password.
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
}
