package com.valroro.o2.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.valroro.datetime.CellValue;
import com.valroro.datetime.Constants;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Preset shape geometry from its adjust values, and an EMF drawn onto a bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35)
public class DrawingTest {

	/** A 10x10 EMF: header, a solid brush of the COLORREF (0x00BBGGRR) selected, a rectangle (2,2)-(8,8), end of file. */
	public static byte[] squareEmf(int colorRef) {
		ByteBuffer b = ByteBuffer.allocate(88 + 24 + 12 + 24 + 20).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(1).putInt(88).putInt(0).putInt(0).putInt(10).putInt(10); // EMR_HEADER, bounds
		b.position(88);
		b.putInt(39).putInt(24).putInt(1).putInt(0).putInt(colorRef).putInt(0); // EMR_CREATEBRUSHINDIRECT
		b.putInt(37).putInt(12).putInt(1); // EMR_SELECTOBJECT
		b.putInt(43).putInt(24).putInt(2).putInt(2).putInt(8).putInt(8); // EMR_RECTANGLE
		b.putInt(14).putInt(20).putInt(0).putInt(16).putInt(20); // EMR_EOF
		return b.array();
	}

	/**
	 * A 200x100 roundRect made as the DOCX loader makes it (ShapeConverter: EngineObject.create
	 * with the preset's kind), its adjust value set as the loaders set it, and the first sub-path
	 * of the points the shape view draws (ShapeFrameView.buildShapePath: getPointList).
	 */
	private static PathBuilder roundRectPath(double adjust) {
		MutableString preset = new MutableString("roundRect");
		FreeformShape shape = (FreeformShape) EngineObject.create(ShapeBuilder.toGeometryType(preset), preset, null);
		shape.setFrame(0, 0, 200, 100);
		shape.setAdjustValue(0, adjust);
		return (PathBuilder) shape.getPointList().get(0);
	}

	/** A guide's fmla as the DrawingML readers hand it over ("val n", n in 100000ths or a percentage). */
	@Test
	public void adjustGuideFormulaReadsAsItsFraction() {
		assertEquals(0.5, AttributeUtil.parseAdjValue(new MutableString("val 50000")), 1e-9);
		assertEquals(0.25, AttributeUtil.parseAdjValue(new MutableString("val 25%")), 1e-9);
	}

	@Test
	public void presetPathFollowsTheAdjustValue() {
		// roundRect from the app's presetShapeDefinitions.xml: the path starts at (l, x1) with
		// x1 = ss * adj / 100000 (ss the shorter side), points as fractions of the shape's size.
		PathElement start = roundRectPath(16667).getElement(0);
		assertEquals(EngineTypes.PathPointType._ppt_move_to, start.type);
		assertEquals(0.0, start.x, 1e-9);
		assertEquals(0.16667, start.y, 1e-9);

		PathBuilder path = roundRectPath(40000);
		assertEquals(0.4, path.getElement(0).y, 1e-9);
		// the top-left corner: a quarter arc of radii x1 (40 of 200 wide, 40 of 100 high) ending at (x1, t)
		PathElement corner = path.getElement(1);
		assertEquals(EngineTypes.PathPointType._ppt_arc_to, corner.type);
		assertEquals(0.2, corner.radiusX, 1e-9);
		assertEquals(0.4, corner.radiusY, 1e-9);
		assertEquals(0.2, corner.x, 1e-9);
		assertEquals(0.0, corner.y, 1e-9);
		// the line along the top edge ends at x2 = r - x1 = 160 of 200
		PathElement top = path.getElement(2);
		assertEquals(EngineTypes.PathPointType._ppt_line_to, top.type);
		assertEquals(0.8, top.x, 1e-9);
		assertEquals(0.0, top.y, 1e-9);

		// pin 0 adj 50000 holds the corner at half the shorter side
		assertEquals(0.5, roundRectPath(90000).getElement(0).y, 1e-9);
	}

