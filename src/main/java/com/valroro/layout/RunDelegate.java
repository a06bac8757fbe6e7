package com.valroro.layout;

/**
 * Supplies the metrics of a run in place of its font: ascent and descent are kept as the run's
 * left and right edges, the width as its advance.
 */
public abstract class RunDelegate {

	public abstract float getAscent();

	public abstract float getDescent();

	public abstract float getWidth();

	public boolean isDrawn() {
		return true;
	}

	public float getLeftEdge() {
		return getAscent();
	}

	public float getRightEdge() {
		return getDescent();
	}

	public float getAdvance() {
		return getWidth();
	}

	public boolean isEmpty() {
		return !isDrawn();
	}

	public boolean isBreakable() {
		return true;
	}

	public boolean hasText() {
		return getText() != null;
	}

	public String getText() {
		return null;
	}
}
