/*
 * Builds one line of a paragraph from a caller's list of TextRun objects and maps between
 * character indices and horizontal offsets on that line. fillLine takes runs from a start index
 * until the frame width is used up, applying tab stops and splitting an overlong run. It then
 * totals contentWidth and range and gathers the vertical extents minX and maxX, which
 * applyLineSpacing adjusts and which set frame.bottom. layout must follow: syncChildren gives
 * child lines shared extents, alignLine shifts frame.left or spreads justification, and
 * reorderRuns reverses run order on right-to-left lines. getOffsetForIndex and getIndexAt walk
 * runs in their stored order, summing advances.
 */
package com.valroro.layout;

import android.graphics.PointF;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.formula.TextEnums;
import com.valroro.wordprocessor.TabRunDelegate;

import java.util.ArrayList;

public class ParagraphLayout {

    /**
     * fillLine bounds the line by its width and sets its bottom; alignLine moves its left edge.
     */
    public BoundedRect	 frame;

	/**
	 * Starts as (-1, 0); fillLine sets start to the first run's start and length to the sum of the
	 * run lengths.
	 */
	public Range	range;

	/**
	 * These hold the line's vertical extents, read back by getAscent and getDescent, and both
	 * start at 0; getWidth returns their difference.
	 */
	public float		minX;
	public float		maxX;

	// total dimensions of the laid out paragraph
	public float		contentWidth;

    /**
     * Created lazily by addChild and read by syncChildren.
     */
    private ArrayList<ParagraphLayout> children;

	public ArrayList<TextRun> runs;

	/**
	 * When set, offsets count from the right edge and reorderRuns reverses the run order.
	 */
	public boolean rtl;

	public boolean child;

	public ParagraphLayout(BoundedRect frame)
	{
		this.range = new Range(-1, 0);
		this.runs = new ArrayList<TextRun>();
		this.frame = frame;
	}

	/**
	 * A position at the run's start gives 0, or the full advance on a right-to-left line for a run
	 * that is not reversed. Its end gives the full advance, and anything in between is measured
	 * from the run's start with the run's style applied. A reversed run mirrors the result, so
	 * with an advance of 40 a measured 10 becomes 30.
	 */
	private float measureOffset(int index, TextRun run, float advance)
	{

		float offset=0;

		if (index == run.start)
		{
			if (rtl && !run.reversed)
			{
				offset = advance;
			}
		}
		else if (index == run.start + run.length)
		{
			offset = advance;
		}
		else
		{
			TextRenderer	renderer = GraphicsUtils.getHelper();
			renderer.applyRun(run.span, run.span.fontSize);
			offset = renderer.measureText(run.text, run.start, index);
		}

		if (run.reversed)
			offset = advance - offset;

		return offset;
	}

	/**
	 * Measures prefixes one character longer each step and stops once the offset is at or before
	 * the midpoint between the previous and the current prefix width. For example, offset 17
	 * against prefix widths 10 and 22 passes both midpoints, 5 and 16, so start+2 is returned.
	 * Reversed runs mirror the offset first.
	 */
	private static int charIndexAt(float offset, TextRun run)
	{
		TextRenderer	renderer = GraphicsUtils.getHelper();
		renderer.applyRun(run.span, run.span.fontSize);

		int		count = run.start + run.length;
		int		k = run.start;
		float	curOffset = 0;

		if (run.reversed)
			offset = run.getAdvance() - offset;

		for (k = run.start; k < count; k++)
		{
			float newOffset = renderer.measureText(run.text, run.start, k+1);
			if (offset <= (curOffset+newOffset)/2)
				break;
			curOffset = newOffset;
		}

		return k;
	}

	public float getOffsetForIndex(int index)
	{
		// An index before range.start gives the leading edge: 0, or contentWidth on a
		// right-to-left line. Otherwise the opposite end is the default, used when no run contains
		// the index.
		float offset= rtl ? getContentWidth() : 0;

		if (index >= range.start)
		{
			offset = rtl ? 0 : getContentWidth();

			boolean			reverse = rtl;

			// Pass 1 tries runs whose reversed flag equals rtl and pass 2 tries the others, so on
			// a boundary shared by two runs the line's own direction wins. position still sums
			// every preceding run, and breaking passes exits both loops.
			passes:
			for(int skip=1; skip<=2; skip++, reverse = !reverse)
			{
				int count = runs.size();
				float position = 0;

				for(int j=0; j<count; j++)
				{
					TextRun	run = runs.get(j);
					float	myWidth = run.getAdvance();
					if (reverse == run.reversed && index >= run.start && index <= run.start + run.length)
					{
						offset = position + measureOffset(index, run, myWidth);
						break passes;
					}
					position += myWidth;
				}
			}
		}

		return offset;
	}

