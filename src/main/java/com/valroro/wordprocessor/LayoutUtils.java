/*
 * Lays document content out into pages and columns, and maps between document positions and points
 * on a page for hit-testing and caret movement. layoutPageCursor drives one page at a time.
 * startColumnSection chooses the page's start position and section geometry, layoutHeaderFooter
 * places header and footer, and columns made by createColumnCell and layoutNextColumn are filled
 * by layoutTableRows. layoutTableRows sends paragraphs to layoutTextLines and tables to
 * FrameLayout2.layoutRows. Progress is carried through shared SelectionPair cursors, above all
 * each page's cursor, so a page must be laid out after the page before it. The query methods read
 * the TextFlow lines stored in each PageSpread.
 */
package com.valroro.wordprocessor;

import android.graphics.Path;

import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.IntHolder;
import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.BoundsRect;
import com.valroro.iphone.DocumentPoint;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.FloatHolder;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.OffsetPoint;
import com.valroro.iphone.ParagraphRules;
import com.valroro.iphone.PointHolder;
import com.valroro.iphone.RectHolder;
import com.valroro.iphone.ScreenSize;
import com.valroro.layout.ParagraphLayout;
import com.valroro.layout.Range;
import com.valroro.layout.RangeHolder;
import com.valroro.layout.StyledText;
import com.valroro.layout.TextFlow;
import com.valroro.layout.TextFlowBuilder;
import com.valroro.layout.TextRun;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.formula.BorderSpec;
import com.valroro.o2.formula.ChildRecordContainer;
import com.valroro.o2.formula.DataCell;
import com.valroro.o2.formula.Document2;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.LayoutEnums;
import com.valroro.o2.formula.ListItemHandler;
import com.valroro.o2.formula.LayoutNode2;
import com.valroro.o2.formula.Comment;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.o2.formula.Schedule;
import com.valroro.o2.formula.SectionPage;
import com.valroro.o2.formula.ShapeContainer2;
import com.valroro.o2.formula.TableWriter;
import com.valroro.o2.formula.TextCursor;
import com.valroro.o2.formula.TextEnums;
import com.valroro.o2.formula.TextRange;
import com.valroro.utils.CpuTimingProfiler;
import com.valroro.wordprocessor.border.BorderInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds only static helpers and no fields. All layout state lives in the PageLayout, LayoutLine
 * and PageSpread objects passed in and in the DocumentLayoutManager. Page getters such as
 * getTopMargin or getAvailableSpace are in inches and are converted with inchesToPointsF before
 * they are mixed with bounds, which are in points.
 */
public class LayoutUtils
{

	/**
	 * Returns a table's width in points. An inches spec is converted to points. A percentage spec
	 * takes that share of innerBounds, so 50 percent of a 400 pt column gives 200. The none and
	 * auto types, and a missing spec, fall back to the full innerBounds width.
	 */
	private static float resolveWidth(
			TableWriter table,
			ExtRectF innerBounds )
	{
		// Starting from the full width means a null spec, or a width type the switch does not
		// handle, still yields the width of the bounds.
		float pixelsWidth = innerBounds.width();
		BorderSpec widthSpec = table.getWidthSpec();
		if ( widthSpec != null ) {
			final LayoutEnums.WidthType wType = widthSpec.getWidthType();
			switch ( wType ) {
				case _dtp_width_inches:
					pixelsWidth = GraphicsUtils
							.inchesToPointsF((float) widthSpec.getInches());
					break;
				case _dtp_width_percentage:
					pixelsWidth = (float) widthSpec.getPercentage()
							* innerBounds.width() / 100;
					break;
				case _dtp_width_none:
				case _dtp_width_auto:
					pixelsWidth = innerBounds.width();
					break;
				default:
					break;
			}
		}
		return pixelsWidth;
	}


	/**
	 * Finds one column height for all columns that belong to geometry on this page by bisection
	 * over ten trial passes, then lays the text out once more at the settled height. Returns that
	 * height in points. layoutPageCursor adds the result to the running page height, and a result
	 * of 0 ends the page.
	 */
	static float balanceColumns(
			PageLayout pageLayout,
			PageGeometry geometry,
			DocumentLayoutManager context )
	{
		// layout column, ensure that all cells in the section start from the
		// same position, and finish at the same position (give or take a
		// text line)
		ArrayList<LayoutLine> orderedCells = new ArrayList<LayoutLine>();
		// Keeps only the LayoutLines whose owner is this geometry, in the page's line order.
		int cc = pageLayout.lines.size();
		for ( int i = 0; i < cc; i++ ) {
			LayoutLine cell = pageLayout.lines.get(i);
			if ( cell.owner == geometry ) {
				orderedCells.add(cell);
			}
		}

		// At least one column must belong to geometry, otherwise get(0) throws. layoutPageCursor
		// creates the remaining columns before it calls this.
		LayoutLine firstCell = orderedCells.get(0);
		int limit = 0;
		cc = orderedCells.size();
		// limit ends up as the end mark of the last column that has one, which is how far the
		// section's text reached. A column without an end mark keeps the previous value, and limit
		// stays 0 if no column has one.
		for ( int i = 0; i < cc; i++ ) {
			LayoutLine cell = orderedCells.get(i);
			limit = cell.endMark != null ? cell.endMark.getPosition() : limit;
		}

		// The first trial is half of the first column's current height. For a 600 pt column,
		// height is 600, lineHeight is 300 and previousLineHeight is 600.
		float height = firstCell.bounds.height();
		float lineHeight = height / 2;
		final float top = firstCell.bounds.top;
		float previousLineHeight = height;

		int finished = 0;
		// Runs exactly ten bisection passes, with no early exit when the heights stop changing.
		while ( finished < 10 ) {
			TextCursor stm = firstCell.startMark;
			// temp carries the start position from column to column. marks receives the position
			// that each layout reached, and the next column starts there.
			SelectionPair temp = new SelectionPair(stm);
			SelectionPair marks = new SelectionPair(stm);
			cc = orderedCells.size();
			for ( int i = 0; i < cc; i++ ) {
				LayoutLine cell = orderedCells.get(i);
				temp.merge(marks);
				cell.clearElements();
				// Each column is reset to the shared top with the trial height scaled by 1.001
				// before it is laid out.
				cell.bounds = BoundedRect.create(cell.bounds.left, top,
						cell.bounds.width(), 1.001f * lineHeight);
				if ( stm.getPosition() < limit ) {
					cell.startMark = temp.getPrimaryPosition();
					// No page end is passed and no cell height is wanted. Only marks, the position
					// reached, matters for the next column.
					layoutTableRows(
							cell,
							0,
							temp,
							null,
							context,
							pageLayout,
							marks,
							null);
					temp.clear();
					temp.merge(marks);

					// The trial bounds are set again because layoutTableRows calls fitToChildren,
					// which changes the cell's size.
					cell.bounds = BoundedRect.create(cell.bounds.left, top,
							cell.bounds.width(), 1.001f * lineHeight);
				} else {
					// Columns that start at or past limit get an empty range: start and end are
					// separate copies of the same cursor.
					cell.startMark = stm.copy();
					cell.endMark = stm.copy();
				}
				float nextLineHeight;
				if ( cell == GraphicsUtils.peekLast(orderedCells) ) {
					// A null end mark is treated like a fit. For height 600, lineHeight 300 and
					// previous 600, the next trial is 300 minus 150, which is 150, and height
					// becomes 300, the height that fitted.
					if ( cell.endMark == null ) {
						// nothing more to lay out, shrink the cell height
						nextLineHeight = lineHeight
								- Math.abs(previousLineHeight - lineHeight) / 2;
						previousLineHeight = lineHeight;
					} else if ( cell.endMark.getPosition() < limit ) {
						// content is left over, grow the cell height
						nextLineHeight = Math.abs(previousLineHeight - lineHeight) / 2
								+ lineHeight;
						previousLineHeight = lineHeight;
						lineHeight = height;
					} else {
						// Everything fitted, so height takes this trial and the next trial shrinks
						// by half the last step.
						nextLineHeight = lineHeight
								- Math.abs(previousLineHeight - lineHeight) / 2;
						previousLineHeight = lineHeight;
					}
				} else {
					nextLineHeight = lineHeight;
					lineHeight = height;
				}
				height = lineHeight;
				lineHeight = nextLineHeight;
			}
			finished++;
		}
		// final pass
		{
			// The final pass lays all columns out at the settled height, this time bounded at
			// limit so that the last column cannot take text past where the section ended.
			TextCursor stm = firstCell.startMark;
			SelectionPair temp = new SelectionPair(stm);
			SelectionPair marks = new SelectionPair(stm);
			cc = orderedCells.size();
			for ( int i = 0; i < cc; i++ ) {
				LayoutLine cell = orderedCells.get(i);
				temp.merge(marks);
				cell.clearElements();
				cell.bounds = BoundedRect.create(cell.bounds.left, top,
						cell.bounds.width(), 1.001f * height);
				if ( stm.getPosition() < limit ) {
					cell.startMark = temp.getPrimaryPosition();

					// Moving the document's start cursor by limit gives the absolute position
					// limit.
					TextCursor end = context.getDocument()
							.getStartCursor();
					end.moveBy(limit);
					layoutTableRows(
							cell,
							0,
							temp,
							end,
							context,
							pageLayout,
							marks,
							null);
					temp.clear();
					temp.merge(marks);

					cell.bounds = BoundedRect.create(cell.bounds.left, top,
							cell.bounds.width(), 1.001f * height);
				} else {
					cell.startMark = stm.copy();
					cell.endMark = stm.copy();
				}
			}
		}
		// This is the last trial height that fitted, or the first column's original height if none
		// did.
		return height;

	}


	/**
	 * Content height is the last line's y plus that line's height. A last line at y 120 that is 14
	 * high gives 134. A spread with no lines gives 0.
	 */
	static float measureContentHeight(PageSpread spread)
	{
		float height = 0.0f;
		TextFlow layout = spread.getContainer();
		int nl = TextFlow.getLines(layout).size();
		if ( nl > 0 ) {
			ArrayList<OffsetPoint> rects = new ArrayList<OffsetPoint>();
			TextFlow.collectRects(
					layout,
					Range.of(nl - 1, 1),
					rects);
			OffsetPoint rect = rects.get(0);
			float lineHeight = getLineHeight(spread, nl - 1);
			height = rect.y + lineHeight - 0;
		}
		return height;
	}


	/**
	 * Reads the height of one line of the spread's flow. The index is not checked against the line
	 * count.
	 */
	public static float getLineHeight(PageSpread spread, int line)
	{
		ArrayList<ParagraphLayout> lines = TextFlow
				.getLines(spread.getContainer());

		ParagraphLayout paragraph = lines.get(line);
		float lineHeight = paragraph.getHeight();
		return lineHeight;
	}


