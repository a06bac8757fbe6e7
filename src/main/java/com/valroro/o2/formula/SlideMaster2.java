/*
 * Keeps a presentation's slides as ShapeGroup4 items in shapes and its masters as SlideContainer
 * items in layouts, and edits them while keeping the drawing layer in step. Inserting appends a
 * new group with newShape and moves it into place with moveShape. It binds a timing node when
 * styles is set and, if the layout's container has shape data, adds and orders a drawing through
 * ShapeUtils3 with master. Removing and moving also update the drawing, or the custom shape's
 * owner or the styles model, then call notifyChanged. The slide and layout methods near the end
 * delegate to the shape and container ones.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Guid;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * SlideMaster
 */
public class SlideMaster2 extends CellFormat3
{

public NodeList layouts = null;
	public NodeList shapes = null;
	public double width = 0.;
	public double height = 0.;
	public Fill theme = null;
	public SlideTextWriter master = null;
	public PresentationDocument styles = null;
	/** Whether edits are recorded for undo; shapes switch it on around an edit and restore it. */
	public boolean undoEnabled = false;
	/** Version of the application that wrote the presentation (read from the package). */
	public double appVersion = 0.;

	public SlideMaster2()
	{
		layouts = ArchiveCodec.getDefaultState();
		shapes = ArchiveCodec.getDefaultState();
		master = null;
		// Default size is 10 by 7.5 until setWidth and setHeight change it. The major and minor
		// fonts both start as one shared "Calibri" string.
		width = 10.;
		height = 7.5;
		theme = null;
		styles = null;
		// defaults
		MutableString font = new MutableString("Calibri");
		setMajorFont(font);
		setMinorFont(font);
	}

	public int indexOfMatch(Guid guid)
	{
		int total = ArchiveCodec.countItems((ArrayValue)shapes);
		for (int i = 0; i < total; i++) {
			// Compares the GUID with each group's drawing context in list order and returns the
			// first match, or -1 when none matches or the list is empty.
			if (guid.equalsGuid(((ShapeGroup4)ArchiveCodec.itemAt2(shapes, i)).getDrawingContext()))
				return i;
		}
		return -1;
	}

	public int indexOfShape(ShapeGroup4 shape)
	{
		int total = ArchiveCodec.countItems((ArrayValue)shapes);
		for (int i = 0; i < total; i++) {
			// Matches by reference, not equality, so it finds the exact instance that insertShape
			// just created.
			if ((ShapeGroup4)ArchiveCodec.itemAt2(shapes, i) == shape)
				return i;
		}
		return -1;
	}

	@Override
	public BaseValue createItem(BaseValue parent)
	{ return new CheckboxControl(parent); }

	public ShapeGroup4 addShape(int position, LayoutAwareRecord layout_ptr)
	{
		return insertShape(position, layout_ptr, true, true);
	}

	public ShapeGroup4 insertShape(int position, LayoutAwareRecord layoutType, boolean resetXfrm, boolean update)
	{
		// suspend updates, keeping the previous state
		boolean init = silentBegin(true);
		ShapeGroup4 shape = newShape();
		shape.parent = layoutType;

		// newShape appended the group, so its slot starts as the last index, and moveShape then
		// places it; for example, with three slides and position 1, it moves from 3 to index 1. A
		// position beyond the count makes moveShape return false, and the group stays last.
		int slot = indexOfShape(shape);
		moveShape(slot, position);
		// slot index after move
		slot = indexOfShape(shape);

		if (styles != null)
			AnimationPresetParser.bindTimingNode(shape, (SlidePart)
				(AnimationPresetParser.createSlideShape(slot, layoutType, resetXfrm)));

		// Restores the state that silentBegin returned above, so a caller that had already
		// suspended notices keeps them suspended.
		silentBegin(init);

		// layoutType is dereferenced here, so it must not be null. If its container has no shape
		// data, no drawing is created and the layout transform is never applied.
		SlideContainer main = layoutType.container;
		if (main.shapeData != null) {
			shape.shapeData = ShapeUtils3.appendSlide(master, main.shapeData, layoutType, shape);
			// reset z-order in both shapes and drawings
			ShapeUtils3.moveShapeToZOrder((SlideContainer3)(shape.shapeData), slot, master);
			if (resetXfrm)
				ShapeUtils3.applyLayout(shape, layoutType);
		}
		if (update)
			notifyChanged();
		return (ShapeGroup4)(shape == null ? null : shape.retain());
	}

