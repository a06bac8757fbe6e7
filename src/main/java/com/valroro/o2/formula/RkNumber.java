package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/// An Rk Number, which is a value packed into 32bit word
class RkNumber extends BaseValue {

    /// Internal Value storage (bits 0-31)
    public int rkBits = 0;

    /// Constructor
    public RkNumber() {
        // 0x2 marks an integer whose value bits are zero, so a new number reads as 0.
        rkBits = 0x2;
    }

    /// size
    public static int getSize() {
        return 4;
    }

    /// Get RK number value
    public double toDouble() {
        double n;

        // When bit 1 is set, bits 2-31 hold a signed integer; the arithmetic shift keeps the sign.
        if ((rkBits & 0x2) != 0) {
            int rk1 = (rkBits >> 2); // integer <30 bits>
            n = rk1;
        } else {
            // Otherwise bits 2-31 become the upper 32 bits of an IEEE double, with the low 32 bits
            // zero.
            long qw = ((long) (rkBits & 0xFFFFFFFC)) << 32;
            n = Double.longBitsToDouble(qw);
        }

        // Bit 0 divides by 100, e.g. 0x197 is integer 101, which scales to 1.01.
        if ((rkBits & 0x1) != 0) n /= 100.0;
        return n;
    }

    /// Copy RK bits from another RkNumber
    /// <param name='other'>Other RkNumber object</param>
    public void copyFrom(RkNumber other) {
        rkBits = other.rkBits;
    }

    /// Initialize from a record reader
    /// <param name='dis'>Record reader</param>
    /// <return>True if successful, otherwise false</return>
    public boolean readRk(RecordReader dis) {
        rkBits = ArchiveCodec.countGroups(dis);
        return true;
    }

    /// Write using BiffWriter
    /// <param name='dos'>Record writer</param>
    /// <return>True if successful, otherwise false</return>
    public boolean matchesRk(BiffWriter dos) {
        return ArchiveCodec.writeIntToStream(dos, rkBits);
    }

    /// Release any resources
    @Override
    public void onRelease() {
    }
}
