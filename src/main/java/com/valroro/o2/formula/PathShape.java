package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * A freeform shape drawn from a path: the path built for it is kept, so a line end can find the
 * direction of its first or last segment (LinePointsShape.computeAngle).
 */
public class PathShape extends FreeformShape {
	/** The path last built for this shape; null until one is set. */
	public PathBuilder path = null;

	public PathShape(BaseValue rawOwner, MutableString text) {
		super(rawOwner, text);
	}

	public PathBuilder getPath() {
		return path;
	}

	public void setPath(PathBuilder path) {
		this.path = path;
	}
}
