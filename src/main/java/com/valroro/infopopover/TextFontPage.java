/*
 * Binds a text font panel to the shared event bus in both directions. onFinishInflate fills the 1
 * to 72 size wheel and wires the face button, style toggles and colour swatches to post CHANGE
 * events or open colour dialogs. It then registers for CHANGED font and colour events and posts
 * REQUEST events, so current values return through onEvent. applyFontEvent and applyColourEvent
 * copy those values into the controls and into the style fields that the toggle listener compares
 * against. A static shapeMode, set by setShapeMode, travels in every posted font event and chooses
 * between text and shape colour targets.
 */
package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;
import com.valroro.o2.cellevent.DialogEvent;
import com.valroro.o2.events.ColourEvent;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.events.FontEvent;

public class TextFontPage extends LinearLayout implements BusListener
{
	protected static final EventBus bus = EventBus.getInstance();
	public int fontSize     = 0;
	/**
	 * Last confirmed style state; only applyFontEvent changes it, and the toggle listener posts
	 * just for toggles that differ from it.
	 */
	boolean    bold         = false;
	boolean    italic       = false;
	boolean    underline    = false;
	String     fontFace     = "";
	/**
	 * One chooser per page, reused across clicks and preset each time to the button's current
	 * text.
	 */
	private FontFaceChooser fontFaceChooser = new FontFaceChooser();
	/**
	 * Static so the static FontFaceChooser can read it, which means one setShapeMode call affects
	 * every TextFontPage and every chooser. It stays null until setShapeMode is first called.
	 */
	private static Boolean shapeMode = null;

	public static class FontFaceChooser extends FaceChooserDialog {
		@Override
		public void onFaceChosen(String fontFaceName) {
			super.onFaceChosen(fontFaceName);
			FontEvent event = new FontEvent(EventAction.CHANGE,
					fontFaceName, null, null, null,
					null, shapeMode);
			eventBus.post(event);
		}
	}

