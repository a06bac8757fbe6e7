/*
 * Builds the chart node from an element in one pass over its children, matching each child's name
 * and passing it with the shared styleHolder to the parse method of that child's type. The results
 * are kept in the public fields. onRelease later gives each field back and clears it. A caller
 * that reads a field must allow for null, because any child may be missing from the element.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * The chart (c:chart) inside a chart space: the title and whether it was deleted, the 3-D view
 * with its floor and walls, the plot area with the chart groups and axes, the legend, whether only
 * visible cells are plotted and how blank cells show.
 * A repeated single child overwrites the earlier one; other children go to parseChildElement.
 */
class SeriesInfo extends EmptyElement {
	public ChartLabelElement title = null;
	public BooleanProperty autoTitleDeleted = null;
	public PlainElement pivotFmts = null;
	public View3D view3D = null;
	public SurfaceElement floor = null;
	public SurfaceElement sideWall = null;
	public SurfaceElement backWall = null;
	public PlotArea plotArea = null;
	public ChartLegend legend = null;
	public BooleanProperty plotVisOnly = null;
	public PlainElement dispBlanksAs = null;
	public BooleanProperty showDLblsOverMax = null;
	public ChartExtLst extLst = null;

	public SeriesInfo(Element element) {
		super(element);
	}

	/**
	 * The child count is read once before the loop, so the loop goes over the children that
	 * existed at that moment. A child is cast to ArrayValue to be counted and to PathPattern to
	 * have its name tested.
	 */
	public static SeriesInfo parse(Element element, StyleHolder styleHolder) {
		SeriesInfo result = new SeriesInfo(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			if (((PathPattern) child).equalsName("c:title")) {
				result.title = ChartLabelElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:autoTitleDeleted")) {
				// autoTitleDeleted, plotVisOnly and showDLblsOverMax are all read as
				// BooleanProperty, so each one is kept as a parsed node and not as a Java boolean.
				result.autoTitleDeleted = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:pivotFmts")) {
				result.pivotFmts = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:view3D")) {
				result.view3D = View3D.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:floor")) {
				// floor, sideWall and backWall use the same SurfaceElement parse but have their
				// own fields, so each surface stays separate.
				result.floor = SurfaceElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:sideWall")) {
				result.sideWall = SurfaceElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:backWall")) {
				result.backWall = SurfaceElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:plotArea")) {
				result.plotArea = PlotArea.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:legend")) {
				result.legend = ChartLegend.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:plotVisOnly")) {
				result.plotVisOnly = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:dispBlanksAs")) {
				result.dispBlanksAs = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:showDLblsOverMax")) {
				result.showDLblsOverMax = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else {
				// Any name not matched above goes to the base class hook with the same
				// styleHolder, so no child is dropped here.
				result.parseChildElement(child, styleHolder);
			}
		}
		return result;
	}

	@Override
	public void onRelease() {
		// Each field is released and then set to null. A later call therefore skips a field that
		// has already been released, and this node keeps no reference to a released child.
		if (title != null) {
			title.release();
			title = null;
		}
		if (autoTitleDeleted != null) {
			autoTitleDeleted.release();
			autoTitleDeleted = null;
		}
		if (pivotFmts != null) {
			pivotFmts.release();
			pivotFmts = null;
		}
		if (view3D != null) {
			view3D.release();
			view3D = null;
		}
		if (floor != null) {
			floor.release();
			floor = null;
		}
		if (sideWall != null) {
			sideWall.release();
			sideWall = null;
		}
		if (backWall != null) {
			backWall.release();
			backWall = null;
		}
		if (plotArea != null) {
			plotArea.release();
			plotArea = null;
		}
		if (legend != null) {
			legend.release();
			legend = null;
		}
		if (plotVisOnly != null) {
			plotVisOnly.release();
			plotVisOnly = null;
		}
		if (dispBlanksAs != null) {
			dispBlanksAs.release();
			dispBlanksAs = null;
		}
		if (showDLblsOverMax != null) {
			showDLblsOverMax.release();
			showDLblsOverMax = null;
		}
		if (extLst != null) {
			extLst.release();
			extLst = null;
		}
	}
}
