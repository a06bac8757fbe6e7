package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

/**
 * Node wrapping a raw BIFF record with extensible action/parse hooks.
 *
 * @see TableCellFormat2
 */
class RecordNode extends BaseValue {

    /** BIFF record type identifier. */
    public char recordType = '\0';

    /** Declared on-disk size in bytes; may differ from {@link #body} measured size. */
    public int size = 0;

    /** Raw payload bytes when {@link #body} is null. */
    public byte[] data;

    /** Parsed record body; null when using raw {@link #data} instead. */
    public Node body;

    /** Parent record node in the document hierarchy. */
    public RecordNode parent;

    /** Value given on read, or taken from the writer on write. */
    public int flags;

    /**
     * A fresh node has no type, no payload and no parent. computeSize reports 0 until a size or
     * body is set.
     */
    public RecordNode() {
        recordType = '\0';
        size = 0;
        data = null;
        body = null;
        parent = null;
        flags = 0;
    }

    public char getRecordType() {
        return recordType;
    }

    /**
     * Returns the logical byte size of this record.
     *
     * <p>Delegates to the parsed body's measure when available;
     * otherwise returns the declared {@link #size} from the record header.
     *
     * @param util scoped buffer pool
     * @return measured or declared byte size
     */
    public int computeSize(CharValue util){
        // A parsed body's measured size wins over the declared header size. A body that was
        // re-encoded can therefore report a length different from the one it was read with.
        return body != null
            ? body.measure(util)
            : size;
    }

    /**
     * Computes the on-disk size including optional record headers.
     *
     * @param includeRecordHeader true to add the 4-byte BIFF record header
     * @return total size in bytes
     */
    public int sizeWithFlags(boolean includeRecordHeader) {
        // flags holds the writer offset taken in readBody, so this is only meaningful after a
        // write. The 4 covers the record type and length header.
        return (includeRecordHeader ? 4 : 0) + flags;
    }

    /**
     * Checks whether the given action may proceed on this record.
     * Allowed when there is no parsed body.
     *
     * @return action result
     */
    public ValueTypes.ActionResult getAction(CellStore output, int recordData, char outputSize, int charValue, int position) {
        // With no parsed body there is nothing to veto, so every action is allowed.
        ValueTypes.ActionResult allowed = ValueTypes.ActionResult._spreadsheet_action_allowed;
        return body != null
            ? body.checkAction(output, recordData, outputSize, charValue, position)
            : allowed;
    }

    /**
     * Checks an action with two additional arguments.
     * Allowed when there is no parsed body.
     *
     * @return action result
     */
    public ValueTypes.ActionResult getActionExt(CellStore output, int recordData, char outputSize, int charValue, int position, int action, int positionPrev){
        // Same rule as getAction: a raw record never blocks an action.
        ValueTypes.ActionResult allowed = ValueTypes.ActionResult._spreadsheet_action_allowed;
        return body != null
                ? body.checkActionRange(output, recordData, outputSize, charValue, position, action, positionPrev)
                : allowed;
    }

