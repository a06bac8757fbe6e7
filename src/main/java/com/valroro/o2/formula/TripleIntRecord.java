package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * Record with three additional integer values.
 *
 */
class TripleIntRecord extends IntValueRecord {
	
	/**
	 * The first integer value.
	 */
    public int first;
    /**
     * The second integer value.
     */
    public int second;    
    /**
     * The third integer value.
     */
    public int third;
    
	/**
	 * Create a new instance.
	 */
	public TripleIntRecord() {
		first = 0;
		second = 0;
		third = 0;
	}

	@Override
	public int getSize() {
		// Three 4-byte values are added to the base size; a base of 8 gives 20.
		return super.getSize() + 4 + 4 + 4;
	}

	@Override
	public boolean read(ByteArrayReader reader, ShapeContext context) {
		boolean result = false;
		// The three values are read even if the base read fails. The base result alone is
		// returned.
		result = super.read(reader, context);
		first = ArchiveCodec.countGroups(reader);
		second = ArchiveCodec.countGroups(reader);
		third = ArchiveCodec.countGroups(reader);
		return result;
	}

	@Override
	public boolean write(BufferWriter writer, ShapeContext context) {
		boolean result = false;
		result = super.write(writer, context);
		// Values are written only after a successful base write, in the order first, second,
		// third, matching read. Writing stops at the first failure.
		result = (result ? true : false) 
			   && (ArchiveCodec.sliceValue(writer, first) ? true : false) 
			   && (ArchiveCodec.sliceValue(writer, second) ? true : false)
			   && ArchiveCodec.sliceValue(writer, this.third);
		return result;
	}	
}
