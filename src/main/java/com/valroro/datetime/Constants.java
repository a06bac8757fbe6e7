/*
 * Declares shared symbolic enumerations, small mutable holder classes used as out-parameters, and
 * two classes that re-expose rule constants under other names. Some enums carry an explicit int
 * code with a fromCode lookup that falls back to a fixed default constant. The rest are known only
 * by name and ordinal, so reordering or inserting constants changes the ordinal of each one after.
 * Nested types of an interface are implicitly public and static, so callers reach them as
 * Constants.X.
 */
package com.valroro.datetime;

/**
 * Enum container.
 */
public interface Constants {
	/**
	 * Codes 0 to 6 match the declaration order here, and getCode and getValue return the same
	 * field.
	 */
	enum ArrowType {
		_as_none(0),
		_as_arrow(1),
		_as_diamond(2),
		_as_oval(3),
		_as_stealth(4),
		_as_triangle(5),
		_as_line(6);

		/**
		 * Set once per constant by the enum constructor, so a constant's code cannot change at run
		 * time.
		 */
		private final int code;

		ArrowType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public int getValue() {
			return code;
		}

		/** An unknown code gives _as_none. */
		public static ArrowType fromCode(int code) {
			// Linear scan over values(), which returns a fresh array on each call. fromCode(3)
			// gives _as_oval, while fromCode(7) falls through to _as_none, the same result as
			// fromCode(0), so a caller cannot tell an unknown code from an explicit zero.
			for (ArrowType each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return _as_none;
		}
	}

	/**
	 * Has no code field; only the name and the ordinal (0 to 2) identify each constant.
	 */
	enum AutoFitType {
		_tat_none,
		_tat_resize_text,
		_tat_resize_shape
	}

	enum BevelPreset {
		_bs_circle
	}

	/**
	 * Code 0 is the fallback, so fromCode(9) and fromCode(0) both return _it_unknown.
	 */
	enum BlipKind {
		_it_unknown(0),
		_it_png(1),
		_it_jpeg(2),
		_it_emf(3),
		_it_gif(4),
		_it_wmf(5),
		_it_tiff(6),
		_it_dib(7),
		_it_pict(8);

		private final int code;

		BlipKind(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}

		/** An unknown code gives _it_unknown. */
		public static BlipKind fromCode(int code) {
			// The first constant whose code matches wins; the codes here are distinct, so the
			// order of the scan does not change the result.
			for (BlipKind each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return _it_unknown;
		}
	}

	/**
	 * Has the same constant names as RecolorKind, but the two are distinct types, so converting
	 * between them needs valueOf(other.name()).
	 */
	enum ColorEffect {
		_rt_bw_25_pct,
		_rt_bw_50_pct,
		_rt_bw_75_pct,
		_rt_duotone,
		_rt_greyscale,
		_rt_no_recolor
	}

	/**
	 * Declaration order and code disagree: de_black has ordinal 0 but value 1, and de_red has
	 * ordinal 1 but value 0. Code must read value() rather than ordinal(). There is no reverse
	 * lookup from a value.
	 */
	enum Colors {
		de_black(1),
		de_red(0);

		private final int value;

