package com.valroro.o2.formula;

import com.valroro.o2.formula.Enums.CfvoType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;

/**
 * Describes a conditional formatting rule that defines color scale formatting.
 *
 */

class ColorScaleRule3 extends PercentileStats {
	/**
	 * Color scale range.
	 */
	protected RuleRange ruleRange = null;
	
	/**
	 * Thresholds provided in order.
	 */
	protected double[] thresholdValues = null;
	
	/**
	 * Constructor.
	 */
	public ColorScaleRule3() {
		super();
    }
	
	/**
	 * Gets the rule range definition.
	 * @return The rule range definition.
	 */
	public RuleRange getRuleRange() {
		return ruleRange;
	}
	
	/**
	 * The rule range must be set before this is called. On the first sweep each threshold formula
	 * is evaluated once and stored by threshold position; later sweeps keep those values and only
	 * recheck whether any threshold is a percentile.
	 */
	@Override
	public void applyRule(SheetModel owner, int minRow, int maxRow, boolean firstSweep) {
		boolean percentiles = false;
		
		ErrorState error = new ErrorState();
		int itemCount = ArchiveCodec.countItems((ArrayValue)this.getRuleRange().getThresholds());
		// Sized to the threshold count so ColorScaleEvaluator can index it by threshold position.
		double[] tmpThresholdValues = firstSweep ? (new double[itemCount]) : null;

		// evaluate the conversion factors for each threshold defined by this rule
		ThresholdValue threshold = null;
		itemCount = ArchiveCodec.countItems((ArrayValue)this.getRuleRange().getThresholds());
		for (int i = 0; i < itemCount; ++i) {
			threshold = (ThresholdValue)ArchiveCodec.itemAt2(this.getRuleRange().getThresholds(), i);
			if (threshold.getType() == CfvoType._cfvo_percentile)
				percentiles = true;
			 
			if (firstSweep)
				tmpThresholdValues[i] = this.evaluateFormula(owner, minRow, maxRow, threshold.getFormula(), error);
		}

		// replace existing values to avoid leaking values if we get here twice
		if (firstSweep) {
			this.thresholdValues = null;
			this.setThresholdValues(tmpThresholdValues);
		}
		
		// Runs on every sweep, with the percentile flag from this pass.
		super.computeStats(owner, percentiles, firstSweep);
		
		if (error != null) {
			error.dispose();
			error = null;
		}
		
		return;
	}
	
	public void setRuleRange(RuleRange rng) {
		ruleRange = rng;
	}
	
	/**
	 * Saves a reference to an array containing values for each threshold set.
	 * @param values An array containing values for each threshold set.
	 */
	public void setThresholdValues(double[] values) {
		thresholdValues = values;
	}
	
	/**
	 * Clears the color scale ruleRange.
	 */
	public void clearRuleRange() {
		ruleRange = null;
	}
	
	/**
	 * Gets an uncopied reference to the array of threshold values.
	 * @return An array containing values for each threshold set.
	 */
	public double[] getThresholdValues() {
		return thresholdValues;
	}
	
	/**
	 * Stores the evaluator in the base-class field, so getEvaluator returns this
	 * ColorScaleEvaluator instead of the default one.
	 */
	@Override
	public CfRuleEvaluator createEvaluator() {
		evaluator = new ColorScaleEvaluator(this);
		return evaluator;
	}
	
	/**
	 * Only drops references; the rule range is not disposed here.
	 */
	@Override
	public void release() {
		// drop the rule range reference
		clearRuleRange();
		
		// drop the computed threshold values
		if (thresholdValues != null)
			thresholdValues = null;
	}
}
