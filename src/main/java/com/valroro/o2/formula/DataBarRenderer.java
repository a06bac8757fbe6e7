/*
 * Works out, for one numeric cell, how far a data bar reaches and which bar of the owning
 * DataBarRule3 draws it. The fill fraction is written into shift and the chosen bar is returned.
 * The result is null for empty, non-numeric or failed cells.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableDouble;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.datetime.ArchiveCodec;

class DataBarRenderer extends CfRuleEvaluator {
    public DataBarRenderer(DataBarRule3 owner) {
        super(owner);
    }

    public DataBar renderBar(SheetModel sheet, int col, int row, 
                             MutableDouble shift) {
        DataBar result = null;

        EvalContext area = new EvalContext(sheet, col, row);
        ErrorState state = new ErrorState();
        FormulaCell3 item = sheet.getCell2(col, row);
        if (item != null && item.getValueType() != CellType._ct_empty) {
            // Evaluate
            CellType tp = item.getValueType();
            NodeList parent = ArchiveCodec.getDefaultState();
            if (tp == CellType._ct_number) {
                double cellValue = item.evaluateNumber(state);
                if (!state.hasError()) {
                    // The fraction runs from the rule's maximum (0) to its minimum (1) and is
                    // clamped to 0..1. With maximum 0, minimum 200 and value 50 it is 0.25, or
                    // 0.75 when the settings are hidden, because hidden mirrors it.
                    DataBarRule3 rule = (DataBarRule3)getOwner();
                    // Calculate shift
                    if (shift != null)
                        shift.setValue((cellValue - rule.getMaximum()) / 
                                       (rule.getMinimum() - rule.getMaximum()));

                    if (shift != null && shift.getValue() < 0.0)
                        shift.setValue(0.0);
                    if (shift != null && shift.getValue() > 1.0)
                        shift.setValue(1.0);

                    if (rule.getSettings() != null &&
                        rule.getSettings().isHidden() && shift != null) {
                        shift.setValue(1.0 - shift.getValue());
                    }

                    // When there is no negative bar every value uses the positive bar; otherwise
                    // negative values use the negative bar.
                    result = rule.getBar(rule.getBar(false) == null ? true : 
                                     !(cellValue < 0.0));
                } 
            }

            // Clean up
            ArchiveCodec.releaseChildren(parent);
            if (parent != null) 
                parent.release();
        }

        if (area != null) 
            area.release();
        if (state != null) 
            state.release();
        
        return result;
    }

    @Override
    public void dispose() {
    }
}