	/** A path string as the animation readers hand it over (ShapeUtils2.parsePath). */
	@Test
	public void pathStringGoesOnAfterAClose() {
		PathBuilder path = ShapeUtils2.parsePath(new MutableString("M 0 0 L 1 0 Z M 2 2 L 3 3 Z"));
		assertEquals(6, path.getElementCount());
		assertEquals(EngineTypes.PathPointType._ppt_close, path.getElement(2).type);
		assertEquals(EngineTypes.PathPointType._ppt_move_to, path.getElement(3).type);
		assertEquals(2.0, path.getElement(3).x, 1e-9);
		assertEquals(EngineTypes.PathPointType._ppt_close, path.getElement(5).type);
		// more numbers than a command takes
		path = ShapeUtils2.parsePath(new MutableString("M 0 0 1 1 2 2 3 3 4 4"));
		assertEquals(EngineTypes.PathPointType._ppt_move_to, path.getElement(0).type);
	}

	/**
	 * A PPTX text box whose a:bodyPr gives its four insets (0.3, 0.2, 0.1 and 0 inch) keeps each on
	 * its side in the shape's text margins, held as the VML inset puts them (ShapeConverter.applyTextInset):
	 * left inset in right, top in left, right in bottom, bottom in top.
	 */
	@Test
	public void slideTextBoxKeepsEachInsetOnItsSide() throws Exception {
		String box = "<p:sp><p:nvSpPr><p:cNvPr id=\"2\" name=\"Box\"/><p:cNvSpPr txBox=\"1\"/><p:nvPr/></p:nvSpPr>"
				+ "<p:spPr><a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"1828800\" cy=\"914400\"/></a:xfrm>"
				+ "<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></p:spPr><p:txBody>"
				+ "<a:bodyPr lIns=\"274320\" tIns=\"182880\" rIns=\"91440\" bIns=\"0\"/><a:lstStyle/>"
				+ "<a:p><a:r><a:t>A</a:t></a:r></a:p></p:txBody></p:sp>";
		SlideMaster2 presentation = AnimationPresetParser.loadSlideFromPart(
				new BytesValue().setData(PresentationTest.deck("", box)), new CellValue(), new SlideOptions());
		MarginItem margins = ((DiagramShape2) presentation.getSlide(0).children.childAt(0)).getDocument(false);
		assertEquals(0.3, margins.right, 1e-9);
		assertEquals(0.2, margins.left, 1e-9);
		assertEquals(0.1, margins.bottom, 1e-9);
		assertEquals(0.0, margins.top, 1e-9);
	}

	@Test
	public void emfRecordsAreParsedAndDrawnOntoABitmap() {
		byte[] emf = squareEmf(0x0000FF);
		Metafile metafile = EmfParser.parse(emf, emf.length, new CellValue());
		assertNotNull(metafile.header);
		assertEquals(10, metafile.header.info.bounds.right);
		assertEquals(4, metafile.records.size());
		assertEquals(43, ((EmfRecords.Record) metafile.records.get(2)).type);

		// drawn as the views draw an EMF picture, at twice the header's bounds
		Bitmap bitmap = GraphicsUtils.decodeImage(new BytesValue().setData(emf), Constants.BlipKind._it_emf, 20, 20);
		assertNotNull(bitmap);
		assertEquals(Color.RED, bitmap.getPixel(10, 10));
		assertEquals(Color.RED, bitmap.getPixel(6, 14));
		assertEquals(0, Color.alpha(bitmap.getPixel(2, 2)));
		assertEquals(0, Color.alpha(bitmap.getPixel(18, 10)));

		// an EMR_POLYLINETO outside a path bracket, before the rectangle, leaves the rectangle drawn
		byte[] square = squareEmf(0x0000FF);
		ByteBuffer withLine = ByteBuffer.allocate(square.length + 36).order(ByteOrder.LITTLE_ENDIAN);
		withLine.put(square, 0, 124).putInt(6).putInt(36).putInt(0).putInt(0).putInt(1).putInt(1).putInt(1).putInt(1).putInt(1);
		withLine.put(square, 124, square.length - 124);
		bitmap = GraphicsUtils.decodeImage(new BytesValue().setData(withLine.array()), Constants.BlipKind._it_emf, 20, 20);
		assertEquals(Color.RED, bitmap.getPixel(10, 10));
	}
}
