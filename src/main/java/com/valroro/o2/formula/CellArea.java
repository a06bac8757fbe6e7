/*
 * Holds a rectangle given as left, top, right and bottom, together with the node and index passed
 * to ChildRef.
 */
package com.valroro.o2.formula;

public class CellArea extends ChildRef
{
	public CellArea(ContainerNode3 node, int index, int left, int top, int right, int bottom)
	{
		super(node, index);
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int left = 0;
	public int top = 0;
	public int right = 0;
	public int bottom = 0;
}
