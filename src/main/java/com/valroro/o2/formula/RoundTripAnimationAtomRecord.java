/*
 * Binary record typed with the round-trip animation atom code; it has no fields of its own and
 * nothing to release.
 */
package com.valroro.o2.formula;

class RoundTripAnimationAtomRecord extends BinaryDataRecord2 {
    public RoundTripAnimationAtomRecord() {
        super((byte) 0, '\0', (char) PptConstants.RecordType.RT_RoundTripAnimationAtom12Atom.getCode());
    }
    @Override
    public void release() {
    }
}
