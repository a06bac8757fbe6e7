package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

public class ScaledItem extends ItemBase {
	public ColorValue color = null;
	public double scale = 0.0;
	public double offsetX = 0.0;
	public double offsetY = 0.0;

	public ScaledItem(BaseValue owner) {
		super(owner);
		this.color = null;
		this.scale = 0.0;
		this.offsetX = 0.0;
		this.offsetY = 0.0;
	}

	@Override
	public boolean readFields(RecordReader reader, OwnedDirtyFlag dirty) {
		return true;
	}

	@Override
	public boolean validate(BiffWriter writer, OwnedDirtyFlag dirty) {
		return true;
	}

	@Override
	public int getType() {
		return 0;
	}

	public double getScale() {
		double result = this.scale;
		return result;
	}

	/** The effect's radius in points, which the readers store as the scale (the rad attribute). */
	public double getRadius() {
		return this.scale;
	}

	/**
	 * The effect's colour (the glow colour). Keeps its own copy. The same instance is a no-op, and
	 * null clears the colour.
	 */
	public void setColor(ColorValue value) {
		if (value == this.color) return;
		if (value != this.color) {
			if (this.color != null) {
				this.color.release();
				this.color = null;
			}
			ColorValue t = value != null ? value.duplicate() : null;
			this.color = t;
		}
	}

	public ColorValue getColor() {
		// Created on first access, so this never returns null.
		if (this.color == null) {
			this.color = new ColorValue();
		}
		ColorValue result = this.color;
		return result;
	}

	public void setScale(double value) {
		this.scale = value;
	}

	public void setOffsetX(double value) {
		this.offsetX = value;
	}

	public void setOffsetY(double value) {
		this.offsetY = value;
	}

	@Override
	public void dispose() {
		if (this.color != null) {
			this.color.release();
			this.color = null;
		}
	}
}
