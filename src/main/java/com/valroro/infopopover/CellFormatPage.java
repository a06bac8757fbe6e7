/*
 * Keeps a cell-format panel and the event bus in step in both directions. After inflation, each
 * control (fill swatch, alignment pickers, border mode and side pickers, merge and wrap switches)
 * posts a CHANGE event when the user uses it. The page then registers for CHANGED events of the
 * same five classes and posts a REQUEST for each, and incoming CHANGED events are routed by
 * `onEvent` to a handler that updates the matching control. The switches carry an Integer tag that
 * handlers flip so programmatic updates are not posted back, and the page unregisters itself when
 * detached.
 */
package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;
import com.valroro.o2.events.ColourEvent;
import com.valroro.o2.events.ColourEvent.ColourTarget;
import com.valroro.o2.events.ElementStyleEvent.ElementKind;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.cellevent.AlignEvent;
import com.valroro.o2.cellevent.AlignEvent.HorizontalAlign;
import com.valroro.o2.cellevent.AlignEvent.VerticalAlign;
import com.valroro.o2.cellevent.BorderEvent;
import com.valroro.o2.cellevent.BorderEvent.BorderSide;
import com.valroro.o2.cellevent.DialogEvent;
import com.valroro.o2.cellevent.MergeEvent;
import com.valroro.o2.cellevent.WrapEvent;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Constants.LineStyle;

public class CellFormatPage extends LinearLayout implements BusListener {

	// Obtain a reference to the Event Bus
	protected static final EventBus bus = EventBus.getInstance();

	/**
	 * Line style sent with border-mode changes; the constructor sets it to solid.
	 */
	private Constants.LineStyle lineStyle = null;

	private ColorSwatchView fillSwatch;
	private OnClickListener fillClickListener;

	private Switch mergeSwitch = null;
	private Switch wrapSwitch = null;

	/**
	 * Parallel to `borderModeIcons`: picker index i shows icon i and posts mode i, so both arrays
	 * must keep the same order and length.
	 */
	private BorderEvent.BorderSide[] borderModes = {
		BorderEvent.BorderSide._border_none, BorderEvent.BorderSide._border_all,
		BorderEvent.BorderSide._border_inner, BorderEvent.BorderSide._border_outer
	};
	/**
	 * Order fixes the bit layout of `selectedBorderSides`: bit 0 top, bit 1 bottom, bit 2 left,
	 * bit 3 right, matching `borderSideIcons`.
	 */
	private BorderEvent.BorderSide[] borderSides = {
		BorderEvent.BorderSide._border_top, BorderEvent.BorderSide._border_bottom,
		BorderEvent.BorderSide._border_left, BorderEvent.BorderSide._border_right
	};

	/**
	 * Parallel to `horizontalAlignIcons`, as `verticalAligns` is to `verticalAlignIcons`; picker
	 * indexes are used directly as indexes into these arrays.
	 */
	private HorizontalAlign[] horizontalAligns = {
		HorizontalAlign.GENERAL, HorizontalAlign.LEFT, HorizontalAlign.CENTER, HorizontalAlign.RIGHT
	};
	private VerticalAlign[] verticalAligns = {
		VerticalAlign.TOP, VerticalAlign.MIDDLE, VerticalAlign.BOTTOM
	};

	private int[] borderModeIcons = {
		R.drawable.o2__infopopover_border_none, R.drawable.o2__infopopover_border_all,
		R.drawable.o2__infopopover_border_inner, R.drawable.o2__infopopover_border_outer
	};
	private int[] borderSideIcons = {
		R.drawable.o2__infopopover_border_top, R.drawable.o2__infopopover_border_bottom,
		R.drawable.o2__infopopover_border_left, R.drawable.o2__infopopover_border_right
	};

	private int[] horizontalAlignIcons = {
		R.drawable.o2__ip_align_none, R.drawable.o2__ip_align_left, R.drawable.o2__ip_align_centre,
		R.drawable.o2__ip_align_right
	};
	private int[] verticalAlignIcons = {
		R.drawable.o2__ip_align_top, R.drawable.o2__ip_align_middle, R.drawable.o2__ip_align_bottom
	};

	/**
	 * Index of the active border mode, or -1 when none is active; a second tap on the same mode
	 * resets it to -1.
	 */
	private int selectedBorderMode = -1;
	/**
	 * Bit mask of the side buttons last known to be on, compared against the side picker's new
	 * mask to find which sides changed.
	 */
	private int selectedBorderSides = 0;

