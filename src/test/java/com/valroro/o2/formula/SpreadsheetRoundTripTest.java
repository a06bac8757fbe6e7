package com.valroro.o2.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellValue;
import com.valroro.o2.document.CsvReaderWriter;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A new XLSX workbook as DataFragment creates it (AnchorPlacer.createWorkbook), cells
 * typed into its sheet, saved by the XLSX saver and loaded back by the XLSX loader, then edited,
 * saved and loaded again; and a new sheet written out and read back as CSV (CsvReaderWriter, which
 * takes the app's Context for the locale's encoding); and a new XLS workbook taking cells.
 */
@RunWith(RobolectricTestRunner.class)
public class SpreadsheetRoundTripTest {

	/** DataFragment's XLSX save: saveWorkbookToBytes and the bytes. */
	private static byte[] save(SheetHandle engine) {
		CellValue saveErrors = new CellValue();
		CalcSettings saveOptions = new CalcSettings();
		saveOptions.setPassword(null);
		BytesValue saved = AnchorPlacer.saveWorkbookToBytes(engine, saveErrors, saveOptions);
		assertNotNull("the XLSX saver gave no bytes", saved);
		assertFalse(saveErrors.isInvalid());
		byte[] data = Arrays.copyOf(saved.getData(), saved.size());
		assertEquals("an XLSX file is a zip archive", "PK", new String(data, 0, 2));
		return data;
	}

	/** DataFragment's XLSX save and load: the saved bytes, loadWorkbookFromBytes. */
	private static SheetHandle saveAndLoad(SheetHandle engine) {
		byte[] data = save(engine);

		CellValue loadErrors = new CellValue();
		CalcSettings loadOptions = new CalcSettings();
		loadOptions.setPassword(null);
		SheetHandle loaded = AnchorPlacer.loadWorkbookFromBytes(new BytesValue().setData(data), loadErrors, loadOptions);
		assertNotNull("the XLSX loader gave no workbook", loaded);
		assertFalse(loadErrors.isInvalid());
		return loaded;
	}

	static void type(SheetModel sheet, int col, int row, String text) {
		sheet.setCellContent(col, row, new MutableString(text), new ErrorState());
	}

	@Test
	public void newXlsxWorkbookKeepsValuesAndFormulaThroughSaveAndLoad() {
		SheetHandle engine = AnchorPlacer.createWorkbook(new MutableString("Sheet 1"));
		assertEquals(1, engine.getStyleCount());
		keepsTypedCellsThroughSaveAndLoad(engine, SpreadsheetRoundTripTest::saveAndLoad);
		// a page header that starts with a font or a size code, as Excel writes them, is read as the sheet loads
		for (String header : new String[] { "&\"Arial,Bold\"Fruit", "&14Fruit" })
			assertNotNull(new HeaderFooterParser(engine.getStyleAt(0), new MutableString(header)).parseText(null));
	}

	/** Cells and a formula typed into the workbook's first sheet, saved and loaded, edited, saved and loaded again. */
	static void keepsTypedCellsThroughSaveAndLoad(SheetHandle engine, java.util.function.UnaryOperator<SheetHandle> saveAndLoad) {
		SheetModel sheet = engine.getStyleAt(0);
		type(sheet, 0, 0, "5");        // A1
		type(sheet, 1, 0, "7");        // B1
		type(sheet, 2, 0, "=A1+B1");   // C1
		type(sheet, 0, 1, "hello");    // A2
		assertEquals("12", sheet.getCellValue2(2, 0).toString());

		SheetHandle loaded = saveAndLoad.apply(engine);
		assertEquals(1, loaded.getStyleCount());
		SheetModel back = loaded.getStyleAt(0);
		assertEquals("Sheet 1", back.getName().toString());
		assertEquals("5", back.getValueAt(0, 0).toString());
		assertEquals("7", back.getValueAt(1, 0).toString());
		assertEquals("hello", back.getValueAt(0, 1).toString());
		assertEquals("=A1+B1", back.getValueAt(2, 0).toString());
		assertEquals("12", back.getCellValue2(2, 0).toString());

		// An edit of the loaded workbook recalculates the formula and is saved with it.
		type(back, 0, 0, "10");
		assertEquals("17", back.getCellValue2(2, 0).toString());
		SheetModel again = saveAndLoad.apply(loaded).getStyleAt(0);
		assertEquals("10", again.getValueAt(0, 0).toString());
		assertEquals("hello", again.getValueAt(0, 1).toString());
		assertEquals("=A1+B1", again.getValueAt(2, 0).toString());
		assertEquals("17", again.getCellValue2(2, 0).toString());
	}

