/*
 * Base for the formatting rules here, holding an optional GradientFill label. getFormulaBundle
 * returns null unless a subclass overrides it, and release drops the label.
 */
package com.valroro.o2.formula;

class BaseRule extends CfRuleBase {
    protected GradientFill baseLabel = null;

    public BaseRule() {
    }

    public void setLabel(GradientFill paramRuleLabel) {
        baseLabel = paramRuleLabel;
    }

    public FormulaBundle getFormulaBundle() {
        return null;
    }

    public GradientFill getLabel() {
        return baseLabel;
    }

    public void clearLabel() {
        baseLabel = null;
    }

    @Override
    public void release() {
        clearLabel();
    }

}
