/*
 * Base for presentation package parts: it locates a part's name, XML document, relationships,
 * color map and theme, caching each in a field on first use. The part name comes from the
 * presentation relationships through the stored relationship id and getRootPath. The relationships
 * come from the "_rels" folder beside the part. Color maps and themes fall back up the
 * getParentPart chain when a part has none of its own. getPartName, getRelsPart, getPresentation
 * and getThemeDocument return retained references that the caller must unref, while each cached
 * field keeps its own reference.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.EntryIndex;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

class SlidePart extends BaseValue {

    /**
     * Resolved part path, computed lazily by getPartName.
     */
    public MutableString partName;
    public MutableString relationshipId;
    public MutableString shapeId;
    /**
     * The node this part was loaded from; release leaves it alone.
     */
    public Element xmlRoot;
    /**
     * Parsed relationships of this part, loaded on demand by getRelsPart.
     */
    public ColorScheme2 relsPart;
    /**
     * owner.owner reaches the package that supplies parts, content types and the presentation
     * relationships.
     */
    public LayoutList owner;
    /**
     * This part's own XML document; findShapeFor and getColorMap read its standaloneAttrs root,
     * and getColorMap expects it to be loaded.
     */
    public XmlDeclaration xmlDocument;
    /**
     * Cached theme, which may have been taken from a parent part.
     */
    public XmlDeclaration themeDocument;

    public SlidePart(LayoutList owner) {
        partName = null;
        relationshipId = null;
        shapeId = null;
        xmlRoot = null;
        relsPart = null;
        this.owner = owner;
        xmlDocument = null;
        themeDocument = null;
    }

    /**
     * A part without an override has no parent; the shown overrides return a retained parent that
     * the caller must unref.
     */
    public SlidePart getParentPart() {
        return null;
    }

    /**
     * Keeps the node itself and reads its id and r:id attributes; computePartName later uses the
     * r:id.
     */
    public void loadFromXml(Element xmlNode) {
        shapeId = xmlNode.getAttributeValue("id");
        relationshipId = xmlNode.getAttributeValue("r:id");
        xmlRoot = xmlNode;
    }

    public MutableString getRootPath() {
        return new MutableString("/ppt");
    }

    /**
     * Scans the p:sp children of p:cSld/p:spTree in document order and returns the first one whose
     * placeholder matches. Returns null when the document, the tree or a match is missing. Shapes
     * without a placeholder are skipped. The returned element belongs to this part's document and
     * is not retained.
     */
    public Element findShapeFor(Element shapeElem) {
        if (shapeElem == null || xmlDocument == null || xmlDocument.standaloneAttrs == null) {
            return null;
        }
        Element cSld = xmlDocument.standaloneAttrs.getChild("p:cSld", 0);
        if (cSld == null) {
            return null;
        }
        Element spTree = cSld.getChild("p:spTree", 0);
        if (spTree == null) {
            return null;
        }
        NodeList children = spTree.getChildren();
        // The part's kind is passed on to matchesShape together with both placeholders.
        boolean isMaster = this instanceof SlideMaster;
        int childCnt = ArchiveCodec.countItems((ArrayValue) children);
        for (int i = 0; i < childCnt; i++) {
            Element child = (Element) ArchiveCodec.itemAt2(children, i);
            if (!child.equalsName("p:sp")) {
                continue;
            }
            Element ph = AttributeUtil.findPlaceholder(child);
            if (ph == null) {
                continue;
            }
            if (ShapeLookup.matchesShape(ph, shapeElem, isMaster)) {
                return child;
            }
        }
        return null;
    }

    public ColorScheme2 getPresentation() {
        return (ColorScheme2) (owner.owner.presRels == null ? null : owner.owner.presRels.retain());
    }

    /**
     * Always returns true; when no rels document exists, relsPart stays null, so getRelsPart tries
     * again on the next call.
     */
    public boolean loadRels() {
        MutableString partName = getPartName();
        TextBuilder relsPath = ArchiveCodec.makeKeyOrNull(partName, true);
        if (partName != null) {
            partName.unref();
        }
        // the relationships of "dir/name.xml" live in "dir/_rels/name.xml.rels"
        if (relsPath != null) {
            // Example: "/ppt/slides/slide1.xml" has its last slash at index 11, so inserting
            // "/_rels" there gives "/ppt/slides/_rels/slide1.xml", and ".rels" is appended next.
            int lastSlash = ArchiveCodec.lastIndexOfChar((MutableString) relsPath, '/');
            relsPath.insert(new MutableString("/_rels"), lastSlash);
        }
        // With no part name, the lookup key is just ".rels".
        if (relsPath == null) {
            relsPath = new TextBuilder();
        }
        ArchiveCodec.appendIfNotNull(relsPath, new MutableString(".rels"));
        XmlDeclaration relsDoc = owner.owner.getPartByName(relsPath);
        if (relsPath != null) {
            relsPath.unref();
        }

        if (relsDoc != null) {
            relsPart = owner.owner.parseRelationships(relsDoc);
            if (relsDoc != null) {
                relsDoc.unref();
            }
        }
        return true;
    }

    public ColorScheme2 getRelsPart() {
        if (relsPart == null) {
            loadRels();
        }
        return (ColorScheme2) (relsPart == null ? null : relsPart.retain());
    }

    /**
     * Fetches the document by part name only if none is cached; the reference the package returns
     * becomes the field's own.
     */
    public void loadXmlDocument() {
        if (xmlDocument == null) {
            MutableString partName = getPartName();
            xmlDocument = owner.owner.getPartByName(partName);
            if (partName != null) {
                partName.unref();
            }
        }
    }

    public MutableString getRelationshipId() {
        return relationshipId;
    }

    /**
     * Computed once and cached; a null result is computed again on the next call.
     */
    public MutableString getPartName() {
        if (partName == null) {
            partName = computePartName();
        }
        return (MutableString) (partName == null ? null : partName.retain());
    }


    /**
     * Unrefs each cached reference; owner and xmlRoot are left unchanged.
     */
    @Override
    public void release() {
        if (partName != null) {
            partName.unref();
            partName = null;
        }
        if (relationshipId != null) {
            relationshipId.unref();
            relationshipId = null;
        }
        if (shapeId != null) {
            shapeId.unref();
            shapeId = null;
        }
        if (relsPart != null) {
            relsPart.unref();
            relsPart = null;
        }
        if (xmlDocument != null) {
            xmlDocument.unref();
            xmlDocument = null;
        }
        if (themeDocument != null) {
            themeDocument.unref();
            themeDocument = null;
        }
    }

    /**
     * Starts the file name just past the last slash in the retained part name, then releases that
     * name.
     */
    public MutableString getFileName() {
        MutableString partName = getPartName();
        int lastSlash = ArchiveCodec.lastIndexOfChar(partName, '/');
        MutableString fileName = ArchiveCodec.charValueAt(partName, lastSlash + 1);
        if (partName != null) {
            partName.unref();
        }
        return fileName;
    }

    /**
     * Looks up this part's r:id target in the presentation relationships and resolves it against
     * getRootPath; returns null when the package has no presentation relationships.
     */
    public MutableString computePartName() {
        MutableString rid = getRelationshipId();
        ColorScheme2 presentation = getPresentation();
        if (presentation == null) {
            return null;
        }
        MutableString target = presentation.findTargetById(rid);
        MutableString resolved = EntryIndex.resolvePath(getRootPath(), target);
        if (presentation != null) {
            presentation.unref();
        }
        return resolved;
    }

    /**
     * Order of precedence: the part's p:clrMapOvr/a:overrideClrMapping, then its own map at
     * ShapeLookup.clrMapPath(0), then the parent's result, recursing upward. Returns null when no
     * part in the chain has one, and each part visited needs its xmlDocument.
     */
    public Element getColorMap() {
        Element colorMap = null;
        Element overrideMap = xmlDocument.standaloneAttrs.findChild(new MutableString("p:clrMapOvr"), 0);
        if (overrideMap != null) {
            colorMap = overrideMap.findChild(new MutableString("a:overrideClrMapping"), 0);
        }
        if (colorMap == null) {
            colorMap = xmlDocument.standaloneAttrs.findChild(ShapeLookup.clrMapPath(0), 0);
        }
        if (colorMap == null) {
            SlidePart parentPart = getParentPart();
            if (parentPart != null) {
                colorMap = parentPart.getColorMap();
                if (parentPart != null) {
                    parentPart.unref();
                }
            }
        }
        return colorMap;
    }

    /**
     * Finds the theme relationship target, then steps through the package's content-type entries
     * by index until one's part name equals the path, and takes the part at that same index. The
     * code therefore assumes that content types and parts are indexed in step. When nothing is
     * found, the parent's theme is cached instead.
     */
    public XmlDeclaration getThemeDocument() {
        if (themeDocument == null) {
            ColorScheme2 rels = getRelsPart();
            if (rels != null) {
                MutableString themeUri = rels.findTargetByType(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme"));
                if (!ArchiveCodec.isEmptyString(themeUri)) {
                    TextBuilder themePath = ArchiveCodec.makeKeyOrNull(themeUri, true);
                    ArchiveCodec.appendReplacement(themePath, new MutableString("../"), new MutableString("/ppt/"), true);
                    OverrideEntry entry = owner.owner.getContentType(0);
                    int index = 0;
                    // getContentType gives a retained entry, or null past the end; each skipped
                    // entry is released before the next one is fetched, and the matching one after
                    // the loop.
                    while (entry != null) {
                        if (ArchiveCodec.isEqualValue(entry.partName, themePath)) {
                            XmlDeclaration themeDoc = owner.owner.getPart(index);
                            if (themeDoc != null) {
                                themeDocument = themeDoc;
                            }
                            break;
                        }
                        index++;
                        if (entry != null) {
                            entry.unref();
                        }
                        entry = owner.owner.getContentType(index);
                    }
                    if (entry != null) {
                        entry.unref();
                    }
                    if (themePath != null) {
                        themePath.unref();
                    }
                }
                if (rels != null) {
                    rels.unref();
                }
            }
            // fall back to the theme of the parent part
            if (themeDocument == null) {
                SlidePart parentPart = getParentPart();
                if (parentPart != null) {
                    themeDocument = parentPart.getThemeDocument();
                    if (parentPart != null) {
                        parentPart.unref();
                    }
                }
            }
        }
        return (XmlDeclaration) (themeDocument == null ? null : themeDocument.retain());
    }

    /**
     * Uses the same index scan as getThemeDocument but returns the relationships object at the
     * matching index. Nothing is cached, so every call repeats both the search and the parent
     * fallback.
     */
    public ColorScheme2 getThemeObject() {
        ColorScheme2 themeInfo = null;
        ColorScheme2 rels = getRelsPart();
        if (rels != null) {
            MutableString themeUri = rels.findTargetByType(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme"));
            if (!ArchiveCodec.isEmptyString(themeUri)) {
                TextBuilder themePath = ArchiveCodec.makeKeyOrNull(themeUri, true);
                ArchiveCodec.appendReplacement(themePath, new MutableString("../"), new MutableString("/ppt/"), true);
                OverrideEntry entry = owner.owner.getContentType(0);
                int index = 0;
                while (entry != null) {
                    if (!ArchiveCodec.isEqualValue(entry.partName, themePath)) {
                        index++;
                        if (entry != null) {
                            entry.unref();
                        }
                        entry = owner.owner.getContentType(index);
                        continue;
                    }
                    // Content-type entry index and relationships index are taken to describe the
                    // same part.
                    ColorScheme2 themeObj = owner.owner.getRelationships(index);
                    if (themeObj != null) {
                        themeInfo = themeObj;
                    }
                    break;
                }
                if (themePath != null) {
                    themePath.unref();
                }
                if (entry != null) {
                    entry.unref();
                }
            }
            if (rels != null) {
                rels.unref();
            }
        }
        if (themeInfo == null) {
            SlidePart parentPart = getParentPart();
            if (parentPart != null) {
                themeInfo = parentPart.getThemeObject();
                if (parentPart != null) {
                    parentPart.unref();
                }
            }
        }
        return themeInfo;
    }
}
