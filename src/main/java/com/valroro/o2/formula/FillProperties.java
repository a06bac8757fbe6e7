/*
 * Records which fill and effect children an element has, with one field per child name. parse
 * walks the element's children by index itself, without going through the handler's attribute or
 * child callbacks. Each recognised name stores an object built from that child, and release
 * disposes whichever fields were set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class FillProperties extends ElementHandler {
  /**
   * Each field stays null unless a child with the matching dgm: name was seen.
   */
  public SeriesParser blipFill = null;
  public SeriesParser effectDag = null;
  public SeriesParser effectLst = null;
  public SeriesParser gradFill = null;
  public SeriesParser grpFill = null;
  public SeriesParser noFill = null;
  public SeriesParser pattFill = null;
  public EmptySoftEdge solidFill = null;

  public FillProperties(Element e) {
    super(e);
    blipFill = null;
    effectDag = null;
    effectLst = null;
    gradFill = null;
    grpFill = null;
    noFill = null;
    pattFill = null;
    solidFill = null;
  }

  public static FillProperties parse(Element e, StyleHolder ti) {
    FillProperties value = new FillProperties(e);

    // Children are counted once up front and read by position with itemAt2; attributes of e itself
    // are not read here.
    NodeList childs = e.getChildren();
    int childCount = ArchiveCodec.countItems((ArrayValue)childs);
    int i = 0;
    for (; i < childCount; i++) {
      Element e2 = (Element)ArchiveCodec.itemAt2(childs, i);

      // Names are compared in order and the first match wins; a child with none of these names,
      // such as dgm:extLst, is skipped without error. If a name repeats, the later child replaces
      // the earlier one in its field. For example, the children gradFill, extLst, gradFill leave
      // gradFill set from the third child and every other field null.
      if (((PathPattern)e2).equalsName("dgm:blipFill")) {
          value.blipFill = new SeriesParser(e2);
      }
      else if (((PathPattern)e2).equalsName("dgm:effectDag")) {
          value.effectDag = new SeriesParser(e2);
      }
      else if (((PathPattern)e2).equalsName("dgm:effectLst")) {
          value.effectLst = new SeriesParser(e2);
      }
      else if (((PathPattern)e2).equalsName("dgm:gradFill")) {
          value.gradFill = new SeriesParser(e2);
      }
      else if (((PathPattern)e2).equalsName("dgm:grpFill")) {
          value.grpFill = new SeriesParser(e2);
      }
      else if (((PathPattern)e2).equalsName("dgm:noFill")) {
          value.noFill = new SeriesParser(e2);
      }
      else if (((PathPattern)e2).equalsName("dgm:pattFill")) {
          value.pattFill = new SeriesParser(e2);
      }
      else if (((PathPattern)e2).equalsName("dgm:solidFill")) {
          // solidFill is the only child built through EmptySoftEdge.create with ti; the others wrap the raw
          // element in a SeriesParser.
          value.solidFill = EmptySoftEdge.create(e2, ti);
      }
    }

    return value;
  }

  @Override
  public void release() {
    // Each field is checked on its own, since any subset of them may be null.
    if (blipFill != null) {
      if (blipFill != null) {
        blipFill.dispose();
        blipFill = null;
      }
    }

    if (effectDag != null) {
      if (effectDag != null) {
        effectDag.dispose();
        effectDag = null;
      }
    }

    if (effectLst != null) {
      if (effectLst != null) {
        effectLst.dispose();
        effectLst = null;
      }
    }

    if (gradFill != null) {
      if (gradFill != null) {
        gradFill.dispose();
        gradFill = null;
      }
    }

    if (grpFill != null) {
      if (grpFill != null) {
        grpFill.dispose();
        grpFill = null;
      }
    }

    if (noFill != null) {
      if (noFill != null) {
        noFill.dispose();
        noFill = null;
      }
    }

    if (pattFill != null) {
      if (pattFill != null) {
        pattFill.dispose();
        pattFill = null;
      }
    }

    if (solidFill != null) {
      if (solidFill != null) {
        solidFill.dispose();
        solidFill = null;
      }
    }
  }
}
