package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.ShortValue;
import com.valroro.text.TextBuilder;

/**
 * The workbook globals substream of an XLS file: the records between the workbook BOF and its
 * EOF (fonts 0x31, formats 0x41E, XF 0xE0, styles 0x293, sheets, names, palette ...), kept in
 * file order. Records are added at a position (Integer.MAX_VALUE appends) as a parsed body, a
 * 16-bit value, raw bytes or an empty record.
 */
class GlobalsRecords extends CellStore
{
	public GlobalsRecords(WorkbookBuilder owner)
	{
		super(owner);
	}

	public void addRecord(char type, Node body, int index)
	{
		setCellValue(type, body, index);
	}

	public void addRecord(char type, char value, int index)
	{
		setCharCell(type, value, index);
	}

	public void addRecord(char type, char flags, byte[] data, int index)
	{
		insertCell(type, flags, data, index);
	}

	public void addEmptyRecord(char type, int index)
	{
		setBlank(type, index);
	}

	public RecordNode findRecord(char type)
	{
		return findFirst(type);
	}

	public void removeRecordAt(int index)
	{
		removeAt(index);
	}

	/** The record at index (as indexOfFormat reports it). */
	public RecordNode getSheet(int index)
	{
		return cellAt(index);
	}

	/** Font index i; BIFF has no font 4, so indices from 5 on are one past their position. */
	public CellStyleRecord getFont(char index)
	{
		RecordNode record = findFrom((char) 0x31, index < 4 ? index : index - 1);
		return record == null ? null : (CellStyleRecord) record.getBody();
	}

	public int indexOfFont(CellStyleRecord font)
	{
		for (int i = 0, n = countAll((char) 0x31); i < n; i++)
		{
			RecordNode record = findFrom((char) 0x31, i);
			if (record.getBody() == font)
				return i < 4 ? i : i + 1;
		}
		return -1;
	}

	/** Appends the font after the last font record; returns its font index. */
	public char addFont(CellStyleRecord font)
	{
		int count = countAll((char) 0x31);
		int last = count == 0 ? -1 : indexOfFrom((char) 0x31, count - 1);
		setCellValue((char) 0x31, font, last == -1 ? Integer.MAX_VALUE : last + 1);
		return (char) (count < 4 ? count : count + 1);
	}

	/** Adds the number format after the last format record. */
	public void addNumberFormat(PatternRecord format)
	{
		int count = countAll((char) 0x41e);
		int last = count == 0 ? -1 : indexOfFrom((char) 0x41e, count - 1);
		setCellValue((char) 0x41e, format, last == -1 ? Integer.MAX_VALUE : last + 1);
	}

	public FontCellFormat getCellFormat(char index)
	{
		RecordNode record = findFrom((char) 0xe0, index);
		return record == null ? null : (FontCellFormat) record.getBody();
	}

	public CharGroupNode getStyle(char index)
	{
		RecordNode record = findFrom((char) 0x293, index);
		return record == null ? null : (CharGroupNode) record.getBody();
	}

	/** The sheet entry (BOUNDSHEET, 0x85) of sheet index. */
	public FormatRuleBase getSheetEntry(int index)
	{
		RecordNode record = findFrom((char) 0x85, index);
		return record == null ? null : (FormatRuleBase) record.getBody();
	}

	public MutableString getSheetName(int index)
	{
		FormatRuleBase entry = getSheetEntry(index);
		return entry == null ? null : entry.getText();
	}

	/** Moves the entry of sheet from to the place of sheet to. */
	public boolean moveSheet(int from, int to)
	{
		int source = indexOfFrom((char) 0x85, from);
		int target = indexOfFrom((char) 0x85, to);
		if (source == -1 || target == -1)
			return false;
		RecordNode record = (RecordNode) cellAt(source).retain();
		removeAt(source);
		ArchiveCodec.insert(cells, record, target, false);
		return true;
	}

	public boolean removeSheet(int index)
	{
		int found = indexOfFrom((char) 0x85, index);
		if (found == -1)
			return false;
		removeAt(found);
		return true;
	}

	/** Adds a sheet entry of the given type and name before the entry of sheet index (or last). */
	public boolean addSheet(CellStyles.SheetType type, MutableString name, int index)
	{
		FormatRuleBase entry = new FormatRuleBase();
		entry.setType(type);
		entry.setText(name);
		int count = countAll((char) 0x85);
		// The first sheet entry goes before COUNTRY (0x8C) as in BIFF8 files, else before the EOF.
		int country = indexOfFirst((char) 0x8c);
		int position = index < count ? indexOfFrom((char) 0x85, index)
			: count > 0 ? indexOfFrom((char) 0x85, count - 1) + 1
			: country != -1 ? country : indexOfFirst((char) 0x0a);
		setCellValue((char) 0x85, entry, position);
		return true;
	}