	/**
	 * Converts a point on a page into an absolute document position. It finds the spread under the
	 * point, picks a line, asks that line for the character index at the point's x relative to the
	 * frame and the line start, and adds the spread's start position. Returns 0 when there is no
	 * page or no spread under the point. atFront becomes true when the result is the line's first
	 * position.
	 */
	static int hitTest(
			DocumentPoint startPoint,
			PageLayout pageLayout,
			BoolHolder atFront)
	{
		int result = 0;
		if ( atFront != null ) {
			atFront.set(false);
		}
		if ( pageLayout != null ) {
			PageSpread spread = pageLayout.itemAt(startPoint, true);
			if ( spread != null ) {
				ArrayList<ParagraphLayout> lines = TextFlow.getLines(spread
						.getContainer());
				int nl = lines.size();
				int hitLine = Integer.MAX_VALUE;
				ExtRectF frect = spread.getOuterBounds();

				// check for actual hits
				for ( int i = 0; i < nl; i++ ) {
					final ExtRectF r = getLineRectAt(spread, i);
					if ( ExtRectF.contains(r, OffsetPoint.of(startPoint.x, startPoint.y)) ) {
						hitLine = i;
						break;
					}
				}

				if ( hitLine == Integer.MAX_VALUE ) {
					// otherwise find the line at the height of the point
					for ( int i = 0; i < nl; i++ ) {
						ExtRectF r = getLineRectAt(spread, i);
						if ( i == 0 && r.top > startPoint.y ) {
							hitLine = i;
							break;
						}
						if ( startPoint.y > r.top
								&& startPoint.y < r.top + r.height() ) {
							// check x coordinates
							if ( startPoint.x < frect.left
									&& r.left == frect.left ) {
								hitLine = i;
								break;
							}
							if ( startPoint.x > frect.left
									+ frect.width() ) {
								hitLine = i;
							}
						}
						ExtRectF contain = ExtRectF.createRect(
								frect.left,
								r.top,
								frect.width(),
								r.height());
						if ( ExtRectF.contains(contain, OffsetPoint.of(startPoint.x, startPoint.y)) ) {
							hitLine = i;
							break;
						}
					}
				}

				// A point below every line maps to the last line.
				if ( hitLine == Integer.MAX_VALUE ) {
					hitLine = nl - 1;
				}
				int caretPosition = 0;
				if ( hitLine != Integer.MAX_VALUE ) {
					ParagraphLayout linelayout = lines.get(hitLine);
					ArrayList<OffsetPoint> rects = new ArrayList<OffsetPoint>();
					TextFlow.collectRects(
							spread.getContainer(),
							Range.of(hitLine, 1),
							rects,
							true);
					OffsetPoint rect = rects.get(0);
					Range hr = linelayout.getRange();
					// x is made relative to the frame's left edge and the line's start. y is
					// passed unchanged.
					OffsetPoint hitPoint = OffsetPoint.of(
							startPoint.x - spread.getFrameBounds().left - rect.x,
							startPoint.y);
					caretPosition = linelayout.getIndexAt(hitPoint);
					// A line one character long puts the caret at its start, unless the shape at
					// the spread's start is a ListItemHandler or a ChildRecordContainer.
					if ( hr.length == 1 ) {
						ShapeContainer2 shape = spread.getStart().copy().getShape();
						if ( !(shape instanceof ListItemHandler)
								&& !(shape instanceof ChildRecordContainer) ) {
							caretPosition = hr.start;
						}
					}

					if ( caretPosition == hr.start && atFront != null ) {
						atFront.set(true);
					}
					// At the line's end the character just before the caret is checked. For a
					// spread that is not current, when that character is a section break, line
					// break or block end, the caret steps back one so that it lands before the
					// break. This also needs the cursor to have no paragraph or isSameBlockAt to
					// be true.
					if ( caretPosition == (hr.start + hr.length) ) {
						TextCursor last = spread.getStart().copy();
						last.moveBy(caretPosition - 1);
						DataCell cell = last.getParagraph();
						boolean atDocEnd = GraphicsUtils.isNotNull(cell) ? isSameBlockAt(spread
								.getStart().getPosition()
								+ caretPosition, last)
								: true;
						if ( !spread.isCurrent() && atDocEnd ) {
							if ( last.isAtSectionBreak() || last.isAtLineBreak()
									|| last.isAtBlockEnd() ) {
								caretPosition--;
							}
						}
					}
				}
				// Turns the offset within the spread into an absolute document position.
				result = caretPosition + spread.getStart().getPosition();
			}
		}
		return result;
	}


	/**
	 * Returns the absolute position where the next layout range should end. At a block end or
	 * section break without trailing affinity, that is one past the cursor. Otherwise it is one
	 * past the paragraph's last character: a paragraph at 40 of length 10 has cellEnd 49 and gives
	 * 50. With no paragraph, or a computed end of 0, it returns Integer.MAX_VALUE, which callers
	 * clamp with Math.min.
	 */
	static int getNextBreakOffset(TextCursor aCaret)
	{
		TextCursor seek = aCaret.copy();

		int nextBreak = 0;

		if ( (seek.isAtBlockEnd() || (seek.getSection() != null && seek
				.isAtSectionBreak())) && !seek.hasTrailingAffinity() ) {
			seek.moveBy(1);
			nextBreak = seek.getPosition();
		} else {
			DataCell cell = seek.getParagraph();
			if ( cell != null ) {
				final int cellEnd = cell.getStartOffset()
						+ cell.getLength() - 1;
				nextBreak = cellEnd;
			}
			if ( nextBreak == 0 ) {
				nextBreak = Integer.MAX_VALUE;
			} else {
				nextBreak++;
			}
		}
		return nextBreak;
	}


	static int findLineIndex(
			TextCursor position,
			PageLayout pageLayout,
			boolean hitUpper)
	{
		int lineIndex = Integer.MAX_VALUE;
		if ( pageLayout != null ) {
			int pos = position.getPosition();
			PageSpread spread = pageLayout.findItem(position, hitUpper);
			if ( spread != null ) {
				int offset = pos - spread.getStart().getPosition();
				ArrayList<ParagraphLayout> lines = TextFlow
						.getLines(spread.getContainer());

				int nLines = lines.size();
				for ( int i = 0; i < nLines; i++ ) {
					ParagraphLayout line = lines.get(i);
					Range hr = line.getRange();
					// With hitUpper the last line also accepts an offset equal to its end, so the
					// very end of a spread still finds a line.
					boolean atEnd = i == (nLines - 1) && offset == hr.start
							+ hr.length;
					if ( (hitUpper && offset >= hr.start && offset < hr.start
							+ hr.length)
							|| (!hitUpper || atEnd) && offset > hr.start
									&& offset <= hr.start + hr.length ) {
						lineIndex = i;
						break;
					}
				}
			}
		}
		return lineIndex;
	}


	/** The document's notes (Comment nodes) in document order; a note's own paragraphs are not searched. */
	private static void collectNotes(LayoutNode2 node, ArrayList<Comment> notes)
	{
		if ( node == null ) {
			return;
		}
		int n = node.getChildCount();
		for ( int i = 0; i < n; i++ ) {
			LayoutNode2 child = node.getChild(i);
			// Null children are skipped. The recursion goes as deep as the nodes nest.
			if ( child instanceof Comment ) {
				notes.add((Comment) child);
			} else if ( child != null ) {
				collectNotes(child, notes);
			}
		}
	}

	/**
	 * Places the endnotes at or after startIndex below the page content, starting 20 pt below
	 * it. A note that does not fit opens a new page with the same section geometry. Returns how
	 * many notes were placed. Nothing is placed in screen-wrap mode.
	 */
	static int layoutPendingShapes(
			PageLayout currentPage,
			DocumentLayoutManager context,
			int startIndex)
	{
		final ArrayList<Comment> shapes = new ArrayList<Comment>();
		collectNotes(context.getDocument().getRootNode(), shapes);
		int nlp = 0;
		int idx = 0;
		// In screen-wrap mode no note is placed and 0 is returned.
		if ( shapes != null && shapes.size() > 0
				&& !context.isWrapToScreenWidth() ) {
			// These page values are in inches and become points here. contentHeight plus topMargin
			// is the lowest y a note may reach.
			float contentHeight = GraphicsUtils.inchesToPointsF(currentPage
					.getAvailableSpace());
			float topMargin = GraphicsUtils.inchesToPointsF(currentPage
					.getTopMargin());
			float leftMargin = GraphicsUtils
					.inchesToPointsF(currentPage.getLeftMargin());
			float contentWidth = GraphicsUtils
					.inchesToPointsF(currentPage.getUsableWidth());
			// start a little below the current content
			float columnBottom = currentPage.getContentBottom() + 20;
			BoundedRect frect = BoundedRect.create(
					leftMargin,
					columnBottom,
					contentWidth,
					contentHeight);
			int sc = shapes.size();
			PageLayout pageLayout = currentPage;
			for ( int i = 0; i < sc; i++ ) {
				Comment aNote = shapes.get(i);
				// The notes placed after the content are the endnotes (Comment.numeric, see
				// DocumentEditor3.addNote).
				if ( aNote.isNumeric() ) {
					// idx counts endnotes only. Notes before startIndex are skipped, but they
					// still advance the count.
					if ( idx >= startIndex ) {
						final PageLabel labelHolder = pageLayout
								.getOrAddImage(aNote);
						float anh = (float) measureTextRun(
								labelHolder,
								context,
								frect,
								pageLayout);
						PageLayout target;
						// With a top margin of 72 and a content height of 648 the limit is 720. A
						// note 30 high starting at 700 would reach 730, so it moves to a new page.
						if ( columnBottom + anh > contentHeight + topMargin ) {
							// the note does not fit, move it to a new page
							PageGeometry pg;
							// The new page gets a copy of the old page's first-column section
							// geometry, or no column if the old page has none.
							if ( pageLayout != null
									&& pageLayout.getFirstColumn() != null
									&& pageLayout.getFirstColumn().section != null ) {
								pg = new PageGeometry(
										pageLayout.getFirstColumn().section);
							} else {
								pg = null;
							}
							// The label moves from the old page's image list to the new page's.
							// The new page becomes the last page and is marked measured and
							// persistent, so getOrCreatePage does not lay it out again.
							pageLayout.getImages().remove(labelHolder);
							pageLayout.lastPage = false;
							target = context.addPage();
							target.lastPage = true;
							target.getImages().add(labelHolder);
							if ( pg != null ) {
								target.addColumn(pg);
							}
							target.measured = true;
							target.persistent = true;
							// On the new page, notes start at the top margin. The frame height is
							// the available space of the page the note left.
							frect = BoundedRect.create(
									leftMargin,
									topMargin,
									contentWidth,
									GraphicsUtils.inchesToPointsF(pageLayout
											.getAvailableSpace()));
							columnBottom = topMargin;
						} else {
							target = pageLayout;
						}
						// The note is laid out and bounded at columnBottom. columnBottom then
						// grows by the measured height, so the next note stacks directly below.
						frect.top = columnBottom;
						labelHolder.layoutInfo = layoutTextRun(
								labelHolder,
								context,
								frect,
								target);
						labelHolder.setBounds(
								BoundedRect.create(
										frect.left,
										columnBottom,
										frect.width(),
										anh));
						nlp++;
						// Later notes continue on whichever page this note ended up on.
						pageLayout = target;
						columnBottom += anh;
					}
					// idx advances for every numeric note, whether it was placed or skipped.
					idx++;
				}
			}
		}
		return nlp;
	}


	public static int getPageCount(DocumentLayoutManager manager)
	{
		int pc = manager.getPageCount();
		return pc;
	}


	/**
	 * Builds the kept TextFlow for a note: styled text from context.layoutNote, flowed over its
	 * whole length inside a rectangular path equal to innerBounds, with the lines computed.
	 * measureTextRun gives only the height of the same text.
	 */
	public static TextFlow layoutTextRun(
			PageLabel labelHolder,
			DocumentLayoutManager context,
			BoundedRect innerBounds,
			PageLayout pageLayout)
	{
		final Path path = new Path();
		path.addRect(innerBounds, Path.Direction.CCW);
		StyledText layoutRun = context.layoutNote(
				labelHolder,
				pageLayout,
				innerBounds);
		final TextFlowBuilder builder = TextFlowBuilder.create(layoutRun);
		final Range r = Range
				.of(0, StyledText.lengthOf(layoutRun));
		final TextFlow layout = builder.createLayout(r.start, r.length
				+ r.start, path);
		layout.computeLines();
		return layout;
	}

	/**
	 * Returns the line that holds the position, or null. offset receives the spread's start
	 * position, which lets callers turn line-relative indices into absolute positions.
	 */
	static ParagraphLayout getLineAt(
			TextCursor startPosition,
			PageLayout pageLayout,
			boolean hitUpper,
			IntHolder offset)
	{
		ParagraphLayout result = null;
		int lineIndex = findLineIndex(startPosition, pageLayout, hitUpper);
		if ( lineIndex != Integer.MAX_VALUE ) {
			PageSpread spread = pageLayout
					.findItem(startPosition, hitUpper);
			if ( spread != null ) {
				ParagraphLayout closestLine = TextFlow
						.getLines(spread.getContainer()).get(lineIndex);
				result = closestLine;
				if ( offset != null ) {
					offset.set(spread.getStart().getPosition());
				}
			}
		}
		return result;
	}


