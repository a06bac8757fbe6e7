/*
 * Turns a parsed quoted-text node into a QuotedTextToken. Each doubled quote in the matched text
 * is collapsed to one, so a""b becomes a"b, and the result is stored on a token of node type 23.
 * Both temporary strings are then released and the token is wrapped for return.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class QuotedTextRule extends ParseRule {
    public QuotedTextRule() {
    }

    @Override
    public BaseValue createMatcher(MutableString formula,
                                   ParseNode nodes,
                                   DateFormatBase p) {
        MutableString sText = nodes.extractText(formula);
        MutableString sReplaced = ArchiveCodec.replaceToken(sText, "\"\"", "\"", true);

        QuotedTextToken pNode = new QuotedTextToken(23);

        pNode.setText(sReplaced);
        if (sReplaced != null) {
            sReplaced.release();
            sReplaced = null;
        }

        if (sText != null) {
            sText.release();
            sText = null;
        }

        return wrapNode(pNode);
    }
}
