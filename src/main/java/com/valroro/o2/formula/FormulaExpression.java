package com.valroro.o2.formula;

import com.valroro.datetime.Constants.TriState;
import com.valroro.datetime.InputReader;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * Holds a parsed formula expression.
 */
public class FormulaExpression extends BaseValue
{
	// formula source
	public InputReader sheetRef = null; 
	/**
	 * The fields are public and can be reassigned after construction.
	 */
	public NodeList context = null;	
	public ParseNode rootToken = null;
	public TriState valueType = TriState._invalid_bool;
	public boolean shared = false;

	/**
	 * Define an expression node 
	 * @param source the source text for the expression
	 * @param context the context that defined it
	 * @param rootToken the root token for evaluation
	 * @param type the value type
	 * @param shared the shared flag
	 */
	public FormulaExpression(InputReader source, NodeList context, 
			ParseNode rootToken, TriState type, boolean shared)
	{
		super();
		this.sheetRef = source;
		this.context = context;
		this.rootToken = rootToken;
		this.valueType = type;
		this.shared = shared;
	}
	
	/**
	 * The copy shares the same source, context and rootToken objects as rightSide; only the
	 * references are copied.
	 */
	public FormulaExpression(FormulaExpression rightSide)
	{
		super();
		this.sheetRef = rightSide.sheetRef;
		this.context = rightSide.context;
		this.rootToken = rightSide.rootToken;
		this.valueType = rightSide.valueType;
		this.shared = rightSide.shared;
	}
}
