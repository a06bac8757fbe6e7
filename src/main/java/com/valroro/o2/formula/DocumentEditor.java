package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

class DocumentEditor extends OpcPackage {
    public TextPart bodyPart;
    public RelationshipsPart cursor;
    public RelationshipsPart footerPart;
    public RelationshipRegistrar numbering;
    public Document numbering2;
    public RelationshipsPart footnotesRels;
    public RelationshipsPart footnotes;
    public RelationshipsPart endnotes;
    public RelationshipsPart commentsRels;
    public RelationshipsPart webSettingsRels;
    public RelationshipsPart fontTableRels;
    public NoteList footnotePart;
    public NoteList endnotePart;
    public RelationList bodyPart2;
    public XmlDeclaration settings;
    public XmlDeclaration webSettings;
    public XmlDeclaration comments;
    public int nestingDepth;
    public NodeList defaultSettings;
    public NodeList defaultStyles;

    /**
     * Creates a new document editor
     */
    public DocumentEditor() {
        // Every part starts null and is loaded or created on first use. Only the two default lists
        // get fresh instances here.
        bodyPart = null;
        cursor = null;
        footerPart = null;
        numbering = null;
        numbering2 = null;
        footnotesRels = null;
        footnotes = null;
        endnotes = null;
        commentsRels = null;
        webSettingsRels = null;
        fontTableRels = null;
        footnotePart = null;
        endnotePart = null;
        bodyPart2 = null;
        settings = null;
        webSettings = null;
        comments = null;
        nestingDepth = 0;
        defaultStyles = ArchiveCodec.getDefaultState();
        defaultSettings = ArchiveCodec.getDefaultState();
        strict = false;
    }

    /**
     * Rebuilds a "key:value;key:value" style string without the entries whose key is the target key.
     */
    public static MutableString removeStyleEntry(MutableString styleString, MutableString targetKey) {
        com.valroro.o2.formula.datetime.TextBuilder result = new com.valroro.o2.formula.datetime.TextBuilder();
        NodeList styleList = ArchiveCodec.getDefaultState();
        ArchiveCodec.splitByDelimiter(styleString, ';', styleList);
        int count = ArchiveCodec.countItems(styleList);
        boolean isRemoving = false;
        // With a single entry, count - 2 is -1, so no separator is ever written and "a:1" stays
        // "a:1".
        for (int i = 0; i < count; i++) {
            MutableString item = (MutableString) ArchiveCodec.itemAt2(styleList, i);
            CellHolder key = new CellHolder();
            CellHolder value = new CellHolder();
            ArchiveCodec.splitAtChar(item, ':', key, value);
            TextBuilder keyText = (TextBuilder) key.takeCell();
            TextBuilder valueText = (TextBuilder) value.takeCell();
            // Every entry whose key matches is dropped, not just the first one.
            if (!ArchiveCodec.isEqualValue(keyText, targetKey)) {
                // isRemoving is set only at the second-to-last entry, in place of that entry's
                // separator. So the ';' before the last entry is written only when the last entry
                // is kept. Removing "c" from "a:1;b:2;c:3" gives "a:1;b:2" with no trailing ';'.
                if (isRemoving) {
                    result.appendChar(';');
                }
                result.appendText(keyText);
                result.appendChar(':');
                result.appendText(valueText);
                // Entries before the second-to-last write their own trailing ';'. Removing "a"
                // from "a:1;b:2;c:3" skips "a", writes "b:2" and sets the flag, then writes
                // ";c:3", giving "b:2;c:3".
                if (i < count - 2) {
                    result.appendChar(';');
                } else if (i == count - 2) {
                    isRemoving = true;
                }
            }
            if (keyText != null) keyText.release();
            if (valueText != null) valueText.release();
        }
        ArchiveCodec.releaseChildren(styleList);
        if (styleList != null) styleList.release();
        MutableString resultString = result.toText(true);
        if (result != null) result.release();
        return resultString;
    }

