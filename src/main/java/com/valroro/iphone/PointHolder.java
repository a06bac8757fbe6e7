/*
 * A mutable box for one OffsetPoint, letting a callee replace the caller's point.
 */
package com.valroro.iphone;

public class PointHolder {
	private OffsetPoint target;
	
	public PointHolder(OffsetPoint value) {
		target = value;
	}
	
	public final OffsetPoint get() {
		return target;
	}

	public final void set(OffsetPoint value) {
		target = value;
	}

}
