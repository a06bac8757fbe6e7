/*
 * Holds the alignment settings of one cell style as public fields that callers read and write
 * directly, tied to the style element passed in. The release hook has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.Element;

class CellAlignment extends BaseValue {

  @Override
  public void onRelease() {
  }

  public Element style = null;
  public int horizontal = 0;
  public boolean wrapped = false;
  public int vertical = 0;
  public int rotation = 0;
  public boolean shrinkToFit = false;
  public int indentLevel = 0;
  public int relativeIndent = 0;
  public boolean justifyLastLine = false;
  public int textRotation = 0;
  public int scale = 2;
  public boolean extra = false;

  /**
   * Every field except style gets the same default as its initializer, so a new instance differs
   * from another only in its style element; scale starts at 2 and every other number at 0.
   */
  public CellAlignment(Element style) {
    this.style = style;
    this.horizontal = 0;
    this.wrapped = false;
    this.vertical = 0;
    this.rotation = 0;
    this.shrinkToFit = false;
    this.indentLevel = 0;
    this.relativeIndent = 0;
    this.justifyLastLine = false;
    this.textRotation = 0;
    this.scale = 2;
    this.extra = false;
  }
}
