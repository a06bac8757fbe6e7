/*
 * Stores a color entry as a type code, a packed color value and a double, which are read and
 * written in that order. applyColor emits the color only for the RGB type, after reordering its
 * bytes.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;
import com.valroro.o2.formula.XlsEnums.ColorIndexType;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.ArchiveCodec;

class ColorFormatRule extends Node {
    protected int colorType;   // ColorIndex
    protected int colorValue;
    protected double value;

    {
        colorType = 0;
        colorValue = 0;
        value = 0.0;
    } 

    public ColorFormatRule() {
        super();
    }

    @Override
    public int getLength() {
        return 16;
    }

    public int getColorType() {
        return colorType;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setColorType(int index) {
        colorType = index;
    }

    public boolean applyColor(ByteBuf buffer) {
        boolean result = false;
        if (this.getColorType() == ColorIndexType.xclrRGB.getValue()) {
            int index = getColorValue();
            // Reverses the byte order of the stored value: the top byte moves to the bottom, the
            // bottom byte moves to the top, and the two middle bytes swap, so 0x11223344 becomes
            // 0x44332211.
            int val = ((((char)((index >>> 24) & 255) & 255)) & 255)
                   | (((((char)(index & 255) & 255)) & 255) << 24)
                   | (((((char)((index >>> 8) & 255) & 255)) & 255) << 16)
                   | (((((char)((index >>> 16) & 255) & 255)) & 255) << 8);
            // A null buffer is allowed and the method still returns true, so a caller can test for
            // an RGB type without writing anything.
            if (buffer != null) 
                buffer.write(val);
            result = true;
        }
        return result;
    }

    public boolean readFrom(RecordReader reader) {
        setColorType(ArchiveCodec.getHeaderCount(reader));
        setColorValue(ArchiveCodec.getHeaderCount(reader));
        setValue(ArchiveCodec.readDouble(reader));
        return true;
    }

    public boolean write(BiffWriter writer) {
        return ArchiveCodec.matchesAt(writer, getColorType()) && 
               ArchiveCodec.matchesAt(writer, getColorValue()) &&
               ArchiveCodec.writeDouble(writer, getValue());
    }

    public int getColorValue() {
        return colorValue;
    }

    public void setColorValue(int value) {
        colorValue = value;
    }

    public double getValue() {
        return value;
    }
}
