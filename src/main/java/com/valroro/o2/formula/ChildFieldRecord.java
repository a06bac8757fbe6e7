/*
 * Keeps one record's header values, payload, strings, CellEntry children and optional sub-records,
 * and moves them between a RecordReader and a BiffWriter. readRecord drops the optional parts and
 * children, then fills every field in stream order. measure adds up the byte size of those same
 * parts, and matchText sends them to the writer in that order. applyRange edits the child list
 * when cells are moved, then passes the action to every child along with that child's row. The
 * string setters release the old value before storing the result of ArchiveCodec.copyOrDefault,
 * and dispose releases the strings and the child list.
 */
package com.valroro.o2.formula;

import com.valroro.text.BytesValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.o2.formula.runtime.RuntimeEnums;

/**
 * Fixed header fields, a 16-byte payload, up to three strings, a list of CellEntry children, then
 * optional style, font and protect records. measure, readRecord and matchText must visit these
 * parts in the same order and test the same flag bits, or sizes and streams fall out of step.
 */
class ChildFieldRecord extends Node
{
	/**
	 * Bit mask read from the stream: 0x4000 and 0x100000 switch on textB and textC, and 0x20,
	 * 0x8000 and 0x200000 switch on the style, font and protect records.
	 */
	public int flags = 0;

	protected int startRow = 0;
	protected int endRow = 0;
	protected boolean autoFit = false;
	protected boolean locked = false;
	protected int colOffset = 0;
	protected int rowOffset = 0;
	protected char leftChar = 0;
	protected char topChar = 0;

	protected int extentA = 0;
	protected int extentB = 0;
	protected int extentC = 0;
	protected int extentD = 0;

	protected BytesValue payload = null;
	protected MutableString textA = new MutableString("");
	protected MutableString textB = new MutableString("");
	protected MutableString textC = new MutableString("");

	/**
	 * Holds CellEntry items only, since every reader of this list casts to CellEntry; the stream
	 * stores the count as a char, so counts above 65535 are cut to 16 bits.
	 */
	protected NodeList children = ArchiveCodec.getDefaultState();

	protected IdListRecord styleRecord = null;
	protected IdListRecord fontRecord = null;
	protected ProtectRecord protectRecord = null;

	public ChildFieldRecord()
	{
		this.flags = 0;
	}

	public MutableString getTextC()
	{
		return textC;
	}

	public NodeList getChildren()
	{
		return children;
	}

	public IdListRecord getStyleRecord()
	{
		return styleRecord;
	}

	public void clearStyleRecord()
	{
		styleRecord = null;
	}

	public IdListRecord getFontRecord()
	{
		return fontRecord;
	}

	public void clearFontRecord()
	{
		fontRecord = null;
	}

	public ProtectRecord getProtectRecord()
	{
		return protectRecord;
	}

	public void clearProtectRecord()
	{
		protectRecord = null;
	}

	public int getStartRow()
	{
		return startRow;
	}

	@Override
	public int measure(CharValue ver)
	{
		// String encoding depends on the version: values at or above 0x600 use the unicode form,
		// in all three of measure, readRecord and matchText.
		boolean isUnicode = ver.getValue() >= 0x600;
		// The fixed part of the record is counted as 50 bytes whatever the field values are;
		// everything after that depends on content or flags.
		int len = 50;
		// A payload must have been set before calling measure, because size() is called on it
		// directly.
		len += getPayload().size();
		len += ShapeUtils.stringRecordSizeTerminated(isUnicode, getTextA(), false);
		if(hasFlag(0x4000))
		{
			len += ShapeUtils.stringRecordSizeTerminated(isUnicode, getTextB(), false);
		}
		if(hasFlag(0x100000))
		{
			len += ShapeUtils.stringRecordSizeTerminated(isUnicode, getTextC(), false);
		}
		NodeList tmpChildren = getChildren();
		// The char cast truncates to 16 bits, which matches the char count that matchText writes.
		char childCount = (char) ArchiveCodec.countItems2(tmpChildren);
		for(char i = 0; i < childCount; i++)
		{
			CellEntry ce = (CellEntry) ArchiveCodec.itemAt2(tmpChildren, i);
			len += ce.measure(ver, this);
		}
		if(hasFlag(0x20))
		{
			// An optional record must exist whenever its flag bit is set, because the setters and
			// clear methods never change flags.
			len += getStyleRecord().size();
		}
		if(hasFlag(0x8000))
		{
			len += getFontRecord().size();
		}
		if(hasFlag(0x200000))
		{
			len += getProtectRecord().size();
		}
		return len;
	}

