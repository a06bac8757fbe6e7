/*
 * Holds sample data for a diagram: the useDef attribute as a string and one data model child. The
 * static parse runs parseAttributes with ti, and release disposes both fields when they are set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class SampleData extends ElementHandler {
  public MutableString useDef = null;
  public DataModel dataModel = null;

  public SampleData(Element e) {
    super(e);
    useDef = null;
    dataModel = null;
  }

  public static SampleData parse(Element e, StyleHolder ti) {
    SampleData value = new SampleData(e);

    value.parseAttributes(ti);

    return value;
  }

  @Override
  public boolean parseAttribute(TextValue av, StyleHolder ti) {
    boolean supported = true;

    // useDef is stored as a string; other names go to the superclass, and false means it declined
    // them too.
    if (av.hasName("useDef")) {
      useDef = av.getValue(true);
    }
    else if (!super.parseAttribute(av, ti)) {
      supported = false;
    }

    return supported;
  }

  @Override
  public boolean parseChildElement(Element e, StyleHolder ti) {
    boolean supported = true;

    if (((PathPattern)e).equalsName("dgm:dataModel")) {
      // The data model is parsed with null as its first argument; a second dgm:dataModel child
      // replaces the first.
      dataModel = DataModel.parse(null, e, ti);
    }
    else if (!super.parseChildElement(e, ti)) {
      supported = false;
    }

    return supported;
  }

  @Override
  public void release() {
    if (useDef != null) {
      if (useDef != null) {
        useDef.dispose();
        useDef = null;
      }
    }

    if (dataModel != null) {
      if (dataModel != null) {
        dataModel.dispose();
        dataModel = null;
      }
    }
  }
}