	/**
	 * The index of sheet index among the visible sheets (all sheets when hidden ones count), -1
	 * when there is no such sheet or it is hidden.
	 */
	public int findVisibleSheetIndex(int index, boolean countHidden)
	{
		FormatRuleBase entry = getSheetEntry(index);
		if (entry == null || (!countHidden && entry.getVisibility() != CellStyles.SheetVisibility._hs_visible))
			return -1;
		int found = 0;
		for (int i = 0; i < index; i++)
		{
			if (countHidden || getSheetEntry(i).getVisibility() == CellStyles.SheetVisibility._hs_visible)
				found++;
		}
		return found;
	}

	/** Appends the sheet entry records (0x85) to list, in file order. */
	public void collectSheets(NodeList list)
	{
		// The caller releases the list's records, and a released record drops its body: each item
		// is a record of its own over the shared entry.
		for (int i = 0, n = countAll((char) 0x85); i < n; i++)
		{
			RecordNode entry = new RecordNode();
			entry.setRecordBody((char) 0x85, findFrom((char) 0x85, i).getBody());
			ArchiveCodec.appendItem(list, entry, false);
		}
	}

	/** The record position of the number format (0x41E) with the same format string, -1 when none. */
	public int indexOfFormat(PatternRecord format)
	{
		for (int i = 0, n = countAll((char) 0x41e); i < n; i++)
		{
			int position = indexOfFrom((char) 0x41e, i);
			if (format.canAttach(cellAt(position).getBody()))
				return position;
		}
		return -1;
	}

	/** The next unused number format id; ids below 164 are the built-in formats. */
	public char nextFreeColor()
	{
		char next = (char) 164;
		for (int i = 0, n = countAll((char) 0x41e); i < n; i++)
		{
			char id = ((PatternRecord) findFrom((char) 0x41e, i).getBody()).styleHeader.m_ch;
			if (id >= next)
				next = (char) (id + 1);
		}
		return next;
	}

	/**
	 * Adds the cell format (a writable copy of XF index) after the last XF record and returns its
	 * XF index; without add the format is looked up among the existing ones (index when absent).
	 */
	public char resolveColor(FontCellFormat format, char index, boolean add)
	{
		int count = countAll((char) 0xe0);
		if (!add)
		{
			for (int i = 0; i < count; i++)
				if (format.canAttach(findFrom((char) 0xe0, i).getBody()))
					return (char) i;
			return index;
		}
		int last = count == 0 ? -1 : indexOfFrom((char) 0xe0, count - 1);
		setCellValue((char) 0xe0, (Node) format.retain(), last == -1 ? Integer.MAX_VALUE : last + 1);
		return (char) count;
	}

	/** Finds the defined name (NAME, 0x18) called name, ignoring case; sink gets its name index. */
	public boolean findEntry(MutableString name, ByteSink sink)
	{
		for (int i = 0, n = countAll((char) 0x18); i < n; i++)
		{
			if (name.compareToIgnoreCase(((CellFormulaRecord) findFrom((char) 0x18, i).getBody()).getText()) == 0)
			{
				if (sink != null)
					sink.setValue((char) i);
				return true;
			}
		}
		return false;
	}

	/** As findEntry(name, sink); buf gets the name's sheet (itab, one-based; 0 for a workbook name). */
	public boolean findEntry(MutableString name, ByteSink sink, ByteBuf buf)
	{
		ByteSink found = new ByteSink((char) 0);
		if (!findEntry(name, found))
			return false;
		if (sink != null)
			sink.setValue(found.getValue());
		if (buf != null)
			buf.setValue(((CellFormulaRecord) findFrom((char) 0x18, found.getValue()).getBody()).getCharThree());
		return true;
	}

	/** The formula bytes of the defined name called name, null when there is no such name or formula. */
	public byte[] getNameBytes(MutableString name)
	{
		ByteSink found = new ByteSink((char) 0);
		if (!findEntry(name, found))
			return null;
		FormulaCell2 formula = ((CellFormulaRecord) findFrom((char) 0x18, found.getValue()).getBody()).extraBlock;
		return formula == null || formula.value == null ? null : formula.value.getData();
	}

	/** A sheet was inserted at index: local names (itab, one-based) of the sheets from index on move up. */
	public void allocateSheet(int index)
	{
		for (int i = 0, n = countAll((char) 0x18); i < n; i++)
		{
			CellFormulaRecord name = (CellFormulaRecord) findFrom((char) 0x18, i).getBody();
			if (name.getCharThree() > index)
				name.setCharThree((char) (name.getCharThree() + 1));
		}
	}

