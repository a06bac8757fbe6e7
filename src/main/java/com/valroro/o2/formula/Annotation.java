package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;

/**
 * Something marked on a range of the document by an author at a date: a comment or a tracked
 * revision. The range runs from cursor to endCursor.
 */
public abstract class Annotation extends BaseValue
{
	public DocumentEditor2 editor = null;
	public TextCursor cursor = null;
	public TextCursor endCursor = null;
	public MutableString author = null;
	public DateTimeValue date = null;

	public Annotation(DocumentEditor2 editor, TextCursor start)
	{
		this.editor = editor;
		this.cursor = start != null ? start.copy() : null;
	}

	/** A new range over the annotated text; the caller releases it. */
	public TextRange getRange()
	{
		return new TextRange(cursor, endCursor != null ? endCursor : cursor);
	}

	public TextRange getTextRange()
	{
		return getRange();
	}

	public MutableString getAuthor()
	{
		return author;
	}

	public DateTimeValue getDate()
	{
		return date;
	}

	/** The annotation's text, at most maxLength characters. */
	public abstract MutableString getText(int maxLength);

	@Override
	public void releaseMembers()
	{
		if (cursor != null)
		{
			cursor.release();
			cursor = null;
		}
		if (endCursor != null)
		{
			endCursor.release();
			endCursor = null;
		}
	}
}
