/*
 * Peeks at a leading integer header to choose the payload record type of a color selector, then
 * rewinds the reader to where it started.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

class ColorSelectorTwo extends SizedRecordWrapper
{
    public ColorSelectorTwo()
    {
        // Do nothing.
    }

    @Override
    public boolean readFrom(ByteArrayReader reader, ShapeContext shapeContext)
    {

        boolean result = true;

        int position = reader.getPosition();

        IntValueRecord header = new IntValueRecord();
        boolean success = header.read(reader, shapeContext);

        // Only values 0 and 2 are accepted; value 1, which ColorSelectorThree maps to an int
        // triple, fails the read here.
        switch (header.value)
        {
            case 0:
                payload = new IntTripleRecord();
                break;
            case 2:
                payload = new ExtendedRecord();
                break;
            default:
                success = false;
                break;
        }

        // Short-circuiting skips the rewind after a failed header read or an unknown header value.
        success = (success && reader.seek(position));

        if (success == false)
        {
            result = false;
        }

        if (header != null)
        {
            header.dispose();
        }

        return result;
    }
}
