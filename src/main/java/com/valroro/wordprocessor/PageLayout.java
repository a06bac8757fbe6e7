/*
 * Holds the layout state of one page of a paged document: its columns, laid-out lines, floating
 * frames, inline shapes, footnotes, blocks, decorations, tracked changes and text ranges, plus
 * header and footer boxes. A layout pass fills these lists through the getOrAdd methods, which
 * look an entry up by model identity and create it only when missing, so a pass that meets the
 * same model twice does not add it twice. Margins, bounds and view size come from the first column
 * added with addColumn, and width and height are read from it lazily. Hit-testing methods map a
 * text cursor or a point to lines and PageSpread items, recursing into the lines held by table
 * cell runs. reset clears the lists between passes, and footnotes are measured by
 * getFootnoteHeight and then stacked at the page foot by layoutFootnotes.
 */
package com.valroro.wordprocessor;

import com.valroro.layout.ParagraphLayout;
import com.valroro.layout.TextFlow;
import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.BoundsRect;
import com.valroro.iphone.DocumentPoint;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.OffsetPoint;
import com.valroro.o2.formula.TextCursor;
import com.valroro.o2.formula.TextRange;
import com.valroro.o2.formula.DrawingProps;
import com.valroro.o2.formula.Comment;
import com.valroro.o2.formula.MasterRecord;
import com.valroro.o2.formula.PictureShape;
import com.valroro.o2.formula.ListItemHandler;
import com.valroro.o2.formula.Annotation;
import com.valroro.o2.formula.Schedule;
import com.valroro.o2.formula.SectionPage;
import com.valroro.o2.formula.TextRevision;
import com.valroro.o2.formula.ChildRecordContainer;
import com.valroro.o2.formula.Comment2;
import com.valroro.o2.formula.EmbeddedObject;
import com.valroro.o2.formula.ShapeAnchor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PageLayout
{
	/**
	 * Orders frames for drawing: a floating frame sorts before a non-floating one, and frames of
	 * the same kind sort by ascending z-index, so with z-indexes 3 and 5 the first compares as -1,
	 * with equal indexes as 0.
	 */
	private static final Comparator<FramePosition> zOrderComparator = new Comparator()
	{
		public int compareFrames(FramePosition a, FramePosition b)
		{
			// Starts at -1 so that only the non-floating-first case and the greater-or-equal
			// z-index case need to change it.
			int result = -1;
			if (a.floating != b.floating) {
				if (!a.floating) result = 1;
			}
			else {
				int aZIndex = a.frameModel.getZIndex();
				int bZIndex = b.frameModel.getZIndex();
				if (aZIndex >= bZIndex) result = aZIndex == bZIndex ? 0 : 1;
			}
			return result;
		}

		// Adapts the raw Comparator to compareFrames by casting, which lets Collections.sort use
		// it on the FramePosition list.
		@Override
		public int compare(Object o1, Object o2) {
			return compareFrames((FramePosition)o1, (FramePosition)o2);
		}
	};

	/**
	 * Owning document; page order and neighbours are looked up in its pages list by index.
	 */
	public final DocumentLayoutManager document;
	/**
	 * Columns in the order they were added; the first also becomes firstColumn.
	 */
	public ArrayList<PageGeometry> columns;
	/**
	 * Laid-out lines in layout order; each line's owner tells which column it belongs to, so the
	 * column queries filter on it.
	 */
	public ArrayList<LayoutLine> lines;
	/**
	 * Kept sorted by zOrderComparator: getOrAddFloat sorts after each insertion.
	 */
	public ArrayList<FramePosition> floatingObjects;
	/**
	 * One SectionMarker per PictureShape, created by getOrAddComment; getInlineShapes and
	 * getComments both return this same list.
	 */
	public ArrayList<SectionMarker> annotations;
	/**
	 * One BlockPageRef per ListItemHandler block placed on the page, created by getOrAddFrame.
	 */
	public ArrayList<BlockPageRef> frames;
	public ArrayList<DocumentHolder> decorations;
	public ArrayList<TextRange> ranges;
	/**
	 * Footnote labels keyed by their Comment model; getFootnoteHeight measures them and
	 * layoutFootnotes places them.
	 */
	public ArrayList<PageLabel> images;
	/**
	 * Labels created already hidden; unlike the other lists, reset keeps them when the page is
	 * persistent.
	 */
	public ArrayList<PageLabel> hiddenImages;
	public ArrayList<TrackedChange> trackedChanges;
	/**
	 * Source of margins, bounds and view size; null until addColumn runs, and again after reset.
	 */
	private PageGeometry firstColumn;
	/**
	 * Position of this page in document.pages, used by getNextPage, getPreviousPage and the bounds
	 * queries.
	 */
	public final int index;
	public EmptyAwareItem header;
	public EmptyAwareItem footer;
	public int pageNumber;
	public boolean measured = false;
	/** The layout of this page reached the end of the document. */
	public boolean lastPage = false;
	/**
	 * Zero means not yet known: getHeight and getWidth then read the size from the first column
	 * and keep it.
	 */
	protected float height;
	protected float width;
	protected boolean wrapped = false;
	protected boolean locked = false;
	protected boolean hidden = false;
	protected boolean persistent = false;
	protected float footnoteSpace = 0;
	/**
	 * Gap added below the footnote area in getFreeSpace, only when footnoteSpace is above zero, in
	 * the same units as getAvailableSpace.
	 */
	protected float footnoteGap = .1f;
	TrackedChange pendingChange;
	/**
	 * Selection whose primary position getLastLineBottom searches back from.
	 */
	SelectionPair cursor;
	/**
	 * Taken from the document's layoutMode when the page is built.
	 */
	public final DocumentLayoutPolicy context;
	public boolean dirty;
	TextRange sectionBounds;
	/** The page's content carries on onto the next page (set by the column layout). */
	public boolean continued = false;
	/** The height, in inches, the body text may fill once the footnotes are placed. */
	protected float contentLimit = 0;
	protected boolean footnotesLaidOut = false;
	/** The comment range gathered for the paragraph last laid out on this page. */
	TextRange commentRange;
	/** The shape anchors and embedded objects in the text laid out on this page. */
	public ArrayList<ShapeAnchor> shapeAnchors = new ArrayList<ShapeAnchor>();
	public ArrayList<EmbeddedObject> embeddedObjects = new ArrayList<EmbeddedObject>();

	/**
	 * Starts with empty lists and zero size; without a column, margins read 0 and bounds are empty
	 * rectangles until addColumn runs.
	 */
	public PageLayout(DocumentLayoutManager document, int index)
	{
		this.document = document;
		this.index = index;
		context = document.layoutMode;
		columns = new ArrayList<PageGeometry>();
		lines = new ArrayList<LayoutLine>();
		floatingObjects = new ArrayList<FramePosition>();
		annotations = new ArrayList<SectionMarker>();
		frames = new ArrayList<BlockPageRef>();
		decorations = new ArrayList<DocumentHolder>();
		ranges = new ArrayList<TextRange>();
		images = new ArrayList<PageLabel>();
		hiddenImages = new ArrayList<PageLabel>();
		trackedChanges = new ArrayList<TrackedChange>();
		height = 0;
		width = 0;
		wrapped = false;
		hidden = false;
		footnoteSpace = 0;
		persistent = false;
		locked = false;
		pendingChange = null;
		cursor = new SelectionPair();
	}

	public float getTopMargin()
	{
		return firstColumn != null ? firstColumn.getTopMargin() : 0;
	}

	public float getBottomMargin()
	{
		return firstColumn != null ? firstColumn.getBottomMargin() : 0;
	}

	public PageGeometry getFirstColumn()
	{
		return this.firstColumn;
	}

	/** The section the page belongs to: that of its first column, or null without columns. */
	public SectionPage getSection()
	{
		return firstColumn != null ? firstColumn.section : null;
	}

	public PageGeometry getLastColumn() {
		return columns.size() > 0 ? columns.get(columns.size() - 1) : null;
	}

	/**
	 * While the document has a current page, every page reports that page's number; otherwise it
	 * reports its own.
	 */
	public int getPageNumber()
	{
		return (document.currentPage != null ? document.currentPage : this).pageNumber;
	}

	/**
	 * The first column computes the rectangle for this page index; without a column an all-zero
	 * rectangle is returned.
	 */
	public BoundsRect getInnerBounds()
	{
		return firstColumn != null ? firstColumn.getPageRect(index) : new BoundsRect(0, 0, 0, 0);
	}

	public BoundsRect getOuterBounds()
	{
		return firstColumn != null ? firstColumn.getFlippedRect(index) : new BoundsRect(0, 0, 0, 0);
	}

	/**
	 * New lines go to the end, so getFirstLine and getLastLine follow layout order.
	 */
	public LayoutLine addLine() {
		LayoutLine line = new LayoutLine(this);
		lines.add(line);
		return line;
	}

	/** Drops the page's column lines, so the next layout pass adds them again (addLine). */
	public void resetColumns()
	{
		lines.clear();
	}

	/**
	 * The box is bound to this page but not stored; the caller assigns it to header or footer.
	 */
	public EmptyAwareItem createFrame() {
		return new EmptyAwareItem(this);
	}

	public void resetCursor()
	{
		cursor.reset();
	}

	/** The page is laid out again from the previous page's end: its layout and its cursor are cleared. */
	public void clearLayout()
	{
		reset(false);
		resetCursor();
	}

	/**
	 * The page is full and its text goes on on the next page (finishPage): it is continued when its
	 * last paragraph did not fit whole (PageSpread.continuation).
	 */
	public void applyWrap()
	{
		// With no lines getLastElement is null, the instanceof test fails and continued becomes
		// false.
		LayoutElement last = getLastElement();
		continued = last instanceof PageSpread && ((PageSpread) last).continuation;
	}

	/** The page continues content that the previous page could not hold. */
	public boolean isContinuation()
	{
		// The first page has no previous page and so is never a continuation.
		PageLayout previous = getPreviousPage();
		return previous != null && previous.continued;
	}

	public void setContentLimit(float limit)
	{
		contentLimit = limit;
	}

	public void setFootnotesLaidOut(boolean laidOut)
	{
		footnotesLaidOut = laidOut;
	}

	/** Drops the header and footer boxes, so the next layout builds them again. */
	public void resetHeaderFooter()
	{
		header = null;
		footer = null;
	}

	/**
	 * contains uses equals and scans the list, so a repeated anchor is kept once.
	 */
	public void addShapeAnchor(ShapeAnchor anchor)
	{
		if (!shapeAnchors.contains(anchor))
			shapeAnchors.add(anchor);
	}

	public void addEmbeddedObject(EmbeddedObject object)
	{
		if (!embeddedObjects.contains(object))
			embeddedObjects.add(object);
	}

	public void setCommentRange(TextRange range)
	{
		commentRange = range;
	}

	public TextRange getSelectedCommentRange()
	{
		return commentRange;
	}

	/** The footnotes laid out at the foot of the page. */
	public ArrayList<PageLabel> getOverlayLabels()
	{
		return images;
	}

	public void clearHiddenImages()
	{
		hiddenImages.clear();
	}

	/**
	 * Only boxes already built are updated: the header takes the inner bounds and the footer the
	 * outer bounds, both converted to a point rectangle.
	 */
	public void updateHeaderFooter()
	{
		if (GraphicsUtils.isNotNull(header))
			header.bounds = GraphicsUtils.toPointRect(getInnerBounds());
		if (GraphicsUtils.isNotNull(footer))
			footer.bounds = GraphicsUtils.toPointRect(getOuterBounds());
	}

	LayoutLine getLastLine()
	{
		return lines != null && lines.size() > 0
			? lines.get(lines.size() - 1)
			: null;
	}

	LayoutLine getFirstLine() {
		return lines != null && lines.size() > 0
			? lines.get(0)
			: null;
	}

	/**
	 * Relies on index matching this page's place in document.pages; the last page gets null.
	 */
	PageLayout getNextPage()
	{
		return index + 1 < document.pages.size()
			? document.pages.get(index + 1)
			: null;
	}

	PageLayout getPreviousPage()
	{
		return index - 1 >= 0
			? document.pages.get(index - 1)
			: null;
	}

	LayoutElement getFirstLineNode()
	{
		LayoutLine line = getFirstLine();
		return line != null
			? line.getFirst()
			: null;
	}

	LayoutElement getLastElement()
	{
		LayoutLine line = getLastLine();
		return line != null
			? line.getLast()
			: null;
	}

	/**
	 * Expresses value as a fraction of the page width, then scales it: value 2 on a width of 8
	 * with scale 100 gives 25.
	 */
	public float scaleValue(float value, float scale)
	{
		return value / getWidth() * scale;
	}

	/**
	 * Uses the first line's start mark, and falls back to the document's start cursor when there
	 * are no lines or the mark is null.
	 */
	public TextCursor getStartPosition(DocumentLayoutManager doc) {
		LayoutLine line = lines.size() > 0 ? lines.get(0) : null;
		TextCursor cursor = line != null ? line.startMark : null;
		return cursor != null ? cursor : doc.getDocument().getStartCursor();
	}

	/**
	 * Returns the first tracked change, in list order, whose range start has a distanceTo the
	 * cursor of at least 0 and whose range end has a distanceTo below 0; null when none match.
	 */
	public TrackedChange findChangeAt(TextCursor cursor, boolean forward)
	{
		TrackedChange result = null;
		for (int i = 0, cnt = trackedChanges.size(); i < cnt; i++) {
			TrackedChange change = trackedChanges.get(i);
			TextRange range = forward ? change.document.getRange() : change.document.getRange();
			if (range.getStart().distanceTo(cursor) >= 0 && range.getEnd().distanceTo(cursor) < 0) {
				result = change;
				break;
			}
		}
		return result;
	}

	/**
	 * The lookup does not stop early, so if two entries share the annotation the later one is
	 * used; a new entry copies author, date, colour and text, with Integer.MAX_VALUE as the text
	 * length limit.
	 */
	public TrackedChange getOrAddChange(Annotation range, DocumentLayoutManager doc) {
		TrackedChange product = null;
		for (int i = 0, cnt = trackedChanges.size(); i < cnt; i++) {
			TrackedChange item = trackedChanges.get(i);
			if (item.document == range) {
				product = item;
			}
		}
		if (product == null)
		{
			product = new TrackedChange();
			product.document = range;
			product.author = range.getAuthor();
			product.timestamp = range.getDate();
			product.text = range.getText(Integer.MAX_VALUE);
			product.colorIndex = doc.getAuthorColor(product.author);
			// A kept revision becomes an insertion, a deleted one a deletion and a Comment2 a
			// comment; any other annotation leaves changeType at its default.
			if (product.document instanceof TextRevision && !((TextRevision)product.document).deleted)
				product.changeType = ChangeType._tc_insert_text;
			else if (product.document instanceof TextRevision && ((TextRevision)product.document).deleted )
				product.changeType = ChangeType._tc_delete_text;
			else if (product.document instanceof Comment2)
				product.changeType = ChangeType._tc_comment;
			trackedChanges.add(product);
		}
		return product;
	}

	/**
	 * Same get-or-create pattern, keyed by the container's identity.
	 */
	public DocumentHolder getOrAddDecoration(ChildRecordContainer doc)
	{
		DocumentHolder result = null;
		for (int i = 0, cnt = decorations.size(); i < cnt; i++) {
			DocumentHolder element = decorations.get(i);
			if (element.document == doc) result = element;
		}
		if (result == null)
		{
			result = new DocumentHolder();
			result.document = doc;
			decorations.add(result);
		}
		return result;
	}

	/**
	 * atIndex counts only the lines owned by column, from 0: with owners A, B, A, index 1 in A is
	 * the third line; null when there are fewer lines.
	 */
	public LayoutLine getLineInColumn(int atIndex, PageGeometry column) {
		LayoutLine result = null;
		for (int i = 0, j = 0, cnt = lines.size(); i < cnt; i++) {
			LayoutLine line = lines.get(i);
			if (line.owner == column) {
				if (j == atIndex) {
					result = line;
					break;
				}
				++j;
			}
		}
		return result;
	}

	public LayoutLine findLineAt(int modelIndex, boolean forward)
	{
		LayoutLine result = null;
		for (int i = 0; i < 2; i++) {
			for (int k = 0, kcnt = lines.size(); k < kcnt; k++) {
				LayoutLine line = lines.get(k);
				if (forward && line.startMark.getPosition() <= modelIndex && line.endMark.getPosition() > modelIndex) {
					result = line;
					break;
				} else if (!forward && line.startMark.getPosition() < modelIndex && line.endMark.getPosition() >= modelIndex) {
					result = line;
					break;
				}
			}
			if (result != null) break;
			forward = !forward;
		}
		return result;
	}

	/**
	 * A hit needs the point inside a line's bounds; only with forward does a miss fall back to the
	 * line whose left or right edge is closest.
	 */
	public LayoutLine findLineNear(OffsetPoint pt, boolean forward)
	{
		LayoutLine result = null;
		for (int i = 0, cnt = this.lines.size(); i < cnt; i++) {
			LayoutLine line = this.lines.get(i);
			if (ExtRectF.contains(line.bounds, pt)) {
				result = line;
				break;
			}
		}
		if (result == null && forward) {
			// fall back to the line with the nearest left or right edge
			float distBest = Float.MAX_VALUE;
			for (int i = 0, cnt = this.lines.size(); i < cnt; i++) {
				LayoutLine line = this.lines.get(i);
				BoundedRect b = line.bounds;
				float l = ExtRectF.leftOf(b), t = ExtRectF.topOf(b), r = ExtRectF.rightOf(b), btm = ExtRectF.bottomOf(b);
				OffsetPoint ptTL = OffsetPoint.create(l, t), ptTR = OffsetPoint.create(r, t);
				OffsetPoint ptBL = OffsetPoint.create(l, btm), ptBR = OffsetPoint.create(r, btm);
				if (GraphicsUtils.distanceToSegment(pt, ptTL, ptBL) < distBest) {
					distBest = GraphicsUtils.distanceToSegment(pt, ptTL, ptBL);
					result = line;
				}
				if (GraphicsUtils.distanceToSegment(pt, ptTR, ptBR) < distBest) {
					distBest = GraphicsUtils.distanceToSegment(pt, ptTR, ptBR);
					result = line;
				}
			}
		}
		return result;
	}

	/**
	 * Markers that start or end a section are skipped. For each other marker, the caret point of
	 * its node's position is computed, and a box of the node's size, converted from inches to
	 * points, is tested there. The first box holding pt wins.
	 */
	public SectionMarker findCommentAt(DocumentPoint pt) {
		SectionMarker product = null;
		for (int i = 0, cnt = annotations.size(); i < cnt; i++) {
			SectionMarker cmt = annotations.get(i);
			if (!cmt.startsSection && !cmt.endsSection)
			{
				int index = cmt.node.getPosition();
				// A fresh start cursor is moved by the node's position so that the caret lookup
				// works on a real cursor position.
				TextCursor cursor = document.getDocument().getStartCursor();
				cursor.moveBy(index);
				DocumentPoint ptCmt = LayoutUtils.getCaretPosition(cursor, document.findPage(cursor, false), true);
				if (GraphicsUtils.isNotNull(ptCmt))
				{
					float width = GraphicsUtils.inchesToPointsF((float)cmt.node.getWidth());
					float height = GraphicsUtils.inchesToPointsF((float)cmt.node.getHeight());
					BoundedRect rcCmt = BoundedRect.create(ptCmt.x, ptCmt.y, width, height);
					if (ExtRectF.contains(rcCmt, OffsetPoint.of(pt.x, pt.y)))
					{
						product = cmt;
						break;
					}
				}
			}
		}
		return product;
	}

	/** The inline shapes laid out on this page (see getOrAddComment). */
	public ArrayList<SectionMarker> getInlineShapes() {
		return annotations;
	}

	/**
	 * Keyed by the PictureShape's identity; with several matches the last one is used.
	 */
	public SectionMarker getOrAddComment(PictureShape node) {
		SectionMarker result = null;
		for (int i = 0, cnt = annotations.size(); i < cnt; i++) {
			SectionMarker element = annotations.get(i);
			if (element.node == node) result = element;
		}
		if (result == null) {
			result = new SectionMarker(node, this);
			annotations.add(result);
		}
		return result;
	}

	/**
	 * Unlike the other lookups, this one stops at the first match; a new frame re-sorts the list
	 * so that it stays in drawing order.
	 */
	public FramePosition getOrAddFloat(DrawingProps frame) {
		FramePosition result = null;
		for (int i = 0, cnt = floatingObjects.size(); i < cnt; i++) {
			FramePosition item = floatingObjects.get(i);
			if (item.frameModel == frame) {
				result = item;
				break;
			}
		}
		if (result == null) {
			result = new FramePosition(frame, document);
			floatingObjects.add(result);
			Collections.sort(floatingObjects, zOrderComparator);
		}
		return result;
	}

	/**
	 * Labels are matched by identity of the Comment stored in their section field.
	 */
	public PageLabel getOrAddImage(Comment model) {
		PageLabel result = null;
		for (int i = 0, cnt = images.size(); i < cnt; i++) {
			PageLabel item = images.get(i);
			if (item.section == model) result = item;
		}
		if (result == null) {
			result = new PageLabel(model);
			images.add(result);
		}
		return result;
	}

	/**
	 * The new reference records both its block and this page.
	 */
	public BlockPageRef getOrAddFrame(ListItemHandler block) {
		BlockPageRef result = null;
		for (int i = 0, cnt = frames.size(); i < cnt; i++) {
			BlockPageRef item = frames.get(i);
			if (item.block == block) result = item;
		}
		if (result == null) {
			result = new BlockPageRef();
			result.block = block;
			result.page = this;
			frames.add(result);
		}
		return result;
	}

	/**
	 * Looks for a PageSpread under pt in one line. A text item matches when pt is in its bounds
	 * but in none of the rectangles its container returns from getExclusions. A table row is
	 * entered through the cell run under pt, and that run's own line is searched, first without
	 * and then with the edge fallback. The first match ends the scan.
	 */
	public PageSpread findItemNear(OffsetPoint pt, LayoutLine line, boolean forward) {
		LayoutElement result = null;
		PageSpread item = null;
		ArrayList<LayoutElement> elements = line.getElements();
		for (int i = 0, cnt = elements.size(); i < cnt; i++) {
			LayoutElement element = elements.get(i);
			if (element instanceof  PageSpread)
			{
				item = (PageSpread) element;
				ArrayList<BoundedRect> rgnBounds = item.getContainer().getExclusions();
				boolean inRgn = false;
				for (int k = 0, kcnt = rgnBounds.size(); k < kcnt && rgnBounds.size() > 0; k++) {
					if (ExtRectF.contains(rgnBounds.get(k), pt)) {
						inRgn = true;
						break;
					}
				}
				if (!inRgn && ExtRectF.contains(item.getBounds(), pt)) {
					result = item;
					break;
				}
			} else if (element instanceof Row) {
				Row table = (Row)element;
				if (ExtRectF.contains(table.getBounds(), pt)) {
					for (int j = 0, cnt2 = table.cells.size(); j < cnt2; j++) {
						LineBox cell = table.cells.get(j);
						for (int k = 0, kcnt = cell.runs.size(); k < kcnt; k++) {
							FrameHolder frame = cell.runs.get(k);
							if (ExtRectF.contains(frame.getBounds(), pt)) {
								result = findItemNear(pt, frame.owner, false);
								if (result == null)
									result = findItemNear(pt, frame.owner, true);
								break;
							}
						}
						if (result != null)
							break;
					}
				}
			}
		}
		// Without an exact hit, forward mode picks the element with the nearest of all four edges;
		// measuring the top and bottom edges too lets points above or below the line resolve.
		if (result == null && forward) {
			// fall back to the element with the nearest edge
			float distBest = Float.MAX_VALUE;
			for (int i = 0, cnt = elements.size(); i < cnt; i++) {
				LayoutElement element = elements.get(i);
				BoundedRect b = element.getBounds();
				float l = ExtRectF.leftOf(b), t = ExtRectF.topOf(b), r = ExtRectF.rightOf(b), btm = ExtRectF.bottomOf(b);
				OffsetPoint ptTL = OffsetPoint.create(l, t), ptTR = OffsetPoint.create(r, t);
				OffsetPoint ptBL = OffsetPoint.create(l, btm), ptBR = OffsetPoint.create(r, btm);
				if (GraphicsUtils.distanceToSegment(pt, ptTL, ptBL) < distBest) {
					distBest = GraphicsUtils.distanceToSegment(pt, ptTL, ptBL);
					result = element;
				}
				if (GraphicsUtils.distanceToSegment(pt, ptTR, ptBR) < distBest) {
					distBest = GraphicsUtils.distanceToSegment(pt, ptTR, ptBR);
					result = element;
				}
				if (GraphicsUtils.distanceToSegment(pt, ptTL, ptTR) < distBest) {
					distBest = GraphicsUtils.distanceToSegment(pt, ptTL, ptTR);
					result = element;
				}
				if (GraphicsUtils.distanceToSegment(pt, ptBL, ptBR) < distBest) {
					distBest = GraphicsUtils.distanceToSegment(pt, ptBL, ptBR);
					result = element;
				}
			}
			// A nearest table row is replaced by the first item found in its cell runs, since the
			// caller needs a text item.
			if (result instanceof  Row) {
				Row table = (Row)result;
				for (int j = 0, cnt2 = table.cells.size(); j < cnt2; j++) {
					LineBox cell = table.cells.get(j);
					for (int k = 0, kcnt = cell.runs.size(); k < kcnt; k++) {
						FrameHolder frame = cell.runs.get(k);
						result = findItemNear(pt, frame.owner, true);
						if (result != null) break;
					}
					if (result != null) break;
				}
			}
		}
		return (PageSpread)result;
	}

	// flags: 0x100 tries the cursor position only, 0x10 steps backwards, 0x1 steps forwards
	public PageSpread findItemAt(TextCursor c, boolean forward, int flags)
	{
		PageSpread result = null;
		TextCursor cursor = c.copy();
		do
		{
			if (GraphicsUtils.isNotNull(cursor) && cursor.findContainer() instanceof MasterRecord) {
				if (header != null && cursor.findContainer() == header.content)
					result = findItemInLineAt(cursor, header, forward);
				else if (footer != null && cursor.findContainer() == footer.content)
					result = findItemInLineAt(cursor, footer, forward);
			} else {
				for (int i = 0, cnt = this.lines.size(); i < cnt; i++) {
					LayoutLine line = this.lines.get(i);
					result = findItemInLineAt(cursor, line, forward);
					if (result != null) break;
				}
			}
			if (result != null) break;
			if ((flags & 0x100) != 0) break;
			if ((flags & 0x10) != 0)
				cursor.moveBy(-1);
			if ((flags & 0x1) != 0)
				cursor.moveBy(1);
		} while(!cursor.isAtStart() && !cursor.isAtEnd() && result == null);
		return result;
	}

	/**
	 * Expects a non-empty line, and a first table cell and run when the first element is a row;
	 * get(0) throws IndexOutOfBoundsException otherwise. Rows are followed down to their first
	 * text item.
	 */
	public PageSpread getItemOfLine(LayoutLine line)
	{
		ArrayList<LayoutElement> elements = line.getElements();
		PageSpread result = null;
		LayoutElement item = elements.get(0);
		if (item instanceof PageSpread)
			result = (PageSpread) item;
		else if (item instanceof Row) {
			Row table = (Row)item;
			LineBox cell = table.cells.get(0);
			FrameHolder frame = cell.runs.get(0);
			result = getItemOfLine(frame.owner);
		}
		return result;
	}

	/**
	 * A row matches when the cursor lies in [model start, min(model end, line end)). A model at
	 * 100 with length 50 on a line ending at 120 matches 100 to 119, which keeps a table split
	 * over lines matching only inside this line. Nested rows in its cells replace the match, so
	 * the innermost matching row is returned; it requires line.endMark to be set.
	 */
	public Row findGroupAt(TextCursor cp, LayoutLine line, boolean forward) {
		Row result = null, item = null;
		ArrayList<LayoutElement> elements = line.getElements();
		for (int i = 0, cnt = elements.size(); i < cnt; i++) {
			LayoutElement element = elements.get(i);
			if (element instanceof Row && line.endMark != null) {
				Row grp = (Row) element;
				int indexPos = cp.getPosition(), indexEndLine = line.endMark.getPosition();
				int startIndex = grp.model.getPosition();
				int endIndex = startIndex + grp.model.getLength();
				endIndex = Math.min(endIndex, indexEndLine);
				if (startIndex <= indexPos && endIndex > indexPos)
					item = grp;
			}
			if (item != null && element instanceof Row) {
				Row table = (Row)element;
				for (int j = 0, cnt2 = table.cells.size(); j < cnt2; j++) {
					LineBox cell = table.cells.get(j);
					for (int k = 0, kc2nt = cell.runs.size(); k < kc2nt; k++) {
						FrameHolder frame = cell.runs.get(k);
						result = findGroupAt(cp, frame.owner, forward);
						if (result != null) item = result;
						if (result != null) break;
					}
					if (result != null) break;
				}
				if (result != null) {
					result = item;
					break;
				}
			}
		}
		result = item;
		return result;
	}

	/**
	 * Returns the row from the first line that yields one, or null.
	 */
	public Row findGroupAtPosition(TextCursor pt, boolean forward) {
		Row result = null;
		for (int i = 0, cnt = lines.size(); i < cnt; i++) {
			result = findGroupAt(pt, lines.get(i), forward);
			if (result != null) break;
		}
		return result;
	}

	/**
	 * 256 is 0x100: only the cursor position itself is tried, without stepping.
	 */
	public PageSpread findItem(TextCursor c, boolean forward)
	{
		return findItemAt(c, forward, 256);
	}

	public boolean hasItemAt(TextCursor c, boolean forward)
	{
		return findItem(c, forward) != null;
	}

	Row findGroupByRef(Schedule group)
	{
		Row result = null;
		for (int i = 0, cnt = lines.size(); i < cnt; i++) {
			result = findGroupInLine(group, lines.get(i));
			if (result != null) break;
		}
		return result;
	}

	/**
	 * Same nesting walk as findGroupAt, but a row matches by identity of its model with group.
	 */
	Row findGroupInLine(Schedule group, LayoutLine line)
	{
		Row result = null, item = null;
		ArrayList<LayoutElement> elements = line.getElements();
		for (int i = 0, cnt = elements.size(); i < cnt; i++) {
			LayoutElement element = elements.get(i);
			if (element instanceof Row) {
				Row grp = (Row) element;
				if (grp.model == group) item = grp;
			}
			if (item != null && element instanceof Row) {
				Row table = (Row)element;
				for (int j = 0, cnt2 = table.cells.size(); j < cnt2; j++) {
					LineBox cell = table.cells.get(j);
					for (int k = 0, kc2nt = cell.runs.size(); k < kc2nt; k++) {
						FrameHolder frame = cell.runs.get(k);
						result = findGroupInLine(group, frame.owner);
						if (result != null) item = result;
						if (result != null) break;
					}
					if (result != null) break;
				}
				if (result != null) {
					result = item;
					break;
				}
			}
		}
		result = item;
		return result;
	}

	public void setHeight(float h) { height = h; }

	public float getPageWidth() { return width; }

	/** Marks the page for a new layout pass, or clears the mark. */
	public void setNeedsLayout(boolean needsLayout) { dirty = needsLayout; }

	/** The page has been measured by a layout pass. */
	public boolean isLaidOut(DocumentLayoutManager manager) { return measured; }

	/** position lies in the text from this page's start up to its end (its end excluded). */
	public boolean containsPosition(int position)
	{
		TextCursor start = getStartPosition(document);
		TextCursor end = getEndPosition(document);
		return start != null && end != null && start.getPosition() <= position && position < end.getPosition();
	}

	public void setFootnoteSpace(float f)
	{
		footnoteSpace = f;
	}

	/**
	 * Turns floating frames into text exclusions for one flow. Each frame's bounds are padded with
	 * inset(-10, -10), and a frame that does not meet the flow bounds is skipped.
	 */
	public void wrapFloats(TextFlow text, ExtRectF bounds)
	{
		ArrayList<BoundedRect> exclusions = new ArrayList<BoundedRect>();

		for (int i = 0, cnt = floatingObjects.size(); i < cnt; i++) {
			FramePosition item = floatingObjects.get(i);
			DrawingProps drawing = item.frameModel;
			BoundedRect rc = BoundedRect.inset(item.computeBounds(this, false), -10, -10);
			if (!ExtRectF.intersects(bounds, rc))
				continue;
			switch (drawing.getWrapType())
			{
				// Above/below wrapping blocks the full flow width over the frame's height.
				case _wt_above_below:
					exclusions.add(BoundedRect.create(bounds.left, rc.top, bounds.width(), rc.height()));
					break;
				case _wt_wrap_through:
				case _wt_wrap_tight:
				case _wt_wrap_square:
					BoundedRect rcInclude = BoundedRect.create(bounds.left, rc.top, bounds.width(), rc.height());
					switch (drawing.getWrapSide())
					{
						// Largest side: the band keeps the wider free side for text. For a flow
						// 0..500 and a frame 100..200, the left gap of 100 is not larger than the
						// right gap of 300, so the band becomes 0..200 and text runs on 200..500.
						case _dwtt_largest:
							if (rc.left - rcInclude.left > rcInclude.right - rc.right)
								rcInclude.left = rc.left;
							else
								rcInclude.right = rc.right;
							break;
						case _dwtt_left:
							rcInclude.left = rc.left;
							break;
						case _dwtt_right:
							rcInclude.right = rc.right;
							break;
						// Other wrap sides block just the frame's own width.
						default:
							rcInclude.right = rc.right;
							rcInclude.left = rc.left;
							break;
					}
					exclusions.add(rcInclude);
					break;
			}
		}

		// When no frame applies, setExclusions is not called, so the flow keeps whatever
		// exclusions it had.
		if (exclusions.size() > 0)
			text.setExclusions(exclusions);
	}

	/**
	 * Removes every range that holds min, holds max or lies inside them. With min 10 and max 20,
	 * the ranges 5..12, 12..15 and 20..30 go, and 0..10 stays. Matches are collected first so that
	 * the list is not changed while it is scanned.
	 */
	public void removeRangesBetween(TextCursor cpBegin, TextCursor cpEnd)
	{
		ArrayList<TextRange> delendum = new ArrayList<TextRange>();
		int min = cpBegin.getPosition();
		int max = cpEnd.getPosition();

		for (int i = 0, cnt = ranges.size(); i < cnt; i++) {
			TextRange range2 = ranges.get(i);
			int min2 = range2.getStart().getPosition();
			int max2 = range2.getEnd().getPosition();
			if ((min2 <= min && max2 > min) || (min2 <= max && max2 > max) ||
				(min2 >= min && max2 <= max))
				delendum.add(range2);
		}

		for (int i = 0, cnt = delendum.size(); i < cnt; i++) {
			TextRange range2 = delendum.get(i);
			ranges.remove(range2);
		}
	}

	/**
	 * A change is removed when its annotation's cursor position falls in [start, end], both ends
	 * included.
	 */
	public void removeChangesIn(TextRange rc)
	{
		long min = rc.getStart().getPosition();
		long max = rc.getEnd().getPosition();
		ArrayList<TrackedChange> delendum = new ArrayList<TrackedChange>();

		for (int i = 0, cnt = trackedChanges.size(); i < cnt; i++) {
			TrackedChange change = trackedChanges.get(i);
			long index = change.document.cursor.getPosition();
			if (index >= min && index <= max) {
				delendum.add(change);
			}
		}

		GraphicsUtils.removeAll(trackedChanges, delendum);
		delendum.clear();
	}

	/**
	 * Swaps the model in the existing FramePosition in place; a null replacement leaves everything
	 * as it was, and the list is not sorted again.
	 */
	public void replaceFloat(DrawingProps was, DrawingProps now)
	{
		if (GraphicsUtils.isNotNull(now))
		{
			FramePosition found = null;
			int foundIndex = 0;
			for (int i = 0, cnt = floatingObjects.size(); i < cnt; i++)
			{
				FramePosition item = floatingObjects.get(i);
				if (item.frameModel == was) {
					found = item;
					break;
				}
				foundIndex++;
			}
			if (GraphicsUtils.isNotNull(found))
				found.frameModel = now;
		}
	}

	public void setPendingChange(TrackedChange pendingChange) { this.pendingChange = pendingChange; }

	public void addColumn(PageGeometry column)
	{
		if (columns.isEmpty()) firstColumn = column;
		columns.add(column);
	}

	/**
	 * Tallest line bottom among the lines owned by column; 0 when the column owns none.
	 */
	public float measureColumn(PageGeometry column) {
		float result = 0;
		for (int i = 0, cnt = lines.size(); i < cnt; i++) {
			LayoutLine line = lines.get(i);
			result = line.owner == column ? GraphicsUtils.maxFloat(result, line.getBottom()) : result;
		}
		return result;
	}

	/**
	 * Clears all per-pass lists and the first column. The size is kept unless clearSize is set.
	 * Header, footer, cursor, continued and lastPage are left alone: resetHeaderFooter and
	 * clearLayout handle the first three.
	 */
	public void reset(boolean clearSize)
	{
		measured = false;
		dirty = false;
		wrapped = false;
		footnoteSpace = 0;
		if (clearSize)
			width = height = 0;
		lines.clear();
		columns.clear();
		firstColumn = null;
		floatingObjects.clear();
		annotations.clear();
		frames.clear();
		decorations.clear();
		ranges.clear();
		images.clear();
		if (!persistent)
			hiddenImages.clear();
		trackedChanges.clear();
		shapeAnchors.clear();
		embeddedObjects.clear();
	}

	public int countLinesInColumn(PageGeometry column)
	{
		int result = 0;
		for (int i = 0, cnt = lines.size(); i < cnt; i++) {
			LayoutLine line = lines.get(i);
			result = line.owner == column ? result + 1 : result;
		}
		return result;
	}

	/**
	 * Looks at the previous page's block references through the document's getPage; the first page
	 * always yields false.
	 */
	boolean hasPreviousColumnContent() {
		return index > 0 && document.getPage(index-1).frames.isEmpty() == false;
	}

	/**
	 * Looks for a label at this text position in the visible list first, then in the hidden one.
	 */
	public boolean hasImage(int cp)
	{
		boolean result = false;
		for (int i = 0, cnt = images.size(); i < cnt; i++) {
			PageLabel image = images.get(i);
			if (image.section.getPosition() == cp) {
				result = true;
				break;
			}
		}
		if (!result) {
			for (int i = 0, cnt = hiddenImages.size(); i < cnt; i++) {
				PageLabel image = hiddenImages.get(i);
				if (image.section.getPosition() == cp) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns true unless the range's end has a distanceTo the page start above 0, or the range's
	 * start has a distanceTo the page end of 0 or less. A missing page end excludes nothing.
	 */
	public boolean overlapsRange(TextRange rc, DocumentLayoutManager manager) {
		boolean overlapsAnchor = false;
		TextCursor cp = getStartPosition(manager);
		TextCursor cpEnd = getEndPosition(manager);
		TextCursor cpEntryRange = rc.getStart();
		TextCursor cpExitRange = rc.getEnd();
		overlapsAnchor = cp != null && cpExitRange.distanceTo(cp) > 0;
		overlapsAnchor = overlapsAnchor || (cpEnd != null && cpEntryRange.distanceTo(cpEnd) <= 0);
		return !overlapsAnchor;

	}

	public TextCursor getEndPosition(DocumentLayoutManager manager) {
		TextCursor result = null;
		// The position of the page's last character (its last item ends just past it). This is null
		// when the page has no lines or the last element is not a text item or table.
		PageSpread item = getItemOfLineOrNull(GraphicsUtils.peekLast(lines));
		if (item != null) {
			// Copied so that stepping back one does not move the item's own end cursor.
			result = item.getEnd().copy();
			result.moveBy(-1);
		}
		return result;
	}

	/**
	 * Like getOrAddImage, but new labels are marked hidden and stored in the list that reset may
	 * keep.
	 */
	public PageLabel getOrAddHiddenImage(Comment model) {
		PageLabel result = null;
		for (int i = 0, cnt = hiddenImages.size(); i < cnt; i++) {
			PageLabel item = hiddenImages.get(i);
			if (item.section == model) result = item;
		}
		if (result == null) {
			result = new PageLabel(model);
			result.setHidden(true);
			hiddenImages.add(result);
		}
		return result;
	}

	/**
	 * Finds the line under or near the point first, then the item within that line.
	 */
	public PageSpread findItemAtPoint(OffsetPoint pt, boolean forward)
	{
		LayoutLine line = findLineNear(pt, forward);
		return line != null ? findItemNear(pt, line, forward) : null;
	}

	public PageSpread itemAt(DocumentPoint pt, boolean forward)
	{
		return findItemAtPoint(OffsetPoint.of(pt.x, pt.y), forward);
	}

	/**
	 * Forward mode matches start <= position < end, backward mode start < position <= end. The
	 * last element accepts either, so backward at 10 still matches a final item spanning 10..20.
	 * Table rows are searched through every cell run's line, and the first hit ends the scan.
	 */
	public PageSpread findItemInLineAt(TextCursor pt, LayoutLine line, boolean forward)
	{
		PageSpread result = null;
		if (line == null) return result;
		ArrayList<LayoutElement> elements = line.getElements();
		PageSpread item = null;
		for (int i = 0, cnt = elements.size(); i < cnt; i++) {
			LayoutElement element = elements.get(i);
			if (element instanceof PageSpread)
			{
				item = (PageSpread)element;
				int index = pt.getPosition();
				if ((forward || i == cnt - 1) && item.getStart().getPosition() <= index && item.getEnd().getPosition() > index ||
					!forward && item.getStart().getPosition() < index && item.getEnd().getPosition() >= index)
				{
					result = item;
					break;
				}
			} else if (element instanceof Row) {
				Row table = (Row)element;
				item = null;
				for (int j = 0, cnt2 = table.cells.size(); j < cnt2; j++) {
					LineBox cell = table.cells.get(j);
					for (int k = 0, k2cnt = cell.runs.size(); k < k2cnt; k++) {
						FrameHolder frame = cell.runs.get(k);
						item = findItemInLineAt(pt, frame.owner, forward);
						if (item != null) break;
					}
					if (item != null) { result = item; break; }
				}
				if (result != null)
					break;
			}
		}
		return result;
	}

	/**
	 * Mirrors getItemOfLine from the other end: it follows the last element, last cell and last
	 * run down to a text item, and a null line gives null.
	 */
	public PageSpread getItemOfLineOrNull(LayoutLine line)
	{
		PageSpread result = null;
		if (line == null) return result;
		LayoutElement item = GraphicsUtils.peekLast(line.getElements());
		if (item instanceof PageSpread) {
			result = (PageSpread)item;
		} else if (item instanceof Row) {
			Row table = (Row)item;
			LineBox cell = GraphicsUtils.peekLast(table.cells);
			if (cell != null) {
				FrameHolder frame = GraphicsUtils.peekLast(cell.runs);
				result = getItemOfLineOrNull(frame.owner);
			}
		}
		return result;
	}

	/**
	 * Tests the page against the document's current selection range.
	 */
	public boolean fitsIn(DocumentLayoutManager manager) {
		TextRange rc = manager.getSelectionRange();
		return overlapsRange(rc, manager);
	}

	public ArrayList<TextRange> getRanges() { return ranges; }

	public void removeLine(LayoutLine line) { lines.remove(line); }

	/**
	 * When the first column is removed, the next remaining column takes its place, or null when
	 * none is left.
	 */
	public void removeColumn(PageGeometry column)
	{
		if (columns.remove(column) && column == firstColumn)
			firstColumn = columns.size() > 0 ? columns.get(0) : null;
	}

	public ArrayList<PageLabel> getHiddenImages() { return hiddenImages; }

	public ArrayList<SectionMarker> getComments() { return annotations; }

	public ArrayList<PageLabel> getImages() { return images; }

	public TextRange getSectionBounds() { return sectionBounds; }

	/** Records the text range from start to end as the page's bounds (getSectionBounds). */
	public void setSelection(TextCursor start, TextCursor end) { sectionBounds = new TextRange(start, end); }

	/** The page holds body content besides its lines: floating frames or blocks placed on it. */
	public boolean hasBodyContent() { return !floatingObjects.isEmpty() || !frames.isEmpty(); }

	public TrackedChange getPendingChange() { return pendingChange; }

	public ArrayList<TrackedChange> getChanges() {
		return trackedChanges;
	}

	public ArrayList<BlockPageRef> getFrames() { return frames; }

	public ArrayList<DocumentHolder> getDecorations() {
		return decorations;
	}

	public boolean hasHeight()
	{
		return height != 0;
	}

	public boolean hasWidth()
	{
		return width != 0;
	}

	/**
	 * Once read from the first column, the value is kept until reset(true) or setHeight changes
	 * it.
	 */
	public float getHeight()
	{
		if (height == 0 && firstColumn != null)
			height = firstColumn.getViewHeight();
		return height;
	}

	public float getWidth()
	{
		if (width == 0 && firstColumn != null)
			width = firstColumn.getViewWidth();
		return width;
	}

	public float getUsableWidth()
	{
		return firstColumn != null
			? getWidth() - firstColumn.getRightMargin() - firstColumn.getLeftMargin()
			: getWidth();
	}

	/**
	 * Subtracts the larger of margin and header or footer extent at each end. The section's width
	 * and height ratios serve as the header and footer distances, and box heights are converted
	 * from points to inches. Page 11, top margin 1, header distance 0.5 plus header 0.75 gives
	 * 1.25; bottom margin 1 with no footer gives 1; result 8.75. A first column must exist.
	 */
	public float getAvailableSpace()
	{
		float headerHt = 0, footerHt = 0;
		float headerDistance = firstColumn != null && GraphicsUtils.isNotNull(firstColumn.section)
			? (float)firstColumn.section.getWidthRatio()
			: 0;
		float footerDistance = firstColumn != null && GraphicsUtils.isNotNull(firstColumn.section)
			? (float)firstColumn.section.getHeightRatio()
			: 0;
		headerHt = header != null
			? headerDistance + GraphicsUtils.pointsToInchesF(header.getHeight())
			: 0;
		footerHt = footer != null
			? GraphicsUtils.pointsToInchesF(footer.getHeight()) + footerDistance
			: 0;
		return getHeight() -
			GraphicsUtils.maxFloat(firstColumn.getTopMargin(), headerHt) -
			GraphicsUtils.maxFloat(firstColumn.getBottomMargin(), footerHt);
	}

	public float getLeftMargin() { return firstColumn != null ? firstColumn.getLeftMargin() : 0; }

	public float getRightMargin() { return firstColumn != null ? firstColumn.getRightMargin() : 0; }

	public float getLastLineBottom()
	{
		float result = 0;
		// 16 is 0x10: the search steps back from the selection's primary position until an item is
		// found, whose text flow gives the last paragraph line.
		TextFlow flow = findItemAt(cursor.getPrimaryPosition(), false, 16).getContainer();
		ArrayList<ParagraphLayout> lines = TextFlow.getLines(flow);
		ParagraphLayout last = lines.get(lines.size() - 1);
		result = GraphicsUtils.pointsToInchesF(last.getBottom());
		return result;
	}

	public float getFreeSpace()
	{
		// With 8.75 available and footnoteSpace 1.2, the gap of 0.1 also applies: 8.75 − 1.2 − 0.1
		// = 7.45.
		return getAvailableSpace() - footnoteSpace - (footnoteSpace > 0 ? footnoteGap : 0);
	}

	public float getDisplayHeight()
	{
		return getHeight();
	}

	public float getLastLineSpace()
	{
		LayoutLine line = GraphicsUtils.peekLast(lines);
		// Works in points, the units of the line bottom, then converts the remainder back to
		// inches.
		return GraphicsUtils.pointsToInchesF(GraphicsUtils.inchesToPointsF(getAvailableSpace()) - line.getBottom());
	}

	public float getContentBottom()
	{
		float result = 0;
		if (firstColumn != null && firstColumn.section != null)
		{
			// Starts from the top of a copy of the section's footer, converted to points, and
			// raises it to the lowest line bottom; pages without a section give 0.
			result = GraphicsUtils.inchesToPointsF((float)firstColumn.section.copyFooter().getTop());
			for (int i = 0, cnt = lines.size(); i < cnt; i++) {
				LayoutLine line = lines.get(i);
				result = GraphicsUtils.maxFloat(result, line.bounds.bottom);
			}
		}
		return result;
	}

	public float getFootnoteSpace()
	{
		return footnoteSpace;
	}

	public float getFootnoteHeight() {
		float result = 0;
		// Notes are measured against a box of the usable width and the available height, converted
		// to points.
		BoundedRect bounds = BoundedRect.create(0, 0, GraphicsUtils.inchesToPointsF(getUsableWidth()), GraphicsUtils.inchesToPointsF(getAvailableSpace()));
		for (int i = 0, cnt = images.size(); i < cnt; i++) {
			PageLabel note = images.get(i);
			// Each visible note adds 5%: notes of 100 and 40 points give 147 points, returned in
			// inches.
			result = !note.isHidden() ? result + (float)(LayoutUtils.measureTextRun(note, document, bounds, this) * 1.05) : result;
		}
		return GraphicsUtils.pointsToInchesF(result);
	}

	public void layoutFootnotes() {
		BoundedRect bounds = LayoutUtils.getPageRect(this);
		float totalHeight = GraphicsUtils.inchesToPointsF(getFootnoteHeight());

		// The stack starts so that the padded total ends at the rectangle's bottom: top 0, height
		// 700 and total 147 give 553.
		float nextOrigin = bounds.top + (bounds.height() - totalHeight);
		for (int i = 0, cnt = images.size(); i < cnt; i++)
		{
			PageLabel note = images.get(i);
			if (!note.isHidden())
			{
				// The height is measured before bounds.top moves, and the origin then advances by
				// this unpadded height, so the notes in the example sit at 553 and 653 and leave 7
				// points spare.
				float height = (float)LayoutUtils.measureTextRun(note, document, bounds, this);
				bounds.top = nextOrigin;
				note.layoutInfo = LayoutUtils.layoutTextRun(note, document, bounds, this);
				note.setBounds(BoundedRect.create(bounds.left, nextOrigin, bounds.width(), height));
				nextOrigin += height;
			}
		}
	}
}
