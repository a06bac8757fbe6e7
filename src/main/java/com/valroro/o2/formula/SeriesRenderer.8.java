package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Layout state is filled in by prepare and read by the draw methods.
 */
public class SeriesRenderer extends BaseValue {

	public NodeList textLines = null;
	public Geometry.Rect2 bounds = null;
	public float originX = 0.0f;
	public float scale = 0.0f;
	public float offsetX = 0.0f;
	public float minValue = 0.0f;
	public float cellSpacing = 0.0f;
	public float pointCount = 0.0f;
	public float minValue2 = 0.0f;
	public float valueRange = 0.0f;
	public boolean stacked2 = false;
	public boolean enabled = false;
	public boolean clockwise = false;
	public boolean drawBottom = false;
	public boolean animated = false;
	public int rowCount = 0;
	public int columnCount = 0;
	public boolean reversed3 = false;
	public boolean dirty = false;
	public boolean stacked = false;
	public boolean cumulative = false;
	public boolean reversed = false;
	public boolean reversed2 = false;
	public boolean mirrored = false;
	public float dpi = 0.0f;
	public EmptyElement parent = null;
	public ChartAxis axis = null;
	public int colorMode = 0;
	public boolean overflowing = false;
	public float defaultValue = 0.0f;
	public NodeList[] legendItems = null;
	public int legendCount = 0;
	public float capSize = 0.0f;

