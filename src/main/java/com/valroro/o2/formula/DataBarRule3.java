/*
 * Resolves a data bar's two thresholds for the sheet and builds the DataBar objects that
 * DataBarRenderer hands out. applyRule runs computeStats and turns the settings' header into the
 * value stored as the maximum and the footer into the minimum. It can then make the pair symmetric
 * about zero, and when update is set it rebuilds the bars. buildBars reads the same settings for
 * colors and axis placement, so settings must be assigned before either method runs. A bar is
 * released before it is replaced, and dispose releases both bars.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.CfvoType;
import com.valroro.o2.formula.Enums.DataBarAxis;
import com.valroro.datetime.ArchiveCodec;

class DataBarRule3 extends PercentileStats {
    public DataBar positiveBar;
    public DataBar negativeBar;

    protected CriterionSettings settings;

    {
        positiveBar = null;
        negativeBar = null;
        settings = null;
    }

    public DataBarRule3() {
        super();
        positiveBar = null;
        negativeBar = null;
    }

    public DataBar getBar(boolean posAxis) {
        return posAxis ? positiveBar : negativeBar;
    }

    public CriterionSettings getSettings() {
        return settings;
    }

    @Override
    public void applyRule(SheetModel sheet, int col, int row, 
                          boolean update) {
        ErrorState state = new ErrorState();

        // computeStats gets true only when the header or the footer is a percentile threshold.
        boolean flag = (getSettings().getFooter() != null &&
                        getSettings().getFooter().getType() == 
                        CfvoType._cfvo_percentile ||
                        getSettings().getHeader() != null &&
                        getSettings().getHeader().getType() == 
                        CfvoType._cfvo_percentile);
        super.computeStats(sheet, flag, update);

        double lowerLimit = getMinimum();
        double upperLimit = getMaximum();
        double threshold; 
        double minThreshold;

        // Evaluate maximum threshold
        minThreshold = upperLimit;
        if (getSettings().getHeader() != null) {
            if (getSettings().getHeader().getType() == 
                CfvoType._cfvo_automin) {
                // Automin gives 0 whenever upperLimit is positive, so the fill fraction is
                // measured from zero; otherwise it keeps upperLimit.
                threshold = (upperLimit > 0.0) ? 0.0 : upperLimit;
            } else if (getSettings().getHeader().getType() == 
                    CfvoType._cfvo_num ||
                    getSettings().getHeader().getType() == 
                    CfvoType._cfvo_formula) {
                threshold = evaluateFormula(sheet, col, row, 
                                            getSettings().getHeader().getFormula(), state);
            } else if (getSettings().getHeader().getType() == 
                        CfvoType._cfvo_percent) {
                // Percent example: 25 with upperLimit 10 and lowerLimit 50 gives 25 * 40 / 100 +
                // 10 = 20.
                threshold = ArchiveCodec.parseDecimal(
                    getSettings().getHeader().getFormula()) * 
                    (lowerLimit - upperLimit) / 100.0 + 
                    upperLimit;
            } else if (getSettings().getHeader().getType() == 
                        CfvoType._cfvo_percentile) {
                // Here the percentile rank is parsed straight from the text, whereas
                // ColorScaleRule2 evaluates it as a formula.
                threshold = percentile(
                    ArchiveCodec.parseDecimal(
                        getSettings().getHeader().getFormula()
                        ));
            } else
                threshold = minThreshold;
        } else
            threshold = minThreshold;

        // Evaluate minimum threshold
        minThreshold = lowerLimit;
        if (getSettings().getFooter() != null) {
            if (getSettings().getFooter().getType() == 
                    CfvoType._cfvo_automax) {
                // Automax gives 0 when lowerLimit is negative and lowerLimit otherwise. A footer
                // type not listed here leaves minThreshold at lowerLimit.
                minThreshold = (lowerLimit < 0.0) ? 0.0 : lowerLimit;
            } else if (getSettings().getFooter().getType() == 
                        CfvoType._cfvo_num ||
                        getSettings().getFooter().getType() == 
                        CfvoType._cfvo_formula) {
                minThreshold = evaluateFormula(sheet, col, row, 
                                               getSettings().getFooter().getFormula(), state);
            } else if (getSettings().getFooter().getType() == 
                        CfvoType._cfvo_percent) {
                minThreshold = 
                    ArchiveCodec.parseDecimal(
                        getSettings().getFooter().getFormula()) * 
                    (lowerLimit - upperLimit) / 100.0 + 
                    upperLimit;
            } else if (getSettings().getFooter().getType() == 
                        CfvoType._cfvo_percentile)
                minThreshold = super.percentile(
                    ArchiveCodec.parseDecimal(
                        getSettings().getFooter().getFormula()
                    ));
        }

        if (getSettings().getDisplayMode() == 
            DataBarAxis._dbap_middle) {
            // Middle mode makes the range symmetric about zero using the larger magnitude.
            // Threshold -30 with minThreshold 20 becomes -30 and 30, and threshold -10 with
            // minThreshold 50 becomes -50 and 50.
            if (-threshold > minThreshold)
                minThreshold = -threshold;
            else
                threshold = -minThreshold;
        }

        // The resolved pair replaces the statistics, and getZeroRatio and the renderer read these
        // values afterwards.
        this.setMinimum(minThreshold);
        this.setMaximum(threshold);

        if (update)
            buildBars(sheet);

        if (state != null)
            state.release();
    }

    public void setSettings(CriterionSettings settings) {
         this.settings = settings;
    }

    public boolean buildBars(SheetModel sheet) {
        ColorValue bottomColor = null;
        // Each color exists only when its border setting is set. The local names do not follow the
        // setting names: the top border fills bottomColor, left fills rightColor, bottom fills
        // topColor and right fills leftColor.
        if (getSettings().getTopBorder() != null) {
            bottomColor = new ColorValue();
            bottomColor.setColor(sheet.changeListener.resolveColor(
                                        getSettings().getTopBorder(),
                                        true));
        }
        ColorValue rightColor = null;
        if (getSettings().getLeftBorder() != null) {
            rightColor = new ColorValue();
            rightColor.setColor(sheet.changeListener.resolveColor(
                                        getSettings().getLeftBorder(), 
                                        true));
        }
        ColorValue topColor = null;
        if (getSettings().getBottomBorder() != null) {
            topColor = new ColorValue();
            topColor.setColor(sheet.changeListener.resolveColor(
                                        getSettings().getBottomBorder(), 
                                        true));
        }
        ColorValue leftColor = null;
        if (getSettings().getRightBorder() != null) {
            leftColor = new ColorValue();
            leftColor.setColor(sheet.changeListener.resolveColor(
                                        getSettings().getRightBorder(), 
                                        true));
        }

        // Determine x-offset of axis
        double zeroDistance;
        switch (getSettings().getDisplayMode()) {
        case _dbap_none:
            zeroDistance = 0.0;
            break;
        case _dbap_auto:
            // Auto places the axis at the share of the range given by getZeroRatio.
            zeroDistance = getZeroRatio();
            break;
        case _dbap_middle:
            zeroDistance = 0.5;
            break;
        default:
            zeroDistance = 0.0;
            break;
        }

        ColorValue axisColor = null;
        if (getSettings().getDiagonalBorder() != null) {
            axisColor = new ColorValue();
            // When the axis sits at an edge (0 or 1), the axis color is the fixed value 0xFFFFFF00
            // instead of the resolved diagonal border color.
            axisColor.setColor((zeroDistance == 0.0 || 
                                zeroDistance == 1.0) ? 
                               0xFFFFFF00 : 
                               sheet.changeListener.resolveColor(
                                   getSettings().getDiagonalBorder(),
                                   true));
        }

        ColorValue topColor2, rightColor2;
        // Hidden mirrors the axis position and swaps the two color pairs. The positive bar's first
        // pair then comes from the bottom and right borders and its second pair from the top and
        // left borders, the reverse of the visible case. Both branches leave each created
        // ColorValue under exactly one of the five names released below.
        if (getSettings().isHidden()) {
            zeroDistance = 1.0 - zeroDistance;
            rightColor2 = rightColor;
            topColor2 = bottomColor;
        } else {
            rightColor2 = leftColor;
            topColor2 = topColor;
            leftColor = rightColor;
            topColor = bottomColor;
        } 

        boolean locked = getSettings().isLocked();
        boolean enabled = getSettings().isEnabled();
        if (positiveBar != null)
            positiveBar.release();
        positiveBar = new DataBar(
            topColor, leftColor, topColor2, rightColor2, 
            axisColor, zeroDistance, locked, enabled);

        // A negative bar is built only in _dbap_none mode, with the two color pairs swapped. In
        // other modes negativeBar keeps its current value, and the renderer uses positiveBar when
        // negativeBar is null.
        if (getSettings().getDisplayMode() == DataBarAxis._dbap_none) {
            if (negativeBar != null)
                negativeBar.release();
            negativeBar = new DataBar(
                topColor2, rightColor2, topColor, leftColor, 
                axisColor, zeroDistance, locked, enabled);
        }

        // These releases come only after both constructors have run, because the negative bar is
        // given the same color objects.
        if (topColor != null)
            topColor.release();
        if (leftColor != null)
            leftColor.release();
        if (topColor2 != null)
            topColor2.release();
        if (rightColor2 != null)
            rightColor2.release();
        if (axisColor != null)
            axisColor.release();

        return true;
    }

    public void clearSettings() {
        settings = null;
    }

    public double getZeroRatio() {
        // Returns 0 when the maximum is at least 0 and the minimum is above 0, or when the range
        // has no width. Returns 1 when the maximum is below 0 and the minimum is at most 0.
        // Otherwise it returns -max / (min - max), so maximum -20 and minimum 80 give 20 / 100 =
        // 0.2.
        return ((getMaximum() >= 0.0) && (getMinimum() > 0.0) ||
                getMinimum() - getMaximum() == 0.0) ? 0.0 : 
               ((getMaximum() < 0.0) && (getMinimum() <= 0.0)) ? 1.0 : 
               -getMaximum() / (getMinimum() - getMaximum());
    }

    @Override
    public CfRuleEvaluator createEvaluator() {
        evaluator = new DataBarRenderer(this);
        return evaluator;
    }

    @Override
    public void dispose() {
        clearSettings();
        if (positiveBar != null) {
            positiveBar.release();
            positiveBar = null;
        }
        if (negativeBar != null) {
            negativeBar.release();
            negativeBar = null;
        }
    }
}
