package com.valroro.o2.formula;

import com.valroro.o2.formula.Canvas.Graphics;
import com.valroro.o2.formula.Canvas.Path2;
import com.valroro.o2.formula.Canvas.Rect2;
import com.valroro.o2.formula.Canvas.Size;
import com.valroro.datetime.AngleUtils;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.ListBase;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class SeriesRenderer extends BaseValue {
	public NodeList items = null;
	public Rect2 bounds = null;
	public float originX = 0.0f;
	public float offsetX = 0.0f;
	public float minValue = 0.0f;
	public float lineWidth = 0.0f;
	public float minValue2 = 0.0f;
	public float valueRange = 0.0f;
	public int rowCount = 0;
	public int columnCount = 0;
	public boolean stacked = false;
	public boolean cumulative = false;
	public boolean reversed2 = false;
	public float dpi = 0.0f;
	public ChartAxis axis = null;
	public Size[] anchors = null;
	public void drawSeries(Graphics g, Rect2 rect, ChartBase chart, Category category, float alpha) {
		LabelEntry firstEntry = columnCount > 0 ? (LabelEntry) ArchiveCodec.itemAt((ListBase) category.seriesList, 0) : null;
		CrossBetween categoryCenter = null;
		if (axis != null) {
			categoryCenter = axis.crossBetween;
		}
		boolean centerCategories = categoryCenter != null ? categoryCenter.between : false;
		float[] a1 = new float[columnCount];
		clearArray(a1, columnCount);
		float[] a2 = new float[columnCount];
		clearArray(a2, columnCount);
		float[] numArray3 = sumValues(category);
		float[] numArray4 = accumulateValues(category);
		float minValue2 = this.minValue2;
		float valueRange = this.valueRange;
		float maxValue2 = minValue2 + valueRange;
		float maxAvg = stacked && cumulative ? maxValue2 : 1.0f;
		// Between categories, each of the columnCount points sits in its own slot, offset half a
		// slot. Otherwise the points span 0 to 1 in columnCount - 1 steps. With 5 columns that
		// gives step 0.2 from 0.1 to 0.9, or step 0.25 from 0 to 1.
		float num1 = (float) (centerCategories ? 0 : 1);
		float width = 1.0f / (columnCount - num1);
		float num2 = (float) (centerCategories ? ((double) width / 2.0) : 0.0);
		ColumnSizer handler = createHandler(chart);
		if (category instanceof Line3DChart) {
			for (int row = 0; row < rowCount; row++) {
				LabelEntry series = (SeriesElement) ArchiveCodec.itemAt((ListBase) category.seriesList, row);
				if (series == null)
					continue;
				Brush brush = createBrush(series, chart, resolveIndex(series.order == null ? row : series.order.value, handler, category));
				Layout2 line = series.shapeProps != null ? series.shapeProps.line : null;
				MutableString w = line != null ? line.width : null;
				// Line width is in 12700ths of a point. A missing width falls back to 47625, which
				// is 3.75 pt; m then makes the ribbon 0.00375 thick.
				float num3 = (float) (w != null ? w.toFloat() : 47625.0);
				float num4 = num3 / 12700f;
				for (int idx1 = 1; idx1 < columnCount; idx1++) {
					int column = reversed2 ? columnCount - idx1 : idx1;
					float numValue1 = (float) valueAt(series, column - (reversed2 ? 0 : 1));
					float numValue2 = (float) valueAt(series, column - (reversed2 ? 1 : 0));
					int idx = getPointValue(series, idx1);
					// A value equal to Integer.MAX_VALUE ends this series. The segment is not
					// drawn and the sums are not updated.
					if (numValue1 == 2147483647.0f || numValue2 == 2147483647.0f)
						break;
					// When stacked or cumulative, earlier rows' values stay in a1 and a2, so each
					// row is drawn on top of the rows before it.
					a1[idx - 1] = !cumulative && !stacked ? numValue1 : a1[idx - 1] + numValue1;
					a2[idx] = !cumulative && !stacked ? numValue2 : a2[idx] + numValue2;
					// In cumulative mode the divisor is the larger of numArray4 and -numArray3 at
					// that column. The matching top of scale is maxValue2 or -minValue2.
					float sy0 = !cumulative ? 1.0f : (numArray4[idx - 1] >= -numArray3[idx - 1] ? numArray4[idx - 1] : -numArray3[idx - 1]);
					float syy0 = cumulative ? (numArray4[idx - 1] >= -numArray3[idx - 1] ? maxValue2 : -minValue2) : maxAvg;
					float sy1 = !cumulative ? 1.0f : (numArray4[idx] >= -numArray3[idx] ? numArray4[idx] : -numArray3[idx]);
					float syy1 = cumulative ? (numArray4[idx] >= -numArray3[idx] ? maxValue2 : -minValue2) : maxAvg;
					float x0 = width * (idx - 1) + num2;
					// Normalizes to 0..1 with 0 at the top. A zero valueRange is divided as 1 so
					// the result stays finite.
					float y0 = 1.0f - (a1[idx - 1] * syy0 / sy0 - minValue2) / (valueRange != 0.0f ? valueRange : 1.0f);
					float x1 = width * idx + num2;
					float y1 = 1.0f - (a2[idx] * syy1 / sy1 - minValue2) / (valueRange != 0.0f ? valueRange : 1.0f);
					float m = num4 * 0.001f;
					// Each row gets a depth slot of 0.5 / rowCount inside z from -0.25 to 0.25,
					// and the ribbon fills the middle half of that slot. With rowCount 2, row 0
					// spans z -0.1875 to -0.0625 and row 1 spans 0.0625 to 0.1875.
					float dz = (float) (0.5 / rowCount);
					float show3DFrontSide = (float) (dz / 2.0);
					float wz = (float) ((dz - show3DFrontSide) / 2.0f + (-0.25 + row * dz));
					float z0 = wz;
					float z1 = z0 + show3DFrontSide;
					// (a, b) is the segment's normal, scaled to length m, so the ribbon is offset
					// by half its thickness on either side of the data line.
					float a = -(y1 - y0);
					float b = x1 - x0;
					float d = (float) MathUtil.sqrt(MathUtil.pow(a, 2.0) + MathUtil.pow(b, 2.0));
					a = m * (a / d);
					b = m * (b / d);
					createFace(createVec3(x0 + a, y0 + b, z1), createVec3(x1 + a, y1 + b, z1),
							createVec3(x1 - a, y1 - b, z1), createVec3(x0 - a, y0 - b, z1), brush);
					createFace(createVec3(x1 - a, y1 - b, z0), createVec3(x1 - a, y1 - b, z1),
							createVec3(x1 + a, y1 + b, z1), createVec3(x1 + a, y1 + b, z0), brush);
					// The cap at the segment's start is drawn only when idx >= columnCount - 1.
					if (idx >= columnCount - 1)
						createFace(createVec3(x0 + a, y0 + b, z0), createVec3(x0 + a, y0 + b, z1),
								createVec3(x0 - a, y0 - b, z1), createVec3(x0 - a, y0 - b, z0), brush);
					createFace(createVec3(x0 - a, y0 - b, z0), createVec3(x0 - a, y0 - b, z1),
							createVec3(x1 - a, y1 - b, z1), createVec3(x1 - a, y1 - b, z0), brush);
					createFace(createVec3(x0 + a, y0 + b, z1), createVec3(x0 + a, y0 + b, z0),
							createVec3(x1 + a, y1 + b, z0), createVec3(x1 + a, y1 + b, z1), brush);
					// The back face is drawn with flags 1. The flag is not reset, so the later
					// segments of this series keep it.
					brush.flags = 1;
					createFace(createVec3(x0 - a, y0 - b, z0), createVec3(x1 - a, y1 - b, z0),
							createVec3(x1 + a, y1 + b, z0), createVec3(x0 + a, y0 + b, z0), brush);
				}
				if (brush != null) {
					brush.release();
				}
			}
		} else if (category instanceof ChartGroupingBase) {
			ChartGroupingBase chartGroupingBase = (ChartGroupingBase) category;
			for (int row = 0; row < rowCount; row++) {
				drawContours(rect, chart, chartGroupingBase, minValue2, maxValue2, numArray3, numArray4, row);
			}
		}
		if (handler != null) {
			handler.release();
		}
	}
	public void paintPie(Graphics g, Rect2 rect, ChartBase chart, Plot plot) {
		float left = rect.getLeft();
		float top = rect.getTop();
		// getRight and getBottom are used as width and height. paintLine likewise takes left +
		// right as the right edge.
		float width = rect.getRight();
		float height = rect.getBottom();
		anchors = new Size[columnCount];
		OfPieChart pieChartEx = (OfPieChart) chart;
		FillEnums.SplitType stProperties = pieChartEx.getSplitType();
		float count = (float) pieChartEx.getSplitPosition();
		// An automatic split is treated as a split by position. Position 0 then means the first 2
		// sorted values.
		if (stProperties == FillEnums.SplitType._st_auto)
			stProperties = FillEnums.SplitType._st_pos;
		if (count == 0.0f && stProperties == FillEnums.SplitType._st_pos)
			count = 2.0f;
		float gapWidth = (plot != null ? plot.gapWidth : null).value / 100.0f;
		float secondPieSize = (plot != null ? plot.secondPieSize : null).value / 100.0f;
		BarFlag barFlag = plot != null ? plot.pieType : null;
		boolean isBar = barFlag != null ? barFlag.isBar : false;
		float pie1as100 = 0.5f * height + top;
		float pieInnerR = height * (0.695f - 0.215f * secondPieSize);
		// With secondPieSize 0.75 and height 100, pieInnerR is 43 and pieOuterR 32.25.
		if (secondPieSize < 1.0f) {
			pieInnerR = 0.43f * height;
		}
		float pieOuterR = pieInnerR * secondPieSize;
		float numPies = isBar ? 1.0f : 2.0f;
		// This is the total width of both shapes plus the gap, and it centers the group. With gap
		// 1 and two pies it is 64.5 + 3 * 43 = 193.5.
		float barW = (numPies * pieOuterR) + ((gapWidth * (0.5f * numPies) + 2.0f) * pieInnerR);
		float pie1cx = 0.5f * (width - barW) + left + pieInnerR;
		float pie2cx = (left + width) - (width - barW) * 0.5f - pieOuterR;
		ColumnSizer cs = createHandler(chart);
		NodeList ce = plot != null ? plot.seriesList : null;
		float total = 0.0f;
		PieSeries element = (PieSeries) ArchiveCodec.nodeAt(ce, 0);
		ValueSeries valueSeries = new ValueSeries(columnCount);
		for (int idx = 0; idx < columnCount; idx++) {
			float value = (float) valueAt(element, idx);
			if (value == 2147483647.0f)
				break;
			value = (float) MathUtil.exp(value);
			total += value;
			// Each value keeps its original position as its index, so the colours and anchors
			// still follow the source order after sorting.
			valueSeries.setValueAndIndex(idx, value, idx);
		}
		sortValues(valueSeries);
		int idx = 0;
		float barsSum = 0.0f;
		float percent1as100 = 100.0f;
		if (stProperties == FillEnums.SplitType._st_pos) {
			// The first count sorted values are split out, and barsSum is their share of total.
			for (idx = 0; idx < (int) count; idx++) {
				float value = (float) valueSeries.getValue(idx);
				barsSum += value;
			}
			idx = (int) count;
			percent1as100 = (barsSum / (float) total) / 100.0f * percent1as100;
		}
		float firstRotateRad = (float) AngleUtils.normalizeRadians(2.0f * (float) Math.PI - percent1as100 * (float) Math.PI, true);
		float rotateRad = firstRotateRad;
		NodeList items = element != null ? element.points : null;
		int count1 = 0;
		// The combined slice uses an index one above the highest point index, so it gets its own
		// colour.
		for (int idx1 = 0; idx1 < columnCount; idx1++)
			count1 = MathUtil.max(count1, valueSeries.getIndex(idx1));
		float num1 = drawSegment(g, count1 + 1, barsSum, total, rotateRad, pie1cx, pie1as100, pieInnerR, items, chart, plot, cs, true);
		// Label anchors sit at half the radius along the slice's middle angle.
		float cx = pie1cx + 0.5f * pieInnerR * (float) MathUtil.cos(0.5f * num1 + rotateRad);
		float cy = pie1as100 + 0.5f * pieInnerR * (float) MathUtil.sin(0.5f * num1 + rotateRad);
		anchors[0] = new Size(cx, cy);
		drawMarker(pie1cx, pie2cx, pieInnerR, pieOuterR, pie1as100, firstRotateRad, num1, g, chart, plot);
		for (int idx1 = idx; idx1 < columnCount; idx1++) {
			float value = (float) valueSeries.getValue(idx1);
			int seriesIndex = valueSeries.getIndex(idx1);
			float num2 = drawSegment(g, seriesIndex, value, total, rotateRad, pie1cx, pie1as100, pieInnerR, items, chart, plot, cs, false);
			cx = pie1cx + 0.5f * pieInnerR * (float) MathUtil.cos(0.5f * num2 + rotateRad);
			cy = pie1as100 + 0.5f * pieInnerR * (float) MathUtil.sin(0.5f * num2 + rotateRad);
			int index = valueSeries.getIndex(idx1 > 0 ? idx1 - 1 : 0);
			anchors[index] = new Size(cx, cy);
			rotateRad = num2;
		}
		// The split values are rescaled by percent1as100 before they are drawn in the second
		// shape.
		for (int idx1 = 0; idx1 < idx; idx1++)
			valueSeries.setValue(idx1, (float) valueSeries.getValue(idx1) / percent1as100);
		if (!isBar) {
			for (int idx1 = 0; idx1 < idx; idx1++) {
				float value = (float) valueSeries.getValue(idx1);
				int seriesIndex = valueSeries.getIndex(idx1);
				if (value == 2147483647.0f)
					break;
				rotateRad = drawSegment(g, seriesIndex, value, total, rotateRad, pie2cx, pie1as100, pieOuterR, items, chart, plot, cs, false);
			}
		}
		else {
			Rect2 innerRect = new Rect2(pie2cx, pie1as100 - pieOuterR, pieOuterR, 2.0f * pieOuterR);
			layoutLabels(g, innerRect, idx, valueSeries, element, chart, plot, cs);
		}
		if (valueSeries != null) {
			valueSeries.release();
		}
		if (cs != null) {
			cs.release();
		}
	}
	public void paintLine(Graphics g, Rect2 rect, ChartBase chart, LineChart lc, float alpha) {
		NodeList lineGroup = lc.seriesList;
		float left = rect.getLeft();
		float top = rect.getTop();
		float width = rect.getRight();
		float height = rect.getBottom();
		float origin = offsetX + minValue;
		float minValue2 = this.minValue2;
		float valueRange = this.valueRange;
		float adjustment2 = 0.07f * width;
		float[] a1 = new float[columnCount];
		clearArray(a1, columnCount);
		float[] a2 = new float[columnCount];
		clearArray(a2, columnCount);
		float[] a3 = new float[columnCount];
		clearArray(a3, columnCount);
		float[] a4 = new float[columnCount];
		clearArray(a4, columnCount);
		// Scaled by dpi / 72, so at 72 dpi the factor is 3 * alpha.
		g.setOpacity((float) (3.0f * alpha * dpi / 72.0));
		ColumnSizer handler = createHandler(chart);
		for (int l = 0; l < ArchiveCodec.countItems((ListBase) lineGroup); l++) {
			LineSeries lineSeries = (LineSeries) ArchiveCodec.itemAt((ListBase) lineGroup, l);
			int idx2 = resolveIndex(l, handler, lc);
			NodeList dataPoints = resolveDataSet(lineSeries);
			ShowFlagElement showFlagElement = lineSeries.smooth;
			boolean hasMarkers = showFlagElement != null ? showFlagElement.value : false;
			Path2 path = g.getPath();
			// In smooth mode each step reads the two previous points, so the loop starts at 2.
			for (int idx = hasMarkers ? 2 : 1; idx < ArchiveCodec.countItems((ListBase) dataPoints); idx++) {
				float del0 = hasMarkers ? valueAt2(lineSeries, idx - 2) : 0.0f;
				float del = valueAt2(lineSeries, idx - 1);
				float del1 = valueAt2(lineSeries, idx + 0);
				float delV0 = hasMarkers ? getValueAt(dataPoints, idx - 2) : 0.0f;
				float delV = getValueAt(dataPoints, idx - 1);
				float delV1 = getValueAt(dataPoints, idx + 0);
				float px0 = hasMarkers ? (float) (left + (del0 - 0.5) * width / (origin != 0.0f ? origin : 1.0f)) : 0.0f;
				float px = left + del * width / (origin != 0.0f ? origin : 1.0f);
				float px1 = left + del1 * width / (origin != 0.0f ? origin : 1.0f);
				float py0 = hasMarkers ? top + height - (delV0 - minValue2) / (valueRange != 0.0f ? valueRange : 1.0f) * height : 0.0f;
				float py = top + height - (delV - minValue2) / (valueRange != 0.0f ? valueRange : 1.0f) * height;
				float py1 = top + height - (delV1 - minValue2) / (valueRange != 0.0f ? valueRange : 1.0f) * height;
				// A segment is drawn only if all of its x positions lie left of the right edge.
				// px0 is 0 when not smoothing.
				if (px0 < rect.getLeft() + rect.getRight() && px < rect.getLeft() + rect.getRight() && px1 < rect.getLeft() + rect.getRight()) {
					if (!hasMarkers) {
						path.lineTo(px, py);
						path.moveTo(px1, py1);
					}
					else {
						// The first smooth segment uses its start point as its own first control
						// point.
						if (idx == 2) {
							a1[idx - 2] = px0;
							a2[idx - 2] = py0;
							a3[idx - 2] = px0;
							a4[idx - 2] = py0;
						}
						float a3_i1 = a3[idx - 2];
						float a4_i1 = a4[idx - 2];
						float alphaH = py - py0;
						float alphaW = px - px0;
						float alpha2H = py1 - py;
						float alpha2W = px1 - px;
						// mean slope angle of the segments on both sides of the point
						double a6 = 0.5 * (MathUtil.atan(alphaH / (alphaW != 0.0f ? alphaW : 1.0f)) + MathUtil.atan(alpha2H / (alpha2W != 0.0f ? alpha2W : 1.0f)));
						// Control points lie 0.07 * width from the point along the mean slope, one
						// backward (angle - π) and one forward. The forward one is kept in a3 and
						// a4 as the next segment's first control point.
						float a1_i1 = (float) (px + adjustment2 * MathUtil.cos(a6 - 3.14159265358979));
						float a2_i1 = (float) (py + adjustment2 * MathUtil.sin(a6 - 3.14159265358979));
						float a3_i = (float) (px + adjustment2 * MathUtil.cos(a6));
						float a4_i = (float) (py + adjustment2 * MathUtil.sin(a6));
						float a5_i = px;
						float a6_i = py;
						a3[idx - 1] = a3_i;
						a4[idx - 1] = a4_i;
						path.lineTo(px0, py0);
						path.cubicTo(a3_i1, a4_i1, a1_i1, a2_i1, a5_i, a6_i);
						// The last step also curves on to the final point, which no later step
						// would reach.
						if (idx >= ArchiveCodec.countItems((ListBase) dataPoints) - 1) {
							path.lineTo(a5_i, a6_i);
							path.cubicTo(a3_i, a4_i, px1, py1, px1, py1);
						}
					}
				}
			}
			Brush brush = createBrush(lineSeries, chart, idx2);
			g.setStrokeColor(brush.lowLimit);
			g.fillPath(path);
			if (brush != null) {
				brush.release();
			}
			ShapePropertiesElement shapeProperties = lineSeries.trendline;
			int count = ArchiveCodec.countItems((ListBase) dataPoints);
			// A fit needs at least two points. With fewer, no trendline is drawn.
			if (shapeProperties != null && count > 1) {
				Path2 path2 = g.getPath();
				float max = 0.0f;
				float min = 0.0f;
				float xySum = 0.0f;
				float xSum = 0.0f;
				float ySum = 0.0f;
				float x2Sum = 0.0f;
				for (int idx = 0; idx < count; idx++) {
					float del = valueAt2(lineSeries, idx);
					float delV = getValueAt(dataPoints, idx);
					if (idx == 0) {
						max = del;
						min = del;
					}
					else {
						if (del < min)
							min = del;
						if (del > max)
							max = del;
					}
					xySum += del * delV;
					xSum += del;
					ySum += delV;
					x2Sum += del * del;
				}
				// least-squares fit of the line y = m * x + b
				float m = (count * xySum - xSum * ySum) / (count * x2Sum - xSum * xSum);
				float b = (ySum - m * xSum) / count;
				// The trendline runs from the smallest to the largest x value.
				float px = left + max * width / (origin != 0.0f ? origin : 1.0f);
				float py = top + height - (m * max + b - minValue2) / (valueRange != 0.0f ? valueRange : 1.0f) * height;
				path2.lineTo(left + min * width / (origin != 0.0f ? origin : 1.0f), top + height - (m * min + b - minValue2) / (valueRange != 0.0f ? valueRange : 1.0f) * height);
				path2.moveTo(px, py);
				g.setStrokeColor(createBrush(shapeProperties, chart, idx2).lowLimit);
				Layout2 layout = shapeProperties.shapeProps != null ? shapeProperties.shapeProps.line : null;
				MutableString w = layout != null ? layout.width : null;
				float trendWidth = (float) (w != null ? w.toFloat() : 47625.0);
				// Converts the width to points and scales it by alpha. Dash lengths below are
				// multiples of it; at 2 pt, "dash" gives 8 on and 8 off.
				float width2 = trendWidth / 12700f * alpha;
				g.setOpacity(width2);
				NoneFill fill = layout != null ? layout.dash : null;
				MutableString dash = fill != null ? fill.preset : null;
				// An unrecognized or missing preset sets no dash pattern, the same as "solid".
				if (ArchiveCodec.equalsText(dash, "dash")) {
					g.setDashPattern(0.0f, new float[] { 4f * width2, (float) (4.0 * width2) }, 2);
				}
				else if (ArchiveCodec.equalsText(dash, "dashDot")) {
					g.setDashPattern(0.0f, new float[] { (float) (4.0 * width2), (float) (3.0 * width2), width2, (float) (3.0 * width2) }, 4);
				}
				else if (ArchiveCodec.equalsText(dash, "dot")) {
					g.setDashPattern(0.0f, new float[] { width2, (float) (3.0 * width2) }, 2);
				}
				else if (ArchiveCodec.equalsText(dash, "lgDash")) {
					g.setDashPattern(0.0f, new float[] { 8f * width2, (float) (3.0 * width2) }, 2);
				}
				else if (ArchiveCodec.equalsText(dash, "lgDashDot")) {
					g.setDashPattern(0.0f, new float[] { 8f * width2, (float) (3.0 * width2), width2, (float) (3.0 * width2) }, 4);
				}
				else if (ArchiveCodec.equalsText(dash, "lgDashDotDot")) {
					g.setDashPattern(0.0f, new float[] { 8f * width2, (float) (3.0 * width2), width2, (float) (3.0 * width2), width2, (float) (3.0 * width2) }, 6);
				}
				else if (ArchiveCodec.equalsText(dash, "solid")) {
					// solid lines set no dash pattern
				}
				else if (ArchiveCodec.equalsText(dash, "sysDash")) {
					g.setDashPattern(0.0f, new float[] { (float) (3.0 * width2), width2 }, 2);
				}
				else if (ArchiveCodec.equalsText(dash, "sysDashDot")) {
					g.setDashPattern(0.0f, new float[] { (float) (3.0 * width2), width2, width2, width2 }, 4);
				}
				else if (ArchiveCodec.equalsText(dash, "sysDashDotDot")) {
					g.setDashPattern(0.0f, new float[] { (float) (3.0 * width2), width2, width2, width2, width2, width2 }, 6);
				}
				else if (ArchiveCodec.equalsText(dash, "sysDot")) {
					g.setDashPattern(0.0f, new float[] { width2, width2 }, 2);
				}
				g.fillPath(path2);
			}
		}
		if (handler != null) {
			handler.release();
		}
	}
}
