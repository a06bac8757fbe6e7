package com.valroro.o2.formula;

import com.valroro.o2.formula.datetime.CellBorder;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

public class CellBorders extends BaseValue {
	protected CellBorder leftBorder;

	protected CellBorder rightBorder;

	protected BorderEnums.ValueKind style;

	public CellBorders() {
		this.leftBorder = null;
		this.rightBorder = null;
		this.style = BorderEnums.ValueKind._dspt_clear;
	}

	/**
	 * flag goes to the left border and isDefined to the right one; both borders are always
	 * created.
	 */
	public CellBorders(
		int width,
		int width2,
		boolean flag,
		boolean isDefined,
		BorderEnums.ValueKind style) {
		{
			CellBorder bdx = new CellBorder();
			bdx.setWidth(width);
			bdx.setFlag(flag);
			this.leftBorder = bdx;
		}
		{
			CellBorder bdx = new CellBorder();
			bdx.setWidth(width2);
			bdx.setFlag(isDefined);
			this.rightBorder = bdx;
		}
		this.style = style;
	}

	public CellBorder getLeftBorder() {
		return this.leftBorder;
	}

	/**
	 * Copies into other, not from it; both borders must be non-null here because each is copied.
	 */
	public void copyFrom(CellBorders other) {
		other.setLeftBorder(this.getLeftBorder().copy());
		other.setRightBorder(this.getRightBorder().copy());
		other.setStyle(this.getStyle());
	}

	/**
	 * Layout is a left presence byte, a right presence byte, the left border if present, the right
	 * border if present, then one style byte; this order must match writeTo.
	 */
	public void readFrom(byte[] data, ByteBuf obj, OwnedDirtyFlag context) {
		boolean flag1 = data[obj.getPosition()] != 0;
		if (obj != null)
			obj.setPosition(obj.getPosition() + 1);
		boolean flag2 = data[obj.getPosition()] != 0;
		if (obj != null)
			obj.setPosition(obj.getPosition() + 1);
		CellBorder border1 = this.getLeftBorder();
		if (flag1) {
			// An existing border object is reused and overwritten in place; a zero presence byte
			// drops it instead.
			if (border1 == null) {
				border1 = new CellBorder();
				this.setLeftBorder(border1);
			}
			border1.readFrom(data, obj);
		} else
			this.clearLeftBorder();
		CellBorder border2 = this.getRightBorder();
		if (flag2) {
			if (border2 == null) {
				border2 = new CellBorder();
				this.setRightBorder(border2);
			}
			border2.readFrom(data, obj);
		} else
			this.clearRightBorder();
		this.setStyle(BorderEnums.ValueKind.fromByte(data[obj.getPosition()]));
		if (obj != null)
			obj.setPosition(obj.getPosition() + 1);
	}

	public void clearLeftBorder() {
		this.leftBorder = null;
	}

	public void setRightBorder(CellBorder rightBorder) {
		this.rightBorder = rightBorder;
	}

	public void writeTo(byte[] data, ByteBuf obj, OwnedDirtyFlag context) {
		CellBorder border1 = this.getLeftBorder();
		CellBorder border2 = this.getRightBorder();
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
	}

	public CellBorder getRightBorder() {
		return this.rightBorder;
	}

	public void clearRightBorder() {
		this.rightBorder = null;
	}

	public BorderEnums.ValueKind getStyle() {
		return this.style;
	}

	/**
	 * Relies on copyFrom writing into its argument.
	 */
	public CellBorders clone() {
		CellBorders res = new CellBorders();
		this.copyFrom(res);
		return res;
	}

	/**
	 * Two presence bytes, each present border's own size, then one style byte; with no borders the
	 * size is 3.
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

	public void setStyle(BorderEnums.ValueKind style) {
		this.style = style;
	}

	public void setLeftBorder(CellBorder leftBorder) {
		this.leftBorder = leftBorder;
	}

	@Override
	public void dispose() {
		this.clearLeftBorder();
		this.clearRightBorder();
	}
}
