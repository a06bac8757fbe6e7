package com.valroro.o2.formula;

/**
 * Phonetic settings (record 0x00EF): the font index and the phonetic type and alignment bits; the
 * cell ranges they apply to follow.
 */
class PhoneticRecord extends HeadTailRecord {
    public PhoneticRecord() {
        super(2, 2);
    }

    public int getFontIndex() {
        return fields[0];
    }

    /** Low two bits: the phonetic character type. */
    public int getPhoneticType() {
        return fields[1] & 0x3;
    }

    /** Next two bits: the alignment of the phonetic text. */
    public int getAlignment() {
        return (fields[1] >> 2) & 0x3;
    }
}
