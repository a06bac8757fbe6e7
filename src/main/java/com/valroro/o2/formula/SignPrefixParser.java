/*
 * Builds the node list for a signed operand. The first child supplies the sign text and the last
 * child is turned into the operand's node list. A MinusOperator (type 19) or PlusOperator (type
 * 18) is then appended after the operand's nodes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class SignPrefixParser extends ParseRule {
    public SignPrefixParser() {
    }

    @Override
    public BaseValue createMatcher(MutableString formula,
                                   ParseNode nodes,
                                   DateFormatBase p) {
        NodeList matcher = null;
        ParseNode child0 = (ParseNode) ArchiveCodec.lastEntry(nodes.children);
        ParseNode child1 = (ParseNode) ArchiveCodec.firstElement(nodes.children);
        MutableString sSign = child1.extractText(formula);
        FormulaNode pResult = null;

        if (ArchiveCodec.equalsText(sSign, "-")) {
            pResult = new MinusOperator(19);
        } else if (ArchiveCodec.equalsText(sSign, "+")) {
            pResult = new PlusOperator(18);
        }

        if (sSign != null) {
            sSign.release();
            sSign = null;
        }

        // With a sign other than - or +, pResult stays null, the operand is never built and null
        // is returned.
        if (pResult != null) {
            matcher = (NodeList) child0.toMatcher(formula, p);

            if (matcher != null) {
                ArchiveCodec.appendItem(matcher, pResult, true);
            }

            // The local operator reference is released whether or not the operand produced a list.
            if (pResult != null) {
                pResult.release();
                pResult = null;
            }
        }

        return matcher;
    }
}
