/*
 * Atom record for color behavior data made of a flags word followed by three color selectors.
 * readAtom decodes the flags and then passes the reader to each selector in turn, writeAtom emits
 * them in the same order, and getRecordVersion adds the flags' fixed four bytes to each selector's
 * reported size.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeColorBehaviorGroup extends GroupShape
{
    public TimeColorFlags flags = null;
    /**
     * Uses the selector that accepts header values 0, 1 and 2; the two sources below accept only 0
     * and 2.
     */
    public ColorSelectorThree colorSelector = null;
    public ColorSelectorTwo colorSourceA = null;
    public ColorSelectorTwo colorSourceB = null;

    public TimeColorBehaviorGroup()
    {
        super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TimeColorBehavior.getCode());
        flags = new TimeColorFlags();
        colorSelector = new ColorSelectorThree();
        colorSourceA = new ColorSelectorTwo();
        colorSourceB = new ColorSelectorTwo();
    }

    @Override
    public int getRecordVersion()
    {
        // For example, if the three selectors each report 16 bytes, the result is the base size
        // plus 4 plus 48.
        return super.getRecordVersion() + flags.computeSize() + colorSelector.size() + colorSourceA.size() + colorSourceB.size();
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ids)
    {
        ShapeContext shapeContext = (ShapeContext)ids;
        boolean result = flags.read(reader, shapeContext);
        // Each selector read runs only if everything before it succeeded, so the first failure
        // stops reading at that point.
        result = (result && colorSelector.canRead(reader, shapeContext));
        result = (result && colorSourceA.canRead(reader, shapeContext));
        result = (result && colorSourceB.canRead(reader, shapeContext));

        return result;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ids)
    {
        ShapeContext shapeContext = (ShapeContext)ids;
        boolean result = flags.write(writer, shapeContext);
        result = (result && colorSelector.writeTo(writer, shapeContext));
        result = (result && colorSourceA.writeTo(writer, shapeContext));
        result = (result && colorSourceB.writeTo(writer, shapeContext));

        return result;
    }

    @Override
    public void release()
    {
        if (flags != null)
        {
            flags.dispose();
            flags = null;
        }

        if (colorSelector != null)
        {
            colorSelector.dispose();
            colorSelector = null;
        }

        if(colorSourceA != null)
        {
            colorSourceA.dispose();
            colorSourceA = null;
        }

        if(colorSourceB != null)
        {
            colorSourceB.dispose();
            colorSourceB = null;
        }
    }
}
