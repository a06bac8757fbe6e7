/*
 * Loads a WordprocessingML package into an editable model, changes it, and writes it back as a
 * list of package entries. readPackage runs the base reader and then loadAll, which fills the
 * shared fields in a fixed order: styles, the main document body (bodyPart), the main part's
 * relationships (cursor), numbering and the note parts. Range edits look paragraphs up among
 * bodyPart's children, and the methods that add parts, notes or images add relationships to
 * cursor, so both must be loaded first. Shape edits locate a run and element cursor by character
 * offset and then rewrite the DrawingML, VML or WordprocessingML elements under it. Settings,
 * comments, numbering and note parts are created on first use and registered with the content
 * types and relationships, and buildPackage writes every part in turn into one entry list, giving
 * null if any step fails.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.Constants.LineStyle;
import com.valroro.text.BaseValue;
import com.valroro.text.IntHolder;
import com.valroro.text.MathUtil;
import com.valroro.datetime.SheetObject;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.ZipArchives;
import com.valroro.datetime.EntryIndex;
import com.valroro.datetime.ZipEntry2;
import com.valroro.datetime.Constants.ArrowType;
import com.valroro.datetime.Constants.TextAnchor;
import com.valroro.datetime.Constants.VerticalAnchor;

/**
 * Most part fields below start null. They are filled either by the load steps that loadAll runs or
 * by the get-or-create methods on first use. release() frees each one that is set and clears the
 * field, so calls made after it see those parts as absent.
 */
class DocumentEditor extends OpcPackage {
    /** Content types of the word package; created on first use by getWordDocumentPart. */
    public Part wordDocumentPart = null;
    /**
     * Body of the main document part, set by loadDocument through findBodyPart. The range methods
     * find paragraphs by their index among its children, and getRelationshipPrefix takes the
     * element prefix from it, so it must be loaded before any of them run.
     */
    public Section bodyPart;
    /**
     * Relationships of the main document part, read by loadDocumentRels from
     * /word/_rels/document.xml.rels. loadSettingsPart searches it, the get-or-create methods and
     * the image inserters add relationships to it, and checkRelations writes its source beside
     * document.xml when the package is built.
     */
    public RelationshipRegistrar cursor;
    /** Relationships that copied content is written into (target side of cursor). */
    public RelationshipRegistrar endCursor;
    /**
     * Relationships read by loadNumberingRels from /word/_rels/numbering.xml.rels; it stays null
     * when the package has no such file.
     */
    public RelationshipRegistrar footerPart;
    /**
     * When set, isValidFor writes its cachedStyles as numbering.xml in the folder of the main
     * document part while buildPackage runs.
     */
    public ElementHolder numbering;
    /**
     * Numbering of the document: parsed by loadNumbering from /word/numbering.xml, or made empty
     * by getNumbering on first use, and written back by writeNumbering as word/numbering.xml.
     */
    public Document numbering2;
    public RelationshipRegistrar footnotesRels;
    public RelationshipRegistrar footnotes;
    public RelationshipRegistrar endnotes;
    public RelationshipRegistrar commentsRels;
    public RelationshipRegistrar webSettingsRels;
    public RelationshipRegistrar fontTableRels;
    /**
     * Footnotes parsed by loadFootnotes, or an empty set made by getFootnotes on first use.
     * saveFootnotes writes its document as word/footnotes.xml, and removeFootnote needs it to be
     * set already.
     */
    public NoteList footnotePart;
    /**
     * Endnotes, filled like footnotePart by loadEndnotes or getEndnotes and written by
     * saveEndnotes as word/endnotes.xml.
     */
    public NoteList endnotePart;
    /**
     * Frame over the package's first part, built and loaded by loadStructure; null when the
     * package has no part 0.
     */
    public NoOpFrame bodyPart2;
    /**
     * Settings part, cached by loadSettingsPart from the settings relationship or built by
     * getOrCreateSettingsPart; saveSettings writes it as word/settings.xml whenever it is set.
     */
    public XmlDeclaration settings;
    /**
     * Written by saveWebSettings as word/webSettings.xml when set.
     */
    public XmlDeclaration webSettings;
    /**
     * Comments part made by getOrCreateCommentsPart and written by saveComments as
     * word/comments.xml.
     */
    public XmlDeclaration comments;
    public int nestingDepth;
    /**
     * Cell holders added by registerCellHolder, each at most once; replaceCell retargets them and
     * release() frees them together with the list.
     */
    public NodeList defaultSettings;
    public NodeList defaultStyles;
    /** The encrypted compound file the package was decrypted from; null for a plain package. */
    public com.valroro.datetime.SurfaceCache sourceDocument;
    /** Set once the model has been changed (a shape inserted, ...). */
    public boolean modified;

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Creates a new document editor
     */
    public DocumentEditor() {
        // Every part reference starts null, which is how the lazy getters and the save steps tell
        // an absent part from a loaded or created one.
        bodyPart = null;
        cursor = null;
        endCursor = null;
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
        // Both lists come from ArchiveCodec.getDefaultState(); release() frees their children
        // first and then the lists themselves.
        defaultStyles = ArchiveCodec.getDefaultState();
        defaultSettings = ArchiveCodec.getDefaultState();
        strict = false;
    }

    /**
     * Rebuilds a "key:value;key:value" style string without the entries whose key is the target key.
     */
    public static MutableString removeStyleEntry(MutableString styleString, MutableString targetKey) {
        // The style text is split on ';' into entries and each entry on ':' into a key and a
        // value. Entries whose key equals targetKey are dropped and the others are written back in
        // their original order.
        com.valroro.datetime.TextBuilder result = new com.valroro.datetime.TextBuilder();
        NodeList styleList = ArchiveCodec.getDefaultState();
        ArchiveCodec.splitByDelimiter(styleString, ';', styleList);
        int count = ArchiveCodec.countItems(styleList);
        // isRemoving holds back the separator after the second-to-last entry, so no trailing ';'
        // is left whether or not the last entry is kept. For "a:1;b:2;c:3" without c, a is written
        // with its ';', b sets the flag and gets none, and c is skipped, giving "a:1;b:2". Without
        // a, b sets the flag and c is then written after a ';', giving "b:2;c:3".
        boolean isRemoving = false;
        for (int i = 0; i < count; i++) {
            MutableString item = (MutableString) ArchiveCodec.itemAt2(styleList, i);
            CellHolder key = new CellHolder();
            CellHolder value = new CellHolder();
            ArchiveCodec.splitAtChar(item, ':', key, value);
            TextBuilder keyText = (TextBuilder) key.takeCell();
            TextBuilder valueText = (TextBuilder) value.takeCell();
            // Every entry with the target key is dropped, so when the key occurs more than once
            // all of its entries go.
            if (!ArchiveCodec.isEqualValue(keyText, targetKey)) {
                if (isRemoving) {
                    result.appendChar(';');
                }
                result.appendText(keyText);
                result.appendChar(':');
                result.appendText(valueText);
                // Entries before the second-to-last end with ';' at once. With a single entry,
                // count - 2 is -1, so neither branch fires and no separator is ever written.
                if (i < count - 2) {
                    result.appendChar(';');
                } else if (i == count - 2) {
                    isRemoving = true;
                }
            }
            // Key and value were taken out of their holders, so each pass releases its own copies;
            // the split list and its items are released once the loop is done.
            if (keyText != null) keyText.release();
            if (valueText != null) valueText.release();
        }
        ArchiveCodec.releaseChildren(styleList);
        if (styleList != null) styleList.release();
        // toText(true) produces the result string before the builder is released, so only the
        // returned string survives the call.
        MutableString resultString = result.toText(true);
        if (result != null) result.release();
        return resultString;
    }

