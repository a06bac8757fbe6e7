/*
 * Reads and writes a named record: a length byte, then a name padded to a fixed 63-byte area, then
 * a nested DataRecord, then a run of offsets, flags and counts. readFrom and matchText walk the
 * same field order, so a change to one must be mirrored in the other, and on both sides the key's
 * value picks the string form. onAttached copies every field from another NamedRecord, and dispose
 * releases the name and drops the child.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class NamedRecord extends Node {
    protected int recordType;
    protected int startOffset;
    protected int endOffset;
    protected boolean hidden;
    protected boolean locked;
    protected boolean readonly;
    protected int rowCount;
    protected int columnCount;
    protected int totalCount;
    /**
     * Starts as an empty string, so getName does not return null before a name is set; setName and
     * dispose release it.
     */
    protected MutableString name;
    /**
     * Null until readFrom creates one or setChild assigns one; matchText dereferences it, so a
     * child must be present before writing.
     */
    protected DataRecord child;

    public NamedRecord() {
        this.name = new MutableString("");
        this.child = null;
    }

    public int getRecordType() {
        return this.recordType;
    }

    @Override
    public int measure(final CharValue key) {
        // Returns a fixed 118 whatever the key.
        return 118;
    }

    public void setRecordType(final int recordType) {
        this.recordType = recordType;
    }

    public void setName(final MutableString mutableString) {
        // The old name is released before it is replaced.
        if (this.name != null) {
            this.name.release();
            this.name = null;
        }
        this.name = ArchiveCodec.copyOrDefault(mutableString, true, Constants.TriState._invalid_bool);
    }

    public void setChild(final DataRecord child) {
        this.child = child;
    }

    @Override
    public void onAttached(final Node node) {
        super.onAttached(node);
        // The cast requires a NamedRecord; other Node types throw ClassCastException.
        final NamedRecord namedRecord = (NamedRecord)node;
        this.setRecordType(namedRecord.getRecordType());
        this.setName(namedRecord.getName());
        // The old child is dropped, and the source's child, if any, is replaced by the result of
        // child.copy() rather than the source's own object.
        this.clearChild();
        final DataRecord child = namedRecord.getChild();
        if (child != null) {
            this.setChild((DataRecord)child.copy());
        }
        this.setStartOffset(namedRecord.getStartOffset());
        this.setEndOffset(namedRecord.getEndOffset());
        this.setHidden(namedRecord.isHidden());
        this.setLocked(namedRecord.isLocked());
        this.setReadonly(namedRecord.isReadonly());
        this.setRowCount(namedRecord.getRowCount());
        this.setColumnCount(namedRecord.getColumnCount());
        this.setTotalCount(namedRecord.getTotalCount());
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public boolean readFrom(final CharValue key, final RecordReader recordReader) {
        // versions from 0x0600 on store the name in the newer string form
        final boolean isNewFormat = key.getValue() >= '\u0600';
        // This single byte is both the name length and the stored record type; it is signed, so
        // only values 1 to 127 lead to a name being read.
        final byte length = ArchiveCodec.readByte(recordReader);
        this.setRecordType(length);
        // Position right after the length byte, where the fixed 63-byte name area starts.
        final int offset = recordReader.position();
        if (length > 0) {
            final MutableString readName = ShapeUtils.readStringOptional(isNewFormat, length, recordReader);
            this.setName(readName);
            // The string from the reader is released once setName has been given it.
            if (readName != null) {
                readName.release();
            }
        }
        // the name occupies a fixed area of 63 bytes
        recordReader.seek((long)(offset + 63));
        // The child is created lazily, and an existing one is reused and overwritten by
        // readFields.
        if (this.getChild() == null) {
            this.setChild(new DataRecord());
        }
        // Only the child's read result is returned; the field reads that follow are not checked.
        final boolean result = this.getChild().readFields(recordReader);
        this.setStartOffset(ArchiveCodec.countGroups(recordReader));
        // This value and the one read after the three flags are read and discarded; matchText
        // writes 0 in both positions.
        ArchiveCodec.getRowCount(recordReader);
        this.setEndOffset(ArchiveCodec.getRowCount(recordReader));
        // Each flag is read with getRowCount, and any nonzero value means true.
        this.setHidden(ArchiveCodec.getRowCount(recordReader) != 0);
        this.setLocked(ArchiveCodec.getRowCount(recordReader) != 0);
        this.setReadonly(ArchiveCodec.getRowCount(recordReader) != 0);
        ArchiveCodec.getRowCount(recordReader);
        this.setRowCount(ArchiveCodec.countGroups(recordReader));
        this.setColumnCount(ArchiveCodec.countGroups(recordReader));
        this.setTotalCount(ArchiveCodec.charOf(recordReader));
        return result;
    }

    @Override
    public boolean matchText(final CharValue key, final BiffWriter biffWriter) {
        final boolean isNewFormat = key.getValue() >= '\u0600';
        final MutableString name = this.getName();
        // The length byte comes from lengthOf2 of the name; ok turns false as soon as a write
        // fails, and the && chains then skip later writes.
        boolean ok = ArchiveCodec.writeByte(biffWriter, (byte)ArchiveCodec.lengthOf2(name)) != false;
        final int offset = biffWriter.position();
        if (!ArchiveCodec.isEmptyString(name)) {
            ok = (ok && ShapeUtils.matchesStringConditional(isNewFormat, name, false, biffWriter));
        }
        // pad the name area to its fixed size of 63 bytes
        for (int n = offset + 63, i = biffWriter.position(); ok && i < n; i = biffWriter.position()) {
            ok = (ok && ArchiveCodec.writeByte(biffWriter, (byte)0));
        }
        // The fields follow the order in which readFrom reads them: child fields, start offset, a
        // zero, end offset, the three flags as 1 or 0, another zero, row count, column count, and
        // total count as a char. && stops at the first failed write.
        return ok && this.getChild().writeFields(biffWriter) && ArchiveCodec.writeIntToStream(biffWriter, this.getStartOffset()) && ArchiveCodec.isBlankAt(biffWriter, 0) && ArchiveCodec.isBlankAt(biffWriter, this.getEndOffset()) && ArchiveCodec.isBlankAt(biffWriter, this.isHidden() ? 1 : 0) && ArchiveCodec.isBlankAt(biffWriter, this.isLocked() ? 1 : 0) && ArchiveCodec.isBlankAt(biffWriter, this.isReadonly() ? 1 : 0) && ArchiveCodec.isBlankAt(biffWriter, 0) && ArchiveCodec.writeIntToStream(biffWriter, this.getRowCount()) && ArchiveCodec.writeIntToStream(biffWriter, this.getColumnCount()) && ArchiveCodec.writeCharPair(biffWriter, (char)this.getTotalCount());
    }

    public MutableString getName() {
        return this.name;
    }

    public void setStartOffset(final int startOffset) {
        this.startOffset = startOffset;
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public void setEndOffset(final int endOffset) {
        this.endOffset = endOffset;
    }

    public void setReadonly(final boolean readonly) {
        this.readonly = readonly;
    }

    public DataRecord getChild() {
        return this.child;
    }

    public void setRowCount(final int rowCount) {
        this.rowCount = rowCount;
    }

    public void clearChild() {
        this.child = null;
    }

    public void setColumnCount(final int columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public Node newInstance() {
        return new NamedRecord();
    }

    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }

    public int getStartOffset() {
        return this.startOffset;
    }

    public int getEndOffset() {
        return this.endOffset;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isLocked() {
        return this.locked;
    }

    @Override
    public void dispose() {
        if (this.name != null) {
            this.name.release();
            this.name = null;
        }
        // The child reference is only cleared here; dispose is not called on the child.
        this.clearChild();
    }

    public boolean isReadonly() {
        return this.readonly;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public int getTotalCount() {
        return this.totalCount;
    }
}
