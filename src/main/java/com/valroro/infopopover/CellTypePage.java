/*
 * A settings page that lets the user pick a cell's value kind on a horizontal wheel and then set
 * the options that kind uses: decimal places, thousands separator, negative style, currency
 * symbol, date pattern and time pattern. User input does not change local state directly; each
 * listener posts a NumberFormatEvent with action CHANGE carrying only the fields it sets. The page
 * updates its fields and controls only in applySettings, when a CHANGED event arrives through
 * onEvent. onFinishInflate wires the views, registers for CHANGED events and posts a REQUEST, and
 * onDetachedFromWindow unregisters. Cached fields such as decimalPlaces and timeFormat2 let a
 * wheel change send a full set of options for the new kind.
 */
package com.valroro.infopopover;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.text.DateTimeValue;
import com.valroro.o2.api.R;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.cellevent.NumberFormatEvent;
import com.valroro.o2.cellevent.NumberFormatEvent.DataFormat;
import com.valroro.o2.formula.ValueTypes.NegativeStyle;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.CurrencyType;
import com.valroro.datetime.Constants.DefaultDatePattern;
import com.valroro.datetime.Constants.DefaultTimePattern;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import static com.valroro.o2.cellevent.NumberFormatEvent.DataFormat.*;
import static com.valroro.o2.formula.ValueTypes.NegativeStyle.*;
import static com.valroro.datetime.Constants.CurrencyType.*;
import static com.valroro.datetime.Constants.DefaultDatePattern.*;
import static com.valroro.datetime.Constants.DefaultTimePattern.*;

/**
 * Views are found by the o2__ ids in onFinishInflate, so the inflated layout must contain every
 * one of them with the expected widget classes.
 */
public class CellTypePage extends LinearLayout implements BusListener {
    /**
     * One bus instance is shared by every page; all posting, registration and unregistration go
     * through it.
     */
    protected static final EventBus bus = EventBus.getInstance();
    /**
     * Written only by showPanelsFor; the date and time picker listeners read it to decide whether
     * to send both patterns.
     */
    private DataFormat currentCellType;
    /**
     * Wheel positions index this array directly through cellTypeAt and indexOfCellType, so its
     * order must match the labels in R.array.o2__cell_types.
     */
    private DataFormat[] cellTypes = new DataFormat[]{_dct_auto, _dct_number, _dct_currency, _dct_percentage, _dct_text, _dct_date, _dct_time, _dct_date_time};
    /**
     * Maps each pattern to its picker row; several patterns can share one row when their sample
     * text is identical.
     */
    private HashMap<DefaultDatePattern, Integer> dateFormatIndices;
    private HashMap<DefaultTimePattern, Integer> timeFormatIndices;

    /**
     * Stays null until initOptionViews runs, and that method uses it as its run-once flag for view
     * lookup and listener wiring.
     */
    private LinearLayout optionsPanel = null;
    private RadioButtonPicker decimalPicker = null;
    private Switch thousandsSeparatorSwitch = null;
    private ListPicker negativeNumbersPicker = null;
    private ListPicker currencyPicker = null;
    private ListPicker dateFormatPicker = null;
    private ListPicker timeFormatPicker = null;