	public ShapeGroup4 duplicateShape(ShapeGroup4 from, int position)
	{
		LayoutAwareRecord pr = null;
		if (from.parent != null && from.parent instanceof LayoutAwareRecord)
			pr = from.parent instanceof LayoutAwareRecord ? (LayoutAwareRecord)(from.parent) : null;
		else {
			// otherwise use the first layout of the first container
			SlideContainer slide = (SlideContainer)ArchiveCodec.itemAt2(getLayouts(), 0);
			pr = slide.getLayout(0);
		}

		// resetXfrm is false, so the layout transform is not applied before copyTo. The change
		// notice from insertShape goes out before the copy is made.
		ShapeGroup4 ptr = insertShape(position, pr, false, true);
		from.copyTo(ptr);
		return ptr;
	}

	public void removeShape(int position)
	{
		// Positions at or past the count do nothing and send no notice. removeAt with true
		// releases the group after its drawing or custom shape has been detached.
		if (position < ArchiveCodec.countItems2((ArrayValue)shapes))
		{
			ShapeGroup4 shape = (ShapeGroup4)ArchiveCodec.itemAt2(shapes, position);
			if (shape.shapeData != null)
				ShapeUtils3.removeShape((SlideContainer3)(shape.shapeData), master);
			else if (shape.customShape != null)
				shape.customShape.owner.remove((Slide)shape.customShape);
			ArchiveCodec.removeAt(shapes, position, true); // release
			notifyChanged();
		}
	}

	public boolean moveShape(int from, int to)
	{
		int count = ArchiveCodec.countItems2((ArrayValue)shapes);
		boolean moved;
		// to may equal count, so a group can move to the end. When to equals from, the method
		// returns true without any change notice.
		if (from < count && to <= count) {
			if (to != from) {
				ShapeGroup4 shape = (ShapeGroup4)ArchiveCodec.removeAt(shapes, from, false);
				// The drawing layer and the list both use the index after removal: moving 0 to 3
				// among four items lands at index 2, just before the item that was at 3.
				if (shape.shapeData != null)
					ShapeUtils3.moveShapeToZOrder((SlideContainer3)(shape.shapeData), to > from ? to - 1 : to, master);
				else if (shape.customShape != null)
					styles.model.move((Slide)shape.customShape, to);
				// target index after the removal above
				int index = to > from ? to - 1 : to;
				ArchiveCodec.insertAt(shapes, shape, index, false);
				notifyChanged();
			}
			moved = true;
		}
		else {
			moved = false;
		}
		return moved;
	}

	public ArrayValue getLayouts()
	{
		return layouts;
	}

	@Override
	public MutableString resolveName(BaseValue item)
	{
		MutableString name = null;
		if (item != null && item instanceof ShapeItem)
			name = ((ShapeItem)item).getName();
		// A null item, an item that is not a ShapeItem, or a null or empty name falls back to the
		// inherited default name.
		return ArchiveCodec.isNullOrEmpty(name) ? super.getDefaultName() : name;
	}

	public SlideContainer getFilteredContainer(int index)
	{
		// Unlike getContainer, this indexes only the containers that SlideShape.findAttached
		// counts, so the two index spaces can differ.
		return (SlideContainer)SlideShape.findAttached(layouts, index);
	}

	public ShapeGroup4 addShapeAt(int position, LayoutAwareRecord layout)
	{
		// Same as addShape, but with update false, so no change notice is sent.
		return insertShape(position, layout, true, false);
	}

