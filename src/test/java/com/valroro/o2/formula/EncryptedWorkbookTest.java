package com.valroro.o2.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.valroro.datetime.CellValue;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new XLSX workbook (AnchorPlacer.createWorkbook) given a password is saved as
 * DataFragment saves it (CalcSettings.setPassword, AnchorPlacer.saveWorkbookToBytes) into an
 * encrypted compound file, and opened as DataFragment opens it (loadWorkbookFromBytes): with the
 * right password the values come back, with a wrong one the load fails with status 32770 and
 * without a password with 32768, the two codes DataFragment.parseExistingFile asks for a password
 * on. A workbook opened that way keeps its compound file and is saved encrypted again. An XLS
 * workbook saved with a password opens the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedWorkbookTest {

	private static final String PASSWORD = "Pa55word";

	private static byte[] save(SheetHandle engine) {
		CellValue errors = new CellValue();
		CalcSettings options = new CalcSettings();
		options.setPassword(new MutableString(PASSWORD));
		BytesValue saved = AnchorPlacer.saveWorkbookToBytes(engine, errors, options);
		assertNotNull("the encrypted XLSX saver gave no bytes", saved);
		assertFalse(errors.isInvalid());
		byte[] data = Arrays.copyOf(saved.getData(), saved.size());
		// An encrypted OOXML file is a compound file (D0 CF 11 E0), not a zip.
		assertEquals(0xE011CFD0, (data[0] & 0xFF) | (data[1] & 0xFF) << 8 | (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 24);
		return data;
	}

	private static SheetHandle load(byte[] data, String password, CellValue errors) {
		CalcSettings options = new CalcSettings();
		options.setPassword(password == null ? null : new MutableString(password));
		return AnchorPlacer.loadWorkbookFromBytes(new BytesValue().setData(data), errors, options);
	}

	private static byte[] newEncryptedWorkbook() {
		SheetHandle engine = AnchorPlacer.createWorkbook(new MutableString("Sheet 1"));
		SheetModel sheet = engine.getStyleAt(0);
		sheet.setCellContent(0, 0, new MutableString("42"), new ErrorState());
		sheet.setCellContent(1, 0, new MutableString("secret text"), new ErrorState());
		sheet.setCellContent(2, 0, new MutableString("=A1*2"), new ErrorState());
		return save(engine);
	}

	@Test
	public void workbookSavedWithPasswordOpensOnlyWithIt() {
		byte[] data = newEncryptedWorkbook();

		CellValue rightErrors = new CellValue();
		SheetHandle loaded = load(data, PASSWORD, rightErrors);
		assertNotNull("the right password did not open the workbook", loaded);
		assertFalse(rightErrors.isInvalid());
		SheetModel back = loaded.getStyleAt(0);
		assertEquals("Sheet 1", back.getName().toString());
		assertEquals("42", back.getValueAt(0, 0).toString());
		assertEquals("secret text", back.getValueAt(1, 0).toString());
		assertEquals("=A1*2", back.getValueAt(2, 0).toString());
		assertEquals("84", back.getCellValue2(2, 0).toString());

		CellValue wrongErrors = new CellValue();
		assertNull(load(data, "wrong", wrongErrors));
		assertEquals(32770, wrongErrors.getStatus());

		CellValue noneErrors = new CellValue();
		assertNull(load(data, null, noneErrors));
		assertEquals(32768, noneErrors.getStatus());
	}

	/**
	 * A new XLS workbook saved with a password (XlsFormat.save, as DataFragment saves it), opened
	 * (XlsFormat.load), edited and saved again: each time the load asks for the password without
	 * one (32768), refuses a wrong one (32770) and opens the workbook with the right one.
	 */
	@Test
	public void xlsSavedWithPasswordOpensOnlyWithIt() {
		SpreadsheetRoundTripTest.keepsTypedCellsThroughSaveAndLoad(XlsFormat.createNew(new MutableString("Sheet 1")), engine -> {
			CalcSettings options = new CalcSettings();
			options.setPassword(new MutableString(PASSWORD));
			BytesValue saved = XlsFormat.save(engine, new CellValue(), options);
			for (String password : new String[] { null, "wrong" }) {
				CellValue errors = new CellValue();
				CalcSettings attempt = new CalcSettings();
				attempt.setPassword(password == null ? null : new MutableString(password));
				assertNull(XlsFormat.load(saved, errors, attempt));
				assertEquals(password == null ? 32768 : 32770, errors.getStatus());
			}
			return XlsFormat.load(saved, new CellValue(), options);
		});
	}

	@Test
	public void openedEncryptedWorkbookIsSavedEncryptedAgain() {
		SheetHandle loaded = load(newEncryptedWorkbook(), PASSWORD, new CellValue());
		loaded.getStyleAt(0).setCellContent(0, 0, new MutableString("50"), new ErrorState());

		SheetHandle again = load(save(loaded), PASSWORD, new CellValue());
		assertNotNull("the right password did not open the saved-again workbook", again);
		SheetModel edited = again.getStyleAt(0);
		assertEquals("50", edited.getValueAt(0, 0).toString());
		assertEquals("secret text", edited.getValueAt(1, 0).toString());
		assertEquals("100", edited.getCellValue2(2, 0).toString());
	}
}