	// Draws each series as a closed polygon around the centre, starting at the top.
	public void drawRadialSeries(
			Geometry.Graphics graphics,
			Geometry.Rect2 rect,
			RadialSeriesData data,
			float param) {

		float lineWidth = 3.0f * param;
		// Converts points to device pixels: 3 * param points at dpi/72. With param 1 and dpi 144
		// this gives 6 px.
		graphics.setLineWidth((float)(lineWidth * dpi / 72.0));

		float startX = rect.getLeft();
		float startY = rect.getTop();
		float width = rect.getRight();
		float height = rect.getBottom();

		float minVal = minValue2;
		float range = valueRange;

		int[] sizes = {8, 16, 32, 64, 128, 256, 512, 1024, 2048};

		// Keeps the plot round in a non-square rect. The larger side gets a factor below 0.5. With
		// width 200 and height 100, scaleX is 0.25 and scaleY is 0.5, so both radii come to 50 px.
		float scaleX = 0.5f * (width == MathUtil.max(width, height) ? height / width : 1.0f);
		float scaleY = 0.5f * (height == MathUtil.max(width, height) ? width / height : 1.0f);

		// The extremes start at ±2^31 so the first point sets both. They are not reset per series,
		// so each later gradient also spans the points of earlier series.
		float maxY = -2.147483648E9f;
		float minY = 2.147483648E9f;

		for (int i = 0; i < rowCount; i++) {
			CompositeNode seriesNode = (CompositeNode) ArchiveCodec.itemAt(
					(ArrayValue) data.seriesList, i);
			int color = seriesNode.flags;
			Geometry.Path2 path = graphics.getPath();

			float pointIndex = 0.0f;
			while (pointIndex < columnCount) {
				LeafNode pointNode = (LeafNode) ArchiveCodec.itemAt(
						(ArrayValue) seriesNode.children, (int) pointIndex);

				float t = pointIndex / (columnCount != 0 ? columnCount : 1);
				// Angles start at the top (-π/2) and step by a full turn divided by columnCount.
				// With 4 columns they are -90°, 0°, 90° and 180°, so the last point never repeats
				// the first.
				float angle = -1.5707964f + t * 6.2831855f;
				float value = pointNode != null ? (float) pointNode.high : 0.0f;
				// minVal maps to the centre and minVal + range to the scaled edge. A zero range
				// divides by 1 instead of failing. A missing point counts as value 0.
				float normalized = (value - minVal) /
						(range != 0.0f ? range : 1.0f);

				float px = normalized * scaleX * (float) MathUtil.cos(angle) + 0.5f;
				float py = normalized * scaleY * (float) MathUtil.sin(angle) + 0.5f;

				float screenX = px * width + startX;
				float screenY = py * height + startY;

				minY = MathUtil.min(minY, screenY);
				maxY = MathUtil.max(maxY, screenY);

				if (pointIndex == 0.0f) {
					path.moveTo(screenX, screenY);
				} else {
					path.lineTo(screenX, screenY);
				}

				pointIndex++;
			}

			// An open series is closed back to its first point at the top angle and filled. A
			// closed one is only stroked with a gradient, and gets no markers.
			if (!data.closed) {
				LeafNode firstNode = (LeafNode) ArchiveCodec.itemAt(
						(ArrayValue) seriesNode.children, 0);
				float firstVal = firstNode != null ? (float) firstNode.high : 0.0f;
				float normalized = (firstVal - minVal) /
						(range != 0.0f ? range : 1.0f);
				float px = normalized * scaleX * (float) MathUtil.cos(-1.5707964f) + 0.5f;
				float py = normalized * scaleY * (float) MathUtil.sin(-1.5707964f) + 0.5f;
				float screenX = px * width + startX;
				float screenY = py * height + startY;
				path.lineTo(screenX, screenY);
				graphics.setAlpha(color);
				graphics.fillPath(path);
			} else {
				strokeGradient(graphics, path, color,
						new Geometry.Size(0.0f, minY),
						new Geometry.Size(0.0f, maxY));
			}

			boolean visible = seriesNode.visible;
			if (visible && !data.closed) {
				float ptIdx = 0.0f;
				while (ptIdx < columnCount) {
					LeafNode pointNode = (LeafNode) ArchiveCodec.itemAt(
							(ArrayValue) seriesNode.children, (int) ptIdx);
					if (hasTexture(pointNode)) {
						float t = ptIdx / (columnCount != 0 ? columnCount : 1);
						float angle = -1.5707964f + t * 6.2831855f;
						float value = pointNode != null ? (float) pointNode.high : 0.0f;
						float normalized = (value - minVal) /
								(range != 0.0f ? range : 1.0f);
						float px = normalized * scaleX * (float) MathUtil.cos(angle) + 0.5f;
						float py = normalized * scaleY * (float) MathUtil.sin(angle) + 0.5f;
						float screenX = px * width + startX;
						float screenY = py * height + startY;
						// Marker sizes cycle by series index, so series 9 reuses the first size.
						int paint = sizes[i % 9];
						int alpha = color;
						ChartLineFormat markerStyle = new ChartLineFormat();
						markerStyle.lowLimit = alpha;
						drawMarker(graphics, screenX, screenY, markerStyle,
								param, paint, param * 7.0f);
						if (markerStyle != null) {
							markerStyle.release();
						}
					}
					ptIdx++;
				}
			}
		}
	}

