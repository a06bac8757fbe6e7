/*
 * Models an algorithm element: the rev and type attributes are kept as strings, one dgm:extLst
 * child as an ExtensionList, and each dgm:param child as a Parameter appended to params in
 * document order. The static parse calls parse(ti) on the new handler rather than parseAttributes
 * alone. release disposes each owned value and releases the parameter items before their list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class AlgorithmDef extends ElementHandler {
  public MutableString revision = null;
  public MutableString type = null;
  public ExtensionList extensions = null;
  public Parameter param = null;
  public NodeList params = null;

  public AlgorithmDef(Element e) {
    super(e);
    revision = null;
    type = null;
    extensions = null;
    // params starts from ArchiveCodec.getDefaultState so items can be appended at once; the other
    // fields stay null until their attribute or child appears.
    params = ArchiveCodec.getDefaultState();
  }

  public static AlgorithmDef parse(Element e, StyleHolder ti) {
    AlgorithmDef value = new AlgorithmDef(e);

    value.parse(ti);

    return value;
  }

  @Override
  public boolean parseAttribute(TextValue av, StyleHolder ti) {
    boolean supported = true;

    // A repeated rev or type attribute overwrites its field, so the last value wins; unknown names
    // go to the superclass and give false if it declines.
    if (av.hasName("rev")) {
      revision = av.getValue(true);
    }
    else if (av.hasName("type")) {
      type = av.getValue(true);
    }
    else if (!super.parseAttribute(av, ti)) {
      supported = false;
    }

    return supported;
  }

  @Override
  public boolean parseChildElement(Element e, StyleHolder ti) {
    boolean supported = true;

    // A second dgm:extLst replaces the first in extensions, while every dgm:param child is added
    // to the list.
    if (((PathPattern)e).equalsName("dgm:extLst")) {
      extensions = ExtensionList.parse(e, ti);
    }
    else if (((PathPattern)e).equalsName("dgm:param")) {
      Parameter item = Parameter.parse(e, ti);
      ArchiveCodec.appendItem(params, item, false);
    }
    else if (!super.parseChildElement(e, ti)) {
      supported = false;
    }

    return supported;
  }

  @Override
  public void release() {
    if (revision != null) {
      if (revision != null) {
        revision.dispose();
        revision = null;
      }
    }

    if (type != null) {
      if (type != null) {
        type.dispose();
        type = null;
      }
    }

    if (extensions != null) {
      if (extensions != null) {
        extensions.dispose();
        extensions = null;
      }
    }

    ArchiveCodec.releaseChildren(params);

    if (params != null) {
      if (params != null) {
        params.dispose();
        params = null;
      }
    }
  }
}
