/*
 * Formula token matcher that recognizes a word starting at the reader's position and marks its
 * span on the expression's root token. Prefix mode accepts letters only. General mode also takes
 * digits, '_' and '.' after the first character, and with allowDot it accepts any non-delimiter
 * character and lets a quote escape the next one. On failure, the reader position is restored.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.FormulaNode;
import com.valroro.datetime.InputReader;
import com.valroro.text.MutableString;

class WordMatcher extends FormulaNode
{
    public WordMatcher(MutableString s)
    {
        super(s);
        prefixMode = false;
        allowDot = false;
        delimiters = null;
        quote = (char) 0;
        checkKeyword = false;
    }

    public WordMatcher(MutableString text, boolean prefixMode, boolean allowKeywords)
    {
        super(text);
        this.prefixMode = prefixMode;
        allowDot = false;
        delimiters = null;
        quote = 0;
        checkKeyword = allowKeywords;
    }

    public WordMatcher(MutableString text, boolean allowDot, MutableString delimiters,
            char quoteChar)
    {
        super(text);

        prefixMode = false;
        this.allowDot = allowDot;
        this.delimiters = delimiters != null ? (MutableString) delimiters.retain()
                : null;
        this.quote = quoteChar;
        checkKeyword = false;
    }

    @Override
    public boolean matchesCell(FormulaExpression b)
    {
        InputReader reader = b.sheetRef;
        int pos = reader.getPosition();
        boolean result;

        // In shared mode the first read skips leading spaces, and i6 is then the index of the
        // first character read.
        char line = b.shared ? reader.readSkippingSpace() : reader.readChar();
        int i6 = reader.getPosition() - 1;

        // Prefix mode starts on an ASCII letter or any character from 0x80 up. General mode also
        // lets '_' start the word, and with allowDot so can any character not in delimiters.
        if (prefixMode && (line >= 'a' && line <= 'z' || line >= 'A' && line <= 'Z'
                || line >= '\u0080' && line <= '\uffff')
                || !prefixMode
                && (allowDot && ArchiveCodec.indexOfChar(delimiters, line) == -1
                        || line >= 'a' && line <= 'z'
                        || line >= 'A' && line <= 'Z'
                        || line >= '\u0080' && line <= '\uffff' || line == '_'))
        {
            boolean escaped = false;
            while (true)
            {
                // Prefix mode continues only on letters and characters from 0x80 up. General mode
                // also takes digits, '_' and '.', and with allowDot any non-delimiter.
                line = reader.readChar();
                if (escaped)
                {
                    escaped = false;
                    continue;
                }
                // Stop at the first character that cannot continue the word.
                if ((!prefixMode || (line < 'a' || line > 'z')
                        && (line < 'A' || line > 'Z')
                        && (line < '\u0080' || line > '\uffff'))
                        && (prefixMode
                        || (!allowDot || ArchiveCodec.indexOfChar(delimiters, line) != -1)
                                && (line < 'a' || line > 'z')
                                && (line < 'A' || line > 'Z')
                                && (line < '\u0080' || line > '\uffff')
                                && (line < '0' || line > '9')
                                && line != '_' && line != '.'))
                {
                    // The stopping character is pushed back, so the token ends before it. For
                    // example, "ab1+" gives "ab1" in general mode but "ab" in prefix mode.
                    reader.unread();
                    result = true;
                    break;
                }

                // A quote that passes the stop test makes the next character part of the word
                // without testing it.
                if (!prefixMode && allowDot && line == quote)
                {
                    escaped = true;
                }
            }
        }
        else
        {
            result = false;
        }

        if (result)
        {
            // The token runs from the first character to the position after the last accepted one.
            b.rootToken.start = i6;
            b.rootToken.end = reader.getPosition();
            if (checkKeyword)
            {
                MutableString text = b.rootToken.extractText(reader.source);
                // With checkKeyword, the words true and false are rejected, and the extracted text
                // is released either way.
                if (ArchiveCodec.equalsString(text, "true")
                        || ArchiveCodec.equalsString(text, "false"))
                    result = false;
                if (text != null)
                    text.release();
            }
        }
        if (!result)
            reader.setPosition(pos);
        return result;
    }

    public boolean prefixMode = false;
    public boolean allowDot = false;
    public MutableString delimiters = null;
    public char quote = '\0';
    public boolean checkKeyword = false;

    @Override
    public void dispose()
    {
        // Releases delimiters, which the three-argument constructor retained.
        if (delimiters != null)
        {
            delimiters.release();
            delimiters = null;
        }
    }
}