	public void drawBarSeries(
			Geometry.Graphics graphics,
			Geometry.Rect2 rect,
			BarSeriesData data,
			float param) {

		int startX = (int) rect.getLeft();
		int startY = (int) rect.getTop();
		int width = (int) rect.getRight();
		int height = (int) rect.getBottom();

		float[] values1 = new float[columnCount];
		clearArray(values1, columnCount);
		float[] values2 = new float[columnCount];
		clearArray(values2, columnCount);

		float minVal = minValue2;
		// Heights are value / maxVal of the full height, measured up from the bottom edge. With
		// maxVal 50, value 25 and height 200, the point sits 100 px above the bottom.
		float maxVal = minVal + valueRange;

		// Vertical range line per column between two series
		if (ArchiveCodec.countItems((ArrayValue) data.seriesList) >= 3) {
			// With exactly 3 series the line joins series 0 and 1. With more it joins series 1 and
			// 2.
			CompositeNode seriesNode1 = ArchiveCodec.countItems((ArrayValue) data.seriesList) <= 3 ?
					(ArchiveCodec.countItems((ArrayValue) data.seriesList) >= 1 ?
							(CompositeNode) ArchiveCodec.itemAt((ArrayValue) data.seriesList, 0) : null) : (CompositeNode) ArchiveCodec.itemAt((ArrayValue) data.seriesList, 1);

			CompositeNode seriesNode2 = ArchiveCodec.countItems((ArrayValue) data.seriesList) <= 3 ?
					(ArchiveCodec.countItems((ArrayValue) data.seriesList) >= 2 ?
							(CompositeNode) ArchiveCodec.itemAt((ArrayValue) data.seriesList, 1) : null) : (CompositeNode) ArchiveCodec.itemAt((ArrayValue) data.seriesList, 2);

			for (int i = 0; i < columnCount; i++) {
				LeafNode pointNode1 = (LeafNode) ArchiveCodec.itemAt(
						(ArrayValue) seriesNode1.children, i);
				float barWidth = (float) width / columnCount;
				float barCenterX = startX + i * barWidth + barWidth / 2.0f;

				Geometry.Path2 path = graphics.getPath();
				path.moveTo(barCenterX, (float)(startY + height -
						((LeafNode) ArchiveCodec.itemAt((ArrayValue) seriesNode2.children, i)).high /
								maxVal * height));
				path.lineTo(barCenterX, (float)(startY + height - pointNode1.high / maxVal * height));
				path.close();
				graphics.setLineWidth(1.0f);
				graphics.setAlpha(0xFF);
				graphics.fillPath(path);
			}
		}

		// Box per column between the first and fourth series
		if (ArchiveCodec.countItems((ArrayValue) data.seriesList) >= 4) {
			CompositeNode seriesNode1 = ArchiveCodec.countItems((ArrayValue) data.seriesList) >= 1 ?
					(CompositeNode) ArchiveCodec.itemAt((ArrayValue) data.seriesList, 0) : null;

			CompositeNode seriesNode2 = ArchiveCodec.countItems((ArrayValue) data.seriesList) >= 4 ?
					(CompositeNode) ArchiveCodec.itemAt((ArrayValue) data.seriesList, 3) : null;

			if (seriesNode1 != null && seriesNode2 != null) {
				for (int i = 0; i < columnCount; i++) {
					LeafNode pointNode1 = (LeafNode) ArchiveCodec.itemAt(
							(ArrayValue) seriesNode1.children, i);
					LeafNode pointNode2 = (LeafNode) ArchiveCodec.itemAt(
							(ArrayValue) seriesNode2.children, i);

					float barWidth = (float) width / columnCount;
					// The box is a quarter of the column, centred in it. Width 400 over 4 columns
					// gives columns of 100, boxes of 25 and a left offset of 37.5.
					float subBarWidth = barWidth / 4.0f;
					float barLeft = startX + i * barWidth + (barWidth - subBarWidth) / 2.0f;

					double val2 = pointNode2.high / maxVal;
					double val1 = pointNode1.high / maxVal;

					// The colour depends only on whether the series-3 value lies above the
					// series-0 value.
					if (val2 > val1) {
						float topY = (float)(startY + height - pointNode2.high / maxVal * height);
						float bottomY = (float)(startY + height - pointNode1.high / maxVal * height);
						int color = -993737473;

						Geometry.Path2 path = graphics.getPath();
						path.moveTo(barLeft, topY);
						path.lineTo(barLeft, bottomY);
						path.lineTo(barLeft + subBarWidth, bottomY);
						path.lineTo(barLeft + subBarWidth, topY);

						strokeGradient(graphics, path, color,
								new Geometry.Size(0.0f, bottomY),
								new Geometry.Size(0.0f, topY));
					} else {
						float topY = (float)(startY + height - pointNode2.high / maxVal * height);
						float bottomY = (float)(startY + height - pointNode1.high / maxVal * height);
						int color = -2139062017;

						Geometry.Path2 path = graphics.getPath();
						path.moveTo(barLeft, topY);
						path.lineTo(barLeft, bottomY);
						path.lineTo(barLeft + subBarWidth, bottomY);
						path.lineTo(barLeft + subBarWidth, topY);

						strokeGradient(graphics, path, color,
								new Geometry.Size(0.0f, bottomY),
								new Geometry.Size(0.0f, topY));
					}

					// Drawn after the gradient stroke, so this fill lands on top of it.
					Geometry.Path2 path = graphics.getPath();
					path.moveTo(barLeft, (float)(startY + height - pointNode2.high / maxVal * height));
					path.lineTo(barLeft, (float)(startY + height - pointNode1.high / maxVal * height));
					path.lineTo(barLeft + subBarWidth, (float)(startY + height - pointNode1.high / maxVal * height));
					path.lineTo(barLeft + subBarWidth, (float)(startY + height - pointNode2.high / maxVal * height));

					graphics.setLineWidth(1.0f);
					graphics.setAlpha(packColor(0.5f, 0.5f, 0.5f, 1.0f));
					graphics.fillPath(path);
				}
			}
		}
	}

