package com.valroro.o2.formula;

/*
 * Wraps a single escher record, created from the header's record type.
 */
class ChildRecord extends WrapperNode {
    public ChildRecord() { super(); }


    //find the appropriate escher record type for this child
    @Override
    public void prepare() {
        // Type 0xf007 gives a blip store entry, and types 0xf018 through 0xf117 inclusive give a
        // property record. Any other type leaves child null.
        EscherRecord result = null;
        if (header.recordType == (char)0xf007) { //blip store entry
            result = new BlipStoreEntry(ShapeTypes.BlipType.msoblipUNKNOWN);
        } else if (header.recordType >= (char)0xf018 && header.recordType <= (char)0xf117) { //property table
            result = new PropertyRecord();
        }

        // Releases any earlier child so that calling prepare again does not keep the old record.
        if (child != null) {
            child.release();
            child = null;
        }
        child = result;
        if (result != null) {
            // The back link lets setInstance pass the instance up to this wrapper's parent chain.
            result.parent = this;
        }
    }
}