    /**
     * Factory for concrete record body types by BIFF record type.
     *
     * @param recordId record type
     * @return record body, or null for types kept as raw data
     */
    public Node createRecord(char recordId){
        // Record types not listed below return null. readRecord then keeps their payload as raw
        // bytes in data.
        Node view = null;
        switch(recordId){
        case 0x0017:
            view = new CharTable();
            break;
        case 0x0018:
            view = new CellFormulaRecord();
            break;
        case 0x001C:
            view = new NoteRecord();
            break;
        case 0x001D:
            view = new FormulaNode2();
            break;
        case 0x0023:
            view = new CharTable();
            break;
        case 0x0031:
            view = new CellStyleRecord();
            break;
        case 0x003D:
            view = new CharBlockRecord();
            break;
        case 0x0041:
            view = new RevisionPositionRecord();
            break;
        case 0x0051:
            view = new DConRefRecord();
            break;
        case 0x0055:
            view = new DefColWidthRecord();
            break;
        case 0x0081:
            view = new CharFlagRecord();
            break;
        case 0x0085:
            view = new FormatRuleBase();
            break;
        case 0x0092:
            view = new PaletteRecord();
            break;
        case 0x00AF:
            view = new ScenarioRecord();
            break;
        case 0x00B0:
            view = new ConditionalFormatRule3();
            break;
        case 0x00E0:
            view = new FontCellFormat();
            break;
        case 0x00E5:
            view = new RuleListRecord();
            break;
        case 0x00EF:
            view = new PhoneticRecord();
            break;
        case 0x00F1:
            view = new ConditionalFormatRecord();
            break;
        case 0x013D:
            view = new PermutationArray();
            break;
        case 0x01AE:
            view = new CharStringRecord();
            break;
        case 0x01B0:
            view = new CondFmtRecord();
            break;
        case 0x01B1:
            view = new ParagraphBuild();
            break;
        case 0x01B2:
            view = new TypedRecord();
            break;
        case 0x01B8:
            view = new HyperlinkRecord();
            break;
        case 0x01BE:
            view = new FormulaRecord();
            break;
        case 0x0200:
            view = new ParagraphRulerRecord();
            break;
        case 0x020B:
            view = new IndexRecord();
            break;
        case 0x0225:
            view = new BoolFlagsRecord();
            break;
        case 0x023E:
            view = new CharRecordWithFlags();
            break;
        case 0x041E:
            view = new PatternRecord();
            break;
        case 0x0800:
            view = new ShapeWithDelegate();
            break;
        case 0x0809:
            view = new BofRecord();
            break;
        case 0x0862:
            view = new BulletPropertyNode();
            break;
        case 0x0867:
            view = new ConditionalFieldRecord();
            break;
        case 0x086C:
            view = new AttributeSet2();
            break;
        case 0x0871:
            view = new ComplexFieldRecord();
            break;
        case 0x0872:
            view = new FormulaFieldRecord();
            break;
        case 0x0878:
            view = new Frt0878Record();
            break;
        case 0x0879:
            view = new CondFmt12Record();
            break;
        case 0x087A:
            view = new ConditionalRule();
            break;
        case 0x087B:
            view = new FormulaRule2();
            break;
        case 0x087C:
            view = new FontRecord2();
            break;
        case 0x087D:
            view = new CellStyle();
            break;
        case 0x0894:
            view = new Frt0894Record();
            break;
        case 0x1051:
            view = new ParagraphStyleAtom();
            break;
        default:
            break;
        }

        return view;
    }

    /**
     * Attaches this record to a parent node.
     *
     * @param parent parent record node
     */
    public void attachTo(RecordNode parent) {
        // The parent must already have a parsed body, because the child is added to that body. The
        // back link is set first, so it exists even if adding fails.
        this.parent = parent;
        parent.getBody().addChild(this);
    }

    /**
     * Reads a typed record from a stream.
     *  @param type Record type.
     * @param size Record size.
     * @param zval Load helper to pass around.
     * @param flags Record flags.
     * @param stream Data stream.
     * @return success
     */
    public boolean readRecord(char type, int size, CharValue zval, int flags, RecordReader stream){
        boolean result = true;
        // The type and body are set before the payload is read, so the body chosen matches the
        // stored type.
        recordType = type;
        this.size = size;
        this.flags = flags;
        body = createRecord(recordType);
        //
        // read the payload, raw or through the parsed body.
        if(this.size != 0){
            // A size of 0 reads nothing from the stream. A body created for such a record is left
            // unfilled.
            if (body == null) {
                data = new byte[this.size];
                result = ArchiveCodec.readBytesRange(
                    stream,
                    data,
                    0,
                    this.size,
                    true
                );
            } else {
                // The parsed body consumes the payload itself, so data is not filled on this path.
                result = this.body.matchStreamLength(
                    zval,
                    stream,
                    size
                );
            }
        }
        return result;
    }

    /**
     * Only the type, size and bytes change; any existing body is kept. serialize picks data over
     * body whenever data is non-null.
     */
    public boolean setRawData(char type, int size, byte[] data){
        recordType = type;
        this.size = size;
        this.data = data;
        return true;
    }

    /**
     * Sets the body to a given BIFF record.
     *
     * @param type BIFF record type
     * @param body BIFF record body
     * @return true always
     */
    public boolean setRecordBody(char type, Node body){
        // The declared size is not updated. computeSize takes the body's measure instead, so the
        // stale size is not used while a body is set.
        recordType = type;
        // The record keeps a reference of its own: callers release theirs once the body is added
        // (WorkbookBuilder's font, format and cell format copies).
        this.body = body == null ? null : (Node) body.retain();
        return true;
    }