	// Builds the label lines, wrapping each label by words to fit the given width.
	public void drawItems(
			Geometry.Graphics graphics,
			ShapeRoot root,
			ChartBase parent,
			float param) {

		boolean isScatter = parent instanceof AreaSeries;
		boolean isLineOrPie = parent instanceof LineSeries ||
				parent instanceof PieSeries;
		// True only when not reversed and the parent is none of area, line or pie.
		boolean isReversed = !reversed && !isScatter && !isLineOrPie;

		double value = offsetX;
		double value2 = cellSpacing;
		float scaleFactor = pointCount;
		float adjustedScale = scale;

		TextFormat owner = null;
		if (this.parent instanceof PieSeriesBase) {
			owner = ((PieSeriesBase) this.parent).textFormat;
		} else if (this.parent instanceof LineSeriesBase) {
			owner = ((LineSeriesBase) this.parent).textFormat;
		} else if (this.parent instanceof ChartAxis) {
			owner = ((ChartAxis) this.parent).textFormat;
		}

		int textAngle = 0;
		if (owner != null) {
			SomeTextAttributes attrs = owner.attributes;
			if (attrs != null) {
				textAngle = attrs.rotation;
			}
		}

		overflowing = textAngle != 0 && textAngle != -6E07F;

		int startIndex = 0;
		// The label loop advances by this step, so it has to be positive.
		int endIndex = (int) getLabelStep();

		// The other chart kinds get one extra label slot. A pointCount of 5 gives 6 labels.
		if (!isReversed) {
			scaleFactor++;
		}

		Geometry.Metrics metrics = drawText(!reversed ? this.parent : axis, graphics, root, parent, adjustedScale, false);

		resetLabels();

		// Sized for every slot but filled compactly by legendCount, so skipped or null labels
		// leave trailing slots null.
		NodeList[] items = new NodeList[(int) scaleFactor];
		legendItems = items;

		for (int i = startIndex; i < (int) scaleFactor; i += endIndex) {
			// reversed2 walks the labels from the end. With 6 slots the indexes run 5, 4, … 0.
			int index = reversed2 ? (int) scaleFactor - 1 - i : i;

			MutableString text = computeBulletText(root, parent,
					!reversed, value, value2, index);

			if (text != null) {
				Geometry.Point2 size = graphics.measureText(text, metrics);

				// A zero measured width falls back to defaultValue per character.
				float width = size.getX() == 0.0f ?
						defaultValue * ArchiveCodec.lengthOf2(text) :
						size.getX();

				NodeList lineList = ArchiveCodec.getDefaultState();

				// A label narrower than the available width is kept whole.
				if (param > width) {
					ArchiveCodec.appendItem(lineList, text, false);
				} else {
					NodeList words = splitByChar(text, ' ');

					TextBuilder lineBuilder = ArchiveCodec.newStringBuilder();
					float total = 0.0f;

					for (int wordIndex = 0; wordIndex < ArchiveCodec.countItems((ArrayValue) words); wordIndex++) {
						MutableString word = (MutableString) ArchiveCodec.itemAt((ArrayValue) words, wordIndex);
						Geometry.Point2 wordSize = graphics.measureText(word, metrics);

						float wordWidth = wordSize.getX() == 0.0f ?
								defaultValue * ArchiveCodec.lengthOf2(word) :
								wordSize.getX();

						total += wordWidth;

						// A word wider than the space: keep the label on one line
						if (param < wordWidth || this.parent instanceof LineSeriesBase) {
							Object newParent = this.parent;
							boolean want = !(newParent instanceof ChartAxis) && !reversed;
							// The label is kept unwrapped. Partial lines built so far are dropped.
							// A line-series owner always takes this path on the first word.
							overflowing = want;

							if (lineBuilder != null) {
								lineBuilder.release();
							}

							ArchiveCodec.appendItem(lineList, text, false);
							break;
						}

						// Greedy fill. With width 100 and words of 40, 50 and 30, the lines are
						// the first two words, then the third.
						if (total <= param) {
							if (lineBuilder == null) {
								lineBuilder = new TextBuilder();
							}
							ArchiveCodec.appendIfNotNull(lineBuilder, word);
						} else {
							ArchiveCodec.appendItem(lineList, lineBuilder, false);

							if (lineBuilder != null) {
								lineBuilder.release();
								lineBuilder = null;
							}

							if (lineBuilder == null) {
								lineBuilder = new TextBuilder();
							}

							ArchiveCodec.appendIfNotNull(lineBuilder, word);
							// The new line starts its running width at the word that opened it.
							total = wordWidth;
						}

						// The last word flushes the pending line.
						if (wordIndex >= ArchiveCodec.countItems((ArrayValue) words) - 1) {
							ArchiveCodec.appendItem(lineList, lineBuilder, false);

							if (lineBuilder != null) {
								lineBuilder.release();
								lineBuilder = null;
							}
						}
					}

					ArchiveCodec.releaseChildren(words);
					if (words != null) {
						words.release();
					}
				}

				items[legendCount] = lineList;

				if (text != null) {
					text.release();
				}

				legendCount++;
			}
		}
	}

