/*
 * Holds a paragraph's formatting: alignment, indents, spacing, direction, a line spacing rule and
 * a list of tab stops kept in ascending position order. addTab keeps that order, so findTabAfter
 * and getLastTabPosition can scan the list linearly. All three skip bar stops, which have type 4.
 * Static helpers map text-alignment and frame-position enums onto the four Alignment values.
 */
package com.valroro.layout;

import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.formula.LayoutEnums;
import com.valroro.o2.formula.SeriesPoint;
import com.valroro.o2.formula.TextEnums;

import java.util.ArrayList;

public class ParagraphFormat {

	/**
	 * Sorted by position, ascending; add entries only through addTab so that order holds.
	 */
	public ArrayList<TabStop> tabStops = new ArrayList<TabStop>();

	public Alignment alignment =  Alignment._ta_left;

	public boolean justifyLastLine;

	public float leftIndent;

	public float firstLineIndent;

	public float rightIndent;

	/**
	 * Created by the first setLineSpacing call and then changed in place.
	 */
	public ItemMoveTimer lineSpacingRule;

	public float spacing;

	public boolean rightToLeft;

	/** Spacing between a bordered paragraph and its border, in points. */
	public float borderInset;

	public Range range;

	public void addTabFromSpec(SeriesPoint ep, boolean excludeDuplicates)
	{
		// The spec's value is in inches; stops are stored in points.
		float position = GraphicsUtils.inchesToPointsF((float) ep.getValue());
		addTab(new TabStop(ep.getHorizontalAlign(), position, ep.getLabelPosition()), excludeDuplicates);
	}

	public float getLastTabPosition()
	{
		// returns the greatest tab stop offset in points
		float tabStop = 0;

		int count = tabStops.size();
		// Walking backward means the first non-bar stop found is the greatest; with none,
		// including an empty list, 0 is returned.
		while(count > 0)
		{
			--count;

			TabStop t = tabStops.get(count);

			if (t.type != 4)
			{
				// don't count vertical bars
				tabStop = t.position;
				break;
			}
		}

		return tabStop;
	}

	/**
	 * Returns the position of the next non-bar stop strictly after pointsX, or pointsX itself when
	 * there is none.
	 */
	public float snapToTab(float pointsX)
	{
		TabStop t= findTabAfter(pointsX);
		return t != null ? t.position : pointsX;
	}

	/**
	 * Position of the next tab stop after pointsX (see snapToTab).
	 */
	public float nextTabPosition(float pointsX)
	{
		return snapToTab(pointsX);
	}

	public TabStop findTabAfter(float pointsX)
	{
		// The 0.001 nudge means a stop exactly at pointsX does not count: at 72, with stops at 72
		// and 144, the result is 144.
		pointsX += 0.001f;

		int	j, count = tabStops.size();
		TabStop t = null;

		for (j=0; j<count; j++)
		{
			TabStop tab = tabStops.get(j);
			if (tab.position > pointsX && tab.type != 4)
			{
				t = tab;
				break;
			}
		}

		return t;
	}

	/**
	 * Walks from the end and inserts newTab after the last stop with a smaller position, or at the
	 * front if there is none; a stop at an equal position goes before newTab. With
	 * excludeDuplicates, a non-bar stop met on the way whose position rounds to the same whole
	 * point blocks insertion, so 71.6 is dropped next to 72.4.
	 */
	public void addTab(TabStop newTab, boolean excludeDuplicates)
	{
		float	ourPosition = newTab.position;
		boolean	notInserted = true;

		for (int i = tabStops.size()-1; i>=0; --i)
		{
			TabStop	t = tabStops.get(i);

			if (excludeDuplicates && t.type != 4 && Math.round(ourPosition) == Math.round(t.position))
			{
				notInserted = false;
				break;
			}

			if (ourPosition > t.position)
			{
				tabStops.add(i+1, newTab);
				notInserted = false;
				break;
			}
		}

		if (notInserted)
			tabStops.add(0, newTab);
	}

	/**
	 * Distributed and justified both become justified; any other value falls back to left.
	 */
	public static Alignment fromTextAlign(TextEnums.ParagraphAlignmentType alignment)
	{
		switch (alignment)
			{
				case _ta_left:
					return Alignment._ta_left;
				case _ta_center:
					return Alignment._ta_center;
				case _ta_right:
					return Alignment._ta_right;
				case _ta_distributed:
				case _ta_justified:
					return Alignment._ta_justified;

			}

		return Alignment._ta_left;
	}

	/**
	 * An existing rule is updated in place, so every holder of lineSpacingRule sees the change.
	 */
	public void setLineSpacing(LineSpacingRule rule, float amount, boolean proportional)
	{
		if (lineSpacingRule == null)
		{
			lineSpacingRule = new ItemMoveTimer(rule, amount, proportional);
		}
		else
		{
			lineSpacingRule.type = rule;
			lineSpacingRule.amount = amount;
			lineSpacingRule.proportional = proportional;
		}
	}

	public static Alignment fromHorzPosition(LayoutEnums.HorzPosition pos)
	{
		switch (pos)
			{
				case _dtp_horz_position_right:
					return Alignment._ta_right;

				// Inside and outside both resolve to left.
				case _dtp_horz_position_inside:
					return Alignment._ta_left;

				case _dtp_horz_position_outside:
					return Alignment._ta_left;

				case _dtp_horz_position_center:
					return Alignment._ta_center;

				default:
					return Alignment._ta_left;
			}
	}

	/**
	 * The alignment a frame's horizontal position (w:framePr/@w:xAlign) gives its paragraph;
	 * mapped as fromHorzPosition does, none gives left.
	 */
	public static Alignment alignmentFor(LayoutEnums.HorzPositionAlign pos)
	{
		switch (pos)
			{
				case _dtp_horz_position_right:
					return Alignment._ta_right;

				case _dtp_horz_position_center:
					return Alignment._ta_center;

				default:
					return Alignment._ta_left;
			}
	}

	public enum Alignment
	{
		_ta_left,
		_ta_center,
		_ta_right,
		_ta_justified
	}

}
