package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * What a chart's series values are read from when the chart sits in a sheet (ShapeRoot.source):
 * the sheet, whose workbook's sheets resolve the series ranges. The sheet stays the caller's.
 */
public class SheetHolder extends BaseValue {
    public SheetModel sheet = null;

    public SheetHolder(SheetModel sheet) {
        this.sheet = sheet;
    }
}
