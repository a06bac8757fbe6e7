package com.valroro.o2.formula;

public class ToggleNode extends ChartNode {
	public boolean enabled = false;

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

	@Override
	public void onRelease() {
	}
}
