/*
 * Picks the child record from the header's record type without reading any bytes. A slide gets a
 * SlideContainer3 and a main master a MasterSlideContainer; any other type returns false with no
 * child assigned.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

class SlideOrMasterReader extends SelectableRecord
{
    public SlideOrMasterReader ()
    {
    }

    @Override
    public boolean selectChild (ByteArrayReader reader, ShapeContext context)
    {
        boolean res = true;
        switch (PptConstants.RecordType.fromCode (shapeProps.recordType))
        {
            case RT_Slide :
                child = new SlideContainer3 ();
                break;
            case RT_MainMaster :
                child = new MasterSlideContainer ();
                break;
            default :
                res = false;
                break;
        }
        return res;
    }
}
