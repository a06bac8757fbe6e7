package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

// Holds the method that maps a currency format code, found in a number format string,
// to its matching currency type.
public class BuiltinNumberFormats extends BaseValue {
//----------------------------------------------------------------------------
//  Class public methods.
//----------------------------------------------------------------------------
    // detect the currency type from the currency code or symbol in the format
    static public Constants.CurrencyType detectCurrency(MutableString s) {
        // This default is returned whenever no code, bare currency symbol or euro sign is found.
        Constants.CurrencyType currencyType = Constants.CurrencyType.currency_invalid;
        // This is an else-if chain, so the first listed code found in the string wins, even if the
        // format contains several codes. Adding a code means placing it before any broader test
        // that would also match it. The closing bracket in each code keeps codes that share a
        // prefix from matching each other: "[$$-409]" is not found inside "[$$-1409]". Only
        // presence matters here, not the index that lastIndexOfText returns.
        if (ArchiveCodec.lastIndexOfText(s, "[$$-C09]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_australia;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-1009]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_canada;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-2409]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_caribbean;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-1409]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_new_zealand;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-4809]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_singapore;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-409]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_us;
        } else if ((ArchiveCodec.lastIndexOfText(s, "[$-809]") != -1) ||
                (ArchiveCodec.lastIndexOfText(s, "[$\u00a3-809]") != -1)) {
            // The UK code is accepted both with and without an explicit pound sign inside the
            // brackets.
            currencyType = Constants.CurrencyType.currency_english_uk;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-491]") != -1) {
            currencyType = Constants.CurrencyType.currency_scottish_gaelic_uk;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-452]") != -1) {
            currencyType = Constants.CurrencyType.currency_welsh;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u00a5-411]") != -1) {
            currencyType = Constants.CurrencyType.currency_japanese;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u00a5-804]") != -1) {
            currencyType = Constants.CurrencyType.currency_chinese_prc;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-1004]") != -1) {
            currencyType = Constants.CurrencyType.currency_chinese_singapore;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-540A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_united_states;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-C0C]") != -1) {
            currencyType = Constants.CurrencyType.currency_french_canada;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u00a5-411]") != -1) {
            currencyType = Constants.CurrencyType.currency_japanese;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u00a5-804]") != -1) {
            currencyType = Constants.CurrencyType.currency_chinese_prc;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20a9-412]") != -1) {
            currencyType = Constants.CurrencyType.currency_korean;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-47E]") != -1) {
            currencyType = Constants.CurrencyType.currency_breton;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-813]") != -1) {
            currencyType = Constants.CurrencyType.currency_dutch_belgium;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-413]") != -1) {
            currencyType = Constants.CurrencyType.currency_dutch_netherlands;
        } else if ((ArchiveCodec.lastIndexOfText(s, "[$-2]") != -1) ||
                (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-2]") != -1)) {
            // "-2" marks a euro placed before the number. It is accepted with or without the euro
            // sign in the brackets, and it is tested ahead of the locale-specific euro codes that
            // follow it.
            currencyType = Constants.CurrencyType.currency_euro_prefix;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-80C]") != -1) {
            currencyType = Constants.CurrencyType.currency_french_belgium;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-C07]") != -1) {
            currencyType = Constants.CurrencyType.currency_german_austria;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-408]") != -1) {
            currencyType = Constants.CurrencyType.currency_greek;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-410]") != -1) {
            currencyType = Constants.CurrencyType.currency_italian_italy;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-1809]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_ireland;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-83C]") != -1) {
            currencyType = Constants.CurrencyType.currency_irish;
        } else if ((ArchiveCodec.lastIndexOfText(s, "[$-1]") != -1) ||
                (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-1]") != -1)) {
            // "-1" marks a euro placed after the number, again with or without the euro sign in
            // the brackets.
            currencyType = Constants.CurrencyType.currency_euro_suffix;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-40B]") != -1) {
            currencyType = Constants.CurrencyType.currency_finnish;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-40C]") != -1) {
            currencyType = Constants.CurrencyType.currency_french_france;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-140C]") != -1) {
            currencyType = Constants.CurrencyType.currency_french_luxembourg;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-180C]") != -1) {
            currencyType = Constants.CurrencyType.currency_french_monaco;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-407]") != -1) {
            currencyType = Constants.CurrencyType.currency_german_germany;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-1007]") != -1) {
            currencyType = Constants.CurrencyType.currency_german_luxembourg;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-816]") != -1) {
            currencyType = Constants.CurrencyType.currency_portuguese_portugal;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-C0A]") != -1) {
            // "[$€-C0A]" and "[$-40A]" give two different Spanish types, so the presence of the
            // euro sign inside the brackets is significant.
            currencyType = Constants.CurrencyType.currency_spanish_spain;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-40A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_spain_traditional_sort;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$-81D]") != -1) {
            currencyType = Constants.CurrencyType.currency_swedish_finland;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0e3f-41E]") != -1) {
            currencyType = Constants.CurrencyType.currency_thai;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20aa-40D]") != -1) {
            currencyType = Constants.CurrencyType.currency_hebrew;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Fr.-807]") != -1) {
            currencyType = Constants.CurrencyType.currency_german_switzerland;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$fr.-100C]") != -1) {
            currencyType = Constants.CurrencyType.currency_french_switzerland;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$fr.-810]") != -1) {
            currencyType = Constants.CurrencyType.currency_italian_switzerland;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$HK$-C04]") != -1) {
            currencyType = Constants.CurrencyType.currency_chinese_hong_kong;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr-414]") != -1) {
            currencyType = Constants.CurrencyType.currency_norwegian_bokmal;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr-814]") != -1) {
            currencyType = Constants.CurrencyType.currency_norwegian_nynorsk;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr-41D]") != -1) {
            currencyType = Constants.CurrencyType.currency_SWEDISH_SWEDEN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr.-406]") != -1) {
            // The Danish code has a trailing dot, "kr.", unlike the Norwegian and Swedish "kr"
            // codes, and is matched only in that form.
            currencyType = Constants.CurrencyType.currency_DANISH;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$NT$-404]") != -1) {
            currencyType = Constants.CurrencyType.currency_CHINESE_TAIWAN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$R-1C09]") != -1) {
            currencyType = Constants.CurrencyType.currency_ENGLISH_SOUTH_AFRICA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$R$-416]") != -1) {
            currencyType = Constants.CurrencyType.currency_PORTUGUESE;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$z\u0142-415]") != -1) {
            currencyType = Constants.CurrencyType.currency_POLISH;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0440.-419]") != -1) {
            // The Russian code includes the trailing dot after the Cyrillic letter; a code without
            // the dot is not recognised here.
            currencyType = Constants.CurrencyType.currency_RUSSIAN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20b9-4009]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_india;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$XPT]") != -1) {
            currencyType = Constants.CurrencyType.currency_XPT;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$MAD-380C]") != -1) {
            currencyType = Constants.CurrencyType.currency_MAD;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$CHF-100C]") != -1) {
            // CHF is recognised both with a locale suffix and as a bare ISO code, and both give
            // the same type.
            currencyType = Constants.CurrencyType.currency_CHF;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$CHF]") != -1) {
            // This matches only the exact text "[$CHF]"; a CHF code with any other suffix does not
            // match here and falls through to the dollar-sign check.
            currencyType = Constants.CurrencyType.currency_CHF;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$AUD]") != -1) {
            currencyType = Constants.CurrencyType.currency_AUD;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$b-400A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_bolivia;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$U-380A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_uruguay;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-42D]") != -1) {
            currencyType = Constants.CurrencyType.currency_basque;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ac-41B]") != -1) {
            currencyType = Constants.CurrencyType.currency_slovak;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20a1-140A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_costa_rica;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u09f3-845]") != -1) {
            currencyType = Constants.CurrencyType.currency_bengali_bangladesh;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u17db-453]") != -1) {
            currencyType = Constants.CurrencyType.currency_khmer;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20b4-422]") != -1) {
            currencyType = Constants.CurrencyType.currency_ukrainian;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ab-42A]") != -1) {
            currencyType = Constants.CurrencyType.currency_vietnamese;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr-1C3B]") != -1) {
            currencyType = Constants.CurrencyType.currency_SAMI_SOUTHERN_SWEDEN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Rs.-4009]") != -1) {
            currencyType = Constants.CurrencyType.currency_TAMIL_SRI_LANKA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u060b-48C]") != -1) {
            currencyType = Constants.CurrencyType.currency_dari_afghanistan;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$BZ$-2809]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_belize;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$C$-4C0A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spannish_nicaragua;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Ft-40E]") != -1) {
            currencyType = Constants.CurrencyType.currency_hungarian;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$J$-2009]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_jamaica;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$K\u010d-405]") != -1) {
            currencyType = Constants.CurrencyType.currency_czech;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr-103B]") != -1) {
            currencyType = Constants.CurrencyType.currency_SAMI_LULE_NORWAY;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$kr-143B]") != -1) {
            currencyType = Constants.CurrencyType.currency_SAMI_LULE_SWEDEN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Lek-41C]") != -1) {
            currencyType = Constants.CurrencyType.currency_ALBANIAN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Php-3409]") != -1) {
            currencyType = Constants.CurrencyType.currency_ENGLISH_PHILIPPINES;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$RM-4409]") != -1) {
            currencyType = Constants.CurrencyType.currency_ENGLISH_MALAYSIA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Rp-421]") != -1) {
            currencyType = Constants.CurrencyType.currency_INDONESIAN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$TL-41F]") != -1) {
            currencyType = Constants.CurrencyType.currency_turkish_latin;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$TT$-2C09]") != -1) {
            currencyType = Constants.CurrencyType.currency_ENGLISH_TRINIDAD_AND_TOBAGO;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Z$-3009]") != -1) {
            currencyType = Constants.CurrencyType.currency_ENGLISH_ZIMBABWE;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0414\u0438\u043d.-281A]") != -1) {
            currencyType = Constants.CurrencyType.currency_SERBIAN_CYRILLIC;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u043b\u0432.-402]") != -1) {
            currencyType = Constants.CurrencyType.currency_BULGARIAN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u062c.\u0645.\u200f-C01]") != -1) {
            // The Arabic codes include a right-to-left mark before the hyphen, so a code without
            // that mark does not match any of these branches.
            currencyType = Constants.CurrencyType.currency_ARABIC_EGYPT;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u062f.\u0625.\u200f-3801]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_UAE;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u062f.\u062a.\u200f-1C01]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_TUNISIA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u062f.\u062c.\u200f-1401]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_ALGERIA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u062f.\u0639.\u200f-801]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_IRAQ;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0631.\u0633.\u200f-401]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_SAUDI_ARABIA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0631.\u0642.\u200f-4001]") != -1) {
            currencyType = Constants.CurrencyType.currency_ARABIC_QATAR;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0930\u0941-461]") != -1) {
            currencyType = Constants.CurrencyType.currency_NEPALI;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u099f\u09be-445]") != -1) {
            currencyType = Constants.CurrencyType.currency_bengali_india;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0a30\u0a41-446]") != -1) {
            currencyType = Constants.CurrencyType.currency_punjabi;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ba-41F]") != -1) {
            // The Turkish lira sign and the Latin "TL" code map to different types even though
            // both use the same "-41F" suffix.
            currencyType = Constants.CurrencyType.currency_turkish;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$$-83E]") != -1) {
            currencyType = Constants.CurrencyType.currency_malay_brunei_darussalam;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20a6-468]") != -1) {
            currencyType = Constants.CurrencyType.currency_HAUSA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ad-454]") != -1) {
            currencyType = Constants.CurrencyType.currency_lao;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20ae-450]") != -1) {
            currencyType = Constants.CurrencyType.currency_mongolian_cyrillic;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20b1-464]") != -1) {
            currencyType = Constants.CurrencyType.currency_FILIPINO;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20b2-3C0A]") != -1) {
            currencyType = Constants.CurrencyType.currency_spanish_paraguay;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u20b8-43F]") != -1) {
            currencyType = Constants.CurrencyType.currency_KAZAKH;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$G-3C0C]") != -1) {
            currencyType = Constants.CurrencyType.currency_haiti;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$HRK-41A]") != -1) {
            currencyType = Constants.CurrencyType.currency_HRK;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$HUF-40E]") != -1) {
            currencyType = Constants.CurrencyType.currency_HUF;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$ISK-40F]") != -1) {
            currencyType = Constants.CurrencyType.currency_ISK;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Ksh-441]") != -1) {
            currencyType = Constants.CurrencyType.currency_kenya;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Lek\u00eb-41C]") != -1) {
            currencyType = Constants.CurrencyType.currency_albanian_plural;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$NZ$-481]") != -1) {
            currencyType = Constants.CurrencyType.currency_english_new_zealand; ///NZ$(new zealand)
        } else if (ArchiveCodec.lastIndexOfText(s, "[$Rp-421]") != -1) {
            currencyType = Constants.CurrencyType.currency_INDONESIAN;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$THB-41E]") != -1) {
            currencyType = Constants.CurrencyType.currency_THB;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$\u0dbb\u0dd4.-45B]") != -1) {
            currencyType = Constants.CurrencyType.currency_SINHALA;
        } else if (ArchiveCodec.lastIndexOfText(s, "[$GBP]") != -1) {
            currencyType = Constants.CurrencyType.currency_GBP;
        } else if (ArchiveCodec.indexOfChar(s, '\u00a3') != -1) {
            currencyType = Constants.CurrencyType.currency_english_uk;
        } else if (ArchiveCodec.indexOfChar(s, '\u00a5') != -1) {
            currencyType = Constants.CurrencyType.currency_japanese;
        } else if (ArchiveCodec.indexOfChar(s, '\uFFE5') != -1) {
            currencyType = Constants.CurrencyType.currency_chinese_prc;
        } else if (ArchiveCodec.indexOfChar(s, '$') != -1) {
            currencyType = Constants.CurrencyType.currency_english_us;
        } else {
            // a euro sign in the first half of the format is a prefix, otherwise a suffix
            int s_len = ArchiveCodec.lengthOf2(s);
            // Only the first euro sign decides; any later one is ignored.
            int position = ArchiveCodec.indexOfChar(s, '\u20ac');
            // Without a euro sign the result keeps its initial currency_invalid.
            if (position != -1) {
                // Integer division splits the format at its midpoint, and a euro sign exactly on
                // the midpoint counts as a prefix. For "€#,##0.00" (length 9) the sign is at
                // position 0, which is at most 4, so it is a prefix. For "#,##0.00 €" (length 10)
                // it is at position 9, past 5, so it is a suffix. For a 5-character format the
                // half is 2, and a sign at position 2 is still a prefix.
                if (position <= s_len / 2) {
                    currencyType = Constants.CurrencyType.currency_euro_prefix;
                } else {
                    currencyType = Constants.CurrencyType.currency_euro_suffix;
                }
            }
        }
        // The result is never null; every path leaves either a matched type or currency_invalid.
        return currencyType;
    }
}