	/**
	 * Supports moving the caret up or down. From the caret's point it steps 2 pt at a time,
	 * hit-testing each step and moving position there, until the caret's own point lies below the
	 * starting y (when moving down) or above it (when moving up). It crosses to the next or
	 * previous page when the step leaves the content area. Returns the line reached, writes that
	 * line's start point into caretPosition and the spread start into offset, and returns null
	 * when the position has no page.
	 */
	static ParagraphLayout locateCaretLine(
			TextCursor position,
			boolean moveDown,
			DocumentLayoutManager context,
			PointHolder caretPosition,
			IntHolder offset)
	{
		boolean hitLower = context.isAtParagraphEnd();
		boolean hitMin = context.isWrapToWidth();
		// Leading affinity forces the lower-line rule and trailing affinity forces the upper-line
		// rule, whatever the wrap setting says.
		if ( position.hasLeadingAffinity() ) {
			hitMin = false;
		} else if ( position.hasTrailingAffinity() ) {
			hitMin = true;
		}
		PageLayout pageLayout = context.findPage(position, hitLower);
		if ( pageLayout != null ) {
			boolean notfound = true;

			DocumentPoint p = getCaretPosition(position, pageLayout, hitMin);
			// When the chosen line rule gives no point, the opposite rule is tried once.
			if ( !GraphicsUtils.isValid(p) ) {
				if ( !hitMin ) {
					hitMin = true;
				} else {
					hitMin = false;
				}
				p = getCaretPosition(position, pageLayout, hitMin);
			}
			DocumentPoint desiredPoint = new DocumentPoint(p.x, p.y);
			float pheight = pageLayout.getAvailableSpace();
			float margin = pageLayout.getTopMargin();
			// In screen-wrap mode the height comes from the display height and the margin is 0.
			if ( context.isWrapToScreenWidth() ) {
				pheight = pageLayout.getDisplayHeight()
						- 2 * 0;
				notfound = true;
				margin = 0;
			}
			while ( notfound ) {
				if ( moveDown ) {
					// Moving down from y 100, the steps are 102, 104 and so on. The loop ends at
					// the first step where the caret's own y is greater than 100.
					p.y = p.y + 2; // 2 pts below
					BoolHolder atFront = new BoolHolder(false);
					int match = hitTest(
							p,
							pageLayout,
							atFront);
					position.setOffset(0);
					position.moveBy(match);
					notfound = getCaretPosition(
							position,
							pageLayout,
							hitMin).y > desiredPoint.y ? false : true;
					// margin plus pheight is in inches. Past that bottom, on any page but the
					// last, the search restarts at the next page's top margin. desiredPoint.y
					// becomes 0 so that any caret point there counts as below.
					if ( p.y > GraphicsUtils.inchesToPointsF(margin
							+ pheight) ) {
						int pages = context.getPageCount();
						if ( pageLayout.index < pages - 1 ) {
							pageLayout = context
									.getPage(pageLayout.index + 1);
							if ( pageLayout != null ) {
								p.y = GraphicsUtils
										.inchesToPointsF(margin);
								desiredPoint.y = 0;
								match = hitTest(
										p,
										pageLayout,
										atFront);
								position.setOffset(0);
								position.moveBy(match);
							} else {
								break;
							}
						} else
							break;
					}
				} else {
					// Moving up mirrors moving down. Above the top margin, the search restarts at
					// the content bottom of the previous page, and that y becomes the reference.
					p.y = p.y - 2; // 2 pts above
					BoolHolder atFront = new BoolHolder(false);
					int match = hitTest(
							p,
							pageLayout,
							atFront);
					position.setOffset(0);
					position.moveBy(match);
					notfound = getCaretPosition(
							position,
							pageLayout,
							hitMin).y < desiredPoint.y ? false : true;
					if ( p.y < GraphicsUtils.inchesToPointsF(margin) ) {
						if ( pageLayout.index > 0 ) {
							pageLayout = context
									.getPage(pageLayout.index - 1);
							if ( pageLayout != null ) {
								p.y = GraphicsUtils
										.inchesToPointsF(margin
												+ pheight);
								desiredPoint.y = p.y;
								match = hitTest(
										p,
										pageLayout,
										atFront);
								position.setOffset(0);
								position.moveBy(match);
							} else {
								break;
							}
						} else
							break;
					}
				}
			}

			// The line, spread and line index are looked up again at the final position, with the
			// final line rule.
			ParagraphLayout result = getLineAt(position, pageLayout, hitMin, offset);
			PageSpread spread = pageLayout.findItem(
					position,
					hitMin);

			if ( spread != null ) {
				int closestLine = findLineIndex(
						position,
						pageLayout,
						hitMin);
				ArrayList<OffsetPoint> lineStart = new ArrayList<OffsetPoint>();
				TextFlow.collectRects(
						spread.getContainer(),
						Range.of(closestLine, 1),
						lineStart);
				if ( lineStart.size() > 0 ) {
					OffsetPoint pp = lineStart.get(0);
					// caretPosition is the line's start in page coordinates: frame left plus the
					// line's x, and the line's y. adjustCaret subtracts it from the requested x.
					caretPosition.set(OffsetPoint.of(
							spread.getFrameBounds().left
									+ pp.x,
							pp.y));
				}
			}
			return result;
		}
		return null;
	}


	/**
	 * Builds the footnote area rectangle. Left and width come from the page's last line. Top is
	 * the outer bounds top minus the footnote height, and height is the footnote height. These are
	 * combined in inches and converted to points at the end.
	 */
	public static BoundedRect getPageRect(PageLayout pageLayout)
	{
		float pheight = pageLayout.getFootnoteHeight();
		BoundsRect rect = pageLayout.getOuterBounds();
		BoundsRect lineRect = GraphicsUtils.toInchRect(GraphicsUtils
				.peekLast(pageLayout.lines).bounds);
		BoundedRect result = GraphicsUtils.toPointRect(BoundsRect.create(
				lineRect.left,
				rect.top - pheight,
				lineRect.width(),
				pheight));
		return result;
	}


	/**
	 * Builds a rectangle from one line's left, top, width and height. trueBounds is passed through
	 * to TextFlow.getLines.
	 */
	public static BoundedRect getLineRect(
			PageSpread spread,
			int lineIndex,
			boolean trueBounds)
	{
		ArrayList<ParagraphLayout> lines = TextFlow.getLines(
				spread.getContainer(),
				trueBounds);
		ParagraphLayout line = lines.get(lineIndex);
		float lheight = line.getHeight();
		BoundedRect result = BoundedRect.create(
				line.getLeft(),
				line.getTop(),
				line.getWidth(),
				lheight);
		return result;
	}


	/**
	 * Only acts when the page has footnote images and is not in screen-wrap mode. It lays the page
	 * out again with the content limit set to the last line's bottom plus the footnote space. It
	 * repeats while there is footnote space and the last line space lies above the last line's
	 * bottom and below the page bottom minus that space. It then sets the final content limit and
	 * lays out the footnotes. Returns the page end from the last pass.
	 */
	static TextCursor adjustPageEnd(
			PageLayout pageLayout,
			DocumentLayoutManager context,
			TextCursor pageEnd)
	{
		if ( pageLayout.images.size() != 0 && !context.isWrapToScreenWidth() ) {
			final float bottom = pageLayout.getHeight()
					- pageLayout.footnoteGap;
			float lineHeight = pageLayout.getLastLineBottom();
			float width = pageLayout.getLastLineSpace();
			float lastGap = pageLayout.getFootnoteSpace();
			TextCursor lastpos = pageEnd;
			while ( lastGap > 0 && width > lineHeight && width < bottom
					- lastGap ) {
				pageLayout.setFootnotesLaidOut(false);
				// add the gap and the footnotes
				pageLayout.setContentLimit(lineHeight + lastGap);
				lastpos = layoutPageCursor(pageLayout, context);
				float lh = pageLayout.getLastLineBottom();
				float w = pageLayout.getLastLineSpace();
				float g = pageLayout.getFootnoteSpace();
				// When the line bottom, last line space and footnote space all come back
				// unchanged, another pass would give the same result, so the loop ends.
				if ( lineHeight == lh && width == w && lastGap == g ) {
					break;
				}
				lineHeight = lh;
				width = w;
				lastGap = g;
			}
			pageLayout.setContentLimit(width);

			// expand the footnotes
			pageLayout.layoutFootnotes();
			return lastpos;
		} else {
			return pageEnd;
		}
	}


	/**
	 * False when the cursor, context or document is null. Otherwise true while the position is
	 * before the document length.
	 */
	static boolean isBeforeDocumentEnd(
			DocumentLayoutManager context,
			TextCursor stm)
	{
		return stm != null && context != null
				&& context.getDocument() != null
				&& stm.getPosition() < context.getDocument().getLength();
	}


	/**
	 * Creates the LayoutLine for column col of the section, or returns null when col is not below
	 * the column count. Width is the usable width minus the gaps, shared equally: 6.5 in with two
	 * columns and a 0.5 in gap gives 3.0 in each, and column 1 starts 3.5 in right of the left
	 * margin. In screen-wrap mode there is one column 0.2 in from each side of the screen width,
	 * and earlier columns stack vertically instead of side by side.
	 */
	static LayoutLine layoutNextColumn(
			int col,
			PageGeometry section,
			PageLayout pageLayout,
			DocumentLayoutManager context,
			FloatHolder layoutTop,
			int columnIndex)
	{
		// compute column width, page horizontal geometry won't change in the
		// middle of a page
		final int columnCount = section.section.getColumnCount();

		float top = GraphicsUtils
				.pointsToInchesF(layoutTop.get());
		float contentWidth = pageLayout.getUsableWidth();
		final boolean screen = context.isWrapToScreenWidth();
		float gap = (float) section.section.getColumnSpacing();
		float colWidth = (contentWidth - (columnCount - 1) * gap) / columnCount;
		float columnLeft = section.getLeftMargin();
		float columnHeight = pageLayout.getAvailableSpace();
		if ( screen ) {
			float width = context.getScreenWidth();
			columnLeft = 0.2f;
			colWidth = width - 0.4f;
			columnHeight = pageLayout.getDisplayHeight()
					- GraphicsUtils.maxFloat(0,
							top - 0) - 0;
		} else if ( columnIndex < columnCount - 1 ) {
			// Every column except the last gets the footnote height added to its available height.
			columnHeight = columnHeight + pageLayout.getFootnoteHeight();
		}

		// marginBound is how far the requested top lies below the top margin plus the header, in
		// inches, and it is taken off the column height. A 1 in margin, a 0.5 in header and a top
		// of 2 in cut the height by 0.5 in.
		float headerOffset = pageLayout.header != null
				? pageLayout.header.bounds != null ? pageLayout.header.bounds.height() : 0
				: 0;
		float feed = GraphicsUtils.pointsToInchesF(headerOffset);
		float marginBound = GraphicsUtils.maxFloat(0, top
				- pageLayout.getTopMargin() - feed);
		float cellTop = GraphicsUtils.maxFloat(pageLayout.getTopMargin(),
				top);

		if ( screen ) {
			marginBound = 0;
			cellTop = GraphicsUtils.maxFloat(0, top);
		}
		// layoutTop is written back in points, raised to at least the top margin, so later
		// sections start at or below it.
		layoutTop.set(GraphicsUtils.inchesToPointsF(cellTop));
		for ( int i = 0; i < columnCount; i++ ) {
			if ( i == col ) {
				LayoutLine result = pageLayout.addLine();
				result.bounds = GraphicsUtils.toPointRect(BoundsRect.create(
						columnLeft,
						cellTop,
						colWidth,
						columnHeight - marginBound));
				result.expanded = false;
				result.owner = section;
				if ( screen ) {
					layoutTop.set(GraphicsUtils.inchesToPointsF(cellTop));
				}
				return result;
			} else {
				if ( screen ) {
					float lineHeight = GraphicsUtils
							.pointsToInchesF(pageLayout.getLineInColumn(
									i,
									section).getHeight());
					cellTop += lineHeight;
				} else {
					columnLeft += colWidth + gap;
				}
			}
		}
		return null;
	}


	/**
	 * Decides where the page starts and its page number, then adds and returns the geometry for
	 * the section at that position. The first page starts at the document start unless it has a
	 * saved cursor. A later page with no saved cursor continues from the previous page's cursor
	 * and takes the previous page number plus one.
	 */
	static PageGeometry startColumnSection(
			PageLayout layout,
			DocumentLayoutManager context,
			LayoutHolder range)
	{
		SelectionPair previousUnmeasuredPosition = layout.cursor;
		int pageNo = 1;
		boolean isMax = true;
		range.set(new SelectionPair());
		if ( isFirstPage(layout) ) {
			if ( previousUnmeasuredPosition.isEmpty() ) {
				range.get().primary = context.getDocument()
						.getStartCursor();
				pageNo = 1;
			} else {
				pageNo = layout.pageNumber;
				range.get().primary = previousUnmeasuredPosition.primary;
			}

		} else {
			if ( previousUnmeasuredPosition.isEmpty() ) {
				PageLayout previousPage = getPreviousPage(layout, context);
				pageNo = previousPage.pageNumber + 1;
				range.get().merge(previousPage.cursor);
			} else {
				pageNo = layout.pageNumber;
				range.get().merge(previousUnmeasuredPosition);
			}
		}

		SectionPage ss = range.get().getPrimaryPosition().getContainer();
		// The section's start number replaces the running count unless the section started before
		// the page's first position.
		if ( ss.getStartCursor().compareTo(range.get().getPrimaryPosition()) > 0 ) {
			isMax = false;
		}
		if ( isMax && ss.hasStartPageNumber() ) {
			pageNo = ss.getStartPageNumber();
		}
		layout.pageNumber = pageNo;
		PageGeometry pageGeometry = context.getPageGeometry(ss);
		layout.addColumn(pageGeometry);

		return pageGeometry;
	}


