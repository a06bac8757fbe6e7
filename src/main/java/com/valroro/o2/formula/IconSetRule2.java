/*
 * Compiles the rule's condition from the text of its first settings item and keeps the parsed
 * Expression, which IconSetRenderer evaluates for each cell. applyRule acts only when update is
 * set and the first data value is present. settings must be non-null for applyRule and for
 * getFormulaBundle.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.Constants;
import com.valroro.o2.formula.common.FormulaParser;
import com.valroro.datetime.InputReader;
import com.valroro.datetime.ParseNode;
import com.valroro.datetime.ArchiveCodec;

class IconSetRule2 extends BaseRule {
    protected Expression condition;
    protected RangeSet settings;

    {
        condition = null;
        settings = null;
    } 

    public IconSetRule2() {
        super();
        condition = null;
    }

    public RangeSet getSettings() {
        return settings;
    }

    @Override
    public void applyRule(SheetModel sheet, int col, int row, 
                          boolean update) {
        if (!update || 
            ((RangeRef)ArchiveCodec.itemAt(getDataValues(), 0)) == null)
            return;

        // The formula text comes from the first settings item, with '=' added by appendChar2
        // before parsing.
        TextBuilder expression = ArchiveCodec.makeKeyOrNull(
            (MutableString)ArchiveCodec.itemAt(getSettings().getItems(), 0),
            false);
        ArchiveCodec.appendChar2(expression, '=');

        EvalContext area = new EvalContext(sheet, col, row);
        FormulaParser p = ParserFactory.createRule(true, true);
        InputReader input = new InputReader(expression);
        NodeList mem = new NodeList();
        ParseNode expr = new ParseNode();
        FormulaExpression result = new FormulaExpression(
            input, mem, expr, Constants.TriState._true, false);
        // A failed parse leaves condition as it was.
        if (p.matchesCell(result)) {
            expr.rule = p;
            SlideRefWrapper context = new SlideRefWrapper(area.sheet, null, true);
            // The old condition is released only after a successful parse, just before the new one
            // replaces it. The context used to build the new condition is released once the
            // Expression exists.
            if (condition != null)
                condition.release();
            condition = (Expression)expr.toMatcher(
                expression, context);
            if (context != null)
                context.release();
        }

        // The parser temporaries, the text and the evaluation area are released on both the
        // success and the failure path, while the new condition is kept.
        if (result != null)
            result.release();
        if (expr != null)
            expr.release();
        if (mem != null)
            mem.release();
        if (input != null)
            input.release();
        if (expression != null)
            expression.release();
        if (area != null)
            area.release();
    }

    public void setSettings(RangeSet settings) {
        this.settings = settings;
    }

    public void clearSettings() {
        settings = null;
    }

    public Expression getCondition() {
        return condition;
    }

    @Override
    public FormulaBundle getFormulaBundle() {
        return getSettings().getBundle();
    }

    @Override
    public CfRuleEvaluator createEvaluator() {
        evaluator = new IconSetRenderer(this);
        return evaluator;
    }

    @Override
    public void dispose() {
        // condition is owned by this rule and released here.
        clearSettings();
        // Releasing and nulling condition makes a second dispose call do nothing for it.
        if (condition != null) {
            condition.release();
            condition = null;
        }
    }
}
