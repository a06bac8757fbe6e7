/*
 * Wraps a single FormulaTokenHolder. Its evaluate method is used both to read and to write the
 * record body, and its getLength is added to the base value in getRecordVersion.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class EnvelopeData9Container extends GroupShape
{

	// Fields
	public FormulaTokenHolder	envelopeData;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public EnvelopeData9Container()
	{
		super((byte)0, (char)0x00000000, (char)PptConstants.RecordType.RT_EnvelopeData9Atom.getCode());
		envelopeData = null;
		envelopeData = new FormulaTokenHolder();
	}

	/**
	 * Returns the record size
	 *
	 */
	@Override
	public int getRecordVersion()
	{
		// The result depends on the holder's current content, so it changes once a read has filled
		// the holder.
		return super.getRecordVersion() + envelopeData.getLength();
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		return envelopeData.evaluate(reader);
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		return envelopeData.evaluate(writer);
	}

	@Override
	public void release()
	{
		if (envelopeData != null)
		{
			envelopeData.dispose();
			envelopeData = null;
		}
	}
}
