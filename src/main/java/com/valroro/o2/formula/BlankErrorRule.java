/*
 * Rule for blank and error tests; it needs no precomputation, so applyRule does nothing and
 * matching happens per cell in BlankErrorEvaluator.
 */
package com.valroro.o2.formula;

class BlankErrorRule extends BaseRule {
    protected RangeSet blankErrorFormula = null;

    public BlankErrorRule() {
    }

    public RangeSet getBlankErrorFormula() {
        return blankErrorFormula;
    }

    @Override
    public void applyRule(SheetModel target, int rangeLeft, int rangeRight, boolean above) {
    }

    public void setBlankErrorFormula(RangeSet paramRule) {
        blankErrorFormula = paramRule;
    }

    public void clearBlankErrorFormula() {
        blankErrorFormula = null;
    }

    /**
     * Delegates to the stored RangeSet, so setBlankErrorFormula must have been called and release
     * not yet run, or this throws NullPointerException.
     */
    @Override
    public FormulaBundle getFormulaBundle() {
        return getBlankErrorFormula().getBundle();
    }

    @Override
    public CfRuleEvaluator createEvaluator() {
        evaluator = new BlankErrorEvaluator(this);
        return evaluator;
    }

    @Override
    public void release() {
        clearBlankErrorFormula();
    }

}
