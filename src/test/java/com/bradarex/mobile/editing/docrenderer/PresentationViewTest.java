package com.bradarex.mobile.editing.docrenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.pelvaro.sharefile.documentrenderer.api.DocumentRenderer;
import com.pelvaro.sharefile.documentrenderer.o2.RendererO2Activity;
import com.valroro.o2.api.O2Activity;
import com.valroro.o2.api.R;
import com.valroro.o2.document.DataFragment;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Open a two-slide PPTX in the app's own viewer: the office editor loads it in its data fragment and shows it in the
 * presentation view, whose slide list holds a thumbnail per slide; the view's play menu starts the slideshow and its
 * next-slide event steps it to the last slide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresentationViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String NS = "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\""
            + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\""
            + " xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"";
    private static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    private static final String CT = "application/vnd.openxmlformats-officedocument.presentationml.";
    private static final String TREE = "<p:nvGrpSpPr><p:cNvPr id=\"1\" name=\"\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr><p:grpSpPr/>";

    private static String rels(String... idTypeTarget) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
        for (int i = 0; i < idTypeTarget.length; i += 3)
            sb.append("<Relationship Id=\"").append(idTypeTarget[i]).append("\" Type=\"").append(REL)
                    .append(idTypeTarget[i + 1]).append("\" Target=\"").append(idTypeTarget[i + 2]).append("\"/>");
        return sb.append("</Relationships>").toString();
    }

    /** A title placeholder holding one a:p per line. */
    private static String title(String... lines) {
        StringBuilder sb = new StringBuilder("<p:sp><p:nvSpPr><p:cNvPr id=\"2\" name=\"Title 1\"/><p:cNvSpPr/>"
                + "<p:nvPr><p:ph type=\"ctrTitle\"/></p:nvPr></p:nvSpPr><p:spPr/><p:txBody><a:bodyPr/><a:lstStyle/>");
        for (String line : lines)
            sb.append("<a:p><a:r><a:rPr lang=\"en-US\"/><a:t>").append(line).append("</a:t></a:r></a:p>");
        if (lines.length == 0)
            sb.append("<a:p/>");
        return sb.append("</p:txBody></p:sp>").toString();
    }

    private static void put(ZipOutputStream zip, String name, String xml) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(xml.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** A two-slide package: one master, one title layout, slides "Hello"/"Second line" and "World". */
    private static byte[] twoSlidePackage() throws Exception {
        String decl = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "[Content_Types].xml", decl
                    + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                    + "<Override PartName=\"/ppt/presentation.xml\" ContentType=\"" + CT + "presentation.main+xml\"/>"
                    + "<Override PartName=\"/ppt/slideMasters/slideMaster1.xml\" ContentType=\"" + CT + "slideMaster+xml\"/>"
                    + "<Override PartName=\"/ppt/slideLayouts/slideLayout1.xml\" ContentType=\"" + CT + "slideLayout+xml\"/>"
                    + "<Override PartName=\"/ppt/slides/slide1.xml\" ContentType=\"" + CT + "slide+xml\"/>"
                    + "<Override PartName=\"/ppt/slides/slide2.xml\" ContentType=\"" + CT + "slide+xml\"/></Types>");
            put(zip, "_rels/.rels", rels("rId1", "officeDocument", "ppt/presentation.xml"));
            put(zip, "ppt/presentation.xml", decl + "<p:presentation " + NS + "><p:sldMasterIdLst>"
                    + "<p:sldMasterId id=\"2147483648\" r:id=\"rId1\"/></p:sldMasterIdLst><p:sldIdLst>"
                    + "<p:sldId id=\"256\" r:id=\"rId2\"/><p:sldId id=\"257\" r:id=\"rId3\"/></p:sldIdLst>"
                    + "<p:sldSz cx=\"9144000\" cy=\"6858000\"/><p:notesSz cx=\"6858000\" cy=\"9144000\"/></p:presentation>");
            put(zip, "ppt/_rels/presentation.xml.rels", rels("rId1", "slideMaster", "slideMasters/slideMaster1.xml",
                    "rId2", "slide", "slides/slide1.xml", "rId3", "slide", "slides/slide2.xml"));
            put(zip, "ppt/slideMasters/slideMaster1.xml", decl + "<p:sldMaster " + NS + "><p:cSld><p:spTree>" + TREE
                    + title() + "</p:spTree></p:cSld><p:clrMap bg1=\"lt1\" tx1=\"dk1\" bg2=\"lt2\" tx2=\"dk2\""
                    + " accent1=\"accent1\" accent2=\"accent2\" accent3=\"accent3\" accent4=\"accent4\""
                    + " accent5=\"accent5\" accent6=\"accent6\" hlink=\"hlink\" folHlink=\"folHlink\"/>"
                    + "<p:sldLayoutIdLst><p:sldLayoutId id=\"2147483649\" r:id=\"rId1\"/></p:sldLayoutIdLst></p:sldMaster>");
            put(zip, "ppt/slideMasters/_rels/slideMaster1.xml.rels",
                    rels("rId1", "slideLayout", "../slideLayouts/slideLayout1.xml"));
            put(zip, "ppt/slideLayouts/slideLayout1.xml", decl + "<p:sldLayout " + NS + " type=\"title\">"
                    + "<p:cSld name=\"Title Slide\"><p:spTree>" + TREE + title() + "</p:spTree></p:cSld></p:sldLayout>");
            put(zip, "ppt/slideLayouts/_rels/slideLayout1.xml.rels",
                    rels("rId1", "slideMaster", "../slideMasters/slideMaster1.xml"));
            String[][] texts = { { "Hello", "Second line" }, { "World" } };
            for (int n = 1; n <= 2; n++) {
                put(zip, "ppt/slides/slide" + n + ".xml", decl + "<p:sld " + NS + "><p:cSld><p:spTree>" + TREE
                        + title(texts[n - 1]) + "</p:spTree></p:cSld></p:sld>");
                put(zip, "ppt/slides/_rels/slide" + n + ".xml.rels",
                        rels("rId1", "slideLayout", "../slideLayouts/slideLayout1.xml"));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void opensAPresentationAndStepsTheSlideshowToTheLastSlide() throws Exception {
        O2Activity editor = open("deck.pptx", twoSlidePackage());
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        View view = content.findViewById(R.id.o2__document_view);
        assertTrue(view instanceof PresentationView);
        PresentationView presentationView = (PresentationView) view;
        SlideMaster2 presentation = (SlideMaster2) data(editor).getDocument().format;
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

    /**
     * Writes the file, has the app's editor service open it read-only in its own viewer (the service posts the
     * launch, the main screen starts DocRendererActivity with the extras the service builds), and follows the
     * renderer to the office editor until its document is shown.
     */
    private O2Activity open(String name, byte[] contents) throws Exception {
        File file = new File(folder.newFolder("files"), name);
        Files.write(file.toPath(), contents);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountModel account = ServiceLocator2.getAccountStore().createDummyAccount("Local");
        ViewModels.getAccountManager().getDataSource().reload();
        ViewModels.getAccountManager().setAccount(account);
        ShadowLooper.idleMainLooper();

        assertTrue(ServiceLocator2.getEditService().openFileInEditorReadOnly(
                new TempFileForEditing(account, file.getPath()), true, true));
        ShadowLooper.idleMainLooper();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(DocRendererActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(file.getPath(), viewer.getStringExtra("com.bradarex.mobile.editing.fileLocalPath"));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DocumentRenderer.class),
                Robolectric.setupService(DocumentRenderer.class).onBind(new Intent()));
        Activity host = Robolectric.buildActivity(DocRendererActivity.class, viewer).setup().get();
        ShadowLooper.idleMainLooper();

        Intent editorIntent = shadowOf(host).getNextStartedActivity();
        assertNotNull(editorIntent);
        assertEquals(RendererO2Activity.class.getName(), editorIntent.getComponent().getClassName());
        O2Activity editor = Robolectric.buildActivity(RendererO2Activity.class, editorIntent).setup().get();
        Fragment office = null;
        for (int i = 0; i < 300 && (office == null || office.getView() == null); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            office = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG);
        }
        assertNotNull(office);
        return editor;
    }

    private static DataFragment data(O2Activity editor) {
        return (DataFragment) editor.getFragmentManager().findFragmentByTag(O2Activity.DATA_FRAGMENT_TAG);
    }
}
