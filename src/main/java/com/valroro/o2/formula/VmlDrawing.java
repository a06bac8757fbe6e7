package com.valroro.o2.formula;

import com.valroro.datetime.XmlDeclaration;

/**
 * Holds nothing of its own, so dispose releases nothing.
 */
class VmlDrawing extends ThemeFonts {
  public VmlDrawing(XmlDeclaration src) {
    super(src);
  }
  @Override
  public void dispose() {
  }
}
