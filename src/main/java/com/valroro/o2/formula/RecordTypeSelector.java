/*
 * Picks the child record to parse from shapeProps.recordType: RT_ProgStringTag yields a
 * ConditionalFormatRule, any other type a ProgBinaryTagContainer, and selectChild reports true in
 * both cases.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

class RecordTypeSelector extends SelectableRecord
{
    @Override
    public boolean selectChild(
        ByteArrayReader src,
        ShapeContext ctx
        ) 
    {
        if(
            shapeProps.recordType ==
                (char)PptConstants.RecordType.RT_ProgStringTag.getCode()
            )
            child = new ConditionalFormatRule();
        else
            child = new ProgBinaryTagContainer();

        return true;
    }

    public RecordTypeSelector()
    {
    }
}
