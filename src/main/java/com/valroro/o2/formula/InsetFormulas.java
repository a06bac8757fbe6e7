/*
 * Holds up to four inset formulas (left, top, right, bottom), taken from an element's l, t, r and
 * b attributes, and evaluates each one on demand with ConstraintSolver.evaluateOperand, passing
 * the owning FormulaDef along. An absent attribute leaves its formula null, and the matching
 * compute method then returns 0.0. releaseMembers releases the four strings.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class InsetFormulas extends BaseValue {
  public FormulaDef owner = null;
  /**
   * Set only by loadFrom, and it stays true after releaseMembers.
   */
  public boolean defined = false;
  public MutableString leftFormula = null;
  public MutableString topFormula = null;
  public MutableString rightFormula = null;
  public MutableString bottomFormula = null;

  public InsetFormulas(final FormulaDef owner) {
    this.owner = owner;
    this.defined = false;
    this.leftFormula = null;
    this.topFormula = null;
    this.rightFormula = null;
    this.bottomFormula = null;
  }

  /**
   * The owner parameter hides the field. Both are passed on: this.owner as the FormulaDef and
   * the parameter as the ArrayValue.
   */
  public double computeLeft(final ArrayValue owner, final NumericSeries series) {
    // A missing left formula yields 0.0 instead of an error; the other three compute methods
    // behave the same way.
    return this.leftFormula != null ? ConstraintSolver.evaluateOperand(this.leftFormula, this.owner, owner, series) : 0.0;
  }

  public boolean isDefined() {
    return this.defined;
  }

  public double computeTop(final ArrayValue owner, final NumericSeries series) {
    return this.topFormula != null ? ConstraintSolver.evaluateOperand(this.topFormula, this.owner, owner, series) : 0.0;
  }

  public double computeRight(final ArrayValue owner, final NumericSeries series) {
    return this.rightFormula != null ? ConstraintSolver.evaluateOperand(this.rightFormula, this.owner, owner, series) : 0.0;
  }

  public double computeBottom(final ArrayValue owner, final NumericSeries series) {
    return this.bottomFormula != null ? ConstraintSolver.evaluateOperand(this.bottomFormula, this.owner, owner, series) : 0.0;
  }

  /**
   * A missing attribute keeps whatever formula is already stored, so two calls merge the two
   * elements, with the later element winning for each side it defines.
   */
  public void loadFrom(final Element node) {
    TextValue attr = node.findAttribute("l");
    if (attr != null) {
      this.leftFormula = attr.getValue(false);
    }
    attr = node.findAttribute("t");
    if (attr != null) {
      this.topFormula = attr.getValue(false);
    }
    attr = node.findAttribute("r");
    if (attr != null) {
      this.rightFormula = attr.getValue(false);
    }
    attr = node.findAttribute("b");
    if (attr != null) {
      this.bottomFormula = attr.getValue(false);
    }
    // This marks that loadFrom ran, not that a formula was found: an element with none of l, t, r
    // or b still sets it.
    this.defined = true;
  }

  @Override
  public void releaseMembers() {
    if (this.leftFormula != null) {
      this.leftFormula.release();
      this.leftFormula = null;
    }
    if (this.topFormula != null) {
      this.topFormula.release();
      this.topFormula = null;
    }
    if (this.rightFormula != null) {
      this.rightFormula.release();
      this.rightFormula = null;
    }
    if (this.bottomFormula != null) {
      this.bottomFormula.release();
      this.bottomFormula = null;
    }
  }
}
