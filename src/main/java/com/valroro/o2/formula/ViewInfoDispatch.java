/*
 * Chooses the child record class from the record type in the header. Seven view-info related types
 * are known; any other type returns false and leaves the child unset.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ByteArrayReader;

class ViewInfoDispatch extends SelectableRecord {

    public ViewInfoDispatch() {
    }

    @Override
    public boolean selectChild(ByteArrayReader reader, ShapeContext ctx) {
        boolean result = true;
        // RT_ProgTags maps to ProgTagsList, so a ListContainer can hold a ProgTagsList through
        // this dispatch.
        switch (RecordType.fromCode(shapeProps.recordType)) {
        case RT_NotesTextViewInfo9:
            child = new NotesTextViewInfoContainer();
            break;
        case RT_NormalViewSetInfo9:
            child = new ViewSetInfoContainer();
            break;
        case RT_OutlineViewInfo:
            child = new OutlineViewInfoContainer();
            break;
        case RT_ProgTags:
            child = new ProgTagsList();
            break;
        case RT_SlideViewInfo:
            child = new ViewInfoFactory();
            break;
        case RT_SorterViewInfo:
            child = new SorterViewInfoContainer();
            break;
        case RT_VbaInfo:
            child = new VbaInfoContainer();
            break;
        default:
            result = false;
            break;
        }
        return result;
    }

}
