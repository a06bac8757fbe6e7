/*
 * Tests one cell against the duplicate lists that ValueListRule.applyRule built. A cell that
 * evaluates to text is compared with the rule's repeated strings. A cell that fails text
 * evaluation but is numeric is compared with the rule's repeated numbers. When the rule's bottom
 * flag is set, the answer is inverted, so every cell that did not match, including missing or
 * empty cells, returns true.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ValueListEvaluator extends RuleEvaluator {
    public ValueListEvaluator(ValueListRule rule) {
        super(rule);
    }

    @Override
    public boolean matches(SheetModel iModel, int row, int column) {
        boolean res = false;

        FormulaCell3 aCell = iModel.getCell2(row, column);
        EvalContext context = new EvalContext(iModel, row, column);

        ErrorState state = new ErrorState();
        ValueListRule rule = (ValueListRule) this.getOwner();

        if (aCell != null && aCell.getValueType() != ValueTypes.CellType._ct_empty) {

            // Text evaluation is tried first; the numeric path runs only when it reports an error
            // or yields null.
            MutableString str = aCell.evaluate(state);
            if (state.hasError() || str == null) {
                // The error is cleared before the same state is reused for evaluateNumber.
                state.clearError();
                if (str != null) str.dispose();
                str = null;

                final ValueTypes.CellType ct = aCell.getValueType();
                NodeList cf = ArchiveCodec.getDefaultState();

                if (ct == ValueTypes.CellType._ct_number) {
                    double value = aCell.evaluateNumber(state);
                    if (!state.hasError()) {
                        // Exact == comparison against the first getCount entries of the rule's
                        // values.
                        for (int i = 0; i < rule.getCount(); ++i) {
                            if (value == rule.getValues()[i]) {
                                res = true;
                                break;
                            }
                        }
                    }
                }

                ArchiveCodec.releaseChildren(cf);
                if (cf != null) cf.dispose();
                cf = null;
            } else {
                // A compareValue result of 0 against any stored repeated string counts as a match.
                int count = ArchiveCodec.countItems((ArrayValue) rule.getScratch());
                for (int j = 0; j < count; ++j) {
                    if (str.compareValue((MutableString) ArchiveCodec.itemAt2(rule.getScratch(), j)) == 0) {
                        res = true;
                        break;
                    }
                }
                if (str != null) str.dispose();
                str = null;
            }
        }

        if (state != null) state.dispose();
        state = null;

        if (context != null) context.dispose();
        context = null;

        // Bottom mode inverts the result: a matching cell returns false, and any other cell
        // returns true.
        if (rule.isBottom()) {
            if (res) {
                return false;
            }
            return true;
        }
        return res;
    }

    @Override
    public void release() {
    }
}
