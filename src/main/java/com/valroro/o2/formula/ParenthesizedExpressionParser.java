package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ParenthesizedExpressionParser extends ActionFactory {
    public ParenthesizedExpressionParser() {
    }

    @Override
    public BaseValue createMatcher(MutableString formula,
                                   ParseNode nodes,
                                   DateFormatBase p) {
        // Only the child at index 1 is used. Its matcher is returned as is, and a result that is
        // not a FormulaExpression throws ClassCastException.
        ParseNode child1 = (ParseNode) ArchiveCodec.itemAt2(nodes.children, 1);

        return (FormulaExpression) child1.toMatcher(formula, p);
    }
}
