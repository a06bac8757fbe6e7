package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Base of the shape converters. A visitor is a PlaceholderNode2 whose owner is the renderer that
 * created it. The records reach a visitor as a ShapeContainer: add and removeChild are passed on
 * to visit and visitAfter, which the converters override and call back here.
 */
class BaseShapeVisitor extends PlaceholderNode2 {

	public BaseShapeVisitor() {
	}

	/** A record opens: the base keeps it in the item list. */
	public void visit(BaseValue obj) {
		super.add(obj);
	}

	/** A record closes: the base drops the last item. */
	public void visitAfter(BaseValue obj) {
		super.removeChild(obj);
	}

	/** Clears the visitor's state; the base keeps none. */
	public void onReset() {
	}

	public @Override void add(BaseValue item) {
		visit(item);
	}

	public @Override void removeChild(BaseValue item) {
		visitAfter(item);
	}
}
