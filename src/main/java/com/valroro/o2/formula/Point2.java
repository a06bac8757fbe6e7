/*
 * Holds an x and y double, read and written as two consecutive doubles with x first. getByteSize
 * reports the 16 bytes that takes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/**
 2D point, represented by two double-precision values, one along either axis.
 */
public class Point2 extends BaseValue {
	public Point2() {
		this.x = this.y = 0.0;
	}

	public double getX() {
		return x;
	}
	/**
	 * Forwards to storePosition, which assigns both coordinates with no other effect.
	 */
	public void setPosition(double d, double d2) {
		this.storePosition(d, d2);
	}
	/**
	 * Overwrites both coordinates of target, which must not be null.
	 */
	public void copyTo(Point2 target) {
		target.x = this.x;
		target.y = this.y;
	}
	/**
	 * Returns true in every case. The flag argument is not consulted.
	 */
	public boolean readFields(RecordReader reader, OwnedDirtyFlag flag) {
		this.x = ArchiveCodec.readDouble(reader);
		this.y = ArchiveCodec.readDouble(reader);
		return true;
	}
	/**
	 * Writing stops at the first failed double, so x is always written before y.
	 */
	public boolean validate(BiffWriter writer, OwnedDirtyFlag flag) {
		if (ArchiveCodec.writeDouble(writer, this.x) && ArchiveCodec.writeDouble(writer, this.y)) {
			return true;
		} else {
			return false;
		}
	}

	public double getY() {
		return y;
	}
	public void storePosition(double d, double d2) {
		this.x = d;
		this.y = d2;
	}
	/**
	 * 8 bytes per double, two doubles: 16.
	 */
	public int getByteSize() {
		int i = 8;
		i += 8;
		return i;

	}

	public double x = 0.0;
	public double y = 0.0;

	@Override
	public void dispose() {

	}
}
