/*
 * Holds the formatting attributes of one cell and converts them to and from a fixed binary layout.
 * readFrom unpacks two 16-bit attribute words into flags, indent and border style, then reads the
 * offsets and styles that follow. writeTo packs the same fields back in the same order. Both
 * methods must keep the field order and the two reserved slots in step, or every later field
 * shifts.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CellFormat4 extends BaseValue
{
    /**
     * The thirteen flags below each map to one bit of the first attribute word; bits 0x2, 0x20 and
     * 0x4000 are not used, so readFrom drops them and writeTo leaves them zero.
     */
    public boolean isLocked;
    public boolean isHidden;
    public boolean isWrapped;
    public boolean isBold;
    public boolean isItalic;
    public boolean isUnderlined;
    public boolean isStruck;
    public boolean isShrink;
    public boolean isRotated;

    public boolean isBorderLeft;
    public boolean isBorderRight;
    public boolean isBorderTop;
    public boolean isBorderBottom;

    /**
     * Only the low 7 bits survive a round trip: writeTo masks indent with 0x7F, so an indent of
     * 130 is written as 2.
     */
    public char indent;

    public boolean hasCustomFormat;

    public byte borderStyle;

    public int left;
    public int top;
    public int right;
    public int bottom;

    public char leftStyle;

    public int padding;
    public char topStyle;
    public char rightStyle;

    public CellFormat4()
    {
        super();

        isLocked = false;
        isHidden = false;
        isWrapped = false;
        isBold = false;
        isItalic = false;
        isUnderlined = false;
        isStruck = false;
        isShrink = false;
        isRotated = false;

        isBorderLeft = false;
        isBorderRight = false;
        isBorderTop = false;
        isBorderBottom = false;

        indent = 0;

        hasCustomFormat = false;

        borderStyle = 0;

        left = 0;
        top = 0;
        right = 0;
        bottom = 0;

        leftStyle = 0;

        padding = 0;
        topStyle = 0;
        rightStyle = 0;
    }

    public boolean readFrom(ByteArrayReader buffer)
    {
        boolean re = true;

        char attr1 = ArchiveCodec.charOf(buffer);

        char attr2 = ArchiveCodec.charOf(buffer);

        // Example: attr1 = 0x0019 sets isLocked (0x1), isWrapped (0x8) and isBold (0x10) and
        // clears every other flag.
        isLocked = (attr1 & 1) != 0;
        isHidden = (attr1 & 4) != 0;
        isWrapped = (attr1 & 8) != 0;
        isBold = (attr1 & 0x10) != 0;
        isItalic = (attr1 & 0x40) != 0;
        isUnderlined = (attr1 & 0x80) != 0;
        isStruck = (attr1 & 0x100) != 0;
        isShrink = (attr1 & 0x200) != 0;
        isRotated = (attr1 & 0x400) != 0;
        isBorderLeft = (attr1 & 0x800) != 0;
        isBorderRight = (attr1 & 0x1000) != 0;
        isBorderTop = (attr1 & 0x2000) != 0;
        isBorderBottom = (attr1 & 0x8000) != 0;

        // The second word splits into indent (bits 0-6), the custom-format bit 0x80 and
        // borderStyle in the high byte; attr2 = 0x0385 gives indent 5, hasCustomFormat true and
        // borderStyle 3.
        indent = (char) (attr2 & 0x7F);
        hasCustomFormat = (attr2 & 0x80) != 0;
        borderStyle = (byte) ((attr2 & 0xFF00) >>> 8);

        left = ArchiveCodec.readShort(buffer);
        top = ArchiveCodec.readShort(buffer);

        // The value read here is not kept, and writeTo emits zero in this slot, so the slot
        // between top and right always round-trips as zero.
        ArchiveCodec.readShort(buffer); // reserved
        right = ArchiveCodec.readShort(buffer);
        bottom = ArchiveCodec.readShort(buffer);
        leftStyle = ArchiveCodec.charOf(buffer);
        ArchiveCodec.charOf(buffer); // reserved
        padding = ArchiveCodec.readShort(buffer);
        topStyle = ArchiveCodec.charOf(buffer);
        rightStyle = ArchiveCodec.charOf(buffer);

        return re;
    }

    public boolean writeTo(BufferWriter buffer)
    {
        boolean re;

        char attr1 = (char) ((char) ((char) (0 | (isLocked ? 1 : 0))
                            | (char) (isHidden ? 4 : 0))
                            | (char) (isWrapped ? 8 : 0)
                            | (char) (isBold ? 16 : 0)
                            | (char) (isItalic ? 64 : 0)
                            | (char) (isUnderlined ? 128 : 0)
                            | (char) (isStruck ? 256 : 0)
                            | (char) (isShrink ? 512 : 0)
                            | (char) (isRotated ? 1024 : 0)
                            | (char) (isBorderLeft ? 2048 : 0)
                            | (char) (isBorderRight ? 4096 : 0)
                            | (char) (isBorderTop ? 8192 : 0)
                            | (char) (isBorderBottom ? 32768 : 0));

        // borderStyle << 8 places the byte in the high half, and the char cast keeps the low 16
        // bits, so a negative byte such as -1 still yields 0xFF00.
        char attr2 = (char) (((char) (0 | (char) (indent & 0x7F)) | (char) (hasCustomFormat ? 128 : 0)) | (char) (borderStyle << 8));

         re = ArchiveCodec.writeWord(buffer, attr1) && ArchiveCodec.writeWord(buffer, attr2);

         // The && chain stops at the first failed write and returns false, leaving earlier fields
         // in the buffer; the literal zeros fill the two reserved slots that readFrom skips.
         re = re
             && ArchiveCodec.writeInt(buffer, left) && ArchiveCodec.writeInt(buffer, top) && ArchiveCodec.writeInt(buffer, 0)
             && ArchiveCodec.writeInt(buffer, right) && ArchiveCodec.writeInt(buffer, bottom)
             && ArchiveCodec.writeWord(buffer, leftStyle) && ArchiveCodec.writeWord(buffer, (char) 0) && ArchiveCodec.writeInt(buffer, padding)
             && ArchiveCodec.writeWord(buffer, topStyle) && ArchiveCodec.writeWord(buffer, rightStyle);

         return re;
     }

    @Override
    public void release()
    {
    }
}