	public void setLeftChar(char leftChar)
	{
		this.leftChar = leftChar;
	}

	public void setStartRow(int startRow)
	{
		this.startRow = startRow;
	}

	public void setPayload(BytesValue payload)
	{
		this.payload = payload;
	}

	public void setTextA(MutableString textA)
	{
		if(null != this.textA)
		{
			this.textA.release();
			this.textA = null;
		}
		// The previous string is released first; the argument stays the caller's to release, as
		// readRecord does after each call.
		this.textA = ArchiveCodec.copyOrDefault(textA, true, RuntimeEnums.TriBool._invalid_bool);
	}

	public void setProtectRecord(ProtectRecord record)
	{
		this.protectRecord = record;
	}

	public void setFontRecord(IdListRecord fontRecord)
	{
		this.fontRecord = fontRecord;
	}

	public void setStyleRecord(IdListRecord styleRecord)
	{
		this.styleRecord = styleRecord;
	}

	public void setAutoFit(boolean autoFit)
	{
		this.autoFit = autoFit;
	}

	/**
	 * rowIndex is the row of the first child, so the children cover rows rowIndex to
	 * rowIndex+count-1; only a move-cells action with a nonzero dx changes the list itself.
	 */
	public boolean applyRange(TextRange2 action, char rowIndex, char rowCount)
	{
		NodeList tmpChildren = getChildren();
		XlsEnums.XlsActionType actType = action.getContext();
		if(actType == XlsEnums.XlsActionType._xls_action_move_cells)
		{
			int dx = action.getDx();
			if(dx != 0)
			{
				int oldChildCount = ArchiveCodec.countItems2(tmpChildren);
				char lastIndex = (char)(rowIndex + oldChildCount - 1);
				if(dx > 0)
				{
					char fromX = action.getLeft();
					char toX = (char)(fromX + dx - 1);
					// Inserts only when the move starts strictly after the first child and no
					// later than the last child. Example: rowIndex 3 with 4 children (rows 3..6),
					// left 5 and dx 2 give toX 6; the sample is child 1 (row 4), and copies go in
					// at positions 2 and 3.
					if(oldChildCount > 0 && fromX > rowIndex && fromX <= lastIndex)
					{
						fromX = MathUtil.max(fromX, rowIndex);
						toX = (char)(fromX + dx - 1);
						char count = (char) ArchiveCodec.countItems2(tmpChildren);
						CellEntry sampleCellPtr = (CellEntry) ArchiveCodec
								.itemAt2(tmpChildren, (fromX - rowIndex) - 1);
						Worksheet2 sheet = (Worksheet2) action.getAttribute();
						// keyz gathers the keys of the existing children, and maxIndex their
						// highest index; each new entry takes the next index and a key built from
						// that index.
						NodeList keyz = ArchiveCodec.getDefaultState();
						int maxIndex = 0;
						for(char i = 0; i < count; i++)
						{
							CellEntry ce = (CellEntry) ArchiveCodec.itemAt2(tmpChildren, i);
							maxIndex = MathUtil.max(maxIndex, ce.getIndex());
							ArchiveCodec.appendItem(keyz, ce.getKey(), true);
						}
						// origin keeps rising across all inserted cells, so every candidate suffix
						// is tried at most once, starting at 2.
						int origin = 2;
						while(fromX <= toX)
						{
							CellEntry cce = (CellEntry) sampleCellPtr.copy();
							cce.setIndex(++maxIndex);
							MutableString rangez = ArchiveCodec.fromRange(maxIndex,  0);
							cce.setKey(rangez);
							if(null != rangez)
							{
								rangez.release();
							}
							cce.reset();
							// try numbered variants of the sample key until one is not taken yet
							while(true)
							{
								// The candidate is the sample's key with a numeric suffix, and it
								// is kept only when that text is not in keyz.
								TextBuilder sampleKey = ArchiveCodec.makeKeyOrNull(sampleCellPtr.getKey(), false);
								MutableString addy = ArchiveCodec.fromRange(origin++, 0);
								ArchiveCodec.appendIfNotNull(sampleKey, addy);
								if(null != addy)
								{
									addy.release();
								}
								if(ArchiveCodec.indexOfObject(keyz, sampleKey) == -1)
								{
									cce.setValue(sampleKey);
									// When the record is locked, the chosen text is also written
									// to the sheet at the new column and rowCount.
									if(isLocked())
									{
										sheet.setTextAt(fromX, rowCount, sampleKey);
									}
									if(null != sampleKey)
									{
										sampleKey.release();
									}
									// Inserting at fromX - rowIndex moves later children one place
									// up, so the next copy goes directly after this one.
									ArchiveCodec.setOrInsertAt(tmpChildren, cce, fromX - rowIndex, false);
									fromX++;
									break;
								}
								if(null != sampleKey)
								{
									sampleKey.release();
								}
							}
						}
						ArchiveCodec.releaseChildren(keyz);
						if(null != keyz)
						{
							keyz.release();
						}
					}
				}
				else
				{
					// Removes the columns just before left. Example: left 6 and dx -2 give toX 5
					// and fromX 4; with rowIndex 3 and last index 6, the range stays 4..5.
					char toX = (char)(action.getLeft() - 1);
					char fromX = (char)(dx + toX + 1);
					if(oldChildCount > 0 && fromX <= lastIndex && toX >= rowIndex)
					{
						fromX = MathUtil.max(fromX, rowIndex);
						toX = MathUtil.min(toX, lastIndex);
						for(char i = fromX; i <= toX; i++)
						{
							// The index is the same on every pass because each removal shifts the
							// later children down; in the example, position 1 is removed twice.
							ArchiveCodec.removeAt(tmpChildren, fromX - rowIndex, true);
						}
					}
				}
			}
		}
		// The count is read again because the list may have grown or shrunk; each child then gets
		// the action with its own row.
		char childCount = (char) ArchiveCodec.countItems2(tmpChildren);
		for(char i = 0; i < childCount; i++)
		{
			CellEntry ce = (CellEntry) ArchiveCodec.itemAt2(tmpChildren, i);
			ce.applyAction(action, (char)(rowIndex + i), rowCount);
		}
		return true;
	}

