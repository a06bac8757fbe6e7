/*
 * Chooses the child of a visual shape atom by reading it ahead as a ShapeAtomBase and switching on
 * its element type: shapes get a further ShapeAtomSelector and sounds a SoundAtom2.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.TimelineElementType;
import com.valroro.o2.formula.PptConstants.TimelineVisualElementType;
import com.valroro.datetime.ByteArrayReader;

class ShapeTypeSelector extends SelectableRecord {
    /**
     * Initializes a shape type multiplexer node.
     */
    public ShapeTypeSelector() {}
    /**
     * Reads the shape descriptor ahead and creates the matching child.
     */
    @Override
    public boolean selectChild(ByteArrayReader input, ShapeContext context) {
        boolean result = false;
        ShapeAtomBase sh = new ShapeAtomBase(TimelineVisualElementType.TL_TVET_Shape, TimelineElementType.TL_ET_ShapeType);
        sh.setContext(shapeProps);
        result = sh.readAtom(input, context);
        switch (sh.shapeType) {
            case TL_ET_ShapeType:
                {
                    child = new ShapeAtomSelector();
                break;
                }
            case TL_ET_SoundType:
                child = new SoundAtom2();
                break;
            // Any other element type leaves child unset and returns false, so
            // SelectableRecord.readAtom fails without reading a child.
            default:
                result = false;
                break;
        }
        // The probe atom only serves to peek; it is disposed once its element type is known.
        if (sh != null) {
            sh.dispose();
            sh = null;
        }
        return result;
    }
}
