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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.pelvaro.sharefile.documentrenderer.api.DocumentRenderer;
import com.pelvaro.sharefile.documentrenderer.o2.RendererO2Activity;
import com.valroro.o2.api.O2Activity;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;
import com.valroro.o2.document.OfficeFragment;
import com.valroro.o2.events.cell.GoToCellEvent;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/**
 * Edit a spreadsheet through its formula bar: the app opens a CSV in the office editor's spreadsheet view, the edit
 * menu item makes it editable, and each entry selects a cell (as the go-to-cell dialog does), types into the bar's
 * field and commits with the bar's accept button or Enter (the bus delivers each event on its own thread). A number,
 * a formula on it, and a changed number: the formula's cell in the model holds the recalculated value.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpreadsheetFormulaBarTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void formulaEnteredInTheBarFollowsTheNumberItUses() throws Exception {
        O2Activity editor = open("prices.csv", "Item,Price\nApple,3\n");
        OfficeFragment office = (OfficeFragment) editor.getFragmentManager()
                .findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG);
        assertTrue(office.onOptionsItemSelected(new RoboMenuItem(R.id.o2__menu_edit)));
        ShadowLooper.idleMainLooper();
        View content = office.getView();
        assertTrue(content.findViewById(R.id.o2__document_view) instanceof SpreadsheetView);
        assertTrue(((SpreadsheetView) content.findViewById(R.id.o2__document_view)).canEdit());
        EditText field = (EditText) content.findViewById(R.id.o2__formula_field);
        View accept = content.findViewById(R.id.o2__formula_accept);
        SheetModel sheet = ((SheetHandle) data(editor).getDocument().format).getStyleAt(0);

        enter(1, 2, "7", field, accept, false);
        enter(1, 3, "=B3*2+B2", field, accept, true);
        assertEquals("7", sheet.getCellValue2(1, 2).toString());
        assertEquals("17", sheet.getCellValue2(1, 3).toString());

        enter(1, 2, "10", field, accept, false);
        assertEquals("10", sheet.getCellValue2(1, 2).toString());
        assertEquals("23", sheet.getCellValue2(1, 3).toString());
    }

    /** Selects the cell, types the text into the bar and commits it with Enter or the accept button. */
    private static void enter(int column, int row, String text, EditText field, View accept, boolean enterKey)
            throws InterruptedException {
        EventBus.getInstance().post(new GoToCellEvent(GoToCellEvent.Type.GOTO, column, row));
        settle();
        field.setText(text);
        if (enterKey) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        } else {
            assertTrue(accept.performClick());
        }
        settle();
    }

    /** The bus delivers on its own dispatch thread: lets its events and the main looper's messages run. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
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
