/*
 * Holds a piece of text as one Java String and offers Objective-C style operations on it. The
 * set*, format, appendFormat and canonicalize methods call the base class's beginEdit, replace
 * value in place and return this for chaining. Substring, case and static factory methods instead
 * build new instances and leave the receiver's text as it is. Searches report a Range whose
 * location is Integer.MAX_VALUE when nothing is found, comparisons are clamped to -1, 0 or 1, and
 * the number readers parse a leading numeric prefix leniently, giving 0 on failure.
 */
package com.valroro.text;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

public class MutableString extends BaseValue
{
    /**
     * The constructors and setters shown store "" in place of null, so the readers below use value
     * without a null check.
     */
    protected String value;

    public MutableString()
    {
        value = "";
    }

    public MutableString( String str)
    {
        value = (str == null) ? "" : str;
    }

    /** A copy with the same text, typed as a string. */
    @Override
    public MutableString copy()
    {
        // The cast succeeds only when the base copy yields a MutableString.
        return (MutableString) super.copy();
    }

    public MutableString setChar(char ch) {
        super.beginEdit();
        // Replaces the whole text with one character; it does not insert or append.
        value = "" + ch;

        return this;
    }

    @Override
    public BaseValue beginEdit()
    {
        // Routes the base edit mark through markEdited so that callers get the string back as a
        // MutableString.
        return markEdited();
    }

    public MutableString markEdited()
    {
        super.beginEdit();
        return this;
    }

    public MutableString setFormat( String format, Object... data)
    {
        super.beginEdit();
        // A fixed English locale keeps '.' as the decimal point whatever the default locale is,
        // e.g. "%.2f" with 1.5 gives "1.50". A format that does not fit its arguments throws after
        // the edit mark is set, and value is left unchanged.
        value = String.format( Locale.ENGLISH, format, data);
        return this;
    }

    public MutableString format( MutableString format, Object... data) {
        // Despite its name, this replaces the current text rather than returning a new string; see
        // the static formatted for that.
        return setFormat( format.value, data);
    }

    /** Appends the formatted text (English number format, as setFormat). */
    public MutableString appendFormat( MutableString format, Object... data) {
        super.beginEdit();
        // The formatted part is built before the concatenation, so a format error leaves the old
        // text intact.
        value = value + String.format( Locale.ENGLISH, format.value, data);
        return this;
    }

