/*
 * Base entry type that CellPage stores; read and validate both return false and release does
 * nothing, so a bare Cell fails readCell.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class Cell
	extends BaseValue
{
    public Cell()
	{
	}

    public boolean read(final ByteArrayReader bar)
    {
        return( false );
    }

    public boolean validate(final BufferWriter buffer)
    {
        return( false );
    }

    @Override
    public void release()
	{
	}
}
