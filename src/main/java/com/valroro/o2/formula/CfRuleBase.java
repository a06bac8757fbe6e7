package com.valroro.o2.formula;

import com.valroro.o2.formula.SpreadsheetTypes.RuleFormatType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * Base of the conditional formatting rules. It owns its evaluator and data values and disposes
 * both in release.
 */
class CfRuleBase extends BaseValue {
	public CfRuleEvaluator evaluator;
	
	protected RuleFormatType renderType = RuleFormatType._cfrt_none;
	protected int ruleIndex = 0;
	protected NodeList dataValues = null;
	protected boolean reverseOrder = false;
	
	public CfRuleBase() {
		super();
		this.evaluator = null;
	}
	
	/**
	 * Sets the rule index.
	 * @param index The rule index.
	 */
	public void setRuleIndex(int index) {
		ruleIndex = index;
	}
	
	/** 
	 * Sets the data values array for this rule.
	 * @param values An array of data values.
	 */
	public void setDataValues(NodeList values) {
		// The rule takes the list over: release disposes its children and then the list.
		dataValues = values;
	}
	
	/**
	 * Sets the format type for the rule.
	 * @param type The format type for the rule.
	 */
	public void setRenderType(RuleFormatType type) {
		renderType = type;
	}
	
	/**
	 * Calculates the value that will be displayed.
	 * @param sheet The sheet to operate on.
	 * @param firstRow The first row boundary.
	 * @param lastRow The second row boundary.
	 * @param compute A value indicating if the calculation is to be performed.
	 */
	public void applyRule(SheetModel sheet, int firstRow, int lastRow, boolean compute) {
		// no action is taken for the default case
	}
	
	/**
	 * Saves the reverse order state.
	 * @param value The reverse order state.
	 */
	public void setReverseOrder(boolean value) {
		reverseOrder = value;
	}
	
	/**
	 * Creates the default evaluator.
	 * @return The default evaluator.
	 */
	public CfRuleEvaluator createEvaluator() {
		// Subclasses override this to bind their own evaluator; getEvaluator calls it only while
		// the field is null.
		evaluator = new CfRuleEvaluator(this);
		return evaluator;
	}
	
	@Override
	public void release() {
		// The evaluator's release leaves this rule alone, so ownership runs one way only.
		if (evaluator != null) {
			evaluator.dispose();
			evaluator = null;
		}
		
		ArchiveCodec.releaseChildren(dataValues);
		if (dataValues != null) {
			dataValues.dispose();
			dataValues = null;
		}
	}
	
	/**
	 * Gets the render format type.
	 * @return The render format type.
	 */
	public RuleFormatType getRenderType() {
		return renderType;
	}
	
	/**
	 * Gets the rule index.
	 * @return The index.
	 */
	public int getRuleIndex() {
		return ruleIndex;
	}
	
	/**
	 * Gets the data values array.
	 * @return An array of data values.
	 */
	public NodeList getDataValues() {
		return dataValues;
	}
	
    /**
     * Gets the evaluator, creating it when needed.
     * @return The evaluator.
     */
    public CfRuleEvaluator getEvaluator() {
        if (this.evaluator == null)
            this.createEvaluator();
        return this.evaluator;
    }
}
