package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.o2.formula.Geometry.Transform;
import com.valroro.text.BaseValue;

public class ScaledItem extends ItemBase {
	public Transform transform = null;
	public double scale = 0.0;
	public double offsetX = 0.0;
	public double offsetY = 0.0;

	public ScaledItem(BaseValue owner) {
		super(owner);
		this.transform = null;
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

	/**
	 * Keeps its own reference through copy(). The same instance is a no-op, and null clears the
	 * transform.
	 */
	public void setTransform(Transform value) {
		if (value == this.transform) return;
		if (value != this.transform) {
			if (this.transform != null) {
				this.transform.release();
				this.transform = null;
			}
			Transform t = value != null ? (Transform) value.copy() : null;
			this.transform = t;
		}
	}

	public Transform getTransform() {
		// Created on first access, so this never returns null.
		if (this.transform == null) {
			this.transform = new Transform();
		}
		Transform result = this.transform;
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
		if (this.transform != null) {
			this.transform.release();
			this.transform = null;
		}
	}
}
