/*
 * Reads a TIFF byte array into an ARGB_8888 Bitmap. decodeBitmap checks the header, walks the
 * first image file directory for size, sample layout and strip offsets, and rejects anything but
 * uncompressed 8-bit images of 1, 3 or 4 samples. The helpers read through the data and byte order
 * that decodeBitmap stores first.
 */
package com.valroro.iphone;

import android.graphics.Bitmap;

/**
 * Decodes baseline TIFF images, which the platform decoder cannot read: uncompressed strips of
 * 8-bit grey, RGB or RGBA samples in the first image of the file. Other images give null.
 */
public class TiffDecoder {

	private byte[] data;
	private boolean littleEndian;

	/** True when the data starts with a TIFF header, "II*\0" or "MM\0*". */
	public static boolean isTiff(byte[] data) {
		return data != null && data.length >= 8
				&& ((data[0] == 'I' && data[1] == 'I' && data[2] == 42 && data[3] == 0)
				|| (data[0] == 'M' && data[1] == 'M' && data[2] == 0 && data[3] == 42));
	}

	public Bitmap decodeBitmap(byte[] data) {
		if (!isTiff(data)) {
			return null;
		}
		this.data = data;
		this.littleEndian = data[0] == 'I';

		int width = 0, height = 0, compression = 1, photometric = 1, samples = 1, bits = 8;
		// Without tag 278 the whole image is one strip, so y / rowsPerStrip stays 0.
		int rowsPerStrip = Integer.MAX_VALUE;
		int[] stripOffsets = null;

		int ifd = readInt(4);
		int count = readShort(ifd);
		for (int i = 0; i < count; i++) {
			// Each 12-byte entry follows the 2-byte count: tag, type, value count, then the value
			// or an offset to it.
			int entry = ifd + 2 + i * 12;
			int tag = readShort(entry);
			int type = readShort(entry + 2);
			int n = readInt(entry + 4);
			switch (tag) {
				case 256: width = readValue(entry, type, 0); break;
				case 257: height = readValue(entry, type, 0); break;
				// Only the first sample's bit depth is checked.
				case 258: bits = readValues(entry, type, n)[0]; break;
				case 259: compression = readValue(entry, type, 0); break;
				case 262: photometric = readValue(entry, type, 0); break;
				case 273: stripOffsets = readValues(entry, type, n); break;
				case 277: samples = readValue(entry, type, 0); break;
				case 278: rowsPerStrip = readValue(entry, type, 0); break;
				default: break;
			}
		}

		if (width <= 0 || height <= 0 || compression != 1 || bits != 8 || stripOffsets == null
				|| (samples != 1 && samples != 3 && samples != 4)) {
			return null;
		}

		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// With rowsPerStrip 16 and y 20 the row is 4 rows into strip 1, so it starts 4 * width
			// * samples bytes after stripOffsets[1].
			int strip = y / rowsPerStrip;
			if (strip >= stripOffsets.length) {
				return null;
			}
			int rowStart = stripOffsets[strip] + (y - strip * rowsPerStrip) * width * samples;
			for (int x = 0; x < width; x++) {
				int p = rowStart + x * samples;
				if (p + samples > data.length) {
					return null;
				}
				int a = 255, r, g, b;
				if (samples == 1) {
					// Photometric 0 means white is zero, so grey samples are inverted.
					r = g = b = photometric == 0 ? 255 - (data[p] & 0xff) : data[p] & 0xff;
				} else {
					r = data[p] & 0xff;
					g = data[p + 1] & 0xff;
					b = data[p + 2] & 0xff;
					if (samples == 4) {
						a = data[p + 3] & 0xff;
					}
				}
				// Packed as 0xAARRGGBB; grey and RGB pixels are opaque.
				pixels[y * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private int readValue(int entry, int type, int index) {
		return readValues(entry, type, index + 1)[index];
	}

	/** Reads n SHORT (3) or LONG (4) values, held in the entry itself when they fit in 4 bytes. */
	private int[] readValues(int entry, int type, int n) {
		int size = type == 3 ? 2 : 4;
		// Values totalling 4 bytes or less sit in the entry at +8: two SHORTs fit, three do not.
		int at = n * size <= 4 ? entry + 8 : readInt(entry + 8);
		int[] values = new int[Math.max(n, 1)];
		for (int i = 0; i < n; i++) {
			values[i] = size == 2 ? readShort(at + i * 2) : readInt(at + i * 4);
		}
		return values;
	}

	private int readShort(int at) {
		int b0 = data[at] & 0xff, b1 = data[at + 1] & 0xff;
		return littleEndian ? b0 | (b1 << 8) : (b0 << 8) | b1;
	}

	private int readInt(int at) {
		// Little-endian bytes 08 00 00 00 give lo 8, hi 0, so 8.
		int lo = readShort(littleEndian ? at : at + 2);
		int hi = readShort(littleEndian ? at + 2 : at);
		return (hi << 16) | lo;
	}
}
