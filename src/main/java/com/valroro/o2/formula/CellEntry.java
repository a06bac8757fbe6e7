package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.o2.formula.runtime.RuntimeEnums;
import com.valroro.text.BaseValue;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;

/**
 * One field (column) of a ChildFieldRecord: nine 4-byte fields (index, data types, totals
 * function, the two format sizes and styles, flags), the key and value strings, then the optional
 * parts the flags and the parent record select. Format, filter and formula parts are kept as the
 * bytes read and written back unchanged. measure, readEntry and write must visit the parts in
 * the same order and test the same conditions.
 */
class CellEntry extends BaseValue
{
	/** Flag bits of the entry. */
	public static final int HAS_FILTER = 0x1;
	public static final int HAS_XMAP = 0x4;
	public static final int HAS_FORMULA = 0x8;
	public static final int HAS_TOTAL_FORMULA = 0x80;
	public static final int HAS_STYLE_NAME = 0x200;
	public static final int HAS_TOTAL_TEXT = 0x400;

	/** Parent source types whose entries carry a list info part (not supported) or a 4-byte query id. */
	private static final int SOURCE_LIST = 1;
	private static final int SOURCE_QUERY = 3;
	/** Parent flag of a single-cell table, which has no header cache. */
	private static final int PARENT_SINGLE_CELL = 0x200;

	protected int index = 0;
	protected int dataType = 0;
	protected int dataTypeEx = 0;
	protected int totalFunction = 0;
	protected int valueStyle = 0;
	public int flags = 0;
	protected int insertRowStyle = 0;
	protected MutableString key = new MutableString("");
	protected MutableString value = new MutableString("");
	protected BytesValue valueFormat = null;
	protected BytesValue insertRowFormat = null;
	protected BytesValue filter = null;
	protected int[] xmapFlags = new int[0];
	protected int[] xmapIds = new int[0];
	protected MutableString[] xmapPaths = new MutableString[0];
	protected BytesValue formula = null;
	protected BytesValue totalFormula = null;
	protected MutableString totalText = null;
	protected int queryId = 0;
	protected BytesValue headerFormat = null;
	protected MutableString styleName = null;

