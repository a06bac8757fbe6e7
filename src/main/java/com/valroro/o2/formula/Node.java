package com.valroro.o2.formula;

import com.valroro.o2.formula.SheetPolicy.ActionResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteBuilder;
import com.valroro.text.ByteSink;
import com.valroro.text.IntValue;
import com.valroro.text.MathUtil;
import com.valroro.text.NodeList;

public class Node extends BaseValue {
    /**
     * Set on a child's body by addChild, so it points at the node whose list holds the record
     * wrapping that body.
     */
    public Node parent = null;
    /**
     * Created on the first addChild; null means no children, which childCount reports as 0 and the
     * prune methods skip.
     */
    public NodeList children = null;

    public Node() {
        children = null;
        parent = null;
    }

    /**
     * The empty copy comes from newInstance; onAttached then runs on that copy with this node as
     * its source, so an override can carry fields over.
     */
    public Node copy() {
        Node clone = newInstance();
        clone.onAttached(this);
        return clone;
    }

    public char getKey() {
        return '\uffff';
    }

    public int getLength() {
        return 0;
    }

    /** Clears a record's contents; the base has none. */
    public void reset() {
    }

    @Override
    public void dispose() {
        // Each child is released before the list itself, and the field is nulled so a second
        // dispose finds nothing.
        ArchiveCodec.releaseChildren(children);
        if (children != null) {
            children.release();
            children = null;
        }
    }

    public int childCount() {
        return (this.children == null) ? 0 : ArchiveCodec.countItems(this.children);
    }

    /**
     * The parent link goes on the record's body, not on the RecordNode; a record with a null body
     * gets no link.
     */
    public void addChild(RecordNode value) {
        if (this.children == null) {
            this.children = ArchiveCodec.getDefaultState();
        }

        ArchiveCodec.appendItem(this.children, value, false);
        Node body = value.getBody();
        if (body != null) {
            body.setParent(this);
        }
    }

    /** Called on the new record by old record during copy */
    public void onAttached(Node original) {
    }

    public boolean canAttach(Node other) {
        return true;
    }

    /**
     * Writes one record: the key, the measured size cut to a char, then the body from matchText.
     * The && chain stops at the first failed write. The cast keeps only the low 16 bits, so 70000
     * would become 4464.
     */
    public boolean matchPrefix(char key, CharValue cellKey, BiffWriter writer) {
        int size = measure(cellKey);
        boolean success = (ArchiveCodec.writeCharToStream(writer, key)
                && ArchiveCodec.writeCharToStream(writer, (char) size));
        if (success)
            success = matchText(cellKey, writer);
        return success;
    }

    public boolean matchRange(ByteSink writer1, ByteSink writer2) {
        return matchRangeStrict(writer1, writer2, new ByteSink('\0'), new ByteSink('\0'));
    }

    public boolean matchRangeStrict(ByteSink writer1, ByteSink writer2, ByteSink writer3,
            ByteSink writer4) {
        return false;
    }

    /**
     * ErrorValues.checkRange reads the record header into the two sinks; the payload sink's value
     * then serves as the number of data bytes to read.
     */
    public boolean matchStream(CharValue cellKey, RecordReader reader) {
        ByteSink header = new ByteSink('\0');
        ByteSink payload = new ByteSink('\0');
        boolean success = ErrorValues.checkRange(reader, header, payload);
        if (success)
            success = readAndMatch(cellKey, reader, payload.getValue());
        return success;
    }

