/*
 * Holds the frame settings of a paragraph, each with a default, and turns them to and from a fixed
 * 68-byte little-endian record. The setters and copyFrame work on the public fields directly.
 * writeTo and readFrom start at the ByteBuf's position and move it past what they touch, so the
 * caller must supply an array with getSerializedSize bytes free from that position. The record
 * holds the flag byte, then seven enum ordinals, then the line count, then seven doubles.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

/**
 * The text frame of a paragraph (w:framePr): its size and height rule, its anchors, positions
 * and alignments, the space kept around it, the wrap, and the drop cap with its line count.
 * Lengths are in inches. Serialized by writeTo and readFrom in the order of the fields, which
 * getSerializedSize must match.
 */
public class FrameInfo extends BaseValue {
	public boolean anchorLock = false;
	/**
	 * Every enum field is stored as one byte of its ordinal, so each enum must keep its constant
	 * order and fewer than 256 constants, or saved data reads back as a different constant.
	 */
	public LayoutEnums.DropCapType dropCap = LayoutEnums.DropCapType._ddct_none;
	/**
	 * Stored as four little-endian bytes between the enum bytes and the doubles.
	 */
	public int lines = 0;
	public double dropWidth = 0.0;
	public double width = 0.0;
	public double height = 0.0;
	public LayoutEnums.HeightRule heightRule = LayoutEnums.HeightRule._dhrt_auto;
	public LayoutEnums.HorzPositionRelativeTo horizontalAnchor = LayoutEnums.HorzPositionRelativeTo._dtp_horz_position_column;
	public LayoutEnums.VertPositionRelativeTo verticalAnchor = LayoutEnums.VertPositionRelativeTo._dtp_vert_position_margin;
	public double horizontalSpace = 0.0;
	public double verticalSpace = 0.0;
	public LayoutEnums.WrapType wrap = LayoutEnums.WrapType._dwt_auto;
	public double xPosition = 0.0;
	public LayoutEnums.HorzPositionAlign xAlignment = LayoutEnums.HorzPositionAlign._dtp_horz_position_none;
	public double yPosition = 0.0;
	public LayoutEnums.VertPositionAlign yAlignment = LayoutEnums.VertPositionAlign._dtp_vert_position_none;

	public FrameInfo() {
	}

	public void setAnchorLock(boolean value) {
		this.anchorLock = value;
	}

	public void setDropCap(LayoutEnums.DropCapType value) {
		this.dropCap = value;
	}

	public void setLines(int value) {
		this.lines = value;
	}

	public void setDropWidth(double value) {
		this.dropWidth = value;
	}

	public void setWidth(double value) {
		this.width = value;
	}

	public void setHeight(double value) {
		this.height = value;
	}

	public void setHeightRule(LayoutEnums.HeightRule value) {
		this.heightRule = value;
	}

	public void setHorizontalAnchor(LayoutEnums.HorzPositionRelativeTo value) {
		this.horizontalAnchor = value;
	}

	public void setVerticalAnchor(LayoutEnums.VertPositionRelativeTo value) {
		this.verticalAnchor = value;
	}

	public void setHorizontalSpace(double value) {
		this.horizontalSpace = value;
	}

	public void setVerticalSpace(double value) {
		this.verticalSpace = value;
	}

	public void setWrap(LayoutEnums.WrapType value) {
		this.wrap = value;
	}

	public void setXPosition(double value) {
		this.xPosition = value;
	}

	public void setXAlignment(LayoutEnums.HorzPositionAlign value) {
		this.xAlignment = value;
	}

	public void setYPosition(double value) {
		this.yPosition = value;
	}

	public void setYAlignment(LayoutEnums.VertPositionAlign value) {
		this.yAlignment = value;
	}

	/**
	 * Starts from a default instance and assigns all sixteen fields, so a field added to the class
	 * must also be copied here.
	 */
	public FrameInfo copyFrame() {
		FrameInfo copy = new FrameInfo();
		copy.anchorLock = this.anchorLock;
		copy.dropCap = this.dropCap;
		copy.lines = this.lines;
		copy.dropWidth = this.dropWidth;
		copy.width = this.width;
		copy.height = this.height;
		copy.heightRule = this.heightRule;
		copy.horizontalAnchor = this.horizontalAnchor;
		copy.verticalAnchor = this.verticalAnchor;
		copy.horizontalSpace = this.horizontalSpace;
		copy.verticalSpace = this.verticalSpace;
		copy.wrap = this.wrap;
		copy.xPosition = this.xPosition;
		copy.xAlignment = this.xAlignment;
		copy.yPosition = this.yPosition;
		copy.yAlignment = this.yAlignment;
		return copy;
	}

	/** One flag byte, seven enum bytes, the line count in 4 bytes and seven doubles of 8 bytes. */
	public int getSerializedSize() {
		// Adds up to 68 bytes: 1 + 7 + 4 + 56.
		return 1 + 7 + 4 + 7 * 8;
	}

