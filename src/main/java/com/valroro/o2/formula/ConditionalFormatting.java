/*
 * Wraps one conditional-formatting element and builds its parts lazily: the sqref text, a
 * FormulaText parsed from it, the formulas of expression rules, the value objects of color-scale,
 * data-bar and icon-set rules, and every cfRule child as a CondFormatRule. Each part is read from
 * the element's children on first request and then cached. load fills allRules, pivot and extList
 * together in one pass. The two apply methods run removeMatching with the given row and column
 * bounds and deltas over the expression or scale formulas, and write back only the ones it reports
 * as modified.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ConditionalFormatting extends BaseValue {

  public Element element;

  public boolean loaded;

  public boolean pivot;

  public MutableString sqref;

  public FormulaText ruleSet;

  public NodeList expressionRules;

  public NodeList scaleRules;

  public NodeList allRules;

  public ExtensionList2 extList;

  @Override
  public void release() {
    if (sqref != null) {
      sqref.dispose();
      sqref = null;
    }
    if (ruleSet != null) {
      ruleSet.dispose();
      ruleSet = null;
    }
    ArchiveCodec.releaseChildren(expressionRules);
    if (expressionRules != null) {
      expressionRules.dispose();
      expressionRules = null;
    }
    ArchiveCodec.releaseChildren(scaleRules);
    if (scaleRules != null) {
      scaleRules.dispose();
      scaleRules = null;
    }
    ArchiveCodec.releaseChildren(allRules);
    if (allRules != null) {
      allRules.dispose();
      allRules = null;
    }
    if (extList != null) {
      extList.dispose();
      extList = null;
    }
  }

  public ConditionalFormatting(final Element node) {
    this.element = null;
    this.loaded = false;
    this.pivot = false;
    this.sqref = null;
    this.ruleSet = null;
    this.expressionRules = null;
    this.scaleRules = null;
    this.allRules = null;
    this.extList = null;
    this.loaded = false;
    this.pivot = false;
    this.sqref = null;
    this.element = node;
    this.ruleSet = null;
    this.expressionRules = null;
    this.scaleRules = null;
    // allRules is created here because load appends to it; the other lists stay null until their
    // getters build them.
    this.allRules = ArchiveCodec.getDefaultState();
    this.extList = null;
  }

  public MutableString getSqref() {
    if (sqref == null) {
      // Read on the first call and cached; until setSqref is called, this stays the attribute
      // value at that time.
      sqref = element.getAttributeValue("sqref");
    }
    return sqref;
  }

  public void setPriorityAll(final int value) {
    // getAllRules is called on each pass but loads the element only once, so every cfRule gets the
    // same value.
    for (int i = 0, _len = ArchiveCodec.countItems(getAllRules()); i < _len; i++) {
      final CondFormatRule r = (CondFormatRule) ArchiveCodec.itemAt2(getAllRules(), i);
      r.setRuleIndex(value);
    }
  }

  public void applyExpressionRules(
    final int firstRow,
    final int lastRow,
    final int firstCol,
    final int lastCol,
    final int deltaRow,
    final int deltaCol,
    final MutableString options) {
    getExpressionRules();
    for (int i = 0, _len = ArchiveCodec.countItems((ArrayValue) expressionRules); i < _len; i++) {
      final FormulaRule fr = (FormulaRule) ArchiveCodec.itemAt2(expressionRules, i);
      FormulaText s = fr.getParsedFormula();
      final boolean modified = s.removeMatching(
        firstRow,
        lastRow,
        firstCol,
        lastCol,
        deltaRow,
        deltaCol,
        true,
        options);
      // Only formulas that removeMatching changed are written back, using the FormulaText's source
      // text.
      if (modified) {
        fr.setFormulaText(s.getSource());
      }
    }
  }

  public void setSqref(final MutableString sqref) {
    if (this.sqref != null) {
      this.sqref.dispose();
      this.sqref = null;
    }
    // The old sqref is disposed and the new one retained before both the field and the attribute
    // are set to it.
    this.sqref = (MutableString) (sqref != null ? sqref.retain() : null);
    element.setAttribute("sqref", this.sqref);
  }

  public void applyScaleRules(
    final int firstRow,
    final int lastRow,
    final int firstCol,
    final int lastCol,
    final int deltaRow,
    final int deltaCol,
    final MutableString options) {
    getScaleRules();
    for (int i = 0, _len = ArchiveCodec.countItems((ArrayValue) scaleRules); i < _len; i++) {
      final ConditionalFormatValue cv =
        (ConditionalFormatValue) ArchiveCodec.itemAt2(scaleRules, i);
      FormulaText s = cv.getValueHolder();
      final boolean modified = s.removeMatching(
        firstRow,
        lastRow,
        firstCol,
        lastCol,
        deltaRow,
        deltaCol,
        true,
        options);
      if (modified) {
        // Scale values are written back through setValue, in the same way as the expression case.
        cv.setValue(s.getSource());
      }
    }
  }

  public boolean isPivot() {
    load();
    return pivot;
  }

  public Element getElement() {
    return element;
  }

  public FormulaText getRuleSet() {
    // Ensures sqref is read before the FormulaText is built from it.
    getSqref();
    if (ruleSet == null) {
      // Built once and cached; a later setSqref leaves this cached set unchanged.
      ruleSet = new FormulaText(sqref, true);
    }
    return ruleSet;
  }

  public ArrayValue getExpressionRules() {
    if (expressionRules == null) {
      expressionRules = ArchiveCodec.getDefaultState();
      final NodeList elems = element.getChildren();
      for (int c = ArchiveCodec.countItems((ArrayValue) elems), i = 0; i < c; i++) {
        final Element e = (Element) ArchiveCodec.itemAt2(elems, i);
        if (((PathPattern) e).equalsName("cfRule")) {
          final TextValue attr = e.findAttribute("type");
          // Only cfRule elements whose type attribute matches "expression" contribute. Each of
          // their children becomes a FormulaRule when fromNode returns one, and null results are
          // skipped.
          if (attr != null
            && attr.matches(new MutableString(
            "expression"))) {
            final NodeList caseList = e.getChildren();
            for (int _len = ArchiveCodec.countItems((ArrayValue) caseList), j = 0; j < _len; j++) {
              FormulaRule rule = FormulaRule.fromNode((Element) ArchiveCodec
                .itemAt2(caseList, j));
              if (rule != null) {
                ArchiveCodec.appendItem(expressionRules, rule, false);

              }
            }
          }
        }
      }
    }
    return expressionRules;
  }

  public ArrayValue getScaleRules() {
    if (scaleRules == null) {
      scaleRules = ArchiveCodec.getDefaultState();
      final NodeList elems = element.getChildren();
      for (int i1 = ArchiveCodec.countItems((ArrayValue) elems), i = 0; i < i1; i++) {
        final Element e = (Element) ArchiveCodec.itemAt2(elems, i);
        if (((PathPattern) e).equalsName("cfRule")) {
          final TextValue attr = e.findAttribute("type");
          if (attr != null) {
            final MutableString content = attr.getValue(false);
            if (ArchiveCodec.equalsText(content, "colorScale")
              || ArchiveCodec.equalsText(content, "dataBar")
              || ArchiveCodec.equalsText(content, "iconSet")) {
              // The rule's values sit under a child element named like the type. For example, a
              // type of "dataBar" reads the children of its "dataBar" child, and a missing child
              // adds nothing.
              final Element child = e.getChild(content, 0);
              if (child != null) {
                final NodeList caseList = child.getChildren();
                for (int _len = ArchiveCodec.countItems((ArrayValue) caseList), j = 0; j < _len; j++) {
                  final ConditionalFormatValue item = ConditionalFormatValue.fromElement((Element) ArchiveCodec
                    .itemAt2(caseList, j));
                  if (item != null) {
                    ArchiveCodec.appendItem(scaleRules, item, false);

                  }
                }
              }
            }
            // The type text is disposed whether or not it named one of the three kinds.
            if (content != null) {
              content.dispose();
            }
          }
        }
      }
    }
    return scaleRules;
  }

  public ArrayValue getAllRules() {
    load();
    return allRules;
  }

  public void load() {
    // The flag is set before reading, so repeated isPivot and getAllRules calls never append the
    // cfRule children a second time.
    if (!loaded) {
      loaded = true;
      pivot = AttributeUtil.readFlag(element, "pivot");
      final NodeList elems = element.getChildren();
      for (int i1 = ArchiveCodec.countItems((ArrayValue) elems), i = 0; i < i1; i++) {
        final Element e = (Element) ArchiveCodec.itemAt2(elems, i);
        if (((PathPattern) e).equalsName("cfRule")) {
          // Each CondFormatRule is given this object as well as its element.
          final CondFormatRule r = new CondFormatRule(e, this);
          ArchiveCodec.appendItem(allRules, r, false);

        } else if (((PathPattern) e).equalsName("extLst")) {
          // If more than one extLst child exists, the last one read is kept.
          extList = new ExtensionList2(e);
        }
      }
    }
  }
}
