/*
 * Describes one run of a paragraph: a slice of a shared string given by start and length, with its
 * style, measured advance, vertical edges, bidi data and a break flag. When the style carries a
 * run delegate, getAdvance and the edge getters return the delegate's values instead of the stored
 * fields. Single-character tests classify a run as tab, whitespace, line break or printable.
 */
package com.valroro.layout;

public class TextRun
{
	/**
	 * Written directly by splitRun, distributeJustification and applyTabStop.
	 */
	public float	advance;
	private float	leftEdge, rightEdge;

	public final String text;

	public int start;					//unit span for this run
	public int length;

	public boolean 	breakAfter;			//ends with a breaking character; can break after this run

	public byte		flags = 0;

	public 	boolean		reversed;		// end leg of a run in RTL mode
	public	int			bidiLevel;
	public 	float		adjustment;		//extra space added by justification
	public boolean tab;

	public TextStyle span;

	public TextRun(int start, int length, String text, boolean breakAfter, TextStyle span, boolean reversed, int bidiLevel)
	{
		this.start = start;
		this.length = length;
		this.text = text;
		this.breakAfter = breakAfter;
		this.span = span;
		// A run is a tab only when it is exactly one tab character.
		if (this.length == 1 && this.text.charAt(start) == '\t')
			this.tab = true;
		this.reversed = reversed;
		this.bidiLevel = bidiLevel;
	}

	public TextRun copy() {
		// The style goes through span.copy; tab, flags, edges and advance are set afterwards
		// because the constructor does not take them.
		TextRun run = new TextRun(start, length, text, breakAfter, span.copy(), reversed, bidiLevel);
		run.tab = tab;
		run.flags = flags;
		run.leftEdge = leftEdge;
		run.rightEdge = rightEdge;
		run.advance = advance;
		return run;
	}

	public void setLeftEdge(float leftEdge) {
		this.leftEdge = leftEdge;
	}

	public float getWidth() {
		return getRightEdge() - getLeftEdge();
	}

	public void setRightEdge(float rightEdge) {
		this.rightEdge = rightEdge;
	}

	public float getAdvance() {
		float a = this.advance;
		if (span.runDelegate != null)
			a = span.runDelegate.getAdvance();

		return a;
	}

	public void setAdvance(float advance) {
		this.advance = advance;
	}

	public float getLeftEdge() {
		float f = leftEdge;
		if (span.runDelegate != null)
			f = span.runDelegate.getLeftEdge();
		return f;
	}

	/** A run with a delegate takes its metrics from the delegate, not from its font. */
	public boolean hasOwnMetrics() {
		return span.runDelegate != null;
	}

	/** The descent is kept as the right edge. */
	public float getDescent() {
		return getRightEdge();
	}

	/** Descent minus ascent (the left edge). */
	public float getHeight() {
		return getRightEdge() - getLeftEdge();
	}

	public float getRightEdge() {
		float f = rightEdge;
		if (span.runDelegate != null)
			f = span.runDelegate.getRightEdge();
		return f;
	}

	public Range getRange() {
		return Range.of(start, length);
	}


	public boolean isBreakAfter() {
		return breakAfter;
	}

	public boolean isWhitespace() {
		boolean whitespace = false;
		if (length == 1)
		{
			char c = this.text.charAt(this.start);
			// Any single character up to space (32), which includes tab and carriage return, or
			// U+2028 counts as whitespace; longer runs never do.
			whitespace = (c <= 32 || c == 0x2028);
		}

		return whitespace;
	}

	public boolean isLineBreak()
	{
		boolean cr = length==1 && text.charAt(start)=='\r';
		// Only a lone carriage return or U+2028 ends a line; fillLine stops filling there.
		return cr || (length==1 && text.charAt(start)==0x2028);
	}

	public boolean isBreakable() {
		RunDelegate delegate = span.runDelegate;
		return delegate != null ? delegate.isBreakable() : true;
	}

	public boolean isCarriageReturn() {
		return length==1 && text.charAt(start)=='\r';
	}

	public boolean isPrintable()
	{
		if (length == 1)
		{
			char c = this.text.charAt(this.start);
			// Lone control characters below 32 and U+2028 are not printable, but a lone space is;
			// runs longer than one character always are.
			if (c < 32 || c == 0x2028)
				return false;
		}
		return true;
	}

	public final boolean isReversed()
	{
		return reversed;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}
}
