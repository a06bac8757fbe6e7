/*
 * Default evaluator whose matches rejects every cell; the rule-specific evaluators override
 * matches.
 */
package com.valroro.o2.formula;

class RuleEvaluator extends CfRuleEvaluator {

    public RuleEvaluator(BaseRule parent) {
        super(parent);
    }

    public boolean matches(SheetModel sheet, int row, int col) {
        return false;
    }

    @Override
    public void release() {
    }

}
