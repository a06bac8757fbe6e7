/*
 * Holds an average-based rule: applyRule computes the mean of the numeric cells in the rule's data
 * ranges and stores it. AverageEvaluator later reads that mean with getAverageValue, along with
 * the ToggleState from getFormula, to test single cells. applyRule must run before evaluation, or
 * the stored average stays at its initial 0.0.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class AverageRule extends BaseRule {
    protected ToggleState formula = null;
    protected double averageValue = 0.0;

    public AverageRule() {
    }

    public ToggleState getFormula() {
        return formula;
    }

    public void setAverageValue(double paramAve) {
        averageValue = paramAve;
    }

    @Override
    public void applyRule(SheetModel target, int rangeLeft, int rangeRight, boolean above) {
        int count = 0;
        double average = 0.0;
        ErrorState copyState = new ErrorState();
        // Protection checking is switched on for the scan, and the returned earlier setting is
        // restored once the ranges are walked.
        boolean currentProtection = target.setProtectionCheck(true);
        NodeList firstList = ArchiveCodec.getDefaultState();
        int count1 = ArchiveCodec.countItems((ArrayValue)getDataValues());

        for (int i = 0; i < count1; i++) {
            RangeRef innerRef = (RangeRef)ArchiveCodec.itemAt2(getDataValues(), i);
            for (int row = innerRef.getLeft(); row <= innerRef.getRight(); row++) {
                for (int index = innerRef.getTop(); index <= innerRef.getBottom(); index++) {
                    FormulaCell3 curNumber = target.getCell2(row, index);
                    EvalContext newContext = new EvalContext(target, row, index);
                    if (curNumber != null && curNumber.getValueType() != ValueTypes.CellType._ct_empty) {
                        if (curNumber.getValueType() == ValueTypes.CellType._ct_number) {
                            double value = curNumber.evaluateNumber(copyState);
                            // A cell whose numeric evaluation reports an error is left out of both
                            // sum and count. The error is then cleared so the shared ErrorState
                            // does not mark every later cell as failed.
                            if (!copyState.hasError()) {
                                count++;
                                average = average + value;
                            } else {
                                copyState.clearError();
                            }
                        }
                    }
                    if (newContext != null) {
                        newContext.dispose();
                    }
                }
            }
        }

        if (firstList != null) {
            firstList.dispose();
        }
        target.setProtectionCheck(currentProtection);

        if (copyState != null) {
            copyState.dispose();
        }

        // This is the mean of the counted cells, e.g. values 2, 4 and 9 give 15 / 3 = 5.0. With no
        // numeric cells, count is 0 and the double division stores NaN.
        setAverageValue(average / count);
    }

    public void setFormula(ToggleState paramRule) {
        formula = paramRule;
    }

    public void clearFormula() {
        formula = null;
    }

    public double getAverageValue() {
        return averageValue;
    }

    @Override
    public FormulaBundle getFormulaBundle() {
        return getFormula().getFormulaBundle();
    }

    @Override
    public CfRuleEvaluator createEvaluator() {
        evaluator = new AverageEvaluator(this);
        return evaluator;
    }

    @Override
    public void release() {
        clearFormula();
    }

}
