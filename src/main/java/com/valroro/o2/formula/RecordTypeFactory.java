/*
 * Picks the child record object from the record type code in shapeProps. Five tag and round-trip
 * types get dedicated records, and any other type becomes a BinaryDataRecord2 that keeps the
 * version, instance and type.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ByteArrayReader;

class RecordTypeFactory extends SelectableRecord
{
	@Override
	public boolean selectChild(ByteArrayReader dataSrc, ShapeContext slideRef)
	{
		RecordType recType=RecordType.fromCode(shapeProps.recordType);
		switch (recType)
		{
		case RT_ProgTags:
			child=new ProgTagsRecord();
			break;
		case RT_RoundTripShapeId12Atom:
			child=new ShapeIdAtom();
			break;
		case RT_RoundTripShapeCheckSumForCL12Atom:
			child=new ShapeCheckSumAtom();
			break;
		case RT_RoundTripNewPlaceholderId12Atom:
			child=new NewPlaceholderIdAtom();
			break;
		case RT_RoundTripHFPlaceholder12Atom:
			child=new HFPlaceholderAtom();
			break;
		default:
			child=new BinaryDataRecord2(shapeProps.version,shapeProps.instance,shapeProps.recordType);
		}
		// Returns true for every record type, because the default case always supplies a child.
		return true;
	}

	public RecordTypeFactory() {}

}
