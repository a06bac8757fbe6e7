/*
 * Holds a style fill: a pattern code, foreground and background ColorSpec, an optional
 * GradientFill2, and a flags bitmask that records which of these parts are present. evaluate fills
 * the fields from the patternFill and gradientFill children of evalCache, and the getters, setters
 * and matches call ensureEvaluated before they touch the fields. setPatternType and the
 * getOrCreate methods also write into a patternFill child of evalCache when it is non-null, so the
 * fields and the element are changed together. matches compares gradient, pattern code and both
 * colors with another fill.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**************************************
 * Fill of a style, read lazily from its element.
 */
class Fill2 extends FieldCondition
{
	/**
	 * Code 0 means "none", 1 to 18 are the named patterns used by evaluate and setPatternType, and
	 * 99 means no pattern type is set.
	 */
	public int patternType;

	public ColorSpec fgColor;
	public ColorSpec bgColor;
	// 1: pattern, 2: background color, 4: foreground color, 8: gradient
	public int flags;

	public GradientFill2 gradient;

	/**************************************
	 * Create a new instance of a Fill.
	 */
	public Fill2(ElementNode node)
	{
		super(node);

		fgColor = null;
		bgColor = null;
		gradient = null;

		reset();
	}

	/**
	 * Builds a solid fill with no backing elements: pattern 1, the format's foreground RGB and
	 * background indexed 64, so flags ends as 1|4|2 = 7.
	 */
	public Fill2 (FillFormat2 format, boolean topLevel) {
		fgColor = null;
		bgColor = null;
		gradient = null;

		reset();
		patternType = 1;
		flags |= 1;
		fgColor = new ColorSpec(null);
		fgColor.setRgb(format.getForegroundColor());
		flags |= 4;
		bgColor = new ColorSpec(null);
		bgColor.setIndexed(64);
		flags |= 2;
	}
	
	public void reset()
	{
		// Pattern 99 with flags 0 is the empty state that matches compares against when its
		// argument is null.
		patternType = 99;
		fgColor = null;
		bgColor = null;
		gradient = null;
		flags = 0;
	}

	public void setPatternType(int patternType) {
		
		ensureEvaluated();
		
		this.patternType = patternType;
		setFlag(1, true);

		if (evalCache!=null) {
			// Example: setPatternType(17) stores 17, sets flag 1 and writes "gray125" to the
			// patternType attribute of this child.
			Element pattern = evalCache.getOrAddChild("patternFill", false);
			MutableString pt = null;
			// Codes 1 to 18 are written with the names evaluate reads; any other code, including
			// 99, is written as "none".
			switch (patternType) {
			case 1:
				pt = new MutableString("solid");
				break;
			case 2:
				pt = new MutableString("mediumGray");
				break;
			case 3:
				pt = new MutableString("darkGray");
				break;
			case 4:
				pt = new MutableString("lightGray");
				break;
			case 5:
				pt = new MutableString("darkHorizontal");
				break;
			case 6:
				pt = new MutableString("darkVertical");
				break;
			case 7:
				pt = new MutableString("darkDown");
				break;
			case 8:
				pt = new MutableString("darkUp");
				break;
			case 9:
				pt = new MutableString("darkGrid");
				break;
			case 10:
				pt = new MutableString("darkTrellis");
				break;
			case 11:
				pt = new MutableString("lightHorizontal");
				break;
			case 12:
				pt = new MutableString("lightVertical");
				break;
			case 13:
				pt = new MutableString("lightDown");
				break;
			case 14:
				pt = new MutableString("lightUp");
				break;
			case 15:
				pt = new MutableString("lightGrid");
				break;
			case 16:
				pt = new MutableString("lightTrellis");
				break;
			case 17:
				pt = new MutableString("gray125");
				break;
			case 18:
				pt = new MutableString("gray0625");
				break;
			default:
				pt = new MutableString("none");
				break;
			}
			pattern.setAttribute("patternType", pt);
		}
	}
	
