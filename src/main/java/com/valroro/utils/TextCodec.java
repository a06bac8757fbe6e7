package com.valroro.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Locale;

/**
 * Charset handling for plain text and CSV files. Files carry no charset, so a byte order mark or
 * valid UTF-8 is taken as Unicode, and anything else as the locale's legacy (Windows) encoding,
 * the one those files are written in too.
 */
public final class TextCodec {

	/**
	 * Returns the Windows ANSI code page's Java name for the locale's language, e.g. windows-1251
	 * for Russian or Shift_JIS for Japanese; windows-1252 for the western languages.
	 */
	public static String getEncodingName(Locale locale) {
		String language = locale.getLanguage();
		String country = locale.getCountry();
		if ("ja".equals(language)) {
			return "Shift_JIS";
		}
		if ("zh".equals(language)) {
			// Traditional Chinese regions use Big5, the rest GBK
			return "TW".equals(country) || "HK".equals(country) || "MO".equals(country)
				? "Big5" : "GBK";
		}
		if ("ko".equals(language)) {
			return "EUC-KR";
		}
		if ("th".equals(language)) {
			return "TIS-620";
		}
		if (isOneOf(language, "pl", "cs", "sk", "hu", "sl", "hr", "ro", "sq", "bs")) {
			return "windows-1250";
		}
		if (isOneOf(language, "ru", "uk", "be", "bg", "sr", "mk")) {
			return "windows-1251";
		}
		if ("el".equals(language)) {
			return "windows-1253";
		}
		if (isOneOf(language, "tr", "az")) {
			return "windows-1254";
		}
		// "iw" is the old code Java gives for Hebrew
		if (isOneOf(language, "he", "iw")) {
			return "windows-1255";
		}
		if (isOneOf(language, "ar", "fa", "ur")) {
			return "windows-1256";
		}
		if (isOneOf(language, "lt", "lv", "et")) {
			return "windows-1257";
		}
		if ("vi".equals(language)) {
			return "windows-1258";
		}
		return "windows-1252";
	}

	/** Encodes the text in the named charset. */
	public static byte[] encode(String text, String encodingName)
		throws UnsupportedEncodingException {
		return text.getBytes(encodingName);
	}

	/**
	 * Decodes len bytes from offset: by their byte order mark if there is one (which is dropped),
	 * else as UTF-8 if they are valid UTF-8, else in the locale's encoding. Returns null when
	 * that encoding is not available.
	 */
	public static String decode(byte[] data, int offset, int len, Locale locale) {
		if (startsWith(data, offset, len, 0xEF, 0xBB, 0xBF)) {
			return new String(data, offset + 3, len - 3, Charset.forName("UTF-8"));
		}
		if (startsWith(data, offset, len, 0xFF, 0xFE)) {
			return new String(data, offset + 2, len - 2, Charset.forName("UTF-16LE"));
		}
		if (startsWith(data, offset, len, 0xFE, 0xFF)) {
			return new String(data, offset + 2, len - 2, Charset.forName("UTF-16BE"));
		}
		try {
			return Charset.forName("UTF-8").newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT)
				.decode(ByteBuffer.wrap(data, offset, len)).toString();
		} catch (CharacterCodingException notUtf8) {
			try {
				return new String(data, offset, len, getEncodingName(locale));
			} catch (UnsupportedEncodingException ex) {
				return null;
			}
		}
	}

	private static boolean startsWith(byte[] data, int offset, int len, int... mark) {
		if (len < mark.length) {
			return false;
		}
		for (int i = 0; i < mark.length; i++) {
			if ((data[offset + i] & 0xFF) != mark[i]) {
				return false;
			}
		}
		return true;
	}

	private static boolean isOneOf(String value, String... candidates) {
		for (String candidate : candidates) {
			if (candidate.equals(value)) {
				return true;
			}
		}
		return false;
	}

	private TextCodec() {
	}
}