	public CellEntry()
	{
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public MutableString getKey()
	{
		return key;
	}

	/** The previous key is released; the argument stays the caller's. */
	public void setKey(MutableString key)
	{
		if(null != this.key)
		{
			this.key.release();
		}
		this.key = ArchiveCodec.copyOrDefault(key, true, RuntimeEnums.TriBool._invalid_bool);
	}

	public MutableString getValue()
	{
		return value;
	}

	/** The previous value is released; the argument stays the caller's. */
	public void setValue(MutableString value)
	{
		if(null != this.value)
		{
			this.value.release();
		}
		this.value = ArchiveCodec.copyOrDefault(value, true, RuntimeEnums.TriBool._invalid_bool);
	}

	public boolean hasFlag(int flag)
	{
		return (this.flags & flag) == flag;
	}

	/**
	 * Drops what belongs to the column's data rather than its layout: totals, filter, mapping and
	 * formulas, with their flag bits. Formats, styles and the caches the parent asks for stay.
	 */
	public void reset()
	{
		totalFunction = 0;
		flags &= ~(HAS_FILTER | 0x2 | HAS_XMAP | HAS_FORMULA | HAS_TOTAL_FORMULA | 0x100 | HAS_TOTAL_TEXT);
		filter = null;
		formula = null;
		totalFormula = null;
		releaseString(totalText);
		totalText = null;
		releaseStrings(xmapPaths);
		xmapFlags = new int[0];
		xmapIds = new int[0];
		xmapPaths = new MutableString[0];
	}

	/**
	 * The copy holds its own references to the strings, so setKey and setValue on it leave the
	 * original's strings alone; the byte parts are never changed in place and are shared.
	 */
	@Override
	public BaseValue copy()
	{
		CellEntry c = (CellEntry) super.copy();
		c.key = retainString(key);
		c.value = retainString(value);
		c.totalText = retainString(totalText);
		c.styleName = retainString(styleName);
		c.xmapFlags = xmapFlags.clone();
		c.xmapIds = xmapIds.clone();
		c.xmapPaths = new MutableString[xmapPaths.length];
		for(int i = 0; i < xmapPaths.length; i++)
		{
			c.xmapPaths[i] = retainString(xmapPaths[i]);
		}
		return c;
	}

	/**
	 * The entry keeps no cell positions of its own (its formulas stay as their stored bytes), so an
	 * action on the sheet leaves it as it is.
	 */
	public boolean applyAction(TextRange2 action, char col, char row)
	{
		return true;
	}

	public int measure(CharValue ver, ChildFieldRecord parent)
	{
		boolean isUnicode = ver.getValue() >= 0x600;
		// nine 4-byte fields
		int len = 36;
		len += ShapeUtils.stringRecordSizeTerminated(isUnicode, key, false);
		len += ShapeUtils.stringRecordSizeTerminated(isUnicode, value, false);
		len += sizeOf(valueFormat);
		len += sizeOf(insertRowFormat);
		if(hasFlag(HAS_FILTER))
		{
			// 4-byte size and 2 unused bytes before the filter bytes
			len += 6 + sizeOf(filter);
		}
		if(hasFlag(HAS_XMAP))
		{
			len += 2;
			for(int i = 0; i < xmapPaths.length; i++)
			{
				len += 8 + ShapeUtils.stringRecordSizeTerminated(isUnicode, xmapPaths[i], false);
			}
		}
		if(hasFlag(HAS_FORMULA))
		{
			len += 2 + sizeOf(formula);
		}
		if(hasFlag(HAS_TOTAL_FORMULA))
		{
			len += 2 + sizeOf(totalFormula);
		}
		if(hasFlag(HAS_TOTAL_TEXT))
		{
			len += ShapeUtils.stringRecordSizeTerminated(isUnicode, totalText, false);
		}
		if(parent.getStartRow() == SOURCE_QUERY)
		{
			len += 4;
		}
		if(hasHeaderCache(parent))
		{
			len += 4 + sizeOf(headerFormat);
			if(hasFlag(HAS_STYLE_NAME))
			{
				len += ShapeUtils.stringRecordSizeTerminated(isUnicode, styleName, false);
			}
		}
		return len;
	}

	/**
	 * Reads the entry in the order measure counts it. An entry of a list-sourced parent carries a
	 * list info part this class does not read, so it fails, and so does a truncated part.
	 */
	public boolean readEntry(CharValue ver, RecordReader reader, ChildFieldRecord parent)
	{
		boolean isUnicode = ver.getValue() >= 0x600;
		reset();
		setIndex(ArchiveCodec.getHeaderCount(reader));
		dataType = ArchiveCodec.getHeaderCount(reader);
		dataTypeEx = ArchiveCodec.getHeaderCount(reader);
		totalFunction = ArchiveCodec.getHeaderCount(reader);
		int valueFormatSize = ArchiveCodec.getHeaderCount(reader);
		valueStyle = ArchiveCodec.getHeaderCount(reader);
		flags = ArchiveCodec.getRowCount(reader);
		int insertRowFormatSize = ArchiveCodec.getHeaderCount(reader);
		insertRowStyle = ArchiveCodec.getHeaderCount(reader);
		MutableString sz = ShapeUtils.readStringCompact(isUnicode, reader);
		setKey(sz);
		releaseString(sz);
		sz = ShapeUtils.readStringCompact(isUnicode, reader);
		setValue(sz);
		releaseString(sz);
		boolean ok = true;
		valueFormat = readPart(reader, valueFormatSize);
		ok = valueFormatSize == 0 || valueFormat != null;
		insertRowFormat = ok ? readPart(reader, insertRowFormatSize) : null;
		ok = ok && (insertRowFormatSize == 0 || insertRowFormat != null);
		if(ok && hasFlag(HAS_FILTER))
		{
			int size = ArchiveCodec.getHeaderCount(reader);
			ArchiveCodec.charOf(reader);
			filter = readPart(reader, size);
			ok = size == 0 || filter != null;
		}
		if(ok && hasFlag(HAS_XMAP))
		{
			char count = ArchiveCodec.charOf(reader);
			xmapFlags = new int[count];
			xmapIds = new int[count];
			xmapPaths = new MutableString[count];
			for(int i = 0; i < count; i++)
			{
				xmapFlags[i] = ArchiveCodec.getRowCount(reader);
				xmapIds[i] = ArchiveCodec.getHeaderCount(reader);
				xmapPaths[i] = ShapeUtils.readStringCompact(isUnicode, reader);
			}
		}
		if(ok && hasFlag(HAS_FORMULA))
		{
			char size = ArchiveCodec.charOf(reader);
			formula = readPart(reader, size);
			ok = size == 0 || formula != null;
		}
		if(ok && hasFlag(HAS_TOTAL_FORMULA))
		{
			char size = ArchiveCodec.charOf(reader);
			totalFormula = readPart(reader, size);
			ok = size == 0 || totalFormula != null;
		}
		if(ok && hasFlag(HAS_TOTAL_TEXT))
		{
			totalText = ShapeUtils.readStringCompact(isUnicode, reader);
		}
		if(ok && parent.getStartRow() == SOURCE_LIST)
		{
			ok = false;
		}
		if(ok && parent.getStartRow() == SOURCE_QUERY)
		{
			queryId = ArchiveCodec.getHeaderCount(reader);
		}
		if(ok && hasHeaderCache(parent))
		{
			int size = ArchiveCodec.getHeaderCount(reader);
			headerFormat = readPart(reader, size);
			ok = size == 0 || headerFormat != null;
			if(ok && hasFlag(HAS_STYLE_NAME))
			{
				styleName = ShapeUtils.readStringCompact(isUnicode, reader);
			}
		}
		return ok;
	}

	public boolean write(CharValue ver, BiffWriter writer, ChildFieldRecord parent)
	{
		boolean isUnicode = ver.getValue() >= 0x600;
		// Each step is skipped once ok is false, so the result reports the first failure.
		boolean ok = ArchiveCodec.matchesAt(writer, getIndex());
		ok = ok && ArchiveCodec.matchesAt(writer, dataType);
		ok = ok && ArchiveCodec.matchesAt(writer, dataTypeEx);
		ok = ok && ArchiveCodec.matchesAt(writer, totalFunction);
		ok = ok && ArchiveCodec.matchesAt(writer, sizeOf(valueFormat));
		ok = ok && ArchiveCodec.matchesAt(writer, valueStyle);
		ok = ok && ArchiveCodec.isBlankAt(writer, flags);
		ok = ok && ArchiveCodec.matchesAt(writer, sizeOf(insertRowFormat));
		ok = ok && ArchiveCodec.matchesAt(writer, insertRowStyle);
		ok = ok && ShapeUtils.matchesStringOrEmpty(isUnicode, key, false, writer);
		ok = ok && ShapeUtils.matchesStringOrEmpty(isUnicode, value, false, writer);
		ok = ok && writePart(writer, valueFormat);
		ok = ok && writePart(writer, insertRowFormat);
		if(hasFlag(HAS_FILTER))
		{
			ok = ok && ArchiveCodec.matchesAt(writer, sizeOf(filter));
			ok = ok && ArchiveCodec.writeCharPair(writer, (char) 0);
			ok = ok && writePart(writer, filter);
		}
		if(hasFlag(HAS_XMAP))
		{
			ok = ok && ArchiveCodec.writeCharPair(writer, (char) xmapPaths.length);
			for(int i = 0; i < xmapPaths.length; i++)
			{
				ok = ok && ArchiveCodec.isBlankAt(writer, xmapFlags[i]);
				ok = ok && ArchiveCodec.matchesAt(writer, xmapIds[i]);
				ok = ok && ShapeUtils.matchesStringOrEmpty(isUnicode, xmapPaths[i], false, writer);
			}
		}
		if(hasFlag(HAS_FORMULA))
		{
			ok = ok && ArchiveCodec.writeCharPair(writer, (char) sizeOf(formula));
			ok = ok && writePart(writer, formula);
		}
		if(hasFlag(HAS_TOTAL_FORMULA))
		{
			ok = ok && ArchiveCodec.writeCharPair(writer, (char) sizeOf(totalFormula));
			ok = ok && writePart(writer, totalFormula);
		}
		if(hasFlag(HAS_TOTAL_TEXT))
		{
			ok = ok && ShapeUtils.matchesStringOrEmpty(isUnicode, totalText, false, writer);
		}
		if(parent.getStartRow() == SOURCE_QUERY)
		{
			ok = ok && ArchiveCodec.matchesAt(writer, queryId);
		}
		if(hasHeaderCache(parent))
		{
			ok = ok && ArchiveCodec.matchesAt(writer, sizeOf(headerFormat));
			ok = ok && writePart(writer, headerFormat);
			if(hasFlag(HAS_STYLE_NAME))
			{
				ok = ok && ShapeUtils.matchesStringOrEmpty(isUnicode, styleName, false, writer);
			}
		}
		return ok;
	}

	/** A parent without header rows that is not a single cell keeps a header cache per entry. */
	private static boolean hasHeaderCache(ChildFieldRecord parent)
	{
		return !parent.isAutoFit() && !parent.hasFlag(PARENT_SINGLE_CELL);
	}

	private static int sizeOf(BytesValue part)
	{
		return null == part ? 0 : part.size();
	}

	private static BytesValue readPart(RecordReader reader, int size)
	{
		return size > 0 ? ArchiveCodec.readBytes(reader, size, true) : null;
	}

	private static boolean writePart(BiffWriter writer, BytesValue part)
	{
		return null == part || ArchiveCodec.writeBuffer(writer, part);
	}

	private static MutableString retainString(MutableString s)
	{
		return null == s ? null : (MutableString) s.retain();
	}

	private static void releaseString(MutableString s)
	{
		if(null != s)
		{
			s.release();
		}
	}

	private static void releaseStrings(MutableString[] strings)
	{
		for(MutableString s : strings)
		{
			releaseString(s);
		}
	}

	@Override
	public void releaseMembers()
	{
		releaseString(key);
		releaseString(value);
		releaseString(totalText);
		releaseString(styleName);
		releaseStrings(xmapPaths);
		key = value = totalText = styleName = null;
		xmapPaths = new MutableString[0];
	}
}