    /**
     * The currency picker row index selects from this array, so the order must match
     * R.array.o2__currency_symbol_values.
     */
    private CurrencyType[] currencyFormats = new CurrencyType[]{currency_locale_specific, currency_english_us, currency_english_uk, currency_euro_prefix, currency_euro_suffix, currency_japanese, currency_chinese_prc};
    /**
     * Listed in picker order, except that a pattern whose sample repeats an earlier one gets no
     * row of its own.
     */
    private DefaultDatePattern[] dateFormats = new DefaultDatePattern[]{_dft_locale_specific_dm_, _dft_locale_specific_short, _dft_locale_specific_long, _dft_mm_dd_yyyy_, _dft_mm_dd_yy_, _dft_m_d_yy_, _dft_d_m_yy_, _dft_yyyy_mm_dd_, _dft_yyyy_dd_mm_dash_, _dft_yyyy_mm_dd_dash_, _dft_dd_mm_yyyy_, _dft_dd_mm_yy_, _dft_dd_mmmm_yyyy_, _dft_d_mmmm_yyyy_, _dft_d_mmmm_yy_, _dft_dd_mmmm_, _dft_d_mmmm, _dft_mmmm_yyyy_, _dft_mmmm_yy_, _dft_mmm_yy_dash_, _dft_dd_mmmm_dash_, _dft_ddd_, _dft_dd_};
    private DefaultTimePattern[] timeFormats2 = new DefaultTimePattern[]{_tft_locale_specific_short, _tft_locale_specific_long, _tft_hh_mm_am_pm_, _tft_hh_mm_ss_am_pm_, _tft_hh_mm_, _tft_hh_mm_ss_, _tft_hhhh_mm_, _tft_hhhh_mm_ss_};
    /**
     * Row index of the negative-numbers picker maps straight into this array, matching
     * R.array.o2__negative_numbers_values.
     */
    private NegativeStyle[] negativeFormats = new NegativeStyle[]{_nfns_minus, _nfns_brackets, _nfns_red, _nfns_red_brackets};
    /**
     * These cached values change only in applySettings; the wheel listener reads them so a type
     * change carries the current options, and these defaults hold until the first CHANGED event.
     */
    private int decimalPlaces = 2;
    private boolean useThousands = false;
    /**
     * True only while applySettings sets the switch, so the switch listener can tell a
     * programmatic change from a user tap.
     */
    private boolean applyingSettings = false;
    private NegativeStyle negativeFormat = _nfns_minus;
    private CurrencyType currencySymbol = currency_locale_specific;
    private DefaultDatePattern dateFormat = _dft_locale_specific_short;
    private DefaultTimePattern timeFormat2 = _tft_locale_specific_short;

