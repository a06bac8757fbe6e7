package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

public class MetafileContainer extends BaseValue {
    public RecordTypes2.RecordFactory metafile; 
    public NodeList buffer; // Buffer for additional records
    /**
     * Creates an empty container.
     */
    public MetafileContainer() {
        metafile = null;
        buffer = ArchiveCodec.getDefaultState();
    }
    /**
     * Releases the leading record and all buffered records.
     */
    @Override
    public void release() {
        if (metafile != null) {
            metafile.dispose();
            metafile = null;
        }

        ArchiveCodec.releaseChildren(buffer);
        if (buffer != null) {
            buffer.dispose();
            buffer = null;
        }
    }
}
