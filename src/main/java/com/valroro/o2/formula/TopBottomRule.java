/*
 * Computes the cut-off value for a top-N or bottom-N rule over its data ranges. applyRule
 * evaluates every cell, keeps the numeric results, sorts them in ascending order and picks the
 * entry at the rank position, counted from the top or the bottom. TopBottomEvaluator then compares
 * each cell with that threshold. The rank must be set before applyRule or getFormulaBundle runs,
 * and release clears it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class TopBottomRule extends BaseRule {
    protected CountFlags rank;
    protected double threshold;

    public TopBottomRule() {
        this.rank = null;
        this.threshold = 0.0;
    }

    public CountFlags getRank() {
        return this.rank;
    }

    public void setThreshold(double d) {
        this.threshold = d;
    }

    @Override
    public void applyRule(SheetModel iModel, int row, int column, boolean keepPrevious) {
        FormulaCell3 aCell;
        // count starts as the cell total of all ranges and drops by one for each cell that yields
        // no number, so after the scan it equals filled.
        int count = 0;

        int rangeCount = ArchiveCodec.countItems((ArrayValue) this.getDataValues());
        for (int i = 0; i < rangeCount; ++i) {
            RangeRef range = (RangeRef) ArchiveCodec.itemAt2(this.getDataValues(), i);
            final int rows = range.getLastRow() - range.getFirstRow() + 1;
            count += (range.getLastColumn() - range.getFirstColumn() + 1) * rows;
        }

        double[] array = new double[count];
        int filled = 0;

        ErrorState state = new ErrorState();

        boolean setProt = iModel.setProtectionCheck(true);

        int scanCount = ArchiveCodec.countItems((ArrayValue) this.getDataValues());
        for (int j = 0; j < scanCount; ++j) {
            RangeRef range = (RangeRef) ArchiveCodec.itemAt2(this.getDataValues(), j);
            for (int cellRow = range.getFirstRow(); cellRow <= range.getLastRow(); ++cellRow) {
                for (int cellColumn = range.getFirstColumn(); cellColumn <= range.getLastColumn(); ++cellColumn) {

                    aCell = iModel.getCell2(cellRow, cellColumn);
                    EvalContext context = new EvalContext(iModel, cellRow, cellColumn);

                    // Missing or empty cells are simply not counted.
                    if (aCell == null || aCell.getValueType() == ValueTypes.CellType._ct_empty) {
                        --count;
                    } else {
                        final ValueTypes.CellType ct = aCell.getValueType();
                        NodeList cf = ArchiveCodec.getDefaultState();

                        if (ct == ValueTypes.CellType._ct_number) {
                            double value = aCell.evaluateNumber(state);
                            if (!state.hasError()) {
                                array[filled] = value;
                                ++filled;
                            } else {
                                --count;
                                state.clearError();
                            }
                        } else {
                            --count;
                        }

                        ArchiveCodec.releaseChildren(cf);
                        if (cf != null) cf.dispose();
                        cf = null;
                    }

                    if (context != null) context.dispose();
                    context = null;
                }
            }
        }

        iModel.setProtectionCheck(setProt);

        // Only the first count entries hold numbers, so only they are sorted.
        ArchiveCodec.quickSortDoubles(array, 0, count - 1);

        if (state != null) state.dispose();

        // With no numeric cells, the threshold keeps its previous value.
        if (count == 0) return;

        // The rank is either an absolute item count or a percentage of the numeric cells.
        CountFlags flags = this.getRank();
        int position = flags.getValue();
        if (!flags.isPercent()) {
            // An absolute rank is capped at count and made zero-based. For example, with count 10
            // and rank 3, position is 2: top picks array[7], the third largest, and bottom picks
            // array[2], the third smallest. A rank of 15 becomes 9, so top picks array[0].
            if (position > count) position = count;
            --position;
        } else {
            // A percentage rank is truncated and then made zero-based. For example, 25 percent of
            // 10 gives 2.5, then 2, then 1, so top picks array[8]. 5 percent of 10 gives 0, which
            // stays 0 and picks the largest value.
            position = (int) (position * count / 100.0);
            if (position > 0) --position;
        }
        this.setThreshold(array[!flags.isBottom() ? count - 1 - position : position]);
    }

    public void setRank(CountFlags aFlags) {
        this.rank = aFlags;
    }

    public void clearRank() {
        this.rank = null;
    }

    public double getThreshold() {
        return this.threshold;
    }

    @Override
    public FormulaBundle getFormulaBundle() {
        return this.getRank().getFormulaBundle();
    }

    @Override
    public CfRuleEvaluator createEvaluator() {
        return this.evaluator = new TopBottomEvaluator(this);
    }

    @Override
    public void release() {
        this.clearRank();
    }
}