	@Override
	public MutableString resolveTitle(BaseValue item)
	{
		MutableString title = null;
		if (item != null && item instanceof ShapeItem)
			title = ((ShapeItem)item).getTitle();
		return ArchiveCodec.isNullOrEmpty(title) ? super.getDefaultTitle() : title;
	}

	public SlideContainer getContainer(int index)
	{
		return (SlideContainer)ArchiveCodec.itemAt((ArrayValue)layouts, index);
	}

	public void setWidth(double width)
	{
		this.width = width;
	}

	public ShapeGroup4 getShape(int index)
	{
		return (ShapeGroup4)ArchiveCodec.itemAt((ArrayValue)shapes, index);
	}

	public void setHeight(double height)
	{
		this.height = height;
	}

	public ArrayValue getShapes()
	{
		return shapes;
	}

	public SlideContainer addContainer()
	{
		SlideContainer container = new SlideContainer(this);
		ArchiveCodec.appendItem(layouts, container, false);
		return container;
	}

	public ShapeGroup4 newShape()
	{
		ShapeGroup4 shape = new ShapeGroup4(this);
		ArchiveCodec.appendItem(shapes, shape, false);
		return shape;
	}

	public int getShapeCount()
	{
		return ArchiveCodec.countItems((ArrayValue)shapes);
	}

	/** Whether the presentation has no slides. */
	public boolean isEmpty()
	{
		return getShapeCount() == 0;
	}

	public int getFilteredContainerCount()
	{
		return SlideShape.countAttached(layouts);
	}

	public int getContainerCount()
	{
		return ArchiveCodec.countItems((ArrayValue)layouts);
	}

	@Override
	public void close()
	{
		// Releases each list's children before the list itself, then master and styles, setting
		// each field to null.
		ArchiveCodec.releaseChildren(layouts);
		if (layouts != null) {
			layouts.release();
			layouts = null;
		}
		ArchiveCodec.releaseChildren(shapes);
		if (shapes != null) {
			shapes.release();
			shapes = null;
		}
		if (master != null) {
			master.release();
			master = null;
		}
		if (styles != null) {
			styles.release();
			styles = null;
		}
	}

	public Fill getTheme()
	{
		return theme;
	}

	/**
	 * Turns change notices off while a presentation is built and back on afterwards.
	 */
	public void setUpdating(boolean updating)
	{
		// Passes the flag straight to silentBegin, where true suspends notices as it does in
		// insertShape. The earlier state that silentBegin returns is dropped.
		silentBegin(updating);
	}

	/** The slides are the shape groups; these are the names the views use. */
	public int getSlideCount()
	{
		return getShapeCount();
	}

	public ShapeGroup4 getSlide(int index)
	{
		return getShape(index);
	}

	public ShapeGroup4 insertSlide(int position, LayoutAwareRecord layout)
	{
		// Goes through addShape, so the layout transform is reset and a change notice is sent.
		return addShape(position, layout);
	}

	public ShapeGroup4 duplicateSlide(ShapeGroup4 from, int position)
	{
		return duplicateShape(from, position);
	}

	public boolean moveSlide(int from, int to)
	{
		return moveShape(from, to);
	}

	public void deleteSlide(int position)
	{
		removeShape(position);
	}

	/** The masters (slide containers), each holding its layouts. */
	public SlideContainer getLayout(int index)
	{
		return getContainer(index);
	}

	public int countLayouts()
	{
		return getContainerCount();
	}

	public ArrayValue listLayouts()
	{
		return getLayouts();
	}

	/** Sets whether edits are recorded for undo and returns the earlier setting. */
	public boolean setUndoEnabled(boolean enabled)
	{
		boolean old = undoEnabled;
		undoEnabled = enabled;
		return old;
	}

	public void setAppVersion(double version)
	{
		appVersion = version;
	}

	/** Marks the presentation as changed since it was saved, or as unchanged. */
	public void setModified(boolean modified)
	{
		setChanged(modified);
	}
}