	public boolean readRecord(CharValue ver, RecordReader reader)
	{
		boolean ok = true;
		// Optional records and children from an earlier read are dropped first, so a reused record
		// keeps nothing that the new flags do not ask for.
		clearPayload();
		clearStyleRecord();
		clearFontRecord();
		clearProtectRecord();
		NodeList tmpChildren = getChildren();
		ArchiveCodec.releaseChildren(tmpChildren);
		boolean isUnicode = ver.getValue() >= 0x600;
		setStartRow(ArchiveCodec.getHeaderCount(reader));
		setEndRow(ArchiveCodec.getHeaderCount(reader));
		// Any nonzero value becomes true, and matchText writes it back as 1, so a stored 5 returns
		// as 1.
		setAutoFit(ArchiveCodec.getHeaderCount(reader) != 0);
		setLocked(ArchiveCodec.getHeaderCount(reader) != 0);
		setColOffset(ArchiveCodec.getHeaderCount(reader));
		setRowOffset(ArchiveCodec.getHeaderCount(reader));
		setLeftChar(ArchiveCodec.charOf(reader));
		setTopChar(ArchiveCodec.charOf(reader));
		this.flags = ArchiveCodec.getRowCount(reader);
		setExtentA(ArchiveCodec.getHeaderCount(reader));
		setExtentB(ArchiveCodec.getHeaderCount(reader));
		setExtentC(ArchiveCodec.getHeaderCount(reader));
		setExtentD(ArchiveCodec.getHeaderCount(reader));
		setPayload(ArchiveCodec.readBytes(reader, 0x10, true));
		MutableString sz = ShapeUtils.readStringCompact(isUnicode, reader);
		setTextA(sz);
		if(null != sz)
		{
			sz.release();
		}
		// The child count comes after textA but before the flag-controlled strings, the same
		// position matchText writes it to.
		char childCount = ArchiveCodec.charOf(reader);
		if(hasFlag(0x4000))
		{
			sz = ShapeUtils.readStringCompact(isUnicode, reader);
			setTextB(sz);
			if(null != sz)
			{
				sz.release();
			}
		}
		if(hasFlag(0x100000))
		{
			sz = ShapeUtils.readStringCompact(isUnicode, reader);
			setTextC(sz);
			if(null != sz)
			{
				sz.release();
			}
		}
		// Reading stops at the first entry that fails; that entry is not appended, and the local
		// reference is released in both cases.
		for(char i = 0; ok && i < childCount; i++)
		{
			CellEntry entry = new CellEntry();
			ok = entry.readEntry(ver, reader, this);
			if(ok)
			{
				ArchiveCodec.appendItem(tmpChildren, entry, true);
			}
			if(null != entry)
			{
				entry.release();
			}
		}
		// Optional records are read only when all children were read, in the order style, font,
		// protect, and the chain stops at the first failure.
		if(ok)
		{
			if(hasFlag(0x20))
			{
				setStyleRecord(new IdListRecord());
				ok = getStyleRecord().read(reader);
			}
			if(ok && hasFlag(0x8000))
			{
				setFontRecord(new IdListRecord());
				ok = getFontRecord().read(reader);
			}
			if(ok && hasFlag(0x200000))
			{
				setProtectRecord(new ProtectRecord());
				ok = getProtectRecord().read(reader);
			}
		}
		return ok;
	}

