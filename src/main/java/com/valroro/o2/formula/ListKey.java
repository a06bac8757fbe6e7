package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** Key of a list template of a binary document: the list id its levels are found under. */
public class ListKey extends BaseValue
{
	public int id = 0;

	public ListKey()
	{
	}

	public ListKey(int id)
	{
		this.id = id;
	}
}
