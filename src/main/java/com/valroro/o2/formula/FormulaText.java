/*
 * Holds formula text and a lazily parsed list of RangeRef tokens that point into it by offset and
 * length. tokenize splits the text into pieces and keeps those that parse as ranges.
 * removeMatching shifts matching references and calls setToken to splice each new text in, which
 * rebuilds source and moves the offsets of later tokens. The separated flag decides whether an
 * emptied token also drops a separator, and it is passed, negated, to toFormula. Every reader of
 * tokens tokenizes first if the list is null.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.ArchiveCodec;

class FormulaText extends BaseValue
{
    /**
     * Owned reference: the constructors addRef the given string and release drops it, while
     * setToken replaces it with a newly built one.
     */
    public MutableString source;
    public NodeList tokens;
    public boolean separated;

    public MutableString getSource()
    {
        return source;
    }

    public RangeRef getToken(int index)
    {
        if (tokens == null)
        {
            tokenize();
        }
        return (RangeRef) ArchiveCodec.itemAt(tokens, index);
    }

    /**
     * Replaces the text of token index in source and expects tokens to be built already. Example:
     * in "A1+B2" with B2 at offset 3, writing "AA10" over A1 (length 2, new length 4) gives
     * "AA10+B2" and moves B2 to offset 3 + 4 - 2 = 5.
     */
    public void setToken(int index, final MutableString value)
    {
        int n = ArchiveCodec.count(tokens);
        RangeRef range = (RangeRef) ArchiveCodec.get(tokens, index);
        int offset = range.getOffset();
        int length = range.getLength();
        int valueLength = ArchiveCodec.textLength(value);
        // An emptied token also takes one neighbouring separator with it
        if (separated && valueLength == 0 && n > 1)
        {
            // Example: in "A1,B2", emptying index 1 (offset 3, length 2) becomes offset 2 and
            // length 3, leaving "A1"; emptying index 0 instead takes the separator after it,
            // leaving "B2".
            if (index == 0)
            {
                ++length;
            }
            else
            {
                --offset;
                ++length;
            }
        }
        TextBuilder sb;
        // With offset 0 there is no prefix, so the new value alone starts the builder.
        if (offset > 0)
        {
            sb = ArchiveCodec.prefix(source, offset);
            if (sb == null)
            {
                sb = new TextBuilder();
            }
            ArchiveCodec.append(sb, value);
        }
        else
        {
            sb = ArchiveCodec.toBuilder(value, false);
        }
        int srcLen = ArchiveCodec.length(source);
        // A tail exists only when the replaced span ends before the text does; otherwise the new
        // value ends the string.
        if (offset + length < srcLen)
        {
            MutableString tail = ArchiveCodec.substringFrom(source, offset + length);
            if (sb == null)
            {
                sb = new TextBuilder();
            }
            ArchiveCodec.append(sb, tail);
            if (tail != null)
            {
                tail.decRef();
            }
        }
        // The old source is released only after the prefix and tail have been copied out of it.
        if (source != null)
        {
            source.decRef();
            source = null;
        }
        source = sb;
        // Every token gets the new source, but only tokens after index move, by valueLength minus
        // the replaced length, which is negative when the text shrinks.
        for (int i = 0, count = ArchiveCodec.size(tokens); i < count; ++i)
        {
            RangeRef r = (RangeRef) ArchiveCodec.get(tokens, i);
            r.setSource(source);
            if (i == index)
            {
                r.setLength(valueLength);
            }
            else if (i > index)
            {
                r.setOffset(r.getOffset() + valueLength - length);
            }
        }
    }

    /**
     * Shifts each valid reference on the given sheet and rewrites its text. A reference that the
     * shift leaves invalid is dropped from tokens. Returns true if any token was rewritten.
     */
    public boolean removeMatching(int left, int top, int right, int bottom, int deltaRows, int deltaCols, boolean noRefEquiv, MutableString sheet)
    {
        if (tokens == null)
        {
            tokenize();
        }
        boolean modified = false;
        // Walking backwards matters because setToken moves only tokens after the edited one, which
        // are already handled, and removeAt leaves lower indices unchanged.
        for (int i = ArchiveCodec.count(tokens); i-- != 0;)
        {
            RangeRef r = (RangeRef) ArchiveCodec.get(tokens, i);
            if (r.isValid())
            {
                MutableString rs = r.getSheetName();
                // When noRefEquiv is true, a token without a sheet name is taken; any other token
                // must carry a name equal to sheet.
                if ((rs != null || !noRefEquiv) && !ArchiveCodec.textEquals(rs, sheet))
                {
                    continue;
                }
                // A false result means the shift left this reference alone, so its text is not
                // rewritten.
                if (!r.shift(left, top, right, bottom, deltaRows, deltaCols))
                {
                    continue;
                }
                MutableString s = r.toFormula(!separated);
                setToken(i, s);
                if (s != null)
                {
                    s.decRef();
                }
                if (!r.isValid())
                {
                    ArchiveCodec.removeAt(tokens, i, true);
                }
                modified = true;
            }
        }
        return modified;
    }

    public boolean hasTokens()
    {
        return ArchiveCodec.hasItems(tokens);
    }

    public NodeList getTokens()
    {
        if (tokens == null)
        {
            tokenize();
        }
        return tokens;
    }

    public int getTokenCount()
    {
        if (tokens == null)
        {
            tokenize();
        }
        return ArchiveCodec.size(tokens);
    }

    public FormulaText(MutableString src)
    {
        source = ((src == null) ? null : ((MutableString) src.addRef()));
        tokens = null;
        separated = false;
    }

    public FormulaText(MutableString src, boolean s)
    {
        source = ((src == null) ? null : ((MutableString) src.addRef()));
        tokens = null;
        separated = s;
    }

    /**
     * Starts the minima at Integer.MAX_VALUE and the maxima at 0, then folds each token's getLeft,
     * getTop, getRight and getBottom into minCol, minRow, maxCol and maxRow, skipping null
     * buffers. With no tokens the start values remain. Returns true whenever tokens is non-null
     * after tokenizing.
     */
    public boolean computeExtents(ByteBuf minCol, ByteBuf minRow, ByteBuf maxCol, ByteBuf maxRow)
    {
        boolean found = false;
        if (minCol != null)
        {
            minCol.set(Integer.MAX_VALUE);
        }
        if (minRow != null)
        {
            minRow.set(Integer.MAX_VALUE);
        }
        if (maxCol != null)
        {
            maxCol.set(0);
        }
        if (maxRow != null)
        {
            maxRow.set(0);
        }
        if (tokens == null)
        {
            tokenize();
        }
        if (tokens != null)
        {
            for (int i = 0, count = ArchiveCodec.size(tokens); i < count; ++i)
            {
                RangeRef r = (RangeRef) ArchiveCodec.get(tokens, i);
                int rowStart = r.getLeft();
                int colStart = r.getTop();
                int rowEnd = r.getRight();
                int colEnd = r.getBottom();
                if (minCol != null)
                {
                    minCol.set(MathUtil.min(minCol.get(), rowStart));
                }
                if (minRow != null)
                {
                    minRow.set(MathUtil.min(minRow.get(), colStart));
                }
                if (maxCol != null)
                {
                    maxCol.set(MathUtil.max(maxCol.get(), rowEnd));
                }
                if (maxRow != null)
                {
                    maxRow.set(MathUtil.max(maxRow.get(), colEnd));
                }
            }
            found = true;
        }
        return found;
    }

    /**
     * Splits the source on operator characters, keeping quoted text together,
     * and keeps every piece that parses as a range reference.
     */
    public void tokenize()
    {
        // Replaces tokens with a new list, which is why callers tokenize only while tokens is
        // null.
        tokens = ArchiveCodec.newList();
        int srcLen = ArchiveCodec.length(source);
        int length = 0;
        int offset = 0;
        // bool is true between pieces: the next non-delimiter character starts a new piece at its
        // own offset.
        boolean bool = true;
        boolean singleQuoted = false;
        boolean inQuote = false;
        for (int i = 0; i < srcLen; ++i)
        {
            boolean delimiter = false;
            boolean startSingleQuote = false;
            boolean startDoubleQuote = false;
            switch (ArchiveCodec.charAt(source, i))
            {
                case 32:
                case 37:
                case 38:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 47:
                case 59:
                case 60:
                case 61:
                case 62:
                case 94:
                case 123:
                case 125:
                    delimiter = true;
                    break;
                case 34:
                    startDoubleQuote = true;
                    break;
                case 39:
                    startSingleQuote = true;
                    break;
            }
            // Inside a quoted run every character, delimiters included, adds to the current piece.
            // A doubled quote counts as two characters and stays inside, while a lone quote closes
            // the run.
            if (inQuote)
            {
                if (startDoubleQuote)
                {
                    if (i + 1 < srcLen && ArchiveCodec.peekChar(source, i + 1) == '"')
                    {
                        ++i;
                        length += 2;
                    }
                    else
                    {
                        ++length;
                        inQuote = false;
                    }
                }
                else
                {
                    ++length;
                }
            }
            else if (singleQuoted)
            {
                if (startSingleQuote)
                {
                    if (i + 1 < srcLen && ArchiveCodec.peekChar(source, i + 1) == '\'')
                    {
                        ++i;
                        length += 2;
                    }
                    else
                    {
                        ++length;
                        singleQuoted = false;
                    }
                }
                else
                {
                    ++length;
                }
            }
            else if (delimiter)
            {
                if (!bool)
                {
                    // A piece that doesn't parse as a range is dropped; only its length is reset.
                    RangeRef r = RangeRef.parseRange(0, source, offset, length);
                    if (r != null)
                    {
                        ArchiveCodec.add(tokens, r, false);
                    }
                    length = 0;
                }
                bool = true;
            }
            else
            {
                // Quote characters are not delimiters, so a quote lands here, begins or extends a
                // piece and opens a quoted run.
                if (bool)
                {
                    length = 1;
                    offset = i;
                }
                else
                {
                    ++length;
                }
                if (startDoubleQuote)
                {
                    inQuote = true;
                }
                else if (startSingleQuote)
                {
                    singleQuoted = true;
                }
                bool = false;
            }
        }
        // The last piece has no delimiter after it, so it is parsed here; length is 0 when the
        // text ended on a delimiter.
        if (length > 0)
        {
            RangeRef r2 = RangeRef.parseRange(0, source, offset, length);
            if (r2 != null)
            {
                ArchiveCodec.add(tokens, r2, false);
            }
        }
    }

    @Override
    public void release()
    {
        if (source != null)
        {
            source.decRef();
            source = null;
        }
        ArchiveCodec.releaseItems(tokens);
        if (tokens != null)
        {
            tokens.decRef();
            tokens = null;
        }
    }
}
