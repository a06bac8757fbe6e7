/*
 * Chooses how to parse a storage record from its header instance: 0 gives ExternalOleStorageBlob,
 * 1 gives ExternalOleObjectStgData, and any other instance returns false without assigning child.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalOleStorageFactory extends SelectableRecord {

	public ExternalOleStorageFactory() {
		super();
	}

	@Override
	public boolean selectChild(ByteArrayReader inData, ShapeContext sc)
	{
		boolean sr = true;
		switch(this.shapeProps.instance){
			case (char)0x00:
				this.child = new ExternalOleStorageBlob();
				break;
			case (char)0x01:
				this.child = new ExternalOleObjectStgData();
				break;

			default:
				sr = false;
				break;
		}
		return sr;
	}

}

////////////////////////////////////////////////////////////////////////////////