	/**
	 * Used when a paragraph fitted only partly. Removes the page's floating objects, comment
	 * markers of the same story, frames, decorations, images and tracked changes anchored after
	 * the fitted end. The range end is pulled back to the earliest anchor removed inside the
	 * range, and needsRecovery is set so that the caller lays the shorter range out again. For
	 * range 100 to 180 with 30 characters fitted, end is 129, and an image at 150 makes the range
	 * end 150.
	 */
	static void trimLinesAfter(
			int lineEnd,
			TextRange range,
			PageLayout page,
			BoolHolder needsRecovery)
	{
		// clean up content
		int end = range.getStart().getPosition() > 0 ? range
				.getStart().getPosition() - 1 : range.getStart().getPosition();
		end += lineEnd;
		final int originalEnd = range.getEnd().getPosition();
		int originalBreak = originalEnd;
		// Floating objects past end are removed even when they lie beyond the range end. They only
		// pull the break back when they lie before it.
		final Iterator<FramePosition> citer = page.floatingObjects
				.iterator();
		while ( citer.hasNext() ) {
			FramePosition cs = citer.next();
			int pos = cs.frameModel.getParagraph().getStartOffset();
			if ( pos > end ) {
				originalBreak = Math.min(originalBreak, pos);
				citer.remove();
			}
		}

		final Iterator<SectionMarker> sp = page.getComments()
				.iterator();
		while ( sp.hasNext() ) {
			SectionMarker ps = sp.next();
			// Only markers whose ancestor found by findAncestorWithFlags is the range's own story
			// are checked.
			if ( range.getStart().getStory() == ps.node
					.findAncestorWithFlags(13) ) {
				int pos = ps.node.getPosition();
				if ( pos > end && originalEnd > pos ) {
					originalBreak = Math.min(originalBreak, pos);
					sp.remove();
				}
			}
		}

		final Iterator<BlockPageRef> bp = page
				.getFrames().iterator();
		while ( bp.hasNext() ) {
			BlockPageRef br = bp.next();
			int pos = br.block.getPosition();
			if ( pos > end && originalEnd > pos ) {
				originalBreak = Math.min(originalBreak, pos);
				bp.remove();
			}
		}

		final Iterator<DocumentHolder> ep = page
				.getDecorations().iterator();
		while ( ep.hasNext() ) {
			DocumentHolder sf = ep.next();
			int pos = sf.document.getPosition();
			if ( pos > end && originalEnd > pos ) {
				originalBreak = Math.min(originalBreak, pos);
				ep.remove();
			}
		}

		final Iterator<PageLabel> ip = page.getImages()
				.iterator();
		while ( ip.hasNext() ) {
			PageLabel pn = ip.next();
			int pos = pn.section.getPosition();
			if ( pos > end && originalEnd > pos ) {
				originalBreak = Math.min(originalBreak, pos);
				ip.remove();
			}
		}

		final Iterator<TrackedChange> tp = page.getChanges()
				.iterator();
		while ( tp.hasNext() ) {
			TrackedChange tr = tp.next();
			int posStart = tr.document.cursor.getPosition();
			if ( posStart > end && originalEnd > posStart ) {
				originalBreak = Math.min(originalBreak, posStart);
				tp.remove();
			}
		}

		// needsRecovery is only ever set to true here, never cleared, so the caller's holder must
		// start out false.
		if ( originalEnd > originalBreak ) {
			range.getEnd().setOffset(0);
			range.getEnd().moveBy(originalBreak);
			needsRecovery.set(true);
		}
	}


	/**
	 * Lays a range out again into an existing spread's frame. It builds the styled text, flows it
	 * in the rectangle with floats wrapped around, and if any characters fit, replaces the
	 * spread's flow, length and continuation flag and advances the range start. A trailing break
	 * adds one character to both the length and the advance. Returns whether anything fitted.
	 */
	static boolean layoutFrameLines(
			PageSpread spread,
			BoundedRect innerBounds,
			TextRange range,
			DocumentLayoutManager context,
			PageLayout pageLayout,
			boolean aBreak)
	{
		TextCursor start = range.getStart();
		int budget = range.getEnd().getPosition() - start.getPosition();

		Range lineRange = Range
				.of(range.getStart().getPosition(), budget);
		boolean result = false;
		boolean showRevisions = context.isShowRevisions();
		BoolHolder nomore = new BoolHolder(false);
		BoolHolder needsRecovery = new BoolHolder(false);
		StyledText layoutRun = context.layoutRange(
				range,
				pageLayout,
				innerBounds,
				nomore,
				needsRecovery,
				showRevisions);

		TextFlowBuilder builder = TextFlowBuilder.create(layoutRun);

		// The styled text starts at 0, so the flow covers 0 to the range length. A range from 200
		// to 260 becomes 0 to 60.
		lineRange.start = 0;

		Path path = new Path();
		path.addRect(innerBounds, Path.Direction.CCW);
		TextFlow layout = builder.createLayout(
				lineRange.start,
				lineRange.start + lineRange.length,
				path);
		pageLayout.wrapFloats(layout, innerBounds);

		layout.computeLines();

		Range r = layout.getFittedRange();
		boolean thereAreLines = r.length > 0;
		if ( thereAreLines ) {
			result = true;
			int aBreakIncrement = 0;
			if ( aBreak ) {
				aBreakIncrement = 1;
			}
			spread.setTrailingBreak(aBreak);
			// The spread continues when fewer characters fitted than the range held.
			spread.continuation = r.length < lineRange.length;
			spread.setLength(r.length + aBreakIncrement);
			spread.setContainer(layout);
			range.getStart().moveBy(
					aBreakIncrement
							+ r.length);
		}
		return result;
	}


	/**
	 * Lays one paragraph range into a column. Border spacing insets the area, the text is flowed
	 * into the remaining innerBounds, and a partial fit goes through the orphan and widow checks
	 * and the trimLinesAfter retry loop. If text fitted, a PageSpread is added, sized and placed,
	 * innerBounds shrinks by the height used, and the range start advances. line.endMark and
	 * marks.primary always end up at the range start. Returns true only when the whole range
	 * fitted.
	 */
	static boolean layoutTextLines(
			LayoutLine line,
			RectHolder innerBounds,
			TextRange range,
			DocumentLayoutManager context,
			PageLayout pageLayout,
			SelectionPair marks,
			BoolHolder atPageEnd,
			BoolHolder atColumnEnd,
			boolean trail)
	{
		boolean result = true;
		boolean layoutMore = true;

		float topInset = 0;
		float bottomInset = 0;

		Range r = Range.of(Integer.MAX_VALUE, 0);

		boolean isEmpty = line.elements.isEmpty();

		TextCursor start = range.getStart();

		DataCell cell = start.getParagraph();

		BorderInfo pBdr = new BorderInfo(cell, context.layoutMode);
		// When shouldSuppressOrphan returns true, the paragraph's top space is dropped.
		if ( shouldSuppressOrphan(pBdr, start, pageLayout, line) ) {
			topInset = 0;
		} else {
			topInset = pBdr.getTopSpace();
		}
		bottomInset = pBdr.getBottomSpace();

		float rowBorderLeft = pBdr.getLeftWidth();
		float rowBorderRight = pBdr.getRightWidth();
		boolean rightToLeft = cell != null && cell.isRightToLeft();

		// For right-to-left paragraphs the left and right border widths swap sides.
		float leftEdge = rightToLeft ? rowBorderRight : rowBorderLeft;
		float rightEdge = rightToLeft ? rowBorderLeft : rowBorderRight;

		TextFlow layout = null;
		boolean thereAreLines = true;

		// Repeats while trimLinesAfter keeps moving the range end back and no break has been
		// forced.
		while ( layoutMore ) {
			Path path = new Path();

			boolean showRevisions = context.isShowRevisions();
			StyledText layoutRun = context.layoutRange(
					range,
					pageLayout,
					innerBounds.get(),
					atPageEnd,
					atColumnEnd,
					showRevisions);
			TextFlowBuilder builder = TextFlowBuilder.create(layoutRun);

			BoundedRect rect =
					BoundedRect.create(
							innerBounds.get().left,
							innerBounds.get().top + topInset,
							innerBounds.get().width(),
							innerBounds.get().height() - topInset - bottomInset);
			// If the insets take up all the height, the rectangle is emptied, nothing fits and the
			// fitted length is 0.
			if ( rect.bottom <= rect.top ) {
				rect.setEmpty();
			}

			path.addRect(rect, Path.Direction.CCW);

			Range lineRange = Range
					.of(0, StyledText.lengthOf(layoutRun));

			layout = builder.createLayout(lineRange.start, lineRange.start
					+ lineRange.length, path);
			pageLayout.wrapFloats(layout, innerBounds.get());
			line.collectIntersections(layout, innerBounds.get());
			final int lc = layout.computeLines();

			r = layout.getFittedRange();
			thereAreLines = r.length > 0;

			if ( r.length < lineRange.length ) {
				result = false;
				boolean pageBreak = false;
				// The split rules apply only when some text fitted and the column already holds
				// elements. A column that is still empty keeps the partial fit.
				if ( r.length > 0 && !isEmpty ) {
					// the paragraph does not fit, check if it may be split
					Paragraph3 orphanLogic = pBdr.getOwnBorder();
					boolean orphanControl = ParagraphRules.orphanControlOn(orphanLogic);
					boolean widowControl = ParagraphRules.widowControlOn(orphanLogic);
					// With orphan control on, or widow control on with fewer than two lines
					// computed, the whole paragraph is pushed out: the fitted length becomes 0 and
					// no spread is added.
					if ( orphanControl || (widowControl && lc < 2) ) {
						r.length = 0;
						pageBreak = true;
						atColumnEnd.set(true);
						thereAreLines = false;
					}
				}
				BoolHolder recover = new BoolHolder(false);
				trimLinesAfter(r.length, range, pageLayout, recover);

				layoutMore = !pageBreak && recover.get();

				atPageEnd.set(false);
				atColumnEnd.set(false);
			} else {
				layoutMore = false;
			}
		}
		if ( thereAreLines ) {
			// One extra character is taken for a trailing break. At a page end it is also taken
			// when the paragraph ends in a line break just after the fitted text: length 41 with
			// 40 fitted gives a spread 41 long.
			int aBreak = 0;
			if ( trail ) {
				aBreak = 1;
			} else if ( atPageEnd.get() ) {
				if ( cell != null && cell.getLength() == r.length + 1
						&& cell.hasLineBreak() ) {
					aBreak = 1;
				}
			}
			PageSpread spread = new PageSpread(line, layout, range.getStart());
			spread.setTrailingBreak(trail);
			// result is false when only part of the paragraph fitted: the rest goes on further on.
			spread.continuation = !result;
			line.addElement(spread);
			spread.setLength(r.length + aBreak);

			// expand this so it fills the column width
			// and is enclosed by border lines
			spread.setOuterBounds(BoundedRect.create(
					line.bounds.left - leftEdge,
					innerBounds.get().top,
					innerBounds.get().width() + leftEdge + rightEdge,
					innerBounds.get().height()));

			float height = measureContentHeight(spread);
			float contentHeight = height;

			// Frame height is the content height capped at the available height less the insets,
			// and not below 0. Content 150 with 120 available and insets of 10 and 10 gives 100.
			height = GraphicsUtils
					.minFloat(contentHeight, GraphicsUtils.maxFloat(0,
							innerBounds.get().height() - topInset - bottomInset));

			BoundedRect frect =
					BoundedRect.create(
							line.bounds.left,
							innerBounds.get().top + topInset,
							innerBounds.get().width(),
							height);

			spread.setFrameBounds(frect);

			// lineWidth is the vertical space used: frame height plus both insets. innerBounds
			// moves down by that amount and loses that much height.
			float lineWidth = height + topInset + bottomInset;

			innerBounds.set(BoundedRect.create(
					innerBounds.get().left,
					innerBounds.get().top + lineWidth,
					innerBounds.get().width(),
					innerBounds.get().height() - lineWidth));
			// A spread ending in a page break raises atPageEnd, which layoutTableRows reads as its
			// page-end signal.
			if ( spread.endsWithPageBreak() ) {
				atPageEnd.set(true);
			}
			range.getStart().moveBy(aBreak + r.length);
		}

		// When nothing fitted, the end mark equals the unchanged start. layoutPageCursor uses that
		// equality to detect an empty column.
		if ( line.endMark == null ) {
			line.endMark = range.getStart().copy();
		} else {
			line.endMark.copyFrom(range.getStart());
		}
		if ( marks != null ) {
			marks.primary = range.getStart();
		}
		return result;
	}


