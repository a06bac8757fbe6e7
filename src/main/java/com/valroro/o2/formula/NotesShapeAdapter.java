package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellMap;
import com.valroro.text.BaseValue;

class NotesShapeAdapter extends DocumentTextRenderer {
    // The shape being built, and the factory that creates shapes when no connector is set.
    public DiagramShape2 shape = null;
    public ConnectorShape factory = null;
    // Set by the last line shape; while set, new shapes are created through it instead of the
    // factory.
    public ConnectorShape connector = null;
    // The shapes read so far by their drawing id (spid), for the connectors that name them.
    public ShapeRegistry shapeRegistry = new ShapeRegistry();
    // Nesting depth of the shape being read; a new shape starts at 0.
    public int depth = 0;

    /** Shapes by drawing id; like CellMap it neither retains nor releases them. */
    public static class ShapeRegistry extends CellMap {
        public void register(int id, DiagramShape2 shape) {
            putCell(id, shape);
        }
    }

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

    /**
     * The group being filled is finished: later shapes go to the group that holds it, or through
     * the factory again when it was a top-level group.
     */
    public void endGroup() {
        if (connector != null) {
            DiagramShape2 outer = connector.getParent();
            connector = outer instanceof ConnectorShape && outer != factory ? (ConnectorShape) outer : null;
        }
    }

    /**
     * The list styles for the text being read (from the body master style, or the document levels
     * for a body root), or null; the caller releases it.
     */
    public TextRun getTextRun() {
        return buildListStyles();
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
