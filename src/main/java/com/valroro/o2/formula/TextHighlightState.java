/*
 * Reads a run element's "position" attribute and its color child lazily, on the first call to any
 * accessor or to matchesStyle. matchesStyle compares two runs by position and, if this run has a
 * color, by color as well. Dispose releases the parsed color, but not the run element.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class TextHighlightState extends BaseValue {
    public Element run = null;
    /**
     * Guards ensureLoaded so the run is parsed only once.
     */
    public boolean initialized = false;
    public double position = 0.0;
    public ColorSpec color = null;

    public TextHighlightState(Element rNode) {
        super();
        this.run = rNode;
        this.initialized = false;
        this.position = 0.0;
        this.color = null;
    }

    public void ensureLoaded() {
        if (!this.initialized) {
            this.initialized = true;
            this.position = AttributeUtil.getDoubleAttributeDefault(this.run, "position");
            NodeList children = this.run.getChildren();
            int numChildren = ArchiveCodec.countItems((ArrayValue) children);
            // If several color children exist, the last one found is kept.
            for (int i = 0; i < numChildren; i = i + 1) {
                Element childNode = (Element) ArchiveCodec.itemAt2(children, i);
                if (((PathPattern) childNode).equalsName("color")) {
                    this.color = new ColorSpec(childNode);
                }
            }
        }
    }

    /**
     * False for a null other. If this run has no color, only positions are compared, so two runs
     * at 0.0 match whatever color the other run has.
     */
    public boolean matchesStyle(TextHighlightState other) {
        this.ensureLoaded();
        boolean same = false;
        if (other != null) {
            // getPosition loads the other run first if it hasn't been read yet.
            boolean samePos = (this.position == other.getPosition());
            same = samePos;
            if (same && (this.color != null)) {
                boolean sameColor = this.color.equalsColor(other.getColor());
                same = sameColor;
            }
        }
        return same;
    }

    public double getPosition() {
        this.ensureLoaded();
        return this.position;
    }

    public ColorSpec getColor() {
        this.ensureLoaded();
        return this.color;
    }

    @Override
    public void dispose() {
        if (this.color != null) {
            this.color.release();
            this.color = null;
        }
    }
}

;
