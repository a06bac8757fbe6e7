/*
 * Gathers numeric statistics over the cells covered by the rule's data ranges and answers
 * percentile queries against them. computeStats visits every cell of each range and tracks the
 * minimum, the maximum and, when collecting, a sorted array of the numbers and their count.
 * percentile interpolates within that array, so computeStats must first run with collectValues
 * set. evaluateFormula turns a formula string into a temporary cell at a given position and
 * returns its numeric result.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

class PercentileStats extends CfRuleBase {
    protected double maximum;
    protected double minimum;
    protected int count;
    protected double[] values;

    public PercentileStats() {
        this.maximum = 0.0;
        this.minimum = 0.0;
        this.count = 0;
        this.values = null;
    }

    public double evaluateFormula(SheetModel iModel, int row, int column, MutableString formula, ErrorState state) {
        double result = 0.0;

        // The protection check is switched on while evaluating and restored to its previous
        // setting before returning.
        boolean setProt = iModel.setProtectionCheck(true);

        TextBuilder text = ArchiveCodec.makeKeyOrNull(formula, false);

        ArchiveCodec.appendChar2(text, '=');
        FormulaCell3 cell = CellFactory.createCell(iModel, text, null, true);
        cell.setLocation(new EvalContext(iModel, row, column));

        // Non-numeric results leave the result at 0.0.
        if (cell.getValueType() == ValueTypes.CellType._ct_number) {
            result = cell.evaluateDouble(state);
        }

        if (text != null) text.dispose();
        text = null;

        if (cell != null) cell.dispose();
        cell = null;

        iModel.setProtectionCheck(setProt);
        return result;
    }

    public void computeStats(SheetModel iModel, boolean collectValues, boolean keepValues) {

        // values is overwritten at the end whenever at least one range exists, so keepValues only
        // preserves the array when the range list is empty.
        if (!keepValues) this.values = null;

        if (ArchiveCodec.countItems((ArrayValue) this.getDataValues()) > 0) {

            double max = 0.0;
            double min = 0.0;
            // Acts as a flag: it stays 1 until the first number seeds both min and max.
            int first = 1;
            int count = 0;
            double[] array = null;
            int filled = 0;
            if (collectValues) {

                // The capacity is the total cell count of all ranges. For example, rows 2..4 by
                // columns 1..2 gives 3 * 2 = 6. When collectValues is false, count stays 0, so
                // getCount later reports 0.
                final int rangeCount = ArchiveCodec.countItems((ArrayValue) this.getDataValues());
                for (int i = 0; i < rangeCount; ++i) {
                    RangeRef range = (RangeRef) ArchiveCodec.itemAt2(this.getDataValues(), i);
                    final int rows = range.getLastRow() - range.getFirstRow() + 1;
                    count += (range.getLastColumn() - range.getFirstColumn() + 1) * rows;
                }

                array = new double[count];
            }

            ErrorState state = new ErrorState();

            boolean setProt = iModel.setProtectionCheck(true);
            NodeList holder = ArchiveCodec.getDefaultState();

            final int scanCount = ArchiveCodec.countItems((ArrayValue) this.getDataValues());
            for (int j = 0; j < scanCount; ++j) {
                RangeRef range = (RangeRef) ArchiveCodec.itemAt2(this.getDataValues(), j);
                for (int cellRow = range.getFirstRow(); cellRow <= range.getLastRow(); ++cellRow) {
                    for (int cellColumn = range.getFirstColumn(); cellColumn <= range.getLastColumn(); ++cellColumn) {

                        FormulaCell3 aCell = iModel.getCell2(cellRow, cellColumn);
                        EvalContext context = new EvalContext(iModel, cellRow, cellColumn);

                        // Missing or empty cells take one slot off the expected count, so count
                        // ends equal to filled.
                        if (aCell == null || aCell.getValueType() == ValueTypes.CellType._ct_empty) {
                            if (collectValues) --count;
                        } else {

                            final ValueTypes.CellType ct = aCell.getValueType();

                            if (ct == ValueTypes.CellType._ct_number) {
                                double value = aCell.evaluateNumber(state);
                                if (!state.hasError()) {
                                    if (first != 0) {
                                        first = 0;
                                        min = value;
                                        max = value;
                                    } else if (value > max) {
                                        max = value;
                                    } else if (value < min) {
                                        min = value;
                                    }
                                    if (collectValues) {
                                        array[filled] = value;
                                        ++filled;
                                    }
                                } else {
                                    // The error is cleared so the shared ErrorState does not fail
                                    // the next cell.
                                    if (collectValues) --count;
                                    state.clearError();
                                }
                            } else if (collectValues) --count;

                        }

                        if (context != null) context.dispose();
                        context = null;
                    }
                }
            }
            ArchiveCodec.releaseChildren(holder);
            if (holder != null) holder.dispose();

            iModel.setProtectionCheck(setProt);

            // Here count equals filled, so the sort covers exactly the stored numbers.
            if (collectValues && count > 0) {
                ArchiveCodec.quickSortDoubles(array, 0, count - 1);
            }

            if (state != null) state.dispose();

            // With no numeric cells, min and max stay 0.0.
            this.setMinimum(min);
            this.setMaximum(max);
            this.setCount(count);
            this.setValues(array);
        }
    }

    public void setMaximum(double d) {
        this.maximum = d;
    }

    public void setCount(int n) {
        this.count = n;
    }

    public void setValues(double[] d) {
        this.values = d;
    }

    public void setMinimum(double d) {
        this.minimum = d;
    }

    /**
     * position is (count - 1) * percent; index is its hundreds part and fraction the remainder
     * over 100, capped at 1.0. For example, with count 5 and percent 30, position is 120, index is
     * 1 and fraction is 0.2, giving v[1] + 0.2 * (v[2] - v[1]). At percent 100, index is 4 and the
     * second branch returns v[4]. A negative percent gives 0.0.
     */
    public double percentile(double percent) {
        double last = this.getCount() - 1;
        double position = last * percent;
        double index = MathUtil.floor(position / 100.0);
        position -= index * 100.0;
        double fraction = position / 100.0;
        fraction = MathUtil.clampMax(fraction, 1.0);
        // The result stays 0.0 unless index lies within the first count values.
        double result = 0.0;
        // Interpolate linearly between the two neighbouring sorted values.
        if (index >= 0.0 && (int) index + 1 < this.getCount()) {
            result = this.getValues()[(int) index] + fraction * (this.getValues()[(int) index + 1] - this.getValues()[(int) index]);
        } else if (index >= 0.0 && (int) index < this.getCount()) {
            result = this.getValues()[(int) index];
        }
        return result;
    }

    public double getMaximum() {
        return this.maximum;
    }

    public double getMinimum() {
        return this.minimum;
    }

    public int getCount() {
        return this.count;
    }

    public double[] getValues() {
        return this.values;
    }

    @Override
    public void release() {
        this.values = null;
    }
}
