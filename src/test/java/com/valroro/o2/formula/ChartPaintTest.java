package com.valroro.o2.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.valroro.datetime.EntityCodec;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.layout.FontManager;
import com.valroro.notes.AndroidCanvasRenderer;
import com.valroro.text.MutableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A chart part read as ShapeConverter.loadRelatedPicture reads it (ChartSpace.parse, then
 * ShapeBuilder.createShape) and painted as ChartBitmapView.drawChart paints it: SeriesRenderer on an
 * AndroidCanvasRenderer over a bitmap, here without drawChart's catch, so no engine exception hides.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35)
public class ChartPaintTest {

	/** A column chart on a white chart space: a yellow plot area and one red series, values 4 and 8. */
	static final String BAR_CHART = "<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\""
			+ " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><c:chart><c:plotArea><c:layout/>"
			+ "<c:barChart><c:barDir val=\"col\"/><c:grouping val=\"clustered\"/><c:varyColors val=\"0\"/>"
			+ "<c:ser><c:idx val=\"0\"/><c:order val=\"0\"/><c:spPr><a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></c:spPr>"
			+ "<c:cat><c:numRef><c:f>Sheet1!$B$1:$B$2</c:f><c:numCache><c:formatCode>General</c:formatCode><c:ptCount val=\"2\"/>"
			+ "<c:pt idx=\"0\"><c:v>1</c:v></c:pt><c:pt idx=\"1\"><c:v>2</c:v></c:pt></c:numCache></c:numRef></c:cat>"
			+ "<c:val><c:numRef><c:f>Sheet1!$A$1:$A$2</c:f><c:numCache><c:formatCode>General</c:formatCode><c:ptCount val=\"2\"/>"
			+ "<c:pt idx=\"0\"><c:v>4</c:v></c:pt><c:pt idx=\"1\"><c:v>8</c:v></c:pt></c:numCache></c:numRef></c:val></c:ser>"
			+ "<c:gapWidth val=\"50\"/><c:axId val=\"1\"/><c:axId val=\"2\"/></c:barChart>"
			+ "<c:catAx><c:axId val=\"1\"/><c:scaling><c:orientation val=\"minMax\"/></c:scaling><c:delete val=\"0\"/>"
			+ "<c:axPos val=\"b\"/><c:crossAx val=\"2\"/></c:catAx>"
			+ "<c:valAx><c:axId val=\"2\"/><c:scaling><c:orientation val=\"minMax\"/></c:scaling><c:delete val=\"0\"/>"
			+ "<c:axPos val=\"l\"/><c:crossAx val=\"1\"/></c:valAx>"
			+ "<c:spPr><a:solidFill><a:srgbClr val=\"FFFF00\"/></a:solidFill></c:spPr></c:plotArea></c:chart>"
			+ "<c:spPr><a:solidFill><a:srgbClr val=\"FFFFFF\"/></a:solidFill></c:spPr></c:chartSpace>";

	/** Reads a chart part as the loaders do and paints it as ChartBitmapView.drawChart does, on a 200x160 bitmap. */
	private static Bitmap paint(String chartXml, String partName) {
		ChartSpace space = ChartSpace.parse(EntityCodec.parseDeclaration(new MutableString(chartXml), false, false).standaloneAttrs, null);
		return paint(ShapeBuilder.createShape(null, space, new MutableString(partName), new ColorScheme2(), new ShapeLayout()));
	}

	private static Bitmap paint(ShapeRoot chart) {
		FontManager.init(RuntimeEnvironment.getApplication(), false); // as the sheet and slide views do
		Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
		AndroidCanvasRenderer renderer = new AndroidCanvasRenderer();
		renderer.setCanvas(new Canvas(bitmap));
		SeriesRenderer engine = new SeriesRenderer();
		engine.dpi = 72.0f;
		engine.bounds = new Geometry.Rect2(0.0f, 0.0f, 200.0f, 160.0f);
		engine.beginPaint(chart, renderer, 1.0f);
		return bitmap;
	}

	@Test
	public void columnChartPaintsItsPlotAreaAndSeries() {
		Bitmap bitmap = paint(BAR_CHART, "/word");

		assertEquals(Color.WHITE, bitmap.getPixel(100, 150)); // the chart space, below the plot area
		assertEquals(Color.YELLOW, bitmap.getPixel(10, 20)); // the plot area's wall
		// The first column (4) stands half as high as the second (8), both from the bottom axis.
		assertEquals(Color.RED, bitmap.getPixel(50, 125));
		assertEquals(Color.YELLOW, bitmap.getPixel(50, 60));
		assertEquals(Color.RED, bitmap.getPixel(150, 60));

		// a series named by a cell reference without its cached text (c:tx/c:strRef with only c:f) paints the same
		Bitmap named = paint(BAR_CHART.replace("<c:order val=\"0\"/>",
				"<c:order val=\"0\"/><c:tx><c:strRef><c:f>Sheet1!$C$1</c:f></c:strRef></c:tx>"), "/word");
		assertEquals(Color.RED, named.getPixel(50, 125));
		assertEquals(Color.RED, named.getPixel(150, 60));
	}

