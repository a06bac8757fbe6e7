/*
 * Builds a lookup from English month and weekday names, plus a few fixed keys, to text for the
 * device locale. On init it reads the device locale and pushes date separators, number separators,
 * date and time patterns and currency style into ArchiveCodec and ParseSettings. The constructor
 * fills the map while it still holds a Context, and translate later answers from the map alone.
 */
package com.valroro.utils;

import android.content.Context;

import com.valroro.o2.api.O2Log;
import com.valroro.o2.api.R;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.o2.formula.datetime.FormatCodes;
import com.valroro.text.MutableString;
import com.valroro.text.ParseSettings;

import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

/**
 * Loads month name and resource strings for the current locale.
 */
@SuppressWarnings("nls")
public class Translator implements ByteArrays.Resolver {

	/**
	 * Only usable inside the constructor: putString and loadMonthNames read it, and it is set to
	 * null before the constructor returns.
	 */
	private Context							context;
	private HashMap<String, String>	messages	= new HashMap<String, String>();

	public Translator(Context context) {
		this.context = context;

		loadMonthNames();
		putString("SHEET_X", R.string.o2__initial_sheet_name_x);
		putString("Volume", R.string.o2__stock_chart_volume);
		putString("Open", R.string.o2__stock_chart_open);
		putString("High", R.string.o2__stock_chart_high);
		putString("Low", R.string.o2__stock_chart_low);
		putString("Close", R.string.o2__stock_chart_close);

		putString("Layout_Blank", R.string.o2__slidetemplate_label_blank);
		putString("Layout_TitleSlide", R.string.o2__slidetemplate_label_title_slide);
		putString("Layout_TitleAndContent", R.string.o2__slidetemplate_label_title_and_content);
		putString("Layout_TwoContent", R.string.o2__slidetemplate_label_two_content);

		// From here on the instance holds no Context, so putString and loadMonthNames cannot be
		// called again without a NullPointerException.
		this.context = null;
	}