	/**
	 * x below 0 maps to the leading end of range and x past all runs to the trailing end;
	 * otherwise the run under x is found by summing advances, and charIndexAt resolves x measured
	 * from that run's left.
	 */
	public int getIndexAt(PointF point)
	{
		int 	index = -1;
		float	x = point.x;

		if (x < 0)
		{
			index = rtl ? range.start+range.length : range.start;
		}
		else
		{
			index = rtl ? range.start : range.start + range.length;
			int count = runs.size();
			float position = 0;

			for(int j=0; j<count; j++)
			{
				TextRun	run = runs.get(j);
				float	myWidth = run.getAdvance();
				float	newPos = position + myWidth;

				if (x < newPos)
				{
					index = charIndexAt(x - position, run);
					break;
				}
				position = newPos;
			}
		}

		return index;
	}

	/**
	 * Appends runs to this.runs and returns how many the line holds. Whitespace is accepted even
	 * when it overflows. On overflow the line is cut back to the last run with breakAfter set. If
	 * there is none and forcePartial is set, a delegate run is added only when the line is empty
	 * and filling continues, while a text run is split and its head is inserted into the caller's
	 * list.
	 */
	public int fillLine(ArrayList<TextRun> runs, int runStart, ParagraphFormat format, TextFlow layout, boolean forcePartial)
	{
		float	maxContentWidth = frame.width();
		int 	count = runs.size();

		int		completeRuns = 0;

        int runIndex = runStart;
		while(runIndex < count)
		{
			TextRun run = runs.get(runIndex);

			if (run.tab)
			{
				// if this is a tab, then we apply it here
				float edge = frame.right - maxContentWidth - layout.bounds.left;

				// applyTabStop returns true when no stop applies, and the line ends before the tab
				// is added.
				if (applyTabStop(runs, runIndex, format, edge, maxContentWidth))
					break;
			}

			float	advance = run.getAdvance();
			// The 0.001 tolerance keeps float rounding from rejecting a run that exactly fills the
			// remaining space.
			if (advance <= 0.001f + maxContentWidth || run.isWhitespace())
			{
				// fits into the line, or needs to fit (whitespace doesn't break lines)

				this.runs.add(run);
				// This can go negative after overflowing whitespace, which makes every later
				// non-whitespace run overflow.
				maxContentWidth -= advance;

				if (run.isBreakAfter())
				{
					// treat this word/whitespace as part of the "complete" span
					completeRuns = this.runs.size();

					if (run.isLineBreak())
						break;
				}
			}
			else
			{
				if (completeRuns > 0 || !forcePartial)
				{
					// "complete runs" contains at least one piece of content, so we'll
					// simply chop off content beyond this index
					while(this.runs.size() > completeRuns)
						this.runs.remove(this.runs.size()-1);

					break;
				}
				else if (run.span.runDelegate != null)
				{
					if (this.runs.size() == 0)
						this.runs.add(run);

					completeRuns = this.runs.size();
				}
				else
				{
					// try to split this run so that its first part fits into maxContentWidth
					TextRun splitRun = splitRun(run, maxContentWidth, this.runs.size() == 0);

					if (splitRun != null)
					{
						// splitRun cut run down to its remainder in place, so the new head goes
						// before it in the caller's list.
						if (splitRun != run)
						{
							// interleave it into the input array
							runs.add(runIndex, splitRun);
						}
						this.runs.add(splitRun);
					}

					break;
				}
			}

			runIndex++;
		}

		contentWidth = 0;

		// These start at 0, skip delegate runs, and feed applyLineSpacing.
		float	minContentX = 0;
		float	maxContentX = 0;

		// stays set while every run so far carries a non-breakable delegate
		int		uncommittedBreaks = 1;

		count = this.runs.size();

		if (count > 0)
		{
			range.start = this.runs.get(0).start;
			range.length = 0;

			for (int i = 0; i < count; ++i)
			{
				TextRun run = this.runs.get(i);
				RunDelegate delegate = run.span.runDelegate;

				contentWidth += run.getAdvance();
				range.length += run.length;

				// A line-break run adds extents only while no breakable run has been seen, so a
				// line holding just a break still gets a height.
				if (uncommittedBreaks > 0 || !run.isLineBreak())
				{
					minX = GraphicsUtils.minFloat(minX, run.getLeftEdge());
					maxX = GraphicsUtils.maxFloat(maxX, run.getRightEdge());

					if (delegate == null)
					{
						minContentX = GraphicsUtils.minFloat(minContentX, run.getLeftEdge());
						maxContentX = GraphicsUtils.maxFloat(maxContentX, run.getRightEdge());
					}
				}

				if (delegate == null || delegate.isBreakable())
				{
					uncommittedBreaks = 0;
				}
			}
		}

		// The line spacing must adjust minX and maxX before the height is taken from them.
		applyLineSpacing(format, minContentX, maxContentX);

		// getWidth is maxX - minX, the vertical extent, so the bottom sits that far below the top.
		frame.bottom = frame.top + getWidth();

		return count;
	}