    /**
     * Rebuilds a "key:value;key:value" style string with the target key set to the new value,
     * appending the entry when the key is not present yet.
     */
    public static MutableString replaceStyleEntry(MutableString styleString, MutableString targetKey, MutableString newValue) {
        NodeList styleList = ArchiveCodec.getDefaultState();
        com.valroro.o2.formula.datetime.TextBuilder result = new com.valroro.o2.formula.datetime.TextBuilder();
        ArchiveCodec.splitByDelimiter(styleString, ';', styleList);
        int count = ArchiveCodec.countItems(styleList);
        boolean isFound = false;
        for (int i = 0; i < count; i++) {
            MutableString item = (MutableString) ArchiveCodec.itemAt2(styleList, i);
            CellHolder key = new CellHolder();
            CellHolder value = new CellHolder();
            ArchiveCodec.splitAtChar(item, ':', key, value);
            TextBuilder keyText = (TextBuilder) key.takeCell();
            TextBuilder valueText = (TextBuilder) value.takeCell();
            result.appendText(keyText);
            result.appendChar(':');
            // Every entry with a matching key gets the new value.
            if (ArchiveCodec.isEqualValue(keyText, targetKey)) {
                result.appendText(newValue);
                isFound = true;
            } else {
                result.appendText(valueText);
            }
            if (i < count - 1) {
                result.appendChar(';');
            }
            // Both halves of each entry are released once they have been copied into the result.
            if (keyText != null) keyText.release();
            if (valueText != null) valueText.release();
        }
        // A missing key is appended at the end. The ';' is skipped when nothing has been written
        // yet, so an empty style gives just "key:value". Setting "c" to "3" in "a:1;b:2" gives
        // "a:1;b:2;c:3"; setting "b" gives "a:1;b:3".
        if (!isFound) {
            if (result.length() != 0) {
                result.appendChar(';');
            }
            result.appendText(targetKey);
            result.appendChar(':');
            result.appendText(newValue);
        }
        ArchiveCodec.releaseChildren(styleList);
        if (styleList != null) styleList.release();
        MutableString resultString = result.toText(true);
        // The text is taken from the builder before the builder is released.
        if (result != null) result.release();
        return resultString;
    }

    /**
     * Sets a style entry on the element's "style" attribute, or removes it when the value is null.
     */
    public static void applyStyleValue(ElementCursor cursor, MutableString styleKey, MutableString styleValue) {
        Element element = DrawingXmlUtil.getElement(cursor);
        // When the cursor yields no element, nothing is changed.
        if (element != null) {
            CellHolder stylesCell = new CellHolder();
            element.readAttribute("style", stylesCell);
            MutableString oldStyles = (MutableString) stylesCell.takeCell();
            MutableString newStyles;
            // A null value removes the key; any other value sets it or adds it.
            if (styleValue != null) {
                newStyles = replaceStyleEntry(oldStyles, styleKey, styleValue);
            } else {
                newStyles = removeStyleEntry(oldStyles, styleKey);
            }
            element.setAttribute("style", newStyles);
            // The old and new strings are released only after the new one has been passed to
            // setAttribute.
            if (oldStyles != null) oldStyles.release();
            if (newStyles != null) newStyles.release();
        }
    }

    /**
     * Returns the word document part, creating it on first use
     */
    public WordDocumentPart getWordDocumentPart() {
        // The part is created once and cached, so later calls return the same instance.
        if (wordDocumentPart == null) {
            wordDocumentPart = new WordDocumentPart(this);
        }
        return (WordDocumentPart) wordDocumentPart;
    }

    /**
     * Loads the settings part of the document through its relationship
     */
    public XmlDeclaration loadSettingsPart() {
        // The part is cached after the first successful load. With no settings relationship the
        // field stays null, and the lookup repeats on the next call.
        if (settings == null) {
            MutableString type = new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings");
            MutableString settingsRel = cursor.findRelationship(type);
            if (settingsRel != null) {
                TextBuilder absPath = ArchiveCodec.makeKeyOrNull(settingsRel, false);
                // When no key is made, an empty builder is used so the "word/" prefix is still
                // applied.
                if (absPath == null) absPath = new TextBuilder();
                // The relationship target is resolved against the "word/" folder before the part
                // is loaded.
                ArchiveCodec.prefixWith(absPath, new MutableString("word/"));
                settings = loadPart(absPath);
                if (absPath != null) absPath.release();
            }
        }
        return settings;
    }

