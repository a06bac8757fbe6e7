package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * A comment (w:comment) on a range of the text. Reading a document fills its body, author, date
 * and source element and the markers of its range; writing one creates its w:comment element,
 * the range start and end markers and the reference run. index is its number in the document.
 */
public class Comment2 extends Annotation
{
	public int index = 0;
	public ProxyRecord body = null;
	public Element source = null;
	public Element element = null;
	public OffsetMarker startMarker = null;
	public OffsetMarker endMarker = null;
	public OffsetMarker rangeStart = null;
	public OffsetMarker rangeEnd = null;
	public Run run = null;
	public Run refRun = null;
	public StubContainer anchor = null;

	public Comment2(DocumentEditor2 editor, TextCursor start)
	{
		super(editor, start);
	}

	/**
	 * The text of the comment's body without its last paragraph's mark, at most maxLength characters (the w:t that
	 * DrawingConverter.addCommentText writes); the caller releases it.
	 */
	@Override
	public MutableString getText(int maxLength)
	{
		if (body == null)
		{
			return null;
		}
		MutableString text = body.snapshot(true);
		int length = text.length() > 0 && text.charAt(text.length() - 1) == '\r' ? text.length() - 1 : text.length();
		if (length == text.length() && length <= maxLength)
		{
			return text;
		}
		MutableString result = text.left(Math.min(length, maxLength));
		text.release();
		return result;
	}
}
