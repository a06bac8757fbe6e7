package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

/**
 * Base of the slide text renderers. A renderer is a PlaceholderNode2 whose owner is the converter
 * node that created it. The records reach a renderer as a ShapeContainer; createLeaf,
 * add, removeChild and handle are passed on to createNode, addChild, finishChild and readRecord,
 * which the renderers override and call back here.
 */
abstract class TextRendererBase extends PlaceholderNode2 {

	public ShapeHandler context;

	public TextRendererBase(ShapeHandler context) {
		this.context = context;
	}

	public abstract int applyColor(PackedColor color);

	public abstract void writeTextBlock(MarginItem item, MutableString text);

	public abstract void applyNumericStyle(DiagramShape2 shape, int param, double value);

	/**
	 * A renderer without a shape of its own returns null.
	 */
	public DiagramShape2 getShape() {
		return null;
	}

	public PlaceholderNode2 createNode() {
		return super.createLeaf();
	}

	public void addChild(BaseValue item) {
		super.add(item);
	}

	public void finishChild(BaseValue item) {
		super.removeChild(item);
	}

	public boolean readRecord(BaseValue item, byte[] data, ByteBuf buf) {
		return super.handle(item, data, buf);
	}

	/**
	 * Nothing is handled here; returns false so the renderer applies the property itself.
	 */
	public boolean applyProperties(PropertyOwner owner, PropertyRecord record) {
		return false;
	}

	public @Override PlaceholderNode2 createLeaf() {
		return createNode();
	}

	public @Override void add(BaseValue item) {
		addChild(item);
	}

	public @Override void removeChild(BaseValue item) {
		finishChild(item);
	}

	public @Override boolean handle(BaseValue item, byte[] data, ByteBuf buf) {
		return readRecord(item, data, buf);
	}
}
