/*
 * Reads and writes one view-info record made of a header, six DWORDs, a body, two flag bytes and a
 * trailing 16-bit value, in that order. The constructor passes the RT_ViewInfoAtom code to
 * GroupShape, and dispose releases both parts.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ViewInfoAtom2 extends GroupShape
{
	public CriteriaPair headerPart;

	public ViewInfoBody bodyPart;

	public byte firstFlag;

	public byte secondFlag;

	public ViewInfoAtom2()
	{
		super((byte)0, (char)0, (char)(RecordType.RT_ViewInfoAtom.getCode()));
		
		headerPart = new CriteriaPair();

		bodyPart   = new ViewInfoBody();

		firstFlag = 0;
		
		secondFlag = 0;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter context)
	{
		boolean retval = false;
		ShapeContext d = (ShapeContext)context;

		retval = headerPart.matches(reader, d);

		// Skipped whether or not the header matched, so the reader stays on the record layout.
		reader.skip(4 * 6); // Skip six DWORDs

		// The body is read only after a matching header. The flags and the last two bytes are
		// consumed either way, and the return value reflects only the header and body.
		if(retval)
		{
			retval = bodyPart.readFrom(reader, d);
		}
		
		firstFlag = ArchiveCodec.readByteFromReader(reader);
		
		secondFlag = ArchiveCodec.readByteFromReader(reader);
		
		reader.skip(2); // Skip char

		return (retval);
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter context)
	{
		ShapeContext d = (ShapeContext)context;
		boolean retval = true;
		
		// Each && step runs only if every earlier one succeeded.
		retval = retval && headerPart.matches(writer, d);

		// These six calls sit where reading skips six DWORDs.
		retval = retval && ArchiveCodec.matchesZeroAt(writer, 0);
		retval = retval && ArchiveCodec.matchesZeroAt(writer, 0);
		retval = retval && ArchiveCodec.matchesZeroAt(writer, 0);
		retval = retval && ArchiveCodec.matchesZeroAt(writer, 0);
		retval = retval && ArchiveCodec.matchesZeroAt(writer, 0);
		retval = retval && ArchiveCodec.matchesZeroAt(writer, 0);

		retval = retval && bodyPart.writeTo(writer, d);

		retval = retval && ArchiveCodec.matchesByte(writer, firstFlag);

		retval = retval && ArchiveCodec.matchesByte(writer, secondFlag);

		retval = retval && ArchiveCodec.writeChar(writer, (char)0);

		return retval;
	}

	@Override
	public void dispose()
	{
		// Both parts become null here, so the atom must not be read or written after dispose.
		if(headerPart != null)
		{
			headerPart.release();
			headerPart = null;
		}

		if(bodyPart != null)
		{
			bodyPart.release();
			bodyPart = null;
		}
	}
}