	/**
	 * Measures the height of a note's text within the width and height of innerBounds without
	 * keeping a flow. The fitted range written into the holder is not returned.
	 */
	public static double measureTextRun(
			PageLabel labelHolder,
			DocumentLayoutManager context,
			BoundedRect innerBounds,
			PageLayout pageLayout)
	{
		StyledText layoutRun = context.layoutNote(
				labelHolder,
				pageLayout,
				innerBounds);
		final TextFlowBuilder builder = TextFlowBuilder.create(layoutRun);
		final Range r = Range
				.of(0, StyledText.lengthOf(layoutRun));
		Range fitted = Range.of(0, 0);
		RangeHolder fittedHolder = new RangeHolder(fitted);

		return TextFlowBuilder.measure(
				builder,
				r,
				ScreenSize.of(innerBounds.width(), innerBounds.height()),
				fittedHolder).height;
	}


	/**
	 * Uses the same formula as layoutNextColumn for the page's last column geometry, in points.
	 * 6.5 in, two columns and a 0.5 in gap give 3 in, which is 216 pt.
	 */
	public static float getColumnWidth(PageLayout pageLayout)
	{
		PageGeometry section = pageLayout.getLastColumn();

		final int columnCount = section.section.getColumnCount();
		float contentWidth = pageLayout.getUsableWidth();
		float gap = (float) section.section.getColumnSpacing();
		float colWidth = (contentWidth - gap * (columnCount - 1)) / columnCount;
		return GraphicsUtils.inchesToPointsF(colWidth);
	}


	/**
	 * Returns the line's height, the same value getLineHeight gives.
	 */
	static float getLineBottom(PageSpread spread, int lineIndex)
	{
		ArrayList<ParagraphLayout> lines = TextFlow.getLines(spread.getContainer());
		ParagraphLayout line = lines.get(lineIndex);
		float lineHeight = line.getHeight();
		return lineHeight;
	}

	/**
	 * Decides whether an orphan line is suppressed at pos. Returns false when there is no page. It
	 * returns true straight away for multi-column or continuous sections, and for any comment
	 * marker whose position is not between the spread's end and start. Otherwise it lays the
	 * spread's text out again with the end moved extent characters further, in a frame briefly as
	 * tall as the outer bounds, and compares the container size before and after. With no spread
	 * it returns true.
	 */
	public static boolean shouldSuppressOrphanLines(
			TextCursor pos,
			PageLayout pageLayout,
			int extent,
			DocumentLayoutManager context)
	{
		boolean suppress = true;
		boolean hit = context.isWrapToWidth();

		if ( pageLayout == null ) {
			suppress = false;
		} else {
			LayoutLine cell = pageLayout.findLineAt(pos.getPosition(), hit);
			PageSpread spread = pageLayout.findItem(pos, hit);
			if ( spread != null ) {
				TextCursor start = spread.getStart().copy();
				TextCursor end = spread.getEnd().copy();
				SectionPage startSection = start.getContainer();
				SectionPage endSection = end.getContainer();
				if ( startSection != null && endSection != null ) {
					int startColumnCount = startSection.getColumnCount();
					int endColumnCount = endSection.getColumnCount();
					if ( startColumnCount != 1 || endColumnCount != 1 ) {
						return suppress;
					}
					TextEnums.BreakType startBreak = startSection.getBreakType();
					TextEnums.BreakType endBreak = endSection.getBreakType();
					if ( startBreak == TextEnums.BreakType._sbt_continuous || endBreak == TextEnums.BreakType._sbt_continuous ) {
						return suppress;
					}
				}
				for ( SectionMarker marker : pageLayout.getComments() ) {
					int posn = marker.node.getPosition();
					if ( posn < start.getPosition() && posn >= end
							.getPosition() ) {
						continue;
					}
					return suppress;
				}

				context.updateRange(start, end, pageLayout);

				int h1 = spread.containerSize();
				end.moveBy(extent);
				BoundedRect r1 = spread.getFrameBounds();
				spread.setFrameBounds(BoundedRect.create(
						r1.left,
						r1.top,
						r1.width(),
						spread.getOuterBounds().height()));
				// If layoutFrameLines fits any text, the spread keeps the new flow and length.
				// Only the frame bounds are restored.
				layoutFrameContent(
						spread,
						start,
						end,
						context,
						pageLayout);
				int h2 = spread.containerSize();
				spread.setFrameBounds(r1);
				// a changed line count means an orphan line must not be
				// suppressed
				suppress = h2 != h1 ? true : false;

				// suppress is true exactly when the container size changed from h1 to h2. Only
				// when the sizes match is the column refitted to its children.
				if ( cell != null && !suppress ) {
					cell.fitToChildren(cell.section);
				}
			} else {
				suppress = true;
			}
		}
		return suppress;

	}

	/**
	 * Returns true, which makes layoutTextLines drop the paragraph's top space, when the paragraph
	 * has top space and the cursor is at the column's start mark. It also needs either the
	 * paragraph's start, or a column that is the page's first, a border that does not keep space
	 * at the top, and not both a continued page and the context's spaceBeforeAtStart.
	 */
	public static boolean shouldSuppressOrphan(
			BorderInfo pBdr,
			TextCursor cursor,
			PageLayout page,
			LayoutLine myCell)
	{
		// true if suppressing, false if not
		{
			if ( pBdr.getTopSpace() > 0 ) {
				boolean stm = cursor.compareTo(myCell.startMark) == 0;
				boolean start = stm && !cursor.isMidParagraph();
				if ( !start ) {
					boolean pageTop = stm && page.lines.get(0) == myCell;
					boolean keepLining = !pBdr.keepsSpaceAtTop();
					boolean cares = page.isContinuation();
					if ( pageTop && keepLining && !(cares && page.context.spaceBeforeAtStart) ) {
						start = true;
					}
				}
				return start;
			}
		}
		return false;
	}

	/**
	 * The header is laid out in a cell as tall as the page, then cut to the height it used, and
	 * bottom becomes the larger of the top margin and the header's bottom, in points. The footer
	 * is first laid out only to measure its height, then moved so that its bottom meets the bottom
	 * of the page's outer bounds and laid out again there.
	 */
	static void layoutHeaderFooter(
			PageLayout pageLayout,
			DocumentLayoutManager context,
			FloatHolder bottom)
	{
		EmptyAwareItem header = getHeaderBox(pageLayout, context);
		if ( header.content != null ) {
			header.bounds = BoundedRect.create(
					header.bounds.left,
					header.bounds.top,
					header.bounds.width(),
					GraphicsUtils
							.inchesToPointsF(pageLayout.getHeight()));
			SelectionPair headerPos = new SelectionPair(header.content.createCursor());
			TextCursor startTm = header.content.createCursor();
			startTm.moveBy(header.content.getLength());

			// The holder comes from obtainFloatHolder and goes back through recycleFloatHolder
			// once the height has been read.
			FloatHolder headerBottom = GraphicsUtils.obtainFloatHolder(0.0f);
			layoutTableRows(
					header,
					0,
					headerPos,
					startTm,
					context,
					pageLayout,
					pageLayout.cursor,
					headerBottom);
			header.bounds = BoundedRect.create(
					header.bounds.left,
					header.bounds.top,
					header.bounds.width(),
					headerBottom.get());
			bottom.set(GraphicsUtils.maxFloat(
					GraphicsUtils.inchesToPointsF(pageLayout.getTopMargin()),
					header.bounds.top + headerBottom.get()));
			GraphicsUtils.recycleFloatHolder(headerBottom);
		}

		EmptyAwareItem footer = getFooterBox(pageLayout, context);
		if ( footer.content != null ) {
			SelectionPair headerPos = new SelectionPair(footer.content.createCursor());
			TextCursor startTm = footer.content.createCursor();
			startTm.moveBy(footer.content.getLength());
			footer.bounds = BoundedRect.create(
					footer.bounds.left,
					footer.bounds.top,
					footer.bounds.width(),
					GraphicsUtils
							.inchesToPointsF(pageLayout.getHeight()));
			layoutTableRows(
					footer,
					0,
					headerPos,
					startTm,
					context,
					pageLayout,
					pageLayout.cursor,
					null);
			// The outer bounds bottom in inches becomes points, and the footer's height is
			// subtracted. A bottom of 10.5 in is 756 pt, so a 40 pt footer starts at 716.
			float top = GraphicsUtils
					.inchesToPointsF(pageLayout.getOuterBounds().top
							+ pageLayout.getOuterBounds().height());
			float lineStart = footer.bounds.height();
			footer.bounds = BoundedRect.create(
					footer.bounds.left,
					top - lineStart,
					footer.bounds.width(),
					lineStart);
			// lay out again at the final position
			SelectionPair headerPos2 = new SelectionPair(footer.content.createCursor());
			TextCursor startTm2 = footer.content.createCursor();
			startTm2.moveBy(footer.content.getLength());
			layoutTableRows(
					footer,
					0,
					headerPos2,
					startTm2,
					context,
					pageLayout,
					pageLayout.cursor,
					null);
		}
	}

	/**
	 * Fills one LayoutLine, which may be a column, a header, a footer or a table cell, from
	 * localPositions up to the block end or pageEnd. Each step covers the range to the next break.
	 * A Schedule at level ncol plus one is laid out as a table, anything else as text lines.
	 * linkLayout holds the area still free. The loop ends when content stops fitting, at a column
	 * break, at a page break when ncol is 0, or at the stop mark. The stop reason is returned, and
	 * cellHeight receives the height used.
	 */
	static LayoutResult layoutTableRows(
			LayoutLine cell,
			int ncol,
			SelectionPair localPositions,
			TextCursor pageEnd,
			DocumentLayoutManager context,
			PageLayout pageLayout,
			SelectionPair pagePositions,
			FloatHolder cellHeight)
	{
		// This is the result whenever the loop ends only because content stopped fitting.
		LayoutResult result = LayoutResult._lfr_ran_out_of_space_in_column;

		cell.clearElements();
		BoundedRect innerBounds = cell.bounds.copy3();
		float top = innerBounds.top;

		// retrieve the content to layout
		TextCursor seek = localPositions.getPrimaryPosition().copy();
		cell.startMark = seek.copy();

		// With no block, only the cell's start mark is set, and the default result is returned.
		Document2 block = seek.getBlock();
		if ( block != null ) {
			int docEnd = block.getStartOffset()
					+ block.getExtent();

			int limit = seek.getPosition();
			LayoutNode2 docContent = seek.getRootNode();
			int seekThere = docContent.getLength();

			int nextBreak = getNextBreakOffset(seek);
			// targetMark ends the current step and stopMark ends the whole loop. Both are capped
			// by the block end and by pageEnd when one is given.
			int targetMark = Math.min(nextBreak, docEnd);
			int stopMark;
			if ( pageEnd != null ) {
				int pageEndPosition = pageEnd.getPosition();
				targetMark = Math.min(targetMark, pageEndPosition);
				stopMark = Math.min(docEnd, pageEndPosition);
			} else {
				stopMark = docEnd;
			}
			RectHolder linkLayout = new RectHolder(innerBounds);
			boolean tableYields = true;
			while ( limit < stopMark && tableYields ) {
				// The right edge is reset from the cell width on each pass because
				// positionHorizontally narrows the bounds for tables.
				innerBounds.right = innerBounds.left
						+ cell.bounds.width();
				BoolHolder pageEndSlug = new BoolHolder(false);
				BoolHolder columnEndSlug = new BoolHolder(false);
				TextRange range = new TextRange(docContent, limit, targetMark);
				// finalBreak is true when the next break is one before the block end and the block
				// end is not the end of the root content. With a block end of 500, a next break of
				// 499 and content length 800, the last paragraph takes the trailing character with
				// it.
				boolean finalBreak = (docEnd - nextBreak) == 1
						&& docEnd != seekThere;
				Schedule rset = range.getStart().getScheduleAt(ncol + 1);

				if ( rset != null ) {
					positionHorizontally(
							innerBounds,
							rset.getRoot(),
							cell,
							pageLayout);
					// A failure to set the table width is logged, and the rows are still laid out.
					try {
						rset.setWidth(GraphicsUtils
								.pointsToInchesF(innerBounds.width()));
					} catch ( Exception e ) {
						O2Log.e("DocumentLayout", "Engine layoutTable exception");
						O2Log.caughtException(e);
					}
					linkLayout.get().left = innerBounds.left;
					linkLayout.get().right = innerBounds.right;
					tableYields = FrameLayout2
							.layoutRows(
									cell,
									linkLayout,
									localPositions,
									rset,
									ncol + 1,
									context,
									pageLayout,
									pagePositions);
					// A table that produced no rows is removed from the cell. This cast requires
					// layoutRows to leave a Row as the last element.
					if ( ((Row) GraphicsUtils.peekLast(cell.getElements())).getCells().size() == 0 ) {
						cell.popElement();
					} else if ( GraphicsUtils.isNotNull(pagePositions) ) {
						seek.copyFrom(pagePositions.getPrimaryPosition());
						// After a table, a position one before the block end with no paragraph is
						// moved past, so that the loop test sees the block end.
						if ( seek.getPosition() == docEnd - 1
								&& GraphicsUtils.isNull(seek.getParagraph()) ) {
							seek.moveBy(1);
							pagePositions.primary.copyFrom(seek);
						}
					}
				} else {
					tableYields = layoutTextLines(
							cell,
							linkLayout,
							range,
							context,
							pageLayout,
							pagePositions,
							pageEndSlug,
							columnEndSlug,
							finalBreak);
					// If a text range fitted completely as the cell's first element, the previous
					// column holds content, and the cell's last element is locked, the method
					// returns at once without fitting the cell or reporting its height.
					// layoutPageCursor then moves lines back from the previous column.
					if ( tableYields && cell.elements.size() == 1 ) {
						LayoutLine nlol = cell.getPrevious();
						if ( nlol != null && !nlol.isEmpty() && cell.getLast().isLocked() ) {
							// orphan lines to top of next column
							return LayoutResult._lfr_orphan_lines;
						}
					}
					if ( seek.getPosition() == (docEnd - 1)
							&& GraphicsUtils.isNull(seek.getParagraph()) ) {
						range.getStart().moveBy(1);
					}
					seek.copyFrom(range.getStart());
					localPositions.primary.copyFrom(range.getStart());
				}
				limit = seek.getPosition();
				int lbound = seek.getPosition();
				// Start dealing with the stopping reason
				if ( columnEndSlug.get() ) {
					result = LayoutResult._lfr_encountered_column_break;
					localPositions.primary.copyFrom(seek);
					limit = seek.getPosition();
					pagePositions.primary.copyFrom(seek);
					tableYields = false;
				} else if ( pageEndSlug.get() && ncol == 0 ) {
					result = LayoutResult._lfr_encountered_page_break;
					pagePositions.primary.copyFrom(seek);
					tableYields = false;
				} else if ( lbound == docEnd ) {
					result = LayoutResult._lfr_ran_out_of_content_in_section;
					if ( seek.isAtDocumentEnd() ) {
						result = LayoutResult._lfr_reached_end_of_document;
					}
				}

				nextBreak = getNextBreakOffset(seek);
				// fixNegativeInt is applied to the next break before it is clamped to the stop
				// mark.
				targetMark = Math.min(GraphicsUtils.fixNegativeInt(nextBreak),
						stopMark);
				linkLayout.get().left = cell.bounds.left;
				linkLayout.get().right = cell.bounds.right;
			}

			// The cell shrinks to its children. The height used is how far the free area's top
			// moved down.
			cell.fitToChildren(pageLayout);
			if ( cellHeight != null ) {
				cellHeight.set(linkLayout.get().top - top);
			}
		}
		return result;
	}


