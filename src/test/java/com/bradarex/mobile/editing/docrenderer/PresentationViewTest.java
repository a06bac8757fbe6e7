package com.bradarex.mobile.editing.docrenderer;

import static com.bradarex.mobile.testing.AppDriver.officeData;
import static com.bradarex.mobile.testing.AppDriver.openInOfficeEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.valroro.notes.TextShapeView;
import com.valroro.o2.api.O2Activity;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.PresentationTest;
import com.valroro.o2.formula.SlideMaster2;
import com.valroro.presentation.PresentationView;
import com.valroro.presentation.ScrollingSlideList;
import com.valroro.presentation.SingleSlideView;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.sheetevent.PresentationEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Open a two-slide PPTX in the app's own viewer: the office editor loads it in its data fragment and shows it in the
 * presentation view, whose slide list holds a thumbnail per slide; the view's play menu starts the slideshow and its
 * next-slide event steps it to the last slide. A shape without text opens in the editing view and draws the border
 * colour it is given, and, unselected, its fill.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresentationViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensAPresentationAndStepsTheSlideshowToTheLastSlide() throws Exception {
        O2Activity editor = openInOfficeEditor(new File(folder.getRoot(), "deck.pptx"),
                PresentationTest.twoSlidePackage());
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        View view = content.findViewById(R.id.o2__document_view);
        assertTrue(view instanceof PresentationView);
        PresentationView presentationView = (PresentationView) view;
        SlideMaster2 presentation = (SlideMaster2) officeData(editor).getDocument().model;
        assertEquals(2, presentation.getSlideCount());
        ScrollingSlideList slides = (ScrollingSlideList) presentationView.findViewById(R.id.o2__presentation_scrollingSlideList);
        assertEquals(2, slides.getItemCount());

        // the play menu item, then the view's own next-slide event
        presentationView.onMenuItemSelected(new RoboMenuItem(R.id.o2__menu_play));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        SingleSlideView slide = (SingleSlideView) presentationView.findViewById(R.id.o2__presentation_singleSlideView);
        assertSame(presentation.getSlide(0), slide.getPage());
        EventBus.getInstance().post(PresentationEvent.NEXT_SLIDE);
        // the bus delivers on its own thread
        for (int i = 0; i < 100 && (slides.getSelectedItemIndex() != 1 || slide.getPage() != presentation.getSlide(1)); i++) {
            Thread.sleep(50);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        assertEquals(1, slides.getSelectedItemIndex());
        assertSame(presentation.getSlide(1), slide.getPage());
    }

    /** A filled rectangle with no text body (p:txBody), 2 x 1 inches at 1 inch from the top left. */
    private static final String PLAIN_SHAPE = "<p:sp><p:nvSpPr><p:cNvPr id=\"2\" name=\"Rectangle 1\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr>"
            + "<p:spPr><a:xfrm><a:off x=\"914400\" y=\"914400\"/><a:ext cx=\"1828800\" cy=\"914400\"/></a:xfrm>"
            + "<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom><a:solidFill><a:srgbClr val=\"4472C4\"/></a:solidFill></p:spPr></p:sp>";

    /** Opens a slide with PLAIN_SHAPE for editing; its slide view. */
    private SingleSlideView openPlainShape() throws Exception {
        return openSlide(PLAIN_SHAPE);
    }

    /** Opens a slide of the given shapes for editing; its slide view. */
    private SingleSlideView openSlide(String shapes) throws Exception {
        O2Activity editor = openInOfficeEditor(new File(folder.newFolder("files"), "plain.pptx"),
                PresentationTest.deck("", shapes), true);
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        return (SingleSlideView) content.findViewById(R.id.o2__presentation_singleSlideView);
    }

    private static TextShapeView shapeOn(SingleSlideView slide) {
        TextShapeView shape = null;
        for (int i = 0; i < slide.getChildCount(); i++)
            if (slide.getChildAt(i) instanceof TextShapeView)
                shape = (TextShapeView) slide.getChildAt(i);
        assertNotNull(shape);
        return shape;
    }

    /**
     * A slide whose shape has no text body opens for editing with a text frame for the shape; the border the shape
     * popover gives it (width, then colour) is reported and drawn in that colour along the shape's edge.
     */
    @Test
    public void aShapeWithoutTextOpensForEditingAndDrawsItsBorderColour() throws Exception {
        SingleSlideView slide = openPlainShape();
        TextShapeView shape = shapeOn(slide);

        shape.setBorderWidth(36);
        shape.setBorderColour(0xFFC00000);
        assertEquals(0xFFC00000, shape.getBorderColour());
        Bitmap drawn = Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888);
        shape.draw(new Canvas(drawn));
        assertEquals(0xFFC00000, drawn.getPixel(1, drawn.getHeight() / 2));
    }

    /** A slide whose filled shape is not selected draws the shape in its fill colour. */
    @Test
    public void anUnselectedShapeIsDrawnInItsFillColour() throws Exception {
        SingleSlideView slide = openPlainShape();
        TextShapeView shape = shapeOn(slide);
        assertNull(slide.getActiveFrame());

        Bitmap drawn = Bitmap.createBitmap(slide.getWidth(), slide.getHeight(), Bitmap.Config.ARGB_8888);
        slide.draw(new Canvas(drawn));
        assertEquals(0xFF4472C4, drawn.getPixel(shape.getLeft() + shape.getWidth() / 2, shape.getTop() + shape.getHeight() / 2));
    }

    /** A slide's text box is framed on the slide view beside its rectangle. */
    @Test
    public void aTextShapeIsFramedBesideARectangle() throws Exception {
        SingleSlideView slide = openSlide("<p:sp><p:nvSpPr><p:cNvPr id=\"3\" name=\"Text 2\"/><p:cNvSpPr txBox=\"1\"/><p:nvPr/>"
                + "</p:nvSpPr><p:spPr><a:xfrm><a:off x=\"914400\" y=\"2743200\"/><a:ext cx=\"1828800\" cy=\"914400\"/></a:xfrm>"
                + "</p:spPr><p:txBody><a:bodyPr/><a:p><a:r><a:t>Hello</a:t></a:r></a:p></p:txBody></p:sp>" + PLAIN_SHAPE);
        int frames = 0;
        for (int i = 0; i < slide.getChildCount(); i++)
            if (slide.getChildAt(i) instanceof TextShapeView)
                frames++;
        assertEquals(2, frames);
    }

    /** A text box's words are drawn in lines across the box, wrapped at its own width (not a letter a line). */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void aTextBoxWrapsItsWordsAtItsOwnWidth() throws Exception {
        SingleSlideView slide = openSlide("<p:sp><p:nvSpPr><p:cNvPr id=\"3\" name=\"Text 2\"/><p:cNvSpPr txBox=\"1\"/><p:nvPr/>"
                + "</p:nvSpPr><p:spPr><a:xfrm><a:off x=\"914400\" y=\"914400\"/><a:ext cx=\"1828800\" cy=\"914400\"/></a:xfrm>"
                + "</p:spPr><p:txBody><a:bodyPr wrap=\"square\"/><a:p><a:r><a:t>The words of this text box wrap at the width of"
                + " its own shape</a:t></a:r></a:p></p:txBody></p:sp>");
        TextShapeView box = shapeOn(slide);
        Bitmap drawn = Bitmap.createBitmap(slide.getWidth(), slide.getHeight(), Bitmap.Config.ARGB_8888);
        slide.draw(new Canvas(drawn));
        int left = drawn.getWidth(), right = 0;
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = box.getTop(); y < box.getBottom(); y++)
                if (Color.red(drawn.getPixel(x, y)) < 128) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
        assertTrue(right - left > box.getWidth() / 2);
        assertTrue(right < box.getRight());
    }

    /** A run's own font size (a:rPr sz) is drawn: a 40-pt letter in the slide's upper half is taller than a 24-pt one below. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void aRunIsDrawnAtItsOwnFontSize() throws Exception {
        String box = "<p:sp><p:nvSpPr><p:cNvPr id=\"3\" name=\"Text\"/><p:cNvSpPr txBox=\"1\"/><p:nvPr/></p:nvSpPr><p:spPr><a:xfrm>"
                + "<a:off x=\"914400\" y=\"Y\"/><a:ext cx=\"3657600\" cy=\"1371600\"/></a:xfrm></p:spPr><p:txBody><a:bodyPr/>"
                + "<a:p><a:r><a:rPr sz=\"SZ\"/><a:t>H</a:t></a:r></a:p></p:txBody></p:sp>";
        SingleSlideView slide = openSlide(box.replace("Y", "914400").replace("SZ", "4000") + box.replace("Y", "3657600").replace("SZ", "2400"));
        Bitmap drawn = Bitmap.createBitmap(slide.getWidth(), slide.getHeight(), Bitmap.Config.ARGB_8888);
        slide.draw(new Canvas(drawn));
        int[] top = {drawn.getHeight(), drawn.getHeight()}, bottom = {0, 0};
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++)
                if (Color.red(drawn.getPixel(x, y)) < 128) {
                    int half = y < drawn.getHeight() / 2 ? 0 : 1;
                    top[half] = Math.min(top[half], y);
                    bottom[half] = Math.max(bottom[half], y);
                }
        assertTrue(bottom[0] - top[0] > (bottom[1] - top[1]) * 3 / 2);
    }

    /** The editor's window shows the slide in its slide area: a rectangle in the slide's middle is drawn at the area's centre. */
    @Test
    public void theWindowShowsTheSlideInItsSlideArea() throws Exception {
        SingleSlideView slide = openSlide(PLAIN_SHAPE.replace("<a:off x=\"914400\" y=\"914400\"/>", "<a:off x=\"3657600\" y=\"2971800\"/>"));
        View area = (View) slide.getParent(), window = slide.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        area.getLocationInWindow(at);
        assertEquals(0xFF4472C4, drawn.getPixel(at[0] + area.getWidth() / 2, at[1] + area.getHeight() / 2));
    }

    /** A slide with a PNG picture (p:pic) opens with a frame drawing the picture's bytes. */
    @Test
    public void aPictureOpensWithItsBytes() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        O2Activity editor = openPicture("png", png.toByteArray());
        SlideMaster2 presentation = (SlideMaster2) officeData(editor).getDocument().model;
        com.valroro.o2.formula.PictureShape2 picture = (com.valroro.o2.formula.PictureShape2) presentation.getSlide(0).children.childAt(0);
        assertEquals(com.valroro.datetime.Constants.BlipKind._it_png, picture.picture.type);
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        SingleSlideView slide = (SingleSlideView) content.findViewById(R.id.o2__presentation_singleSlideView);
        assertNotNull(slide.findFrameFor(picture));
    }

    /** A slide with an EMF picture draws it (through the engine's EMF drawing) in its frame. */
    @Test
    public void anEmfPictureIsDrawn() throws Exception {
        O2Activity editor = openPicture("emf", com.valroro.o2.formula.DrawingTest.squareEmf(0xFF00FF));
        SlideMaster2 presentation = (SlideMaster2) officeData(editor).getDocument().model;
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        SingleSlideView slide = (SingleSlideView) content.findViewById(R.id.o2__presentation_singleSlideView);
        View frame = (View) slide.findFrameFor(presentation.getSlide(0).children.childAt(0));
        Bitmap drawn = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(drawn));
        assertEquals(0xFFFF00FF, drawn.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }

    /** Opens for editing a slide with a picture (p:pic, one inch square) of the given bytes, as ppt/media/image1.extension. */
    private O2Activity openPicture(String extension, byte[] bytes) throws Exception {
        String pic = "<p:pic><p:nvPicPr><p:cNvPr id=\"4\" name=\"Picture 3\"/><p:cNvPicPr/><p:nvPr/></p:nvPicPr>"
                + "<p:blipFill><a:blip r:embed=\"rId2\"/><a:stretch><a:fillRect/></a:stretch></p:blipFill><p:spPr><a:xfrm>"
                + "<a:off x=\"914400\" y=\"914400\"/><a:ext cx=\"914400\" cy=\"914400\"/></a:xfrm><a:prstGeom prst=\"rect\"/></p:spPr></p:pic>";
        ByteArrayOutputStream pptx = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(PresentationTest.deck("", pic)));
                ZipOutputStream out = new ZipOutputStream(pptx)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                String data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (entry.getName().equals("[Content_Types].xml"))
                    data = data.replace("<Default Extension=\"xml\"", "<Default Extension=\"" + extension + "\" ContentType=\"image/"
                            + (extension.equals("emf") ? "x-emf" : extension) + "\"/><Default Extension=\"xml\"");
                if (entry.getName().equals("ppt/slides/_rels/slide1.xml.rels"))
                    data = data.replace("</Relationships>", "<Relationship Id=\"rId2\" Type=\"http://schemas.openxmlformats.org/"
                            + "officeDocument/2006/relationships/image\" Target=\"../media/image1." + extension + "\"/></Relationships>");
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            out.putNextEntry(new ZipEntry("ppt/media/image1." + extension));
            out.write(bytes);
        }
        return openInOfficeEditor(new File(folder.newFolder("files"), "picture.pptx"), pptx.toByteArray(), true);
    }
}