    /**
     * A part path in canonical form: '/' separators, "." segments dropped and each ".." removing
     * the segment before it, e.g. "word/../customXml/./item1.xml" gives "customXml/item1.xml".
     */
    public MutableString canonicalize() {
        super.beginEdit();
        // Backslashes are turned into '/' first, and the -1 limit keeps trailing empty segments,
        // so "a/" splits into "a" and "".
        String[] parts = value.replace('\\', '/').split("/", -1);
        java.util.ArrayList<String> kept = new java.util.ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // Empty segments from doubled slashes are dropped, but a leading one (root) and a
            // trailing one (final slash) are kept. For example, "/a//b/" keeps "", "a", "b", ""
            // and joins back to "/a/b/".
            if (part.equals(".") || (part.isEmpty() && i > 0 && i < parts.length - 1)) {
                continue;
            }
            // A ".." pops the previous segment only when there is one and it is not the empty root
            // segment; otherwise it is kept, so "../a" stays "../a".
            if (part.equals("..") && !kept.isEmpty() && !kept.get(kept.size() - 1).isEmpty()) {
                kept.remove(kept.size() - 1);
                continue;
            }
            kept.add(part);
        }
        value = String.join("/", kept);
        return this;
    }

    /** The first count chars (all of it when shorter). */
    public MutableString left( int count) {
        // The count is clamped to 0 through length(), so left(-3) gives "" and left(99) gives the
        // whole text; head throws in both cases.
        return new MutableString( value.substring( 0, Math.max( 0, Math.min( count, value.length()))));
    }

    public MutableString setFormat( MutableString format, Object... data) {
        return setFormat( format.value, data);
    }

    public MutableString setBytes( byte[] data, int offset, int dataLen, StringEncoding enc)
    {
        super.beginEdit();

        // Read cursor into data; dataLen counts down the bytes still to read.
        int byteIx = offset;

        // UTF-8 input is decoded by the platform decoder in one step; the other encodings are
        // decoded by hand in the loop below.
        if (enc == StringEncoding.NSUTF8StringEncoding) {
            value = new String( data, offset, dataLen, Charset.forName( "UTF-8"));
        } else {
            StringBuilder b = new StringBuilder( dataLen);

            while (dataLen > 0) {
                // Two bytes per char, low byte first: bytes 0x41, 0x00 give 'A'. copyBytes writes
                // chars in the same byte order.
                if (enc == StringEncoding.NSUnicodeStringEncoding) {
                    int lowByte  = data[byteIx++] & 0xFF;
                    int highByte = data[byteIx++] & 0xFF;
                    b.append( (char) (highByte << 8 | lowByte));
                    dataLen -= 2;
                } else {
                    // Any other encoding maps each byte to the char with the same value, 0 to 255.
                    b.append( (char) (data[byteIx++] & 0xFF));
                    --dataLen;
                }
            }

            value = b.toString();
        }

        return this;
    }

    public MutableString setChars( char[] data, int offset, int dataLen)
    {
        super.beginEdit();

        int strIx = offset;
        StringBuilder str = new StringBuilder();

        // Reads at most dataLen chars from offset and stops early at the first NUL, so chars
        // 'a','b',0,'c' with length 4 give "ab"; a length of zero or less gives "".
        while (--dataLen >= 0) {
            char ch = data[strIx++];

            if (ch == 0) {
                break;
            }

            str.append( ch);
        }

        value = new String( str);

        return this;
    }

    public MutableString setPaddedInt( int intVal, int pad)
    {
        super.beginEdit();
        StringBuilder b = new StringBuilder();
        boolean sign = false;
        // ecxVal counts the chars written so far, the '-' included, and is compared with pad to
        // decide how many zeros to add.
        int ecxVal = 0;

        if (intVal != 0) {
            if (intVal < 0) {
                sign = true;
                ++ecxVal;
                // The pad is raised by one because ecxVal also counts the sign. For intVal -42
                // with pad 5, the digits give "-42", ecxVal 3, and zeros are then inserted after
                // the sign until ecxVal reaches 6: "-00042".
                ++pad;
                intVal = -intVal;
                b.append( '-');
            }

            while (intVal > 0) {
                // digits come least significant first, so each one goes in front of the previous ones
                b.insert( (sign) ? 1 : 0, (char) ('0' + (intVal % 10)));
                ++ecxVal;

                intVal /= 10;
            }

            while (ecxVal < pad) {
                // Zeros go after the sign when there is one, so padding never lands in front of
                // '-'.
                b.insert( (sign) ? 1 : 0, '0');
                ++ecxVal;
            }
        } else {
            // The do-while always writes at least one '0', so pad 0 gives "0" and pad 3 gives
            // "000".
            do {
                b.append( '0');
            } while (--pad > 0);
        }

        value = b.toString();
        return this;
    }

    public MutableString setString( String str)
    {
        super.beginEdit();
        value = (str == null) ? "" : str;
        return this;
    }

    public MutableString setString( MutableString str) {
        // A null argument throws here, unlike setString(String), which maps null to "".
        return setString( str.value);
    }

    public int length()
    {
        return value.length();
    }

    public char charAt( int index)
    {
        return value.charAt( index);
    }

    public void getChars( char[] dst)
    {
        // Copies the whole text into dst from index 0, filling from the last char backwards. When
        // dst is shorter than length(), the first write already fails, so nothing is copied.
        int ix = length();

        while (--ix >= 0) {
            dst[ix] = value.charAt( ix);
        }
    }

    // compareTo -> NSOrderedSame, NSOrderedAscending & NSOrderedDescending;
    public int compareTo( String str)
    {
        int res = value.compareTo( str);
        // String.compareTo returns a char or length difference, e.g. "a" against "c" gives -2; it
        // is clamped here to -1.
        return (res == 0) ? 0 : ((res < 0) ? -1 : 1);
    }

    public int compareToIgnoreCase( String str) {
        int     res = value.compareToIgnoreCase( str);
        return (res == 0) ? 0 : ((res < 0) ? -1 : 1);
    }

    public int compareTo( MutableString str) {
        int     res = value.compareTo( str.value);
        return (res == 0) ? 0 : ((res < 0) ? -1 : 1);
    }

    public int compareToIgnoreCase( MutableString str) {
        int     res = value.compareToIgnoreCase( str.value);

        return (res == 0) ? 0 : ((res < 0) ? -1 : 1);
    }

    public int compareValue( MutableString str) {
        // Same ordering as compareTo(MutableString): case-sensitive and clamped.
        return compareTo( str);
    }

    public int indexOf( char ch, int start)
    {
        // Reports -1 when absent, as String does, unlike the Range methods, which report
        // Integer.MAX_VALUE.
        return value.indexOf( ch, start);
    }

    public int lastIndexOf( char ch, int start) {
        return value.lastIndexOf( ch, start);
    }

    public Range rangeOfAny( CharacterSet charSet)
    {
        // Searches the whole text forward.
        return rangeOfAny( charSet, 0, new Range( 0, length()));
    }

    public Range rangeOfAny( CharacterSet charSet, int option, Range range)
    {
        // rightIx is the exclusive end of the range.
        int     rightIx = range.location + range.length;
        // option bit 4: backwards search
        boolean backward = (option & 4) != 0;
        int     lowestFoundIx = -1;
        int     foundIx;

        // Each char of the set is looked up once, and the best hit is kept: the smallest index
        // going forward, the largest going backward. For "a/b\c" with the set '/' and '\', a
        // forward search gives 1 and a backward search gives 3.
        for (char ch: charSet.chars) {
            if (backward) {
                // searching backward, we can't start from range.location ... so we simple search the last occurrence and check if it "qualifies"
                foundIx = value.lastIndexOf( ch, rightIx - 1);
            } else {
                // The first hit at or after range.location may still lie past rightIx; the check
                // below rejects it.
                foundIx = value.indexOf( ch, range.location);
            }

            if (foundIx != -1) {
                if ((foundIx < rightIx) && (foundIx >= range.location) && ((lowestFoundIx == -1)
                || (backward && (foundIx > lowestFoundIx))
                || (!backward && (foundIx < lowestFoundIx)))) {
                    lowestFoundIx = foundIx;
                }
            }
        }

        if (lowestFoundIx != -1) {
            return new Range( lowestFoundIx, 1);
        }

        // Not found is a location of Integer.MAX_VALUE with length 1; rangeOf uses length 0 in the
        // same case.
        return new Range( Integer.MAX_VALUE, 1);
    }

    public Range rangeOf( MutableString str)
    {
        return rangeOf( str, 0);
    }

    public Range rangeOf( MutableString str, int options)
    {
        return rangeOf( str, options, new Range( 0, length()));
    }

    public Range rangeOf( String str, int options)
    {
        return rangeOf( str, options, new Range( 0, length()));
    }

    public Range rangeOf( MutableString str, int options, Range range)
    {
        return rangeOf( str.value, options, range);
    }

    public Range rangeOf( String str, int options, Range range)
    {
        int strLen = str.length();
        int foundIx = -1;

        // A needle longer than the range, or a range that is empty, negative or reaches past the
        // text, yields not found without any search.
        if ((strLen <= range.length) && (range.location >= 0) && (range.length > 0) && (range.location + range.length <= value.length())) {
            // backwards search starts at the end of range, not the end of string
            // option bit 4: backwards search, option bit 1: case-insensitive search
            boolean backward = (options & 4) != 0;

            if ((options & 1) == 0) {
                if (backward) {
                    // The backward search starts at the last position where the needle still fits
                    // in the range. For "abcabc", range (0,5) and "bc", it starts at 3 and finds
                    // 1.
                    foundIx = value.lastIndexOf( str, range.location + range.length - strLen);

                    // even if backward, the found range must be inside our given range
                    if ((foundIx != -1) && (foundIx < range.location)) {
                        foundIx = -1;
                    }
                } else {
                    foundIx = value.indexOf( str, range.location);
                    
                    // indexOf can find a match that starts in the range but ends past it; such a
                    // match is rejected.
                    if ((foundIx != -1) && (str.length() + foundIx > range.location + range.length)) {
                        foundIx = -1;
                    }
                }
            } else { // case-insensitive search, forward or backward
                // The upper and lower forms of each needle char are computed once, so the scan
                // loop only has to compare chars.
                char[] chrUpperCase = new char[strLen];
                char[] chrLowerCase = new char[strLen];
                for (int ix = 0; ix < strLen; ++ix) {
                    char ch = str.charAt( ix);
                    chrLowerCase[ix] = Character.toLowerCase( ch);
                    chrUpperCase[ix] = Character.toUpperCase( ch);
                }

                // Candidate starts run from range.location to range end minus needle length, both
                // inclusive; end is one step past the last start in the chosen direction.
                int         ix = (backward) ? (range.location + range.length - strLen) : range.location;
                final int   add = (backward) ? -1 : 1;
                final int   end = (backward) ? (range.location - 1) : (range.location + range.length - strLen + 1);

                while (ix != end) {
                    boolean match = true;

                    for (int ixIn = 0; ixIn < strLen; ++ixIn) {
                        char ch = value.charAt( ix + ixIn);

                        // below "a" compare upper case, up to \u0080 lower case, beyond that fold to upper case
                        if (ch < 'a') {
                            if (ch != chrUpperCase[ixIn]) {
                                match = false;
                                break;
                            }
                        } else if (ch <= '\u0080') {
                            if (ch != chrLowerCase[ixIn]) {
                                match = false;
                                break;
                            }
                        } else {
                            if (Character.toUpperCase( ch) != chrUpperCase[ixIn]) {
                                match = false;
                                break;
                            }
                        }
                    }

                    if (match) {
                        foundIx = ix;
                        break;
                    } else {
                        ix += add;
                    }
                }
            }
        }

        // A hit is reported with the needle's length.
        return (foundIx != -1) ? new Range( foundIx, str.length()) : new Range( Integer.MAX_VALUE, 0);
    }

    public void copyBytes( byte[] dstData, int dstOffset, int dstDataLen, StringEncoding enc, int numBytes, Range range)
    {
        int     dstIx = dstOffset;
        int     numChars = range.length;

        // Each char in the range becomes two bytes, low byte first, starting at dstOffset. dstData
        // needs 2 * range.length bytes from there.
        for (int ix = 0; ix < numChars; ++ix) {
            char ch = value.charAt( range.location + ix);
            
            dstData[dstIx++] = (byte) (ch & 0xFF);
            dstData[dstIx++] = (byte) ((ch & 0xFF00) >> 8);
        }
    }

    /** The first count chars. */
    public MutableString head( int count)
    {
        // substring throws StringIndexOutOfBoundsException for a count below 0 or above length();
        // left clamps instead.
        return substringTo( count);
    }

    /** The chars from index to the end. */
    public MutableString tail( int index)
    {
        return substringFrom( index);
    }

    public MutableString slice( Range range)
    {
        // The range end, location + length, is exclusive.
        return substringWith( range);
    }

    public void discard()
    {
        // Both this and recycle simply call the base release.
        release();
    }

    public void recycle()
    {
        release();
    }

    public MutableString substringFrom( int index)
    {
        return new MutableString( value.substring( index));
    }

    public MutableString substringTo( int index)
    {
        return new MutableString( value.substring( 0, index));
    }

    public MutableString substringWith( Range range)
    {
        return new MutableString( value.substring( range.location, range.location + range.length));
    }

    public MutableString lowercased()
    {
        // The no-argument toLowerCase and toUpperCase use the default locale, unlike the fixed
        // English locale of the format methods.
        return new MutableString( value.toLowerCase());
    }

    public MutableString uppercased() {
        return new MutableString( value.toUpperCase());
    }

    public byte[] toCStringBytes() {
        byte[] cString;
        try {
            // The byte count can exceed the char count for non-ASCII text; the array gets one
            // extra slot for the terminator.
            byte[] utf8Bytes = value.getBytes( "UTF-8");
            int len = utf8Bytes.length;

            cString = new byte[len + 1];
            System.arraycopy( utf8Bytes, 0, cString, 0, len);
            // A trailing 0 byte ends the C string, so "ab" gives 0x61, 0x62, 0.
            cString[len] = 0;
        } catch (UnsupportedEncodingException uee) {
            cString = new byte[1];
        }

        return cString;
    }

    public static MutableString formatted( MutableString format, Object... data) {
        MutableString str = new MutableString();

        // Builds a new instance; the format argument is left untouched.
        str.setFormat( format.value, data);
        return str;
    }

    public static MutableString fromBytes( byte[] data, int dataLen, StringEncoding enc) {
        MutableString str = new MutableString();

        // Reads from offset 0 of data.
        str.setBytes( data, 0, dataLen, enc);
        return str;
    }

    public static MutableString fromChars( char[] chrData, int dataLen) {
        // Unlike setChars, this keeps NUL chars and copies exactly dataLen chars.
        return new MutableString( new String( chrData, 0, dataLen));
    }

    public static MutableString empty()
    {
        return new MutableString();
    }
    
    public static MutableString ofChar( char ch) {
        return new MutableString( new String( new char[] {ch}));
    }

    public int intValue() {
        return toInt();
    }

    public int toInt() {
        // Skips leading chars up to ' ' (spaces, tabs, control chars), takes an optional sign and
        // then the digits, and ignores whatever follows. For "  -12px", begDigitIx is 2 (at '-')
        // and ix stops at 5, so "-12" is parsed. Text without a digit, or a value out of int
        // range, gives 0.
        try {
            int len = value.length();
            int ix = 0;

            while ((ix < len) && (value.charAt( ix) <= ' ')) {
                ++ix;
            }

            int begDigitIx = ix;

            if (ix < len) {
                char sign = value.charAt( ix);

                if (sign == '+') {
                    // A '+' is skipped by moving begDigitIx past it, so "+7" parses "7".
                    ++begDigitIx;
                    ++ix;
                } else if (sign == '-') {
                    ++ix;
                }

                // find all numeric digits
                boolean foundDigit = false;

                while (ix < len) {
                    char ch = value.charAt( ix);

                    if ((ch < '0') || (ch > '9')) {
                        break;
                    }

                    foundDigit = true;
                    ++ix;
                }

                if (foundDigit) {
                    // When the whole text is exactly the number, it is parsed without cutting a
                    // substring.
                    return (begDigitIx == 0) && (ix == len) ? Integer.valueOf( value) : Integer.valueOf( value.substring( begDigitIx, ix));
                }
            }
        } catch (Exception e) {}

        return 0;
    }
    
    public long toLong() {
        // Same prefix scan as toInt, parsed as a long; overflow or no digit gives 0.
        try {
            int len = value.length();
            int ix = 0;

            while ((ix < len) && (value.charAt( ix) <= ' ')) {
                ++ix;
            }

            int begDigitIx = ix;

            if (ix < len) {
                char sign = value.charAt( ix);

                if (sign == '+') {
                    ++begDigitIx;
                    ++ix;
                } else if (sign == '-') {
                    ++ix;
                }

                boolean foundDigit = false;

                while (ix < len) {
                    char ch = value.charAt( ix);

                    if ((ch < '0') || (ch > '9')) {
                        break;
                    }

                    foundDigit = true;
                    ++ix;
                }

                if (foundDigit) {
                    return (begDigitIx == 0) && (ix == len) ? Long.valueOf( value) : Long.valueOf( value.substring( begDigitIx, ix));
                }
            }
        } catch (Exception e) {}

        return 0;
    }    

    public float toFloat() {
        // Narrows the double result, so precision beyond float is lost.
        return (float) toDouble();
    }

    public double toDouble() {
        // Extends the toInt prefix scan with an optional fraction and exponent. A digit in either
        // part counts, so ".5" parses as 0.5.
        try {            
            int len = value.length();
            int ix = 0;

            while ((ix < len) && (value.charAt( ix) <= ' ')) {
                ++ix;
            }

            int begDigitIx = ix;

            if (ix < len) {
                char sign = value.charAt( ix);

                if (sign == '+') {
                    ++begDigitIx;
                    ++ix;
                } else if (sign == '-') {
                    ++ix;
                }

                // find all numeric digits
                boolean foundDigit = false;

                while (ix < len) {
                    char ch = value.charAt( ix);

                    if ((ch < '0') || (ch > '9')) {
                        break;
                    }
                    
                    ++ix;
                    foundDigit = true;
                }

                if (ix < len) {
                    char ch = value.charAt( ix);

                    if (ch == '.') {
                        ++ix;

                        while (ix < len) {
                            ch = value.charAt( ix);

                            if ((ch < '0') || (ch > '9')) {
                                break;
                            }
                            
                            ++ix;
                            foundDigit = true;
                        }
                    }

                    // An exponent is only looked for after a mantissa digit.
                    if (foundDigit && ix < len) {
                        // maybe an exponent?
                        ch = value.charAt( ix);

                        if ((ch == 'e') || (ch == 'E')) {
                            int ixExp = ix;

                            ++ix;

                            if (ix < len) {
                                ch = value.charAt( ix);

                                // The exponent may carry its own sign, e.g. "2e-3".
                                if ((ch == '+') || (ch == '-')) {
                                    ++ix;
                                }

                                foundDigit = false;

                                while (ix < len) {
                                    ch = value.charAt( ix);

                                    if ((ch < '0') || (ch > '9')) {
                                        break;
                                    }

                                    ++ix;
                                    foundDigit = true;
                                }

                                // An 'e' with no digits after it is left out of the number, so
                                // "1e+x" parses "1".
                                if (!foundDigit) {
                                    // wasn't an exponent afterall, reset
                                    ix = ixExp;
                                }
                            } else {
                                // A trailing 'e' is dropped as well: "3.5e" parses "3.5".
                                ix = ixExp;
                            }
                        }
                    }
                }

                // This is reached even when no digit was found. For "abc", the empty substring
                // makes valueOf throw, and the result is 0.0.
                return (begDigitIx == 0) && (ix == len) ? Double.valueOf( value) : Double.valueOf( value.substring( begDigitIx, ix));
            }
        } catch (Exception e) {}
        
        return 0.0;
    }

    @Override
    public String toString() {
        // Returns the stored text itself, which is never null on the paths shown.
        return value;
    }

    /** Gives this string storage of its own, detached from any text it was cut from. */
    public void normalize() {
        if (value != null) {
            value = new String(value);
        }
    }

    /** Keeps the text as it now is, with storage of its own (normalize); returns this string. */
    public MutableString freeze() {
        normalize();
        return this;
    }
}
