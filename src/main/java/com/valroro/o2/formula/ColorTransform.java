/*
 * Keeps the "hueDir" and "meth" attribute strings and collects color child elements into one list
 * in document order. An "a:hslClr" child is built through SrgbColor.create, each of the five other
 * recognized color names is wrapped in a SeriesParser, and anything else goes to the base class.
 * onRelease frees both strings, then every list item, then the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class ColorTransform extends StructureWrapper {
    public MutableString hueDir = null;
    public MutableString method = null;
    /**
     * Holds a mix of SrgbColor and SeriesParser items; it is a list from construction, so appends
     * need no null check.
     */
    public NodeList colors = null;

    public ColorTransform(Element element) {
        super(element);
        this.hueDir = null;
        this.method = null;
        this.colors = ArchiveCodec.getDefaultState();
    }

    @Override
    public boolean parseAttribute(TextValue attribute, StyleHolder styleHolder) {
        boolean handled = true;
        if (attribute.equalsName("hueDir")) {
            this.hueDir = attribute.getValue(true);
        } else if (attribute.equalsName("meth")) {
            this.method = attribute.getValue(true);
        } else {
            handled = super.parseAttribute(attribute, styleHolder);
        }
        return handled;
    }

    @Override
    public boolean parseChildElement(Element element, StyleHolder styleHolder) {
        boolean handled = true;
        // Only this branch runs a creation routine; the remaining color branches construct a
        // SeriesParser from the element and append it with no further calls here.
        if (((PathPattern) element).equalsName("a:hslClr")) {
            SrgbColor color = SrgbColor.create(element, styleHolder);
            ArchiveCodec.appendItem(this.colors, color, false);
        } else if (((PathPattern) element).equalsName("a:prstClr")) {
            SeriesParser parser = new SeriesParser(element);
            ArchiveCodec.appendItem(this.colors, parser, false);
        } else if (((PathPattern) element).equalsName("a:schemeClr")) {
            SeriesParser parser = new SeriesParser(element);
            ArchiveCodec.appendItem(this.colors, parser, false);
        } else if (((PathPattern) element).equalsName("a:scrgbClr")) {
            SeriesParser parser = new SeriesParser(element);
            ArchiveCodec.appendItem(this.colors, parser, false);
        } else if (((PathPattern) element).equalsName("a:srgbClr")) {
            SeriesParser parser = new SeriesParser(element);
            ArchiveCodec.appendItem(this.colors, parser, false);
        } else if (((PathPattern) element).equalsName("a:sysClr")) {
            SeriesParser parser = new SeriesParser(element);
            ArchiveCodec.appendItem(this.colors, parser, false);
        } else {
            // Unrecognized children return the base class's result; every recognized color returns
            // true.
            handled = super.parseChildElement(element, styleHolder);
        }
        return handled;
    }

    @Override
    public void onRelease() {
        if (this.hueDir != null) {
            this.hueDir.release();
            this.hueDir = null;
        }
        if (this.method != null) {
            this.method.release();
            this.method = null;
        }
        // Items are released before the list that holds them.
        ArchiveCodec.releaseChildren(this.colors);
        if (this.colors != null) {
            this.colors.release();
            this.colors = null;
        }
    }
}
