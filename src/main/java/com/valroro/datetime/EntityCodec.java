/*
 * Turns XML character references into chars and parses a small subset of XML into an element tree.
 * lookupEntityChar maps one reference name, and unescapeText walks a string with it, falling back
 * to numericCodePoint for values beyond a single char. parseDeclaration scans the char buffer
 * once, left to right, keeping a stack of open elements and, in step with it, the index where each
 * one's content starts; readAttributes and the small char-array helpers serve that scan. Broken
 * markup that the scan detects ends the parse with null rather than a partial tree.
 */
package com.valroro.datetime;

import com.valroro.text.MutableString;

/** XML character references: the five named entities and decimal or hex numeric ones. */
public final class EntityCodec
{
    /**
     * Only static members; no instances are made.
     */
    private EntityCodec()
    {
    }

    /**
     * The char an entity name stands for, e.g. "amp" or "&amp" gives '&' and "#x41" gives 'A';
     * 0 for an unknown name or a numeric one beyond a single char.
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
        // Numeric names: "#65" and "#x41" both give 'A'. A value over 0xFFFF, e.g. "#70000", needs
        // two chars and gives 0 here, which unescapeText then handles through numericCodePoint.
        // "#0" also gives 0, the same as an unknown name.
        try {
            if (n.startsWith("#x") || n.startsWith("#X")) {
                int v = Integer.parseInt(n.substring(2), 16);
                return v > 0xFFFF ? 0 : (char) v;
            }
            if (n.startsWith("#")) {
                int v = Integer.parseInt(n.substring(1));
                return v > 0xFFFF ? 0 : (char) v;
            }
        } catch (NumberFormatException e) {
            // not a number: unknown entity
        }
        // Also reached for names that start with '#' but do not parse as a number, such as "#xZZ".
        return 0;
    }

    /** A new string with every known reference replaced; unknown ones are kept as written. */
    public static MutableString unescapeText(MutableString s)
    {
        String t = s.toString();
        StringBuilder b = new StringBuilder(t.length());
        // i only moves forward: each pass either consumes a whole reference through its semicolon
        // or copies one char.
        int i = 0;
        while (i < t.length()) {
            char c = t.charAt(i);
            // The first semicolon after the ampersand ends the candidate name. With none, -1 fails
            // the semi > i test and the ampersand is copied as plain text.
            int semi = c == '&' ? t.indexOf(';', i) : -1;
            if (semi > i) {
                // e.g. "a &lt; b" gives the name "lt", which becomes '<'.
                char r = lookupEntityChar(new MutableString(t.substring(i + 1, semi)));
                if (r != 0) {
                    b.append(r);
                    i = semi + 1;
                    continue;
                }
                // A numeric reference above 0xFFFF, e.g. "&#70000;", is written as a surrogate
                // pair by appendCodePoint. Values past the Unicode maximum, and any unknown name,
                // fall through.
                int cp = numericCodePoint(t.substring(i + 1, semi));
                if (cp > 0xFFFF && cp <= Character.MAX_CODE_POINT) {
                    b.appendCodePoint(cp);
                    i = semi + 1;
                    continue;
                }
            }
            // For an unknown reference only the ampersand is copied here, and scanning resumes at
            // the next char, so the rest of the reference is copied unchanged.
            b.append(c);
            ++i;
        }
        return new MutableString(b.toString());
    }

    /**
     * Delegates to unescapeText and returns its new string.
     */
    public static MutableString unescape(MutableString s)
    {
        return unescapeText(s);
    }

    /**
     * Delegates to unescapeText, like unescape.
     */
    public static MutableString unescapeCopy(MutableString s)
    {
        return unescapeText(s);
    }

    /** Same as parseDeclaration: the XML text read into a declaration whose standaloneAttrs is the root. */
    public static XmlDeclaration decodeEntity(MutableString xml, boolean unused, boolean strict)
    {
        return parseDeclaration(xml, unused, strict);
    }

    /** Same as parseDeclaration. */
    public static XmlDeclaration parse(MutableString text, boolean unused, boolean strict)
    {
        return parseDeclaration(text, unused, strict);
    }

