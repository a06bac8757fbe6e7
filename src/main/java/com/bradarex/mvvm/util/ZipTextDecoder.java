package com.bradarex.mvvm.util;

import java.nio.charset.StandardCharsets;

/**
 * Byte checks ZipStreamReader uses to guess the charset of an entry name.
 */
final class ZipTextDecoder {

    private ZipTextDecoder() {
    }

    /**
     * True when the bytes are well-formed UTF-8: every lead byte is followed by the right number
     * of continuation bytes, with no overlong two-byte forms.
     */
    static boolean isValidUtf8(byte[] bytes, int offset, int length) {
        int end = offset + length;
        int i = offset;
        while (i < end) {
            int b = bytes[i] & 0xFF;
            int extra;
            if (b < 0x80) {
                extra = 0;
            } else if (b >= 0xC2 && b <= 0xDF) {
                extra = 1;
            } else if (b >= 0xE0 && b <= 0xEF) {
                extra = 2;
            } else if (b >= 0xF0 && b <= 0xF4) {
                extra = 3;
            } else {
                return false;
            }
            for (int k = 1; k <= extra; k++) {
                if (i + k >= end || (bytes[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += extra + 1;
        }
        return true;
    }

    /**
     * True when every byte above ASCII is a Cyrillic letter of code page 866 (0x80-0xAF, 0xE0-0xF1)
     * and there is at least one.
     */
    static boolean isCyrillic(byte[] bytes, int offset, int length) {
        boolean found = false;
        for (int i = offset; i < offset + length; i++) {
            int b = bytes[i] & 0xFF;
            if (b < 0x80) {
                continue;
            }
            if ((b >= 0x80 && b <= 0xAF) || (b >= 0xE0 && b <= 0xF1)) {
                found = true;
            } else {
                return false;
            }
        }
        return found;
    }

    /**
     * True when the bytes are well-formed GBK: each byte above ASCII starts a pair with a lead byte
     * of 0x81-0xFE and a trail byte of 0x40-0xFE other than 0x7F.
     */
    static boolean isGbk(byte[] bytes, int offset, int length) {
        int end = offset + length;
        int i = offset;
        while (i < end) {
            int b = bytes[i] & 0xFF;
            if (b < 0x80) {
                i++;
                continue;
            }
            if (b == 0x80 || b == 0xFF || i + 1 >= end) {
                return false;
            }
            int t = bytes[i + 1] & 0xFF;
            if (t < 0x40 || t > 0xFE || t == 0x7F) {
                return false;
            }
            i += 2;
        }
        return true;
    }

    /**
     * Decodes as UTF-8; bytes that do not form characters become U+FFFD.
     */
    static String decodeFallback(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.UTF_8);
    }
}
