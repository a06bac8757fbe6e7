/*
 * Drives a table header options panel in which three switches turn a header row, header column and
 * footer row on or off, and three swatches set their colours. The page holds its own copy of the
 * table structure as a ParagraphStyle, where leftIndent, firstLineIndent and rightIndent carry the
 * header row, header column and footer row counts. handleStyleEvent loads that copy into the
 * controls. Switch clicks and colour CHANGE events run updateStyleFromControls, which rebuilds the
 * copy and posts it back only when something differs. Colour REQUEST events for the three targets
 * are answered from the copy.
 */
package com.valroro.infopopover;

import static com.valroro.o2.events.ColourEvent.ColourTarget.FOOTER_ROW;
import static com.valroro.o2.events.ColourEvent.ColourTarget.HEADER_COLUMN;
import static com.valroro.o2.events.ColourEvent.ColourTarget.HEADER_ROW;
import static com.valroro.o2.events.EventAction.CHANGE;
import static com.valroro.o2.events.EventAction.CHANGED;
import static com.valroro.o2.events.EventAction.REQUEST;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;
import com.valroro.o2.cellevent.DialogEvent;
import com.valroro.o2.events.ColourEvent;
import com.valroro.o2.events.TableHeadersEvent;
import com.valroro.utils.ColourUtils;
import com.valroro.wordprocessor.ParagraphStyle;

public class TableOptionsPage extends LinearLayout implements BusListener
{
	protected static final EventBus bus = EventBus.getInstance();
	/**
	 * Null until the first TableHeadersEvent with a structure arrives; updateStyleFromControls and
	 * colour requests read it, so they depend on that event coming first.
	 */
	private ParagraphStyle style;
	private Switch headerRowSwitch;
	private Switch headerColumnSwitch;
	private Switch footerRowSwitch;
	private ColorSwatchView headerRowSwatch;
	private ColorSwatchView headerColumnSwatch;
	private ColorSwatchView footerRowSwatch;