	/** A column chart whose value axis labels are set in Arial (Arimo on the device) paints its columns. */
	@Test
	public void columnChartWithArialAxisLabelsPaints() {
		Bitmap bitmap = paint(BAR_CHART.replace("<c:axPos val=\"l\"/>", "<c:axPos val=\"l\"/><c:txPr><a:bodyPr/><a:lstStyle/>"
				+ "<a:p><a:pPr><a:defRPr><a:latin typeface=\"Arial\"/></a:defRPr></a:pPr><a:endParaRPr lang=\"en-US\"/></a:p></c:txPr>"), "/word");
		assertEquals(Color.RED, bitmap.getPixel(150, 60));
	}

	/** The chart of a slide's chart frame, loaded with its PPTX, paints its columns. */
	@Test
	public void slideChartFramePaintsItsColumns() throws Exception {
		SlideMaster2 presentation = AnimationPresetParser.loadSlideFromPart(
				new com.valroro.text.BytesValue().setData(PresentationTest.chartDeck()), new com.valroro.datetime.CellValue(), new SlideOptions());
		ShapeRoot chart = (ShapeRoot) presentation.getSlide(0).children.childAt(0);
		assertEquals(1.0, chart.getPosX(), 1e-6);
		assertEquals(2.0, chart.getWidth(), 1e-6);
		Bitmap bitmap = paint(chart);
		assertEquals(Color.RED, bitmap.getPixel(50, 125));
		assertEquals(Color.YELLOW, bitmap.getPixel(50, 60));
		assertEquals(Color.RED, bitmap.getPixel(150, 60));
	}

	/**
	 * An XLSX chart part whose series has values only (no c:cat) paints as the column chart does, and a
	 * pie of 1 and 3 paints its slices clockwise from twelve o'clock in their points' colours (the pie is
	 * drawn as thin wedges, so pixels are compared to within their seams).
	 */
	@Test
	public void valuesOnlyColumnChartAndPieChartPaint() {
		Bitmap bitmap = paint(BAR_CHART.replaceAll("<c:cat>.*</c:cat>", ""), "/xl");
		assertEquals(Color.RED, bitmap.getPixel(50, 125));
		assertEquals(Color.YELLOW, bitmap.getPixel(50, 60));
		assertEquals(Color.RED, bitmap.getPixel(150, 60));

		Bitmap pie = paint("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\""
				+ " xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><c:chart><c:plotArea><c:layout/>"
				+ "<c:pieChart><c:varyColors val=\"1\"/><c:ser><c:idx val=\"0\"/><c:order val=\"0\"/>"
				+ "<c:dPt><c:idx val=\"0\"/><c:spPr><a:solidFill><a:srgbClr val=\"0000FF\"/></a:solidFill></c:spPr></c:dPt>"
				+ "<c:dPt><c:idx val=\"1\"/><c:spPr><a:solidFill><a:srgbClr val=\"FF0000\"/></a:solidFill></c:spPr></c:dPt>"
				+ "<c:val><c:numRef><c:f>Sheet1!$A$1:$A$2</c:f><c:numCache><c:formatCode>General</c:formatCode><c:ptCount val=\"2\"/>"
				+ "<c:pt idx=\"0\"><c:v>1</c:v></c:pt><c:pt idx=\"1\"><c:v>3</c:v></c:pt></c:numCache></c:numRef></c:val></c:ser>"
				+ "<c:firstSliceAng val=\"0\"/></c:pieChart></c:plotArea></c:chart>"
				+ "<c:spPr><a:solidFill><a:srgbClr val=\"FFFFFF\"/></a:solidFill></c:spPr></c:chartSpace>", "/xl");
		int near = 0xFFF0F0F0;
		assertEquals(Color.BLUE & near, pie.getPixel(125, 55) & near); // the first quarter, upper right
		assertEquals(Color.RED & near, pie.getPixel(80, 110) & near); // the rest, lower left
		assertEquals(Color.RED & near, pie.getPixel(70, 60) & near); // and upper left
		assertEquals(Color.WHITE, pie.getPixel(100, 150)); // the chart space below the round pie
	}

	/** Three series of a one-accent chart style (c:style 3) are shaded from dark, through the accent itself, to light. */
	@Test
	public void oneAccentStyleSpreadsItsShadesOverThreeSeries() {
		XmlDeclaration theme = EntityCodec.parseDeclaration(new MutableString("<a:theme xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">"
				+ "<a:clrScheme name=\"t\"><a:dk1/><a:lt1/><a:dk2/><a:lt2/><a:accent1><a:srgbClr val=\"FF0000\"/></a:accent1></a:clrScheme></a:theme>"), false, false);
		int accent = ShapeBuilder.resolveThemeColor(4, new ShapeLayout(), theme);
		assertEquals(accent, ShapeBuilder.resolveTintedColor(1, 3, 3, new ShapeLayout(), theme));
		assertNotEquals(accent, ShapeBuilder.resolveTintedColor(0, 3, 3, new ShapeLayout(), theme));
		assertNotEquals(accent, ShapeBuilder.resolveTintedColor(2, 3, 3, new ShapeLayout(), theme));
	}
}
