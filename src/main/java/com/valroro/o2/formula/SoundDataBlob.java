/*
 * A BinaryDataRecord2 for RT_SoundDataBlob records, read last by SoundContainer.
 */
package com.valroro.o2.formula;

class SoundDataBlob extends BinaryDataRecord2
{
	public SoundDataBlob()
	{
		super((byte) 0, (char) 0, (char)PptConstants.RecordType.RT_SoundDataBlob.getCode());
	}

}
