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
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.SheetHandle;
import com.valroro.o2.formula.SheetModel;
import com.valroro.spreadsheet.SpreadsheetView;
import com.valroro.text.TextBuilder;
import com.valroro.wordprocessor.CoreTextScrollView;
import com.valroro.wordprocessor.WordprocessorView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Open a text file and a CSV file in the app's own viewer: the app's editor service has the main screen start the
 * document viewer on the local file; the viewer binds the document renderer, which starts the office editor on the
 * file; the editor loads it in its data fragment and shows it in the view its type asks for (the word processor for
 * text, the spreadsheet for CSV), whose document holds the file's lines or cells.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenOfficeDocumentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensATextFileInTheWordProcessor() throws Exception {
        O2Activity editor = open("notes.txt", "First line\nSecond line\n");
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        assertTrue(content.findViewById(R.id.o2__document_view) instanceof WordprocessorView);
        DocumentEditor2 shown = ((CoreTextScrollView) content.findViewById(R.id.o2__document_textview))
                .getDocumentModel().getDocument();
        assertSame(data(editor).getDocument().format, shown);
        TextBuilder text = new TextBuilder();
        shown.getBody().writeTo(text, false);
        assertEquals("First line\r\nSecond line\r\n", text.toString());
    }

    @Test
    public void opensACsvFileInTheSpreadsheet() throws Exception {
        O2Activity editor = open("prices.csv", "Item,Price\nApple,3\nPear,5\n");
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        assertTrue(content.findViewById(R.id.o2__document_view) instanceof SpreadsheetView);
        SheetModel sheet = ((SheetHandle) data(editor).getDocument().format).getStyleAt(0);
        assertEquals(3, sheet.getUsedRowCount());
        assertEquals("Item", sheet.getCellValue2(0, 0).toString());
        assertEquals("Pear", sheet.getCellValue2(0, 2).toString());
        assertEquals("5", sheet.getCellValue2(1, 2).toString());
    }

    /**
     * Writes the file, has the app's editor service open it read-only in its own viewer (the service posts the
     * launch, the main screen starts DocRendererActivity with the extras the service builds), and follows the
     * renderer to the office editor until its document is shown.
     */
    private O2Activity open(String name, String contents) throws Exception {
        File file = new File(folder.newFolder("files"), name);
        Files.write(file.toPath(), contents.getBytes("UTF-8"));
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
