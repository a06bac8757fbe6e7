package com.valroro.wordprocessor;

import com.valroro.o2.formula.SectionPage;
import com.valroro.o2.formula.TextCursor;

/**
 * Holds a single cursor, a text range, or neither. When both are set, the cursor takes precedence
 * in every getter below.
 */
public class SelectionPair
{
	public TextCursor primary;			// Single selection cursor.
	public TextRange  secondary;		// Range selection text range.

	public SelectionPair()
	{
		primary   = null;
		secondary = null;
	}

	public SelectionPair(TextCursor cursor)
	{
		primary   = cursor;
		secondary = null;
	}

//-----------------------------------------------------------------------------

	// Forget both the cursor and the range
	public void reset()
	{
		primary   = null;
		secondary = null;
	}

	// Return the format at the selection
	public SectionPage getFormat()
	{
		SectionPage format = null;
		// The cursor is checked first. The result is null when neither field is set or the range
		// has no start position.
		if (primary != null)
		{
			format = primary.getContainer();
		}
		else if (secondary != null)
		{
			// Assume that all of the selection has the same format
			TextCursor cursor = secondary.getStartPosition();
			if (cursor != null)
			{
				format = cursor.getContainer();
			}
		}

		return format;
	}

	// Pass the value to the cursor or, failing that, to the range
	public void applyStyle(int style)
	{
		if (primary != null)
		{
			primary.moveBy(style);
		}
		else if (secondary != null)
		{
			secondary.applyAll(style);
		}
	}

	// Merge the given selection pair into this one.
	public void merge(SelectionPair second)
	{
		// Update the primary position, if given.
		// Overwrite any existing primary position with the new one.

		if (second.primary != null)
		{
			// Without an existing cursor, a copy of the incoming one is taken. Otherwise the
			// existing cursor object is updated in place, so holders of it keep the same instance.
			if (primary == null)
			{
				primary = second.primary.copy();
			}
			else
			{
				primary.copyFrom(second.primary);
			}
		}

		// The range is merged the same way. A null field in the argument leaves the matching field
		// here unchanged.
		if (second.secondary != null)
		{
			if (secondary == null)
			{
				secondary = second.secondary.copy();
			}
			else
			{
				secondary.copyFrom(second.secondary);
			}
		}
	}

	// Release the markers stored in the selection pair
	public void release()
	{
		// This resets the markers themselves but keeps the references. clear() below only drops
		// the references.
		if (primary != null)
		{
			primary.resetToStart();
		}
		if (secondary != null)
		{
			secondary.clear();
		}
	}

	public void clear()
	{
		primary   = null;
		secondary = null;
	}

	// Return the primary selection position for this pair.
	// This is the cursor or the start of the text range.
	public TextCursor getPrimaryPosition()
	{
		TextCursor position = null;

		if (primary != null)
		{
			position = primary;
		}
		else if (secondary != null)
		{
			position = secondary.getStartPosition();
		}
		return position;
	}

	// Return the secondary selection position for this pair.
	// This is the cursor or the end of the text range.
	public TextCursor getSecondaryPosition()
	{
		TextCursor position = null;

		if (primary != null)
		{
			position = primary;
		}
		else if (secondary != null)
		{
			position = secondary.getEndPosition();
		}

		return position;
	}

	// Return the last selection position for this pair.
	public TextCursor getLastPosition()
	{
		TextCursor position = null;

		// With a cursor set, getSecondaryPosition returns that same cursor, so the last position
		// is the cursor itself.
		if (primary != null)
		{
			position = getSecondaryPosition();
		}
		else if (secondary != null)
		{
			position = secondary.getEndPosition();
		}

		return position;
	}

	/**
	 * Only the two references are tested; the contents of the range are not inspected.
	 */
	public boolean isEmpty()
	{
		return primary == null && secondary == null;
	}
}