	public void drawOutline(
			Geometry.Graphics graphics,
			ShapeRoot root,
			ChartBase parent,
			int index) {

		if (stacked2) {
			return;
		}

		float width = measureLabel(axis, graphics, root, parent, scale);
		float height = computeValue(graphics, root, parent, axis, index);

		// Padding factor for the label extent, tripled when reversed.
		float val = colorMode == 1 ? 1.35f : 1.15f;

		if (reversed) {
			val *= 3.0f;
		}

		float halfWidth = 0.5f * capSize;

		// Projects the eight corners of the unit box at depths ±capSize/2. The shortest projected
		// horizontal and vertical edges then bound the available space.
		ScreenPoint pt1 = toScreenPoint(createVec3(0.0f, 1.0f, -halfWidth));
		ScreenPoint pt2 = toScreenPoint(createVec3(1.0f, 1.0f, -halfWidth));
		ScreenPoint pt3 = toScreenPoint(createVec3(0.0f, 0.0f, -halfWidth));
		ScreenPoint pt4 = toScreenPoint(createVec3(1.0f, 0.0f, -halfWidth));

		ScreenPoint pt5 = toScreenPoint(createVec3(0.0f, 1.0f, halfWidth));
		ScreenPoint pt6 = toScreenPoint(createVec3(1.0f, 1.0f, halfWidth));
		ScreenPoint pt7 = toScreenPoint(createVec3(0.0f, 0.0f, halfWidth));
		ScreenPoint pt8 = toScreenPoint(createVec3(1.0f, 0.0f, halfWidth));

		float len1 = (float) MathUtil.abs(pt2.x - pt1.x);
		float len2 = (float) MathUtil.abs(pt4.x - pt3.x);
		float len3 = (float) MathUtil.abs(pt6.x - pt5.x);
		float len4 = (float) MathUtil.abs(pt8.x - pt7.x);

		float len5 = (float) MathUtil.abs(pt3.y - pt1.y);
		float len6 = (float) MathUtil.abs(pt4.y - pt2.y);
		float len7 = (float) MathUtil.abs(pt7.y - pt5.y);
		float len8 = (float) MathUtil.abs(pt8.y - pt6.y);

		float extent = MathUtil.min(MathUtil.min(MathUtil.min(len1, len2), len3), len4);
		float extent2 = MathUtil.min(MathUtil.min(MathUtil.min(len5, len6), len7), len8);
		float scale = reversed ? extent : extent2;

		// Size of the label after rotating it by the origin angle
		float width2 = (float)(width * MathUtil.sin(-originX) + height * MathUtil.cos(-originX));
		// Extent of the label after rotation. At originX 0, width2 equals height and width3 equals
		// width.
		float width3 = (float)(width * MathUtil.cos(-originX) + height * MathUtil.sin(-originX));

		float finalWidth = reversed ? width2 * val : val * width3;

		adjustZoom(index, scale, finalWidth, !reversed);

		if (this.parent instanceof LineSeriesBase) {
			Object o = ((LineSeriesBase) this.parent).secondary;
			if (o == null) {
				// A line-series owner with no secondary is also fitted on the horizontal extent
				// against the padded label height.
				adjustZoom(index, extent, val * height, false);
			}
		}
	}

