package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * A preset shape (p:sp / a binary autoshape) in the shape tree. It remembers its binary shape type
 * and whether it was drawn as a text box (cNvSpPr txBox, or msosptTextBox).
 */
public class AutoShape extends FreeformShape {
	public TextEnums.ShapeType autoType = null;
	public boolean textBox = false;

	public AutoShape(BaseValue segment, MutableString name) {
		super(segment, name);
	}

	public boolean isTextBox() {
		return textBox;
	}

	public void setTextBox(boolean textBox) {
		this.textBox = textBox;
	}

	@Override
	public EngineObject copy() {
		AutoShape shape = new AutoShape(this.owner, this.geometry);
		shape.autoType = this.autoType;
		shape.textBox = this.textBox;
		return shape;
	}
}
