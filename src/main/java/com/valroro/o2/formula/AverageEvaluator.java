/*
 * Decides whether one cell matches an above- or below-average rule by comparing its numeric value
 * with the average that AverageRule.applyRule stored beforehand. Missing, empty, non-numeric and
 * error-producing cells never match, and the context and error state created here are disposed
 * before returning.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.NodeList;

class AverageEvaluator extends RuleEvaluator {
    public AverageEvaluator(AverageRule parent) {
        super(parent);
    }

    @Override
    public boolean matches(SheetModel sheet, int row, int col) {
        boolean result = true;
        EvalContext newContext = new EvalContext(sheet, row, col);
        ErrorState copyState = new ErrorState();
        FormulaCell3 curCell = sheet.getCell2(row, col);
        if (curCell == null || curCell.getValueType() == ValueTypes.CellType._ct_empty) {
            result = false;
        } else {
            ValueTypes.CellType cellType = curCell.getValueType();
            NodeList firstList = ArchiveCodec.getDefaultState();

            if (cellType == ValueTypes.CellType._ct_number) {
                double cellValue = curCell.evaluateNumber(copyState);
                if (!copyState.hasError()) {
                    AverageRule rule = (AverageRule)getOwner();
                    // A true isEnabled on the rule's ToggleState selects above-average and false
                    // selects below-average. Both tests are strict, so average 5.0 and value 5.0
                    // give false either way, and a NaN average matches nothing.
                    if (cellValue > rule.getAverageValue() && rule.getFormula().isEnabled() || cellValue < rule.getAverageValue() && !rule.getFormula().isEnabled()) {
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }

            ArchiveCodec.releaseChildren(firstList);
            if (firstList != null) {
                firstList.dispose();
            }
        }

        if (newContext != null) {
            newContext.dispose();
        }
        if (copyState != null) {
            copyState.dispose();
        }

        return result;
    }

    @Override
    public void release() {
    }
}
