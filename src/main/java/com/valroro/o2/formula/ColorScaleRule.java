/*
 * Turns one element's children into two lazily built lists: cfvo children become
 * ConditionalFormatValue objects and color children become ColorSpec objects, each kept in child
 * order. Both lists are created empty in the constructor and are filled by parse the first time
 * either getter is called. release frees the items and then the lists.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class ColorScaleRule extends BaseValue {

  protected Element element;

  public boolean parsed;

  public NodeList cfvoList;

  public NodeList colorList;

  @Override
  public void release() {
    ArchiveCodec.releaseChildren(cfvoList);
    if (cfvoList != null) {
      cfvoList.dispose();
      cfvoList = null;
    }
    ArchiveCodec.releaseChildren(colorList);
    if (colorList != null) {
      colorList.dispose();
      colorList = null;
    }
  }

  /**
   * The list fields are created here, so the getters never return null before release.
   */
  public ColorScaleRule(final Element element) {
    this.element = null;
    this.parsed = false;
    this.cfvoList = null;
    this.colorList = null;
    this.element = element;
    this.parsed = false;
    cfvoList = ArchiveCodec.getDefaultState();
    colorList = ArchiveCodec.getDefaultState();
  }

  public Element getElement() {
    return element;
  }

  public ArrayValue getCfvoList() {
    parse();
    return cfvoList;
  }

  public ArrayValue getColorList() {
    parse();
    return colorList;
  }

  public void parse() {
    if (!parsed) {
      // The flag is set before the walk, so a second call never appends the same children again.
      // Children with any other name are skipped.
      parsed = true;
      final NodeList elems = getElement().getChildren();
      for (int c = ArchiveCodec.countItems((ArrayValue) elems), i = 0; i < c; i++) {
        final Element e = (Element) ArchiveCodec.itemAt2(elems, i);
        if (((PathPattern) e).equalsName("cfvo")) {
          final ConditionalFormatValue v = new ConditionalFormatValue(e);
          ArchiveCodec.appendItem(cfvoList, v, false);
        } else if (((PathPattern) e).equalsName("color")) {
          final ColorSpec s = new ColorSpec(e);
          ArchiveCodec.appendItem(colorList, s, false);
        }
      }
    }
  }
}
