package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Whitespace a stored formula keeps in front of a token (the BIFF space attribute): kind 0 goes
 * before the next operand, 2 before '(', 4 before ')' and 6 before the end as spaces; the odd kinds
 * 1, 3 and 5 are the same places as line breaks. The walker collects them and applies them to the
 * text of the token that follows.
 */
class PendingOperator extends BaseValue
{
	public int kind = 0;
	public int count = 0;

	public PendingOperator(int kind, int count)
	{
		this.kind = kind;
		this.count = count;
	}

	/** The text with count spaces or line breaks in front; the text given is released. */
	public MutableString apply(MutableString text)
	{
		StringBuilder b = new StringBuilder();
		char c = (kind & 1) != 0 ? '\n' : ' ';
		for (int i = 0; i < count; i++)
		{
			b.append(c);
		}
		if (text != null)
		{
			b.append(text.toString());
			text.release();
		}
		return new MutableString(b.toString());
	}

	public void discard()
	{
		release();
	}
}
