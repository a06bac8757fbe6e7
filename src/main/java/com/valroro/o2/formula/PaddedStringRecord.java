/*
 * Passes length and lengthFlag to the writer through ArchiveCodec, then writes the byte payload
 * padded to a four-byte boundary.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.text.BaseValue;

class PaddedStringRecord extends BaseValue {
    public int length = 0;
    public int lengthFlag = 0;
    public byte[] bytes = null;

    public PaddedStringRecord() {
        length = 0;
        lengthFlag = 0;
        bytes = null;
    }

    @Override
    public void onRelease() {
        bytes = null;
    }

    public boolean readFrom(BiffWriter writer) {
        boolean success = true;
        boolean result = (ArchiveCodec.matchesAt(writer, length) && ArchiveCodec.isBlankAt(writer, lengthFlag));
        // length counts four bytes beyond the payload. Length 9 writes 5 bytes followed by 3
        // padding bytes, while a length of 4 or less writes no payload and no padding.
        int bytesToWrite = length - 4;
        if (bytesToWrite > 0) {
            // The && skips the payload once the earlier writes have failed.
            result = result && ArchiveCodec.writeFully(writer, bytes, 0, bytesToWrite);
            // Payload is padded to a 4-byte boundary
            int padding = bytesToWrite % 4 == 0 ? 0 : 4 - bytesToWrite % 4;
            success = result && writer.writePadding(padding);
        } else {
            success = result;
        }
        return success;
    }
}
