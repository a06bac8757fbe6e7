package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.text.Range;

/**
 * A tracked revision: text that an author inserted, or deleted (deleted is set), over the range
 * from cursor to endCursor.
 */
public class TextRevision extends Annotation
{
	public boolean deleted = false;

	public TextRevision(DocumentEditor2 editor, TextCursor start)
	{
		super(editor, start);
	}

	/** The revised text, at most maxLength characters; the caller releases it. */
	@Override
	public MutableString getText(int maxLength)
	{
		if (editor == null)
		{
			return null;
		}
		int start = cursor.getPosition();
		int end = endCursor != null ? endCursor.getPosition() : start;
		MutableString all = editor.editor.getText(false);
		if (all == null)
		{
			return null;
		}
		MutableString text = all.substringWith(new Range(start, Math.min(end - start, maxLength)));
		all.release();
		return text;
	}
}