	/**
	 * Finds the longest prefix, measured one more character at a time, whose width stays within
	 * maxWidth. If one exists, a copy holding it is returned and run is cut to the remainder, with
	 * its advance remeasured. With forcePartial at least one character is taken even if it
	 * overflows. The result is null when nothing fits without forcePartial, and run unchanged when
	 * it has one character or every shorter prefix fits.
	 */
	TextRun splitRun(TextRun run, float maxWidth, boolean forcePartial)
	{
		TextRenderer renderer = GraphicsUtils.getHelper();
		renderer.applyRun(run.span, run.span.fontSize);
		int rangeStart = run.start;
		int rangeLength = run.length;

		float		lastWidth = 0;
		float		width;
		int			lastBreak = forcePartial ? 1 : 0;

		int index = 1;

		while(index < rangeLength)
		{
			width = renderer.measureText(run.text, rangeStart, rangeStart + index);

			if (width > maxWidth)
			{
				if (lastBreak > 0)
				{
					// the part that fits becomes a new run, the rest stays in the original one
					TextRun newRun = run.copy();
					newRun.length = lastBreak;
					// At index 1 lastWidth is still 0, so a forced single character takes its own
					// measured width.
					newRun.advance = (index != 1 ? lastWidth : width);
					// The head no longer ends at a break point; the remainder keeps the original
					// breakAfter.
					newRun.breakAfter = false;

					run.start = rangeStart + lastBreak;
					run.length = rangeLength - lastBreak;
					run.advance = renderer.measureText(run.text, run.start, run.start + run.length);

					run = newRun;
				}
				else
				{
					run = null;
				}
				break;
			}

			lastWidth = width;
			lastBreak = index;
			++index;
		}

		return run;
	}

	public void addChild(ParagraphLayout child)
	{
		if (children == null)
			children = new ArrayList<ParagraphLayout>();

		children.add(child);
		child.child = true;
	}

	/**
	 * Widens this line's minX/maxX to cover every child, then copies the result to each child, so
	 * parent and children share one pair of extents.
	 */
	private void syncChildren() {
		ArrayList<ParagraphLayout> childs = children;

		if (childs != null)
		{
			int	j, count = childs.size();

			if (count > 0)
			{
				for (j = 0; j < count; j++)
				{
					ParagraphLayout child = childs.get(j);
					minX = GraphicsUtils.minFloat(minX, child.minX);
					maxX = GraphicsUtils.maxFloat(maxX, child.maxX);
				}

				for (j = 0; j < count; j++)
				{
					ParagraphLayout child = childs.get(j);
					child.minX = minX;
					child.maxX = maxX;
				}
			}
		}
	}

	public final boolean isRtl()
	{
		return rtl;
	}

	public float getContentWidth()
	{
		return contentWidth;
	}

	void alignLine(ParagraphFormat format, boolean lastLine)
	{
		// remaining is the unused frame width: right alignment shifts frame.left by all of it and
		// center by half. Justified lines other than the last widen runs instead, and a last line
		// moves right only when justifyLastLine is set.
		float remaining = frame.width() - contentWidth;

		if (format != null)
		{
			switch(format.alignment)
				{
					default:
						// fall-through
					case _ta_left:
						break;
					case _ta_right:
						frame.left += remaining;
						break;
					case _ta_center:
						frame.left += remaining / 2;
						break;
					case _ta_justified:
						if (!lastLine)
							distributeJustification(remaining);
						else if (format.justifyLastLine)
							frame.left += remaining;
						break;
				}
		}
	}

