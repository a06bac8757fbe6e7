/*
 * Formula node pairing a sheet index with a RangeOffsetRef and rendering them as a sheet-qualified
 * range. The index and the range state are read and written together, index first. acceptsAction
 * decides per action type whether the reference survives, slides, or marks the range dirty.
 * copyNode turns it into an Area3DRefNode that carries only the sheet index. release sets the
 * range state to null, so it must be the last call made on a node.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

class SheetQualifiedNode extends FormulaNode {

	protected char sheetIndex = 0;
	protected RangeOffsetRef sheetState = new RangeOffsetRef();
	
	public SheetQualifiedNode(int flags) {
		super(flags);
	}
	
	public char getSheetIndex() {
		return sheetIndex;
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {
		MutableString sheetName = sheet.getRefResolver().resolveSheetRef(getSheetIndex(), true);
		TextBuilder expr = null;
		// An unresolved sheet gets the code-23 error value with no "!", so the result is that
		// error value followed directly by the range text.
		if(sheetName == null) {
			MutableString error = ErrorValues.errorValueOf(23);
			expr = ArchiveCodec.makeKeyOrNull(error, false);
		} else {
			MutableString separator = new MutableString("!");
			
			expr = ArchiveCodec.makeKeyOrNull(sheetName, false);
			if(sheetName != null) {
				sheetName.discard();
			}
			if(expr == null) {
				expr = new TextBuilder();
			}
			ArchiveCodec.appendIfNotNull(expr, separator);
		}
		
		// The range text is appended in both branches.
		MutableString rangeRef = getSheetState().toRange();
		// Join
		if(expr == null) {
			expr = new TextBuilder();
		}
		ArchiveCodec.appendIfNotNull(expr, rangeRef);
		if(rangeRef != null) {
			rangeRef.discard();
		}
		
		return expr;
	}
	
	public void setSheetIndex(char index) {
		sheetIndex = index;
	}
	
	@Override
	public boolean readState(RecordReader reader) {
		// Reads in the order checkState writes: the sheet index as a char, then the range state.
		setSheetIndex(ArchiveCodec.charOf(reader));
		return getSheetState().matches(reader);
	}

	@Override
	public boolean checkState(BiffWriter writer) {
		return ArchiveCodec.writeCharPair(writer, getSheetIndex()) && getSheetState().matches(writer);
	}

	@Override
	public boolean acceptsAction(TextRange2 range, char row, char columnIdx) {
		boolean result = true;
		// Only actions whose marker equals this node's sheet index can move or invalidate it.
		boolean isSheet = range.getMarker() == getSheetIndex();
		switch (range.getContext()) {
		case _xls_action_move_cells:
			if (isSheet) {
				// An enabled move slides the range. A disabled move only asks whether the range
				// can accept it.
				result = range.getEnabled() 
						? getSheetState().slideWithKeys(range, row, columnIdx) 
						: getSheetState().canAccept(range);
			}
			break;
		case _xls_action_new_sheet:
		case _xls_action_move_sheet:
			// Adding or moving any sheet marks the range dirty, whichever sheet it concerns.
			range.setDirty(true);
			break;
		case _xls_action_delete_sheet:
			if(isSheet) {
				// Deleting the referenced sheet makes this node reject the action.
				result = false;
			}
			break;
		case _xls_action_rename_sheet:
			if (isSheet) {
				range.setDirty(true);
			}
			break;
		default:
			break;
		}
		return result;
	}
	
	public RangeOffsetRef getSheetState() {
		return sheetState;
	}

	@Override
	public FormulaNode copyNode() {
		// Start and end columns are not copied, so the copy keeps 0 for both. With flags 0x40,
		// mergeFlags(60, ...) gives 0x1C | 0x40 = 92.
		Area3DRefNode copy = new Area3DRefNode(mergeFlags(60, getFlags()));
		copy.setSheetIndex(getSheetIndex());
		return copy;
	}

	@Override
	public void release() {
		clearSheetState();
	}
	
	public void clearSheetState() {
		sheetState = null;
	}

}
