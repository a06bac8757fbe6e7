/*
 * Computes a drawing frame's page position in points and writes positions back into its model.
 * computeBounds pairs the two compute methods with the model's own size; absolute and percentage
 * horizontal alignment read origin, so origin must be set first. place goes the other way, turning
 * a rect into offsets in inches relative to origin, the page or the anchor paragraph, and casts
 * origin to DocumentPoint. floating, set from whether the owner's container is a MasterRecord,
 * exempts the frame from clamping to the page height.
 */
package com.valroro.wordprocessor;

import android.graphics.PointF;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.DocumentPoint;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.formula.LayoutEnums;
import com.valroro.o2.formula.TextCursor;
import com.valroro.o2.formula.DrawingProps;
import com.valroro.o2.formula.MasterRecord;
import com.valroro.o2.formula.NumberedField;

public class FramePosition
{
	public DrawingProps frameModel;
	public DocumentLayoutManager state;
	public PointF origin;
	boolean floating;

	public FramePosition(DrawingProps frameModel, DocumentLayoutManager state)
	{
		super();
		this.frameModel = frameModel;
		this.state = state;
		floating = frameModel.getOwner().getContainer() instanceof MasterRecord;
	}

	/**
	 * Starts from the model's left edge. Left alignment uses the margin or the page edge, and
	 * right puts the frame's right edge there. Example center: width 612, margins 72, frame 144
	 * gives (540 + 72 - 144) / 2 = 234.
	 */
	float computeHorizontalPosition(PageLayout pageLayout)
	{
		float defaultX = GraphicsUtils.inchesToPointsF((float) frameModel.getLeft());
		float frameWidth = GraphicsUtils.inchesToPointsF((float) frameModel.getRight()) - defaultX;
		float width = GraphicsUtils.inchesToPointsF(pageLayout.width);
		float result = defaultX;
		LayoutEnums.HorizontalRelation extra;
			switch (frameModel.getHorizontalAlignment())
			{
				case _dha_left:
					if (frameModel.getHorizontalRelation() == LayoutEnums.HorizontalRelation._dhrt_margin)
					{
						result = GraphicsUtils.inchesToPointsF(pageLayout.getLeftMargin());
					} else
					{
						result = 0;
					}
					break;
				case _dha_center:
					float leftInset = 0;
					float horizontalWidth = width;
					if (frameModel.getHorizontalRelation() == LayoutEnums.HorizontalRelation._dhrt_margin)
					{
						leftInset = GraphicsUtils.inchesToPointsF(pageLayout.getLeftMargin());
						horizontalWidth -= GraphicsUtils.inchesToPointsF(pageLayout.getRightMargin());
					}
					result = (horizontalWidth + leftInset - frameWidth) / 2;
					break;
				case _dha_right:
					extra = frameModel.getHorizontalRelation();
					result = width - frameWidth;
					if (extra == LayoutEnums.HorizontalRelation._dhrt_margin)
					{
						result -= GraphicsUtils.inchesToPointsF(pageLayout.getRightMargin());
					}
					break;
				case _dha_absolute:
				case _dha_percentage:
					extra = frameModel.getHorizontalRelation();
					switch (extra)
					{
						case _dhrt_leftMargin:
						case _dhrt_margin:
							result += origin.x;
							break;
						case _dhrt_column:
							result += origin.x;
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		return result;
	}

	/**
	 * expanded is a parameter, so setting it for a margin-centred frame only affects the clamp at
	 * the end of this call.
	 */
	float computeVerticalPosition(PageLayout pageLayout, boolean expanded)
	{
		boolean insufficientHeight = false;
		float defaultY = GraphicsUtils.inchesToPointsF((float) frameModel.getTop());
		float frameHeight = GraphicsUtils.inchesToPointsF((float) frameModel.getBottom()) - defaultY;
		float height = GraphicsUtils.inchesToPointsF(pageLayout.getHeight());
		float result = defaultY;
		switch (frameModel.getVerticalAlignment())
		{
			case _dva_inside:
				break;
			case _dva_outside:
				break;
			case _dva_bottom:
				result = height - frameHeight;
				break;
			case _dva_center:
				// Example: height 792, margins 72, frame 144 gives (720 + 72 - 144) / 2 = 324.
				float start = 0;
				float horizontalHeight = height;
				if (frameModel.getVerticalRelation() == LayoutEnums.VerticalRelation._dvrt_margin)
				{
					start = GraphicsUtils.inchesToPointsF(pageLayout.getTopMargin());
					horizontalHeight -= GraphicsUtils.inchesToPointsF(pageLayout.getBottomMargin());
					if (frameHeight > height)
					{
						insufficientHeight = true;
					}
					expanded = true;
				}
				result = (horizontalHeight + start - frameHeight) / 2;
				break;
			case _dva_top:
				result = 0;
				break;
			case _dva_absolute:
			case _dva_percentage:
				LayoutEnums.VerticalRelation vertPos = frameModel.getVerticalRelation();
				switch (vertPos)
				{
					case _dvrt_topMargin:
					case _dvrt_page:
						result = defaultY;
						break;
					case _dvrt_margin:
						// Below the top margin or below the header line, whichever is lower
						float headerTop = pageLayout.header != null
							? pageLayout.header.bounds != null ? pageLayout.header.bounds.top : 0.0f
							: 0.0f;
						float headerHeight = pageLayout.header != null && pageLayout.header.bounds != null
							? pageLayout.header.bounds.height()
							: 0.0f;
						result = GraphicsUtils.maxFloat(GraphicsUtils.inchesToPointsF(pageLayout.getTopMargin()),
							headerTop + headerHeight) + defaultY;
						break;
					// Measures from the top of the anchor's laid-out item. If the anchor is not
					// found, it uses the item of the page's last line plus that item's height, or
					// that line's top when it has no item.
					case _dvrt_paragraph:
					case _dvrt_invalid:
						float lineStart = 0;
						boolean baseline = true;
						NumberedField anchor = frameModel.anchor;
						TextCursor location = new TextCursor(anchor.getContainer(), 0);
						location.moveBy(anchor.getStart());
						PageSpread paragraphBounds = pageLayout.findItem(location, true);
						if (paragraphBounds != null)
						{
							baseline = false;
						} else
						{
							LayoutLine rootLine = GraphicsUtils.peekLast(pageLayout.lines);
							paragraphBounds = pageLayout.getItemOfLine(rootLine);
							if (paragraphBounds == null && rootLine != null)
							{
								lineStart = rootLine.bounds.top;
							}
						}
						if (paragraphBounds != null)
						{
							lineStart = paragraphBounds.getBounds().top;
							if (baseline)
							{
								lineStart += paragraphBounds.getBounds().height();
							}
						}
						result = lineStart + defaultY;
						break;
					case _dvrt_insideMargin:
					case _dvrt_line:
					case _dvrt_bottomMargin:
						result = height - GraphicsUtils.inchesToPointsF(pageLayout.getBottomMargin()) + defaultY;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		// Non-floating expanded frames are clamped so their bottom stays on the page; a
		// margin-centred frame taller than the page falls back to its model top instead.
		if (expanded && !floating)
		{
			result = GraphicsUtils.minFloat(height - frameHeight, result);
		}
		if (insufficientHeight && !floating)
		{
			result = defaultY;
		}
		return result;
	}

	/**
	 * Offsets are relative to origin by default, to the page for page relation, or to the anchor
	 * paragraph's top found from offset. With overlap, the vertical value is clamped to height
	 * minus frame height before moveTo stores it.
	 */
	public void place(BoundedRect rect, int offset, PageLayout pageLayout, boolean overlap)
	{
		float vertOffset = GraphicsUtils.pointsToInchesF(rect.left - ((DocumentPoint) origin).x);
		float horzOffset = GraphicsUtils.pointsToInchesF(rect.top - ((DocumentPoint) origin).y);
		float frameWidth = GraphicsUtils.pointsToInchesF(rect.width());
		float frameHeight = GraphicsUtils.pointsToInchesF(rect.height());
			switch (frameModel.getHorizontalAlignment())
			{
				case _dha_left:
					break;
				case _dha_center:
					break;
				case _dha_right:
					break;
				case _dha_absolute:
					switch (frameModel.getHorizontalRelation())
					{
						case _dhrt_column:
							vertOffset = GraphicsUtils.pointsToInchesF(rect.left - ((DocumentPoint) origin).x);
							break;
						case _dhrt_leftMargin:
						case _dhrt_margin:
							vertOffset = GraphicsUtils.pointsToInchesF(rect.left - ((DocumentPoint) origin).x);
							break;
						case _dhrt_page:
							vertOffset = GraphicsUtils.pointsToInchesF(rect.left);
							break;
						default:
							break;
					}
				case _dha_percentage:
					break;
				default:
					break;
			}
			switch (frameModel.getVerticalAlignment())
			{
				case _dva_inside:
					break;
				case _dva_outside:
					break;
				case _dva_bottom:
					break;
				case _dva_center:
					break;
				case _dva_top:
					break;
				case _dva_absolute:
					LayoutEnums.VerticalRelation vertPos = frameModel.getVerticalRelation();
					switch (vertPos)
					{
						case _dvrt_line:
							break;
						case _dvrt_margin:
						case _dvrt_topMargin:
							horzOffset = GraphicsUtils.pointsToInchesF(rect.top - ((DocumentPoint) origin).y);
							break;
						case _dvrt_page:
							horzOffset = GraphicsUtils.pointsToInchesF(rect.top);
							break;
						case _dvrt_paragraph:
						case _dvrt_invalid:
							TextCursor anchor = state.getDocument().getStartCursor();
							anchor.moveBy(offset);
							PageSpread paragraph = pageLayout.findItem(anchor, true);
							DocumentPoint anchorPoint = paragraph.getBounds().topLeft();
							horzOffset = GraphicsUtils.pointsToInchesF(rect.top - anchorPoint.y);
							break;
						default:
							break;
					}
					break;
				case _dva_percentage:
					break;
				default:
					break;
			}
		float height = pageLayout.getHeight();
		float flowY = horzOffset;
		if (overlap)
		{
			flowY = GraphicsUtils.minFloat(height - frameHeight, horzOffset);
		}
		// When moveTo returns a new field, the layout's float entry is swapped to its drawing
		// props.
		NumberedField replacement = frameModel.moveTo(offset, vertOffset, flowY, frameWidth, frameHeight);
		if (replacement != null)
		{
			DrawingProps previous = frameModel;
			frameModel = replacement.getDrawingProps();
			pageLayout.replaceFloat(previous, frameModel);
		}
	}

	/**
	 * Size comes from the model's edges and position from the compute methods, so alignment moves
	 * the frame without resizing it.
	 */
	BoundedRect computeBounds(PageLayout pageLayout, boolean expanded)
	{
		float left = GraphicsUtils.inchesToPointsF((float) frameModel.getLeft());
		float top = GraphicsUtils.inchesToPointsF((float) frameModel.getTop());
		float right = GraphicsUtils.inchesToPointsF((float) frameModel.getRight());
		float bottom = GraphicsUtils.inchesToPointsF((float) frameModel.getBottom());
		BoundedRect rect = BoundedRect.create(computeHorizontalPosition(pageLayout),
			computeVerticalPosition(pageLayout, expanded), right - left, bottom - top);
		return rect;
	}
}
