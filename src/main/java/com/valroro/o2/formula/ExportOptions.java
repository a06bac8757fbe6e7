package com.valroro.o2.formula;

/**
 * Options handed to the word-document loaders and savers, beside CalcSettings (workbooks) and
 * SlideOptions (presentations): the password and userSave come from CursorState; a save clears
 * the document's changed state unless markSaved (or enabled) is off, and sets it with markChanged.
 */
public class ExportOptions extends CursorState
{
	public boolean markSaved = true;
	public boolean markChanged = false;

	public ExportOptions()
	{
		super();
	}
}
