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
        // Only the child at index 1 is used; it is marked parenthesized so its text keeps the
        // parentheses.
        ParseNode child1 = (ParseNode) ArchiveCodec.itemAt2(nodes.children, 1);

        Expression result = (Expression) child1.toMatcher(formula, p);
        if (result != null) result.setParenthesized(true);
        return result;
    }
}
