/*
 * Wraps a single VbaInfoAtom in a VbaInfo container record whose header uses version 15 and
 * instance 1. Reading and writing go to the atom's readAtomChecked and writeAtomOptional rather
 * than its plain readAtom and writeAtom.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * This is a "VbaInfo" type format.
 */
class VbaInfoContainer extends GroupShape
{

    public VbaInfoAtom info;

    public VbaInfoContainer()
    {
        super((byte) 15, '\1', (char) PptConstants.RecordType.RT_VbaInfo.getCode());
        info = new VbaInfoAtom();
    }

    public boolean readAtom(ByteArrayReader reader, IdCounter parentIdMap)
    {
        return info.readAtomChecked(reader, parentIdMap);
    }

    public boolean writeAtom(BufferWriter writer, IdCounter parentIdMap)
    {
        return info.writeAtomOptional(writer, parentIdMap);
    }

    public void dispose()
    {
        // Releases the child atom, which this container created and owns.
        if (info != null)
        {
            info.release();
            info = null;
        }
    }

}
