/*
 * Serialization state made of an optional LinkRecord and a text string. The same order is kept in
 * sizing, reading and writing: a fixed base, then the link, then the text. The text is included
 * only when option bit 512 is set. Each step passes whether the value's number is at least 1536
 * into the string helpers.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class ParagraphBorderState extends Node {
    protected LinkRecord pendingLink = null;
    protected MutableString text = new MutableString("");

    public ParagraphBorderState() {
    }

    /**
     * Starts from a base of 4 and adds the link's size when a link is set. It adds the
     * terminated-string size only under bit 512. Example: with no link and the flag clear, the
     * result is 4.
     */
    public int measure(CharValue value, OptionFlags options) {
        int size = 4;
        if (getLink() != null)
            size += getLink().getSize(value);
        if (options.hasFlag(512))
            size += ShapeUtils.stringRecordSizeTerminated(value.getValue() >= 1536, getText(), false);
        return size;
    }

    public LinkRecord getLink() {
        return pendingLink;
    }

    /**
     * Disposes the current text before storing what copyOrDefault returns for newText; applyRecord
     * disposes its own string right after calling this.
     */
    public void setText(MutableString newText) {
        if (this.text != null) {
            this.text.dispose();
            this.text = null;
        }
        this.text = ArchiveCodec.copyOrDefault(newText, true, Constants.TriState._invalid_bool);
    }

    public void setLink(LinkRecord link) {
        pendingLink = link;
    }

    /**
     * Takes over the sibling's state. The link is cleared first, then set to a copy of the
     * sibling's link when there is one, so a sibling without a link leaves none. The cast throws
     * ClassCastException if other is of another type.
     */
    @Override
    public void onAttached(Node other) {
        super.onAttached(other);
        ParagraphBorderState sibling = ((ParagraphBorderState) (other));
        clearLink();
        LinkRecord sourceLink = sibling.getLink();
        if (sourceLink != null)
            setLink(((sourceLink.copy())));
        setText(sibling.getText());
    }

    /**
     * Clears the old link first. A positive header count means a link follows, and that count is
     * passed to LinkRecord.read. The text is read only if the link read succeeded and bit 512 is
     * set.
     */
    public boolean applyRecord(CharValue value, RecordReader reader, OptionFlags options) {
        boolean success = true;
        clearLink();
        int recordSize = ArchiveCodec.getHeaderCount(reader);
        if (recordSize > 0) {
            setLink(new LinkRecord());
            success = (success && getLink().read(value, reader, recordSize));
        }
        if (success && options.hasFlag(512)) {
            MutableString stringValue = ShapeUtils.readStringCompact(value.getValue() >= 1536, reader);
            setText(stringValue);
            if (stringValue != null)
                stringValue.dispose();
        }
        return success;
    }

    /**
     * Mirrors applyRecord: with no link it passes size 0 to matchesAt. Otherwise the link's size
     * goes first, and && skips writing the link body if that fails. The text step runs only after
     * success and under bit 512.
     */
    public boolean applyParams(CharValue value, BiffWriter writer, OptionFlags options) {
        boolean success;
        if (getLink() == null)
            success = ArchiveCodec.matchesAt(writer, 0);
        else
            success = (ArchiveCodec.matchesAt(writer, getLink().getSize(value))
                    && getLink().write(value, writer));
        if (success && options.hasFlag(512))
            return ShapeUtils.matchesStringOrEmpty(value.getValue() >= 1536, getText(), false, writer);
        return success;
    }

    public void clearLink() {
        pendingLink = null;
    }

    public MutableString getText() {
        return text;
    }

    @Override
    public Node newInstance() {
        return new ParagraphBorderState();
    }

    @Override
    public void release() {
        clearLink();
        if (text != null) {
            text.dispose();
            text = null;
        }
    }
}
