/*
 * Stores two optional ColorValue borders (left and right) plus a style, and reads and writes them
 * as a binary record. The record holds two presence bytes (left, then right), then the record of
 * each border that is present, then one style byte. readFrom and writeTo follow this same order,
 * and getRecordSize adds up the same parts. copyTo, copyBorders and clone build deep copies
 * through duplicate.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

public class CellBorders extends BaseValue {
	protected ColorValue leftBorder;

	protected ColorValue rightBorder;

	protected AnimationTypes.ValueKind style;

	public CellBorders() {
		this.leftBorder = null;
		this.rightBorder = null;
		this.style = AnimationTypes.ValueKind._dspt_clear;
	}

	/**
	 * Always creates both borders: width and flag go to the left one, width2 and isDefined to the
	 * right. The no-argument constructor instead leaves both borders null.
	 */
	public CellBorders(
		int width,
		int width2,
		boolean flag,
		boolean isDefined,
		AnimationTypes.ValueKind style) {
		{
			ColorValue bdx = new ColorValue();
			bdx.setColor(width);
			bdx.setAuto(flag);
			this.leftBorder = bdx;
		}
		{
			ColorValue bdx = new ColorValue();
			bdx.setColor(width2);
			bdx.setAuto(isDefined);
			this.rightBorder = bdx;
		}
		this.style = style;
	}

	public ColorValue getLeftBorder() {
		return this.leftBorder;
	}

	/**
	 * Copies into other, not from it; a null border is copied as null.
	 */
	public void copyTo(CellBorders other) {
		other.setLeftBorder(this.getLeftBorder() != null ? this.getLeftBorder().duplicate() : null);
		other.setRightBorder(this.getRightBorder() != null ? this.getRightBorder().duplicate() : null);
		other.setStyle(this.getStyle());
	}

	/** A new CellBorders holding copies of both borders and the style (see copyTo). */
	public CellBorders copyBorders() {
		CellBorders copy = new CellBorders();
		copyTo(copy);
		return copy;
	}

	/**
	 * Reads both presence bytes before any border data. A border that is already set is reused and
	 * overwritten in place, and a missing one is created first. A zero flag clears that side to
	 * null. Each byte read moves obj's position forward by one.
	 */
	public void readFrom(byte[] data, ByteBuf obj, OwnedDirtyFlag context) {
		boolean flag1 = data[obj.getPosition()] != 0;
		if (obj != null)
			obj.setPosition(obj.getPosition() + 1);
		boolean flag2 = data[obj.getPosition()] != 0;
		if (obj != null)
			obj.setPosition(obj.getPosition() + 1);
		ColorValue border1 = this.getLeftBorder();
		if (flag1) {
			if (border1 == null) {
				border1 = new ColorValue();
				this.setLeftBorder(border1);
			}
			border1.readFrom(data, obj);
		} else
			this.clearLeftBorder();
		ColorValue border2 = this.getRightBorder();
		if (flag2) {
			if (border2 == null) {
				border2 = new ColorValue();
				this.setRightBorder(border2);
			}
			border2.readFrom(data, obj);
		} else
			this.clearRightBorder();
		// The style byte follows both border records, matching the order in writeTo.
		this.setStyle(AnimationTypes.ValueKind.fromByte(data[obj.getPosition()]));
		if (obj != null)
			obj.setPosition(obj.getPosition() + 1);
	}

	public void clearLeftBorder() {
		this.leftBorder = null;
	}

	public void setRightBorder(ColorValue rightBorder) {
		this.rightBorder = rightBorder;
	}

	/**
	 * data must have room for getRecordSize bytes from obj's current position. Absent borders
	 * write only their zero presence byte.
	 */
	public void writeTo(byte[] data, ByteBuf obj, OwnedDirtyFlag context) {
		ColorValue border1 = this.getLeftBorder();
		ColorValue border2 = this.getRightBorder();
		data[obj.getPosition()] = (byte) (border1 != null ? 1 : 0);
		if (obj != null)
			obj.setPosition(obj.getPosition() + 1);
		data[obj.getPosition()] = (byte) (border2 != null ? 1 : 0);
		if (obj != null)
			obj.setPosition(obj.getPosition() + 1);
		if (border1 != null)
			border1.writeTo(data, obj);
		if (border2 != null)
			border2.writeTo(data, obj);
		data[obj.getPosition()] = (byte) this.getStyle().getCode();
		if (obj != null)
			obj.setPosition(obj.getPosition() + 1);
	}

	public ColorValue getRightBorder() {
		return this.rightBorder;
	}

	public void clearRightBorder() {
		this.rightBorder = null;
	}

	public AnimationTypes.ValueKind getStyle() {
		return this.style;
	}

	/**
	 * Relies on copyTo writing into its argument.
	 */
	public CellBorders clone() {
		CellBorders res = new CellBorders();
		this.copyTo(res);
		return res;
	}

	/**
	 * The 2 counts the presence bytes and the final 1 counts the style byte. With both borders
	 * null the size is 2 + 1 = 3. Each border that is present adds its own getRecordSize.
	 */
	public int getRecordSize() {
		int tempInt = 2;
		if (this.getLeftBorder() != null)
			tempInt += this.getLeftBorder().getRecordSize();
		if (this.getRightBorder() != null)
			tempInt += this.getRightBorder().getRecordSize();
		tempInt += 1;
		return tempInt;
	}

	public void setStyle(AnimationTypes.ValueKind style) {
		this.style = style;
	}

	public void setLeftBorder(ColorValue leftBorder) {
		this.leftBorder = leftBorder;
	}

	/**
	 * Only drops the references; the ColorValue objects are not freed here.
	 */
	@Override
	public void dispose() {
		this.clearLeftBorder();
		this.clearRightBorder();
	}
}
