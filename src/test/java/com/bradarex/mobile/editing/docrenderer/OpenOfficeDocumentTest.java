package com.bradarex.mobile.editing.docrenderer;

import static com.bradarex.mobile.testing.AppDriver.officeData;
import static com.bradarex.mobile.testing.AppDriver.openInOfficeEditor;
import static com.bradarex.mobile.testing.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.AutoSaveFolder;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.O2Activity;
import com.valroro.o2.events.SaveEvent;
import com.valroro.o2.api.R;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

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
        O2Activity editor = openInOfficeEditor(new File(folder.getRoot(), "notes.txt"),
                "First line\nSecond line\n".getBytes("UTF-8"));
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        assertTrue(content.findViewById(R.id.o2__document_view) instanceof WordprocessorView);
        DocumentEditor2 shown = ((CoreTextScrollView) content.findViewById(R.id.o2__document_textview))
                .getDocumentModel().getDocument();
        assertSame(officeData(editor).getDocument().model, shown);
        TextBuilder text = new TextBuilder();
        shown.getBody().writeTo(text, false);
        assertEquals("First line\r\nSecond line\r\n", text.toString());
    }

    @Test
    public void opensACsvFileInTheSpreadsheet() throws Exception {
        O2Activity editor = openInOfficeEditor(new File(folder.getRoot(), "prices.csv"),
                "Item,Price\nApple,3\nPear,5\n".getBytes("UTF-8"));
        View content = editor.getFragmentManager().findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG).getView();
        assertTrue(content.findViewById(R.id.o2__document_view) instanceof SpreadsheetView);
        SheetModel sheet = ((SheetHandle) officeData(editor).getDocument().model).getStyleAt(0);
        assertEquals(3, sheet.getUsedRowCount());
        assertEquals("Item", sheet.getCellValue2(0, 0).toString());
        assertEquals("Pear", sheet.getCellValue2(0, 2).toString());
        assertEquals("5", sheet.getCellValue2(1, 2).toString());
        // left unchanged, it closes on Back without asking to be saved
        closesOnBackUnasked(editor);
    }

    /** A TXT and an RTF opened with View in app and left unchanged close on Back without asking to be saved. */
    @Test
    public void unchangedTextFilesCloseOnBack() throws Exception {
        closesOnBackUnasked(openInOfficeEditor(new File(folder.getRoot(), "notes.txt"), "First line\n".getBytes("UTF-8")));
        closesOnBackUnasked(openInOfficeEditor(new File(folder.getRoot(), "notes.rtf"), "{\\rtf1 Plain {\\b bold}\\par}".getBytes("UTF-8")));
    }

    /** An autosave of a file opened for editing and changed goes to the account's folder of unsaved files. */
    @Test
    public void autosavesAChangedFileToTheUnsavedFilesFolder() throws Exception {
        O2Activity editor = openInOfficeEditor(new File(folder.getRoot(), "notes.txt"), "First line\n".getBytes("UTF-8"), true);
        officeData(editor).getDocument().model.markDirty();
        EventBus.getInstance().post(new SaveEvent(SaveEvent.SaveAction.AUTO_SAVE));
        File unsaved = AutoSaveFolder.getAutoSaveDir(editor,
                ViewModels.getAccountManager().getCurrentAccount().get().getId3());
        assertTrue(waitFor(() -> unsaved.list().length == 1));
        assertTrue(unsaved.list()[0].endsWith(".auto.notes.txt"));
        assertEquals("First line\r\n", new String(java.nio.file.Files.readAllBytes(
                new File(unsaved, unsaved.list()[0]).toPath()), "UTF-8"));
    }

    private static void closesOnBackUnasked(O2Activity editor) {
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(editor.getFragmentManager().findFragmentByTag("DocumentModifiedDialog"));
        assertTrue(editor.isFinishing());
    }
}
