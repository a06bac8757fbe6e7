package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.MutableString;
import com.valroro.text.StringEncoding;

/**
 * Chooses its child record from a tag name, using the same name-to-class mapping as
 * ProgBinaryTagContainer.
 */
class ProgBinaryTagParser extends SelectableRecord {

    public ProgBinaryTagParser() {
    }

    @Override
    public boolean selectChild(ByteArrayReader reader, ShapeContext ctx) {
        boolean result = true;
        // The name record reuses this record's header, and its length times two bytes are decoded
        // as UTF-16.
        StringRecord2 record = new StringRecord2();
        record.setHeader(shapeProps);
        result = result && record.selectChild(reader, ctx);
        MutableString name = ArchiveCodec.decodeBytes(record.text.bytes, 0, record.text.length * 2, StringEncoding.NSUnicodeStringEncoding);
        // Exact matches only, with CompositeRecord2 for any other name. The child is assigned even
        // when reading the name failed.
        if (ArchiveCodec.equalsText(name, "___PPT9")) {
            child = new TextDocumentContainer();
        } else {
            if (ArchiveCodec.equalsText(name, "___PPT10")) {
                child = new DocumentContainer();
            } else {
                if (ArchiveCodec.equalsText(name, "___PPT11")) {
                    child = new SmartTagContainer();
                } else {
                    if (ArchiveCodec.equalsText(name, "___PPT12")) {
                        child = new ConditionalChildRecord();
                    } else {
                        child = new CompositeRecord2();
                    }
                }
            }
        }
        // Only the temporary name record is released; the chosen child stays on this record.
        if (record != null) {
            record.release();
        }
        return result;
    }
}
