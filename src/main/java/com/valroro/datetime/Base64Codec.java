package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.StringEncoding;

public class Base64Codec extends BaseValue {
	// bit-mapping functions

	/* The Base64 alphabet is
	 * 				v------- digit characters (62 is '+', 63 is '/') */
	/* "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
	 * 	  0.....25 26....51 52.61
	 */
	public static byte decodeBase64Char(char inChar) {
		byte outVal = 0;
		if (inChar >= 'A' && inChar <= 'Z') {
			outVal = (byte) (inChar - 'A');
		} else if (inChar >= 'a' && inChar <= 'z') {
			outVal = (byte) (inChar - 'a' + 26);
		} else if (inChar >= '0' && inChar <= '9') {
			outVal = (byte) (inChar - '0' + 52);
		} else if (inChar == '+') {
			outVal = 62;
		} else if (inChar == '/') {
			outVal = 63;
		}
		return outVal;
	}

	/**
	 * Values outside 0 to 63 give 0.
	 */
	public static byte encodeBase64Char(int inChar) {
		byte outVal = 0;
		if (inChar < 26) {
			outVal = (byte) (inChar + 'A');
		} else if (inChar < 52) {
			outVal = (byte) (inChar + 'a' - 26);
		} else if (inChar < 62) {
			outVal = (byte) (inChar + '0' - 52);
		} else if (inChar == 62) {
			outVal = (byte) '+';
		} else if (inChar == 63) {
			outVal = (byte) '/';
		}
		return outVal;
	}

	/* Each group of 3 input bytes becomes 4 output characters.
	 * Missing bytes of the last group are signalled with '=' characters. */

	public static int encodeBase64(byte triplet[], byte output[], int amtInput, boolean isMime) {
		/* returns number of bytes stored in output. */
		int dataLen = amtInput;
		int index = 0;
		int outIdx = 0;
		// Example: bytes 0x4D 0x61 0x6E give sextets 19, 22, 5 and 46, which encode as "TWFu".
		for (index = 0; index < dataLen; index += 3) { /* iterate through 3 bytes at a time */
			boolean lastSlotUnused = false;
			boolean thirdSlotUnused = false;
			// Java bytes are signed, so each value is masked with 0xFF before shifting right.
			int a = triplet[index];
			int b;
			int c;
			// A final group of one byte yields two characters and "=="; a group of two bytes
			// yields three characters and "=".
			if (index + 1 >= dataLen) {
				lastSlotUnused = true;
				b = 0;
			} else {
				b = triplet[index + 1];
			}
			if (index + 2 >= dataLen) {
				thirdSlotUnused = true;
				c = 0;
			} else {
				c = triplet[index + 2];
			}
			int lb = (b & 0xFF);
			int la = (a & 3); /* get byte 1 low order bits */
			lb = (lb & 0x0F); /* get byte 2 low order bits */
			int lc = (c & 0xFF);
			lc = (lc & 0xC0); /* get byte 3 hi order bits */
			c = (c & 0xFF);
			c = (c & 0x3F); /* get low order bits */
			a = (a & 0xFF);
			a = (a >>> 2);
			output[outIdx++] = encodeBase64Char(a);
			int nextVal = ((la << 4) | ((b & 0xFF) >>> 4));
			output[outIdx++] = encodeBase64Char(nextVal);
			if (lastSlotUnused) {
				output[outIdx++] = '=';
			} else {
				nextVal = ((lb << 2) | ((lc & 0xFF) >>> 6));
				output[outIdx++] = encodeBase64Char(nextVal);
			}
			if (thirdSlotUnused) {
				output[outIdx++] = '=';
			} else {
				output[outIdx++] = encodeBase64Char(c);
			}
			/* for MIME: each line of output cannot be longer than 76 characters */
			if (isMime && (outIdx % 78 == 76)) { /* 76 plus <CRLF> */
				output[outIdx++] = (byte) '\r';
				output[outIdx++] = (byte) '\n'; /* line wrap */
			}
		}
		return outIdx;
	}
	
