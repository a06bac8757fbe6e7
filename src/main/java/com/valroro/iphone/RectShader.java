/*
 * A Shader subclass that only carries a GradientFill and the rectangle it applies to, both fixed
 * at construction, for code that reads them back through the getters.
 */
package com.valroro.iphone;

import android.graphics.Shader;

import com.valroro.o2.formula.GradientFill;

public class RectShader extends Shader {
	private final GradientFill source;
	private final ExtRectF bounds;

	public RectShader(GradientFill source, ExtRectF bounds) {
		super();

		this.source = source;
		this.bounds = bounds;
	}

	public GradientFill getSource() {
		return source;
	}

	public ExtRectF getBounds() {
		return bounds;
	}
}
