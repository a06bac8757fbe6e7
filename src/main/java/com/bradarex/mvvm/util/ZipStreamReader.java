package com.bradarex.mvvm.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Streaming class for reading zip files directly from an {@link InputStream}.
 */
public class ZipStreamReader extends InflaterInputStream {
    /**
     * Reads entries in order from their local headers, without a central directory. Only
     * unencrypted STORED or DEFLATED entries needing version 20 or below are accepted.
     */
    private ZipEntry currentEntry;
    private int flags;
    private CRC32 crc = new CRC32();
    private long remaining;
    private boolean closed;

    public ZipStreamReader(InputStream in) {
        // The inflater is raw because zip entry data has no zlib header. The 512-byte pushback
        // matches InflaterInputStream's default input buffer, which is the most finishEntry can
        // return.
        super(new PushbackInputStream(in, 512), new Inflater(true));
    }

    private void ensureOpen() throws IOException {
        if (closed) throw new IOException("Stream is closed");
    }

    public int available() throws IOException {
        ensureOpen();
        // Returns 1 while an entry is open, not a byte count.
        return (currentEntry == null) ? 0 : 1;
    }

    /**
     * Reads the next {@link ZipEntry}.
     *
     * @return ZipEntry
     * @exception IOException
     */
    public ZipEntry getNextEntry() throws IOException {
        // Skipping the rest of the previous entry runs its size and CRC checks, so a bad earlier
        // entry throws here.
        closeEntry();

        // Reset the CRC and the inflater for the next entry
        crc.reset();
        this.inf.reset();

        ZipEntry entry = null;
        // Any other signature, such as the central directory, ends iteration with null.
        if (readIntLE(in) != ZipFile.LOCSIG)
            return entry;
        int version = readShortLE(in);
        flags = readShortLE(in);
        int method = readShortLE(in);
        // The time and date are read only to advance the stream; they are not stored on the entry.
        int dostime = readShortLE(in);
        int moddate = readShortLE(in);
        // This local crc hides the CRC32 field inside this method.
        int crc = readIntLE(in);
        int csize = readIntLE(in);
        int size = readIntLE(in);
        int nameLen = readShortLE(in);
        int extraLen = readShortLE(in);
        byte[] nameBytes = readBytes(nameLen);
        byte[] extra = readBytes(extraLen);

        if (version > 20)
            throw new ZipException("Unsupported zip file format");
        // Bit 0 marks an encrypted entry.
        if ((flags & 1) != 0)
            throw new ZipException("Encrypted zip files not supported");

        String name = decodeName(nameBytes);

        entry = new ZipEntry(name);
        if(method == ZipEntry.DEFLATED) {
            entry.setMethod(ZipEntry.DEFLATED);
        } else if (method == ZipEntry.STORED) {
            entry.setMethod(ZipEntry.STORED);
        } else {
            throw new ZipException("Unsupported decompression format: " + method);
        }
        // The mask turns the signed int into the unsigned 32-bit CRC.
        entry.setCrc(crc & 0xffffffffL);
        entry.setCompressedSize(csize & 0xffffffffL);
        entry.setSize(size & 0xffffffffL);
        entry.setExtra(extra);

        // remaining bounds only STORED reads. DEFLATED entries end when the inflater finishes.
        remaining = entry.getSize();
        return (currentEntry = entry);
    }

    private byte[] readBytes(int count) throws IOException {
        byte[] data = new byte[count];
        int offset = 0;
        while (count > 0) {
            int n = in.read(data, offset, count);
            if (n == -1)
                throw new EOFException();
            offset += n;
            count -= n;
        }
        return data;
    }

