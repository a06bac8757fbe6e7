package com.valroro.o2.formula;

import com.valroro.datetime.Constants.ArrowType;

/** Holds an arrow head type that a reader may replace (see ShapeWrapper.readStartArrow). */
public class ArrowSpec {
	private ArrowType type;

	public ArrowSpec(ArrowType type) {
		this.type = type;
	}

	public ArrowType get() {
		return type;
	}

	public void set(ArrowType type) {
		this.type = type;
	}
}
