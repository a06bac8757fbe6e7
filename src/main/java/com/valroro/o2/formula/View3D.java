/*
 * Parses a 3-D view element into its seven optional settings, matching each child's c: name to a
 * field and passing unknown children to parseChildElement; onRelease frees whatever was parsed.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Three-dimensional view settings: rotation angles, right-angle-axes flag, perspective,
 * height and depth percentages and an extension list.
 */
class View3D extends AxisSpec
{

	/**
	 * Fields stay null for settings the element lacks; c:hPercent feeds heightPercent, c:rAngAx
	 * feeds rightAngleAxes, and c:rotX and c:rotY feed the rotations.
	 */
	public DepthPercent depthPercent;
	/**
	 * Uses the same ChartExtLst parser as ChartAxis.extLst.
	 */
	public ChartExtLst extensionList;
	public HeightPercent heightPercent;
	public Perspective perspective;
	public RightAngleAxes rightAngleAxes;
	public RotationX rotationX;
	public RotationY rotationY;

	public View3D(Element element)
	{
		super(element);
		depthPercent = null;
		extensionList = null;
		heightPercent = null;
		perspective = null;
		rightAngleAxes = null;
		rotationX = null;
		rotationY = null;
	}

	/**
	 * Children are read in document order; if a name appears twice, the field keeps the later
	 * child's value.
	 */
	public static View3D parse(Element element, StyleHolder styleholder)
	{
		View3D view3d = new View3D(element);
		NodeList nodelist = element.getChildren();
		int i = ArchiveCodec.countItems((ArrayValue)nodelist);
		for (int j = 0; j < i; j++)
		{
			// The cast expects getChildren to hold only Element entries; anything else throws
			// ClassCastException.
			Element element1 = (Element)ArchiveCodec.itemAt(nodelist, j);
			if (element1.equalsName("c:depthPercent"))
				view3d.depthPercent = DepthPercent.parse(element1, styleholder);
			else
			if (element1.equalsName("c:extLst"))
				view3d.extensionList = ChartExtLst.parse(element1, styleholder);
			else
			if (element1.equalsName("c:hPercent"))
				view3d.heightPercent = HeightPercent.parse(element1, styleholder);
			else
			if (element1.equalsName("c:perspective"))
				view3d.perspective = Perspective.parse(element1, styleholder);
			else
			if (element1.equalsName("c:rAngAx"))
				view3d.rightAngleAxes = RightAngleAxes.parse(element1, styleholder);
			else
			if (element1.equalsName("c:rotX"))
				view3d.rotationX = RotationX.parse(element1, styleholder);
			else
			if (element1.equalsName("c:rotY"))
				view3d.rotationY = RotationY.parse(element1, styleholder);
			else
				view3d.parseChildElement(element1, styleholder);
		}

		return view3d;
	}

	/**
	 * Each non-null setting is released and its field cleared, so calling this again does nothing
	 * and the view holds no freed objects.
	 */
	@Override
	public void onRelease()
	{
		if (depthPercent != null)
		{
			depthPercent.release();
			depthPercent = null;
		}
		if (extensionList != null)
		{
			extensionList.release();
			extensionList = null;
		}
		if (heightPercent != null)
		{
			heightPercent.release();
			heightPercent = null;
		}
		if (perspective != null)
		{
			perspective.release();
			perspective = null;
		}
		if (rightAngleAxes != null)
		{
			rightAngleAxes.release();
			rightAngleAxes = null;
		}
		if (rotationX != null)
		{
			rotationX.release();
			rotationX = null;
		}
		if (rotationY != null)
		{
			rotationY.release();
			rotationY = null;
		}
	}
}
