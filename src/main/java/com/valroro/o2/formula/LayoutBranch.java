/*
 * Represents a layout node: its name attribute plus an ordered, mixed list of child definitions.
 * Every recognised child (algorithm, choose, constraint list, extension list, forEach, nested
 * layout node, presOf, rule list, shape) is parsed by its own type and appended to the same
 * children list. This keeps document order across the different kinds. Nested dgm:layoutNode
 * elements recurse through LayoutBranch.parse and form a tree.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class LayoutBranch extends ElementHandler {
  public MutableString name = null;
  public NodeList children = null;

  public LayoutBranch(Element e) {
    super(e);
    name = null;
    // children holds every child kind in one list, so a reader must check each item's type;
    // getDefaultState gives a list ready for appendItem.
    children = ArchiveCodec.getDefaultState();
  }

  public static LayoutBranch parse(Element e, StyleHolder ti) {
    LayoutBranch value = new LayoutBranch(e);

    value.parse(ti);

    return value;
  }

  @Override
  public boolean parseAttribute(TextValue av, StyleHolder ti) {
    boolean supported = true;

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

    if (((PathPattern)e).equalsName("dgm:alg")) {
      AlgorithmDef item = AlgorithmDef.parse(e, ti);
      ArchiveCodec.appendItem(children, item, false);
    }
    else if (((PathPattern)e).equalsName("dgm:choose")) {
      LayoutNodeChoice item = LayoutNodeChoice.parse(e, ti);
      ArchiveCodec.appendItem(children, item, false);
    }
    else if (((PathPattern)e).equalsName("dgm:constrLst")) {
      ConstraintList item = ConstraintList.parse(e, ti);
      ArchiveCodec.appendItem(children, item, false);
    }
    else if (((PathPattern)e).equalsName("dgm:extLst")) {
      ExtensionList item = ExtensionList.parse(e, ti);
      ArchiveCodec.appendItem(children, item, false);
    }
    else if (((PathPattern)e).equalsName("dgm:forEach")) {
      ForEach item = ForEach.parse(e, ti);
      ArchiveCodec.appendItem(children, item, false);
    }
    else if (((PathPattern)e).equalsName("dgm:layoutNode")) {
      // A nested layout node recurses here, so the depth of the tree follows the document's
      // nesting.
      LayoutBranch item = LayoutBranch.parse(e, ti);
      ArchiveCodec.appendItem(children, item, false);
    }
    else if (((PathPattern)e).equalsName("dgm:presOf")) {
      // dgm:presOf is parsed with ForEach.parse, the same as dgm:forEach, and lands in the list as
      // a ForEach.
      ForEach item = ForEach.parse(e, ti);
      ArchiveCodec.appendItem(children, item, false);
    }
    else if (((PathPattern)e).equalsName("dgm:ruleLst")) {
      DiagramRuleList item = DiagramRuleList.parse(e, ti);
      ArchiveCodec.appendItem(children, item, false);
    }
    else if (((PathPattern)e).equalsName("dgm:shape")) {
      DiagramShapeProperties item = DiagramShapeProperties.parse(e, ti);
      ArchiveCodec.appendItem(children, item, false);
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

    // Items are released before the list that holds them is disposed.
    ArchiveCodec.releaseChildren(children);

    if (children != null) {
      if (children != null) {
        children.dispose();
        children = null;
      }
    }
  }
}
