package com.bradarex.mobile.editing.docrenderer;

import static com.bradarex.mobile.testing.AppDriver.officeData;
import static com.bradarex.mobile.testing.AppDriver.openInOfficeEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.valroro.o2.api.O2Activity;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;
import com.valroro.o2.document.OfficeFragment;
import com.valroro.o2.events.cell.GoToCellEvent;
import com.valroro.o2.formula.SheetHandle;
import com.valroro.o2.formula.SheetModel;
import com.valroro.spreadsheet.SpreadsheetView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Edit a spreadsheet through its formula bar: the app opens a CSV in the office editor's spreadsheet view, the edit
 * menu item makes it editable, and each entry selects a cell (as the go-to-cell dialog does), types into the bar's
 * field and commits with the bar's accept button or Enter (the bus delivers each event on its own thread). A number,
 * a formula on it, and a changed number: the formula's cell in the model holds the recalculated value. Then a long
 * text typed into an empty cell: the autofit-column menu item widens that cell's column, and no other.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpreadsheetFormulaBarTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void formulaEnteredInTheBarFollowsTheNumberItUsesAndAutofitWidensTheTypedColumn() throws Exception {
        O2Activity editor = openInOfficeEditor(new File(folder.getRoot(), "prices.csv"),
                "Item,Price\nApple,3\n".getBytes("UTF-8"));
        OfficeFragment office = (OfficeFragment) editor.getFragmentManager()
                .findFragmentByTag(O2Activity.OFFICE_FRAGMENT_TAG);
        assertTrue(office.onOptionsItemSelected(new RoboMenuItem(R.id.o2__menu_edit)));
        ShadowLooper.idleMainLooper();
        View content = office.getView();
        assertTrue(content.findViewById(R.id.o2__document_view) instanceof SpreadsheetView);
        assertTrue(((SpreadsheetView) content.findViewById(R.id.o2__document_view)).canEdit());
        EditText field = (EditText) content.findViewById(R.id.o2__formula_field);
        View accept = content.findViewById(R.id.o2__formula_accept);
        SheetModel sheet = ((SheetHandle) officeData(editor).getDocument().model).getStyleAt(0);

        enter(1, 2, "7", field, accept, false);
        enter(1, 3, "=B3*2+B2", field, accept, true);
        assertEquals("7", sheet.getCellValue2(1, 2).toString());
        assertEquals("17", sheet.getCellValue2(1, 3).toString());

        enter(1, 2, "10", field, accept, false);
        assertEquals("10", sheet.getCellValue2(1, 2).toString());
        assertEquals("23", sheet.getCellValue2(1, 3).toString());

        enter(3, 4, "a text much wider than a column", field, accept, false);
        assertTrue(office.onOptionsItemSelected(new RoboMenuItem(R.id.o2__menu_autofit_column)));
        assertEquals(sheet.getColumnWidth(2), sheet.getColumnWidth(0), 0);
        assertTrue(sheet.getColumnWidth(3) > sheet.getColumnWidth(2));
        // the bus is one for the whole run: the view stops listening before another test opens its own
        ((SpreadsheetView) content.findViewById(R.id.o2__document_view)).unregisterEvents();
    }

    /** Selects the cell, types the text into the bar and commits it with Enter or the accept button. */
    static void enter(int column, int row, String text, EditText field, View accept, boolean enterKey)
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
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
