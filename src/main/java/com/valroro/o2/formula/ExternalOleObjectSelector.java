/*
 * Chooses which storage class reads an external OLE object record, based on the header instance: 0
 * gives UncompressedOleObjectStorage, and any other value gives CompressedOleObjectStorage.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

class ExternalOleObjectSelector extends SelectableRecord
{

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public ExternalOleObjectSelector()
	{

	}

	@Override
	public boolean selectChild(ByteArrayReader reader, ShapeContext shape)
	{
		if (shapeProps.instance == 0)
		{
			child = new UncompressedOleObjectStorage();
		}
		else
		{
			child = new CompressedOleObjectStorage();
		}

		return true;
	}
}
