package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ByteArrayReader;

/**
 * A Round trip theme/color record.
 *
 */
class RoundTripChildRecord extends SelectableRecord {
	
	/**
	 * Create a new instance.
	 */
	public RoundTripChildRecord()	{
		super();
	}

	@Override
	public boolean selectChild(ByteArrayReader reader, ShapeContext context) {
        // Only the two round trip types get a child. Any other header type returns false and
        // leaves child unchanged.
        boolean result = true; 
        
        //Create the child record for the header's type
        switch(RecordType.fromCode(shapeProps.recordType))
        {
            case RT_RoundTripTheme12Atom:
                this.child = new ThemeAtom();
                break;
            case RT_RoundTripColorMapping12Atom:
                this.child = new ColorMappingAtom();
                break;
            default:
                result = false;
                break;
        }
        
        return result;
	}
}
