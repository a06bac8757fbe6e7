package com.valroro.spreadsheet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.valroro.o2.cellevent.NumberFormatEvent;
import com.valroro.o2.formula.SheetHandle;
import com.valroro.o2.formula.SheetModel;
import com.valroro.o2.formula.XlsFormat;
import com.valroro.text.MutableString;

/**
 * Types cell contents into a new workbook (as DataFragment makes one) the way the spreadsheet
 * view commits the formula bar (RangeEditor.setText, column first) and reads back what the grid
 * shows (getDisplayText) and what the formula bar shows (getText).
 */
public class FormulaEvaluationTest {

	/** A new sheet with the given values typed into column A from the top. */
	private static RangeEditor newSheet(String... columnA) {
		SheetHandle workbook = XlsFormat.createNew(new MutableString("Sheet1"));
		RangeEditor editor = new RangeEditor();
		editor.setWorkbook(workbook);
		editor.setSheet(workbook.getStyleAt(workbook.getSelected()));
		for (int i = 0; i < columnA.length; i++) {
			editor.setText(0, i, columnA[i]);
		}
		return editor;
	}

	@Test
	public void typedFormulasEvaluate() {
		RangeEditor sheet = newSheet("2", "3", "5");
		String[] formulas = { "=1+2*3", "=(1+2)*3", "=A1*A2+A3", "=SUM(A1:A3)",
				"=IF(A1>A2,\"big\",\"small\")", "=AND(A1>1,A2=3)", "=NOT(A1>A2)",
				"=VLOOKUP(5,A1:A3,1,FALSE)", "=MATCH(3,A1:A3,0)", "=LEFT(\"hello\",2)&A1",
				"=LEN(\"hello\")", "=ABS(-4)+SQRT(9)", "=ROUND(2.567,1)", "=TRUNC(2.7)",
				"=YEAR(DATE(2020,1,31))", "=A3/0", "=NOSUCHNAME" };
		assertShown(sheet, formulas, "7", "9", "11", "10", "small", "TRUE", "TRUE", "5", "2", "he2", "5", "7", "2.6",
				"2", "2020", "#DIV/0!", "#NAME?");
		for (int i = 0; i < formulas.length; i++) {
			// the formula bar shows the formula as typed
			assertEquals(formulas[i], sheet.getText(1, i));
		}
		assertEquals("2", sheet.getDisplayText(0, 0));

		// changing a referenced cell changes the results
		sheet.setText(0, 0, "4");
		assertEquals("17", sheet.getDisplayText(1, 2));
		assertEquals("12", sheet.getDisplayText(1, 3));
		assertEquals("big", sheet.getDisplayText(1, 4));
		assertEquals("FALSE", sheet.getDisplayText(1, 6));

		// an empty cell joined to text gives the text
		sheet.setText(2, 1, "=A9&\"x\"");
		assertEquals("x", sheet.getDisplayText(2, 1));
	}

	/** Types each formula into column B from the top and checks what the grid shows. */
	private static void assertShown(RangeEditor sheet, String[] formulas, String... shown) {
		for (int i = 0; i < formulas.length; i++) {
			sheet.setText(1, i, formulas[i]);
			assertEquals(formulas[i], shown[i], sheet.getDisplayText(1, i));
		}
	}

	@Test
	public void rangeArguments() {
		// A1:A5 = 2, 3, 5, "x", empty
		RangeEditor sheet = newSheet("2", "3", "5", "x");
		// the functions of any number of arguments take a range's cells one by one, the later
		// values of PRODUCT multiplying into the first; COUNTBLANK takes its range whole
		assertShown(sheet, new String[] { "=COUNT(A1:A5)", "=COUNTA(A1:A5)", "=PRODUCT(A1:A3)", "=PRODUCT(2,A1:A3)",
				"=COUNTBLANK(A1:A5)" }, "3", "4", "30", "60", "1");
		// RANK's list is the range's numbers (text left out), largest first unless the order is set
		assertShown(sheet, new String[] { "=RANK(5,A1:A4)", "=RANK(5,A1:A3,1)", "=RANK(4,A1:A3)" }, "1", "3", "#N/A");
		// C1:C3 = 2, #DIV/0!, #N/A: MAX and MIN give the range's first error, MATCH passes over errors
		sheet.setText(2, 0, "2");
		sheet.setText(2, 1, "=1/0");
		sheet.setText(2, 2, "=NA()");
		assertShown(sheet, new String[] { "=MAX(C1:C3)", "=MIN(C1:C3)", "=MATCH(3,C1:C3,1)" }, "#DIV/0!", "#DIV/0!", "1");
		// SUM too gives the range's first error
		assertShown(sheet, new String[] { "=SUM(C1:C3)" }, "#DIV/0!");
	}

