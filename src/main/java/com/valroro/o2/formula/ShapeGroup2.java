/*
 * A shape group whose accept walks children2 in index order and passes the visitor to each entry.
 * createChild makes every entry a ShapeGroupEntry.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.datetime.ArchiveCodec;

class ShapeGroup2
extends ShapeGroup3
{
    public ShapeGroup2() {
        super();
    }

    public void accept(CellFormatVisitor visitor) {
        int count = ArchiveCodec.countItems((ArrayValue) this.children2);
        for (int ix = 0; ix < count; ix++)
            ((ShapeGroupEntry) ArchiveCodec.itemAt2(this.children2, ix)).accept(visitor);
    }

    @Override
    public ShapeStyle createChild(){
        return (ShapeStyle) new ShapeGroupEntry();
    }

}
