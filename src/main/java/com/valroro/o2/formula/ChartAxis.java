/*
 * Parses a chart axis element into typed child objects, one field per recognised c: child name,
 * and releases them together. parseAxis creates the axis and readAxis fills it; because readAxis
 * takes the instance to fill as an argument, other axis kinds share the same dispatch. Names the
 * chain does not match go to parseChildElement. onRelease releases every non-null child and clears
 * its field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Chart axis element holding the axis child elements (c:axId, c:scaling, c:title and
 * the others) parsed from an axis node.
 */
class ChartAxis extends AxisSpec
{

	/**
	 * Each field stays null unless its child element appears; if a name repeats, the field holds
	 * the last one parsed.
	 */
	public AxisId axId;
	public AxisPosition axPos;
	public CrossAxis crossAx;
	public CrossBetween crossBetween;
	public Crosses crosses;
	public CrossesAt crossesAt;
	public Delete delete;
	public DispUnits dispUnits;
	/**
	 * Parsed with ChartExtLst.parse, the same parser View3D uses for its extension list.
	 */
	public ChartExtLst extLst;
	public MajorGridlines majorGridlines;
	public MajorTickMark majorTickMark;
	public MajorUnit majorUnit;
	public MinorGridlines minorGridlines;
	public MinorTickMark minorTickMark;
	public MinorUnit minorUnit;
	public NumFormat numFmt;
	public Scaling scaling;
	public ShapeProperties3 spPr;
	public TickLabelPosition tickLblPos;
	public ChartLabelElement title;
	public TextBody5 txPr;

	/**
	 * All children start null, so a field read before readAxis runs, or for an absent child, is
	 * null.
	 */
	public ChartAxis(Element element)
	{
		super(element);
		axId = null;
		axPos = null;
		crossAx = null;
		crossBetween = null;
		crosses = null;
		crossesAt = null;
		delete = null;
		dispUnits = null;
		extLst = null;
		majorGridlines = null;
		majorTickMark = null;
		majorUnit = null;
		minorGridlines = null;
		minorTickMark = null;
		minorUnit = null;
		numFmt = null;
		scaling = null;
		spPr = null;
		tickLblPos = null;
		title = null;
		txPr = null;
	}

	/**
	 * The element is passed to the constructor and then walked for its children.
	 */
	public static ChartAxis parseAxis(Element element, StyleHolder styleholder)
	{
		return readAxis(new ChartAxis(element), element, styleholder);
	}

