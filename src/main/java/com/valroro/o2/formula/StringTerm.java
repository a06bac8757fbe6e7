/*
 * Holds a text formula term with type code 2 and owns its MutableString, disposing the old text
 * when it is replaced or released. toCell turns the text into a quoted formula literal.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.Constants.TriState;

class StringTerm extends Term
{
    protected MutableString text;

    public StringTerm()
    {
        super((byte) 2);
        text = new MutableString("");
    }

    public MutableString getText()
    {
        return text;
    }

    public void setText(MutableString p)
    {
        // The current text is disposed before the new one is stored, and the field keeps what
        // copyOrDefault returns rather than p itself, which readFrom relies on when it disposes
        // its string afterwards.
        if (text != null)
        {
            text.dispose();
            text = null;
        }

        text = ArchiveCodec.copyOrDefault(p, true, TriState._invalid_bool);
    }

    @Override
    public boolean readFrom(RecordReader buffer)
    {
        // This local text hides the field; it is disposed right after setText, so the field must
        // not hold this same object.
        MutableString text = ShapeUtils.readStringCompact(true, buffer);
        this.setText(text);

        if (text != null)
        {
            text.dispose();
        }

        return true;
    }

    @Override
    public boolean validate(BiffWriter buffer)
    {
        return ShapeUtils.matchesStringOrEmpty(true, this.getText(), false, buffer);
    }

    @Override
    public MutableString toCell()
    {
        // quote the text, doubling embedded quotes
        MutableString quote = new MutableString("\"");
        // Example: the text He said "hi" becomes "He said ""hi""" once the embedded quotes are
        // doubled and a quote is added at each end.
        TextBuilder r = ArchiveCodec.makeKeyOrNull(this.getText(), false);
        ArchiveCodec.appendReplacement(r, quote, new MutableString("\"\""), false);

        if (r == null)
        {
            r = new TextBuilder();
        }

        ArchiveCodec.prefixWith(r, quote);

        if (r == null)
        {
            r = new TextBuilder();
        }

        ArchiveCodec.appendIfNotNull(r, quote);

        return r;
    }

    @Override
    public void release()
    {
        if (text != null)
        {
            text.dispose();
            text = null;
        }
    }

}