    /**
     * Peeks at the char at the record start; if it equals this node's key, that record and each
     * directly following record with the same key are merged into one buffer, and matching runs on
     * the buffer with its merged length. Otherwise the reader is rewound and read with the given
     * length.
     */
    public boolean matchStreamLength(CharValue cellKey, RecordReader reader, int length) {
        ByteBuilder bytes1 = null;
        ByteArrayReader reader2 = null;
        char key = getKey();
        if (key != '\uffff') {
            int start = reader.position();
            reader.limit(length);
            if (ErrorValues.readChar(reader) != key) {
                reader.seek((long) start);
            } else {
                // Collect the data of the following continuation records
                reader.seek((long) start);
                // The first record's bytes are copied before the loop; each pass reads one
                // continuation header and has the handler append that record's payload to the same
                // builder.
                bytes1 = ArchiveCodec.readBytes(reader, length, true);
                RecordContinuation cont = createHandler();
                while (ErrorValues.readChar(reader) == key) {
                    ByteSink header = new ByteSink('\0');
                    ByteSink payload = new ByteSink('\0');
                    ErrorValues.checkRange(reader, header, payload);
                    cont.isValid(reader);
                    cont.writeContinue(reader, payload.getValue(), bytes1);
                }
                if (cont != null)
                    cont.release();

                // Read the merged data instead of the original stream
                reader2 = new ByteArrayReader(bytes1.getData(), 0, bytes1.size(), false);
                reader = reader2;
                length = ArchiveCodec.countBytes(bytes1);
            }
        }

        boolean success = readAndMatch(cellKey, reader, length);
        if (bytes1 != null)
            bytes1.release();
        if (reader2 != null)
            reader2.release();
        return success;
    }

    /**
     * Splits only when the node has a key and encode gives a smaller first-record size than
     * measure. Example: size 20000 with contLength 4 gives a first record of 8224 bytes, then
     * pieces of 8220 and 3556, each declared as its size plus 4.
     */
    public boolean matchSequence(char type, CharValue cellKey, BiffWriter writer) {
        int size = measure(cellKey);
        char key = getKey();
        if (key != '\uffff') {
            int writeSize = encode(cellKey, size);
            if (writeSize != size) {
                boolean success = false;
                int index = 0;

                // Simulate the data that will be written
                BufferWriter stream = new BufferWriter(size);
                success = matchText(cellKey, stream);
                byte[] bytes = stream.takeBytes(new ByteBuf(0));

                // Write a primary record and as much data as possible
                success = (success && ArchiveCodec.writeCharToStream(writer, type)
                        && ArchiveCodec.writeCharToStream(writer, (char) writeSize)
                        && ArchiveCodec.writeFully(writer, bytes, index, writeSize));
                index += writeSize;

                if (success) {
                    // Each continuation declares its slice plus contLength, and the handler's
                    // isReadable is called with the writer between that length and the slice.
                    RecordContinuation cont = createHandler();
                    int contLength = cont.getContinueLength();
                    NodeList pieces = buildRuns(cellKey, size, writeSize, 8224 - contLength);
                    for (int i = 0; success && i < ArchiveCodec.countItems(pieces); i++) {
                        int value = ((IntValue) ArchiveCodec.itemAt2(pieces, i)).getValue();
                        success = ArchiveCodec.writeCharToStream(writer, key)
                                && ArchiveCodec.writeCharToStream(writer, (char) (value + contLength))
                                && cont.isReadable(type, this, writer)
                                && ArchiveCodec.writeFully(writer, bytes, index, value);
                        index += value;
                    }
                    ArchiveCodec.releaseChildren(pieces);
                    if (pieces != null)
                        pieces.release();
                    if (cont != null)
                        cont.release();
                }
                if (stream != null)
                    stream.release();
                return success;
            }
        }
        // No key, or a body that fits in one record, goes out as a single record.
        return matchPrefix(type, cellKey, writer);
    }

    /** Size of the record data to be written */
    public int measure(CharValue cellKey) {
        return this.getLength();
    }

    /**
     * Bytes for the first record: the full size, capped at 8224.
     */
    public int encode(CharValue cellKey, int size) {
        return MathUtil.min(size, 8224);
    }

    /**
     * Lists the piece sizes for the size - len bytes left after the first record, each at most
     * maxSize. Example: size 10000, len 8224, maxSize 8220 gives one piece of 1776; nothing left
     * gives an empty list.
     */
    public NodeList buildRuns(CharValue cellKey, int size, int len, int maxSize) {
        int totalLength = size;

        NodeList lengths = ArchiveCodec.getDefaultState();
        len = totalLength - len;
        while (len > 0) {
            int maxItem = MathUtil.min(maxSize, len);
            ArchiveCodec.appendItem(lengths, IntValue.of(maxItem), true);
            len -= maxItem;
        }

        return lengths;
    }

