package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The part lists of a presentation.xml: slide masters (layouts), notes masters and slides, in
 * document order. owner and source are set once every list has been read.
 */
class LayoutList extends BaseValue {
    public NodeList layouts = ArchiveCodec.getDefaultState();
    public NodeList notesMasters = ArchiveCodec.getDefaultState();
    public NodeList slides = ArchiveCodec.getDefaultState();
    public PresentationDocument owner = null;
    public XmlDeclaration source = null;

    public int countLayouts() {
        return ArchiveCodec.countItems((ArrayValue) layouts);
    }

    public SlideLayout layoutAt(int index) {
        return (SlideLayout) ArchiveCodec.itemAt2(layouts, index);
    }

    public SlideLayout getLayout(int index) {
        return layoutAt(index);
    }

    public int getSlideCount() {
        return ArchiveCodec.countItems((ArrayValue) slides);
    }

    /** The slide at index, its part's document read (its shapes, timing and transition come from it). */
    public Slide getSlideAt(int index) {
        Slide slide = (Slide) ArchiveCodec.itemAt2(slides, index);
        slide.loadXmlDocument();
        return slide;
    }

    /**
     * The index of the slide whose file is the relationship target's ("slide3.xml", or with a folder
     * before it), or -1 when no slide has that file name.
     */
    public int indexOfSlide(MutableString target) {
        int lastSlash = ArchiveCodec.lastIndexOfChar(target, '/');
        MutableString fileName = ArchiveCodec.charValueAt(target, lastSlash + 1);
        int found = -1;
        int count = getSlideCount();
        for (int i = 0; i < count && found == -1; i++) {
            MutableString name = getSlideAt(i).getFileName();
            if (ArchiveCodec.isEqualValue(name, fileName)) {
                found = i;
            }
            if (name != null) {
                name.unref();
            }
        }
        if (fileName != null) {
            fileName.unref();
        }
        return found;
    }

    /**
     * Takes the slide out of the slide list and releases it, and out of the package as createSlide
     * put it in: its p:sldId, the presentation's relationship to it and its content type. A slide
     * not in the list is left alone.
     */
    public void remove(Slide slide) {
        int count = getSlideCount();
        for (int i = 0; i < count; i++) {
            if (ArchiveCodec.itemAt2(slides, i) == slide) {
                Element idList = source.standaloneAttrs.getChild("p:sldIdLst", 0);
                idList.removeChild(slide.xmlRoot);
                int relCount = ArchiveCodec.countItems((ArrayValue) owner.presRels.relationships);
                for (int r = 0; r < relCount; r++) {
                    LayoutRelation relation = (LayoutRelation) ArchiveCodec.itemAt2(owner.presRels.relationships, r);
                    if (ArchiveCodec.isEqualValue(relation.id, slide.relationshipId)) {
                        owner.presRels.source.standaloneAttrs.removeChild(relation.element);
                        ArchiveCodec.removeAt(owner.presRels.relationships, r, true);
                        break;
                    }
                }
                MutableString partName = slide.getPartName();
                owner.contentTypes.removeRelationship(owner.contentTypes.findRelationship(partName));
                ArchiveCodec.removeAt(slides, i, true);
                return;
            }
        }
    }

    /** Moves the slide to index to in the slide list; a slide not in the list is left alone. */
    public void move(Slide slide, int to) {
        int count = getSlideCount();
        for (int i = 0; i < count; i++) {
            if (getSlideAt(i) == slide) {
                ArchiveCodec.removeAt(slides, i, false);
                ArchiveCodec.insertAt(slides, slide, to);
                return;
            }
        }
    }

