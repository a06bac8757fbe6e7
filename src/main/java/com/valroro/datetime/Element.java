/*
 * An element node of a markup tree: it holds a name inherited from PathPattern, a list of
 * TextValue attributes, a list of child Elements, and text content kept either as a borrowed slice
 * of a char array or as an owned MutableString. Children and attributes are looked up by plain
 * name, or by a name built by qualify as "prefix:local", together with a zero-based occurrence
 * count. They can be added, inserted, removed and read back as text, ints or booleans.
 * matchesOption writes the element and its subtree to a BiffWriter as markup bytes. Strings built
 * by qualify are temporary and are freed by the method that made them.
 */
package com.valroro.datetime;

import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Many public methods here only forward to another overload. Several of them give different names
 * to the same lookup or edit.
 */
public class Element extends PathPattern {

    /**
     * Holds TextValue entries, in the order they were added. Stays null until the first
     * addAttribute; no method checks for duplicate names, and lookups return the first match.
     */
    public NodeList attributes = null;

    /**
     * Stays null until the first child is added or inserted; each add path creates the list first.
     */
    public NodeList children = null;

    /** Raw text content as a slice of a character buffer */
    public char[] text = null;
    /**
     * Start index of the text slice inside text; getTrimmedValue also reads the characters just
     * before it.
     */
    public int textOffset = 0;
    /**
     * Zero means no raw text. getValue, getValueBuffer and hasValue look only at this field, so
     * text given through setValue is not seen by them.
     */
    public int textLength = 0;

    /** Text content as a string; used instead of the raw slice when set */
    public MutableString value = null;

    /** Whether an empty element without attributes is written with a separate end tag */
    public boolean strictCase = false;

    /**
     * When true, matchesOption writes "<?name attrs?>" and never writes content or an end tag.
     */
    public boolean isProcessingInstruction = false;

    /**
     * Creates an element named by a MutableString, with no text, attributes or children. The
     * addChild overloads pass their isSelfClosing flag in as strictCase.
     */
    public Element(MutableString name, boolean strictCase, boolean isProcessingInstructionVal) {
        super(name);
        text = null;
        textOffset = 0;
        textLength = 0;
        value = null;
        this.strictCase = strictCase;
        attributes = null;
        children = null;
        isProcessingInstruction = isProcessingInstructionVal;
    }

    /**
     * Same as above, but the name is the slice buffer[bufPos, bufPos + bufLen), which is handed to
     * PathPattern.
     */
    public Element(char[] buffer, int bufPos, int bufLen, boolean strictCase, boolean isProcessingInstructionVal) {
        super(buffer, bufPos, bufLen);
        text = null;
        textOffset = 0;
        textLength = 0;
        value = null;
        this.strictCase = strictCase;
        attributes = null;
        children = null;
        isProcessingInstruction = isProcessingInstructionVal;
    }

    /**
     * Same as above, but only the buffer and a length go to PathPattern, with no start offset.
     */
    public Element(
            char[] buffer,
            int bufLen,
            boolean strictCase,
            boolean isProcessingInstructionVal
    ) {
        super(buffer, bufLen);
        text = null;
        textOffset = 0;
        textLength = 0;
        value = null;
        this.strictCase = strictCase;
        attributes = null;
        children = null;
        isProcessingInstruction = isProcessingInstructionVal;
    }

    /**
     * Builds a new string from the raw slice and unescapes it when asked. When textLength is 0 it
     * returns ArchiveCodec.emptyString() even if value is set; getText checks value first.
     */
    public MutableString getValue(boolean unEscape) {
        MutableString val;
        if (textLength > 0) {
            val = ArchiveCodec.newString(text, textOffset, textLength);
            if (unEscape) {
                MutableString unEscaped = EntityCodec.unescape(val);
                return unEscaped;
            } else {
                return val;
            }
        } else {
            return ArchiveCodec.emptyString();
        }
    }

