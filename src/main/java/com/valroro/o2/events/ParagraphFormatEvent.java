package com.valroro.o2.events;

import com.valroro.eventbus.Event;
import com.valroro.notes.NotesScrollView;
import com.valroro.o2.formula.TextEnums;
import com.valroro.wordprocessor.CoreTextScrollView;

/**
 * Paragraph format properties such as alignment and indents.
 */
public class ParagraphFormatEvent extends Event<EventAction>
{
	/**
	 * All properties are boxed and may be null. toString prints only the non-null ones among those
	 * it lists.
	 */
	public final TextEnums.ParagraphAlignmentType alignment;
	public final Boolean bullets;
	public final Boolean numbers;
	public final Boolean indentLeft;
	public final Boolean indentRight;
	public final Float lineSpacing;
	public final Boolean keepWithNext;
	public final Float spaceBefore;
	public final Float spaceAfter;
	public final Integer columnCount;
	public final Boolean rtl;
	public final Boolean keepLines;

	/**
	 * The names the views read: the indent arguments step the indent (increase, decrease), the
	 * seventh argument tells whether lineSpacing is a multiplier (otherwise points).
	 */
	public final Boolean bulleted;
	public final Boolean numbered;
	public final Boolean increaseIndent;
	public final Boolean indentIncrease;
	public final Boolean decreaseIndent;
	public final Boolean indentDecrease;
	public final Boolean lineSpacingIsMultiplier;
	public final Boolean rightToLeft;

	/** False when the event only reports the state of the text the user moved into. */
	public boolean userInitiated = true;

	/**
	 * Defaults to true. The field is public, so it can change directly as well as through the
	 * methods below.
	 */
	public boolean scrollable = true;

	/**
	 * Scope of the change: null leaves it to the text view, otherwise whether it applies to the
	 * selected shape's text only. The word processor reads shapeText, the presentation view
	 * selectionOnly.
	 */
	public Boolean shapeText = null;
	public Boolean selectionOnly = null;

public ParagraphFormatEvent(EventAction action, TextEnums.ParagraphAlignmentType alignment,
    Boolean bullets, Boolean numbers, Boolean indentLeft, Boolean indentRight,
    Float lineSpacing, Boolean keepWithNext, Float spaceBefore, Float spaceAfter,
    Integer columnCount, Boolean rtl, Boolean keepLines)
{
  super(action);
  this.alignment = alignment;
  this.bullets = bullets;
  this.numbers = numbers;
  this.indentLeft = indentLeft;
  this.indentRight = indentRight;
  this.lineSpacing = lineSpacing;
  this.keepWithNext = keepWithNext;
  this.spaceBefore = spaceBefore;
  this.spaceAfter = spaceAfter;
  this.columnCount = columnCount;
  this.rtl = rtl;
  this.keepLines= keepLines;
  this.bulleted = bullets;
  this.numbered = numbers;
  this.increaseIndent = indentLeft;
  this.indentIncrease = indentLeft;
  this.decreaseIndent = indentRight;
  this.indentDecrease = indentRight;
  this.lineSpacingIsMultiplier = keepWithNext;
  this.rightToLeft = rtl;
}

  public ParagraphFormatEvent setUserInitiated(boolean userInitiated)
  {
    this.userInitiated = userInitiated;
    return this;
  }

  /** The event's text view: as updateScrollable. */
  public ParagraphFormatEvent setSourceView(CoreTextScrollView scrollView)
  {
    return updateScrollable(scrollView);
  }

  public ParagraphFormatEvent forTextView(CoreTextScrollView scrollView)
  {
    return updateScrollable(scrollView);
  }

  /**
   * Matches NotesScrollView and its subclasses. A null scrollView is not a notes view.
   */
  private static boolean isNotesView(CoreTextScrollView scrollView)
  {
    return scrollView instanceof NotesScrollView;
  }
  
  /**
   * Makes the event scrollable unless it happens on a notes view, where the
   * current value is kept.
   */
  public ParagraphFormatEvent updateScrollable(CoreTextScrollView scrollView)
  {
    // Outside a notes view, including a null view, this forces true. On a notes view the current
    // value is kept, so an earlier setScrollable(false) survives.
    this.scrollable = (!isNotesView(scrollView)) ? true : scrollable;
    return this;
  }
  
  /**
   * Returns this so it can be chained, for example after updateScrollable.
   */
  public ParagraphFormatEvent setScrollable(boolean scrollable)
  {
    this.scrollable = scrollable;
    return this;
  }
  
  public boolean isScrollable()
  {
    return scrollable;
  }
	
	@Override
	public String toString()
	{
		StringBuilder b = createBuilder();
		if (alignment!=null)
		{
			b.append("::align=").append(alignment);
		}
		if (bullets!=null)
		{
			b.append("::bullets=").append(bullets);
		}
		if (numbers!=null)
		{
			b.append("::numbers=").append(numbers);
		}
		if (indentLeft!=null)
		{
			b.append("::indentLeft=").append(indentLeft);
		}
		if (indentRight!=null)
		{
			b.append("::indentRight=").append(indentRight);
		}
		if (lineSpacing!=null)
		{
			b.append("::lineSpacing=").append(lineSpacing);
		}
		if (spaceBefore!=null)
		{
		  b.append("::spaceBefore=").append(spaceBefore);
		}
		if (spaceAfter!=null)
		{
		  b.append("::spaceAfter=").append(spaceAfter);
		}
		if (columnCount!=null)
		{
		  b.append("::columnCount=").append(columnCount);
		}
		if (rtl != null)
		{
		  b.append("::isRTL=").append(rtl);
		}
		return b.toString();
	}
	
}