	@Override
	public boolean matchText(CharValue ver, BiffWriter writer)
	{
		boolean ok = true;
		boolean isUnicode = ver.getValue() >= 0x600;
		NodeList tmpChildren = getChildren();
		char childCount = (char) ArchiveCodec.countItems2(tmpChildren);
		// Each step runs only while ok is still true, so after the first failure nothing more is
		// sent to the writer.
		ok = ArchiveCodec.matchesAt(writer, getStartRow());
		ok = ok && ArchiveCodec.matchesAt(writer, getEndRow());
		ok = ok && ArchiveCodec.matchesAt(writer, (isAutoFit()) ? 1 : 0);
		ok = ok && ArchiveCodec.matchesAt(writer, (isLocked()) ? 1 : 0);
		ok = ok && ArchiveCodec.matchesAt(writer, getColOffset());
		ok = ok && ArchiveCodec.matchesAt(writer, getRowOffset());
		ok = ok && ArchiveCodec.writeCharPair(writer, getLeftChar());
		ok = ok && ArchiveCodec.writeCharPair(writer, getTopChar());
		ok = ok && ArchiveCodec.isBlankAt(writer, flags);
		ok = ok && ArchiveCodec.matchesAt(writer, getExtentA());
		ok = ok && ArchiveCodec.matchesAt(writer, getExtentB());
		ok = ok && ArchiveCodec.matchesAt(writer, getExtentC());
		ok = ok && ArchiveCodec.matchesAt(writer, getExtentD());
		ok = ok && ArchiveCodec.writeBuffer(writer, getPayload());
		ok = ok && ShapeUtils.matchesStringOrEmpty(isUnicode, getTextA(), false, writer);
		// childCount is taken from the live list, not from a stored value, so a list edited by
		// applyRange writes its current size.
		ok = ok && ArchiveCodec.writeCharPair(writer, childCount);
		if(hasFlag(0x4000))
		{
			ok = ok && ShapeUtils.matchesStringOrEmpty(isUnicode, getTextB(), false, writer);
		}
		if(hasFlag(0x100000))
		{
			ok = ok && ShapeUtils.matchesStringOrEmpty(isUnicode, getTextC(), false, writer);
		}
		for(char i = 0; i < childCount; i++)
		{
			CellEntry entry = (CellEntry) ArchiveCodec.itemAt2(tmpChildren, i);
			ok = ok && entry.write(ver, writer, this);
		}
		if(hasFlag(0x20))
		{
			ok = ok && getStyleRecord().matches(writer);
		}
		if(hasFlag(0x8000))
		{
			ok = ok && getFontRecord().matches(writer);
		}
		if(hasFlag(0x200000))
		{
			ok = ok && getProtectRecord().matches(writer);
		}
		return ok;
	}

