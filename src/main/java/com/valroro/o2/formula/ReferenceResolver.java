/*
 * Turns a parsed expression node into an OperatorExpression: the text of its first child is parsed
 * as an operator and, when recognised, its last child is converted into an Expression used as the
 * operand. If the operator is not recognised the method returns null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ReferenceResolver extends ActionFactory
{

    public ReferenceResolver()
    {
    }

    public BaseValue createMatcher(MutableString text, ParseNode parsedExpression, DateFormatBase translator)
    {
        ParseNode refNode = (ParseNode) ArchiveCodec.firstElement(parsedExpression.children);
        MutableString operator = refNode.extractText(text);
        FunctionEnums.OperatorSink op = new FunctionEnums.OperatorSink();
        OperatorExpression ref = null;
        // Only when parsing succeeds is the last child converted; otherwise ref stays null and is
        // returned as such.
        if (WorksheetFunctions.parseFirstOperator(operator, op))
        {
            ParseNode argNode = (ParseNode) ArchiveCodec.lastEntry(parsedExpression.children);
            Expression arg2 = (Expression) argNode.toMatcher(text, translator);
            ref = new OperatorExpression(null, null, op.getOperator(), arg2);
        }

        // The extracted operator text is released once parsed; the built expression is given
        // op.getOperator(), not the text.
        if (operator != null)
        {
            operator.release();
            operator = null;
        }
        return ref;
    }
}
