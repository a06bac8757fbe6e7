/*
 * Holds a choose element: a name attribute, an ordered list of dgm:if branches parsed as Rule
 * objects, and at most one dgm:else branch parsed as a LayoutNode. The static parse runs
 * parseAttributes with ti. release disposes the name, the else branch and the if items before
 * their list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class LayoutNodeChoice extends ElementHandler {
  public MutableString name = null;
  public LayoutNode elseBranch = null;
  public NodeList ifBranches = null;

  public LayoutNodeChoice(Element e) {
    super(e);
    name = null;
    elseBranch = null;
    // Only ifBranches starts as a list, ready for appendItem; name and elseBranch stay null until
    // they are seen.
    ifBranches = ArchiveCodec.getDefaultState();
  }

  public static LayoutNodeChoice parse(Element e, StyleHolder ti) {
    LayoutNodeChoice value = new LayoutNodeChoice(e);

    value.parseAttributes(ti);

    return value;
  }

  @Override
  public boolean parseAttribute(TextValue av, StyleHolder ti) {
    boolean supported = true;

    // A repeated name attribute keeps the last value.
    if (av.hasName("name")) {
      name = av.getValue(true);
    }
    else if (!super.parseAttribute(av, ti)) {
      supported = false;
    }

    return supported;
  }

  @Override
  public boolean parseChildElement(Element e, StyleHolder ti) {
    boolean supported = true;

    // A second dgm:else replaces the first, while each dgm:if is appended, so the branch order
    // matches the document.
    if (((PathPattern)e).equalsName("dgm:else")) {
      elseBranch = LayoutNode.parse(e, ti);
    }
    else if (((PathPattern)e).equalsName("dgm:if")) {
      Rule item = Rule.parse(e, ti);
      ArchiveCodec.appendItem(ifBranches, item, false);
    }
    else if (!super.parseChildElement(e, ti)) {
      supported = false;
    }

    return supported;
  }

  @Override
  public void release() {
    if (name != null) {
      if (name != null) {
        name.dispose();
        name = null;
      }
    }

    if (elseBranch != null) {
      if (elseBranch != null) {
        elseBranch.dispose();
        elseBranch = null;
      }
    }

    ArchiveCodec.releaseChildren(ifBranches);

    if (ifBranches != null) {
      if (ifBranches != null) {
        ifBranches.dispose();
        ifBranches = null;
      }
    }
  }
}
