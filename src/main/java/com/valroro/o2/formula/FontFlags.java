package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The scan buffer a lexer's character state holds (CharScanState.buffer).
 */
class FontFlags extends BaseValue
{
}
