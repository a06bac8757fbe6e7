package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class PrivacyFlagAtom extends GroupShape {
    public boolean flagSet;

    public PrivacyFlagAtom() {
        super((byte) 0, '\u0000', (char) PptConstants.RecordType.RT_FilterPrivacyFlags10Atom.getCode());
        this.flagSet = false;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter counter) {
        int value = ArchiveCodec.readValue(reader);
        this.flagSet = (value & 1) != 0;
        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter counter) {
        int value = this.flagSet ? 1 : 0;
        return ArchiveCodec.writeValue(writer, value);
    }

    @Override
    public void reset() {

    }
}
