/*
 * Reads and writes ZIP archives made of ZipEntry2 objects. parseArchive walks a RecordReader
 * through the local headers, then the central directory and end record, and collects one entry per
 * local header; both readArchive overloads wrap it so that an exception yields null. createEntry
 * builds a header, CRC and stored or deflated payload for new data. writeEntries emits each entry,
 * then a central directory and end record whose offsets come from the writer's positions.
 * getEntryData and its two aliases return an entry's uncompressed bytes, choosing a decoder from
 * the header's method through decodeData.
 */
package com.valroro.datetime;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

///////////////////////////////////////////////////////////////////////////////
//
// Class ZipArchives
//
///////////////////////////////////////////////////////////////////////////////
public class ZipArchives extends BaseValue
{
    // --- Entry data ------------------------------------------------------------

    public static BytesValue getEntryData(ZipEntry2 entry)
    {
        BytesValue bytes;

        // Method 0 means stored, so the payload already holds the data and is copied as it is; a
        // missing payload gives null.
        if (entry.header.method == 0)
            bytes = (BytesValue)(entry.data.getPayload() == null ? null : entry.data.getPayload().copy());
        else
        {
            // Any other method is decoded into a new array, and its first header.size bytes are
            // copied into a BytesValue.
            byte[] decoded = decodeData(entry.header,entry.data);
            bytes = new BytesValue().setDataCopy(decoded,entry.header.size);
        }
        return bytes;
    }

    // Drops a leading '/', otherwise returns a copy of the name.
    public static MutableString stripLeadingSlash(MutableString name)
    {
        return ArchiveCodec.peekChar(name,0) == '/' ? ArchiveCodec.substringFrom(name,1) : ArchiveCodec.copyOrDefault(name,false,Constants.TriState._invalid_bool);
    }

    // --- Entry creation ---------------------------------------------------------

    public static ZipEntry2 createEntry(MutableString name,byte[] data,int dataLen,boolean shouldCompress)
    {
        ZipEntry2 ze = null;
        LocalFileHeader hdr;
        PayloadHolder payload;

        hdr = new LocalFileHeader();
        // Method 8 is deflate and 0 is stored, the only two methods encodeEntry handles. Time and
        // date stay zero.
        hdr.versionNeeded = (char)20;
        hdr.flags = 0;
        hdr.method = (char)(shouldCompress ? 8 : 0);
        hdr.modTime = 0;
        hdr.modDate = 0;

        hdr.nameLength = (char)ArchiveCodec.lengthOf2(name);
        hdr.extraLength = 0;
        hdr.nameBytes = new byte[hdr.nameLength];
        // Each character is cast to a byte, which keeps only its low 8 bits, so characters above
        // 0xFF do not round-trip.
        for (int i = 0; i < hdr.nameLength; i++)
            hdr.nameBytes[i] = (byte)ArchiveCodec.charAt(name,i);
        hdr.extraBytes = null;

        payload = new PayloadHolder();

        hdr.size = dataLen;
        // The CRC is taken over the uncompressed input before encoding, and the header stores that
        // value.
        hdr.crc = computeCrc(data,hdr.size);

        // On success the header and payload pass to the new entry, and the locals are set to null
        // so the cleanup below skips them. On failure both are disposed and null is returned.
        if (encodeEntry(hdr,data,hdr.size,payload))
        {
            hdr.compressedSize = payload.getLength();
            ze = new ZipEntry2(hdr,payload,null);
            ze.name = ArchiveCodec.copyOrDefault(name,false,Constants.TriState._invalid_bool);
            hdr = null;
            payload = null;
        }
        if (hdr != null)
            hdr.dispose();
        if (payload != null)
            payload.dispose();
        return ze;
    }

    public static boolean encodeEntry(LocalFileHeader hdr,byte[] data,int dataLen,PayloadHolder output)
    {
        boolean wrote = false;

        // Only methods 0 and 8 are encoded. Any other method leaves the output untouched and
        // returns false.
        switch (hdr.method)
        {
            case 0 :
                wrote = storeBytes(data,dataLen,output);
                break;
            case 8 :
                wrote = deflateBytes(data,dataLen,output);
                break;
        }
        return wrote;
    }

    // --- READ ARCHIVE --------------------------------------------------------------

