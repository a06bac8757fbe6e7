/*
 * An RT_ProgBinaryTag container record, version byte 15, that chooses its content record from the
 * tag name at the start of its data. It reads a header and the UTF-16 name, picks the record class
 * for that name, rewinds, and lets the chosen record read the whole tag. Writing delegates to the
 * same record, so the record chosen by readAtom is the one written back.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.MutableString;
import com.valroro.text.StringEncoding;

class ProgBinaryTagContainer extends GroupShape {
    public ProgBinaryTagParser tagParser = null;

    public ProgBinaryTagContainer() {
        super((byte) 15, '\0', (char) RecordType.RT_ProgBinaryTag.getCode());
        tagParser = new ProgBinaryTagParser();
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ctx) {
        boolean result = true;
        int pos = reader.getPosition();
        ShapeContext sctx = (ShapeContext) ctx;
        BlankRecord blankRecord = new BlankRecord();
        result = result && blankRecord.read(reader);
        UnicodeText nameNode = new UnicodeText();
        // The header length counts bytes and each UTF-16 character takes two; a length of 16 gives
        // 8 characters.
        int charCount = blankRecord.length / 2;
        result = result && nameNode.readFrom(reader, (char) charCount);
        MutableString name = ArchiveCodec.decodeBytes(nameNode.bytes, 0, charCount * 2, StringEncoding.NSUnicodeStringEncoding);
        // Names must match exactly, and any other name falls back to CompositeRecord2. A record is
        // chosen even when the header or name read failed.
        if (ArchiveCodec.equalsText(name, "___PPT12")) {
            tagParser.child = new ConditionalChildRecord();
        } else {
            if (ArchiveCodec.equalsText(name, "___PPT11")) {
                tagParser.child = new SmartTagContainer();
            } else {
                if (ArchiveCodec.equalsText(name, "___PPT10")) {
                    tagParser.child = new DocumentContainer();
                } else {
                    if (ArchiveCodec.equalsText(name, "___PPT9")) {
                        tagParser.child = new TextDocumentContainer();
                    } else {
                        tagParser.child = new CompositeRecord2();
                    }
                }
            }
        }
        if (result) {
            // Rewind so the chosen record reads the tag from its start
            reader.seek((long) pos);
            result = result && tagParser.child.readAtomChecked(reader, sctx);
        }
        // Only the temporary header, name node and decoded string are released. The chosen record
        // stays in tagParser.
        if (blankRecord != null) {
            blankRecord.release();
        }
        if (nameNode != null) {
            nameNode.release();
        }
        if (name != null) {
            name.release();
        }
        return result;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ctx) {
        return tagParser.child.writeAtomOptional(writer, ctx);
    }

    @Override
    public void dispose() {
        if (tagParser != null) {
            tagParser.release();
            tagParser = null;
        }
    }
}
