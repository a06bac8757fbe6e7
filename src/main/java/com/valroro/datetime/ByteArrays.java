/*
 * Holds two groups of static helpers. The first is a single process-wide Resolver slot: lookup and
 * its alias methods turn a name key into display text through it, and return the key unchanged
 * until setResolver installs one. The second is thin wrappers over System.arraycopy and
 * Arrays.fill that take the destination before the source, plus a memcmp-style unsigned byte
 * comparison.
 */
package com.valroro.datetime;

import com.valroro.text.MutableString;

/**
 * Byte and array copies in memcpy order (destination first), and the lookup of user-visible
 * names through the installed Resolver.
 */
public final class ByteArrays
{
    /** Maps a name key to the text shown to the user. */
    public interface Resolver
    {
        /**
         * May return null to signal "no entry"; lookup then falls back to the key.
         */
        MutableString translate(MutableString key);
    }

    /**
     * Static, so one resolver serves every caller in the process; null means keys are shown
     * untranslated.
     */
    private static Resolver resolver = null;

    private ByteArrays()
    {
    }

    /**
     * Replaces any earlier resolver; passing null restores the untranslated fallback.
     */
    public static void setResolver(Resolver r)
    {
        resolver = r;
    }

    /** The translated text for key; the key itself when no resolver is set or it has no entry. */
    public static MutableString lookup(MutableString key, Object unused)
    {
        // Both a missing resolver and a null translation fall back to key, so the result can be
        // null only when key itself is null.
        MutableString text = resolver != null ? resolver.translate(key) : null;
        return text != null ? text : key;
    }

    /**
     * Every alias below forwards straight to lookup, so changing lookup changes all of them.
     */
    public static MutableString localize(MutableString key, Object unused)
    {
        return lookup(key, unused);
    }

    public static MutableString makeDescription(MutableString key, Object unused)
    {
        return lookup(key, unused);
    }

    public static MutableString wrap(MutableString key, Object unused)
    {
        return lookup(key, unused);
    }

    public static MutableString wrapName(MutableString key, Object unused)
    {
        return lookup(key, unused);
    }

    public static MutableString create(MutableString key, Object unused)
    {
        return lookup(key, unused);
    }

    public static MutableString fromText(MutableString key, Object unused)
    {
        return lookup(key, unused);
    }

    public static MutableString ofText(MutableString key, Object unused)
    {
        return lookup(key, unused);
    }

    public static void copy(byte[] dst, byte[] src, int count)
    {
        // Argument order is reversed from System.arraycopy: copy(d, s, 3) copies s[0..2] into
        // d[0..2], and throws IndexOutOfBoundsException if either array is shorter than count.
        System.arraycopy(src, 0, dst, 0, count);
    }

    public static void copy(byte[] dst, int dstOffset, byte[] src, int srcOffset, int count)
    {
        System.arraycopy(src, srcOffset, dst, dstOffset, count);
    }

    public static void copy(short[] dst, int dstOffset, short[] src, int srcOffset, int count)
    {
        System.arraycopy(src, srcOffset, dst, dstOffset, count);
    }

    public static void copyBytes(byte[] dst, byte[] src, int count)
    {
        System.arraycopy(src, 0, dst, 0, count);
    }

    public static void copyBytes(byte[] dst, int dstOffset, byte[] src, int srcOffset, int count)
    {
        System.arraycopy(src, srcOffset, dst, dstOffset, count);
    }

    public static void copyInto(byte[] dst, byte[] src, int count)
    {
        System.arraycopy(src, 0, dst, 0, count);
    }

    public static void copyPrefix(byte[] dst, byte[] src, int count)
    {
        System.arraycopy(src, 0, dst, 0, count);
    }

    public static void copyRange(byte[] dst, int dstOffset, byte[] src, int srcOffset, int count)
    {
        System.arraycopy(src, srcOffset, dst, dstOffset, count);
    }

    /** Overlapping ranges are allowed. */
    public static void subBytes(byte[] dst, int dstOffset, byte[] src, int srcOffset, int count)
    {
        // System.arraycopy copies as if through a temporary buffer: with a = {1,2,3,4},
        // subBytes(a, 1, a, 0, 3) leaves {1,1,2,3}.
        System.arraycopy(src, srcOffset, dst, dstOffset, count);
    }

    public static void copyArray(int[] dst, int dstOffset, int[] src, int srcOffset, int count)
    {
        System.arraycopy(src, srcOffset, dst, dstOffset, count);
    }

    public static void copyIntArray(int[] dst, int dstOffset, int[] src, int srcOffset, int count)
    {
        System.arraycopy(src, srcOffset, dst, dstOffset, count);
    }

    /** Zeroes count bytes from offset. */
    public static void fill(byte[] data, int offset, int count)
    {
        // The end index is offset + count, so a negative count makes Arrays.fill throw
        // IllegalArgumentException.
        java.util.Arrays.fill(data, offset, offset + count, (byte) 0);
    }

    public static void clear(byte[] data, int offset, int count)
    {
        fill(data, offset, count);
    }

    public static void fillChars(char[] data, int count)
    {
        // Always starts at index 0; there is no offset form.
        java.util.Arrays.fill(data, 0, count, (char) 0);
    }

    /** memcmp over the first count bytes: negative, 0 or positive, comparing unsigned bytes. */
    public static int compareBytes(byte[] a, byte[] b, int count)
    {
        for (int i = 0; i < count; ++i) {
            // Masking with 0xFF compares bytes as unsigned: 0x80 vs 0x7F gives 128 - 127 = 1,
            // where a signed compare would give -128 - 127. The result is the raw difference of
            // the first mismatching pair, in -255..255, not just -1 or 1.
            int d = (a[i] & 0xFF) - (b[i] & 0xFF);
            if (d != 0) {
                return d;
            }
        }
        // A count of zero or less returns 0 without reading either array.
        return 0;
    }

    public static int compareRange(byte[] a, byte[] b, int count)
    {
        return compareBytes(a, b, count);
    }
}
