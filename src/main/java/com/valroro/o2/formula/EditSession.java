package com.valroro.o2.formula;

/**
 * State of an editing session: whether edits are tracked as revisions, and whether tracked
 * changes are shown.
 */
public class EditSession
{
	public boolean tracking = false;
	public boolean visible = true;

	public boolean isTracking()
	{
		return tracking;
	}

	public void setTracking(boolean tracking)
	{
		this.tracking = tracking;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
}