	/** Fills chartaxis from element's children; c:catAx, c:dateAx and c:serAx pass their own axis and take their extra children in parseChildElement. */
	static ChartAxis readAxis(ChartAxis chartaxis, Element element, StyleHolder styleholder)
	{
		NodeList nodelist = element.getChildren();
		// The child count is taken once, before any child is parsed.
		int i = ArchiveCodec.countItems((ArrayValue)nodelist);
		for (int j = 0; j < i; j++)
		{
			// The cast expects every entry in the list to be an Element; any other entry throws
			// ClassCastException.
			Element element1 = (Element)ArchiveCodec.itemAt(nodelist, j);
			// Exactly one branch runs per child, and only names outside this chain reach
			// parseChildElement.
			if (element1.equalsName("c:axId"))
				chartaxis.axId = AxisId.parse(element1, styleholder);
			else
			if (element1.equalsName("c:axPos"))
				chartaxis.axPos = AxisPosition.parse(element1, styleholder);
			else
			if (element1.equalsName("c:crossAx"))
				chartaxis.crossAx = CrossAxis.parse(element1, styleholder);
			else
			if (element1.equalsName("c:crossBetween"))
				chartaxis.crossBetween = CrossBetween.parse(element1, styleholder);
			else
			if (element1.equalsName("c:crosses"))
				chartaxis.crosses = Crosses.parse(element1, styleholder);
			else
			if (element1.equalsName("c:crossesAt"))
				chartaxis.crossesAt = CrossesAt.parse(element1, styleholder);
			else
			if (element1.equalsName("c:delete"))
				chartaxis.delete = Delete.parse(element1, styleholder);
			else
			if (element1.equalsName("c:dispUnits"))
				chartaxis.dispUnits = DispUnits.parse(element1, styleholder);
			else
			if (element1.equalsName("c:extLst"))
				chartaxis.extLst = ChartExtLst.parse(element1, styleholder);
			else
			if (element1.equalsName("c:majorGridlines"))
				chartaxis.majorGridlines = MajorGridlines.parse(element1, styleholder);
			else
			if (element1.equalsName("c:majorTickMark"))
				chartaxis.majorTickMark = MajorTickMark.parse(element1, styleholder);
			else
			if (element1.equalsName("c:majorUnit"))
				chartaxis.majorUnit = MajorUnit.parse(element1, styleholder);
			else
			if (element1.equalsName("c:minorGridlines"))
				chartaxis.minorGridlines = MinorGridlines.parse(element1, styleholder);
			else
			if (element1.equalsName("c:minorTickMark"))
				chartaxis.minorTickMark = MinorTickMark.parse(element1, styleholder);
			else
			if (element1.equalsName("c:minorUnit"))
				chartaxis.minorUnit = MinorUnit.parse(element1, styleholder);
			else
			if (element1.equalsName("c:numFmt"))
				chartaxis.numFmt = NumFormat.parse(element1, styleholder);
			else
			if (element1.equalsName("c:scaling"))
				chartaxis.scaling = Scaling.parse(element1, styleholder);
			else
			if (element1.equalsName("c:spPr"))
				chartaxis.spPr = ShapeProperties3.parse(element1, styleholder);
			else
			if (element1.equalsName("c:tickLblPos"))
				chartaxis.tickLblPos = TickLabelPosition.parse(element1, styleholder);
			else
			if (element1.equalsName("c:title"))
				chartaxis.title = ChartLabelElement.parse(element1, styleholder);
			else
			if (element1.equalsName("c:txPr"))
				chartaxis.txPr = TextBody5.parse(element1, styleholder);
			else
				chartaxis.parseChildElement(element1, styleholder);
		}

		// The instance passed in is returned, so a caller that built its own axis gets that same
		// object back filled.
		return chartaxis;
	}

	/**
	 * Releasing and nulling each field means repeated calls never release a child twice and the
	 * axis keeps no references to freed objects.
	 */
	@Override
	public void onRelease()
	{
		if (axId != null)
		{
			axId.release();
			axId = null;
		}
		if (axPos != null)
		{
			axPos.release();
			axPos = null;
		}
		if (crossAx != null)
		{
			crossAx.release();
			crossAx = null;
		}
		if (crossBetween != null)
		{
			crossBetween.release();
			crossBetween = null;
		}
		if (crosses != null)
		{
			crosses.release();
			crosses = null;
		}
		if (crossesAt != null)
		{
			crossesAt.release();
			crossesAt = null;
		}
		if (delete != null)
		{
			delete.release();
			delete = null;
		}
		if (dispUnits != null)
		{
			dispUnits.release();
			dispUnits = null;
		}
		if (extLst != null)
		{
			extLst.release();
			extLst = null;
		}
		if (majorGridlines != null)
		{
			majorGridlines.release();
			majorGridlines = null;
		}
		if (majorTickMark != null)
		{
			majorTickMark.release();
			majorTickMark = null;
		}
		if (majorUnit != null)
		{
			majorUnit.release();
			majorUnit = null;
		}
		if (minorGridlines != null)
		{
			minorGridlines.release();
			minorGridlines = null;
		}
		if (minorTickMark != null)
		{
			minorTickMark.release();
			minorTickMark = null;
		}
		if (minorUnit != null)
		{
			minorUnit.release();
			minorUnit = null;
		}
		if (numFmt != null)
		{
			numFmt.release();
			numFmt = null;
		}
		if (scaling != null)
		{
			scaling.release();
			scaling = null;
		}
		if (spPr != null)
		{
			spPr.release();
			spPr = null;
		}
		if (tickLblPos != null)
		{
			tickLblPos.release();
			tickLblPos = null;
		}
		if (title != null)
		{
			title.release();
			title = null;
		}
		if (txPr != null)
		{
			txPr.release();
			txPr = null;
		}
	}
}
