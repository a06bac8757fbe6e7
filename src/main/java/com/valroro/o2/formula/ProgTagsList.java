/*
 * An RT_ProgTags container record, version byte 15, holding a list of RecordTypeSelector children.
 * readAtom reads children until the header's length is used up, and writeAtom writes them back in
 * list order.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class ProgTagsList extends GroupShape {
    public NodeList tags = null;

    public ProgTagsList() {
        super((byte) 15, '\0', (char) RecordType.RT_ProgTags.getCode());
        tags = ArchiveCodec.getDefaultState();
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ctx) {
        // The budget is the byte length from the header. Each child is appended before it reads,
        // so a failed child remains in the list.
        int sizeLimit = shapeProps.length;
        int startPos;
        boolean result = true;
        boolean chainOk;
        while (result && sizeLimit > 0) {
            RecordTypeSelector child = new RecordTypeSelector();
            ArchiveCodec.appendItem(tags, child, false);
            startPos = reader.getPosition();
            chainOk = result;
            chainOk = chainOk && child.readAtomChecked(reader, ctx);
            result = chainOk;
            int consumed = reader.getPosition() - startPos;
            // Reading stops on a failed child, on an exhausted budget, or on a child that consumed
            // no bytes, so it cannot loop forever. A length of 30 with children of 10 and 20 bytes
            // yields two.
            if (consumed <= 0) {
                break;
            }
            sizeLimit -= consumed;
        }
        return result;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ctx) {
        int count = ArchiveCodec.countItems((ArrayValue) tags);
        boolean result = true;
        boolean chainOk;
        // After the first failed write, the && skips the remaining children and false is returned.
        for (int i = 0; i < count; i++) {
            RecordTypeSelector child = (RecordTypeSelector) ArchiveCodec.itemAt2(tags, i);
            chainOk = result;
            chainOk = chainOk && child.writeAtomOptional(writer, ctx);
            result = chainOk;
        }
        return result;
    }

    @Override
    public void dispose() {
        // The children are released before the list.
        ArchiveCodec.releaseChildren(tags);
        if (tags != null) {
            tags.release();
            tags = null;
        }
    }

}