	/**
	 * Byte i receives bits 8i to 8i+7, lowest byte first; 0x0102 becomes 02 01 00 00 00 00 00 00.
	 * The position moves only after the loop, so every index is relative to the start.
	 */
	private static void writeLong(byte[] data, ByteBuf buf, long value) {
		for (int i = 0; i < 8; i++) {
			data[buf.getPosition() + i] = (byte) (value >>> (8 * i));
		}
		buf.setPosition(buf.getPosition() + 8);
	}

	private static long readLong(byte[] data, ByteBuf buf) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			// The 0xFFL mask stops a negative byte from sign-extending; byte 0x80 adds 0x80
			// instead of setting all the high bits.
			value |= (0xFFL & data[buf.getPosition() + i]) << (8 * i);
		}
		buf.setPosition(buf.getPosition() + 8);
		return value;
	}

	private static void writeByte(byte[] data, ByteBuf buf, int value) {
		data[buf.getPosition()] = (byte) value;
		buf.setPosition(buf.getPosition() + 1);
	}

	private static int readByte(byte[] data, ByteBuf buf) {
		// Masking gives 0..255, so the ordinal lookups in readFrom never get a negative index.
		int value = 0xFF & data[buf.getPosition()];
		buf.setPosition(buf.getPosition() + 1);
		return value;
	}

	public void writeTo(byte[] data, ByteBuf buf, BaseValue context) {
		// Little-endian throughout; readFrom follows the same order.
		writeByte(data, buf, this.anchorLock ? 1 : 0);
		// The cast in writeByte keeps only the low 8 bits of the ordinal.
		writeByte(data, buf, this.dropCap.ordinal());
		writeByte(data, buf, this.heightRule.ordinal());
		writeByte(data, buf, this.horizontalAnchor.ordinal());
		writeByte(data, buf, this.verticalAnchor.ordinal());
		writeByte(data, buf, this.wrap.ordinal());
		writeByte(data, buf, this.xAlignment.ordinal());
		writeByte(data, buf, this.yAlignment.ordinal());
		// The unsigned shift writes the low byte first: 3 becomes 03 00 00 00 and -1 becomes FF FF
		// FF FF.
		for (int i = 0; i < 4; i++) {
			writeByte(data, buf, this.lines >>> (8 * i));
		}
		// doubleToLongBits keeps the exact bits of each length, so a value reads back unchanged;
		// any NaN is written as the one canonical NaN.
		writeLong(data, buf, Double.doubleToLongBits(this.dropWidth));
		writeLong(data, buf, Double.doubleToLongBits(this.width));
		writeLong(data, buf, Double.doubleToLongBits(this.height));
		writeLong(data, buf, Double.doubleToLongBits(this.horizontalSpace));
		writeLong(data, buf, Double.doubleToLongBits(this.verticalSpace));
		writeLong(data, buf, Double.doubleToLongBits(this.xPosition));
		writeLong(data, buf, Double.doubleToLongBits(this.yPosition));
	}

	public void readFrom(byte[] data, ByteBuf buf, BaseValue context) {
		this.anchorLock = readByte(data, buf) != 0;
		// values()[b] throws ArrayIndexOutOfBoundsException when a stored byte is not below the
		// constant count.
		this.dropCap = LayoutEnums.DropCapType.values()[readByte(data, buf)];
		this.heightRule = LayoutEnums.HeightRule.values()[readByte(data, buf)];
		this.horizontalAnchor = LayoutEnums.HorzPositionRelativeTo.values()[readByte(data, buf)];
		this.verticalAnchor = LayoutEnums.VertPositionRelativeTo.values()[readByte(data, buf)];
		this.wrap = LayoutEnums.WrapType.values()[readByte(data, buf)];
		this.xAlignment = LayoutEnums.HorzPositionAlign.values()[readByte(data, buf)];
		this.yAlignment = LayoutEnums.VertPositionAlign.values()[readByte(data, buf)];
		int count = 0;
		for (int i = 0; i < 4; i++) {
			// The fourth byte, shifted by 24, fills the sign bit, so FF FF FF FF reads back as -1.
			count |= readByte(data, buf) << (8 * i);
		}
		this.lines = count;
		// The doubles must be read in the same order writeTo wrote them, or each would land in
		// another field.
		this.dropWidth = Double.longBitsToDouble(readLong(data, buf));
		this.width = Double.longBitsToDouble(readLong(data, buf));
		this.height = Double.longBitsToDouble(readLong(data, buf));
		this.horizontalSpace = Double.longBitsToDouble(readLong(data, buf));
		this.verticalSpace = Double.longBitsToDouble(readLong(data, buf));
		this.xPosition = Double.longBitsToDouble(readLong(data, buf));
		this.yPosition = Double.longBitsToDouble(readLong(data, buf));
	}
}