	/**
	 * Converts a {@link SimpleDateFormat} date template into the corresponding template in our formats.
	 */
	private static MutableString toDatePattern(String dotNetTemplate) {
		// Each run of one letter is counted and mapped as a group, quoted text is copied without
		// its quotes, and other characters pass through. For "M/d/yy": M (one) gives {m}, '/' is
		// copied, d gives {d}, '/' is copied, and yy gives {yy}, so the result is {m}/{d}/{yy}.
		final int len = dotNetTemplate.length();
		char c, l;
		int count;
		int n = 0;
		StringBuilder ret = new StringBuilder();

		while (n < len) {
			c = dotNetTemplate.charAt(n++);
			// A doubled quote yields one literal quote. A single quote starts literal text that
			// runs to the next quote or to the end of the template.
			if (c == '\'') {
				if (n < len && dotNetTemplate.charAt(n) == '\'') {
					ret.append('\'');
					n++;
				}
				else {
					while (n < len) {
						c = dotNetTemplate.charAt(n++);
						if (c == '\'') break;
						ret.append(c);
					}
				}
			}
			else if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
				count = 1;
				while (n < len && (l = dotNetTemplate.charAt(n)) == c) {
					count++;
					n++;
				}

				switch (c) {
					case 'd':
					case 'h':
						appendRepeated(ret, count == 4 ? 4 : count, c);
						break;
					case 'y':
						// Exactly two y characters keep the two-digit form; any other count,
						// including one or three, becomes four.
						appendRepeated(ret, count == 2 ? 2 : 4, c);
						break;
					case 's':
						ret.append("{ss}");
						break;
					case 'M':
						// Upper-case M becomes lower-case m, capped at four. Lower-case m, s, H, a
						// and E emit fixed tokens whatever their count.
						appendRepeated(ret, Math.min(count, 4), 'm');
						break;
					case 'm':
						ret.append("{MM}");
						break;
					case 'H':
						ret.append("{HH}");
						break;
					case 'a':
						ret.append("{tt}");
						break;
					case 'E':
						ret.append(count <= 3 ? "{ddd}" : "{dddd}");
						break;
					// Letters not listed, such as z or G, are dropped, which can leave spaces at
					// either end for the final trim to remove.
					default:
						break;
				}
			}
			else ret.append(c);
		}
		return new MutableString(ret.toString().trim());
	}

	/**
	 * Maps the English month and weekday names to those of the current locale.
	 */
	private void loadMonthNames() {
		// Keys come from the US symbols and values from the app locale, position by position, so
		// each English name maps to the localized name at the same index.
		DateFormatSymbols formatSymbols = DateFormatSymbols.getInstance(Locale.US);
		DateFormatSymbols appFormatSymbols = DateFormatSymbols.getInstance(context.getResources()
			.getConfiguration().locale);

		String[] monthsEnglish = formatSymbols.getMonths();
		// The full and the short name of May are the same, so the full one
		// is stored under its own key.
		monthsEnglish[4] = "MAY_";
		putAll(monthsEnglish, appFormatSymbols.getMonths());
		putAll(formatSymbols.getShortMonths(), appFormatSymbols.getShortMonths());
		putAll(formatSymbols.getWeekdays(), appFormatSymbols.getWeekdays());
		putAll(formatSymbols.getShortWeekdays(), appFormatSymbols.getShortWeekdays());
	}

	/**
	 * Sets process-wide state: the translation resolver, separators, patterns and currency style.
	 * A second call replaces these values, except that a single-character symbol mapping to
	 * currency_invalid leaves the previous currency style in place.
	 */
	public static void init(Context context) {
		// Init 'locale-specific' values
		Locale locale = context.getResources().getConfiguration().locale;

		ByteArrays.setResolver(new Translator(context));

		SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, locale);
		// This lower-cased form is used only to find the separator; the patterns below are read
		// again with toPattern.
		String dotNetTemplate = dateFormat.toLocalizedPattern().toLowerCase();

		// Find the date separators in use, according to this locale.
		char sep1 = '/', sep2 = '-';
		// The first character that is neither letter nor digit becomes the main date separator,
		// e.g. '.' in "dd.mm.yy". If there is none, '/' is kept.
		for (char c : dotNetTemplate.toCharArray()) {
			if (!Character.isLetterOrDigit(c)) {
				sep1 = c;
				break;
			}
		}

		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
		// The secondary separator is always the other of '-' and '/'.
		sep2 = sep1 == '-' ? '/' : '-';
		char decimal = symbols.getDecimalSeparator();
		char thousand = symbols.getGroupingSeparator();
		// A comma decimal separator gives ';' as list separator; any other gives ','.
		char list = decimal == ',' ? ';' : ',';

		{
			// A plain space as thousands separator is replaced by a non-breaking space.
			if (thousand == ' ') thousand = (char) 160;
			ArchiveCodec.setSeparators(sep1, sep2, decimal, thousand, list);
		}

		// Set the date and time formats.
		String dotNetShortDate = ((SimpleDateFormat) SimpleDateFormat.getDateInstance(
			SimpleDateFormat.SHORT, locale)).toPattern();
		String dotNetLongDate = ((SimpleDateFormat) SimpleDateFormat.getDateInstance(
			SimpleDateFormat.FULL, locale)).toPattern();
		String dotNetShortTime = ((SimpleDateFormat) SimpleDateFormat.getTimeInstance(
			SimpleDateFormat.SHORT, locale)).toPattern();
		String dotNetLongTime = ((SimpleDateFormat) SimpleDateFormat.getTimeInstance(
			SimpleDateFormat.LONG, locale)).toPattern();
		ParseSettings.configure(dotNetShortDate, dotNetLongDate, dotNetShortTime, dotNetLongTime);

		MutableString shortDate = toDatePattern(dotNetShortDate);
		MutableString longDate = toDatePattern(dotNetLongDate);
		MutableString shortTime = toDatePattern(dotNetShortTime);
		MutableString longTime = toDatePattern(dotNetLongTime);
		ArchiveCodec.setDateTimePatterns(shortDate, longDate, shortTime, longTime);

		// Set the currency style
		String currencySymbol = null;
		String english_us_dollar = "$123";
		try {
			// Currency.getInstance throws for a locale without a supported country. The null
			// symbol and "$123" then remain, and the US dollar style is chosen below.
			Currency currency = Currency.getInstance(locale);
			currencySymbol = currency.getSymbol(locale);
			english_us_dollar = NumberFormat.getCurrencyInstance(locale).format(123.0);
		}
		catch (Exception ex) {
			// Keep the defaults.
		}
		// Only a one-character symbol is mapped; a longer or missing symbol falls to the US dollar
		// style.
		if (currencySymbol != null && currencySymbol.length() == 1) {
			FormatCodes.CurrencyType oCurrency = ArchiveCodec.currencyFromSymbol(currencySymbol.charAt(0), true);
			if (oCurrency != FormatCodes.CurrencyType.currency_invalid) {
				// A Japanese-language locale whose symbol resolves to the PRC type is switched to
				// the Japanese type.
				if (oCurrency == FormatCodes.CurrencyType.currency_chinese_prc &&
					locale.getLanguage().equalsIgnoreCase("ja")) {
					oCurrency = FormatCodes.CurrencyType.currency_japanese;
				}
				// When the formatted amount starts with the digits, e.g. "123,00 €", the symbol
				// follows the number, so the prefix euro style becomes the suffix style.
				if (oCurrency == FormatCodes.CurrencyType.currency_euro_prefix && english_us_dollar.startsWith("123")) {
					oCurrency = FormatCodes.CurrencyType.currency_euro_suffix;
				}
				ArchiveCodec.setCurrencyStyle(oCurrency);
			}
		}
		else {
			currencySymbol = "$";
			ArchiveCodec.setCurrencyStyle(FormatCodes.CurrencyType.currency_english_us);
		}

		O2Log.w(
			"Translator",
			"Locale " + locale + " decimal=" + decimal + " thousand=" + thousand + " list=" + list + " sep1=" +
				sep1 + " sep2=" + sep2 + " currency=" + currencySymbol + " " +
				ArchiveCodec.getCurrency().name());
		O2Log.w("Translator", "Formats dateShort: '" + dotNetShortDate + "' dateLong: '" + dotNetLongDate +
			"' timeShort: '" + dotNetShortTime + "' timeLong: '" + dotNetLongTime + "'");
	}

	/**
	 * The key is stored as given, without upper-casing.
	 */
	private void putString(String key, int resId) {
		String text = context.getString(resId);
		messages.put(key, text);
	}

	private static void appendRepeated(StringBuilder builder, int repeats, char patternChar) {
		builder.append('{');
		for (int i = 0; i < repeats; ++i)
			builder.append(patternChar);
		builder.append('}');
	}

	/**
	 * Assumes values is at least as long as keys. Keys are upper-cased, so "January" is stored as
	 * JANUARY.
	 */
	private void putAll(String[] keys, String[] values) {
		for (int idx = 0; idx < keys.length; idx++)
			messages.put(keys[idx].toUpperCase(), values[idx]);
	}

	@Override
	public MutableString translate(MutableString input) {
		// The lookup is exact and case-sensitive, so date names match only in upper case.
		// Unmatched input is returned as the same object.
		String translation = messages.get(input.toString());
		return translation != null ? new MutableString(translation) : input;
	}
}
