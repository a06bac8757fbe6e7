/*
 * Builds the Expression from the last child of the parse node only, ignoring earlier children,
 * then marks a non-null context as pending; that context must be a SlideRefWrapper or the cast
 * throws.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class SingleArgFunctionBuilder extends ActionFactory
{
    public SingleArgFunctionBuilder()
    {
        super();
    }
    
    @Override
	public BaseValue createMatcher(MutableString expr, ParseNode p, DateFormatBase context)
    {
        Expression result = null;
        result = (Expression)((ParseNode)ArchiveCodec.lastEntry(p.children)).toMatcher(expr, context);
        if( context != null )
            {
                ((SlideRefWrapper)context).pending = true;
            }
        return result;
    }
}
