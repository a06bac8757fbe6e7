/*
 * Collects the "c:f" elements under the sheet's standaloneAttrs element as InputCell rules,
 * building the list on the first getRules call. applyRules passes its arguments to each rule's
 * refresh and removes the rules for which refresh returns false. The object retains properties and
 * disposes it, the sheet and the rules on release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ConditionalFormatRules extends BaseValue {

  public XmlDeclaration sheet;

  public MutableString properties;

  public Element rulesElement;

  public NodeList rules;

  @Override
  public void release() {
    if (sheet != null) {
      sheet.dispose();
      sheet = null;
    }

    if (properties != null) {
      properties.dispose();
      properties = null;
    }

    ArchiveCodec.releaseChildren(rules);

    if (rules != null) {
      rules.dispose();
      rules = null;
    }
  }

  public ConditionalFormatRules(final XmlDeclaration sheet, final MutableString properties) {
    this.sheet = null;
    this.properties = null;
    this.rulesElement = null;
    this.rules = null;
    this.sheet = sheet;
    // Retained here and disposed in release; a null argument stays null.
    this.properties = (MutableString) (properties == null ? null : properties.retain());
    this.rulesElement = sheet.standaloneAttrs;
    this.rules = null;
  }

  public ArrayValue getRules() {
    if (rules == null) {
      rules = ArchiveCodec.getDefaultState();
      loadRules(rulesElement);
    }
    return rules;
  }

  public void applyRules(
    final int loc,
    final int last_loc,
    final int insertRow,
    final int insertCount,
    final int minRow,
    final int minInclusive,
    final boolean insert,
    final MutableString returnValue) {
    // Makes sure the list exists before it is counted, even if getRules was never called.
    getRules();
    final int i1 = ArchiveCodec.countItems((ArrayValue) rules);
    // Walking from the end keeps removeAt from shifting rules that have not been visited yet.
    for (int i = i1 - 1; i >= 0; --i) {
      final InputCell r = (InputCell) ArchiveCodec.itemAt((ArrayValue) rules, i);
      if (!r.refresh(
        loc,
        last_loc,
        insertRow,
        insertCount,
        minRow,
        minInclusive,
        insert,
        returnValue)) {
        ArchiveCodec.removeAt(rules, i, true);
      }
    }
  }

  // Walks the element tree and collects every "c:f" element as a rule.
  public void loadRules(final Element node) {
    // The walk stops at a matching element, so a "c:f" nested inside another "c:f" is not
    // collected. Other elements are searched depth-first in child order.
    if (((PathPattern) node).equalsName("c:f")) {
      final InputCell r = new InputCell(node);
      ArchiveCodec.appendItem(rules, r, false);
    } else {
      final NodeList elems = node.getChildren();
      for (int i1 = ArchiveCodec.countItems((ArrayValue) elems), i = 0; i < i1; i++) {
        loadRules((Element) ArchiveCodec.itemAt2(elems, i));
      }
    }
  }
}
