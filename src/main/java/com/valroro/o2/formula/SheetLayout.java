package com.valroro.o2.formula;

/** The layout of a sheet (SheetModel.layout); update recomputes it after the sheet's properties change. */
interface SheetLayout
{
	void update();
}
