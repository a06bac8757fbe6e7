/*
 * Peeks at a leading integer header to choose the payload record type of a color selector, then
 * rewinds the reader to where it started.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

class ColorSelectorThree extends SizedRecordWrapper
{
    public ColorSelectorThree()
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

        // Header value 0 picks a word triple, 1 an int triple and 2 an extended record; any other
        // value fails the read and leaves payload unchanged.
        switch (header.value)
        {
            case 0:
                payload = new WordTripleRecord();
                break;
            case 1:
                payload = new TripleIntRecord();
                break;
            case 2:
                payload = new ExtendedRecord();
                break;
            default:
                success = false;
                break;
        }

        // The rewind runs only when the header read and the type match both succeeded, because &&
        // short-circuits.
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
