package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** The table-row properties read from a w:trPr element (see RowPropertiesReader); styles and cursors hold them. */
public class BorderProps extends BaseValue
{
}
