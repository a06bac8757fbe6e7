package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.NodeList;

/**
 * Builds the faces and outlines of shaped series and checks whether an axis carries
 * the max/min flag.
 */
public class SeriesRenderer extends BaseValue {
	public NodeList items = null;
	public Geometry.Rect2 bounds = null;
	public float depth = 0.0F;
	public float offsetX = 0.0F;
	public float minValue = 0.0F;
	public float minValue2 = 0.0F;
	public float valueRange = 0.0F;
	public float radius = 0.0F;
	public boolean stacked = false, cumulative = false;
	public boolean reversed = false;
	public float capSize = 0.0F;

	public void renderShape(ShapeBase outlineShape, FloatPointRecord vertex1,
		FloatPointRecord vertex2, Vector3 edge, ChartLineFormat format, boolean stacked, RenderContext rc) {
		// Create the line format.
		ChartLineFormat outlineFormat = new ChartLineFormat();
		outlineFormat.flags = 1;
		outlineFormat.lowLimit = format.lowLimit;
		outlineFormat.highLimit = format.lowLimit;

		// See if we should create the outline
		boolean stackSpecial = (this.stacked && !this.cumulative && !stacked);
		boolean stackCumulative = (this.stacked && this.cumulative && !stacked);
		boolean createOutline = (stackSpecial || stackCumulative);

		// A shape that is not a ShapeWithStyle is always drawn outline only, so the fromY check
		// below does not apply to it.
		boolean outlineOnly = (createOutline || !(outlineShape instanceof ShapeWithStyle));

		// Use the default shape if necessary.
		Shape3dElement outlineOverride = null;
		if (outlineShape instanceof ShapeWithStyle) {
			ShapeWithStyle style = (ShapeWithStyle) outlineShape;
			// The context's shapeOverride takes precedence over the style's defaultShape.
			outlineOverride = (rc.shapeOverride != null) ? rc.shapeOverride : ((style != null) ? style.defaultShape : null);
		}

		// With no override, type 0 selects the box branch.
		int outlineOverrideType = (outlineOverride != null) ? outlineOverride.shapeType : 0;

		// Initialize local variables
		float offsetX = !this.reversed ? this.minValue2 : this.offsetX;
		float scaleX = !this.reversed ? this.valueRange : this.minValue;

		// Casting truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
		int flooredEdgeX = (int) edge.x;
		int flooredEdgeY = (int) edge.y;
		int flooredEdgeZ = (int) edge.z;
		// Each whole unit of edge.x moves the front plane by -0.001, and the depth is half of
		// capSize. With capSize 4 and edge.x 2.7 (truncated to 2), frontZ is -1.002 and backZ is
		// 0.998.
		float frontZ = (float) (-0.25 * capSize - flooredEdgeX * 0.001);
		float backZ = (float) (frontZ + 0.5 * capSize);
		float fromX = vertex1.x;
		float fromY = vertex1.y;
		float toX = vertex2.x;
		float toY = vertex2.y;

		Geometry.Size d = computeUvCoords(outlineShape, flooredEdgeY, flooredEdgeZ);
		Geometry.Size otherSize = computeGradientStops(outlineShape, fromX, fromY, toX, toY, flooredEdgeY);

		float low = d.getWidth();
		// The first size gives a start and a length, so width 3 and height 5 give low 3 and high
		// 8.
		float high = d.getHeight() + low;
		float otherLow = otherSize.getWidth();
		float otherHigh = otherSize.getHeight();

		// ripped is true when the first span has zero or negative length, or when the second span
		// does not decrease (otherHigh >= otherLow). The cylinder path uses it to choose both the
		// face layout and the rim ratios.
		boolean ripped = (low >= high) || (otherHigh >= otherLow);

		float top;
		float bottom;

		// Box shape
		if (outlineOverrideType == 0) {
			// When reversed, low and high stay on the first span and top and bottom take the
			// second. Otherwise top and bottom take the first span and low and high take the
			// second.
			if (this.reversed) {
				top = otherHigh;
				bottom = otherLow;
			} else {
				top = high;
				bottom = low;
				high = otherHigh;
				low = otherLow;
			}
			float outsideLeft = !this.reversed ? low : high;
			float outsideRight = !this.reversed ? high : low;

			// fromY must be non-zero and not NaN unless only the outline is drawn
			if (outlineOnly || (fromY != 0.0F && !Float.isNaN(fromY))) {
				// Offsets are mapped as (value - offsetX) / scaleX only when not outlineOnly, and
				// only along the axis matching reversed. With offsetX 10, scaleX 20 and fromX 30
				// the offset is 1.0. A scaleX of 0 gives infinite or NaN offsets.
				float startOffset = (!outlineOnly && this.reversed) ? (fromX - offsetX) / scaleX : 0.0F;
				float endOffset = (!outlineOnly && this.reversed) ? (fromY - offsetX) / scaleX : bottom - top;
				float crossStart = (!outlineOnly && !this.reversed) ? (fromX - offsetX) / scaleX : 0.0F;
				float crossEnd = (!outlineOnly && !this.reversed) ? (fromY - offsetX) / scaleX : low - high;
				float middle = (float) (0.5 * (2.0F * bottom + endOffset - startOffset));

				// Draw the front face.
				createFace(
					createVec3(bottom - startOffset, low - crossStart, frontZ),
					createVec3(bottom - startOffset, low - crossEnd, frontZ),
					createVec3(bottom - endOffset, low - crossEnd, frontZ),
					createVec3(bottom - endOffset, low - crossStart, frontZ),
					format)
					.addEdge(createVec3(middle, outsideRight, frontZ), createVec3(middle, outsideLeft, frontZ));

				// Draw the back face.
				createFace(
					createVec3(bottom - startOffset, low - crossEnd, backZ),
					createVec3(bottom - startOffset, low - crossStart, backZ),
					createVec3(bottom - endOffset, low - crossStart, backZ),
					createVec3(bottom - endOffset, low - crossEnd, backZ),
					format)
					.addEdge(createVec3(middle, outsideRight, backZ), createVec3(middle, outsideLeft, backZ));

				// The non-reversed caps use format and carry an edge at mid depth. The reversed
				// caps use outlineFormat and carry no edge.
				if (!this.reversed) {
					float middleZ = (float) (0.5 * (frontZ + backZ));
					// Draw the start side.
					createFace(
						createVec3(bottom - startOffset, low - crossStart, backZ),
						createVec3(bottom - startOffset, low - crossEnd, backZ),
						createVec3(bottom - startOffset, low - crossEnd, frontZ),
						createVec3(bottom - startOffset, low - crossStart, frontZ),
						format)
						.addEdge(createVec3(bottom - startOffset, outsideRight, middleZ),
							createVec3(bottom - startOffset, outsideLeft, middleZ));

					// Draw the end side.
					createFace(
						createVec3(bottom - endOffset, low - crossStart, frontZ),
						createVec3(bottom - endOffset, low - crossEnd, frontZ),
						createVec3(bottom - endOffset, low - crossEnd, backZ),
						createVec3(bottom - endOffset, low - crossStart, backZ),
						format)
						.addEdge(createVec3(bottom - endOffset, outsideRight, middleZ),
							createVec3(bottom - endOffset, outsideLeft, middleZ));
				} else {
					// Draw the start side.
					createFace(
						createVec3(bottom - endOffset, low - crossStart, frontZ),
						createVec3(bottom - endOffset, low - crossStart, backZ),
						createVec3(bottom - startOffset, low - crossStart, backZ),
						createVec3(bottom - startOffset, low - crossStart, frontZ),
						outlineFormat);

					// Draw the end side.
					createFace(
						createVec3(bottom - endOffset, low - crossEnd, backZ),
						createVec3(bottom - endOffset, low - crossEnd, frontZ),
						createVec3(bottom - startOffset, low - crossEnd, frontZ),
						createVec3(bottom - startOffset, low - crossEnd, backZ),
						outlineFormat);
				}
			}

			if (!this.reversed) {
				createFace(
					createVec3(bottom, low, backZ),
					createVec3(bottom, low, frontZ),
					createVec3(top, low, frontZ),
					createVec3(top, low, backZ),
					outlineFormat);

				createFace(
					createVec3(bottom, high, frontZ),
					createVec3(bottom, high, backZ),
					createVec3(top, high, backZ),
					createVec3(top, high, frontZ),
					outlineFormat);
				otherHigh = high;
				otherLow = low;
			} else {
				createFace(
					createVec3(top, low, backZ),
					createVec3(top, low, frontZ),
					createVec3(top, high, frontZ),
					createVec3(top, high, backZ),
					outlineFormat);

				createFace(
					createVec3(bottom, low, frontZ),
					createVec3(bottom, low, backZ),
					createVec3(bottom, high, backZ),
					createVec3(bottom, high, frontZ),
					outlineFormat);
				otherHigh = high;
				otherLow = low;
			}
		} else {
			// For non-box shapes top and bottom are the first span, and otherLow and otherHigh
			// keep the second.
			top = high;
			bottom = low;
		}

		// Ellipsoid shape
		if (outlineOverrideType == 3) {
			// The ring has 30 steps of 2π/30 (12°) around the centre bottom + halfWidth. Fan faces
			// repeat the centre vertex, so each is a triangle passed as four points.
			float halfWidth = 0.5F * (top - bottom);
			float bevelWidth = (float) (6.28318530717958 / 30);
			float nextAngle = bevelWidth;
			float angle = 0.0F;
			for (int i = 0; i < 30; i++) {
				if (!this.reversed) {
					float x = (float) (bottom + halfWidth * (1.0 + MathUtil.cos(angle)));
					float z = (float) (halfWidth * MathUtil.sin(angle));
					float nextX = (float) (bottom + halfWidth * (1.0 + MathUtil.cos(nextAngle)));
					float nextZ = (float) (halfWidth * MathUtil.sin(nextAngle));

					createFace(
						createVec3(nextX, otherHigh, nextZ),
						createVec3(x, otherHigh, z),
						createVec3(bottom + halfWidth, otherHigh, 0.0F),
						createVec3(bottom + halfWidth, otherHigh, 0.0F),
						outlineFormat);

					createFace(
						createVec3(x, otherLow, z),
						createVec3(x, otherLow - (otherLow - otherHigh), z),
						createVec3(nextX, otherLow - (otherLow - otherHigh), nextZ),
						createVec3(nextX, otherLow, nextZ),
						format);

					createFace(
						createVec3(x, otherLow, z),
						createVec3(nextX, otherLow, nextZ),
						createVec3(bottom + halfWidth, otherLow, 0.0F),
						createVec3(bottom + halfWidth, otherLow, 0.0F),
						format);
				} else {
					float y = (float) (bottom + halfWidth * (1.0 + MathUtil.sin(angle)));
					float z = (float) (halfWidth * MathUtil.cos(angle));
					float nextY = (float) (bottom + halfWidth * (1.0 + MathUtil.sin(nextAngle)));
					float nextZ = (float) (halfWidth * MathUtil.cos(nextAngle));

					createFace(
						createVec3(otherHigh, nextY, nextZ),
						createVec3(otherHigh, y, z),
						createVec3(otherHigh, bottom + halfWidth, 0.0F),
						createVec3(otherHigh, bottom + halfWidth, 0.0F),
						format);

					createFace(
						createVec3(otherLow, y, z),
						createVec3(otherHigh, y, z),
						createVec3(otherHigh, nextY, nextZ),
						createVec3(otherLow, nextY, nextZ),
						format)
						.addEdge(createVec3((float) (0.5 * (otherLow + otherHigh)), bottom - halfWidth, -halfWidth),
							createVec3((float) (0.5 * (otherLow + otherHigh)), bottom + halfWidth, -halfWidth));

					createFace(
						createVec3(otherLow, y, z),
						createVec3(otherLow, nextY, nextZ),
						createVec3(otherLow, bottom + halfWidth, 0.0F),
						createVec3(otherLow, bottom + halfWidth, 0.0F),
						outlineFormat);
				}
				// nextAngle stays one step ahead of angle. The sums accumulate in float, so the
				// last step lands near 2π rather than exactly on it.
				nextAngle = bevelWidth + nextAngle;
				angle = bevelWidth + angle;
			}
		}

		// Cylinder and cone shapes
		if (outlineOverrideType == 1 || outlineOverrideType == 4) {
			// Starting at π/4 with 4 bevels puts corners at 45°, 135°, 225° and 315°, giving a
			// square section with sides parallel to the axes. With 30 bevels the section
			// approximates a circle.
			int bevelCount;
			if (outlineOverrideType == 4) {
				bevelCount = 4;
			} else {
				bevelCount = 30;
			}
			float startAngle = (float) (outlineOverrideType == 2 ? 0.0 : 0.7853981633974475);
			float endAngle = (float) (outlineOverrideType == 2 ? 6.28318530717958 / bevelCount
				: 0.7853981633974475 + 6.28318530717958 / bevelCount);
			float halfWidth = 0.5F * (top - bottom);
			if (!createOutline) {
				for (int i = 0; i < bevelCount; i++) {
					if (!this.reversed) {
						float x = (float) (bottom + halfWidth * (1.0 + MathUtil.cos(startAngle)));
						float z = (float) (halfWidth * MathUtil.sin(startAngle));
						float nextX = (float) (bottom + halfWidth * (1.0 + MathUtil.cos(endAngle)));
						float nextZ = (float) (halfWidth * MathUtil.sin(endAngle));
						// ripped chooses which vertex order and which rim carries the fan faces.
						if (ripped) {
							createFace(
								createVec3(x, otherHigh, z),
								createVec3(nextX, otherHigh, nextZ),
								createVec3(nextX, otherHigh, nextZ),
								createVec3(bottom + halfWidth, otherLow, 0.0F),
								format);

							createFace(
								createVec3(nextX, otherHigh, nextZ),
								createVec3(x, otherHigh, z),
								createVec3(bottom + halfWidth, otherHigh, 0.0F),
								createVec3(bottom + halfWidth, otherHigh, 0.0F),
								format);
						} else {
							createFace(
								createVec3(x, otherLow, z),
								createVec3(bottom + halfWidth, otherHigh, 0.0F),
								createVec3(nextX, otherLow, nextZ),
								createVec3(nextX, otherLow, nextZ),
								format);

							createFace(
								createVec3(x, otherLow, z),
								createVec3(nextX, otherLow, nextZ),
								createVec3(bottom + halfWidth, otherLow, 0.0F),
								createVec3(bottom + halfWidth, otherLow, 0.0F),
								format);
						}
					} else {
						float y = (float) (bottom + halfWidth * (1.0 + MathUtil.sin(startAngle)));
						float z = (float) (halfWidth * MathUtil.cos(startAngle));
						float nextY = (float) (bottom + halfWidth * (1.0 + MathUtil.sin(endAngle)));
						float nextZ = (float) (halfWidth * MathUtil.cos(endAngle));
						if (ripped) {
							createFace(
								createVec3(otherHigh, y, z),
								createVec3(otherHigh, nextY, nextZ),
								createVec3(otherHigh, nextY, nextZ),
								createVec3(otherLow, bottom + halfWidth, 0.0F),
								outlineFormat);

							createFace(
								createVec3(otherHigh, nextY, nextZ),
								createVec3(otherHigh, y, z),
								createVec3(otherHigh, bottom + halfWidth, 0.0F),
								createVec3(otherHigh, bottom + halfWidth, 0.0F),
								outlineFormat);
						} else {
							createFace(
								createVec3(otherHigh, y, z),
								createVec3(otherHigh, nextY, nextZ),
								createVec3(otherHigh, nextY, nextZ),
								createVec3(otherLow, bottom + halfWidth, 0.0F),
								format)
								.addEdge(createVec3((float) (0.5 * (otherLow + otherHigh)), bottom - halfWidth, -halfWidth),
									createVec3((float) (0.5 * (otherLow + otherHigh)), bottom + halfWidth, -halfWidth));

							createFace(
								createVec3(bottom, (float) (otherLow + halfWidth * (1.0 + MathUtil.cos(startAngle))),
									(float) (halfWidth * MathUtil.sin(startAngle))),
								createVec3(bottom, (float) (otherLow + halfWidth * (1.0 + MathUtil.cos(endAngle))),
									(float) (halfWidth * MathUtil.sin(endAngle))),
								createVec3(bottom, otherLow + halfWidth, 0.0F),
								createVec3(bottom, otherLow + halfWidth, 0.0F),
								format);
						}
					}
					// Both angles advance by one bevel step, keeping endAngle one step ahead.
					endAngle += (float) (6.28318530717958 / bevelCount);
					startAngle += (float) (6.28318530717958 / bevelCount);
				}
			} else {
				// Stacked: scale the two rims by the vertex ratios.
				float startScale;
				if (ripped) {
					// Each ratio divides by toX or toY, so a zero there gives an infinite or NaN
					// scale. With fromX 2 and toY 8 the non-ripped startScale is 0.75.
					startScale = 1.0F - fromY / toX;
				} else {
					startScale = 1.0F - fromX / toY;
				}
				float endScale;
				if (ripped) {
					endScale = 1.0F - fromX / toX;
				} else {
					endScale = 1.0F - fromY / toY;
				}
				float halfSpan = 0.5F * (top - bottom);
				// innerRadius is used on the otherLow rim and outerRadius on the otherHigh rim;
				// reversed swaps which scale each one takes. With top - bottom = 10 and a scale of
				// 0.75 the radius is 3.75.
				float innerRadius = (top - bottom) * 0.5F * (!this.reversed ? startScale : endScale);
				float outerRadius = 0.5F * (top - bottom) * (this.reversed ? startScale : endScale);
				for (int i = 0; i < bevelCount; i++) {
					if (!this.reversed) {
						createFace(
							createVec3((float) (bottom + halfSpan + innerRadius * MathUtil.cos(startAngle)), otherLow,
								(float) (innerRadius * MathUtil.sin(startAngle))),
							createVec3((float) (bottom + halfSpan + outerRadius * MathUtil.cos(startAngle)), otherHigh,
								(float) (outerRadius * MathUtil.sin(startAngle))),
							createVec3((float) (bottom + halfSpan + outerRadius * MathUtil.cos(endAngle)), otherHigh,
								(float) (outerRadius * MathUtil.sin(endAngle))),
							createVec3((float) (bottom + halfSpan + innerRadius * MathUtil.cos(endAngle)), otherLow,
								(float) (innerRadius * MathUtil.sin(endAngle))),
							format);

						createFace(
							createVec3((float) (bottom + halfSpan + innerRadius * MathUtil.cos(startAngle)), otherLow,
								(float) (innerRadius * MathUtil.sin(startAngle))),
							createVec3((float) (bottom + halfSpan + innerRadius * MathUtil.cos(endAngle)), otherLow,
								(float) (innerRadius * MathUtil.sin(endAngle))),
							createVec3(bottom + halfSpan, otherLow, 0.0F),
							createVec3(bottom + halfSpan, otherLow, 0.0F),
							format);
					} else {
						createFace(
							createVec3(otherLow, (float) (bottom + halfSpan + innerRadius * MathUtil.sin(startAngle)),
								(float) (innerRadius * MathUtil.cos(startAngle))),
							createVec3(otherHigh, (float) (bottom + halfSpan + outerRadius * MathUtil.sin(startAngle)),
								(float) (outerRadius * MathUtil.cos(startAngle))),
							createVec3(otherHigh, (float) (bottom + halfSpan + outerRadius * MathUtil.sin(endAngle)),
								(float) (outerRadius * MathUtil.cos(endAngle))),
							createVec3(otherLow, (float) (bottom + halfSpan + innerRadius * MathUtil.sin(endAngle)),
								(float) (innerRadius * MathUtil.cos(endAngle))),
							outlineFormat);

						createFace(
							createVec3(otherLow, (float) (bottom + halfSpan + innerRadius * MathUtil.sin(startAngle)),
								(float) (innerRadius * MathUtil.cos(startAngle))),
							createVec3(otherLow, (float) (bottom + halfSpan + innerRadius * MathUtil.sin(endAngle)),
								(float) (innerRadius * MathUtil.cos(endAngle))),
							createVec3(otherLow, bottom + halfSpan, 0.0F),
							createVec3(otherLow, bottom + halfSpan, 0.0F),
							format);
					}
					endAngle += (float) (6.28318530717958 / bevelCount);
					startAngle += (float) (6.28318530717958 / bevelCount);
				}
			}
		}
		if (outlineFormat != null) {
			// Called once, after every face that uses outlineFormat has been created.
			outlineFormat.finish();
		}
	}