	/**
	 * Counts breakAfter runs other than the last one and adds an equal share of remaining to each,
	 * updating advance, adjustment and contentWidth. For example, 12 points over three such runs
	 * adds 4 to each.
	 */
	private void distributeJustification(float remaining)
	{
		int count = runs.size();
		int appendedSpaces = 0;

		for (int i=0; i<count-1; ++i)
		{
			TextRun run = runs.get(i);

			// identify appropriate places to decorate with the elongation
			if (run.breakAfter)
				appendedSpaces++;
		}

		float single_adjustment = remaining / appendedSpaces;

		for (int i=0; i<count-1; ++i)
		{
			TextRun run = runs.get(i);
			if (run.breakAfter)
			{
				run.adjustment = single_adjustment;
				run.advance += single_adjustment;
				contentWidth += single_adjustment;
			}
		}
	}

	private static void reverseRuns(ArrayList<TextRun> runs, int start, int end)
	{

		for (int i=start, j=end; i<j; ++i, --j)
		{
			TextRun r = runs.get(i);
			runs.set(i, runs.get(j));
			runs.set(j, r);
		}
	}

	/**
	 * Sets the advance of the tab run at index so that following text meets a stop, returning true
	 * when no stop applies. A tab carrying a TabRunDelegate builds its stop from that spec;
	 * otherwise the first format stop after originX is used. The advance is the distance to the
	 * stop, capped at maxWidth.
	 */
	private boolean applyTabStop(ArrayList<TextRun> runs, int index, ParagraphFormat format,
			float originX, float maxWidth)
	{
		TextRun tab = runs.get(index);

		TabStop	myStop = null;

		if (tab.span.runDelegate instanceof TabRunDelegate)
		{
			TabRunDelegate delegate = (TabRunDelegate) tab.span.runDelegate;
			myStop = createTabStop(delegate.getTabStop(), originX, maxWidth);

			// Cleared so getAdvance and the edge getters stop deferring to the delegate and return
			// the stored advance set below.
			tab.span.runDelegate = null;
		}
		else
		{
			if (format != null)
				myStop = format.findTabAfter(originX);
		}

		if (myStop != null)
		{
			// advance up to the stop; for non-left stops pull back by the width
			// of the text that follows, up to the next tab
			tab.advance = GraphicsUtils.minFloat(myStop.position - originX, maxWidth);
			tab.flags = myStop.leader;

			// Sums the advances of the following runs until a line break, a tab, or the remaining
			// width runs out. A right stop pulls back by the whole sum, a center stop (type 1) by
			// half, and a decimal stop also counts the text before the first '.'. For example, a
			// stop 50 away with 20 of text after it gives 30 for right and 40 for center, never
			// below 0.
			if (myStop.type != 0)
			{
				float tabAnchor = 0;
				int count = runs.size();

				for (int k = index + 1; k < count; ++k)
				{
					TextRun r = runs.get(k);
					if (r.isLineBreak())
						break;

					float w = r.getAdvance();
					if (myStop.type == 3)
					{
						// decimal -- anchor to the first DECIMAL SEPARATOR	 we find
						int j = 0;
						while(j < r.length)
							if (r.text.charAt(r.start + j) == '.')
								break;
							else
								j++;

						if (j < r.length)
						{
							TextRenderer renderer = GraphicsUtils.getHelper();
							renderer.applyRun(r.span, r.span.fontSize);

							tabAnchor += renderer.measureText(r.text, r.start, r.start + j);

							break;
						}
					}

					maxWidth -= w;

					if (maxWidth < 0 || r.tab)
						break;
					else
						tabAnchor += w;
				}

				if (myStop.type == 1)
					tabAnchor /= 2;
				tab.advance = GraphicsUtils.maxFloat(tab.advance - tabAnchor, 0);
			}
		}

		return myStop == null;
	}

	/**
	 * Left and other types sit at rangeStart, right at rangeStart + rangeLength, and center at the
	 * smaller of rangeStart and (rangeStart + rangeLength)/2; for start 10 and length 100, right
	 * gives 110.
	 */
	private TabStop createTabStop(com.valroro.wordprocessor.TabStop tabSpec,
			float rangeStart, float rangeLength)
	{
		TextEnums.TabStopType tabType = tabSpec.getAlignment();

		float pos = rangeStart;

		switch (tabType)
			{
				case _tst_center:
					pos = Math.min(pos, (pos + rangeLength) / 2);
					break;

				case _tst_right:
					pos += rangeLength;
					break;

				default:
					break;
			}

		return new TabStop(tabType, pos, tabSpec.getLeader());
	}

