/*
 * A container diagram shape that owns a connector-shape strokes object plus references to a data
 * model, layout, quick style, colors and drawing part, each released and nulled in dispose. Most
 * overrides only delegate to the parent; copyOut also gives the target its own clone of the
 * strokes, owned by the target.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Element;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;

public class LayoutGroup extends DiagramShape2 {
	public ConnectorShape strokes = null;
	public DataModel dataModel = null;
	public LayoutDefinition layout = null;
	public DiagramLayoutDef quickStyle = null;
	public DiagramDefinition colors = null;
	public XmlDeclaration drawingPart = null;
	/** The graphic frame the diagram was read from. */
	public Element sourceElement = null;

	public LayoutGroup(BaseValue owner) {
		super(owner);
		// Strokes are created with this group as owner, so every group starts with one.
		this.strokes = new ConnectorShape(this, true);
		this.dataModel = null;
		this.layout = null;
		this.quickStyle = null;
		this.colors = null;
		this.drawingPart = null;
	}

	@Override
	public EngineObject duplicate() {
		// Builds a fresh group with the same owner; none of this group's fields are carried over.
		return new LayoutGroup(this.owner);
	}

	@Override
	public void setLocation(double value, double radians) {
		super.setLocation(value, radians);
	}

	@Override
	public void setOrigin(double value, double radians) {
		super.setOrigin(value, radians);
	}

	@Override
	public int computeSize() {
		return super.computeSize();
	}

	@Override
	public boolean readFields(RecordReader reader, OwnedDirtyFlag dirty) {
		return super.readFields(reader, dirty);
	}

	@Override
	public boolean validate(BiffWriter writer, OwnedDirtyFlag dirty) {
		return super.validate(writer, dirty);
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public void copyOut(EngineObject target) {
		LayoutGroup g = (LayoutGroup) target;
		super.copyOut(g);
		// The target's existing strokes are released first, so that reference is dropped before
		// being overwritten.
		if (g.strokes != null) {
			g.strokes.release();
			g.strokes = null;
		}
		g.strokes = this.strokes.cloneInto((BaseValue) g);
	}

	@Override
	public void copyInto(EngineObject target) {
		// Only the parent's fields are copied here; strokes are not.
		super.copyInto((EngineObject) (LayoutGroup) target);
	}

	@Override
	public void copyAttributes(DiagramShape2 target, int index) {
		super.copyAttributes(target, index);
		LayoutGroup g = (LayoutGroup) (target instanceof LayoutGroup ? target : null);
		if (g != null) {
		}
	}

	@Override
	public void dispose() {
		// Each field is nulled after release, so calling dispose again does nothing.
		if (this.strokes != null) {
			this.strokes.release();
			this.strokes = null;
		}
		if (this.dataModel != null) {
			this.dataModel.release();
			this.dataModel = null;
		}
		if (this.layout != null) {
			this.layout.release();
			this.layout = null;
		}
		if (this.quickStyle != null) {
			this.quickStyle.release();
			this.quickStyle = null;
		}
		if (this.colors != null) {
			this.colors.release();
			this.colors = null;
		}
		if (this.drawingPart != null) {
			this.drawingPart.release();
			this.drawingPart = null;
		}
	}
}
