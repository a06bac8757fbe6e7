package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

/**
 * Base of the drawing writers, the drawing counterpart of TextRendererBase: a PlaceholderNode2
 * that the drawing records reach as a ShapeContainer. handle is passed on to readValue, which the
 * writers override and call back here; colours, text margins and adjustments are theirs to apply.
 */
abstract class ShapeWriterBase extends PlaceholderNode2 {

	/** The shape handler the writer reports to. */
	public ShapeHandler visitor;

	public ShapeWriterBase(ShapeHandler visitor) {
		this.visitor = visitor;
	}

	public abstract int packColor(PackedColor color);

	public abstract void applyMargin(MarginItem margin, MutableString name);

	public abstract void applyAdjustment(DiagramShape2 shape, int adjustIndex, double value);

	public boolean readValue(BaseValue item, byte[] data, ByteBuf pos) {
		return super.handle(item, data, pos);
	}

	public @Override boolean handle(BaseValue item, byte[] data, ByteBuf pos) {
		return readValue(item, data, pos);
	}
}
