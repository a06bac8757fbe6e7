/*
 * An RT_List container record, version byte 15, holding a list of ViewInfoDispatch children.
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

class ListContainer extends GroupShape {
    public NodeList items = null;

    public ListContainer() {
        super((byte) 15, '\0', (char) RecordType.RT_List.getCode());
        items = ArchiveCodec.getDefaultState();
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter ctx) {
        // The budget is the byte length from the header. Each child is appended before it reads,
        // so a child that fails stays in the list.
        int sizeLimit = shapeProps.length;
        int startPos;
        boolean result = true;
        boolean chainOk;
        while (result && sizeLimit > 0) {
            ViewInfoDispatch child = new ViewInfoDispatch();
            ArchiveCodec.appendItem(items, child, false);
            startPos = reader.getPosition();
            chainOk = result;
            chainOk = chainOk && child.readAtomChecked(reader, ctx);
            result = chainOk;
            int consumed = reader.getPosition() - startPos;
            // Reading stops on a failed child, on an exhausted budget, or on a child that consumed
            // no bytes, which would otherwise loop forever. A length of 40 with children of 24 and
            // 16 bytes yields two children.
            if (consumed <= 0) {
                break;
            }
            sizeLimit -= consumed;
        }
        return result;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter ctx) {
        int count = ArchiveCodec.countItems((ArrayValue) items);
        boolean result = true;
        boolean chainOk;
        // After the first failed write, the && skips the remaining children and false is returned.
        for (int i = 0; i < count; i++) {
            ViewInfoDispatch child = (ViewInfoDispatch) ArchiveCodec.itemAt2(items, i);
            chainOk = result;
            chainOk = chainOk && child.writeAtomOptional(writer, ctx);
            result = chainOk;
        }
        return result;
    }

    @Override
    public void dispose() {
        // The children are released before the list that holds them.
        ArchiveCodec.releaseChildren(items);
        if (items != null) {
            items.release();
            items = null;
        }
    }

}