	/**
	 * Lays text from start into the spread's existing frame, up to the next break, the section end
	 * or pageEnd, through layoutFrameLines. start moves to where layout stopped and, unless that
	 * is the section end, one position further. Returns whether the section or the document ended,
	 * or else the default out-of-space result.
	 */
	static LayoutResult layoutFrameContent(
			PageSpread spread,
			TextCursor start,
			TextCursor pageEnd,
			DocumentLayoutManager context,
			PageLayout pageLayout)
	{
		LayoutResult result = LayoutResult._lfr_ran_out_of_space_in_column;

		spread.getStart().copyFrom(start);
		SectionPage section = start.getContainer();

		int blockEnd = section.getStartOffset() + section.getExtent();
		int limit = start.getPosition();
		int contentLength = start.getRootNode().getLength();

		int nextBreak = getNextBreakOffset(start);
		int effectiveBreak = Math.min(GraphicsUtils.fixNegativeInt(nextBreak), blockEnd);

		boolean finalBreak = (blockEnd - nextBreak) == 1
				&& blockEnd != contentLength;

		if ( pageEnd != null ) {
			effectiveBreak = Math.min(effectiveBreak, pageEnd.getPosition());
		}

		TextRange range = context.getDocument().createRange(limit,
				effectiveBreak);
		layoutFrameLines(
				spread,
				spread.getFrameBounds(),
				range,
				context,
				pageLayout,
				finalBreak);
		start.copyFrom(range.getStart());

		// Start dealing with the stopping reason
		if ( start.getPosition() == blockEnd ) {
			result = LayoutResult._lfr_ran_out_of_content_in_section;
			if ( start.isAtDocumentEnd() ) {
				result = LayoutResult._lfr_reached_end_of_document;
			}
		} else {
			start.moveBy(1);
		}
		return result;
	}


	/**
	 * Only a page with at least one line is changed: it stops being persistent, and a wrapped page
	 * has its wrap applied.
	 */
	static void finishPage(PageLayout pageLayout)
	{
		if ( pageLayout.lines.size() > 0 ) {
			pageLayout.persistent = false;
			if ( pageLayout.wrapped ) {
				pageLayout.applyWrap();
			}
		}
	}


	/**
	 * Returns the page at index minus one through context.getPage with false as the second
	 * argument. Returns null for the first page.
	 */
	static PageLayout getPreviousPage(
			PageLayout layout,
			DocumentLayoutManager context)
	{
		int pidx = layout.index - 1;
		if ( pidx >= 0 ) {
			return context.getPage(pidx, false);
		} else {
			return null;
		}

	}


	/**
	 * Returns the ascent of the line that holds the cursor, or 0 when there is no such line or
	 * spread.
	 */
	public static float getLineAscent(
			TextCursor cursor,
			PageLayout pageLayout,
			boolean hitUpper)
	{
		int lineIndex = findLineIndex(cursor, pageLayout, hitUpper);
		float result = 0.0f;
		if ( lineIndex != Integer.MAX_VALUE ) {
			PageSpread spread = pageLayout.findItem(
					cursor,
					hitUpper);
			if ( spread != null ) {
				ArrayList<ParagraphLayout> lines = TextFlow
						.getLines(spread.getContainer());
				ParagraphLayout line = lines.get(lineIndex);
				result = line.getAscent();
			}
		}
		return result;
	}


	/**
	 * Sets a table's left and right edges within frect. Width comes from resolveWidth. Inline
	 * tables keep frect's left. Floating tables are offset by anchor and position: left uses the
	 * horizontal offset in inches plus dx, center uses half the free width, and right uses all of
	 * it. A table 300 wide centered in a 400 pt column anchored at frect.left 72 goes from 122 to
	 * 422.
	 */
	private static void positionHorizontally(
			ExtRectF frect,
			TableWriter table,
			LayoutLine cell,
			PageLayout pageLayout)
	{
		float result = 0;
		if ( table != null ) {
			float width = resolveWidth(table, frect);
			if ( !table.isInline() ) {
				float boundWidth;
				float dx;
				switch ( table.getHorzAnchor() ) {
					case _dtp_horz_position_column:
						boundWidth = cell.bounds.width();
						dx = 0.0f;
						break;
					// A page anchor shifts dx back by the cell's left, and the bound width becomes
					// the page width in points plus that shift.
					case _dtp_horz_position_page:
						dx = 0.0f - cell.bounds.left;
						boundWidth = GraphicsUtils
								.inchesToPointsF(pageLayout.getWidth()) + dx;
						break;
					case _dtp_horz_position_margin:
						boundWidth = cell.bounds.width();
						dx = 0.0f;
						break;
					default:
						boundWidth = 0.0f;
						dx = 0.0f;
						break;
				}
				float leftInset = (float) table.getHorzOffset();

				LayoutEnums.HorzPosition result2 = table.getHorzPosition();
				switch ( result2 ) {
					case _dtp_horz_position_left:
						result = GraphicsUtils
								.inchesToPointsF(leftInset) + dx;
						break;
					case _dtp_horz_position_center:
						result = (boundWidth - dx - width) / 2;
						break;
					case _dtp_horz_position_right:
						result = boundWidth - dx - width;
						break;
					default:
						break;
				}
			}
			frect.left = frect.left + result;
			frect.right = frect.left + width;
		}
	}


	/**
	 * Returns the page at index, or null when the index is past the list. A page whose cursor is
	 * empty is laid out first through getOrCreatePage, and the same object is returned.
	 */
	static PageLayout getPage(
			int index,
			DocumentLayoutManager manager)
	{
		PageLayout pageLayout = null;
		if ( index < manager.pages.size() ) {
			pageLayout = manager.pages.get(index);
		}
		if ( pageLayout != null && pageLayout.cursor.isEmpty() ) {
			getOrCreatePage(index, manager);
		}
		return pageLayout;
	}


	/**
	 * Returns the page at index, laid out. getPage on the page before makes sure that page is laid
	 * out first, which can recurse back to the first page. A new page is appended only when index
	 * equals the page count and either there are no pages, or the previous page wrapped and ended
	 * before the document end. Returns null when no page exists at index.
	 */
	public static PageLayout getOrCreatePage(
			int index,
			DocumentLayoutManager manager)
	{
		PageLayout pageLayout = null;
		PageLayout previousPage = null;
		if ( index > 0 ) {
			previousPage = getPage(index - 1, manager);
		}

		if ( index == manager.pages.size() ) {
			TextCursor previousEnd = null;
			if ( previousPage != null ) {
				previousEnd = previousPage.cursor.getPrimaryPosition();
			} else {
				previousEnd = manager.getDocument()
						.getStartCursor();
			}
			if ( previousEnd != null
					&& (previousPage != null && previousPage.wrapped
							&& isBeforeDocumentEnd(manager, previousEnd)
							|| manager.pages.size() == 0) ) {
				pageLayout = manager.addPage();
			}
		}
		if ( index < manager.pages.size() && index >= 0 ) {
			pageLayout = manager.pages.get(index);
			if ( !pageLayout.measured && !pageLayout.hidden ) {
				TextCursor pageEnd = layoutPageCursor(pageLayout, manager);
				// adjustPageEnd runs only when the page has footnote images and no footnote height
				// yet.
				boolean beforeEnd = isBeforeDocumentEnd(manager, pageLayout
						.getImages().size() > 0
						&& pageLayout.getFootnoteHeight() == 0 ? adjustPageEnd(
						pageLayout,
						manager,
						pageEnd) : pageEnd);
				if ( !beforeEnd ) {
					// drop the pages after the document end
					for ( int i = manager.pages.size() - 1; i > pageLayout.index; i-- ) {
						PageLayout tooMuch = manager.pages.get(i);
						tooMuch.hidden = true;
						manager.pages.remove(tooMuch);
					}
					layoutPendingShapes(GraphicsUtils.peekLast(manager.pages), manager,
							0);
				}
			}
		}
		TextCursor end;
		if ( pageLayout != null ) {
			end = pageLayout.getEndPosition(manager);
		} else {
			end = manager.getDocument().getStartCursor();
		}
		if ( end != null && end.getPosition() >= manager.getDocument().getLength() ) {
			// Each pass looks at the page at position index. Removing it lets the following page
			// move into that slot. A page on which endnotes were placed is kept and marked
			// persistent.
			for ( int i = manager.pages.size() - 1; i >= index; i-- ) {
				PageLayout tooClose = manager.pages.get(index);
				if ( layoutPendingShapes(tooClose, manager, previousPage != null ? previousPage
						.getImages().size() : 0) == 0 ) {
					tooClose.hidden = true;
					manager.pages.remove(tooClose);
				} else {
					tooClose.persistent = true;
				}
			}
		}
		return pageLayout;
	}


	/**
	 * Removes the column from the page, and removes its geometry as well unless another line on
	 * the page shares it.
	 */
	static void removeColumnFromPage(
			LayoutLine missingCell,
			PageLayout pageLayout)
	{
		PageGeometry section = missingCell.owner;
		final int colCount = pageLayout.lines.size();
		boolean keepGeometry = false;
		for ( int c = 0; c < colCount; c++ ) {
			LayoutLine existantCell = pageLayout.lines.get(c);
			if ( existantCell != missingCell ) {
				if ( existantCell.owner == section ) {
					keepGeometry = true;
					break;
				}
			}
		}
		if ( !keepGeometry ) {
			pageLayout.removeColumn(section);
		}
		pageLayout.removeLine(missingCell);
	}


