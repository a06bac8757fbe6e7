package com.bradarex.mobile.editing.docrenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradarex.mobile.testing.AppDriver;
import com.valroro.datetime.Constants;
import com.valroro.infopopover.LineForPresentationPopover;
import com.valroro.infopopover.LineFormatPage;
import com.valroro.notes.DottedPathView;
import com.valroro.notes.ShapeFrameView;
import com.valroro.o2.api.O2Activity;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.DiagramShape2;
import com.valroro.o2.formula.LineShape;
import com.valroro.o2.formula.PresentationTest;
import com.valroro.presentation.PresentationView;
import com.valroro.presentation.SingleSlideView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Shapes on a slide opened from the app for editing, driven with a finger's touches: a selected shape is dragged
 * to a new place or resized by a handle, and a slide with a connector opens with a frame for the line, whose
 * popover's line page sets the line's end arrow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp")
public class ShapeMoveResizeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A straight connector from 1 inch in to 3 inches across and 2 down, as PowerPoint writes it. */
    private static final String LINE = "<p:cxnSp><p:nvCxnSpPr><p:cNvPr id=\"3\" name=\"Straight Connector 2\"/><p:cNvCxnSpPr/><p:nvPr/></p:nvCxnSpPr>"
            + "<p:spPr><a:xfrm><a:off x=\"914400\" y=\"914400\"/><a:ext cx=\"1828800\" cy=\"914400\"/></a:xfrm>"
            + "<a:prstGeom prst=\"line\"><a:avLst/></a:prstGeom>"
            + "<a:ln w=\"28575\"><a:solidFill><a:srgbClr val=\"000000\"/></a:solidFill></a:ln></p:spPr></p:cxnSp>";

    @Test
    public void aSelectedShapeIsDraggedToANewPlace() throws Exception {
        // the blue rectangle, half an inch from the top: its middle is 1 by 0.5 inches into it, where on the slide
        // the handle of its top left corner is
        SingleSlideView slide = openForEditing("shape.pptx",
                ShapeFillPopoverTest.RECTANGLE.replace("<a:off x=\"914400\" y=\"914400\"/>", "<a:off x=\"914400\" y=\"457200\"/>"));
        ShapeFrameView shape = onlyFrame(slide);
        DiagramShape2 model = (DiagramShape2) shape.getModel();
        float x = shape.getLeft() + shape.getWidth() / 2f, y = shape.getTop() + shape.getHeight() / 2f;
        ShapeFillPopoverTest.tap(slide, x, y);
        assertSame(shape, slide.getActiveFrame());

        // pressed in its middle and slid 2 inches right and 1 down, it keeps its size
        float inch = shape.getPixelsPerLogicalUnit_();
        drag(slide, x, y, x + 2 * inch, y + inch);
        assertEquals(3.0, model.getPosX(), 0.05);
        assertEquals(1.5, model.getPosY(), 0.05);
        assertEquals(2.0, model.getWidth(), 0.001);
        assertEquals(1.0, model.getHeight(), 0.001);
    }

    @Test
    public void aSelectedShapeIsResizedByItsHandle() throws Exception {
        // the blue rectangle, 2 by 1 inches at 1 inch in: pressed on the handle of its bottom right corner and slid
        // 1 inch right and 1 down, it is 3 by 2 inches and its top left corner stays where it was
        SingleSlideView slide = openForEditing("shape.pptx", ShapeFillPopoverTest.RECTANGLE);
        ShapeFrameView shape = onlyFrame(slide);
        DiagramShape2 model = (DiagramShape2) shape.getModel();
        ShapeFillPopoverTest.tap(slide, shape.getLeft() + shape.getWidth() / 2f, shape.getTop() + shape.getHeight() / 2f);
        assertSame(shape, slide.getActiveFrame());

        float inch = shape.getPixelsPerLogicalUnit_();
        drag(slide, shape.getRight(), shape.getBottom(), shape.getRight() + inch, shape.getBottom() + inch);
        assertEquals(1.0, model.getPosX(), 0.05);
        assertEquals(1.0, model.getPosY(), 0.05);
        assertEquals(3.0, model.getWidth(), 0.05);
        assertEquals(2.0, model.getHeight(), 0.05);
    }

    @Test
    public void aTapSelectsTheShapeUnderItBelowATitle() throws Exception {
        // a one-line title across the top, then the blue rectangle: the last frame is the rectangle's
        SingleSlideView slide = openForEditing("shapes.pptx", "<p:sp><p:nvSpPr><p:cNvPr id=\"3\" name=\"Title 2\"/><p:cNvSpPr/>"
                + "<p:nvPr><p:ph type=\"title\"/></p:nvPr></p:nvSpPr><p:spPr><a:xfrm><a:off x=\"457200\" y=\"228600\"/>"
                + "<a:ext cx=\"8229600\" cy=\"457200\"/></a:xfrm></p:spPr><p:txBody><a:bodyPr/><a:p><a:r><a:t>Title</a:t></a:r>"
                + "</a:p></p:txBody></p:sp>" + ShapeFillPopoverTest.RECTANGLE);
        ShapeFrameView rectangle = onlyFrame(slide);
        ShapeFillPopoverTest.tap(slide, rectangle.getLeft() + rectangle.getWidth() / 2f, rectangle.getTop() + rectangle.getHeight() / 2f);
        assertSame(rectangle, slide.getActiveFrame());
    }

    @Test
    public void infoOnASelectedTextBoxOpensItsPopover() throws Exception {
        SingleSlideView slide = openForEditing("box.pptx", "<p:sp><p:nvSpPr><p:cNvPr id=\"3\" name=\"Text 2\"/><p:cNvSpPr txBox=\"1\"/>"
                + "<p:nvPr/></p:nvSpPr><p:spPr><a:xfrm><a:off x=\"914400\" y=\"914400\"/><a:ext cx=\"1828800\" cy=\"914400\"/></a:xfrm>"
                + "</p:spPr><p:txBody><a:bodyPr/><a:p><a:r><a:t>Hello</a:t></a:r></a:p></p:txBody></p:sp>");
        ShapeFrameView box = onlyFrame(slide);
        ShapeFillPopoverTest.tap(slide, box.getLeft() + box.getWidth() / 2f, box.getTop() + box.getHeight() / 2f);
        assertSame(box, slide.getActiveFrame());
        O2Activity editor = (O2Activity) slide.getContext();
        assertTrue(shadowOf(editor).clickMenuItem(R.id.o2__menu_info));
        ShapeFillPopoverTest.waitFor(() -> editor.getFragmentManager().findFragmentByTag("InfoPopover"));
    }

    @Test
    public void aSlideWithAConnectorOpensWithAFrameForTheLine() throws Exception {
        SingleSlideView slide = openForEditing("line.pptx", LINE);
        ShapeFrameView line = onlyFrame(slide);
        assertTrue(line instanceof DottedPathView);
        assertTrue(line.getModel() instanceof LineShape);
        LineShape model = (LineShape) line.getModel();
        assertEquals(Constants.ArrowType._as_none, model.getEndArrowType());

        // drawn once, as on a screen (the drawing lays the line's hit points over its view), a tap on the middle
        // of the line selects it; the info menu opens the line's popover, whose line page's second end arrow
        // becomes the line's end
        slide.draw(new Canvas(Bitmap.createBitmap(slide.getWidth(), slide.getHeight(), Bitmap.Config.ARGB_8888)));
        ShapeFillPopoverTest.tap(slide, line.getLeft() + line.getWidth() / 2f, line.getTop() + line.getHeight() / 2f);
        assertSame(line, slide.getActiveFrame());
        O2Activity editor = (O2Activity) slide.getContext();
        assertTrue(shadowOf(editor).clickMenuItem(R.id.o2__menu_info));
        final LineForPresentationPopover popover = ShapeFillPopoverTest.waitFor(() -> (LineForPresentationPopover) editor.getFragmentManager().findFragmentByTag("InfoPopover"));
        ViewGroup page = (ViewGroup) ((ViewGroup) popover.getView().findViewById(android.R.id.tabcontent)).getChildAt(0);
        assertTrue(page instanceof LineFormatPage);
        assertTrue(((ViewGroup) page.findViewById(R.id.o2__end_arrow_style_button_stack)).getChildAt(1).performClick());
        ShapeFillPopoverTest.waitFor(() -> model.getEndArrowType() == Constants.ArrowType._as_arrow ? Boolean.TRUE : null);
        assertEquals(Constants.ArrowType._as_none, model.getStartArrowType());
    }

    private SingleSlideView openForEditing(String name, String shapes) throws Exception {
        O2Activity editor = AppDriver.openInOfficeEditor(new File(folder.newFolder("files"), name),
                PresentationTest.deck("", shapes), true);
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        PresentationView presentationView = (PresentationView) content.findViewById(R.id.o2__document_view);
        assertTrue(shadowOf(editor).clickMenuItem(R.id.o2__menu_edit));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        return (SingleSlideView) presentationView.findViewById(R.id.o2__presentation_singleSlideView);
    }

    private static ShapeFrameView onlyFrame(SingleSlideView slide) {
        ShapeFrameView frame = null;
        for (int i = 0; i < slide.getChildCount(); i++)
            if (slide.getChildAt(i) instanceof ShapeFrameView)
                frame = (ShapeFrameView) slide.getChildAt(i);
        assertNotNull(frame);
        return frame;
    }

    /** A finger pressed at (x, y) of the view and slid to (toX, toY); raw coordinates are the window's, as on a device. */
    private static void drag(View view, float x, float y, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        touch(view, now, now, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++)
            touch(view, now, now + 20 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y + (toY - y) * i / 4);
        touch(view, now, now + 100, MotionEvent.ACTION_UP, toX, toY);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, long downTime, long time, int action, float x, float y) {
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        MotionEvent event = MotionEvent.obtain(downTime, time, action, origin[0] + x, origin[1] + y, 0);
        event.offsetLocation(-origin[0], -origin[1]);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
