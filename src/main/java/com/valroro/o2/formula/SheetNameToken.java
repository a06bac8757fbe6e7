/*
 * Formula token for a range on a named sheet: a 16-bit sheet index followed by a DualRangeRef.
 * evaluate joins the sheet name from the worksheet's name table with the rendered range. readState
 * and checkState move the index and then the range, in the same order. acceptsAction reacts to
 * sheet and cell edits, and copyNode turns the token into an AreaRefExtToken carrying the sheet
 * index.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.ArchiveCodec;

class SheetNameToken extends FormulaNode {
	protected char sheetIndex = 0;
	protected DualRangeRef sheetRef = new DualRangeRef();

	public SheetNameToken(int flags) {
		super(flags);
	}
	public char getSheetIndex() {
		return this.sheetIndex;
	}
	@Override
	public MutableString evaluate(BorderWalker expr, Worksheet2 sheet, char row, char col) {
		MutableString result = null;
		MutableString aName = null;
		MutableString aStr = null;
		aName = sheet.getSheetNames().lookup(getSheetIndex(), true);
		// Without a name, the error value 23 text is used and no "!" is added. The range is
		// appended in both cases, giving for example Name!range, or the error text directly
		// followed by the range.
		if (aName == null) {
			result = ArchiveCodec.makeKeyOrNull(ErrorValues.errorValueOf(23), false);
		} else {
			result = ArchiveCodec.makeKeyOrNull(aName, false);
			if (aName != null) aName.release();
			if (result == null) result = new TextBuilder();
			ArchiveCodec.appendIfNotNull((TextBuilder) result, new MutableString("!"));
		}
		aStr = getSheetRef().toRange();
		if (result == null) result = new TextBuilder();
		ArchiveCodec.appendIfNotNull((TextBuilder) result, aStr);
		if (aStr != null) aStr.release();
		return result;
	}
	public void setSheetIndex(char aValue) {
		this.sheetIndex = aValue;
	}
	@Override
	public boolean readState(RecordReader stream) {
		boolean cFlag = true;
		setSheetIndex(ArchiveCodec.charOf(stream));
		cFlag = (getSheetRef().readFrom(stream));
		return cFlag;
	}
	@Override
	public boolean checkState(BiffWriter stream) {
		boolean cFlag = true;
		cFlag = (ArchiveCodec.writeCharPair(stream, getSheetIndex()));
		cFlag = (cFlag && getSheetRef().writeTo(stream));
		return cFlag;
	}
	@Override
	public boolean acceptsAction(TextRange2 record, char aRow, char aColumn) {
		boolean cFlag = true;
		// True when the edit targets this token's sheet.
		boolean bFlag = (record.getMarker() == getSheetIndex());
		switch (record.getContext()) {
		// Adding or moving any sheet marks the record dirty, whichever sheet this token names.
		case _xls_action_new_sheet:
		case _xls_action_move_sheet:
			record.setDirty(true);
			break;
		case _xls_action_rename_sheet:
			if (bFlag) record.setDirty(true);
			break;
		case _xls_action_delete_sheet:
			// Deleting this token's sheet makes the token refuse the action.
			if (bFlag) cFlag = false;
			break;
		case _xls_action_move_cells:
			if (bFlag) {
				// Enabled moves shift the range; disabled ones only test whether it can accept the
				// move.
				if (record.getEnabled()) {
					cFlag = getSheetRef().slideWithKeys(record, aRow, aColumn);
				} else {
					cFlag = getSheetRef().canAccept(record);
				}
			}
			break;
		default:
		    break;
		}
		return cFlag;
	}
	public DualRangeRef getSheetRef() {
		return this.sheetRef;
	}
	@Override
	public FormulaNode copyNode() {
		FormulaNode result = null;
		// Flags are merged from 61. The range is dropped and only the sheet index survives, stored
		// in rowFirst.
		result = new AreaRefExtToken(mergeFlags(61, getFlags()));
		((AreaRefExtToken) result).setRowFirst(this.getSheetIndex());
		return result;
	}
	public void clearSheetRef() {
		this.sheetRef = null;
	}
	@Override
	public void dispose() {
		clearSheetRef();
	}
}
