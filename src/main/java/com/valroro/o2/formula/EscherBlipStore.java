/*
 * Keeps two lists: blip records and text property runs that point at blips by position. removeBlip
 * keeps those references consistent: it drops runs that point at the removed blip and renumbers
 * runs that point past it. Both lists are created by the constructor and are disposed together by
 * release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class EscherBlipStore extends BaseValue {
    public ArrayValue blips = null;
    public ArrayValue textRuns = null;

    public EscherBlipStore() {
        this.blips = ArchiveCodec.getDefaultState();
        this.textRuns = ArchiveCodec.getDefaultState();
    }

    /**
     * Appends the record without reordering and returns whatever appendItem reports. insertRun in
     * the text-run code stores that value as the new item's index.
     */
    public int addBlip(PropertyRecord record) {
        return ArchiveCodec.appendItem(this.blips, record, true);
    }

    public PropertyRecord getBlip(int i) {
        return (PropertyRecord) ArchiveCodec.itemAt((NodeList) this.blips, i);
    }

    public void addTextRun(TextPropertyRecord run) {
        ArchiveCodec.appendItem(this.textRuns, run, true);
    }

    public boolean hasBlips() {
        return blipCount() > 0;
    }

    public int blipCount() {
        return ArchiveCodec.getCount((NodeList) this.blips);
    }

    /**
     * Walks the runs from last to first, so removing a run never shifts a run that has not been
     * visited yet. For example, removing blip 2 (zero-based) deletes any run whose length is 3,
     * turns a length of 5 into 4, and leaves a length of 2 untouched.
     */
    public void removeBlip(int i) {
        ArchiveCodec.removeAt(this.blips, i, true);
        int count = ArchiveCodec.getCount((NodeList) this.textRuns);
        while (true) {
            count--;
            if (count < 0) {
                return;
            }
            TextPropertyRecord run = (TextPropertyRecord) ArchiveCodec.getItem(this.textRuns, count);
            // runs refer to blips by one-based index
            if (run.length - 1 == i) {
                ArchiveCodec.removeAt(this.textRuns, count, true);
            } else if (run.length - 1 > i) {
                run.length--;
            }
        }
    }

    @Override
    public void release() {
        // Children are released before each list is disposed, and each field is then nulled.
        ArchiveCodec.releaseChildren(this.blips);
        if (this.blips != null) {
            this.blips.dispose();
            this.blips = null;
        }
        ArchiveCodec.releaseChildren(this.textRuns);
        if (this.textRuns != null) {
            this.textRuns.dispose();
            this.textRuns = null;
        }
    }
}