	@Test
	public void errorArguments() {
		// A1 = #DIV/0!, computed
		RangeEditor sheet = newSheet("=1/0", "5");
		// ISERROR is TRUE for an expression or a formula cell that gives an error
		assertShown(sheet, new String[] { "=ISERROR(1/0)", "=ISERROR(A1)", "=ISERROR(A2)" }, "TRUE", "TRUE", "FALSE");
		// LOWER of an error gives the invalid-value error
		assertShown(sheet, new String[] { "=LOWER(A1)", "=LOWER(\"AbC\")" }, "#VALUE!", "abc");
	}

	@Test
	public void approximateLookupBelowTheFirstNumber() {
		// C2:D4 = "head" 1, 5 2, 10 3 with C1:D1 = "x" 0 above the table: 1 is below the first number, 7 finds 5
		RangeEditor sheet = newSheet();
		String[] columnC = { "x", "head", "5", "10" };
		for (int i = 0; i < columnC.length; i++) {
			sheet.setText(2, i, columnC[i]);
			sheet.setText(3, i, Integer.toString(i));
		}
		assertShown(sheet, new String[] { "=VLOOKUP(1,C2:D4,2,TRUE)", "=VLOOKUP(7,C2:D4,2,TRUE)" }, "#N/A", "2");
	}

	@Test
	public void functionNames() {
		RangeEditor sheet = newSheet();
		// SEARCH and SECOND are in the catalog; a name it lacks gives #NAME?, the formula kept as typed
		assertShown(sheet, new String[] { "=SEARCH(\"B\",\"abcb\",3)", "=SECOND(TIME(1,2,3))", "=NOSUCH(A1)+1" },
				"4", "3", "#NAME?");
		assertEquals("=NOSUCH(A1)+1", sheet.getText(1, 2));
		// ADDRESS: column 28 is AB, a TRUE fourth argument keeps A1 style, row 0 is an error
		assertShown(sheet, new String[] { "=ADDRESS(1,28)", "=ADDRESS(2,3,4,TRUE)", "=ADDRESS(0,1)" },
				"$AB$1", "C2", "#VALUE!");
		// TIME borrows a whole hour for -60 minutes: 1:00 less 60 minutes is midnight
		assertShown(sheet, new String[] { "=TIME(1,-60,0)" }, "0");
	}

	@Test
	public void textMatching() {
		RangeEditor sheet = newSheet("ab", "abc");
		// an exact lookup compares whole texts, ignoring case (VLOOKUP down a column, HLOOKUP along a row)
		assertShown(sheet, new String[] { "=VLOOKUP(\"abc\",A1:A2,1,FALSE)", "=VLOOKUP(\"AB\",A1:A2,1,FALSE)",
				"=HLOOKUP(\"ABC\",A2:A2,1,FALSE)" }, "abc", "ab", "abc");
		// after a '*' the rest of the pattern is tried at each later place the text allows
		assertShown(sheet, new String[] { "=COUNTIF(A1,\"*b?\")", "=COUNTIF(A2,\"*b?\")", "=COUNTIF(A1:A2,\"*?\")" },
				"0", "1", "2");
	}

	@Test
	public void catalogFunctions() {
		RangeEditor sheet = newSheet("2", "x", "TRUE", "4");
		// AVERAGE skips a range's text and logical cells; with no number left it divides by zero
		assertShown(sheet, new String[] { "=AVERAGE(A1:A4)", "=AVERAGE(A2:A3)", "=CONCATENATE(A2,A1,\"-\",1.5)",
				"=CONCATENATE(\"a\",1/0)", "=PI()" }, "3", "#DIV/0!", "x2-1.5", "#DIV/0!", "3.14159265358979");
		// an octal number past the int range, and Bessel functions of a negative x
		assertShown(sheet, new String[] { "=OCT2DEC(7777777777)", "=BESSELK(-1,1)", "=BESSELY(-1,1)" }, "-1", "#NUM!",
				"#NUM!");
		// PERMUT of a large population, and more chosen than there are
		assertShown(sheet, new String[] { "=PERMUT(200,2)", "=PERMUT(5,6)" }, "39800", "#NUM!");
		// IRR's guess: a text that is no number is refused, a number far from the rate still finds it
		String[] flows = { "-70000", "12000", "15000", "18000", "21000", "26000" };
		for (int i = 0; i < flows.length; i++) {
			sheet.setText(2, i, flows[i]);
		}
		assertShown(sheet, new String[] { "=IRR(C1:C6,\"abc\")", "=IRR(C1:C6,0.9)" }, "#NAME?", "0.0866309480365317");
		// TRUNC of a number past the long range keeps it
		assertShown(sheet, new String[] { "=TRUNC(1E20)", "=TRUNC(-1E20,2)" }, "1E+20", "-1E+20");
	}

	@Test
	public void chooseIndexAndRangeChoice() {
		RangeEditor sheet = newSheet();
		// an index below 1 chooses nothing
		assertShown(sheet, new String[] { "=CHOOSE(2,\"a\",\"b\")", "=CHOOSE(-1,\"a\",\"b\")" }, "b", "#VALUE!");
		// a one-row choice gives its cell in the formula's column
		sheet.setText(4, 0, "11");
		sheet.setText(5, 0, "13");
		sheet.setText(6, 0, "17");
		sheet.setText(5, 1, "=CHOOSE(1,E1:G1)");
		assertEquals("13", sheet.getDisplayText(5, 1));
	}