    public static EntryIndex readArchive(RecordReader reader)
    {
        EntryIndex index = null;

        // An exception from parseArchive is swallowed and null is returned, so callers see the
        // same result as for input that is not a ZIP archive.
        try
        {
            index = parseArchive(reader);
        }
        catch (Exception e)
        {
        }
        return index;
    }

    public static EntryIndex readArchive(byte[] data,int dataLen)
    {
        EntryIndex index = null;

        // A zero or negative length returns null without creating a reader.
        if (dataLen > 0)
        {
            try
            {
                ByteArrayReader reader = new ByteArrayReader(data,dataLen);

                index = parseArchive(reader);

                if (reader != null)
                    reader.dispose();

            }
            catch (Exception e)
            {
            }
        }
        return index;
    }

    // --- decode helpers ------------------------------------------------------------

    public static byte[] decodeData(LocalFileHeader hdr,PayloadHolder payload)
    {
        byte[] out = null;

        // Chooses the decoder by the standard ZIP method numbers: 0 stored, 6 imploded, 8
        // deflated. Any other method yields null.
        switch (hdr.method)
        {
            case 0 :
                out = readStoredBytes(hdr,payload);
                break;
           case 6 :
                out = readImplodedBytes(hdr, payload);
                break;
            case 8 :
                out = readDeflatedBytes(hdr, payload);
                break;
        }

        return out;
    }

    public static boolean storeBytes(byte[] in,int inLen,PayloadHolder output)
    {
        // Copies the first inLen bytes into a new value that becomes the payload. The result is
        // always true.
        BytesValue payloadBytes = BytesValue.create().setDataCopy(in,inLen);
        output.setPayload(payloadBytes);
        return true;
    }

	public static byte[] inflateBytes(int size,byte[] rawData,int rawLen,int dataLen)
    {
        byte[] output;
		output = ZipUtils.inflate(size,rawData,rawLen,dataLen);
		return output;
	}

    public static byte[] readStoredBytes(LocalFileHeader hdr,PayloadHolder payload)
    {
        int available = 0;
        // The payload length counts only when the header claims compressed bytes and a payload
        // exists; otherwise available stays 0.
        if (hdr.compressedSize > 0 && payload.getPayload() != null)
            available = ArchiveCodec.countElements(payload.getPayload());
        // For example, size 10 with 8 payload bytes returns null instead of reading past the
        // payload, and size 0 returns an empty array.
        if (hdr.size < 0 || hdr.size > available)
            return null;
        byte[] out = new byte[hdr.size];
        if (hdr.compressedSize > 0)
            payload.getPayload().copyTo(out,hdr.size);
        return out;
    }

    public static byte[] readImplodedBytes(LocalFileHeader hdr, PayloadHolder payload)
    {
        // Always returns null, so method 6 entries decode to nothing.
        byte[] out = null;
        // Imploded entries are not supported.
        return out;
    }

    public static byte[] readDeflatedBytes(LocalFileHeader hdr,PayloadHolder payload)
    {
        byte[] out;
        BytesValue payloadBytes;

        payloadBytes = payload.getPayload();
        int compressedLen = ArchiveCodec.countElements(payloadBytes);
        // A deflate stream cannot expand by more than 1032:1.
        if (hdr.size < 0 || (long)hdr.size > (long)compressedLen * 1032L)
            return null;
		// The inflater receives the expected uncompressed size and the compressed byte count.
		out = inflateBytes(hdr.size, payloadBytes.getData(), 0, compressedLen);

		return out;
    }

    // --- archive writer --------------------------------------------------------------

    public static boolean writeTree(BiffWriter writer,ArrayValue items)
    {
        boolean written = false;
        try
        {
            // An exception while writing is swallowed and reported as false, the same result as a
            // failed write.
            if (writeEntries(writer,items))
                written = true;
        }
        catch (Exception e)
        {
        }
        return written;
    }

    public static boolean deflateBytes(byte[] in,int inLen,PayloadHolder output)
    {
        boolean success = false;
        success = ZipUtils.deflate(in,inLen,output);
        return success;
    }

    // --- archive parsing -------------------------------------------------------