	/**
	 * True only when shape is non-null and its shape field is non-null.
	 */
	public boolean hasTexture(LeafNode shape) {
		return ((shape != null) ? shape.shape : null) != null;
	}

	/**
	 * Returns whether the item's axis scaling carries the max/min flag; for linear and
	 * date axes an ascending chart also counts.
	 */
	public boolean isActive(ChartBase chart, EmptyElement itemGroup) {
		boolean altPlaneFrontObj = false;
		MaxMinFlag maxMinFlag = null;
		ChartAxis ca;
		MaxMinFlag axisFlag;
		Scaling scaling;

		// Linear and date axes are tested before the ChartAxis case, so they follow the ascending
		// rule even if they are also ChartAxis types.
		if ((itemGroup instanceof LinearAxisElement) ||
			(itemGroup instanceof DateAxisElement)) {
			altPlaneFrontObj = isAscending(chart);

			scaling = (itemGroup instanceof LinearAxisElement) ? ((LinearAxisElement) itemGroup).scaling :
				((itemGroup instanceof DateAxisElement) ? ((DateAxisElement) itemGroup).scaling : null);
			maxMinFlag = (scaling != null) ? scaling.maxMin : null;

			// The max/min flag is read only when the chart is not ascending. A missing scaling or
			// flag counts as false.
			if (!altPlaneFrontObj) {
				altPlaneFrontObj = (maxMinFlag != null) ? maxMinFlag.isMaxMin : false;
			}
		} else if (itemGroup instanceof ChartAxis) {
			// Other axes use only the max/min flag. Any other group type returns false.
			ca = (ChartAxis) itemGroup;

			scaling = (ca != null) ? ca.scaling : null;
			axisFlag = (scaling != null) ? scaling.maxMin : null;

			if (axisFlag != null) {
				altPlaneFrontObj = axisFlag.isMaxMin;
			}
		}

		return altPlaneFrontObj;
	}
}