	public CellFormatPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineStyle = LineStyle._ls_solid;
	}

	/**
	 * Returns the index of the specified horizontal alignment
	 * or -1 if it does not exist in the list.
	 */
	int indexOfHorizontal(HorizontalAlign[] list, HorizontalAlign align) {
		for (int i = 0; i < list.length; ++i) {
			if (align == list[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the index of the specified vertical alignment
	 * or -1 if it does not exist in the list.
	 */
	int indexOfVertical(VerticalAlign[] list, VerticalAlign align) {
		for (int i = 0; i < list.length; ++i) {
			if (align == list[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the index of the border side with the same name
	 * or -1 if it does not exist in the list.
	 */
	int indexOfBorder(BorderSide[] list, BorderSide side) {
		// Matches by `name()`, so `side` must be non-null; the caller checks `event.borders`
		// first.
		for (int i = 0; i < list.length; ++i) {
			if (side.name().equals(list[i].name())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onEvent(Event<?> event) {
		if (event instanceof ColourEvent) {
			onFillChanged((ColourEvent)event);
		} else if (event instanceof BorderEvent) {
			onBorderChanged((BorderEvent)event);
		} else if (event instanceof AlignEvent) {
			onAlignmentChanged((AlignEvent)event);
		} else if (event instanceof MergeEvent) {
			onMergeChanged((MergeEvent)event);
		} else if (event instanceof WrapEvent) {
			onWrapChanged((WrapEvent)event);
		}
	}

	public void onAlignmentChanged(AlignEvent event) {
		switch (event.getKey()) {
		case CHANGED:
			if (null != event.horizontal) {
				RadioButtonPicker picker =
					(RadioButtonPicker)findViewById(R.id.o2__alignment_horiz);
				picker.selectIndex(indexOfHorizontal(horizontalAligns, event.horizontal), true);
			}
			if (null != event.vertical) {
				RadioButtonPicker picker =
					(RadioButtonPicker)findViewById(R.id.o2__alignment_vert);
				picker.selectIndex(indexOfVertical(verticalAligns, event.vertical), true);
			}
			break;
		default:
			break;
		}
	}

	public void onBorderChanged(BorderEvent event) {
		switch (event.getKey()) {
		case CHANGED:
			// A single side found in `borderSides` is switched on when its width is positive and
			// off otherwise; any other value, such as `_border_all`, turns all four side buttons
			// off.
			if (null != event.borders) {
				RadioButtonPicker picker =
					(RadioButtonPicker)findViewById(R.id.o2__border_button_stack2);
				picker.getSelectedIndex();
				int border = indexOfBorder(borderSides, event.borders);
				if (border != -1) {
					picker.selectIndex(border, event.width > 0);
				} else {
					for (int i = 0; i < 4; ++i) {
						picker.selectIndex(i, false);
					}
				}

				// Remember this selection so we can figure out which
				// buttons were pressed later.
				selectedBorderSides = picker.getSelectedIndex();
			}
			break;
		default:
			break;
		}
	}

	public void onMergeChanged(MergeEvent event) {
		switch (event.getKey()) {
		case CHANGED:
			// Tag 2 keeps the switch listener from posting this update back
			mergeSwitch.setTag(2);
			mergeSwitch.setChecked(event.merge);
			// Restores tag 1 so the next user toggle is posted again.
			mergeSwitch.setTag(1);
			break;
		default:
			break;
		}
	}

	public void onWrapChanged(WrapEvent event) {
		switch (event.getKey()) {
		case CHANGED:
			// Tag 2 keeps the switch listener from posting this update back
			wrapSwitch.setTag(2);
			wrapSwitch.setChecked(event.wrap);
			wrapSwitch.setTag(1);
			break;
		default:
			break;
		}
	}

	public void onFillChanged(ColourEvent event) {
		// Colour events for other targets are ignored, and nothing happens before inflation has
		// set `fillSwatch`.
		if (event.target == ColourTarget.FILL && null != fillSwatch) {
			fillSwatch.setColour(event.colour);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		bus.unregister(this);
	}

	@Override
	protected void onFinishInflate() {
		// When cell formatting controls are set,
		// send an event to set the selection's format

		// Clicking the fill swatch or its title shows the fill colour
		// dialog.
		fillSwatch = (ColorSwatchView)findViewById(R.id.o2__fill_colour_cell);
		fillClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogEvent.show(ColourTarget.FILL, false);
			}
		};
		fillSwatch.setOnClickListener(fillClickListener);
		// The title shares the swatch's listener, so a tap on either opens the same fill colour
		// dialog.
		findViewById(R.id.o2__fill_colour_cell_title).setOnClickListener(fillClickListener);

		RadioButtonPicker picker =
			(RadioButtonPicker)findViewById(R.id.o2__alignment_horiz);
		picker.setItems(horizontalAlignIcons);
		picker.addListener(new RadioButtonPicker.OnSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				HorizontalAlign align = horizontalAligns[index];
				bus.post(new AlignEvent(EventAction.CHANGE, align, null));
			}
		});

		picker = (RadioButtonPicker)findViewById(R.id.o2__alignment_vert);
		picker.setItems(verticalAlignIcons);
		picker.addListener(new RadioButtonPicker.OnSelectListener() {
			@Override
			public void onIndexSelected(int index) {
				VerticalAlign align = verticalAligns[index];
				bus.post(new AlignEvent(EventAction.CHANGE, null, align));
			}
		});

		picker = (RadioButtonPicker)findViewById(R.id.o2__border_button_stack1);
		picker.setDeselectable(true);
		picker.setItems(borderModeIcons);
		picker.addListener(new RadioButtonPicker.OnSelectListener() {
			@Override
			public void onIndexSelected(final int index) {
				BorderSide border = borderModes[index];
				// Tapping the active mode again turns it off: with mode 1 (`_border_all`) active,
				// a second tap sets the mode to -1 and posts `_border_all` with width 0; a tap on
				// an inactive mode posts width 1.
				boolean deselect = (index == selectedBorderMode);
				selectedBorderMode = deselect ? -1 : index;
				int width = deselect ? 0 : 1;
				bus.post(new BorderEvent(EventAction.CHANGE,
					ElementKind.NORMAL, lineStyle, width, border));
			}
		});

		// Border side picker; several sides may be selected at once,
		// and the selection is a bit mask of the sides.
		picker = (RadioButtonPicker)findViewById(R.id.o2__border_button_stack2);
		picker.setSingleSelect(false);
		picker.setItems(borderSideIcons);
		picker.addListener(new RadioButtonPicker.OnSelectListener() {
			@Override
			public void onIndexSelected(final int index) {
				// Side changes always use a solid line, independent of the `lineStyle` field.
				LineStyle lineStyle = LineStyle._ls_solid;
				// Update any borders that have changed
				for (int i = 0; i < 4; ++i) {
					// Example: the previous mask is 0101 (top, left) and the new mask is 0111;
					// only bit 1 differs, and `2 & index` is nonzero, so one event with width 1 is
					// posted for the bottom side.
					int mask = 1 << i;
					if ((selectedBorderSides & mask) != (index & mask)) {
						int width = ((mask & index) > 0 ? 1 : 0);
						// Border is different; send an event to update it.
						bus.post(new BorderEvent(EventAction.CHANGE,
							ElementKind.NORMAL, lineStyle, width, borderSides[i]));
					}
				}
				// Remember the user's selection
				selectedBorderSides = index;
			}
		});

		// When a switch changes, send an event to apply the change.
		mergeSwitch = (Switch)findViewById(R.id.o2__merge_cells);
		// The tag must be set before a listener can fire, because the listener unboxes `getTag()`
		// and would throw on null.
		mergeSwitch.setTag(1);
		mergeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean checked) {
				int tag = (Integer)v.getTag();
				// Tag 1 marks a user change; any other tag means `onMergeChanged` is setting the
				// state, so nothing is posted.
				if (tag == 1) {
					bus.post(new MergeEvent(EventAction.CHANGE, checked));
				}
			}
		});
		wrapSwitch = (Switch)findViewById(R.id.o2__wrap_text);
		wrapSwitch.setTag(1);
		wrapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean checked) {
				int tag = (Integer)v.getTag();
				if (tag == 1) {
					bus.post(new WrapEvent(EventAction.CHANGE, checked));
				}
			}
		});

		// Registration comes before the REQUEST posts: `post` drops events while the bus has no
		// subscriptions, and `register` creates the bus's dispatch thread and handler.
		bus.register(this, AlignEvent.class, EventAction.CHANGED);
		bus.register(this, BorderEvent.class, EventAction.CHANGED);
		bus.register(this, ColourEvent.class, EventAction.CHANGED);
		bus.register(this, MergeEvent.class, EventAction.CHANGED);
		bus.register(this, WrapEvent.class, EventAction.CHANGED);

		// One REQUEST per kind of state shown; since the page reacts only to CHANGED keys, any
		// answer must come back as a CHANGED event of the same class to update the controls.
		bus.post(new ColourEvent(EventAction.REQUEST, ColourTarget.FILL, 0, null));
		bus.post(new BorderEvent(EventAction.REQUEST, ElementKind.NORMAL,
			LineStyle._ls_solid, null, null));
		bus.post(new AlignEvent(EventAction.REQUEST, null, null));
		bus.post(new MergeEvent(EventAction.REQUEST, false));
		bus.post(new WrapEvent(EventAction.REQUEST, false));
	}
}
