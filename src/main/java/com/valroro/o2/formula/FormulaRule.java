package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.datetime.Element;

// Wraps a "formula" element, as found for example in a cfRule.
class FormulaRule extends BaseValue
{

    /// <param name="node">Must have element name "formula"</param>
    public FormulaRule(Element node) {formulaText = null; this.node = node; parsedFormula = null;}

    public Element node;
    public MutableString formulaText;

    // points to the parsed formula text.
    public FormulaText parsedFormula;

    public static FormulaRule fromNode(Element node)
    {
        // Returns null for any element not named "formula", so callers must check the result.
        return node.equalsName("formula") ? new FormulaRule(node) : null;
    }
    /**
     * Reads the element value once and caches it until setFormulaText or releaseEval replaces the
     * cache.
     */
    public MutableString getFormulaText()
    {
        if (formulaText==null)
            formulaText = node.getValue(true);
        return formulaText;
    }

    /**
     * Releases the old cached text, then stores a copy of value, so the caller still owns the
     * value it passed in. A null value is written to the element as null.
     */
    public void setFormulaText(MutableString value)
    {
        if (formulaText != null)
        {
            formulaText.release();
            formulaText = null;
        }
        formulaText = (value == null ? null : value.copy());
        if (parsedFormula != null)
        {
            parsedFormula.release();
            parsedFormula = null;
        }

        node.setValue(formulaText);
    }

    /**
     * getFormulaText runs first so the parse sees the loaded text. The parse is built once and
     * reused until setFormulaText or releaseEval discards it.
     */
    public FormulaText getParsedFormula()
    {
        getFormulaText();
        if (parsedFormula == null)
            parsedFormula = new FormulaText(formulaText, false);
        return parsedFormula;
    }

    @Override
    public void releaseEval()
    {
        if (formulaText != null)
        {
            formulaText.release();
            formulaText = null;
        }
        if (parsedFormula != null)
        {
            parsedFormula.release();
            parsedFormula = null;
        }
    }

}
