/*
 * Reads and writes one rule record in a fixed order: the packed rule, a two-byte gap, the first
 * index, the last index, then a flag word whose bit 0x0002 holds stopIfTrue. Call release last,
 * since it sets rule to null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class CfRuleRecord extends BaseValue {
	// common stuff
	public PackedIndex rule;
	public int firstIndex;
	public int lastIndex;
	public boolean stopIfTrue;

	// constructor
	public CfRuleRecord() 
	{
		rule = new PackedIndex();
		firstIndex = 0;
		lastIndex = 0;
		stopIfTrue = false;
	}

	// file persistence
	public boolean readFrom(ByteArrayReader source) {
		boolean result = rule.read(source);
		// Skips the two bytes that writeTo fills with a zero char, so the indices are read from
		// the right offset.
		source.skip(2);
		firstIndex = ArchiveCodec.readWordValue(source); 
		lastIndex = ArchiveCodec.readWordValue(source);
		// Only bit 0x0002 is kept, so reading and then writing clears any other flag bits.
		stopIfTrue = (0 != (ArchiveCodec.readFlagWord(source) & 0x0002));
		
		return result;
	}

	public boolean writeTo(BufferWriter target) {
		int flag = 0;
		
		// The && chain stops at the first failed write, so no later field is written after an
		// error.
		boolean result = (
			rule.write(target) &&
			ArchiveCodec.writeCharToBuffer(target, (char)0) && 
			ArchiveCodec.charValueAt(target, firstIndex) &&
			ArchiveCodec.charValueAt(target, lastIndex) );
		
		// build the flag word from the current parts
		if (stopIfTrue)
			flag |= 0x0002;
		
		// write the flag word only if everything before it was written
		return result && ArchiveCodec.groupSubstring(target, flag);
	}

	@Override
	public void release() {
	    if (rule != null) {
	    	rule.dispose();
	    	rule = null;
	    }
   }
}