	/* output: NS(ASCII)StringEncoding representation of encoded data
	 * dataLen: size of the data set in bytes */
	/* if num bytes not divisible by 3 ((n % 3) != 0), assume 0's and indicate with = */
	public static MutableString encodeBytes(byte data[], int dataLen) { /* do not break lines */
		return encodeBytesLines(data, dataLen, false);
	}

	public static MutableString encodeBytesLines(byte data[], int dataLen, boolean toMime) {
		int inLen = dataLen;
		MutableString result = null;
		if (data != null && inLen > 0) { /* real data */
			byte paddedInputData[] = new byte[inLen * 2 + 3]; /* room for the encoded text and a terminating zero */
			final int amtOut = encodeBase64(data, paddedInputData, inLen, toMime);
			// The byte after the encoded text is set to zero, but only amtOut bytes are turned
			// into the string.
			paddedInputData[amtOut] = 0;
			result = ArchiveCodec.decodeBytes(paddedInputData, 0, amtOut, StringEncoding.NSASCIIStringEncoding);
		} else { /* empty result */
			// Null or empty input gives "=" rather than an empty string.
			result = ArchiveCodec.wrapString("=", false, Constants.TriState._invalid_bool);
		}
		return result;
	}

	/* data: receives the number of decoded bytes, may be null */
	// decoding stops at the first '=' character
	public static byte[] decodeBase64(MutableString base64String, ByteBuf data) {
		int index = 0;
		int inLen = ArchiveCodec.lengthOf(base64String);
		// Each character carries 6 bits, so 8 characters give at most 6 bytes; with padding, fewer
		// are filled and the buffer is trimmed below.
		int amtOut = inLen * 6 / 8; /* avoid rounding errors */
		byte buffer[] = new byte[amtOut]; /* amount in 4-byte groups times 3 bytes per group */
		byte currentChar = 0;
		final int B6 = 6;
		final int B4 = 4;
		final int B2 = 2;
		final int B0 = 0;
		// serialPhase counts the bits left over in lastSextuplet: 0, 6, 4 or 2. Every character
		// except the first of a group completes one byte, taking 2, 4 or 6 of its bits.
		int serialPhase = B0;
		byte lastSextuplet = 0;
		int j = 0;
		while (j < inLen) {
			char ch = ArchiveCodec.charAt2(base64String, j);
			// Characters after the first '=' are ignored. Other characters outside the alphabet
			// decode as 0 and still count.
			if (ch == '=') {
				break; /* stop on padding character */
			}
			currentChar = decodeBase64Char(ch);
			if (serialPhase == B0) { /* put 6 bits in return number */
				lastSextuplet = (byte) (currentChar & 0x3F);
				serialPhase = B6;
			} else if (serialPhase == B2) { /* have bits b4,b5 in currentChar; currentChar = c */
				buffer[index++] = (byte) (((lastSextuplet & 3) << 6) | (currentChar & 0x3F));
				lastSextuplet = 0;
				serialPhase = B0;
			} else if (serialPhase == B4) { /* add two bits from currentChar's 2 lower order bits; store to currentChar */
				buffer[index++] = (byte) (((lastSextuplet & 0x0F) << 4) | ((currentChar & 0x3C) >> 2));
				lastSextuplet = (byte) (currentChar & 3);
				serialPhase = B2;
			} else if (serialPhase == B6) { /* add four bits from currentChar's 4 lower order bits; store to b2 */
				buffer[index++] = (byte) (((lastSextuplet & 0x3F) << 2) | ((currentChar & 0x30) >> 4));
				lastSextuplet = (byte) (currentChar & 0x0F);
				serialPhase = B4;
			}
			j++;
		}
		/* (index) is the number of valid bytes in (buffer). */
		if (index < amtOut) { /* shrink to the decoded length */
			byte[] shortened = new byte[index];
			ByteArrays.copyPrefix(shortened, buffer, index);
			buffer = shortened;
		}
		if (data != null) {
			data.setLength(index);
		}
		return buffer;
	}
}
