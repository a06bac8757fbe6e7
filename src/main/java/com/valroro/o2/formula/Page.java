/*
 * A page is a DescriptorRecord header, an optional ASCII overflow string, and an
 * EscherDrawingGroup body. read accepts only header values 0x64 and 0x66; with 0x66 a length byte
 * and that many bytes sit between header and body. write first sets the header's recordLength from
 * size(), then writes header, the 0x66 extra byte and the body. Two lookups reach into the body:
 * the first BlipStoreEntry in its records, and its spContainer's clientAnchor.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class Page
    extends BaseValue
{
	public DescriptorRecord header = null;
	public MutableString overflow = null;
	public EscherDrawingGroup body = null;

    public Page()
    {
        DescriptorRecord header1 = new DescriptorRecord();
		header = header1;
		overflow = null;
		// The body is created as a LazyAtomHolder.
		EscherDrawingGroup body2 = new LazyAtomHolder();
		body = body2;
    }

    public int size()
    {
        /**
        Return the size of this Page in bytes.
        */
        int ret;

        ret = 0;
        ret += DescriptorRecord.size();
        // The extra byte for 0x66 matches the single zero length byte that write emits; overflow
        // text is not counted.
        if( this.header.header.value == 0x66 )
            ret++;
        ret += body.getSize();

        return ( ret );
    }

    public boolean read(final ByteArrayReader bar)
    {
        boolean success;

        success = false;
        if( this.header.read(bar))
            success = true;
        // Fails on a header read failure or any header value other than 0x64 or 0x66.
        if(!(success && (this.header.header.value == 0x64 || this.header.header.value == 0x66)))
            return false;

        if( this.header.header.value == 0x66 )
		{
			// Masking reads the length byte as 0 to 255.
			int overflowLength = ArchiveCodec.readByte(bar) & 0xFF;
			if( overflowLength < 0 )
				return false;

			byte[] overflowBytes = new byte[overflowLength];

			if( success && !ArchiveCodec.readBytesLoop(bar, overflowBytes, overflowLength, true) )
                success = false;
			MutableString overflow2 = ArchiveCodec.decodeAscii(overflowBytes, 0, overflowLength);
			this.overflow = overflow2;
        }
        // The body is read only if everything before it succeeded.
        if( !success || !this.body.read(bar) )
		{
            return false;
        }

        return true;
    }

    public boolean write(final BufferWriter buffer)
    {
        boolean success;

        success = false;

        // Update the header's length.
        this.header.recordLength = size();
        if( this.header.write(buffer) )
            success = true;
        // For 0x66 a zero length byte is written and no overflow bytes follow.
        if( this.header.header.value == 0x66 )
            if( !(success && ArchiveCodec.writeByteToBuffer(buffer, (byte)0)) )
                success = false;
        if( !(success && this.body.writeTo(buffer)) )
            return false;

        return true;
    }

    /**
     * Returns the first body record that is a BlipStoreEntry, or null when there is none.
     */
    public BlipStoreEntry getFirstCellOfType()
    {
		BlipStoreEntry cell = null;

		/// Search the BlipList for a BlipStoreEntry
		int count = ArchiveCodec.countItems2(body.records);
		for (int i = 0; i < count; i++)
		{
			EscherRecord tmp = (EscherRecord)ArchiveCodec.itemAt2(body.records, i);

			if (!(tmp instanceof BlipStoreEntry))
				continue;

			cell = (BlipStoreEntry)tmp;

			break;
		}

		return( cell );
	}

    /**
     * Null when either body or its spContainer is null.
     */
    public EmptyRecord2 getTopNode()
    {
        EmptyRecord2 ret;

        ret = null;

		if( body != null )
		{
            EscherSpContainer cellType = body.spContainer;

            if( cellType != null )
                ret = cellType.clientAnchor;
		}

        return( ret );
    }

    @Override
    public void release()
    {
        if (this.header != null)
		{
			/// Delete the descriptor record
			this.header.free();
			this.header = null;
		}
		if (this.overflow != null)
		{
			/// Delete the overflow data
			this.overflow.free();
			this.overflow = null;
		}
        if (this.body != null)
		{
			/// Delete this page's EscherDrawingGroup
			this.body.free();
			this.body = null;
		}
    }
}