	public TextFontPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("TextFontPage", "constructor");
	}

	@Override
	public void onEvent(Event<?> event) {
		Log.d("TextFontPage", "consume: " + event);
		if (event instanceof FontEvent)
			applyFontEvent((FontEvent) event);
		else if (event instanceof ColourEvent)
			applyColourEvent((ColourEvent) event);
	}

	/**
	 * Only the non-null parts of the event are applied, so a size-only event leaves face and style
	 * alone; the size wheel and style picker are used without null checks once such a value
	 * arrives.
	 */
	public void applyFontEvent(FontEvent event)
	{
		String fontFace = event.faceName;
		if (fontFace != null) {
			this.fontFace = fontFace;
			Button fontFaceButton = (Button) findViewById(R.id.o2__font_face);
			if (fontFaceButton != null)
				fontFaceButton.setText(fontFace);
		}

		if (event.size != null) {
			String sizeText = event.size.toString();
			HorizWheelPicker fontSizePicker = ((HorizWheelPicker) findViewById(R.id.o2__font_size_picker));
			fontSizePicker.selectByText(sizeText, false);
		}

		final FontStylePicker fontStylePicker = ((FontStylePicker) findViewById(R.id.o2__font_style_button_stack));

		if (event.bold != null) {
			fontStylePicker.setBold(event.bold);
			bold = event.bold;
		}

		if (event.italic != null) {
			fontStylePicker.setItalic(event.italic);
			italic = event.italic;
		}

		if (event.underline != null) {
			fontStylePicker.setUnderline(event.underline);
			underline = event.underline;
		}
	}

	ColorSwatchView fontColourSwatch;
	ColorSwatchView highlightColourSwatch;

	/**
	 * Plain and shape targets feed the same swatch: TEXT or TEXT_SHAPE the font swatch, HIGHLIGHT
	 * or HIGHLIGHT_SHAPE the highlight swatch.
	 */
	public void applyColourEvent(ColourEvent event)
	{
		if ((event.target == ColourEvent.ColourTarget.TEXT
				|| event.target == ColourEvent.ColourTarget.TEXT_SHAPE)
				&& fontColourSwatch != null)
			fontColourSwatch.setColour(event.colour);
		if ((event.target == ColourEvent.ColourTarget.HIGHLIGHT
				|| event.target == ColourEvent.ColourTarget.HIGHLIGHT_SHAPE)
				&& highlightColourSwatch != null)
			highlightColourSwatch.setColour(event.colour);
	}

	/**
	 * Listeners read the field when they fire, so the new mode applies from the next posted event
	 * or opened dialog onward.
	 */
	public void setShapeMode(boolean enabled) {
		shapeMode = enabled;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.d("TextFontPage", "onDetachedFromWindow");
		// Undoes every registration on the shared static bus so it stops delivering to a detached
		// page.
		bus.unregister(this);
	}

	private OnClickListener fontColourClick;
	private OnClickListener highlightColourClick;

	@Override
	protected void onFinishInflate()
	{
		Log.d("TextFontPage", "onFinishInflate");

		final HorizWheelPicker sizePicker =
				((HorizWheelPicker) findViewById(R.id.o2__font_size_picker));
		final FontStylePicker stylePicker =
				((FontStylePicker) findViewById(R.id.o2__font_style_button_stack));

		// Position n holds the label for n + 1 points.
		String[] sizeValues = new String[72];
		for (int i = 1; i <= 72; ++i)
			sizeValues[i - 1] = Integer.toString(i);

		int[] drawables = {
				R.drawable.o2__infopopover_bold_button,
				R.drawable.o2__infopopover_italic_button,
				R.drawable.o2__infopopover_underline_button
		};

		sizePicker.setValues(sizeValues);
		sizePicker.setSuffix(getResources().getString(R.string.o2__point_suffix));
		sizePicker.addListener(new HorizWheelPicker.ValueChangeListener() {
			@Override
			public void onValueChanged(int newValue) {
				// Position 11 yields the label "12", which is posted as a size-12 CHANGE.
				int selectedValue = Integer.parseInt(sizePicker.getLabelAt(newValue));

				FontEvent event = new FontEvent(EventAction.CHANGE, null, selectedValue, null,
																				null, null, shapeMode);
				bus.post(event);
			}
		});

		final Button fontFaceButton = (Button) findViewById(R.id.o2__font_face);
		if (fontFaceButton != null) {
			fontFaceButton.setText(fontFace);
			fontFaceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chooser opens on whatever face the button shows, which is the last face
					// confirmed through applyFontEvent.
					fontFaceChooser.setFace(fontFaceButton.getText().toString());
					fontFaceChooser.show(getContext(), true);
				}
			});
		}

		bus.register(this, FontEvent.class, EventAction.CHANGED);

		fontColourSwatch = (ColorSwatchView) findViewById(R.id.o2__font_colour_cell);
		if (fontColourSwatch != null) {
			fontColourClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only shapeMode true gives TEXT_SHAPE. Both false and null give TEXT.
					boolean textColour = (shapeMode != null) && shapeMode;
					DialogEvent.show(
							textColour ? ColourEvent.ColourTarget.TEXT_SHAPE
									: ColourEvent.ColourTarget.TEXT,
							false);
				}
			};
			fontColourSwatch.setOnClickListener(fontColourClick);
			findViewById(R.id.o2__font_colour_cell_title).setOnClickListener(fontColourClick);
		}

		highlightColourSwatch = (ColorSwatchView) findViewById(R.id.o2__highlight_colour_cell);
		if (highlightColourSwatch != null) {
			highlightColourClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same rule as the font swatch: only a true shapeMode selects HIGHLIGHT_SHAPE.
					boolean textColour = (shapeMode != null) && shapeMode;
					DialogEvent.show(
							textColour ? ColourEvent.ColourTarget.HIGHLIGHT_SHAPE
									: ColourEvent.ColourTarget.HIGHLIGHT,
							false);
				}
			};
			highlightColourSwatch.setOnClickListener(highlightColourClick);
			findViewById(R.id.o2__highlight_colour_cell_title).setOnClickListener(highlightColourClick);
		}

		stylePicker.setItems(drawables);
		stylePicker.addListener(new RadioButtonPicker.OnSelectListener() {
			@Override
			public void onIndexSelected(int newIndex) {
				Log.d("TextFontPage", "onSelectionChanged index: " + newIndex);
				// Each toggle is checked on its own, so one selection can post up to three events;
				// if italic was false and the picker now reports it on, a single italic=true
				// CHANGE goes out while bold and underline stay quiet.
				boolean nowBold = stylePicker.isBold();
				if (nowBold != TextFontPage.this.bold) {
					FontEvent event = new FontEvent(EventAction.CHANGE, null, null, nowBold,
																					null, null, shapeMode);
					Log.d("TextFontPage", "onSelectionChanged post event: " + event);
					bus.post(event);
				}
				boolean nowItalic = stylePicker.isItalic();
				if (nowItalic != TextFontPage.this.italic)
					bus.post(new FontEvent(EventAction.CHANGE, null, null, null, nowItalic, null,
																	shapeMode));
				boolean nowUnderline = stylePicker.isUnderline();
				if (nowUnderline != TextFontPage.this.underline)
					bus.post(new FontEvent(EventAction.CHANGE, null, null, null,
																	null, nowUnderline, shapeMode));
			}
		});

		// register for font and colour change notifications
		bus.register(this, ColourEvent.class, EventAction.CHANGED);
		bus.register(this, FontEvent.class, EventAction.CHANGED);

		// Requests the current colours and font so the controls show live values; these come after
		// the registrations so the CHANGED replies are delivered.
		bus.post(new ColourEvent(EventAction.REQUEST, ColourEvent.ColourTarget.TEXT, 0, null));
		bus.post(new ColourEvent(EventAction.REQUEST, ColourEvent.ColourTarget.HIGHLIGHT, 0, null));
		bus.post(new FontEvent(EventAction.REQUEST, null, null, null, null, null, shapeMode));
	}
}
