package com.valroro.o2.formula;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnumCodesTest {

	@Test
	public void escherShapeTypeCodesFollowTheFormatNumbers() {
		assertEquals(ShapeTypes.ShapeType.msosptRectangle, ShapeTypes.ShapeType.fromCode(1));
		assertEquals(ShapeTypes.ShapeType.msosptTextBox, ShapeTypes.ShapeType.fromCode(202));
		assertEquals(ShapeTypes.ShapeType.msosptNotPrimitive, ShapeTypes.ShapeType.fromCode(4711));
	}

	@Test
	public void emfAndPptRecordTypesShareOneLookup() {
		assertEquals(RecordTypes.RecordType._emr_eof, RecordTypes.RecordType.fromValue(14));
		assertEquals(RecordTypes.RecordType._emr_header, RecordTypes.RecordType.fromValue(1));
		assertEquals(5000, RecordTypes.RecordType.RT_ProgTags.getCode());
		assertEquals(RecordTypes.RecordType.RT_ProgTags, RecordTypes.RecordType.fromCode(5000));
	}

	@Test
	public void unknownCellAlignmentCodesGiveTheNilConstants() {
		assertEquals(CellStyles.Alignment.ALCGEN, CellStyles.Alignment.fromValue(0));
		assertEquals(CellStyles.Alignment.ALCNIL, CellStyles.Alignment.fromValue(7));
		assertEquals(CellStyles.CellVertAlign.ALCVTOP, CellStyles.CellVertAlign.fromValue(9));
	}

	@Test
	public void newWorkbooksDefaultSheetNamesTheSheetPart() {
		WorkbookPackage workbook = new WorkbookPackage();
		EnumMapper.initWorkbookParts(workbook, true);
		assertEquals("worksheets/sheet1.xml", workbook.resolveRelationship(workbook.sheetInfo.getSheet(0).relationshipId).toString());
	}
}
