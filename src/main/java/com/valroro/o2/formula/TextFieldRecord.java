/*
 * Stores a field's integer length and its text. readRecord and matchText handle both in that
 * order, reading or writing the text as wide or narrow depending on the context value. measure
 * adds 4 bytes for the length to the size of the terminated string. onAttached copies both values
 * from another record, and setText releases the old string before storing the new one.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class TextFieldRecord extends Node {
    protected int length;
    protected MutableString text;

    public TextFieldRecord() {
        this.length = 0;
        this.text = new MutableString("");
    }

    public int getFieldLength() {
        return this.length;
    }

    @Override
    public int measure(CharValue ctx) {
        boolean wide = ctx.getValue() >= '\u0600';
        MutableString value = this.getText();
        return ShapeUtils.stringRecordSizeTerminated(wide, value, false) + 4;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setText(MutableString value) {
        if (this.text != null) {
            this.text.release();
            this.text = null;
        }
        // The stored string comes from copyOrDefault, not from the caller's reference, which is
        // why readRecord releases the string it read afterward.
        this.text = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool);
    }

    @Override
    public void onAttached(Node source) {
        super.onAttached(source);
        TextFieldRecord other = (TextFieldRecord) source;
        int otherLength = other.getFieldLength();
        this.setLength(otherLength);
        MutableString otherText = other.getText();
        this.setText(otherText);
    }

    public boolean readRecord(CharValue ctx, RecordReader reader) {
        // Length is read before the text, matching the write order in matchText.
        int count = ArchiveCodec.getHeaderCount(reader);
        this.setLength(count);
        boolean wide = ctx.getValue() >= '\u0600';
        MutableString value = ShapeUtils.readStringCompact(wide, reader);
        this.setText(value);
        if (value != null) {
            value.release();
        }
        // Always reports success; failures inside the read calls are not reflected here.
        return true;
    }

    @Override
    public boolean matchText(CharValue ctx, BiffWriter writer) {
        int fieldLength = this.getFieldLength();
        // The text is written only if the length was written.
        boolean success = ArchiveCodec.matchesAt(writer, fieldLength);
        boolean wide = ctx.getValue() >= '\u0600';
        if (success) {
            MutableString value = this.getText();
            success = ShapeUtils.matchesStringOrEmpty(wide, value, false, writer);
        }
        return success;
    }

    public MutableString getText() {
        return this.text;
    }

    @Override
    public Node newInstance() {
        return new TextFieldRecord();
    }

    @Override
    public void reset() {
        if (this.text != null) {
            this.text.release();
            this.text = null;
        }
    }
}
