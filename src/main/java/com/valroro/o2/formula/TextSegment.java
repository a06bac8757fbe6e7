/*
 * Holds one piece of header or footer text: a FontFormat built from the given font info, the text,
 * and a list of field runs placed in that text. The segment owns all three, and dispose releases
 * the format, the text, each run and then the list itself.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class TextSegment extends BaseValue
{
	protected FontFormat format;
	protected MutableString text;
	protected NodeList runs;

	public TextSegment(FontFormat fontInfo, MutableString text, NodeList runs)
	{
		format = null;
		this.text = null;
		this.runs = null;

		format = new FontFormat(fontInfo);
		this.text = text;
		this.runs = runs;
	}

	public void dispose()
	{

		if (format != null)
		{
			format.release();
			format = null;
		}

		if (text != null)
		{
			text.release();
			text = null;
		}

		ArchiveCodec.releaseChildren(runs);
		if (runs != null)
		{
			runs.release();
			runs = null;
		}

	}
}
