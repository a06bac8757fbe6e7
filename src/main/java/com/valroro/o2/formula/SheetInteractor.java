package com.valroro.o2.formula;

/**
 * The user interaction attached to a sheet engine sheet (SheetModel.interactor); the engine
 * activates it once the first sheet of a new workbook is added.
 */
interface SheetInteractor
{
	void activate();
}
