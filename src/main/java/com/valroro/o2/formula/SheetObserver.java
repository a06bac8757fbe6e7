package com.valroro.o2.formula;

/** Told about a sheet's life (SheetModel.observer): onCreated once SheetHandle has inserted it. */
interface SheetObserver
{
	void onCreated();
}
