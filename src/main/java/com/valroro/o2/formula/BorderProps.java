package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** The table-row properties read from a w:trPr element (see RowPropertiesReader); styles and cursors hold them. */
public class BorderProps extends BaseValue
{
	/** The row height (w:trHeight); null when the properties set none. */
	public RowHeightSpec height = null;
	/** w:cantSplit: the row is kept on one page (TableRow2's keepTogether). */
	public boolean cantSplit = false;
	/** w:tblHeader: the row repeats at the top of each page (TableRow2's repeatHeader). */
	public boolean header = false;
}