	public TableOptionsPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		headerRowSwitch = (Switch) findViewById(R.id.o2__header_row_switch);
		headerColumnSwitch = (Switch) findViewById(R.id.o2__header_column_switch);
		footerRowSwitch = (Switch) findViewById(R.id.o2__footer_row_switch);
		// All three switches share one handler that recomputes the whole structure from every
		// control.
		headerRowSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateStyleFromControls();
			}
		});
		headerColumnSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateStyleFromControls();
			}
		});
		footerRowSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateStyleFromControls();
			}
		});

		headerRowSwatch = (ColorSwatchView) findViewById(R.id.o2__header_row_colour);
		if (headerRowSwatch != null) {
			headerRowSwatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only opens a colour dialog; the page learns the picked colour through a
					// ColourEvent CHANGE, which it registers for below.
					DialogEvent.show(HEADER_ROW, false);
				}
			});
		}
		headerColumnSwatch = (ColorSwatchView) findViewById(R.id.o2__header_column_colour);
		if (headerColumnSwatch != null) {
			headerColumnSwatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogEvent.show(HEADER_COLUMN, false);
				}
			});
		}

		footerRowSwatch = (ColorSwatchView) findViewById(R.id.o2__footer_row_colour);
		if (footerRowSwatch != null) {
			footerRowSwatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogEvent.show(FOOTER_ROW, false);
				}
			});
		}

		// Registered before the request so the structure reply can be received; the page answers
		// colour REQUESTs itself and listens for CHANGE on both event types.
		bus.register(this, ColourEvent.class, REQUEST);
		bus.register(this, ColourEvent.class, CHANGE);
		bus.register(this, TableHeadersEvent.class, CHANGE);
		bus.post(new TableHeadersEvent(REQUEST));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		bus.unregister(this);
	}

	private void updateStyleFromControls()
	{
		// A switched-on part keeps its stored count but never less than one, and a switched-off
		// part becomes zero: leftIndent 2 with the header row on stays 2, switching it off gives
		// 0, and switching it on from 0 gives 1.
		int headerRowsCount = headerRowSwitch.isChecked() ? Math.max(1, style.leftIndent) : 0;
		int headerColumnsCount = headerColumnSwitch.isChecked() ? Math.max(1, style.firstLineIndent) : 0;
		int footerRowsCount = footerRowSwitch.isChecked() ? Math.max(1, style.rightIndent) : 0;

		boolean changed = false;
		// Edits go to a fresh copy, so the held style is replaced only when at least one value
		// differs.
		ParagraphStyle copy = new ParagraphStyle();
		copy.copyFrom(style);
		if (copy.leftIndent != headerRowsCount) {
			copy.leftIndent = headerRowsCount;
			changed = true;
		}
		if (copy.firstLineIndent != headerColumnsCount) {
			copy.firstLineIndent = headerColumnsCount;
			changed = true;
		}
		if (copy.rightIndent != footerRowsCount) {
			copy.rightIndent = footerRowsCount;
			changed = true;
		}

		// Each swatch colour is compared with the stored colour in its int form; a difference
		// updates the copy and announces that single target as CHANGED.
		int headerRowColour = headerRowSwatch.getColour();
		if (ColourUtils.toInt(copy.headerRowColour) != headerRowColour) {
			copy.headerRowColour = ColourUtils.fromInt(headerRowColour);
			bus.post(new ColourEvent(CHANGED, HEADER_ROW, headerRowColour, false));
			changed = true;
		}

		int headerColumnColour = headerColumnSwatch.getColour();
		if (ColourUtils.toInt(copy.headerColumnColour) != headerColumnColour) {
			copy.headerColumnColour  = ColourUtils.fromInt(headerColumnColour);
			bus.post(new ColourEvent(CHANGED, HEADER_COLUMN, headerColumnColour, false));
			changed = true;
		}

		int footerRowColour = footerRowSwatch.getColour();
		if (ColourUtils.toInt(copy.footerRowColour) != footerRowColour) {
			copy.footerRowColour  = ColourUtils.fromInt(footerRowColour);
			bus.post(new ColourEvent(CHANGED, FOOTER_ROW, footerRowColour, false));
			changed = true;
		}

		// Nothing is posted when every value already matches, for example after a colour CHANGE
		// that carries the colour the swatch already shows.
		if (changed) {
			style = copy;
			bus.post(new TableHeadersEvent(CHANGED, copy));
		}
	}


	@Override
	public void onEvent(Event<?> event) {
		Log.d("TableOptionsPage", "consume: " + event);
		if (event instanceof ColourEvent)
			handleColourEvent((ColourEvent) event);
		else if (event instanceof TableHeadersEvent)
			handleStyleEvent((TableHeadersEvent) event);
	}

	public void handleColourEvent(ColourEvent event)
	{
		// A REQUEST for one of the three table targets is answered with the stored colour; other
		// targets match no case and get no reply.
		if (event.getAction() == REQUEST) {
			int colour = 0;
			switch (event.target) {
				case HEADER_ROW:
					colour = ColourUtils.toInt(style.headerRowColour);
					ColourEvent.colourChanged(event.target, colour);
					break;
				case HEADER_COLUMN:
					colour = ColourUtils.toInt(style.headerColumnColour);
					ColourEvent.colourChanged(event.target, colour);
					break;
				case FOOTER_ROW:
					colour = ColourUtils.toInt(style.footerRowColour);
					ColourEvent.colourChanged(event.target, colour);
					break;
			}
		}
		else if (event.getAction() == CHANGE) {
			ColorSwatchView control = null;
			switch (event.target) {
				case HEADER_ROW:
					control = headerRowSwatch;
					break;
				case HEADER_COLUMN:
					control = headerColumnSwatch;
					break;
				case FOOTER_ROW:
					control = footerRowSwatch;
					break;
			}
			if (control != null)
				control.setColour(event.colour);

			updateStyleFromControls();
		}
	}

	public void handleStyleEvent(TableHeadersEvent event)
	{
		// An event without a structure is ignored; otherwise the structure is copied into a new
		// object, so later edits here go to the page's own instance.
		if (event.tableStructure != null) {
			style = new ParagraphStyle();
			style.copyFrom(event.tableStructure);

			int colourInt = ColourUtils.toInt(style.headerColumnColour);
			headerColumnSwatch.setColour(colourInt);

			colourInt = ColourUtils.toInt(style.headerRowColour);
			headerRowSwatch.setColour(colourInt);

			colourInt = ColourUtils.toInt(style.footerRowColour);
			footerRowSwatch.setColour(colourInt);

			// A switch is on whenever its count is above zero, matching the counts that
			// updateStyleFromControls writes back.
			headerRowSwitch.setChecked(style.leftIndent > 0);
			headerColumnSwitch.setChecked(style.firstLineIndent > 0);
			footerRowSwitch.setChecked(style.rightIndent > 0);
		}
	}
}
