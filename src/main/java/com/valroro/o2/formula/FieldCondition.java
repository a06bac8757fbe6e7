/*
 * Holds a StyleBuilder condition with cached text results and evaluates it at most once, until
 * setCondition resets the cache.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.Element;
import com.valroro.datetime.ArchiveCodec;

class FieldCondition extends BaseValue {
	
	public StyleBuilder condition = null;
	
	public MutableString evalText = null;
	public MutableString evalResult = null;
	public MutableString evalTemp = null;
	
	public Element evalCache = null;
	
	public boolean evaluated = false;
	
	@Override
	public void dispose() {
		if(evalText != null) {
			evalText.release();
			evalText = null;
		}
		
		if(evalResult != null) {
			evalResult.release();
			evalResult = null;
		}
		
		if(evalTemp != null) {
			evalTemp.release();
			evalTemp = null;
		}
	}
	
	/**
	 * Does nothing here, so ensureEvaluated only sets the flag.
	 */
	public void evaluate() {
		// no evaluation is performed at this level
	}
	
	public void ensureEvaluated() {
		if(!evaluated) {
			evaluate();
			evaluated = true;
		}
	}
	
	public boolean isTrue() {
		ensureEvaluated();
		
		// True only when evalResult is the text "1".
		return ArchiveCodec.equalsText(evalResult, "1");
	}
	
	public void setCondition(StyleBuilder condition) {
		this.condition = condition;
		
		evalText = null;
		evalResult = null;
		evalTemp = null;
		evalCache = null;
		
		evaluated = false;
	}
	
	public FieldCondition() {
		setCondition(null);
		// Marked evaluated so that isTrue on an object without a condition never calls evaluate.
		evaluated = true;
	}
	
	public FieldCondition(StyleBuilder condition) {
		setCondition(condition);
	}
}
