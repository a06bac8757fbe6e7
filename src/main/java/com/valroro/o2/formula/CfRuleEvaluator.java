package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Evaluator bound to one rule; the rule disposes it, not the other way round.
 */
class CfRuleEvaluator extends BaseValue {
	protected CfRuleBase owner;
	
	public CfRuleEvaluator(CfRuleBase owner) {
		super();
		
		this.owner = owner;
	}
	
	/**
	 * Gets the owning rule.
	 * @return The owning rule.
	 */
	public CfRuleBase getOwner() {
		return owner;
	}
	
	/**
	 * Clean out instance members.
	 */
	@Override
	public void release() {
		// the owner is not released here
	}
}
