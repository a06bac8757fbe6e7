package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.NodeList;
import com.valroro.text.RichText;

/**
 * Draws chart markers, legend rows, label bands and bubbles. The caller sets dpi, scale, the axis
 * ranges and categoryCount before drawing, and sizes labelAnchors and markerPoints to hold every
 * index written into them.
 */
public class SeriesRenderer extends BaseValue
{
	public NodeList items = null; 
	public Geometry.Rect2 bounds = null;
	public float offsetX = 0F; 
	public float scale = 0F; 
	public float offsetY = 0F; 
	public float xMin = 0F; 
	public float xRange = 0F; 
	public float yMin = 0F; 
	public float yRange = 0F; 
	public int categoryCount = 0; 
	public boolean stacked = false; 
	public boolean percentStacked = false; 
	public boolean reverseCategories = false; 
	public float dpi = 0F; 
	public ChartAxis categoryAxis = null; 
	public Geometry.Size[] markerPoints = null; 
	public Geometry.Size[] labelAnchors = null; 
    

	public void drawMarker(Geometry.Graphics g, float x, float y, ChartLineFormat fmt, float lineWidth, int flags, float size) {
        // Converts the size from points to device units and halves it. For example, size 7 at dpi
        // 96 gives 0.5 * 7 * 96 / 72 = 4.67.
        float halfSize = (float) (0.5F * size * dpi / 72.0);
        Geometry.Path2 p2 = g.createPath();
        int color = fmt.color;
        int outlineColor = fmt.lineColor;
        if (p2 != null) {
            // Bit 4 adds a thick horizontal bar and then shrinks halfSize to 75% so the shape
            // drawn next fits inside it. The other bits form an else-if chain, so only the first
            // one set in the order below is drawn.
            if ((flags & 4) != 0) {
                p2.moveTo(x - 1.5F * halfSize, y);
                p2.lineTo(1.5F * halfSize + x, y);
                g.setLineWidth(3.0F * lineWidth);
                g.setStrokeColor(g.createColor(color));
                g.strokePath(p2);
                halfSize *= 0.75F;
            }
            if ((flags & 16) != 0) {            	
                p2.addRect(new Geometry.Rect2(x - halfSize, y - halfSize, 2.0F * halfSize, 2.0F * halfSize), true);
                if (fmt.fillType == 1) {
                    g.setFillColor(g.createColor(color));
                    g.fillPath(p2);
                } else if (fmt.fillType == 0 || fmt.fillType == 2) {
                    strokeGradient(g, p2, color, new Geometry.Size(0.0F, y - halfSize), new Geometry.Size(0.0F, y + halfSize));
                    Geometry.Size s1 = new Geometry.Size(0.0F, y - halfSize);
                    Geometry.Size s2 = new Geometry.Size(0.0F, y + halfSize);
                    Geometry.Gradient g2 = createGradientFill(g, fmt.gradient, 1.0F);
                    g.setGradient(g2, s1, s2);
                    g.fillPath(p2);
                    g.resetFill();
                }
				// A colour of -256 means no outline, so the stroke is skipped.
				if (fmt.lineColor != -256) {                	
                    g.setStrokeColor(g.createColor(fmt.lineColor));
                    g.strokePath(p2);
				}                    
            } else if ((flags & 8) != 0) {
                p2.moveTo(x - halfSize, y);
                p2.lineTo(x, y - halfSize);
                p2.lineTo(x + halfSize, y);
                p2.lineTo(x, y + halfSize);
                strokeGradient(g, p2, color, new Geometry.Size(0.0F, y - halfSize), new Geometry.Size(0.0F, y + halfSize));
            } else if ((flags & 32) != 0) {
                p2.moveTo(x - halfSize, y + halfSize);
                p2.lineTo(x + halfSize, y + halfSize);
                p2.lineTo(x, y - halfSize);
                strokeGradient(g, p2, color, new Geometry.Size(0.0F, y - halfSize), new Geometry.Size(0.0F, y + halfSize));
            } else if ((flags & 64) != 0) {
                g.setLineWidth(1.0F * lineWidth);
                p2.moveTo(x - halfSize, y - halfSize);
                p2.lineTo(x + halfSize, y + halfSize);
                p2.moveTo(x - halfSize, y + halfSize);
                p2.lineTo(x + halfSize, y - halfSize);
                g.setStrokeColor(g.createColor(color));
                g.strokePath(p2);
            } else if ((flags & 128) != 0) {
                g.setLineWidth(1.0F * lineWidth);
                p2.moveTo(x - halfSize, y - halfSize);
                p2.lineTo(x + halfSize, y + halfSize);
                p2.moveTo(x - halfSize, y + halfSize);
                p2.lineTo(x + halfSize, y - halfSize);
                p2.moveTo(x, y - halfSize);
                p2.lineTo(x, y + halfSize);
                g.setStrokeColor(g.createColor(color));
                g.strokePath(p2);
            } else if ((flags & 1024) != 0) {            	
                p2.addRect(new Geometry.Rect2(x, y - 0.25F * halfSize, halfSize, 0.5F * halfSize), true);
                strokeGradient(g, p2, color, new Geometry.Size(0.0F, y - halfSize), new Geometry.Size(0.0F, y + halfSize));
                } else if ((flags & 2048) != 0) {            	
                p2.addRect(new Geometry.Rect2(x - halfSize, y - 0.25F * halfSize, 2.0F * halfSize, 0.5F * halfSize), true);
                strokeGradient(g, p2, color, new Geometry.Size(0.0F, y - halfSize), new Geometry.Size(0.0F, y + halfSize));
            } else if ((flags & 256) != 0) {
                // 6.2831855 radians is a full circle.
                p2.addArc(x, y, halfSize, 0.0F, 6.2831855F);
                strokeGradient(g, p2, color, new Geometry.Size(0.0F, y - halfSize), new Geometry.Size(0.0F, y + halfSize));
                if (outlineColor != -256) {                	
                    g.setStrokeColor(g.createColor(outlineColor));
                    g.strokePath(p2);
                }
            } else if ((flags & 512) != 0) {
                g.setLineWidth(1.0F * lineWidth);
                p2.moveTo(x - halfSize, y);
                p2.lineTo(x + halfSize, y);
                p2.moveTo(x, y - halfSize);
                p2.lineTo(x, y + halfSize);
                g.setStrokeColor(g.createColor(color));
                g.strokePath(p2);
            } else if ((flags & 4096) != 0) {                
                g.setLineWidth(1.5F * lineWidth);
                p2.moveTo(x - halfSize, y);
                p2.lineTo(x + halfSize, y);
                // Dashes 2 units on, 2 units off.
                g.setDash(0.0F, new float[] {2.0F, 2.0F}, 2);
                g.setStrokeColor(g.createColor(color));
                g.strokePath(p2);
            }
        }
		}
	/**
	 * Fills the path with a vertical gradient from a lighter tint at sf to the plain colour at st.
	 * Only the y values of sf and st matter.
	 */
	public void strokeGradient(Geometry.Graphics g, Geometry.Path2 p, int color,
			Geometry.Size sf, Geometry.Size st) {
		Color4 cc = colorFromArgb(color);
        NodeList r = ArchiveCodec.getDefaultState();
        // Each channel is raised by 0.3 to get the lighter starting stop.
        Geometry.Color2 c1 = g.createColor((float) (cc.red + 0.3), (float) (cc.green + 0.3), (float) (cc.blue + 0.3),
        		(float) (cc.alpha + 0.3));
        Geometry.Color2 c2 = g.createColor(cc.red, cc.green, cc.blue, cc.alpha);
        ArchiveCodec.appendAll(r, c1, true);
        ArchiveCodec.appendAll(r, c2, true);
        // Saving here and restoring at the end keeps the gradient fill from leaking into later
        // drawing.
        g.save();
        Geometry.Gradient g2 = g.createGradient(r, new float[] {0.0F, 1.0F});
		g.setColor(color);
        g.setGradient(g2, sf, st);
        g.fillPath(p);
        g.resetFill();
		ArchiveCodec.releaseChildren(r);
		if(r != null) { r.release(); }
		g.restore();
	}
	