    /**
     * A new slide part on the layout part, put at index in the slide list (past the end: last):
     * "/ppt/slides/slide<n>.xml" with the first free n, registered in [Content_Types].xml, related
     * from the presentation and listed in its p:sldIdLst at the same index under the next slide id
     * (256 at least); its relationships point at the layout. With placeholders, the slide gets an
     * empty p:sp for each placeholder of the layout except the date, footer, header and slide
     * number ones, which stay on the layout; the p:sp keeps the layout's p:ph, so its position and
     * text styles come from the layout. Returns the slide, which the list owns; the caller reads
     * it into its shape.
     */
    public Slide createSlide(int index, SlideMaster layoutPart, boolean placeholders) {
        MutableString partName = owner.contentTypes.resolveName(new MutableString("/ppt/slides/slide%d.xml"),
                new MutableString("application/vnd.openxmlformats-officedocument.presentationml.slide+xml"));
        String fileName = partName.toString().substring(partName.toString().lastIndexOf('/') + 1);
        MutableString rid = owner.presRels.addRelationship(
                new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/slide"),
                new MutableString("slides/" + fileName));

        // p:sldIdLst follows the master lists and comes before p:sldSz
        Element presentation = source.standaloneAttrs;
        Element idList = presentation.getChild("p:sldIdLst", 0);
        if (idList == null) {
            int at = presentation.indexOfChild("p:sldSz", 0);
            idList = at == -1 ? presentation.addChild("p:sldIdLst", false) : presentation.addChild("p:sldIdLst", false, at);
        }
        int slideId = 256;
        int idCount = ArchiveCodec.countItems((ArrayValue) idList.getChildren());
        for (int i = 0; i < idCount; i++) {
            MutableString id = idList.getChildAt(i).getAttributeValue("id");
            if (id != null && id.toInt() >= slideId)
                slideId = id.toInt() + 1;
        }
        Element sldId = index < idCount ? idList.addChild("p:sldId", true, index) : idList.addChild("p:sldId", true);
        sldId.setAttribute("id", slideId);
        sldId.setAttribute("r:id", rid);

        Slide slide = new Slide(this);
        slide.loadFromXml(sldId);
        slide.partName = partName;
        slide.xmlDocument = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(slide.xmlDocument.encodingAttrs);
        Element sld = slide.xmlDocument.standaloneAttrs;
        ((PathPattern) sld).setPrefix(new MutableString("p:sld"));
        sld.addAttribute("xmlns:a", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/main"));
        sld.addAttribute("xmlns:r", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships"));
        sld.addAttribute("xmlns:p", new MutableString("http://schemas.openxmlformats.org/presentationml/2006/main"));
        Element tree = sld.addChild("p:cSld", false).addChild("p:spTree", false);
        Element nvGrpSpPr = tree.addChild("p:nvGrpSpPr", false);
        Element treeId = nvGrpSpPr.addChild("p:cNvPr", true);
        treeId.setAttribute("id", 1);
        treeId.setAttribute("name", new MutableString(""));
        nvGrpSpPr.addChild("p:cNvGrpSpPr", true);
        nvGrpSpPr.addChild("p:nvPr", true);
        tree.addChild("p:grpSpPr", true);
        Element layoutTree = SlidePartShapes.shapeTree(layoutPart);
        int shapeCount = (placeholders && layoutTree != null) ? ArchiveCodec.countItems((ArrayValue) layoutTree.getChildren()) : 0;
        for (int i = 0, shapeId = 2; i < shapeCount; i++) {
            Element sp = layoutTree.getChildAt(i);
            Element ph = sp.equalsName("p:sp") ? AttributeUtil.findPlaceholder(sp) : null;
            MutableString type = ph != null ? ph.getAttributeValue("type") : null;
            if (ph == null || ArchiveCodec.equalsText(type, "dt") || ArchiveCodec.equalsText(type, "ftr")
                    || ArchiveCodec.equalsText(type, "hdr") || ArchiveCodec.equalsText(type, "sldNum"))
                continue;
            Element shape = tree.addChild("p:sp", false);
            Element nvSpPr = shape.addChild("p:nvSpPr", false);
            Element cNvPr = nvSpPr.addChild("p:cNvPr", true);
            cNvPr.setAttribute("id", shapeId++);
            MutableString name = sp.getChild("p:nvSpPr", 0) != null && sp.getChild("p:nvSpPr", 0).getChild("p:cNvPr", 0) != null
                    ? sp.getChild("p:nvSpPr", 0).getChild("p:cNvPr", 0).getAttributeValue("name") : null;
            cNvPr.setAttribute("name", name != null ? name : new MutableString("Placeholder " + (shapeId - 1)));
            nvSpPr.addChild("p:cNvSpPr", false).addChild("a:spLocks", "noGrp", new MutableString("1"));
            Element slidePh = nvSpPr.addChild("p:nvPr", false).addChild("p:ph", true);
            if (type != null)
                slidePh.setAttribute("type", type);
            MutableString phIndex = ph.getAttributeValue("idx");
            if (phIndex != null)
                slidePh.setAttribute("idx", phIndex);
            shape.addChild("p:spPr", true);
            Element txBody = shape.addChild("p:txBody", false);
            txBody.addChild("a:bodyPr", true);
            txBody.addChild("a:lstStyle", true);
            txBody.addChild("a:p", true);
        }
        sld.addChild("p:clrMapOvr", false).addChild("a:masterClrMapping", true);

        slide.relsPart = new ColorScheme2();
        slide.relsPart.source = new XmlDeclaration();
        AttributeUtil.writeXmlDeclaration(slide.relsPart.source.encodingAttrs);
        ((PathPattern) slide.relsPart.source.standaloneAttrs).setPrefix(new MutableString("Relationships"));
        slide.relsPart.source.standaloneAttrs.addAttribute("xmlns",
                new MutableString("http://schemas.openxmlformats.org/package/2006/relationships"));
        MutableString layoutName = layoutPart.getPartName();
        slide.relsPart.addRelationship(
                new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout"),
                new MutableString(".." + layoutName.toString().substring("/ppt".length()))).release();
        layoutName.unref();
        rid.release();

        ArchiveCodec.insertAt(slides, slide, Math.min(index, getSlideCount()));
        return slide;
    }

    /**
     * The master's layout part of the type, by its p:sldLayout type ("title", "obj", "twoObj",
     * "blank"); when the master has none, the built-in one, added to the master
     * (PresentationDefaults.addLayout).
     */
    public SlideMaster findTemplate(SlideLayout master, PlaceholderTypes.SlideLayoutType type) {
        String name = type == PlaceholderTypes.SlideLayoutType.SL_LayoutTitle ? "title"
                : type == PlaceholderTypes.SlideLayoutType.SL_LayoutTitleAndObject ? "obj"
                : type == PlaceholderTypes.SlideLayoutType.SL_LayoutTwoObjects ? "twoObj"
                : type == PlaceholderTypes.SlideLayoutType.SL_LayoutBlank ? "blank" : null;
        int count = master.getSlideCount();
        for (int i = 0; name != null && i < count; i++) {
            SlideMaster part = master.getSlide(i);
            part.loadXmlDocument();
            if (part.xmlDocument != null
                    && ArchiveCodec.equalsText(part.xmlDocument.standaloneAttrs.getAttributeValue("type"), name))
                return part;
        }
        return PresentationDefaults.addLayout(master, type);
    }

    @Override
    public void release() {
        // Each list's items are released before the list itself.
        ArchiveCodec.releaseChildren(layouts);
        ArchiveCodec.releaseChildren(notesMasters);
        ArchiveCodec.releaseChildren(slides);
        if (layouts != null) layouts.release();
        if (notesMasters != null) notesMasters.release();
        if (slides != null) slides.release();
        layouts = null;
        notesMasters = null;
        slides = null;
        owner = null;
        source = null;
    }
}
