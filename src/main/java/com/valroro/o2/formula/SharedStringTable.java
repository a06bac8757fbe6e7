/*
 * Keeps the list of shared-string entries in step with the sst XML part. internString is the main
 * path: it finds or appends an entry, writes a new si/t element only for new text, and updates the
 * part's counters. sstPart must be set before internString is called, because it is read without a
 * null check. Dispose releases the entries, the list and the part.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class SharedStringTable extends BaseValue {
    public NodeList sharedStrings = null;
    public XmlDeclaration sstPart = null;

    public SharedStringTable() {
        super();
        this.sharedStrings = ArchiveCodec.getDefaultState();
        this.sstPart = null;
    }

    public SharedStringEntry getEntry(int index) {
        return (SharedStringEntry) ArchiveCodec.itemAt((ArrayValue) this.sharedStrings, index);
    }

    /**
     * Linear scan that returns the first entry whose text is equal, or null when none matches.
     */
    public SharedStringEntry findEntry(MutableString text) {
        SharedStringEntry result = null;
        int count = ArchiveCodec.countItems((ArrayValue) this.sharedStrings);
        for (int i = 0; i < count; i = i + 1) {
            SharedStringEntry entry = (SharedStringEntry) ArchiveCodec.itemAt2(this.sharedStrings, i);
            if (ArchiveCodec.isEqualValue(text, entry.text)) {
                result = entry;
                break;
            }
        }
        return result;
    }

    public SharedStringEntry addEntry(MutableString text) {
        // The index is the count before appending, so each entry's index equals its list position;
        // with three entries, the new one gets 3.
        int index = ArchiveCodec.countItems2((ArrayValue) this.sharedStrings);
        SharedStringEntry entry = new SharedStringEntry(index);
        // Retains the text so the entry holds its own reference, which its dispose releases.
        entry.text = (MutableString) (text == null ? null : text.retain());
        ArchiveCodec.appendItem(this.sharedStrings, entry, false);
        return entry;
    }

    public int internString(MutableString text) {
        SharedStringEntry entry = this.findEntry(text);
        Element sst = this.sstPart.standaloneAttrs;
        if (entry == null) {
            entry = this.addEntry(text);
            Element si = sst.addChild("si", false);
            Element t = si.addChild("t", false);
            t.setValue(entry.text);
            // uniqueCount counts distinct strings and count counts every call, so interning "a",
            // "b", "a" returns 0, 1, 0 and leaves uniqueCount 2 and count 3.
            sst.addToAttribute("uniqueCount", 1);
        }
        sst.addToAttribute("count", 1);
        return entry.index;
    }

    @Override
    public void dispose() {
        // Entries are released before the list that holds them.
        ArchiveCodec.releaseChildren(this.sharedStrings);
        if (this.sharedStrings != null) {
            this.sharedStrings.release();
            this.sharedStrings = null;
        }
        if (this.sstPart != null) {
            this.sstPart.release();
            this.sstPart = null;
        }
    }
}

;
