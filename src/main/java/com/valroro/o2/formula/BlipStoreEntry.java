package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class BlipStoreEntry extends EscherRecord {
    public ShapeTypes.BlipType blipType = ShapeTypes.BlipType.msoblipUNKNOWN;
    public ShapeTypes.BlipType secondaryBlipType = ShapeTypes.BlipType.msoblipUNKNOWN;
    /**
     * Owned block, allocated by both constructors and released in dispose.
     */
    public SixteenByteBlock blipRecord = null;
    public char flags = 0;
    public int refIndex = 0;
    public int dataSize = 0;
    public int dataOffset = 0;
    /**
     * Only set by readContent when the name length byte is non-zero.
     */
    public MutableString nameData = null;
    /**
     * Stays null unless readContent meets a recognised embedded record type; when set, its size is
     * added by getContentSize and it is written after the fixed fields.
     */
    public PropertyRecord extraRecord = null;

    public BlipStoreEntry() {
        super();

        // The header's instance argument gets the blip type code, so the header and both type
        // fields all start as msoblipERROR.
        initHeader((byte) 0x2, (char) ShapeTypes.BlipType.msoblipERROR.getCode(), '\uf007');
        this.blipType = ShapeTypes.BlipType.msoblipERROR;
        this.secondaryBlipType = ShapeTypes.BlipType.msoblipERROR;
        this.blipRecord = new SixteenByteBlock();
        this.flags = 0;
        this.refIndex = 0;
        this.dataSize = 0;
        this.dataOffset = 0;
        this.nameData = null;
        this.extraRecord = null;
    }

    public BlipStoreEntry(ShapeTypes.BlipType type) {
        super();

        // Same layout as the default constructor, but the given type's code goes into the header
        // and into both type fields.
        this.initHeader((byte) 0x2, (char) type.getCode(), '\uf007');
        this.blipType = type;
        this.secondaryBlipType = type;
        this.blipRecord = new SixteenByteBlock();
        this.flags = 0;
        this.refIndex = 0;
        this.dataSize = 0;
        this.dataOffset = 0;
        this.nameData = null;
        this.extraRecord = null;
    }

    @Override
    public int getContentSize() {
        // The fixed fields add 20 bytes beyond SixteenByteBlock.getBlockSize(): two type bytes, a
        // 2-byte flags value, three 4-byte ints and four single bytes.
        int size = super.getContentSize() + 1 + 1 + SixteenByteBlock.getBlockSize() + 2 + 4 + 4 + 4 + 1 + 1 + 1 + 1;
        if (this.extraRecord != null) {
            size = size + this.extraRecord.getSize();
        }
        return size;
    }

    @Override
    public boolean readContent(ByteArrayReader feed) {
        boolean ok = true;
        feed.mark();
        ok = super.readContent(feed) && ok;
        // Masking with 0xFF keeps the code in 0..255 before lookup, so a byte 0xF0 is looked up as
        // 240, not -16.
        this.blipType = ShapeTypes.BlipType.fromCode(ArchiveCodec.readByte(feed) & 0xFF);
        this.secondaryBlipType = ShapeTypes.BlipType.fromCode(ArchiveCodec.readByte(feed) & 0xFF);
        ok = ok && this.blipRecord.read(feed);
        this.flags = ArchiveCodec.readChar2(feed);
        this.refIndex = ArchiveCodec.getRowCount(feed);
        this.dataSize = ArchiveCodec.getRowCount(feed);
        this.dataOffset = ArchiveCodec.getRowCount(feed);
        // Of the four single bytes only the second, the name length, is kept; the other three are
        // read and discarded.
        ArchiveCodec.readByte(feed);
        int length = ArchiveCodec.readByte(feed) & 0xFF;
        ArchiveCodec.readByte(feed);
        ArchiveCodec.readByte(feed);
        // A non-zero name length allocates nameData, but the name bytes themselves are skipped
        // rather than decoded.
        if (length > 0) {
            this.nameData = ArchiveCodec.newStringBuilder();
            feed.skip(length);
        }

        // an embedded blip follows the fixed 36-byte part and the name
        if (this.header.length > 36 + length) {
            // Example: with a 10-byte name, any header length above 46 means an embedded record
            // follows.
            EscherRecordHeader header = new EscherRecordHeader();
            ok = ok && header.read(feed);
            feed.mark();
            // Types 0xF01D and 0xF02A both map to ConnectorRecord; 0xF01F and any unlisted type
            // leave extraRecord null, so the embedded body is skipped by its header length.
            switch (header.recordType) {
            case 0xF01A:
                this.extraRecord = new GroupShapeRecord();
                break;
            case 0xF01B:
                this.extraRecord = new ChildAnchorRecord();
                break;
            case 0xF01C:
                this.extraRecord = new DiagramRecord();
                break;
            case 0xF01D:
                this.extraRecord = new ConnectorRecord();
                break;
            case 0xF01E:
                this.extraRecord = new BlipUidRecord();
                break;
            case 0xF01F:
                break;
            case 0xF029:
                this.extraRecord = new SmartArtRecord();
                break;
            case 0xF02A:
                this.extraRecord = new ConnectorRecord();
                break;
            }
            if (this.extraRecord != null) {
                // The embedded header has already been consumed from the feed, so it is handed
                // over through initFromHeader before readContent reads the body.
                this.extraRecord.initFromHeader(header);
                ok = ok && this.extraRecord.readContent(feed);
            } else {
                feed.skip(header.length);
            }
            if (header != null) {
                header.release();
            }
        }

        return ok;
    }

    @Override
    public boolean writeContent(BufferWriter data) {
        boolean ok = true;
        // When an embedded record exists, refIndex is replaced by that record's total size before
        // the fixed fields are written.
        if (this.extraRecord != null) {
            this.refIndex = this.extraRecord.getSize();
        }
        ok = super.writeContent(data) && ok;
        ok = ok && ArchiveCodec.writeByte(data, (byte) this.blipType.getCode());
        ok = ok && ArchiveCodec.writeByte(data, (byte) this.secondaryBlipType.getCode());
        ok = ok && this.blipRecord.write(data);
        ok = ok && ArchiveCodec.writeCharToStream(data, this.flags);
        ok = ok && ArchiveCodec.isBlankAt(data, this.refIndex);
        ok = ok && ArchiveCodec.isBlankAt(data, this.dataSize);
        ok = ok && ArchiveCodec.isBlankAt(data, this.dataOffset);
        // The four single-byte slots are written as zeros, which keeps the byte count equal to the
        // four bytes counted in getContentSize.
        ok = ok && ArchiveCodec.writeByte(data, (byte) 0);
        ok = ok && ArchiveCodec.writeByte(data, (byte) 0);
        ok = ok && ArchiveCodec.writeByte(data, (byte) 0);
        ok = ok && ArchiveCodec.writeByte(data, (byte) 0);
        // this needs to be written to match getSize
        if (this.extraRecord != null) {
            ok = ok && this.extraRecord.write(data);
        }

        return ok;
    }

    @Override
    public void dispose() {
        // Each owned object is released and its field set to null, so a second dispose call
        // releases nothing again.
        if (this.blipRecord != null) {
            this.blipRecord.release();
            this.blipRecord = null;
        }
        if (this.nameData != null) {
            this.nameData.release();
            this.nameData = null;
        }
        if (this.extraRecord != null) {
            this.extraRecord.release();
            this.extraRecord = null;
        }
    }

}