	public int getEndRow()
	{
		return endRow;
	}

	public void setEndRow(int endRow)
	{
		this.endRow = endRow;
	}

	/**
	 * Follows the same ownership rule as setTextA: the caller keeps and releases its own argument.
	 */
	public void setTextB(MutableString textB)
	{
		if(null != this.textB)
		{
			this.textB.release();
			this.textB = null;
		}
		this.textB = ArchiveCodec.copyOrDefault(textB, true, RuntimeEnums.TriBool._invalid_bool);
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public void setTopChar(char topChar)
	{
		this.topChar = topChar;
	}

	public void setColOffset(int colOffset)
	{
		this.colOffset = colOffset;
	}

	public void setTextC(MutableString textC)
	{
		if(null != this.textC)
		{
			this.textC.release();
			this.textC = null;
		}
		this.textC = ArchiveCodec.copyOrDefault(textC, true, RuntimeEnums.TriBool._invalid_bool);
	}

	public void setRowOffset(int rowOffset)
	{
		this.rowOffset = rowOffset;
	}

	public boolean isAutoFit()
	{
		return autoFit;
	}

	public void setExtentA(int extentA)
	{
		this.extentA = extentA;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public void setExtentB(int extentB)
	{
		this.extentB = extentB;
	}

	public void setExtentC(int extentC)
	{
		this.extentC = extentC;
	}

	public int getColOffset()
	{
		return colOffset;
	}

	public void setExtentD(int extentD)
	{
		this.extentD = extentD;
	}

	public int getRowOffset()
	{
		return rowOffset;
	}

	/**
	 * Every bit of the mask must be set; for example, flags 0x4020 pass hasFlag(0x20) but fail
	 * hasFlag(0x60).
	 */
	public boolean hasFlag(int flag)
	{
		return (this.flags & flag) == flag;
	}

	public char getLeftChar()
	{
		return leftChar;
	}

	public char getTopChar()
	{
		return topChar;
	}

	/**
	 * The strings and the child list are released, but the payload and the three optional records
	 * are only set to null.
	 */
	@Override
	public void dispose()
	{
		clearPayload();
		if(null != textA)
		{
			textA.release();
			textA = null;
		}
		if(null != textB)
		{
			textB.release();
			textB = null;
		}
		if(null != textC)
		{
			textC.release();
			textC = null;
		}
		ArchiveCodec.releaseChildren(children);
		if(null != children)
		{
			children.release();
			children = null;
		}
		clearStyleRecord();
		clearFontRecord();
		clearProtectRecord();
	}

	public int getExtentA()
	{
		return extentA;
	}

	public int getExtentB()
	{
		return extentB;
	}

	public int getExtentC()
	{
		return extentC;
	}

	public int getExtentD()
	{
		return extentD;
	}

	public BytesValue getPayload()
	{
		return payload;
	}

	public void clearPayload()
	{
		payload = null;
	}

	public MutableString getTextA()
	{
		return textA;
	}

	public MutableString getTextB()
	{
		return textB;
	}
}