    public static EntryIndex parseArchive(RecordReader reader)
    {
        EntryIndex index;

        index = null;
        // Fewer than 4 bytes cannot hold a signature, so null is returned.
        if (reader.remaining() < 4)
            return null;

        int signature = ArchiveCodec.getRowCount(reader);

        // local file header, central directory header, end of central directory
        if (!(signature == 0x04034b50 ||
              signature == 0x02014b50 ||
              signature == 0x06054b50))
            return null;

        // An archive whose first record is a central directory header or an end record gets an
        // empty index, not null.
        index = new EntryIndex();
        // Each pass handles one local header and its data, then reads the next record's signature
        // to decide whether to continue.
        while (signature == 0x04034b50)
        {
            // Steps back over the 4-byte signature, which the header read takes in again.
            reader.rewind(4);

            LocalFileHeader hdr = new LocalFileHeader();
            hdr.readHeader(reader);

            // dataOffset marks where the compressed bytes begin, so they can be read again once a
            // data descriptor supplies their real size.
            int dataOffset = reader.position();
            PayloadHolder payload = new PayloadHolder();
            // A zero compressed size skips the read. With flag bit 3 set, the local header may
            // hold zero and the real size comes later from the descriptor.
            if (hdr.compressedSize > 0)
                payload.read(reader,hdr.compressedSize);

            DataDescriptor descriptor = null;

            // Bit 3 (0x0008) of the flags means the CRC and sizes follow the data in a data
            // descriptor.
            if ((hdr.flags & 0x0008) != 0)
            {
                descriptor = new DataDescriptor();
                // The scan reads 4 bytes and, when they are not the descriptor signature
                // 0x08074b50, steps back 3. It therefore advances one byte at a time until the
                // signature matches or reader.find reports false.
                BoolHolder found = new BoolHolder(false);
                // scan forward to the data descriptor signature
                while (reader.find(found) && ArchiveCodec.getRowCount(reader) != 0x08074b50)
                    reader.rewind(3);
                // The descriptor is read only while reader.find still reports true; otherwise the
                // header keeps the values it read.
                if (reader.find(found))
                {
                    descriptor.read(reader);
                    hdr.crc = descriptor.crc;
                    hdr.compressedSize = descriptor.compressedSize;
                    hdr.size = descriptor.uncompressedSize;
                    // The payload is read again from dataOffset with the size from the descriptor.
                    // The reader then returns to just after the descriptor, so the next signature
                    // read continues from there.
                    int savePos = reader.position();
                    reader.seek(dataOffset);
                    payload.read(reader,hdr.compressedSize);
                    reader.seek(savePos);
                }
            }

            ZipEntry2 ze = new ZipEntry2(hdr,payload,descriptor);
            ArchiveCodec.appendItem(index.entries,ze,false);

            signature = ArchiveCodec.getRowCount(reader);
        }
        // Central directory headers are read only to move past them and are then disposed, so the
        // index holds only the entries found through local headers.
        while (signature == 0x02014b50)
        {
            reader.rewind(4);

            CentralDirectoryHeader cdh = new CentralDirectoryHeader();
            cdh.read(reader);
            if (cdh != null)
                cdh.dispose();

            signature = ArchiveCodec.getRowCount(reader);
        }

        // The last 4-byte read after the loops belongs to the next record, so it is rewound before
        // eocd.read. This rewind happens even when that record is not an end record.
        reader.rewind(4);
        // The end record is read and discarded, so its counts and offsets are never compared with
        // the collected entries.
        if (signature == 0x06054b50)
        {
            EndOfCentralDirectory eocd = new EndOfCentralDirectory();
            eocd.read(reader);
            if (eocd != null)
                eocd.dispose();
        }
        return index;
    }

