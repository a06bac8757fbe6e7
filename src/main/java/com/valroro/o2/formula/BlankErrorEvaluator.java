/*
 * Tests a single cell for a blank or error rule, choosing the test from the owning
 * BlankErrorRule's render type. The result is inverted for the not-contains variants, and any
 * other render type yields false.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;

class BlankErrorEvaluator extends RuleEvaluator {
    public BlankErrorEvaluator(BlankErrorRule parent) {
        super(parent);
    }

    @Override
    public boolean matches(SheetModel sheet, int row, int col) {
        boolean result = false;
        boolean isBlank = true;
        FormulaCell3 curCell = sheet.getCell2(row, col);
        ErrorState newError = new ErrorState();
        BlankErrorRule rule = (BlankErrorRule)getOwner();
        if (rule.getRenderType() == ValueTypes.RuleFormatType._cfrt_containsblanks || rule.getRenderType() == ValueTypes.RuleFormatType._cfrt_notcontainsblanks) {

            // A missing or empty-typed cell counts as blank. Otherwise the cell is evaluated to
            // text, and it also counts as blank when ArchiveCodec.isEmptyString reports that text
            // empty.
            if (curCell == null || curCell.getValueType() == ValueTypes.CellType._ct_empty) {
                isBlank = true;
            } else {
                MutableString thisValue = curCell.evaluate(newError);
                isBlank = ArchiveCodec.isEmptyString(thisValue);
                if (thisValue != null) {
                    thisValue.dispose();
                }
            }

            if (rule.getRenderType() == ValueTypes.RuleFormatType._cfrt_notcontainsblanks) {
                if (isBlank) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                result = isBlank;
            }
        } else if (rule.getRenderType() == ValueTypes.RuleFormatType._cfrt_containserrors || rule.getRenderType() == ValueTypes.RuleFormatType._cfrt_notcontainserrors) {

            // In this branch isBlank carries whether the cell holds an error value. A missing cell
            // counts as having no error, so not-contains-errors matches it.
            if (curCell != null && curCell.getValueType() == ValueTypes.CellType._ct_error_value) {
                isBlank = true;
            } else {
                isBlank = false;
            }

            if (rule.getRenderType() == ValueTypes.RuleFormatType._cfrt_notcontainserrors) {
                if (isBlank) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                result = isBlank;
            }
        }

        if (newError != null) {
            newError.dispose();
        }
        return result;
    }

    @Override
    public void release() {
    }
}