	/**
	 * On right-to-left lines, each maximal group of consecutive non-reversed runs at one bidiLevel
	 * is reversed, then the whole list is reversed, so such groups keep their inner order. For
	 * example, [A, B, R] with A and B non-reversed becomes [B, A, R] and then [R, A, B].
	 */
	private void reorderRuns()
	{
		if (rtl)
		{
			int end = runs.size();
			int index = 0;
			int j;

			while(index < end)
			{
				TextRun	run = runs.get(index);

				if (!run.reversed)
				{
					j = index;

					while((j+1) < end)
					{
						TextRun	run2 = runs.get(j+1);
						if (run2.reversed || run.bidiLevel != run2.bidiLevel)
							break;
						++j;
					}

					reverseRuns(runs, index, j);
					index = j;
				}
				++index;
			}

			reverseRuns(runs, 0, end-1);
		}
	}

	/**
	 * Adjusts minX/maxX using the non-delegate content extents. A multiplier at or above 1 that is
	 * not proportional adds (amount-1) times the content height below; otherwise both extents grow
	 * by amount-1 times their content values. Exactly scales the content span to amount: 24 with
	 * content -12..4 gives f=1.5 and -18..6. With no content the whole amount goes above. At least
	 * adds space above only when the height is under amount.
	 */
	private void applyLineSpacing(ParagraphFormat format, float minLineX, float maxLineX)
	{
		ItemMoveTimer lineSpacing = (format != null) ? format.lineSpacingRule : null;

		if (lineSpacing != null)
		{
			float w = maxLineX - minLineX;
			float lw = getWidth();

			switch(lineSpacing.type)
				{
					case _multiplier:
						{
							float mul = lineSpacing.amount - 1;

							if (!(lineSpacing.amount >= 1 && !lineSpacing.proportional))
							{
								minX += minLineX * mul;
								maxX += maxLineX * mul;
							}
							else
							{
								maxX += w * mul;
							}
						}

						break;

					case _exactly:
						if (w != 0)
						{
							float f = lineSpacing.amount / w;
							minX = f * minLineX;
							maxX = f * maxLineX;
						}
						else
						{
							minX = -lineSpacing.amount;
							maxX = 0;
						}

						break;

					case _at_least:
						if (lw < lineSpacing.amount)
							minX -= lineSpacing.amount - lw;
						break;

					default:
						break;
				}
		}
	}

	public final ArrayList<TextRun> getRuns()
	{
		return runs;
	}

	/**
	 * Call after fillLine, whose contentWidth and runs alignLine and reorderRuns rely on.
	 */
	public void layout(ParagraphFormat format, boolean lastLine)
	{
		syncChildren();
		alignLine(format, lastLine);
		reorderRuns();
	}

	public float getWidth() {
		return maxX - minX;
	}

	public float getMinX() {
		return minX;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getTop() {
		return frame.top;
	}

	public float getLeft() {
		return frame.left;
	}

	public Range getRange() {
		return range;
	}

	public boolean isChild() {
		return child;
	}

	/**
	 * Walks from the end so that a chain of mergeable runs collapses into one. A pair merges when
	 * both runs are printable, their spans diff to 0 and they share a bidiLevel. The earlier run
	 * is replaced by a copy before lengths and advances are added, leaving that run object itself
	 * unchanged.
	 */
	public void mergeAdjacentRuns() {
		int i, j = runs.size();
		for (i = j - 1; i > 0; i--)
		{
			TextRun prevRun = runs.get(i);
			TextRun r = runs.get(i-1);
			if (prevRun.isPrintable() && r.isPrintable() && prevRun.span.diff(r.span)==0 && prevRun.bidiLevel == r.bidiLevel)
			{
				TextRun newRun = r.copy();
				runs.set(i-1, newRun);

				newRun.length += prevRun.length;
				newRun.advance += prevRun.advance;

				runs.remove(i);
			}
		}
	}

	public float getHeight() {
		return frame.height();
	}

	/** The line's extent above the baseline: minX holds the smallest (negative) run ascent. */
	public float getAscent() {
		return minX;
	}

	/** The line's extent below the baseline: maxX holds the largest run descent. */
	public float getDescent() {
		return maxX;
	}

	public float getBottom() {
		return frame.bottom;
	}

	public BoundedRect getBounds() {
		return frame;
	}

	/**
	 * Character index at a point (see getIndexAt).
	 */
	public int getOffsetAt(PointF point) {
		return getIndexAt(point);
	}

	/**
	 * X offset of a character index (see getOffsetForIndex).
	 */
	public float getOffsetX(int index) {
		return getOffsetForIndex(index);
	}

	public BoundedRect getFrame() {
		return frame;
	}
}