    /**
     * Rebuilds a "key:value;key:value" style string with the target key set to the new value,
     * appending the entry when the key is not present yet.
     */
    public static MutableString replaceStyleEntry(MutableString styleString, MutableString targetKey, MutableString newValue) {
        // Same split as removeStyleEntry, but every entry is written back, with newValue in place
        // of the value of each entry whose key matches. "width:10pt;height:5pt" with width and
        // 20pt gives "width:20pt;height:5pt".
        NodeList styleList = ArchiveCodec.getDefaultState();
        com.valroro.datetime.TextBuilder result = new com.valroro.datetime.TextBuilder();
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
            if (ArchiveCodec.isEqualValue(keyText, targetKey)) {
                result.appendText(newValue);
                isFound = true;
            } else {
                result.appendText(valueText);
            }
            // A separator follows every entry but the last, so the rebuilt string never ends in
            // ';'.
            if (i < count - 1) {
                result.appendChar(';');
            }
            if (keyText != null) keyText.release();
            if (valueText != null) valueText.release();
        }
        // A key not present is appended at the end: the same input with left and 20pt gives
        // "width:10pt;height:5pt;left:20pt". The length check keeps an input with no entries from
        // starting with ';', so it yields just "left:20pt".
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
        if (result != null) result.release();
        return resultString;
    }

    /**
     * Sets a style entry on the element's "style" attribute, or removes it when the value is null.
     */
    public static void applyStyleValue(ElementCursor cursor, MutableString styleKey, MutableString styleValue) {
        // The element is the one DrawingXmlUtil.resolveBody gives for the cursor; when it gives
        // null nothing is read or changed.
        Element element = DrawingXmlUtil.resolveBody(cursor);
        if (element != null) {
            CellHolder stylesCell = new CellHolder();
            element.readAttribute("style", stylesCell);
            MutableString oldStyles = (MutableString) stylesCell.takeCell();
            MutableString newStyles;
            // A non-null value sets or adds the entry, null removes it. setTextAnchor,
            // setBehindText, setZIndex and applyFlip all go through here, and rely on null to
            // clear an entry.
            if (styleValue != null) {
                newStyles = replaceStyleEntry(oldStyles, styleKey, styleValue);
            } else {
                newStyles = removeStyleEntry(oldStyles, styleKey);
            }
            // The rebuilt string replaces the whole style attribute; the old and the new strings
            // are both released afterwards.
            element.setAttribute("style", newStyles);
            if (oldStyles != null) oldStyles.release();
            if (newStyles != null) newStyles.release();
        }
    }

    /**
     * Returns the word document part, creating it on first use
     */
    public WordDocumentPart getWordDocumentPart() {
        // Built once on first call and kept in wordDocumentPart, so every later call returns the
        // same object.
        if (wordDocumentPart == null) {
            wordDocumentPart = new WordDocumentPart(this);
        }
        return (WordDocumentPart) wordDocumentPart;
    }

    /**
     * Loads the settings part of the document through its relationship
     */
    public XmlDeclaration loadSettingsPart() {
        // A cached part is returned without searching again. Otherwise the settings relationship
        // is looked up in cursor, which is why loadDocumentRels must have run first.
        if (settings == null) {
            MutableString type = new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings");
            MutableString settingsRel = cursor.findRelationship(type);
            if (settingsRel != null) {
                // The relationship's target is taken as relative to word/: a target of
                // settings.xml is looked up as word/settings.xml among the package parts.
                TextBuilder absPath = ArchiveCodec.makeKeyOrNull(settingsRel, false);
                if (absPath == null) absPath = new TextBuilder();
                ArchiveCodec.prefixWith(absPath, new MutableString("word/"));
                settings = getPartByName(absPath);
                if (absPath != null) absPath.release();
            }
        }
        // Null when no settings relationship exists; nothing is cached in that case, so a later
        // call searches the relationships again.
        return settings;
    }

    /**
     * Gets or creates the settings part of the document
     */
    public XmlDeclaration getOrCreateSettingsPart() {
        // The part is built, registered, then linked from the relationships. These steps run only
        // when no settings part is cached or found through the relationships, so later calls
        // return the existing part without adding a second relationship.
        if (loadSettingsPart() == null) {
            settings = createSettingsPart();
            ((PartRegistry) contentTypes).registerSettingsPart();
            cursor.addSettingsRelationship();
        }
        return settings;
    }

    /**
     * Creates a new settings part for the document
     */
    public XmlDeclaration createSettingsPart() {
        // Builds the part only in memory; registering its content type and linking it from the
        // document relationships are left to getOrCreateSettingsPart, which calls this.
        XmlDeclaration settingsPart = new XmlDeclaration();
        // The XML declaration goes into encodingAttrs, and standaloneAttrs, renamed to w:settings
        // below, is the root element every child is added to.
        AttributeUtil.writeXmlDeclaration(settingsPart.encodingAttrs);
        ((PathPattern) settingsPart.standaloneAttrs).setPrefix(new MutableString("w:settings"));
        // The namespaces are declared on the root because the children added below use the o:, m:,
        // v:, w10: and w: prefixes.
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
        // 720 twips is half an inch at 1440 twips per inch, the same 0.5 that getDefaultTabStop
        // returns when no value is stored.
        settingsPart.standaloneAttrs.addChildAttribute("w:defaultTabStop", "w:val", new MutableString("720"));
        settingsPart.standaloneAttrs.addChildAttribute("w:characterSpacingControl", "w:val", new MutableString("doNotCompress"));
        // w:compat holds one w:useFELayout and four w:compatSetting entries, each named by w:name
        // and scoped by w:uri.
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
        // Math properties for equations are written as m: children of w:mathPr, using the math
        // namespace declared on the root.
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
        // Each w:clrSchemeMapping attribute maps one of the document's colour slots to a theme
        // colour name.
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
        // w:shapeDefaults holds o:shapedefaults and o:shapelayout, both marked with v:ext edit,
        // the second with an o:idmap child.
        Element shapeDefaults = settingsPart.standaloneAttrs.addChild("w:shapeDefaults", false);
        Element shapeDefs = shapeDefaults.addChild("o:shapedefaults", false);
        shapeDefs.setAttribute("v:ext", new MutableString("edit"));
        shapeDefs.setAttribute("spidmax", new MutableString("2050"));
        Element shapeLayout = shapeDefaults.addChild("o:shapelayout", false);
        shapeLayout.setAttribute("v:ext", new MutableString("edit"));
        Element idMap = shapeLayout.addChild("o:idmap", false);
        idMap.setAttribute("v:ext", new MutableString("edit"));
        idMap.setAttribute("data", ArchiveCodec.getConstantString(2));
        // The decimal symbol and list separator are the last two children of the part.
        settingsPart.standaloneAttrs.addChildAttribute("w:decimalSymbol", "w:val", new MutableString("."));
        settingsPart.standaloneAttrs.addChildAttribute("w:listSeparator", "w:val", new MutableString(","));
        return settingsPart;
    }

    public XmlDeclaration getOrCreateCommentsPart() {
        // Only the cached field is checked. On the first call the part is built, its content type
        // registered and a relationship added to cursor; later calls return the same part, so each
        // of these steps runs once per editor.
        if (comments == null) {
            comments = createCommentsPart();
            ((PartRegistry) contentTypes).registerCommentsPart();
            cursor.addCommentsRelationship();
        }
        return comments;
    }

    /**
     * Gets the first part of the document
     */
    public XmlDeclaration getFirstPart() {
        // Part 0 of the package as the base class numbers its parts; loadStructure wraps it in a
        // frame.
        return super.getPart(0);
    }

    /**
     * Creates a new comments part for the document
     */
    public XmlDeclaration createCommentsPart() {
        // An empty w:comments root carrying only its namespace declarations; it has no comment
        // children yet.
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

    public void addFootnoteStyles() {
        // Names the three styles footnotes use: a paragraph style for the note text, a character
        // style for that text, and a character style for the reference mark. ensureDefaultStyles
        // adds only those not already defined, so calling this after every footnote adds nothing
        // new after the first time.
        MutableString styleId = new MutableString("FootnoteText");
        MutableString styleName = new MutableString("footnote text");
        MutableString charStyleId = new MutableString("FootnoteTextChar");
        MutableString charStyleName = new MutableString("Footnote Text Char");
        MutableString refStyleId = new MutableString("FootnoteReference");
        MutableString refStyleName = new MutableString("footnote reference");
        ensureDefaultStyles(styleId, styleName, charStyleId, charStyleName, refStyleId, refStyleName);
    }

    public void addEndnoteStyles() {
        // The endnote counterparts of addFootnoteStyles; insertEndnoteReference calls this after
        // adding each reference.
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
        // The part name is cut after its last '/', then _rels/, the file name and .rels are
        // appended: /word/document.xml gives /word/_rels/document.xml.rels.
        TextBuilder result = ArchiveCodec.makeKeyOrNull(partName, false);
        int lastSlash = ArchiveCodec.lastIndexOfChar(result, '/');
        ArchiveCodec.truncateTo(result, lastSlash + 1);
        TextBuilder withRels = result;
        if (withRels == null) withRels = new TextBuilder();
        ArchiveCodec.appendIfNotNull(withRels, new MutableString("_rels/"));
        // The file name is read from partName, not from result, because result has already been
        // truncated to the folder.
        MutableString fileNamePart = ArchiveCodec.charValueAt(partName, lastSlash + 1);
        if (withRels == null) withRels = new TextBuilder();
        ArchiveCodec.appendIfNotNull(withRels, fileNamePart);
        if (withRels == null) withRels = new TextBuilder();
        ArchiveCodec.appendIfNotNull(withRels, new MutableString(".rels"));
        if (fileNamePart != null) fileNamePart.release();
        return withRels;
    }

    public MutableString getRelationshipPrefix() {
        // The value of bodyPart when a body is loaded, otherwise w. In loadAll createStyles runs
        // before loadDocument, so the styles are matched with w.
        return (bodyPart != null) ? bodyPart.getValue() : new MutableString("w");
    }

    /** The WordprocessingML prefix of the document's elements. */
    public MutableString getNamespacePrefix() {
        return getRelationshipPrefix();
    }

    public MutableString getNamespace() {
        return getNamespacePrefix();
    }

    /**
     * Collects the child elements with the given tag that carry no type attribute
     * @param document The document to search
     * @param targetXmlTag The XML tag to find
     */
    public NoteList findPartsByType(XmlDeclaration document, String targetXmlTag) {
        // Every child of the part's root whose name equals targetXmlTag, such as w:footnote, is
        // examined. Only those without a type attribute become NoteEntry objects, so typed entries
        // such as separators are left out of the list.
        NoteList parts = new NoteList(bodyPart);
        MutableString prefix = getRelationshipPrefix();
        NodeList children = document.standaloneAttrs.getChildren();
        CellHolder typeAttr = new CellHolder();
        int count = ArchiveCodec.countItems(children);
        for (int i = 0; i < count; i++) {
            Element child = (Element) ArchiveCodec.itemAt2(children, i);
            if (((PathPattern) child).equalsName(targetXmlTag)) {
                // The same holder serves every read; detachAsText takes the value out, leaving the
                // holder empty for the next read.
                child.readAttribute(prefix, "type", typeAttr);
                MutableString type = typeAttr.detachAsText();
                if (type == null) {
                    NoteEntry note = new NoteEntry(bodyPart);
                    child.readAttribute(prefix, "id", typeAttr);
                    // Each note keeps its id attribute as noteId and its own element as paragraph.
                    note.noteId = typeAttr.detachAsText();
                    note.paragraph = child;
                    ArchiveCodec.appendItem(parts.notes, note, false);
                }
                if (type != null) type.release();
            }
        }
        // The NoteList keeps the source document, which saveFootnotes and saveEndnotes write back
        // when the package is built.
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
        // startIndex is the node's position among the body children; the scan for a section break
        // below starts there.
        int startIndex = ArchiveCodec.indexOfNode(bodyPart.children, paragraph);
        Paragraph left;
        NodeAdapter rightParagraph;
        // A paragraph is split at childIndex and the split-off tail becomes the right side. Any
        // other node, a table for instance, stays whole as the right side, and the left side is
        // whatever bodyPart.paragraphAt gives for its index.
        if (paragraph instanceof Paragraph) {
            left = (Paragraph) paragraph;
            rightParagraph = left.splitAt(childIndex, true);
        } else {
            left = bodyPart.paragraphAt(startIndex);
            rightParagraph = paragraph;
        }
        int endIndex = bodyPart.getChildCount();
        SectionProperties leftProp;
        // Find the next paragraph that carries section properties
        while (true) {
            // Reaching the end of the body without a paragraph-level section break means the node
            // lies in the final section.
            if (startIndex >= endIndex) {
                leftProp = null;
                break;
            }
            NodeAdapter leftOrSection = bodyPart.childAt(startIndex);
            if (leftOrSection instanceof Paragraph) {
                NumberingDoc prop = ((Paragraph) leftOrSection).getProperties();
                if (prop.exists()) {
                    leftProp = prop.getSectionProperties();
                    // Only section properties that exist as an element (hasParent) count as a
                    // break; a paragraph whose properties hold no w:sectPr is passed over.
                    if (leftProp.hasParent()) {
                        break;
                    }
                }
            }
            startIndex++;
        }
        if (leftProp == null) {
            // No later paragraph ends a section, so the body's own section properties are the ones
            // the left paragraph copies.
            leftProp = bodyPart.bodySectionProperties();
        }
        // The left paragraph's properties are prepared and reset, then given a deep copy of the
        // found section properties. The left part thus ends a section laid out like the one it was
        // in, and what follows starts a new section.
        NumberingDoc leftPrevProp = left.getProperties();
        leftPrevProp.onBeforeSet();
        leftPrevProp.reset();
        SectionProperties rightPropClone = leftPrevProp.getSectionProperties();
        rightPropClone.parent = (Element) leftProp.parent.deepCopy();
        leftPrevProp.parent.addChild(rightPropClone.parent, true);
        rightPropClone.initialize(true);
        // newId goes to the section properties found by the scan, not to the ones added to the
        // left paragraph: the section after the break starts as newId says (w:type).
        leftProp.setSectionType(newId);
        // The new right paragraph is returned when the node was a paragraph; otherwise the left
        // paragraph is.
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
        // Cuts up to twice, at the range start and at the range end, and keeps the middle. A group
        // at offset 2 of length 10 with a range from 5 of length 4 first loses 3 at the front, so
        // offset becomes 5 and the length 7; it is then cut after 4, and the returned group covers
        // 5 up to 9.
        RevisionGroup result = group;
        Paragraph paragraph = group.paragraph;
        // An offset of -1 skips the front cut, and a group that starts at or after currentPos
        // needs none.
        if (offset < currentPos && offset != -1) {
            int prefixLen = currentPos - offset;
            // splitInsertion returns the part after prefixLen; that part becomes the result and
            // starts exactly at currentPos.
            result = paragraph.splitInsertion(group, prefixLen);
            offset = currentPos;
        }
        if (result.getLength() + offset > currentPos + length) {
            // The end cut leaves the part up to the range end in result; the returned tail is not
            // needed by the callers here.
            int suffixLen = length - (offset - currentPos);
            paragraph.splitInsertion(result, suffixLen);
        }
        return result;
    }



	
	public
	RevisionGroup attachRun(RevisionGroup targetGroup, Run targetRun)
	{
		// Cuts the group so that targetRun ends up alone in it. A group with only one child is
		// returned unchanged.
		if (ArchiveCodec.countItems2((ArrayValue) targetGroup.children) > 1)
		{
			var targetParagraph = targetGroup.paragraph;

			// If targetRun is not the first child, the group is cut before it and the part
			// starting with targetRun is the one kept.
			if ((ContentNode) ArchiveCodec.itemAt2(targetGroup.children, 0) != targetRun)
				targetGroup = targetParagraph.splitInsertionAt(targetGroup, targetRun);

			if (ArchiveCodec.countItems2((ArrayValue) targetGroup.children) > 1)
			{
				// Split off whatever follows the first run
				ContentNode tailRun = (ContentNode) ArchiveCodec.itemAt2(targetGroup.children, 1);

				// The second cut goes before the second child's first run; when that child is
				// itself a revision group, before the first run inside it.
				if (tailRun instanceof Run)
				{
					targetParagraph.splitInsertionAt(targetGroup, (Run) tailRun);
				}
				else
				{
					targetParagraph.splitInsertionAt(targetGroup, (Run) ArchiveCodec.itemAt2(((RevisionGroup) tailRun).children, 0));
				}
			}
		}

		return targetGroup;
	}

	public
	Run attachParagraph(Run targetParent, ElementCursor targetCursor)
	{
		// The run-level counterpart of attachRun: the run is cut so that targetCursor is its only
		// child, first before the cursor and then before the cursor after it. A run with one child
		// is returned unchanged.
		if (ArchiveCodec.countItems2((ArrayValue) targetParent.children) > 1)
		{
			var parentPara = targetParent.getParagraph();

			if ((ElementCursor) ArchiveCodec.itemAt2(targetParent.children, 0) != targetCursor)
				targetParent = parentPara.splitParagraphAt(targetParent, targetCursor);

			if (ArchiveCodec.countItems2((ArrayValue) targetParent.children) > 1)
			{
				// Split off whatever follows the first cursor
				var tail = (ElementCursor) ArchiveCodec.itemAt2(targetParent.children, 1);

				parentPara.splitParagraphAt(targetParent, tail);
			}
		}

		return targetParent;
	}

	public
	StylesPart createStyles(XmlDeclaration sourceXml)
	{
		// Builds the styles model from the part's root children, matched with the current prefix:
		// w:docDefaults becomes docDefaults and each w:style is added in document order.
		// w:latentStyles and every other child are passed over.
		var result = new StylesPart(this);
		var prefix = this.getRelationshipPrefix();
		var children = sourceXml.standaloneAttrs.getChildren();

		var holder = new CellHolder();

		for (int i1 = 0, length = ArchiveCodec.countItems((ArrayValue) children); i1 < length; ++i1)
		{
			var node = (Element) ArchiveCodec.itemAt2(children, i1);

			if (((PathPattern) node).matchesPath(prefix, "docDefaults"))
			{
				result.docDefaults = new DefaultStyles(node);
			}
			else if (((PathPattern) node).matchesPath(prefix, "style"))
			{
				result.addStyle(node);
			}
			else if (((PathPattern) node).matchesPath(prefix, "latentStyles"))
			{
				// latent styles are not read
			}
		}

		result.document = sourceXml;

		if (holder != null)
			holder.release();

		return result;
	}

	public
	Table insertTable(NodeAdapter typelessDest, int pos, int width, int hPadding)
	{
		NodeAdapter dest = typelessDest;

		// A paragraph with a position past its start is split there first, so the table goes
		// between the two halves. Position 0, or a node that is not a paragraph, puts the table
		// right before the node.
		if (dest instanceof Paragraph && pos > 0)
			dest = ((Paragraph) dest).splitAt(pos, true);

		int index = dest.parent.indexOf(dest);

		// The table is inserted at the node's index in its parent, ahead of the node.
		Table dest2 = dest.parent.insertTable(index);

		// addColumn runs hPadding times, at indexes 0 up to hPadding - 1; the width is then set on
		// column 0 only.
		for (int i1 = 0; i1 < hPadding; ++i1)
		{
			dest2.addColumn(i1, true);
		}

		dest2.setColumnWidth(0, width, true);

		return dest2;
	}

	@Override
	public
	void notifyIndex(int ofsDelta)
	{
		// Each notification refreshes through DrawingXmlUtil.refresh with this editor, whatever
		// the delta.
		DrawingXmlUtil.refresh(this);
	}

	public
	void replaceCell(BaseValue baseSource, BaseValue target)
	{
		// Every registered holder whose cell is the same object as baseSource, compared by
		// reference, is pointed at target; holders with other cells are left alone.
		for (int i1 = 0, length = ArchiveCodec.countItems((ArrayValue) this.defaultSettings); i1 < length; ++i1)
		{
			var holder = (CellHolder) ArchiveCodec.itemAt2(this.defaultSettings, i1);

			if (baseSource == holder.getCell())
				holder.setCell(target);
		}
	}

	public
	void ensureDefaultStyles(MutableString normalId, MutableString normalName, MutableString fontId, MutableString fontName, MutableString superscriptId, MutableString superscriptName)
	{
		// Each of the three styles is created only when findStyle finds no style with its id, so
		// repeated calls add nothing once the styles exist.
		var styles = this.getStyleSheet();

		if (styles.findStyle(normalId) == null)
		{
			// The paragraph style is based on Normal and is passed fontId as well; its run
			// properties set w:sz and w:szCs to 20 half-points, which is 10 pt.
			var style = styles.createParagraphStyle(normalId, normalName, new MutableString("Normal"), fontId, true);
			var props = style.element.addChild("w:rPr", false);

			props.addChildAttribute("w:sz", "w:val", new MutableString("20"));
			props.addChildAttribute("w:szCs", "w:val", new MutableString("20"));

			if (style != null)
				style.release();
		}

		if (styles.findStyle(fontId) == null)
		{
			// The text character style, based on DefaultParagraphFont and passed normalId, with
			// the same 10 pt size.
			var style = styles.createCharacterStyle(fontId, fontName, new MutableString("DefaultParagraphFont"), normalId, true);
			var props = style.element.addChild("w:rPr", false);

			props.addChildAttribute("w:sz", "w:val", new MutableString("20"));
			props.addChildAttribute("w:szCs", "w:val", new MutableString("20"));

			if (style != null)
				style.release();
		}

		if (styles.findStyle(superscriptId) == null)
		{
			// The reference style raises its text with w:vertAlign superscript and sets no size of
			// its own.
			var style = styles.createCharacterStyle(superscriptId, superscriptName, new MutableString("DefaultParagraphFont"), null, true);
			var props = style.element.addChild("w:rPr", false);

			props.addChildAttribute("w:vertAlign", "w:val", new MutableString("superscript"));

			if (style != null)
				style.release();
		}
	}

	public
	void setLineProperties(Element element, int color, double width, LineStyle lineStyle, double alpha)
	{
		// Writes the a:ln outline of a DrawingML shape properties element: width, one solid colour
		// with alpha, and the dash kind. An existing a:ln is reused rather than duplicated.
		var ln = element.getOrAddChild("a:ln", false);
		MutableString line;

		// width is given in points, 12700 EMU per point
		if (width == 0.0)
		{
			line = null;
		}
		else
		{
			// Rounded half away from zero: 1.5 pt gives 12700 × 1.5 = 19050 EMU, and -1.5 gives
			// -19050. A width of exactly 0 passes null for the w attribute instead.
			line = ArchiveCodec.formatInt((int) (12700.0 * width < 0.0 ? 12700.0 * width - 0.5 : 12700.0 * width + 0.5), 0);
		}

		ln.setAttribute("w", line);

		if (line != null)
			line.release();

		// The solid fill is looked up or added at position 0 of a:ln.
		var fill = ln.getOrAddChild("a:solidFill", false, 0);
		var srgbClr = fill.getOrAddChild("a:srgbClr", false);
		var v1 = AttributeUtil.resolveColor(color, ColorSettings.ColorSource._ncs_none, true, false, false);

		srgbClr.setAttribute("val", v1);

		if (v1 != null)
			v1.release();

		// The other colour kinds are removed so that a:srgbClr is the fill's only colour.
		fill.removeChild("a:hslClr");
		fill.removeChild("a:prstClr");
		fill.removeChild("a:schemeClr");
		fill.removeChild("a:scrgbClr");
		fill.removeChild("a:sysClr");

		var dash = ln.getOrAddChild("a:prstDash", false);
		var v3 = new MutableString("solid");

		// Any style not listed keeps prstDash at solid.
		switch (lineStyle)
		{
		case _ls_dotted: v3 = new MutableString("dot"); break;
		case _ls_dashed: v3 = new MutableString("dash"); break;
		case _ls_dashed_long: v3 = new MutableString("lgDash"); break;
		case _ls_dotted_round: v3 = new MutableString("sysDot"); break;
		default: break;
		}

		dash.setAttribute("val", v3);

		// The alpha goes into a:alpha under the colour, as AttributeUtil.toPercentValue formats
		// it.
		var alphaEl = srgbClr.getOrAddChild("a:alpha", false);
		var v4 = AttributeUtil.toPercentValue(alpha);

		alphaEl.setAttribute("val", v4);

		if (v4 != null)
			v4.release();
	}

	public
	void writeArrowStyle(Element element, ArrowType arrowType, double length, double width, MutableString prefix)
	{
		String s1 = null;
		var typeName = ArchiveCodec.newStringBuilder();
		var widthName = ArchiveCodec.newStringBuilder();
		var heightName = ArchiveCodec.newStringBuilder();

		if (typeName == null)
			typeName = new TextBuilder();
		// Attribute names are built by prefixing arrow, arrowlength and arrowwidth with prefix.
		// setArrowHeads passes start and end, giving startarrow, startarrowlength and
		// startarrowwidth and the three end names.
		ArchiveCodec.appendIfNotNull(typeName, new MutableString("arrow"));

		if (widthName == null)
			widthName = new TextBuilder();
		ArchiveCodec.appendIfNotNull(widthName, new MutableString("arrowlength"));

		if (heightName == null)
			heightName = new TextBuilder();
		ArchiveCodec.appendIfNotNull(heightName, new MutableString("arrowwidth"));

		if (typeName == null)
			typeName = new TextBuilder();
		ArchiveCodec.prefixWith(typeName, prefix);
		if (widthName == null)
			widthName = new TextBuilder();
		ArchiveCodec.prefixWith(widthName, prefix);
		if (heightName == null)
			heightName = new TextBuilder();
		ArchiveCodec.prefixWith(heightName, prefix);

		// _as_none removes all three attributes; any other type sets the head kind and the length
		// and width presets that DrawingXmlUtil picks for the given sizes.
		if (arrowType == ArrowType._as_none)
		{
			element.removeAttribute(typeName == null ? null : typeName.toString());
			element.removeAttribute(widthName == null ? null : widthName.toString());
			element.removeAttribute(heightName != null ? heightName.toString() : s1);
		}
		else
		{
			var arrowTypeValue = DrawingXmlUtil.arrowHead(arrowType);
			element.setAttribute(typeName == null ? null : typeName.toString(), arrowTypeValue);
			var arrowLength = DrawingXmlUtil.lengthToPreset(length);
			element.setAttribute(widthName == null ? null : widthName.toString(), arrowLength);
			var arrowWidth = DrawingXmlUtil.widthToPreset(width);
			element.setAttribute(heightName != null ? heightName.toString() : s1, arrowWidth);
		}

		if (typeName != null)
			typeName.release();
		if (widthName != null)
			widthName.release();
		if (heightName != null)
			heightName.release();
	}

	public
	void registerCellHolder(CellHolder newPtr)
	{
		// A holder already in the list is not added again, so replaceCell meets each holder once.
		if (ArchiveCodec.indexOfObject(this.defaultSettings, newPtr) == -1)
			ArchiveCodec.appendItem(this.defaultSettings, newPtr, true);
	}

	public
	void addFootnote(Paragraph container, int ofs, MutableString text)
	{
		var targetRun = container;
		// getRunAt with these flags gives the run at ofs; the new run goes before it, or at the
		// end of the paragraph when none is found.
		var sibling = targetRun.getRunAt(ofs, true, true);

		int attachPosition;

		if (sibling != null)
			attachPosition = ArchiveCodec.indexOfObject(targetRun.children, sibling);
		else
			attachPosition = -1;

		// Integer.MAX_VALUE asks createRun to append after the last child.
		var run = targetRun.createRun(attachPosition == -1 ? Integer.MAX_VALUE : attachPosition);
		var note = run.newCursor();

		// createFootnote makes the footnotes part on first use and returns the new note's id,
		// which both the cursor and the w:footnoteReference hold.
		note.referenceId = this.createFootnote(text);
		note.isNote = true;
		note.isSet = true;

		var props = run.element.addChild("w:rPr", false);
		props.addChildAttribute("w:rStyle", "w:val", new MutableString("FootnoteReference"));

		// The id is retained before the attribute takes it, since note.referenceId keeps the same
		// string.
		if (note.referenceId != null)
			note.referenceId.retain();

		note.cell = run.element.addChildAttribute("w:footnoteReference", "w:id", note.referenceId);

		// The footnote styles are added last; styles already present are left as they are.
		this.addFootnoteStyles();
	}

	public
	void moveRange(Paragraph fromEl, int fromOffset, Paragraph toEl, int toOffset, int charCount)
	{
		// Moves charCount characters from fromEl at fromOffset to toEl at toOffset, one node at a
		// time.
		toEl.ensureChildren();

		// These calls split runs at both ends of the source range and at the target, so every node
		// taken below lies wholly inside the range and can be inserted before the target point.
		fromEl.getRunAt(fromOffset, true, true);
		fromEl.getRunAt(fromOffset + charCount, true, true);
		toEl.getRunAt(toOffset, true, true);

		for (; charCount > 0;)
		{
			var node = new IntHolder(0);
			// Each pass takes the node now starting at fromOffset; charCount drops by its length
			// until it is used up.
			ContentNode srcNode = fromEl.findRun(fromOffset, node);

			int srcLength = srcNode.getLength();
			srcNode.detach();

			charCount -= srcLength;

			int dstOffset;

			if (fromEl == toEl)
			{
				// Moving forward within one paragraph, removing the node pulls the target back by
				// its length. With runs A|B|C|DEF|GH, moving B and C to offset 6 puts B at 5
				// before GH, then C at 5 again once B has been taken from 1, giving A DEF B C GH.
				if (fromOffset < toOffset)
				{
					// the removed node lay before the destination
					dstOffset = toOffset - srcLength;
				}
				else
				{
					// Moving backward, the node goes in at toOffset and both offsets move on by
					// its length, because the inserted node now lies before the source and the
					// next node must follow it.
					dstOffset = toOffset;
					fromOffset += srcLength;
					toOffset += srcLength;
				}
			}
			else
			{
				// Across paragraphs the source offset stays put, since the next node slides into
				// place, while the target advances past the node just inserted.
				dstOffset = toOffset;
				toOffset += srcLength;
			}

			var node2 = new IntHolder(0);
			ContentNode targetElement = toEl.findRun(dstOffset, node2);
			int insertPos;
			StyleEntry parent;

			// The node goes before the run found at the target offset, inside that run's owner;
			// with none found it is appended to toEl.
			if (targetElement != null)
			{
				parent = targetElement.owner;
				insertPos = parent.findPosition(targetElement);
			}
			else
			{
				insertPos = Integer.MAX_VALUE;
				parent = toEl;
			}

			parent.insertAt(srcNode, insertPos);
		}
	}

	public
	void removeRange(NodeAdapter startNode, int startOffset, NodeAdapter endNode, int endOffset, int charCount)
	{
		// Removes charCount characters starting at startOffset in startNode; startNode and endNode
		// are siblings in one parent, and nothing happens when startNode is not among its parent's
		// children.
		ParagraphContainer elems = startNode.parent;
		int childCount = ArchiveCodec.countItems2((ArrayValue) elems.children);
		int index = ArchiveCodec.indexOfObject(elems.children, startNode);

		if (index != -1)
		{
			boolean startRemoved = false;
			boolean endReached = false;
			NodeAdapter first = startNode;

			// First pass: walks the siblings from startNode up to and including endNode, removing
			// tables whole and subtracting their getDepth() from charCount.
			for (; index < childCount && !endReached; ++index)
			{
				var currentChild = (NodeAdapter) ArchiveCodec.itemAt2(elems.children, index);

				if (startRemoved)
				{
					startRemoved = false;
					first = currentChild;
				}

				if (currentChild == endNode)
					endReached = true;

				// Tables in the range are removed whole
				if (currentChild instanceof Table && (currentChild != endNode || endOffset > 0))
				{
					int currentChildLength = currentChild.getDepth();

					// After a removal, index and childCount are both decremented so the loop looks
					// next at the child that moved into this slot.
					elems.removeChild(currentChild);
					--childCount;
					charCount -= currentChildLength;
					// If the removed table was the first node, the next child visited becomes
					// first, so the paragraph pass starts after it.
					startRemoved = currentChild == first;

					--index;
				}
			}

			if (charCount > 0)
			{
				// Second pass: the remaining characters are taken from paragraphs starting at
				// first, which is cast to a paragraph here.
				var paragraph = (Paragraph) first;

				while (charCount > 0 && paragraph != null)
				{
					int currentChildLength = paragraph.getLength();

					// At the last position, the paragraph mark, a successful merge with the next
					// paragraph counts as one removed character and the loop goes on in the merged
					// paragraph. For "Hello" (length 6 with its mark), start 3 and 4 characters:
					// "lo" goes first, leaving 2; then the mark at 3 merges with the next
					// paragraph, leaving 1 to take from the merged text.
					if (startOffset == currentChildLength - 1 && paragraph.parent.mergeNextParagraph(this, paragraph, true))
					{
						--charCount;
						continue;
					}

					Paragraph next;

					// A paragraph holding only its mark is removed outright and counts as one
					// character.
					if (currentChildLength == 1)
					{
						next = paragraph.getNextParagraph(null);
						paragraph.parent.removeChild(paragraph);
						--charCount;
					}
					else if (charCount > 0)
					{
						// The mark is left out of what removeRange may take, so a paragraph's text
						// can be emptied but its mark only goes by merging.
						currentChildLength--;

						int removeEnd = MathUtil.min(startOffset + charCount, currentChildLength);

						paragraph.removeRange(startOffset, removeEnd);

						charCount -= removeEnd - startOffset;
						// If nothing was removed, next is null and the loop stops.
						next = removeEnd > startOffset ? paragraph : null;
					}
					else
					{
						next = paragraph;
					}

					paragraph = next;
				}
			}
		}
	}

	/**
	 * Moves the section properties of the paragraph into its properties
	 * and merges the paragraph with the next one.
	 **/
	public
	void removeSectionBreak(Paragraph targetElement)
	{
		var paraProperties = targetElement.getProperties();

		if (paraProperties.isSpecified())
		{
			var sprop = paraProperties.getSectionProperties();

			if (sprop.isSpecified())
			{
				// The w:sectPr is taken out of the pPr before sprop is released and cleared.
				paraProperties.parent.removeChild(sprop.parent);

				if (sprop != null)
					sprop.release();

				paraProperties.setSectionProperties((SectionProperties) null);

				// The merge happens only when a section break was found; a paragraph without one
				// is left unchanged.
				targetElement.parent.mergeNextParagraph(this, targetElement, false);
			}
		}
	}

	public
	void addPageBreak(Paragraph targetElement, int offset)
	{
		// The break run is placed as in addFootnote: before the run at offset, or appended when
		// none is found.
		var targetRun = targetElement.getRunAt(offset, true, true);
		int attachPosition;

		if (targetRun != null)
			attachPosition = ArchiveCodec.indexOfObject(targetElement.children, targetRun);
		else
			attachPosition = -1;

		var run = targetElement.createRun(attachPosition == -1 ? Integer.MAX_VALUE : attachPosition);

		// The cursor's element is the new w:br with w:type page.
		run.newCursor().element = run.element.addChildAttribute("w:br", "w:type", new MutableString("page"));
	}

	public
	void setDrawingWidth(Paragraph targetElement, int offset, double width)
	{
		// The run holding offset is found first, with targetSlot receiving the run's start; the
		// cursor inside it is then looked up at the offset relative to that start.
		var targetSlot = new ByteBuf(0);
		var targetRun = targetElement.runAt(offset, targetSlot);

		if (targetRun != null)
		{
			var slot = new ByteBuf(0);
			var position = targetRun.findCursor(offset - targetSlot.get(), slot);

			if (position.hasShape())
			{
				// The resolved drawing element is saved and put back into shape.element once the
				// DrawingML part is done, before the VML check reads it.
				var oldEl = DrawingXmlUtil.resolveDrawing(position.shape);

				if (((PathPattern) position.shape.element).equalsName("w:drawing"))
				{
					// An inline drawing uses its wp:inline; otherwise the wp:anchor is changed.
					var inline = position.shape.getInlineElement();

					if (inline == null)
						inline = position.shape.getAnchorElement();

					if (inline != null)
					{
						var extent = inline.getOrAddChild("wp:extent", false);

						// 914400 EMU per inch
						extent.setAttribute("cx", (int) (914400.0 * width < 0.0 ? 914400.0 * width - 0.5 : 914400.0 * width + 0.5));

						// a:ext of the transform gets the same value by another route: 72 points
						// per inch times 12700 EMU per point is 914400, so 2 inches gives 1828800
						// in both places.
						var xfrm = position.shape.getTransformElement();

						if (xfrm != null)
						{
							var xfrmExtent = xfrm.getOrAddChild("a:ext", false);
							var s1 = ArchiveCodec.formatInt((int) (72.0 * width * 12700.0 < 0.0
									? 72.0 * width * 12700.0 - 0.5 : 72.0 * width * 12700.0 + 0.5), 0);

							xfrmExtent.setAttribute("cx", s1);

							if (s1 != null)
								s1.release();
						}

						// wp14:sizeRelH is dropped so only the absolute width remains;
						// setRelativeWidth calls this method first and then adds it back.
						inline.removeChild("wp14:sizeRelH");
					}
				}

				position.shape.element = oldEl;

				// For VML the shape is the one named through the shapetype's w14:anchorId when
				// present, otherwise the one DrawingXmlUtil.resolveVmlShape finds.
				if (((PathPattern) position.shape.element).equalsName("w:pict"))
				{
					Element shapeEl = null;

					var shapeTypeEl = position.shape.element.getChild("v:shapetype", 0);

					if (shapeTypeEl != null && shapeTypeEl.hasAttribute("w14:anchorId"))
						shapeEl = DrawingXmlUtil.findAnchorShape(position.shape.element);

					if (shapeEl == null)
						shapeEl = DrawingXmlUtil.resolveVmlShape(position.shape);

					if (shapeEl != null)
					{
						var styleStr = shapeEl.getAttributeValue("style");

						if (styleStr != null)
						{
							// width in points, via twips
							var newDims = (short) (int) (TWIPS_PER_INCH * width < 0.0 ? TWIPS_PER_INCH * width - 0.5 : TWIPS_PER_INCH * width + 0.5) / 20.0;
							// Inches go to whole twips and then to points: 1.5 inches gives 2160
							// twips and 108 points. The short cast keeps this exact only up to
							// 32767 twips, about 22.75 inches.
							var newStyle = new MutableString().setFormat(new MutableString("%fpt"), new Object[]{Double.valueOf(newDims)});
							// Only the width entry of the style is replaced; every other entry is
							// kept in place.
							var updatedStyle = replaceStyleEntry(styleStr, new MutableString("width"), newStyle);

							shapeEl.setAttribute("style", updatedStyle);

							if (styleStr != null)
								styleStr.release();
							if (updatedStyle != null)
								updatedStyle.release();
							if (newStyle != null)
								newStyle.release();
						}
					}
				}
			}
		}
	}

	public
	void addImage(Paragraph targetElement, int position, double _width, double _height, SheetObject image)
	{
		// The image run goes before the child at position; without one it is appended.
		var attachPoint = targetElement.getChildAtRun(position);

		// One id from the package counter names the media file and identifies the drawing.
		int id = this.nextId();

		var srcFile = AttributeUtil.imageTypeMediaPath(image.type);
		MutableString fileName;

		// The media path pattern for the image type is filled with the id; with no pattern for the
		// type the file name is null.
		if (srcFile != null)
			fileName = ArchiveCodec.sliceValue(srcFile, id);
		else
			fileName = null;

		// The image relationship is added to the document relationships, and its key is what the
		// drawing refers to.
		var partRelKey = this.cursor.addImageRelationship(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image"), fileName);

		int fallbackNodePos = Integer.MAX_VALUE;

		if (attachPoint != null && targetElement.children != null)
			fallbackNodePos = ArchiveCodec.indexOfObject(targetElement.children, attachPoint);

		var run = targetElement.createRun(fallbackNodePos);
		var drawable = new ElementCursor(run);

		// The new cursor is appended to the run's children and marked set before the drawing is
		// built.
		run.ensureCursor();
		ArchiveCodec.appendItem(run.children, drawable, false);

		drawable.shape = new ShapeWrapper(drawable, false);
		drawable.isSet = true;

		// sizes in twips, 1440 per inch
		short imgWidth = (short) (int) (TWIPS_PER_INCH * _width < 0.0 ? TWIPS_PER_INCH * _width - 0.5 : TWIPS_PER_INCH * _width + 0.5);
		short imgHeight = (short) (int) (TWIPS_PER_INCH * _height < 0.0 ? TWIPS_PER_INCH * _height - 0.5 : TWIPS_PER_INCH * _height + 0.5);
		short imgWidthOrg = (short) (int) (1.0 * image.widthUnits * image.left / 1000.0);
		short imgHeightOrg = (short) (int) (1.0 * image.heightUnits * image.top / 1000.0);

		// Sizes and positions are twips converted to EMU; image.left and image.top are passed as
		// twips unchanged.
		drawable.shape.element = DrawingXmlUtil.addAnchorImage(this, run, id, partRelKey, image.type, DrawingXmlUtil.twipsToEmu(imgWidth), DrawingXmlUtil.twipsToEmu(imgHeight), DrawingXmlUtil.twipsToEmu(image.left), DrawingXmlUtil.twipsToEmu(image.top), DrawingXmlUtil.twipsToEmu(imgWidthOrg), DrawingXmlUtil.twipsToEmu(imgHeightOrg));
		drawable.element = drawable.shape.element;

		// The stored entry is word/ followed by the file name, the name the relationship points
		// to.
		var baseFileName = ArchiveCodec.toBuilder(fileName, false);

		if (baseFileName == null)
			baseFileName = new TextBuilder();

		ArchiveCodec.prefixWith(baseFileName, new MutableString("word/"));

		var imageData = image.getBytes();
		// The image goes into the package's entry list, which verifyParts copies out on save.
		this.writePartBytes(baseFileName, imageData.getData(), ArchiveCodec.countElements(imageData), partPackage.entries, false);

		if (fileName != null)
			fileName.release();

		if (baseFileName != null)
			baseFileName.release();

		if (partRelKey != null)
			partRelKey.release();
	}



	public void
	setHorizontalPosition(Paragraph paragraph, int offset0, final double hedEMU, final LayoutEnums.HorizontalRelativeFrom anchor)
	{
		// Finds the run and cursor at offset0 the same way setDrawingWidth does; without a run or
		// a shape nothing changes.
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRunAt(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor.hasShape() == false) return;

		// hedEMU is treated as inches by both branches: 914400 EMU per inch for DrawingML and 1440
		// twips per inch for VML.
		Element drawingElement = DrawingXmlUtil.resolveDrawing(cursor.shape);

		if (((PathPattern) cursor.shape.element).hasName("w:drawing"))
		{
			Element anchorElement = cursor.shape.getAnchorElement();
			// The anchor's horizontal offset is set in EMU, rounded half away from zero, with
			// anchor naming what it is measured from: 0.5 gives 457200.
			if (anchorElement != null)
				DrawingXmlUtil.setHorizontalOffset(anchorElement, (int) (914400.0 * hedEMU < 0.0 ? 914400.0 * hedEMU - 0.5 : 914400.0 * hedEMU + 0.5), anchor);
		}

		// The resolved drawing is put back into shape.element before the VML check reads its name.
		cursor.shape.element = drawingElement;

		if (((PathPattern) cursor.shape.element).hasName("w:pict"))
		{
			Element shapeElement = DrawingXmlUtil.resolveVmlShape(cursor.shape);
			if (shapeElement != null)
			{
				final MutableString style = shapeElement.getAttributeValue("style");
				if (style != null)
				{
					// Inches to points through whole twips, as in setDrawingWidth: 0.5 gives 720
					// twips and 36 points.
					final double twips = (short) (int) (TWIPS_PER_INCH * hedEMU < 0.0 ? TWIPS_PER_INCH * hedEMU - 0.5 : TWIPS_PER_INCH * hedEMU + 0.5) / 20.0;

					MutableString horzpos2 = new MutableString().setFormat(new MutableString("%fpt"), twips);

					final MutableString style2 = replaceStyleEntry(style, new MutableString("margin-left"), horzpos2);

					// When the anchor has a VML name the relative-position entry is replaced as
					// well; otherwise only margin-left changes.
					MutableString horzrel2 = DrawingXmlUtil.horizontalRelativeTo(anchor);

					if (horzrel2 != null)
					{
						final MutableString style3 = replaceStyleEntry(style2, new MutableString("mso-position-horizontal-relative"), horzrel2);
						// The intermediate string is released once style3 has been built from it.
						if (style2 != null) style2.release();

						shapeElement.setAttribute("style", style3);
						if (style != null) style.release();
						if (style3 != null) style3.release();
					}
					else
					{
						shapeElement.setAttribute("style", style2);
						if (style != null) style.release();
						if (style2 != null) style2.release();
					}
					if (horzpos2 != null) horzpos2.release();
				}
			}
		}
	}

	public void
	setHorizontalExtent(Paragraph paragraph, int offset0, final double left, final LayoutEnums.HorizontalRelativeFrom anchor, final double widthEMU)
	{
		final ByteBuf runStart = new ByteBuf(0);
		// Unlike setHorizontalPosition this changes DrawingML drawings only: the width in inches
		// goes to EMU and the percent position left is passed as given.
		final Run run = paragraph.findRunAt(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor.hasShape() == false) return;

		Element drawingElement = DrawingXmlUtil.resolveDrawing(cursor.shape);

		if (((PathPattern) cursor.shape.element).hasName("w:drawing"))
		{
			Element anchorElement = cursor.shape.getAnchorElement();
			if (anchorElement != null)
				DrawingXmlUtil.setHorizontalPercentPosition(anchorElement, left, anchor, (int) (914400.0 * widthEMU < 0.0 ? 914400.0 * widthEMU - 0.5 : 914400.0 * widthEMU + 0.5));
		}

		cursor.shape.element = drawingElement;
	}

	public void
	setVerticalPosition(Paragraph paragraph, int offset0, final double vedEMU, final LayoutEnums.VerticalRelativeFrom anchor)
	{
		// The vertical counterpart of setHorizontalPosition: a positioning offset on the anchor
		// for a drawing, margin-top and the vertical relative entry for VML.
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRunAt(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor.hasShape() == false) return;

		Element drawingElement = DrawingXmlUtil.resolveDrawing(cursor.shape);

		if (((PathPattern) cursor.shape.element).hasName("w:drawing"))
		{
			Element anchorElement = cursor.shape.getAnchorElement();
			if (anchorElement != null)
				DrawingXmlUtil.setVerticalOffset(anchorElement, (int) (914400.0 * vedEMU < 0.0 ? 914400.0 * vedEMU - 0.5 : 914400.0 * vedEMU + 0.5), anchor);
		}

		cursor.shape.element = drawingElement;

		if (((PathPattern) cursor.shape.element).hasName("w:pict"))
		{
			Element shapeElement = DrawingXmlUtil.resolveVmlShape(cursor.shape);
			if (shapeElement != null)
			{
				final MutableString style = shapeElement.getAttributeValue("style");
				if (style != null)
				{
					// 2 inches gives 2880 twips and 144 points.
					final double twips = (short) (int) (TWIPS_PER_INCH * vedEMU < 0.0 ? TWIPS_PER_INCH * vedEMU - 0.5 : TWIPS_PER_INCH * vedEMU + 0.5) / 20.0;

					MutableString vertpos2 = new MutableString().setFormat(new MutableString("%fpt"), twips);

					final MutableString style2 = replaceStyleEntry(style, new MutableString("margin-top"), vertpos2);

					MutableString vertrel2 = DrawingXmlUtil.verticalRelativeTo(anchor);

					if (vertrel2 != null)
					{
						final MutableString style3 = replaceStyleEntry(style2, new MutableString("mso-position-vertical-relative"), vertrel2);
						if (style2 != null) style2.release();

						shapeElement.setAttribute("style", style3);
						if (style != null) style.release();
						if (style3 != null) style3.release();
					}
					else
					{
						shapeElement.setAttribute("style", style2);
						if (style != null) style.release();
						if (style2 != null) style2.release();
					}
					if (vertpos2 != null) vertpos2.release();
				}
			}
		}
	}

	public void
	setVerticalExtent(Paragraph paragraph, int offset0, final double top, final LayoutEnums.VerticalRelativeFrom anchor, final double heightEMU)
	{
		// DrawingML only, as setHorizontalExtent, using the percent position top and the height in
		// EMU.
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRunAt(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor.hasShape() == false) return;

		Element drawingElement = DrawingXmlUtil.resolveDrawing(cursor.shape);

		if (((PathPattern) cursor.shape.element).hasName("w:drawing"))
		{
			Element anchorElement = cursor.shape.getAnchorElement();
			if (anchorElement != null)
				DrawingXmlUtil.setVerticalPercentPosition(anchorElement, top, anchor, (int) (914400.0 * heightEMU < 0.0 ? 914400.0 * heightEMU - 0.5 : 914400.0 * heightEMU + 0.5));
		}

		cursor.shape.element = drawingElement;
	}

	public void
	setFillColor(final Paragraph paragraph, final int offset0, final int fillColor)
	{
		// getShapeElement finds the VML shape inside a w:pict at the offset; without one the
		// method changes nothing, not even a DrawingML fill.
		Element shapeElement = getShapeElement(paragraph, offset0);
		if (shapeElement != null)
		{
			MutableString fillcolor2 = DrawingXmlUtil.createHashColor(fillColor);
			shapeElement.setAttribute("fillcolor", fillcolor2);
			if (fillcolor2 != null) fillcolor2.release();

			// Removing v:fill drops any gradient or pattern fill left by writeGradientFill or
			// writePatternFill, so the plain fillcolor applies.
			shapeElement.removeChild("v:fill");

			final ByteBuf runStart = new ByteBuf(0);
			final Run run = paragraph.findRunAt(offset0, runStart);
			if (run == null) return;

			final ByteBuf childStart = new ByteBuf(0);
			final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
			if (cursor.hasShape() == false) return;

			// A shape that also carries a DrawingML drawing gets the same colour in its wps:spPr,
			// reached through wp:anchor, a:graphic, a:graphicData and wps:wsp; a missing level
			// ends the update.
			if (cursor.shape.drawingElement != null)
			{
				Element drawingElement = cursor.shape.drawingElement.getChild("w:drawing", 0);
				Element anchorElement = null;

				if (drawingElement != null)
					anchorElement = drawingElement.getChild("wp:anchor", 0);

				if (anchorElement != null)
				{
					Element graphicElement = anchorElement.getChild("a:graphic", 0);
					if (graphicElement != null)
					{
						Element graphicDataElement = graphicElement.getChild("a:graphicData", 0);
						if (graphicDataElement != null)
						{
							Element shape_wsp = graphicDataElement.getChild("wps:wsp", 0);
							if (shape_wsp != null)
							{
								Element shape_spPr = shape_wsp.getChild("wps:spPr", 0);
								if (shape_spPr != null)
								{
									// Gradient and pattern fills are removed and a solid fill is
									// found or added at position 2 of spPr.
									shape_spPr.removeChild("a:gradFill");
									shape_spPr.removeChild("a:pattFill");

									Element shape_solidFill = shape_spPr.getOrAddChild("a:solidFill", false, 2);

									Element shape_srgbClr = shape_solidFill.getOrAddChild("a:srgbClr", false);

									MutableString val = AttributeUtil.resolveColor(
										fillColor, ListStyles.ColorSource._ncs_none, true, false, false);

									shape_srgbClr.setAttribute("val", val);
									if (val != null) val.release();

									// Other colour kinds are removed so the srgbClr value is the
									// fill's only colour.
									shape_solidFill.removeChild("a:hslClr");
									shape_solidFill.removeChild("a:prstClr");
									shape_solidFill.removeChild("a:schemeClr");
									shape_solidFill.removeChild("a:scrgbClr");
									shape_solidFill.removeChild("a:sysClr");
								}
							}
						}
					}
				}
			}
		}
	}

	public void
	setStrokeStyle(final Paragraph paragraph, final int offset0, final int color, final double describedWidth, final LineStyle style, final double opacity)
	{
		// The run and cursor are found as in setHorizontalPosition; nothing changes without a
		// shape.
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRunAt(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor.hasShape() == false) return;

		// For a DrawingML drawing only an anchored picture's pic:spPr is changed, through
		// setLineProperties; a missing level leaves it unchanged.
		if (((PathPattern) cursor.shape.element).hasName("w:drawing"))
		{
			// DrawingML picture
			Element anchor = cursor.shape.element.getChild("wp:anchor", 0);
			if (anchor != null)
			{
				Element graphic = anchor.getChild("a:graphic", 0);
				if (graphic != null)
				{
					Element graphicData = graphic.getChild("a:graphicData", 0);
					if (graphicData != null)
					{
						Element pic = graphicData.getChild("pic:pic", 0);
						if (pic != null)
						{
							Element pic_spPr = pic.getChild("pic:spPr", 0);
							if (pic_spPr != null)
							{
								setLineProperties(pic_spPr, color, describedWidth, style, opacity);
							}
						}
					}
				}
			}
		}
		else
		{
			// VML shape
			Element shapeElement = DrawingXmlUtil.resolveBody(cursor);
			// The VML shape is resolveBody's element, or failing that the one findShapeElement
			// finds under the shape element.
			if (shapeElement == null && cursor.shape.element != null)
				shapeElement = DrawingXmlUtil.findShapeElement(cursor.shape.element);

			if (shapeElement != null)
			{
				MutableString xlColor = AttributeUtil.resolveColor(color, ListStyles.ColorSource._ncs_none, true, true, false);

				// The width goes into strokeweight in points, through the %fpt format.
				MutableString xlWidth = new MutableString().setFormat(new MutableString("%fpt"), describedWidth);

				shapeElement.setAttribute("strokecolor", xlColor);
				shapeElement.setAttribute("strokeweight", xlWidth);
				if (xlColor != null) xlColor.release();
				if (xlWidth != null) xlWidth.release();

				// stroked is removed so a shape that removeImageBorder marked stroked f is drawn
				// with its stroke again.
				shapeElement.removeAttribute("stroked");

				// Opacity, dash and end cap live on the v:stroke child, created when missing.
				Element strokeElement = shapeElement.getOrAddChild("v:stroke", false);

				MutableString opac = ShapeWrapper.formatDouble(opacity);

				strokeElement.setAttribute("opacity", opac);
				if (opac != null) opac.release();

				MutableString xlDashStyle = null;
				MutableString xlEndCap = null;

				switch (style)
				{
					case _ls_dotted:
						xlDashStyle = new MutableString("dot");
						break;

					case _ls_dashed:
						xlDashStyle = new MutableString("dash");
						break;

					case _ls_dashed_long:
						xlDashStyle = new MutableString("lgDash");
						break;

					// The round-dotted style is written as a 1 1 dash pattern with round end caps
					// rather than a named dash.
					case _ls_dotted_round:
						xlDashStyle = new MutableString("1 1");
						xlEndCap = new MutableString("round");
						break;

					case _ls_solid:
						xlDashStyle = new MutableString("solid");
						break;

					// Unlisted styles leave both values null for the two setAttribute calls below.
					default:
						break;
				}

				strokeElement.setAttribute("dashstyle", xlDashStyle);
				strokeElement.setAttribute("endcap", xlEndCap);

				// also apply DrawingML style settings if necessary
				if (cursor.shape != null)
				{
				if (cursor.shape.drawingElement != null)
				{
					Element drawingElement2 = null;
					Element drawingElement = cursor.shape.drawingElement.getChild("w:drawing", 0);
					if (drawingElement != null)
						drawingElement2 = drawingElement.getChild("wp:anchor", 0);

					if (drawingElement2 != null)
					{
						Element dom = drawingElement2.getChild("a:graphic", 0);
						if (dom != null)
						{
							Element dom2 = dom.getChild("a:graphicData", 0);
							if (dom2 != null)
							{
								Element dom3 = dom2.getChild("wps:wsp", 0);
								if (dom3 != null)
								{
									Element dom4 = dom3.getChild("wps:spPr", 0);
									if (dom4 != null)
									{
										setLineProperties(dom4, color, describedWidth, style, opacity);
									}
								}
							}
						}
					}
				}
				}
			}
		}
	}

	public void
	setRangeFlag(Paragraph paragraph, int offset1, int offset2, boolean unicode)
	{
		// The runs from offset1 up to the run at offset2 get the flag. Only when both offsets are
		// 0 and the paragraph is empty does the other branch run.
		if (offset1 != 0 || offset2 != 0 || !ArchiveCodec.isZero((ArrayValue) paragraph.children))
		{
			// Runs are split at offset1 and offset2 so the flag covers exactly that text; run
			// indexes from first up to, not including, last change, and without a last run the
			// loop runs to getRunLength().
			Run first = paragraph.getRunAt(offset1, true, true);
			Run last = paragraph.getRunAt(offset2, true, false);

			int idx = first != null ? paragraph.indexOfRun(first) : 0;
			int idx0 = last != null ? paragraph.indexOfRun(last) : paragraph.getRunLength();

			for (int i = idx; i < idx0; i++)
			{
				Run otherRun = paragraph.getRunAtIndex(i);
				if (otherRun != null)
				{
					otherRun.getProperties().setUnicode(unicode);
				}
			}
		}
		else
		{
			// if this paragraph is totally empty
			// then create a new empty run

			Run newRun = paragraph.createRun(0);

			// An empty paragraph gets a new unstyled run at 0 carrying the flag.
			newRun.setStyleName((MutableString) null);
			newRun.getProperties().setUnicode(unicode);
		}
	}

	public void
	setConnectorType(final Paragraph paragraph, int offset0, final MutableString connectorType)
	{
		// VML only: o:connectortype is set on the shape getShapeElement finds, and nothing happens
		// without one.
		Element shapeElement = getShapeElement(paragraph, offset0);
		if (shapeElement != null)
		{
			shapeElement.setAttribute("o:connectortype", connectorType);
		}
	}

	public void
	setTextWrap(Paragraph paragraph, int offset0, MutableString wrapType, MutableString side)
	{
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRunAt(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor.hasShape() == false) return;

		if (((PathPattern) cursor.shape.element).hasName("w:drawing"))
		{
			Element anchorElement = cursor.shape.element.getChild("wp:anchor", 0);
			if (anchorElement != null)
			{
				// All five wrap kinds are removed, and removeChild's results, -1 for an absent
				// kind, give the position of the one removed, so the new wrap element takes its
				// place in the anchor. If wp:wrapSquare was child 7, the new element goes in at 7.
				int offset = anchorElement.removeChild("wp:wrapNone");
				int offset3 = anchorElement.removeChild("wp:wrapSquare");
				int offset4 = anchorElement.removeChild("wp:wrapTopAndBottom");
				int offset5 = anchorElement.removeChild("wp:wrapThrough");
				int offset6 = anchorElement.removeChild("wp:wrapTight");

				// The first non-negative result in the order none, square, top-and-bottom, through
				// is used; when none of these was present the tight result is passed.
				if (offset == -1)
				{
					if (offset3 != -1) offset = offset3;
					else if (offset4 != -1) offset = offset4;
					else if (offset5 != -1) offset = offset5;
					else offset = offset6;
				}

				// wrapType is the element name to add, such as wp:wrapSquare, and side, when
				// given, becomes its wrapText attribute.
				Element wrapElement = anchorElement.getOrAddChild(wrapType, false, offset);
				if (side != null)
				{
					wrapElement.addAttribute("wrapText", side);
				}
			}
		}
		else
		{
			Element shapeElement = DrawingXmlUtil.resolveBody(cursor);
			if (shapeElement != null)
			{
				// For VML a null wrapType removes w10:wrap; otherwise wrapType becomes its type
				// attribute.
				if (wrapType == null)
				{
					// remove current wrap style
					shapeElement.removeChild("w10:wrap");
				}
				else
				{
					// modify current wrap style
					Element wrap = shapeElement.getOrAddChild("w10:wrap", false);
					wrap.setAttribute("type", wrapType);
				}
			}
		}
	}

	public void
	setArrowHeads(Paragraph paragraph, final int offset0, final ArrowType startArrow, final double describedStartLength, final double describedStartWidth, final ArrowType endArrow, final double describedEndLength, final double describedEndWidth)
	{
		// VML only: both ends are written on the shape's v:stroke, created when missing, with
		// start and end as the attribute prefixes.
		Element shapeElement = getShapeElement(paragraph, offset0);
		if (shapeElement != null)
		{
			Element strokeElement = shapeElement.getOrAddChild("v:stroke", false);

			writeArrowStyle(strokeElement, startArrow, describedStartLength, describedStartWidth, new MutableString("start"));

			writeArrowStyle(strokeElement, endArrow, describedEndLength, describedEndWidth, new MutableString("end"));
		}
	}

	public void
	setTextAnchor(Paragraph paragraph, int offset0, TextAnchor anchor)
	{
		final ByteBuf runStart = new ByteBuf(0);
		final Run run = paragraph.findRunAt(offset0, runStart);
		if (run == null) return;

		final ByteBuf childStart = new ByteBuf(0);
		final ElementCursor cursor = run.getCursor(offset0 - runStart.get(), childStart);
		if (cursor == null) return;

		if (cursor.hasShape() == false) return;

		// Only VML shapes get v-text-anchor; if DrawingXmlUtil.textAnchor gives null for the
		// value, applyStyleValue removes the entry.
		if (((PathPattern) cursor.shape.element).hasName("w:drawing") == false)
		{
			MutableString anchor2 = DrawingXmlUtil.textAnchor(anchor);
			applyStyleValue(cursor, new MutableString("v-text-anchor"), anchor2);
		}
	}

	public void
	insertImage(Paragraph paragraph, int offset0, final SheetObject data)
	{
		// Places an inline image: unlike addImage, which builds an anchored one, the drawing comes
		// from DrawingXmlUtil.addInlineImage and the cursor goes into run.cursors.
		Run after = paragraph.getRunAt(offset0, true, true);

		int elementId = nextId();

		MutableString imgType = AttributeUtil.imageTypeMediaPath(data.type);
		MutableString fileName = null;
		if (imgType != null)
			fileName = ArchiveCodec.sliceValue(imgType, elementId);
		MutableString relationshipId = this.cursor.addRelationship(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image"), fileName);

		// The new run goes at the index of the run at offset0, or after the last child.
		Run run = paragraph.createRun(after != null ? ArchiveCodec.indexOfObject(paragraph.children, after) : ArchiveCodec.countItems((ArrayValue) paragraph.children));
		ElementCursor cursor = new ElementCursor(run);

		cursor.shape = new ShapeWrapper(cursor, true);
		cursor.embedded = true;

		run.ensureContent();
		ArchiveCodec.addItem(run.cursors, cursor, false);

		// Width and height come from the image in twips and are converted to EMU with its left and
		// top.
		short width = data.getWidth();
		short height = data.getHeight();

		// the actual drawing element

		cursor.shape.element = DrawingXmlUtil.addInlineImage(this, run, elementId, relationshipId, data.type, DrawingXmlUtil.twipsToEmu(data.left), DrawingXmlUtil.twipsToEmu(data.top), DrawingXmlUtil.twipsToEmu(width), DrawingXmlUtil.twipsToEmu(height));

		cursor.element = cursor.shape.element;

		// The bytes are stored under word/ plus the file name, the name the relationship points
		// to.
		TextBuilder filePath = ArchiveCodec.makeKeyOrNull(fileName, false);
		if (filePath == null) filePath = new TextBuilder();

		ArchiveCodec.prefixWith(filePath, new MutableString("word/"));

		BytesValue tmpData = data.getFormula();
		// The image goes into the package's entry list, which verifyParts copies out on save.
		writePartBytes(filePath, tmpData.getData(), ArchiveCodec.countElements(tmpData), partPackage.entries, false);

		if (fileName != null) fileName.release();
		if (filePath != null) filePath.release();
		if (relationshipId != null) relationshipId.release();
	}

	public void
	applyStyleRun(Paragraph paragraph, int offsetStart, Paragraph paragraphEnd, int offset, int flags, CharacterProps properties, boolean use, boolean preserveMask)
	{
		// Within one paragraph the range from offsetStart to offset is styled directly.
		if (paragraph == paragraphEnd)
		{
			paragraph.applyRunProperty(offsetStart, offset, properties, use, preserveMask);
		}
		else
		{
			// Across paragraphs, flags counts the characters still to style. With flags 20 and
			// offsetStart 4 in a paragraph of depth 10, characters 4 to 10 are styled and 14
			// remain; the next paragraph then starts at 0.
			Paragraph p = paragraph;
	
			while (p != null && flags > 0)
			{
				final int depthToEnd = p.getDepth();
				// The end is capped at the paragraph's depth, so a range ending inside this
				// paragraph stops at offsetStart plus flags.
				int end = (depthToEnd - offsetStart) > flags ? (offsetStart + flags) : depthToEnd;
				p.applyRunProperty(offsetStart, end, properties, use, preserveMask);
				flags -= end - offsetStart;
	
				if (flags > 0)
				{
					final ByteBuf length = new ByteBuf(0);
					p = p.getNextParagraph(length);
	
					// The length reported by getNextParagraph is also consumed, and flags stops at 0
					// rather than going negative. From 13 with a length of 1, 12 remain.
					flags = flags <= length.get() ? 0 : flags - length.get();
	
					offsetStart = 0;
				}
			}
		}
	}



	public void setDrawingWrap(
			Paragraph paragraph,
			int index,
			LayoutEnums.WrapType wrapType,
			LayoutEnums.TextWrapSide wrapSide) {
		// Only a DrawingML drawing is changed; DrawingXmlUtil.setWrap writes the wrap kind and
		// side into the wp:anchor that getDrawingElement returns.
		ByteBuf offsetBuf = new ByteBuf(0);
		Run run = paragraph.findRunAt(index, offsetBuf);
		if (run != null) {
			ByteBuf innerBuf = new ByteBuf(0);
			ElementCursor cursor = run.itemAt(index - offsetBuf.getValue(), innerBuf);
			if (cursor.hasShape()
					&& ((PathPattern) cursor.shape.element).hasName("w:drawing")) {
				Element shape = getDrawingElement(paragraph, index);
				if (shape != null) {
					DrawingXmlUtil.setWrap(shape, wrapType, wrapSide);
				}
			}
		}
	}

	public void setDrawingPosition(
			Paragraph paragraph,
			int index,
			LayoutEnums.HorizontalRelativeFrom horizontal,
			Constants.VerticalAnchor vertical) {
		// As setDrawingWrap, passing the horizontal and vertical references to
		// DrawingXmlUtil.setPosition.
		ByteBuf offsetBuf = new ByteBuf(0);
		Run run = paragraph.findRunAt(index, offsetBuf);
		if (run != null) {
			ByteBuf innerBuf = new ByteBuf(0);
			ElementCursor cursor = run.itemAt(index - offsetBuf.getValue(), innerBuf);
			if (cursor.hasShape()
					&& ((PathPattern) cursor.shape.element).hasName("w:drawing")) {
				Element shape = getDrawingElement(paragraph, index);
				if (shape != null) {
					DrawingXmlUtil.setPosition(shape, horizontal, vertical);
				}
			}
		}
	}

	public void writeGradientFill(Paragraph paragraph, int index, GradientFill gradient) {
		// The VML fill is written first, on the w:pict shape getShapeElement finds; the DrawingML
		// copy follows only for such shapes.
		Element shape = getShapeElement(paragraph, index);
		if (shape != null) {
			Element fill = shape.getOrAddChild("v:fill", false);
			// Build VML colors/positions string
			TextBuilder colors = ArchiveCodec.newStringBuilder();
			// colors collects position and colour pairs joined by ';'. Stops at 0 and 1 are
			// written as 0 and 1; others as fixed-point values with an f suffix, 65536 to one, so
			// 0.25 gives 16384f.
			int stopCount = ArchiveCodec.countItems(gradient.getStops());
			for (int i = 0; i < stopCount; i++) {
				GradientStop stop = 
						(GradientStop) ArchiveCodec.itemAt2(gradient.getStops(), i);
				if (stop.getPosition() == 0.0) {
					ArchiveCodec.writeText(colors, "0 ");
				} else if (stop.getPosition() == 1.0) {
					ArchiveCodec.writeText(colors, "1 ");
				} else {
					MutableString positionText =
							ArchiveCodec.fromRange(
									(int) MathUtil.round(65536.0 * stop.getPosition()),
									0);
					ArchiveCodec.appendIfNotNull(colors, positionText);
					ArchiveCodec.writeText(colors, "f ");
					if (positionText != null) {
						positionText.release();
					}
				}
				MutableString color =
						AttributeUtil.resolveColor(
								stop.getAlpha(),
								ListStyles.ColorSource._ncs_color_type,
								true,
								true,
								false);
				ArchiveCodec.appendIfNotNull(colors, color);
				// The last stop's colour also becomes colors2 and the first stop's the shape's
				// fillcolor; no ';' follows the last pair.
				if (i == ArchiveCodec.countItems2(gradient.getStops()) - 1) {
					fill.setAttribute("colors2", color);
				} else {
					if (i == 0) {
						shape.setAttribute("fillcolor", color);
					}
					ArchiveCodec.writeText(colors, ";");
				}
				if (color != null) {
					color.release();
				}
			}
			if (gradient.isEnabled()) {
				fill.setAttribute("rotate", new MutableString("t"));
			}
			// Non-linear gradients get a focus position from the origin corner, such as 1,0 for
			// upper right and .5,.5 for centred, and an empty focussize.
			if (gradient.getSpread() != TextEnums.GradientType._gs_linear) {
				switch (gradient.getOrigin()) {
					case _gdt_upper_left:
						fill.setAttribute("focusposition", new MutableString("0,0"));
						break;
					case _gdt_upper_right:
						fill.setAttribute("focusposition", new MutableString("1,0"));
						break;
					case _gdt_centered:
						fill.setAttribute("focusposition", new MutableString(".5,.5"));
						break;
					case _gdt_lower_left:
						fill.setAttribute("focusposition", new MutableString("0,1"));
						break;
					case _gdt_lower_right:
						fill.setAttribute("focusposition", new MutableString("1,1"));
						break;
					default:
						break;
				}
				fill.setAttribute("focussize", new MutableString(""));
			}
			fill.setAttribute("colors", colors);
			if (colors != null) {
				colors.release();
			}
			fill.setAttribute("focus", new MutableString("100%"));
			MutableString type;
			// Linear gradients are VML type gradient and all others gradientradial; a rectangular
			// spread also adds an o:fill extension of type gradientCenter.
			if (gradient.getSpread() == TextEnums.GradientType._gs_linear) {
				type = ArchiveCodec.wrapString("gradient", false, Constants.TriState._invalid_bool);
			} else {
				type = ArchiveCodec.wrapString("gradientradial", false, Constants.TriState._invalid_bool);
			}
			fill.setAttribute("type", type);
			if (type != null) {
				type.release();
			}
			if (gradient.getSpread() == TextEnums.GradientType._gs_rectanguar) {
				Element fillExt = fill.addChild(new MutableString("o:fill"), false);
				fillExt.setAttribute("v:ext", new MutableString("view"));
				fillExt.setAttribute("type", new MutableString("gradientCenter"));
			}
			// Also write into DrawingML for DOCX
			ByteBuf offsetBuf = new ByteBuf(0);
			Run run = paragraph.findRunAt(index, offsetBuf);
			if (run != null) {
				ByteBuf innerBuf = new ByteBuf(0);
				ElementCursor cursor = run.itemAt(index - offsetBuf.getValue(), innerBuf);
				if (cursor.hasShape() && cursor.shape.drawingElement != null) {
					Element drawing = cursor.shape.drawingElement.findChild("w:drawing", 0);
					Element anchor = null;
					if (drawing != null) {
						anchor = drawing.findChild("wp:anchor", 0);
					}
					if (anchor != null) {
						Element graphic = anchor.findChild("a:graphic", 0);
						if (graphic != null) {
							Element graphicData = graphic.findChild("a:graphicData", 0);
							if (graphicData != null) {
								Element wsp = graphicData.findChild("wps:wsp", 0);
								if (wsp != null) {
									Element spPr = wsp.findChild("wps:spPr", 0);
									if (spPr != null) {
										// DrawingML: the solid fill is removed and a:gradFill
										// found or added at position 2 of spPr.
										spPr.removeChild("a:solidFill");
										Element gradFill = spPr.getOrAddChild("a:gradFill", false, 2);
										Element gsList = gradFill.addChild(new MutableString("a:gsLst"), false);
										int stopCount2 = ArchiveCodec.countItems(gradient.getStops());
										for (int i = 0; i < stopCount2; i++) {
											GradientStop stop = 
													(GradientStop) ArchiveCodec.itemAt2(gradient.getStops(), i);
											Element gs = gsList.addChild(new MutableString("a:gs"), false);
											// Stop positions are in thousandths of a percent,
											// truncated: 0.25 gives 25000.
											MutableString pos = ArchiveCodec.fromRange(
													(int) (100000.0 * stop.getPosition()),
													0);
											gs.setAttribute("pos", pos);
											if (pos != null) {
												pos.release();
											}
											Element srgb = gs.getOrAddChild("a:srgbClr", false);
											MutableString stopColor =
													AttributeUtil.resolveColor(
															stop.getAlpha(),
															ListStyles.ColorSource._ncs_none,
															true,
															false,
															false);
											srgb.setAttribute("val", stopColor);
											if (stopColor != null) {
												stopColor.release();
											}
										}
										if (gradient.getSpread() == TextEnums.GradientType._gs_linear) {
											Element lin = gradFill.addChild(new MutableString("a:lin"), false);
											// Linear angles are in 60000ths of a degree, so 45
											// gives 2700000; scaled is 1 when the gradient is
											// mirrored.
											MutableString angle = ArchiveCodec.fromRange(
													(int) (60000.0 * gradient.getAngle()),
													0);
											lin.setAttribute("ang", angle);
											if (angle != null) {
												angle.release();
											}
											lin.setAttribute("scaled", gradient.isMirrored() ? 1 : 0);
										} else {
											// Other spreads use a:path: radial as circle,
											// rectangular as rect, path as shape; an unlisted
											// spread passes null.
											Element path = gradFill.addChild(new MutableString("a:path"), false);
											MutableString pathValue = null;
											switch (gradient.getSpread()) {
												case _gs_radial:
													pathValue = ArchiveCodec.wrapString(
															"circle",
															false,
															Constants.TriState._invalid_bool);
													break;
												case _gs_rectanguar:
													pathValue = ArchiveCodec.wrapString(
															"rect",
															false,
															Constants.TriState._invalid_bool);
													break;
												case _gs_path:
													pathValue = ArchiveCodec.wrapString(
															"shape",
															false,
															Constants.TriState._invalid_bool);
													break;
												default:
													break;
											}
											path.setAttribute("path", pathValue);
											if (pathValue != null) {
												pathValue.release();
											}
											Element tileRect = gradFill.addChild(new MutableString("a:tileRect"), false);
											Element fillToRect = path.addChild(new MutableString("a:fillToRect"), false);
											// tileRect and fillToRect place the gradient's focus
											// at the origin corner in thousandths of a percent;
											// centred insets all four sides of fillToRect by
											// 50000, half the shape.
											switch (gradient.getOrigin()) {
												case _gdt_upper_left:
													tileRect.setAttribute("l", new MutableString("-100000"));
													tileRect.setAttribute("t", new MutableString("-100000"));
													fillToRect.setAttribute("r", new MutableString("100000"));
													fillToRect.setAttribute("b", new MutableString("100000"));
													break;
												case _gdt_upper_right:
													fillToRect.setAttribute("l", new MutableString("100000"));
													tileRect.setAttribute("t", new MutableString("-100000"));
													tileRect.setAttribute("r", new MutableString("-100000"));
													fillToRect.setAttribute("b", new MutableString("100000"));
													break;
												case _gdt_centered:
													fillToRect.setAttribute("l", new MutableString("50000"));
													fillToRect.setAttribute("t", new MutableString("50000"));
													fillToRect.setAttribute("r", new MutableString("50000"));
													fillToRect.setAttribute("b", new MutableString("50000"));
													break;
												case _gdt_lower_left:
													tileRect.setAttribute("l", new MutableString("-100000"));
													fillToRect.setAttribute("t", new MutableString("100000"));
													fillToRect.setAttribute("r", new MutableString("100000"));
													tileRect.setAttribute("b", new MutableString("-100000"));
													break;
												case _gdt_lower_right:
													fillToRect.setAttribute("l", new MutableString("100000"));
													fillToRect.setAttribute("t", new MutableString("100000"));
													tileRect.setAttribute("r", new MutableString("-100000"));
													tileRect.setAttribute("b", new MutableString("-100000"));
													break;
												default:
													break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void writePatternFill(Paragraph paragraph, int index, FillTarget2 pattern) {
		// VML first: foreground as the shape's fillcolor, background as colors2, and fill type
		// pattern.
		Element shape = getShapeElement(paragraph, index);
		if (shape != null) {
			Element fill = shape.getOrAddChild("v:fill", false);
			MutableString fgColor =
					AttributeUtil.resolveColor(
							pattern.getForegroundColor(),
							ListStyles.ColorSource._ncs_color_type,
							true,
							true,
							false);
			shape.setAttribute("fillcolor", fgColor);
			if (fgColor != null) {
				fgColor.release();
			}
			MutableString bgColor =
					AttributeUtil.resolveColor(
							pattern.getBackgroundColor(),
							ListStyles.ColorSource._ncs_color_type,
							true,
							true,
							false);
			fill.setAttribute("colors2", bgColor);
			if (bgColor != null) {
				bgColor.release();
			}
			fill.setAttribute("type", new MutableString("pattern"));
			// Also write into DrawingML for DOCX
			ByteBuf offsetBuf = new ByteBuf(0);
			Run run = paragraph.findRunAt(index, offsetBuf);
			if (run != null) {
				ByteBuf innerBuf = new ByteBuf(0);
				ElementCursor cursor = run.itemAt(index - offsetBuf.getValue(), innerBuf);
				if (cursor.hasShape() && cursor.shape.drawingElement != null) {
					Element drawing = cursor.shape.drawingElement.findChild("w:drawing", 0);
					Element anchor = null;
					if (drawing != null) {
						anchor = drawing.findChild("wp:anchor", 0);
					}
					if (anchor != null) {
						Element graphic = anchor.findChild("a:graphic", 0);
						if (graphic != null) {
							Element graphicData = graphic.findChild("a:graphicData", 0);
							if (graphicData != null) {
								Element wsp = graphicData.findChild("wps:wsp", 0);
								if (wsp != null) {
									Element spPr = wsp.findChild("wps:spPr", 0);
									if (spPr != null) {
										// DrawingML: the solid fill is replaced by a:pattFill at
										// position 2, with prst from the pattern type and separate
										// a:fgClr and a:bgClr colours.
										spPr.removeChild("a:solidFill");
										Element pattFill = spPr.getOrAddChild("a:pattFill", false, 2);
										pattFill.setAttribute(
												"prst",
												AttributeUtil.patternTypeName(pattern.getPatternType()));
										Element fgClr =
												pattFill.addChild(new MutableString("a:fgClr"), false)
														.getOrAddChild("a:srgbClr", false);
										MutableString fgValue =
												AttributeUtil.resolveColor(
														pattern.getForegroundColor(),
														ListStyles.ColorSource._ncs_none,
														true,
														false,
														false);
										fgClr.setAttribute("val", fgValue);
										if (fgValue != null) {
											fgValue.release();
										}
										Element bgClr =
												pattFill.addChild(new MutableString("a:bgClr"), false)
														.getOrAddChild("a:srgbClr", false);
										MutableString bgValue =
												AttributeUtil.resolveColor(
														pattern.getBackgroundColor(),
														ListStyles.ColorSource._ncs_none,
														true,
														false,
														false);
										bgClr.setAttribute("val", bgValue);
										if (bgValue != null) {
											bgValue.release();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void setBehindText(Paragraph paragraph, int index, boolean behind) {
		// For a DrawingML drawing the anchor's behindDoc attribute is set from one of two constant
		// strings. For VML, and only when the shape has a style, the z-index entry gets a negative
		// value behind the text and the same value made positive in front.
		ByteBuf offsetBuf = new ByteBuf(0);
		Run run = paragraph.findRunAt(index, offsetBuf);
		if (run != null) {
			ByteBuf innerBuf = new ByteBuf(0);
			ElementCursor cursor = run.itemAt(index - offsetBuf.getValue(), innerBuf);
			if (cursor.hasShape()) {
				if (((PathPattern) cursor.shape.element).hasName("w:drawing")) {
					Element anchor = cursor.shape.element.findChild("wp:anchor", 0);
					if (anchor != null) {
						anchor.setAttribute(
								"behindDoc",
								behind
										? ArchiveCodec.getConstantString(2)
										: ArchiveCodec.getConstantString(1));
					}
				} else {
					if (DrawingXmlUtil.getShapeStyle(cursor) != null) {
						MutableString zIndex =
								ArchiveCodec.fromRange(
										behind ? -251658240 : 251658240,
										0);
						applyStyleValue(cursor, new MutableString("z-index"), zIndex);
						if (zIndex != null) {
							zIndex.release();
						}
					}
				}
			}
		}
	}

	public void setCornerRadius(Paragraph paragraph, int index, boolean rounded, double radius) {
		// The VML shape element is renamed to v:roundrect or v:rect; arcsize gets the radius when
		// rounded and null otherwise.
		Element shape = getShapeElement(paragraph, index);
		if (shape != null) {
			MutableString shapeType =
					rounded
							? new MutableString("v:roundrect")
							: new MutableString("v:rect");
			MutableString arcSize = null;
			if (rounded) {
				arcSize = ShapeWrapper.formatDouble(radius);
			}
			((PathPattern) shape).setPrefix(shapeType);
			shape.setAttribute("arcsize", arcSize);
			if (arcSize != null) {
				arcSize.release();
			}
		}
	}

	public void insertFloatingShape(
			Paragraph paragraph,
			int index,
			boolean behind,
			double distanceLeft,
			double distanceTop,
			double distanceRight,
			double distanceBottom) {
		// The new run goes before the run at index, or after the last child when there is none.
		Run run = paragraph.getRunAt(index, true, true);
		Run newRun =
				paragraph.createRun(
						run == null
								? ArchiveCodec.countItems2((ArrayValue) paragraph.children)
								: ArchiveCodec.indexOf(paragraph.children, run));
		ElementCursor cursor = new ElementCursor(newRun);
		newRun.prepare();
		ArchiveCodec.addItem(newRun.items, cursor, false);
		cursor.shape = new ShapeWrapper(cursor, false);
		cursor.isShape = true;
		// Inches to twips, rounded half away from zero
		short twipsLeft = (short) (int) (
				(TWIPS_PER_INCH * distanceLeft < 0.0)
						? ((TWIPS_PER_INCH * distanceLeft) - 0.5)
						: ((TWIPS_PER_INCH * distanceLeft) + 0.5));
		short twipsTop = (short) (int) (
				(TWIPS_PER_INCH * distanceTop < 0.0)
						? ((TWIPS_PER_INCH * distanceTop) - 0.5)
						: ((TWIPS_PER_INCH * distanceTop) + 0.5));
		short twipsRight = (short) (int) (
				(TWIPS_PER_INCH * distanceRight < 0.0)
						? ((TWIPS_PER_INCH * distanceRight) - 0.5)
						: ((TWIPS_PER_INCH * distanceRight) + 0.5));
		short twipsBottom = (short) (int) (
				(TWIPS_PER_INCH * distanceBottom < 0.0)
						? ((TWIPS_PER_INCH * distanceBottom) - 0.5)
						: ((TWIPS_PER_INCH * distanceBottom) + 0.5));
		// The four distances, 0.25 inches giving 360 twips each, go with behind to
		// DrawingXmlUtil.addLinkedPicture, whose element becomes both the shape's and the
		// cursor's.
		cursor.shape.element =
				DrawingXmlUtil.addLinkedPicture(
						this,
						newRun,
						behind,
						twipsLeft,
						twipsTop,
						twipsRight,
						twipsBottom);
		cursor.element = cursor.shape.element;
	}

	public void applyRunProperties(Paragraph paragraph, Constants.TriState property) {
		// The section holding the paragraph ends at the first section break at or after it in the
		// body; that section's bidi setting is changed, or the last section's when no paragraph
		// from here on ends a section.
		int start = ArchiveCodec.indexOf(bodyPart.children, paragraph);
		int end = bodyPart.getChildCount();
		boolean found = false;
		for (int i = start; i < end; i++) {
			NodeAdapter node = bodyPart.childAt(i);
			if (node instanceof Paragraph) {
				NumberingDoc props = ((Paragraph) node).getProperties();
				if (props.exists()) {
					SectionProperties sectionProps = props.getSectionProperties();
					if (sectionProps.exists()) {
						sectionProps.setBidi(property);
						found = true;
						break;
					}
				}
			}
		}
		if (!found) {
			bodyPart.getLastSectionProperties().setBidi(property);
		}
	}

	public void removeElementsBetween(Paragraph paragraph, Paragraph other, boolean inclusive) {
		// The range is body indexes from paragraph up to other, including it when inclusive; a
		// null other runs to the end of the body. Nothing happens when either paragraph is not in
		// the body.
		int startIndex = bodyPart.indexOf(paragraph);
		int endIndex;
		if (other != null) {
			endIndex = bodyPart.indexOf(other);
		} else {
			endIndex = ArchiveCodec.countItems2((ArrayValue) bodyPart.children);
		}
		if (startIndex != -1 && endIndex != -1) {
			for (int i = startIndex; i < (inclusive ? 1 : 0) + endIndex; i++) {
				NodeAdapter node = bodyPart.childAt(i);
				// Paragraphs and tables have their content removed; any other node is skipped.
				if (node instanceof Paragraph) {
					((Paragraph) node).removeContent();
				} else if (node instanceof Table) {
					((Table) node).removeContent();
				}
			}
		}
	}

	public void setLineSpacing(
			Paragraph paragraph,
			Paragraph other,
			boolean inclusive,
			double amount,
			LayoutEnums.SpacingUnit spacingUnit) {
		// A multiplier is stored in 240ths of a line, so 1.5 becomes 360 with the auto rule. Exact
		// and at-least amounts are passed as given, rounded half away from zero.
		int spacing =
				(int) (
						((spacingUnit == LayoutEnums.SpacingUnit._line_spacing_multiplier
								? amount * 240.0
								: amount) < 0.0)
								? ((spacingUnit == LayoutEnums.SpacingUnit._line_spacing_multiplier
										? amount * 240.0
										: amount) - 0.5)
								: ((spacingUnit == LayoutEnums.SpacingUnit._line_spacing_multiplier
										? amount * 240.0
										: amount) + 0.5));
		// The same paragraph range as removeElementsBetween; only paragraphs change, tables are
		// skipped.
		int startIndex = bodyPart.indexOf(paragraph);
		int endIndex;
		if (other != null) {
			endIndex = bodyPart.indexOf(other);
		} else {
			endIndex = ArchiveCodec.countItems2((ArrayValue) bodyPart.children);
		}
		if (startIndex != -1 && endIndex != -1) {
			for (int i = startIndex; i < (inclusive ? 1 : 0) + endIndex; i++) {
				NodeAdapter node = bodyPart.childAt(i);
				if (node instanceof Paragraph) {
					switch (spacingUnit) {
						case _line_spacing_multiplier:
							((Paragraph) node).applyLineSpacing(
									spacing,
									StyleEnums.LineRule._dlrt_auto);
							break;
						case _line_spacing_exact:
							((Paragraph) node).applyLineSpacing(
									spacing,
									StyleEnums.LineRule._dlrt_exact);
							break;
						case _line_spacing_at_least:
							((Paragraph) node).applyLineSpacing(
									spacing,
									StyleEnums.LineRule._dlrt_atleast);
							break;
						default:
							break;
					}
				}
			}
		}
	}



    public void setRangeLevel(Paragraph first, Paragraph last, boolean include, int level) {
		// Sets the list level of each paragraph in the range, bounded as in removeElementsBetween.
		int first_index = bodyPart.indexOf(first);
		int last_index = last != null ? bodyPart.indexOf(last) : ArchiveCodec.sizeOf((ArrayValue)bodyPart.children);

		if(first_index != -1 && last_index != -1) {
			for(int i = first_index; i < last_index + (include ? 1 : 0); ++i) {
				NodeAdapter child = bodyPart.childAt(i);

				if(child instanceof Paragraph) {
					Paragraph p = (Paragraph)child;

					p.setListLevelId(level);
				}
		}
		}
	}

	public void setRangeValue(Paragraph first, Paragraph last, boolean include, MutableString value) {
		// Sets value as the style reference in each paragraph's properties, bounded as in
		// removeElementsBetween.
		int first_index = bodyPart.indexOf(first);
		int last_index = last != null ? bodyPart.indexOf(last) : ArchiveCodec.sizeOf((ArrayValue)bodyPart.children);

		if(first_index != -1 && last_index != -1) {
			for(int i = first_index; i < last_index + (include ? 1 : 0); ++i) {
				NodeAdapter child = bodyPart.childAt(i);

				if(child instanceof Paragraph) {
					Paragraph p = (Paragraph)child;

					p.getProperties().setStyleRef(value);
				}
		}
		}
	}

	public void setRangeFormat(Paragraph first, Paragraph last, boolean include, NumberingLevel format) {
		// Applies the numbering level to each paragraph in the range.
		int first_index = bodyPart.indexOf(first);
		int last_index = last != null ? bodyPart.indexOf(last) : ArchiveCodec.sizeOf((ArrayValue)bodyPart.children);

		if(first_index != -1 && last_index != -1) {
			for(int i = first_index; i < last_index + (include ? 1 : 0); ++i) {
				NodeAdapter child = bodyPart.childAt(i);

				if(child instanceof Paragraph) {
					Paragraph p = (Paragraph)child;

					p.applyNumberingLevel(format);
				}
		}
		}
	}

	public void setRangeMode(Paragraph first, Paragraph last, boolean include, short value) {
		// A value of 0 empties the range through removeElementsBetween; any other value sets
		// paragraphs' right indent and tables' row mode.
		if(value == 0) {
			removeElementsBetween(first, last, include);

			return;
		}

		int first_index = bodyPart.indexOf(first);
		int last_index = last != null ? bodyPart.indexOf(last) : ArchiveCodec.sizeOf((ArrayValue)bodyPart.children);

		if(first_index != -1 && last_index != -1) {
			for(int i = first_index; i < last_index + (include ? 1 : 0); ++i) {
				NodeAdapter content = bodyPart.childAt(i);

				if(content instanceof Paragraph) {
					((Paragraph)content).setRightIndent(value);
				}
				else if(content instanceof Table) {
					((Table)content).setRowMode(value);
				}
		}
		}
	}

	public void setRangeFlag(Paragraph first, Paragraph last, boolean include, boolean value) {
		// Sets or clears w:keepNext on each paragraph in the range.
		int first_index = bodyPart.indexOf(first);
		int last_index = last != null ? bodyPart.indexOf(last) : ArchiveCodec.sizeOf((ArrayValue)bodyPart.children);

		if(first_index != -1 && last_index != -1) {
			for(int i = first_index; i < last_index + (include ? 1 : 0); ++i) {
				NodeAdapter child = bodyPart.childAt(i);

				if(child instanceof Paragraph) {
					Paragraph p = (Paragraph)child;

					p.setKeepNext(value);
				}
		}
		}
	}

	public void insertWrapped(Paragraph anchor, Run content, ElementCursor cursor) {
		// The run's owner must be a revision group. The cursor is first cut into a run of its own,
		// that run is then cut into a group of its own, and the run is removed from that group.
		RevisionGroup parent_span = (RevisionGroup)content.owner;
		Run r = attachParagraph(content, cursor);
		RevisionGroup second = attachRun(parent_span, r);

		second.removeChild(r);
	}

	public void insertRun(Paragraph anchor, Run content, ElementCursor cursor, int index, int length) {
		// With a run, its group is cut to the range from index of the given length, the cursor
		// gets a run of its own inside it, and the group holding that run is unwrapped by
		// mergeSpan. Without a run the range is unwrapped by applyRunRange.
		RevisionGroup parent_span = content != null ? (RevisionGroup)content.owner : null;

		if(content != null) {
			RevisionGroup first = clipRange(parent_span, anchor.positionOf(parent_span), index, length);
			Run inserted = attachParagraph(content, cursor);

			mergeSpan(attachRun(first, inserted));
		}
		else {
			applyRunRange(true, anchor, parent_span, index, length);
		}
	}

	// Unwraps the span: its XML content and child nodes move into the enclosing container.
	public void mergeSpan(RevisionGroup span) {
		// level is the span's owner, a paragraph or a group; level_index is where the span's
		// element sits among level's XML children.
		StyleEntry level = span.owner;
		int level_index = level.element.indexOfChild(span.element);
		int span_index;

		if(level instanceof Paragraph) {
			Paragraph p = (Paragraph)level;

			span_index = ArchiveCodec.indexOfObject(p.children, span);
			ArchiveCodec.removeAt(p.element.children, level_index, false);
			ArchiveCodec.insertAt(p.element.children, span.owner.items, level_index, true);
			ArchiveCodec.removeAt(p.children, span_index, false);
		}
		else {
			RevisionGroup s2 = (RevisionGroup)level;

			span_index = ArchiveCodec.indexOfObject(s2.children, span);
			ArchiveCodec.removeAt(s2.owner.items, level_index, false);
			ArchiveCodec.insertAt(s2.owner.items, span.owner.items, level_index, true);
			ArchiveCodec.removeAt(s2.children, span_index, false);
		}

		int i, count = ArchiveCodec.countItems((ArrayValue)span.children);

		// Runs directly in the span go into level's child list from the span's old position on,
		// keeping their order, and take level as owner; a span marked deleted passes its runs to
		// markChildRunsDeleted.
		for(i = 0; i < count; ++i) {
			ContentNode child_node = (ContentNode)ArchiveCodec.itemAt(span.children, i);

			if(child_node instanceof Run) {
				if(level instanceof Paragraph) {
					ArchiveCodec.insertAt(((Paragraph)level).children, child_node, span_index++, true);
				}
				else {
					ArchiveCodec.insertAt(((RevisionGroup)level).children, child_node, span_index++, true);
				}

				child_node.owner = level;

				if(span.deleted) {
					DrawingXmlUtil.markChildRunsDeleted((Run)child_node);
				}
		}
			else if(child_node instanceof RevisionGroup) {
				RevisionGroup child_span = (RevisionGroup)child_node;
				int opc3_index = ArchiveCodec.indexOfObject(span.owner.items, child_span.owner);

				ArchiveCodec.removeAt(span.owner.items, opc3_index, false);
				ArchiveCodec.insertAt(span.owner.items, child_span.owner.items, opc3_index, true);

				if(child_span.owner != null) {
					child_span.owner.release();
					child_span.owner = null;
				}

				int child_index = ArchiveCodec.indexOfObject(span.children, child_span);

				ArchiveCodec.removeAt(span.children, child_index, false);

				int k, ct2 = ArchiveCodec.countItems((ArrayValue)child_span.children);

				for(k = 0; k < ct2; ++k) {
					ContentNode child_node2 = (ContentNode)ArchiveCodec.itemAt(child_span.children, k);

					ArchiveCodec.insertAt(span.children, child_node2, child_index++, true);
					child_node2.owner = span;

					if(child_node2 instanceof Run) {
						DrawingXmlUtil.markChildRunsDeleted((Run)child_node2);
					}
				}

				if(child_span != null) {
					child_span.release();
				}
		}
	}

		if(span.owner != null) {
			span.owner.release();
			span.owner = null;
		}

		if(span != null) {
			span.release();
		}
	}

	public void applyFlip(ElementCursor cursor, boolean x_flip, boolean y_flip) {
		// x and y together give "x y", one alone "x" or "y"; with neither the flip entry is
		// removed from the style.
		MutableString value = null;

		if(x_flip && y_flip) {
			value = new MutableString("x y");
		}
		else if(x_flip) {
			value = new MutableString("x");
		}
		else if(y_flip) {
			value = new MutableString("y");
		}

		applyStyleValue(cursor, new MutableString("flip"), value);
	}

	public void normalizeRow(Table table) {
		// Appends a copy of every row: a table of 3 rows ends with 6, rows 3 to 5 copying rows 0
		// to 2.
		int c = table.getRowCount();

		copyRows(table, 0, table, c, c);
	}

	/**
	 * Copies count rows of src, from row first on, into dst so that the copies start at row index
	 * (an index equal to dst's row count appends them). Each copy is a deep copy of the row's w:tr.
	 */
	public void copyRows(Table src, int first, Table dst, int index, int count) {
		// The source rows are taken before inserting, so copying a table into itself reads the
		// rows as they were.
		NodeList copies = new NodeList();
		// Rows without a w:tr element are skipped, so fewer than count copies can be made.
		for (int i = 0; i < count; i++) {
			CellLink row = src.cellLinkAt(first + i);
			if (row != null && row.element != null) {
				ArchiveCodec.appendItem(copies, (Element) row.element.deepCopy(), false);
			}
		}
		int rowCount = dst.getRowCount();
		// An index past the end is clamped to the row count, which makes the call an append.
		if (index > rowCount) index = rowCount;
		// The w:tr of the row at index, or the last row's when appending; the copies go before or after it.
		CellLink at = index < rowCount ? dst.cellLinkAt(index) : dst.cellLinkAt(rowCount - 1);
		NodeList children = dst.element.getChildren();
		// For index 3 of a 3-row table, at is row 2 and the copies go right after its w:tr. With
		// at null they go after every child of the table element.
		int elementIndex = at != null ? ArchiveCodec.indexOfObject(children, at.element) + (index < rowCount ? 0 : 1)
				: ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0, n = ArchiveCodec.countItems((ArrayValue) copies); i < n; i++) {
			Element tr = (Element) ArchiveCodec.itemAt2(copies, i);
			// The XML and the rows list advance together, so copy i lands at index + i in both.
			dst.element.insertChild(tr, elementIndex + i);
			CellLink row = new CellLink(dst);
			row.element = tr;
			ArchiveCodec.insert(dst.rows, row, index + i, false);
		}
	}

	public void setTableWidth(Table table, int width) {
		table.setWidth(width);
	}

	public void setCellSpan(Table table, int c1, int c2) {
		table.setSpan(c1, c2);
	}

	public void setGridSpan(Table table, int r1, int c1, int length) {
		// w:tcPr is created when missing. A span of 1, the default width of one grid column,
		// removes w:gridSpan; any other length is written as its w:val.
		CellLink row1 = table.getRow(r1);
        CellLayout cell1 = row1.getCell(c1);
        Element tc_props = cell1.element.getOrAddChild("w:tcPr", false);

		if(length == 1) {
			tc_props.removeChild("w:gridSpan");
		}
		else {
			Element grid_span = tc_props.getOrAddChild("w:gridSpan", false, Integer.MAX_VALUE);
			MutableString length_str = ArchiveCodec.fromInt(length, 0);

			grid_span.setAttribute("w:val", length_str);

			if(length_str != null) {
				length_str.release();
			}
		}
	}

	public void setCellBorder(Table table, int r1, int c1, int pos, int size, boolean set, boolean set_size, AnimationTypes.ValueKind value) {
		// Delegates to the cell at row r1, column c1.
		CellLink row1 = table.getRow(r1);
        CellLayout cell1 = row1.getCell(c1);

		cell1.setBorder(pos, size, set, set_size, value);
	}

	public void setCellWidth(Table table, int r1, int c1, boolean set, boolean set_percent, double width) {
		CellLink row1 = table.getRow(r1);
        CellLayout cell1 = row1.getCell(c1);
        // w:tcW is found or added in w:tcPr, and its type is set before its width.
        Element tc_props = cell1.element.getOrAddChild("w:tcPr", false);
        Element tc_width = tc_props.getOrAddChild("w:tcW", false, Integer.MAX_VALUE);

		tc_width.setAttribute("w:type", new MutableString("auto"));

		MutableString width_str = null;

		// An unset width is type auto with w:w 0.
		if(set == false) {
			tc_width.setAttribute("w:type", new MutableString("auto"));

			width_str = ArchiveCodec.fromInt(0, 0);
		}
		else if(set_percent) {
			tc_width.setAttribute("w:type", new MutableString("pct"));

			double pct = width * 100.0 * 50.0;	// pct width is specified in fiftieths of a percent

			// A fraction of 0.25 becomes 1250, formatted with two decimals.
			width_str = new MutableString().appendFormat(new MutableString("%.2f"), new Object[] { pct });
		}
		else {
			tc_width.setAttribute("w:type", new MutableString("dxa"));

			int width_twips = (int)width;	// width is already specified in twips

			width_str = ArchiveCodec.fromInt(width_twips, 0);
		}

		tc_width.setAttribute("w:w", width_str);

		if(width_str != null) {
			width_str.release();
		}
	}

	public void setRowHeight(Table table, int index, boolean set, double height, boolean fixed_height) {
		// w:trPr and w:trHeight are created when missing. A set height goes from inches to twips
		// rounded half away from zero, so 0.5 gives 720, with an exact or at-least rule; an unset
		// height gets the auto rule and a constant value.
		CellLink row = table.getRow(index);
        Element tr_props = row.element.getOrAddChild("w:trPr", false);
        Element tr_height = tr_props.getOrAddChild("w:trHeight", false);

		if(set) {
			int twip_height = (int)(height * TWIPS_PER_INCH + ((height * TWIPS_PER_INCH) < 0.0 ? -0.5 : 0.5)); 
			MutableString twip_str = ArchiveCodec.fromInt((short)twip_height, 0);

			tr_height.setAttribute("w:val", twip_str);

			if(twip_str != null) {
				twip_str.release();
			}

			if(fixed_height) {
				tr_height.setAttribute("w:hRule", new MutableString("exact"));
			}
			else {
				tr_height.setAttribute("w:hRule", new MutableString("atLeast"));
			}
		}
		else {
			tr_height.setAttribute("w:hRule", new MutableString("auto"));
			tr_height.setAttribute("w:val", ArchiveCodec.getConstantString(1));
		}
	}

	/** Sets the paragraph's flag (w:keepNext, see setRangeFlag); _invalid_bool removes it. */
	public void setParagraphFlag(ParagraphData paragraph, Constants.TriState value) {
		((Paragraph) paragraph).getProperties().setKeepNext(value);
	}

	/** The same flag on a paragraph of a table cell. */
	public void setCellParagraphFlag(ParagraphData paragraph, Constants.TriState value) {
		setParagraphFlag(paragraph, value);
	}

	/** Sets the flag on every paragraph in the table's cells. */
	public void setTableFlag(TableData data, Constants.TriState value) {
		// Only paragraphs directly in a cell are changed; a table nested inside a cell is passed
		// over.
		Table table = (Table) data;
		for (int r = 0, n = table.getRowCount(); r < n; r++) {
			CellLink row = table.cellLinkAt(r);
			for (int c = 0, m = row.getCellCount(); c < m; c++) {
				CellLayout cell = row.cellAt(c);
				for (int i = 0, k = cell.getChildCount(); i < k; i++) {
					NodeAdapter child = cell.childAt(i);
					if (child instanceof Paragraph) {
						setParagraphFlag((ParagraphData) child, value);
					}
				}
			}
		}
	}

	/** Sets the runs' flag from start to end (a half-open range of the paragraph's text), see setRangeFlag. */
	public void setParagraphRange(ParagraphData paragraph, int start, int end, boolean value) {
		setRangeFlag((Paragraph) paragraph, start, end, value);
	}

	/** The table's direction (w:bidiVisual), as applyRunProperties sets a section's and applySettings a paragraph's. */
	public void setCellShading(Table table, Constants.TriState background) {
		table.getTableProperties().setBidi(background);
	}

	public void applySelection(Highlight highlight) {
		// The highlight's style serves as its bookmark id, so this removes the marks
		// applySelectionRange added for it.
		setHighlightStyle(highlight.getStyle());
	}

	/** Takes the highlight's marks (its id, see applySelectionRange) out of the body. */
	public void setHighlightStyle(int id) {
		bodyPart.removeBookmarkById(id);
	}

	public void applySelectionRange(Highlight highlight, NodeAdapter first, int first_index, NodeAdapter last, int last_index) {
		// first and last are used as paragraphs. A start mark goes in only when first_index lies
		// inside first's content, at the start of the run split there.
		int style = highlight.getStyle();
		MutableString highlight_color = highlight.getColor();

		if(first_index < first.contentLength()) {
			Paragraph para = (Paragraph)first;
			Run split = para.getRunAt(first_index, true, true);

			if(split != null) {
				para.addBookmarkStart(para.offsetOfRun(split, (CellHolder)null), style, highlight_color);
			}
		}

		// An end mark goes in when last_index lies inside last's content, at the run split there,
		// or at the paragraph end when no run is found.
		if(last_index < last.contentLength()) {
			Paragraph para = (Paragraph)last;
			Run split = para.getRunAt(last_index, true, true);

			if(split != null) {
				para.addBookmarkEnd(para.offsetOfRun(split, (CellHolder)null), style);
			}
			else {
				para.addBookmarkEnd(Integer.MAX_VALUE, style);
			}
		}
	}

	public void setTrackRevisions(boolean on) {
		// The settings part is fetched or created even to turn tracking off; on adds
		// w:trackRevisions if missing, off removes it.
		XmlDeclaration settings = getOrCreateSettingsPart();

		if(on) {
			settings.standaloneAttrs.getOrAddChild("w:trackRevisions", true);
		}
		else {
			settings.standaloneAttrs.removeChild("w:trackRevisions");
		}
	}

	// Walks the given length of text from index, unwrapping the revision spans it covers;
	// nested spans are flattened only when include is set.
	public void applyRunRange(boolean include, Paragraph anchor, RevisionGroup span, int index, int length) {
		// full_length is kept to tell whether anything has been consumed yet.
		final int full_length = length;
		boolean applied = true;

		for(RevisionGroup prev_span = null; length > 0 && applied; ) {
			ByteBuf builder = new ByteBuf(0);
			RevisionGroup first = span;
			RevisionGroup tmp = null;

			// The span passed in is used for the first pass only: tmp stays null and span is set
			// to it at the end of each pass. Later passes find the next group with
			// findInsertAfter, after prev_span.
			if(span == null) {
				first = anchor.findInsertAfter(index, builder, prev_span, include ? Constants.TriState._true : Constants.TriState._false);
				prev_span = null;
				tmp = span;
			}
			else {
				builder.set(index);
			}

			// The group is cut to the remaining range; count is w.length() when include is set and
			// w.totalLength() otherwise.
			RevisionGroup w = clipRange(first, builder.get(), index, length);
			int count = include ? w.length() : w.totalLength();

			if(count > 0) {
			int opc3_index = ArchiveCodec.indexOfObject(anchor.element.children, w.owner);
			int span_index_backup = ArchiveCodec.indexOfObject(anchor.children, w);

			// A group whose deleted flag equals include is unwrapped: its XML wrapper is replaced
			// in the paragraph by its items and it leaves the paragraph's child list.
			if(w.deleted == include) {
				ArchiveCodec.removeAt(anchor.element.children, opc3_index, false);
				ArchiveCodec.insertAt(anchor.element.children, w.owner.items, opc3_index, true);

				if(w.owner != null) {
					w.owner.release();
					w.owner = null;
				}

				ArchiveCodec.removeAt(anchor.children, span_index_backup, false);
			}

			int i, ct = ArchiveCodec.countItems((ArrayValue)w.children);

			for(i = 0; i < ct; ++i) {
				ContentNode child_node = (ContentNode)ArchiveCodec.itemAt(w.children, i);

				// Runs move into the paragraph's child list where the group was, owned by the
				// paragraph; those from a deleted group are marked through markChildRunsDeleted.
				if(child_node instanceof Run) {
					ArchiveCodec.insertAt(anchor.children, child_node, span_index_backup++, true);
					child_node.owner = anchor;

					if(w.deleted) {
						DrawingXmlUtil.markChildRunsDeleted((Run)child_node);
					}
				}
				else if(child_node instanceof RevisionGroup) {
					// With include, a nested group is flattened into w; without it, the nested
					// group moves to the paragraph whole.
					if(include) {
						RevisionGroup child_span = (RevisionGroup)child_node;
						int work_index = ArchiveCodec.indexOfObject(w.owner.items, child_span.owner);

						ArchiveCodec.removeAt(w.owner.items, work_index, false);
						ArchiveCodec.insertAt(w.owner.items, child_span.owner.items, work_index, true);

						if(child_span.owner != null) {
							child_span.owner.release();
							child_span.owner = null;
						}

						int child_index = ArchiveCodec.indexOfObject(w.children, child_span);

						ArchiveCodec.removeAt(w.children, child_index, false);

						int k, ct2 = ArchiveCodec.countItems((ArrayValue)child_span.children);

						for(k = 0; k < ct2; ++k) {
							ContentNode child_node2 = (ContentNode)ArchiveCodec.itemAt(child_span.children, k);

							ArchiveCodec.insertAt(w.children, child_node2, child_index++, true);
							child_node2.owner = w;

							if(child_node2 instanceof Run) {
								DrawingXmlUtil.markChildRunsDeleted((Run)child_node2);
							}
						}

						if(child_span != null) {
							child_span.release();
						}
					}
					else {
						ArchiveCodec.insertAt(anchor.children, child_node, span_index_backup++, true);
						child_node.owner = anchor;
					}
			}
			}

			if(w.deleted == include && w != null) {
				w.release();
			}

			// A pass that consumed characters moves index on and reduces length; the loop ends
			// when length reaches 0.
			applied = count > 0;
			length -= applied ? count : 0;
			index += count;
		}
			else if(count == 0) {
				// An empty group is remembered so the next search starts after it; if nothing has
				// been consumed yet, the loop stops here.
				prev_span = w;
				applied = length != full_length;
			}

			span = tmp;
	}
		}

	public boolean isBodyValidFor(NodeList rule) {

		// The main part's path gives the folder, and checkRelations writes the body's source XML
		// and the document relationships into out.
		MutableString doc_path = this.findDocumentPart();

		doc_path.canonicalize();

		MutableString doc_dir = ZipArchives.normalizePath(doc_path);
		// bodyPart.properties is the document XML that findBodyPart stored, so bodyPart must be
		// loaded.
		boolean matches = checkRelations(doc_dir, bodyPart.properties, rule);

		if(doc_dir != null) {
			doc_dir.release();
		}

        return matches;
	}

	/**
	 * Writes the main document part (the XML the body was read from, see findBodyPart) as
	 * document.xml in folder, then its relationships (cursor) beside it in _rels; a missing part
	 * counts as success.
	 */
	private boolean checkRelations(MutableString folder, XmlDeclaration document, NodeList out) {
		if (document == null) return true;
		// folder is joined to the name with no separator added, so it must end in '/'; the leading
		// slash is then stripped for the entry name.
		MutableString path = ZipArchives.stripLeadingSlash(new MutableString(folder.toString() + "document.xml"));
		boolean written = writePart(path, document, out);
		// The relationships are written only after document.xml succeeded and when cursor is set.
		if (written && cursor != null) {
			MutableString relsPath = AttributeUtil.getRelsPath(path);
			written = writePart(relsPath, cursor.source, out);
			if (relsPath != null) relsPath.dispose();
		}
		if (path != null) path.dispose();
		return written;
	}

	@Override
	public boolean readPackage(RecordReader archive) {
		// loadAll runs only after the base reader succeeds; either failing makes the read fail.
		return super.readPackage(archive) && this.loadAll();
	}

	@Override
	public boolean assignContentType(OverrideEntry override, Part part) {
		boolean used_or_ignored = true;

		// The base class is asked first; only content types it does not take are matched against
		// the word types below.
		if(super.assignContentType(override, part)) {
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml"))
		{
			// For styles, font table, settings and web settings an earlier copy is released before
			// the new one is stored; the other slots are overwritten.
			if(part.stylesOverride != null) {
				part.stylesOverride.release();
				part.stylesOverride = null;
			}

			part.stylesOverride = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml"))
		{
			((PartRegistry)part).mainPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml"))
		{
			if(((PartRegistry)part).fontTablePart != null) {
				((PartRegistry)part).fontTablePart.release();
				((PartRegistry)part).fontTablePart = null;
			}

			((PartRegistry)part).fontTablePart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml"))
		{
			((PartRegistry)part).numberingPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml"))
		{
			((PartRegistry)part).footnotesPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml"))
		{
			((PartRegistry)part).endnotesPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml"))
		{
			if(((PartRegistry)part).settingsPart != null) {
				((PartRegistry)part).settingsPart.release();
				((PartRegistry)part).settingsPart = null;
			}

			((PartRegistry)part).settingsPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.webSettings+xml"))
		{
			if(((PartRegistry)part).webSettingsPart != null) {
				((PartRegistry)part).webSettingsPart.release();
				((PartRegistry)part).webSettingsPart = null;
			}

			((PartRegistry)part).webSettingsPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml"))
		{
			((PartRegistry)part).commentsPart = override != null ? (OverrideEntry)override.copy() : null;
		}
		else if(ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.header+xml")
				 || ArchiveCodec.equalsString(override.contentType, "application/vnd.openxmlformats-officedocument.wordprocessingml.footer+xml"))
		{
			// Header and footer overrides are appended to one list, as the override itself rather
			// than a copy.
			ArchiveCodec.appendItem(((PartRegistry)part).headerFooterParts, override, true);
		}
		else
		{
			// Unknown content types return false so the caller can treat them as unhandled.
			used_or_ignored = false;
		}

		return used_or_ignored;
	}
	public MutableString getShapeTypeId() {
		// Shares nextId's counter with images and shape ids: an id of 5 gives _x0000_t_5.
		int id = nextId();
		MutableString type_id = ArchiveCodec.formatString(new MutableString("_x0000_t_%d"), id);

		return type_id;
	}

	/** The id of a new VML shape: like getShapeTypeId, an id of 6 gives "_x0000_s_6". */
	public MutableString getShapeId() {
		return ArchiveCodec.formatString(new MutableString("_x0000_s_%d"), nextId());
	}



    public Document documentPart = null;

    public Section findBodyPart(XmlDeclaration document) {
        // Returns a section even when the document has no body element; it then has no element and
        // is not loaded.
        Section section = new Section();

        // Get the child elements of the document element:
        MutableString mPrefix = getRelationshipPrefix();
        NodeList mElements = document.standaloneAttrs.getChildren();
        int mElementCount = ArchiveCodec.countItems((ArrayValue) mElements);

        for ( int mElementIndex = 0; mElementIndex < mElementCount; mElementIndex++ ) {
            Element mElement = (Element)ArchiveCodec.itemAt(mElements, mElementIndex);

            // Only the first body child counts; w:background and other children are skipped.
            if ( ((PathPattern)mElement).matchesPath(mPrefix, "body") ) {
                section.element = mElement;
                section.ensureLoaded();
                break;
            }
            else if ( ((PathPattern)mElement).matchesPath(mPrefix, "background") ) {
            }
        }

        // The section keeps this editor for headers and footers and the document XML as its
        // properties, which isBodyValidFor writes back.
        section.headerFooters = this;
        section.properties = document;

        return section;
    }

    public RelationshipRegistrar loadPart(MutableString path) {
        // Reads the relationships of the part at path from the _rels file relationshipPathFor
        // names; null when that file is absent. The XML is released once parsed.
        RelationshipRegistrar wp = null;
        TextBuilder file = relationshipPathFor(path);
        XmlDeclaration document = getPartByName(file);

        if ( file != null ) {
            file.release();
        }

        if ( document != null ) {
            wp = (RelationshipRegistrar)parseRelationships(document);

            if ( document != null ) {
                document.release();
            }
        }

        return wp;
    }

    public void deleteAt(int elementIndex) {
        bodyPart.deleteElement(elementIndex);
    }

    // Inserts an endnote reference at the given offset of the paragraph.
    public void insertEndnoteReference(StyleEntry paragraph,
            int offset, MutableString endnoteText) {
        // Follows addFootnote's steps for an endnote: the run goes before the run at offset, or at
        // the end.
        Paragraph pp = (Paragraph)paragraph;
        Run pr = pp.findRun(offset, true, true);
        int index = -1;

        if ( pr != null ) {
            index = ArchiveCodec.indexOfObject(pp.children, pr);
        }

        // Create a run at the offset:
        Run text = pp.createRun(index == -1? Integer.MAX_VALUE : index);
        ElementCursor x = new ElementCursor(text);
        text.prepare();
        ArchiveCodec.appendItem(text.items, x, false);

        // Create the note reference element:
        x.styleId = resolveStyleId(endnoteText);
        x.flagged = true;
        Element runProperties = text.element.addChild("w:rPr", false);
        runProperties.addChildAttribute("w:rStyle", "w:val",
                new MutableString("EndnoteReference"));
        // Retained because two holders keep the same id.
        if ( x.styleId != null ) {
            x.styleId.retain();
        }
        x.element = text.element.addChildAttribute("w:endnoteReference", "w:id",
                x.styleId);

        addEndnoteStyles();
    }

    public void insertColumnBreak(Paragraph paragraph, int offset) {
        // Same placement as addPageBreak, with a w:br of type column.
        Paragraph pp = paragraph;
        Run pr = pp.findRun(offset, true, true);
        int index = -1;

        if ( pr != null ) {
            index = ArchiveCodec.indexOfObject(pp.children, pr);
        }

        // Create a run at the offset:
        Run text = pp.createRun(index == -1 ? Integer.MAX_VALUE : index);
        // Add the break:
        ElementCursor x = text.newCursor();
        x.element = text.element.addChildAttribute("w:br", "w:type",
                new MutableString("column"));
    }

    // Sets image height
    public void setDrawingHeight(Paragraph s, int t, double height) {
        // The height counterpart of setDrawingWidth: cy of wp:extent and a:ext, wp14:sizeRelV
        // dropped, and the VML height style entry.
        ByteBuf runOffset = new ByteBuf(0);
        Run r = s.runAt(t, runOffset);
        if ( r != null ) {
            // Find the drawing at the offset within the run:
            ByteBuf meta = new ByteBuf(0);
            ElementCursor x = r.cursorAt(t - runOffset.get(), meta);

            if ( x.isDrawing() ) {
                Element element = DrawingXmlUtil.resolveDrawing(x.shape);

                if ( ((PathPattern)x.shape.element).equalsName("w:drawing") ) {
                    Element anchor = x.shape.getAnchorElement();
                    if ( anchor != null ) {
                        Element ext = anchor.getOrAddChild("wp:extent", false);

                        // 2 inches gives 1828800 EMU, rounded half away from zero.
                        ext.setAttribute("cy", (int) ((((height * 914400D) < 0) ? ((height * 914400D) - .5) : ((height * 914400D) + .5))));

                        // Manually set the size of the object
                        Element transform = x.shape.getTransformElement();
                        if ( transform != null ) {
                            ext = transform.getOrAddChild("a:ext", false);
                            MutableString cy2 = ArchiveCodec.fromRange(
                                    ((int)(((height * 72D * 12700D) < 0) ? ((height * 72D * 12700D) - .5) : ((height * 72D * 12700D) + .5))), 0);
                            ext.setAttribute("cy", cy2);
                            if ( cy2 != null ) {
                                cy2.release();
                            }
                        }

                        // setRelativeHeight calls this first and then adds wp14:sizeRelV back.
                        anchor.removeChild("wp14:sizeRelV");
                    }
                }

                // Update the shape
                x.shape.element = element;

                // Scale the VML
                if ( ((PathPattern)x.shape.element).equalsName("w:pict") ) {
                    Element shape = null;
                    Element shapePr = x.shape.element.getChild("v:shapetype", 0);

                    if ( shapePr != null && shapePr.hasAttribute("w14:anchorId") ) {
                        shape = DrawingXmlUtil.findAnchoredShape(x.shape.element);
                    }

                    if ( shape == null ) {
                        shape = DrawingXmlUtil.resolveVmlShape(x.shape);
                    }

                    if ( shape != null ) {
                        MutableString mStyle = shape.getAttribute("style");

                        if ( mStyle != null ) {
                            // Set the height in points, rounded to whole twips
                            double heightInPt = (((short) ((((height * TWIPS_PER_INCH) < 0) ? ((height * TWIPS_PER_INCH) - .5) : ((height * TWIPS_PER_INCH) + .5)))) / 20D);
                            // 1 inch gives 1440 twips and 72 points; only the height entry of the
                            // style is replaced.
                            MutableString mUpdate = new MutableString().format(new MutableString(
                                    "%fpt"), new Object[]{heightInPt});
                            MutableString mNew = replaceStyleEntry(mStyle,
                                    new MutableString("height"),
                                    mUpdate);

                            // Update the style:
                            shape.setAttribute("style", mNew);

                            if ( mStyle != null ) {
                                mStyle.release();
                            }

                            if ( mNew != null ) {
                                mNew.release();
                            }

                            if ( mUpdate != null ) {
                                mUpdate.release();
                            }
                        }
                    }
                }
            }
        }
    }

    public void setRelativeWidth(Paragraph s, int t, double percent,
            LayoutEnums.HorizontalRelativeFrom relativeTo, double imageWidth) {
        // The absolute width is set first, which removes wp14:sizeRelH from an anchored drawing,
        // so the one added below is new and holds a single wp14:pctWidth.
        this.setDrawingWidth(s, t, imageWidth);

        ByteBuf runOffset = new ByteBuf(0);
        Run r = s.runAt(t, runOffset);
        if ( r != null ) {
            // Find the drawing at the offset within the run:
            ByteBuf meta = new ByteBuf(0);
            ElementCursor x = r.cursorAt(t - runOffset.get(), meta);

            if ( x.isDrawing() ) {
                Element element = DrawingXmlUtil.resolveDrawing(x.shape);

                if ( ((PathPattern)x.shape.element).equalsName("w:drawing") ) {
                    Element anchor = x.shape.getAnchorElement();
                    if ( anchor != null ) {
                        Element sizeRel = anchor
                                .getOrAddChild("wp14:sizeRelH", false);
                        // relativeFrom names what the percentage is taken of; the percentage is
                        // formatted by AttributeUtil.toPercentValue.
                        sizeRel.setAttribute("relativeFrom", DrawingXmlUtil.horizontalRelativeTo(relativeTo));
                        Element pctWidth = sizeRel.addChild("wp14:pctWidth", false);

                        MutableString mPercent = AttributeUtil
                                .toPercentValue(percent);
                        pctWidth.setValue(mPercent);

                        if ( mPercent != null ) {
                            mPercent.release();
                        }
                    }
                }

                // Update the shape
                x.shape.element = element;
            }
        }
    }

    public void setRelativeHeight(Paragraph s, int t, double percent,
            LayoutEnums.VerticalRelativeFrom relativeTo, double imageHeight) {
        // Mirrors setRelativeWidth with setDrawingHeight, wp14:sizeRelV and wp14:pctHeight.
        this.setDrawingHeight(s, t, imageHeight);

        ByteBuf runOffset = new ByteBuf(0);
        Run r = s.runAt(t, runOffset);
        if ( r != null ) {
            // Find the drawing at the offset within the run:
            ByteBuf meta = new ByteBuf(0);
            ElementCursor x = r.cursorAt(t - runOffset.get(), meta);

            if ( x.isDrawing() ) {
                Element element = DrawingXmlUtil.resolveDrawing(x.shape);

                if ( ((PathPattern)x.shape.element).equalsName("w:drawing") ) {
                    Element anchor = x.shape.getAnchorElement();
                    if ( anchor != null ) {
                        Element sizeRel = anchor
                                .getOrAddChild("wp14:sizeRelV", false);
                        sizeRel.setAttribute("relativeFrom", DrawingXmlUtil.verticalRelativeTo(relativeTo));
                        Element pctHeight = sizeRel.addChild("wp14:pctHeight", false);

                        MutableString mPercent = AttributeUtil
                                .toPercentValue(percent);
                        pctHeight.setValue(mPercent);

                        if ( mPercent != null ) {
                            mPercent.release();
                        }
                    }
                }

                // Update the shape
                x.shape.element = element;
            }
        }
    }

    public void setZIndex(Paragraph pp, int offset, int zIndex, boolean behindText) {
        ByteBuf runOffset = new ByteBuf(0);
        Run r = pp.runAt(offset, runOffset);

        if ( r != null ) {
            ByteBuf meta = new ByteBuf(0);
            ElementCursor text = r.cursorAt(offset - runOffset.get(), meta);

            if ( text.isDrawing() ) {
                if ( ((PathPattern)(text.shape.element)).equalsName("w:drawing") ) {
                    Element anchor = text.shape.element.getChild("wp:anchor", 0);
                    if ( anchor != null ) {
                    }
                }
                else {
                    Element shape = DrawingXmlUtil.resolveVmlShape(text.shape);

                    if ( shape != null ) {
                        // VML shapes only. Behind text, zIndex is moved far below zero by
                        // subtracting Integer.MAX_VALUE, so 5 gives -2147483642; in front it is
                        // used as is.
                        MutableString zOrder = ArchiveCodec.fromRange((behindText) ? zIndex - Integer.MAX_VALUE : zIndex, 0);
                        applyStyleValue(text, new MutableString("z-index"), zOrder);

                        if ( zOrder != null ) {
                            zOrder.release();
                        }
                    }
                }
            }
        }
    }

    public void setFlipHorizontal(Paragraph pp, int pc, boolean flip) {
        boolean flipY = false;
        // A picture's transform, the a:xfrm getPictureElement returns, takes flipH directly;
        // otherwise the VML shape's flip style is rewritten.
        Element picture = this.getPictureElement(pp, pc);
        if ( picture != null ) {
            picture.setAttribute("flipH", (flip) ? new MutableString("true") : new MutableString("false"));
        }
        else {
            // VML
            // Get the run offset
            ByteBuf runOffset = new ByteBuf(0);
            Run run = pp.runAt(pc, runOffset);
            if ( run != null ) {
                // Find the drawing at the offset within the run:
                ByteBuf meta = new ByteBuf(0);
                ElementCursor text = run.cursorAt(pc - runOffset.get(), meta);

                if ( text != null && text.isDrawing() ) {
                    if ( !((PathPattern)(text.shape.element)).equalsName("w:drawing") ) {
                        if ( ((PathPattern)(text.shape.element)).equalsName("w:pict") ) {
                            Element shape = text.shape.element.getChild( "v:shape", 0);

                            if ( shape != null ) {
                                CellHolder holder = new CellHolder();

                                shape.readAttribute("style", holder);
                                MutableString styleAttr = (MutableString)holder.takeCell();

                                if ( styleAttr != null ) {
                                    // Get the current flip value:
                                    MutableString x = DrawingXmlUtil.findStyleValue(new MutableString("flip"), styleAttr);

                                    if (x != null) {
                                        if (ArchiveCodec.equalsText(x, "y") || ArchiveCodec.equalsText(x, "x y")) {
                                            flipY = true;
                                        }

                                        if (x != null) {
                                            x.release();
                                        }
                                    }

                                    if (styleAttr != null) {
                                        styleAttr.release();
                                    }
                                }
                            }

                            // Apply the horizontal flip and the current vertical flip:
                            this.applyFlip(text, flip, flipY);
                        }
                    }
                }
            }
        }
    }

    // Adds a drawing to the paragraph at the given offset.
    public void insertDrawing(Paragraph on, int cp,
            boolean scaleWithText, double height, double width, double leftCrop,
            double rightCrop) {
        Paragraph pp = on;
        Run pr = pp.findRun(cp, true, true);
        int index = -1;

        // The new run goes at the index of the run at cp, or after the last child.
        if ( pr != null ) {
            index = ArchiveCodec.indexOfObject(pp.children, pr);
        }
        else {
            index = ArchiveCodec.sizeOf((ArrayValue) pp.children);
        }

        // Create a run at the offset:
        Run text = pp.createRun(index);

        // Create the drawing element and set the property:
        ElementCursor x = new ElementCursor(text);
        text.prepare();
        ArchiveCodec.appendItem(text.items, x, false);

        x.shape = new ShapeWrapper(x, false);

        x.flagged = true;

        // Convert inches to twip
        short widthInTwip = (short)((((width * 1440) < 0) ? ((width * 1440) - .5) : ((width * 1440) + .5)));
        short heightInTwip = (short)((((height * 1440) < 0) ? ((height * 1440) - .5) : ((height * 1440) + .5)));
        short leftInTwip = (short)((((leftCrop * 1440) < 0) ? ((leftCrop * 1440) - .5) : ((leftCrop * 1440) + .5)));
        short rightInTwip = (short)((((rightCrop * 1440) < 0) ? ((rightCrop * 1440) - .5) : ((rightCrop * 1440) + .5)));

        // Create the drawing content
        x.shape.element = DrawingXmlUtil.createPictFrameFromDocument(this, text, scaleWithText, heightInTwip, widthInTwip, leftInTwip, rightInTwip);

        x.element = x.shape.element;
    }

    /** The paragraph's direction (w:bidi); see setCellShading and applyRunProperties. */
    public void applySettings(Paragraph targetPara, Constants.TriState overrideTabs) {
        targetPara.getProperties().setBidi(overrideTabs);
    }

    public void clearRange(Paragraph startPara, Paragraph endPara, boolean includeEnd) {
        // Resets every paragraph and table in the range, bounded as in removeElementsBetween.
        int startIndex = bodyPart.indexOf(startPara);
        int endIndex =  endPara != null ? bodyPart.indexOf(endPara)
                : ArchiveCodec.sizeOf((ArrayValue) bodyPart.children);

        if ( startIndex != -1 && endIndex != -1 ) {
            for ( int x = startIndex; x < endIndex + (includeEnd ? 1 : 0); x++ ) {
                NodeAdapter node = bodyPart.childAt(x);

                if ( node instanceof Paragraph ) {
                    ((Paragraph)node).reset();
                }
                else if ( node instanceof Table ) {
                    ((Table)node).reset();
                }
            }
        }
    }

    public void shiftRange(Paragraph startPara, Paragraph endPara,
            boolean includeEnd, int indentation) {
        int startIndex = bodyPart.indexOf(startPara);
        int endIndex =  endPara != null ? bodyPart.indexOf(endPara)
                : ArchiveCodec.sizeOf((ArrayValue) bodyPart.children);

        if ( startIndex != -1 && endIndex != -1 ) {
            // The indentation is passed as the first column value and the constant 708 as the
            // second.
            MutableString indentText = ArchiveCodec.fromRange(indentation, 0);
            MutableString tabText = ArchiveCodec.fromRange(708, 0);

            boolean setSectionDefaults = false;
            // stopIndex is the last paragraph in the range. Section breaks from startIndex on
            // change until the first one at or past it: with start 2, end 5 and includeEnd false,
            // stopIndex is 4, so breaks at 3 and 6 both change and the walk stops at 6.
            int stopIndex = endIndex - (includeEnd ? 0 : 1);

            int bodyElementCount = bodyPart.getChildCount();

            // Apply the values to each section break from the start of the range
            for ( int x = startIndex; x < bodyElementCount; x++ ) {
                NodeAdapter contentNode = bodyPart.childAt(x);
                if ( contentNode instanceof Paragraph ) {
                    NumberingDoc numbering = ((Paragraph)contentNode).getProperties();
                    if ( numbering.hasSectionProperties() ) {
                        SectionProperties properties = numbering.getSectionProperties();
                        if ( properties.isEnabled() ) {
                            properties.setColumns(indentText, tabText);

                            // Stop at the first section break at or past the end of the range
                            if ( x >= stopIndex ) {
                                setSectionDefaults = true;
                                break;
                            }
                        }
                    }
                }
            }

            // When no break lies at or past the range end, the range runs into the final section,
            // whose properties are on the body.
            if ( !setSectionDefaults ) {
                // The range reaches the final section:
                bodyPart.getLastSectionProperties().setColumns(indentText, tabText);
            }

            if ( indentText != null ) {
                indentText.release();
            }

            if ( tabText != null ) {
                tabText.release();
            }
        }
    }

    public void applyToRange(Paragraph startParagraph,
            Paragraph endParagraph, boolean includeEndNode, MutableString styleId) {
        // Applies styleId to each paragraph in the range; tables are skipped.
        int startIndex = bodyPart.indexOf(startParagraph);
        int endIndex =  endParagraph != null ? bodyPart
                .indexOf(endParagraph) : ArchiveCodec.sizeOf((ArrayValue) bodyPart.children);

        if ( startIndex != -1 && endIndex != -1 ) {
            for ( int x = startIndex; x < endIndex + (includeEndNode ? 1 : 0); x++ ) {
                NodeAdapter node = bodyPart.childAt(x);
                if ( node instanceof Paragraph ) {
                    ((Paragraph)node).applyStyle(styleId);
                }
            }
        }
    }

    public void setRangeStyle(Paragraph startNode, Paragraph endNode,
            boolean includeEndNode, short styleId) {
        // Style 0 resets the range through clearRange; any other id is applied to paragraphs and
        // tables.
        if ( styleId == 0 ) {
            this.clearRange(startNode, endNode, includeEndNode);
        }
        else {
            int startIndex = bodyPart.indexOf(startNode);
            int endIndex =  endNode != null ? bodyPart.indexOf(endNode)
                    : ArchiveCodec.sizeOf((ArrayValue) bodyPart.children);

            if ( startIndex != -1 && endIndex != -1 ) {
                for ( int x = startIndex; x < endIndex + (includeEndNode ? 1 : 0); x++ ) {
                    NodeAdapter contentNode = bodyPart.childAt(x);

                    if ( contentNode instanceof Paragraph ) {
                        ((Paragraph)contentNode).applyValue(styleId);
                    }
                    else if ( contentNode instanceof Table ) {
                        ((Table)contentNode).applyValue(styleId);
                    }
                }
            }
        }
    }

    public void applyCellProperty(Table table, int row, int column) {
        table.getRow(row)
                 .getCell(column)
                 .applyProperty();
    }

    // Removes the given number of characters starting at the given position,
    // dropping groups that are left empty.
    public void removeElements(boolean ignoreFieldBoundaries, Paragraph paragraph,
            RevisionGroup insertionReference, int zeroBasedId,
            int numberOfCharactersToRemove) {
        RevisionGroup textGroup = null;
        boolean flag = true;
        // currentOffset counts the characters still to remove; zeroBasedId never moves, since each
        // removal pulls the following text back to that offset.
        int currentOffset = numberOfCharactersToRemove;
        RevisionGroup insertionReference2 = insertionReference;

        while ( currentOffset > 0 && flag ) {
            ByteBuf offsetInGroup = new ByteBuf(0);

            // Without a reference group the next group at zeroBasedId is found after the last one
            // handled; a given reference is used for the first pass only.
            if ( insertionReference2 == null ) {
                textGroup = paragraph.findInsertAfter(zeroBasedId,
                        offsetInGroup, textGroup, ((ignoreFieldBoundaries) ? Constants.TriState._true : Constants.TriState._false));
                insertionReference2 = null;
            }
            else {
                offsetInGroup.set(zeroBasedId);
                textGroup = insertionReference2;
                insertionReference2 = null;
            }

            // The group found is cut down to the part inside the range still to remove.
            textGroup = textGroup != null ? clipRange(textGroup, offsetInGroup.get(), zeroBasedId,
                    currentOffset) : null;

            int nodes = 0;

            if ( textGroup != null ) {
                nodes = ArchiveCodec.sizeOf((ArrayValue) textGroup.children);
            }

            if ( nodes > 0 ) {
                // Children are removed from last to first so the indexes still to visit stay
                // valid; nested groups stay in place.
                for ( int x = nodes - 1; x >= 0; x-- ) {
                    ContentNode contentNode = (ContentNode)ArchiveCodec.itemAt(textGroup.children, x);

                    if ( !(contentNode instanceof RevisionGroup) ) {
                        int charCount = contentNode.length();

                        // Remove the node:
                        textGroup.element.removeChild(contentNode.element);
                        ArchiveCodec.removeAt(textGroup.children, x, true);
                        currentOffset -= charCount;
                    }
                }

                // Check if this deleted all children:
                if ( ArchiveCodec.isEmptyElements((ArrayValue) textGroup.children) ) {
                    paragraph.element.removeChild(textGroup.element);
                    ArchiveCodec.removeChild(paragraph.children,
                            textGroup, true);
                    textGroup = null;
                }
            }
            else if ( currentOffset == numberOfCharactersToRemove ) {
                flag = false;
            }
        }
    }

    public boolean isValidFor(NodeList nodes) {
        // Check for styles references:
        boolean valid = true;

        // With numbering set, its cachedStyles are written as numbering.xml in the folder of the
        // document path; otherwise nothing is written and true is returned.
        if ( numbering != null ) {
            MutableString ruri = ZipArchives.normalizePath(getDocumentUri());
            valid = this.matchesStyle(ruri, numbering.cachedStyles, nodes);

            if ( ruri != null ) {
                ruri.release();
            }
        }

        return valid;
    }

    /**
     * Writes the numbering part made for a new document (see DrawingXmlUtil.initDocument) as
     * numbering.xml in the folder of the main document part; true when there is none to write.
     */
    private boolean matchesStyle(MutableString folder, XmlDeclaration numberingPart, NodeList out) {
        if (numberingPart == null) return true;
        MutableString path = ZipArchives.stripLeadingSlash(new MutableString(folder.toString() + "numbering.xml"));
        boolean written = writePart(path, numberingPart, out);
        if (path != null) path.dispose();
        return written;
    }

    public MutableString createFootnote(MutableString styleId) {
        // The parameter is the note text: getFootnotes makes the part on first use, addFootnote
        // adds the note and its id is returned.
        return getFootnotes().addFootnote(styleId).noteId;
    }

    /** Adds an endnote holding text and returns its id. */
    public MutableString resolveStyleId(MutableString text) {
        return getEndnotes().addEndnote(text).noteId;
    }


	/** The body (BodyContent in this piece is the Section that bodyPart holds). */
	public Section body = null;
	/** The media parts (images) added while the document is written (see addPart); buildPackage adds them to the package. */
	public MediaFolder mediaFolder = new MediaFolder();
	/**
	 * When set, writeDocumentRelationships writes its source as word/_rels/document.xml.rels.
	 */
	public RelationshipRegistrar documentRelationships = null;
	public RelationshipRegistrar otherRelationships = null;
	public PartRegistry packagePart = null;
	public RelationshipRegistrar extraRelationships = null;

	public Document parseNumbering(XmlDeclaration header) {
		// Walks the numbering part's root children by the current prefix: w:abstractNum becomes a
		// definition, w:num a NumberingLevel, and w:numPicBullet a picture bullet; other children
		// are passed over.
		Document document = new Document();
		MutableString namespace = getNamespace();
		NodeList children = header.standaloneAttrs.getChildren();
		CellHolder holder = new CellHolder();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt(children, i);
			if (((PathPattern) child).matchesPath(namespace, "abstractNum")) {
				NumberingDefinition definition = new NumberingDefinition();
				definition.setElement(child);
				document.addAbstractNum(definition);
			} else if (((PathPattern) child).matchesPath(namespace, "num")) {
				NumberingLevel level = new NumberingLevel(document);
				// The num's numId goes to setFormat and the w:val of its abstractNumId child to
				// setStartValue; the w:num element itself is kept on the level.
				child.readNamespacedAttribute(namespace, "numId", holder);
				MutableString numId = holder.detachAsText();
				level.setFormat(numId);
				if (numId != null) {
					numId.release();
				}
				child.getNamespacedChild(namespace, "abstractNumId", 0).readNamespacedAttribute(namespace, "val", holder);
				MutableString abstractNumId = holder.detachAsText();
				level.setStartValue(abstractNumId);
				if (abstractNumId != null) {
					abstractNumId.release();
				}
				level.setNode(child);
				document.addNum(level);
			} else if (((PathPattern) child).matchesPath(namespace, "numPicBullet")) {
				// A picture bullet is recorded only when w:pict, v:shape and v:imagedata are all
				// present, with its id, the image's r:id and its o:title.
				Element pict = child.getNamespacedChild(namespace, "pict", 0);
				if (pict != null) {
					Element shape = pict.getChild("v:shape", 0);
					if (shape != null) {
						Element imageData = shape.getChild("v:imagedata", 0);
						if (imageData != null) {
							child.readNamespacedAttribute(namespace, "numPicBulletId", holder);
							MutableString bulletId = holder.detachAsText();
							imageData.readAttribute("r:id", holder);
							MutableString relationshipId = holder.detachAsText();
							imageData.readAttribute("o:title", holder);
							MutableString title = holder.detachAsText();
							document.addPictureBullet(new NamedValue(bulletId, relationshipId, title));
						}
					}
				}
			}
		}
		// The source XML stays on the model; writeNumbering writes it back.
		document.xml = header;
		if (holder != null) {
			holder.release();
		}
		return document;
	}

	public CellLink getCellLink(Table table, int row, int column) {
		return table.findCellLink(row, column, true);
	}

	public void removeImageBorder(Paragraph paragraph, int index) {
		// Undoes setStrokeStyle: a picture loses its a:ln; a VML shape loses stroke colour, weight
		// and v:stroke and is marked stroked f.
		ByteBuf runOffset = new ByteBuf(0);
		Run run = paragraph.findRunAt(index, runOffset);
		if (run != null) {
			ByteBuf cursorOffset = new ByteBuf(0);
			ElementCursor cursor = run.getCursorAt(index - runOffset.getValue(), cursorOffset);
			if (cursor.hasShape()) {
				if (((PathPattern) cursor.shape.element).equalsName("w:drawing")) {
					Element anchor = cursor.shape.element.getChild("wp:anchor", 0);
					if (anchor != null) {
						Element graphic = anchor.getChild("a:graphic", 0);
						if (graphic != null) {
							Element graphicData = graphic.getChild("a:graphicData", 0);
							if (graphicData != null) {
								Element picture = graphicData.getChild("pic:pic", 0);
								if (picture != null) {
									Element shapeProperties = picture.getChild("pic:spPr", 0);
									if (shapeProperties != null) {
										shapeProperties.removeChild("a:ln");
									}
								}
							}
						}
					}
				} else {
					Element vmlShape = DrawingXmlUtil.resolveBody(cursor);
					if (vmlShape != null) {
						vmlShape.setAttribute("strokecolor", (MutableString) null);
						vmlShape.setAttribute("strokeweight", (MutableString) null);
						vmlShape.setAttribute("stroked", new MutableString("f"));
						vmlShape.removeChild("v:stroke");
					}
				}
			}
		}
	}

	public void setImageRotation(Paragraph paragraph, int index, double radians) {
		// Only a picture's transform is rotated; VML shapes are not changed.
		Element transform = getPictureElement(paragraph, index);
		if (transform != null) {
			// radians to 60000ths of a degree
			MutableString rotation = ArchiveCodec.fromRange((int) (1.0 * radians / 6.28318530717958 * 360.0 * 60000.0), 0);
			// The radians are divided by 2π and scaled to 360 × 60000 per turn, truncated toward
			// zero: π/2 gives 5400000.
			transform.setAttribute("rot", rotation);
			if (rotation != null) {
				rotation.release();
			}
		}
	}

	public void setFlipVertical(Paragraph paragraph, int index, boolean flip) {
		// Mirror of setFlipHorizontal: flipV for a picture transform; for VML the current
		// horizontal flip is kept, so "x" with flip true becomes "x y".
		boolean flippedHorizontally = false;
		Element transform = getPictureElement(paragraph, index);
		if (transform != null) {
			transform.setAttribute("flipV", flip ? new MutableString("true") : new MutableString("false"));
		} else {
			ByteBuf runOffset = new ByteBuf(0);
			Run run = paragraph.findRunAt(index, runOffset);
			if (run != null) {
				ByteBuf cursorOffset = new ByteBuf(0);
				ElementCursor cursor = run.getCursorAt(index - runOffset.getValue(), cursorOffset);
				if (cursor != null && cursor.hasShape() && !((PathPattern) cursor.shape.element).equalsName("w:drawing")
						&& ((PathPattern) cursor.shape.element).equalsName("w:pict")) {
					Element shape = cursor.shape.element.getChild("v:shape", 0);
					if (shape != null) {
						CellHolder holder = new CellHolder();
						shape.readAttribute("style", holder);
						MutableString style = (MutableString) holder.takeCell();
						if (style != null) {
							MutableString flipValue = DrawingXmlUtil.findStyleValue(new MutableString("flip"), style);
							if (flipValue != null) {
								if (ArchiveCodec.equalsText(flipValue, "x") || ArchiveCodec.equalsText(flipValue, "x y")) {
									flippedHorizontally = true;
								}
								if (flipValue != null) {
									flipValue.release();
								}
							}
							if (style != null) {
								style.release();
							}
						}
					}
					applyFlip(cursor, flippedHorizontally, flip);
				}
			}
		}
	}

	public void insertLine(Paragraph paragraph, int index, boolean floating, double x, double y, double width, double height) {
		// Same steps as insertEllipse, with DrawingXmlUtil.addLinkedPicture building the element
		// from position and size in twips.
		Run previous = paragraph.getRunAt(index, true, true);
		Run run = paragraph.createRun(previous == null ? ArchiveCodec.sizeOf((ArrayValue) paragraph.children)
				: ArchiveCodec.indexOf(paragraph.children, previous));
		ElementCursor cursor = new ElementCursor(run);
		run.initialize();
		ArchiveCodec.addItem(run.items, cursor, false);
		cursor.shape = new ShapeWrapper(cursor, false);
		cursor.isNew = true;
		// inches to twips, rounded half away from zero
		short left = (short) (int) (TWIPS_PER_INCH * x < 0.0 ? TWIPS_PER_INCH * x - 0.5 : TWIPS_PER_INCH * x + 0.5);
		short top = (short) (int) (TWIPS_PER_INCH * y < 0.0 ? TWIPS_PER_INCH * y - 0.5 : TWIPS_PER_INCH * y + 0.5);
		short shapeWidth = (short) (int) (TWIPS_PER_INCH * width < 0.0 ? TWIPS_PER_INCH * width - 0.5 : TWIPS_PER_INCH * width + 0.5);
		short shapeHeight = (short) (int) (TWIPS_PER_INCH * height < 0.0 ? TWIPS_PER_INCH * height - 0.5 : TWIPS_PER_INCH * height + 0.5);
		cursor.shape.element = DrawingXmlUtil.addLinkedPicture(this, run, floating, left, top, shapeWidth, shapeHeight);
		cursor.element = cursor.shape.element;
	}

	public void resetParagraphs(Paragraph first, Paragraph last, boolean inclusive) {
		// Resets the formatting of each paragraph in the range, bounded as in
		// removeElementsBetween.
		int start = bodyPart.indexOf(first);
		int end;
		if (last != null) {
			end = bodyPart.indexOf(last);
		} else {
			end = ArchiveCodec.sizeOf((ArrayValue) bodyPart.children);
		}
		if (start != -1 && end != -1) {
			for (; start < (inclusive ? 1 : 0) + end; start++) {
				NodeAdapter block = bodyPart.childAt(start);
				if (block instanceof Paragraph) {
					((Paragraph) block).resetFormatting();
				}
			}
		}
	}

	public void setParagraphAlignment(Paragraph first, Paragraph last, boolean inclusive, short value) {
		// Sets the alignment value on each paragraph in the range.
		int start = bodyPart.indexOf(first);
		int end;
		if (last != null) {
			end = bodyPart.indexOf(last);
		} else {
			end = ArchiveCodec.sizeOf((ArrayValue) bodyPart.children);
		}
		if (start != -1 && end != -1) {
			for (; start < (inclusive ? 1 : 0) + end; start++) {
				NodeAdapter block = bodyPart.childAt(start);
				if (block instanceof Paragraph) {
					((Paragraph) block).setAlignment(value);
				}
			}
		}
	}

	public boolean writeDocumentRelationships(NodeList output) {
		// Writes documentRelationships when set; with none, there is nothing to write and it
		// returns true.
		return documentRelationships != null
				? writePart(new MutableString("word/_rels/document.xml.rels"), documentRelationships.source, output)
				: true;
	}

	public double getDefaultTabStop() {
		// Half an inch unless the settings part sets w:defaultTabStop.
		double tabStop = 0.5;
		XmlDeclaration settings = loadSettingsPart();
		if (settings != null) {
			Element defaultTabStop = settings.exportBody().getChild("w:defaultTabStop", 0);
			if (defaultTabStop != null) {
				// The value in twips is divided by 1440, so 720 gives 0.5; -1 from
				// getAttributeIndex keeps the default.
				short twips = (short) defaultTabStop.getAttributeIndex("w:val");
				if (twips != -1) {
					tabStop = twips / TWIPS_PER_INCH;
				}
			}
		}
		return tabStop;
	}

	public NoteList loadFootnotes(XmlDeclaration header) {
		// Footnotes are the w:footnote children without a type, as findPartsByType selects.
		return findPartsByType(header, "w:footnote");
	}

	public CellLayout getCellLayout(Table table, int row, int column) {
		return table.getLayout(row, column);
	}

	/**
	 * Adds an empty cell (a w:tc holding one empty w:p) to the row at the column and returns it.
	 * Its XML goes right after the previous cell's, or before the first cell for column 0; a
	 * column past the end appends.
	 */
	public CellLayout createCell(Table table, int row, int column) {
		// A column past the end is clamped: in a row of 3 cells, column 5 becomes 3 and the cell
		// goes after cell 2. The cells list gets the new cell at the same column, so it stays in
		// step with the XML.
		CellLink row1 = table.getRow(row);
		int count = row1.getCellCount();
		if (column > count) column = count;
		int index = Integer.MAX_VALUE;
		if (column > 0) {
			index = row1.element.indexOfChild(row1.cellAt(column - 1).element) + 1;
		} else if (count > 0) {
			index = row1.element.indexOfChild(row1.cellAt(0).element);
		}
		Element tc = index == Integer.MAX_VALUE ? row1.element.addChild("w:tc", false)
				: row1.element.addChild("w:tc", false, index);
		tc.addChild("w:p", true);
		CellLayout cell = new CellLayout(row1);
		cell.element = tc;
		ArchiveCodec.insert(row1.cells, cell, column, false);
		return cell;
	}

	/**
	 * Writes the cell's shading (w:tcPr/w:shd): the pattern, its colour (w:color) and the fill
	 * (w:fill), the reverse of AttributeUtil.readColorAttributes. A colour flagged auto, or with
	 * no alpha, is written as auto.
	 */
	public void applyCellStyle(Table table, int row, int column, int color, int fill,
			boolean autoColor, boolean autoFill, AnimationTypes.ValueKind pattern) {
		// w:tcPr is created at position 0 when missing and w:shd is found or added; a null pattern
		// name is written as clear.
		CellLayout cell1 = table.getRow(row).getCell(column);
		Element tc_props = cell1.element.getOrAddChild("w:tcPr", false, 0);
		Element shd = tc_props.getOrAddChild("w:shd", false, Integer.MAX_VALUE);
		MutableString val = DrawingXmlUtil.createPattern(pattern);
		shd.setAttribute("w:val", val != null ? val : new MutableString("clear"));
		MutableString colorStr = !autoColor ? AttributeUtil.resolveColor(color, ListStyles.ColorSource._ncs_none, true, false, false) : null;
		shd.setAttribute("w:color", colorStr != null ? colorStr : new MutableString("auto"));
		MutableString fillStr = !autoFill ? AttributeUtil.resolveColor(fill, ListStyles.ColorSource._ncs_none, true, false, false) : null;
		shd.setAttribute("w:fill", fillStr != null ? fillStr : new MutableString("auto"));
		if (val != null) val.release();
		if (colorStr != null) colorStr.release();
		if (fillStr != null) fillStr.release();
	}

	/** Removes the cell's shading (w:tcPr/w:shd). */
	public void clearCellStyle(Table table, int row, int column) {
		// Nothing is created: a cell without w:tcPr is left as it is.
		CellLayout cell1 = table.getRow(row).getCell(column);
		Element tc_props = cell1.element.getChild("w:tcPr", 0);
		if (tc_props != null) {
			tc_props.removeChild("w:shd");
		}
	}

	public void removeFootnote(MutableString id) {
		// footnotePart must already be loaded or created.
		footnotePart.removeFootnote(id);
	}

	public void deleteAt(Paragraph paragraph, int index) {
		// One character at index through removeRange; at the paragraph mark this merges the
		// paragraph with the next one.
		removeRange(paragraph, index, paragraph, index + 1, 1);
	}

	public void setImageOpacity(Paragraph paragraph, int index, double opacity) {
		// A picture gets a:alphaModFix on its a:blip; a VML shape gets an opacity on v:fill.
		ByteBuf runOffset = new ByteBuf(0);
		Run run = paragraph.findRunAt(index, runOffset);
		if (run != null) {
			ByteBuf cursorOffset = new ByteBuf(0);
			ElementCursor cursor = run.getCursorAt(index - runOffset.getValue(), cursorOffset);
			if (cursor.hasShape()) {
				if (((PathPattern) cursor.shape.element).equalsName("w:drawing")) {
					Element anchor = cursor.shape.element.getChild("wp:anchor", 0);
					if (anchor != null) {
						Element graphic = anchor.getChild("a:graphic", 0);
						if (graphic != null) {
							Element graphicData = graphic.getChild("a:graphicData", 0);
							if (graphicData != null) {
								Element picture = graphicData.getChild("pic:pic", 0);
								if (picture != null) {
									Element blipFill = picture.getChild("pic:blipFill", 0);
									if (blipFill != null) {
										Element blip = blipFill.getChild("a:blip", 0);
										if (blip != null) {
											// Full opacity removes a:alphaModFix; lower values are
											// in thousandths of a percent, truncated, so 0.4 gives
											// 40000.
											if (opacity >= 1.0) {
												blip.removeChild("a:alphaModFix");
											} else {
												Element alphaModFix = blip.getOrAddChild("a:alphaModFix", false);
												MutableString amount = ArchiveCodec.fromRange((int) (100000.0 * opacity),
														0);
												alphaModFix.setAttribute("amt", amount);
												if (amount != null) {
													amount.release();
												}
											}
										}
									}
								}
							}
						}
					}
				} else {
					Element vmlShape = DrawingXmlUtil.resolveBody(cursor);
					if (vmlShape != null) {
						MutableString value = ShapeWrapper.formatDouble(opacity);
						vmlShape.getOrAddChild("v:fill", false).setAttribute("opacity", value);
						if (value != null) {
							value.release();
						}
					}
				}
			}
		}
	}

	public void insertRectangle(Paragraph paragraph, int index, boolean floating, double x, double y, double width, double height) {
		// Same steps as insertEllipse with DrawingXmlUtil.createSquareAnchor, the writer
		// addSquareFloat uses too.
		Run previous = paragraph.getRunAt(index, true, true);
		Run run = paragraph.createRun(previous == null ? ArchiveCodec.sizeOf((ArrayValue) paragraph.children)
				: ArchiveCodec.indexOf(paragraph.children, previous));
		ElementCursor cursor = new ElementCursor(run);
		run.initialize();
		ArchiveCodec.addItem(run.items, cursor, false);
		cursor.shape = new ShapeWrapper(cursor, false);
		cursor.isNew = true;
		// inches to twips, rounded half away from zero
		short left = (short) (int) (TWIPS_PER_INCH * x < 0.0 ? TWIPS_PER_INCH * x - 0.5 : TWIPS_PER_INCH * x + 0.5);
		short top = (short) (int) (TWIPS_PER_INCH * y < 0.0 ? TWIPS_PER_INCH * y - 0.5 : TWIPS_PER_INCH * y + 0.5);
		short shapeWidth = (short) (int) (TWIPS_PER_INCH * width < 0.0 ? TWIPS_PER_INCH * width - 0.5 : TWIPS_PER_INCH * width + 0.5);
		short shapeHeight = (short) (int) (TWIPS_PER_INCH * height < 0.0 ? TWIPS_PER_INCH * height - 0.5 : TWIPS_PER_INCH * height + 0.5);
		cursor.shape.element = DrawingXmlUtil.createSquareAnchor(this, run, floating, left, top, shapeWidth, shapeHeight);
		cursor.element = cursor.shape.element;
	}

	public void removeParagraphNumbering(Paragraph first, Paragraph last, boolean inclusive) {
		// Removes numbering from each paragraph in the range.
		int start = bodyPart.indexOf(first);
		int end;
		if (last != null) {
			end = bodyPart.indexOf(last);
		} else {
			end = ArchiveCodec.sizeOf((ArrayValue) bodyPart.children);
		}
		if (start != -1 && end != -1) {
			for (; start < (inclusive ? 1 : 0) + end; start++) {
				NodeAdapter block = bodyPart.childAt(start);
				if (block instanceof Paragraph) {
					((Paragraph) block).removeNumbering();
				}
			}
		}
	}

	public void setParagraphIndent(Paragraph first, Paragraph last, boolean inclusive, short value) {
		// Sets the indent value on each paragraph in the range.
		int start = bodyPart.indexOf(first);
		int end;
		if (last != null) {
			end = bodyPart.indexOf(last);
		} else {
			end = ArchiveCodec.sizeOf((ArrayValue) bodyPart.children);
		}
		if (start != -1 && end != -1) {
			for (; start < (inclusive ? 1 : 0) + end; start++) {
				NodeAdapter block = bodyPart.childAt(start);
				if (block instanceof Paragraph) {
					((Paragraph) block).setIndent(value);
				}
			}
		}
	}

	public boolean writeNumbering(NodeList output) {
		// numbering2's xml goes out as word/numbering.xml; with no numbering, true is returned.
		return numbering2 != null ? writePart(new MutableString("word/numbering.xml"), numbering2.xml, output) : true;
	}

	public MutableString getEndnoteText(MutableString id) {
		// getEndnotes makes the endnotes part if missing before the lookup.
		return getEndnotes().findNote(id).getText();
	}

	public Element getDrawingAnchor(Paragraph paragraph, int index) {
		// wp:anchor of the drawing at index, or its wp:inline; null for VML or when the position
		// holds no shape.
		Element anchor = null;
		ByteBuf runOffset = new ByteBuf(0);
		Run run = paragraph.findRunAt(index, runOffset);
		if (run != null) {
			ByteBuf cursorOffset = new ByteBuf(0);
			ElementCursor cursor = run.getCursorAt(index - runOffset.getValue(), cursorOffset);
			if (cursor.hasShape() && ((PathPattern) cursor.shape.element).equalsName("w:drawing")) {
				anchor = cursor.shape.element.getChild("wp:anchor", 0);
				if (anchor == null) {
					anchor = cursor.shape.element.getChild("wp:inline", 0);
				}
			}
		}
		return anchor;
	}

	public NoteList loadEndnotes(XmlDeclaration header) {
		return findPartsByType(header, "w:endnote");
	}

	public void setShapeAdjustment(Paragraph paragraph, int index, double ratio) {
		// Replaces the first value of the VML adj list with ratio times EMU_SCALE, truncated, and
		// keeps the others: ratio 0.25 with adj 1000,2000 gives 5400,2000, and an empty adj gives
		// 5400,,.
		Element shape = getShapeElement(paragraph, index);
		if (shape != null) {
			MutableString oldAdjustments = shape.getAttribute("adj");
			MutableString value = ArchiveCodec.fromRange((int) (EMU_SCALE * ratio), 0);
			TextBuilder adjustments = ArchiveCodec.makeKeyOrNull(value, false);
			// replace the first adjustment value and keep the rest
			if (ArchiveCodec.isEmptyString(oldAdjustments)) {
				if (adjustments == null) {
					adjustments = new TextBuilder();
				}
				ArchiveCodec.appendIfNotNull(adjustments, new MutableString(",,"));
			} else {
				// rest is the old adj from its first comma on, comma included.
				MutableString rest = ArchiveCodec.charValueAt(oldAdjustments, ArchiveCodec.indexOfChar(oldAdjustments, ','));
				if (adjustments == null) {
					adjustments = new TextBuilder();
				}
				ArchiveCodec.appendIfNotNull(adjustments, rest);
				if (rest != null) {
					rest.release();
				}
			}
			shape.setAttribute("adj", adjustments);
			if (oldAdjustments != null) {
				oldAdjustments.release();
			}
			if (adjustments != null) {
				adjustments.release();
			}
			if (value != null) {
				value.release();
			}
		}
	}

	public void insertEllipse(Paragraph paragraph, int index, boolean floating, double x, double y, double width, double height) {
		// The run goes before the run at index or at the end; a new cursor with a shape wrapper is
		// added, and position and size go from inches to twips before
		// DrawingXmlUtil.addVmlShapeRun writes the element.
		Run previous = paragraph.getRunAt(index, true, true);
		Run run = paragraph.createRun(previous == null ? ArchiveCodec.sizeOf((ArrayValue) paragraph.children)
				: ArchiveCodec.indexOf(paragraph.children, previous));
		ElementCursor cursor = new ElementCursor(run);
		run.initialize();
		ArchiveCodec.addItem(run.items, cursor, false);
		cursor.shape = new ShapeWrapper(cursor, false);
		cursor.isNew = true;
		// inches to twips, rounded half away from zero
		short left = (short) (int) (TWIPS_PER_INCH * x < 0.0 ? TWIPS_PER_INCH * x - 0.5 : TWIPS_PER_INCH * x + 0.5);
		short top = (short) (int) (TWIPS_PER_INCH * y < 0.0 ? TWIPS_PER_INCH * y - 0.5 : TWIPS_PER_INCH * y + 0.5);
		short shapeWidth = (short) (int) (TWIPS_PER_INCH * width < 0.0 ? TWIPS_PER_INCH * width - 0.5 : TWIPS_PER_INCH * width + 0.5);
		short shapeHeight = (short) (int) (TWIPS_PER_INCH * height < 0.0 ? TWIPS_PER_INCH * height - 0.5 : TWIPS_PER_INCH * height + 0.5);
		cursor.shape.element = DrawingXmlUtil.addVmlShapeRun(this, run, floating, left, top, shapeWidth, shapeHeight);
		cursor.element = cursor.shape.element;
	}

	/** Like insertEllipse, with a VML triangle (addPictRun). */
	public void insertTriangleShape(Paragraph paragraph, int index, boolean floating, double x, double y, double width, double height) {
		insertVmlShape(paragraph, index, floating, x, y, width, height, 0);
	}

	/** Like insertEllipse, with a VML elbow connector (addConnectorRun). */
	public void insertElbowConnector(Paragraph paragraph, int index, boolean floating, double x, double y, double width, double height) {
		insertVmlShape(paragraph, index, floating, x, y, width, height, 1);
	}

	/** Like insertEllipse, with a VML curved connector (writePictForShape). */
	public void insertCurvedConnector(Paragraph paragraph, int index, boolean floating, double x, double y, double width, double height) {
		insertVmlShape(paragraph, index, floating, x, y, width, height, 2);
	}

	/** insertEllipse's steps with the writer of the given kind: 0 addPictRun, 1 addConnectorRun, 2 writePictForShape. */
	private void insertVmlShape(Paragraph paragraph, int index, boolean floating, double x, double y, double width, double height, int kind) {
		Run previous = paragraph.getRunAt(index, true, true);
		Run run = paragraph.createRun(previous == null ? ArchiveCodec.sizeOf((ArrayValue) paragraph.children)
				: ArchiveCodec.indexOf(paragraph.children, previous));
		ElementCursor cursor = new ElementCursor(run);
		run.initialize();
		ArchiveCodec.addItem(run.items, cursor, false);
		cursor.shape = new ShapeWrapper(cursor, false);
		cursor.isNew = true;
		// inches to twips, rounded half away from zero
		short left = (short) (int) (TWIPS_PER_INCH * x < 0.0 ? TWIPS_PER_INCH * x - 0.5 : TWIPS_PER_INCH * x + 0.5);
		short top = (short) (int) (TWIPS_PER_INCH * y < 0.0 ? TWIPS_PER_INCH * y - 0.5 : TWIPS_PER_INCH * y + 0.5);
		short shapeWidth = (short) (int) (TWIPS_PER_INCH * width < 0.0 ? TWIPS_PER_INCH * width - 0.5 : TWIPS_PER_INCH * width + 0.5);
		short shapeHeight = (short) (int) (TWIPS_PER_INCH * height < 0.0 ? TWIPS_PER_INCH * height - 0.5 : TWIPS_PER_INCH * height + 0.5);
		// kind picks the writer; any value other than 0 and 1 uses writePictForShape.
		cursor.shape.element = kind == 0 ? DrawingXmlUtil.addPictRun(this, run, floating, left, top, shapeWidth, shapeHeight)
				: kind == 1 ? DrawingXmlUtil.addConnectorRun(this, run, floating, left, top, shapeWidth, shapeHeight)
				: DrawingXmlUtil.writePictForShape(this, run, floating, left, top, shapeWidth, shapeHeight);
		cursor.element = cursor.shape.element;
	}

	public void clearParagraphTabs(Paragraph first, Paragraph last, boolean inclusive) {
		// Clears the tabs of each paragraph in the range.
		int start = bodyPart.indexOf(first);
		int end;
		if (last != null) {
			end = bodyPart.indexOf(last);
		} else {
			end = ArchiveCodec.sizeOf((ArrayValue) bodyPart.children);
		}
		if (start != -1 && end != -1) {
			for (; start < (inclusive ? 1 : 0) + end; start++) {
				NodeAdapter block = bodyPart.childAt(start);
				if (block instanceof Paragraph) {
					((Paragraph) block).clearTabs();
				}
			}
		}
	}

	public void setParagraphSpacing(Paragraph first, Paragraph last, boolean inclusive, short value) {
		// Sets the spacing after each paragraph in the range.
		int start = bodyPart.indexOf(first);
		int end;
		if (last != null) {
			end = bodyPart.indexOf(last);
		} else {
			end = ArchiveCodec.sizeOf((ArrayValue) bodyPart.children);
		}
		if (start != -1 && end != -1) {
			for (; start < (inclusive ? 1 : 0) + end; start++) {
				NodeAdapter block = bodyPart.childAt(start);
				if (block instanceof Paragraph) {
					((Paragraph) block).setSpacingAfter(value);
				}
			}
		}
	}



	/**
	 * 1440 twips to the inch; the inch-to-twips conversions round half away from zero and then
	 * cast to short.
	 */
	private static final double TWIPS_PER_INCH = 1440.0;
	/**
	 * Multiplier for the ratios setShapeAdjustment and setAdjustment write into adj.
	 */
	private static final int EMU_SCALE = 21600;

	public boolean loadAll()
	{
		// The steps run in this order and the first false stops the rest. Styles come before the
		// document, so createStyles sees no body and matches with w; the notes come after it
		// because their lists hold bodyPart. Only loadDocument can return false, and then no
		// relationships are read and cursor stays null.
		if (!loadStructure())
		{
			return false;
		}
		if (!loadStyles())
		{
			return false;
		}
		if (!loadDocument())
		{
			return false;
		}
		if (!loadDocumentRels())
		{
			return false;
		}
		if (!loadNumberingRels())
		{
			return false;
		}
		if (!loadNumbering())
		{
			return false;
		}
		if (!loadFootnotes())
		{
			return false;
		}
		if (!loadEndnotes())
		{
			return false;
		}
		return true;
	}

	public boolean loadStructure()
	{
		// Always succeeds; with no part 0 bodyPart2 stays null.
		XmlDeclaration structureElement = getFirstPart();
		if (structureElement != null)
		{
			this.bodyPart2 = new NoOpFrame(structureElement);
			this.bodyPart2.load();
			if (structureElement != null)
			{
				structureElement.release();
			}
		}
		return true;
	}

	/** The word styles part read by loadStyles; a package without one (styles are optional) gets a new document's. */
	public StylesPart getStyleSheet()
	{
		// A package without a styles part gets a generated one, parsed and cached in workbookInfo
		// on first call.
		if (this.workbookInfo == null)
			this.workbookInfo = createStyles(DrawingXmlUtil.createStylesPart(this));
		return (StylesPart) this.workbookInfo;
	}

	public boolean loadStyles()
	{
		// The styles part is read from the fixed path /word/styles.xml, not through a
		// relationship; without it workbookInfo stays as it was.
		MutableString path = new MutableString("/word/styles.xml");
		XmlDeclaration doc = getPartByName(path);
		if (doc != null)
		{
			this.workbookInfo = createStyles(doc);
		}
		return true;
	}

	public boolean loadDocument()
	{
		boolean success = true;
		// The main part's path comes from findDocumentPart; the copy it returns is released here.
		// A missing part is the one failure loadAll reports.
		MutableString path = findDocumentPart();
		XmlDeclaration doc = getPartByName(path);
		if (path != null)
		{
			path.release();
		}
		if (doc != null)
		{
			this.bodyPart = findBodyPart(doc);
		} else
		{
			success = false;
		}
		return success;
	}

	public boolean loadDocumentRels()
	{
		// Always from /word/_rels/document.xml.rels, whatever path findDocumentPart gave; the
		// parsed relationships become cursor.
		MutableString path = new MutableString("/word/_rels/document.xml.rels");
		XmlDeclaration doc = getPartByName(path);
		this.cursor = (RelationshipRegistrar) parseRelationships(doc);
		if (doc != null)
		{
			doc.release();
		}
		return true;
	}

	public boolean loadNumberingRels()
	{
		// Optional; footerPart is left null when the file is absent.
		MutableString path = new MutableString("/word/_rels/numbering.xml.rels");
		XmlDeclaration doc = getPartByName(path);
		if (doc != null)
		{
			this.footerPart = 
					(RelationshipRegistrar) parseRelationships(doc);
			if (doc != null)
			{
				doc.release();
			}
		}
		return true;
	}

	public boolean loadNumbering()
	{
		// Optional; numbering2 stays null until getNumbering when absent.
		MutableString path = new MutableString("/word/numbering.xml");
		XmlDeclaration doc = getPartByName(path);
		if (doc != null)
		{
			this.numbering2 = parseNumbering(doc);
		}
		return true;
	}

	public boolean loadFootnotes()
	{
		// Optional, as are endnotes below; both parts come from fixed paths under /word.
		MutableString path = new MutableString("/word/footnotes.xml");
		XmlDeclaration doc = getPartByName(path);
		if (doc != null)
		{
			this.footnotePart = loadFootnotes(doc);
		}
		return true;
	}

	public boolean loadEndnotes()
	{
		MutableString path = new MutableString("/word/endnotes.xml");
		XmlDeclaration doc = getPartByName(path);
		if (doc != null)
		{
			this.endnotePart = loadEndnotes(doc);
		}
		return true;
	}

	/**
	 * The styles (getStyleSheet, the package's workbookInfo) are already in out: writeWorkbook
	 * wrote them under their content-types name, /word/styles.xml. A second entry of that name
	 * would leave the package with two styles parts.
	 */
	public boolean saveStyles(NodeList out)
	{
		return true;
	}

	public boolean saveFootnotes(NodeList out)
	{
		// Each save step writes its part only when it was loaded or created and otherwise returns
		// true, so buildPackage goes on.
		if (footnotePart != null)
		{
			MutableString path = new MutableString("word/footnotes.xml");
			return writePart(path, footnotePart.document, out);
		}
		return true;
	}

	public boolean saveEndnotes(NodeList out)
	{
		if (endnotePart != null)
		{
			MutableString path = new MutableString("word/endnotes.xml");
			return writePart(path, endnotePart.document, out);
		}
		return true;
	}

	public boolean saveSettings(NodeList out)
	{
		if (settings != null)
		{
			MutableString path = new MutableString("word/settings.xml");
			return writePart(path, settings, out);
		}
		return true;
	}

	public boolean saveWebSettings(NodeList out)
	{
		if (webSettings != null)
		{
			MutableString path = new MutableString("word/webSettings.xml");
			return writePart(path, webSettings, out);
		}
		return true;
	}

	public boolean saveComments(NodeList out)
	{
		if (comments != null)
		{
			MutableString path = new MutableString("word/comments.xml");
			return writePart(path, comments, out);
		}
		return true;
	}

	public Element getGraphicData(Paragraph paragraph, int runIndex)
	{
		// a:graphicData under the drawing's anchor or inline; null when any level is missing.
		Element graphicData = null;
		Element runElement = getDrawingAnchor(paragraph, runIndex);
		if (runElement != null)
		{
			Element graphic = runElement.getChild("a:graphic", 0);
			if (graphic != null)
			{
				graphicData = graphic.getChild("a:graphicData", 0);
			}
		}
		return graphicData;
	}

	public Element getPictElement(Paragraph paragraph, int runIndex)
	{
		// The w:pict element of the shape at runIndex; null for DrawingML or when the position
		// holds no shape.
		Element pict = null;
		ByteBuf offset = new ByteBuf(0);
		Run run = paragraph.findRunAt(runIndex, offset);
		if (run != null)
		{
			ByteBuf rel = new ByteBuf(0);
			ElementCursor location = run.getCursorAt(runIndex - offset.getValue(), rel);
			if (location.hasShape() &&
					((PathPattern) location.shape.element).equalsName("w:pict"))
			{
				pict = location.shape.element;
			}
		}
		return pict;
	}

	public Element getPictureElement(Paragraph paragraph, int runIndex)
	{
		Element pictureElement = null;
		Element graphicData = getGraphicData(paragraph, runIndex);
		if (graphicData != null)
		{
			// The value returned is what AttributeUtil.getXfrm gives for the first pic:pic, not
			// pic:pic itself.
			Element pic = graphicData.getChild("pic:pic", 0);
			if (pic != null)
			{
				pictureElement = AttributeUtil.getXfrm(pic);
			}
		}
		return pictureElement;
	}

	public Element getShapeElement(Paragraph p, int runIndex)
	{
		// The VML shape inside that w:pict. setFillColor, setConnectorType, setArrowHeads,
		// setCornerRadius, the gradient and pattern fills and the adj setters all start here, so
		// they change nothing for a shape with no w:pict.
		Element shapeElement = null;
		Element pictElement = getPictElement(p, runIndex);
		if (pictElement != null)
		{
			shapeElement = DrawingXmlUtil.findShapeElement(pictElement);
		}
		return shapeElement;
	}

	/**
	 * The wp:anchor of the drawing at runIndex, which holds its wrapping and position; null when
	 * the position holds no shape or the shape is not anchored.
	 */
	public Element getDrawingElement(Paragraph paragraph, int runIndex)
	{
		Element element = null;
		ByteBuf offset = new ByteBuf(0);
		Run run = paragraph.findRunAt(runIndex, offset);
		if (run != null)
		{
			ByteBuf rel = new ByteBuf(0);
			ElementCursor location = run.getCursorAt(runIndex - offset.getValue(), rel);
			if (location.hasShape())
			{
				element = location.shape.getAnchorElement();
			}
		}
		return element;
	}

	public Element getTextBoxElement(Paragraph paragraph, int runIndex)
	{
		// textBoxElement is returned only when getTextBox() reports a text box.
		Element element = null;
		ByteBuf offset = new ByteBuf(0);
		Run run = paragraph.findRunAt(runIndex, offset);
		if (run != null)
		{
			ByteBuf rel = new ByteBuf(0);
			ElementCursor location = run.getCursorAt(runIndex - offset.getValue(), rel);
			if (location.hasShape() && location.shape.getTextBox() != null)
			{
				element = location.shape.textBoxElement;
			}
		}
		return element;
	}

	public Element getGroupElement(Paragraph paragraph, int runIndex)
	{
		// The group DrawingXmlUtil.findGroup finds from the text box element; null without a text
		// box.
		Element element = null;
		Element tbElement = getTextBoxElement(paragraph, runIndex);
		if (tbElement != null)
		{
			element = DrawingXmlUtil.findGroup(tbElement);
		}
		return element;
	}

	public void resetRange(Paragraph startParagraph, Paragraph endParagraph, boolean inclusive)
	{
		// Clears spacing on each paragraph in the range; as elsewhere, inclusive adds the end
		// paragraph.
		int startIndex = bodyPart.indexOf(startParagraph);
		int endIndex;
		if (endParagraph != null)
		{
			endIndex = bodyPart.indexOf(endParagraph);
		} else
		{
			endIndex = ArchiveCodec.countItems2((ArrayValue) bodyPart.children);
		}
		if ((startIndex != -1) && (endIndex != -1))
		{
			int i = startIndex;
			int end = endIndex + (inclusive ? 1 : 0);
			for (; (i < end); i++)
			{
				NodeAdapter node = bodyPart.childAt(i);
				if (node instanceof Paragraph)
				{
					((Paragraph) node).clearSpacing();
				}
			}
		}
	}

	public void updateRange(Paragraph startParagraph, Paragraph endParagraph, boolean inclusive)
	{
		// Resets numbering on each paragraph in the range.
		int startIndex = bodyPart.indexOf(startParagraph);
		int endIndex;
		if (endParagraph != null)
		{
			endIndex = bodyPart.indexOf(endParagraph);
		} else
		{
			endIndex = ArchiveCodec.countItems2((ArrayValue) bodyPart.children);
		}
		if ((startIndex != -1) && (endIndex != -1))
		{
			int i = startIndex;
			int end = endIndex + (inclusive ? 1 : 0);
			for (; (i < end); i++)
			{
				NodeAdapter node = bodyPart.childAt(i);
				if (node instanceof Paragraph)
				{
					((Paragraph) node).resetNumbering();
				}
			}
		}
	}

	public ParagraphHolder createHeader(XmlDeclaration doc)
	{
		// inline is true for a w:hdr root and false for anything else, such as w:ftr.
		ParagraphHolder info = new ParagraphHolder(this.bodyPart);
		info.inline = ((PathPattern) doc.standaloneAttrs).equalsName("w:hdr");
		info.element = doc.standaloneAttrs;
		info.properties = doc;
		return info;
	}

	/**
	 * The number of the next image part (media/image<n>): taken from the package's id counter,
	 * which scanImageParts moves past the images already in the package.
	 */
	public int nextImageIndex()
	{
		return nextId();
	}

	@Override
	public PartRegistry createContentTypes()
	{
		// The casts of contentTypes to PartRegistry across this class rely on this override.
		return new PartRegistry(this);
	}

	public void addSquareFloat(Paragraph paragraph, int position, boolean behindDoc,
			double leftPos, double topPos, double rightPos, double bottomPos)
	{

		// The float's run goes before the run at position, or at the end, and gets a new cursor
		// with a shape wrapper marked as a drawing.
		Run run = paragraph.getRunAt(position, true, true);
		int childIndex;
		if (run != null)
		{
			childIndex = ArchiveCodec.indexOf(paragraph.children, run);
		} else
		{
			childIndex = ArchiveCodec.countItems2((ArrayValue) paragraph.children);
		}

		Run newRun = paragraph.createRun(childIndex);
		ElementCursor location = new ElementCursor(newRun);
		newRun.prepare();
		ArchiveCodec.appendItem(newRun.children, location, false);

		location.shape = new ShapeWrapper(location, false);
		location.isDrawing = true;

		// inches to twips, rounded half away from zero
		short appliedLeft = (short) (TWIPS_PER_INCH * leftPos < 0
				? (TWIPS_PER_INCH * leftPos - 0.5)
				: (TWIPS_PER_INCH * leftPos + 0.5));
		short appliedTop = (short) (TWIPS_PER_INCH * topPos < 0
				? (TWIPS_PER_INCH * topPos - 0.5)
				: (TWIPS_PER_INCH * topPos + 0.5));
		short appliedRight = (short) (TWIPS_PER_INCH * rightPos < 0
				? (TWIPS_PER_INCH * rightPos - 0.5)
				: (TWIPS_PER_INCH * rightPos + 0.5));
		short appliedBottom = (short) (TWIPS_PER_INCH * bottomPos < 0
				? (TWIPS_PER_INCH * bottomPos - 0.5)
				: (TWIPS_PER_INCH * bottomPos + 0.5));

		// The four offsets, 1 inch giving 1440 twips, go to DrawingXmlUtil.createSquareAnchor; the
		// cast to short goes straight from the rounded double.
		location.shape.element = DrawingXmlUtil.createSquareAnchor(this, newRun, behindDoc, appliedLeft,
				appliedTop, appliedRight, appliedBottom);

		location.element = location.shape.element;
	}

	public void addTopBottomFloat(Paragraph paragraph, int position, boolean behindDoc,
			double leftPos, double topPos, double rightPos, double bottomPos)
	{

		// addSquareFloat's steps, with DrawingXmlUtil.createRectPictFromDocument writing the
		// element.
		Run run = paragraph.getRunAt(position, true, true);
		int childIndex;
		if (run != null)
		{
			childIndex = ArchiveCodec.indexOf(paragraph.children, run);
		} else
		{
			childIndex = ArchiveCodec.countItems2((ArrayValue) paragraph.children);
		}

		Run newRun = paragraph.createRun(childIndex);
		ElementCursor location = new ElementCursor(newRun);
		newRun.prepare();
		ArchiveCodec.appendItem(newRun.children, location, false);

		location.shape = new ShapeWrapper(location, false);
		location.isDrawing = true;

		short appliedLeft = (short) (TWIPS_PER_INCH * leftPos < 0
				? (TWIPS_PER_INCH * leftPos - 0.5)
				: (TWIPS_PER_INCH * leftPos + 0.5));
		short appliedTop = (short) (TWIPS_PER_INCH * topPos < 0
				? (TWIPS_PER_INCH * topPos - 0.5)
				: (TWIPS_PER_INCH * topPos + 0.5));
		short appliedRight = (short) (TWIPS_PER_INCH * rightPos < 0
				? (TWIPS_PER_INCH * rightPos - 0.5)
				: (TWIPS_PER_INCH * rightPos + 0.5));
		short appliedBottom = (short) (TWIPS_PER_INCH * bottomPos < 0
				? (TWIPS_PER_INCH * bottomPos - 0.5)
				: (TWIPS_PER_INCH * bottomPos + 0.5));

		location.shape.element = DrawingXmlUtil.createRectPictFromDocument(this, newRun, behindDoc,
				appliedLeft, appliedTop, appliedRight, appliedBottom);

		location.element = location.shape.element;
	}

	public void addTightFloat(Paragraph paragraph, int position, boolean behindDoc,
			double leftPos, double topPos, double rightPos, double bottomPos)
	{

		// addSquareFloat's steps, with DrawingXmlUtil.createShapeForModel writing the element.
		Run run = paragraph.getRunAt(position, true, true);
		int childIndex;
		if (run != null)
		{
			childIndex = ArchiveCodec.indexOf(paragraph.children, run);
		} else
		{
			childIndex = ArchiveCodec.countItems2((ArrayValue) paragraph.children);
		}

		Run newRun = paragraph.createRun(childIndex);
		ElementCursor location = new ElementCursor(newRun);
		newRun.prepare();
		ArchiveCodec.appendItem(newRun.children, location, false);

		location.shape = new ShapeWrapper(location, false);
		location.isDrawing = true;

		short appliedLeft = (short) (TWIPS_PER_INCH * leftPos < 0
				? (TWIPS_PER_INCH * leftPos - 0.5)
				: (TWIPS_PER_INCH * leftPos + 0.5));
		short appliedTop = (short) (TWIPS_PER_INCH * topPos < 0
				? (TWIPS_PER_INCH * topPos - 0.5)
				: (TWIPS_PER_INCH * topPos + 0.5));
		short appliedRight = (short) (TWIPS_PER_INCH * rightPos < 0
				? (TWIPS_PER_INCH * rightPos - 0.5)
				: (TWIPS_PER_INCH * rightPos + 0.5));
		short appliedBottom = (short) (TWIPS_PER_INCH * bottomPos < 0
				? (TWIPS_PER_INCH * bottomPos - 0.5)
				: (TWIPS_PER_INCH * bottomPos + 0.5));

		location.shape.element = DrawingXmlUtil.createShapeForModel(this, newRun, behindDoc,
				appliedLeft, appliedTop, appliedRight, appliedBottom);

		location.element = location.shape.element;
	}

	public void addBehindTextFloat(Paragraph paragraph, int position, boolean behindDoc,
			double leftPos, double topPos, double rightPos, double bottomPos)
	{

		// addSquareFloat's steps, with DrawingXmlUtil.createPictFromDrawing writing the element;
		// behindDoc is passed as given.
		Run run = paragraph.getRunAt(position, true, true);
		int childIndex;
		if (run != null)
		{
			childIndex = ArchiveCodec.indexOf(paragraph.children, run);
		} else
		{
			childIndex = ArchiveCodec.countItems2((ArrayValue) paragraph.children);
		}

		Run newRun = paragraph.createRun(childIndex);
		ElementCursor location = new ElementCursor(newRun);
		newRun.prepare();
		ArchiveCodec.appendItem(newRun.children, location, false);

		location.shape = new ShapeWrapper(location, false);
		location.isDrawing = true;

		short appliedLeft = (short) (TWIPS_PER_INCH * leftPos < 0
				? (TWIPS_PER_INCH * leftPos - 0.5)
				: (TWIPS_PER_INCH * leftPos + 0.5));
		short appliedTop = (short) (TWIPS_PER_INCH * topPos < 0
				? (TWIPS_PER_INCH * topPos - 0.5)
				: (TWIPS_PER_INCH * topPos + 0.5));
		short appliedRight = (short) (TWIPS_PER_INCH * rightPos < 0
				? (TWIPS_PER_INCH * rightPos - 0.5)
				: (TWIPS_PER_INCH * rightPos + 0.5));
		short appliedBottom = (short) (TWIPS_PER_INCH * bottomPos < 0
				? (TWIPS_PER_INCH * bottomPos - 0.5)
				: (TWIPS_PER_INCH * bottomPos + 0.5));

		location.shape.element = DrawingXmlUtil.createPictFromDrawing(this, newRun, behindDoc,
				appliedLeft, appliedTop, appliedRight, appliedBottom);

		location.element = location.shape.element;
	}

	public void addInFrontFloat(Paragraph paragraph, int position, boolean behindDoc,
			double leftPos, double topPos, double rightPos, double bottomPos)
	{

		// addSquareFloat's steps, with DrawingXmlUtil.createShapePict writing the element.
		Run run = paragraph.getRunAt(position, true, true);
		int childIndex;
		if (run != null)
		{
			childIndex = ArchiveCodec.indexOf(paragraph.children, run);
		} else
		{
			childIndex = ArchiveCodec.countItems2((ArrayValue) paragraph.children);
		}

		Run newRun = paragraph.createRun(childIndex);
		ElementCursor location = new ElementCursor(newRun);
		newRun.prepare();
		ArchiveCodec.appendItem(newRun.children, location, false);

		location.shape = new ShapeWrapper(location, false);
		location.isDrawing = true;

		short appliedLeft = (short) (TWIPS_PER_INCH * leftPos < 0
				? (TWIPS_PER_INCH * leftPos - 0.5)
				: (TWIPS_PER_INCH * leftPos + 0.5));
		short appliedTop = (short) (TWIPS_PER_INCH * topPos < 0
				? (TWIPS_PER_INCH * topPos - 0.5)
				: (TWIPS_PER_INCH * topPos + 0.5));
		short appliedRight = (short) (TWIPS_PER_INCH * rightPos < 0
				? (TWIPS_PER_INCH * rightPos - 0.5)
				: (TWIPS_PER_INCH * rightPos + 0.5));
		short appliedBottom = (short) (TWIPS_PER_INCH * bottomPos < 0
				? (TWIPS_PER_INCH * bottomPos - 0.5)
				: (TWIPS_PER_INCH * bottomPos + 0.5));

		location.shape.element = DrawingXmlUtil.createShapePict(this, newRun, behindDoc,
				appliedLeft, appliedTop, appliedRight, appliedBottom);

		location.element = location.shape.element;
	}

	public void setAdjustment(Paragraph paragraph, int runIndex, double adjustment)
	{
		// Unlike setShapeAdjustment this replaces the whole adj list with one value, adjustment
		// times EMU_SCALE truncated: 0.5 gives 10800.
		Element shapeElement = getShapeElement(paragraph, runIndex);
		if (shapeElement != null)
		{
			MutableString value = new MutableString("%d");
			// sliceValue is given the %d pattern and the number, the same call addImage makes with
			// a media path pattern and an id.
			value = ArchiveCodec.sliceValue(value, (int) (adjustment * EMU_SCALE));
			shapeElement.setAttribute("adj", value);
			if (value != null)
			{
				value.release();
			}
		}
	}

	public MutableString findDocumentPart()
	{
		// The main part's path comes from the root officeDocument relationship, then the content
		// types' main part, then /word/document.xml. A copy is returned, which the caller
		// releases.
		MutableString path =
				rootRels.findTargetByType(new MutableString(
						"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument"));
		if (path == null)
		{
			path = ((PartRegistry) contentTypes).getMainPath();
			if (path == null)
			{
				path = new MutableString("/word/document.xml");
			}
		}
		return (path == null ? null : path.copy());
	}

	public MutableString getDocumentUri()
	{
		// The content types' document path; isValidFor takes its folder for numbering.xml.
		return ((PartRegistry) contentTypes).getDocumentPath();
	}

	@Override
	public ColorScheme2 createRelationships()
	{
		// The package's relationship objects are RelationshipRegistrar instances, which the casts
		// in loadDocumentRels and loadPart rely on.
		return new RelationshipRegistrar();
	}

	/** The entries of the media parts added by addPart. */
	public static class MediaFolder {
		public NodeList value = new NodeList();
	}

	/** Adds a media part (path under word/, e.g. word/media/image1.png) holding data to entries. */
	public boolean addPart(TextBuilder path, byte[] data, int length, NodeList entries, boolean compress) {
		// The leading slash is stripped from path for the entry name; the data goes into the
		// entries list the caller passes.
		MutableString name = ZipArchives.stripLeadingSlash(path);
		boolean added = writePartBytes(name, data, length, entries, compress);
		if (name != null) {
			name.dispose();
		}
		return added;
	}

	/** Copies the media entries into the package, leaving out any already there by name. */
	private boolean writeMedia(NodeList out) {
		// An entry whose name is already in out is skipped, so a part written earlier wins.
		NodeList media = mediaFolder.value;
		for (int i = 0, n = ArchiveCodec.countItems((ArrayValue) media); i < n; i++) {
			ZipEntry2 entry = (ZipEntry2) ArchiveCodec.itemAt2(media, i);
			if (EntryIndex.findIn(entry.getName(), out) == null) {
				ArchiveCodec.appendItem(out, entry, true);
			}
		}
		return true;
	}

	@Override
	public NodeList buildPackage()
	{
		// Each write adds entries to out in this order and the first failure skips the rest.
		// Styles go out with writeWorkbook, the body and its relationships with isBodyValidFor,
		// and media last before verifyParts.
		NodeList out = ArchiveCodec.getDefaultState();

		boolean success = writeContentTypes(out);
		if (success)
		{
			success = writeRootRelationships(out);
		}
		if (success)
		{
			success = writeExtendedProperties(out);
		}
		if (success)
		{
			success = writeCoreProperties(out);
		}
		if (success)
		{
			success = writeWorkbook(out);
		}
		if (success)
		{
			success = writeParts(out);
		}
		if (success)
		{
			success = isBodyValidFor(out);
		}
		if (success)
		{
			success = writeNumbering(out);
		}
		if (success)
		{
			success = isValidFor(out);
		}
		if (success)
		{
			success = saveStyles(out);
		}
		if (success)
		{
			success = saveFootnotes(out);
		}
		if (success)
		{
			success = saveEndnotes(out);
		}
		if (success)
		{
			success = saveSettings(out);
		}
		if (success)
		{
			success = saveWebSettings(out);
		}
		if (success)
		{
			success = saveComments(out);
		}
		if (success)
		{
			success = writeMedia(out);
		}
		if (success)
		{
			success = verifyParts(out);
		}
		// On failure the partial entries and the list are released and null is returned.
		if (!success)
		{
			ArchiveCodec.releaseChildren(out);
			if (out != null)
			{
				out.release();
				out = null;
			}
		}
		return out;
	}

	public Document getNumbering()
	{
		// Created on first use: the new numbering XML is registered in the content types and
		// linked from cursor, so loadDocumentRels must have run.
		if (this.numbering2 == null)
		{
			this.numbering2 = new Document();
			this.numbering2.xml = DrawingXmlUtil.createNumberingPart();
			((PartRegistry) this.contentTypes).addNumbering();
			this.cursor.addNumberingRelationship();
		}
		return this.numbering2;
	}

	public NoteList getFootnotes()
	{
		// As getNumbering for footnotes; the new list is tied to bodyPart.
		if (this.footnotePart == null)
		{
			this.footnotePart = new NoteList(this.bodyPart);
			this.footnotePart.document = DrawingXmlUtil.createFootnotesPart();
			((PartRegistry) this.contentTypes).addFootnotes();
			this.cursor.addFootnotesRelationship();
		}
		return this.footnotePart;
	}

	public NoteList getEndnotes()
	{
		// As getNumbering for endnotes; the new list is tied to bodyPart.
		if (this.endnotePart == null)
		{
			this.endnotePart = new NoteList(this.bodyPart);
			this.endnotePart.document = DrawingXmlUtil.createEndnotes();
			((PartRegistry) this.contentTypes).addEndnotes();
			this.cursor.addEndnotesRelationship();
		}
		return this.endnotePart;
	}

	public void addEndnoteRelation(MutableString footnoteNumber)
	{
		// Removes the endnote with this id; endnotePart must be set first.
		this.endnotePart.removeEndnote(footnoteNumber);
	}

	@Override
	public void release()
	{
		// Each part is released and its field cleared; the two lists lose their children first.
		if (this.bodyPart != null)
		{
			this.bodyPart.release();
			this.bodyPart = null;
		}
		if (this.cursor != null)
		{
			this.cursor.release();
			this.cursor = null;
		}
		if (this.footerPart != null)
		{
			this.footerPart.release();
			this.footerPart = null;
		}
		if (this.numbering != null)
		{
			this.numbering.release();
			this.numbering = null;
		}
		if (this.numbering2 != null)
		{
			this.numbering2.release();
			this.numbering2 = null;
		}
		if (this.footnotesRels != null)
		{
			this.footnotesRels.release();
			this.footnotesRels = null;
		}
		if (this.footnotes != null)
		{
			this.footnotes.release();
			this.footnotes = null;
		}
		if (this.endnotes != null)
		{
			this.endnotes.release();
			this.endnotes = null;
		}
		if (this.commentsRels != null)
		{
			this.commentsRels.release();
			this.commentsRels = null;
		}
		if (this.webSettingsRels != null)
		{
			this.webSettingsRels.release();
			this.webSettingsRels = null;
		}
		if (this.fontTableRels != null)
		{
			this.fontTableRels.release();
			this.fontTableRels = null;
		}
		if (this.footnotePart != null)
		{
			this.footnotePart.release();
			this.footnotePart = null;
		}
		if (this.endnotePart != null)
		{
			this.endnotePart.release();
			this.endnotePart = null;
		}
		if (this.bodyPart2 != null)
		{
			this.bodyPart2.release();
			this.bodyPart2 = null;
		}
		if (this.settings != null)
		{
			this.settings.release();
			this.settings = null;
		}
		if (this.webSettings != null)
		{
			this.webSettings.release();
			this.webSettings = null;
		}
		if (this.comments != null)
		{
			this.comments.release();
			this.comments = null;
		}

		ArchiveCodec.releaseChildren(this.defaultStyles);
		if (this.defaultStyles != null)
		{
			this.defaultStyles.release();
			this.defaultStyles = null;
		}
		ArchiveCodec.releaseChildren(this.defaultSettings);
		if (this.defaultSettings != null)
		{
			this.defaultSettings.release();
			this.defaultSettings = null;
		}
	}




















}