		Colors(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * Its single constant is a different object and type from CompoundType._clt_single, so the two
	 * never compare equal.
	 */
	enum CompoundLineType {
		_clt_single
	}

	/**
	 * Carries no codes; the position in this list is each constant's only numeric identity.
	 */
	enum CompoundType {
		_clt_double,
		_clt_single,
		_clt_thick_thin,
		_clt_thin_thick,
		_clt_thin_thick_thin
	}

	enum CopyMode {
		_invalid_bool
	}

	/**
	 * Plain enum with no codes. currency_invalid is ordinal 0, and inserting a constant anywhere
	 * shifts the ordinals of all later ones. valueOf with a name not listed here throws
	 * IllegalArgumentException.
	 */
	enum CurrencyType {
		currency_invalid,
		currency_locale_specific,
		currency_chinese_prc,
		currency_english_us,
		currency_japanese,
		currency_none,
		currency_CHF,
		currency_INDONESIAN,
		currency_english_new_zealand,
		currency_english_uk,
		currency_euro_prefix,
		currency_euro_suffix,
		currency_ALBANIAN,
		currency_ARABIC_ALGERIA,
		currency_ARABIC_EGYPT,
		currency_ARABIC_IRAQ,
		currency_ARABIC_QATAR,
		currency_ARABIC_SAUDI_ARABIA,
		currency_ARABIC_TUNISIA,
		currency_ARABIC_UAE,
		currency_AUD,
		currency_BULGARIAN,
		currency_CHINESE_TAIWAN,
		currency_DANISH,
		currency_ENGLISH_MALAYSIA,
		currency_ENGLISH_PHILIPPINES,
		currency_ENGLISH_SOUTH_AFRICA,
		currency_ENGLISH_TRINIDAD_AND_TOBAGO,
		currency_ENGLISH_ZIMBABWE,
		currency_FILIPINO,
		currency_GBP,
		currency_HAUSA,
		currency_HRK,
		currency_HUF,
		currency_ISK,
		currency_KAZAKH,
		currency_MAD,
		currency_NEPALI,
		currency_POLISH,
		currency_PORTUGUESE,
		currency_RUSSIAN,
		currency_SAMI_LULE_NORWAY,
		currency_SAMI_LULE_SWEDEN,
		currency_SAMI_SOUTHERN_SWEDEN,
		currency_SERBIAN_CYRILLIC,
		currency_SINHALA,
		currency_SWEDISH_SWEDEN,
		currency_TAMIL_SRI_LANKA,
		currency_THB,
		currency_XPT,
		currency_albanian_plural,
		currency_basque,
		currency_bengali_bangladesh,
		currency_bengali_india,
		currency_breton,
		currency_chinese_hong_kong,
		currency_chinese_singapore,
		currency_czech,
		currency_dari_afghanistan,
		currency_dutch_belgium,
		currency_dutch_netherlands,
		currency_english_australia,
		currency_english_belize,
		currency_english_canada,
		currency_english_caribbean,
		currency_english_india,
		currency_english_ireland,
		currency_english_jamaica,
		currency_english_singapore,
		currency_finnish,
		currency_french_belgium,
		currency_french_canada,
		currency_french_france,
		currency_french_luxembourg,
		currency_french_monaco,
		currency_french_switzerland,
		currency_german_austria,
		currency_german_germany,
		currency_german_luxembourg,
		currency_german_switzerland,
		currency_greek,
		currency_haiti,
		currency_hebrew,
		currency_hungarian,
		currency_irish,
		currency_italian_italy,
		currency_italian_switzerland,
		currency_kenya,
		currency_khmer,
		currency_korean,
		currency_lao,
		currency_malay_brunei_darussalam,
		currency_mongolian_cyrillic,
		currency_norwegian_bokmal,
		currency_norwegian_nynorsk,
		currency_portuguese_portugal,
		currency_punjabi,
		currency_scottish_gaelic_uk,
		currency_slovak,
		currency_spanish_bolivia,
		currency_spanish_costa_rica,
		currency_spanish_paraguay,
		currency_spanish_spain,
		currency_spanish_spain_traditional_sort,
		currency_spanish_united_states,
		currency_spanish_uruguay,
		currency_spannish_nicaragua,
		currency_swedish_finland,
		currency_thai,
		currency_turkish,
		currency_turkish_latin,
		currency_ukrainian,
		currency_vietnamese,
		currency_welsh,
		currency_ADP,
		currency_AED,
		currency_AFA,
		currency_AFN,
		currency_AFRIKAANS,
		currency_ALL,
		currency_AMD,
		currency_ANG,
		currency_AOA,
		currency_ARABIC_BAHRAIN,
		currency_ARABIC_JORDAN,
		currency_ARABIC_KUWAIT,
		currency_ARABIC_LEBANON,
		currency_ARABIC_LIBYA,
		currency_ARABIC_MOROCCO,
		currency_ARABIC_OMAN,
		currency_ARABIC_SYRIA,
		currency_ARABIC_YEMEN,
		currency_ARMENIAN,
		currency_ARS,
		currency_ATS,
		currency_AWG,
		currency_AZERI_CYRILLIC,
		currency_AZERI_LATIN,
		currency_AZM,
		currency_AZN,
		currency_BAM,
		currency_BASHKIR,
		currency_BBD,
		currency_BDT,
		currency_BEF,
		currency_BELARUSIAN,
		currency_BGL,
		currency_BGN,
		currency_BHD,
		currency_BIF,
		currency_BMD,
		currency_BND,
		currency_BOB,
		currency_BOSNIAN_CYRILLIC,
		currency_BOV,
		currency_BRL,
		currency_BSD,
		currency_BTN,
		currency_BWP,
		currency_BYB,
		currency_BYR,
		currency_BZD,
		currency_CAD,
		currency_CDF,
		currency_CENTRAL_KURDISH_IRAQ,
		currency_CHE,
		currency_CHINESE_MACAO_SAR,
		currency_CHW,
		currency_CLF,
		currency_CLP,
		currency_CNY,
		currency_COP,
		currency_COU,
		currency_CRC,
		currency_CSD,
		currency_CUC,
		currency_CUP,
		currency_CVE,
		currency_CYP,
		currency_CZK,
		currency_DEM,
		currency_DIVEHI,
		currency_DJF,
		currency_DKK,
		currency_DOP,
		currency_DZD,
		currency_ECS,
		currency_ECV,
		currency_EEK,
		currency_EGP,
		currency_ERN,
		currency_ESP,
		currency_ETB,
		currency_EUR,
		currency_FAROESE,
		currency_FIM,
		currency_FJD,
		currency_FKP,
		currency_FRF,
		currency_FULAH_LATIN_SENEGAL,
		currency_GEL,
		currency_GEORGIAN,
		currency_GHC,
		currency_GHS,
		currency_GIP,
		currency_GMD,
		currency_GNF,
		currency_GRD,
		currency_GREENLANDIC,
		currency_GTQ,
		currency_GYD,
		currency_HKD,
		currency_HNL,
		currency_HTG,
		currency_ICELANDIC,
		currency_IDR,
		currency_IEP,
		currency_IGBO,
		currency_ILS,
		currency_INR,
		currency_IQD,
		currency_IRR,
		currency_ISIXHOSA,
		currency_ISIZULU,
		currency_ITL,
		currency_JMD,
		currency_JOD,
		currency_JPY,
		currency_KAF,
		currency_KES,
		currency_KGS,
		currency_KHR,
		currency_KICHE,
		currency_KINYARWANDA,
		currency_KISWAHILI,
		currency_KMF,
		currency_KPW,
		currency_KRW,
		currency_KWD,
		currency_KYD,
		currency_KYRGYZ,
		currency_KZT,
		currency_LAK,
		currency_LBP,
		currency_LITHUANIAN,
		currency_LKR,
		currency_LRD,
		currency_LSL,
		currency_LTL,
		currency_LUF,
		currency_LVL,
		currency_LYD,
		currency_MACEDONIAN_FYROM,
		currency_MALAY_MALAYSIA,
		currency_MDL,
		currency_MGA,
		currency_MGF,
		currency_MKD,
		currency_MMK,
		currency_MNT,
		currency_MOP,
		currency_MRO,
		currency_MTL,
		currency_MUR,
		currency_MVR,
		currency_MWK,
		currency_MXN,
		currency_MXV,
		currency_MYR,
		currency_MZM,
		currency_MZN,
		currency_NAD,
		currency_NGN,
		currency_NIO,
		currency_NLG,
		currency_NOK,
		currency_NPR,
		currency_NTD,
		currency_NZD,
		currency_OMR,
		currency_PAB,
		currency_PEN,
		currency_PERSIAN,
		currency_PGK,
		currency_PHP,
		currency_PKR,
		currency_PLN,
		currency_PTE,
		currency_PUNJABI_PAKISTAN,
		currency_PYG,
		currency_QAR,
		currency_QUECHUA_PERU,
		currency_ROL,
		currency_ROMANIAN,
		currency_ROMANIAN_MOLDOVA,
		currency_RON,
		currency_RSD,
		currency_RUB,
		currency_RUR,
		currency_RUSSIAN_MOLDOVA,
		currency_RWF,
		currency_SAKHA,
		currency_SAMI_NORTHERN_NORWAY,
		currency_SAMI_NORTHERN_SWEDEN,
		currency_SAMI_SOUTHERN_NORWAY,
		currency_SAR,
		currency_SBD,
		currency_SCR,
		currency_SDD,
		currency_SDG,
		currency_SDP,
		currency_SEK,
		currency_SERBIAN_CYRILLIC_BOSNIA_AND_HERZEGOVINA,
		currency_SERBIAN_CYRILLIC_FORMER,
		currency_SESOTHO_SA_LEBOA,
		currency_SESOTHO_SOUTH_AFRICA,
		currency_SETSWANA,
		currency_SETSWANA_BOTSWANA,
		currency_SETSWANA_SOUTH_AFRICA,
		currency_SGD,
		currency_SHP,
		currency_SINDHI_ARABIC,
		currency_SIT,
		currency_SKK,
		currency_SLL,
		currency_SOMALI,
		currency_SOS,
		currency_SPANISH_DOMINICAN_REPUBLIC,
		currency_SPANISH_HONDURAS,
		currency_SPANISH_PERU,
		currency_SPANISH_QUATEMALA,
		currency_SPL,
		currency_SRD,
		currency_SRG,
		currency_STD,
		currency_SUTU_SOUTH_AFRICA,
		currency_SVC,
		currency_SWAHILI,
		currency_SYP,
		currency_SYRIAC,
		currency_SZL,
		currency_TAJIK,
		currency_TAMAZIGHT_TIFINAGH_MOROCCO,
		currency_TATAR,
		currency_TIGRIGNA_ERITREA,
		currency_TJR,
		currency_TJS,
		currency_TMM,
		currency_TMT,
		currency_TND,
		currency_TOP,
		currency_TRL,
		currency_TRY,
		currency_TSONGA,
		currency_TTD,
		currency_TURKMEN,
		currency_TWD,
		currency_TZS,
		currency_UAH,
		currency_UGX,
		currency_URDU,
		currency_USD,
		currency_USN,
		currency_USS,
		currency_UYI,
		currency_UYU,
		currency_UZBEK_CYRILLIC,
		currency_UZBEK_LATIN,
		currency_UZS,
		currency_VEB,
		currency_VEF,
		currency_VENDA,
		currency_VND,
		currency_VUV,
		currency_WOLOF,
		currency_WST,
		currency_XAF,
		currency_XAG,
		currency_XAU,
		currency_XB5,
		currency_XBA,
		currency_XBB,
		currency_XBC,
		currency_XBD,
		currency_XCD,
		currency_XDR,
		currency_XFO,
		currency_XFU,
		currency_XITSONGA,
		currency_XOF,
		currency_XPD,
		currency_XPF,
		currency_XTS,
		currency_XXX,
		currency_YER,
		currency_YORUBA,
		currency_YUM,
		currency_ZAR,
		currency_ZMK,
		currency_ZMW,
		currency_ZWD,
		currency_ZWL,
		currency_ZWN,
		currency_ZWR,
		currency_alsatian,
		currency_amharic,
		currency_assamese,
		currency_bosnian_latin,
		currency_burmese,
		currency_catalan,
		currency_cherokee_cherokee,
		currency_corsican,
		currency_croatian_bosnia_and_herzegovina,
		currency_croatian_croatia,
		currency_edo,
		currency_estonian,
		currency_frisian,
		currency_fulah_nigeria,
		currency_galician,
		currency_german_liechtenstein,
		currency_guarani,
		currency_gujarati,
		currency_hawii,
		currency_hindi,
		currency_ibibio_nigeria,
		currency_inuktitut_latin,
		currency_inuktitut_syllabics,
		currency_kannada,
		currency_kanuri,
		currency_konkani,
		currency_latin,
		currency_latvian,
		currency_lower_sorbian,
		currency_luxembourgish,
		currency_malayalam,
		currency_maltese,
		currency_manipuri,
		currency_maori,
		currency_mapudungun,
		currency_marathi,
		currency_mohawk,
		currency_mongolian_traditional_mongolian_prc,
		currency_nepali_india,
		currency_occitan,
		currency_oriya,
		currency_oromo,
		currency_papiamentu,
		currency_pashto,
		currency_quechua_bolivia,
		currency_quechua_ecuador,
		currency_romansh,
		currency_sami_inari_finland,
		currency_sami_northern_finland,
		currency_sami_skolt_finland,
		currency_sanskrit,
		currency_serbian_cyrillic_montenegro,
		currency_serbian_latin,
		currency_serbian_latin_bosnia_and_herzegovina,
		currency_serbian_latin_former,
		currency_serbian_latin_montenegro,
		currency_sindhi_devanagari,
		currency_slovenian,
		currency_spanish_argentina,
		currency_spanish_chile,
		currency_spanish_colombia,
		currency_spanish_ecuador,
		currency_spanish_elsalvador,
		currency_spanish_mexico,
		currency_spanish_panama,
		currency_spanish_puerto_rico,
		currency_spanish_venezuela,
		currency_tamazight_latin,
		currency_tamil,
		currency_telugu,
		currency_tibetan_prc,
		currency_tigrigna_ethiopia,
		currency_upper_sorbian,
		currency_uyghur_prc,
		currency_valencian,
		currency_yi_prc
	}

	/**
	 * _dft_invalid_ sits at ordinal 4, not first. DefaultDatePatternHolder() starts as null rather
	 * than _dft_invalid_.
	 */
	enum DefaultDatePattern {
		_dft_locale_specific_short,
		_dft_locale_specific_long,
		_dft_mmm_yy_dash_,
		_dft_dd_mm_yy_,
		_dft_invalid_,
		_dft_locale_specific_dm_,
		_dft_m_d_yy_,
		_dft_m_d_yyyy_,
		_dft_d_m_yy_,
		_dft_d_mmm_,
		_dft_d_mmm_dash_,
		_dft_d_mmm_yyyy_dash_,
		_dft_d_mmmm,
		_dft_d_mmmm_yy_,
		_dft_d_mmmm_yyyy_,
		_dft_dd_,
		_dft_dd_mm_yyyy_,
		_dft_dd_mmmm_,
		_dft_dd_mmmm_dash_,
		_dft_dd_mmmm_yyyy_,
		_dft_ddd_,
		_dft_locale_specific_dmy_,
		_dft_m_d_,
		_dft_mm_dd_yy_,
		_dft_mm_dd_yyyy_,
		_dft_mmmm_yy_,
		_dft_mmmm_yyyy_,
		_dft_yyyy_dd_mm_dash_,
		_dft_yyyy_mm_dd_,
		_dft_yyyy_mm_dd_dash_
	}

	/**
	 * _tft_invalid_ is at ordinal 11. TimeFormatType repeats several of these names but is a
	 * separate type.
	 */
	enum DefaultTimePattern {
		_tft_h_mm_am_pm_,
		_tft_h_mm_ss_am_pm_,
		_tft_hh_mm_,
		_tft_hh_mm_ss_,
		_tft_hhhh_mm_ss_,
		_tft_locale_specific_short,
		_tft_h_mm_,
		_tft_h_mm_ss_,
		_tft_hh_mm_am_pm_,
		_tft_hh_mm_ss_am_pm_,
		_tft_hhhh_mm_,
		_tft_invalid_,
		_tft_locale_specific_hm,
		_tft_locale_specific_long
	}

	enum EffectStyle {
		_ss_outer
	}

	/**
	 * Values are 0, 1, 2 and 5, with no constant for 3 or 4. There is no fromCode, so mapping a
	 * number back means scanning values() and comparing value().
	 */
	enum EntryType {
		_stgty_invalid(0),
		_stgty_storage(1),
		_stgty_stream(2),
		_stgty_root(5);

		private final int value;

		EntryType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * Single-constant enum; its only constant is at ordinal 0.
	 */
	enum FillOption {
		_bs_none
	}

	enum LanguageCode {
		_lc_invalid,
		_lc_uk,
		_lc_us
	}

	/**
	 * Codes 0 to 4 follow the declaration order.
	 */
	enum LineStyle {
		_ls_solid(0),
		_ls_dashed(1),
		_ls_dotted(2),
		_ls_dashed_long(3),
		_ls_dotted_round(4);

		private final int code;

		LineStyle(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}

		public int getValue() {
			return code;
		}

		/** An unknown code gives _ls_solid. */
		public static LineStyle fromCode(int code) {
			// The fallback _ls_solid also has code 0, so an unknown code and code 0 give the same
			// result.
			for (LineStyle each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return _ls_solid;
		}
	}

	/**
	 * Same constant names as ColorEffect, but not interchangeable with it.
	 */
	enum RecolorKind {
		_rt_bw_25_pct,
		_rt_bw_50_pct,
		_rt_bw_75_pct,
		_rt_duotone,
		_rt_greyscale,
		_rt_no_recolor
	}

	/**
	 * Only _bnf_one and _bnf_zero_or_one are also reachable through the quantifiers class below.
	 */
	enum Repetition {
		_bnf_one,
		_bnf_one_or_more,
		_bnf_zero_or_more,
		_bnf_zero_or_one
	}

	enum RuleKind {
		_bnf_alternatives,
		_bnf_list,
		_bnf_single
	}

	/**
	 * ShadowKind, ShadowStyle and EffectStyle all declare _ss_outer, but as three unrelated
	 * constants.
	 */
	enum ShadowKind {
		_ss_outer,
		_ss_inner
	}

	enum ShadowStyle {
		_ss_outer,
		_ss_inner
	}

	/**
	 * Shares code 2 with EntryType._stgty_stream, but the two constants are of different types.
	 */
	enum StorageType {
		_stgty_stream(2);

		private final int code;

		StorageType(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}
	}

	enum TagPosition {
		_new_tag_at_start
	}

	/**
	 * Codes 0 to 5 equal the declaration order.
	 */
	enum TextAnchor {
		_etat_top(0),
		_etat_middle(1),
		_etat_top_centered(2),
		_etat_bottom(3),
		_etat_bottom_centered(4),
		_etat_middle_centered(5);

		private final int code;

		TextAnchor(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}

		/** An unknown code gives _etat_top. */
		public static TextAnchor fromCode(int code) {
			// Unknown codes fall back to _etat_top, the same constant code 0 yields.
			for (TextAnchor each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return _etat_top;
		}
	}

	/** Holds a text anchor that a reader may replace. */
	class TextBodyProps {
		/**
		 * Holds whatever the constructor or setAnchor supplied, including null. getAnchor, get and
		 * getValue all read this one field.
		 */
		private TextAnchor anchor;

		public TextBodyProps(TextAnchor anchor) {
			this.anchor = anchor;
		}

		public TextAnchor getAnchor() {
			return anchor;
		}

		public void setAnchor(TextAnchor anchor) {
			this.anchor = anchor;
		}

		public TextAnchor get() {
			return anchor;
		}

		public TextAnchor getValue() {
			return anchor;
		}
	}

	/**
	 * No codes; identified by name and by ordinal 0 to 6.
	 */
	enum TextDirection {
		_tdt_horizontal,
		_tdt_90_clockwise,
		_tdt_90_counterclockwise,
		_tdt_east_asian_vertical,
		_tdt_mongolian_vertical,
		_tdt_stacked,
		_tdt_stacked_rtl
	}

	/**
	 * Same constants as VerticalAnchor below, but the types are distinct and their values never
	 * compare equal.
	 */
	enum TextVerticalAnchor {
		_tvat_top,
		_tvat_bottom,
		_tvat_middle
	}

	enum TimeFormatType {
		_tft_hh_mm_am_pm_,
		_tft_hhhh_mm_,
		_tft_hhhh_mm_ss_,
		_tft_h_mm_ss_,
		_tft_hh,
		_tft_hh_mm_,
		_tft_hh_mm_ss_,
		_tft_hh_mm_ss_am_pm_,
		_tft_hhhh,
		_tft_locale_specific_hm
	}

	/**
	 * _invalid_bool is ordinal 0. CopyMode has a constant with the same name, but of a different
	 * type.
	 */
	enum TriState {
		_invalid_bool,
		_true,
		_false
	}

	enum VerticalAnchor {
		_tvat_top,
		_tvat_bottom,
		_tvat_middle
	}

	/**
	 * _pt_custom is the last constant, so its ordinal changes if a pattern is added before it.
	 */
	enum PatternType {
		_pt_cross,
		_pt_dashDnDiag,
		_pt_dashHorz,
		_pt_dashUpDiag,
		_pt_dashVert,
		_pt_diagBrick,
		_pt_diagCross,
		_pt_divot,
		_pt_dkDnDiag,
		_pt_dkHorz,
		_pt_dkUpDiag,
		_pt_dkVert,
		_pt_dnDiag,
		_pt_dotDmnd,
		_pt_dotGrid,
		_pt_horz,
		_pt_horzBrick,
		_pt_lgCheck,
		_pt_lgConfetti,
		_pt_lgGrid,
		_pt_ltDnDiag,
		_pt_ltHorz,
		_pt_ltUpDiag,
		_pt_ltVert,
		_pt_narHorz,
		_pt_narVert,
		_pt_openDmnd,
		_pt_pct10,
		_pt_pct20,
		_pt_pct25,
		_pt_pct30,
		_pt_pct40,
		_pt_pct5,
		_pt_pct50,
		_pt_pct60,
		_pt_pct70,
		_pt_pct75,
		_pt_pct80,
		_pt_pct90,
		_pt_plaid,
		_pt_shingle,
		_pt_smCheck,
		_pt_smConfetti,
		_pt_smGrid,
		_pt_solidDmnd,
		_pt_sphere,
		_pt_trellis,
		_pt_upDiag,
		_pt_vert,
		_pt_wave,
		_pt_wdDnDiag,
		_pt_wdUpDiag,
		_pt_weave,
		_pt_zigZag,
		_pt_custom
	}

	enum DotState {
		_dot_dmy,
		_dot_mdy,
		_dot_ydm,
		_dot_ymd
	}

	/**
	 * Two constants, identified only by name and ordinal.
	 */
	enum colorType {
		_ct_rgba,
		_ct_argb
	}

	/** The rule kinds under the name the date grammar (DatePatterns) spells them with. */
	final class kinds {
		/**
		 * These are the same enum objects, so kinds._bnf_list == RuleKind._bnf_list, and == and
		 * switch treat them alike.
		 */
		public static final RuleKind _bnf_alternatives = RuleKind._bnf_alternatives;
		public static final RuleKind _bnf_list = RuleKind._bnf_list;
		public static final RuleKind _bnf_single = RuleKind._bnf_single;

		/**
		 * The private constructor means the class serves only as a holder of constants.
		 */
		private kinds() {
		}
	}

	/** The repetitions under the name the date grammar (DatePatterns) spells them with. */
	final class quantifiers {
		/**
		 * Only two of the four Repetition constants are re-exposed; the other two must be named
		 * through Repetition.
		 */
		public static final Repetition _bnf_one = Repetition._bnf_one;
		public static final Repetition _bnf_zero_or_one = Repetition._bnf_zero_or_one;

		private quantifiers() {
		}
	}

	/** Out-parameter that reports a TriState result. */
	class Outcome {
		/**
		 * Starts as null, not _invalid_bool, so a read before set sees null. The field is public,
		 * so direct assignment and set are equivalent.
		 */
		public TriState value;

		public Outcome() {
		}

		public void set(TriState value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one CurrencyType. */
	class CurrencyHolder {
		/**
		 * The no-argument constructor leaves this null. The setters set, setValue, setCurrency and
		 * setCode all write this same field.
		 */
		public CurrencyType value;

		public CurrencyHolder() {
		}

		public CurrencyHolder(CurrencyType value) {
			this.value = value;
		}

		public CurrencyType get() {
			return value;
		}

		public CurrencyType getValue() {
			return value;
		}

		public void set(CurrencyType value) {
			this.value = value;
		}

		public void setValue(CurrencyType value) {
			this.value = value;
		}

		public void setCurrency(CurrencyType value) {
			this.value = value;
		}

		public void setCode(CurrencyType value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one DefaultDatePattern. */
	class DefaultDatePatternHolder {
		/**
		 * Null until assigned when built with the no-argument constructor; set and setValue are
		 * interchangeable.
		 */
		public DefaultDatePattern value;

		public DefaultDatePatternHolder() {
		}

		public DefaultDatePatternHolder(DefaultDatePattern value) {
			this.value = value;
		}

		public DefaultDatePattern get() {
			return value;
		}

		public DefaultDatePattern getValue() {
			return value;
		}

		public void set(DefaultDatePattern value) {
			this.value = value;
		}

		public void setValue(DefaultDatePattern value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one DefaultTimePattern. */
	class DefaultTimePatternHolder {
		/**
		 * Null until assigned when built with the no-argument constructor; set and setValue are
		 * interchangeable.
		 */
		public DefaultTimePattern value;

		public DefaultTimePatternHolder() {
		}

		public DefaultTimePatternHolder(DefaultTimePattern value) {
			this.value = value;
		}

		public DefaultTimePattern get() {
			return value;
		}

		public DefaultTimePattern getValue() {
			return value;
		}

		public void set(DefaultTimePattern value) {
			this.value = value;
		}

		public void setValue(DefaultTimePattern value) {
			this.value = value;
		}
	}

	/** Out-parameter holding one TextVerticalAnchor. */
	class VerticalTextAnchor {
		/**
		 * The class has only the one-argument constructor, so every instance starts with an
		 * explicit value, which may be null.
		 */
		public TextVerticalAnchor value;

		public VerticalTextAnchor(TextVerticalAnchor value) {
			this.value = value;
		}

		public TextVerticalAnchor get() {
			return value;
		}

		public TextVerticalAnchor getValue() {
			return value;
		}

		public void set(TextVerticalAnchor value) {
			this.value = value;
		}
	}
}
