/*
 * Finds which values occur more than once among the cells of the rule's data ranges, for use by
 * ValueListEvaluator. applyRule evaluates each cell, putting text results in a string list and
 * numeric results in a double array. It sorts both and keeps one entry per repeated value: numbers
 * go to values, with count holding how many, and strings go to scratch. The constructor flag is
 * exposed through isBottom, which the evaluator uses to invert its answer. getFormulaBundle needs
 * the rank to be set, and release clears rank, scratch and values.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ValueListRule extends BaseRule {
    public boolean bottom;
    protected CountBase rank;
    protected NodeList scratch;
    protected double[] values;
    protected int count;

    public ValueListRule(boolean bleh) {
        this.bottom = false;
        this.rank = null;
        this.scratch = null;
        this.values = null;
        this.count = 0;
        this.bottom = bleh;
    }

    public CountBase getRank() {
        return this.rank;
    }

    @Override
    public void applyRule(SheetModel iModel, int row, int column, boolean keepPrevious) {
        FormulaCell3 aCell;

        // When keepPrevious is true and the scan finds no numbers, the old values and count
        // survive. scratch is replaced whenever at least one range exists.
        if (!keepPrevious) {
            ArchiveCodec.releaseChildren(this.scratch);
            if (this.scratch != null) this.scratch.dispose();
            this.scratch = null;
            this.values = null;
            this.setCount(0);
        }

        if (ArchiveCodec.countItems((ArrayValue) this.getDataValues()) > 0) {
            int count = 0;
            int rangeCount = ArchiveCodec.countItems((ArrayValue) this.getDataValues());
            for (int i = 0; i < rangeCount; ++i) {
                RangeRef range = (RangeRef) ArchiveCodec.itemAt2(this.getDataValues(), i);
                final int rows = range.getLastRow() - range.getFirstRow() + 1;
                // The capacity is the total cell count. Text cells, empty cells and failing cells
                // each take one off it, so it ends equal to filled.
                count += (range.getLastColumn() - range.getFirstColumn() + 1) * rows;
            }

            double[] array = new double[count];
            NodeList strings = ArchiveCodec.getDefaultState();

            int filled = 0;

            boolean setProt = iModel.setProtectionCheck(true);

            NodeList holder = ArchiveCodec.getDefaultState();
            int scanCount = ArchiveCodec.countItems((ArrayValue) this.getDataValues());
            for (int j = 0; j < scanCount; ++j) {
                RangeRef range = (RangeRef) ArchiveCodec.itemAt2(getDataValues(), j);
                for (int cellRow = range.getFirstRow(); cellRow <= range.getLastRow(); ++cellRow) {
                    for (int cellColumn = range.getFirstColumn(); cellColumn <= range.getLastColumn(); ++cellColumn) {

                        aCell = iModel.getCell2(cellRow, cellColumn);
                        EvalContext context = new EvalContext(iModel, cellRow, cellColumn);

                        // Each cell gets its own ErrorState, disposed at the end of the iteration.
                        ErrorState state = new ErrorState();
                        if (aCell == null || aCell.getValueType() == ValueTypes.CellType._ct_empty) {
                            --count;
                        } else {

                            MutableString str = aCell.evaluate(state);
                            // A text result is added to the string list and does not count as a
                            // number. The local string is disposed here after being appended.
                            if (str != null) {
                                ArchiveCodec.appendItem(strings, str, true);
                                --count;
                                if (str != null) str.dispose();
                                str = null;
                            } else {
                                // A null text result sends the cell down the numeric path with a
                                // cleared state.
                                state.clearError();

                                if (aCell.getValueType() == ValueTypes.CellType._ct_number) {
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
                            }
                        }

                        if (context != null) context.dispose();
                        context = null;

                        if (state != null) state.dispose();
                        state = null;
                    }
                }
            }
            ArchiveCodec.releaseChildren(holder);
            if (holder != null) holder.dispose();

            iModel.setProtectionCheck(setProt);

            double[] duplicates = null;
            int start = 0;

            if (count > 0) {
                ArchiveCodec.quickSortDoubles(array, 0, count - 1);
                int index = start;
                // Each repeated value uses at least two sorted entries, so ceil(count / 2) slots
                // are enough. For example, 5 numbers give 3 slots.
                int capacity = (int) MathUtil.ceil(count / 2.0);
                duplicates = new double[capacity];
                this.setCount(0);
                // Keep each number that occurs more than once in the sorted values.
                while (index < count - 1) {
                    if (array[index] == array[index + 1]) {
                        duplicates[this.getCount()] = array[index];
                        this.setCount(this.getCount() + 1);
                        // Skips the rest of a run of equal values so each repeated number is
                        // stored once. For example, sorted [1, 1, 1, 2, 3, 3] stores 1 and 3, with
                        // count 2.
                        while (index < count - 1 && array[index] == array[index + 1]) {
                            ++index;
                        }
                    }
                    ++index;
                }
                // Copies into an exact-size array so that values.length equals count.
                double[] trimmed = new double[this.getCount()];
                for (int k = 0; k < this.getCount(); ++k) {
                    trimmed[k] = duplicates[k];
                }
                duplicates = trimmed;
                this.setValues(duplicates);
            }

            StringComparator aComp = new StringComparator();
            // Sorting puts equal strings next to each other, which the duplicate scan below relies
            // on.
            ArchiveCodec.sortWith(strings, aComp);
            if (aComp != null) aComp.dispose();

            NodeList duplicateStrings = ArchiveCodec.getDefaultState();

            if (ArchiveCodec.countItems((ArrayValue) strings) > 0) {
                int l = 0;
                while (l < ArchiveCodec.countItems2((ArrayValue) strings) - 1) {
                    if (((MutableString) ArchiveCodec.itemAt2(strings, l)).compareValue((MutableString) ArchiveCodec.itemAt2(strings, l + 1)) == 0) {
                        // One entry is kept per run of equal strings. For example, sorted [a, a,
                        // b, c, c, c] keeps a and c.
                        ArchiveCodec.appendItem(duplicateStrings, ArchiveCodec.itemAt2(strings, l), true);
                        while (l < ArchiveCodec.countItems2((ArrayValue) strings) - 1 && ((MutableString) ArchiveCodec.itemAt2(strings, l)).compareValue((MutableString) ArchiveCodec.itemAt2(strings, l + 1)) == 0) {
                            ++l;
                        }
                    }
                    ++l;
                }
            }

            // The repeated strings become the list that ValueListEvaluator compares text cells
            // against.
            this.setScratch(duplicateStrings);
            ArchiveCodec.releaseChildren(strings);

            if (strings != null) strings.dispose();
            strings = null;
        }
    }

    public void setRank(CountBase aRank) {
        this.rank = aRank;
    }

    public void setValues(double[] d) {
        this.values = d;
    }

    public void clearRank() {
        this.rank = null;
    }

    public void setCount(int n) {
        this.count = n;
    }

    public void setScratch(NodeList list) {
        this.scratch = list;
    }

    public NodeList getScratch() {
        return this.scratch;
    }

    @Override
    public FormulaBundle getFormulaBundle() {
        return this.getRank().getFormulaBundle();
    }

    @Override
    public CfRuleEvaluator createEvaluator() {
        return this.evaluator = new ValueListEvaluator(this);
    }

    public double[] getValues() {
        return this.values;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isBottom() {
        return this.bottom;
    }

    @Override
    public void release() {
        this.clearRank();
        ArchiveCodec.releaseChildren(this.scratch);
        if (this.scratch != null) this.scratch.dispose();
        this.scratch = null;
        this.values = null;
    }
}
