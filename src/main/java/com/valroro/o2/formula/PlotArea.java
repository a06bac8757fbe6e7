/*
 * Parses a plot area element into the chart groups it draws, its axes, and single parts for data
 * table, layout, shape properties and extensions. Each child is matched by name: every chart-group
 * kind is parsed by its own class and appended to charts, and the four axis kinds to axes, both in
 * document order; the single parts set one field each, and unmatched names go to the inherited
 * parseChildElement. The c:spPr child is read twice, once as ShapeProperties3 and once for its
 * geometry preset. onRelease frees list items before their lists, then every single part.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class PlotArea extends EmptyElement {
	/**
	 * Mixed chart-group objects share this one list; a plot with a bar chart and a line chart
	 * holds two items, the bar chart first if it comes first in the file.
	 */
	public NodeList charts = null;
	public ChartDataTable dTable = null;
	public ChartExtLst extLst = null;
	public ChartLayout layout = null;
	/**
	 * Set from the last c:spPr child; mode is taken from that same child.
	 */
	public ShapeProperties3 spPr = null;
	/** The preset name of the plot area box's geometry (c:spPr/a:prstGeom prst), or null. */
	public MutableString mode = null;
	/**
	 * Holds category, date, series and value axes together, in the order they appear.
	 */
	public NodeList axes = null;

	public PlotArea(Element element) {
		super(element);
		// Both lists are set here because parse appends into them before anything else assigns
		// them.
		charts = ArchiveCodec.getDefaultState();
		dTable = null;
		extLst = null;
		layout = null;
		spPr = null;
		axes = ArchiveCodec.getDefaultState();
	}

	public static PlotArea parse(Element element, StyleHolder styleHolder) {
		PlotArea plotArea = new PlotArea(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			// Single-part children such as c:layout keep only their last occurrence, while all
			// chart and axis children are kept.
			if (((PathPattern) child).equalsName("c:area3DChart")) {
				AreaChart area3DChart = AreaChart.fromXml(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, area3DChart, false);
			} else if (((PathPattern) child).equalsName("c:areaChart")) {
				LineChart areaChart = LineChart.fromXml(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, areaChart, false);
			} else if (((PathPattern) child).equalsName("c:bar3DChart")) {
				Bar3DChart bar3DChart = Bar3DChart.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, bar3DChart, false);
			} else if (((PathPattern) child).equalsName("c:barChart")) {
				BarChart barChart = BarChart.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, barChart, false);
			} else if (((PathPattern) child).equalsName("c:bubbleChart")) {
				BubbleChart bubbleChart = BubbleChart.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, bubbleChart, false);
			} else if (((PathPattern) child).equalsName("c:catAx")) {
				CatAxis catAx = CatAxis.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.axes, catAx, false);
			} else if (((PathPattern) child).equalsName("c:dateAx")) {
				DateAxis dateAx = DateAxis.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.axes, dateAx, false);
			} else if (((PathPattern) child).equalsName("c:doughnutChart")) {
				DoughnutChart doughnutChart = DoughnutChart.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, doughnutChart, false);
			} else if (((PathPattern) child).equalsName("c:dTable")) {
				plotArea.dTable = ChartDataTable.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				plotArea.extLst = ChartExtLst.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:layout")) {
				plotArea.layout = ChartLayout.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:line3DChart")) {
				Line3DChart line3DChart = Line3DChart.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, line3DChart, false);
			} else if (((PathPattern) child).equalsName("c:lineChart")) {
				LineChartElement lineChart = LineChartElement.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, lineChart, false);
			} else if (((PathPattern) child).equalsName("c:ofPieChart")) {
				OfPieChart ofPieChart = OfPieChart.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, ofPieChart, false);
			} else if (((PathPattern) child).equalsName("c:pie3DChart")) {
				Pie3DChart pie3DChart = Pie3DChart.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, pie3DChart, false);
			} else if (((PathPattern) child).equalsName("c:pieChart")) {
				PieChart pieChart = PieChart.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, pieChart, false);
			} else if (((PathPattern) child).equalsName("c:radarChart")) {
				RadarChart radarChart = RadarChart.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, radarChart, false);
			} else if (((PathPattern) child).equalsName("c:scatterChart")) {
				ScatterChart scatterChart = ScatterChart.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, scatterChart, false);
			} else if (((PathPattern) child).equalsName("c:serAx")) {
				SerAxis serAx = SerAxis.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.axes, serAx, false);
			} else if (((PathPattern) child).equalsName("c:spPr")) {
				plotArea.spPr = ShapeProperties3.parse(child, styleHolder);
				// The geometry preset is looked up directly under c:spPr, apart from the
				// ShapeProperties3 parse just done, so mode follows whichever c:spPr came last.
				Element geometry = child.getChild("a:prstGeom", 0);
				plotArea.mode = geometry != null ? geometry.getAttributeValue("prst") : null;
			} else if (((PathPattern) child).equalsName("c:stockChart")) {
				LineChart2 stockChart = LineChart2.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, stockChart, false);
			} else if (((PathPattern) child).equalsName("c:surface3DChart")) {
				SurfaceChart surface3DChart = SurfaceChart.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, surface3DChart, false);
			} else if (((PathPattern) child).equalsName("c:surfaceChart")) {
				Surface3DChart surfaceChart = Surface3DChart.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.charts, surfaceChart, false);
			} else if (((PathPattern) child).equalsName("c:valAx")) {
				ValueAxis valAx = ValueAxis.parse(child, styleHolder);
				ArchiveCodec.appendItem(plotArea.axes, valAx, false);
			} else {
				plotArea.parseChildElement(child, styleHolder);
			}
		}
		return plotArea;
	}

	@Override
	public void onRelease() {
		// Items are released through releaseChildren before the list holding them, first for
		// charts and later for axes; each single part, mode included, is released and nulled.
		ArchiveCodec.releaseChildren(charts);
		if (charts != null) {
			charts.release();
			charts = null;
		}
		if (dTable != null) {
			dTable.release();
			dTable = null;
		}
		if (extLst != null) {
			extLst.release();
			extLst = null;
		}
		if (layout != null) {
			layout.release();
			layout = null;
		}
		if (spPr != null) {
			spPr.release();
			spPr = null;
		}
		if (mode != null) {
			// mode is released here, so this object owns the text that getAttributeValue returned.
			mode.release();
			mode = null;
		}
		ArchiveCodec.releaseChildren(axes);
		if (axes != null) {
			axes.release();
			axes = null;
		}
	}
}
