package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/// Record with three extra values
class WordTripleRecord extends IntValueRecord {

    /// First extra value
    public int valueOne = 0;

    /// Second extra value
    public int valueTwo = 0;
    
    /// Third extra value
    public int valueThree = 0;

    /// Constructor
    public WordTripleRecord() {
        super();
        valueOne = 0;
        valueTwo = 0;
        valueThree = 0;
    }

    /// Size
    /// <return>Size written to file</return>
    @Override
    public int getSize() {
        // Base size plus 4 bytes for each extra value, i.e. 12 more than IntValueRecord.
        int n = super.getSize();
        n += 4;
        n += 4;
        n += 4;

        return n;
    }

    /// Load from a file
    /// <param name='dis'>Reader</param>
    /// <return>True if successful, otherwise false</return>
    @Override
    public boolean read(ByteArrayReader dis, ShapeContext version) {
        // The base fields come first, then the three values in the same order that write uses.
        boolean result = super.read(dis, version);
        valueOne = ArchiveCodec.countGroups(dis);
        valueTwo = ArchiveCodec.countGroups(dis);
        valueThree = ArchiveCodec.countGroups(dis);
        // Only the base read decides the result; the three extra reads do not affect it.
        return result;
    }

    /// Write to a file
    /// <param name='dos'>Writer</param>
    /// <return>True if successful, otherwise false</return>
    @Override
    public boolean write(BufferWriter dos, ShapeContext version) {
    	boolean result = super.write(dos, version);
    	// Uses sliceValue, paired with countGroups on read. IntTripleRecord uses getRowCount and
    	// groupSubstring instead, so keep each pairing matched.
    	result = result && ArchiveCodec.sliceValue(dos, valueOne);
    	result = result && ArchiveCodec.sliceValue(dos, valueTwo);
    	result = result && ArchiveCodec.sliceValue(dos, valueThree);
        return result;
    }

}