	/**
	 * The next column index is the number of this geometry's lines already on the page. A null
	 * section counts as one column, and screen-wrap mode always uses one. Returns null once every
	 * column is used.
	 */
	static LayoutLine createColumnCell(
			PageGeometry story,
			PageLayout pageLayout,
			DocumentLayoutManager context,
			FloatHolder layoutTop)
	{
		int columnCount1 = story.section != null ? story.section
				.getColumnCount() : 1;
		int columnCount = !context.isWrapToScreenWidth() ? columnCount1 : 1;
		int col = pageLayout.countLinesInColumn(story);
		if ( col < columnCount ) {
			LayoutLine result = layoutNextColumn(
					col,
					story,
					pageLayout,
					context,
					layoutTop,
					col);
			return result;
		}
		return null;

	}


	/**
	 * Built once per page and cached. When the previous page ended after this page's section
	 * started, Integer.MAX_VALUE is passed in place of 0.
	 */
	static EmptyAwareItem getHeaderBox(
			PageLayout pageLayout,
			DocumentLayoutManager context)
	{
		if ( pageLayout.header == null ) {
			pageLayout.header = pageLayout.createFrame();
			pageLayout.header.bounds = GraphicsUtils
					.toPointRect(pageLayout.getInnerBounds());
			boolean includeField = true;
			PageLayout previous = getPreviousPage(
					pageLayout,
					context);
			// includeField becomes false only when the previous page's end position comes before
			// the start of this page's first section, so that the section starts after the
			// previous page ended.
			if ( previous != null ) {
				TextCursor previousCursor = previous.getEndPosition(context);
				if ( previousCursor != null && pageLayout.getFirstColumn() != null
						&& pageLayout.getFirstColumn().section != null
						&& previousCursor.compareTo(pageLayout.getFirstColumn().section
								.getStartCursor()) < 0 ) {
					includeField = false;
				}
			}

			// The header content comes from the first column's getElementAt for this page index.
			// With no first column there is no header content.
			pageLayout.header.content = pageLayout.getFirstColumn() != null ? pageLayout
					.getFirstColumn()
					.getElementAt(
							pageLayout.index,
							includeField ? 0 : Integer.MAX_VALUE) : null;
		}
		return pageLayout.header;
	}


	static boolean isFirstPage(PageLayout pageLayout)
	{
		return pageLayout.index == 0;
	}


	/**
	 * Built the same way as the header box but based on the page's outer bounds and
	 * getElementAtOffset. The result is cached in pageLayout.footer until that field is cleared.
	 */
	static EmptyAwareItem getFooterBox(
			PageLayout pageLayout,
			DocumentLayoutManager context)
	{
		if ( pageLayout.footer == null ) {
			pageLayout.footer = pageLayout.createFrame();
			pageLayout.footer.bounds = GraphicsUtils
					.toPointRect(pageLayout.getOuterBounds());
			boolean includeField = true;
			PageLayout previous = getPreviousPage(
					pageLayout,
					context);
			if ( previous != null ) {
				TextCursor previousCursor = previous.getEndPosition(context);
				if ( previousCursor != null && pageLayout.getFirstColumn() != null
						&& pageLayout.getFirstColumn().section != null
						&& previousCursor.compareTo(pageLayout.getFirstColumn().section
								.getStartCursor()) < 0 ) {
					includeField = false;
				}
			}

			pageLayout.footer.content = pageLayout.getFirstColumn() != null ? pageLayout
					.getFirstColumn()
					.getElementAtOffset(
							pageLayout.index,
							includeField ? 0 : Integer.MAX_VALUE) : null;
		}
		return pageLayout.footer;
	}


	/**
	 * Lays out one page from scratch and returns its end, the primary position of the page's
	 * cursor. Each pass of the outer loop handles one section: startColumnSection picks the start
	 * and the geometry, the header and footer are laid out once, and columns are created and
	 * filled until a stop reason. The section's break type then decides whether the next section
	 * continues on this page.
	 */
	static TextCursor layoutPageCursor(
			PageLayout pageLayout,
			DocumentLayoutManager context)
	{
		long startTime = CpuTimingProfiler.getCpuTimeNanos();
		pageLayout.wrapped = false;
		pageLayout.lastPage = false;

		pageLayout.resetColumns();

		FloatHolder pheight = GraphicsUtils.obtainFloatHolder(0.0f);
		TextCursor end = null;
		boolean headerFooterLayout = false;

		// continue from the frame left open on the previous page
		PageLayout prev = pageLayout.getPreviousPage();
		// When the previous page ended in a text frame or an unfinished spread, that frame's start
		// becomes the end bound passed to every layoutTableRows call on this page.
		if ( prev != null ) {
			LayoutElement hp = prev.getLastElement();
			if ( hp instanceof PageSpread ) {
				PageSpread frame = (PageSpread) hp;
				if ( frame.isTextFrame || frame.continuation ) {
					end = frame.start.copy();
				}
			}
		}

		boolean finished;
		do {
			LayoutHolder columnEnd = new LayoutHolder(null);
			PageGeometry section = startColumnSection(
					pageLayout,
					context,
					columnEnd);
			SelectionPair localPositions = columnEnd.get();
			// The header and footer are laid out once per page and never in screen-wrap mode. The
			// columns are reset again afterwards, before the body columns are created.
			if ( !headerFooterLayout && !context.isWrapToScreenWidth() ) {
				pageLayout.resetHeaderFooter();
				layoutHeaderFooter(pageLayout, context, pheight);
				pageLayout.resetColumns();
				headerFooterLayout = true;
			}

			LayoutResult result = LayoutResult._lfr_invalid;
			boolean retryColumn = false;
			boolean columnBreak = false;
			LayoutLine cell = null;
			BoundedRect innerBounds = null;
			boolean outOfColumns;
			while ( true ) {
				// A retry reuses the same column, restored to its original bounds, after lines
				// have been moved between columns.
				if ( retryColumn ) {
					cell.setBounds(innerBounds);
				} else {
					if ( section == null ) {
						outOfColumns = true;
						break;
					}
					cell = createColumnCell(
							section,
							pageLayout,
							context,
							pheight);
					if ( cell == null ) {
						outOfColumns = true;
						break;
					}
					innerBounds = cell.bounds.copy3();
				}

				result = layoutTableRows(
						cell,
						0,
						localPositions,
						end,
						context,
						pageLayout,
						pageLayout.cursor,
						null);
				retryColumn = false;
				// Orphan handling runs only when the previous column has more than one element.
				// This column's element is dropped. The previous column's last spread is then
				// either cut before its last line, through a hit test at the right middle of its
				// second-to-last line, or removed entirely. The column restarts from the previous
				// column's new end.
				if ( result == LayoutResult._lfr_orphan_lines ) {
					LayoutLine previousCell2 = cell.getPrevious();
					if ( previousCell2.elements.size() > 1 ) {
						// move the last lines of the previous column into
						// this column
						LayoutElement cmarker = cell.popElement();
						trimLinesAfter(
								0,
								new TextRange(cmarker.start, cmarker.end),
								cell.section,
								GraphicsUtils.boolHolder);
						cell.fitToChildren(cell.section);
						LayoutElement last = previousCell2
								.getLast();
						if ( last instanceof PageSpread
								&& ((PageSpread) last)
										.getSpreadMode() > 0 ) {
							PageSpread lastPlayout = (PageSpread) last;
							BoundedRect lastRect = getLastLineRect(lastPlayout);
							TextCursor pageEndMark = lastPlayout.end
									.copy();
							pageEndMark.setOffset(0);
							pageEndMark.moveBy(hitTest(
									DocumentPoint.of(
											lastRect.right,
											lastRect.top + lastRect.height()
													/ 2),
									previousCell2.section,
									new BoolHolder(true)));

							trimLinesAfter(
									0,
									new TextRange(pageEndMark, lastPlayout.end),
									previousCell2.section,
									GraphicsUtils.boolHolder);
							lastPlayout.getFrameBounds().bottom = lastRect.bottom;

							layoutFrameLines(
									lastPlayout,
									lastPlayout.getFrameBounds(),
									new TextRange(lastPlayout.start, pageEndMark),
									context,
									previousCell2.section,
									lastPlayout.trailingBreak);

							localPositions.primary = pageEndMark;
						} else {
							LayoutElement removed = previousCell2.popElement();
							trimLinesAfter(
									0,
									new TextRange(removed.start, removed.end),
									previousCell2.section,
									GraphicsUtils.boolHolder);
						}
						previousCell2.fitToChildren(previousCell2.section);
						// When the previous column is on another page, that page's footnotes are
						// laid out again against its new last line.
						boolean otherPage = previousCell2.section != cell.section;
						previousCell2.section.continued = otherPage;
						if ( otherPage ) {
							PageLayout prevPage = previousCell2.section;
							if ( prevPage.images.size() > 0 ) {
								prevPage.setContentLimit(prevPage.getLastLineSpace());
								prevPage.layoutFootnotes();
							}
						}
						localPositions.primary.copyFrom(previousCell2.getLast().getEnd());
						retryColumn = true;
						continue;
					}
				}

				LayoutLine psection = cell.getPrevious();
				if ( psection != null && !psection.isEmpty() ) {
					// check for overflowing lines in the previous column
					LayoutElement prevElement = psection.getLast();
					retryColumn = false;
					while ( prevElement != null && prevElement instanceof PageSpread ) {
						PageSpread lastPlayout = (PageSpread) prevElement;
						if ( lastPlayout.isLocked() ) {
							break;
						}
						int nlia = lastPlayout.getSpreadMode();
						if ( nlia <= 0 ) {
							psection.popElement();
							prevElement = psection.getLast();
							retryColumn = true;
							continue;
						}
						int idx = lastPlayout.containerSize() - nlia - 1;
						BoundedRect prect = getLineRect(
								lastPlayout,
								idx,
								false);
						TextCursor lastTm = lastPlayout.end;
						lastTm.setOffset(0);
						lastTm.moveBy(hitTest(
								DocumentPoint.of(
										prect.right,
										prect.top + prect.height()
												/ 2),
								psection.section,
								new BoolHolder(true)));
						lastPlayout.getFrameBounds().bottom = prect.bottom;
						layoutFrameLines(
								lastPlayout,
								lastPlayout.getFrameBounds(),
								new TextRange(lastPlayout.start, lastTm),
								context,
								psection.section,
								lastPlayout.trailingBreak);
						retryColumn = true;
						break;
					}
					if ( retryColumn ) {
						trimLinesAfter(
								0,
								new TextRange(prevElement.end, psection.endMark),
								psection.section,
								GraphicsUtils.boolHolder);
						psection.fitToChildren(psection.section);
						boolean otherPage = psection.section != cell.section;
						psection.section.continued = otherPage;
						if ( otherPage ) {
							PageLayout prevPage = psection.section;
							if ( prevPage.images.size() > 0 ) {
								prevPage.setContentLimit(prevPage.getLastLineSpace());
								prevPage.layoutFootnotes();
							}
						}
						localPositions.primary.copyFrom(prevElement.getEnd());
						continue;
					}
				}
				// nothing was laid out in this column
				boolean lineEmpty = cell.startMark.compareTo(cell.endMark) == 0;

				// A column whose start equals its end received nothing. It is removed and the page
				// continues as if columns had not run out.
				if ( lineEmpty ) {
					removeColumnFromPage(cell, pageLayout);
					outOfColumns = false;
					break;
				}
				// Section end, document end or a page break ends the column loop. lastPage is set
				// only for the document end.
				if ( result == LayoutResult._lfr_ran_out_of_content_in_section
						|| result == LayoutResult._lfr_reached_end_of_document
						|| result == LayoutResult._lfr_encountered_page_break ) {
					pageLayout.lastPage = (result == LayoutResult._lfr_reached_end_of_document);
					outOfColumns = false;
					break;
				}
				// A column break moves on to a new column, because retryColumn is false.
				if ( result == LayoutResult._lfr_encountered_column_break ) {
					columnBreak = true;
					continue;
				}

				// otherwise form a new column
				localPositions.merge(pageLayout.cursor);
			}
			SectionPage sectionPage = pageLayout.cursor.getFormat();
			TextEnums.BreakType ptype;
			if ( sectionPage != null ) {
				ptype = sectionPage.getBreakType();
			} else {
				ptype = TextEnums.BreakType._sbt_continuous;
			}
			// blocked marks section breaks that need a new page. finished is true for every break
			// type except continuous, and for a new-column break only once the columns have run
			// out.
			boolean blocked = ptype == TextEnums.BreakType._sbt_new_page
					|| ptype == TextEnums.BreakType._sbt_even_page
					|| ptype == TextEnums.BreakType._sbt_odd_page;
			finished = ptype != TextEnums.BreakType._sbt_continuous
					&& (ptype != TextEnums.BreakType._sbt_new_column || outOfColumns);
			if ( ptype == TextEnums.BreakType._sbt_continuous ) {
				// A continuous break into a different section stays on this page. A multi-column
				// section, with no column break and not in screen-wrap mode, gets all its columns
				// created and balanced, and a balanced height of 0 ends the page. Otherwise the
				// page ends wrapped unless the section or document ended, in which case the
				// column's measured height is added.
				if ( sectionPage != null && sectionPage != section.section ) {
					boolean laidOut = false;
					if ( section.section.getColumnCount() > 1 && !columnBreak
							&& !context.isWrapToScreenWidth() ) {
						laidOut = true;
						// fill the remaining columns and balance them
						int startLayout = pageLayout.countLinesInColumn(section);
						int nColumns = section.section.getColumnCount();
						for ( int i = startLayout; i < nColumns; i++ ) {
							createColumnCell(
									section,
									pageLayout,
									context,
									pheight);
						}
						float balanced = balanceColumns(
								pageLayout,
								section,
								context);
						pheight.set(pheight.get() + balanced);
						if ( balanced == 0 ) {
							finished = true;
						}
					}
					if ( !laidOut ) {
						if ( result != LayoutResult._lfr_ran_out_of_content_in_section
								&& result != LayoutResult._lfr_reached_end_of_document ) {
							finished = true;
							pageLayout.wrapped = true;
						} else {
							pheight.set(pheight.get()
									+ pageLayout.measureColumn(section));
						}
					}
				} else {
					finished = true;
					pageLayout.wrapped = true;
				}
			} else {
				// A page finished by a non-continuous break is wrapped when its last column ran
				// out of space or the break needs a new page.
				pageLayout.wrapped = finished
						&& (result == LayoutResult._lfr_ran_out_of_space_in_column || blocked);
				pageLayout.lastPage = result == LayoutResult._lfr_reached_end_of_document;
			}
		} while ( !finished );
		// measured stops getOrCreatePage from laying this page out again.
		pageLayout.measured = true;
		finishPage(pageLayout);

		TextCursor pageEnd = pageLayout.cursor.getPrimaryPosition();
		GraphicsUtils.recycleFloatHolder(pheight);
		CpuTimingProfiler.recordTiming(startTime, "layoutPage");
		CpuTimingProfiler.logAndAccumulate(startTime, "layoutPage "
				+ pageLayout.index);
		return pageEnd;
	}


