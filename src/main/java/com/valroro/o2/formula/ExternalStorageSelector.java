package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

class ExternalStorageSelector extends SelectableRecord {
    /**
     * Initializes a conditional record that selects between two storage layouts.
     */
    public ExternalStorageSelector() {}
    /**
     * Creates the child record based on the instance value of the header.
     */
    @Override
    public boolean selectChild(ByteArrayReader input, ShapeContext context) {
        if (shapeProps.instance == 0) {
            child = new RawStorageRecord();
            return true;
        }
        else {
            child = new CompressedStorageRecord();
            return true;
        }
    }
}
