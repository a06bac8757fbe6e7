/*
 * Tests a single cell against a TextRule, using the operator of the rule's TextFormula plus the
 * search text and thresholds that TextRule.applyRule extracted earlier. Case-insensitive equal and
 * not-equal compare the cell's evaluated text, and the begins, ends and contains operators search
 * that text. Every other case compares a numeric cell against one or two thresholds. Empty or
 * missing cells, a rule without formula or search text, and a null evaluated value all give false.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class TextEvaluator extends RuleEvaluator {
    public TextEvaluator(TextRule parent) {
        super(parent);
    }

    @Override
    public boolean matches(SheetModel sheet, int row, int col) {
        boolean result = false;
        FormulaCell3 curCell = sheet.getCell2(row, col);
        EvalContext newContext = new EvalContext(sheet, row, col);
        ErrorState copyState = new ErrorState();

        if (curCell == null || curCell.getValueType() == ValueTypes.CellType._ct_empty) {
            result = false;
        } else {
            TextRule rule = (TextRule)getOwner();
            // getSearchText becomes null after TextRule.release, so a released rule never matches.
            if (rule != null && rule.getTextFormula() != null && rule.getSearchText() != null) {
                // Text equality is used only when the rule is not case-sensitive, which
                // TextRule.applyRule sets when the stored value is wrapped in double quotes. An
                // equal or not-equal rule with an unquoted value stays case-sensitive and falls
                // through to the numeric comparison below.
                if ((rule.getTextFormula().getOperator() == ValueTypes.RuleOperatorType._cfrot_equal || rule.getTextFormula().getOperator() == ValueTypes.RuleOperatorType._cfrot_notequal) && !rule.isCaseSensitive()) {
                    MutableString thisValue = curCell.evaluate(copyState);

                    if (thisValue != null) {
                        switch (rule.getTextFormula().getOperator()) {
                            case _cfrot_equal:
                                result = ArchiveCodec.isEqualValue(thisValue, rule.getSearchText());
                                break;
                            case _cfrot_notequal:
                                result = !ArchiveCodec.isEqualValue(thisValue, rule.getSearchText());
                                break;
                            default:
                                result = false;
                        }

                        if (thisValue != null) {
                            thisValue.dispose();
                        }
                    } else {
                        result = false;
                    }
                } else if (rule.getTextFormula().getOperator() == ValueTypes.RuleOperatorType._cfrot_beginswith || rule.getTextFormula().getOperator() == ValueTypes.RuleOperatorType._cfrot_endswith || rule.getTextFormula().getOperator() == ValueTypes.RuleOperatorType._cfrot_containstext || rule.getTextFormula().getOperator() == ValueTypes.RuleOperatorType._cfrot_notcontains) {

                    MutableString thisValue = curCell.evaluate(copyState);

                    if (thisValue != null) {
                        // Every operator in this branch works from the position of the last
                        // occurrence of the search text, or -1 when it is absent. Begins-with
                        // therefore needs that last occurrence to sit at index 0.
                        int indexOfSearch = ArchiveCodec.lastIndexOfString(thisValue, rule.getSearchText());
                        switch (rule.getTextFormula().getOperator()) {
                            case _cfrot_beginswith:
                                if (indexOfSearch == 0) {
                                    result = true;
                                }
                                break;
                            case _cfrot_endswith:
                                // Ends-with holds when the last occurrence starts exactly where
                                // the search text must begin to end the value. For example, value
                                // report.csv (length 10) and search .csv (length 4) give last
                                // index 6 = 10 - 4.
                                if (indexOfSearch != -1 && indexOfSearch == (ArchiveCodec.lengthOf(thisValue) - ArchiveCodec.lengthOf(rule.getSearchText()))) {
                                    result = true;
                                }
                                break;
                            case _cfrot_containstext:
                                if (indexOfSearch != -1) {
                                    result = true;
                                }
                                break;
                            case _cfrot_notcontains:
                                if (indexOfSearch == -1) {
                                    result = true;
                                }
                                break;
                        }

                        if (thisValue != null) {
                            thisValue.dispose();
                        }
                    }
                } else {
                    // The error state is reset so hasError below reflects only evaluateNumber for
                    // this cell.
                    copyState.clearError();
                    ValueTypes.CellType cellType = curCell.getValueType();
                    NodeList firstList = ArchiveCodec.getDefaultState();

                    // Only cells typed as numbers are compared; text and error cells leave result
                    // false.
                    if (cellType == ValueTypes.CellType._ct_number) {
                        double cellValue = curCell.evaluateNumber(copyState);
                        if (!copyState.hasError()) {
                            switch (rule.getTextFormula().getOperator()) {
                                // Between is inclusive at both ends, while not-between means
                                // strictly outside. With thresholds 3 and 7, value 7 matches
                                // between but not not-between, and value 8 matches only
                                // not-between.
                                case _cfrot_between:
                                    if (cellValue >= rule.getThreshold() && cellValue <= rule.getSecondThreshold()) {
                                        result = true;
                                    }
                                    break;
                                case _cfrot_notbetween:
                                    if (cellValue < rule.getThreshold() || cellValue > rule.getSecondThreshold()) {
                                        result = true;
                                    }
                                    break;
                                case _cfrot_greaterthan:
                                    if (cellValue > rule.getThreshold()) {
                                        result = true;
                                    }
                                    break;
                                case _cfrot_lessthan:
                                    if (cellValue < rule.getThreshold()) {
                                        result = true;
                                    }
                                    break;
                                // Equal and not-equal reach here only for case-sensitive rules,
                                // and they use exact double comparison against the first
                                // threshold.
                                case _cfrot_equal:
                                    if (cellValue == rule.getThreshold()) {
                                        result = true;
                                    }
                                    break;
                                case _cfrot_notequal:
                                    if (cellValue != rule.getThreshold()) {
                                        result = true;
                                    }
                                    break;
                                case _cfrot_greaterthanorequal:
                                    if (cellValue >= rule.getThreshold()) {
                                        result = true;
                                    }
                                    break;
                                case _cfrot_lessthanorequal:
                                    if (cellValue <= rule.getThreshold()) {
                                        result = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    ArchiveCodec.releaseChildren(firstList);
                    if (firstList != null) {
                        firstList.dispose();
                    }
                }
            }
        }

        // Disposal runs after every branch, including the empty-cell case, so the context and
        // error state created at the top are always released.
        if (newContext != null) {
            newContext.dispose();
        }
        if (copyState != null) {
            copyState.dispose();
        }

        return result;
    }

    @Override
    public void release() {
    }
}
