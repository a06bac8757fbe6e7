/*
 * Maps character positions in a text model to indexes in two run tables. Both tables are fetched
 * from the model on first use and cached until dispose releases them, along with the two packed
 * indexes. setRange stores the absolute range and row owner that getRunAt later uses, so setRange
 * has to run before getRunAt.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;

class CharRunMapper extends BaseValue {
    public TextModel source = null;
    public int rangeStart = 0;
    public int rangeEnd = 0;
    public ArrayValue styleRuns = null;
    public ArrayValue altStyleRuns = null;
    public int firstRunIndex = 0;
    public int lastRunIndex = 0;
    public ShapeMetadataAtom currentRun = null;
    public RunOwner owner = null;
    public boolean inRange = false;
    public boolean fullyMapped = false;
    public int markStart = 0;
    public int markEnd = 0;
    public PackedIndex packedIndex = null;
    public PackedIndex altPackedIndex = null;

    public CharRunMapper(TextModel source) {
        this.source = source;
        rangeStart = 0;
        rangeEnd = 0;
        styleRuns = null;
        altStyleRuns = null;
        firstRunIndex = 0;
        lastRunIndex = 0;
        currentRun = null;
        owner = null;
        inRange = false;
        fullyMapped = false;
        markStart = 0;
        markEnd = 0;
        packedIndex = null;
        altPackedIndex = null;
    }

    /**
     * Scans the table in order and returns the first run whose half-open span
     * startOffset..endOffset holds charPos. For runs [0,5) and [5,9), position 5 gives 1, but
     * position 9 falls outside both and gives 0. A miss is therefore indistinguishable from a hit
     * on the first run.
     */
    public int findRunIndex(int charPos, ArrayValue table) {
        int count = ArchiveCodec.countItems(table);
        for (int i = 0; i < count; i++) {
            CharRunList run = (CharRunList) ArchiveCodec.itemAt2(table, i);
            if (run.startOffset <= charPos && charPos < run.endOffset) {
                return i;
            }
        }
        return 0;
    }

    public ArrayValue getStyleRuns(TextModel source) {
        // The parameter, not the field, supplies the table, and only on the first call. Later
        // calls return the cached table even when a different model is passed.
        if (styleRuns == null) {
            styleRuns = source.collectShapeIds();
        }
        return styleRuns;
    }

    public ArrayValue getAltStyleRuns(TextModel source) {
        if (altStyleRuns == null) {
            altStyleRuns = source.cloneTable();
        }
        return altStyleRuns;
    }

    public OptionsAtom getRunAt(int offset) {
        // Converts the absolute offset to a position relative to the range; with rangeStart 10,
        // offset 13 becomes charPos 3.
        int charPos = offset - rangeStart;
        return source.elementAt(owner, charPos);
    }

    // Stores the range and maps the character position of its end to both run indices
    public void setRange(int start, int end, RunOwner rowOwner) {
        rangeStart = start;
        rangeEnd = end;
        int charPos = source.getCharWidth(end);
        firstRunIndex = findRunIndex(charPos, getStyleRuns(source));
        lastRunIndex = findRunIndex(charPos, getAltStyleRuns(source));
        owner = rowOwner;
    }

    @Override
    public void dispose() {
        // Each cached table is released and nulled, so a later getStyleRuns or getAltStyleRuns
        // call builds it again. The source model, owner and currentRun are not released here.
        if (styleRuns != null) {
            styleRuns.release();
            styleRuns = null;
        }
        if (altStyleRuns != null) {
            altStyleRuns.release();
            altStyleRuns = null;
        }
        if (packedIndex != null) {
            packedIndex.release();
            packedIndex = null;
        }
        if (altPackedIndex != null) {
            altPackedIndex.release();
            altPackedIndex = null;
        }
    }

}
