/*
 * Holds a text or value rule; applyRule extracts what TextEvaluator needs from the first stored
 * formula value. That is the quoted text for begins and ends rules, the SEARCH argument for
 * contains rules, and otherwise one or two numeric thresholds plus an optional quoted string.
 * Values stay until the next applyRule call or release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class TextRule extends BaseRule {
    protected TextFormula textFormula = null;
    protected double threshold = 0.0;
    protected double secondThreshold = 0.0;
    protected MutableString searchText = new MutableString("");
    /**
     * Starts true and is cleared only by applyRule for a quoted value, which switches
     * TextEvaluator's equal and not-equal tests from numbers to text.
     */
    protected boolean caseSensitive = true;

    public TextRule() {

    }

    public TextFormula getTextFormula() {
        return textFormula;
    }

    public void setThreshold(double paramThr) {
        threshold = paramThr;
    }

    /**
     * Disposes the previous search text before storing the new one; callers in applyRule dispose
     * the value they pass right after this call.
     */
    public void setSearchText(MutableString paramVal) {
        if (searchText != null) {
            searchText.dispose();
            searchText = null;
        }

        searchText = ArchiveCodec.copyOrDefault(paramVal, true, Constants.TriState._invalid_bool);
    }

    @Override
    public void applyRule(SheetModel sheet, int rangeLeft, int rangeRight, boolean above) {
        NodeList valueList = getTextFormula().getValues();
        MutableString firstValue = (MutableString)ArchiveCodec.itemAt((ArrayValue) valueList, 0);
        // An empty first value leaves search text and thresholds unchanged. The branches follow
        // the render type, while TextEvaluator branches on the operator.
        if (ArchiveCodec.lengthOf2(firstValue) > 0) {
            if (getRenderType() == ValueTypes.RuleFormatType._cfrt_beginswith || getRenderType() == ValueTypes.RuleFormatType._cfrt_endswith) {
                MutableString searchValue = (MutableString)ArchiveCodec.itemAt((ArrayValue) valueList, 0);
                if (ArchiveCodec.lengthOf2(searchValue) > 0) {
                    // The text must follow the last =" and end with a closing quote. For example,
                    // X="abc" (length 7, match at 1) gives start 3 and length 7 - 1 - 3 = 3, so
                    // abc.
                    int searchIndex = ArchiveCodec.lastIndexOfText(searchValue, "=\"");
                    if (searchIndex != -1) {
                        if (ArchiveCodec.charAt2(searchValue, ArchiveCodec.lengthOf(searchValue) - 1) == '"') {
                            MutableString newValue = ArchiveCodec.substring(searchValue, searchIndex + 2, ArchiveCodec.lengthOf(searchValue) - searchIndex - 3);
                            setSearchText(newValue);
                            if (newValue != null) {
                                newValue.dispose();
                            }
                        }
                    }
                }
            } else if (getRenderType() == ValueTypes.RuleFormatType._cfrt_containstext || getRenderType() == ValueTypes.RuleFormatType._cfrt_notcontainstext) {
                int searchStartIndex = ArchiveCodec.indexOfText(firstValue, "SEARCH(\"");
                // The end is the first ", in the value. For example, SEARCH("abc",A1) has start 0
                // and end 11, giving start 8 and length 11 - 0 - 8 = 3, so abc.
                int searchEndIndex = ArchiveCodec.indexOfText(firstValue, "\",");
                if (searchStartIndex != -1 && searchEndIndex != -1) {
                    MutableString newValue = ArchiveCodec.substring(firstValue, searchStartIndex + 8, searchEndIndex - searchStartIndex - 8);
                    setSearchText(newValue);
                    if (newValue != null) {
                        newValue.dispose();
                    }
                }
            } else {
                // In this branch the first value is parsed as the first threshold. If it is
                // wrapped in quotes, the inner text becomes the search text, e.g. "abc" of length
                // 5 gives a substring from 1 with length 3.
                setThreshold(firstValue.toDouble());
                if (ArchiveCodec.charAt2(firstValue, 0) == '"' && ArchiveCodec.charAt2(firstValue, ArchiveCodec.lengthOf(firstValue) - 1) == '"') {
                    MutableString newValue = ArchiveCodec.substring(firstValue, 1, ArchiveCodec.lengthOf(firstValue) - 2);
                    setSearchText(newValue);
                    if (newValue != null) {
                        newValue.dispose();
                    }
                    setCaseSensitive(false);
                }

                // The second value, when present, becomes the upper threshold used by between and
                // not-between.
                MutableString secondValue = (MutableString)ArchiveCodec.itemAt((ArrayValue) valueList, 1);
                if (secondValue != null) {
                    setSecondThreshold(secondValue.toDouble());
                }
            }
        }
    }

    public void setTextFormula(TextFormula paramRule) {
        textFormula = paramRule;
    }

    public void setCaseSensitive(boolean paramCaseSens) {
        caseSensitive = paramCaseSens;
    }

    public void clearTextFormula() {
        textFormula = null;
    }

    public void setSecondThreshold(double paramSecThr) {
        secondThreshold = paramSecThr;
    }

    public double getThreshold() {
        return threshold;
    }

    @Override
    public FormulaBundle getFormulaBundle() {
        return getTextFormula().getBundle();
    }

    @Override
    public CfRuleEvaluator createEvaluator() {
        evaluator = new TextEvaluator(this);
        return evaluator;
    }

    public double getSecondThreshold() {
        return secondThreshold;
    }

    public MutableString getSearchText() {
        return searchText;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    @Override
    public void release() {
        clearTextFormula();
        if (searchText != null) {
            searchText.dispose();
            searchText = null;
        }
    }
}
