package com.valroro.o2.events;

/**
 * What an event asks for or reports: REQUEST a value, CHANGE or CREATE something (asked of the
 * engine), CHANGED or CREATED (reported back), DISMISS a popup.
 */
public enum EventAction
{
	REQUEST,
	CHANGE,
	CHANGED,
	CREATE,
	CREATED,
	DISMISS
}
