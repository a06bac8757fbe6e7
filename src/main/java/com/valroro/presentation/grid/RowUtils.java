/*
 * Maps a flat record position across a SlideMaster2's layouts to the record at that position, and
 * reads a record's shape value by adding it to the master and then removing it.
 */
package com.valroro.presentation.grid;

import com.valroro.o2.formula.LayoutAwareRecord;
import com.valroro.o2.formula.ShapeGroup4;
import com.valroro.o2.formula.SlideContainer;
import com.valroro.o2.formula.SlideMaster2;

public final class RowUtils {

    /**
     * Returns the first record of the first layout.
     */
    public static LayoutAwareRecord findRow(SlideMaster2 slideMaster) {
        return findRow(slideMaster, 0);
    }

    public static LayoutAwareRecord findRow(SlideMaster2 slideMaster, int index) {
        int offset = 0;
        int sourceCount = 0;
        LayoutAwareRecord row = null;
        SlideContainer source = null;

        // Walks the layouts until the running record total passes index. Example: with record
        // counts 3 and 4 and index 5, the loop ends at offset 7 on the second layout, which then
        // reads record 4 - (7 - 5) = 2. A negative index skips the loop and yields null.
        while (index >= offset) {
            source = slideMaster.getLayout(sourceCount);
            offset += source.getRecordCount();
            sourceCount++;
        }

        if (source != null) {
            row = source.getRecord(source.getRecordCount() - (offset - index));
        }

        return row;
    }

    public static ShapeGroup4 readRowValue(LayoutAwareRecord row, SlideMaster2 source) {
        // The empty state is read before the temporary add at position 0, which is removed
        // straight after; only a master that already held shapes is marked modified.
        boolean wasEmpty = source.isEmpty();
        ShapeGroup4 result = source.addShape(0, row);
        source.removeShape(0);

        if (!wasEmpty) {
            source.setModified(true);
        }

        return result;
    }
}
