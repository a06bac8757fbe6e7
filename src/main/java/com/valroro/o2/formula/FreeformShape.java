/*
 * Models a freeform shape whose outline comes either from a geometry formula string or from binary
 * coordinate and segment records. The formula text is kept in geometry, with a solver handle in
 * geometryCache that storeGeometry rebuilds whenever the text changes. Adjust values are parsed
 * from that text lazily by ensureGeometry. buildPoints decodes the binary records into a path
 * scaled into the coordLeft..coordBottom space, or falls back to evaluating the formula through
 * toDrawing. Public setters tell the shape handler and call notifyChanged, while the store* and *0
 * variants only change state and serve copyOut. readFields, validate and computeSize all walk the
 * same field order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class FreeformShape extends DiagramShape2 {
	/**
	 * While isPictureFill holds, rotation, lock and visibility come from the parent placeholder;
	 * otherwise the base class answers.
	 */
	@Override
	public double getRotationAngle() {
		return isPictureFill() ? parent.getRotationAngle() : super.getRotationAngle();
	}

	@Override
	public boolean isLocked() {
		return isPictureFill() ? parent.isLocked() : super.isLocked();
	}

	@Override
	public boolean isHidden() {
		return isPictureFill() ? parent.isHidden() : super.isHidden();
	}

	/**
	 * Formula text owned by this shape; it is duplicated on every assignment and released in
	 * dispose.
	 */
	public MutableString geometry = null;
	/** The paths built from geometry by setVisible; null until built. */
	public NodeList drawing = null;
	/**
	 * Secondary formula text that is serialized alongside geometry; it is only copied, stored and
	 * released here.
	 */
	public MutableString sourceGeometry = null;
	/**
	 * Adjust values parsed from geometry on first need, matched by their id; null until
	 * ensureGeometry or readFields fills it.
	 */
	public NodeList adjustValues = null;
	/**
	 * Bounds of the coordinate space that raw binary coordinates are normalized against in
	 * getCoordinates.
	 */
	public int coordLeft = 0;
	public int coordRight = 0;
	public int coordTop = 0;
	public int coordBottom = 0;
	public ShapeTypes.ShapeKind shapeKind = ShapeTypes.ShapeKind.msoshapeLines;
	/**
	 * Raw binary records; coordinates and segmentTypes drive buildPoints, and all four are
	 * serialized by length and bytes.
	 */
	public BinaryDataRecord coordinates = null;
	public BinaryDataRecord segmentTypes = null;
	public BinaryDataRecord auxData1 = null;
	public BinaryDataRecord auxData2 = null;
	/**
	 * Chooses whether computeShapeSimple takes adjust values from the PathLink handles (true) or
	 * from adjustValues (false), and whether getConnectors returns anything.
	 */
	public boolean valid = false;
	/**
	 * Solver handle created from non-empty geometry text; it is cleared by resetPoints and
	 * onEndEdit, and replaced by storeGeometry.
	 */
	public NumericSeries geometryCache = null;

	public FreeformShape(BaseValue rawOwner, MutableString text) {
		super(rawOwner);
		// The text is duplicated, so the caller keeps ownership of its own argument.
		geometry = (MutableString) (text == null ? null : text.duplicate());
		sourceGeometry = null;
		adjustValues = null;
		geometryCache = null;
		if (!ArchiveCodec.isEmptyString(text)) {
			// No handle is made for empty or null text, so solver calls then receive a null cache.
			geometryCache = ConstraintSolver.createHandle(text);
		}
		coordLeft = 0;
		// The default coordinate space spans 0..21600 on both axes, so a raw coordinate of 10800
		// maps to 0.5.
		coordRight = 21600;
		coordTop = 0;
		coordBottom = 21600;
		shapeKind = ShapeTypes.ShapeKind.msoshapeLines;
		coordinates = null;
		segmentTypes = null;
		auxData1 = null;
		auxData2 = null;
		valid = true;
	}

	@Override
	public void dispose() {
		if (sourceGeometry != null) {
			sourceGeometry.release();
			sourceGeometry = null;
		}
		if (coordinates != null) {
			coordinates.release();
			coordinates = null;
		}
		if (segmentTypes != null) {
			segmentTypes.release();
			segmentTypes = null;
		}
		if (auxData1 != null) {
			auxData1.release();
			auxData1 = null;
		}
		if (auxData2 != null) {
			auxData2.release();
			auxData2 = null;
		}
		// The adjust entries are released before the list that holds them.
		ArchiveCodec.releaseChildren(adjustValues);
		if (adjustValues != null) {
			adjustValues.release();
			adjustValues = null;
		}
		if (geometry != null) {
			geometry.release();
			geometry = null;
		}
		if (geometryCache != null) {
			geometryCache.release();
			geometryCache = null;
		}
	}

	@Override
	public EngineObject duplicate() {
		// Only the owner and the geometry text carry over; coordinates, adjust values and
		// coordinate bounds start at the constructor defaults.
		return new FreeformShape(owner, geometry);
	}

	@Override
	public void refresh() {
		// Cached bounds are dropped only when there is formula text, so the next updateBounds
		// recomputes them from it.
		if (!ArchiveCodec.isEmptyString(geometry) && bounds != null) {
			bounds.release();
			bounds = null;
		}
	}

	@Override
	public void updateBounds() {
		// Bounds are computed once and kept until refresh drops them.
		if (bounds == null) {
			bounds = new RotatableRect();
			setBoundsInto(getWidth(), getHeight(), bounds);
		}
	}

	@Override
	public void setBoundsInto(double width, double height, RotatableRect rect) {
		MutableDouble left = new MutableDouble(0.0);
		MutableDouble top = new MutableDouble(0.0);
		MutableDouble right = new MutableDouble(0.0);
		MutableDouble bottom = new MutableDouble(0.0);
		// When the solver reports extents, a zero width or height collapses that axis; for
		// example, width 0 gives x origin 0 and width 0 whatever the extents. On failure the size
		// becomes 1x1 and the origin is not set.
		if (ConstraintSolver.queryExtents(geometry, adjustValues, geometryCache, left, top, right, bottom, width, height)) {
			boolean zeroWidth = ArchiveCodec.isZero(width);
			boolean zeroHeight = ArchiveCodec.isZero(height);
			rect.setOrigin(zeroWidth ? 0.0 : left.getValue(), zeroHeight ? 0.0 : top.getValue());
			rect.setSize(zeroWidth ? 0.0 : right.getValue() - left.getValue(), zeroHeight ? 0.0 : bottom.getValue() - top.getValue());
		} else {
			rect.setSize(1.0, 1.0);
		}
	}

	@Override
	public NodeList toDrawing(MutableString text, boolean withAdjust) {
		// The adjust-aware path is taken only when it is requested and no handles exist yet;
		// otherwise the handles' own values are used.
		return withAdjust && ArchiveCodec.itemCount((ArrayValue)items) == 0 ? computeShapeWithAdjust(text) : computeShapeSimple(text);
	}

	@Override
	public ArrayValue getChildList() {
		// Handles are built from the geometry text on first access, when the item list is still
		// empty.
		if (ArchiveCodec.isEmptyElements((ArrayValue)items)) {
			setGeometryText(geometry);
		}
		return (ArrayValue)items;
	}

	public void onGeometryChanged() {
	}

	public int getAdjustCount() {
		// Parse the adjust values first, so a fresh shape reports the count taken from its formula
		// instead of 0.
		ensureGeometry();
		return ArchiveCodec.countItems((ArrayValue)adjustValues);
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void onBeforeRemove() {
	}

	public void onAfterRemove() {
	}

	public NodeList buildPath(boolean updateGeometry) {
		// Returns null for empty geometry, which leaves drawing or points null.
		return !ArchiveCodec.isEmptyString(geometry) ? toDrawing(geometry, updateGeometry) : null;
	}

	/** Rebuilds the drawn paths from the preset geometry; preset shapes override this with their own preset name. */
	public void setVisible(boolean flag) {
		ArchiveCodec.releaseChildren(drawing);
		if (drawing != null) {
			drawing.release();
			drawing = null;
		}
		drawing = buildPath(flag);
	}

	@Override
	public void buildPoints(boolean updateGeometry) {
		// With binary coordinates the path is decoded from the records; otherwise, when formula
		// text exists, it is evaluated instead.
		int coordinateCount = getCoordinateCount();
		if (coordinateCount > 0) {
			points = ArchiveCodec.getDefaultState();
			PathBuilder path = new PathBuilder();
			// A single PathBuilder collects every subpath and is the only entry in points.
			ArchiveCodec.appendItem(points, path, false);
			int segmentCount = getSegmentCount();
			if (segmentCount > 0) {
				MutableDouble x1 = new MutableDouble(0.0);
				MutableDouble y1 = new MutableDouble(0.0);
				MutableDouble x2 = new MutableDouble(0.0);
				MutableDouble y2 = new MutableDouble(0.0);
				MutableDouble x3 = new MutableDouble(0.0);
				MutableDouble y3 = new MutableDouble(0.0);
				// pointIndex advances only as segments consume coordinates, so it is independent
				// of segmentIndex.
				int pointIndex = 0;
				for (int segmentIndex = 0; segmentCount > segmentIndex; segmentIndex++) {
					ShapeTypes.PathPoint point = new ShapeTypes.PathPoint(ShapeTypes.PathSegment.msopathLineTo);
					ShapeTypes.PathEntry entry = new ShapeTypes.PathEntry(ShapeTypes.EscapeKind.msopathEscapeExtension);
					ByteBuf flags = new ByteBuf(0);
					getSegment(segmentIndex, point, entry, flags);
					// line-to segments flagged 128 are skipped
					if (ShapeTypes.PathSegment.msopathLineTo != point.getType() || 128 != flags.getValue()) {
						// Stops the walk once more points have been consumed than exist.
						if (coordinateCount < pointIndex) {
							break;
						}
						// A line-to with flag 64 starts a new subpath from one point. A curve-to
						// with flag 32 consumes three points as a cubic, and with flag 0 consumes
						// one point as a straight line. A line-to with any other flag matches no
						// branch and consumes no point.
						if (ShapeTypes.PathSegment.msopathLineTo == point.getType() && 64 == flags.getValue()) {
							getCoordinates(pointIndex, x1, y1);
							path.moveTo(x1.getValue(), y1.getValue());
							pointIndex++;
						} else if (ShapeTypes.PathSegment.msopathCurveTo == point.getType() && 32 == flags.getValue()) {
							getCoordinates(pointIndex, x1, y1);
							pointIndex++;
							getCoordinates(pointIndex, x2, y2);
							pointIndex++;
							getCoordinates(pointIndex, x3, y3);
							pointIndex++;
							path.curveTo(x1.getValue(), y1.getValue(), x2.getValue(), y2.getValue(), x3.getValue(), y3.getValue());
						} else if (ShapeTypes.PathSegment.msopathCurveTo == point.getType() && flags.getValue() == 0) {
							getCoordinates(pointIndex, x1, y1);
							pointIndex++;
							path.lineTo(x1.getValue(), y1.getValue());
						} else if (ShapeTypes.PathSegment.msopathMoveTo == point.getType()) {
							getCoordinates(pointIndex, x1, y1);
							pointIndex++;
							path.moveTo(x1.getValue(), y1.getValue());
						} else if (ShapeTypes.PathSegment.msopathClose == point.getType()) {
							path.closePath();
						} else if (ShapeTypes.PathSegment.msopathEnd == point.getType()) {
							// the path ends here and stays open unless a close segment preceded it
						} else if (ShapeTypes.PathSegment.msopathEscape != point.getType() && ShapeTypes.PathSegment.msopathClientEscape == point.getType()) {
							// client escapes are ignored
						}
					}
				}
			} else {
				// without segment information the coordinates form a closed polygon
				for (int pointIndex = 0; pointIndex < coordinateCount; pointIndex++) {
					MutableDouble x = new MutableDouble(0.0);
					MutableDouble y = new MutableDouble(0.0);
					getCoordinates(pointIndex, x, y);
					// For three coordinates p0, p1, p2 this produces moveTo p0, lineTo p1, lineTo
					// p2, and then the close below.
					if (pointIndex == 0) {
						path.moveTo(x.getValue(), y.getValue());
					} else {
						path.lineTo(x.getValue(), y.getValue());
					}
				}
				path.closePath();
			}
			// Regenerates the formula text from the decoded path and builds handles for it when
			// none exist yet.
			if (updateGeometry) {
				if (geometry != null) {
					geometry.release();
					geometry = null;
				}
				geometry = ConstraintSolver.pathToGeometry(points);
				if (ArchiveCodec.itemCount((ArrayValue)items) == 0) {
					setGeometryText(geometry);
				}
			}
		} else if (geometry != null) {
			// There are no binary coordinates, so points come from the formula; with empty text
			// this sets points to null.
			points = buildPath(updateGeometry);
		}
	}

	/** Builds the handles for the geometry text when the shape has none yet (loadConnectors). */
	public void setGeometryText(MutableString text) {
		loadConnectors(text);
	}

	public double getAdjustValue(int id, double defaultValue) {
		ensureGeometry();
		AdjustValue2 match = null;
		int count = ArchiveCodec.countItems((ArrayValue)adjustValues);

		// There is no break here, so if several entries share an id, the last one wins.
		for (int i = 0; i < count; ++i) {
			AdjustValue2 value = (AdjustValue2)ArchiveCodec.itemAt(adjustValues, i);
			if (value != null && value.id == id) {
				match = value;
			}
		}

		return match != null ? match.value : defaultValue;
	}

	public double getAdjustValueOrZero(int id) {
		return getAdjustValue(id, 0.0);
	}

	public int getCoordinateCount() {
		// A null record counts as zero coordinates, which sends buildPoints down the formula path.
		return coordinates != null ? (int)coordinates.count : 0;
	}

	public int getSegmentCount() {
		return segmentTypes != null ? (int)segmentTypes.count : 0;
	}

	public MutableString getGeometry() {
		return geometry;
	}

	@Override
	public void clearPoints() {
		// Points are released only when formula text exists to rebuild them from.
		if (geometry != null) {
			ArchiveCodec.releaseChildren(points);
			if (this.points != null) {
				points.release();
				points = null;
			}
		}
	}

	@Override
	public NodeList getConnectors() {
		NodeList sites = null;
		// The caller owns the returned list, as setSegment shows by releasing it; an invalid shape
		// yields null.
		if (isValid()) {
			double left = getWidth();
			double top = getHeight();
			sites = ConstraintSolver.layoutShape(geometry, left, top, adjustValues, geometryCache);
		}
		return sites;
	}

	/**
	 * The text box as fractions of the path's coordinate space (a VML textboxrect): the offset is
	 * kept as the size override and the size as the scale override, which getTextRect reads.
	 */
	public void setTextBoxOffset(double left, double top) {
		setSizeOverride(left, top);
	}

	public void setTextBoxSize(double width, double height) {
		setScaleOverride(width, height);
	}

	/** A path builder for one more subpath of the shape, appended to its points (copyPoints). */
	public PathBuilder getPathBuilder() {
		return copyPoints();
	}

	/**
	 * A picture placeholder that no longer follows its layout placeholder (parent): it keeps its own
	 * rotation, lock, visibility and outline instead of the parent's.
	 */
	public boolean detached = false;

	public boolean isDetached() {
		return detached;
	}

	public void setDetached(boolean value) {
		detached = value;
	}

	public boolean isPictureFill() {
		return getPlaceholderType() == TextEnums.PlaceholderType._st_picture && isPlaceholder() && !isDetached() && parent != null && parent.getPlaceholderType() == TextEnums.PlaceholderType._st_picture;
	}

	@Override
	public ArrayValue getPointList() {
		return isPictureFill() ? parent.getPointList() : super.getPointList();
	}

	@Override
	public void resetPoints() {
		super.resetPoints();
		if (geometryCache != null) {
			geometryCache.clear();
		}
	}

	@Override
	public void onEndEdit() {
		super.onEndEdit();
		if (geometryCache != null) {
			geometryCache.clear();
		}
	}

	public void setCoordinate(int value, char which) {
		// The handler is told before the value is stored, so it sees the old coordinate bound
		// still in place.
		ShapeHandler handler = getShapeHandler();
		if (handler != null) {
			handler.setCharProperty(this, value, which);
		}
		storeCoordinate(value, which);
		notifyChanged();
	}

	@Override
	public void copyInto(EngineObject target) {
		// Uses the notifying setters, so the target's handler sees each copied value; the order
		// places geometry before the handles and adjust values that depend on it.
		FreeformShape copy = (FreeformShape)target;
		super.copyInto(copy);
		copy.storeGeometry(geometry);
		copy.sourceGeometry = (MutableString) (sourceGeometry == null ? null : sourceGeometry.duplicate());
		copy.setCoordinates(coordinates);
		copyAdjustmentsTo(copy);
		copy.setGeometryText(geometry);
		copy.setShapeType(shapeKind);
		copy.setCoordinate(coordLeft, (char)320);
		copy.setCoordinate(coordRight, (char)322);
		copy.setCoordinate(coordTop, (char)321);
		copy.setCoordinate(coordBottom, (char)323);
		copy.detached = detached;
	}

	public NodeList computeShapeWithAdjust(MutableString text) {
		double left = getWidth();
		double top = getHeight();
		setGeometryText(text);
		// setGeometryText runs first, so handles exist before the adjust values are parsed and
		// evaluated.
		ensureGeometry();
		NodeList result = ConstraintSolver.evaluate(text, left, top, adjustValues, geometryCache);
		// After evaluation, each PathLink node takes the current adjust value with the same id, so
		// the handles reflect the stored adjustments; nodes with no match keep their value.
		if (adjustValues != null) {
			int itemCount = ArchiveCodec.countItems((ArrayValue)items);

			for (int i = 0; i < itemCount; ++i) {
				ShapeAdjustor adjustor = (ShapeAdjustor)ArchiveCodec.itemAt(items, i);
				if (adjustor instanceof PathLink) {
					PathLink link = (PathLink)adjustor;
					NodeList linkValues = link.getNodes();
					int linkValueCount = ArchiveCodec.countItems((ArrayValue)linkValues);

					for (int j = 0; j < linkValueCount; ++j) {
						AdjustValue2 linkValue = (AdjustValue2)ArchiveCodec.itemAt(linkValues, j);
						int adjustCount = ArchiveCodec.countItems((ArrayValue)adjustValues);

						for (int k = 0; k < adjustCount; ++k) {
							AdjustValue2 adjustValue = (AdjustValue2)ArchiveCodec.itemAt(adjustValues, k);
							if (adjustValue != null && linkValue.id == adjustValue.id) {
								linkValue.value = adjustValue.value;
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}

	public NodeList computeShapeSimple(MutableString text) {
		double left = getWidth();
		double top = getHeight();
		// A temporary id-keyed list of adjust values is passed to the solver and released after
		// evaluation.
		NodeList values = ArchiveCodec.getDefaultState();
		// When valid, the PathLink handles supply the values; otherwise the parsed adjustValues
		// do.
		if (isValid()) {
			int itemCount = ArchiveCodec.countItems((ArrayValue)items);

			for (int i = 0; i < itemCount; ++i) {
				ShapeAdjustor adjustor = (ShapeAdjustor)ArchiveCodec.itemAt(items, i);
				if (adjustor instanceof PathLink) {
					PathLink link = (PathLink)adjustor;
					NodeList linkValues = link.getNodes();
					int linkValueCount = ArchiveCodec.countItems((ArrayValue)linkValues);

					for (int j = 0; j < linkValueCount; ++j) {
						AdjustValue2 linkValue = (AdjustValue2)ArchiveCodec.itemAt(linkValues, j);
						ArchiveCodec.putItem(values, linkValue.id, linkValue);
					}
				}
			}
		} else {
			int adjustCount = ArchiveCodec.countItems((ArrayValue)adjustValues);

			for (int i = 0; i < adjustCount; ++i) {
				AdjustValue2 adjustValue = (AdjustValue2)ArchiveCodec.itemAt(adjustValues, i);
				ArchiveCodec.putItem(values, adjustValue.id, adjustValue);
			}
		}

		NodeList result = ConstraintSolver.evaluate(text, left, top, values, geometryCache);
		ArchiveCodec.releaseChildren(values);
		if (values != null) {
			values.release();
		}

		return result;
	}

	public boolean getCoordinates(int index, MutableDouble outX, MutableDouble outY) {
		double y = 0.0;
		boolean found = false;
		if (coordinates != null && index >= 0 && index < coordinates.count && coordinates.data != null
				&& (long)(index + 1) * 2 * (coordinates.elementSize == '\ufff0' ? 2 : 4) <= coordinates.data.length) {
			int rawX;
			int rawY;
			// 0xFFF0 marks 16-bit coordinates, otherwise each coordinate is a 32-bit little-endian value
			if (coordinates.elementSize == '\ufff0') {
				int offset = index * 2 * 2;
				// Little-endian, with the short cast sign-extending: bytes 0x30 0xF8 give 0xF830,
				// which is -2000.
				rawX = (short)((coordinates.data[offset] & 255) + ((coordinates.data[offset + 1] & 255) << 8));
				offset += 2;
				rawY = (short)((coordinates.data[offset] & 255) + ((coordinates.data[offset + 1] & 255) << 8));
			} else {
				int offset = index * 2 * 4;
				rawX = (coordinates.data[offset] & 255) + ((coordinates.data[offset + 1] & 255) << 8) + ((coordinates.data[offset + 2] & 255) << 16) + ((coordinates.data[offset + 3] & 255) << 24);
				offset += 4;
				rawY = (coordinates.data[offset] & 255) + ((coordinates.data[offset + 1] & 255) << 8) + ((coordinates.data[offset + 2] & 255) << 16) + ((coordinates.data[offset + 3] & 255) << 24);
			}
			// Normalizes against the coordinate space: rawX 5400 in 0..21600 gives 0.25. An empty
			// span yields 0 rather than dividing by zero.
			double x = coordRight != coordLeft ? ((double)rawX - coordLeft) / (coordRight - coordLeft) : 0.0;
			if (coordBottom != coordTop) {
				y = ((double)rawY - coordTop) / (coordBottom - coordTop);
			}
			// Either output may be null, and then only the other one is written.
			if (outX != null) {
				outX.setValue(x);
			}

			if (outY != null) {
				outY.setValue(y);
			}
			found = true;
		}

		return found;
	}

	public boolean getSegment(int index, ShapeTypes.PathPoint point, ShapeTypes.PathEntry entry, ByteBuf flags) {
		boolean found = false;
		// Each segment entry is two bytes: a type byte, then a flags byte.
		if (segmentTypes != null && index >= 0 && index < segmentTypes.count && segmentTypes.data != null
				&& (long)index * 2 + 2 <= segmentTypes.data.length) {
			point.getType();
			entry.getEscape();
			flags.getValue();
			int offset = index * 2 * 1;
			byte info = segmentTypes.data[offset];
			// The low three bits give the segment kind, and the bits above them give the escape:
			// type byte 11 gives segment code 3 and escape code 1.
			ShapeTypes.PathSegment segment = ShapeTypes.PathSegment.fromCode(info & 7);
			ShapeTypes.EscapeKind escape = ShapeTypes.EscapeKind.fromCode(info >> 3 & 255);
			byte extra = segmentTypes.data[offset + 1];
			found = true;
			if (point != null) {
				point.setType(segment);
			}

			if (entry != null) {
				entry.setEscape(escape);
			}

			if (flags != null) {
				flags.setValue(extra);
			}
		}

		return found;
	}

	@Override
	public void copyAttributes(DiagramShape2 source, int mask) {
		super.copyAttributes(source, mask);
		if (source instanceof FreeformShape) {
			FreeformShape other = (FreeformShape)source;
			// Bit 27 of the mask selects copying the geometry text, and bit 28 selects copying the
			// adjust values.
			if ((134217728 & mask) != 0) {
				setGeometry(other.getGeometry());
			}

			if ((268435456 & mask) != 0) {
				other.copyAdjustmentsTo(this);
			}
		}
	}

	@Override
	public boolean readFields(RecordReader reader, OwnedDirtyFlag flag) {
		// The read order must mirror validate exactly: the two strings, the adjust values, four
		// coordinate bounds, the shape kind, four length-prefixed records and the valid flag.
		boolean ok = super.readFields(reader, flag);
		CellHolder holder = new CellHolder();
		boolean geometryRead = ok && ArchiveCodec.readUnicodeString(reader, holder, 1);

		if (geometry != null) {
			geometry.release();
			geometry = null;
		}

		MutableString text = holder.detachAsText();
		// storeGeometry keeps its own duplicate and rebuilds geometryCache, so the detached text
		// is released here.
		storeGeometry(text);
		if (text != null) {
			text.release();
		}

		// The returned result reflects only the base fields and the two strings; later reads do
		// not change it.
		boolean result = geometryRead && ArchiveCodec.readUnicodeString(reader, holder, 1);

		sourceGeometry = holder.detachAsText();
		int adjustCount = ArchiveCodec.readLength(reader);
		// With a count of zero, adjustValues keeps its current value.
		if (adjustCount > 0) {
			adjustValues = ArchiveCodec.getDefaultState();

			for (int i = 0; i < adjustCount; ++i) {
				AdjustValue2 value = new AdjustValue2(0, 0.0);
				value.read(reader);
				ArchiveCodec.appendItem(adjustValues, value, false);
			}
		}

		// The bounds are read in the order left, right, top, bottom, matching validate.
		coordLeft = ArchiveCodec.countGroups(reader);
		coordRight = ArchiveCodec.countGroups(reader);
		coordTop = ArchiveCodec.countGroups(reader);
		coordBottom = ArchiveCodec.countGroups(reader);
		shapeKind = ShapeTypes.ShapeKind.fromCode(ArchiveCodec.readInt(reader));
		// Each record is a length followed by that many bytes. A zero length leaves the field as
		// it was.
		int length = ArchiveCodec.readLength(reader);
		byte[] bytes;
		ByteBuf offset;
		if (length > 0) {
			coordinates = new BinaryDataRecord();
			bytes = new byte[length];
			ArchiveCodec.readBytesRange(reader, bytes, 0, length, true);
			offset = new ByteBuf(0);
			coordinates.readFrom(bytes, offset);
		}

		length = ArchiveCodec.readLength(reader);
		if (length > 0) {
			segmentTypes = new BinaryDataRecord();
			bytes = new byte[length];
			ArchiveCodec.readBytesRange(reader, bytes, 0, length, true);
			offset = new ByteBuf(0);
			segmentTypes.readFrom(bytes, offset);
		}

		length = ArchiveCodec.readLength(reader);
		if (length > 0) {
			auxData1 = new BinaryDataRecord();
			bytes = new byte[length];
			ArchiveCodec.readBytesRange(reader, bytes, 0, length, true);
			offset = new ByteBuf(0);
			auxData1.readFrom(bytes, offset);
		}

		length = ArchiveCodec.readLength(reader);
		if (length > 0) {
			auxData2 = new BinaryDataRecord();
			bytes = new byte[length];
			ArchiveCodec.readBytesRange(reader, bytes, 0, length, true);
			offset = new ByteBuf(0);
			auxData2.readFrom(bytes, offset);
		}

		valid = ArchiveCodec.hasFlag(reader);
		if (holder != null) {
			holder.release();
		}

		return result;
	}

	@Override
	public boolean validate(BiffWriter writer, OwnedDirtyFlag flag) {
		// Each write runs only while every earlier one has succeeded, because && short-circuits.
		boolean ok = super.validate(writer, flag)
				&& ArchiveCodec.writeValue(writer, geometry)
				&& ArchiveCodec.writeValue(writer, sourceGeometry);
		int adjustCount = ArchiveCodec.countItems((ArrayValue)adjustValues);
		ok = ok && ArchiveCodec.writeIntBytes(writer, adjustCount);
		int count = ArchiveCodec.countItems((ArrayValue)adjustValues);

		for (int i = 0; i < count; ++i) {
			AdjustValue2 value = (AdjustValue2)ArchiveCodec.itemAt(adjustValues, i);
			ok = ok && value.write(writer);
		}

		ok = ok && ArchiveCodec.writeIntToStream(writer, coordLeft)
				&& ArchiveCodec.writeIntToStream(writer, coordRight)
				&& ArchiveCodec.writeIntToStream(writer, coordTop)
				&& ArchiveCodec.writeIntToStream(writer, coordBottom)
				&& ArchiveCodec.writeInt(writer, shapeKind.code());
		// A missing record is written as length 0 with no bytes, which readFields then skips.
		int length = coordinates != null ? coordinates.getSize2() : 0;
		ok = ok && ArchiveCodec.writeIntBytes(writer, length);
		if (length > 0) {
			byte[] bytes = new byte[length];
			ByteBuf offset = new ByteBuf(0);
			coordinates.writeTo(bytes, offset);
			ok = ok && ArchiveCodec.writeFully(writer, bytes, 0, length);
		}

		length = segmentTypes != null ? segmentTypes.getSize2() : 0;
		ok = ok && ArchiveCodec.writeIntBytes(writer, length);
		if (length > 0) {
			byte[] bytes = new byte[length];
			ByteBuf offset = new ByteBuf(0);
			segmentTypes.writeTo(bytes, offset);
			ok = ok && ArchiveCodec.writeFully(writer, bytes, 0, length);
		}

		length = auxData1 != null ? auxData1.getSize2() : 0;
		ok = ok && ArchiveCodec.writeIntBytes(writer, length);
		if (length > 0) {
			byte[] bytes = new byte[length];
			ByteBuf offset = new ByteBuf(0);
			auxData1.writeTo(bytes, offset);
			ok = ok && ArchiveCodec.writeFully(writer, bytes, 0, length);
		}

		length = auxData2 != null ? auxData2.getSize2() : 0;
		ok = ok && ArchiveCodec.writeIntBytes(writer, length);
		if (length > 0) {
			byte[] bytes = new byte[length];
			ByteBuf offset = new ByteBuf(0);
			auxData2.writeTo(bytes, offset);
			ok = ok && ArchiveCodec.writeFully(writer, bytes, 0, length);
		}

		ok = ok && ArchiveCodec.writeBool(writer, valid);
		return ok;
	}

	@Override
	public int computeSize() {
		// The 4 counts the adjust-value count prefix.
		int size = super.computeSize() + ArchiveCodec.getLengthOf(geometry) + ArchiveCodec.getLengthOf(sourceGeometry) + 4;
		int count = ArchiveCodec.countItems((ArrayValue)adjustValues);

		for (int i = 0; i < count; ++i) {
			AdjustValue2 value = (AdjustValue2)ArchiveCodec.itemAt(adjustValues, i);
			size += value.getSize2();
		}

		// Counts four coordinate bounds, the shape kind and the coordinates length prefix, at 4
		// bytes each.
		size += 4 + 4 + 4 + 4 + 4 + 4;
		if (coordinates != null) {
			size += coordinates.getSize2();
		}

		size += 4;
		if (segmentTypes != null) {
			size += segmentTypes.getSize2();
		}

		size += 4;
		if (auxData1 != null) {
			size += auxData1.getSize2();
		}

		size += 4;
		if (auxData2 != null) {
			size += auxData2.getSize2();
		}

		// One byte for the valid flag.
		++size;
		return size;
	}

	public void setAdjustValue(int id, double value) {
		ShapeHandler handler = getShapeHandler();
		if (handler != null) {
			handler.setRotation(this, id, value);
		}

		// storeAdjustValue only updates an id that already exists in the parsed list, so an
		// unknown id changes nothing.
		storeAdjustValue(id, value);
		notifyChanged();
	}

	public void resetAdjustments() {
		// Dropping the list makes the next ensureGeometry parse fresh defaults from geometry.
		ArchiveCodec.releaseChildren(adjustValues);
		if (adjustValues != null) {
			adjustValues.release();
			adjustValues = null;
		}

		invalidate();
	}

	public void computeCoordinates(int index, MutableDouble outX, MutableDouble outY) {
		ConstraintSolver.computeLinkValues(geometry, adjustValues, geometryCache, index, getWidth(), getHeight(), outX, outY);
	}

	public void setSourceGeometry(MutableString text) {
		// This is an identity check only, so passing the current instance is a no-op; an equal but
		// distinct string is still duplicated.
		if (sourceGeometry != text) {
			if (sourceGeometry != null) {
				sourceGeometry.release();
				sourceGeometry = null;
			}

			sourceGeometry = (MutableString) (text != null ? text.duplicate() : null);
		}
	}

	@Override
	public void setSegment(ShapeAdjustor adjustor) {
		// Keeps only the given adjustor among the PathLink items, then adds a PathLink for each
		// site it does not already cover. With items [A, B, C], where A and C are PathLinks and
		// the adjustor is C, A is removed and i steps back so that B and C are still visited.
		NodeList sites = getConnectors();
		if (sites != null && ArchiveCodec.itemCount((ArrayValue)sites) > 0) {
			int itemCount = ArchiveCodec.itemCount((ArrayValue)items);

			for (int i = 0; itemCount > i; ++i) {
				ShapeAdjustor existing = (ShapeAdjustor)ArchiveCodec.itemAt(items, i);
				if (existing instanceof PathLink && adjustor != existing) {
					ArchiveCodec.removeAt(items, i, true);
					--itemCount;
					--i;
				}
			}

			if (adjustor instanceof PathLink) {
				PathLink link = (PathLink)adjustor;
				NodeList linkValues = link.getNodes();
				int siteCount = ArchiveCodec.countItems((ArrayValue)sites);

				for (int i = 0; i < siteCount; ++i) {
					HandleSite site = (HandleSite)ArchiveCodec.itemAt(sites, i);
					// A site is covered when it has as many values as the link and every site
					// value id appears among the link's nodes.
					if (ArchiveCodec.itemCount((ArrayValue)site.values) == ArchiveCodec.itemCount((ArrayValue)linkValues)) {
						boolean allMatched = false;
						int siteValueCount = ArchiveCodec.itemCount((ArrayValue)site.values);
						int linkValueCount = ArchiveCodec.itemCount((ArrayValue)linkValues);

						for (int j = 0; j < siteValueCount; ++j) {
							AdjustValue2 siteValue = (AdjustValue2)ArchiveCodec.itemAt(site.values, j);
							allMatched = false;

							for (int k = 0; k < linkValueCount; ++k) {
								if (((AdjustValue2)ArchiveCodec.itemAt(linkValues, k)).id == siteValue.id) {
									allMatched = true;
									break;
								}
							}

							if (!allMatched) {
								break;
							}
						}

						// the site already represented by the kept link is not added again
						if (allMatched) {
							ArchiveCodec.removeItem(sites, site, true);
							break;
						}
					}
				}
			}

			// Each site left uncovered gets its own new PathLink.
			int remaining = ArchiveCodec.countItems((ArrayValue)sites);

			for (int i = 0; i < remaining; ++i) {
				HandleSite site = (HandleSite)ArchiveCodec.itemAt(sites, i);
				PathLink newLink = new PathLink(this, site);
				ArchiveCodec.appendItem(items, newLink, false);
			}
		}

		// The sites list from getConnectors belongs to this method and is released on every path.
		ArchiveCodec.releaseChildren(sites);
		if (sites != null) {
			sites.release();
		}
	}

	public void setCoordinates0(BinaryDataRecord record) {
		if (coordinates != null) {
			coordinates.release();
			coordinates = null;
		}

		// A duplicate is stored, so the caller keeps ownership of the record it passed in.
		coordinates = (BinaryDataRecord) (record != null ? record.duplicate() : null);
	}

	public void setCoordinates(BinaryDataRecord record) {
		// Unlike the other setters, this one stores the record before the handler is told.
		setCoordinates0(record);
		ShapeHandler handler = getShapeHandler();
		if (handler != null) {
			handler.setStyle(this, record);
		}

		notifyChanged();
	}

	/**
	 * The *0 setters change state only; the public versions also notify the handler and call
	 * notifyChanged.
	 */
	public void setShapeType0(ShapeTypes.ShapeKind kind) {
		shapeKind = kind;
	}

	public void setShapeType(ShapeTypes.ShapeKind kind) {
		setShapeType0(kind);
		ShapeHandler handler = getShapeHandler();
		if (handler != null) {
			handler.setShapeType(this, kind);
		}

		notifyChanged();
	}

	public void setGeometry(MutableString text) {
		ShapeHandler handler = getShapeHandler();
		if (handler != null) {
			handler.setGeometry(this, text);
		}

		storeGeometry(text);
		notifyChanged();
	}

	public void ensureGeometry() {
		// Parsed at most once: after storeGeometry changes the text, the old list stays until
		// resetAdjustments clears it.
		if (adjustValues == null && geometry != null) {
			adjustValues = ConstraintSolver.toPath(geometry);
		}
	}

	/**
	 * Writes into the target with storeAdjustValue, without notifying its handler;
	 * copyAdjustmentsTo uses setAdjustValue instead.
	 */
	public void copyAdjustmentValuesTo(FreeformShape target) {
		int count = ArchiveCodec.countItems((ArrayValue)adjustValues);

		for (int i = 0; i < count; ++i) {
			AdjustValue2 value = (AdjustValue2)ArchiveCodec.itemAt(adjustValues, i);
			target.storeAdjustValue(value.id, value.value);
		}
	}

	public void copyAdjustmentsTo(FreeformShape target) {
		int count = ArchiveCodec.countItems((ArrayValue)adjustValues);

		for (int i = 0; i < count; ++i) {
			AdjustValue2 value = (AdjustValue2)ArchiveCodec.itemAt(adjustValues, i);
			target.setAdjustValue(value.id, value.value);
		}
	}

	@Override
	public void copyOut(EngineObject target) {
		// The silent counterpart of copyInto, using store and *0 setters so that the target's
		// handler is not notified.
		FreeformShape copy = (FreeformShape)target;
		super.copyOut(copy);
		copy.storeGeometry(geometry);
		copy.sourceGeometry = (MutableString) (sourceGeometry == null ? null : sourceGeometry.duplicate());
		copy.setCoordinates0(coordinates);
		copyAdjustmentValuesTo(copy);
		copy.setGeometryText(geometry);
		copy.setShapeType0(shapeKind);
		copy.storeCoordinate(coordLeft, (char)320);
		copy.storeCoordinate(coordRight, (char)322);
		copy.storeCoordinate(coordTop, (char)321);
		copy.storeCoordinate(coordBottom, (char)323);
	}

	// 320..323 select left, top, right and bottom of the coordinate space
	public void storeCoordinate(int value, char which) {
		switch (which) {
			case 320 :
				coordLeft = value;
				break;
			case 321 :
				coordTop = value;
				break;
			case 322 :
				coordRight = value;
				break;
			case 323 :
				coordBottom = value;
				break;
			default :
				break;
		}
	}

	public void storeAdjustValue(int id, double value) {
		ensureGeometry();
		int count = ArchiveCodec.countItems((ArrayValue)adjustValues);

		for (int i = 0; i < count; ++i) {
			AdjustValue2 adjustValue = (AdjustValue2)ArchiveCodec.itemAt(adjustValues, i);
			if (adjustValue != null && adjustValue.id == id) {
				adjustValue.value = value;
				break;
			}
		}

		onGeometryChanged();
	}

	public void storeGeometry(MutableString text) {
		// Equal text is a no-op. Otherwise both the text and the solver handle are replaced, and
		// null text leaves both null.
		if (!ArchiveCodec.isEqualValue(geometry, text)) {
			if (geometry != null) {
				geometry.release();
				geometry = null;
			}

			geometry = (MutableString) (text == null ? null : text.duplicate());
			if (geometryCache != null) {
				geometryCache.release();
				geometryCache = null;
			}

			if (geometry != null) {
				geometryCache = ConstraintSolver.createHandle(text);
			}
		}
	}

	public void storeSegmentTypes(BinaryDataRecord record) {
		// This is an identity check; a different record is duplicated and the previous one
		// released.
		if (record != segmentTypes) {
			if (segmentTypes != null) {
				segmentTypes.release();
				segmentTypes = null;
			}

			segmentTypes = (BinaryDataRecord) (record != null ? record.duplicate() : null);
		}
	}
}