    public static boolean writeEntries(BiffWriter writer,ArrayValue items)
    {
        boolean written = false;
        EndOfCentralDirectory eocd;
        CentralDirectoryHeader cdh;
        ZipEntry2 ze;
        NodeList localInfo;
        int localCount;
        int localStart;
        int entryCount;
        int dirOffset;
        int dirSize;

        // entryCount supplies the end record's counts, while countItems sets how many items the
        // loop writes.
        entryCount = ArchiveCodec.countItems2(items);
        localInfo = ArchiveCodec.getDefaultState();

        localCount = 0;
        written = true;
        localCount = ArchiveCodec.countItems(items);
        for (int i=0; i < localCount; i++)
        {
            ze = (ZipEntry2)ArchiveCodec.itemAt2(items,i);

            // The writer position before each entry becomes that entry's local header offset in
            // the central directory.
            localStart = writer.position();
            written =  (written && ze.write(writer));
            // The first failed entry stops the loop, and then no central directory or end record
            // is written.
            if (!written)
                break;

            // Each central directory header repeats the local header's flags, method, time, date,
            // CRC, sizes and lengths. versionNeeded is fixed at 20, and the comment, disk and
            // attribute fields are zero.
            cdh = new CentralDirectoryHeader();
            cdh.versionMadeBy = 0x2d;
            cdh.versionNeeded = 20;
            cdh.flags = ze.header.flags;
            cdh.compressionMethod = ze.header.method;
            cdh.modTime = ze.header.modTime;
            cdh.modDate = ze.header.modDate;
            cdh.crc = ze.header.crc;
            cdh.compressedSize = ze.header.compressedSize;
            cdh.uncompressedSize = ze.header.size;
            cdh.fileNameLength = ze.header.nameLength;
            cdh.extraLength = ze.header.extraLength;
            cdh.commentLength = 0;
            cdh.diskStart = 0;
            cdh.internalAttributes = 0;
            cdh.externalAttributes = 0;
            cdh.localHeaderOffset = localStart;

            if (cdh.fileNameLength > 0)
            {
                // The name and extra bytes are copied into new arrays, so releasing the central
                // directory headers later leaves the entries' arrays alone.
                cdh.fileName = new byte[cdh.fileNameLength];
                ByteArrays.copyRange(cdh.fileName,0,ze.header.nameBytes,0,cdh.fileNameLength);
            }
            if (cdh.extraLength > 0)
            {
                cdh.extra = new byte[cdh.extraLength];
                ByteArrays.copyPrefix(cdh.extra,ze.header.extraBytes,cdh.extraLength);
            }
            cdh.comment = null;

            ArchiveCodec.appendItem(localInfo,cdh,false);
        }
        if (written)
        {
            // The central directory starts where the last entry ended.
            dirOffset = writer.position();
            localCount = ArchiveCodec.countItems((ArrayValue)localInfo);
            for (int i=0; i < localCount; i++)
            {
                cdh = (CentralDirectoryHeader)ArchiveCodec.nodeAt(localInfo,i);
                cdh.write(writer);
            }
            // For example, a directory that starts at 1200 and ends at 1380 gives centralDirSize
            // 180 and centralDirOffset 1200.
            dirSize = writer.position() - dirOffset;

            eocd = new EndOfCentralDirectory();
            eocd.diskNumber = 0;
            eocd.startDiskNumber = 0;
            // The counts are cast to char, which keeps 16 bits, so more than 65535 entries wrap
            // around.
            eocd.entriesOnDisk = (char)entryCount;
            eocd.totalEntries = (char)entryCount;
            eocd.centralDirSize = dirSize;
            eocd.centralDirOffset = dirOffset;
            eocd.commentLength = 0;
            eocd.comment = null;

            eocd.write(writer);
            if (eocd != null)
                eocd.dispose();
        }

        // The collected headers and their list are released whether or not the writing succeeded.
        ArchiveCodec.releaseChildren(localInfo);
        if (localInfo != null)
            localInfo.dispose();

        return written;
    }


    public static int computeCrc(byte[] data,int dataLen)
    {
        // createEntry stores this value in the header before the data is encoded.
        return ZipUtils.crc32(data,dataLen);
    }

    public static BytesValue readBytes(ZipEntry2 entry)
    {
        // Gives the same result as getEntryData and extractEntry.
        return getEntryData(entry);
    }

    public static BytesValue extractEntry(ZipEntry2 entry)
    {
        // Gives the same result as getEntryData and readBytes.
        return getEntryData(entry);
    }

    /** The folder of a part path with its trailing '/', e.g. "word/" for "word/document.xml"; empty at the root. */
    public static MutableString normalizePath(MutableString path)
    {
        // A null path counts as empty. With no '/', lastIndexOf gives -1, so substring(0, 0)
        // returns an empty folder.
        String p = path != null ? path.toString() : "";
        return new MutableString(p.substring(0, p.lastIndexOf('/') + 1));
    }
}
