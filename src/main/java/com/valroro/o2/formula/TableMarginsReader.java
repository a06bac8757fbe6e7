package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * The default cell margins of a table (w:tblCellMar). Each side is a width element (w:top, w:right,
 * w:bottom, w:left; w:start and w:end stand for left and right when those are absent) and is read
 * on request. A missing side gives null.
 */
class TableMarginsReader extends BidiProperty {

  public Element element;

  public TableMarginsReader(Element element) {
    this.element = element;
  }

  /** The top margin. */
  public PreferredWidth getHeaderMargin() { return side("top", null); }

  public PreferredWidth getRightMargin() { return side("right", "end"); }

  public PreferredWidth getBottomMargin() { return side("bottom", null); }

  public PreferredWidth getLeftMargin() { return side("left", "start"); }

  /**
   * The caller owns the returned width.
   */
  private PreferredWidth side(String name, String alternative) {
    PreferredWidth result = null;
    if (this.element != null) {
      MutableString prefix = this.element.getPrefix();
      Element child = this.element.getChild(prefix, name, 0);
      if (child == null && alternative != null)
        child = this.element.getChild(prefix, alternative, 0);
      if (child != null) {
        result = new PreferredWidth();
        result.element = child;
      }
      if (prefix != null)
        prefix.free();
    }
    return result;
  }
}
