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

    /**
     * Reads an XML text into a declaration whose standaloneAttrs is the root element, with every
     * element's attributes (values kept encoded) and child elements. Declarations, comments,
     * doctype and character data are skipped. null when the text holds no element.
     */
    public static XmlDeclaration decodeEntity(MutableString xml, boolean unusedA, boolean unusedB)
    {
        String t = xml.toString();
        java.util.ArrayDeque<Element> open = new java.util.ArrayDeque<Element>();
        Element root = null;
        int i = t.indexOf('<');
        while (i >= 0 && i < t.length()) {
            if (t.startsWith("<!--", i)) {
                int end = t.indexOf("-->", i + 4);
                i = end < 0 ? -1 : t.indexOf('<', end + 3);
                continue;
            }
            int close = t.indexOf('>', i);
            if (close < 0) {
                break;
            }
            String tag = t.substring(i + 1, close);
            if (tag.startsWith("?") || tag.startsWith("!")) {
                // processing instruction, declaration or doctype
            } else if (tag.startsWith("/")) {
                if (!open.isEmpty()) {
                    open.pop();
                }
            } else {
                boolean selfClosing = tag.endsWith("/");
                if (selfClosing) {
                    tag = tag.substring(0, tag.length() - 1);
                }
                int n = 0;
                while (n < tag.length() && !Character.isWhitespace(tag.charAt(n))) {
                    ++n;
                }
                MutableString name = new MutableString(tag.substring(0, n));
                Element element;
                if (open.isEmpty()) {
                    element = new Element(name, selfClosing, false);
                    if (root == null) {
                        root = element;
                    }
                } else {
                    element = open.peek().addChild(name, selfClosing);
                }
                // attributes: name="value" or name='value'
                int p = n;
                while (p < tag.length()) {
                    int eq = tag.indexOf('=', p);
                    if (eq < 0) {
                        break;
                    }
                    String attrName = tag.substring(p, eq).trim();
                    int q = eq + 1;
                    while (q < tag.length() && Character.isWhitespace(tag.charAt(q))) {
                        ++q;
                    }
                    if (q >= tag.length()) {
                        break;
                    }
                    char quote = tag.charAt(q);
                    int valueEnd = tag.indexOf(quote, q + 1);
                    if (valueEnd < 0) {
                        break;
                    }
                    element.addAttribute(new MutableString(attrName), new MutableString(tag.substring(q + 1, valueEnd)));
                    p = valueEnd + 1;
                }
                if (!selfClosing) {
                    open.push(element);
                }
            }
            i = t.indexOf('<', close + 1);
        }
        if (root == null) {
            return null;
        }
        XmlDeclaration result = new XmlDeclaration(xml);
        result.standaloneAttrs = root;
        return result;
    }
}