	public void setFlag(int flag, boolean value)
	{
		// Clearing masks with ~flag; for example flags 7 with setFlag(2, false) gives 7 & ~2 = 5.
		if (value)
			this.flags |= flag;
		else
			this.flags = (char) (this.flags & ~flag);
	}

	/**************************************
	 * Determine whether this fill matches the given fill.
	 */
	public boolean matches(Fill2 srcFill)
	{
		// Starts false; only the gradient check below can make it true, and every later check can
		// only turn it back to false.
		boolean matching = false;
		boolean hasGradient = false;
		ColorSpec fillBgColor = null;
		ColorSpec fillFgColor = null;
		// A null srcFill is compared as pattern 99 with no colors and no gradient.
		int fillPatternType = 99;

		ensureEvaluated();
		
		if (srcFill != null)
		{
			fillPatternType = srcFill.getPatternType();
			fillBgColor = srcFill.getBgColor();
			fillFgColor = srcFill.getFgColor();
			// hasFlag does not call ensureEvaluated, so it is read after the getters on srcFill,
			// which do.
			hasGradient = srcFill.hasFlag(8);
		}

		// Neither fill having a gradient lets the comparison go on; both having one defers to
		// isSameAs; only one having one, or a null gradient field here, leaves the fills
		// unmatched.
		if (!hasFlag(8) && !hasGradient)
			matching = true;
		else if (hasFlag(8) && hasGradient && gradient != null)
			matching = gradient.isSameAs(srcFill.getGradient());

		if (matching && patternType != fillPatternType)
			matching = false;

		if (matching)
		{
			// Each color is compared from whichever side is non-null, and when both sides are null
			// that color counts as matching.
			if (fgColor != null)
			{
				if (!fgColor.equalsColor(fillFgColor))
					matching = false;
			}
			else if (fillFgColor != null)
			{
				if (!fillFgColor.equalsColor(fgColor))
					matching = false;
			}
		}

		if (matching)
		{
			if (bgColor != null)
			{
				if (!bgColor.equalsColor(fillBgColor))
					matching = false;
			}
			else if (fillBgColor != null)
			{
				if (!fillBgColor.equalsColor(bgColor))
					matching = false;
			}
		}

		return matching;
	}

	/**************************************
	 * Retrieve the pattern type.
	 */
	public int getPatternType()
	{
		ensureEvaluated();
		return patternType;
	}

	/**************************************
	 * Determine whether the object has the specified flag set.
	 */
	public boolean hasFlag(int flag)
	{
		// Example: flags 5 (pattern and foreground) gives true for hasFlag(4) and false for
		// hasFlag(2).
		return ((this.flags & flag) != 0);
	}

	/**************************************
	 * Retrieve the background color.
	 */
	public ColorSpec getBgColor()
	{
		ensureEvaluated();
		return bgColor;
	}

	/**************************************
	 * Retrieve the foreground color.
	 */
	public ColorSpec getFgColor()
	{
		ensureEvaluated();
		return fgColor;
	}

	public ColorSpec getOrCreateBgColor() {
		
		ensureEvaluated();
		
		// A new color gets a bgColor child under patternFill when evalCache exists and no element
		// otherwise; flag 2 is left unchanged.
		if (bgColor==null) {
			Element bgEl = null;
			if (evalCache!=null) {
				Element pattern = evalCache.getOrAddChild("patternFill", false);
				bgEl = pattern.addChild("bgColor", false);
			}
			
			bgColor = new ColorSpec(bgEl);
		}
		
		return bgColor;
	}
	
	public ColorSpec getOrCreateFgColor() {
		
		ensureEvaluated();
		
		// Same as the background case, but with an fgColor child; flag 4 is left unchanged.
		if (fgColor==null) {
			Element fgEl = null;
			if (evalCache!=null) {
				Element pattern = evalCache.getOrAddChild("patternFill", false);
				fgEl = pattern.addChild("fgColor", false);
			}
			
			fgColor = new ColorSpec(fgEl);
		}
		
		return fgColor;
	}

