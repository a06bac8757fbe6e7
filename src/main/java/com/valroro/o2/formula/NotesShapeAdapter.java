package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;

class NotesShapeAdapter extends DocumentTextRenderer {
    // The shape being built, and the factory that creates shapes when no connector is set.
    public DiagramShape2 shape = null;
    public ConnectorShape factory = null;
    // Set by the last line shape; while set, new shapes are created through it instead of the
    // factory.
    public ConnectorShape connector = null;

    public NotesShapeAdapter(SlideTextWriter writer) {
        super(writer);
    }

    public DiagramShape2 getShape() {
        return shape;
    }

    public ConnectorShape getConnector() {
        return connector;
    }

    public void setConnector(ConnectorShape value) {
        connector = value;
    }

    @Override
    public void release() {
    }

    @Override
    public PlaceholderNode2 createNode() {
        PlaceholderNode2 convertedShape = new ShapeConverter2();
        convertedShape.owner = this;
        ArchiveCodec.appendItem(convertedShape.items, shape, true);
        return convertedShape;
    }

    @Override
    public void addChild(BaseValue wrapped) {
        // Body and paragraph elements are remembered before the base class handles the child.
        if (wrapped instanceof SlideContainerBase) {
            bodyElement = (SlideContainerBase) wrapped;
        } else if (wrapped instanceof NotesContainer) {
            paragraphElement = (NotesContainer) wrapped;
        }
        super.addChild(wrapped);
    }

    public void applyLayoutProperties(SlideContainer3 key) {
        // Layout and transform settings apply only when the owner is a ShapeGroup4, and are
        // dropped otherwise.
        if (ownerElement instanceof ShapeGroup4) {
            ((ShapeGroup4) ownerElement).setHidden(key.atoms.header.hiddenFlag);
            // slideInfo is optional; without it the suppressed state is left as it was.
            if (key.slideInfo != null) {
                ((ShapeGroup4) ownerElement).setSuppressed(key.slideInfo.playMedia);
            }
        }
    }

    public void applyTransform(SlideShowSlideInfoAtom key) {
        if (ownerElement instanceof ShapeGroup4) {
            PptFormat.applyTransition(key, (ShapeGroup4) ownerElement);
        }
    }

    @Override
    public void finishChild(BaseValue wrapped) {
        // Properties are applied before the base class finishes the child.
        if (wrapped instanceof SlideContainer3) {
            applyLayoutProperties((SlideContainer3) wrapped);
        } else if (wrapped instanceof SlideShowSlideInfoAtom) {
            applyTransform((SlideShowSlideInfoAtom) wrapped);
        }

        super.finishChild(wrapped);
    }
}
