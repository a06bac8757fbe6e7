/*
 * Holds four int values that are read from a byte reader and written back in the same
 * first-to-fourth order, with a fixed size of 16 bytes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class ProtectionRecord extends BaseValue {
    public int firstValue=0, secondValue=0, thirdValue=0, fourthValue=0;

    public ProtectionRecord() {
        firstValue = 0;
        secondValue = 0;
        thirdValue = 0;
        fourthValue = 0;
    }
    
    public int getSize() {
    	// Four values of 4 bytes each.
    	return 16;
    }

    public boolean readProtection(ByteArrayReader dis) {
        firstValue = ArchiveCodec.countGroups(dis);
        secondValue = ArchiveCodec.countGroups(dis);
        thirdValue = ArchiveCodec.countGroups(dis);
        fourthValue = ArchiveCodec.countGroups(dis);
        // Reading never reports failure here; only the write side chains results with &&, stopping
        // at the first failed write.
        return true;
    }

    public boolean verifyProtection(BufferWriter dos) {
        boolean result = ArchiveCodec.sliceValue(dos, firstValue);
        result = result && ArchiveCodec.sliceValue(dos, secondValue);
        result = result && ArchiveCodec.sliceValue(dos, thirdValue);
        result = result && ArchiveCodec.sliceValue(dos, fourthValue);
        return result;
    }

	@Override
	public void onRelease() {
	}
}