    /**
     * Gets or creates the settings part of the document
     */
    public XmlDeclaration getOrCreateSettingsPart() {
        // The part is built, registered, then linked from the relationships. These steps run only
        // while the field is null, so later calls return the cached part without adding a second
        // relationship.
        if (settings == null) {
            settings = createSettingsPart();
            ((PartRegistry) registry).registerSettingsPart();
            cursor.addSettingsRelationship();
        }
        return settings;
    }

    /**
     * Creates a new settings part for the document
     */
    public XmlDeclaration createSettingsPart() {
        XmlDeclaration settingsPart = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(settingsPart.encodingAttrs);
        ((PathPattern) settingsPart.standaloneAttrs).setPrefix(new MutableString("w:settings"));
        settingsPart.standaloneAttrs.addAttribute("xmlns:o", new MutableString("urn:schemas-microsoft-com:office:office"));
        settingsPart.standaloneAttrs.addAttribute("xmlns:r", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
        settingsPart.standaloneAttrs.addAttribute("xmlns:m", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/math"));
        settingsPart.standaloneAttrs.addAttribute("xmlns:v", new MutableString("urn:schemas-microsoft-com:vml"));
        settingsPart.standaloneAttrs.addAttribute("xmlns:w10", new MutableString("urn:schemas-microsoft-com:office:word"));
        settingsPart.standaloneAttrs.addAttribute("xmlns:w", new MutableString("http://schemas.openxmlformats.org/wordprocessingml/2006/main"));
        settingsPart.standaloneAttrs.addChildAttribute("w:zoom", "w:percent", new MutableString("120"));
        Element proofState = settingsPart.standaloneAttrs.addChild("w:proofState", false);
        proofState.setAttribute("w:spelling", new MutableString("clean"));
        proofState.setAttribute("w:grammar", new MutableString("clean"));
        // The value 720 is in twentieths of a point, which is half an inch. The math wrapIndent
        // below uses 1440, one inch.
        settingsPart.standaloneAttrs.addChildAttribute("w:defaultTabStop", "w:val", new MutableString("720"));
        settingsPart.standaloneAttrs.addChildAttribute("w:characterSpacingControl", "w:val", new MutableString("doNotCompress"));
        Element compat = settingsPart.standaloneAttrs.addChild("w:compat", false);
        compat.addChild("w:useFELayout", false);
        Element compatSetting1 = compat.addChildAttribute("w:compatSetting", "w:name", new MutableString("compatibilityMode"));
        compatSetting1.setAttribute("w:uri", new MutableString("http://schemas.microsoft.com/office/word"));
        compatSetting1.setAttribute("w:val", new MutableString("14"));
        Element compatSetting2 = compat.addChildAttribute("w:compatSetting", "w:name", new MutableString("overrideTableStyleFontSizeAndJustification"));
        compatSetting2.setAttribute("w:uri", new MutableString("http://schemas.microsoft.com/office/word"));
        compatSetting2.setAttribute("w:val", ArchiveCodec.getConstantString(2));
        Element compatSetting3 = compat.addChildAttribute("w:compatSetting", "w:name", new MutableString("enableOpenTypeFeatures"));
        compatSetting3.setAttribute("w:uri", new MutableString("http://schemas.microsoft.com/office/word"));
        compatSetting3.setAttribute("w:val", ArchiveCodec.getConstantString(2));
        Element compatSetting4 = compat.addChildAttribute("w:compatSetting", "w:name", new MutableString("doNotFlipMirrorIndents"));
        compatSetting4.setAttribute("w:uri", new MutableString("http://schemas.microsoft.com/office/word"));
        compatSetting4.setAttribute("w:val", ArchiveCodec.getConstantString(2));
        Element rsids = settingsPart.standaloneAttrs.addChild("w:rsids", false);
        rsids.addChildAttribute("w:rsidRoot", "w:val", new MutableString("007E2376"));
        rsids.addChildAttribute("w:rsid", "w:val", new MutableString("00026B5E"));
        rsids.addChildAttribute("w:rsid", "w:val", new MutableString("007E2376"));
        Element mathPr = settingsPart.standaloneAttrs.addChild("w:mathPr", false);
        mathPr.addChildAttribute("m:mathFont", "m:val", new MutableString("Cambria Math"));
        mathPr.addChildAttribute("m:brkBin", "m:val", new MutableString("before"));
        mathPr.addChildAttribute("m:brkBinSub", "m:val", new MutableString("--"));
        mathPr.addChildAttribute("m:smallFrac", "m:val", new MutableString("off"));
        mathPr.addChild("m:dispDef", false);
        mathPr.addChildAttribute("m:lMargin", "m:val", ArchiveCodec.getConstantString(1));
        mathPr.addChildAttribute("m:rMargin", "m:val", ArchiveCodec.getConstantString(1));
        mathPr.addChildAttribute("m:defJc", "m:val", new MutableString("centerGroup"));
        mathPr.addChildAttribute("m:wrapIndent", "m:val", new MutableString("1440"));
        mathPr.addChildAttribute("m:intLim", "m:val", new MutableString("subSup"));
        mathPr.addChildAttribute("m:naryLim", "m:val", new MutableString("undOvr"));
        settingsPart.standaloneAttrs.addChildAttribute("w:themeFontLang", "w:val", new MutableString("en-GB"));
        Element colorMap = settingsPart.standaloneAttrs.addChild("w:clrSchemeMapping", false);
        colorMap.setAttribute("w:bg1", new MutableString("light1"));
        colorMap.setAttribute("w:t1", new MutableString("dark1"));
        colorMap.setAttribute("w:bg2", new MutableString("light2"));
        colorMap.setAttribute("w:t2", new MutableString("dark2"));
        colorMap.setAttribute("w:accent1", new MutableString("accent1"));
        colorMap.setAttribute("w:accent2", new MutableString("accent2"));
        colorMap.setAttribute("w:accent3", new MutableString("accent3"));
        colorMap.setAttribute("w:accent4", new MutableString("accent4"));
        colorMap.setAttribute("w:accent5", new MutableString("accent5"));
        colorMap.setAttribute("w:accent6", new MutableString("accent6"));
        colorMap.setAttribute("w:hyperlink", new MutableString("hyperlink"));
        colorMap.setAttribute("w:followedHyperlink", new MutableString("followedHyperlink"));
        Element shapeDefaults = settingsPart.standaloneAttrs.addChild("w:shapeDefaults", false);
        Element shapeDefs = shapeDefaults.addChild("o:shapedefaults", false);
        shapeDefs.setAttribute("v:ext", new MutableString("edit"));
        shapeDefs.setAttribute("spidmax", new MutableString("2050"));
        Element shapeLayout = shapeDefaults.addChild("o:shapelayout", false);
        shapeLayout.setAttribute("v:ext", new MutableString("edit"));
        Element idMap = shapeLayout.addChild("o:idmap", false);
        idMap.setAttribute("v:ext", new MutableString("edit"));
        idMap.setAttribute("data", ArchiveCodec.getConstantString(2));
        settingsPart.standaloneAttrs.addChildAttribute("w:decimalSymbol", "w:val", new MutableString("."));
        settingsPart.standaloneAttrs.addChildAttribute("w:listSeparator", "w:val", new MutableString(","));
        return settingsPart;
    }

    public XmlDeclaration getOrCreateCommentsPart() {
        // Runs the same create, register and link sequence as the settings part, once while the
        // field is null.
        if (comments == null) {
            comments = createCommentsPart();
            ((PartRegistry) registry).registerCommentsPart();
            cursor.addCommentsRelationship();
        }
        return comments;
    }

    /**
     * Gets the first part of the document
     */
    public XmlDeclaration getFirstPart() {
        return super.getPart(0);
    }

    /**
     * Creates a new comments part for the document
     */
    public XmlDeclaration createCommentsPart() {
        XmlDeclaration commentsPart = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(commentsPart.encodingAttrs);
        ((PathPattern) commentsPart.standaloneAttrs).setPrefix(new MutableString("w:comments"));
        commentsPart.standaloneAttrs.addAttribute("xmlns:ve", new MutableString("http://schemas.openxmlformats.org/markup-compatibility/2006"));
        commentsPart.standaloneAttrs.addAttribute("xmlns:o", new MutableString("urn:schemas-microsoft-com:office:office"));
        commentsPart.standaloneAttrs.addAttribute("xmlns:r", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
        commentsPart.standaloneAttrs.addAttribute("xmlns:m", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/math"));
        commentsPart.standaloneAttrs.addAttribute("xmlns:v", new MutableString("urn:schemas-microsoft-com:vml"));
        commentsPart.standaloneAttrs.addAttribute("xmlns:wp", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing"));
        commentsPart.standaloneAttrs.addAttribute("xmlns:w10", new MutableString("urn:schemas-microsoft-com:office:word"));
        commentsPart.standaloneAttrs.addAttribute("xmlns:w", new MutableString("http://schemas.openxmlformats.org/wordprocessingml/2006/main"));
        commentsPart.standaloneAttrs.addAttribute("xmlns:wne", new MutableString("http://schemas.microsoft.com/office/word/2006/wordml"));
        return commentsPart;
    }

    /**
     * Passes the footnote ids and names for the text, text-character and reference styles.
     * addEndnoteStyles passes the same set for endnotes.
     */
    public void addFootnoteStyles() {
        MutableString styleId = new MutableString("FootnoteText");
        MutableString styleName = new MutableString("footnote text");
        MutableString charStyleId = new MutableString("FootnoteTextChar");
        MutableString charStyleName = new MutableString("Footnote Text Char");
        MutableString refStyleId = new MutableString("FootnoteReference");
        MutableString refStyleName = new MutableString("footnote reference");
        ensureDefaultStyles(styleId, styleName, charStyleId, charStyleName, refStyleId, refStyleName);
    }

    public void addEndnoteStyles() {
        MutableString styleId = new MutableString("EndnoteText");
        MutableString styleName = new MutableString("endnote text");
        MutableString charStyleId = new MutableString("EndnoteTextChar");
        MutableString charStyleName = new MutableString("Endnote Text Char");
        MutableString refStyleId = new MutableString("EndnoteReference");
        MutableString refStyleName = new MutableString("endnote reference");
        ensureDefaultStyles(styleId, styleName, charStyleId, charStyleName, refStyleId, refStyleName);
    }

    /**
     * Gets the path to the relationship file for a part
     * @param partName The part name
     */
    public TextBuilder relationshipPathFor(MutableString partName) {
        // The folder up to the last '/' is kept, and "_rels/" goes in before the file name. For
        // example, "word/document.xml" becomes "word/_rels/document.xml.rels".
        TextBuilder result = ArchiveCodec.makeKeyOrNull(partName, false);
        int lastSlash = ArchiveCodec.lastIndexOfChar(result, '/');
        ArchiveCodec.writeIntValue(result, lastSlash + 1);
        TextBuilder withRels = result;
        if (withRels == null) withRels = new TextBuilder();
        ArchiveCodec.appendIfNotNull(withRels, new MutableString("_rels/"));
        // lastSlash + 1 is the first character of the file name, the same index used to cut the
        // folder above.
        MutableString fileNamePart = ArchiveCodec.charValueAt(partName, lastSlash + 1);
        if (withRels == null) withRels = new TextBuilder();
        ArchiveCodec.appendIfNotNull(withRels, fileNamePart);
        if (withRels == null) withRels = new TextBuilder();
        ArchiveCodec.appendIfNotNull(withRels, new MutableString(".rels"));
        if (fileNamePart != null) fileNamePart.release();
        return withRels;
    }

    public MutableString getRelationshipPrefix() {
        // With no body part, "w" is used as the attribute prefix.
        return (bodyPart != null) ? bodyPart.getValue() : new MutableString("w");
    }

    /**
     * Collects the child elements with the given tag that carry no type attribute
     * @param document The document to search
     * @param targetXmlTag The XML tag to find
     */
    public NoteList findPartsByType(XmlDeclaration document, String targetXmlTag) {
        NoteList parts = new NoteList(bodyPart);
        MutableString prefix = getRelationshipPrefix();
        NodeList children = document.standaloneAttrs.getChildren();
        CellHolder typeAttr = new CellHolder();
        int count = ArchiveCodec.countItems(children);
        for (int i = 0; i < count; i++) {
            Element child = (Element) ArchiveCodec.itemAt2(children, i);
            // Only children with the target tag are examined. Among those, any with a type
            // attribute are left out, so only notes without a type become entries.
            if (((PathPattern) child).equalsName(targetXmlTag)) {
                // typeAttr is reused for both the type and the id reads, and released once after
                // the loop.
                child.readAttribute(prefix, "type", typeAttr);
                MutableString type = typeAttr.detachAsText();
                if (type == null) {
                    NoteEntry note = new NoteEntry(bodyPart);
                    child.readAttribute(prefix, "id", typeAttr);
                    note.noteId = typeAttr.detachAsText();
                    note.paragraph = child;
                    ArchiveCodec.appendItem(parts.notes, note, false);
                }
                if (type != null) type.release();
            }
        }
        // document is set even when no child matched, so an empty list still refers to its source.
        parts.document = document;
        if (typeAttr != null) typeAttr.release();
        return parts;
    }

    /**
     * Splits a paragraph at a specific child
     * @param paragraph The paragraph to split
     * @param childIndex The index of the child to split at
     * @param newId The ID passed to the section properties that are split off
     */
    public Paragraph splitParagraphAt(NodeAdapter paragraph, int childIndex, MutableString newId) {
        // This index is the node's position in the body blocks, and the section scan starts from
        // it.
        int startIndex = ArchiveCodec.indexOfNode(bodyPart.blocks, paragraph);
        Paragraph left;
        NodeAdapter rightParagraph;
        // A Paragraph is cut at childIndex, and its tail becomes the right part. Any other node is
        // itself the right part, and the paragraph at its index becomes the left one.
        if (paragraph instanceof Paragraph) {
            left = (Paragraph) paragraph;
            rightParagraph = left.splitAt(childIndex, true);
        } else {
            left = bodyPart.paragraphAt(startIndex);
            rightParagraph = paragraph;
        }
        int endIndex = bodyPart.nodeCount();
        SectionProperties leftProp;
        // Find the next paragraph that carries section properties
        while (true) {
            // Scans forward from the split point to the first paragraph whose properties hold
            // section properties. That is the section being split.
            if (startIndex >= endIndex) {
                leftProp = null;
                break;
            }
            NodeAdapter leftOrSection = bodyPart.nodeAt(startIndex);
            if (leftOrSection instanceof Paragraph) {
                ParagraphProperties prop = ((Paragraph) leftOrSection).getProperties();
                if (prop.isPresent()) {
                    leftProp = prop.getSectionProperties();
                    if (leftProp.isPresent()) {
                        break;
                    }
                }
            }
            startIndex++;
        }
        // When no such paragraph is found, the split falls in the last section, whose properties
        // belong to the body.
        if (leftProp == null) {
            leftProp = bodyPart.bodySectionProperties();
        }
        // The left paragraph's properties are reset and given section properties, so that
        // paragraph ends a section.
        ParagraphProperties leftPrevProp = left.getProperties();
        leftPrevProp.onBeforeSet();
        leftPrevProp.reset();
        SectionProperties rightPropClone = leftPrevProp.getSectionProperties();
        rightPropClone.element = (Element) leftProp.element.getParent();
        leftPrevProp.element.addChild(rightPropClone.element, true);
        rightPropClone.initialize(true);
        // newId goes to the section properties found by the scan, not to the ones added to the
        // left paragraph.
        leftProp.setId(newId);
        // Returns the right part when it is a Paragraph, otherwise the left paragraph.
        return (rightParagraph instanceof Paragraph) ? (Paragraph) rightParagraph : left;
    }

    /**
     * Clips a revision group so that it lies within the range starting at currentPos with the given length
     * @param group The revision group to clip
     * @param offset The offset of the group
     * @param currentPos The start of the range
     * @param length The length of the range
     */
    public RevisionGroup clipRange(RevisionGroup group, int offset, int currentPos, int length) {
        RevisionGroup result = group;
        Paragraph paragraph = group.getParagraph();
        // An offset of -1 skips the leading cut.
        if (offset < currentPos && offset != -1) {
            int prefixLen = currentPos - offset;
            // The returned group is treated as the part that starts at currentPos, which is why
            // offset moves there.
            result = paragraph.splitRun(group, prefixLen);
            offset = currentPos;
        }
        // Example: a group at offset 5 with length 10 and a range at 8 with length 4. The first
        // cut drops 3 characters and moves offset to 8. Then 7 + 8 > 12, so the second cut keeps
        // 4, leaving the group over 8..12.
        if (result.getLength() + offset > currentPos + length) {
            // After a leading cut, offset - currentPos is 0, so suffixLen equals length.
            int suffixLen = length - (offset - currentPos);
            paragraph.splitRun(result, suffixLen);
        }
        return result;
    }

}
