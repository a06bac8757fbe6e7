package com.valroro.text;

public class TextBuilder extends MutableString {

    public TextBuilder()
    {
        super();
    }

    public static TextBuilder create() {
        return new TextBuilder();
    }

    public int replaceAll(MutableString find, MutableString replace, int options, Range range)
    {
        return this.replaceAll(find.value, replace, options, range.start, range.length);
    }

    public int replaceAll(String find, MutableString replace, int options, int mid, int len)
    {
        return this.replaceAllCore(find, replace.value, options, mid, len);
    }

    public int replaceAll(String find, MutableString replace, int options, Range range)
    {
        return this.replaceAll(find, replace, options, range.start, range.length);
    }

    /**
     * Replaces each match that starts at or after mid and ends by mid + len, and returns the
     * count. An empty find changes nothing and returns 0.
     */
    public int replaceAllCore(String findString, String replaceWith, int flags, int mid, int len)
    {
        int foundLength = findString.length();
        int count = 0;
        if (foundLength > 0)
        {
            String originalstring = this.value;

            int len2 = this.value.length();

            int len3 = replaceWith.length();

            int end = mid + len;

            boolean ignoreCase;
            // bit 1 requests a case-insensitive search
            if ((flags & 1) != 0) {
                ignoreCase = true;
            }
            // match case
            else {
                ignoreCase = false;
            }

            if (ignoreCase)
            {
                // Case-insensitive matching uppercases both strings. The replacement is inserted
                // as given.
                findString = findString.toUpperCase();
                originalstring = originalstring.toUpperCase();
            }

            // The search resumes after the inserted text, so replacements are never rescanned, and
            // end shifts by each length change. For example, "aXbXc" with find X, replace YY and
            // range 0-5 gives "aYYbYYc" and a count of 2.
            for (int pos = originalstring.indexOf(findString, mid); pos != -1 && pos + foundLength <= end; pos = (ignoreCase ? this.value.toUpperCase() : this.value).indexOf(findString, pos + len3), end += len3 - foundLength)
            {
                count++;
                this.value = this.value.substring(0, pos) + replaceWith + this.value.substring(pos + foundLength, len2);
                len2 += len3 - foundLength;
            }
        }

        return count;
    }

    public int replaceAll(String find, String replace, int options, Range range)
    {
        int count = this.replaceAllCore(find, replace, options, range.start, range.length);
        return count;
    }

    public void delete(Range range)
    {
        this.value = this.value.substring(0, range.start) + this.value.substring(range.start + range.length);
    }

    public void replace(Range range, MutableString ms)
    {
        this.value = this.value.substring(0, range.start) + ms.value + this.value.substring(range.start + range.length);
    }

    public void append(MutableString ms)
    {
        this.append(ms.value);
    }

    public void insert(MutableString ms, int pos)
    {
        this.insert(ms.value, pos);
    }

    public void append(String str)
    {
        this.value += str;
    }

    public void insert(String str, int pos)
    {
        this.value = this.value.substring(0, pos) + str + this.value.substring(pos);
    }

    // Appends under the names of datetime.TextBuilder, which some callers use on this builder.
    public void appendText(MutableString ms)
    {
        this.append(ms.value);
    }

    public void appendChar(char ch)
    {
        this.value += ch;
    }

    public void appendString(String str)
    {
        this.append(str);
    }

    /** The text as a new string. */
    public MutableString toText(boolean unused)
    {
        return new MutableString(this.value);
    }

    public TextBuilder reset()
    {
        // super.markEdited() is the parent's method, so reset and the markEdited override don't
        // call each other in a loop.
        super.markEdited();
        return this;
    }

    public void setText(String value)
    {
        // setText never leaves value null.
        this.value = value != null ? value : "";
    }

    public void setText(MutableString ms)
    {
        this.setText(ms.value);
    }

    @Override
    public BaseValue clear()
    {
        this.setText("");
        return this.reset();
    }

    @Override
    public MutableString markEdited()
    {
        return this.reset();
    }

}