	/**
	 * Stacks the first k values as horizontal bands from top to bottom, last value first. Each
	 * band's height is its share of their sum. For example, values 1 and 3 in a 100-high plot give
	 * bands of 75 and 25.
	 */
	public void layoutLabels(Geometry.Graphics g, Geometry.Rect2 rect, int k,
			ValueSeries vs, DataSource chSrc, ShapeRoot shp,
			OfPieChart aChart, ShapeLayout hdr) {
		float plotLeft = rect.getX();
		float plotTop = rect.getY();
		float plotWidth = rect.getWidth();
		float plotHeight = rect.getHeight();
		float percent = 0.0F;
		for (int	i = 0; i < k; i++) {
			percent += (float)vs.getValue(k - i - 1);
		}
		float bb = plotTop;
		for (int i = 0; i < k; i++) {
			float v = (float)vs.getValue(k - i - 1);
			int ofs = vs.getIndex(k - i - 1);
			ArrayValue pf = null;
			if (chSrc != null) {
				pf = (ArrayValue) chSrc.items;
			}
			// The float form of Integer.MAX_VALUE marks a missing value and ends the stacking.
			if (v != 2.147483647E9F) {
				float h = plotHeight * (v / percent);
				ItemStyleSource os = (ItemStyleSource)ArchiveCodec.itemAt(pf, ofs);
				ChartLineFormat b = styleFor(os, shp, resolveIndex(ofs, hdr, aChart));
				Geometry.Path2 path = g.createPath();
				path.moveTo(plotLeft, bb);
				path.lineTo(plotLeft + plotWidth, bb);
				path.lineTo(plotLeft + plotWidth, bb + h);
				path.lineTo(plotLeft, bb + h);
				path.closePath();
				if (b.fillType == 1) {
					g.setFillColor(g.createColor(b.color));
					g.fillPath(path);
				} else if (b.fillType == 2) {
					Geometry.Gradient g2 = createGradientFill(g, b.gradient, 1.0F);
					g.setGradient(g2, new Geometry.Size(0.0F, bb + h), new Geometry.Size(0.0F, bb));
					g.fillPath(path);
					g.resetFill();
				}
				g.setLineWidth(b.lineColor);
				g.strokePath(path);
				// The label anchor sits 5% of the width right of the plot, level with the band's
				// middle. It is clamped to at least 7.5% of the height below the previous anchor.
				float mx = plotLeft + 1.05F * plotWidth;
				float my = bb + 0.5F * h;
				if (my < plotTop + plotHeight * 0.075F) my = plotTop + plotHeight * 0.075F;
				labelAnchors[ofs] = new Geometry.Size(mx, my);
				bb += h;
				if (b != null) { b.release(); }
				// the next label is kept at least a small step below this one
				plotTop = my;
			} else
				break;
		}
	}

