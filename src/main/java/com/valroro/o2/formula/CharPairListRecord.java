/*
 * Holds an Escher record whose body is a list of CharPairRecord entries of four bytes each.
 * readContent appends as many pairs as the header's instance field gives. writeContent writes each
 * list item in order, and getContentSize sums their sizes. The list must hold only CharPairRecord
 * objects, because both methods cast every item to that type.
 */
package com.valroro.o2.formula;

import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CharPairListRecord extends EscherRecord {
    /**
     * Created by ArchiveCodec.getDefaultState in the constructor and owned by this record until
     * dispose releases it.
     */
    public NodeList pairList = null;

    public CharPairListRecord() {
        super();

        this.pairList = ArchiveCodec.getDefaultState();
    }

    @Override
    public int getContentSize() {
        int size = super.getContentSize();
        // Example: three pairs give the base size plus 3 * 4 = 12 bytes.
        int nPairs = ArchiveCodec.countItems(this.pairList);
        for (int i = 0; i < nPairs; ++i) {
            CharPairRecord p = (CharPairRecord) ArchiveCodec.itemAt2(this.pairList, i);
            size = size + p.size_();
        }
        return size;
    }

    @Override
    public boolean readContent(ByteArrayReader feed) {
        boolean ok = true;
        ok = super.readContent(feed) && ok;
        // the header's instance field holds the number of pairs
        for (int i = 0; i < this.header.instance; ++i) {
            // New pairs go after any items already in the list, because reading does not empty it
            // first.
            CharPairRecord newPair = new CharPairRecord();
            ok = ok && newPair.read(feed);
            ArchiveCodec.appendItem(this.pairList, newPair, false);
        }
        return ok;
    }

    @Override
    public boolean writeContent(BufferWriter data) {
        boolean ok = true;
        ok = super.writeContent(data) && ok;
        int nPairs = ArchiveCodec.countItems(this.pairList);
        for (int i = 0; i < nPairs; ++i) {
            CharPairRecord f = (CharPairRecord) ArchiveCodec.itemAt2(this.pairList, i);
            ok = ok && f.write(data);
        }
        return ok;
    }

    @Override
    public void dispose() {
        ArchiveCodec.isEmptyElements(this.pairList);
        if (this.pairList != null) {
            this.pairList.release();
            this.pairList = null;
        }
    }

}
