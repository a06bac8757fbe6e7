package com.valroro.o2.formula;

public class ToggleNode extends ChartNode {
	public boolean enabled = false;
	/**
	 * The grow/shrink scale as the PPT reader hands it over: the factors (1.5 for 150 %) by which
	 * the shape grows, then the two further pairs of the scale behavior, and the zoom-contents
	 * flag. Factors that are not given stay 0.
	 */
	public float scaleX = 0;
	public float scaleY = 0;
	public float scaleZ = 0;
	public float originX = 0;
	public float originY = 0;
	public float originZ = 0;
	public boolean easing = false;

	public ToggleNode(AnimationEffect effect) {
		super(effect);
		enabled = false;
	}

	/**
	 * Only stores the flag. Nothing in this class reacts to the change.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public void setScaleZ(float scaleZ) {
		this.scaleZ = scaleZ;
	}

	public void setOriginX(float originX) {
		this.originX = originX;
	}

	public void setOriginY(float originY) {
		this.originY = originY;
	}

	public void setOriginZ(float originZ) {
		this.originZ = originZ;
	}

	public void setEasing(boolean easing) {
		this.easing = easing;
	}

	/**
	 * The amount the view animates by: the horizontal grow factor.
	 */
	public double getAmount() {
		return scaleX;
	}

	@Override
	public void onRelease() {
	}
}
