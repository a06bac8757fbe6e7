package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * A table on a sheet as the engine keeps it (SheetModel.tables): its names, its cell range,
 * header and totals row counts, the dxf ids of its parts, which bands are shown, and its style.
 * The setters taking text read the attribute values of the table part.
 */
class FormulaResult extends BaseValue
{
	protected TableDefinition style;
	protected MutableString id = null;
	protected MutableString name = null;
	protected MutableString displayName = null;
	protected int firstColumn = 0;
	protected int firstRow = 0;
	protected int lastColumn = 0;
	protected int lastRow = 0;
	protected int headerRowCount = 1;
	protected int totalsRowCount = 0;
	protected int headerRowDxfId = -1;
	protected int dataDxfId = -1;
	protected int totalsRowDxfId = -1;
	protected boolean showFirstColumn = false;
	protected boolean showLastColumn = false;
	protected boolean showRowStripes = false;
	protected boolean showColumnStripes = false;
	/** The table's columns (TableColumn), in sheet order. */
	protected NodeList columns = ArchiveCodec.newCollection();

	public FormulaResult(TableDefinition style)
	{
		this.style = style != null ? (TableDefinition) style.retain() : null;
	}

	public TableDefinition getStyle()
	{
		return style;
	}

	private static MutableString keep(MutableString value)
	{
		return value != null ? value.copy() : null;
	}

	private static int number(MutableString value, int absent)
	{
		return ArchiveCodec.isEmptyString(value) ? absent : value.toInt();
	}

	public void setId(MutableString value)
	{
		id = keep(value);
	}

	public void setName(MutableString value)
	{
		name = keep(value);
	}

	public void setDisplayName(MutableString value)
	{
		displayName = keep(value);
	}

	/** The name structured references use. */
	public MutableString getName()
	{
		return displayName != null ? displayName : name;
	}

	/** The "ref" attribute, a range such as A1:D10; text that is no range leaves the bounds. */
	public void setRef(MutableString value)
	{
		ByteBuf c1 = new ByteBuf(0), r1 = new ByteBuf(0), c2 = new ByteBuf(0), r2 = new ByteBuf(0);
		if (value != null && BuiltinNumberFormats.parseCellRange(value, c1, r1, c2, r2))
		{
			firstColumn = c1.get();
			firstRow = r1.get();
			lastColumn = c2.get();
			lastRow = r2.get();
		}
	}

	/** One header row when the attribute is absent, as in SpreadsheetML. */
	public void setHeaderRowCount(MutableString value)
	{
		headerRowCount = number(value, 1);
	}

	public void setTotalsRowCount(MutableString value)
	{
		totalsRowCount = number(value, 0);
	}

	public void setHeaderRowDxfId(MutableString value)
	{
		headerRowDxfId = number(value, -1);
	}

	public void setDataDxfId(MutableString value)
	{
		dataDxfId = number(value, -1);
	}

	public void setTotalsRowDxfId(MutableString value)
	{
		totalsRowDxfId = number(value, -1);
	}

	public void setShowFirstColumn(boolean value)
	{
		showFirstColumn = value;
	}

	public void setShowLastColumn(boolean value)
	{
		showLastColumn = value;
	}

	public void setShowRowStripes(boolean value)
	{
		showRowStripes = value;
	}

	public void setShowColumnStripes(boolean value)
	{
		showColumnStripes = value;
	}

	public boolean showFirstColumn()
	{
		return showFirstColumn;
	}

	public boolean showLastColumn()
	{
		return showLastColumn;
	}

	public boolean showRowStripes()
	{
		return showRowStripes;
	}

	public boolean showColumnStripes()
	{
		return showColumnStripes;
	}

	public int getFirstColumn()
	{
		return firstColumn;
	}

	public int getFirstRow()
	{
		return firstRow;
	}

	public int getLastColumn()
	{
		return lastColumn;
	}

	public int getLastRow()
	{
		return lastRow;
	}

	public void setFirstColumn(int value)
	{
		firstColumn = value;
	}

	public void setFirstRow(int value)
	{
		firstRow = value;
	}

	public void setLastColumn(int value)
	{
		lastColumn = value;
	}

	public void setLastRow(int value)
	{
		lastRow = value;
	}

	public int getHeaderRowCount()
	{
		return headerRowCount;
	}

	public int getTotalsRowCount()
	{
		return totalsRowCount;
	}

	public NodeList getColumns()
	{
		return columns;
	}

	/** The column called name, ignoring case; null when the table has none. */
	public TableColumn findColumn(MutableString name)
	{
		for (int i = 0, n = ArchiveCodec.countItems(columns); name != null && i < n; i++)
		{
			TableColumn column = (TableColumn) ArchiveCodec.itemAt2(columns, i);
			if (column.getName() != null && name.compareToIgnoreCase(column.getName()) == 0)
				return column;
		}
		return null;
	}

	/** Inserts a column at index (the strings are taken over); the columns after it move one place right. */
	public void insertColumn(int index, MutableString uniqueName, MutableString name, MutableString totalsLabel,
		MutableString totalsFormula, MutableString calculatedFormula, MutableString headerStyle, MutableString dataStyle)
	{
		ArchiveCodec.insert(columns, new TableColumn(index, uniqueName, name, totalsLabel, totalsFormula,
			calculatedFormula, headerStyle, dataStyle), index, false);
		for (int i = index + 1, n = ArchiveCodec.countItems(columns); i < n; i++)
			((TableColumn) ArchiveCodec.itemAt2(columns, i)).setColumnIndex(i);
	}

	/**
	 * Appends a column with the attribute texts of a tableColumn element (id, name,
	 * totalsRowFunction, totalsRowLabel, dataDxfId, totalsRowDxfId) and its calculated formula.
	 */
	public void addColumn(MutableString id, MutableString name, MutableString function, MutableString label,
		MutableString dataDxfId, MutableString totalsRowDxfId, MutableString formula)
	{
		TableColumn column = new TableColumn(ArchiveCodec.countItems(columns), null, name, label, null, formula, null, null);
		column.id = number(id, 0);
		column.dataDxfId = number(dataDxfId, 0);
		column.totalsDxfId = number(totalsRowDxfId, 0);
		ArchiveCodec.appendItem(columns, column, false);
		for (MutableString text : new MutableString[] { id, function, dataDxfId, totalsRowDxfId })
			if (text != null)
				text.release();
	}

	@Override
	public void onRelease()
	{
		ArchiveCodec.releaseChildren(columns);
		columns.dispose();
		if (style != null)
		{
			style.release();
			style = null;
		}
		if (id != null)
		{
			id.release();
			id = null;
		}
		if (name != null)
		{
			name.release();
			name = null;
		}
		if (displayName != null)
		{
			displayName.release();
			displayName = null;
		}
	}
}
