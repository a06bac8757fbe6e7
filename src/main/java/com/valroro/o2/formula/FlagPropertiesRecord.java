package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FlagPropertiesRecord extends EscherRecord {
    /**
     * Carried through unchanged; only the second word is split into flags.
     */
    public int value = 0;
    public boolean flagOne = false;
    public boolean flagTwo = false;
    public boolean flagThree = false;
    public boolean flagFour = false;
    public boolean flagFive = false;
    public boolean flagSix = false;
    public boolean flagSeven = false;
    public boolean flagEight = false;
    public boolean flagNine = false;
    public boolean flagTen = false;
    public boolean flagEleven = false;
    public boolean flagTwelve = false;

    public FlagPropertiesRecord() {
        super();

        // Without a shape type, the header instance is set to the code of msosptNotPrimitive.
        this.initHeader((byte) (0x2), (char) ShapeTypes.ShapeType.msosptNotPrimitive.getCode(), '\uf00a');
        this.value = 0;
        this.flagOne = false;
        this.flagTwo = false;
        this.flagThree = false;
        this.flagFour = false;
        this.flagFive = false;
        this.flagSix = false;
        this.flagSeven = false;
        this.flagEight = false;
        this.flagNine = false;
        this.flagTen = false;
        this.flagEleven = false;
        this.flagTwelve = false;
    }

    public FlagPropertiesRecord(ShapeTypes.ShapeType type) {
        super();

        // The given shape type's code goes into the header instance.
        this.initHeader((byte) 0x2, (char) type.getCode(), '\uf00a');
        this.value = 0;
        this.flagOne = false;
        this.flagTwo = false;
        this.flagThree = false;
        this.flagFour = false;
        this.flagFive = false;
        this.flagSix = false;
        this.flagSeven = false;
        this.flagEight = false;
        this.flagNine = false;
        this.flagTen = false;
        this.flagEleven = false;
        this.flagTwelve = false;
    }

    @Override
    public int getContentSize() {
        // Four bytes for value and four for the packed flags word.
        return super.getContentSize() + 4 + 4;
    }

    @Override
    public boolean readContent(ByteArrayReader feed) {
        boolean ok = true;
        ok = super.readContent(feed) && ok;
        this.value = ArchiveCodec.getRowCount(feed);
        int flagValue = 0;
        // Example: a flags word of 0x805 sets flagOne (0x1), flagThree (0x4) and flagTwelve
        // (0x800); every other flag comes out false.
        flagValue = ArchiveCodec.getRowCount(feed);
        this.flagOne = (flagValue & 0x1) != 0;
        this.flagTwo = (flagValue & 0x2) != 0;
        this.flagThree = (flagValue & 0x4) != 0;
        this.flagFour = (flagValue & 0x8) != 0;
        this.flagFive = (flagValue & 0x10) != 0;
        this.flagSix = (flagValue & 0x20) != 0;
        this.flagSeven = (flagValue & 0x40) != 0;
        this.flagEight = (flagValue & 0x80) != 0;
        this.flagNine = (flagValue & 0x100) != 0;
        this.flagTen = (flagValue & 0x200) != 0;
        this.flagEleven = (flagValue & 0x400) != 0;
        this.flagTwelve = (flagValue & 0x800) != 0;
        return ok;
    }

    @Override
    public boolean writeContent(BufferWriter data) {
        boolean ok = true;
        ok = super.writeContent(data) && ok;
        ok = ok && ArchiveCodec.isBlankAt(data, this.value);
        // The word is rebuilt from zero, so any bits above bit 11 seen on read are not kept.
        int flagValue = 0;
        flagValue = flagValue | (this.flagOne ? 0x1 : 0);
        flagValue = flagValue | (this.flagTwo ? 0x2 : 0);
        flagValue = flagValue | (this.flagThree ? 0x4 : 0);
        flagValue = flagValue | (this.flagFour ? 0x8 : 0);
        flagValue = flagValue | (this.flagFive ? 0x10 : 0);
        flagValue = flagValue | (this.flagSix ? 0x20 : 0);
        flagValue = flagValue | (this.flagSeven ? 0x40 : 0);
        flagValue = flagValue | (this.flagEight ? 0x80 : 0);
        flagValue = flagValue | (this.flagNine ? 0x100 : 0);
        flagValue = flagValue | (this.flagTen ? 0x200 : 0);
        flagValue = flagValue | (this.flagEleven ? 0x400 : 0);
        flagValue = flagValue | (this.flagTwelve ? 0x800 : 0);
        // The packed word follows value, the same order readContent expects.
        ok = ok && ArchiveCodec.isBlankAt(data, flagValue);
        return ok;
    }

    @Override
    public void dispose() {
    }

}
