/*
 * Holds the fields of one ZIP local file header in the standard on-disk order, from the 0x04034b50
 * signature through the two length fields to the name and extra bytes. readHeader fills the fields
 * from a RecordReader and write emits them through a BiffWriter in the same order, so a header
 * read and written back keeps its layout. release drops the two byte arrays.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;

///////////////////////////////////////////////////////////////////////////////
//
// Class LocalFileHeader
//
///////////////////////////////////////////////////////////////////////////////
public class LocalFileHeader extends BaseValue
{
    public char versionNeeded;
    public char flags;
    public char method;
    public char modTime;
    public char modDate;
    public int crc;
    public int compressedSize;
    public int size;
    /**
     * nameLength is the count of name bytes that are read and written. nameBytes may be one byte
     * longer, because write only ever sends the first nameLength bytes.
     */
    public char nameLength;
    public char extraLength;
    public byte[] nameBytes;
    public byte[] extraBytes;
    public int signature;

    /**
     * A new header carries the local header signature, and every other field is zero with no name
     * or extra bytes.
     */
    public LocalFileHeader()
    {
        signature = 0x04034b50;
        versionNeeded = 0;
        flags = 0;
        method = 0;
        modTime = 0;
        modDate = 0;
        crc = 0;
        compressedSize = 0;
        size = 0;
        nameLength = 0;
        extraLength = 0;
        nameBytes = null;
        extraBytes = null;
    }

    public boolean readHeader(RecordReader reader)
    {
        boolean ok = true;

        // The signature is read here with the other fields, so callers must leave the reader at
        // the signature, not just after it.
        signature = ArchiveCodec.getRowCount(reader);
        versionNeeded = ArchiveCodec.readChar2(reader);
        flags = ArchiveCodec.readChar2(reader);
        method = ArchiveCodec.readChar2(reader);
        modTime = ArchiveCodec.readChar2(reader);
        modDate = ArchiveCodec.readChar2(reader);
        crc = ArchiveCodec.getRowCount(reader);
        compressedSize = ArchiveCodec.getHeaderCount(reader);
        size = ArchiveCodec.getHeaderCount(reader);
        nameLength = ArchiveCodec.charOf(reader);
        extraLength = ArchiveCodec.charOf(reader);
        if (nameLength > 0)
        {
            // One extra byte is allocated and set to zero after the name, so the array ends in a
            // terminator. That byte is never written back.
            nameBytes = new byte[nameLength + 1];
            ok =  ArchiveCodec.readBytesLoop(reader,nameBytes,nameLength,true);
            nameBytes[nameLength] = (byte)0;
        }
        if (extraLength > 0)
        {
            extraBytes = new byte[extraLength];
            // A failed name read carries through ok, so the result is false if either the name
            // read or the extra read fails.
            ok = (ok && ArchiveCodec.readBytesRange(reader,extraBytes,0,extraLength,true));
        }

        return ok;
    }

    public boolean write(BiffWriter writer)
    {
        boolean valid = true;

        // Each step runs only while every earlier step succeeded, so the first failed write skips
        // the rest and the method returns false.
        valid = (valid && ArchiveCodec.isBlankAt(writer,signature));
        valid = (valid && ArchiveCodec.writeCharToStream(writer,versionNeeded));
        valid = (valid && ArchiveCodec.writeCharToStream(writer,flags));
        valid = (valid && ArchiveCodec.writeCharToStream(writer,method));
        valid = (valid && ArchiveCodec.writeCharToStream(writer,modTime));
        valid = (valid && ArchiveCodec.writeCharToStream(writer,modDate));
        valid = (valid && ArchiveCodec.isBlankAt(writer,crc));
        valid = (valid && ArchiveCodec.matchesAt(writer,compressedSize));
        valid = (valid && ArchiveCodec.matchesAt(writer,size));
        valid = (valid && ArchiveCodec.writeCharPair(writer,nameLength));
        valid = (valid && ArchiveCodec.writeCharPair(writer,extraLength));
        if (nameLength > 0)
            valid = (valid && ArchiveCodec.writeByteArray(writer,nameBytes,0,nameLength));
        if (extraLength > 0)
            valid = (valid && ArchiveCodec.writeFully(writer,extraBytes,0,extraLength));

        return valid;
    }

    @Override
    public void release()
    {
        // Only the byte arrays are cleared; the numeric fields keep their values.
        nameBytes = null;
        extraBytes = null;
    }
}
