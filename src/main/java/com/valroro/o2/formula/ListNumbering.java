/*
 * Turns list item numbers into label text and builds the default bullet and numbering level
 * tables. formatNumber dispatches a NumberFormat2 style to its formatter, and formatBulletText
 * does the same for a BulletType, then wraps the label in its prefix and suffix characters. Both
 * fall back to formatDecimal when no label is produced. The letter and roman formatters share
 * formatRepeatedLetter, formatRoman and appendRomanHundreds, while the digit and enclosed forms
 * add offsets to a starting character. getBulletDefinition and getNumberDefinition build
 * nine-level ListLevels once into static fields and hand out duplicates, and applyDefaults
 * installs both on a DocumentEditor2.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.ListStyles.BulletType;
import com.valroro.o2.formula.TextEnums.Alignment;
import com.valroro.o2.formula.AnimationTypes.NumberFormat2;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;
import com.valroro.o2.formula.TextEnums.BreakType;

public class ListNumbering extends BaseValue {
  /**
   * Cached numbering levels, null until the first getNumberDefinition call builds them; that
   * method hands out duplicates of this instance.
   */
  public static TextRun numberDefinition = null;
  /**
   * Cached bullet levels, null until the first getBulletDefinition call builds them; that method
   * hands out duplicates of this instance.
   */
  public static TextRun bulletDefinition = null;

  /**
   * Fills s from sIndex with sequenceLength consecutive characters starting at sequence.
   */
  public static void fillSequence(char sequence, int sequenceLength, char[] s, int sIndex) {
    // Writes consecutive code points, so fillSequence('A', 26, s, 0) puts A through Z in s[0..25];
    // s must have room for sIndex + sequenceLength entries.
    for(int i = 0; i < sequenceLength; ++i) {
      s[sIndex + i] =(char)(sequence + i);
    }
  }

  /**
   * Appends the roman digits of one decimal place (unit m) using the symbols at s[start..start+2].
   * @return The remainder left for the lower places.
   */
  public static int appendRomanHundreds(int v, int m, char[] s, int start, TextBuilder accumulator) {
    TextBuilder result = accumulator;
    // The symbols are read as s[start] for ten units, s[start+1] for five and s[start+2] for one,
    // so 9m writes one-then-ten and 4m writes one-then-five. Example: v = 490, m = 100 reaches
    // neither 900 nor 500, writes s[2] then s[1] for 400, leaves 90, skips the loop and returns 90
    // for the tens place.
    if(v >= 9 * m) {
      if(result == null) result = new TextBuilder();
      ArchiveCodec.appendChar(result, s[start + 2]);
      if(result == null) result = new TextBuilder();
      ArchiveCodec.appendChar(result, s[start]);
      v -= 9 * m;
    }
    if(v >= 5 * m) {
      if(result == null) result = new TextBuilder();
      ArchiveCodec.appendChar(result, s[start + 1]);
      v -= 5 * m;
    }
    if(v >= 4 * m) {
      if(result == null) result = new TextBuilder();
      ArchiveCodec.appendChar(result, s[start + 2]);
      if(result == null) result = new TextBuilder();
      ArchiveCodec.appendChar(result, s[start + 1]);
      v -= 4 * m;
    }
    // With formatRoman's call order v is below 10m on entry, so after the 9m, 5m and 4m steps at
    // most three unit symbols remain.
    while(v >= 1 * m) {
      if(result == null) result = new TextBuilder();
      ArchiveCodec.appendChar(result, s[start + 2]);
      v -= 1 * m;
    }
    return v;
  }

  /**
   * Picks a letter from the sequence and repeats it once for every full pass through the sequence.
   * @return Return MutableString value.
   */
  public static MutableString formatRepeatedLetter(char[] sequence, int sequenceLength, int count) {
    TextBuilder accumulator = ArchiveCodec.newStringBuilder();
    int repeatCount = 1;
    int currentRemainder = count;
    // Each full pass through the sequence adds one more copy of the letter. With 26 letters, count
    // 28 leaves remainder 2 after one pass, so the letter at index 1 is written twice. count must
    // be at least 1, because the remainder minus one indexes the sequence.
    while(currentRemainder > sequenceLength) {
      currentRemainder -= sequenceLength; ++repeatCount;
    }
    char currentLetter = sequence[currentRemainder - 1];
    for(int i = 0; i < repeatCount; ++i) {
      if(accumulator == null) accumulator = new TextBuilder();
      ArchiveCodec.appendChar(accumulator, currentLetter);
    }
    return accumulator;
  }

  /**
   * Return MutableString value based on number value and specified format.
   * @param format
   * @param value
   * @return
   */
  public static MutableString formatNumber(NumberFormat2 format, int value) {
    MutableString result = null;
    // Bullet and none formats take the scratch buffer instead of a number, and the full-width and
    // enclosed-circle variants share a formatter through fall-through.
    switch(format) {
      case _dlt_bullet:
        result = ArchiveCodec.getScratchBuffer();
        break;
      case _dlt_none:
        result = ArchiveCodec.getScratchBuffer();
        break;
      case _dlt_upperLetter: {
        result = formatUpperLetter(value);
        break;
      }
      case _dlt_lowerLetter: {
        result = formatLowerLetter(value);
        break;
      }
      case _dlt_lowerRoman: {
        result = formatLowerRoman(value);
        break;
      }
      case _dlt_upperRoman: {
        result = formatUpperRoman(value);
        break;
      }
      case _dlt_hex: {
        result = formatHex(value);
        break;
      }
      case _dlt_chicago: {
        result = formatChicago(value);
        break;
      }
      case _dlt_custom_001: {
        result = formatPadded(value, 2);
        break;
      }
      case _dlt_custom_0001: {
        result = formatPadded(value, 3);
        break;
      }
      case _dlt_custom_00001: {
        result = formatPadded(value, 4);
        break;
      }
      case _dlt_decimalZero: {
        result = formatZeroDecimal(value);
        break;
      }
      case _dlt_numberInDash: {
        result = formatNumberInDash(value);
        break;
      }
      case _dlt_decimalFullWidth: // no break;
      case _dlt_decimalFullWidth2: {
        result = formatFullWidth(value);
        break;
      }
      case _dlt_decimalHalfWidth: {
        result = formatHalfWidth(value);
        break;
      }
      case _dlt_decimalEnclosedCircleChinese: // no break;
      case _dlt_decimalEnclosedCircle: {
        result = formatEnclosedCircle(value);
        break;
      }
      case _dlt_decimalEnclosedFullstop: {
        result = formatEnclosedPeriod(value);
        break;
      }
      case _dlt_decimalEnclosedParen: {
        result = formatEnclosedParen(value);
        break;
      }
      case _dlt_decimal: {
        result = formatDecimal(value);
        break;
      }
    }
    // Covers formats with no case above as well as any formatter that returned null, replacing the
    // missing label with the decimal form.
    if(result == null) result = formatDecimal(value);
    return result;
  }

  public static MutableString formatUpperLetter(int count) {
    // Count 27 is one full pass plus remainder 1, so the label is two copies of the first letter.
    char[] sequence = new char[26];
    fillSequence('A', 26, sequence, 0);
    MutableString result = formatRepeatedLetter(sequence, 26, count);
    return result;
  }

  public static MutableString formatLowerLetter(int count) {
    char[] sequence = new char[26];
    fillSequence('a', 26, sequence, 0);
    MutableString result = formatRepeatedLetter(sequence, 26, count);
    return result;
  }

  public static MutableString formatChicago(int count) {
    char[] sequence = new char[] { };
    MutableString result = formatRepeatedLetter(sequence, 4, count);
    return result;
  }

  public static MutableString formatPadded(int count, int requiredLength) {
    com.valroro.datetime.TextBuilder buffer = new com.valroro.datetime.TextBuilder();
    MutableString formattedInteger = formatDecimal(count);
    buffer.appendText(formattedInteger);
    // The decimal text is released once its characters have been appended to buffer.
    if(formattedInteger != null) {
      formattedInteger.release();
    }
    int currentLength = buffer.length();
    // The loop runs from currentLength to requiredLength inclusive, prepending requiredLength -
    // currentLength + 1 zeros. A one-character number with requiredLength 2 gets two zeros and
    // ends three characters long, while numbers longer than requiredLength are left as they are.
    if(currentLength <= requiredLength) {
      for(int i = currentLength; i <= requiredLength; ++i) buffer.prependChar('0');
    }
    // The result is taken with toText(true) before the builder is released.
    MutableString result = buffer.toText(true);
    if(buffer != null) {
      buffer.release(); buffer = null;
    }
    return result;
  }

  public static MutableString formatRoman(int count, char[] symbols) {
    int currentRemainder = count;
    TextBuilder accumulator = ArchiveCodec.newStringBuilder();
    // Thousands have no higher symbol, so symbols[0] repeats once per 1000. Hundreds, tens and
    // units then each use a three-symbol window starting at 0, 2 and 4, and each window overlaps
    // the previous one by one entry. Example: 1994 writes s[0], then s[2] s[0] for 900, s[4] s[2]
    // for 90 and s[6] s[5] for 4, so seven symbols are read.
    while(currentRemainder >= 1000) {
      if(accumulator == null) accumulator = new TextBuilder();
      ArchiveCodec.appendChar(accumulator, symbols[0]);
      currentRemainder -= 1000;
    }
    currentRemainder = appendRomanHundreds(currentRemainder, 100, symbols, 0, accumulator);
    currentRemainder = appendRomanHundreds(currentRemainder, 10, symbols, 2, accumulator);
    currentRemainder = appendRomanHundreds(currentRemainder, 1, symbols, 4, accumulator);
    MutableString result = accumulator;
    return result;
  }

  public static MutableString formatUpperRoman(int count) {
    char[] symbols = new char[] { };
    MutableString result = formatRoman(count, symbols);
    return result;
  }

  public static MutableString formatLowerRoman(int count) {
    char[] symbols = new char[] { };
    MutableString result = formatRoman(count, symbols);
    return result;
  }

  public static MutableString formatHalfWidth(int count) {
    MutableString result = formatDigitsFrom(count, '0');
    return result;
  }

  public static MutableString formatDigitsFrom(int count, char firstDigit) {
    int cursor = count;
    TextBuilder accumulator = ArchiveCodec.newStringBuilder();
    // Digits are taken least significant first, and each is passed to appendChar2 as firstDigit
    // plus its value. A count of zero or below skips the loop, so nothing is appended.
    while(cursor > 0) {
      int digit = cursor % 10;
      int cursorNext = cursor / 10;
      ArchiveCodec.appendChar2(accumulator, (char)(firstDigit + digit));
      cursor = cursorNext;
    }
    MutableString result = accumulator;
    return result;
  }

  public static MutableString formatFullWidth(int count) {
    // Uses the same digit walk as formatHalfWidth, with the digits offset from a different zero
    // character.
    MutableString result = formatDigitsFrom(count, '\uFF10');
    return result;
  }

  public static MutableString formatEnclosedCircle(int count) {
    MutableString result = formatFromChar(count, '\u2460');
    return result;
  }

  // Enclosed forms exist only up to 20; larger values fall back to plain decimals.
  public static MutableString formatFromChar(int count, char beginText) {
    return count <= 20 ? ArchiveCodec.fromChar((char)(beginText + count - 1)) : formatDecimal(count);
  }

  public static MutableString formatEnclosedPeriod(int count) {
    MutableString result = formatFromChar(count, '\u2488');
    return result;
  }

  public static MutableString formatEnclosedParen(int count) {
    MutableString result = formatFromChar(count, '\u2474');
    return result;
  }

  /**
   * Padding with requiredLength 1 gives a one-digit count one leading zero; counts of two or more
   * digits are unchanged.
   */
  public static MutableString formatZeroDecimal(int count) {
    MutableString result = formatPadded(count, 1);
    return result;
  }

  /**
   * Serves as the fallback for formatNumber, formatFromChar and formatBulletText, and supplies the
   * digits that formatPadded and formatNumberInDash build on.
   */
  public static MutableString formatDecimal(int count) {
    MutableString result = ArchiveCodec.fromRange(count, 0);
    return result;
  }

  public static MutableString formatHex(int count) {
    MutableString result = ArchiveCodec.sliceValue(new MutableString(""), count);
    return result;
  }

  // surrounds the decimal number with dashes :
  public static MutableString formatNumberInDash(int count) {
      TextBuilder buffer = null;
      MutableString formattedInteger = formatDecimal(count);
      buffer = ArchiveCodec.makeKeyOrNull(formattedInteger, false);
    if(formattedInteger != null) {
        formattedInteger.release(); formattedInteger = null;
    }
    // If makeKeyOrNull returned null, the dashes are written into a new empty builder.
    if(buffer == null) buffer = new TextBuilder();
    ArchiveCodec.appendChar2(buffer, '\u002D');
    if(buffer == null) buffer = new TextBuilder();
    ArchiveCodec.appendChar(buffer, '\u002D');
    MutableString result = buffer;
    return result;
  }

  public static MutableString formatBreakText(BreakType breakType) {
    MutableString result = null;
    // Any break type without its own case maps to "continuous" through the default branch.
    switch(breakType) {
      default: {
        result = new MutableString("continuous");
        break;
      }
      case _sbt_even_page: {
        result = new MutableString("evenPage");
        break;
      }
      case _sbt_new_column: {
        result = new MutableString("nextColumn");
        break;
      }
      case _sbt_new_page: {
        result = new MutableString("nextPage");
        break;
      }
      case _sbt_odd_page: {
        result = new MutableString("");
        break;
      }
    }
    return result;
  }

  public static MutableString formatBulletText(BulletType bulletType, int count) {
    MutableString result = null;
    // The suffix defaults to '.', so the Period cases keep it without setting it and the Plain
    // cases clear it to 0. A prefix or suffix of 0 means none.
    char prefixChar = 0, postfixChar = '.';
    switch(bulletType) {
      case _plt_alphaLcParenBoth: {
        result = ListNumbering.formatLowerLetter(count);
        prefixChar = '(';
        postfixChar = ')';
        break;
      }
      case _plt_alphaUcParenBoth: {
        result = ListNumbering.formatUpperLetter(count);
        prefixChar = '(';
        postfixChar = ')';
        break;
      }
      case _plt_arabicParenBoth: {
        result = ListNumbering.formatDecimal(count);
        prefixChar = '(';
        postfixChar = ')';
        break;
      }
      case _plt_romanLcParenBoth: {
        result = ListNumbering.formatLowerRoman(count);
        prefixChar = '(';
        postfixChar = ')';
        break;
      }
      case _plt_romanUcParenBoth: {
        result = ListNumbering.formatUpperRoman(count);
        prefixChar = '(';
        postfixChar = ')';
        break;
      }
      case _plt_alphaLcParenR: {
        result = ListNumbering.formatLowerLetter(count);
        postfixChar = ')';
        break;
      }
      case _plt_alphaUcParenR: {
        result = ListNumbering.formatUpperLetter(count);
        postfixChar = ')';
        break;
      }
      case _plt_arabicParenR: {
        result = ListNumbering.formatDecimal(count);
        postfixChar = ')';
        break;
      }
      case _plt_romanLcParenR: {
        result = ListNumbering.formatLowerRoman(count);
        postfixChar = ')';
        break;
      }
      case _plt_romanUcParenR: {
        result = ListNumbering.formatUpperRoman(count);
        postfixChar = ')';
        break;
      }
      case _plt_alphaLcPeriod: {
        result = ListNumbering.formatLowerLetter(count);
        break;
      }
      case _plt_alphaUcPeriod: {
        result = ListNumbering.formatUpperLetter(count);
        break;
      }
      case _plt_arabicPeriod: {
        result = ListNumbering.formatDecimal(count);
        break;
      }
      case _plt_arabicPlain: {
        result = ListNumbering.formatDecimal(count);
        postfixChar = 0;
        break;
      }
      case _plt_arabicDbPeriod: {
        result = ListNumbering.formatDecimal(count);
        break;
      }
      case _plt_arabicDbPlain: {
        result = ListNumbering.formatDecimal(count);
        postfixChar = 0;
        break;
      }
      case _plt_arabic1Minus: {
        result = ListNumbering.formatDecimal(count);
        postfixChar = ')';
        break;
      }
      case _plt_romanLcPeriod: {
        result = ListNumbering.formatLowerRoman(count);
        break;
      }
      case _plt_romanUcPeriod: {
        result = ListNumbering.formatUpperRoman(count);
        break;
      }
      case _plt_circleNumWdWhitePlain: {
        result = ArchiveCodec.fromChar((char)(count + 128));
        postfixChar = 0;
        break;
      }
      case _plt_circleNumWdBlackPlain: {
        result = ArchiveCodec.fromChar((char)(count + 139));
        postfixChar = 0;
        break;
      }
      case _plt_arabic2Minus: {
        result = ListNumbering.formatDecimal(count);
        postfixChar = 0;
        break;
      }
      case _plt_circleNumDbPlain: {
        result = ListNumbering.formatEnclosedCircle(count);
        postfixChar = 0;
        break;
      }
      default: {
        // unsupported styles fall back to a plain decimal below
        postfixChar = 0;
        result = null;
        break;
      }
    }
    // The label is wrapped only when a prefix or suffix is set, and the bare label is released
    // once it has been appended. Example: _plt_alphaUcParenBoth with count 2 takes the letter at
    // index 1, B, and yields (B).
    if(prefixChar != 0 || postfixChar != 0) {
      com.valroro.datetime.TextBuilder wholeText = new com.valroro.datetime.TextBuilder();
      if(prefixChar != 0) wholeText.appendChar(prefixChar);
      wholeText.appendText(result);
      if(result != null) {
        result.release(); result = null;
      }
      if(postfixChar != 0) wholeText.appendChar(postfixChar);
      result = wholeText.toText(true);
      if(wholeText != null) {
        wholeText.release(); wholeText = null;
      }
    }
    // A null label that was not wrapped, as left by the default branch, becomes the plain decimal.
    if(result == null) result = ListNumbering.formatDecimal(count);
    return result;
  }
  
  /**
   * Return a TextRun node with default bullet definition.
   * @return Return a TextRun node with default bullet definition.
   */
  public static TextRun getBulletDefinition() {
    // The levels are built only on the first call and kept in the static field; later calls go
    // straight to the duplicate below.
    if(bulletDefinition == null) {
      ListLevels protorun = null;
      protorun = new ListLevels(false, true);
      int levelCount = 9;
      // default bullet faces :
      MutableString lastSymbolFont = new MutableString("Symbol");
      MutableString normalFont = new MutableString("Courier New");
      MutableString ornamentFont = new MutableString("Wingdings");
      // default bullet character values :
      MutableString lastSymbols = new MutableString("");
      MutableString normalSymbols = new MutableString("");
      MutableString ornamentSymbols = new MutableString("");
      for(int i = 0; i < levelCount; ++i) {
        ParagraphProperties2 nextLevel = new ParagraphProperties2();
        nextLevel.setNumberFormat(NumberFormat2._dlt_bullet);
        int lineSpacing = i + 1;
        // Each level indents half a unit more than the one before: level 0 gets 0.5 and level 8
        // gets 4.5, both with a hanging first line of -0.25.
        double indentIncrement = lineSpacing * 0.5;
        nextLevel.setIndent(indentIncrement);
        nextLevel.setAlignment(Alignment._na_left);
        nextLevel.setFirstLineIndent(-0.25);
        // Level 0 keeps whatever start value ParagraphProperties2 begins with; levels 1 to 8 set
        // it to 1.
        if(i > 0) {
          nextLevel.setStartValue(1);
        }
        CharacterProps symbolStyle = new CharacterProps(nextLevel);
        // Fonts and symbol strings rotate with the level modulo 3. Levels 0, 3 and 6 share the
        // first pair, levels 1, 4 and 7 the second, and levels 2, 5 and 8 the third.
        switch(i % 3) {
          case 0: {
            symbolStyle.setFont(lastSymbolFont);
            nextLevel.setLevelText(lastSymbols);
            break;
          }
          case 1: {
            symbolStyle.setFont(normalFont);
            nextLevel.setLevelText(normalSymbols);
            break;
          }
          case 2: {
            symbolStyle.setFont(ornamentFont);
            nextLevel.setLevelText(ornamentSymbols);
            break;
          }
        }
        // ...override default bullet formatting...
        nextLevel.setCharStyle(symbolStyle);
        // Each iteration releases its own symbolStyle and nextLevel references once they have been
        // passed to setCharStyle and setLevel.
        if(symbolStyle != null) {
          symbolStyle.release(); symbolStyle = null;
        }
        protorun.setLevel(i, nextLevel);
        if(nextLevel != null) {
          nextLevel.release(); nextLevel = null;
        }
      }
      bulletDefinition = protorun;
    }
    // Callers receive the result of duplicate() on the cached definition rather than the field
    // itself.
    TextRun runElement = (ListLevels) ((bulletDefinition == null) ? null : bulletDefinition.duplicate());
    return runElement;
  }

  /**
   * Make bullet and number definition the defaults in the ListHost.
   * @param listHost
   */
  public static void applyDefaults(DocumentEditor2 listHost) {
    // ...the bullets are rotated in 3 styles, cycling every 3 levels : 
    TextRun bullets = ListNumbering.getBulletDefinition();
    // Bullets are installed before numbers, and each locally held run is released right after its
    // setter call.
    listHost.setBulletStyle(bullets);
    if(bullets != null) {
      bullets.release(); bullets = null;
    }
    // ...the numbers are rotated in 3 styles, cycling every 3 levels : 
    TextRun numbers = ListNumbering.getNumberDefinition();
    listHost.setNumberStyle(numbers);
    if(numbers != null) {
      numbers.release(); numbers = null;
    }
  }

  /**
   * Return a list level definition with pre-defined set of numbering with 9 levels of indentation.
   * @return A list level definition with pre-defined set of numbering with 9 levels of indentation.
   */
  public static TextRun getNumberDefinition() {
    // Uses the same build-once caching as getBulletDefinition, with numberDefinition as the cache.
    if(numberDefinition == null) {
      ListLevels protorun = null;
      protorun = new ListLevels(false, true);
      int levelCount = 9;
      for(int i = 0; i < levelCount; ++i) {
        ParagraphProperties2 nextLevel = new ParagraphProperties2();
        int lineSpacing = i + 1;
        double indentIncrement = lineSpacing * 0.5;
        // Indents match the bullet levels at 0.5 per level, but here every level, including level
        // 0, starts at 1.
        nextLevel.setIndent(indentIncrement);
        nextLevel.setStartValue(1);
        MutableString levelText = ArchiveCodec.sliceValue(new MutableString(""), lineSpacing);
        nextLevel.setLevelText(levelText);
        // The level text is released locally as soon as setLevelText has received it.
        if(levelText != null) {
          levelText.release(); levelText = null;
        }
        // Formats rotate through decimal, lower letter and lower roman by level modulo 3. The
        // roman levels are right-aligned with a shallower -0.125 hanging indent, so level 5 is
        // lower roman, right-aligned and indented 3.0.
        switch(i % 3) {
          case 0: {
            nextLevel.setNumberFormat(NumberFormat2._dlt_decimal);
            nextLevel.setAlignment(Alignment._na_left);
            nextLevel.setFirstLineIndent(-0.25);
            break;
          }
          case 1: {
            nextLevel.setNumberFormat(NumberFormat2._dlt_lowerLetter);
            nextLevel.setAlignment(Alignment._na_left);
            nextLevel.setFirstLineIndent(-0.25);
            break;
          }
          case 2: {
            nextLevel.setNumberFormat(NumberFormat2._dlt_lowerRoman);
            nextLevel.setAlignment(Alignment._na_right);
            nextLevel.setFirstLineIndent(-0.125);
            break;
          }
        }
        protorun.setLevel(i, nextLevel);
        if(nextLevel != null) {
          nextLevel.release(); nextLevel = null;
        }
      }
      numberDefinition = protorun;
    }
    // As with bullets, callers get a duplicate rather than the cached numberDefinition itself.
    TextRun runElement = (ListLevels) ((numberDefinition == null) ? null : numberDefinition.duplicate());
    return runElement;
  }
}
