/*
 * Keeps PathPoint entries inside an Escher record: addPoint appends a point built from type, x, y
 * and flag, readContent reads the base content then four points, and writeContent writes the base
 * content then every point in list order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.NodeList;

class PathPointList extends EscherRecord {

	public NodeList points;

	public PathPointList() {
		points = null;
		points = ArchiveCodec.getDefaultState();
	}

	public @Override int getContentSize() {
		// Size is the base content size plus the point count times PathPoint.byteSize().
		return super.getContentSize() + (ArchiveCodec.sizeOf(points) * PathPoint.byteSize());
	}

	public void addPoint(byte type, byte x, byte y, boolean flagged) {
		PathPoint point = new PathPoint();
		point.type = type;
		point.x = x;
		point.y = y;
		point.flagged = flagged;
		ArchiveCodec.appendItem(points, point, false);
	}

	public @Override boolean readContent(ByteArrayReader reader) {
		boolean result = super.readContent(reader);
		for (int i = 0; i < 4; i++) {
			PathPoint point = new PathPoint();
			ArchiveCodec.appendItem(points, point, false);
			// All four points are appended even after a failure, but once result is false the &&
			// skips reading further points from the stream.
			if (result && point.read(reader)) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	public @Override boolean writeContent(BufferWriter writer) {
		boolean result = super.writeContent(writer);
		int count = ArchiveCodec.countItems(points);
		for (int i = 0; i < count; i++) {
			PathPoint point = (PathPoint) ArchiveCodec.itemAt2(points, i);
			result = result && point.write(writer);
		}
		return result;
	}

	public @Override void dispose() {
		ArchiveCodec.releaseChildren(points);
		if (points != null) {
			points.release();
			points = null;
		}
	}
}