	public void prepare(
			Geometry.Graphics graphics,
			ShapeRoot root,
			ChartBase parent,
			int index,
			boolean flag) {

		// columnCount only grows across calls, keeping the widest series seen.
		columnCount = MathUtil.maxInt(columnCount, countPoints(parent));

		stacked = isStacked(parent);
		cumulative = isCumulative(parent);
		reversed = isReversed(parent);

		// The owner and the axis must be set before their specs are read below.
		this.parent = findOwnerItem(root, parent);
		axis = findSeries(root, parent);

		AxisSpec labelSpec = null;
		if (this.parent instanceof PieSeriesBase) {
			labelSpec = ((PieSeriesBase) this.parent).axisSpec;
		} else if (this.parent instanceof LineSeriesBase) {
			labelSpec = ((LineSeriesBase) this.parent).axisSpec;
		} else if (this.parent instanceof ChartAxis) {
			labelSpec = ((ChartAxis) this.parent).axisSpec;
		}

		AxisSpec valueSpec = null;
		if (axis != null) {
			valueSpec = axis.axisSpec;
		}

		// reversed swaps which spec feeds each flag. enabled and clockwise come from the label
		// spec when reversed, drawBottom and animated from the value spec. A missing spec yields
		// false.
		enabled = (reversed ? (labelSpec != null ? labelSpec.enabled : false) :
				(valueSpec != null ? valueSpec.enabled : false));

		clockwise = (reversed ? (labelSpec != null ? labelSpec.clockwise : false) :
				(valueSpec != null ? valueSpec.clockwise : false));

		drawBottom = (reversed ? (valueSpec != null ? valueSpec.drawBottom : false) :
				(labelSpec != null ? labelSpec.drawBottom : false));

		animated = (reversed ? (valueSpec != null ? valueSpec.animated : false) :
				(labelSpec != null ? labelSpec.animated : false));

		rowCount = ArchiveCodec.countItems((ArrayValue) parent.seriesList);

		// reversed3 and dirty, like reversed2 and mirrored, take the two owners in opposite roles.
		reversed3 = shouldDrawLabel(root, parent,
				reversed ? axis : this.parent);

		dirty = shouldDrawLabel(root, parent,
				reversed ? this.parent : axis);

		reversed2 = isActive(parent,
				reversed ? axis : this.parent);

		mirrored = isActive(parent,
				reversed ? this.parent : axis);

		loadRanges(index);

		// Runs last because the outline reads the axis, the ranges and the flags set above.
		if (flag) {
			drawOutline(graphics, root, parent, index);
		}
	}

}
