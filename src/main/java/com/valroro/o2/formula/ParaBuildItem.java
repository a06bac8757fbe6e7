/*
 * One paragraph build entry: a level info atom followed by a time node container. readFrom and
 * matches take the two records in that order and stop at the first failure. size gives their
 * combined size, which ParaBuildGroup adds to its own.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class ParaBuildItem extends BaseValue
{

    public ParaBuildItem()
    {
        header = new LevelInfoAtom();
        body = new TimeNodeContainer();
    }

    public LevelInfoAtom header = null;
    public TimeNodeContainer body = null;

    public int size()
    {
        // Each sub-record's getRecordVersion value is counted as its size.
        return 0 
            + header.getRecordVersion()
            + body.getRecordVersion();
    }

    public boolean readFrom(ByteArrayReader n, ShapeContext c)
    {
        return header.readAtomChecked(n, c)
            && body.readAtomChecked(n, c);
    }

    public boolean matches(BufferWriter o, ShapeContext c)
    {
        return header.writeAtomOptional(o, c)
            && body.writeAtomOptional(o, c);
    }

    @Override
    public void dispose()
    {
        if (header != null)
        {
            header.release();
            header = null;
        }
        if (body != null)
        {
            body.release();
            body = null;
        }
    }
}
