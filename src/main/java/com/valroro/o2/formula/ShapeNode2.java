/*
 * Record with a cell range and a lazily parsed graphic. getGraphic decodes the stored data into a
 * SequenceNode on first use. canAccept shifts the range and the graphic when a TextRange2 is
 * enabled. matchText serialises a parsed graphic back into the data before the base writes it, and
 * a graphic never parsed is written from the stored bytes unchanged.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.BufferWriter;
import com.valroro.text.ByteBuf;

class ShapeNode2 extends TableCellFormat {
    public SequenceNode graphic = null;
    protected boolean locked = false;

    public ShapeNode2() {
        this.graphic = null;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    @Override
    public void dispose() {
        if (this.graphic != null) {
            this.graphic.release();
            graphic = null;
        }
    }

    public boolean isLocked() {
        return this.locked;
    }

    // The range is kept as rows in the chars and columns in the first two flag bytes; the
    // fourth flag byte counts the formulas that use this one.
    public char getFirstRow() { return getFirstChar(); }

    public char getLastRow() { return getSecondChar(); }

    public byte getFirstCol() { return getFirstFlag(); }

    public byte getLastCol() { return getSecondFlag(); }

    public byte getCount() { return getFourthFlag(); }

    public void setCount(byte count) { setFourthFlag(count); }

    public boolean contains(char ix, char iy) {
        return (getFirstChar() <= iy && iy <= getSecondChar()
                && getFirstFlag() <= ix && ix <= getSecondFlag());
    }

    public SequenceNode getGraphic() {
        if (this.graphic == null) {
            // The first two data bytes form a little-endian id (0x34 then 0x12 give 0x1234); the
            // remaining length, two bytes shorter, is parsed as records.
            byte[] blob = getData();
            int size = getDataLength() - 2;
            char messageId = (char) ((blob[0] & 0xff) + ((blob[1] & 0xff) << 8));
            this.graphic = RecordReader.readRecordsRange(blob, 2, size, messageId);
        }
        return this.graphic;
    }

    @Override
    public boolean canAccept(TextRange2 def) {
        // A corner moves only if def.intersects it: its char gains dx and its flag byte gains dy.
        // The graphic is then parsed if needed and realigned to the new first corner, so a later
        // matchText writes it back. The result is true in every case.
        if (def.getEnabled()) {
            char left = getFirstChar(), right = getSecondChar();
            byte top = getFirstFlag(), bottom = getSecondFlag();
            int sx = def.getDx(), sy = def.getDy();

            if (def.intersects((char) top, left)) {
                setFirstChar( (char) (left + sx));
                setFirstFlag( (byte) (top + sy));
            }
            if (def.intersects((char) bottom, right)) {
                setSecondChar((char) (right + sx));
                setSecondFlag((byte) (bottom + sy));
            }
            SequenceNode graphic = getGraphic();
            if (graphic != null)
                graphic.applyChildren(def, (char) getFirstFlag(), getFirstChar());
        }
        return true;
    }

    @Override
    public boolean matchText(CharValue cellKey, BiffWriter writer) {
        boolean success = true;
        if (this.graphic != null) {
            // The graphic is written to memory and loadData replaces the stored data with it; if
            // that fails, false is returned and nothing is written.
            BufferWriter stream = new BufferWriter(100);
            success = this.graphic.matchFully(stream);
            if (success) {
                ByteBuf temp = new ByteBuf(0);
                loadData(stream.takeBytes(temp), temp.getValue());
            }
            if (stream != null)
                stream.release();
        }
        return (success) ? super.matchText(cellKey, writer) : success;
    }
}