    public boolean applyRange(CellRange che){
        // Without a parsed body the range is accepted.
        return body != null ? this.body.canAccept(che) : true;
    }
    public boolean applyContext(TextRange2 uh){
        return body != null ? this.body.canAccept(uh) : true;
    }

    /**
     * Writes the record body as a BIFF node sequence.
     *
     * <p>Falls back to raw {@link #data} when no parsed body is available.
     * Child nodes are flushed if any were attached.
     *
     * @param scratch CharValue / scratch environment
     * @param out     output stream
     * @return true on success
     */
    public boolean readBody(CharValue scratch, BiffWriter out){
        boolean result = false;

        // Remember where this record starts in the output before anything is written for it.
        flags = out.getOffset();

        // compute real record size.
        int realBodySize = this.computeSize(scratch);

        // dump our real body
        if(body != null){
            result = this.body.matchSequence(recordType, scratch, out);
        }
        else {
            if(ArchiveCodec.writeRecordType(out, this.recordType)){
                // The length is cast to char, so a body of 70000 bytes would be written as 4464
                // (70000 - 65536).
                if (ArchiveCodec.writeRecordLength(out, (char)realBodySize)) {
                    // An empty raw record is just its header, so no payload write is needed.
                    if (realBodySize == 0) {
                        result = true;
                    } else {
                        result = ArchiveCodec.writeFully(
                            out,
                            data,
                            0,
                            realBodySize
                        );
                    }
                }
            }
        }

        // Children follow their parent's body and are written only if the body itself was written.
        if(result && body != null){
            result = this.body.matchAllChildren(scratch, out);
        }

        return result;
    }

    public byte[] serialize(ByteBuf byteBuf, CharValue scratch) {
        // set return size to something now - as we fill it
        // we know what it is, or if we failed.
        int sz = 0;

        // default return value.
        byte[] ret = null;

        // pick up any data that does not have a parsed record.
        if(this.data != null) {
            // Raw data takes precedence over a parsed body and is copied for exactly size bytes.
            // data must hold at least that many.
            ret = new byte[this.size];
            ByteArrays.copy(
                ret,
                this.data,
                this.size
            );
            sz = this.size;
        } else if (this.body != null) {
            // compute the size of the body.
            int bodySize = this.computeSize(scratch);

            // fill in to a stream.
            BufferWriter buffer = new BufferWriter(bodySize);
            if (this.body.matchText(scratch, buffer)) {
                ret = buffer.toByteArray(new ByteBuf(0));
                // If encoding fails, ret stays null and sz stays 0, so the caller sees a zero
                // size.
                sz = bodySize;
            }
            if (buffer != null) {
                buffer.dispose();
            }
        }

        // set the return size.
        if (byteBuf != null) {
            // The holder may be null when the caller does not need the size.
            byteBuf.setValue(sz);
        }

        return ret;
    }

    public Node getBody() {
        return body;
    }

    public RecordNode getParent() {
        return parent;
    }

    public ValueTypes.ActionResult getSecondaryAction(CellStore output, int recordData, char outputSize, int charValue, int position) {
        ValueTypes.ActionResult allowed = ValueTypes.ActionResult._spreadsheet_action_allowed;
        // Same rule as getAction: no body, no restriction.
        return body != null
            ? body.checkExtended(output, recordData, outputSize, charValue, position)
            : allowed;
    }

    public ValueTypes.ActionResult getSecondaryActionExt(CellStore output, int recordData, char outputSize, int charValue, int position, int action, int positionPrev){
        ValueTypes.ActionResult allowed = ValueTypes.ActionResult._spreadsheet_action_allowed;
        return body != null
            ? body.checkExtendedRange(output, recordData, outputSize, charValue, position, action, positionPrev)
            : allowed;
    }

    @Override
    public void release() {
        // null out any raw data
        data = null;

        // if we have any body data - throw it away
        if (body != null) {
            // The body is disposed and then cleared, so a second release does not dispose it
            // again.
            body.dispose();
            body = null;
        }
    }

    /** A record without a parsed body is always kept; otherwise its body decides. */
    public boolean canAccept(CellRange range) {
        return body == null || body.canAccept(range);
    }

    public boolean canAccept(TextRange2 range) {
        return body == null || body.canAccept(range);
    }
}