    /**
     * Reads into the provided buffer.
     *
     * @param b the buffer that recieves the uncompressed data.
     * @param off offset to start writing to.
     * @param len maximum number of bytes to read.
     *
     * @return Number of bytes read. -1 on end of file.
     * @exception IOException I/O error.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        ensureOpen();
        // (off | len) is negative if either value is negative.
        if ((off | len) < 0 || off > b.length || b.length - off < len)
            throw new ArrayIndexOutOfBoundsException();
        int n = -1;
        if (currentEntry != null) {
            if (currentEntry.getMethod() == ZipEntry.DEFLATED) {
                n = inflateChunk(b, off, len);
            } else if (currentEntry.getMethod() == ZipEntry.STORED) {
                if (remaining == 0) {
                    n = -1;
                } else {
                    // The EOF is determined by size.
                    if (len > remaining) len = (int)remaining;
                    n = in.read(b, off, len);
                    remaining -= n;
                }
            } else {
                throw new ZipException("Unexpected compression method");
            }
            if (n >= 0) {
                // Update CRC.
                crc.update(b, off, n);
            } else {
                // The entry is verified and closed. Further reads return -1 until getNextEntry.
                finishEntry();
            }
        }
        return n;
    }

    private int inflateChunk(byte[] b, int off, int len) throws IOException {
        int n;
        // fill refills buf from the stream and throws EOFException if the stream has ended.
        if (inf.needsInput()) fill();
        try {
            n = inf.inflate(b, off, len);
        } catch (java.util.zip.DataFormatException e) {
            throw new ZipException(e.getMessage());
        }
        // A 0 without a finished inflater is returned as 0, not as end of entry.
        if (n == 0 && inf.finished())
            return -1;
        return n;
    }

    private void finishEntry() throws IOException {
        if (currentEntry.getMethod() == ZipEntry.DEFLATED) {
            // Push back any input the inflater did not consume.
            int remaining = inf.getRemaining();
            // The last fill may have read past the entry into buf. For example, if the inflater
            // used 300 of 512 filled bytes, buf[300..512) is returned so the next header read
            // starts at the right byte.
            if (remaining > 0) ((PushbackInputStream)in).unread(buf, len - remaining, remaining);

            // Bit 3 means the CRC and sizes follow the data in a descriptor, whose leading
            // signature is optional.
            if ((flags & 8) != 0) {
                int crc = readIntLE(in);
                // According to the spec, there might be a second signature.
                if (crc == ZipFile.EXTSIG) crc = readIntLE(in);
                currentEntry.setCrc(crc & 0xffffffffL);
                currentEntry.setCompressedSize(readIntLE(in) & 0xffffffffL);
                currentEntry.setSize(readIntLE(in) & 0xffffffffL);
            }

            // The header sizes must match what the inflater actually wrote and read.
            if (currentEntry.getSize() != inf.getBytesWritten())
                throw new ZipException("Mismatched uncompressed size");
            if (currentEntry.getCompressedSize() != inf.getBytesRead())
                throw new ZipException("Mismatched compressed size");
        }
        // Checked for both methods against the CRC of the bytes returned by read.
        if (currentEntry.getCrc() != crc.getValue())
            throw new ZipException("Mismatched CRC");

        currentEntry = null;
    }

    /**
     * Skips the remaining data of the current entry.
     * 
     * @throws IOException
     */
    public void closeEntry() throws IOException {
        // Skips by reading, so the skipped data still updates the CRC and reaches finishEntry.
        ensureOpen();
        while (skip(2048) > 0) ;
    }

    /**
     * Safe to call more than once; only the first call closes the stream.
     */
    public void close() throws IOException {
        if (!closed) {
            try {
                super.close();
            } finally {
                inf.end();
            }
        }
        closed = true;
    }

    private static int readIntLE(InputStream in) throws IOException {
        int b0 = in.read();
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        // Any -1 from read makes the OR negative.
        if ((b0 | b1 | b2 | b3) < 0)
            throw new ZipException("Unexpected end of file");
        // Little-endian order: bytes 50 4B 03 04 give 0x04034B50.
        return (b0 | (b1 << 8) | (b2 << 16) | (b3 << 24));
    }

    private static int readShortLE(InputStream in) throws IOException {
        int b0 = in.read();
        int b1 = in.read();
        if ((b0 | b1) < 0)
            throw new ZipException("Unexpected end of file");
        // Little-endian order: bytes 14 00 give 20.
        return (b0 | (b1 << 8));
    }

    /**
     * Decoding order: UTF-8 when flag bit 11 is set or the bytes are valid UTF-8, then a
     * locale-chosen charset, then GBK, then the fallback decoder.
     */
    private String decodeName(byte[] nameBytes) throws IOException {
        final int nameLength = nameBytes.length;

        // If the general purpose flag bit 11 is set, then use utf-8 for the
        // name.
        boolean utf8 = (flags & 0x800) != 0;

        // Otherwise, this is supposed to be an IBM Code Page 437 characters.
        // However for compatibility it is common practice to use platform dependent
        // zip encoding.

        if ((utf8 || ZipTextDecoder.isValidUtf8(nameBytes, 0, nameLength))) {
            try {
                return new String(nameBytes, "UTF-8");
            }
            catch (Exception e) {
            }
        }

        String name = null;

        // If we get here, the name is not UTF-8. Pick an encoding from the platform language.
        String platformLang = Locale.getDefault().getLanguage();

        // Try our primary filename encoding.
        try {
            if (platformLang.equalsIgnoreCase("ru") && ZipTextDecoder.isCyrillic(nameBytes, 0, nameLength)) {
                name = new String(nameBytes, "IBM866");
            }
            if (platformLang.equalsIgnoreCase("ja")) {
                name = new String(nameBytes, "Shift_JIS");
            }
            if (platformLang.equalsIgnoreCase("ko")) {
                name = new String(nameBytes, "EUC-KR");
            }
        }
        catch (Exception e) {
        }

        // 65533 is U+FFFD, the replacement character, so a damaged decode also falls through to
        // GBK.
        if (name == null || name.indexOf(65533) >= 0) {
            // Try GBK.
            try {
                // In a zh locale GBK is used even when isGbk is false.
                if (platformLang.equalsIgnoreCase("zh") ||
                    ZipTextDecoder.isGbk(nameBytes, 0, nameLength)) {
                    return new String(nameBytes, "GBK");
                }
            }
            catch (Exception e) {
            }

            // If none of these work, then we try the fallback decoder,
            // remembering that we'll likely have FFFD damaged characters.
            name = ZipTextDecoder.decodeFallback(nameBytes, 0, nameBytes.length);
        }
        return name;
    }
}