	public void drawGroupedBars(Geometry.Graphics g, Geometry.Rect2 rect, ShapeRoot shp,
			float scaleFactor) {
		
		// First compute layout strategy
		
		NodeList r = buildLegendItems(shp);
		int legendFlags = getLegendFlags(shp);
		// Legend flags 0 and 2 count as overlay. Only then can a reversed series order reverse the
		// legend.
		boolean overlay = legendFlags == 2 || legendFlags == 0; 
		int stackLevel = !shp.reverseOrder && !shp.reverseSeries ? 0 : 1;
		Geometry.Rect2 area = computeLayoutRect(g, shp, rect, overlay);
		float adjX = area.getX(); 
		float adjY = area.getY(); 
		float adjWidth = area.getWidth(); 
		float adjHeight = area.getHeight();
		ChartSpace aChart = shp != null ? shp.chartSpace : null;
		SeriesInfo info = aChart != null ? aChart.seriesInfo : null;
		AxisModel a = info != null ? info.axis : null;
		Geometry.Metrics m = measureAxis(a, g, shp, null, scaleFactor, false);
		float markSize = measureAxisHeight(a, g, shp, null, scaleFactor); 
		float markRadius = 0.5F * markSize;  
		float gap = 0.5F * markRadius;  		
        int k = ArchiveCodec.countItems((ArrayValue) r);
		// The gap is 7 units scaled and truncated to an int.
		int gap2 = (int)(7F * scale); 
		float totalSpan = 0;
		float maxWidth = 0;
		for (int i = 0; i < k; i++) {
			DrawSeriesSB h = (DrawSeriesSB)ArchiveCodec.itemAt((ArrayValue) r, i);
			RichText label = null;
			if (h != null) label = h.first;
			Geometry.Point2 sz = label != null ? measureLabel(g, label, m) : new Geometry.Point2(0.0F, 0.0F);
			maxWidth = MathUtil.max(maxWidth, sz.getWidth());
			// totalSpan is the width needed to place every entry in a single row.
			totalSpan = gap2 + markRadius + gap + sz.getWidth() + totalSpan;
		}
		boolean overlap = totalSpan <= adjWidth;
		float cxx = gap2 + markRadius + gap + maxWidth + gap2;
		// This is the number of cells per row, and it is never below 1. For example, a width of
		// 300 with 70-wide cells gives 4 per row, so 10 entries need 3 rows.
		float legendWidth = (float) (adjWidth > cxx ? MathUtil.floor(adjWidth / cxx) : 1.0);
		int clustersPerRow = (int)(overlap ? k : legendWidth);
		int numRows = (int)(overlap ? 1.0 : MathUtil.ceil(k / (float)clustersPerRow));
		float legendHeight = adjHeight / numRows;
		float startX = gap2 + adjX + 0.5F * markRadius;
		// In a single row, the leftover width is shared into k + 1 equal gaps.
		float stepX = (adjWidth - totalSpan) / (k + 1); 
		for (int row = 0; row < numRows; row++) {
            for (int j = 0; j < clustersPerRow; j++) {
        		int f = row * clustersPerRow + j;
            	if (f < k) {
            		int index = f;
            		if (stackLevel != 0 && overlay) {
            			index = k - 1 - f;
            		}
            		DrawSeriesSB h = (DrawSeriesSB)ArchiveCodec.itemAt((ArrayValue) r, index);
        			RichText label = null;
        			if (h != null) label = h.first;
        			Geometry.Point2 sz = label != null ? measureLabel(g, label, m) : new Geometry.Point2(0.0F, 0.0F);
                    float frac = j / (float)clustersPerRow;
                    // With only one cell per row, that cell is centred.
                    if (clustersPerRow <= 1) 
                        frac = 0.5F * (adjWidth - cxx) / adjWidth;
                    float cx = frac * adjWidth + startX; 
        			float padding = 0.0F;
        			if (overlap) {
        				// o runs from k - 1 down to -(k - 1) in steps of 2. This nudges entries by
        				// up to a quarter of the gap. For example, with k = 3 the first entry is
        				// offset by +0.25 * gap2.
        				int o = (k - 1 - f) * 2 - (k - 1);
        				if (k != 1)
        					padding = (float)(o * 0.25D * gap2) / (k - 1);	
        				cx = padding + gap2 + stepX + 0.5F * markRadius + adjX;
        				// adjX moves to the end of this entry's text, so the next entry starts
        				// after it.
        				adjX = 0.5F * markRadius + cx + gap + sz.getWidth();
        			}
                    // cy is the vertical centre of the row.
                    float cy = row / (float)numRows * adjHeight + (0.5F * legendHeight + adjY);
                    int colorIndex = -256;
                    // index is used instead of f so that a reversed legend keeps
                    // the style of the series it shows.
        			CompositeNode chSty = (CompositeNode)ArchiveCodec.itemAt((ArrayValue) shp.seriesStyles, index);
        			if (chSty != null) colorIndex = chSty.color;
        			ChartLineFormat os = new ChartLineFormat();
        			os.color = colorIndex;
        			drawMarker(g, cx, cy, h.format != null ? h.format : os, this.scale, h.markerFlags, markRadius);
        			if (os != null) os.release();
        			float textX = 0.5F * markRadius + cx + gap;
        			// Text is placed with its top half a mark height above the marker centre.
        			float textY = cy - 0.5F * markSize; 
        			g.save();
    				int c = resolveAxisBrush(shp, a);
    				g.setColor(c);
    				if (label != null) g.drawText(label, new Geometry.Size(textX, textY), m);
    				g.restore();
            	}
            }   
		}
		ArchiveCodec.releaseChildren(r); 
		if(r != null) { 
			r.release(); 
		}
	}
		