    public CellTypePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Formats one fixed instant in the default time zone: 1 January 1900 at 13:30:55.200 (Calendar
     * months are zero-based, so 0 is January). The hour is past noon and the seconds are nonzero,
     * so 12-hour, 24-hour and with-seconds patterns render differently.
     */
    static String formatTimeSample(DefaultTimePattern tf) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1900, 0, 1, 13, 30, 55);
        calendar.set(Calendar.MILLISECOND, 200);
        java.util.Date date = calendar.getTime();
        DateTimeValue digest = new DateTimeValue(date);
        return ArchiveCodec.formatWithTimeFormat(digest, tf, true).toString();
    }

    /**
     * Uses 1 March 2015 at 13:30:55 (month index 2 is March); the milliseconds are not reset and
     * keep the current time's value.
     */
    static String formatDateSample(DefaultDatePattern df) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2015, 2, 1, 13, 30, 55);
        java.util.Date date = calendar.getTime();
        DateTimeValue digest = new DateTimeValue(date);
        return ArchiveCodec.formatWithVariant(digest, df, true).toString();
    }

    /**
     * Calls initOptionViews first, which does nothing after the first call, so the panels exist
     * whichever path reaches here first. It records the kind in currentCellType, then sets the
     * visibility of all six panels for that kind.
     */
    private void showPanelsFor(DataFormat cellType) {
        initOptionViews();

        LinearLayout decimalPlacesPanel = findViewById(R.id.o2__decimal_places_panel);
        LinearLayout negativeFormatPanel = findViewById(R.id.o2__negative_numbers_panel);
        LinearLayout currencyFormatPanel = findViewById(R.id.o2__currency_symbol_panel);
        LinearLayout dateFormatPanel = findViewById(R.id.o2__date_format_panel);
        LinearLayout timeFormatPanel = findViewById(R.id.o2__time_format_panel);
        // The thousands-separator switch is handled outside the switch statement and is shown for
        // the number kind only, not for currency.
        findViewById(R.id.o2__cell_type_use_1000_separator).setVisibility(cellType == _dct_number ? VISIBLE : GONE);

        currentCellType = cellType;
        switch (cellType) {
            // Auto and text show no options, so the outer options panel is hidden as well.
            case _dct_auto:
                optionsPanel.setVisibility(GONE);
                decimalPlacesPanel.setVisibility(GONE);
                negativeFormatPanel.setVisibility(GONE);
                currencyFormatPanel.setVisibility(GONE);
                dateFormatPanel.setVisibility(GONE);
                timeFormatPanel.setVisibility(GONE);
                break;

            case _dct_text:
                optionsPanel.setVisibility(GONE);
                decimalPlacesPanel.setVisibility(GONE);
                negativeFormatPanel.setVisibility(GONE);
                currencyFormatPanel.setVisibility(GONE);
                dateFormatPanel.setVisibility(GONE);
                timeFormatPanel.setVisibility(GONE);
                break;

            case _dct_number:
                optionsPanel.setVisibility(VISIBLE);
                decimalPlacesPanel.setVisibility(VISIBLE);
                negativeFormatPanel.setVisibility(VISIBLE);
                currencyFormatPanel.setVisibility(GONE);
                dateFormatPanel.setVisibility(GONE);
                timeFormatPanel.setVisibility(GONE);
                break;

            case _dct_percentage:
                optionsPanel.setVisibility(VISIBLE);
                decimalPlacesPanel.setVisibility(VISIBLE);
                negativeFormatPanel.setVisibility(GONE);
                currencyFormatPanel.setVisibility(GONE);
                dateFormatPanel.setVisibility(GONE);
                timeFormatPanel.setVisibility(GONE);
                break;

            case _dct_currency:
                optionsPanel.setVisibility(VISIBLE);
                decimalPlacesPanel.setVisibility(VISIBLE);
                negativeFormatPanel.setVisibility(VISIBLE);
                currencyFormatPanel.setVisibility(VISIBLE);
                dateFormatPanel.setVisibility(GONE);
                timeFormatPanel.setVisibility(GONE);
                break;

            case _dct_date:
                optionsPanel.setVisibility(VISIBLE);
                decimalPlacesPanel.setVisibility(GONE);
                negativeFormatPanel.setVisibility(GONE);
                currencyFormatPanel.setVisibility(GONE);
                dateFormatPanel.setVisibility(VISIBLE);
                timeFormatPanel.setVisibility(GONE);
                break;

            case _dct_time:
                optionsPanel.setVisibility(VISIBLE);
                decimalPlacesPanel.setVisibility(GONE);
                negativeFormatPanel.setVisibility(GONE);
                currencyFormatPanel.setVisibility(GONE);
                dateFormatPanel.setVisibility(GONE);
                timeFormatPanel.setVisibility(VISIBLE);
                break;

            // Date-time is the only kind that shows both the date and the time pickers.
            case _dct_date_time:
                optionsPanel.setVisibility(VISIBLE);
                decimalPlacesPanel.setVisibility(GONE);
                negativeFormatPanel.setVisibility(GONE);
                currencyFormatPanel.setVisibility(GONE);
                dateFormatPanel.setVisibility(VISIBLE);
                timeFormatPanel.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * The picker listeners below post events but never touch the cached fields; those change only
     * when the bus echoes a CHANGED event back to applySettings.
     */
    private void initOptionViews() {
        if (optionsPanel == null) {
            optionsPanel = findViewById(R.id.o2__cell_type_options);

            decimalPicker = findViewById(R.id.o2__cell_type_decimal_places);
            String[] decimalLabels = getResources().getStringArray(R.array.o2__decimal_place_values);
            decimalPicker.setItems(decimalLabels);
            decimalPicker.addListener(new RadioButtonPicker.OnSelectListener() {
                @Override
                public void onIndexSelected(int index) {
                    // The places value comes from parsing the row's label, so every label in
                    // R.array.o2__decimal_place_values must be a plain integer; a label "3" posts
                    // places 3, and any other text throws NumberFormatException.
                    int decimalPlaces = Integer.parseInt(decimalPicker.getItem(index));
                    // Constructor argument order, as used across this page, is action, kind,
                    // places, negative style, currency, thousands flag, date pattern, time
                    // pattern; null means that field is not being changed.
                    bus.post(new NumberFormatEvent(EventAction.CHANGE, null, decimalPlaces, null, null, null, null, null));
                }
            });

            thousandsSeparatorSwitch = findViewById(R.id.o2__cell_type_use_1000_separator);
            thousandsSeparatorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setChecked inside applySettings also fires this listener, and returning here
                    // keeps an applied value from being posted back as a new change.
                    if (applyingSettings) {
                        return;
                    }
                    bus.post(new NumberFormatEvent(EventAction.CHANGE, null, null, null, null, isChecked, null, null));
                }
            });

            negativeNumbersPicker = findViewById(R.id.o2__cell_type_negative_numbers_stack);
            String[] negativeLabels = getResources().getStringArray(R.array.o2__negative_numbers_values);
            negativeNumbersPicker.setItems(negativeLabels);
            negativeNumbersPicker.addListener(new RadioButtonPicker.OnSelectListener() {
                @Override
                public void onIndexSelected(int index) {
                    NegativeStyle negativeFormat = negativeFormats[index];
                    bus.post(new NumberFormatEvent(EventAction.CHANGE, null, null, negativeFormat, null, null, null, null));
                }
            });

            currencyPicker = findViewById(R.id.o2__cell_type_currency_symbol);
            String[] currencyLabels = getResources().getStringArray(R.array.o2__currency_symbol_values);
            // Only the first label, the locale-specific entry, gets the symbol from
            // ArchiveCodec.symbolFor and a space as a prefix.
            currencyLabels[0] = ArchiveCodec.symbolFor(currency_locale_specific, null, null).toString() + " " + currencyLabels[0];
            currencyPicker.setItems(currencyLabels);
            currencyPicker.addListener(new RadioButtonPicker.OnSelectListener() {
                @Override
                public void onIndexSelected(int index) {
                    CurrencyType currencyType = currencyFormats[index];
                    bus.post(new NumberFormatEvent(EventAction.CHANGE, null, null, null, currencyType, null, null, null));
                }
            });

            // Both pattern pickers are built inside the run-once block, so their samples are
            // formatted a single time.
            initDateFormatPicker();
            initDateFormats();
        }
    }

    /**
     * Linear search over cellTypes; returns -1 when the kind is not in the array.
     */
    int indexOfCellType(DataFormat dataType) {
        for (int i = 0; i < cellTypes.length; ++i) {
            if (cellTypes[i] == dataType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * No bounds check: an index outside 0..7 throws ArrayIndexOutOfBoundsException.
     */
    DataFormat cellTypeAt(int i) {
        return cellTypes[i];
    }

    /**
     * Builds rows from each pattern's rendered sample and merges duplicates. If a later pattern
     * renders the same text as an earlier one, it maps to the earlier row and only the earlier
     * pattern is kept in dateValues, so choosing that row posts the earlier pattern.
     */
    void initDateFormatPicker() {
        dateFormatPicker = findViewById(R.id.o2__cell_type_date_format_stack);
        dateFormatIndices = new HashMap<>();
        final ArrayList<String> dateFormatLabels = new ArrayList<>();
        final ArrayList<DefaultDatePattern> dateValues = new ArrayList<>();
        for (DefaultDatePattern df : dateFormats) {
            String label = formatDateSample(df);
            int dfIndex = dateFormatLabels.indexOf(label);
            if (dfIndex < 0) {
                dfIndex = dateFormatLabels.size();
                dateFormatLabels.add(label);
                dateValues.add(df);
            }
            dateFormatIndices.put(df, dfIndex);
        }

        dateFormatPicker.setItems(dateFormatLabels.toArray(new String[dateFormatLabels.size()]));
        dateFormatPicker.addListener(new RadioButtonPicker.OnSelectListener() {
            @Override
            public void onIndexSelected(int index) {
                DefaultDatePattern newDateFormat = dateValues.get(index);

                // In date-time mode a date change also carries the cached time pattern, so the
                // event holds both halves of the format.
                if (currentCellType== _dct_date_time) {
                    bus.post(new NumberFormatEvent(EventAction.CHANGE, null, null, null, null, null, newDateFormat, timeFormat2));
                } else {
                    bus.post(new NumberFormatEvent(EventAction.CHANGE, null, null, null, null, null, newDateFormat, null));
                }
            }
        });
    }

    @Override
    public void onEvent(Event<?> evt) {
        // Registration is for CHANGED NumberFormatEvents, and the instanceof check drops any other
        // event type.
        if (evt instanceof NumberFormatEvent) {
            NumberFormatEvent nfe = (NumberFormatEvent) evt;
            applySettings(nfe);
        }
    }

    /**
     * Each field is handled only when non-null, so a partial event updates just the controls it
     * carries. Each handled field sets its cached value first, then selects the matching row in
     * its control.
     */
    public void applySettings(NumberFormatEvent nfe) {
        int i;
        if (nfe.dataType != null) {
            int cellTypeIndex = indexOfCellType(nfe.dataType);
            HorizWheelPicker horizWheelPicker = (HorizWheelPicker) findViewById(R.id.o2__cell_type_picker);
            // Moves the wheel to the applied kind, and showPanelsFor then updates the panels and
            // currentCellType.
            horizWheelPicker.selectIndex(cellTypeIndex, false);
            showPanelsFor(nfe.dataType);
        }
        if (nfe.places != null) {
            decimalPlaces = nfe.places;
            // The value is used as a row index, which agrees with the listener's parsing only when
            // the label at row i reads i; for example, places 2 selects row 2.
            decimalPicker.trySelectIndex(nfe.places, false);
        }
        if (nfe.negative != null) {
            negativeFormat = nfe.negative;
            // Clearing first means a style missing from negativeFormats leaves no row selected
            // instead of keeping the old one.
            negativeNumbersPicker.clearSelection();
            for (i = 0; i < negativeFormats.length; ++i) {
                if (negativeFormats[i] == negativeFormat) {
                    negativeNumbersPicker.trySelectIndex(i, false);
                    break;
                }
            }
        }
        if (nfe.thousandsSeparator != null) {
            useThousands = nfe.thousandsSeparator;
            // try/finally resets the guard even if setChecked throws, so later user taps are still
            // posted.
            applyingSettings = true;
            try {
                thousandsSeparatorSwitch.setChecked(nfe.thousandsSeparator);
            } finally {
                applyingSettings = false;
            }
        }
        if (nfe.currency != null) {
            currencySymbol = nfe.currency;
            currencyPicker.clearSelection();
            for (i = 0; i < currencyFormats.length; ++i) {
                if (currencyFormats[i] == currencySymbol) {
                    currencyPicker.trySelectIndex(i, false);
                    break;
                }
            }
        }
        if (nfe.dateFormat != null) {
            dateFormat = nfe.dateFormat;
            // The lookup goes through the index map because merged duplicates share rows; a
            // pattern with no entry clears the selection.
            Integer index = dateFormatIndices.get(nfe.dateFormat);
            if (index == null) {
                dateFormatPicker.clearSelection();
            } else {
                dateFormatPicker.trySelectIndex(index, false);
            }
        }
        if (nfe.timeFormat != null) {
            timeFormat2 = nfe.timeFormat;
            Integer index = timeFormatIndices.get(nfe.timeFormat);
            if (index == null) {
                timeFormatPicker.clearSelection();
            } else {
                timeFormatPicker.trySelectIndex(index, false);
            }
        }
    }

    /**
     * Sets up the time picker with the same duplicate-merging scheme as initDateFormatPicker,
     * using the 1900 afternoon sample.
     */
    void initDateFormats() {
        timeFormatPicker = findViewById(R.id.o2__cell_type_time_format_stack);
        timeFormatIndices = new HashMap<>();
        final ArrayList<String> timeFormatLabels = new ArrayList<>();
        final ArrayList<DefaultTimePattern> timeValues = new ArrayList<>();
        for (DefaultTimePattern tf : timeFormats2) {
            String label = formatTimeSample(tf);
            int tfIndex = timeFormatLabels.indexOf(label);
            if (tfIndex < 0) {
                tfIndex = timeFormatLabels.size();
                timeFormatLabels.add(label);
                timeValues.add(tf);
            }
            timeFormatIndices.put(tf, tfIndex);
        }

        timeFormatPicker.setItems(timeFormatLabels.toArray(new String[timeFormatLabels.size()]));
        timeFormatPicker.addListener(new RadioButtonPicker.OnSelectListener() {
            @Override
            public void onIndexSelected(int index) {
                DefaultTimePattern newTimeFormat = timeValues.get(index);
                // Mirrors the date listener: in date-time mode the cached date pattern goes along
                // with the new time pattern.
                if (currentCellType== _dct_date_time) {
                    bus.post(new NumberFormatEvent(EventAction.CHANGE, null, null, null, null, null, dateFormat, newTimeFormat));
                } else {
                    bus.post(new NumberFormatEvent(EventAction.CHANGE, null, null, null, null, null, null, newTimeFormat));
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the page from the shared bus when it is removed from the window.
        bus.unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        // Must run before the wheel is set up, because showPanelsFor and applySettings use the
        // picker fields it fills in.
        initOptionViews();

        HorizWheelPicker wheelPicker = findViewById(R.id.o2__cell_type_picker);
        String[] labels = getResources().getStringArray(R.array.o2__cell_types);
        wheelPicker.addItems(labels);
        // Starts on index 0 (auto), with every panel hidden, until the reply to the REQUEST
        // selects the real kind.
        showPanelsFor(cellTypeAt(0));

        wheelPicker.addWheelListener(new HorizWheelPicker.ValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                // Everything starts as null, and only the fields the chosen kind uses are filled
                // in from the caches. For example, wheel value 3 maps to percentage and sends
                // places only, which is 2 before any event is applied.
                Integer places = null;
                Boolean useThousands = null;
                NegativeStyle negStylePrefix = null;
                CurrencyType currencySymbol = null;
                DefaultDatePattern dateFormat = null;
                DefaultTimePattern timeFormat = null;
                DataFormat cellType = cellTypeAt(value);

                showPanelsFor(cellType);

                switch (cellType) {
                    case _dct_auto:
                        break;

                    case _dct_text:
                        break;

                    case _dct_number:
                        places = decimalPlaces;
                        // Qualified with CellTypePage.this because these local variables shadow
                        // the fields of the same name.
                        useThousands = CellTypePage.this.useThousands;
                        negStylePrefix = negativeFormat;
                        break;

                    case _dct_percentage:
                        places = decimalPlaces;
                        break;

                    case _dct_currency:
                        places = decimalPlaces;
                        negStylePrefix = negativeFormat;
                        currencySymbol = CellTypePage.this.currencySymbol;
                        break;

                    case _dct_date:
                        dateFormat = CellTypePage.this.dateFormat;
                        break;

                    case _dct_time:
                        timeFormat = CellTypePage.this.timeFormat2;
                        break;

                    case _dct_date_time:
                        dateFormat = CellTypePage.this.dateFormat;
                        timeFormat = CellTypePage.this.timeFormat2;
                        break;
                }
                bus.post(new NumberFormatEvent(EventAction.CHANGE, cellType, places, negStylePrefix, currencySymbol, useThousands, dateFormat, timeFormat));
            }
        });

        // Registers before posting the REQUEST, so the CHANGED reply holding the current settings
        // can reach onEvent.
        bus.register(this, NumberFormatEvent.class, EventAction.CHANGED);
        // Request an update of the current event data now that the UI is ready.
        bus.post(new NumberFormatEvent(EventAction.REQUEST, null, null, null, null, null, null, null));
        super.onFinishInflate();
    }
}