	/**
	 * True when the cursor has no paragraph, or its paragraph ends exactly at i and has a line
	 * break. hitTest uses it before stepping back over a break.
	 */
	static boolean isSameBlockAt(int i, TextCursor block)
	{
		boolean result = true;
		DataCell cell = block.getParagraph();
		if ( GraphicsUtils.isNotNull(cell) ) {
			if ( !(cell.getEndOffset() == i && cell.hasLineBreak()) ) {
				result = false;
			}
		}
		return result;
	}


	/**
	 * Uses the run's own height when the run has its own metrics, and otherwise the whole line's
	 * height. Returns 0 when no run holds the cursor.
	 */
	public static float getLineSpacing(
			TextCursor textCursor,
			PageLayout pageLayout,
			boolean hitUpper)
	{
		TextRun currentRun = findLineSegment(textCursor, pageLayout, hitUpper);
		float result = 0.0f;
		if ( currentRun != null ) {
			if ( currentRun.hasOwnMetrics() ) {
				result = currentRun.getHeight();
			} else {
				result = getLineOffset(textCursor, pageLayout, hitUpper);
			}
		}
		return result;
	}


	public static BoundedRect getLineRectAt(
			PageSpread spread,
			final int lineIndex)
	{
		// Always asks for the true bounds of the line.
		return getLineRect(spread, lineIndex, true);
	}


	/**
	 * Stores as the cursor's row hint the index of the table row that holds its position, in the
	 * Schedule found at level Integer.MAX_VALUE, or 0 when there is no table.
	 */
	public static void setEndOfPageHint(TextCursor end)
	{
		Schedule row = end
				.getScheduleAt(Integer.MAX_VALUE);
		int row2 = row == null ? 0 : row.findRowIndex(end.getPosition());
		end.setRowIndexHint(row2);
	}


	public static DocumentLayoutManager createContext(
			DocumentEditor2 editContext,
			float zoomFactor,
			ScrollableDocument controller)
	{
		// Only wraps the DocumentLayoutManager constructor.
		return new DocumentLayoutManager(editContext, zoomFactor, controller);

	}


	public static void seekToPoint(
			TextCursor seek,
			DocumentPoint point,
			PageLayout page,
			BoolHolder atFront)
	{
		// setOffset(0) followed by moveBy places the cursor at the absolute position from hitTest.
		// The file uses this pair wherever a cursor is moved to an absolute position.
		int hitIndex = hitTest(point, page, atFront);
		seek.setOffset(0);
		seek.moveBy(hitIndex);
		setEndOfPageHint(seek);
	}


	public static float getLineStart(
			TextCursor textCursor,
			PageLayout pageLayout,
			boolean hitUpper)
	{
		// Returns the height of the line that holds the cursor, through getLineBottom, or 0 when
		// there is no such line or spread.
		int lineIndex = findLineIndex(textCursor, pageLayout, hitUpper);
		float result = 0.0f;
		if ( lineIndex != Integer.MAX_VALUE ) {
			PageSpread frame = pageLayout.findItem(
					textCursor,
					hitUpper);
			if ( frame != null ) {
				result = getLineBottom(frame, lineIndex);
			}
		}
		return result;
	}


	/**
	 * Returns the rectangle of the second-to-last line, not the last, using bounds that are not
	 * the true bounds. Returns null when the flow has fewer than two lines. Orphan handling uses
	 * it to cut a frame before its last line.
	 */
	public static BoundedRect getLastLineRect(PageSpread previousFrame)
	{
		ArrayList<ParagraphLayout> lines = TextFlow.getLines(previousFrame.getContainer(), false);
		BoundedRect result = null;
		int cc = lines.size();
		if ( cc > 1 ) {
			ParagraphLayout line = lines.get(cc - 2);
			result = BoundedRect.create(
					line.getLeft(),
					line.getTop(),
					line.getWidth(),
					line.getHeight());
		}
		return result;
	}


	/**
	 * Returns the run that holds the cursor's offset within its spread. Both ends of a run count
	 * as inside it, so an offset on a boundary between two runs picks the earlier run. Returns
	 * null when there is no line or no run.
	 */
	static TextRun findLineSegment(
			TextCursor textCursor,
			PageLayout pageLayout,
			boolean hitUpper)
	{
		IntHolder lineOffset = new IntHolder(0);
		ParagraphLayout lineLayout = getLineAt(
				textCursor,
				pageLayout,
				hitUpper,
				lineOffset);
		TextRun currentRun = null;
		if ( lineLayout != null ) {
			int offset = lineOffset.get();
			int cOffset = textCursor.getPosition() - offset;
			ArrayList<TextRun> ll = lineLayout.getRuns();
			int rn = ll != null ? ll.size() : 0;
			for ( int i = 0; i < rn; i++ ) {
				TextRun run = ll.get(i);
				Range range = run.getRange();
				if ( range.start <= cOffset && range.length
						+ range.start >= cOffset ) {
					currentRun = run;
					break;
				}
			}
		}
		return currentRun;
	}


	/**
	 * Moves the caret one line up or down while keeping it near x position dx. The index at dx is
	 * taken relative to the new line's start. A result at the line's end steps back one: with an
	 * offset of 100 and a range of 0 to 20, 120 becomes 119. With no line, the caret goes to the
	 * end when moving down and to position 0 when moving up.
	 */
	static void adjustCaret(
			TextCursor caret,
			float dx,
			boolean moveDown,
			DocumentLayoutManager context)
	{
		PointHolder caretPosition = new PointHolder(OffsetPoint.of(-1, -1));
		IntHolder lineOffset = new IntHolder(0);
		ParagraphLayout lineLayout = locateCaretLine(
				caret,
				moveDown,
				context,
				caretPosition,
				lineOffset);

		if ( lineLayout != null ) {
			int offset = lineLayout.getIndexAt(OffsetPoint.of(
					dx - caretPosition.get().x,
					caretPosition.get().y))
					+ lineOffset.get();
			// stay before the end of the line
			Range range = lineLayout.getRange();
			if ( offset == lineOffset.get() + range.start
					+ range.length ) {
				offset--;
			}
			caret.setOffset(0);
			caret.moveBy(offset);
		} else {
			if ( moveDown ) {
				caret.moveToEnd();
			} else {
				caret.setOffset(0);
			}
		}
	}


	/**
	 * Returns the run's descent when the run has its own metrics, and the line's descent
	 * otherwise. Returns 0 when no run holds the cursor.
	 */
	public static float getLineTop(
			TextCursor textCursor,
			PageLayout pageLayout,
			boolean hitUpper)
	{
		TextRun currentRun = findLineSegment(textCursor, pageLayout, hitUpper);
		float result = 0.0f;
		if ( currentRun != null ) {
			if ( currentRun.hasOwnMetrics() ) {
				result = currentRun.getDescent();
			} else {
				result = getLineDescent(textCursor, pageLayout, hitUpper);
			}
		}
		return result;
	}


	/**
	 * Returns the descent of the line that holds the cursor, or 0 when there is no such line or
	 * spread.
	 */
	public static float getLineDescent(
			TextCursor cursor,
			PageLayout pageLayout,
			boolean hitUpper)
	{
		int lineIndex = findLineIndex(cursor, pageLayout, hitUpper);
		float result = 0.0f;
		if ( lineIndex != Integer.MAX_VALUE ) {
			PageSpread spread = pageLayout.findItem(
					cursor,
					hitUpper);
			if ( spread != null ) {
				ArrayList<ParagraphLayout> lines = TextFlow
						.getLines(spread.getContainer());
				ParagraphLayout line = lines.get(lineIndex);
				result = line.getDescent();
			}
		}
		return result;
	}


	/**
	 * Returns the height of the line that holds the cursor, or 0 when there is no such line or
	 * spread.
	 */
	public static float getLineOffset(
			TextCursor cursor,
			PageLayout pageLayout,
			boolean hitUpper)
	{
		int lineIndex = findLineIndex(cursor, pageLayout, hitUpper);
		float result = 0.0f;
		if ( lineIndex != Integer.MAX_VALUE ) {
			PageSpread spread = pageLayout.findItem(
					cursor,
					hitUpper);
			if ( spread != null ) {
				result = getLineHeight(spread, lineIndex);
			}
		}
		return result;
	}


	/**
	 * Returns the caret's point on the page. It tries the spread found with hitUpper first and
	 * then with the opposite value, and picks the line with the same rule as findLineIndex. x is
	 * the offset within the line plus the line's left, and y is the line's top. Returns (-1, -1)
	 * when nothing matches, which locateCaretLine tests with GraphicsUtils.isValid.
	 */
	public static DocumentPoint getCaretPosition(
			TextCursor position,
			PageLayout pageLayout,
			boolean hitUpper)
	{
		DocumentPoint dp = DocumentPoint.of(-1, -1);
		if ( pageLayout != null ) {
			PageSpread spread = pageLayout.findItem(position, hitUpper);
			if ( spread == null ) {
				spread = pageLayout.findItem(
						position,
						!hitUpper);
			}
			if ( spread != null ) {
				int offset = position.getPosition() - spread.getStart().getPosition();
				ArrayList<ParagraphLayout> lines = TextFlow
						.getLines(spread.getContainer());
				int nLines = lines.size();
				for ( int i = 0; i < nLines; i++ ) {
					ParagraphLayout line = lines.get(i);
					Range hr = line.getRange();
					boolean atEnd = i == (nLines - 1) && offset == hr.start
							+ hr.length;
					if ( (hitUpper && offset >= hr.start && offset < hr.start
							+ hr.length)
							|| (!hitUpper || atEnd) && offset > hr.start
									&& offset <= hr.start + hr.length ) {
						float x = line.getOffsetForIndex(offset);
						ExtRectF lineRect = getLineRectAt(spread, i);
						dp = DocumentPoint.of(
								x + lineRect.left,
								lineRect.top);
						break;
					}
				}
			}
		}
		return dp;
	}


	/**
	 * Reasons a column or frame layout stopped. layoutPageCursor chooses its next step from them:
	 * orphan lines trigger moving lines back, a column break opens a new column, and section end,
	 * document end or page break end the column loop.
	 */
	public enum LayoutResult {
		_lfr_invalid,

		_lfr_ran_out_of_space_in_column,

		_lfr_ran_out_of_content_in_section,

		_lfr_encountered_column_break,

		_lfr_encountered_page_break,

		_lfr_reached_end_of_document,

		_lfr_orphan_lines
	}
}
