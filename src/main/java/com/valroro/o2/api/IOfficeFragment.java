package com.valroro.o2.api;

/**
 * The fragment that shows the document (OfficeFragment), as the activity sees it.
 */
public interface IOfficeFragment
{
	boolean onBackPressed();
}
