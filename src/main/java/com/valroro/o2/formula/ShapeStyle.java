/*
 * Extends WrapperNode with eight part references that the constructor leaves null; createShape and
 * createGroup return null in this class, and dispose has an empty body.
 */
package com.valroro.o2.formula;

public class ShapeStyle extends WrapperNode {

	public QuadIntRecord fill;
	public FlagPropertiesRecord line;
	public FlaggedIntRecord shadow;
	public EmptyRecord2 effect;
	public EscherTextboxRecord glow;
	public SpacerRecord blip;
	public BoundsNode tail;
	public EmptyNode arrow;

	public ShapeStyle() {
		fill = null;
		line = null;
		shadow = null;
		effect = null;
		glow = null;
		blip = null;
		tail = null;
		arrow = null;
	}

	public EscherSpContainer createShape() {
		return null;
	}

	public ShapeGroup3 createGroup() {
		return null;
	}

	public @Override void dispose() {
	}
}
