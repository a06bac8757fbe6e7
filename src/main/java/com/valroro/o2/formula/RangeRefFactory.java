/*
 * Builds a RangeReference from a parsed range node. The node's first child is the range rule, and
 * that rule's first and last children give the two endpoints as text. The rule name picks how the
 * endpoints are parsed: a cell-to-cell range, a column range or a row range. If either endpoint
 * fails to parse, null is returned. A reference with no owning sheet is still returned, but marked
 * invalid.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;

class RangeRefFactory
        extends ActionFactory {

    public RangeRefFactory() {}

    @Override
    public BaseValue createMatcher(MutableString mutableString, ParseNode parseNode, DateFormatBase dateFormatBase) {

        // These are out-parameters filled by the parsers. Slots 1 and 3 are passed to
        // RangeReference as the start and end columns, and slots 2 and 4 as the start and end
        // rows, each with a matching flag.
        ByteBuf limit1 = new ByteBuf(0), limit2 = new ByteBuf(0), limit3 = new ByteBuf(0), limit4 = new ByteBuf(0);
        BoolHolder boolfl1 = new BoolHolder(false), boolfl2 = new BoolHolder(false),
                boolfl3 = new BoolHolder(false), boolfl4 = new BoolHolder(false);

        // A null dateFormatBase gives a null owner and sup false. A non-null argument that is not
        // a SlideRefWrapper throws here.
        SlideRefWrapper c_owner = (SlideRefWrapper) dateFormatBase;
        SheetModel o_owner = (c_owner != null ? c_owner.owner : null);
        boolean sup = (c_owner != null ? c_owner.isOwned() : false);

        // parseNode must have at least one child. If vref has a single child, the first and last
        // entries are the same node, so both endpoints come from the same text.
        ParseNode vref = (ParseNode) ArchiveCodec.firstElement(parseNode.children);
        ParseNode keyLine = (ParseNode) ArchiveCodec.firstElement(vref.children);
        ParseNode valuePair = (ParseNode) ArchiveCodec.lastEntry(vref.children);
        MutableString eTxt = keyLine.extractText(mutableString),
                fTxt = valuePair.extractText(mutableString);
        RangeReference rangeRef = null;

        if (ArchiveCodec.equalsText(vref.rule.name, "LOCAL_RANGE")) {
            if (BuiltinNumberFormats.parseCellReferenceFlags(eTxt, limit1, limit2, boolfl1, boolfl2) &&
                    BuiltinNumberFormats.parseCellReferenceFlags(fTxt, limit3, limit4, boolfl3, boolfl4)) {
                rangeRef = new RangeReference(null, o_owner, false,
                        limit1.value(), limit2.value(), limit3.value(), limit4.value(),
                        boolfl1.value(), boolfl2.value(), boolfl3.value(), boolfl4.value(),
                        sup);
            }
        } else if (ArchiveCodec.equalsText(vref.rule.name, "LOCAL_COLUMN_RANGE")) {
            // A column range fills only slots 1 and 3, and passes 0 and false for the row slots.
            if (BuiltinNumberFormats.parseColumnLetters(eTxt, limit1, boolfl1) &&
                    BuiltinNumberFormats.parseColumnLetters(fTxt, limit3, boolfl3)) {
                rangeRef = new RangeReference(null, o_owner, false,
                        FunctionEnums.RangeKind._rt_columns, limit1.value(), 0, limit3.value(), 0,
                        boolfl1.value(), false, boolfl3.value(), false,
                        sup);
            }
        } else {
            // Anything else is a range of whole rows
            if (BuiltinNumberFormats.parseIndex(eTxt, limit2, boolfl2) &&
                    BuiltinNumberFormats.parseIndex(fTxt, limit4, boolfl4)) {
                // A row range fills only slots 2 and 4, and passes 0 and false for the column
                // slots.
                rangeRef = new RangeReference(null, o_owner, false,
                        FunctionEnums.RangeKind._rt_rows, 0, limit2.value(), 0, limit4.value(),
                        false, boolfl2.value(), false, boolfl4.value(),
                        sup);
            }
        }

        if (rangeRef != null) {
            // With no owning sheet, the reference is kept but marked invalid rather than
            // discarded.
            if (o_owner == null) {
                rangeRef.setValid(false);
            }
        }

        // The extracted texts are released on every path, including a failed parse, before the
        // result is returned.
        if (eTxt != null) eTxt.release();
        if (fTxt != null) fTxt.release();

        return rangeRef;
    }
}
