package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;

/**
 * Document root shared by the workbook (SheetHandle), the presentation (SlideMaster2) and the
 * word document: unsaved-change state, the theme's major and minor fonts, and the silent flag
 * that batches edits.
 */
public class CellFormat3 extends BaseValue
{
	public boolean dirty = false;
	public boolean silent = false;
	public boolean hidden = false;
	public MutableString majorFont = null;
	public MutableString minorFont = null;
	public MutableString label = null;
	public MutableString description = null;
	/** When the document was last made dirty; null before its first edit. */
	public DateTimeValue lastEditTime = null;

	public CellFormat3()
	{
	}

	public void markDirty()
	{
		dirty = true;
		lastEditTime = DateTimeValue.now();
	}

	public DateTimeValue getLastEditTime()
	{
		return lastEditTime;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public boolean hasUnsavedChanges()
	{
		return dirty;
	}

	/** A document that is saved has no unsaved changes left; one that is not counts as edited. */
	public void setSaved(boolean saved)
	{
		if (saved)
			dirty = false;
		else
			markDirty();
	}

	/** Marks the document as changed since it was saved, or as unchanged. */
	public void setChanged(boolean changed)
	{
		setSaved(!changed);
	}

	/** Tells listeners of an edit; here the document only becomes dirty. */
	public void notifyChanged()
	{
		if (!silent)
			markDirty();
	}

	/** Sets the silent flag and returns its earlier state, so callers can restore it. */
	public boolean silentBegin(boolean flag)
	{
		boolean old = silent;
		silent = flag;
		return old;
	}

	public boolean setFlag(boolean flag)
	{
		return silentBegin(flag);
	}

	public boolean accepts(boolean flag)
	{
		return silentBegin(flag);
	}

	public void setMajorFont(MutableString font)
	{
		majorFont = font;
	}

	public void setMinorFont(MutableString font)
	{
		minorFont = font;
	}

	/** The minor (body) font: CharacterProps.getFontValue's font for its hidden field, which the DOCX writers write as minorHAnsi. */
	public MutableString getMinorFont()
	{
		return minorFont;
	}

	/** The major (heading) font, for the overline field (majorHAnsi). */
	public MutableString getMajorFont()
	{
		return majorFont;
	}

	/** The body text font: the minor font, or the major one when no minor font is set. */
	public MutableString getFont()
	{
		return minorFont != null ? minorFont : majorFont;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public MutableString getLabel()
	{
		return label;
	}

	public MutableString getDescription()
	{
		return description;
	}

	/** Makes a new item owned by parent; the presentation makes its shapes, the base makes none. */
	public BaseValue createItem(BaseValue parent)
	{
		return null;
	}

	/** An item's name; subclasses read it from their items, the base gives the default name. */
	public MutableString resolveName(BaseValue item)
	{
		return getDefaultName();
	}

	/** An item's title; subclasses read it from their items, the base gives the default title. */
	public MutableString resolveTitle(BaseValue item)
	{
		return getDefaultTitle();
	}

	/** The name an item without one of its own gets: the document's label. */
	public MutableString getDefaultName()
	{
		return label;
	}

	/** The title an item without one of its own gets: the document's description. */
	public MutableString getDefaultTitle()
	{
		return description;
	}

	/** Subclasses wrap a changeable value in their own editing wrapper; the base keeps it as is. */
	public BaseValue wrap(BaseValue changable)
	{
		return changable;
	}

	public BaseValue wrapRun(BaseValue run)
	{
		return wrap(run);
	}
}
