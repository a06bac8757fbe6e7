/*
 * Holds one series point, made of a removed flag, a double value and two enum codes, and reads or
 * writes it as a fixed 13-byte little-endian record. The record is a flag byte, then an 8-byte
 * IEEE 754 double, then two 2-byte codes. read and write must handle the fields in the same order,
 * and getSize must equal their total.
 */
package com.valroro.o2.formula;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Single data point with value, horizontal alignment, and label position.
 */
public class SeriesPoint extends com.valroro.text.BaseValue {
	public boolean removed = false;
	public double value = 0.0;
	public TextEnums.TabStopType horizontalAlign =
			TextEnums.TabStopType._tst_left;
	public TextEnums.TabLeaderType labelPosition =
			TextEnums.TabLeaderType._tslt_none;
	public boolean extended = false;

	/**
	 * removed marks a deletion entry; NumericSeries2.addValue(double) creates points with it set.
	 */
	public SeriesPoint(boolean removed) {
		this.removed = removed;
		this.value = 0.0;
		this.horizontalAlign = TextEnums.TabStopType._tst_left;
		this.labelPosition = TextEnums.TabLeaderType._tslt_none;
	}
	public double getValue() {
		return this.value;
	}
	/**
	 * Constant 1 + 8 + 2 + 2 = 13 bytes; flags does not change the layout.
	 */
	public int getSize(OwnedDirtyFlag flags) {
		return 1 + 8 + 2 + 2;
	}
	public void setValue(double v) {
		this.value = v;
	}
	public void setLabelPosition(TextEnums.TabLeaderType lp) {
		this.labelPosition = lp;
	}
	public void setHorizontalAlign(TextEnums.TabStopType ha) {
		this.horizontalAlign = ha;
	}
	/**
	 * Copies the four fields that read and write handle.
	 */
	public void copyTo(SeriesPoint dst) {
		dst.removed = this.removed;
		dst.value = this.value;
		dst.horizontalAlign = this.horizontalAlign;
		dst.labelPosition = this.labelPosition;
	}
	/**
	 * Moves state forward after each field, so state must start at the record's first byte; any
	 * nonzero flag byte reads as removed.
	 */
	public void read(byte[] buf, com.valroro.text.ByteBuf state, OwnedDirtyFlag flags) {
		this.removed = buf[state.getPosition()] != 0;
		if (state != null) {
			state.setPosition(state.getPosition() + 1);
		}
		this.value = ByteBuffer.wrap(buf, state.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
		if (state != null) {
			state.setPosition(state.getPosition() + 8);
		}
		char raw0 = (char) ((buf[state.getPosition()] & 0xFF)
				+ ((buf[state.getPosition() + 1] & 0xFF) << 8));
		this.horizontalAlign =
				TextEnums.TabStopType.fromCode(raw0);
		if (state != null) {
			state.setPosition(state.getPosition() + 2);
		}
		char raw1 = (char) ((buf[state.getPosition()] & 0xFF)
				+ ((buf[state.getPosition() + 1] & 0xFF) << 8));
		this.labelPosition =
				TextEnums.TabLeaderType.fromCode(raw1);
		if (state != null) {
			state.setPosition(state.getPosition() + 2);
		}
	}
	public TextEnums.TabStopType getHorizontalAlign() {
		return this.horizontalAlign;
	}
	/**
	 * Writes the removed flag as 1 or 0, then the other fields in the same order that read
	 * expects.
	 */
	public void write(byte[] buf, com.valroro.text.ByteBuf state, OwnedDirtyFlag flags) {
		buf[state.getPosition()] = (byte)(this.removed ? 1 : 0);
		if (state != null) {
			state.setPosition(state.getPosition() + 1);
		}
		ByteBuffer.wrap(buf, state.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(this.value);
		if (state != null) {
			state.setPosition(state.getPosition() + 8);
		}
		char raw0 = (char) this.horizontalAlign.getCode();
		buf[state.getPosition()] = (byte)(((short)(raw0)) & 0xFF);
		buf[state.getPosition() + 1] = (byte)((((short)(raw0)) & 0xFF00) >>>
				8);
		if (state != null) {
			state.setPosition(state.getPosition() + 2);
		}
		char raw1 = (char) this.labelPosition.getCode();
		// pack 16-bit LE
		buf[state.getPosition()] = (byte)(((short)(raw1)) & 0xFF);
		buf[state.getPosition() + 1] = (byte)((((short)(raw1)) & 0xFF00) >>>
				8);
		if (state != null) {
			state.setPosition(state.getPosition() + 2);
		}
	}
	/**
	 * True only when all four serialized fields are equal; value is compared with ==, so a NaN
	 * value never matches, even itself.
	 */
	public boolean sameAs(SeriesPoint o) {
		boolean equal = true;
		if (this.removed != o.removed) {
			equal = false;
		}
		if (equal && (this.value != o.value)) {
			equal = false;
		}
		if (equal && (this.horizontalAlign != o.horizontalAlign)) {
			equal = false;
		}
		if (equal && (this.labelPosition != o.labelPosition)) {
			equal = false;
		}
		return equal;
	}
	public TextEnums.TabLeaderType getLabelPosition() {
		return this.labelPosition;
	}
	/**
	 * Returns a new point with the same removed flag, value, alignment and label position.
	 */
	public SeriesPoint copy() {
		SeriesPoint result = new SeriesPoint(this.removed);
		this.copyTo(result);
		return result;
	}
	@Override
	public void release() {
	}
}
