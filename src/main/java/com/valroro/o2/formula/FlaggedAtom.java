/*
 * Extends the parent record with one trailing value, of which only the 4 bit is kept, as a
 * boolean. That value is read and written only after the parent part succeeds.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FlaggedAtom extends DiffDocumentHolder
{

	public boolean flagged = false;

	public FlaggedAtom()
	{
		this.flagged = false;
	}

	@Override
	public boolean readAtomChecked(ByteArrayReader rIn, IdCounter rContext)
	{
		boolean result = super.readAtomChecked(rIn, rContext);

		if (result)
		{
			// For example, a stored value of 6 sets flagged, while 3 clears it.
			this.flagged = ( ArchiveCodec.getRowCount(rIn) & 4 ) != 0;
		}

		return result;
	}

	@Override
	public boolean writeAtomOptional(BufferWriter rOut, IdCounter rContext)
	{
		boolean result = false;

		result = super.writeAtomOptional(rOut, rContext);

		if (result)
		{
			int val = this.flagged ? 4 : 0;
			result = result && ArchiveCodec.groupSubstring(rOut, val);
		}

		return result;
	}

	@Override
	public void dispose()
	{
	}
	
}
