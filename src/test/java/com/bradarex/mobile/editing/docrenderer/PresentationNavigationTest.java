/*
 * Drives the office editor's presentation view with decks from PresentationTest.deck, some patched
 * by rewriting one slide's XML inside the package zip to add a transition or a timing tree. Each
 * test opens a deck and records its view in a field, so the after-step can stop that view. It then
 * acts through thumbnail taps, menu items or bus events, and polls with settle until the UI shows
 * the expected slide, transition or shape visibility. Animation timings come from a single fade-in
 * template, whose one effect effect() can cut out and re-parameterise so that several effects can
 * be spliced into one sequence.
 */
package com.bradarex.mobile.editing.docrenderer;

import static com.bradarex.mobile.testing.AppDriver.officeData;
import static com.bradarex.mobile.testing.AppDriver.openInOfficeEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.valroro.eventbus.EventBus;
import com.valroro.notes.ShapeFrameView;
import com.valroro.o2.api.O2Activity;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.PresentationTest;
import com.valroro.o2.formula.SlideMaster2;
import com.valroro.o2.sheetevent.PresentationEvent;
import com.valroro.presentation.PresentationView;
import com.valroro.presentation.ScrollingSlideList;
import com.valroro.presentation.SingleSlideView;
import com.valroro.presentation.animation.PushTransition;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The presentation view's slide jobs as a user reaches them: the thumbnail strip shows a rendered thumbnail per slide
 * and a tapped thumbnail shows its slide; the new-slide button's dialog lists the layouts and inserts one after the
 * selected slide; the slideshow steps forward and back, plays the transition the slide names (p:transition) and the
 * shape animation it names (p:timing).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresentationNavigationTest {
    /**
     * Each test writes its deck under a fresh temporary folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A filled rectangle, shape id 2, 2 x 1 inches at 1 inch from the top left. */
    private static final String BOX = "<p:sp><p:nvSpPr><p:cNvPr id=\"2\" name=\"Rectangle 1\"/><p:cNvSpPr/><p:nvPr/></p:nvSpPr>"
            + "<p:spPr><a:xfrm><a:off x=\"914400\" y=\"914400\"/><a:ext cx=\"1828800\" cy=\"914400\"/></a:xfrm>"
            + "<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom><a:solidFill><a:srgbClr val=\"4472C4\"/></a:solidFill></p:spPr></p:sp>";

    /** Shape 2 fades in on a click. */
    private static final String FADE_IN_ON_CLICK = "<p:timing><p:tnLst><p:par><p:cTn id=\"1\" dur=\"indefinite\" restart=\"never\" nodeType=\"tmRoot\"><p:childTnLst>"
            + "<p:seq concurrent=\"1\" nextAc=\"seek\"><p:cTn id=\"2\" dur=\"indefinite\" nodeType=\"mainSeq\"><p:childTnLst>"
            + "<p:par><p:cTn id=\"3\" fill=\"hold\"><p:stCondLst><p:cond delay=\"indefinite\"/></p:stCondLst><p:childTnLst>"
            + "<p:par><p:cTn id=\"4\" fill=\"hold\"><p:stCondLst><p:cond delay=\"0\"/></p:stCondLst><p:childTnLst>"
            + "<p:par><p:cTn id=\"5\" presetID=\"10\" presetClass=\"entr\" presetSubtype=\"0\" fill=\"hold\" nodeType=\"clickEffect\">"
            + "<p:stCondLst><p:cond delay=\"0\"/></p:stCondLst><p:childTnLst>"
            + "<p:set><p:cBhvr><p:cTn id=\"6\" dur=\"1\" fill=\"hold\"><p:stCondLst><p:cond delay=\"0\"/></p:stCondLst></p:cTn>"
            + "<p:tgtEl><p:spTgt spid=\"2\"/></p:tgtEl><p:attrNameLst><p:attrName>style.visibility</p:attrName></p:attrNameLst></p:cBhvr>"
            + "<p:to><p:strVal val=\"visible\"/></p:to></p:set>"
            + "<p:animEffect transition=\"in\" filter=\"fade\"><p:cBhvr><p:cTn id=\"7\" dur=\"500\"/><p:tgtEl><p:spTgt spid=\"2\"/></p:tgtEl></p:cBhvr></p:animEffect>"
            + "</p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par></p:childTnLst></p:cTn></p:par>"
            + "</p:childTnLst></p:cTn><p:prevCondLst><p:cond evt=\"onPrev\" delay=\"0\"><p:tgtEl><p:sldTgt/></p:tgtEl></p:cond></p:prevCondLst>"
            + "<p:nextCondLst><p:cond evt=\"onNext\" delay=\"0\"><p:tgtEl><p:sldTgt/></p:tgtEl></p:cond></p:nextCondLst></p:seq>"
            + "</p:childTnLst></p:cTn></p:par></p:tnLst></p:timing>";

    /** FADE_IN_ON_CLICK's one effect, on the given shape, preset, node type, start delay and duration. */
    private static String effect(int shape, int preset, String nodeType, int delay, int duration) {
        // The cut starts at the par wrapping cTn 5, the clickEffect node, so the enclosing mainSeq
        // and root nodes stay out of the result.
        int start = FADE_IN_ON_CLICK.indexOf("<p:par><p:cTn id=\"5\"");
        // This marker closes the animEffect, then cTn 5's child list, cTn 5 itself and its par, so
        // the cut ends exactly where the effect's par ends.
        String end = "</p:animEffect></p:childTnLst></p:cTn></p:par>";
        // The node type is replaced together with its first start condition because delay="0" also
        // appears on the inner cTn 6, and only the effect's own start delay should change; for
        // example, effect(3, 1, "afterEffect", 1000, 1) targets shape 3 with preset 1, starts 1000
        // ms after the previous effect and runs for 1 ms.
        return FADE_IN_ON_CLICK.substring(start, FADE_IN_ON_CLICK.indexOf(end) + end.length())
                .replace("spid=\"2\"", "spid=\"" + shape + "\"").replace("presetID=\"10\"", "presetID=\"" + preset + "\"")
                .replace("nodeType=\"clickEffect\"><p:stCondLst><p:cond delay=\"0\"",
                        "nodeType=\"" + nodeType + "\"><p:stCondLst><p:cond delay=\"" + delay + "\"")
                .replace("dur=\"500\"", "dur=\"" + duration + "\"");
    }

    /** BOX as shape id, one inch lower per id past 2. */
    private static String box(int id) {
        // box(2) reproduces BOX unchanged, while box(3) gets id 3, the name "Rectangle 2" and a y
        // offset of 914400 × 2 = 1828800 EMU.
        return BOX.replace("id=\"2\" name=\"Rectangle 1\"", "id=\"" + id + "\" name=\"Rectangle " + (id - 1) + "\"")
                .replace("y=\"914400\"", "y=\"" + 914400 * (id - 1) + "\"");
    }

    /** The package with the given XML added after the slide's p:cSld (a transition, a timing). */
    private static byte[] withSlideExtra(byte[] pptx, int slide, String extra) throws Exception {
        // The whole package is rebuilt in memory; every entry other than the named slide is copied
        // byte for byte.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(pptx));
                ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // For a ZipInputStream this reads only the current entry, up to its end.
                byte[] data = in.readAllBytes();
                // Slide n is the part ppt/slides/slide n.xml; for instance, slide 2 is the deck's
                // second slide, which the transition test reaches with one step.
                if (entry.getName().equals("ppt/slides/slide" + slide + ".xml"))
                    data = new String(data, StandardCharsets.UTF_8).replace("</p:cSld>", "</p:cSld>" + extra)
                            .getBytes(StandardCharsets.UTF_8);
                // A fresh entry carrying only the name lets the output stream work out the sizes
                // and checksum of the edited data itself.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
        // The bytes are taken only after the try block has closed the ZipOutputStream, because
        // closing writes the archive's central directory; without it the package could not be
        // opened.
        return bytes.toByteArray();
    }

    /** Runs the UI thread until the condition holds (the bus delivers on its own thread), at most 10 s. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // The limit is 200 rounds of 50 ms, about 10 s. On timeout it returns silently, and the
        // caller's following assertion reports the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Each round first sleeps to let the bus thread post its work, then runs every queued
            // main-looper task, including delayed ones such as animation steps.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
    }

    /** The view under test; stopped after the test, as when its editor stops, so it leaves the shared bus. */
    private PresentationView shown;

    @After
    public void stopTheView() {
        // The field is still null if the test failed before reaching its view.
        if (shown != null)
            shown.onStop();
    }

    private PresentationView presentationView(O2Activity editor) {
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        // The cast holds because a .pptx opens in the presentation view; the field is set here so
        // that the after-step can find the view.
        shown = (PresentationView) content.findViewById(R.id.o2__document_view);
        return shown;
    }

    private static ScrollingSlideList slides(PresentationView view) {
        return (ScrollingSlideList) view.findViewById(R.id.o2__presentation_scrollingSlideList);
    }

    private static SingleSlideView slide(PresentationView view) {
        return (SingleSlideView) view.findViewById(R.id.o2__presentation_singleSlideView);
    }

    /** The play menu item starts the slideshow on the selected slide. */
    private static void play(PresentationView view, SlideMaster2 presentation) throws InterruptedException {
        // The menu item is handed straight to the view's handler rather than going through the
        // activity's menu.
        view.onMenuItemSelected(new RoboMenuItem(R.id.o2__menu_play));
        // Play mode must be active and the show must be on the first slide; the assertion after it
        // reports a timeout.
        settle(() -> slide(view).isPlayModeActive() && slide(view).getPage() == presentation.getSlide(0));
        assertTrue(slide(view).isPlayModeActive());
    }

    /** A tap on a thumbnail of the strip: down and up at its centre. */
    private static void tap(ScrollingSlideList list, int index) {
        ImageView thumbnail = list.getSlideAt(index).getImageView();
        // The centre is worked out from the thumbnail's bounds, which are in the strip's
        // coordinates because the strip is the image view's parent (checked in the strip test).
        float x = (thumbnail.getLeft() + thumbnail.getRight()) / 2f;
        float y = (thumbnail.getTop() + thumbnail.getBottom()) / 2f;
        ShapeFillPopoverTest.tap(list, x, y);
    }

    @Test
    public void theStripShowsAThumbnailPerSlideAndATappedThumbnailShowsItsSlide() throws Exception {
        // Three slides, each holding one box.
        O2Activity editor = openInOfficeEditor(new File(folder.getRoot(), "three.pptx"),
                PresentationTest.deck("", BOX, BOX, BOX));
        PresentationView view = presentationView(editor);
        SlideMaster2 presentation = (SlideMaster2) officeData(editor).getDocument().model;
        ScrollingSlideList list = slides(view);
        // Waiting on the last thumbnail as well covers thumbnails that are still being rendered
        // after the items exist.
        settle(() -> list.getItemCount() == 3 && list.getSlideAt(2).isThumbnailShown());
        assertEquals(3, list.getItemCount());
        for (int i = 0; i < 3; i++) {
            assertSame(presentation.getSlide(i), list.getSlideAt(i).getPage());
            assertTrue("thumbnail " + i, list.getSlideAt(i).isThumbnailShown());
            assertNotNull(list.getSlideAt(i).getImageView().getDrawable());
            // The tap helper relies on this parent to turn thumbnail bounds into touch
            // coordinates.
            assertSame(list, list.getSlideAt(i).getImageView().getParent());
        }

        tap(list, 2);
        settle(() -> slide(view).getPage() == presentation.getSlide(2));
        // The strip's selection follows the tapped thumbnail, not just the single-slide view.
        assertEquals(2, list.getSelectedItemIndex());
        assertSame(presentation.getSlide(2), slide(view).getPage());
    }

    @Test
    public void theNewSlideButtonsDialogInsertsALayoutAfterTheSelectedSlide() throws Exception {
        // The third argument, as in the autosave test, opens the file for editing, which the Edit
        // menu item below requires.
        O2Activity editor = openInOfficeEditor(new File(folder.newFolder("files"), "two.pptx"),
                PresentationTest.deck("", BOX, BOX), true);
        PresentationView view = presentationView(editor);
        SlideMaster2 presentation = (SlideMaster2) officeData(editor).getDocument().model;
        ScrollingSlideList list = slides(view);
        settle(() -> list.getItemCount() == 2);

        // the user takes the office editor's Edit item
        assertTrue(shadowOf(editor).clickMenuItem(R.id.o2__menu_edit));
        assertTrue(view.isEditing());
        view.findViewById(R.id.o2__new_slide_button).performClick();
        // The insert dialog is found by its fragment tag after the new-slide button has shown it.
        settle(() -> editor.getFragmentManager().findFragmentByTag("InsertSlideDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) editor.getFragmentManager().findFragmentByTag("InsertSlideDialogFragment");
        assertNotNull(dialog);
        GridView grid = (GridView) dialog.getDialog().findViewById(R.id.o2__gridview);
        settle(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // The deck offers only one layout, so the grid lists exactly one item.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1, grid.getChildCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The new slide goes in after the selected first slide, at index 1, and the previous
        // second slide moves to index 2.
        settle(() -> list.getItemCount() == 3 && slide(view).getPage() == presentation.getSlide(1));
        assertEquals(3, presentation.getSlideCount());
        assertEquals(3, list.getItemCount());
        // The selection moves to the inserted slide, and the single-slide view shows it too.
        assertEquals(1, list.getSelectedItemIndex());
        assertSame(presentation.getSlide(1), list.getSlideAt(1).getPage());
        assertSame(presentation.getSlide(1), slide(view).getPage());
    }

    /** The slideshow steps forward on a tap and on the view's event, and back on its event. */
    @Test
    public void theSlideshowStepsForwardAndBack() throws Exception {
        O2Activity editor = openInOfficeEditor(new File(folder.getRoot(), "steps.pptx"),
                PresentationTest.deck("", BOX, BOX, BOX));
        PresentationView view = presentationView(editor);
        SlideMaster2 presentation = (SlideMaster2) officeData(editor).getDocument().model;
        // The show starts on the first slide, index 0.
        play(view, presentation);

        // a tap on the show steps it forward
        View show = view.findViewById(R.id.o2__presentation_scrollview);
        // A tap at the middle of the show's scroll view is what steps it on.
        ShapeFillPopoverTest.tap(show, show.getWidth() / 2f, show.getHeight() / 2f);
        settle(() -> slide(view).getPage() == presentation.getSlide(1));
        assertSame(presentation.getSlide(1), slide(view).getPage());
        // Posted events reach the view through the bus, hence the settle after each one.
        EventBus.getInstance().post(PresentationEvent.NEXT_SLIDE);
        settle(() -> slide(view).getPage() == presentation.getSlide(2));
        assertSame(presentation.getSlide(2), slide(view).getPage());

        EventBus.getInstance().post(PresentationEvent.PREVIOUS_SLIDE);
        settle(() -> slide(view).getPage() == presentation.getSlide(1));
        assertSame(presentation.getSlide(1), slide(view).getPage());
        // Stepping back also moves the strip's selection, and play mode stays on.
        assertEquals(1, slides(view).getSelectedItemIndex());
        assertTrue(slide(view).isPlayModeActive());
    }

    @Test
    public void theSlideshowPlaysTheSlidesTransition() throws Exception {
        O2Activity editor = openInOfficeEditor(new File(folder.getRoot(), "push.pptx"), withSlideExtra(
                PresentationTest.deck("", BOX, BOX), 2, "<p:transition spd=\"fast\"><p:push dir=\"u\"/></p:transition>"));
        PresentationView view = presentationView(editor);
        SlideMaster2 presentation = (SlideMaster2) officeData(editor).getDocument().model;
        play(view, presentation);

        EventBus.getInstance().post(PresentationEvent.NEXT_SLIDE);
        // The transition object shows up once the step to the next slide starts.
        settle(() -> slide(view).getViewTransition() != null);
        assertTrue(slide(view).getViewTransition() instanceof PushTransition);
        // a fast transition slides for 300 ms from the start
        assertEquals(300f, slide(view).getViewTransition().getDuration(), 0f);
        assertEquals(0f, slide(view).getViewTransition().getDelay(), 0f);
        // The outgoing slide is shown on this overlay while the push runs.
        View overlay = view.findViewById(R.id.o2__presentation_imageOverlay);
        // the transition ends: the overlay with the outgoing slide goes and the incoming slide shows
        settle(() -> overlay.getVisibility() != View.VISIBLE && slide(view).getVisibility() == View.VISIBLE);
        assertTrue(overlay.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, slide(view).getVisibility());
        assertSame(presentation.getSlide(1), slide(view).getPage());
    }

    @Test
    public void theSlideshowPlaysTheShapesEntranceOnAClick() throws Exception {
        O2Activity editor = openInOfficeEditor(new File(folder.getRoot(), "fade.pptx"),
                withSlideExtra(PresentationTest.deck("", BOX, BOX), 1, FADE_IN_ON_CLICK));
        PresentationView view = presentationView(editor);
        SlideMaster2 presentation = (SlideMaster2) officeData(editor).getDocument().model;
        // The timing tree has been parsed into an animation sequence for the slide.
        assertNotNull(presentation.getSlide(0).getAnimationSequence());
        play(view, presentation);
        // The first child is the box, shape id 2, which the timing targets.
        ShapeFrameView shape = slide(view).findFrameFor(presentation.getSlide(0).children.childAt(0));
        assertNotNull(shape);
        // The scheduler appears asynchronously after play starts; hasNext means a click effect is
        // pending.
        settle(() -> slide(view).getAnimationScheduler() != null && slide(view).getAnimationScheduler().hasNext());
        // before the click the entering shape is hidden
        assertTrue(slide(view).getAnimationScheduler().hasNext());
        assertTrue(shape.getVisibility() != View.VISIBLE);

        // the click plays the entrance and stays on the slide
        EventBus.getInstance().post(PresentationEvent.NEXT_SLIDE);
        settle(() -> shape.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shape.getVisibility());
        assertSame(presentation.getSlide(0), slide(view).getPage());

        // With no effects left, the next step moves to the second slide.
        EventBus.getInstance().post(PresentationEvent.NEXT_SLIDE);
        settle(() -> slide(view).getPage() == presentation.getSlide(1));
        assertSame(presentation.getSlide(1), slide(view).getPage());
    }

    /**
     * A click fades a shape in, a second shape appears 1 s after that fade and a third fades in on the next click: that
     * click, given during the fade, starts the appear at once, and the second shape shows only once its delay has passed.
     */
    @Test
    public void aClickDuringAFadeLeavesTheDelayedAppearAfterItToItsDelay() throws Exception {
        // The single fade becomes three effects in one click group: shape 2 fades in over 2000 ms
        // on a click, shape 3 appears 1000 ms after that fade with preset 1 for 1 ms, and shape 4
        // fades in over 500 ms on the next click.
        String timing = FADE_IN_ON_CLICK.replace(effect(2, 10, "clickEffect", 0, 500),
                effect(2, 10, "clickEffect", 0, 2000) + effect(3, 1, "afterEffect", 1000, 1) + effect(4, 10, "clickEffect", 0, 500));
        O2Activity editor = openInOfficeEditor(new File(folder.getRoot(), "appear.pptx"),
                withSlideExtra(PresentationTest.deck("", box(2) + box(3) + box(4), BOX), 1, timing));
        PresentationView view = presentationView(editor);
        SlideMaster2 presentation = (SlideMaster2) officeData(editor).getDocument().model;
        play(view, presentation);
        // Children 0, 1 and 2 are shapes 2, 3 and 4, in the order box() put them.
        ShapeFrameView fading = slide(view).findFrameFor(presentation.getSlide(0).children.childAt(0));
        ShapeFrameView appearing = slide(view).findFrameFor(presentation.getSlide(0).children.childAt(1));
        ShapeFrameView clicked = slide(view).findFrameFor(presentation.getSlide(0).children.childAt(2));
        settle(() -> slide(view).getAnimationScheduler() != null && slide(view).getAnimationScheduler().hasNext());
        assertTrue(appearing.getVisibility() != View.VISIBLE);

        // two clicks in one go, as the bus hands them to the view, before the fade has run a frame
        view.consumePresentationEvent(PresentationEvent.NEXT_SLIDE);
        // The fading shape is visible as soon as its effect starts, before any fade frame has run.
        assertEquals(View.VISIBLE, fading.getVisibility());
        view.consumePresentationEvent(PresentationEvent.NEXT_SLIDE);
        assertEquals(View.VISIBLE, clicked.getVisibility());
        // The second click has started shape 4's effect, while the delayed appear of shape 3 is
        // still waiting.
        assertTrue(appearing.getVisibility() != View.VISIBLE);
        // The 10 s limit of settle covers the appear's 1000 ms delay.
        settle(() -> appearing.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, appearing.getVisibility());
    }

    /** A shape reaching past the slide's right edge enters by random bars on a click and then shows, its overlay gone. */
    @Test
    public void theSlideshowPlaysARandomBarsEntranceOfAShapePastTheEdge() throws Exception {
        // The box now starts 7772400 EMU (8.5 inches) from the left and, at 2 inches wide, reaches
        // to 10.5 inches.
        String pastTheEdge = BOX.replace("<a:off x=\"914400\"", "<a:off x=\"7772400\"");
        // Preset 14 with the horizontal randombar filter makes the same click entrance a
        // random-bars effect.
        O2Activity editor = openInOfficeEditor(new File(folder.getRoot(), "bars.pptx"), withSlideExtra(PresentationTest.deck("",
                pastTheEdge, BOX), 1, FADE_IN_ON_CLICK.replace("presetID=\"10\"", "presetID=\"14\"")
                .replace("filter=\"fade\"", "filter=\"randombar(horizontal)\"")));
        PresentationView view = presentationView(editor);
        SlideMaster2 presentation = (SlideMaster2) officeData(editor).getDocument().model;
        play(view, presentation);
        ShapeFrameView shape = slide(view).findFrameFor(presentation.getSlide(0).children.childAt(0));
        assertNotNull(shape);
        settle(() -> slide(view).getAnimationScheduler() != null && slide(view).getAnimationScheduler().hasNext());
        assertTrue(shape.getVisibility() != View.VISIBLE);

        EventBus.getInstance().post(PresentationEvent.NEXT_SLIDE);
        settle(() -> shape.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shape.getVisibility());
        // Once the entrance is over, no child of the slide view is a TextureView.
        for (int i = 0; i < slide(view).getChildCount(); i++)
            assertFalse(slide(view).getChildAt(i) instanceof TextureView);
    }
}
