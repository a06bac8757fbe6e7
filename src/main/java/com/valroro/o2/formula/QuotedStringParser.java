/*
 * Scans the text of a quoted formula string and records its span in rootToken.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.FormulaNode;
import com.valroro.datetime.InputReader;
import com.valroro.text.MutableString;

class QuotedStringParser extends FormulaNode {
  public QuotedStringParser(final MutableString node) {
    super(node);
  }

  @Override
  public boolean matchesCell(final FormulaExpression tree) {
    final InputReader input = tree.sheetRef;
    int end = input.getPosition();
    char c = input.readChar();
    final int begin = end;
    while (c != 0) {
      // A doubled quote stays in the text; a single quote ends it, so ab""c" gives the span ab""c.
      if (c == '"') {
        if (input.readChar() != '"')
          break;
      }
      end = input.getPosition();
      c = input.readChar();
    }

    // Moves back to end, which leaves the closing quote or the zero char unread.
    input.setPosition(end);
    tree.rootToken.start = begin;
    tree.rootToken.end = end;
    return true;
  }
}