	/** A loaded workbook's formula, after a cell it uses changed, is saved with its new value for other programs. */
	@Test
	public void savedXlsxStoresTheFormulasValue() throws Exception {
		SheetHandle engine = AnchorPlacer.createWorkbook(new MutableString("Sheet 1"));
		type(engine.getStyleAt(0), 0, 0, "5");
		type(engine.getStyleAt(0), 1, 0, "7");
		type(engine.getStyleAt(0), 2, 0, "=A1+B1");
		SheetHandle loaded = saveAndLoad(engine);
		type(loaded.getStyleAt(0), 0, 0, "10");
		String xml = sheetXml(save(loaded));
		assertTrue(xml, xml.matches(".*<c r=\"C1\"[^>]*>.*<v>17</v>.*"));
	}

	/** Cells merged from B2 over two more columns and one more row are saved as B2:D3. */
	@Test
	public void savedXlsxKeepsTheWholeMergedRange() throws Exception {
		SheetHandle engine = AnchorPlacer.createWorkbook(new MutableString("Sheet 1"));
		type(engine.getStyleAt(0), 1, 1, "x");
		engine.getStyleAt(0).clearRegion(1, 1, 2, 1);
		String xml = sheetXml(save(engine));
		assertTrue(xml, xml.contains("<mergeCell ref=\"B2:D3\"/>"));
	}

	/** A cell that takes the content of an empty cell is left empty. */
	@Test
	public void cellTakingAnEmptyCellsContentIsLeftEmpty() {
		SheetModel sheet = AnchorPlacer.createWorkbook(new MutableString("Sheet 1")).getStyleAt(0);
		type(sheet, 0, 0, "5");
		sheet.getCell2(0, 0).copyContentFrom(new FormulaCell3(sheet));
		assertEquals("", sheet.getValueAt(0, 0).toString());
	}

	/** The first sheet part of a saved XLSX file. */
	private static String sheetXml(byte[] file) throws Exception {
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file));
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			if (entry.getName().contains("worksheets/sheet"))
				return new String(zip.readAllBytes(), "UTF-8");
		}
		fail("no sheet part");
		return null;
	}

	@Test
	public void newSheetKeepsValuesThroughCsvExportAndImport() {
		Context context = RuntimeEnvironment.getApplication();
		SheetHandle engine = CsvReaderWriter.parseCsv("Sheet 1");
		SheetModel sheet = engine.getStyleAt(0);
		type(sheet, 0, 0, "5");
		type(sheet, 1, 0, "7");
		type(sheet, 2, 0, "=A1+B1");
		type(sheet, 0, 1, "say \"hi\", then");

		BytesValue saved = CsvReaderWriter.exportCsv(context, engine, new ExportOptions());
		assertNotNull("the CSV writer gave no bytes", saved);
		byte[] data = Arrays.copyOf(saved.getData(), saved.size());
		SheetHandle loaded = CsvReaderWriter.importCsv(context, new BytesValue().setData(data), "Sheet 1");
		assertNotNull("the CSV reader gave no workbook", loaded);
		SheetModel back = loaded.getStyleAt(0);
		assertEquals("5", back.getValueAt(0, 0).toString());
		assertEquals("7", back.getValueAt(1, 0).toString());
		// CSV keeps the formula's value.
		assertEquals("12", back.getValueAt(2, 0).toString());
		assertEquals("say \"hi\", then", back.getValueAt(0, 1).toString());
	}

	/** XLS: a new workbook over the BIFF records (XlsFormat.createNew) takes typed cells and a formula. */
	@Test
	public void newXlsWorkbookTakesValuesAndFormula() {
		SheetHandle engine = XlsFormat.createNew(new MutableString("Sheet 1"));
		SheetModel sheet = engine.getStyleAt(0);
		type(sheet, 0, 0, "5");
		type(sheet, 1, 0, "7");
		type(sheet, 2, 0, "=A1+B1");
		type(sheet, 0, 1, "hello");
		assertEquals("5", sheet.getValueAt(0, 0).toString());
		assertEquals("hello", sheet.getValueAt(0, 1).toString());
		assertEquals("=A1+B1", sheet.getValueAt(2, 0).toString());
		assertEquals("12", sheet.getCellValue2(2, 0).toString());
	}

	/** XLS: a sheet's range over rows 3-4 of column 6 is removed at its cell in row 4, column 6. */
	@Test
	public void xlsSheetRemovesTheRangeAtACell() {
		SheetHandle engine = XlsFormat.createNew(new MutableString("Sheet 1"));
		Worksheet2 sheet = (Worksheet2) ((SheetView) engine.handler).sheet.getSheet(0);
		ShapeNode2 range = new ShapeNode2();
		range.setFirstChar((char) 2);
		range.setSecondChar((char) 3);
		range.setFirstFlag((byte) 5);
		range.setSecondFlag((byte) 5);
		sheet.mergedRanges = ArchiveCodec.getDefaultState();
		ArchiveCodec.appendItem(sheet.mergedRanges, range, true);
		sheet.removeMergeAt(3, 5);
		assertNull(sheet.findRange((char) 5, (char) 3));
	}
}
