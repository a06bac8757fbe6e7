package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableDouble;

/**
 * Root of the shape model. An object has an owner (the document or shape it belongs to) and a
 * parent in the shape tree; it copies itself field by field (copyInto, copyOut) and stores its
 * fields through readFields/validate. Subclasses add geometry, fill and text.
 */
public class EngineObject extends BaseValue
{
	public BaseValue owner;
	public BaseValue parent;
	/** While true, changes are not reported through notifyChanged. */
	public boolean refreshLocked;

	public EngineObject(BaseValue owner)
	{
		this.owner = owner;
		this.parent = null;
		this.refreshLocked = false;
	}

	public BaseValue getOwnerValue()
	{
		return owner;
	}

	public BaseValue getParent()
	{
		return parent;
	}

	/** Sets the refresh lock and returns its previous state, so callers can restore it. */
	public boolean lockRefresh(boolean lock)
	{
		boolean was = refreshLocked;
		refreshLocked = lock;
		return was;
	}

	/** Reports a change up the shape tree, unless refresh is locked. */
	public void notifyChanged()
	{
		if (!refreshLocked && parent instanceof EngineObject) {
			((EngineObject) parent).notifyChanged();
		}
	}

	/** A new object of the same kind with the same owner and a copy of every field. */
	public EngineObject duplicate()
	{
		EngineObject result = (EngineObject) super.copy();
		result.parent = null;
		copyInto(result);
		return result;
	}

	/** Copies this object's fields into target, reporting the changes on target. */
	public void copyInto(EngineObject target)
	{
	}

	/** Copies this object's fields into target without reporting them. */
	public void copyOut(EngineObject target)
	{
	}

	public void getSize(MutableDouble width, MutableDouble height)
	{
		width.setValue(0.0);
		height.setValue(0.0);
	}

	public void getSize(MutableDouble width, MutableDouble height, boolean directParentOnly)
	{
		getSize(width, height);
	}

	public double getAvailableWidth()
	{
		return 0.0;
	}

	public double getAvailableHeight()
	{
		return 0.0;
	}

	/** Moves a point given in this object's space into its parent's space; the root moves nothing. */
	public void adjustRange(MutableDouble left, MutableDouble top)
	{
	}

	public void adjustRange(MutableDouble left, MutableDouble top, boolean flag)
	{
		adjustRange(left, top);
	}

	/** Byte size of the fields readFields reads and validate writes; the root stores none. */
	public int computeSize()
	{
		return 0;
	}

	public boolean readFields(RecordReader reader, OwnedDirtyFlag dirty)
	{
		return true;
	}

	public boolean validate(BiffWriter writer, OwnedDirtyFlag dirty)
	{
		return true;
	}
}