	/**
	 * Draws each point as a circle centred at its x and y value, sized by its fill value.
	 */
	public void drawPieSlices(Geometry.Graphics g, Geometry.Rect2 rect, ShapeRoot shp, PieData d,
			float scaleFactor) {
        int plotLeft = (int)rect.getX();
        int plotTop = (int)rect.getY();
        int plotWidth = (int)rect.getWidth();
        int plotHeight = (int)rect.getHeight();
        NodeList series = d.series;
		float total = 0;
        int k = ArchiveCodec.countItems((ArrayValue) series);
        float width = plotWidth;
        int maxNodes = 0;
		for (int i = 0; i < k; i++) {
			TextFillEntry h = (TextFillEntry)ArchiveCodec.itemAt((ArrayValue) series, i);			
	        NodeList bn = valuesOf(h);
	        NodeList col = getTextFill(h);
            for (int j = 0; j < ArchiveCodec.countItems((ArrayValue) bn); j++) {
				// total is the largest fill value over all series. maxNodes is the longest series.
				total = MathUtil.max(total, getValueAt(col, j));
            }
			maxNodes = (int)MathUtil.max((float) maxNodes, (float) ArchiveCodec.countItems((ArrayValue) bn));
		}

		float xmin = xMin;
		float xmax = xRange;
		float ymin = yMin;
		float ymax = yRange;
		ShapeLayout hdr = createHandler(shp);
		for (int i = 0; i < k; i++) {
			TextFillEntry h = (TextFillEntry)ArchiveCodec.itemAt((ArrayValue) series, i);			
	        NodeList bn = valuesOf(h);
	        NodeList col = getTextFill(h);
        	ChartLineFormat os = styleFor(h, shp, resolveIndex(i, hdr, d));
        	int color = os.color;
            for (int j = 0; j < ArchiveCodec.countItems((ArrayValue) bn); j++) {
				float m = xValueAt(h, j);
				float v = getValueAt(bn, j);
				float u = getValueAt(col, j);
				// A zero range is replaced by 1 to avoid dividing by zero. y is flipped because
				// screen y grows downward.
				float cx = plotLeft + (m - xmin) / (xmax != 0.0F ? xmax : 1.0F) * plotWidth; 
				float cy = plotTop + plotHeight - (v - ymin) / (ymax != 0.0F ? ymax : 1.0F) * plotHeight; 
				// The first term is multiplied by 0.0, so the radius is plotHeight * sqrt(u / 2π)
				// / yRange and the circle's area follows u. For example, u = 2π, height 200 and
				// yRange 10 give a radius of 20.
				float cxx = (float)(width / ((width == plotWidth ? (float) maxNodes : k) != 0.0F
						? width == plotWidth ? (float) maxNodes : k : 1.0F) * 0.3 *
						(total != 0.0F ? u / (total != 0.0F ? total : 1.0F) : 1.0F) * 0.0 +
						(float) plotHeight * (float) MathUtil.sqrt(u / 6.28318530717958) / ymax);
				Geometry.Path2 path = g.createPath();
				path.addArc(cx, cy, cxx, 0.0F, 6.2831855F);
				strokeGradient(g, path, color, new Geometry.Size(0.0F, cy -
						0.5F * cxx), new Geometry.Size(0.0F, cy + cxx * 0.5F));
            }
    		if (os != null) os.release();
        }		
		if(hdr != null) hdr.release();
	}	

