package com.valroro.o2.formula;

class DialogSheet extends Worksheet
{
    public DialogSheet(Worksheet2 owner)
    {
        // sheetData exists only once the superclass constructor has run, so it is passed to owner
        // afterwards.
        super(owner.getSheet(), XlsTypes.SheetKind._xls_dialogsheet);
        owner.setSheetData(sheetData);
    }

    @Override
    public void release()
    {
    }
}
