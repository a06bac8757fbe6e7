package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseList;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class SeriesRenderer
extends BaseValue
{
	public NodeList items = null;
	public Geometry.Rect2 bounds = null;
	public float originX = 0;
	public float scale = 0;
	public float depth = 0;
	public float offsetX = 0;
	public float cellSpacing = 0;
	public float pointCount = 0;
	public float lineWidth = 0;
	public float minValue2 = 0;
	public float valueRange = 0;
	public float countY = 0;
	public float baseAngle = 0;
	public float radius = 0;
	public boolean clockwise = false;
	public boolean drawBottom = false;
	public int rowCount = 0;
	public int columnCount = 0;
	public boolean reversed3 = false;
	public boolean dirty = false;
	public boolean stacked = false;
	public boolean cumulative = false;
	public boolean reversed = false;
	public boolean reversed2 = false;
	public boolean mirrored = false;
	public AxisSpec parent = null;
	public ChartAxis axis = null;
	public Geometry.Point items2[] = null;
	public int indices2[] = null;
	public NodeList legendItems[] = null;
	public int legendCount = 0;
	public float angle = 0;
	public float capSize = 0;

	public void drawSeriesLines(Geometry.TextMeasurer graphics, Geometry.Rect2 boundingBox, ChartBase chartContainer, Category labelContainer, float scale)
	{
		LabelEntry labelEntry = this.columnCount > 0
				? (LabelEntry)ArchiveCodec.itemAt((BaseList)labelContainer.entries, 0)
				: null;
		LabelOptions labelOptions = this.axis != null
				? this.axis.crossBetween
				: null;
		boolean centerTicks = labelOptions != null ? labelOptions.enabled : false;
		float left = boundingBox.getLeft();
		float top = boundingBox.getTop();
		float width = boundingBox.getWidth();
		float height = boundingBox.getHeight();

		// running totals per category, used when series are stacked
		float[] leftAccumulators = new float[this.columnCount];
		clearArray(leftAccumulators, this.columnCount);
		float[] rightAccumulators = new float[this.columnCount];
		clearArray(rightAccumulators, this.columnCount);

		float leftSums[] = this.sumValues(labelContainer);
		float rightSums[] = this.accumulateValues(labelContainer);

		float yRange = this.valueRange + this.minValue2;
		float commonTotal2 = (stacked && cumulative) ? yRange : 1;
		float itemSpan = (centerTicks ? 0 : 1);
		// Sets the horizontal step between categories as a fraction of the width. For 5 columns
		// with edge ticks this is 1/4, so points fall at 0, 0.25 … 1. With centred ticks it is
		// 1/5, and cellSize 0.1 puts them at 0.1 … 0.9.
		float itemCount2 = 1.0f / (this.columnCount - itemSpan);
		float cellSize = centerTicks ? (itemCount2/2) : 0;
		float xScale = width;
		float yScale = height;
		// The handler is released after drawing, and save/restore bracket every dash, width and
		// paint change made per series.
		ColumnSizer oldSize = this.createHandler(chartContainer);
		graphics.save();
		boolean b0 = labelContainer instanceof BarCategory;
		if (b0)
		{
			for (int i2 = 0; i2 < this.rowCount; ++i2)
			{
				SeriesElement seriesEntry = (SeriesElement)(ArchiveCodec.itemAt((BaseList)labelContainer.entries, i2));
				if (seriesEntry == null)
				{
					continue;
				}
				boolean loadLabels = seriesEntry.labelOptions != null;
				// An explicit offset index overrides the row position for colour lookup and for
				// the slot written to indices2.
				int index2 = seriesEntry.offset == null ? i2 : seriesEntry.offset.index;
				int itemColor;
				itemColor = this.resolveIndex(index2, oldSize, labelContainer);
				Marker entryMarker = seriesEntry.marker;
				Layout2 markerLayout = entryMarker != null ? entryMarker.layout : null;
				NoneFill noFill = markerLayout != null ? markerLayout.noFill : null;
				if (ArchiveCodec.equalsString(noFill != null ? noFill.dashStyle : null, "sysDot"))
				{
					graphics.setDash(0.0f, new float[]{2.0f, 3.0f}, 2);
				}
				Fill fill = markerLayout != null ? markerLayout.fill : null;
				if (fill != null)
				{
					itemColor = this.resolveValue(chartContainer, fill, itemColor);
				}
				MutableString fontSize = markerLayout != null ? markerLayout.fontSize : null;
				// Widths appear to be in EMUs, 12700 per point. With no width given, 4762.5*10 =
				// 47625 gives 47625/12700 = 3.75 before scaling.
				float r0 = fontSize != null ? fontSize.toFloat() : 4762.5f*10;
				float r1 = (r0)/12700;
				Geometry.Path2 path = graphics.createPath();
				float lineWidth = r1;
				lineWidth *= scale;
				graphics.setLineWidth(lineWidth);
				graphics.setDash(0.0f, null, 0);

				float sumXX = 0;
				float sumYY = 0;
				int count7 = 0;
				float sumXY = 0;
				float sumX = 0;
				float sumY = 0;

				for (int i3 = 1; i3 < this.columnCount; ++i3)
				{
					int index5 = this.reversed2 ? (this.columnCount - i3) : (i3 - 1);
					int index6 = this.reversed2 ? (this.columnCount - i3 - 1) : i3;
					int pointValue01 = this.getPointValue(seriesEntry, index5);
					int pointValue02 = this.getPointValue(seriesEntry, index6);
					float val0 = (float)(this.valueAt(seriesEntry, index5));
					float val1 = (float)(this.valueAt(seriesEntry, index6));

					// Only pairs with consecutive point indices are joined, so a gap in the data
					// leaves a break in the line instead of a bridging segment.
					if (pointValue02 - 1 != pointValue01)
					{
						continue;
					}
					// The first missing value ends the whole series line; later points are not
					// drawn.
					if (val0 == 2147483647)
					{
						break;
					}
					if (val1 == 2147483647)
					{
						break;
					}

					// When stacked or cumulative, this series is added on top of the totals left
					// by earlier series at the same category.
					if (this.cumulative || this.stacked)
					{
						val0 += leftAccumulators[pointValue01];
					}
					leftAccumulators[pointValue01] = val0;
					rightAccumulators[pointValue02] = (this.cumulative || this.stacked) ? rightAccumulators[pointValue02] + val1 : val1;

					// scale the running totals against the largest stacked extent
					float xScale2 = !cumulative ? 1.0f : (rightSums[pointValue01] >= -leftSums[pointValue01] ? rightSums[pointValue01] : -leftSums[pointValue01]);
					float xFactor = cumulative ? (rightSums[pointValue01] >= -leftSums[pointValue01] ? yRange : -minValue2) : commonTotal2;
					float yScale2 = !cumulative ? 1.0f : (rightSums[pointValue02] >= -leftSums[pointValue02] ? rightSums[pointValue02] : -leftSums[pointValue02]);
					float yFactor = cumulative ? (rightSums[pointValue02] >= -leftSums[pointValue02] ? yRange : -minValue2) : commonTotal2;

					float xx = (xFactor * leftAccumulators[pointValue01] / xScale2 - minValue2) / (valueRange != 0 ? valueRange : 1.0f);
					float xx2 = itemCount2 * pointValue01 + cellSize;
					float yy = (rightAccumulators[pointValue02] * yFactor / yScale2 - minValue2) / (valueRange != 0 ? valueRange : 1.0f);
					float yy2 = itemCount2 * pointValue02 + cellSize;
					float min0 = left + xx2 * xScale;
					// Screen y grows downward, so the normalised value is flipped.
					float min1 = top + (1 - xx) * yScale;
					float max0 = left + yy2 * xScale;
					float max1 = top + (1 - yy) * yScale;
					if(null!=this.items2)
					{
						Geometry.Point itemSize = this.items2[pointValue01];
						if(itemSize.getX() != 0 || itemSize.getX() != 0)
						{
							this.items2[pointValue01] = new Geometry.Point(min0, min1);
						}
						this.items2[pointValue02] = new Geometry.Point(max0, max1);
					}

					path.moveTo(min0, min1);
					path.lineTo(max0, max1);
					if (loadLabels)
					{
						// The x values are the 1-based point positions. The first segment
						// contributes both endpoints (x = 1 and 2), and each later segment adds
						// only its end point. That keeps each sum counting every point once.
						if(i3==1){										//initialise
							sumX = i3+1 + i3 ;
						}else{
							sumX += (float)(i3+1);		//sum(x)
						}
						if(i3==1){										//initialise
							sumY = (min1+max1);				//sum(y)
						}else{
							sumY += max1;
						}
						if(i3==1){ 										//initialise
							sumXX = (float)MathUtil.pow(i3, 2.0) + (float)MathUtil.pow(i3+1, 2.0);
						}else{
							sumXX += (float)MathUtil.pow(i3+1, 2.0);
						}
						if(i3==1){ 										//initialise
							sumYY = (float)MathUtil.pow(min1, 2.0) + (float)MathUtil.pow(max1, 2.0);
						}else{
							sumYY	+= (float)MathUtil.pow(max1, 2.0);
						}
						if(i3==1){ 										//initialise
							sumXY = min1* (i3) + max1 * (float)(i3+1);//sum(x*y)
						}else{
							sumXY += max1 * (float)(i3+1);
						}
						if(i3 == 1){ 										//initialise
							count7 = 1+1;
						}else{
							count7++;
						}
					}
				}

				if (null!=this.indices2)
				{
					this.indices2[index2] = itemColor;
				}
				graphics.setPaint(graphics.createPaint(itemColor));
				graphics.drawPath(path);
				if (loadLabels)
				{
					// least-squares trend line through the drawn points
					graphics.setLineWidth(1.5f*scale);
					float virtualAxisX = (this.columnCount - 1) * itemCount2 + cellSize;
					// Gives the slope and intercept of the fitted line, y = a + b*x, in screen
					// coordinates over the counted points.
					float b = ((count7*(sumXY)-(sumX*sumY)) / (count7*(sumXX)-(float)MathUtil.pow(sumX, 2.0)));
					float a = (sumY - b*(sumX)) / count7;
					Geometry.Path2 linearReggressionLine = graphics.createPath();

					// start of trendline
					linearReggressionLine.moveTo(left + cellSize * xScale, top + a * yScale);

					// end of trendline
					linearReggressionLine.lineTo(left + virtualAxisX * xScale, top + (b*count7*virtualAxisX+a) * yScale);
					// The trend line uses a 2-on, 2-off dash, while the series line itself is
					// solid.
					graphics.setDash(0.0f, new float[]{2.0f, 2.0f}, 2);
					// draw trendline.
					graphics.drawPath(linearReggressionLine);
				}
			}
		}

		graphics.restore();
		if (null!=oldSize)
		{
			oldSize.release();
		}
	}

	public float[] sumValues(Category category)
	{
		// Gives per-column totals over all entries. Missing values are skipped. When stacked or
		// cumulative, only the first entry contributes.
		float[] result = new float[this.columnCount];
		if (null == result)
		{
			return (float[])null;
		}
		clearArray(result, this.columnCount);
		if (null != category.entries)
		{
			int count0 = ArchiveCodec.countItems((BaseList)category.entries);
			for (int i0 = 0; i0 < count0; ++i0)
			{
				LabelEntry entry = (LabelEntry)ArchiveCodec.itemAt2(category.entries, i0);
				if (null == entry)
				{
					continue;
				}
				for (int j2 = 0; j2 < this.columnCount; ++j2)
				{
					float value = (float)(this.getValue(entry, j2));
					if (value == 2147483647)
					{
						continue;
					}
					if(!stacked && !cumulative)
					{
						if(value > 0 && i0 == 0)
						{
							result[j2] = value;	
						}else
						{
							result[j2] += value;
						}
					}else
					{
						if(i0 == 0)
						{
							result[j2] = value > 0 ? value : value + result[j2];
						}
					}
				}
			}
		}
		return result;
	}

	public double valueAt(LabelEntry label00, int index0)
	{
		DataSource data = label00 != null ? label00.dataSource : null;
		NumRef numRef = data != null ? data.referenceValues : null;
		NumCache cache = numRef != null ? numRef.numCache : null;
		NumPoint point0a = (NumPoint)(ArchiveCodec.itemAt(cache != null ? (BaseList)cache.points : (BaseList)null, index0));
		LabelValue labelValue = point0a != null ? point0a.labelValue : null;
		MutableString value = labelValue != null ? labelValue.value : null;
		// A missing point at any step of the chain yields 2147483647, which the callers treat as
		// "no value" and skip or stop on.
		return value != null ? value.toDouble() : 2147483647;
	}

	/**
	 * Returns the axis scaling text as a number when the axis has one, and the given value
	 * unchanged otherwise.
	 */
	public float resolveScalingValue(AxisSpec spec, float value)
	{
		if (spec instanceof ChartAxis)
		{
			ScalingInfo scaling = ((ChartAxis)spec).scaling;
			if (null != scaling)
			{
				AxisText axisText = scaling.text;
				if (null != axisText)
				{
					value = axisText.text.toFloat();
				}
			}
		}
		return value;
	}

	/**
	 * Text body paragraphs win over the series text. Only the first paragraph of the series text
	 * is consulted.
	 */
	public DefaultRunProperties getDefaultRunProperties(AxisSpec spec)
	{
		TextBody5 textBody = this.getTextBody(spec);
		SeriesText seriesText = this.getSeriesText(spec);
		Paragraph4 para;
		if (textBody != null)
		{
			para = textBody.paragraph;
		}
		else if (seriesText != null)
		{
			StringRef stringRef = seriesText.stringRef;
			RichTextBody richText = stringRef != null ? stringRef.textBody : null;
			para = (Paragraph4)ArchiveCodec.itemAt(richText != null ? (BaseList)richText.paragraphs : (BaseList)null, 0);
		}
		else
		{
			para = null;
		}
		ParagraphProperties4 paraProps = para != null ? para.properties : null;
		return paraProps != null ? paraProps.defaultRunProperties : null;
	}

	public void drawTitle(Geometry.TextMeasurer graphics, Geometry.Rect2 area, ChartBase chart, float scale)
	{
		ChartTitle title = chart.chartSpace.chart.title;
		MutableString text = this.getTitleText(chart);
		// The title is drawn only when both the title element and its text exist.
		if (text != null && title != null)
		{
			Geometry.TextStyle style = this.createTextStyle(title, graphics, chart, null, scale, true);
			Geometry.Rect2 textBounds = this.layoutTitle(graphics, area, chart, scale);
			graphics.save();
			graphics.setColor(this.resolveBrush(chart, title));
			graphics.drawText(text, textBounds, style);
			graphics.restore();
		}
	}

	public void drawAxisLabels(Geometry.TextMeasurer graphics, Geometry.Rect2 group, ChartBase chart, Category category, float scale)
	{
		boolean isGroup = category instanceof ChartGroupBase;
		boolean isGroup2 = category instanceof RadarCategory;
		boolean multiAxis;

		if(!(category instanceof LineCategory) && !(category instanceof PieCategory))
			multiAxis = false;
		else
			multiAxis = true;
		boolean isGroup3 = false;
		if(reversed == false && isGroup2==false && multiAxis==false)
			isGroup3 = true;


		LabelEntry labelEntry = (LabelEntry)(ArchiveCodec.itemAt((BaseList)category.entries, 0));

		double d1 = this.offsetX;
		double d2 = this.cellSpacing;
		float f1 = this.pointCount;

		double d3 = this.minValue2;
		double d4 = this.countY;
		float f2 = (float)MathUtil.toRadians(this.baseAngle);

		// These are fixed gaps of 3 or 5 units, expressed as fractions of the area. For a 300-wide
		// area at scale 1, f5 = 3/300 = 0.01.
		float f5 = 3*scale/group.getWidth();
		float f6 = 5*scale/group.getHeight();
		float f7 = 5*scale/group.getWidth();
		float f8 = 5*scale/group.getHeight();

		int gmf = (int) this.getLabelInterval();

		// Gives the number of category labels. Without the isGroup3 layout there is one more tick
		// than points.
		float f9 = (isGroup3) ? f1 : f1 + 1;
		float f10 = (this.reversed) ? f2 : f2 + 1;

		boolean multiAxis3 = this.axis != null ? this.axis.crossBetween != null ? this.axis.crossBetween.enabled : false : false;
		Geometry.TextStyle categoryFont2 = this.createTextStyle(this.parent, graphics, chart, category, scale, false);
		int rgb = this.resolveBrush(chart, this.parent);
		int rgb2 = this.resolveBrush(chart, this.axis);

		if(false == isGroup2)
		{
			if(this.reversed3)
			{
				float zz = (float)((parent instanceof ColorEffectBase) ? 1.75 : 1.0);
				int tick = 0;
				int lineIndex = 0;
				// The tick advances by the label interval, so only every gmf-th category gets a
				// label.
				while (tick < (int)f9)
				{
					int someInt0 = reversed2 ? ((int)f9) - 1 - tick : tick;
					graphics.save();
					MutableString stringEntry2;
					if (cumulative && reversed)
					{
						TextBuilder builder = ArchiveCodec.createBuilder();
						// Percentage labels spread 0 to 100 evenly over the ticks. With f9 = 5
						// they read 0, 25, 50, 75, 100.
						ArchiveCodec.appendNumber(builder, MathUtil.percentOf(someInt0 * 100.0f / (f9 > 1.0f ? f9 - 1.0f : 1.0f)));
						if (builder == null)
						{
							builder = new TextBuilder();
						}
						ArchiveCodec.appendText(builder, new MutableString("%"));
						stringEntry2 = builder;
					}
					else
					{
						stringEntry2 = this.formatLabel(chart, category, !this.reversed, d1, d2, someInt0);
					}
					graphics.setColor(rgb);

					Geometry.Size measure = this.measureLabel(graphics, stringEntry2, categoryFont2);
					float labelWidth = measure.getWidth();
					float labelHeight = measure.getHeight();
					int someInt3 = this.getPointValue(labelEntry, tick);

					float relativeWidth = 1.5f*labelWidth/group.getWidth();
					float relativeHeight = 1.5f*labelHeight/group.getHeight();

					float auxxy = MathUtil.cos(angle) >= 0.0 ? -1 : 1;	// flag vertical alignment
					float fanxy = (float)(MathUtil.sin(angle) * 0.5 * relativeWidth * (1.0 - auxxy * MathUtil.sin(angle)));
					float zx1 = someInt3 / (f9 - 1.0f);

					if(multiAxis3)
					{
						// Centred ticks place the label in the middle of its cell: (k + 0.5)/f9.
						zx1 = (float)(someInt3 + 0.5) / f9;
					}

					if (this.reversed)
					{
						zx1 = (float)(someInt3 - 0.5) / (f9 - 1.0f);
					}

					ScreenPoint labelPos = this.toScreenPoint(createVec3(zx1,
							this.drawBottom ? 0.0f - relativeHeight - f8 - f6 : 1.0f + f8 + f6,
							0.5f*capSize*auxxy - fanxy));
					float labelX = labelPos.x;
					float labelY = labelPos.y;

					if(originX != 0)
					{
						// rotate the label around its anchor
						float pivotX = 0.5f*(depth*zz) + labelX - (float)MathUtil.cos(originX)*labelWidth;
						float pivotY = labelY - (float)MathUtil.sin(originX)*labelWidth;
						graphics.translate(pivotX, pivotY);
						graphics.rotate(originX);
						graphics.translate(-pivotX, -pivotY);
						graphics.drawString(stringEntry2, new Geometry.Point(pivotX, pivotY), categoryFont2);
					}
					else if(legendItems != null && lineIndex < legendCount)
					{
						NodeList lines = legendItems[lineIndex];
						// Multi-line labels are centred across the cell width depth*zz and stacked
						// one label height apart.
						for(int lineAt = 0; lineAt < ArchiveCodec.countItems((BaseList)lines); lineAt++)
						{
							MutableString line = (MutableString)ArchiveCodec.itemAt((BaseList)lines, lineAt);
							float lineTextWidth = this.measureLabel(graphics, line, categoryFont2).getWidth();
							float lineX = (depth*zz - lineTextWidth)*0.5f + labelX;
							graphics.drawString(line, new Geometry.Point(lineX, lineAt*labelHeight + labelY), categoryFont2);
						}
					}
					graphics.restore();

					// Labels are released only after drawing, since drawString still reads them.
					if(stringEntry2!=null){
						stringEntry2.release();
					}
					tick += gmf;
					lineIndex++;
				}
			}

			Geometry.TextStyle _font = this.createTextStyle(this.axis, graphics, chart, category, scale, false);
			if(this.dirty)
			{
				for(int g = 0; g < f10; g++)
				{
					graphics.save();
					// Without mirroring the values run from the last index down to 0.
					int gmf61 = (mirrored) ? g : (((int)f10) - 1 - g);
					MutableString name;
					if(cumulative && !reversed)
					{
						TextBuilder builder = ArchiveCodec.createBuilder();
						ArchiveCodec.appendNumber(builder, MathUtil.percentOf(gmf61 * 100.0f / (f10 > 1.0f ? f10 - 1.0f : 1.0f)));
						if (builder == null)
						{
							builder = new TextBuilder();
						}
						name = builder;
						ArchiveCodec.appendText(builder, new MutableString("%"));
					}
					else
						name = this.formatLabel(chart, category, this.reversed, d3, d4, gmf61);

					graphics.setColor(rgb2);
					Geometry.Size labelSize = this.measureLabel(graphics, name, _font);
					float labelWidth = labelSize.getWidth()/group.getWidth();
					float labelHeight = labelSize.getHeight()/group.getHeight();

					// Value labels sit to the right of the plot when clockwise, otherwise to the
					// left of it, padded by f7 + f5 and vertically centred on their tick.
					ScreenPoint size33 = this.toScreenPoint(createVec3(
							this.clockwise ? 1.0f + f7 + f5 : -labelWidth - f7 - f5,
							(!this.reversed ? g/(f10 - 1.0f) : (float)(0.5 + g)/f10) + labelHeight*-0.5f,
							-0.5f*capSize));

					// Labels for chart groups are drawn only when the chart shows labels.
					if(isGroup == false || chart.labelsVisible)
						graphics.drawString(name, new Geometry.Point(size33.x, size33.y), _font);
					graphics.restore();
					if(name!=null){
						name.release();
					}
				}
			}

		}
		else
		{
			float left = group.getLeft();
			float top = group.getTop();
			float width = group.getWidth();
			float height = group.getHeight();
			// keep the radar labels on a circle inside the non-square area
			float radiusX = 0.5f*(width == MathUtil.min(width, height) ? height/width : 1.0f);
			float radiusY = 0.5f*(height == MathUtil.min(width, height) ? width/height : 1.0f);
			if(this.reversed3)
			{
				graphics.save();
				graphics.setColor(rgb);
				for(float index = 0.0f; index < f1; index = 1.0f + index)
				{
					// Labels start at the top (-π/2) and go round a full turn. Since screen y
					// grows downward, this runs clockwise; four labels land top, right, bottom,
					// left.
					float labelAngle = -1.5707964f + 6.2831855f*(index/f1);
					float posX = 0.5f + (float)MathUtil.cos(labelAngle)*radiusX;
					float posY = 0.5f + (float)MathUtil.sin(labelAngle)*radiusY;
					MutableString name = this.formatLabel(chart, category, isGroup2, d1, d2, (int)index);
					Geometry.Size size0 = this.measureLabel(graphics, name, categoryFont2);
					float nameWidth = size0.getWidth();
					float nameHeight = size0.getHeight();

					// Shifts the text so it grows away from the centre. At angle 0 the text starts
					// at the point, and at π it ends there.
					float shiftX = 0.5f*nameWidth - nameWidth*0.5f*(float)MathUtil.cos(labelAngle);
					float shiftY = 0.5f*nameHeight - nameHeight*0.5f*(float)MathUtil.sin(labelAngle);
					graphics.drawString(name, new Geometry.Point(posX*width + left - shiftX, posY*height + top - shiftY), categoryFont2);
					if(name!=null){
						name.release();
					}
				}
				graphics.restore();
			}

			if(this.dirty)
			{
				Geometry.TextStyle _font = this.createTextStyle(this.axis, graphics, chart, category, scale, false);
				graphics.save();
				graphics.setColor(rgb2);
				for(float index = 0.0f; index < f10; index = 1.0f + index)
				{
					// cos(-π/2) is about 0, so value labels line up on the vertical through the
					// centre, rising from it.
					float posX = 0.5f + radiusX*index/f2*(float)MathUtil.cos(-1.5707964f);
					float posY = 0.5f + (float)MathUtil.sin(-1.5707964f)*(radiusY*index/f2);
					MutableString valueLabel = this.formatLabel(chart, category, this.reversed, d3, d4, (int)index);
					Geometry.Size size0 = this.measureLabel(graphics, valueLabel, _font);
					float labelY = posY*height + top - 0.5f*size0.getHeight();
					// The label is right-aligned 15 scaled units left of the axis and vertically
					// centred on its position.
					float labelX = posX*width + left - 15.0f*scale - size0.getWidth();
					graphics.drawString(valueLabel, new Geometry.Point(labelX, labelY), _font);
					if(valueLabel!=null){
						valueLabel.release();
					}
				}
				graphics.restore();
			}
		}
	}

}