	@Test
	public void correlLeavesOutEmptyCells() {
		// A1:A5 = 1, 2, empty, 4, 5 against C1:C5 = 2, 4, 100, 8, 11: the pair with the empty cell is left out
		RangeEditor sheet = newSheet("1", "2");
		sheet.setText(0, 3, "4");
		sheet.setText(0, 4, "5");
		String[] columnC = { "2", "4", "100", "8", "11" };
		for (int i = 0; i < columnC.length; i++) {
			sheet.setText(2, i, columnC[i]);
		}
		sheet.setText(3, 0, "=CORREL(A1:A5,C1:C5)");
		assertEquals("0.996403790047244", sheet.getDisplayText(3, 0));
	}

	@Test
	public void couponDatesAcrossTheYearEnd() {
		RangeEditor sheet = newSheet();
		// settled on 20 Dec 2019, a half-yearly bond maturing on 15 June has coupons on 15 Dec 2019
		// (43814) and 15 June 2020 (43997), 11 of them left
		assertShown(sheet, new String[] { "=COUPPCD(DATE(2019,12,20),DATE(2025,6,15),2)",
				"=COUPNCD(DATE(2019,12,20),DATE(2025,6,15),2)", "=COUPNUM(DATE(2019,12,20),DATE(2025,6,15),2)" },
				"43814", "43997", "11");
		// EDATE of a start that is no date gives #VALUE!
		assertShown(sheet, new String[] { "=EDATE(\"x\",1)" }, "#VALUE!");
		// DAYS360 passes its start's error on, also with a logical method
		assertShown(sheet, new String[] { "=DAYS360(1/0,10,TRUE)" }, "#DIV/0!");
	}

	/** Rows inserted and deleted as the view's row header menu does (RangeEditor's row actions): formulas follow the rows. */
	@Test
	public void formulasFollowInsertedAndDeletedRows() {
		RangeEditor sheet = newSheet("2", "3", "5", "=SUM(A1:A3)+A2");
		sheet.applyIndentAction(true, 0, 1);
		assertEquals("=SUM(A2:A4)+A3", sheet.getText(0, 4));
		assertEquals("13", sheet.getDisplayText(0, 4));
		sheet.applyRowAction(true, 0, 2);
		assertEquals("=SUM(A1:A2)+A1", sheet.getText(0, 2));
		assertEquals("11", sheet.getDisplayText(0, 2));
	}

	/** Rows copied on one sheet and pasted on another, as the view's row paste does (RangeEditor.applyCellTransfer). */
	@Test
	public void rowsPastedFromAnotherSheetArrive() {
		RangeEditor sheet = newSheet("2", "3");
		sheet.setText(1, 0, "7");
		SheetModel first = sheet.getSheet();
		sheet.setSheet(sheet.workbook.insertStyle(new MutableString("Sheet2")));
		sheet.applyCellTransfer(true, first, 0, 0, 1);
		assertEquals("2", sheet.getDisplayText(0, 0));
		assertEquals("7", sheet.getDisplayText(1, 0));
	}

	@Test
	public void numberFormatOfAValue() {
		RangeEditor sheet = newSheet("1234.5");
		sheet.setText(1, 0, "=A1/5000");
		assertEquals("1234.5", sheet.getDisplayText(0, 0));

		// number with 2 places and thousands separators, as the format panel sets them
		Selection a1 = Selection.of(0, 0, 1, 1, false, false);
		sheet.setDataType(a1, NumberFormatEvent.toDataType(NumberFormatEvent.DataFormat._dct_number));
		sheet.setTextRotation(a1, 2);
		sheet.setOption(a1, true);
		assertEquals("1,234.50", sheet.getDisplayText(0, 0));
		assertEquals("1234.5", sheet.getText(0, 0));

		Selection b1 = Selection.of(0, 1, 1, 1, false, false);
		sheet.setDataType(b1, NumberFormatEvent.toDataType(NumberFormatEvent.DataFormat._dct_percentage));
		sheet.setTextRotation(b1, 1);
		assertEquals("24.7%", sheet.getDisplayText(1, 0));

		// a whole row, selected from the row header, takes the format too
		sheet.setText(0, 1, "99.5");
		Selection row2 = Selection.of(1, 0, 1, 0, true, false);
		sheet.setDataType(row2, NumberFormatEvent.toDataType(NumberFormatEvent.DataFormat._dct_number));
		sheet.setTextRotation(row2, 2);
		assertEquals("99.50", sheet.getDisplayText(0, 1));

		// a fraction format and a format of elapsed seconds, as TEXT applies them
		sheet.setText(2, 0, "=TEXT(0.75,\"?/?\")");
		assertEquals("3/4", sheet.getDisplayText(2, 0));
		sheet.setText(2, 1, "=TEXT(1/24,\"[ss]\")");
		assertEquals("3600", sheet.getDisplayText(2, 1));
	}
}
