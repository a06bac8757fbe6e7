/*
 * Chooses which container record reads the next child, based on shapeProps.recordType. A type of 0
 * selects InteractiveInfoContainer and 1 selects InteractiveInfoContainerAlt. Any other type
 * returns false and leaves child unchanged.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

class ReaderSelector extends SelectableRecord
{
    public boolean selectChild(ByteArrayReader input, ShapeContext context)
    {
        boolean result = true;
        char ch = shapeProps.recordType;
        if (ch == 0)
        {
            this.child = new InteractiveInfoContainer();
        }
        else if (ch == 1)
        {
            this.child = new InteractiveInfoContainerAlt();
        }
        else
        {
            result = false;
        }
        return result;
    }

    public ReaderSelector()
    {
    }

}
