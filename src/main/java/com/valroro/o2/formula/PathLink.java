package com.valroro.o2.formula;

import com.valroro.text.NodeList;

/**
 * The adjustor of one adjust handle of a shape (a HandleSite of its preset). It shares the handle's
 * adjust values (AdjustValue2, by id); FreeformShape copies its own adjust values into them and keeps
 * one link per handle site.
 */
class PathLink extends ShapeAdjustor {
    public int presetId;
    public int handleIndex;
    public NodeList nodes;

    /** The link takes its own reference to the site's values. */
    public PathLink(DiagramShape2 shape, HandleSite site) {
        super(shape);
        this.presetId = site.presetId;
        this.handleIndex = site.handleIndex;
        this.nodes = site.values != null ? (NodeList) site.values.retain() : null;
    }

    public NodeList getNodes() {
        return this.nodes;
    }

    @Override
    public void dispose() {
        super.dispose();
        if (this.nodes != null) {
            this.nodes.release();
            this.nodes = null;
        }
    }
}