    public RecordContinuation createHandler() {
        RecordContinuation result = null;
        switch (getKey()) {
            case '<':
                result = new NumberHandler();
                break;
            case '\u0812':
                result = new TextHandler();
                break;
            case '\u0875':
                result = new DateHandler();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Children are written in list order; after the first failure the && skips the rest and the
     * result stays false.
     */
    public boolean matchAllChildren(CharValue cellKey, BiffWriter writer) {
        boolean success = true;
        if (this.children != null) {
            int max = ArchiveCodec.sizeOf(this.children);
            for (int i = 0; i < max; i++) {
                RecordNode record = (RecordNode) ArchiveCodec.itemAt2(this.children, i);
                success = success && record.readBody(cellKey, writer);
            }
        }
        return success;
    }

    public boolean matchBytes(byte[] bytes, ByteBuf writer) {
        return false;
    }

    public boolean matchBytesAlt(byte[] bytes, ByteBuf writer) {
        return false;
    }

    public boolean readAndMatch(CharValue cellKey, RecordReader reader, int size) {
        boolean success = true;
        byte[] bytes = new byte[size];
        success = ArchiveCodec.readBytesRange(reader, bytes, 0, size, true);
        // matchBytes runs only when all size bytes were read.
        if (success)
            success = matchBytes(bytes, new ByteBuf(0));
        return success;
    }

    /**
     * A getLength of 0 writes nothing and succeeds.
     */
    public boolean matchText(CharValue cellKey, BiffWriter writer) {
        boolean success = true;
        int size = getLength();
        if (size > 0) {
            byte[] bytes = new byte[size];
            success = matchBytesAlt(bytes, new ByteBuf(0));
            if (success)
                success = ArchiveCodec.writeFully(writer, bytes, 0, size);
        }
        return success;
    }

    public boolean canAccept(TextRange2 def) {
        return true;
    }

    public Node newInstance() {
        return null;
    }

    public ActionResult checkAction(CellStore sheet, int left, char top, int width, int height) {
        return ActionResult._spreadsheet_action_allowed;
    }

    public Node getParent() {
        return this.parent;
    }

    public void setParent(Node value) {
        this.parent = value;
    }

    public ActionResult checkExtended(CellStore sheet, int left, char top, int width, int height) {
        return ActionResult._spreadsheet_action_allowed;
    }

    public boolean acceptsChar(char key) {
        return false;
    }

    public ActionResult checkActionRange(CellStore sheet, int left1, char top1, int width1,
            int height1, int left2, int top2) {
        return ActionResult._spreadsheet_action_allowed;
    }

    public ActionResult checkExtendedRange(CellStore sheet, int left1, char top1, int width1,
            int height1, int left2, int top2) {
        return ActionResult._spreadsheet_action_allowed;
    }

    public boolean canAccept(CellRange def) {
        return true;
    }

    /**
     * Walks backwards so a removal does not shift indices still to be visited; each child whose
     * canAccept is false is removed.
     */
    public void pruneChildren(CellRange section) {
        if (this.children != null) {
            for (int i = ArchiveCodec.countItems(this.children) - 1; i >= 0; i--) {
                if (!((RecordNode) ArchiveCodec.itemAt2(this.children, i)).canAccept(section))
                    ArchiveCodec.removeAt(this.children, i, true);
            }
        }
    }

    public void pruneChildren(TextRange2 def) {
        if (this.children != null) {
            for (int i = ArchiveCodec.countItems(this.children) - 1; i >= 0; i--) {
                if (!((RecordNode) ArchiveCodec.itemAt2(this.children, i)).canAccept(def))
                    ArchiveCodec.removeAt(this.children, i, true);
            }
        }
    }

}
