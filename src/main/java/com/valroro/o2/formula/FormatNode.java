/*
 * A CopyableValue whose computeRefs answers with this same node after adding a reference, so each
 * caller gets a reference of its own.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

public class FormatNode extends CopyableValue
{

	/*
	 * methods
	 */
	public FormatNode(BaseValue owner)
	{
		super(owner);
	}
	public FormatNode(BaseValue owner, FormatNode other)
	{
		super(owner, other);
	}
	
	/* definitions from Expression */
	public FormatNode computeRefs(EvalContext ctx, NodeList roots, FunctionContext fctx)
	{
		return ((FormatNode) (this == null ? null : this.addRef()));
	}

}
