package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.XmlDeclaration;

/**
 * The shape layout of a slide: scheme colours and theme fonts of a shape on a slide resolve
 * through the slide part's theme and colour map (the slide's own override, else its layout's and
 * master's). AnimationPresetParser and SeriesRenderer make one per slide part and release it once
 * the colour is resolved; the slide part stays the caller's. The shapes read through it (a
 * slide's, layout's or master's shape tree) find their pictures through the part's package and
 * relationships.
 */
class ColorContext extends ShapeLayout {
    public SlidePart slidePart = null;

    public ColorContext(SlidePart slidePart) {
        super();
        this.slidePart = slidePart;
        // The part name, as the base layout's owner: relationship and typeface paths start from it.
        this.owner = slidePart != null ? slidePart.getPartName() : null;
    }

    /** The shape whose slide part resolves the colours (see select); null for the context's own. */
    public Shape2 selected = null;

    /** Resolves the colours through this shape's slide part (its own or its nearest parent's). */
    public void select(Shape2 shape) {
        selected = shape;
    }

    /**
     * The slide part the colours resolve through: the selected shape's own, else its nearest
     * parent's, else the context's. Not retained.
     */
    public SlidePart resolveSlide() {
        for (Shape2 shape = selected; shape != null; shape = shape.parent) {
            if (shape.customShape != null) {
                return shape.customShape;
            }
        }
        return slidePart;
    }

    /** The slide's theme document (its own or a parent part's), or null; the caller owns it. */
    public XmlDeclaration getTheme() {
        return resolveSlide() != null ? resolveSlide().getThemeDocument() : null;
    }

    /** The slide's colour map (override first, then the parts above it), or null. Not retained. */
    public Element getColorMap() {
        return resolveSlide() != null ? resolveSlide().getColorMap() : null;
    }

    /** The theme, which resolveThemeColor reads when it is given no document of its own. */
    @Override
    public XmlDeclaration getNullNode() {
        return getTheme();
    }

    /** The slide part's folder, which the targets of its relationships (a chart frame's part) start from. */
    @Override
    public com.valroro.text.MutableString getNullBody() {
        String part = slidePart != null ? slidePart.getPartName().toString() : null;
        return part != null ? new com.valroro.text.MutableString(part.substring(0, part.lastIndexOf('/'))) : null;
    }

    /** The presentation package the part belongs to. */
    @Override
    public OpcPackage getLayoutRoot() {
        return slidePart != null && slidePart.owner != null ? slidePart.owner.owner : null;
    }

    /** The presentation package, as getLayoutRoot. */
    public OpcPackage getPackage() {
        return getLayoutRoot();
    }

    /**
     * The shape's transform: its own a:xfrm, else (a placeholder) the one of the matching shape on
     * its layout or master (AnimationPresetParser.readSlideShape).
     */
    @Override
    public void applyShapeContext(DiagramShape2 shape, Element elem, InheritedShapeProps props, Bounds bounds) {
        AnimationPresetParser.readSlideShape(slidePart, shape, elem, props, bounds);
        // a picture's bytes and type, from its p:blipFill's embedded part, whose target is relative to the slide's folder
        if (shape instanceof PictureShape2 && slidePart != null) {
            String part = slidePart.getPartName().toString();
            ShapeBuilder.applyBlipFill((PictureShape2) shape, elem, slidePart.getRelsPart(), getLayoutRoot().partPackage,
                    new com.valroro.text.MutableString(part.substring(0, part.lastIndexOf('/'))), this);
        }
    }

    /** The shape element read as a shape node, as the document and sheet layouts do. */
    @Override
    public void applyCellValue(Element elem, InheritedShapeProps props, com.valroro.datetime.CellHolder cell) {
        AttributeUtil.readAutofitHolder(elem, cell);
    }

    /**
     * Reads the shape's p:txBody into its text, as AnchorPlacer.convertTextBox does for a sheet's
     * drawing: one paragraph per a:p appended to the first section, one run per a:r or a:fld
     * holding its a:t text and the format of its own a:rPr (size, colour, typeface), and a:br
     * starting a new paragraph. The level formats come from the slide's list styles
     * (ShapeGroup4.createShape). Notifications stay off while the text is filled.
     */
    @Override
    public void applyParagraph(TextParagraph parag, InheritedShapeProps props, Element txBody, Element fill, Element line) {
        boolean silent = parag.setSilentMode(true);
        SectionPage body = parag.getElementAt(0);
        com.valroro.text.NodeList paragraphs = txBody.getChildren();
        int count = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue) paragraphs);
        for (int p = 0; p < count; p++) {
            Element paragraphElement = (Element) com.valroro.datetime.ArchiveCodec.itemAt(paragraphs, p);
            if (!((com.valroro.datetime.PathPattern) paragraphElement).equalsName("a:p"))
                continue;
            DataCell paragraph = body.insertAt(Integer.MAX_VALUE);
            com.valroro.text.NodeList runs = paragraphElement.getChildren();
            int runCount = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue) runs);
            for (int r = 0; r < runCount; r++) {
                Element runElement = (Element) com.valroro.datetime.ArchiveCodec.itemAt(runs, r);
                if (((com.valroro.datetime.PathPattern) runElement).equalsName("a:r")
                        || ((com.valroro.datetime.PathPattern) runElement).equalsName("a:fld")) {
                    TextRun2 run = paragraph.newLineAt(Integer.MAX_VALUE);
                    TextBodyStyles runStyle = new TextBodyStyles();
                    if (runStyle.applyRunProperties(slidePart, props, runElement, 0))
                        ShapeBuilder.applyRunProperties(runStyle, this, getColorMap(), 1.0, run.getOrCreateCharacterProps());
                    int position = 0;
                    com.valroro.text.NodeList texts = runElement.getChildren();
                    int textCount = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue) texts);
                    for (int t = 0; t < textCount; t++) {
                        Element textElement = (Element) com.valroro.datetime.ArchiveCodec.itemAt(texts, t);
                        if (((com.valroro.datetime.PathPattern) textElement).equalsName("a:t")) {
                            com.valroro.text.MutableString text = textElement.getValue(true);
                            run.insertText(position, text);
                            position += com.valroro.datetime.ArchiveCodec.lengthOf(text);
                            if (text != null)
                                text.release();
                        }
                    }
                } else if (((com.valroro.datetime.PathPattern) runElement).equalsName("a:br")) {
                    paragraph = paragraph.splitAt(paragraph.getStart() + paragraph.getLength(), null);
                }
            }
        }
        parag.setSilentMode(silent);
    }

    /** The part's own relationships, retained for the caller. */
    @Override
    public ColorScheme2 resolveTextBody() {
        return slidePart != null ? slidePart.getRelsPart() : null;
    }

    /** The part name taken as owner is released; the slide part stays the caller's. */
    @Override
    public void release() {
        if (owner != null) {
            owner.release();
            owner = null;
        }
        super.release();
    }
}
