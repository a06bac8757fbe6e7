package com.valroro.o2.events;

import com.valroro.eventbus.Event;
import com.valroro.wordprocessor.TableStyle;

/**
 * A table is to be created (CREATE), its style was changed (CHANGED), or its state is asked for
 * (REQUEST).
 */
public class TableEvent extends Event<EventAction> {

	/**
	 * The table's rows, columns and borders; null when built with the one-argument constructor,
	 * and then a new table gets the default one-row, one-column style.
	 */
	public final TableStyle style;

	public TableEvent(EventAction action) {
		this(action, null);
	}

	public TableEvent(EventAction action, TableStyle style) {
		super(action);
		this.style = style;
	}
}
