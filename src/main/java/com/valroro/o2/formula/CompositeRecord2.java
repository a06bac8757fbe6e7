/*
 * Pairs a TableSpacerRecord header with a BinaryTagDataBlob body and treats them as one record
 * whose size is the sum of both. Reads and writes run header first, then body, and stop at the
 * first failure because of the && chain. Geometry is kept only on the header's context.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CompositeRecord2 extends EmptyRecordHandler
{

    public TableSpacerRecord header;
    public BinaryTagDataBlob body;

    public CompositeRecord2()
    {
        header = new TableSpacerRecord();
        body = new BinaryTagDataBlob();
    }

    public int getSize()
    {
        return 0 + header.getSize() + body.getSize();
    }

    /**
     * The argument is ignored; only the header's size is returned.
     */
    public int getHeaderSize(int p)
    {
        return 0 + header.getSize();
    }

    public void setGeometry(ShapeGeometry p)
    {
        header.setContext(p);
    }

    public boolean readAtom(ByteArrayReader p1, IdCounter p2)
    {
        // If the header read fails the body is not read at all, leaving the reader just after the
        // header's bytes.
        return header.readAtom(p1, p2) && body.readAtomChecked(p1, p2);
    }

    public boolean writeAtom(BufferWriter p1, IdCounter p2)
    {
        return header.writeAtom(p1, p2) && body.writeAtomOptional(p1, p2);
    }

    public ShapeGeometry getGeometry()
    {
        return header.getContext();
    }

    public boolean readAtomChecked(ByteArrayReader p1, IdCounter p2)
    {
        // The header's canRead runs first as a gate; the full header-then-body read only follows
        // when it succeeds.
        return header.canRead(p1, p2) && readAtom(p1, p2);
    }

    public boolean writeAtomOptional(BufferWriter p1, IdCounter p2)
    {
        return header.canWrite(p1, p2) && writeAtom(p1, p2);
    }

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
