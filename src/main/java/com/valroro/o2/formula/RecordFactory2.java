/*
 * Chooses how a slide record is added for a shape factory: PlaceholderShape instances go through
 * addSlideToPersist, and other factories through addSlideForShape.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class RecordFactory2 extends BaseValue {
    public static NotesContainer createRecordFor(SlideContainerBase slide, ShapeFactoryBase factory, SlideTextWriter writer) {
        NotesContainer notes = null;
        if (factory instanceof PlaceholderShape) {
            notes = ShapeUtils3.addSlideToPersist(writer, factory);
        } else if (factory instanceof ShapeFactoryBase) {
            notes = ShapeUtils3.addSlideForShape(writer, slide, factory);
        }
        return notes;
    }
}
