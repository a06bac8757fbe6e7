package com.bradarex.mobile.editing.docrenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.bradarex.mobile.testing.AppDriver;
import com.valroro.infopopover.ColorSwatchView;
import com.valroro.infopopover.ColourPopoverDialog;
import com.valroro.infopopover.InfoPopoverDialog;
import com.valroro.infopopover.ShapeFormatPage;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.notes.ShapeFrameView;
import com.valroro.notes.TextShapeView;
import com.valroro.o2.api.O2Activity;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.DiagramShape2;
import com.valroro.o2.formula.PresentationTest;
import com.valroro.presentation.PresentationView;
import com.valroro.presentation.SingleSlideView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * A slide with one blue rectangle, opened from the app: a tap selects the shape, the view's info menu opens the
 * shape's popover, the fill cell on its Shape page opens the colour popover, and a palette swatch recolours the
 * shape's fill in the model.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeFillPopoverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A blue rectangle (2 x 1 inches at 1 inch from the top left) with an empty text body, as PowerPoint writes it. */
    static final String RECTANGLE = "<p:sp><p:nvSpPr><p:cNvPr id=\"2\" name=\"Rectangle 1\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr>"
            + "<p:spPr><a:xfrm><a:off x=\"914400\" y=\"914400\"/><a:ext cx=\"1828800\" cy=\"914400\"/></a:xfrm>"
            + "<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom>"
            + "<a:solidFill><a:srgbClr val=\"4472C4\"/></a:solidFill></p:spPr>"
            + "<p:txBody><a:bodyPr anchor=\"ctr\"/><a:lstStyle/><a:p><a:endParaRPr lang=\"en-US\"/></a:p></p:txBody></p:sp>";

    @Test
    public void aTappedShapeTakesTheFillPickedOnItsPopover() throws Exception {
        O2Activity editor = AppDriver.openInOfficeEditor(new File(folder.newFolder("files"), "shape.pptx"),
                PresentationTest.deck("", RECTANGLE), true);
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        PresentationView presentationView = (PresentationView) content.findViewById(R.id.o2__document_view);
        final SingleSlideView slide = (SingleSlideView) presentationView.findViewById(R.id.o2__presentation_singleSlideView);
        ShapeFrameView shape = null;
        for (int i = 0; i < slide.getChildCount(); i++)
            if (slide.getChildAt(i) instanceof TextShapeView)
                shape = (ShapeFrameView) slide.getChildAt(i);
        assertNotNull(shape);
        DiagramShape2 model = (DiagramShape2) shape.getModel();
        assertEquals(0xFF4472C4, GraphicsUtils.solidFillColor(model.getFillStyle()));

        // the Edit menu, then a tap on the slide over the shape (1 inch in, 2 by 1 inches) selects it
        assertTrue(shadowOf(editor).clickMenuItem(R.id.o2__menu_edit));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        tap(slide, shape.getLeft() + shape.getWidth() / 2f, shape.getTop() + shape.getHeight() / 2f);
        assertSame(shape, slide.getActiveFrame());

        // the info menu opens the shape's popover; its Shape page's fill cell opens the colour popover
        assertTrue(shadowOf(editor).clickMenuItem(R.id.o2__menu_info));
        final InfoPopoverDialog popover = waitFor(() -> (InfoPopoverDialog) editor.getFragmentManager().findFragmentByTag("InfoPopover"));
        TabHost tabs = (TabHost) popover.getView().findViewById(R.id.o2__tabhost);
        tabs.setCurrentTabByTag(Integer.toString(R.string.o2__info_tab_shape));
        ShapeFormatPage page = (ShapeFormatPage) ((ViewGroup) popover.getView().findViewById(android.R.id.tabcontent)).getChildAt(0);
        final ColorSwatchView fillCell = (ColorSwatchView) page.findViewById(R.id.o2__fill_colour_cell);
        // the cell shows the selected shape's fill, as the view reports it
        waitFor(() -> fillCell.getColour() == 0xFF4472C4 ? Boolean.TRUE : null);
        assertTrue(fillCell.performClick());
        final ColourPopoverDialog colours = waitFor(() -> (ColourPopoverDialog) editor.getFragmentManager().findFragmentByTag("ColorPickerPopover"));

        // a palette swatch: the colour it is tagged with becomes the shape's fill
        View swatch = findSwatch(colours.getView());
        final int picked = (Integer) swatch.getTag(R.id.o2__colour_tag);
        assertTrue(swatch.performClick());
        waitFor(() -> GraphicsUtils.solidFillColor(model.getFillStyle()) == picked ? Boolean.TRUE : null);
        assertEquals(picked, GraphicsUtils.solidFillColor(model.getFillStyle()));
        waitFor(() -> fillCell.getColour() == picked ? Boolean.TRUE : null);
    }

    /** A second tap on the selected shape (which shows its menu) keeps it selected. */
    @Test
    public void aSecondTapOnTheSelectedShapeKeepsItSelected() throws Exception {
        SingleSlideView slide = openForEditing(RECTANGLE);
        View shape = slide.getChildAt(0);
        tap(slide, shape.getLeft() + shape.getWidth() / 2f, shape.getTop() + shape.getHeight() / 2f);
        tap(slide, shape.getLeft() + shape.getWidth() / 2f, shape.getTop() + shape.getHeight() / 2f);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertSame(shape, slide.getActiveFrame());
    }

    /** Opens a slide of the given shapes in the editor and switches it to editing; its slide view. */
    private SingleSlideView openForEditing(String shapes) throws Exception {
        O2Activity editor = AppDriver.openInOfficeEditor(new File(folder.newFolder("files"), "shape.pptx"),
                PresentationTest.deck("", shapes), true);
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        assertTrue(shadowOf(editor).clickMenuItem(R.id.o2__menu_edit));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        return (SingleSlideView) content.findViewById(R.id.o2__presentation_singleSlideView);
    }

    private static View findSwatch(View v) {
        if (v.getTag(R.id.o2__colour_tag) instanceof Integer && v.getVisibility() == View.VISIBLE
                && (Integer) v.getTag(R.id.o2__colour_tag) != 0xFF4472C4)
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findSwatch(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** Polls (the bus delivers on its own thread) until the value is there. */
    static <T> T waitFor(Callable<T> value) throws Exception {
        T result = null;
        for (int i = 0; i < 100 && (result = value.call()) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        assertNotNull(result);
        return result;
    }
}
