/*
 * Turns a parse node with one or two children into an Expression. The first child always becomes
 * the left operand. When a second child exists, its first sub-node supplies the operator text and
 * its second sub-node the right operand, and these are combined into an OperatorExpression.
 * Children beyond the second are not read.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class PairArgFunctionBuilder extends ActionFactory
{
    public PairArgFunctionBuilder()
    {
        super();
    }
    
    @Override
	public BaseValue createMatcher(MutableString expr, ParseNode p, DateFormatBase context)
    {
        Expression result = null;
        result = (Expression)((ParseNode)ArchiveCodec.itemAt2(p.children, 0)).toMatcher(expr, context);
        if( ArchiveCodec.countItems2((ArrayValue)p.children) > 1 )
            {
                ParseNode node = (ParseNode)ArchiveCodec.itemAt2(p.children, 1);
                MutableString op = ((ParseNode)ArchiveCodec.firstElement(((ParseNode)ArchiveCodec.itemAt2(node.children, 0)).children)).extractText(expr);
                FunctionEnums.OperatorSink t = new FunctionEnums.OperatorSink();
                // If WorksheetFunctions.parseOperator rejects the text, the left operand already
                // built is disposed and null is returned, so callers must handle a null result.
                if( WorksheetFunctions.parseOperator(op, t) )
                    {
                        Expression arg2 = (Expression)((ParseNode)ArchiveCodec.itemAt2(node.children, 1)).toMatcher(expr, context);
                        // The new OperatorExpression gets a null parent and wraps the left
                        // operand, the parsed operator and the right operand.
                        result = (Expression)(new OperatorExpression(null, result, t.getOperator(), arg2));
                    }
                else
                    {
                        {
                            if( result != null )
                                {
                                    result.dispose();
                                    result = null;
                                }
                            else
                                {
                                    result = null;
                                }
                        }
                    }
                {
                    // The extracted operator text is disposed on both paths; only the parsed
                    // operator in t is kept.
                    if( op != null )
                        {
                            op.dispose();
                        }
                }
            }
        return result;
    }
}
