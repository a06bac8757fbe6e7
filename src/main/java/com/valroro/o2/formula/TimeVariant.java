/*
 * Holds one animation time value whose kind is chosen by a leading type byte, and only the field
 * that matches type carries the value. getRecordVersion, readAtom and writeAtom all switch on type
 * the same way, so the computed size matches the bytes written. Any type other than bool, int or
 * float is handled as a string.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * A TimeVariant atom: one type byte, then a boolean (1 byte), an int or a float (4 bytes), or a
 * UTF-16 string filling the rest of the record.
 */
class TimeVariant extends GroupShape {

    public PptConstants.TimelineValueType type;
    public boolean boolValue;
    public int intValue;
    public float floatValue;
    public char[] stringValue;

    public TimeVariant() {
        super((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_TimeVariant.getCode());
        this.type = PptConstants.TimelineValueType.TL_TVT_Bool;
        this.stringValue = null;
    }

    public void setHeader(ShapeGeometry header) {
        setContext(header);
    }

    /** Header plus the type byte and the value. */
    @Override
    public int getRecordVersion() {
        // getSize() plus one for the type byte, then the value. A 3-character string adds 6,
        // giving getSize() + 7.
        int size = getSize() + 1;
        switch (this.type) {
            case TL_TVT_Bool:
                size += 1;
                break;
            case TL_TVT_Int:
            case TL_TVT_Float:
                size += 4;
                break;
            default:
                // A null string adds nothing, matching writeAtom, which then writes only the type
                // byte.
                size += this.stringValue != null ? this.stringValue.length * 2 : 0;
                break;
        }
        return size;
    }

    public int computeSize() {
        return getRecordVersion();
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        // The mask makes the byte unsigned, 0 to 255, before fromCode maps it.
        this.type = PptConstants.TimelineValueType.fromCode(ArchiveCodec.readByte(reader) & 0xFF);
        switch (this.type) {
            case TL_TVT_Bool:
                this.boolValue = ArchiveCodec.readByte(reader) != 0;
                return true;
            case TL_TVT_Int:
                this.intValue = ArchiveCodec.readInt(reader);
                return true;
            case TL_TVT_Float:
                this.floatValue = ArchiveCodec.readFloat(reader);
                return true;
            default:
                // The record's shapeProps length less the type byte, halved into UTF-16
                // characters. An odd last byte is dropped, so 8 bytes give 3 characters.
                int count = (this.shapeProps.length - 1) / 2;
                if (count < 0) {
                    return false;
                }
                this.stringValue = new char[count];
                return ArchiveCodec.readCharsLoop(reader, this.stringValue, count, true);
        }
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        boolean ok = ArchiveCodec.writeByte(writer, (byte) this.type.getCode());
        switch (this.type) {
            case TL_TVT_Bool:
                return ok && ArchiveCodec.writeBool(writer, this.boolValue);
            case TL_TVT_Int:
                return ok && ArchiveCodec.writeInt(writer, this.intValue);
            case TL_TVT_Float:
                return ok && ArchiveCodec.writeFloat(writer, this.floatValue);
            default:
                return ok && (this.stringValue == null
                        || ArchiveCodec.validateChars(writer, this.stringValue, 0, this.stringValue.length));
        }
    }

    @Override
    public void dispose() {
        // Only the string is dropped; type and the number fields keep their values.
        this.stringValue = null;
    }
}
