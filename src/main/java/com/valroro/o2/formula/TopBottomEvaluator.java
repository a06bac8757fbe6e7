/*
 * Decides whether one cell passes a top/bottom rule by comparing its number with the threshold
 * that the owning TopBottomRule set in applyRule. Top rules match values at or above the
 * threshold, and bottom rules match values at or below it. Missing, empty, non-numeric or erroring
 * cells do not match.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.NodeList;

class TopBottomEvaluator extends RuleEvaluator {
    public TopBottomEvaluator(TopBottomRule rule) {
        super(rule);
    }

    @Override
    public boolean matches(SheetModel iModel, int row, int column) {
        EvalContext context = new EvalContext(iModel, row, column);

        ErrorState state = new ErrorState();

        FormulaCell3 aCell = iModel.getCell2(row, column);
        boolean res = false;

        if (aCell != null && aCell.getValueType() != ValueTypes.CellType._ct_empty) {
            final ValueTypes.CellType ct = aCell.getValueType();
            NodeList cf = ArchiveCodec.getDefaultState();

            if (ct == ValueTypes.CellType._ct_number) {
                double value = aCell.evaluateNumber(state);
                if (!state.hasError()) {
                    TopBottomRule rule = (TopBottomRule) this.getOwner();
                    // With a threshold of 50, a top rule matches 50 and 70, and a bottom rule
                    // matches 50 and 30; a value equal to the threshold passes either way.
                    if ((value >= rule.getThreshold() && !rule.getRank().isBottom()) ||
                            (value <= rule.getThreshold() && rule.getRank().isBottom())) res = true;
                }
            }

            ArchiveCodec.releaseChildren(cf);
            if (cf != null) cf.dispose();
            cf = null;
        }

        if (context != null) context.dispose();
        context = null;

        if (state != null) state.dispose();
        state = null;
        return res;
    }

    @Override
    public void release() {
    }
}
