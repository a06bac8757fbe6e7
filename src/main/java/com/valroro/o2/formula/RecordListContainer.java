/*
 * Container whose body is a run of TextMasterStyle9Atom records filling the byte length in its
 * header. It reads them into runs, sums their sizes, writes them in list order and releases them
 * on dispose.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class RecordListContainer extends StringRecord2 {
    public NodeList runs = null;

    public RecordListContainer() {
        this.runs = ArchiveCodec.getDefaultState();
    }

    @Override
    public int getSize() {
        int countItems = ArchiveCodec.countItems((ArrayValue) this.runs);
        int i = 0;
        for (int i2 = 0; i2 < countItems; i2++) {
            i += ((TextMasterStyle9Atom) ArchiveCodec.itemAt2(this.runs, i2)).getSize();
        }
        return i;
    }

    @Override
    public boolean readRecord(ByteArrayReader reader, IdCounter context) {
        ShapeContext shapeContext = (ShapeContext) context;
        boolean z = super.readRecord(reader, shapeContext) && this.header.read(reader);
        int start;
        // remaining shrinks by the bytes each run consumes. With header.length 40 and runs of 24
        // and 16 bytes, it goes 40, 16, 0 and stops; a run that overshoots drives it negative,
        // which also ends the loop.
        for (int remaining = this.header.length; remaining > 0; remaining -= reader.position() - start) {
            // nothing more is read once a record failed, so the position would never advance
            if (!z) {
                break;
            }
            TextMasterStyle9Atom run = new TextMasterStyle9Atom();
            // The run is appended before it is read, so a run whose read fails still stays in the
            // list.
            ArchiveCodec.appendItem(this.runs, run, false);
            start = reader.position();
            z = z && run.readAtomChecked(reader, shapeContext);
        }
        return z;
    }

    @Override
    public boolean writeRecord(BufferWriter writer, ShapeContext context) {
        int countItems = ArchiveCodec.countItems((ArrayValue) this.runs);
        boolean z = true;
        for (int i = 0; i < countItems; i++) {
            // After the first failed write, the short-circuit skips every later run.
            z = z && ((TextMasterStyle9Atom) ArchiveCodec.itemAt2(this.runs, i)).writeAtomOptional(writer, context);
        }
        return z;
    }

    @Override
    public void dispose() {
        // Children are released before the list itself is disposed.
        ArchiveCodec.releaseChildren(this.runs);
        if (this.runs != null) {
            this.runs.dispose();
            this.runs = null;
        }
    }
}