	public void drawSeries(Geometry.Graphics g, Geometry.Rect2 rect, 
			ShapeRoot shp, ChartBase aChart) {
		NodeList seriesList = aChart.series; // Series
		ShapeLayout hdr = createHandler(shp);
			// Stacked bar charts are excluded from this branch.
			if (aChart instanceof BarCategory && !(aChart instanceof StackedBarCategory)) {	
				AxisOptions coa = categoryAxis != null ? categoryAxis.crossBetween : null; 
				boolean crossBetween = coa != null ? coa.enabled : false;
				float[] stackedAdj = new float[categoryCount];
				clearArray(stackedAdj, categoryCount);
				clearArray(new float[categoryCount], categoryCount);
				float[] maxS = sumValues(aChart);
				float[] minS = accumulateValues(aChart);
				float baseline = yMin;
				float adjMax = yRange;
				float totalRange = adjMax + baseline; 
				float scaleAll = 1.0F;
				if (stacked && percentStacked) scaleAll = totalRange; 
				float leftoverPadding = crossBetween ? 0 : 1;
				// Without crossBetween, categories sit on the edges: 5 categories are spaced 0.25
				// apart from 0 to 1. With it, each takes 1/5 of the width and is shifted half a
				// slot, so centres run from 0.1 to 0.9.
				float spaceW = 1.0F / (categoryCount - leftoverPadding);
				float offset = 0.0F;
				if (crossBetween) offset = spaceW / 2;
				int k = ArchiveCodec.countItems((ArrayValue) seriesList);
				for (int i = 0; i < k; i++) {
					SeriesElement shape = (SeriesElement)ArchiveCodec.elementAt(seriesList, i);
					if (shape == null) continue;
					// An explicit index reference overrides the series position when choosing
					// styles.
					int seriesIndex = shape.indexRef == null ? i : shape.indexRef.value; 
					PointFormat h = shape != null ? shape.pointFormat : null;
					int markerFlags = computeDivisions(shape, i);
					int point = resolveIndex(seriesIndex, hdr, aChart);
					ChartLineFormat os = styleFor(h, shp, point);
					// A line colour of -256 falls back to the series fill colour.
					if (os.lineColor == -256) {
						ChartLineFormat o2 = styleFor(shape, shp, point);
						os.lineColor = o2.color;
						if (o2 != null) o2.release();
					}
					for (int j = 0; j < categoryCount; j++) {
						int f = j;
						if (reverseCategories) f = categoryCount - 1 - j;
						int typeVal = getPointValue(shape, f);
			            float baseX = rect.getX() + (typeVal * spaceW) * rect.getWidth();
			            float cx = baseX + offset * rect.getWidth(); 
						float v = (float)valueAt(shape, f);
						// A missing value stops this series' remaining categories.
						if (v == 2147483647F) break;
						if (percentStacked || stacked) { 
							// When stacking, each category keeps a running total, so later series
							// sit on top of earlier ones.
							v += stackedAdj[typeVal]; 
						}
						stackedAdj[typeVal] = v;
						float b2 = 1F;
						if (percentStacked) {
                            // For percent stacking, the divisor is minS when minS >= -maxS, and
                            // -maxS otherwise.
                            if (minS[typeVal] >= -maxS[typeVal]) 
                                b2 = minS[typeVal];
                            else
                                b2 = -maxS[typeVal];
                        }
						float baseAdj = scaleAll;
                        if (percentStacked) {
                            if (minS[typeVal] >= -maxS[typeVal]) 
                                baseAdj = totalRange;
                            else
                                baseAdj = -baseline;
                        }
                        float adjusted = (baseAdj * stackedAdj[typeVal] / b2 - baseline) 
								/ (adjMax != 0 ? adjMax : 1);
			            // Points that map below the baseline are neither drawn nor recorded. For
			            // example, a baseline of 0, a range of 100 and a total of 40 give 0.4,
			            // drawn 40% up from the bottom.
			            if (adjusted >= 0) {
	         	            float cy = rect.getY() + rect.getHeight() - adjusted * rect.getHeight(); 
				            drawIndicator(rect, aChart, g, cx, cy, i, typeVal, 7.0F);
			            	drawMarker(g, cx, cy, os, scale, markerFlags, scale * 7.0F);
			            	// Indexed by category, so a later series overwrites an earlier one's
			            	// point.
			            	if (markerPoints != null)
			            		markerPoints[typeVal] = new Geometry.Size(cx, cy);
			            }
					}
			    	if (os != null) os.release();
				}
			} else if (aChart instanceof LineCategory) {
				float plotLeft = rect.getX();
				float plotTop = rect.getY();
				float plotWidth = rect.getWidth();
				float plotHeight = rect.getHeight();
				float adjMin = xMin;
				float adjMax = xRange + adjMin;
				float baseline = yMin;
				float adjMax2 = yRange;
				int k = ArchiveCodec.countItems((ArrayValue) seriesList);
				for (int i = 0; i < k; i++) {
					LineElement shape = (LineElement)ArchiveCodec.elementAt(seriesList, i);
					if (shape == null) continue;
					int markerFlags = computeDivisions(shape, i);
					int point = resolveIndex(i, hdr, aChart);
					NodeList bn = valuesOf(shape);
					for (int j = 0; j < ArchiveCodec.countItems((ArrayValue) bn); j++) {
						float v = xValueAt(shape, j); 
						float u = getValueAt(bn, j);
						ChartLineFormat os = styleFor(shape, shp, point);
						// x is scaled over 0 to xMin + xRange, not from xMin.
						float cx = plotLeft + (v) / (adjMax != 0 ? adjMax : 1) * plotWidth; 
						float cy = plotTop + plotHeight - (u - baseline) / 
								(adjMax2 != 0 ? adjMax2 : 1) * plotHeight;
						// A colour of -256 is replaced by the resolved point index.
						if (os.color == -256) os.color = point; // assign auto color
						drawMarker(g, cx, cy, os, scale, markerFlags, scale * 7.0F);
				    	if (os != null) os.release();
					}
				}
			}
		if(hdr != null) hdr.release();
	}
}