	/** Keeps local names (itab, one-based) on their sheets after the sheet from moved to to. */
	public void sheetMoved(int from, int to)
	{
		for (int i = 0, n = countAll((char) 0x18); i < n; i++)
		{
			CellFormulaRecord name = (CellFormulaRecord) findFrom((char) 0x18, i).getBody();
			int sheet = name.getCharThree() - 1;
			if (sheet == from)
				sheet = to;
			else if (from < to && sheet > from && sheet <= to)
				sheet--;
			else if (to < from && sheet >= to && sheet < from)
				sheet++;
			else
				continue;
			name.setCharThree((char) (sheet + 1));
		}
	}

	/** Entry index of the EXTERNSHEET record (0x17): the SUPBOOK number and the first and last sheet. */
	public boolean findExternSheet(char index, ByteSink book, ShortValue first, ShortValue last)
	{
		RecordNode record = findFirst((char) 0x17);
		return record != null && record.getBody() instanceof CharTable
			&& ((CharTable) record.getBody()).getEntry(index, book, first, last);
	}

	/** SUPBOOK (0x1AE) number book refers to this workbook itself (marker 0x0401). */
	public boolean isOwnBook(char book)
	{
		RecordNode record = findFrom((char) 0x1ae, book);
		return record != null && record.getBody() instanceof CharStringRecord
			&& ((CharStringRecord) record.getBody()).isUnicodeType();
	}

	/**
	 * The sheet EXTERNSHEET entry index refers to ("First:Last" for a range of sheets), quoted when
	 * quote is set; null when the entry is missing, names a deleted sheet or another workbook.
	 */
	public MutableString lookupNameFlag(char index, boolean quote)
	{
		ByteSink book = new ByteSink((char) 0);
		ShortValue first = new ShortValue((short) 0);
		ShortValue last = new ShortValue((short) 0);
		// 0xFFFF (deleted sheet) and 0xFFFE (workbook level) read back as negative shorts
		if (!findExternSheet(index, book, first, last) || !isOwnBook(book.getValue()) || first.getValue() < 0)
			return null;
		TextBuilder text = ArchiveCodec.makeKeyOrNull(getSheetName(first.getValue()), false);
		if (text == null)
			return null;
		if (last.getValue() != first.getValue() && last.getValue() >= 0)
		{
			ArchiveCodec.appendChar(text, ':');
			ArchiveCodec.appendIfNotNull(text, getSheetName(last.getValue()));
		}
		return quote ? WorksheetFunctions.quoteName(text) : text;
	}

	/** A copy of the text of defined name (NAME, 0x18) number nameIndex, one-based; null when absent. */
	public MutableString findNameAt(int nameIndex)
	{
		RecordNode record = nameIndex < 1 ? null : findFrom((char) 0x18, nameIndex - 1);
		return record == null ? null : ArchiveCodec.makeKeyOrNull(((CellFormulaRecord) record.getBody()).getText(), false);
	}

	/**
	 * The name an external name reference (EXTERNSHEET entry index, name number nameIndex) stands
	 * for: a defined name of this workbook; null for names of other workbooks or add-ins.
	 */
	public MutableString lookupName(char index, int nameIndex)
	{
		ByteSink book = new ByteSink((char) 0);
		if (!findExternSheet(index, book, null, null) || !isOwnBook(book.getValue()))
			return null;
		return findNameAt(nameIndex);
	}

	public MutableString getSheetTitle(int index)
	{
		return getSheetName(index);
	}

	/** The globals take the same structural actions as the sheets (rename, move, delete ...). */
	public void appendAction(TextRange2 action)
	{
		acceptVisitor(action);
	}

	/** The row-range counterpart of appendAction: the globals records see the range first. */
	public void appendRecord(CellRange record)
	{
		acceptRowVisitor(record);
	}

	public boolean readFrom(ByteArrayReader reader)
	{
		return readCells(reader);
	}

	/** A globals stream is written only when it starts with its BOF record. */
	public boolean isValid()
	{
		return size() > 0 && cellAt(0).getRecordType() == 0x809;
	}

	/** Writes the globals records ahead of the sheets; writeTo patches their offsets in after them. */
	public boolean canWrite(BiffWriter writer)
	{
		return matchAll(writer);
	}

	/**
	 * Once the sheets are written: each sheet entry (BOUNDSHEET, 0x85) gets the stream offset of
	 * its sheet's BOF record (lbPlyPos, the body's first 4 bytes); the writer is put back at the end.
	 */
	public boolean writeTo(BiffWriter writer)
	{
		int end = writer.getPosition();
		boolean ok = true;
		for (int i = 0, n = countAll((char) 0x85); ok && i < n; i++)
		{
			RecordNode record = findFrom((char) 0x85, i);
			ok = ((FormatRuleBase) record.getBody()).applyIfFits(writer, record.sizeWithFlags(true), getSheet().getSheet(i).cellAt(0).sizeWithFlags(false));
		}
		return writer.setPosition(end) && ok;
	}
}