    /**
     * Parses XML text into a declaration whose standaloneAttrs is the root element. Names,
     * attribute values (with their quotes) and text are kept as slices of the declaration's own
     * copy of the text and are unescaped when read. The attributes of an xml declaration go into
     * encodingAttrs (and version and encoding); comments, other processing instructions and the
     * document type are skipped. Null when there is no root element or the markup is broken.
     */
    public static XmlDeclaration parseDeclaration(MutableString text, boolean unused, boolean strict)
    {
        if (text == null) {
            return null;
        }
        XmlDeclaration decl = new XmlDeclaration(text);
        char[] b = decl.buffer;
        int n = decl.length;
        int i = 0;
        // A leading byte order mark U+FEFF is skipped so it is not read as text before the root.
        if (n > 0 && b[0] == '\uFEFF') {
            i = 1;
        }
        // stack holds the open elements, innermost last; contentStart holds, at the same
        // positions, the index just past each element's start tag.
        java.util.ArrayList<Element> stack = new java.util.ArrayList<>();
        java.util.ArrayList<Integer> contentStart = new java.util.ArrayList<>();
        Element root = null;
        while (i < n) {
            char c = b[i];
            if (c != '<') {
                // Text outside any element is dropped. Inside an element, only the first run that
                // is not pure white space is kept, so text after a child does not replace text
                // before it.
                int start = i;
                while (i < n && b[i] != '<') {
                    ++i;
                }
                if (!stack.isEmpty()) {
                    Element top = stack.get(stack.size() - 1);
                    if (top.textLength == 0 && !isBlank(b, start, i)) {
                        top.setTextBuffer(b, start, i - start);
                    }
                }
                continue;
            }
            // Comments are skipped whole; a comment without its closing marker breaks the parse.
            if (startsWith(b, n, i, "<!--")) {
                int end = indexOf(b, n, i + 4, "-->");
                if (end < 0) {
                    return null;
                }
                i = end + 3;
            } else if (startsWith(b, n, i, "<![CDATA[")) {
                int end = indexOf(b, n, i + 9, "]]>");
                if (end < 0) {
                    return null;
                }
                // CDATA content becomes the innermost open element's text, set even when text was
                // already recorded; outside any element it is dropped.
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).setTextBuffer(b, i + 9, end - i - 9);
                }
                i = end + 3;
            } else if (startsWith(b, n, i, "<!")) {
                // document type: skip to its end, past any internal subset
                int depth = 0;
                // Square brackets are counted so that a '>' inside an internal subset does not end
                // the skip. The increment after the loop steps past the closing '>'.
                while (i < n && !(b[i] == '>' && depth == 0)) {
                    if (b[i] == '[') {
                        ++depth;
                    } else if (b[i] == ']') {
                        --depth;
                    }
                    ++i;
                }
                ++i;
            } else if (startsWith(b, n, i, "<?")) {
                int end = indexOf(b, n, i + 2, "?>");
                if (end < 0) {
                    return null;
                }
                // Only "<?xml" followed by white space is the declaration, so a target such as
                // "xml-stylesheet" is skipped. end > i + 5 keeps b[i + 5] inside the instruction,
                // and attributes are read up to the '?' of "?>".
                if (startsWith(b, n, i, "<?xml") && end > i + 5 && isSpace(b[i + 5])) {
                    readAttributes(b, i + 5, end, decl.encodingAttrs);
                    // version and encoding keep their earlier values when the declaration omits
                    // them.
                    MutableString version = decl.encodingAttrs.getAttributeValue("version");
                    if (version != null) {
                        decl.version = version;
                    }
                    MutableString encoding = decl.encodingAttrs.getAttributeValue("encoding");
                    if (encoding != null) {
                        decl.encoding = encoding;
                    }
                }
                i = end + 2;
            } else if (i + 1 < n && b[i + 1] == '/') {
                // A closing tag pops the innermost open element; a closing tag with nothing open
                // breaks the parse.
                int end = indexOf(b, n, i, ">");
                if (end < 0 || stack.isEmpty()) {
                    return null;
                }
                Element closed = stack.remove(stack.size() - 1);
                int from = contentStart.remove(contentStart.size() - 1);
                // an element with children keeps no text made of the white space between them
                if (closed.getChildCount() == 0 && closed.textLength == 0 && from < i) {
                    closed.setTextBuffer(b, from, i - from);
                } else if (closed.getChildCount() > 0 && closed.textLength > 0 && isBlank(closed.text, closed.textOffset,
                        closed.textOffset + closed.textLength)) {
                    closed.setTextBuffer(null, 0, 0);
                }
                i = end + 1;
            } else {
                int nameStart = i + 1;
                int j = nameStart;
                // The name runs to the first white space, '>' or '/', so "<br/>" gives the name
                // "br".
                while (j < n && !isSpace(b[j]) && b[j] != '>' && b[j] != '/') {
                    ++j;
                }
                Element e = new Element(b, nameStart, j - nameStart, strict, false);
                int end = j;
                char quote = 0;
                // Quote tracking keeps a '>' inside a quoted attribute value as part of the tag;
                // the tag ends at the first '>' outside quotes.
                while (end < n && (quote != 0 || b[end] != '>')) {
                    if (quote != 0) {
                        if (b[end] == quote) {
                            quote = 0;
                        }
                    } else if (b[end] == '"' || b[end] == '\'') {
                        quote = b[end];
                    }
                    ++end;
                }
                // A start tag that never closes breaks the parse.
                if (end >= n) {
                    return null;
                }
                // A '/' just before '>' marks a self-closing tag. It is left out of the attribute
                // range, and the element is never pushed, so it needs no closing tag.
                boolean empty = b[end - 1] == '/';
                readAttributes(b, j, empty ? end - 1 : end, e);
                // The first element met with nothing open becomes the root; a second top-level
                // element breaks the parse.
                if (stack.isEmpty()) {
                    if (root != null) {
                        return null;
                    }
                    root = e;
                } else {
                    stack.get(stack.size() - 1).addChild(e, true);
                }
                if (!empty) {
                    stack.add(e);
                    // Content starts just past '>'; the matching closing tag reads this back to
                    // slice the raw content.
                    contentStart.add(end + 1);
                }
                i = end + 1;
            }
        }
        // An empty document, or one with unclosed elements, is rejected.
        if (root == null || !stack.isEmpty()) {
            return null;
        }
        // Any element already in standaloneAttrs is released before the root replaces it; root and
        // standaloneAttrs then name the same element.
        if (decl.standaloneAttrs != null) {
            decl.standaloneAttrs.release();
        }
        decl.standaloneAttrs = root;
        decl.root = root;
        return decl;
    }

    /** The name="value" pairs from start to end; each value slice keeps its quotes. */
    private static void readAttributes(char[] b, int start, int end, Element e)
    {
        // Pairs are read one at a time. The first malformed one (a name with no '=', an unquoted
        // value, or a value with no closing quote) ends reading silently and keeps the pairs
        // before it.
        int i = start;
        while (i < end) {
            while (i < end && isSpace(b[i])) {
                ++i;
            }
            int nameStart = i;
            while (i < end && b[i] != '=' && !isSpace(b[i])) {
                ++i;
            }
            int nameEnd = i;
            while (i < end && isSpace(b[i])) {
                ++i;
            }
            if (i >= end || b[i] != '=') {
                return;
            }
            ++i;
            while (i < end && isSpace(b[i])) {
                ++i;
            }
            if (i >= end || (b[i] != '"' && b[i] != '\'')) {
                return;
            }
            char quote = b[i];
            // valueStart is on the opening quote and i ends past the closing one, so for a="x" the
            // value slice is "x" with its quotes, three chars.
            int valueStart = i;
            ++i;
            while (i < end && b[i] != quote) {
                ++i;
            }
            if (i >= end) {
                return;
            }
            ++i;
            e.addAttributeRaw(b, nameStart, nameEnd - nameStart, valueStart, i - valueStart);
        }
    }

    /** The code point of a decimal or hex numeric reference name; -1 when it is not one. */
    private static int numericCodePoint(String n)
    {
        // Same parsing as lookupEntityChar but without the single-char cap. A number too big for
        // an int fails to parse and also gives -1.
        try {
            if (n.startsWith("#x") || n.startsWith("#X")) {
                return Integer.parseInt(n.substring(2), 16);
            }
            if (n.startsWith("#")) {
                return Integer.parseInt(n.substring(1));
            }
        } catch (NumberFormatException e) {
            // not a number
        }
        return -1;
    }

    private static boolean isSpace(char c)
    {
        // Only these four XML white-space chars count; other Unicode spaces are content.
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    private static boolean isBlank(char[] b, int start, int end)
    {
        // An empty range counts as blank.
        for (int i = start; i < end; ++i) {
            if (!isSpace(b[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean startsWith(char[] b, int n, int at, String s)
    {
        // Checking the end first keeps every read below n.
        if (at + s.length() > n) {
            return false;
        }
        for (int k = 0; k < s.length(); ++k) {
            if (b[at + k] != s.charAt(k)) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(char[] b, int n, int from, String s)
    {
        // Returns where s starts, not where it ends; callers add the marker length themselves.
        for (int i = from; i + s.length() <= n; ++i) {
            if (startsWith(b, n, i, s)) {
                return i;
            }
        }
        return -1;
    }
}
