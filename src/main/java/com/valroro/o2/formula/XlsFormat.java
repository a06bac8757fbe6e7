package com.valroro.o2.formula;

/**
 * The binary spreadsheet (BIFF) format: stream transforms of encrypted workbooks.
 */
public class XlsFormat
{
	/**
	 * RC4 with the key from key[keyOffset] to the end of the array: count bytes of source from
	 * sourceOffset are encrypted or decrypted (the same operation) into buffer from bufferOffset.
	 */
	public static void transformBytes(byte[] source, int sourceOffset, int count, byte[] buffer, int bufferOffset, byte[] key, int keyOffset)
	{
		int keyLength = key.length - keyOffset;
		int[] s = new int[256];
		for (int i = 0; i < 256; ++i)
			s[i] = i;
		for (int i = 0, j = 0; i < 256; ++i)
		{
			j = (j + s[i] + (key[keyOffset + i % keyLength] & 0xFF)) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		for (int n = 0, i = 0, j = 0; n < count; ++n)
		{
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			buffer[bufferOffset + n] = (byte) (source[sourceOffset + n] ^ s[(s[i] + s[j]) & 0xFF]);
		}
	}
}
