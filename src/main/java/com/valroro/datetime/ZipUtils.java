/*
 * Wraps java.util.zip for raw deflate streams with no zlib header or trailer, and for CRC-32
 * checksums over a buffer prefix.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.BytesValue;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Static ZIP operations covering CRC checksums and raw deflate and inflate operations.
 */
public class ZipUtils extends BaseValue
{

	public static int crc32(byte[] buffer, int size)
	{
		CRC32 crc = new CRC32();
		crc.update(buffer, 0, size);
		// The unsigned 32-bit checksum is narrowed to int, so values of 2^31 and above come back
		// negative; 0xFFFFFFFF becomes -1.
		int result = (int)crc.getValue();
		return result;
	}

	public static boolean deflate(byte[] source, int size, PayloadHolder target)
	{
		// Level -1 is the default compression, and nowrap true gives a raw deflate stream.
		Deflater deflater = new Deflater(-1, true);
		deflater.setInput(source, 0, size);
		deflater.finish();
		int offset = 0;
		byte[] scratch = new byte[4096];
		do
		{
			int written = deflater.deflate(scratch, offset, scratch.length - offset);
			if (written <= 0)
				break;
			offset += written;
			// Resizing to twice the bytes written so far keeps the data and leaves offset free
			// bytes for the next call; the loop ends once deflate produces no more bytes.
			scratch = Arrays.copyOf(scratch, 2 * offset);
		} while (true);
		deflater.end();
		BytesValue bytesValue = new BytesValue();
		bytesValue.setDataCopy(scratch, offset);
		target.setPayload(bytesValue);
		return true;
	}

	public static byte[] inflate(int expectedSize, byte[] source, int offset, int length)
	{
		byte[] buffer = new byte[expectedSize];
		Inflater inflater = new Inflater(true);
		inflater.setInput(source, offset, length);
		try
		{
			// A single inflate call must fill exactly expectedSize bytes; a shorter result or
			// malformed data returns null, and end() runs either way.
			int actualCount = inflater.inflate(buffer);
			if (actualCount != expectedSize)
			{
				throw new DataFormatException("Decompressed size mismatch");
			}
		}
		catch (DataFormatException exception)
		{
			return null;
		}
		finally
		{
			inflater.end();
		}
		return buffer;
	}
}
