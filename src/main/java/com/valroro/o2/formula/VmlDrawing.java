package com.valroro.o2.formula;

import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.MutableString;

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
  /** The theme's major (heading) font: the latin typeface of the major font scheme. */
  public MutableString getMajorFont() {
    return getMajorFace();
  }
  /** The theme's minor (body) font. */
  public MutableString getMinorFont() {
    return getMinorFace();
  }
}
