package com.valroro.o2.formula;

class DialogSheet extends Worksheet
{
    public DialogSheet(Worksheet2 owner)
    {
        // sheetData exists only once the superclass constructor has run, so it is passed to owner
        // afterwards.
        super(owner.getSheet(), XlsTypes.SheetKind._xls_dialogsheet);
        // The dialog sheet takes over the records read into owner; owner keeps this sheet's empty
        // list, so disposing owner leaves them alone.
        com.valroro.text.NodeList sheetData = cells;
        cells = owner.cells;
        owner.cells = sheetData;
    }

    @Override
    public void release()
    {
    }
}
