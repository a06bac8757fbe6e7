/*
 * Pairs a local file header with its payload and an optional data descriptor, as built by
 * parseArchive and createEntry. write emits the three in file order, getName decodes the header's
 * name bytes once and caches the result, and release disposes each part the entry holds.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

///////////////////////////////////////////////////////////////////////////////
//
// Class ZipEntry2
//
///////////////////////////////////////////////////////////////////////////////
public class ZipEntry2 extends BaseValue
{
    public LocalFileHeader header;
    public PayloadHolder data;
    public DataDescriptor descriptor;
    /**
     * name stays null until getName decodes it, unless createEntry has already set it.
     */
    public MutableString name;

    public ZipEntry2(LocalFileHeader _header,PayloadHolder _data,DataDescriptor _descriptor)
    {
        header = _header;
        data = _data;
        descriptor = _descriptor;
        name = null;
    }

    public MutableString getName()
    {
        if (name == null)
        {
            // The name bytes are decoded as UTF-8 first. If decodeUtf8 returns null they are read
            // as ASCII instead, and either result is cached.
            MutableString ms = ArchiveCodec.decodeUtf8(header.nameBytes,header.nameLength);
            if (ms != null)
                name = ms;
            else
                name = ArchiveCodec.decodeAscii(header.nameBytes,0,header.nameLength);
        }
        return name;
    }

    public boolean write(BiffWriter writer)
    {
        boolean valid = true;

        // The payload is written only if the header write succeeded, and the descriptor only after
        // both, in the same order the parser reads them.
        valid = (header.write(writer) && data.write(writer));
        if (descriptor != null)
            valid = (valid && descriptor.write(writer));
        return valid;
    }

    @Override
    public void release()
    {
        // Each part is disposed and then set to null, so a second release does nothing more.
        if (header != null)
        {
            header.dispose();
            header = null;
        }
        if (data != null)
        {
            data.dispose();
            data = null;
        }
        if (descriptor != null)
        {
            descriptor.dispose();
            descriptor = null;
        }
        if (name != null)
        {
            name.dispose();
            name = null;
        }
    }
}
