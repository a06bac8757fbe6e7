/*
 * Builds a cell style from the children of its cached element. evaluate walks evalCache's children
 * and, for each recognised name, sets a bit in flags and creates the matching part. The getters
 * for border, fill, font and number format call ensureEvaluated before returning, so those parts
 * exist only after evaluation has run. Alignment has no getter here and is read through its public
 * field. dispose releases each part that was created and nulls its field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.NodeList;

class CellStyle2
	extends FieldCondition
{
	public CellAlignment alignment;
	public Borders border;
	public Fill2 fill;
	public FontSettings font;
	public NumberFormat2 numFmt;
	/**
	 * Bit set of the parts present, using the bits listed above setFlag; for example, a style with
	 * border and font children gives 2 | 8 = 10.
	 */
	public int flags;

	public CellStyle2(ElementNode node)
	{
		super(node);
		alignment = null;
		border = null;
		fill = null;
		font = null;
		numFmt = null;
		flags = 0;
	}

	public Borders getBorder()
	{
		ensureEvaluated();
		return border;
	}

	// bits: 1 alignment, 2 border, 4 fill, 8 font, 16 number format
	public void setFlag(int mask, boolean set)
	{
		if (set)
		{
			flags |= mask;
		}
		else
		{
			// The char cast keeps only the low 16 bits of the result, which is wide enough for all
			// five defined bits.
			flags = (char)(flags & ~mask);
		}
	}

	public Fill2 getFill()
	{
		ensureEvaluated();
		return fill;
	}

	public FontSettings getFont()
	{
		ensureEvaluated();
		return font;
	}

	public NumberFormat2 getNumFmt()
	{
		ensureEvaluated();
		return numFmt;
	}

	@Override
	public void dispose()
	{
		if (alignment != null)
		{
			alignment.release();
			alignment = null;
		}
		if (border != null)
		{
			border.release();
			border = null;
		}
		if (fill != null)
		{
			fill.release();
			fill = null;
		}
		if (font != null)
		{
			font.release();
			font = null;
		}
		if (numFmt != null)
		{
			numFmt.release();
			numFmt = null;
		}
	}

	@Override
	public void evaluate()
	{
		// Unrecognised child names are skipped and leave their flag bit clear.
		NodeList children = evalCache.getChildren();
		int count = ArchiveCodec.countItems(children);
		int index = 0;
		while (index < count)
		{
			Element child = (Element)ArchiveCodec.itemAt2(children, index);
			if (child.equalsName("alignment"))
			{
				setFlag(1, true);
				alignment = new CellAlignment(child);
			}
			else if (child.equalsName("border"))
			{
				setFlag(2, true);
				// Border, fill, font and number format are built on the same condition node as
				// this style and then pointed at their own child through evalCache, whereas
				// alignment takes the child directly.
				border = new Borders((ElementNode)condition);
				border.evalCache = child;
			}
			else if (child.equalsName("fill"))
			{
				setFlag(4, true);
				fill = new Fill2((ElementNode)condition);
				fill.evalCache = child;
			}
			else if (child.equalsName("font"))
			{
				setFlag(8, true);
				font = new FontSettings((ElementNode)condition);
				font.evalCache = child;
			}
			else if (child.equalsName("numFmt"))
			{
				setFlag(16, true);
				numFmt = new NumberFormat2((ElementNode)condition);
				numFmt.evalCache = child;
			}
			index++;
		}
	}
}