	/**************************************
	 * Retrieve the gradient fill.
	 */
	public GradientFill2 getGradient()
	{
		ensureEvaluated();
		return gradient;
	}
	
	@Override
	public void releaseEval() {
		// Only the three parts are released and cleared; patternType and flags keep their values.
		if (fgColor!=null) {
			fgColor.release();
			fgColor = null;
		}
		if (bgColor!=null) {
			bgColor.release();
			bgColor = null;
		}
		if (gradient!=null) {
			gradient.release();
			gradient = null;
		}
	}

	@Override
	public void evaluate()
	{
		// evalCache is used without a null check, so it must be set before evaluate runs.
		NodeList children = evalCache.getChildren();
		int count = ArchiveCodec.countItems(children);
		for(int i=0; i<count; i++)
		{
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			if (child.equalsName("gradientFill"))
			{
				// Children are read in order, so a later gradientFill or patternFill replaces what
				// an earlier one set.
				setFlag(8, true);
				gradient = new GradientFill2(child);
			}
			else if (child.equalsName("patternFill"))
			{
				// Get the pattern type
				MutableString att = child.getAttributeValue("patternType");
				if (ArchiveCodec.isEmptyString(att))
				{
					// A name that matches none of the branches below leaves patternType at its
					// previous value.
					patternType = 99;
					setFlag(1, false);
				}
				else
				{
					if (ArchiveCodec.equalsText(att, "none"))
						patternType = 0;
					else if (ArchiveCodec.equalsText(att, "solid"))
						patternType = 1;
					else if (ArchiveCodec.equalsText(att, "mediumGray"))
						patternType = 2;
					else if (ArchiveCodec.equalsText(att, "darkGray"))
						patternType = 3;
					else if (ArchiveCodec.equalsText(att, "lightGray"))
						patternType = 4;
					else if (ArchiveCodec.equalsText(att, "darkHorizontal"))
						patternType = 5;
					else if (ArchiveCodec.equalsText(att, "darkVertical"))
						patternType = 6;
					else if (ArchiveCodec.equalsText(att, "darkDown"))
						patternType = 7;
					else if (ArchiveCodec.equalsText(att, "darkUp"))
						patternType = 8;
					else if (ArchiveCodec.equalsText(att, "darkGrid"))
						patternType = 9;
					else if (ArchiveCodec.equalsText(att, "darkTrellis"))
						patternType = 10;
					else if (ArchiveCodec.equalsText(att, "lightHorizontal"))
						patternType = 11;
					else if (ArchiveCodec.equalsText(att, "lightVertical"))
						patternType = 12;
					else if (ArchiveCodec.equalsText(att, "lightDown"))
						patternType = 13;
					else if (ArchiveCodec.equalsText(att, "lightUp"))
						patternType = 14;
					else if (ArchiveCodec.equalsText(att, "lightGrid"))
						patternType = 15;
					else if (ArchiveCodec.equalsText(att, "lightTrellis"))
						patternType = 16;
					else if (ArchiveCodec.equalsText(att, "gray125"))
						patternType = 17;
					else if (ArchiveCodec.equalsText(att, "gray0625"))
						patternType = 18;
				}

				if (att!=null)
					att.release();

				// Flag 1 follows whether a pattern is given, so "none" (0) and a missing type (99)
				// clear it and every other code sets it.
				setFlag(1, patternType != 0 && patternType != 99);

				// Example: a patternFill with patternType "solid" and one fgColor child gives code
				// 1 and flags 1|4 = 5.
				NodeList children2 = child.getChildren();
				int count2 = ArchiveCodec.countItems(children2);
				for(int k=0; k<count2; k++)
				{
					Element child2 = (Element) ArchiveCodec.itemAt2(children2, k);
					if (child2.equalsName("fgColor"))
					{
						setFlag(4, true);
						fgColor = new ColorSpec(child2);
					}
					else if (child2.equalsName("bgColor"))
					{
						setFlag(2, true);
						bgColor = new ColorSpec(child2);
					}
				}
			}
		}
	}
}
