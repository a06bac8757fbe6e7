/*
 * Reads and emits a fixed-layout header: four char fields, four more chars and two bytes, four
 * PackedFlags2 sections, then two trailing chars. read keeps only the first four chars and the
 * sections and discards the rest. validate passes the same sequence to a BufferWriter, using zero
 * for each discarded field, and stops at the first call that returns false. getSize adds the four
 * section sizes to the fixed field bytes.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class DbHeader
   extends BaseValue
{
	/**
	 * These four chars are the only scalar fields read keeps and validate reproduces.
	 */
	public char format = '\0';
	public char version = '\0';
	public char reserved = '\0';
	public char flags = '\0';
	public PackedFlags2 firstSection = null;
	public PackedFlags2 secondSection = null;
	public PackedFlags2 thirdSection = null;
	public PackedFlags2 fourthSection = null;

    public DbHeader()
	{
        this.format = (char)0x00;
        this.version = (char) 0x00;
        this.reserved = (char) 0x00;
        this.flags = (char) 0x00;
        // All four sections exist from construction, so read and validate call them without null
        // checks.
        this.firstSection = new PackedFlags2();
        this.secondSection = new PackedFlags2();
        this.thirdSection = new PackedFlags2();
        this.fourthSection = new PackedFlags2();
    }

    public static int getSize()
    {
        // Four section sizes plus 18 bytes of fields before them and 2 + 2 for the two trailing
        // chars; with sections of S bytes each, the total is 4 * S + 22.
        return (PackedFlags2.getByteSize() + 18 +
                PackedFlags2.getByteSize() +
                PackedFlags2.getByteSize() +
                PackedFlags2.getByteSize() +
                2 +
                2 );
	}

    public boolean read(final ByteArrayReader bar)
    {
        boolean success = true;

        this.format        =  ArchiveCodec.readChar2(bar);
        this.version       =  ArchiveCodec.readChar2(bar);
        this.reserved      =  ArchiveCodec.readChar2(bar);
        this.flags         =  ArchiveCodec.readChar2(bar);
        // These four chars and two bytes only advance the reader; validate emits zeros in their
        // place.
        ArchiveCodec.readChar2(bar);
		ArchiveCodec.readChar2(bar);
		ArchiveCodec.readChar2(bar);
        ArchiveCodec.readChar2(bar);
        ArchiveCodec.readByte(bar);
        ArchiveCodec.readByte(bar);

        /// The last four fields are PackedFlags structures.
        success = success && this.firstSection.readFromStream(bar);
        // Because of &&, a failed section read skips the later sections, which keep their prior
        // values.
        success = success && this.secondSection.readFromStream(bar);
        success = success && this.thirdSection.readFromStream(bar);
        success = success && this.fourthSection.readFromStream(bar);

		// The trailing chars are consumed whether or not the sections succeeded.
		ArchiveCodec.readChar2(bar);
		ArchiveCodec.readChar2(bar);

        return( success );
    }

    public boolean validate(final BufferWriter buffer)
    {
        // Order must match read exactly; && stops at the first false, so nothing after a failed
        // call reaches the buffer.
        return (ArchiveCodec.matchesChar(buffer, this.format) &&
                ArchiveCodec.matchesChar(buffer, this.version) &&
                ArchiveCodec.matchesChar(buffer, this.reserved) &&
                ArchiveCodec.matchesChar(buffer, this.flags) &&
                ArchiveCodec.matchesChar(buffer, (char)0x00) &&
                ArchiveCodec.matchesChar(buffer, (char)0x00) &&
                ArchiveCodec.matchesChar(buffer, (char)0x00) &&
                ArchiveCodec.matchesChar(buffer, (char)0x00) &&
                ArchiveCodec.writeByteToBuffer(buffer, (byte)0x00) &&
                ArchiveCodec.writeByteToBuffer(buffer, (byte)0x00) &&
                this.firstSection.writeToStream(buffer) &&
                this.secondSection.writeToStream(buffer) &&
                this.thirdSection.writeToStream(buffer) &&
                this.fourthSection.writeToStream(buffer) &&
                ArchiveCodec.matchesChar(buffer, (char)0x00) &&
                ArchiveCodec.matchesChar(buffer, (char)0x00));
    }

    @Override
	public void release()
    {
        // Each section is freed once and nulled, so calling release again is harmless.
        if( this.firstSection != null )
		{
			this.firstSection.free();
			this.firstSection = null;
		}
		if( this.secondSection != null )
		{
			this.secondSection.free();
			this.secondSection = null;
		}
		if( this.thirdSection != null )
		{
			this.thirdSection.free();
			this.thirdSection = null;
		}
		if( this.fourthSection != null )
		{
			this.fourthSection.free();
			this.fourthSection = null;
		}
    }
}
