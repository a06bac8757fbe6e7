/*
 * Reads a zipped package of XML parts and writes it back out as a new archive. readPackage,
 * reached through loadFromStream and loadPackage, reads the archive into partPackage, parses
 * [Content_Types].xml into contentTypes and the root relationships into rootRels, and moves nextId
 * past any existing img entries. Parts are then fetched by name through loadPart: the property and
 * workbook getters load their parts on first use and cache them, and ensurePartsLoaded fills parts
 * with one holder per override entry. save and toBytes run buildPackage, which writes content
 * types, root relationships, properties, workbook and parts in that order into an entry list, then
 * pass the list to ZipArchives.writeTree.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.EntityCodec;
import com.valroro.datetime.EntryIndex;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.SurfaceCache;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.datetime.ZipArchives;
import com.valroro.datetime.ZipEntry2;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteBuilder;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.StringEncoding;

class OpcPackage extends BaseValue {
    /**
     * The next id that nextId() hands out. It starts at 1, and scanImageParts and reserveIndex
     * only ever raise it.
     */
    public int nextId = 0;
    /**
     * Passed to EntityCodec.parseDeclaration for every part that loadPart parses.
     */
    public boolean strict = false;
    /** Set by a format's own package class. */
    public boolean specialized = false;
    public SurfaceCache cache = null;
    /**
     * The archive read by readPackage. loadPart searches its entries, so no part can load until it
     * is set, and verifyParts copies from it.
     */
    public EntryIndex partPackage = null;
    /**
     * The parsed [Content_Types].xml. The property getters and the write methods dereference it,
     * so loadContentTypes must run first.
     */
    public Part contentTypes = null;
    public ColorScheme2 rootRels = null;
    public XmlDeclaration appPropsPart = null;
    public XmlDeclaration corePropsPart = null;
    /**
     * getWorkbookPart and writeWorkbook do nothing while this is null. Its document is filled from
     * the part named by the styles override.
     */
    public StyleBuilder workbookInfo = null;
    /**
     * One FieldHolder per content-type override, filled lazily by ensurePartsLoaded and read by
     * index through getPart, getContentType and getRelationships.
     */
    public NodeList parts = null;

    public OpcPackage()
    {
        super();
        nextId = 1;
        strict = false;
        cache = null;
        partPackage = null;
        contentTypes = null;
        rootRels = null;
        appPropsPart = null;
        corePropsPart = null;
        workbookInfo = null;
        parts = ArchiveCodec.getDefaultState();
    }

    // Moves nextId past the number of every existing "img<n>" entry.
    public void scanImageParts() {
        int entryCount = ArchiveCodec.countItems((ArrayValue) partPackage.entries);
        for (int i = 0; i < entryCount; i++) {
            MutableString entryName = (((ZipEntry2) ArchiveCodec.itemAt2(partPackage.entries, i))).getName();
            // Only names that contain a slash are checked. The tail after the last slash must
            // start with img, and the text after those three letters is read as the number:
            // xl/media/img12 gives 12, which sets nextId to 13 if it was 12 or less.
            int slashIndex = ArchiveCodec.lastIndexOfChar(entryName, '/');
            if (slashIndex != -1) {
                MutableString fileName = ArchiveCodec.charValueAt(entryName, slashIndex + 1);
                if (ArchiveCodec.indexOfString2(fileName, new MutableString("img")) == 0) {
                    MutableString numberText = ArchiveCodec.charValueAt(fileName, 3);
                    int number = numberText.toInt();
                    if (number >= nextId) {
                        nextId = number + 1;
                    }
                    if (numberText != null)
                    {
                        numberText.dispose();
                    }
                }
                if (fileName != null)
                {
                    fileName.dispose();
                }
            }
        }
    }

    public boolean loadContentTypes() {
        // Parses only while contentTypes is still null. The parsed result keeps its own copy of
        // the declaration, so the loaded one is disposed here. A missing part still returns true
        // and leaves contentTypes null, so a later call tries again.
        if (contentTypes == null) {
            XmlDeclaration contentTypesXml = getPartByName(new MutableString("[Content_Types].xml"));
            contentTypes = parseContentTypes(contentTypesXml);
            if (contentTypesXml != null)
            {
                contentTypesXml.dispose();
            }
        }
        return true;
    }

    public boolean loadRootRelationships() {
        // Reparses on every call and replaces rootRels. It returns true even when the part is
        // missing, in which case rootRels becomes an empty set with no source.
        XmlDeclaration relsXml = getPartByName(new MutableString("/_rels/.rels"));
        rootRels = parseRelationships(relsXml);
        if (relsXml != null)
        {
            relsXml.dispose();
        }
        return true;
    }

    public XmlDeclaration getExtendedProperties() {
        // Returns null when there is no extended-properties override or its part name is empty.
        // Otherwise the part is loaded once and cached in appPropsPart.
        if (appPropsPart == null && contentTypes.extendedPropsOverride != null && !ArchiveCodec.isEmptyString(contentTypes.extendedPropsOverride.partName)) {
            appPropsPart = getPartByName(contentTypes.extendedPropsOverride.partName);
        }
        return appPropsPart;
    }

    public XmlDeclaration getCoreProperties() {
        // Requires contentTypes to hold a core-properties override. A part that is not found
        // leaves the cache null, so the next call searches again.
        if (corePropsPart == null) {
            corePropsPart = getPartByName(contentTypes.corePropsOverride.partName);
        }
        return corePropsPart;
    }

    public XmlDeclaration getWorkbookPart() {
        XmlDeclaration xmlDeclaration = null;
        // Returns null when workbookInfo is absent. Otherwise the styles override part is loaded
        // into workbookInfo.document on first use and reused after that.
        if (workbookInfo != null) {
            if (workbookInfo.document == null) {
                workbookInfo.document = getPartByName(contentTypes.stylesOverride.partName);
            }
            xmlDeclaration = workbookInfo.document;
        }
        return xmlDeclaration;
    }

    public double getAppVersion() {
        double d = 0.0d;
        XmlDeclaration extendedProperties = getExtendedProperties();
        if (extendedProperties != null) {
            // Reads the AppVersion element's text as a number, so text 16.0300 gives 16.03. A
            // missing part, a missing element or empty text gives 0.0.
            Element child = extendedProperties.getStandaloneAttrs().getChild("AppVersion", 0);
            if (child != null) {
                MutableString value = child.getValue(false);
                if (!ArchiveCodec.isEmptyString(value)) {
                    d = value.toDouble();
                }
                if (value != null)
                {
                    value.dispose();
                }
            }
        }
        return d;
    }

    public BytesValue toBytes() {
        ByteBuilder byteBuilder = null;
        // Returns null when save fails. On success the buffer is detached before the writer is
        // disposed below, so the bytes are taken out of the writer first.
        BufferWriter bufferWriter = new BufferWriter(10240);
        if (save(bufferWriter)) {
            byteBuilder = bufferWriter.detachBuffer();
        }
        if (bufferWriter != null)
        {
            bufferWriter.dispose();
        }
        return byteBuilder;
    }

    public boolean ensurePartsLoaded() {
        boolean result;
        // A non-empty list means the parts are already loaded, so this returns true at once. An
        // empty list is rebuilt from the overrides on every call.
        if (ArchiveCodec.countItems2((ArrayValue) parts) > 0)
        {
            result = true;
        }
        else if (loadContentTypes()) {
            int i;
            int overrideCount = ArchiveCodec.countItems2((ArrayValue) contentTypes.overrides);
            int nextIndex = 0;
            while (true) {
                i = nextIndex;
                if (overrideCount <= i) {
                    break;
                }
                // As assignContentType fills it here, the overrides list receives the theme and
                // theme-override entries, so those are the parts collected.
                OverrideEntry overrideEntry = (OverrideEntry) ArchiveCodec.itemAt2(contentTypes.overrides, i);
                MutableString partName = overrideEntry.partName;
                // Each part is paired with its override entry. When a relationships part exists at
                // the path that AttributeUtil.getRelsPath derives, the parsed relationships are
                // paired with it too. The local references are disposed once handed to the holder.
                XmlDeclaration partXml = getPartByName(partName);
                FieldHolder holder = new FieldHolder(partXml, overrideEntry);
                MutableString relsPath = AttributeUtil.getRelsPath(partName);
                XmlDeclaration relsXml = getPartByName(relsPath);
                if (relsXml != null) {
                    ColorScheme2 relationships = parseRelationships(relsXml);
                    holder.setChild(relationships);
                    if (relsXml != null) {
                        relsXml.dispose();
                    }
                    if (relationships != null) {
                        relationships.dispose();
                    }
                }
                if (relsPath != null) {
                    relsPath.dispose();
                }
                if (partXml != null) {
                    partXml.dispose();
                }
                ArchiveCodec.appendItem(parts, holder, false);
                nextIndex = i + 1;
            }
            // After the loop, i equals overrideCount, so the result is true exactly when there was
            // at least one override.
            if (i > 0) {
                result = true;
            } else {
                result = false;
            }
        }
        else {
            result = false;
        }
        return result;
    }

    public MutableString getPackageName() {
        return contentTypes.getName();
    }

    public int nextId() {
        // Returns the current id and then advances it, so on a fresh package consecutive calls
        // give 1, 2, 3.
        int i = nextId;
        nextId = i + 1;
        return i;
    }

    public MutableString nextShapeName() {
        // Consumes one id from nextId() for the %d in the pattern.
        int id = nextId();
        return ArchiveCodec.sliceValue(new MutableString("_x0000_s_%d"), id);
    }

    public void notifyIndex(int i) {
    }

    public boolean loadFromStream(BytesValue bytesValue) {
        // Wraps the bytes, limited to the element count, in a reader and parses them as a whole
        // package.
        int length = ArchiveCodec.countElements(bytesValue);
        byte[] bytes = bytesValue.getData();
        ByteArrayReader byteArrayReader = new ByteArrayReader(bytes, length);
        boolean loaded = loadPackage(byteArrayReader);
        if (byteArrayReader != null) {
            byteArrayReader.dispose();
        }
        return loaded;
    }

    public boolean writePart(MutableString path, XmlDeclaration xmlDeclaration, NodeList nodeList) {
        boolean result = true;
        // A null declaration writes nothing and counts as success. Each part is serialized into a
        // fresh writer and always stored compressed, and a serialization failure returns false
        // without adding an entry.
        if (xmlDeclaration != null) {
            BufferWriter bufferWriter = new BufferWriter(10240);
            if (xmlDeclaration.writeDeclaration(bufferWriter, Constants.TriState._invalid_bool)) {
                ByteBuf byteBuf = new ByteBuf(0);
                byte[] bytes = bufferWriter.takeBytes(byteBuf);
                result = writePartBytes(path, bytes, byteBuf.getLength(), nodeList, true);
            } else {
                result = false;
            }
            if (bufferWriter != null) {
                bufferWriter.dispose();
            }
        }
        return result;
    }

    public boolean writePartBytes(MutableString path, byte[] data, int length, NodeList nodeList, boolean compress) {
        boolean added = false;
        // Returns false and adds nothing when no entry can be created.
        ZipEntry2 entry = ZipArchives.createEntry(path, data, length, compress);
        if (entry != null) {
            ArchiveCodec.appendItem(nodeList, entry, false);
            added = true;
        }
        return added;
    }

    /**
     * Copies an original archive entry into the output. Its data is decoded and re-added under the
     * same name, compressed only when the original had a non-zero compression method. Returns false
     * if decoding fails.
     */
    public boolean writePartRecord(ZipEntry2 entry, NodeList nodeList) {
        boolean result = false;
        byte[] bytes = ZipArchives.decodeData(entry.header, entry.data);
        if (bytes != null) {
            // The original header's size is taken as the decoded length.
            int length = entry.header.size;
            if (entry.header.method != 0) {
                result = true;
            }
            result = writePartBytes(entry.name, bytes, length, nodeList, result);
        }
        return result;
    }

    public boolean readPackage(RecordReader recordReader) {
        boolean result = false;
        // scanImageParts runs whenever the archive was read, even if loading the content types or
        // relationships failed. The result is false only when the archive cannot be read or a
        // loader reports failure.
        this.partPackage = ZipArchives.readArchive(recordReader);
        if (this.partPackage != null) {
            result = loadContentTypes();
            if (!result || !loadRootRelationships()) {
                result = false;
            }
            scanImageParts();
        }
        return result;
    }

    public boolean save(BiffWriter biffWriter) {
        boolean result = true;
        // The entries are written and then released whether or not writing succeeded. When
        // buildPackage fails it returns null and nothing is written.
        NodeList entries = buildPackage();
        if (entries != null) {
            if (!ZipArchives.writeTree(biffWriter, entries)) {
                result = false;
            }
            ArchiveCodec.releaseChildren(entries);
            if (entries != null) {
                entries.dispose();
            }
        }
        return result;
    }

    public boolean assignContentType(OverrideEntry overrideEntry, Part part) {
        boolean assigned;
        // Sorts an override by its content type. Styles, extended-properties and core-properties
        // entries are copied into single slots, so a later entry of the same type replaces an
        // earlier one. Theme and theme-override entries are appended to the overrides list, and
        // any other type returns false and is not kept.
        if (ArchiveCodec.equalsString(overrideEntry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml")) {
            BaseValue baseValue;
            if (overrideEntry != null) {
                baseValue = overrideEntry.copy();
            } else {
                baseValue = null;
            }
            part.stylesOverride = (OverrideEntry) baseValue;
            assigned = true;
        } else if (ArchiveCodec.equalsString(overrideEntry.contentType, "application/vnd.openxmlformats-officedocument.extended-properties+xml")) {
            BaseValue baseValue;
            if (overrideEntry != null) {
                baseValue = overrideEntry.copy();
            } else {
                baseValue = null;
            }
            part.extendedPropsOverride = (OverrideEntry) baseValue;
            assigned = true;
        } else if (ArchiveCodec.equalsString(overrideEntry.contentType, "application/vnd.openxmlformats-package.core-properties+xml")) {
            BaseValue baseValue;
            if (overrideEntry != null) {
                baseValue = overrideEntry.copy();
            } else {
                baseValue = null;
            }
            part.corePropsOverride = (OverrideEntry) baseValue;
            assigned = true;
        } else if (ArchiveCodec.equalsString(overrideEntry.contentType, "application/vnd.openxmlformats-officedocument.theme+xml") || ArchiveCodec.equalsString(overrideEntry.contentType, "application/vnd.openxmlformats-officedocument.themeOverride+xml")) {
            ArchiveCodec.appendItem(part.overrides, overrideEntry, true);
            assigned = true;
        } else {
            assigned = false;
        }
        return assigned;
    }

    public XmlDeclaration loadPart(MutableString basePath, MutableString partName) {
        MutableString xmlText;
        XmlDeclaration xmlDeclaration = null;
        if (partName != null) {
            // Finds the entry relative to basePath. A null name, or an entry not in the archive,
            // gives null.
            ZipEntry2 entry = this.partPackage.findRelative(basePath, partName);
            if (entry != null) {
                byte[] bytes = ZipArchives.decodeData(entry.header, entry.data);
                int length = entry.header.size;
                BoolHolder boolHolder = new BoolHolder(false);
                // A byte order mark selects the UTF-16 variant; otherwise the bytes are UTF-8.
                if (ArchiveCodec.detectBom(bytes, length, boolHolder)) {
                    xmlText = ArchiveCodec.decodeBytes(bytes, 0, length, boolHolder.get() ? StringEncoding.NSUTF16LittleEndianStringEncoding : StringEncoding.NSUnicodeStringEncoding);
                } else {
                    xmlText = ArchiveCodec.decodeUtf8(bytes, length);
                }
                xmlDeclaration = EntityCodec.parseDeclaration(xmlText, false, strict);
                if (xmlText != null) {
                    xmlText.dispose();
                }
            }
        }
        return xmlDeclaration;
    }

    public boolean loadPackage(RecordReader recordReader) {
        return readPackage(recordReader);
    }

    public XmlDeclaration getPart(int i) {
        XmlDeclaration xmlDeclaration = null;
        // Returns a copy of the part at index i, or null when the parts cannot load or i is past
        // the end. Callers dispose the copy, as writeParts does.
        if (ensurePartsLoaded() && ArchiveCodec.countItems2((ArrayValue) parts) > i) {
            XmlDeclaration owner = ((FieldHolder) ArchiveCodec.itemAt2(parts, i)).getOwner();
            xmlDeclaration = (XmlDeclaration) (owner == null ? null : owner.copy());
        }
        return xmlDeclaration;
    }

    public OverrideEntry getContentType(int i) {
        OverrideEntry overrideEntry = null;
        // Follows the same bounds rule as getPart and returns a copy of that part's override
        // entry.
        if (ensurePartsLoaded() && ArchiveCodec.countItems2((ArrayValue) parts) > i) {
            OverrideEntry info = ((FieldHolder) ArchiveCodec.itemAt2(parts, i)).getInfo();
            overrideEntry = (OverrideEntry) (info == null ? null : info.copy());
        }
        return overrideEntry;
    }

    public ColorScheme2 getRelationships(int i) {
        ColorScheme2 colorScheme2 = null;
        // Also returns null when the part had no relationships part.
        if (!ensurePartsLoaded() || ArchiveCodec.countItems2((ArrayValue) parts) <= i) {
            return null;
        }
        ColorScheme2 child = ((FieldHolder) ArchiveCodec.itemAt2(parts, i)).getChild();
        if (child != null) {
            colorScheme2 = (ColorScheme2) (child == null ? null : child.copy());
        }
        return colorScheme2;
    }

    public Part createContentTypes() {
        // parseContentTypes fills whatever object this returns; this version returns null.
        return null;
    }

    public void reserveIndex(int i) {
        // Only moves forward, to two past i. With nextId 5, reserving 7 sets it to 9, while
        // reserving 3 leaves it at 5.
        if (i >= this.nextId) {
            this.nextId = i + 2;
        }
    }

    public XmlDeclaration getPartByName(MutableString mutableString) {
        return loadPart((MutableString) null, mutableString);
    }

    public Part parseContentTypes(XmlDeclaration xmlDeclaration) {
        Part part = null;
        // Returns null for a missing document or root. Otherwise it walks the root's children,
        // handles Override and Default elements and ignores every other element.
        if (xmlDeclaration != null && xmlDeclaration.standaloneAttrs != null) {
            part = createContentTypes();
            NodeList children = xmlDeclaration.standaloneAttrs.getChildren();
            CellHolder cellHolder = new CellHolder();
            int childCount = ArchiveCodec.countItems((ArrayValue) children);
            for (int i = 0; i < childCount; i++) {
                Element element = (Element) ArchiveCodec.itemAt2(children, i);
                if (((PathPattern) element).equalsName("Override")) {
                    OverrideEntry overrideEntry = new OverrideEntry();
                    // An Override needs both PartName and ContentType before it is assigned.
                    // element is set only after assignContentType, so the copies made for the
                    // property slots are taken before it is set, while a theme entry appended as
                    // this same object gets it. The local reference is disposed afterwards.
                    if (element.readAttribute("PartName", cellHolder)) {
                        overrideEntry.partName = cellHolder.detachAsText();
                        if (element.readAttribute("ContentType", cellHolder)) {
                            overrideEntry.contentType = cellHolder.detachAsText();
                            assignContentType(overrideEntry, part);
                            overrideEntry.element = element;
                        }
                    }
                    if (overrideEntry != null) {
                        overrideEntry.dispose();
                    }
                } else if (((PathPattern) element).equalsName("Default") && element.readAttribute("Extension", cellHolder)) {
                    MutableString extension = cellHolder.detachAsText();
                    if (element.readAttribute("ContentType", cellHolder)) {
                        MutableString contentType = cellHolder.detachAsText();
                        // Only the rels and xml defaults are kept. Any other content type is
                        // disposed, and the extension text is released in every case.
                        if (ArchiveCodec.equalsString(extension, "rels")) {
                            part.relsContentType = contentType;
                        } else if (ArchiveCodec.equalsString(extension, "xml")) {
                            part.xmlContentType = contentType;
                        } else if (contentType != null) {
                            contentType.dispose();
                        }
                    }
                    if (extension != null) {
                        extension.dispose();
                    }
                }
            }
            if (xmlDeclaration != null) {
                // The part keeps its own copy because the caller disposes the declaration it
                // passed in.
                xmlDeclaration = (XmlDeclaration) xmlDeclaration.copy();
            }
            part.source = xmlDeclaration;
            if (cellHolder != null) {
                cellHolder.dispose();
            }
        }
        return part;
    }

    public ColorScheme2 parseRelationships(XmlDeclaration xmlDeclaration) {
        // Always returns a relationships object, which is empty and has no source for a null
        // declaration. One reused holder reads each Relationship element's Id, Type and Target in
        // turn.
        ColorScheme2 relationships = createRelationships();
        if (xmlDeclaration != null) {
            NodeList children = xmlDeclaration.standaloneAttrs.getChildren();
            if (children != null) {
                CellHolder cellHolder = new CellHolder();
                int childCount = ArchiveCodec.countItems((ArrayValue) children);
                for (int i = 0; i < childCount; i++) {
                    Element element = (Element) ArchiveCodec.itemAt2(children, i);
                    if (((PathPattern) element).equalsName("Relationship")) {
                        LayoutRelation layoutRelation = new LayoutRelation();
                        element.readAttribute("Id", cellHolder);
                        layoutRelation.id = cellHolder.detachAsText();
                        element.readAttribute("Type", cellHolder);
                        layoutRelation.type = cellHolder.detachAsText();
                        element.readAttribute("Target", cellHolder);
                        layoutRelation.target = cellHolder.detachAsText();
                        layoutRelation.element = element;
                        ArchiveCodec.appendItem(relationships.relationships, layoutRelation, false);
                    }
                }
                if (cellHolder != null) {
                    cellHolder.dispose();
                }
            }
            // A copy is kept as source so that writeParts and writeRootRelationships can write the
            // XML back after the caller disposes its declaration.
            relationships.source = (XmlDeclaration) (xmlDeclaration == null ? null : xmlDeclaration.copy());
        }
        return relationships;
    }

    public boolean writeContentTypes(NodeList nodeList) {
        // Writes the stored source back under its archive name. A null source writes nothing and
        // returns true.
        return writePart(new MutableString("[Content_Types].xml"), this.contentTypes.source, nodeList);
    }

    public ColorScheme2 createRelationships() {
        return new ColorScheme2();
    }

    public boolean writeRootRelationships(NodeList nodeList) {
        // The name written here has no leading slash, unlike the /_rels/.rels name used to load
        // the part.
        return writePart(new MutableString("_rels/.rels"), this.rootRels.source, nodeList);
    }

    public boolean writeExtendedProperties(NodeList nodeList) {
        boolean missing;
        boolean result = true;
        // A missing override or an unloaded part is not an error: the method returns true and
        // writes nothing. The stored name loses its leading slash, so /docProps/app.xml is written
        // as docProps/app.xml.
        if (this.contentTypes.extendedPropsOverride != null) {
            missing = false;
        } else {
            missing = true;
        }
        if (missing) {
            return true;
        }
        XmlDeclaration extendedProperties = getExtendedProperties();
        if (extendedProperties == null) {
            return true;
        }
        MutableString normalizePath = ZipArchives.stripLeadingSlash(this.contentTypes.extendedPropsOverride.partName);
        boolean written = writePart(normalizePath, extendedProperties, nodeList);
        if (normalizePath != null) {
            normalizePath.dispose();
        }
        if (!written) {
            result = false;
        }
        return result;
    }

    public boolean writeCoreProperties(NodeList nodeList) {
        boolean missing;
        boolean result = true;
        // Follows the same rules as the extended properties, but for the core-properties override.
        if (this.contentTypes.corePropsOverride != null) {
            missing = false;
        } else {
            missing = true;
        }
        if (missing) {
            return true;
        }
        XmlDeclaration coreProperties = getCoreProperties();
        if (coreProperties == null) {
            return true;
        }
        MutableString normalizePath = ZipArchives.stripLeadingSlash(this.contentTypes.corePropsOverride.partName);
        boolean written = writePart(normalizePath, coreProperties, nodeList);
        if (normalizePath != null) {
            normalizePath.dispose();
        }
        if (!written) {
            result = false;
        }
        return result;
    }

    public boolean writeWorkbook(NodeList nodeList) {
        boolean result = true;
        if (this.workbookInfo != null) {
            // Written under the package name taken from contentTypes. Only getWorkbookPart fills
            // workbookInfo.document, so if it was never called, the null document writes nothing
            // and still returns true.
            MutableString normalizePath = ZipArchives.stripLeadingSlash(getPackageName());
            result = writePart(normalizePath, this.workbookInfo.document, nodeList);
            if (normalizePath != null) {
                normalizePath.dispose();
            }
        }
        return result;
    }

    /**
     * Releases everything this package owns, including the cached property parts the getters
     * return, and nulls each field, once the last reference goes. The items in parts are released
     * before the list itself.
     */
    @Override
    public void onRelease() {
        releaseParts();
        if (this.cache != null) {
            this.cache.dispose();
            this.cache = null;
        }
        if (this.partPackage != null) {
            this.partPackage.dispose();
            this.partPackage = null;
        }
        if (this.contentTypes != null) {
            this.contentTypes.dispose();
            this.contentTypes = null;
        }
        if (this.rootRels != null) {
            this.rootRels.dispose();
            this.rootRels = null;
        }
        if (this.workbookInfo != null) {
            this.workbookInfo.dispose();
            this.workbookInfo = null;
        }
        if (this.appPropsPart != null) {
            this.appPropsPart.dispose();
            this.appPropsPart = null;
        }
        if (this.corePropsPart != null) {
            this.corePropsPart.dispose();
            this.corePropsPart = null;
        }
        ArchiveCodec.releaseChildren(this.parts);
        if (this.parts != null) {
            this.parts.dispose();
            this.parts = null;
        }
    }

    public boolean writeParts(NodeList nodeList) {
        // partCount is read without loading, so if the list was never filled nothing is written.
        // Every part is attempted, because &= records a failure without stopping the loop.
        int partCount = ArchiveCodec.countItems2((ArrayValue) this.parts);
        boolean result = true;
        int i = 0;
        while (partCount > i) {
            XmlDeclaration part = getPart(i);
            OverrideEntry contentType = getContentType(i);
            MutableString normalizePath = ZipArchives.stripLeadingSlash(contentType.partName);
            // A part's relationships are written only when the part itself was written, placed at
            // the rels path derived from its normalized name. Every copy fetched in this iteration
            // is disposed before the next one.
            boolean written = writePart(normalizePath, part, nodeList);
            result &= written;
            if (written) {
                ColorScheme2 relationships = getRelationships(i);
                if (relationships != null) {
                    MutableString relsPath = AttributeUtil.getRelsPath(normalizePath);
                    result &= writePart(relsPath, relationships.source, nodeList);
                    if (relsPath != null) {
                        relsPath.dispose();
                    }
                    if (relationships != null) {
                        relationships.dispose();
                    }
                }
            }
            if (normalizePath != null) {
                normalizePath.dispose();
            }
            if (part != null) {
                part.dispose();
            }
            if (contentType != null) {
                contentType.dispose();
            }
            i++;
        }
        return result;
    }

    /** Releases what a format's own package class holds; release() calls it first. */
    public void releaseParts() {
    }

    // Copies every original entry that is not yet present in the output list.
    public boolean verifyParts(NodeList nodeList) {
        int entryCount = ArchiveCodec.countItems((ArrayValue) this.partPackage.entries);
        boolean result = true;
        int i = 0;
        while (true) {
            if (i >= entryCount) {
                break;
            }
            ZipEntry2 entry = (ZipEntry2) ArchiveCodec.itemAt2(this.partPackage.entries, i);
            // Entries are matched by name against the output, so those buildPackage already wrote
            // are not copied twice. The first failed copy stops the scan and returns false.
            if (EntryIndex.findIn(entry.getName(), nodeList) == null && !writePartRecord(entry, nodeList)) {
                result = false;
                break;
            }
            i++;
        }
        return result;
    }

    public NodeList buildPackage() {
        NodeList entries = ArchiveCodec.getDefaultState();
        // The writers run in this order, and && stops at the first failure, so content types come
        // first whenever they are written. On any failure the partial list and its entries are
        // released and null is returned.
        boolean failed = (writeContentTypes(entries) && writeRootRelationships(entries) && writeExtendedProperties(entries) && writeCoreProperties(entries) && writeWorkbook(entries) && writeParts(entries)) ? false : true;
        if (failed) {
            ArchiveCodec.releaseChildren(entries);
            if (entries != null) {
                entries.dispose();
                return null;
            }
        }
        return entries;
    }
}
