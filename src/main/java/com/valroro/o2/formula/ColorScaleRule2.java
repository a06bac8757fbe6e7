/*
 * Holds a color scale's thresholds (the left list of the scale pair) and its colors (the right
 * list), and resolves the thresholds to numbers for one cell. applyRule gathers statistics through
 * computeStats and evaluates each threshold. It stores the first threshold as the maximum, the
 * last as the minimum, and any in between as the midpoint. ColorScaleRenderer, made by
 * createEvaluator, reads those values back.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.CfvoType;
import com.valroro.datetime.ArchiveCodec;

class ColorScaleRule2 extends PercentileStats {
    protected OperandPair scale;
    protected double midpoint;
    protected boolean inverted;

    {
        scale = null;
        midpoint = 0.0;
        inverted = false;
    } 

    public ColorScaleRule2() {
        super();
    }

    public OperandPair getScale() {
        return scale;
    }

    public void setMidpoint(double value) {
        midpoint = value;
    }

    @Override
    public void applyRule(SheetModel sheet, int col, int row, boolean update) {
        ErrorState state = new ErrorState();

        boolean flag = false;
        // This scan only decides the flag passed to computeStats, which is true when any threshold
        // is a percentile.
        int limit = ArchiveCodec.countItems(getScale().getLeft());
        for (int i = 0; i < limit; i++) {
            ThresholdValue rule = 
                (ThresholdValue)ArchiveCodec.itemAt2(getScale().getLeft(), i);
            CfvoType tp = rule.getType();
            if (tp == CfvoType._cfvo_percentile) {
                flag = true;
                break;
            }
        }

        super.computeStats(sheet, flag, update);

        // The data range is copied into locals before the loop because the loop overwrites the
        // maximum and minimum. This way later thresholds still use the original range.
        double lowerLimit = this.getMinimum();
        double upperLimit = this.getMaximum();
        double threshold = 0.0;
        limit = ArchiveCodec.countItems(getScale().getLeft());
        for (int i = 0; i < limit; i++) {
            ThresholdValue rule = 
                (ThresholdValue)ArchiveCodec.itemAt2(getScale().getLeft(), i);
            CfvoType tp = rule.getType();
            if (tp == CfvoType._cfvo_num || tp == CfvoType._cfvo_formula) {
                threshold = evaluateFormula(sheet, col, row, 
                                            rule.getFormula(), state);
            } else if (tp == CfvoType._cfvo_percent) {
                // Percent interpolates from upperLimit toward lowerLimit. With getMaximum 10,
                // getMinimum 50 and formula 25, the threshold is 25 * 40 / 100 + 10 = 20.
                threshold = ArchiveCodec.parseDecimal(rule.getFormula()) * 
                            (lowerLimit - upperLimit) / 100.0 +   
                            upperLimit;
            } else if (tp == CfvoType._cfvo_percentile) {
                threshold = super.percentile(
                    evaluateFormula(sheet, col, row, rule.getFormula(), state)
                );
            } else if (tp == CfvoType._cfvo_max)
                threshold = lowerLimit;
            else if (tp == CfvoType._cfvo_min)
                threshold = upperLimit;

            // A threshold type that matches none of the branches reuses the previous threshold, or
            // 0.0 for the first entry. With a single threshold only setMaximum runs, because i ==
            // 0 is tested first.
            if (i == 0)
                this.setMaximum(threshold);
            else if (i == ArchiveCodec.countItems(getScale().getLeft()) - 1)
                this.setMinimum(threshold);
            else {
                // Any middle entry sets both the midpoint and the inverted flag, and that flag
                // switches the renderer to its three-color path.
                this.setMidpoint(threshold);
                this.setInverted(true);
            }
        } 
        
        if (state != null)
            state.release();
    }

    public void setScale(OperandPair pair) {
        scale = pair;
    }

    public void setInverted(boolean state) {
        inverted = state;
    }

    public void clearScale() {
        scale = null;
    }

    public double getMidpoint() {
        return midpoint;
    }

    public boolean isInverted() {
        return inverted;
    }

    @Override
    public CfRuleEvaluator createEvaluator() {
        evaluator = new ColorScaleRenderer(this);
        return evaluator;
    }

    @Override
    public void dispose() {
        clearScale();
    }
}
