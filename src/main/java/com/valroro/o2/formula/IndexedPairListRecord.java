package com.valroro.o2.formula;

import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class IndexedPairListRecord extends EscherRecord {
    /**
     * Leading fixed block; its firstShort sets how many pairs readContent reads.
     */
    public QuadRecord header2 = null;
    public NodeList pairList = null;

    public IndexedPairListRecord() {
        super();

        initHeader((byte) 0x0, (char) 0x0, '\uf006');
        this.header2 = new QuadRecord();
        this.pairList = ArchiveCodec.getDefaultState();
    }

    @Override
    public int getContentSize() {
        return super.getContentSize() + QuadRecord.size()
                + ArchiveCodec.countItems2(this.pairList) * IntAndShortRecord.size();
    }

    /**
     * Appends a pair at the end of the list; header2 is not changed.
     */
    public void addPair(int iVal, int sVal) {
        IntAndShortRecord p1 = new IntAndShortRecord();
        p1.intValue = iVal;
        p1.shortValue = sVal;
        ArchiveCodec.appendItem(this.pairList, p1, false);
    }

    @Override
    public boolean readContent(ByteArrayReader feed) {
        boolean ok = true;
        ok = super.readContent(feed) && ok;
        ok = ok && this.header2.read(feed);
        // Example: firstShort 4 reads three pairs, and firstShort 0 or 1 reads none because the
        // loop bound is then below 1.
        for (int i = 0; i < this.header2.firstShort - 1; ++i) {
            IntAndShortRecord newPair = new IntAndShortRecord();
            ok = ok && newPair.read(feed);
            ArchiveCodec.appendItem(this.pairList, newPair, false);
        }
        return ok;
    }

    @Override
    public boolean writeContent(BufferWriter data) {
        boolean ok = true;
        ok = super.writeContent(data) && ok;
        ok = ok && this.header2.write(data);
        int nPairs = ArchiveCodec.countItems(this.pairList);
        for (int i = 0; i < nPairs; ++i) {
            IntAndShortRecord p = (IntAndShortRecord) ArchiveCodec.itemAt2(this.pairList, i);
            ok = ok && p.write(data);
        }
        return ok;
    }

    @Override
    public void dispose() {
        if (this.header2 != null) {
            this.header2.release();
            this.header2 = null;
        }
        ArchiveCodec.isEmptyElements(this.pairList);
        if (this.pairList != null) {
            this.pairList.release();
            this.pairList = null;
        }
    }

}
