/*
 * Holds a grammar rule's name and an optional action factory, both owned and released in
 * onRelease; in this class both match checks return false for every input.
 */
package com.valroro.datetime;

import com.valroro.o2.formula.FormulaExpression;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Grammar rule node holding an operand and an optional action factory;
 * the base matching methods match nothing.
 */
public class FormulaNode extends BaseValue
{

	public MutableString name;
	public ActionFactory format;

	/**
	 * The name is a copy taken through copyOrDefault, and format stays null until setFormat
	 * supplies one.
	 */
	public FormulaNode(MutableString operand)
	{
		this.name = null;
		format = null;
		this.name = ArchiveCodec.copyOrDefault(operand, false, ValueTypes.Copy._invalid_bool);
		format = null;
	}

	public void setFormat(ActionFactory format)
	{
		this.format = format;
	}

	public boolean matches(NodeList children, boolean matchAllChildren)
	{
		return false;
	}

	public boolean matchesCell(FormulaExpression formulaExpression)
	{
		return false;
	}

	@Override
	public void onRelease()
	{
		// Each owned object is released once and its field cleared, so a second call finds nulls
		// and does nothing.
		if (name != null)
		{
			name.release();
			name = null;
		}
		if (format != null)
		{
			format.release();
			format = null;
		}
	}
}
