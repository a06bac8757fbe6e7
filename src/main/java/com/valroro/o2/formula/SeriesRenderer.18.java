package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Provides rendering support for ChartBase model elements.
 * 
 * @see ChartBase
 * @see PieCategory
 */
public class SeriesRenderer extends BaseValue
{
	public NodeList items = null;
	public Drawing.Rect2 bounds = null;
	public float originX = 0.0f;
	public float scale = 0.0f;
	public float depth = 0.0f;
	public float offsetX = 0.0f;
	public float minValue = 0.0f;
	public float cellSpacing = 0.0f;
	public float pointCount = 0.0f;
	public float lineWidth = 0.0f;
	public float minValue2 = 0.0f;
	public float countY = 0.0f;
	public float[] values = null;
	public float baseAngle = 0.0f;
	public boolean clockwise = false;
	public boolean drawBottom = false;
	public boolean animated = false;
	public int columnCount = 0;
	public boolean reversed3 = false;
	public boolean dirty = false;
	public boolean reversed = false;
	public boolean reversed2 = false;
	public EmptyElement parent = null;
	public ChartAxis axis2 = null;
	public int[] colors = null;
	public float capSize = 0.0f;

	/**
	 * Draws axes, grids, spurs, ticks and the zero guide as edges in a unit cube, or a radial web
	 * for stacked categories.
	 */
	public void draw(Drawing.Graphics graphics, Drawing.Rect2 bounds, ShapeRoot root, ChartBase category, float opacity)
	{
		// Zero or negative width draws nothing and leaves the graphics untouched.
		if (bounds.getRight() > 0.0f)
		{
			boolean min = (boolean)(category instanceof ChartGroupBase);
			boolean value = (boolean)(category instanceof StackedCategory);
			boolean nullCheck = (boolean)(category instanceof ValueCategory);
			ChartSpace right = (root != null ? root.space : null);
			SeriesInfo seriesInfo = (right != null ? right.seriesInfo : null);
			CrossBetween crossBetween = (axis2 != null ? axis2.crossBetween : null);
			TickMark tickMark = (axis2 != null ? axis2.majorTickMark : null);
			boolean nullCheck2 = (tickMark != null ? tickMark.visible : false);
			boolean nullCheck3 = (crossBetween != null ? crossBetween.enabled : false);
			// reversed swaps which element supplies the horizontal and vertical grid flags. Bit
			// 0x1 selects the major pass and 0x2 the minor one.
			int nullable = getBoundsFlags(root, category, (reversed ? parent : axis2));
			int nullCheck4 = getBoundsFlags(root, category, (reversed ? axis2 : parent));
			int max = (int)(getScale());
			float minimumScale = offsetX;
			float maximumScale = cellSpacing;
			float depth = (float)(pointCount / max);
			float start = minValue2;
			float sweepAngle = countY;
			// Rounds up so a fractional count still gets a closing grid line.
			float totalCategories = (float)MathUtil.ceil(baseAngle);
			int major = toColor(0.3f, 0.3f, 0.3f, 1.0f);
			int minor = toColor(0.7f, 0.7f, 0.7f, 1.0f);
			ChartLineFormat axisDrawInfo = createDrawInfo(axis2, root, major);
			ChartLineFormat majorDrawInfo = createDrawInfo((axis2 != null ? axis2.majorGridlines : null), root, major);
			ChartLineFormat minorDrawInfo = createDrawInfo((axis2 != null ? axis2.minorGridlines : null), root, minor);
			ChartLineFormat gridlinesDrawInfo = createDrawInfo(axis2, root, major);
			ChartLineFormat barLineDrawInfo = null, barMaskDrawInfo = null, barDrawInfo = null;
			if ((boolean)(parent instanceof LineCategory))
			{
				LineCategory barLine = (LineCategory)parent;
				barDrawInfo = createDrawInfo((barLine != null ? barLine.outline : null), root, major);
				barMaskDrawInfo = createDrawInfo((barLine != null ? barLine.markerFill : null), root, minor);
				barLineDrawInfo = createDrawInfo((LineCategory)barLine, root, major);
			}
			else if ((boolean)(parent instanceof BarCategory))
			{
				BarCategory barMask = (BarCategory)parent;
				barDrawInfo = createDrawInfo((barMask != null ? barMask.outline : null), root, major);
				barMaskDrawInfo = createDrawInfo((barMask != null ? barMask.markerFill : null), root, minor);
				barLineDrawInfo = createDrawInfo((BarCategory)barMask, root, major);
			}
			// Converts a 3-pixel spur or tick into unit space. For example, width 300 gives 0.01.
			float widthDivRow = (bounds.getRight() != 0 ? 3.0f / bounds.getRight() : 0.0f);
			float heightDivCol = (bounds.getBottom() != 0 ? 3.0f / bounds.getBottom() : 0.0f);
			// With crossBetween enabled on a plain category, lines sit on the depth points;
			// otherwise there are depth - 1 intervals. For example, depth 5 gives 5 or 4.
			float maxCols = (!(min || value) && nullCheck3 ? depth : (float)(depth - 1));
			// Group charts span z from 0 to 1. Others are centred on zero, so capSize 0.4 gives
			// steps -0.2 and stepZ 0.2, the back plane.
			float steps = (min ? 0.0f : (float)(-0.5f * capSize));
			float depthZ = (min ? 1.0f : capSize);
			float stepZ = steps + depthZ;
			ChartLineFormat residualDrawInfo = createDrawInfo((seriesInfo != null ? seriesInfo.lineFormat : null), root, -256);
			// Draw a base grid...
			for (float row = 0.0f; row < 10; ++row)
			{
				// The base grid fills half a unit of depth from steps in 10 slices. When
				// columnCount is 0 the inner loop never runs, so nothing is divided by it.
				float col = (float)(steps + 0.5 * row / 10);
				float colStep = (float)(0.5 / 10);
				for (float column = 0.0f; column < columnCount; ++column)
				{
					float columnX = column / columnCount;
					float columnStep = 1.0f / columnCount;
					createFace(createVec3(columnX, 1.0f, col), createVec3(columnX, 1.0f, col + colStep), createVec3(columnX + columnStep, 1.0f, col + colStep), createVec3(columnX + columnStep, 1.0f, col), residualDrawInfo);
				}
			}
			if (!value)
			{
				// Draw grids...
				if (nullable > 0)
				{
					float maximum = 5.0f * totalCategories;
					if ((boolean)((nullable & 0x1) != 0))
					{
						// Major x dimensions...
						for (float row = 0.0f; row < 1 + totalCategories; ++row)
							for (float column = 0.0f; column < 4; ++column)
								drawEdge(createVec3((float)(column / 4), (float)(row / totalCategories), stepZ), createVec3((float)(column / 4 + 1.0f / 4), (float)(row / totalCategories), stepZ), majorDrawInfo);
						// Major y dimensions...
						for (float row = 0.0f; row < 1 + totalCategories; ++row)
							for (float column = 0.0f; column < 4; ++column)
								drawEdge(createVec3(0.0f, (float)(row / totalCategories), (float)(steps + depthZ * column / 4)), createVec3(0.0f, (float)(row / totalCategories), (float)(steps + depthZ * column / 4 + depthZ / 4)), majorDrawInfo);
					}
					if ((boolean)((nullable & 0x2) != 0))
					{
						// Minor x dimensions...
						for (float row = 0.0f; row < 1 + maximum; ++row)
							if ((int)row % 5 != 0)
								for (float column = 0.0f; column < 4; ++column)
									drawEdge(createVec3((float)(column / 4), (float)(row / maximum), stepZ), createVec3((float)(column / 4 + 1.0f / 4), (float)(row / maximum), stepZ), minorDrawInfo);
						// Minor y dimensions...
						for (float row = 0.0f; row < 1 + maximum; ++row)
							if ((int)row % 5 != 0)
								for (float column = 0.0f; column < 4; ++column)
									drawEdge(createVec3(0.0f, (float)(row / maximum), (float)(steps + depthZ * column / 4)), createVec3(0.0f, (float)(row / maximum), (float)(steps + depthZ * column / 4 + depthZ / 4)), majorDrawInfo);
					}
				}
				// Draw spurs...
				if ((boolean)(dirty && !nullCheck2))
				{
					// clockwise puts the spurs outside the right edge, from 1 to 1 + widthDivRow;
					// otherwise they sit left of 0.
					float lower = (float)(clockwise ? 1.0f : -widthDivRow);
					float upper = (float)(clockwise ? (float)(1.0f + widthDivRow) : 0.0f);
					for (float row = 0.0f; row < 1 + totalCategories; ++row)
						drawEdge(createVec3(lower, (float)(row / totalCategories), steps), createVec3(upper, (float)(row / totalCategories), steps), majorDrawInfo);
				}
				// Draw grids...
				if (nullCheck4 > 0)
				{
					// Bar categories get 2 minor divisions per interval; the others get 5.
					float maximum = (float)((parent instanceof BarCategory) ? 2.0f * maxCols : 5.0f * maxCols);
					float row = (!dirty && nullCheck4 == 0 ? 1 : 0);
					if ((boolean)((nullCheck4 & 0x1) != 0))
					{
						// Major x dimensions...
						for (float line = row; line < 1 + maxCols; ++line)
							for (float column = 0.0f; column < 4; ++column)
								drawEdge(createVec3((float)(line / maxCols), (float)(column / 4), stepZ), createVec3((float)(line / maxCols), (float)(column / 4 + 1.0f / 4), stepZ), barDrawInfo);
						// Major y dimensions...
						for (float column = 0.0f; column < 1 + maxCols; ++column)
							for (float row2 = 0.0f; row2 < 4; ++row2)
								drawEdge(createVec3((float)(column / maxCols), 1.0f, (float)(steps + depthZ * row2 / 4)), createVec3((float)(column / maxCols), 1.0f, (float)(steps + depthZ * row2 / 4 + depthZ / 4)), barDrawInfo);
					}
					if ((boolean)((nullCheck4 & 0x2) != 0))
					{
						// Minor x dimensions...
						for (; row < 1 + maximum; ++row)
							for (float column = 0.0f; column < 4; ++column)
								drawEdge(createVec3((float)(row / maximum), (float)(column / 4), stepZ), createVec3((float)(row / maximum), (float)(column / 4 + 1.0f / 4), stepZ), barMaskDrawInfo);
						// Minor y dimensions...
						for (float column = 0.0f; column < 1 + maximum; ++column)
							for (float row2 = 0.0f; row2 < 4; ++row2)
								drawEdge(createVec3((float)(column / maximum), 1.0f, (float)(steps + depthZ * row2 / 4)), createVec3((float)(column / maximum), 1.0f, (float)(steps + depthZ * row2 / 4 + depthZ / 4)), barMaskDrawInfo);
					}
				}
				// Draw scales...
				if (reversed3 && ((axis2 != null ? axis2.majorTickMark : null) == null || !(axis2 != null ? axis2.majorTickMark : null).visible))
				{
					if (drawBottom)
						for (float column = 0.0f; column < 1 + maxCols; ++column)
							drawEdge(createVec3((float)(column / maxCols), 0.0f, steps), createVec3((float)(column / maxCols), (float)(0.0f - heightDivCol), steps), barDrawInfo);
					if (animated)
						for (float column = 0.0f; column < 1 + maxCols; ++column)
							drawEdge(createVec3((float)(column / maxCols), 1.0f, steps), createVec3((float)(column / maxCols), (float)(1.0f + heightDivCol), steps), barDrawInfo);
				}
				if (reversed3 && !(boolean)(nullCheck && !reversed && start < 0))
					drawEdge(createVec3(0.0f, 1.0f, steps), createVec3(1.0f, 1.0f, steps), barLineDrawInfo);
				if (dirty)
				{
					float minimumX = (clockwise ? 1.0f : 0.0f);
					drawEdge(createVec3(minimumX, 0.0f, steps), createVec3(minimumX, 1.0f, steps), gridlinesDrawInfo);
				}
				// Draw guide...
				if (nullCheck && start <= 0)
				{
					// Maps the zero value into unit height. For example, start -20, sweepAngle 10
					// and four categories give -20/40 + 1 = 0.5, the middle.
					float minimumY = (float)(start / (sweepAngle * totalCategories) + 1.0f);
					drawEdge(createVec3(0.0f, minimumY, steps), createVec3(1.0f, minimumY, steps), axisDrawInfo);
					drawEdge(createVec3(1.0f, minimumY, stepZ), createVec3(1.0f, minimumY, steps), axisDrawInfo);
				}
				else if (reversed)
				{
					// Places the crossing line left of x = 0 by offsetX over the span of one cell
					// times depth.
					float guideAngle = (float)(-(minimumScale / (maximumScale * depth)));
					drawEdge(createVec3(guideAngle, 0.0f, steps), createVec3(guideAngle, 1.0f, steps), axisDrawInfo);
					drawEdge(createVec3(guideAngle, 0.0f, stepZ), createVec3(guideAngle, 0.0f, steps), axisDrawInfo);
				}
			}
			else
			{
				float x = (float)bounds.getLeft();
				float y = (float)bounds.getTop();
				float width = (float)bounds.getRight();
				float height = (float)bounds.getBottom();
				// Radii in unit space are scaled so the web is a circle of half the shorter side.
				// For example, 400x200 gives major2 = 0.25 (100 px across) and minor2 = 0.5 (100
				// px down).
				float major2 = (float)(0.5f * (width == MathUtil.max(width, height) ? height / width : 1.0f));
				float minor2 = (float)(0.5f * (height == MathUtil.max(width, height) ? width / height : 1.0f));
				Drawing.Path2 nullPath = graphics.getPath();
				Drawing.Path2 path = graphics.getPath();
				// Draw rings...
				for (float row = 0.0f; row < totalCategories; ++row)
				{
					// Ring r sits at (r + 1) / totalCategories of the full radius, so the last
					// ring touches the bounds.
					float outerRingX = (float)((1 + row) * major2 / totalCategories);
					float outerRingY = (float)((1 + row) * minor2 / totalCategories);
					// Draw lines...
					for (float column = 0.0f; column < depth; ++column)
					{
						// Spokes start a quarter turn back from angle zero and step by 2*pi/depth.
						float blockAngle = (float)(6.2831855f * (column / depth) + -1.5707964f);
						float lineAngle = (float)(6.2831855f * (1.0f / depth));
						float innerPathX = (float)MathUtil.cos(blockAngle) * outerRingX + 0.5f;
						float innerPathY = (float)MathUtil.sin(blockAngle) * outerRingY + 0.5f;
						float outerPathX = (float)MathUtil.cos(blockAngle + lineAngle) * outerRingX + 0.5f;
						float outerPathY = (float)MathUtil.sin(blockAngle + lineAngle) * outerRingY + 0.5f;
						float innerRingX = (float)MathUtil.cos(blockAngle) * major2 + 0.5f;
						float innerRingY = (float)MathUtil.sin(blockAngle) * minor2 + 0.5f;
						// Draw outer radial values...
						nullPath.moveTo((float)(innerPathX * width + x), (float)(innerPathY * height + y));
						nullPath.lineTo((float)(outerPathX * width + x), (float)(outerPathY * height + y));
						// Draw the base radial values...
						if (row == 0.0f)
						{
							path.moveTo((float)(0.5f * width + x), (float)(0.5f * height + y));
							path.lineTo((float)(innerRingX * width + x), (float)(innerRingY * height + y));
						}
					}
				}
				// Fill it...
				graphics.setOpacity((float)(0.75f * opacity));
				graphics.setStrokeColor(majorDrawInfo.lowLimit);
				graphics.fillPath(nullPath);
				graphics.setStrokeColor(gridlinesDrawInfo.lowLimit);
				graphics.fillPath(path);
			}
		}
	}
	/**
	 * Fills colors with integer percentages of each value that sum to 100.
	 */
	public void computePercentages(SeriesBase series, int values)
	{
		double[] temporary = new double[values];
		// Compute temporary values...
		double sum = 0.0;
		for (int m = 0; m < values; ++m)
		{
			temporary[m] = valueAt(series, m);
			sum += temporary[m];
		}
		// Compute whole values...
		int percentageSum = 0;
		for (int m = 0; m < values; ++m)
		{
			// Rounds each share to a whole percent, so the total can miss 100. For example, values
			// 1, 1, 1 give 33 each, a total of 99. The colors array must hold at least `values`
			// entries.
			this.colors[m] = (int)(MathUtil.round((double)(100.0 * temporary[m] / sum)));
			percentageSum += this.colors[m];
		}
		// Check percentage validity...
		if (percentageSum != 100)
		{
			NodeList percentages = ArchiveCodec.getDefaultState();
			for (int m = 0; m < values; ++m)
			{
				ArchiveCodec.appendItem(percentages, new IndexedValue(m, MathUtil.abs(this.colors[m] - 100.0 * temporary[m] / sum)), false);
			}
			// Entries are ordered by their rounding error, and the first `difference` entries each
			// take one point. In the 33/33/33 case one share becomes 34, so the total is exactly
			// 100.
			IndexedValueComparator percentageSorting = new IndexedValueComparator(); ArchiveCodec.sortWith(percentages, percentageSorting); if (percentageSorting != null) percentageSorting.release();
			// Adjust percentages...
			if (percentageSum > 100)
			{
				int difference = percentageSum - 100;
				for (int m = 0; m < difference; ++m)
					this.colors[((IndexedValue)ArchiveCodec.itemAt2(percentages, m)).index] -= 1;
			}
			else
			{
				int difference = 100 - percentageSum;
				for (int m = 0; m < difference; ++m)
					this.colors[((IndexedValue)ArchiveCodec.itemAt2(percentages, m)).index] += 1;
			}
			ArchiveCodec.releaseChildren(percentages); if (percentages != null) percentages.release();
		}
	}
	public boolean isHighlighted(EmptyElement element)
	{
		DefaultRunProperties properties = resolveStyle(element);
		// A missing style counts as not highlighted.
		return (properties != null ? properties.fill : false);
	}
	public boolean isAscending(ChartBase category)
	{
		// Determine series value direction from categories...
		SeriesBase seriesData = (SeriesBase)ArchiveCodec.itemAt((ArrayValue)category.entries, 0);
		CategoryData categoryData = (seriesData != null ? seriesData.categoryData : null);
		NumRef reference = (categoryData != null ? categoryData.numRef : null);
		NumCache cache = (reference != null ? reference.numCache : null);
		PointCountElement pointCount = (cache != null ? cache.countElement : null);
		int count = (pointCount != null ? pointCount.count : 0);
		NodeList points = (cache != null ? cache.points : null);
		NumPoint point1 = (NumPoint)ArchiveCodec.itemAt((ArrayValue)points, 0);
		// Compares the first and last cached category points. A missing value reads as 0, and
		// reversed2 forces true.
		NumPoint point2 = (NumPoint)ArchiveCodec.itemAt((ArrayValue)points, count - 1);
		ValueLiteral literal1 = (point1 != null ? point1.value : null);
		ValueLiteral literal2 = (point2 != null ? point2.value : null);
		MutableString value1 = (literal1 != null ? literal1.value : null);
		MutableString value2 = (literal2 != null ? literal2.value : null);
		float numeric1 = (float)(value1 != null ? value1.toFloat() : 0);
		float numeric2 = (float)(value2 != null ? value2.toFloat() : 0);
		return (boolean)(reversed2 ? true : numeric1 > numeric2);
	}
	public int flagsFor(EmptyElement element)
	{
		// Bit 0x02 marks a visible label and 0x01 a highlighted element, the same masks draw
		// tests.
		int value = 0;
		if ((boolean)isLabelVisible(element))
			value |= 0x02;
		if ((boolean)isHighlighted(element))
			value |= 0x01;
		return value;
	}
	public int computeDivisions(SeriesBase series, int values)
	{
		final int predefinedDivisions[] = { 256, 2048, 8, 1024, 1, 512, 16, 128, 32, 64 };
		Markers markers = (series != null ? series.markers : null);
		MarkerSymbolElement markerSymbol = (markers != null ? markers.symbolElement : null);
		int type = (markerSymbol != null ? markerSymbol.symbol : 0);
		if (markerSymbol == null || type < 1)
			type = 5;
		// The remainder binds before the shift, so the shift is (3 + values) % 10, which is 0..9
		// for non-negative values. For example, values = 2 gives 1 << 5 = 32.
		int result = 1 << (3 + values) % 10;
		// Check for a matching division structure...
		if (markerSymbol != null)
			result = predefinedDivisions[type - 1];
		// Caps anything above the largest table entry at 1.
		return (result > 2048 ? 1 : result);
	}
	public boolean isAutoScaled(ShapeRoot root)
	{
		ChartSpace space = (root != null ? root.space : null);
		SeriesInfo seriesInfo = (space != null ? space.seriesInfo : null);
		ChartLabelElement labels = (seriesInfo != null ? seriesInfo.labels : null);
		BoolValue overlay = (labels != null ? labels.overlay : null);
		// && binds before ||, so this is true when there is no labels element, or when overlay is
		// set.
		return (boolean)(overlay != null && overlay.value || labels == null);
	}
	public boolean isEnabled(ChartBase category)
	{
		// Category types other than the three below report false.
		boolean result = false;
		if ((boolean)(category instanceof ValueCategory))
		{
			FillFlags flags = ((ValueCategory)category).flags;
			result = (boolean)(flags != null ? flags.enabled : false);
		}
		else if ((boolean)(category instanceof PieCategory))
		{
			Grouping flags = ((PieCategory)category).flags;
			result = (boolean)(flags != null ? flags.enabled : false);
		}
		else if ((boolean)(category instanceof ChartGroupingBase))
		{
			Grouping flags = ((ChartGroupingBase)category).grouping;
			result = (boolean)(flags != null ? flags.enabled : false);
		}
		return result;
	}
	public float valueAt2(SeriesBase series, int row)
	{
		// Only value and pie series carry refs; any other series falls back to the row numbering
		// below.
		SeriesDataRefs seriesData = ((boolean)(series instanceof ValueSeries) ? ((ValueSeries)series).refs : ((boolean)(series instanceof PieSeries) ? ((PieSeries)series).refs : null));
		NumRef reference = (seriesData != null ? seriesData.numRef : null);
		float result = 0;
		if (reference != null)
		{
			NumCache cache = (reference != null ? reference.numCache : null);
			NumPoint point = (NumPoint)ArchiveCodec.itemAt(cache != null ? (ArrayValue)cache.points : (ArrayValue)null, row);
			ValueLiteral valueLiteral = (point != null ? point.value : null);
			MutableString value = (valueLiteral != null ? valueLiteral.value : null);
			result = (float)(value != null ? value.toFloat() : 0);
		}
		else
			result = row + 1;
		return result;
	}
	public boolean isVisible(ShapeRoot root)
	{
		ChartSpace space = (root != null ? root.space : null);
		SeriesInfo seriesInfo = (space != null ? space.seriesInfo : null);
		AxisModel axisModel = (seriesInfo != null ? seriesInfo.axisModel : null);
		BoolValue boolValue = (axisModel != null ? axisModel.boolValue : null);
		// Any missing link in the chain yields false.
		return (boolean)(boolValue != null ? boolValue.value : false);
	}
	public boolean isBound(EmptyElement element)
	{
		// True only for an axis that has a major unit set.
		return (boolean)(((boolean)(element instanceof ChartAxis)) && ((ChartAxis)element).majorUnit != null);
	}
	public boolean isActive(ChartBase category)
	{
		// Same dispatch as isEnabled, but it reads the reversed flag.
		boolean result = false;
		if ((boolean)(category instanceof ValueCategory))
		{
			FillFlags flags = ((ValueCategory)category).flags;
			result = (boolean)(flags != null ? flags.reversed : false);
		}
		else if ((boolean)(category instanceof PieCategory))
		{
			Grouping flags = ((PieCategory)category).flags;
			result = (boolean)(flags != null ? flags.reversed : false);
		}
		else if ((boolean)(category instanceof ChartGroupingBase))
		{
			Grouping flags = ((ChartGroupingBase)category).grouping;
			result = (boolean)(flags != null ? flags.reversed : false);
		}
		return result;
	}
}
