/*
 * Models a picture record: two signed 16-bit fields (left, top), two unsigned 16-bit unit fields
 * that default to 1000, a kind code, and a length-prefixed byte block held as formula. readFrom
 * and writeTo share one little-endian layout: the first five fields at 2 bytes each, a 4-byte
 * length, then that many bytes. Both index from buf's starting position and advance buf by each
 * field's width as they go. The object owns its formula and value references and releases both in
 * onRelease.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;

public class SheetObject extends BaseValue {
    public short left = 0;
    public short top = 0;
    /**
     * char keeps these unsigned: a stored 0xFFFF reads back as 65535, not -1.
     */
    public char widthUnits = 1000;
    public char heightUnits = 1000;
    public Constants.BlipKind type = Constants.BlipKind._it_unknown;

    /**
     * Owned: setFormula retains what it stores, and readFrom replaces it with a block built from
     * the input.
     */
    public BytesValue formula = null;
    public MutableString value = null;

    public SheetObject() {
        left = 0;
        top = 0;
        widthUnits = 1000;
        heightUnits = 1000;
        type = Constants.BlipKind._it_unknown;
        formula = null;
        value = null;
    }

    public int recordSize(BaseValue ctx) {
        // Needs formula to be set. The 14 covers five 2-byte fields and the 4-byte length, so a
        // 20-byte block gives 34.
        int size = formula.size() + 14; // bytes per record
        return size;
    }

    public int serializedSize(BaseValue ctx) {
        return recordSize(ctx);
    }

    public int encodedSize(BaseValue ctx) {
        return recordSize(ctx);
    }

    /** The picture's bytes (the formula bytes of the record). */
    public BytesValue getBytes() {
        return formula;
    }

    /** Same bytes as getBytes, paired with setData. */
    public BytesValue getData() {
        return formula;
    }

    public void setData(BytesValue data) {
        setFormula(data);
    }

    public MutableString getValue() {
        return value;
    }

    /**
     * Retains the new block, so the caller keeps its own reference; the same-object check keeps
     * the block being set from being released.
     */
    public void setFormula(BytesValue e) {
        if (this.formula != e) {
            if (this.formula != null) {
                this.formula.release();
                this.formula = null;
            }

            this.formula = (BytesValue) (e != null ? e.retain() : null);
        }
    }

    /**
     * Unlike setFormula, adopts v without retaining it.
     */
    public void setValue(MutableString v) {
        if (this.value != v) {
            if (this.value != null)

            {
                this.value.release();
                this.value = null;
            }
            this.value = v;
        }
    }

    /**
     * Shares the formula block through setFormula's retain; obj's value is left as it was.
     */
    public void copyTo(SheetObject obj) {
        obj.type = type;
        obj.setFormula(formula);
        obj.left = left;
        obj.top = top;
        obj.widthUnits = widthUnits;
        obj.heightUnits = heightUnits;
    }

    /**
     * Reads from data at buf's current position; buf both supplies the start and receives the
     * position after the record.
     */
    public void readFrom(byte data[], ByteBuf buf, BaseValue cv) {
        int readingPosition = buf.position();
        // Each 2-byte field is low byte first, and each byte is masked with 0xFF so it is not
        // sign-extended: bytes 0x34 then 0x12 give 0x1234.
        left = (short) ((((((int) data[readingPosition]) & 0x000000FF)) + ((((((int) data[readingPosition + 1]) & 0x000000FF)) << 8))));
        if (buf != null)
            buf.setPosition(buf.position() + 2);
        top = (short) ((((((int) data[readingPosition + 2]) & 0x000000FF)) + ((((((int) data[readingPosition + 3]) & 0x000000FF)) << 8))));
        if (buf != null)
            buf.setPosition(buf.position() + 2);
        widthUnits = (char) ((((((int) data[readingPosition + 4]) & 0x000000FF)) + ((((((int) data[readingPosition + 5]) & 0x000000FF)) << 8))));
        if (buf != null)
            buf.setPosition(buf.position() + 2);
        heightUnits = (char) ((((((int) data[readingPosition + 6]) & 0x000000FF)) + ((((((int) data[readingPosition + 7]) & 0x000000FF)) << 8))));
        if (buf != null)
            buf.setPosition(buf.position() + 2);
        type = Constants.BlipKind
                .fromCode((char) ((((((int) data[readingPosition + 8]) & 0x000000FF)) + ((((((int) data[readingPosition + 9]) & 0x000000FF)) << 8)))));
        if (buf != null)
            buf.setPosition(buf.position() + 2);
        // Four bytes, low byte first; a top byte of 0x80 or more makes the int negative, which the
        // check below rejects.
        int lengthOfFormula = (((((int) data[readingPosition + 10]) & 0x000000FF)) + ((((((int) data[readingPosition + 11]) & 0x000000FF)) << 8)))
                + (((((int) data[readingPosition + 12]) & 0x000000FF) << 16))
                + ((((int) (data[readingPosition + 13]) & 0x000000FF) << 24));
        if (buf != null)
            buf.setPosition(buf.position() + 4);
        // Rejects a length larger than the bytes left after the 14-byte header, for example 200
        // when only 100 remain.
        if (lengthOfFormula < 0
                || lengthOfFormula > data.length - buf.position())
            throw new RuntimeException("Read Error");
        // The old block is released before it is replaced by one built from data.
        if (formula != null)
            formula.release();
        formula = ArchiveCodec.bytesFrom(data, buf.position(),
                lengthOfFormula);
        if (buf != null)
            buf.setPosition(lengthOfFormula + buf.position());
    }

    public BytesValue getFormula() {
        return formula;
    }

    /**
     * buffer must hold recordSize bytes from buf's position. Values go low byte first, mirroring
     * readFrom.
     */
    public void writeTo(byte buffer[], ByteBuf buf, BaseValue cv) {
        int writingPosition = buf.position();
        buffer[writingPosition] = (byte) (left & 0x00FF);
        buffer[writingPosition + 1] = (byte) ((left & 0xFF00) >>> 8);
        if (buf != null)
            buf.setPosition(buf.position() + 2);
        buffer[writingPosition + 2] = (byte) (top & 0x00FF);
        buffer[writingPosition + 3] = (byte) ((top & 0xFF00) >>> 8);
        if (buf != null)
            buf.setPosition(buf.position() + 2);
        buffer[writingPosition + 4] = (byte) ((short) widthUnits & 0x00FF);
        buffer[writingPosition + 5] = (byte) (((short) widthUnits & 0xFF00) >>> 8);
        if (buf != null)
            buf.setPosition(buf.position() + 2);
        buffer[writingPosition + 6] = (byte) ((short) heightUnits & 0x00FF);
        buffer[writingPosition + 7] = (byte) (((short) heightUnits & 0xFF00) >>> 8);
        if (buf != null)
            buf.setPosition(buf.position() + 2);
        buffer[writingPosition + 8] = (byte) ((short) (char) type.code() & 0x00FF);
        buffer[writingPosition + 9] = (byte) (((short) (char) type.code() & 0xFF00) >>> 8);
        if (buf != null)
            buf.setPosition(buf.position() + 2);
        // The element count is written as the length, and exactly that many bytes are copied after
        // the header.
        int lengthOfFormula = ArchiveCodec.countElements(formula);

        buffer[writingPosition + 10] = (byte) (lengthOfFormula & 0x000000FF);
        buffer[writingPosition + 11] = (byte) ((lengthOfFormula & 0x0000FF00) >>> 8);
        buffer[writingPosition + 12] = (byte) ((lengthOfFormula & 0x00FF0000) >>> 16);
        buffer[writingPosition + 13] = (byte) ((lengthOfFormula & 0xFF000000) >>> 24);
        if (buf != null)
            buf.setPosition(buf.position() + 4);

        byte[] f = formula.getData();
        ByteArrays.copyBytes(buffer, buf.position(),
                f, 0, lengthOfFormula);
        if (buf != null)
            buf.setPosition(buf.position() + lengthOfFormula);
    }

    /**
     * left scaled by widthUnits/1000 and truncated toward zero: left 200 with 1500 units gives
     * 300.
     */
    public short getWidth() {
        return (short) (1.0 * left * widthUnits / 1000.0);
    }

    /**
     * top scaled by heightUnits/1000 in the same way: top 100 with 500 units gives 50.
     */
    public short getHeight() {
        return (short) (1.0 * top * heightUnits / 1000.0);
    }

    @Override
    public void onRelease() {
        if (formula != null) {
            formula.release();
            formula = null;
        }
        if (value != null) {
            value.release();
            value = null;
        }
    }
}