    /**
     * idx receives each visited index before that entry is tested. On a match it therefore holds
     * the position of the returned attribute, which removeAttribute(MutableString, String) uses.
     * With no match it holds the last index visited, or stays unchanged when there are no
     * attributes.
     */
    public TextValue findAttribute(MutableString path, String val, ByteBuf idx) {
        int len = ArchiveCodec.size(attributes);
        TextValue attr;
        for (int i = 0; i < len; i++) {
            attr = (TextValue) ArchiveCodec.elementAt(attributes, i);
            if (idx != null) {
                idx.set(i);
            }
            if (attr.matchesQualified(path, val)) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Same scan as above, but compares the plain full name with equalsName instead of a prefix and
     * local part.
     */
    public TextValue findAttribute(String path, ByteBuf idx) {
        int len = ArchiveCodec.size(attributes);
        TextValue attr;
        for (int i = 0; i < len; i++) {
            attr = (TextValue) ArchiveCodec.elementAt(attributes, i);
            if (idx != null) {
                idx.set(i);
            }
            if (attr.equalsName(path)) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Turns the MutableString into a String and uses the full-name lookup; a null path is passed
     * on as null.
     */
    public Element getChild(MutableString path, int count) {
        return getChild(path == null ? null : path.toString(), count);
    }

    /**
     * The attribute goes through addAttribute(MutableString, MutableString), so its value is
     * wrapped in double quotes and is not encoded.
     */
    public Element addChild(MutableString nodeName, MutableString attrName, MutableString attrValue) {
        Element newElement = addChild(nodeName, false);
        newElement.addAttribute(attrName, attrValue);
        return newElement;
    }

    /**
     * count selects the zero-based match among children named path:val. For children [a, b, a]
     * with count 1 it skips the first a and returns the second. Unlike getChild(String, int), it
     * does not skip null entries.
     */
    public Element getChild(MutableString path, String val, int count) {
        int childcount = ArchiveCodec.size(children);
        for (int i = 0; i < childcount; i++) {
            Element e = (Element) ArchiveCodec.elementAt(children, i);
            if (e.matchesQualified(path, val)) {
                if (count == 0) {
                    return e;
                }
                count--;
            }
        }
        return null;
    }

    /**
     * Counts matches like the method above but returns the position in children. For [x, a, y, a]
     * with count 1 the result is 3; it is -1 when there are fewer than count + 1 matches.
     */
    public int indexOfChild(MutableString path, String val, int count) {
        int childcount = ArchiveCodec.size(children);
        for (int i = 0; i < childcount; i++) {
            Element e = (Element) ArchiveCodec.elementAt(children, i);
            if (e.matchesQualified(path, val)) {
                if (count == 0) {
                    return i;
                }
                count--;
            }
        }
        return -1;
    }

    /**
     * The child is named nodeName:unEscapedValue, and its attribute is named nodeName:attrName, so
     * both share the nodeName prefix.
     */
    public Element addChildAttribute(
            MutableString nodeName,
            String unEscapedValue,
            String attrName,
            MutableString valueEncoded
    ) {
        Element newElement = addChild(nodeName, unEscapedValue, false);
        newElement.addAttribute(nodeName, attrName, valueEncoded);
        return newElement;
    }

    /**
     * qualify builds the child name "nodeName:unEscapedValue"; that temporary string is freed once
     * the child has been created.
     */
    public Element addChild(MutableString nodeName, String unEscapedValue, boolean isSelfClosing) {
        MutableString value = qualify(nodeName, unEscapedValue);
        Element e = addChild(value, isSelfClosing);
        if (value != null) {
            value.free();
        }
        return e;
    }

    /**
     * Same as above, but places the child at index through addChild(MutableString, boolean, int).
     */
    public Element addChild(MutableString nodeName, String unEscapedValue, boolean isSelfClosing, int index) {
        MutableString keyName = qualify(nodeName, unEscapedValue);
        Element e = addChild(keyName, isSelfClosing, index);
        if (keyName != null) {
            keyName.free();
        }
        return e;
    }

    /**
     * Finds where a new child named name goes relative to existing children with that name. It
     * inserts before the position-th match (zero-based); with fewer matches it inserts after the
     * last match, and with none it uses the start or end as where says. For [a, b, a, c] and name
     * a: position 1 inserts at 2, before the second a. Position 5 ends the loop with idx 2, so it
     * inserts at 3, between a and c.
     */
    public Element insertChild(String name, int position, Constants.TagPosition where) {
        int len = ArchiveCodec.size(children);
        int idx = Integer.MAX_VALUE;
        int off;
        for (off = 0; off < len; off++) {
            Element e = (Element) ArchiveCodec.elementAt(children, off);
            if (e.equalsName(name)) {
                if (position == 0) {
                    idx = off;
                    break;
                }
                position--;
                idx = off;
            }
        }

        // off reaches len only when the loop ran out without a break; a break always leaves off
        // below len.
        if (off >= len) {
            if (idx != Integer.MAX_VALUE) {
                off = idx + 1;
            } else {
                off = (where == Constants.TagPosition._new_tag_at_start) ? 0 : len;
            }
        }
        return addChild(name, false, off);
    }

    /**
     * Adds a child and gives it one attribute, using the quoted, unencoded default.
     */
    public Element addChild(String nodeName, String attrName, MutableString attrValue) {
        Element newElement = addChild(nodeName, false);
        newElement.addAttribute(attrName, attrValue);
        return newElement;
    }

    /**
     * Both methods below forward unchanged to addChild(String, String, MutableString).
     */
    public Element addChildAttribute(String nodeName, String attrName, MutableString attrValue) {
        return addChild(nodeName, attrName, attrValue);
    }

    public Element addChildWithAttribute(String nodeName, String attrName, MutableString attrValue) {
        return addChild(nodeName, attrName, attrValue);
    }

    /**
     * The findChild overloads, getChildAt, getAttribute and removeAttribute2 below only forward to
     * the matching getChild, getAttributeValue or removeAttribute.
     */
    public Element findChild(String path, int idx) {
        return getChild(path, idx);
    }

    public Element findChild(MutableString path, int count) {
        return getChild(path, count);
    }

    public Element findChild(MutableString path, String val, int count) {
        return getChild(path, val, count);
    }

    public Element getChildAt(int index) {
        return getChild(index);
    }

    public MutableString getAttribute(String path) {
        return getAttributeValue(path);
    }

    public void removeAttribute2(MutableString nodeName, String attrName) {
        removeAttribute(nodeName, attrName);
    }

    /**
     * Wraps the String in a new MutableString and passes it to the MutableString overload.
     */
    public Element addChild(String nodeName, boolean isSelfClosing) {
        return addChild(new MutableString(nodeName), isSelfClosing);
    }

    public Element addChild(String nodeName, boolean isSelfClosing, int index) {
        return addChild(new MutableString(nodeName), isSelfClosing, index);
    }

    /**
     * isSelfClosing is stored as the child's strictCase; matchesOption reads that flag when
     * deciding whether an empty child gets a separate end tag.
     */
    public Element addChild(MutableString nodeName, boolean isSelfClosing) {
        Element child = new Element(nodeName, isSelfClosing, false);
        children = children == null ? new NodeList() : children;
        ArchiveCodec.add(children, child, false);
        return child;
    }

    /**
     * Same as above, but the child is placed with ArchiveCodec.insert at index.
     */
    public Element addChild(MutableString nodeName, boolean isSelfClosing, int index) {
        Element child = new Element(nodeName, isSelfClosing, false);
        children = children == null ? new NodeList() : children;
        ArchiveCodec.insert(children, child, index, false);
        return child;
    }

    /**
     * Zero-based occurrence lookup by full name that skips null entries. With children [a, null,
     * a] and idx 1 it returns the element at position 2.
     */
    public Element getChild(String path, int idx) {
        int childcount = ArchiveCodec.size(children);
        for (int i = 0; i < childcount; i++) {
            Element e = (Element) ArchiveCodec.elementAt(children, i);
            if (e != null && e.equalsName(path)) {
                if (idx == 0) {
                    return e;
                }
                idx--;
            }
        }
        return null;
    }

    /**
     * Same counting as getChild(String, int), but returns the list position, or -1.
     */
    public int indexOfChild(String path, int idx) {
        int childcount = ArchiveCodec.size(children);
        for (int i = 0; i < childcount; i++) {
            Element e = (Element) ArchiveCodec.elementAt(children, i);
            if (e != null && (e.equalsName(path))) {
                if (idx == 0) {
                    return i;
                }
                idx--;
            }
        }
        return -1;
    }

    /**
     * The child's name is the slice path[pPos, pPos + pLen); the child is appended at the end.
     */
    public Element addChild(char[] path, int pPos, int pLen, boolean isSelfClosing) {
        Element child = new Element(path, pPos, pLen, isSelfClosing, false);
        children = children == null ? new NodeList() : children;
        ArchiveCodec.add(children, child, false);
        return child;
    }

    /**
     * Removes only the first child named name. It returns the position that child had, or -1 when
     * there was none.
     */
    public int removeChild(String name) {
        int index = -1;
        Element e = getChild(name, 0);
        if (e != null) {
            index = indexOfChild(e);
            removeChild(e);
        }
        return index;
    }

    /**
     * Same as above, but for the first child whose qualified name is path:name.
     */
    public int removeChild(MutableString path, String name) {
        int index = -1;
        Element e = getChild(path, name, 0);
        if (e != null) {
            index = indexOfChild(e);
            removeChild(e);
        }
        return index;
    }

    /**
     * Passes index straight to ArchiveCodec.removeAt without a range check of its own.
     */
    public void removeChild(int index) {
        ArchiveCodec.removeAt(children, index, true);
    }

    /**
     * The identity check matters: if the same object came back and were freed first, the copy
     * would then read freed text. Setting a value also drops the raw slice, so the owned copy
     * becomes the only text; null clears both.
     */
    public void setValue(MutableString value) {
        if (value != this.value) {
            text = null;
            textOffset = 0;
            textLength = 0;
            if (this.value != null) {
                this.value.free();
                this.value = null;
            }
            // A copy is stored, so the caller keeps ownership of the argument.
            this.value = (value != null ? value.copy() : null);
        }
    }

    /**
     * Uses the defaults: not encoded, wrapped in quotes.
     */
    public void setAttribute(MutableString nodeName, String attrName, MutableString valueEncoded) {
        setAttribute(nodeName, attrName, valueEncoded, false, true);
    }

    /**
     * Appends without checking for an existing attribute of the same name.
     */
    public void addAttribute(TextValue attr) {
        attributes = attributes == null ? new NodeList() : attributes;
        ArchiveCodec.add(attributes, attr, false);
    }

    public NodeList getChildren() {
        return children;
    }

    /**
     * e itself is put in the list, with no copy.
     */
    public void insertChild(Element e, int index) {
        children = children == null ? new NodeList() : children;
        ArchiveCodec.insert(children, e, index, false);
    }

    /**
     * When strict is false, the copy made by deepCopy() is inserted instead of e, so e itself
     * never joins this list.
     */
    public void insertChild(Element e, int index, boolean strict) {
        children = children == null ? new NodeList() : children;
        if (!strict) {
            ArchiveCodec.insert(children, e.deepCopy(), index, false);
        } else {
            ArchiveCodec.insert(children, e, index, false);
        }
    }

    /**
     * When strict is false, the copy made by deepCopy() is appended instead of e.
     */
    public void addChild(Element e, boolean strict) {
        // With strict true, e itself is shared with this list.
        if (strict) {
            children = children == null ? new NodeList() : children;
            ArchiveCodec.add(children, e, false);
        } else {
            children = children == null ? new NodeList() : children;
            ArchiveCodec.add(children, e.deepCopy(), false);
        }
    }

    /**
     * The int is turned into text by ArchiveCodec.fromInt, and that temporary string is freed
     * after setAttribute returns.
     */
    public void setAttribute(String attrName, int intValue) {
        MutableString intStr = ArchiveCodec.fromInt(intValue, 0);
        setAttribute(attrName, intStr);
        if (intStr != null) {
            intStr.free();
        }
    }

    /**
     * Matching children are added to nodes, and they stay in this element's own list as well.
     */
    public void extractChildren(String name, NodeList nodes) {
        int childcount = ArchiveCodec.size(children);
        for (int i = 0; i < childcount; i++) {
            Element e = (Element) ArchiveCodec.elementAt(children, i);
            if (e.equalsName(name)) {
                ArchiveCodec.add(nodes, e, true);
            }
        }
    }

    /**
     * isEncoded runs the value through ArchiveCodec.encode, and isRedundant wraps it in double quotes.
     * The temporary builder made here is freed once the attribute is added. The caller's
     * valueEncoded is never freed here.
     */
    public TextValue addAttribute(
            MutableString attrName,
            MutableString valueEncoded,
            boolean isEncoded,
            boolean isRedundant
    ) {
        // release marks the case where a builder was made here; only then is name freed after the
        // TextValue is built. With isRedundant true and isEncoded false, a value abc is stored as
        // "abc", with the quotes.
        boolean release = false;
        MutableString name = valueEncoded;

        if (isEncoded || isRedundant) {
            name = ArchiveCodec.toBuilder(valueEncoded, isRedundant);
            if (isEncoded) {
                name = ArchiveCodec.encode(name, true);
            }
            if (isRedundant) {
                ArchiveCodec.prepend((TextBuilder) name, '"');
                ArchiveCodec.append((TextBuilder) name, '"');
            }
            release = true;
        }

        TextValue attr = new TextValue(attrName, name);
        addAttribute(attr);
        if (release && name != null) {
            name.free();
        }
        return attr;
    }

    public TextValue addAttribute(String attrName, MutableString valueEncoded, boolean isEncoded, boolean isRedundant) {
        return addAttribute(new MutableString(attrName), valueEncoded, isEncoded, isRedundant);
    }

    /**
     * On a match, valg gets the unescaped value and the result is true. Otherwise it returns false
     * and valg is left as it was.
     */
    public boolean readAttribute(MutableString key, String name, CellHolder valg) {
        boolean found = true;
        TextValue attr = findAttribute(key, name);
        if (attr != null) {
            MutableString val = attr.getValue(true);
            valg.setCell(val);
        } else {
            found = false;
        }
        return found;
    }

    /**
     * Same as above, looking the attribute up by its full name.
     */
    public boolean readAttribute(String name, CellHolder valg) {
        boolean found = true;
        TextValue attr = findAttribute(name);
        if (attr != null) {
            MutableString val = attr.getValue(true);
            valg.setCell(val);
        } else {
            found = false;
        }
        return found;
    }

    /**
     * The stored attribute name is keyName:keyNameSpace; for example "r" and "id" give "r:id". The
     * temporary qualified key is freed after the attribute is added.
     */
    public TextValue addAttribute(MutableString keyName, String keyNameSpace, MutableString val, boolean isEncoded, boolean isRedundant) {
        MutableString qualifiedKey = qualify(keyName, keyNameSpace);
        TextValue addedTextValue = addAttribute(qualifiedKey, val, isEncoded, isRedundant);
        if (qualifiedKey != null) {
            qualifiedKey.free();
        }
        return addedTextValue;
    }

    /**
     * Same as above, with the defaults: not encoded, quoted.
     */
    public TextValue addAttribute(MutableString keyName, String keyNameSpace, MutableString val) {
        MutableString qualifiedKey = qualify(keyName, keyNameSpace);
        TextValue addedTextValue = addAttribute(qualifiedKey, val, false, true);
        if (qualifiedKey != null) {
            qualifiedKey.free();
        }
        return addedTextValue;
    }

    public TextValue addAttribute(String attrName, MutableString valueEncoded) {
        return addAttribute(new MutableString(attrName), valueEncoded, false, true);
    }

    /**
     * Relies on findAttribute writing the matching index into idx before it returns.
     */
    public void removeAttribute(MutableString nodeName, String attrName) {
        ByteBuf idx = new ByteBuf(0);
        TextValue attr = findAttribute(nodeName, attrName, idx);
        if (attr != null) {
            ArchiveCodec.removeAt(attributes, idx.get(), true);
        }
    }

    /**
     * Searches direct children only; -1 when the child list was never created.
     */
    public int indexOfChild(Element e) {
        return (children != null) ? ArchiveCodec.indexOf(children, e) : -1;
    }

    /**
     * Searches the subtree depth-first. On a hit it sets valg to the parent that holds e and
     * returns e's index within that parent, not a position in the whole tree. For root [A, B]
     * where A has children [C, e]: A is not e, so A is searched, C gives -1, then e is found at 1
     * with valg set to A. When nothing matches it returns -1 and valg is left untouched.
     */
    public int indexOfDescendant(Element e, CellHolder valg) {
        int index = -1;
        int childcount = ArchiveCodec.size(children);
        for (int i = 0; i < childcount; i++) {
            Element node = (Element) ArchiveCodec.elementAt(children, i);
            if (node == e) {
                valg.setCell(this);
                return i;
            }
            index = node.indexOfDescendant(e, valg);
            if (index != -1) {
                return index;
            }
        }
        return index;
    }

    /**
     * Returns false, leaving the list unchanged, when e is not a direct child.
     */
    public boolean removeChild(Element e) {
        int index = indexOfChild(e);
        if (index != -1) {
            ArchiveCodec.removeAt(children, index, true);
            return true;
        }
        return false;
    }

    /**
     * Targets the attribute named attrName:unEscapedValue. A missing attribute with a non-null
     * value is added, and a present one is updated. A present one with a null value is removed,
     * and a missing one with a null value does nothing.
     */
    public void setAttribute(MutableString attrName, String unEscapedValue, MutableString value, boolean isEncoded, boolean isRedundant) {
        TextValue attr = findAttribute(attrName, unEscapedValue);
        if (attr == null) {
            if (value != null) {
                addAttribute(attrName, unEscapedValue, value, isEncoded, isRedundant);
            }
        } else if (value != null) {
            attr.setValue(value, isEncoded, isRedundant);
        } else {
            removeAttribute(attr);
        }
    }

    /**
     * Removes the first list entry that ArchiveCodec.indexOf reports for attrToRemove; a missing
     * entry is ignored.
     */
    public void removeAttribute(TextValue attrToRemove) {
        int index = ArchiveCodec.indexOf(attributes, attrToRemove);
        if (index != -1) {
            ArchiveCodec.removeAt(attributes, index, true);
        }
    }

    /**
     * Same three cases as the qualified setAttribute, using the full attribute name.
     */
    public void setAttribute(String attrName, MutableString value, boolean isEncoded, boolean isRedundant) {
        TextValue attr = findAttribute(attrName);
        if (attr == null) {
            if (value != null) {
                addAttribute(attrName, value, isEncoded, isRedundant);
            }
        } else if (value != null) {
            attr.setValue(value, isEncoded, isRedundant);
        } else {
            removeAttribute(attr);
        }
    }

    /**
     * Writes the element as markup bytes: 60, 63, 47, 62 and 32 are '<', '?', '/', '>' and space.
     * The && chains stop writing at the first failed write, and the result is false whenever any
     * write failed. A processing instruction with neither buffer nor name writes nothing and
     * returns true.
     */
    @Override
    public boolean matchesOption(BiffWriter Writer, Constants.TriState CaseSensitive) {
        boolean bRet = true;
        if (!isProcessingInstruction || buffer != null || name != null) {
            boolean startOk = ArchiveCodec.writeByte(Writer, (byte) 60);
            if (isProcessingInstruction) {
                startOk = startOk && ArchiveCodec.writeByte(Writer, (byte) 63);
            }
            boolean tagOk = startOk && write(Writer);
            int index = ArchiveCodec.size(attributes);
            for (int i = 0; i < index; i++) {
                TextValue attr = (TextValue) ArchiveCodec.elementAt(attributes, i);
                tagOk = tagOk && ArchiveCodec.writeByte(Writer, (byte) 32) && attr.matchesOption(Writer, CaseSensitive);
            }
            // CaseSensitive _true forces a separate end tag, and _false forbids it. Any other
            // value falls back to this element's strictCase.
            boolean fullEndTag = CaseSensitive == Constants.TriState._true ? true
                    : CaseSensitive == Constants.TriState._false ? false : strictCase;
            // && binds tighter than ||, so fullEndTag counts only when there are no attributes. An
            // empty br with no attributes gives "<br/>" under _false and "<br></br>" under _true.
            // With one attribute and no content it stays self-closing even under _true.
            boolean bReturnValue = !isProcessingInstruction
                    && (!ArchiveCodec.isEmpty(children)
                    || textLength > 0
                    || !ArchiveCodec.isNullOrEmpty(value)
                    || fullEndTag && ArchiveCodec.isEmpty(attributes));
            if (isProcessingInstruction) {
                tagOk = tagOk && ArchiveCodec.writeByte(Writer, (byte) 63);
            } else if (!bReturnValue) {
                tagOk = tagOk && ArchiveCodec.writeByte(Writer, (byte) 47);
            }
            boolean contentOk = tagOk && ArchiveCodec.writeByte(Writer, (byte) 62);
            // Only one kind of content is written, in this order: children, then value, then the
            // raw slice.
            if (bReturnValue) {
                if (!ArchiveCodec.isEmpty(children)) {
                    int count = ArchiveCodec.size(children);
                    for (int i = 0; i < count; i++) {
                        Element subelement = (Element) ArchiveCodec.elementAt(children, i);
                        contentOk = contentOk && subelement.matchesOption(Writer, CaseSensitive);
                    }
                } else if (value != null) {
                    if (ArchiveCodec.needsEscaping(value, true)) {
                        MutableString parsed = ArchiveCodec.escape(value, true);
                        contentOk = contentOk && ArchiveCodec.writeText(Writer, parsed, false);
                        if (parsed != null) {
                            parsed.free();
                        }
                    } else {
                        contentOk = contentOk && ArchiveCodec.writeText(Writer, value, false);
                    }
                } else if (textLength > 0) {
                    // Slices that hasWideChars flags are written as a string; otherwise each char
                    // is written as its low byte. Either way the raw slice is written without
                    // escaping, unlike value.
                    if (ArchiveCodec.hasWideChars(text, textOffset, textLength)) {
                        MutableString theactualvalue = ArchiveCodec.newString(text, textOffset, textLength);
                        contentOk = contentOk && ArchiveCodec.writeText(Writer, theactualvalue, false);
                        if (theactualvalue != null) {
                            theactualvalue.free();
                        }
                    } else {
                        for (int i = 0; i < textLength; i++) {
                            char ch = text[textOffset + i];
                            contentOk = contentOk && ArchiveCodec.writeByte(Writer, (byte) ch);
                        }
                    }
                }
                if (!(contentOk
                        && ArchiveCodec.writeByte(Writer, (byte) 60)
                        && ArchiveCodec.writeByte(Writer, (byte) 47)
                        && write(Writer)
                        && ArchiveCodec.writeByte(Writer, (byte) 62))) {
                    bRet = false;
                }
            } else {
                bRet = contentOk;
            }
        }
        return bRet;
    }

    /**
     * Uses the defaults: not encoded, wrapped in quotes.
     */
    public void setAttribute(String attrName, MutableString value) {
        setAttribute(attrName, value, false, true);
    }

    /**
     * Reads the attribute named path:value as an int through parseInt; -1 when absent. A stored
     * value of -1 reads the same as absence.
     */
    public int getAttributeIndex(MutableString path, String value) {
        TextValue attr = findAttribute(path, value);
        return (attr != null) ? attr.parseInt() : -1;
    }

    /**
     * Same as above, by full attribute name.
     */
    public int getAttributeIndex(String path) {
        TextValue attr = findAttribute(path);
        return (attr != null) ? attr.parseInt() : -1;
    }

    /** Returns the prefix that an xmlns attribute of this element declares for the given namespace. */
    public MutableString prefixForNamespace(MutableString strNS) {
        // Each attribute's qualified name is split at ':'. The part compared with "xmlns" goes in
        // namespaceHolder and the other part in prefixHolder. For an attribute xmlns:w whose
        // unescaped value equals strNS, the result is w. The returned prefix is not freed here, so
        // the caller owns it. Both parts are freed for every attribute that does not match.
        boolean bStream = true;
        int index = ArchiveCodec.size(attributes);
        for (int i = 0; i < index; i++) {
            TextValue element = (TextValue) ArchiveCodec.elementAt(attributes, i);
            MutableString temp = element.getQualifiedName();
            CellHolder namespaceHolder = new CellHolder();
            CellHolder prefixHolder = new CellHolder();
            bStream = ArchiveCodec.split(temp, ':', namespaceHolder, prefixHolder);
            if (temp != null) {
                temp.free();
            }
            TextBuilder namespace = (TextBuilder) namespaceHolder.getCell();
            TextBuilder prefix = (TextBuilder) prefixHolder.getCell();
            // bStream carries the split result, so a name that split rejects is skipped even
            // before the "xmlns" test.
            bStream = bStream && ArchiveCodec.textEquals((MutableString) namespace, "xmlns");
            if (bStream) {
                MutableString theValue = element.getValue(true);
                bStream = ArchiveCodec.sameText(theValue, strNS);
                if (theValue != null) {
                    theValue.free();
                }
                if (bStream) {
                    if (namespace != null) {
                        namespace.free();
                    }
                    return prefix;
                }
            }
            if (namespace != null) {
                namespace.free();
            }
            if (prefix != null) {
                prefix.free();
            }
        }
        return null;
    }

    /**
     * Empties the child list but keeps the list object; children stays null if it never existed.
     */
    public void clearChildren() {
        ArchiveCodec.clear(children);
    }

    /**
     * True only for a non-empty raw slice; text given through setValue is not counted.
     */
    public boolean hasValue() {
        boolean val = false;
        if (textLength > 0) {
            val = true;
        }
        return val;
    }

    public int getChildCount() {
        return ArchiveCodec.size(children);
    }

    public int getAttributeCount() {
        int length = ArchiveCodec.size(attributes);
        return length;
    }

    /**
     * Removes the first attribute whose full name equals the argument, at the index findAttribute
     * reported.
     */
    public void removeAttribute(String pathToDerivedAttr) {
        ByteBuf idx = new ByteBuf(0);
        TextValue attr = findAttribute(pathToDerivedAttr, idx);
        if (attr != null) {
            ArchiveCodec.removeAt(attributes, idx.get(), true);
        }
    }

    /**
     * Clears and frees both lists and the owned value, then nulls those fields. The text slice is
     * borrowed and is only left in place.
     */
    @Override
    public void release() {
        ArchiveCodec.clear(attributes);
        if (attributes != null) {
            attributes.free();
            attributes = null;
        }
        ArchiveCodec.clear(children);
        if (children != null) {
            children.free();
            children = null;
        }
        if (value != null) {
            value.free();
            value = null;
        }
    }

    /**
     * Returns the first attribute whose full name matches, or null.
     */
    public TextValue findAttribute(String path) {
        int index = ArchiveCodec.size(attributes);
        for (int i = 0; i < index; i++) {
            TextValue attr = (TextValue) ArchiveCodec.elementAt(attributes, i);
            if (attr.equalsName(path)) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Returns the first attribute matching path:value, or null.
     */
    public TextValue findAttribute(MutableString path, String value) {
        int index = ArchiveCodec.size(attributes);
        for (int i = 0; i < index; i++) {
            TextValue attr = (TextValue) ArchiveCodec.elementAt(attributes, i);
            if (attr.matchesQualified(path, value)) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Like getValue, but returns a TextBuilder and frees every intermediate string it makes.
     * unescapeCopy works on a copy, so the plain slice string is freed as soon as it has been
     * unescaped.
     */
    public TextBuilder getValueBuffer(boolean unEscape) {
        if (textLength == 0) {
            return ArchiveCodec.emptyBuilder();
        }

        MutableString val = ArchiveCodec.newString(text, textOffset, textLength);
        MutableString value = val;
        if (unEscape) {
            value = EntityCodec.unescapeCopy(value);

            if (val != null) {
                val.free();
                val = null;
            }
        }
        TextBuilder ret = ArchiveCodec.toBuilder(value, false);
        if (value != null) {
            value.free();
            value = null;
        }

        return ret;
    }

    /**
     * Converts value to a String and uses the qualified, counted index lookup; null stays null.
     */
    public int indexOfChild(MutableString path, MutableString value, int count) {
        return indexOfChild(path, (value == null) ? null : value.toString(), count);
    }

    /**
     * detachAsText takes the text out of the holder before the holder is freed, so the result
     * survives. Returns null when the attribute is absent.
     */
    public MutableString getAttributeValue(MutableString path, String value) {
        MutableString result = null;
        CellHolder holder = new CellHolder();
        if (readAttribute(path, value, holder)) {
            result = holder.detachAsText();
        }
        if (holder != null) {
            holder.free();
            holder = null;
        }
        return result;
    }

    /**
     * Same as above, by full attribute name.
     */
    public MutableString getAttributeValue(String Path) {
        MutableString result = null;
        CellHolder holder = new CellHolder();
        if (readAttribute(Path, holder)) {
            result = holder.detachAsText();
        }
        if (holder != null) {
            holder.free();
            holder = null;
        }
        return result;
    }

    /**
     * Returns a new Element. It copies the name, value, attributes and,
     * recursively, all children. The raw text slice is not copied: the copy points at the same
     * char array.
     */
    @Override
    public PathPattern deepCopy() {
        // The copy is named the same way as the source: by the MutableString name when it is set,
        // otherwise by the buffer slice. An owned value is copied through setValue; otherwise the
        // slice is shared through setTextBuffer.
        Element retP = (name != null) ? new Element(name, strictCase, isProcessingInstruction) : new Element(buffer, offset, length, strictCase, isProcessingInstruction);
        if (value != null) {
            retP.setValue(value);
        } else {
            retP.setTextBuffer(text, textOffset, textLength);
        }
        int index = ArchiveCodec.size(attributes);
        for (int i = 0; i < index; i++) {
            TextValue attr = (TextValue) ArchiveCodec.elementAt(attributes, i);

            MutableString ml = attr.getQualifiedName();
            MutableString mltemp = attr.getValue(false);
            // Each attribute is re-added through addAttribute(MutableString, MutableString). That
            // overload applies its quoting default to the raw value read with getValue(false); the
            // two temporaries are freed afterwards.
            retP.addAttribute(ml, mltemp);
            if (ml != null) {
                ml.free();
                ml = null;
            }
            if (mltemp != null) {
                mltemp.free();
                mltemp = null;
            }
        }
        int count = ArchiveCodec.size(children);
        for (int i = 0; i < count; i++) {
            Element node = (Element) ArchiveCodec.elementAt(children, i);
            // The child is copied recursively and added with strict true, so the fresh copy is not
            // copied a second time.
            retP.addChild((Element) node.deepCopy(), true);
        }
        return retP;
    }

    /**
     * Starts from getValue, then walks backwards from textOffset over the whitespace just before
     * the slice. It appends each such character after the value, nearest first. The whitespace
     * counted is tab through carriage return, space, and the Unicode en space and em space. For
     * buffer "a \tb" with the slice "b" at offset 3, the result is "b\t ".
     */
    public MutableString getTrimmedValue(boolean unescape) {
        MutableString vet = getValue(unescape);
        int pos = textOffset;
        // When the slice starts at offset 0 or the character before it is not whitespace,
        // getValue's result is returned unchanged.
        if (pos > 0) {
            if ((text[pos - 1] >= 0x0009 && text[pos - 1] <= 0x000d)
                    || (text[pos - 1] == ' ')
                    || (text[pos - 1] == 0x2002)
                    || (text[pos - 1] == 0x2003)
                    ) {
                TextAccumulator tmpVal = new TextAccumulator(ArchiveCodec.length(vet) * 2);
                tmpVal.append(vet);

                while (pos > 0 && ((text[pos - 1] >= 0x0009 && text[pos - 1] <= 0x000d)
                        || (text[pos - 1] == ' ')
                        || (text[pos - 1] == 0x2002)
                        || (text[pos - 1] == 0x2003)
                )) {
                    tmpVal.appendChar(text[--pos]);
                }

                if (vet != null) {
                    vet.free();
                }
                vet = tmpVal.toMutableString(true);
                if (tmpVal != null) {
                    tmpVal.free();
                }
            }
        }

        return vet;
    }

    /**
     * Builds "name:value" by prepending ':' and then name to a builder made from value. For name
     * "w" and value "p" the result is "w:p"; with an empty or null name only value is used. The
     * caller owns and frees the result.
     */
    public MutableString qualify(MutableString name, String value) {
        TextBuilder path = ArchiveCodec.toBuilder(value, false);

        if (!ArchiveCodec.isNullOrEmpty(name)) {
            if (path == null) {
                path = new TextBuilder();
            }
            ArchiveCodec.prepend(path, ':');
            ArchiveCodec.prependText(path, name);
        }

        return path;
    }

    /**
     * True when findAttribute(String) finds a match, so the test is by full name.
     */
    public boolean hasAttribute(String strAttr) {
        return findAttribute(strAttr) != null;
    }

    /**
     * Uses the defaults: not encoded, wrapped in quotes.
     */
    public TextValue addAttribute(MutableString attrName, MutableString valueEncoded) {
        return addAttribute(attrName, valueEncoded, false, true);
    }

    /**
     * The name and the value are both slices of keyTokenBuffer and are stored as given; nothing is
     * escaped or quoted.
     */
    public TextValue addAttributeRaw(char[] keyTokenBuffer, int keyTokensOffset, int keyTokensLen, int valueOffset, int valueLength) {
        TextValue tempV = new TextValue(keyTokenBuffer, keyTokensOffset, keyTokensLen, keyTokenBuffer, valueOffset, valueLength);
        addAttribute(tempV);
        return tempV;
    }

    /**
     * Reads the list position through ArchiveCodec.get; no range check is made here.
     */
    public Element getChild(int index) {
        return (Element) ArchiveCodec.get(children, index);
    }

    /**
     * Looks up the first child named name:value; only when there is none does it append one
     * through the qualifying addChild.
     */
    public Element getOrAddChild(MutableString name, String value, boolean isEmptyTag) {
        Element retVal = null;
        if ((retVal = getChild(name, value, 0)) == null) {
            retVal = addChild(name, value, isEmptyTag);
        }
        return retVal;
    }

    public Element getOrAddChild(MutableString name, boolean isEmptyTag) {
        Element child = getChild(name, 0);
        if (child == null) {
            child = addChild(name, isEmptyTag);
        }
        return child;
    }

    /**
     * The index is used only when a new child is created; an existing match stays where it is.
     */
    public Element getOrAddChild(MutableString name, boolean isEmptyTag, int index) {
        Element child = getChild(name, 0);
        if (child == null) {
            child = addChild(name, isEmptyTag, index);
        }
        return child;
    }

    /**
     * Stores the array reference, offset and length as given, so later changes to srcBuffer show
     * through. value is not cleared: when value is also set, getValue reads the slice while
     * matchesOption writes value.
     */
    public void setTextBuffer(char[] srcBuffer, int off, int len) {
        text = srcBuffer;
        textOffset = off;
        textLength = len;
    }

    /**
     * Unlike removeChild, this passes false to removeAt and returns the removed element; null when
     * child is not a direct child.
     */
    public Element detachChild(Element child) {
        int pos = indexOfChild(child);
        if (pos != -1) {
            return (Element) ArchiveCodec.removeAt(children, pos, false);
        }
        return null;
    }

    /**
     * An absent attribute counts as 0, so delta 3 stores 3, and a stored "5" with delta 2 becomes
     * 7. A stored -1 is also read as 0.
     */
    public int addToAttribute(String attrname, int delta) {
        int ret = getAttributeIndex(attrname);
        ret = ((ret == -1) ? 0 : ret) + delta;
        setAttribute(attrname, ret);
        return ret;
    }

    public Element getOrAddChild(String name, boolean isEmptyTag) {
        Element child = getChild(name, 0);
        if (child == null) {
            child = addChild(name, isEmptyTag);
        }
        return child;
    }

    public Element getOrAddChild(String name, boolean isEmptyTag, int index) {
        Element child = getChild(name, 0);
        if (child == null) {
            child = addChild(name, isEmptyTag, index);
        }
        return child;
    }

    /**
     * Returns the live attribute list, not a copy; it is null before the first attribute is added.
     */
    public ArrayValue getAttributes() {
        return attributes;
    }

    public void removeAttribute(MutableString nodeName, String attrName, ByteBuf unused) {
    }

    /**
     * Only the parsed values 0 and 1 map to false and true. Anything else, including an absent
     * attribute or "2", returns defaultVal.
     */
    public boolean getBooleanAttribute(String indicator, boolean defaultVal) {
        int index = getAttributeIndex(indicator);
        return (index == -1 || (index != 0 && index != 1)) ? defaultVal : (index == 0) ? false : true;
    }

    /** Puts e into the children at index; an index past the end (Integer.MAX_VALUE) appends. */
    public void insertAt(Element e, int index) {
        // A negative index, or one equal to the current size, also appends.
        children = children == null ? new NodeList() : children;
        if (index < 0 || index >= ArchiveCodec.size(children)) {
            ArchiveCodec.add(children, e, false);
        } else {
            ArchiveCodec.insert(children, e, index, false);
        }
    }

    public void insertChildAt(Element e, int index) {
        insertAt(e, index);
    }

    public void appendChild(Element e, boolean strict) {
        addChild(e, strict);
    }

    public boolean removeElement(Element e) {
        return removeChild(e);
    }

    public boolean removeChild2(Element e) {
        return removeChild(e);
    }

    public boolean deleteChild(Element e) {
        return removeChild(e);
    }

    /** The element's text content, unescaped. */
    public MutableString getText() {
        // The caller owns the result: either a copy of value or the unescaped slice built by
        // getValue.
        if (value != null) {
            return value.copy();
        }
        return getValue(true);
    }

    /** Adds the children named name to nodes. */
    public void readElements(String name, NodeList nodes) {
        extractChildren(name, nodes);
    }

    /** The qualified name of this element, as a new string. */
    public MutableString getValueText() {
        return getQualifiedName();
    }

    /** Reads the attribute without unescaping its value. */
    public boolean readRawAttribute(String name, CellHolder valg) {
        TextValue attr = findAttribute(name);
        if (attr == null) return false;
        valg.setCell(attr.getValue(false));
        return true;
    }

    /** The attribute prefix:name read as an int; 0 when absent. */
    public int getIntAttribute(MutableString prefix, String name) {
        // Absent gives 0 here, while getAttributeIndex gives -1 for the same case.
        TextValue attr = findAttribute(prefix, name);
        if (attr == null) return 0;
        MutableString val = attr.getValue(true);
        return val != null ? val.toInt() : 0;
    }

    /** Creates a child element named name at index. */
    public Element insertChild(MutableString name, boolean strictCase, int index) {
        // The strictCase argument goes to addChild's isSelfClosing parameter, which becomes the
        // new child's strictCase.
        return addChild(name, strictCase, index);
    }

    public void setAttributeText(String attrName, MutableString value) {
        setAttribute(attrName, value);
    }

    // The element's own namespace prefix, under the names its callers use; null without a prefix.
    public MutableString getName() { return getPrefix(); }
    public MutableString getTagName() { return getPrefix(); }
    public MutableString getNodeName() { return getPrefix(); }
    public MutableString getLocalName() { return getPrefix(); }
    public MutableString getNamespace() { return getPrefix(); }
    public MutableString getNamespacePrefix() { return getPrefix(); }
    public MutableString getDirectory() { return getPrefix(); }
    public MutableString getPartName() { return getPrefix(); }
    public MutableString getTextValue() { return getPrefix(); }

    /**
     * Forwards to the qualified, counted getChild.
     */
    public Element findChildInNamespace(MutableString prefix, String localName, int count) { return getChild(prefix, localName, count); }

    /** The prefix this element declares (xmlns:prefix) for the namespace URI, or null. */
    public MutableString lookupNamespace(MutableString uri) { return prefixForNamespace(uri); }

    /** The count-th child named prefix:localName (localName alone for an empty prefix). */
    public Element getQualifiedChild(MutableString prefix, String localName, int count) { return getChild(prefix, localName, count); }
    /**
     * The three methods below also forward to the qualified, counted getChild.
     */
    public Element getNamespacedChild(MutableString prefix, String localName, int count) { return getChild(prefix, localName, count); }
    public Element getPrefixedChild(MutableString prefix, String localName, int count) { return getChild(prefix, localName, count); }
    public Element findChildNs(MutableString prefix, String localName, int count) { return getChild(prefix, localName, count); }
    /**
     * Both forward to getChild(MutableString, int), which compares full names.
     */
    public Element getChildByName(MutableString name, int count) { return getChild(name, count); }
    public Element findNamedChild(MutableString name, int count) { return getChild(name, count); }

    /**
     * Forwards to readAttribute(MutableString, String, CellHolder), which unescapes the value.
     */
    public boolean readNamespacedAttribute(MutableString prefix, String name, CellHolder valg) { return readAttribute(prefix, name, valg); }

    /** The first child named name, added at the end when there is none. */
    public Element ensureChild(String name, boolean isEmptyTag) { return getOrAddChild(name, isEmptyTag); }
    /**
     * Both forward to getOrAddChild(String, boolean, int); the index is used only when a child is
     * created.
     */
    public Element getOrInsertChild(String name, boolean isEmptyTag, int index) { return getOrAddChild(name, isEmptyTag, index); }
    public Element getOrAddChildAt(String name, boolean isEmptyTag, int index) { return getOrAddChild(name, isEmptyTag, index); }

    /**
     * Removes the first child with that full name and returns its former position, or -1.
     */
    public int removeChildNamed(String name) { return removeChild(name); }
    public void setText(MutableString value) { setValue(value); }
    /**
     * addText replaces the value just like setText; nothing is appended.
     */
    public void addText(MutableString value) { setValue(value); }
    public void setIntAttribute(String attrName, int value) { setAttribute(attrName, value); }
    public boolean getBoolAttribute(String name, boolean defaultVal) { return getBooleanAttribute(name, defaultVal); }
    /**
     * Appends e, or a deep copy of it when strict is false, as a child element; it does not touch
     * the text value.
     */
    public void appendValue(Element e, boolean strict) { addChild(e, strict); }

    /** The text as written, entities not decoded. */
    public MutableString getRawValue(boolean unused) { return getValue(false); }
}
