package com.valroro.datetime;

import com.valroro.text.MutableString;

/** XML character references: the five named entities and decimal or hex numeric ones. */
public final class EntityCodec
{
    private EntityCodec()
    {
    }

    /**
     * The char an entity name stands for, e.g. "amp" or "&amp" gives '&' and "#x41" gives 'A';
     * 0 for an unknown name.
     */
    public static char lookupEntityChar(MutableString name)
    {
        String n = name.toString();
        if (n.startsWith("&")) {
            n = n.substring(1);
        }
        if (n.equals("amp")) return '&';
        if (n.equals("lt")) return '<';
        if (n.equals("gt")) return '>';
        if (n.equals("quot")) return '"';
        if (n.equals("apos")) return '\'';
        try {
            if (n.startsWith("#x") || n.startsWith("#X")) {
                return (char) Integer.parseInt(n.substring(2), 16);
            }
            if (n.startsWith("#")) {
                return (char) Integer.parseInt(n.substring(1));
            }
        } catch (NumberFormatException e) {
            // not a number: unknown entity
        }
        return 0;
    }

    /** A new string with every known reference replaced; unknown ones are kept as written. */
    public static MutableString unescapeText(MutableString s)
    {
        String t = s.toString();
        StringBuilder b = new StringBuilder(t.length());
        int i = 0;
        while (i < t.length()) {
            char c = t.charAt(i);
            int semi = c == '&' ? t.indexOf(';', i) : -1;
            if (semi > i) {
                char r = lookupEntityChar(new MutableString(t.substring(i + 1, semi)));
                if (r != 0) {
                    b.append(r);
                    i = semi + 1;
                    continue;
                }
            }
            b.append(c);
            ++i;
        }
        return new MutableString(b.toString());
    }

    public static MutableString unescape(MutableString s)
    {
        return unescapeText(s);
    }

    public static MutableString unescapeCopy(MutableString s)
    {
        return unescapeText(s);
    }
}
