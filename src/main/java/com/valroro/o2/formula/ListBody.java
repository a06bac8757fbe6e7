package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;

/** Body of a list template of a binary document: its level entries, in level order. */
public class ListBody extends BaseValue
{
	public ArrayValue entries = null;

	public ListBody()
	{
	}
}
