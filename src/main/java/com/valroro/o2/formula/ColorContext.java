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
        return slidePart != null ? slidePart.getThemeDocument() : null;
    }

    /** The slide's colour map (override first, then the parts above it), or null. Not retained. */
    public Element getColorMap() {
        return slidePart != null ? slidePart.getColorMap() : null;
    }

    /** The theme, which resolveThemeColor reads when it is given no document of its own. */
    @Override
    public XmlDeclaration getNullNode() {
        return getTheme();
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
