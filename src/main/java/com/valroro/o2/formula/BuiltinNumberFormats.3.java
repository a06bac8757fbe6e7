package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

// Maps a currency type to its number format string.
public class BuiltinNumberFormats extends BaseValue {

	/**
	 * Returns a newly built format string for the given currency type, or null when the type has
	 * no entry. Each call constructs its own MutableString, so a caller may change the result
	 * without affecting later calls. A null type makes the switch throw NullPointerException,
	 * because Java cannot switch on a null enum.
	 */
	public static MutableString patternFor( Constants.CurrencyType type ) {

		// Every path through the switch, default included, assigns this before the return. A new
		// case that breaks without assigning it will not compile.
		MutableString answer;		

		//
		// the locale specific type resolves to the current currency type
		//
		Constants.CurrencyType currencyType = ArchiveCodec.getCurrency();

		// The current currency is fetched before this check and kept unchanged in currencyType,
		// even after type is replaced below. The english_us, english_uk and euro_prefix cases
		// compare the resolved type against it. getCurrency is called on every call, even when an
		// explicit type is passed in. If getCurrency itself returns currency_locale_specific, no
		// case matches it and the method returns null.
		if( type == Constants.CurrencyType.currency_locale_specific ) {

			// After this assignment type equals currencyType, so a locale-specific request that
			// resolves to english_us, english_uk or euro_prefix always takes their quoted branch.
			// If getCurrency returned null, the switch below throws NullPointerException.
			type = currencyType;
		}

		// Most patterns have the shape "[$", symbol text, "-", hex suffix, "]". Example: in
		// "[$$-409]" the first "$" opens the token, the second "$" is the symbol, and "409" is the
		// suffix. The three-letter code entries further down drop the hyphen and suffix, as in
		// "[$USD]". The order of the cases has no effect. Each constant may appear only once,
		// because Java rejects duplicate case labels.
		switch( type ) {

			case currency_assamese	 : {

				answer = new MutableString( "[$\u20B9-44D]" );
				break;
			}
			case currency_bengali_india : {

				answer = new MutableString( "[$\u099F\u09BE-445]" );
				break;
			}
			case currency_english_india : {

				answer = new MutableString( "[$\u20B9-4009]" );
				break;
			}
			case currency_gujarati : {

				answer = new MutableString( "[$\u20B9-447]" );
				break;
			}
			case currency_hindi : {

				answer = new MutableString( "[$\u20B9-439]" );
				break;
			}
			case currency_kannada : {

				answer = new MutableString( "[$\u20B9-44B]" );
				break;
			}
			case currency_konkani : {

				answer = new MutableString( "[$\u20B9-457]" );
				break;
			}
			case currency_malayalam : {

				answer = new MutableString( "[$\u20B9-44C]" );
				break;
			}
			case currency_marathi : {

				answer = new MutableString( "[$\u20B9-44E]" );
				break;
			}
			case currency_oriya : {

				answer = new MutableString( "[$\u20B9-448]" );
				break;
			}
			case currency_punjabi : {

				answer = new MutableString( "[$\u0A30\u0A41-446]" );
				break;
			}
			case currency_sanskrit : {

				answer = new MutableString( "[$\u20B9-44F]" );
				break;
			}
			case currency_tamil : {

				answer = new MutableString( "[$\u20B9-449]" );
				break;
			}
			case currency_telugu : {

				answer = new MutableString( "[$\u20B9-44A]" );
				break;
			}
			case currency_nepali_india : {

				answer = new MutableString( "[$\u20B9-861]" );
				break;
			}
			case currency_manipuri : {

				answer = new MutableString( "[$\u20B9-458]" );
				break;
			}
			case currency_sindhi_devanagari : {

				answer = new MutableString( "[$\u20B9-459]" );
				break;
			}
			case currency_turkish : {

				// currency_turkish and currency_turkish_latin use the same "41F" suffix. Only the
				// symbol text differs between them.
				answer = new MutableString( "[$\u20BA-41F]" );
				break;
			}
			case currency_turkish_latin : {

				answer = new MutableString( "[$TL-41F]" );
				break;
			}
			case currency_mapudungun : { // MAPUDUNGUN_CHILE

				// The doubled "$" is the opening "[$" followed by the symbol "$"; it is not an
				// escape.
				answer = new MutableString( "[$$-47A]" );
				break;
			}
			case currency_quechua_ecuador : {

				answer = new MutableString( "[$$-86B]" );
				break;
			}
			// The Spanish-language entries here all use "$" as the symbol, so each one is
			// distinguished only by its suffix, e.g. "2C0A" for Argentina and "340A" for Chile.
			case currency_spanish_argentina  : {

				answer = new MutableString( "[$$-2C0A]" );
				break;
			}
			case currency_spanish_chile: { 

				answer = new MutableString( "[$$-340A]" );
				break;
			}
			case currency_spanish_colombia  : {

				answer = new MutableString( "[$$-240A]" );
				break;
			}
			case currency_spanish_ecuador  : {

				answer = new MutableString( "[$$-300A]" );
				break;
			}
			case currency_spanish_puerto_rico  : {

				answer = new MutableString( "[$$-500A]" );
				break;
			}
			case currency_cherokee_cherokee  : {

				answer = new MutableString( "[$$-45C]" );
				break;
			}
			case currency_chinese_singapore  : {

				answer = new MutableString( "[$$-1004]" );
				break;
			}
			case currency_english_australia  : {

				answer = new MutableString( "[$$-C09]" );
				break;
			}
			case currency_english_canada  : {

				answer = new MutableString( "[$$-1009]" );
				break;
			}
			case currency_english_caribbean  : {

				answer = new MutableString( "[$$-2409]" );
				break;
			}
			case currency_english_new_zealand  : {

				answer = new MutableString( "[$$-1409]" );
				break;
			}
			case currency_english_singapore  : {

				answer = new MutableString( "[$$-4809]" );
				break;
			}
			case currency_english_us  : {

				// The quoted form is chosen when the US type is also the current currency, whether
				// it was passed in directly or resolved from currency_locale_specific. The double
				// quotes make the symbol plain literal text with no suffix. Otherwise the
				// bracketed form with its suffix is returned. Example: current currency
				// english_uk, input currency_english_us gives "[$$-409]"; current currency
				// english_us, same input gives "\"$\"".
				if ( currencyType == type ) {

					answer = new MutableString( "\"$\"" );
				}
				else {

					answer = new MutableString( "[$$-409]" );
				}
				break;
			}
			case currency_inuktitut_latin  : {

				answer = new MutableString( "[$$-85D]" );
				break;
			}
			case currency_inuktitut_syllabics  : {

				answer = new MutableString( "[$$-45D]" );
				break;
			}
			case currency_latin  : {

				answer = new MutableString( "[$$-476]" );
				break;
			}
			case currency_malay_brunei_darussalam  : {

				answer = new MutableString( "[$$-83E]" );
				break;
			}
			case currency_maori  : {

				answer = new MutableString( "[$$-481]" );
				break;
			}
			case currency_mohawk  : {

				answer = new MutableString( "[$$-47C]" );
				break;
			}
			case currency_papiamentu  : {

				answer = new MutableString( "[$$-479]" );
				break;
			}
			case currency_spanish_elsalvador  : {

				answer = new MutableString( "[$$-440A]" );
				break;
			}
			case currency_spanish_mexico  : {

				answer = new MutableString( "[$$-80A]" );
				break;
			}
			case currency_spanish_united_states  : {

				answer = new MutableString( "[$$-540A]" );
				break;
			}
			case currency_french_canada  : {

				answer = new MutableString( "[$$-C0C]" );
				break;
			}
			case currency_quechua_bolivia  : {

				// Here the symbol is the two characters "$b", so the token reads "[$", "$b",
				// "-46B", "]".
				answer = new MutableString( "[$$b-46B]" );
				break;
			}
			case currency_spanish_bolivia  : {

				answer = new MutableString( "[$$b-400A]" );
				break;
			}
			case currency_spanish_uruguay  : {

				// Here the symbol is "$U" and the suffix is "380A".
				answer = new MutableString( "[$$U-380A]" );
				break;
			}
			case currency_english_uk  : {

				// Same rule as the US case: the quoted symbol is returned only when the UK type
				// equals the current currency, and the bracketed "-809" form otherwise. Example:
				// input currency_locale_specific with a current currency of english_uk resolves to
				// this case and takes the quoted branch.
				if ( currencyType == type ) {

					answer = new MutableString( "\"\u00A3\"" );
				}
				else {
					answer = new MutableString( "[$\u00A3-809]" );
				}
				break;
			}
			case currency_scottish_gaelic_uk  : {

				answer = new MutableString( "[$-491]" );
				break;
			}
			case currency_welsh  : {

				answer = new MutableString( "[$-452]" );
				break;
			}
			case currency_japanese  : {

				answer = new MutableString( "[$\u00A5-411]" );
				break;
			}
			case currency_chinese_prc  : {

				answer = new MutableString( "[$\u00A5-804]" );
				break;
			}
			case currency_mongolian_traditional_mongolian_prc  : {

				answer = new MutableString( "[$\u00A5-850]" );
				break;
			}
			case currency_tibetan_prc  : {

				answer = new MutableString( "[$\u00A5-451]" );
				break;
			}
			case currency_uyghur_prc  : {

				answer = new MutableString( "[$\u00A5-480]" );
				break;
			}
			case currency_yi_prc  : {

				answer = new MutableString( "[$\u00A5-478]" );
				break;
			}
			case currency_lao  : {

				answer = new MutableString( "[$\u20AD-454]" );
				break;
			}
			case currency_edo  : {

				answer = new MutableString( "[$\u20A6-466]" );
				break;
			}
			case currency_fulah_nigeria  : {

				answer = new MutableString( "[$\u20A6-467]" );
				break;
			}
			case currency_ibibio_nigeria  : {

				answer = new MutableString( "[$\u20A6-469]" );
				break;
			}
			case currency_kanuri  : {

				answer = new MutableString( "[$\u20A6-471]" );
				break;
			}
			case currency_korean  : {

				answer = new MutableString( "[$\u20A9-412]" );
				break;
			}
			case currency_mongolian_cyrillic  : {

				answer = new MutableString( "[$\u20AE-450]" );
				break;
			}
			case currency_dutch_belgium  : {

				answer = new MutableString( "[$\u20AC-813]" );
				break;
			}
			case currency_dutch_netherlands  : {

				answer = new MutableString( "[$\u20AC-413]" );
				break;
			}
			case currency_euro_prefix  : {

				// Same current-currency rule as the US and UK cases. currency_euro_suffix below
				// has no such check, so it always returns its bracketed form even when it is the
				// current currency.
				if ( currencyType == type ) {

					answer = new MutableString( "\"\u20AC\"" );
				}
				else {
					answer = new MutableString( "[$\u20AC-2]" );
				}
				break;
			}
			case currency_french_belgium  : {

				answer = new MutableString( "[$\u20AC-80C]" );
				break;
			}
			case currency_frisian  : {

				answer = new MutableString( "[$-462]" );
				break;
			}
			case currency_german_austria  : {

				answer = new MutableString( "[$-C07]" );
				break;
			}
			case currency_italian_italy  : {

				answer = new MutableString( "[$\u20AC-410]" );
				break;
			}
			case currency_latvian  : {

				answer = new MutableString( "[$-426]" );
				break;
			}
			case currency_english_ireland  : {

				answer = new MutableString( "[$-1809]" );
				break;
			}
			case currency_irish  : {

				answer = new MutableString( "[$-83C]" );
				break;
			}
			case currency_maltese  : {

				answer = new MutableString( "[$-43A]" );
				break;
			}
			case currency_alsatian  : {

				answer = new MutableString( "[$-484]" );
				break;
			}
			case currency_basque  : {

				answer = new MutableString( "[$\u20AC-42D]" );
				break;
			}
			case currency_breton  : {

				answer = new MutableString( "[$-47E]" );
				break;
			}
			case currency_catalan  : {

				answer = new MutableString( "[$-403]" );
				break;
			}
			case currency_corsican  : {

				answer = new MutableString( "[$-483]" );
				break;
			}
			case currency_estonian  : {

				answer = new MutableString( "[$-425]" );
				break;
			}
			case currency_euro_suffix  : {

				// Unlike currency_euro_prefix, there is no current-currency check, so this case
				// never returns a quoted symbol.
				answer = new MutableString( "[$\u20AC-1]" );
				break;
			}
			case currency_finnish  : {

				answer = new MutableString( "[$\u20AC-40B]" );
				break;
			}
			case currency_french_france  : {

				answer = new MutableString( "[$\u20AC-40C]" );
				break;
			}
			case currency_french_luxembourg  : {

				answer = new MutableString( "[$-140C]" );
				break;
			}
			case currency_french_monaco  : {

				answer = new MutableString( "[$-180C]" );
				break;
			}
			case currency_galician  : {

				answer = new MutableString( "[$-456]" );
				break;
			}
			case currency_german_germany  : {

				answer = new MutableString( "[$\u20AC-407]" );
				break;
			}
			case currency_german_luxembourg  : {

				answer = new MutableString( "[$-1007]" );
				break;
			}
			case currency_greek  : {

				answer = new MutableString( "[$\u20AC-408]" );
				break;
			}
			case currency_lower_sorbian  : {

				answer = new MutableString( "[$-82E]" );
				break;
			}
			case currency_luxembourgish  : {

				answer = new MutableString( "[$-46E]" );
				break;
			}
			case currency_occitan  : {

				answer = new MutableString( "[$-482]" );
				break;
			}
			case currency_portuguese_portugal  : {

				answer = new MutableString( "[$\u20AC-816]" );
				break;
			}
			case currency_sami_inari_finland  : {

				answer = new MutableString( "[$-243B]" );
				break;
			}
			case currency_sami_northern_finland  : {

				answer = new MutableString( "[$-C3B]" );
				break;
			}
			case currency_sami_skolt_finland  : {

				answer = new MutableString( "[$-203B]" );
				break;
			}
			case currency_serbian_cyrillic_montenegro  : {

				answer = new MutableString( "[$-301A]" );
				break;
			}
			case currency_serbian_latin_montenegro  : {

				answer = new MutableString( "[$-2C1A]" );
				break;
			}
			case currency_slovak  : {

				answer = new MutableString( "[$\u20AC-41B]" );
				break;
			}
			case currency_slovenian  : {

				answer = new MutableString( "[$-424]" );
				break;
			}

			case currency_spanish_spain  : {

				answer = new MutableString( "[$\u20AC-C0A]" );
				break;
			}
			case currency_spanish_spain_traditional_sort  : {

				answer = new MutableString( "[$-40A]" );
				break;
			}
			case currency_swedish_finland  : {

				answer = new MutableString( "[$-81D]" );
				break;
			}
			case currency_upper_sorbian  : {

				answer = new MutableString( "[$-42E]" );
				break;
			}
			case currency_valencian  : {

				answer = new MutableString( "[$-803]" );
				break;
			}
			case currency_thai  : {

				answer = new MutableString( "[$\u0E3F-41E]" );
				break;
			}
			case currency_spanish_costa_rica  : {

				answer = new MutableString( "[$\u20A1-140A]" );
				break;
			}
			case currency_bengali_bangladesh  : {

				answer = new MutableString( "[$\u09F3-845]" );
				break;
			}
			case currency_khmer  : {

				answer = new MutableString( "[$\u17DB-453]" );
				break;
			}
			case currency_dari_afghanistan  : {

				answer = new MutableString( "[$\u060B-48C]" );
				break;
			}
			case currency_pashto  : {

				answer = new MutableString( "[$\u060B-463]" );
				break;
			}
			case currency_guarani  : {

				answer = new MutableString( "[$\u20B2-474]" );
				break;
			}
			case currency_ukrainian  : {

				answer = new MutableString( "[$\u20B4-422]" );
				break;
			}
			case currency_hebrew : {

				answer = new MutableString( "[$\u20AA-40D]" );
				break;
			}
			case currency_vietnamese : {

				answer = new MutableString( "[$\u20AB-42A]" );
				break;
			}
			case currency_spanish_panama : {

				// Symbol text may hold "/" and "." : here it is "B/." between "[$" and "-180A".
				answer = new MutableString( "[$B/.-180A]" );
				break;
			}
			case currency_oromo : {

				answer = new MutableString( "[$Br-472]" );
				break;
			}
			case currency_tigrigna_ethiopia: {

				answer = new MutableString( "[$Br-473]" );
				break;
			}
			case currency_spanish_venezuela: {

				// Symbol text may also hold spaces: "Bs. F." sits between "[$" and "-200A" and is
				// kept exactly as written.
				answer = new MutableString( "[$Bs. F.-200A]" );
				break;
			}

			case currency_english_belize: {

				answer = new MutableString( "[$BZ$-2809]" );
				break;
			}
			case currency_spannish_nicaragua: {

				answer = new MutableString( "[$C$-4C0A]" );
				break;
			}
			case currency_german_liechtenstein: {

				answer = new MutableString( "[$CHF-1407]" );
				break;
			}
			case currency_serbian_latin_former: {

				answer = new MutableString( "[$Din.-81A]" );
				break;
			}
			case currency_serbian_latin: {

				answer = new MutableString( "[$Din.-241A]" );
				break;
			}
			case currency_tamazight_latin: {

				answer = new MutableString( "[$DZD-85F]" );
				break;
			}

			case currency_amharic: {

				answer = new MutableString( "[$ETB-45E]" );
				break;
			}
			case currency_german_switzerland: {

				answer = new MutableString( "[$Fr.-807]" );
				break;
			}
			case currency_french_switzerland: {

				answer = new MutableString( "[$fr.-100C]" );
				break;
			}
			case currency_italian_switzerland: {

				answer = new MutableString( "[$fr.-810]" );
				break;
			}
			case currency_romansh: {

				answer = new MutableString( "[$fr.-417]" );
				break;
			}

			case currency_hungarian: {

				answer = new MutableString( "[$Ft-40E]" );
				break;
			}
			case currency_spanish_paraguay: {

				answer = new MutableString( "[$\u20B2-3C0A]" );
				break;
			}
			case currency_chinese_hong_kong: {

				answer = new MutableString( "[$HK$-C04]" );
				break;
			}

			case currency_english_jamaica: {

				answer = new MutableString( "[$J$-2009]" );
				break;
			}
			case currency_burmese: {

				answer = new MutableString( "[$K-455]" );
				break;
			}
			case currency_czech : {

				answer = new MutableString( "[$K\u010D-405]" );
				break;
			}

			case currency_bosnian_latin: {

				answer = new MutableString( "[$KM-141A]" );
				break;
			}
			case currency_croatian_bosnia_and_herzegovina: {

				answer = new MutableString( "[$KM-101A]" );
				break;
			}
			case currency_serbian_latin_bosnia_and_herzegovina: {

				answer = new MutableString( "[$KM-181A]" );
				break;
			}
			case currency_croatian_croatia: {

				answer = new MutableString( "[$kn-41A]" );
				break;
			}
			// The "kr" entries from here through currency_SWEDISH_SWEDEN share one symbol and
			// differ only by suffix.
			case currency_norwegian_bokmal: {

				answer = new MutableString( "[$kr-414]" );
				break;
			}
			case currency_norwegian_nynorsk: {

				answer = new MutableString( "[$kr-814]" );
				break;
			}
			case currency_SAMI_LULE_NORWAY: {

				answer = new MutableString( "[$kr-103B]" );
				break;
			}
			case currency_SAMI_NORTHERN_NORWAY: {

				answer = new MutableString( "[$kr-43B]" );
				break;
			}
			case currency_SAMI_SOUTHERN_NORWAY: {

				answer = new MutableString( "[$kr-183B]" );
				break;
			}
			case currency_SAMI_LULE_SWEDEN: {

				answer = new MutableString( "[$kr-143B]" );
				break;
			}
			case currency_SAMI_NORTHERN_SWEDEN: {

				answer = new MutableString( "[$kr-83B]" );
				break;
			}
			case currency_SAMI_SOUTHERN_SWEDEN: {

				answer = new MutableString( "[$kr-1C3B]" );
				break;
			}
			case currency_SWEDISH_SWEDEN: {

				answer = new MutableString( "[$kr-41D]" );
				break;
			}
			case currency_DANISH: {

				// The "kr." entries keep the trailing dot as part of the symbol, so they differ in
				// text from the plain "kr" group above.
				answer = new MutableString( "[$kr.-406]" );
				break;
			}
			case currency_FAROESE: {

				answer = new MutableString( "[$kr.-438]" );
				break;
			}
			case currency_GREENLANDIC: {

				answer = new MutableString( "[$kr.-46F]" );
				break;
			}
			case currency_ICELANDIC: {

				answer = new MutableString( "[$kr.-40F]" );
				break;
			}
			case currency_SPANISH_HONDURAS	 : {

				answer = new MutableString( "[$L.-480A]" );
				break;
			}
			case currency_GEORGIAN: {

				answer = new MutableString( "[$Lari-437]" );
				break;
			}
			case currency_ROMANIAN: {

				answer = new MutableString( "[$lei-418]" );
				break;
			}
			case currency_ROMANIAN_MOLDOVA: {

				answer = new MutableString( "[$L-818]" );
				break;
			}
			case currency_ALBANIAN : {

				answer = new MutableString( "[$Lek-41C]" );
				break;
			}
			case currency_LITHUANIAN: {

				answer = new MutableString( "[$Lt-427]" );
				break;
			}
			case currency_TURKMEN: {

				answer = new MutableString( "[$m.-442]" );
				break;
			}

			case currency_AZERI_LATIN: {

				answer = new MutableString( "[$man.-42C]" );
				break;
			}
			case currency_CHINESE_MACAO_SAR: {

				answer = new MutableString( "[$MOP-1404]" );
				break;
			}
			case currency_HAUSA : {

				answer = new MutableString( "[$N-468]" );
				break;
			}
			case currency_IGBO: {

				answer = new MutableString( "[$N-470]" );
				break;
			}
			case currency_YORUBA: {

				answer = new MutableString( "[$N-46A]" );
				break;
			}
			case currency_TIGRIGNA_ERITREA: {

				answer = new MutableString( "[$ERN-873]" );
				break;
			}
			case currency_CHINESE_TAIWAN	: {

				answer = new MutableString( "[$NT$-404]" );
				break;
			}
			case currency_SETSWANA_BOTSWANA: {

				answer = new MutableString( "[$P-832]" );
				break;
			}
			case currency_ENGLISH_PHILIPPINES	: {

				answer = new MutableString( "[$Php-3409]" );
				break;
			}
			case currency_FILIPINO: {

				answer = new MutableString( "[$PhP-464]" );
				break;
			}
			case currency_KICHE: {

				answer = new MutableString( "[$Q-486]" );
				break;
			}
			case currency_SPANISH_QUATEMALA  : {

				answer = new MutableString( "[$Q-100A]" );
				break;
			}
			case currency_AFRIKAANS: {

				// All "R" entries in this run share the symbol and are told apart only by suffix.
				answer = new MutableString( "[$R-436]" );
				break;
			}
			case currency_ENGLISH_SOUTH_AFRICA : {

				answer = new MutableString( "[$R-1C09]" );
				break;
			}
			case currency_ISIXHOSA : {

				answer = new MutableString( "[$R-434]" );
				break;
			}
			case currency_ISIZULU : {

				answer = new MutableString( "[$R-435]" );
				break;
			}
			case currency_SESOTHO_SOUTH_AFRICA : {

				answer = new MutableString( "[$R-430]" );
				break;
			}
			case currency_SESOTHO_SA_LEBOA : {

				answer = new MutableString( "[$R-46C]" );
				break;
			}
			case currency_SETSWANA_SOUTH_AFRICA : {

				answer = new MutableString( "[$R-432]" );
				break;
			}
			case currency_XITSONGA : {

				answer = new MutableString( "[$R-431]" );
				break;
			}
			case currency_VENDA : {

				answer = new MutableString( "[$R-433]" );
				break;
			}
			case currency_PORTUGUESE	: { 

				answer = new MutableString( "[$R$-416]" );
				break;
			}
			case currency_SPANISH_DOMINICAN_REPUBLIC	: { // RD$-1C0A 

				answer = new MutableString( "[$RD$-1C0A]" );
				break;
			}
			case currency_ENGLISH_MALAYSIA	: {

				answer = new MutableString( "[$RM-4409]" );
				break;
			}
			case currency_MALAY_MALAYSIA : {

				answer = new MutableString( "[$RM-43E]" );
				break;
			}
			case currency_INDONESIAN: {

				answer = new MutableString( "[$Rp-421]" );
				break;
			}
			case currency_PUNJABI_PAKISTAN: {

				answer = new MutableString( "[$Rs-846]" );
				break;
			}
			case currency_SINDHI_ARABIC: {

				answer = new MutableString( "[$Rs-859]" );
				break;
			}
			case currency_TAMIL_SRI_LANKA: {

				answer = new MutableString( "[$Rs.-4009]" );
				break;
			}
			case currency_URDU: {

				answer = new MutableString( "[$Rs-420]" );
				break;
			}
			case currency_KINYARWANDA: {

				answer = new MutableString( "[$RWF-487]" );
				break;
			}
			case currency_SOMALI : {

				answer = new MutableString( "[$S-477]" );
				break;
			}

			case currency_KISWAHILI : {

				answer = new MutableString( "[$S-441]" );
				break;
			}
			case currency_QUECHUA_PERU : {

				answer = new MutableString( "[$S/.-C6B]" );
				break;
			}
			case currency_SPANISH_PERU : {

				answer = new MutableString( "[$S/.-280A]" );
				break;
			}
			case currency_UZBEK_LATIN : {

				// The apostrophe in "so'm" needs no escape in a Java string and is part of the
				// symbol text.
				answer = new MutableString( "[$so'm-443]" );
				break;
			}

			case currency_ENGLISH_TRINIDAD_AND_TOBAGO : { 

				answer = new MutableString( "[$TT$-2C09]" );
				break;
			}

			case currency_WOLOF : {

				answer = new MutableString( "[$XOF-488]" );
				break;
			}
			case currency_FULAH_LATIN_SENEGAL : {

				answer = new MutableString( "[$XOF-867]" );
				break;
			}

			case currency_ENGLISH_ZIMBABWE : {

				answer = new MutableString( "[$Z$-3009]" );
				break;
			}
			case currency_POLISH: {

				answer = new MutableString( "[$z\u0142-415]" );
				break;
			}

			case currency_MACEDONIAN_FYROM : {

				// The trailing "." after the escaped characters belongs to the symbol and comes
				// before the hyphen.
				answer = new MutableString( "[$\u0434\u0435\u043D.-42F]" );
				break;
			}

			case currency_SERBIAN_CYRILLIC_FORMER: {

				answer = new MutableString( "[$\u0414\u0438\u043D.-C1A]" );
				break;
			}

			case currency_SERBIAN_CYRILLIC: {

				answer = new MutableString( "[$\u0414\u0438\u043D.-281A]" );
				break;
			}

			case currency_BOSNIAN_CYRILLIC: {

				answer = new MutableString( "[$KM-201A]" );
				break;
			}

			case currency_SERBIAN_CYRILLIC_BOSNIA_AND_HERZEGOVINA: {

				answer = new MutableString( "[$KM-1C1A]" );
				break;
			}

			case currency_BULGARIAN : {

				answer = new MutableString( "[$\u043B\u0432.-402]" );
				break;
			}

			case currency_RUSSIAN_MOLDOVA : {

				answer = new MutableString( "[$\u043B\u0435\u0438-819]" );
				break;
			}

			case currency_AZERI_CYRILLIC : {

				answer = new MutableString( "[$\u043C\u0430\u043D.-82C]" );
				break;
			}

			case currency_BASHKIR : {

				answer = new MutableString( "[$\u04BB.-46D]" );
				break;
			}

			case currency_BELARUSIAN : {

				answer = new MutableString( "[$\u0440.-423]" );
				break;
			}

			case currency_TATAR : {

				answer = new MutableString( "[$\u0440.-444]" );
				break;
			}

			case currency_RUSSIAN : {

				answer = new MutableString( "[$\u0440.-419]" );
				break;
			}

			case currency_SAKHA : {

				answer = new MutableString( "[$\u0441.-485]" );
				break;
			}
			case currency_KYRGYZ : {

				answer = new MutableString( "[$\u0441\u043E\u043C-440]" );
				break;
			}

			case currency_UZBEK_CYRILLIC : {

				answer = new MutableString( "[$c\u045E\u043C-843]" );
				break;
			}
			case currency_KAZAKH: {

				answer = new MutableString( "[$\u20B8-43F]" );
				break;
			}
			case currency_TAJIK : {

				answer = new MutableString( "[$\u0442.\u0440.-428]" );
				break;
			}
			case currency_ARMENIAN: {

				answer = new MutableString( "[$\u0564\u0580.-42B]" );
				break;
			}

			case currency_ARABIC_EGYPT: {

				answer = new MutableString( "[$\u062C.\u0645.\u200F-C01]" );
				break;
			}
			case currency_ARABIC_JORDAN: {

				answer = new MutableString( "[$\u062F.\u0627.-2C01]" );
				break;
			}
			case currency_ARABIC_UAE: {

				answer = new MutableString( "[$\u062F.\u0625.\u200F-3801]" );
				break;
			}
			case currency_ARABIC_BAHRAIN: {

				answer = new MutableString( "[$\u062F.\u0628.-3C01]" );
				break;
			}
			case currency_ARABIC_TUNISIA: {

				answer = new MutableString( "[$\u062F.\u062A.\u200F-1C01]" );
				break;
			}
			case currency_ARABIC_ALGERIA: {

				answer = new MutableString( "[$\u062F.\u062C.\u200F-1401]" );
				break;
			}
			case currency_ARABIC_IRAQ: {

				answer = new MutableString( "[$\u062F.\u0639.\u200F-801]" );
				break;
			}
			case currency_CENTRAL_KURDISH_IRAQ: {

				answer = new MutableString( "[$\u062F.\u0639.-492]" );
				break;
			}

			case currency_ARABIC_KUWAIT: {

				answer = new MutableString( "[$\u062F.\u0643.-3401]" );
				break;
			}
			case currency_ARABIC_LIBYA: {

				answer = new MutableString( "[$\u062F.\u0644.-1001]" );
				break;
			}
			case currency_ARABIC_MOROCCO: {

				answer = new MutableString( "[$\u062F.\u0645.-1801]" );
				break;
			}
			case currency_ARABIC_SAUDI_ARABIA: {

				answer = new MutableString( "[$\u0631.\u0633.\u200F-401]" );
				break;
			}

			case currency_ARABIC_OMAN: {

				answer = new MutableString( "[$\u0631.\u0639.-2001]" );
				break;
			}
			case currency_ARABIC_QATAR: {

				answer = new MutableString( "[$\u0631.\u0642.\u200F-4001]" );
				break;
			}
			case currency_ARABIC_YEMEN: {

				answer = new MutableString( "[$\u0631.\u064A.-2401]" );
				break;
			}

			case currency_PERSIAN : {

				answer = new MutableString( "[$\u0631\u064A\u0627\u0644-429]" );
				break;
			}

			case currency_ARABIC_SYRIA: {

				answer = new MutableString( "[$\u0644.\u0633.-2801]" );
				// currency_ARABIC_SYRIA and currency_SYRIAC use the same symbol text and differ
				// only by suffix.
				break;
			}
			case currency_SYRIAC: {

				answer = new MutableString( "[$\u0644.\u0633.-45A]" );
				break;
			}

			case currency_ARABIC_LEBANON: {

				answer = new MutableString( "[$\u0644.\u0644.-3001]" );
				break;
			}
			case currency_DIVEHI: {

				// The symbol starts with a plain "." placed before the escaped character, not
				// after it.
				answer = new MutableString( "[$.\u0783-465]" );
				break;
			}
			case currency_NEPALI: {

				answer = new MutableString( "[$\u0930\u0941-461]" );
				break;
			}
			case currency_SINHALA: {

				answer = new MutableString( "[$\u0DBB\u0DD4.-45B]" );
				break;
			}
			case currency_TAMAZIGHT_TIFINAGH_MOROCCO: {

				answer = new MutableString( "[$\u2D37\u2D54-105F]" );
				break;
			}
			// From here on each pattern is just "[$" plus a three-letter code plus "]", with no
			// hyphen or suffix. None of these cases look at the current currency.
			case currency_ADP : {

				answer = new MutableString( "[$ADP]" );
				break;
			}
			case currency_AED : {

				answer = new MutableString( "[$AED]" );
				break;
			}
			case currency_AFA : {

				answer = new MutableString( "[$AFA]" );
				break;
			}
			case currency_AFN : {

				answer = new MutableString( "[$AFN]" );
				break;
			}
			case currency_ALL : {

				answer = new MutableString( "[$ALL]" );
				break;
			}
			case currency_AMD : {

				answer = new MutableString( "[$AMD]" );
				break;
			}
			case currency_ANG : {

				answer = new MutableString( "[$ANG]" );
				break;
			}
			case currency_AOA : {

				answer = new MutableString( "[$AOA]" );
				break;
			}
			case currency_ARS : {

				answer = new MutableString( "[$ARS]" );
				break;
			}
			case currency_ATS : {

				answer = new MutableString( "[$ATS]" );
				break;
			}
			case currency_AUD : {

				answer = new MutableString( "[$AUD]" );
				break;
			}
			case currency_AWG : {

				answer = new MutableString( "[$AWG]" );
				break;
			}
			case currency_AZM : {

				answer = new MutableString( "[$AZM]" );
				break;
			}
			case currency_AZN : {

				answer = new MutableString( "[$AZN]" );
				break;
			}
			case currency_BAM : {

				answer = new MutableString( "[$BAM]" );
				break;
			}
			case currency_BBD : {

				answer = new MutableString( "[$BBD]" );
				break;
			}
			case currency_BDT : {

				answer = new MutableString( "[$BDT]" );
				break;
			}
			case currency_BEF : {

				answer = new MutableString( "[$BEF]" );
				break;
			}
			case currency_BGL : { 

				answer = new MutableString( "[$BGL]" );
				break;
			}
			case currency_BGN : {

				answer = new MutableString( "[$BGN]" );
				break;
			}
			case currency_BHD : {

				answer = new MutableString( "[$BHD]" );
				break;
			}
			case currency_BIF : {

				answer = new MutableString( "[$BIF]" );
				break;
			}
			case currency_BMD : {

				answer = new MutableString( "[$BMD]" );
				break;
			}
			case currency_BND : {

				answer = new MutableString( "[$BND]" );
				break;
			}
			case currency_BOB : {

				answer = new MutableString( "[$BOB]" );
				break;
			}
			case currency_BOV : {

				answer = new MutableString( "[$BOV]" );
				break;
			}
			case currency_BRL : {

				answer = new MutableString( "[$BRL]" );
				break;
			}
			case currency_BSD : {

				answer = new MutableString( "[$BSD]" );
				break;
			}
			case currency_BTN : {

				answer = new MutableString( "[$BTN]" );
				break;
			}
			case currency_BWP : {

				answer = new MutableString( "[$BWP]" );
				break;
			}
			case currency_BYB : {

				answer = new MutableString( "[$BYB]" );
				break;
			}
			case currency_BYR : {

				answer = new MutableString( "[$BYR]" );
				break;
			}
			case currency_BZD : {

				answer = new MutableString( "[$BZD]" );
				break;
			}
			case currency_CAD : {

				answer = new MutableString( "[$CAD]" );
				break;
			}
			case currency_CDF : {

				answer = new MutableString( "[$CDF]" );
				break;
			}
			case currency_CHE : {

				answer = new MutableString( "[$CHE]" );
				break;
			}
			case currency_CHF : {

				answer = new MutableString( "[$CHF]" );
				break;
			}
			case currency_CHW : {

				answer = new MutableString( "[$CHW]" );
				break;
			}
			case currency_CLF : {

				answer = new MutableString( "[$CLF]" );
				break;
			}
			case currency_CLP : {

				answer = new MutableString( "[$CLP]" );
				break;
			}
			case currency_CNY : {

				answer = new MutableString( "[$CNY]" );
				break;
			}
			case currency_COP : {

				answer = new MutableString( "[$COP]" );
				break;
			}
			case currency_COU : {

				answer = new MutableString( "[$COU]" );
				break;
			}
			case currency_CRC : {

				answer = new MutableString( "[$CRC]" );
				break;
			}
			case currency_CSD : {

				answer = new MutableString( "[$CSD]" );
				break;
			}
			case currency_CUC : {

				answer = new MutableString( "[$CUC]" );
				break;
			}
			case currency_CUP : {

				answer = new MutableString( "[$CUP]" );
				break;
			}
			case currency_CVE : {

				answer = new MutableString( "[$CVE]" );
				break;
			}
			case currency_CYP : {

				answer = new MutableString( "[$CYP]" );
				break;
			}
			case currency_CZK : {

				answer = new MutableString( "[$CZK]" );
				break;
			}
			case currency_DEM : {

				answer = new MutableString( "[$DEM]" );
				break;
			}
			case currency_DJF : {

				answer = new MutableString( "[$DJF]" );
				break;
			}
			case currency_DKK : {

				answer = new MutableString( "[$DKK]" );
				break;
			}
			case currency_DOP : {

				answer = new MutableString( "[$DOP]" );
				break;
			}
			case currency_DZD : {

				answer = new MutableString( "[$DZD]" );
				break;
			}
			case currency_ECS : {

				answer = new MutableString( "[$ECS]" );
				break;
			}
			case currency_ECV : {

				answer = new MutableString( "[$ECV]" );
				break;
			}
			case currency_EEK : {

				answer = new MutableString( "[$EEK]" );
				break;
			}
			case currency_EGP : {

				answer = new MutableString( "[$EGP]" );
				break;
			}
			case currency_ERN : {

				answer = new MutableString( "[$ERN]" );
				break;
			}
			case currency_ESP : {

				answer = new MutableString( "[$ESP]" );
				break;
			}
			case currency_ETB : {

				answer = new MutableString( "[$ETB]" );
				break;
			}
			// Always the bracketed code, even when the current currency is euro_prefix. Only
			// currency_euro_prefix switches to the quoted symbol.
			case currency_EUR : {

				answer = new MutableString( "[$EUR]" );
				break;
			}
			case currency_FIM : {

				answer = new MutableString( "[$FIM]" );
				break;
			}
			case currency_FJD : {

				answer = new MutableString( "[$FJD]" );
				break;
			}
			case currency_FKP : {

				answer = new MutableString( "[$FKP]" );
				break;
			}
			case currency_FRF : {

				answer = new MutableString( "[$FRF]" );
				break;
			}
			// Always the bracketed code. The quoted pound form comes only from
			// currency_english_uk.
			case currency_GBP : {

				answer = new MutableString( "[$GBP]" );
				break;
			}
			case currency_GEL : {

				answer = new MutableString( "[$GEL]" );
				break;
			}
			case currency_GHC : {

				answer = new MutableString( "[$GHC]" );
				break;
			}
			case currency_GHS : {

				answer = new MutableString( "[$GHS]" );
				break;
			}
			case currency_GIP : {

				answer = new MutableString( "[$GIP]" );
				break;
			}
			case currency_GMD : {

				answer = new MutableString( "[$GMD]" );
				break;
			}
			case currency_GNF : {

				answer = new MutableString( "[$GNF]" );
				break;
			}
			case currency_GRD : {

				answer = new MutableString( "[$GRD]" );
				break;
			}
			case currency_GTQ : {

				answer = new MutableString( "[$GTQ]" );
				break;
			}
			case currency_GYD : {

				answer = new MutableString( "[$GYD]" );
				break;
			}
			case currency_HKD : {

				answer = new MutableString( "[$HKD]" );
				break;
			}
			case currency_HNL : {

				answer = new MutableString( "[$HNL]" );
				break;
			}
			case currency_HRK : {

				answer = new MutableString( "[$HRK]" );
				break;
			}
			case currency_HTG : {

				answer = new MutableString( "[$HTG]" );
				break;
			}
			case currency_HUF : {

				answer = new MutableString( "[$HUF]" );
				break;
			}
			case currency_IDR : {

				answer = new MutableString( "[$IDR]" );
				break;
			}
			case currency_IEP : {

				answer = new MutableString( "[$IEP]" );
				break;
			}
			case currency_ILS : {

				answer = new MutableString( "[$ILS]" );
				break;
			}
			case currency_INR : {

				answer = new MutableString( "[$INR]" );
				break;
			}
			case currency_IQD : {

				answer = new MutableString( "[$IQD]" );
				break;
			}
			case currency_IRR : {

				answer = new MutableString( "[$IRR]" );
				break;
			}
			case currency_ISK : {

				answer = new MutableString( "[$ISK]" );
				break;
			}
			case currency_ITL : {

				answer = new MutableString( "[$ITL]" );
				break;
			}
			case currency_JMD : {

				answer = new MutableString( "[$JMD]" );
				break;
			}
			case currency_JOD : {

				answer = new MutableString( "[$JOD]" );
				break;
			}
			case currency_JPY : {

				answer = new MutableString( "[$JPY]" );
				break;
			}
			case currency_KAF : {

				answer = new MutableString( "[$KAF]" );
				break;
			}
			case currency_KES : {

				answer = new MutableString( "[$KES]" );
				break;
			}
			case currency_KGS : {

				answer = new MutableString( "[$KGS]" );
				break;
			}
			case currency_KHR : {

				answer = new MutableString( "[$KHR]" );
				break;
			}
			case currency_KMF : {

				answer = new MutableString( "[$KMF]" );
				break;
			}
			case currency_KPW : {

				answer = new MutableString( "[$KPW]" );
				break;
			}
			case currency_KRW : {

				answer = new MutableString( "[$KRW]" );
				break;
			}
			case currency_KWD : {

				answer = new MutableString( "[$KWD]" );
				break;
			}
			case currency_KYD : {

				answer = new MutableString( "[$KYD]" );
				break;
			}
			case currency_KZT : {

				answer = new MutableString( "[$KZT]" );
				break;
			}
			case currency_LAK : {

				answer = new MutableString( "[$LAK]" );
				break;
			}
			case currency_LBP : {

				answer = new MutableString( "[$LBP]" );
				break;
			}
			case currency_LKR : {

				answer = new MutableString( "[$LKR]" );
				break;
			}
			case currency_LRD : {

				answer = new MutableString( "[$LRD]" );
				break;
			}
			case currency_LSL : {

				answer = new MutableString( "[$LSL]" );
				break;
			}
			case currency_LTL : {

				answer = new MutableString( "[$LTL]" );
				break;
			}
			case currency_LUF : {

				answer = new MutableString( "[$LUF]" );
				break;
			}
			case currency_LVL : {

				answer = new MutableString( "[$LVL]" );
				break;
			}
			case currency_LYD : {

				answer = new MutableString( "[$LYD]" );
				break;
			}
			case currency_MAD : {

				answer = new MutableString( "[$MAD]" );
				break;
			}
			case currency_MDL : {

				answer = new MutableString( "[$MDL]" );
				break;
			}
			case currency_MGA : {

				answer = new MutableString( "[$MGA]" );
				break;
			}
			case currency_MGF : {

				answer = new MutableString( "[$MGF]" );
				break;
			}
			case currency_MKD : {

				answer = new MutableString( "[$MKD]" );
				break;
			}
			case currency_MMK : {

				answer = new MutableString( "[$MMK]" );
				break;
			}
			case currency_MNT : {

				answer = new MutableString( "[$MNT]" );
				break;
			}
			case currency_MOP : {

				answer = new MutableString( "[$MOP]" );
				break;
			}
			case currency_MRO : {

				answer = new MutableString( "[$MRO]" );
				break;
			}
			case currency_MTL : {

				answer = new MutableString( "[$MTL]" );
				break;
			}
			case currency_MUR : {

				answer = new MutableString( "[$MUR]" );
				break;
			}
			case currency_MVR : {

				answer = new MutableString( "[$MVR]" );
				break;
			}
			case currency_MWK : {

				answer = new MutableString( "[$MWK]" );
				break;
			}
			case currency_MXN : {

				answer = new MutableString( "[$MXN]" );
				break;
			}
			case currency_MXV : {

				answer = new MutableString( "[$MXV]" );
				break;
			}
			case currency_MYR : {

				answer = new MutableString( "[$MYR]" );
				break;
			}
			case currency_MZM : {

				answer = new MutableString( "[$MZM]" );
				break;
			}
			case currency_MZN : {

				answer = new MutableString( "[$MZN]" );
				break;
			}
			case currency_NAD : {

				answer = new MutableString( "[$NAD]" );
				break;
			}
			case currency_NGN : {

				answer = new MutableString( "[$NGN]" );
				break;
			}
			case currency_NIO : {

				answer = new MutableString( "[$NIO]" );
				break;
			}
			case currency_NLG : {

				answer = new MutableString( "[$NLG]" );
				break;
			}
			case currency_NOK : {

				answer = new MutableString( "[$NOK]" );
				break;
			}
			case currency_NPR : {

				answer = new MutableString( "[$NPR]" );
				break;
			}
			case currency_NTD : {

				answer = new MutableString( "[$NTD]" );
				break;
			}
			case currency_NZD : {

				answer = new MutableString( "[$NZD]" );
				break;
			}
			case currency_OMR : {

				answer = new MutableString( "[$OMR]" );
				break;
			}
			case currency_PAB : {

				answer = new MutableString( "[$PAB]" );
				break;
			}
			case currency_PEN : {

				answer = new MutableString( "[$PEN]" );
				break;
			}
			case currency_PGK : {

				answer = new MutableString( "[$PGK]" );
				break;
			}
			case currency_PHP : {

				answer = new MutableString( "[$PHP]" );
				break;
			}
			case currency_PKR : {

				answer = new MutableString( "[$PKR]" );
				break;
			}
			case currency_PLN : {

				answer = new MutableString( "[$PLN]" );
				break;
			}
			case currency_PTE : {

				answer = new MutableString( "[$PTE]" );
				break;
			}
			case currency_PYG : {

				answer = new MutableString( "[$PYG]" );
				break;
			}
			case currency_QAR : {

				answer = new MutableString( "[$QAR]" );
				break;
			}
			case currency_ROL : {

				answer = new MutableString( "[$ROL]" );
				break;
			}
			case currency_RON : {

				answer = new MutableString( "[$RON]" );
				break;
			}
			case currency_RSD : {

				answer = new MutableString( "[$RSD]" );
				break;
			}
			case currency_RUB : {

				answer = new MutableString( "[$RUB]" );
				break;
			}
			case currency_RUR : {

				answer = new MutableString( "[$RUR]" );
				break;
			}
			case currency_RWF : {

				answer = new MutableString( "[$RWF]" );
				break;
			}
			case currency_SAR : {

				answer = new MutableString( "[$SAR]" );
				break;
			}
			case currency_SBD : {

				answer = new MutableString( "[$SBD]" );
				break;
			}
			case currency_SCR : {

				answer = new MutableString( "[$SCR]" );
				break;
			}
			case currency_SDD : {

				answer = new MutableString( "[$SDD]" );
				break;
			}
			case currency_SDG : {

				answer = new MutableString( "[$SDG]" );
				break;
			}
			case currency_SDP : {

				answer = new MutableString( "[$SDP]" );
				break;
			}
			case currency_SEK : {

				answer = new MutableString( "[$SEK]" );
				break;
			}
			case currency_SGD : {

				answer = new MutableString( "[$SGD]" );
				break;
			}
			case currency_SHP : {

				answer = new MutableString( "[$SHP]" );
				break;
			}
			case currency_SIT : {

				answer = new MutableString( "[$SIT]" );
				break;
			}
			case currency_SKK : {

				answer = new MutableString( "[$SKK]" );
				break;
			}
			case currency_SLL : {

				answer = new MutableString( "[$SLL]" );
				break;
			}
			case currency_SOS : {

				answer = new MutableString( "[$SOS]" );
				break;
			}
			case currency_SPL : {

				answer = new MutableString( "[$SPL]" );
				break;
			}
			case currency_SRD : {

				answer = new MutableString( "[$SRD]" );
				break;
			}
			case currency_SRG : {

				answer = new MutableString( "[$SRG]" );
				break;
			}
			case currency_STD : {

				answer = new MutableString( "[$STD]" );
				break;
			}
			case currency_SVC : {

				answer = new MutableString( "[$SVC]" );
				break;
			}
			case currency_SYP : {

				answer = new MutableString( "[$SYP]" );
				break;
			}
			case currency_SZL : {

				answer = new MutableString( "[$SZL]" );
				break;
			}
			case currency_THB : {

				answer = new MutableString( "[$THB]" );
				break;
			}
			case currency_TJR : {

				answer = new MutableString( "[$TJR]" );
				break;
			}
			case currency_TJS : {

				answer = new MutableString( "[$TJS]" );
				break;
			}
			case currency_TMM : {

				answer = new MutableString( "[$TMM]" );
				break;
			}
			case currency_TMT : {

				answer = new MutableString( "[$TMT]" );
				break;
			}
			case currency_TND : {

				answer = new MutableString( "[$TND]" );
				break;
			}
			case currency_TOP : {

				answer = new MutableString( "[$TOP]" );
				break;
			}
			case currency_TRL : {

				answer = new MutableString( "[$TRL]" );
				break;
			}
			case currency_TRY : {

				answer = new MutableString( "[$TRY]" );
				break;
			}
			case currency_TTD : {

				answer = new MutableString( "[$TTD]" );
				break;
			}
			case currency_TWD : {

				answer = new MutableString( "[$TWD]" );
				break;
			}
			case currency_TZS : {

				answer = new MutableString( "[$TZS]" );
				break;
			}
			case currency_UAH : {

				answer = new MutableString( "[$UAH]" );
				break;
			}
			case currency_UGX : {

				answer = new MutableString( "[$UGX]" );
				break;
			}
			// Always the bracketed code. The quoted "$" form comes only from currency_english_us.
			case currency_USD : { 

				answer = new MutableString( "[$USD]" );
				break;
			}
			case currency_USN : {

				answer = new MutableString( "[$USN]" );
				break;
			}
			case currency_USS : {

				answer = new MutableString( "[$USS]" );
				break;
			}
			case currency_UYI : {

				answer = new MutableString( "[$UYI]" );
				break;
			}
			case currency_UYU : {

				answer = new MutableString( "[$UYU]" );
				break;
			}
			case currency_UZS : {

				answer = new MutableString( "[$UZS]" );
				break;
			}
			case currency_VEB : {

				answer = new MutableString( "[$VEB]" );
				break;
			}
			case currency_VEF : {

				answer = new MutableString( "[$VEF]" );
				break;
			}
			case currency_VND : {

				answer = new MutableString( "[$VND]" );
				break;
			}
			case currency_VUV : {

				answer = new MutableString( "[$VUV]" );
				break;
			}
			case currency_WST : {

				answer = new MutableString( "[$WST]" );
				break;
			}
			case currency_XAF : {

				answer = new MutableString( "[$XAF]" );
				break;
			}
			case currency_XAG : {

				answer = new MutableString( "[$XAG]" );
				break;
			}
			case currency_XAU : {

				answer = new MutableString( "[$XAU]" );
				break;
			}
			case currency_XB5 : {

				answer = new MutableString( "[$XB5]" );
				break;
			}
			case currency_XBA : {

				answer = new MutableString( "[$XBA]" );
				break;
			}
			case currency_XBB : {

				answer = new MutableString( "[$XBB]" );
				break;
			}
			case currency_XBC : {

				answer = new MutableString( "[$XBC]" );
				break;
			}
			case currency_XBD : {

				answer = new MutableString( "[$XBD]" );
				break;
			}
			case currency_XCD : {

				answer = new MutableString( "[$XCD]" );
				break;
			}
			case currency_XDR : {

				answer = new MutableString( "[$XDR]" );
				break;
			}
			case currency_XFO : {

				answer = new MutableString( "[$XFO]" );
				break;
			}
			case currency_XFU : {

				answer = new MutableString( "[$XFU]" );
				break;
			}
			case currency_XOF : {

				answer = new MutableString( "[$XOF]" );
				break;
			}
			case currency_XPD : {

				answer = new MutableString( "[$XPD]" );
				break;
			}
			case currency_XPF : {

				answer = new MutableString( "[$XPF]" );
				break;
			}
			case currency_XPT : {

				answer = new MutableString( "[$XPT]" );
				break;
			}
			case currency_XTS : {

				answer = new MutableString( "[$XTS]" );
				break;
			}
			case currency_XXX : {

				answer = new MutableString( "[$XXX]" );
				break;
			}
			case currency_YER : {

				answer = new MutableString( "[$YER]" );
				break;
			}
			case currency_YUM : {

				answer = new MutableString( "[$YUM]" );
				break;
			}
			case currency_ZAR : {

				answer = new MutableString( "[$ZAR]" );
				break;
			}
			case currency_ZMK : {

				answer = new MutableString( "[$ZMK]" );
				break;
			}
			case currency_ZMW : {

				answer = new MutableString( "[$ZMW]" );
				break;
			}
			case currency_ZWD : {

				answer = new MutableString( "[$ZWD]" );
				break;
			}
			case currency_ZWL : {

				answer = new MutableString( "[$ZWL]" );
				break;
			}
			case currency_ZWN : {

				answer = new MutableString( "[$ZWN]" );
				break;
			}
			case currency_ZWR : {

				answer = new MutableString( "[$ZWR]" );
				break;
			}

			case currency_albanian_plural : {

				answer = new MutableString( "[$Lekë-41C]" );
				break;
			}
			case currency_haiti: {

				answer = new MutableString( "[$G-3C0C]" );
				break;
			}

			case currency_kenya: {

				// Shares the "441" suffix with currency_KISWAHILI ("[$S-441]"). The symbol text
				// "Ksh" is what separates the two outputs.
				answer = new MutableString( "[$Ksh-441]" );
				break;
			}
			// These labels fall through to a single null assignment, with the same result as
			// default. Callers must treat null as "no format" for these types.
			case currency_hawii:

			case currency_SETSWANA:
			case currency_SUTU_SOUTH_AFRICA:
			case currency_TSONGA:
			case currency_SWAHILI: {

				answer = null;
				break;
			}
			// Any constant without its own case ends here with null. This includes
			// currency_locale_specific when getCurrency returns it.
			default: {

				answer = null;
				break;
			}
		}

		// May be null; see the explicit null cases and default above.
		return ( answer );
	}
}
