/*
 * Turns engine shapes into child frame views and manages them as a group. createChildView picks a
 * factory method by the shape's runtime type. Each factory builds its view and passes it to
 * initChild, which wires the view to this group as its host, adds it to childFrames, binds the
 * shape and refreshes layout. Several protected hooks return fixed defaults. findAdjacentChild and
 * handleTouch walk childFrames to find neighbors or hand a touch to a text child.
 */
package com.valroro.notes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.OffsetPoint;
import com.valroro.o2.formula.AnimationTypes;
import com.valroro.o2.formula.LinearShape;
import com.valroro.o2.formula.ConnectorShape;
import com.valroro.o2.formula.DiagramShape2;
import com.valroro.o2.formula.DrawingProps;
import com.valroro.o2.formula.EllipseShape;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.FreeformShape;
import com.valroro.o2.formula.LayoutGroup;
import com.valroro.o2.formula.LineShape;
import com.valroro.o2.formula.PictureShape2;
import com.valroro.o2.formula.RegularPolygon;
import com.valroro.o2.formula.RoundRect;
import com.valroro.o2.formula.ShapeRoot;
import com.valroro.o2.formula.TableShape;
import com.valroro.o2.formula.TextBodyProperties;
import com.valroro.o2.formula.TextEnums;
import com.valroro.o2.formula.Triangle;
import com.valroro.datetime.Constants;

public class ChartGroupView extends ShapeFrameView {
    /**
     * Copied into each FrameView when it is created; switching it off later also releases the
     * editors of existing text children.
     */
    private boolean layoutDeferred;

    /**
     * Protected hooks with fixed results here: no anchor view, no empty view, every child
     * selectable, and no snapshot.
     */
    protected View getAnchorView(ShapeFrameView child) {
        return null;
    }

    protected ShapeFrameView createEmptyView(EngineObject shape) {
        return null;
    }

    protected FrameView createFrameView(TableShape shape) {
        FrameView frame = new FrameView(getContext());
        frame.setLayoutDeferred(layoutDeferred);
        initChild(frame, shape);
        return frame;
    }

    public void setLayoutDeferred(boolean layoutDeferred) {
        // Only a change from deferred to not deferred does work: existing text children with an
        // editor stop deferring and sync their layout. Switching deferral on, or setting the
        // current value again, only stores the flag.
        boolean change = layoutDeferred != this.layoutDeferred;
        this.layoutDeferred = layoutDeferred;
        if (!layoutDeferred && change) {
            int count = this.childFrames.size();
            for (int i = 0; i < count; i++) {
                ShapeFrameView child = this.childFrames.get(i);
                if (child instanceof TextShapeView) {
                    TextShapeView frame = (TextShapeView) child;
                    if (frame.editor != null) {
                        frame.editor.setLayoutDeferred(false);
                        frame.syncEditorLayout();
                    }
                }
            }
        }
    }

    protected boolean isSelectable(ShapeFrameView child) {
        return true;
    }

    protected GridView2 createGridView(Triangle shape) {
        GridView2 frame = new GridView2(getContext());
        initChild(frame, shape);
        return frame;
    }

    protected boolean showSnapshotFor(ShapeFrameView frame) {
        return false;
    }

    ChartBitmapView createChartView(ShapeRoot shape) {
        ChartBitmapView frame = new ChartBitmapView(getContext());
        initChild(frame, shape);
        return frame;
    }

    public ChartGroupView(Context context) {
        super(context);
    }

    public ChartGroupView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Returns a new zero point for every child, whatever view is passed.
     */
    public OffsetPoint getChildFrameOrigin(ShapeFrameView view) {
        return new OffsetPoint(0.0f, 0.0f);
    }

    protected PlaceholderFrameView createLabelView(RoundRect shape) {
        PlaceholderFrameView frame = new PlaceholderFrameView(getContext());
        initChild(frame, shape);
        return frame;
    }

    protected ShapeFrameView initChild(ShapeFrameView child, EngineObject parent) {
        // The child receives its host, controller and scale before addChildFrame and bindShape;
        // updateLayout follows the binding, and onChildFrameAdded runs last.
        child.listener = invalidateTopLevel();
        child.viewController = viewController;
        child.setPixelsPerLogicalUnit_(getPixelsPerLogicalUnit_());
        addChildFrame(child);
        child.bindShape(parent);
        updateLayout();
        onChildFrameAdded(child);
        return child;
    }

    protected TextFrameView createTextView(EllipseShape shape) {
        TextFrameView frame = new TextFrameView(getContext());
        initChild(frame, shape);
        return frame;
    }

    public ShapeFrameView createChildView(EngineObject shape) {
        // The first matching instanceof test wins, so a type that extends another listed type has
        // to be tested above it to get its own view. A null shape gives null; any other shape that
        // no test matches gets a plain TextShapeView.
        ShapeFrameView frame = null;
        if (shape instanceof ConnectorShape) {
            frame = createCellView((ConnectorShape) shape);
        } else if (shape instanceof LineShape) {
            frame = createGroupView((LineShape) shape);
        } else if (shape instanceof PictureShape2) {
            frame = createLineView((PictureShape2) shape);
        } else if (shape instanceof RoundRect) {
            DiagramShape2 group = (DiagramShape2) shape;
            TextBodyProperties text = group.getTextBody();
            // Only watermark text whose autofit resizes the text becomes a FormattedTextView,
            // which stretches its text to the frame; other RoundRect shapes get a placeholder
            // frame.
            if (shape.getShapeKind() == TextEnums.ShapeKind._watermark_text && text.getAutoFitType() == Constants.AutoFitType._tat_resize_text) {
                frame = createTextBoxView((RoundRect) shape);
            } else {
                frame = createLabelView((RoundRect) shape);
            }
        } else if (shape instanceof Triangle) {
            frame = createGridView((Triangle) shape);
        } else if (shape instanceof RegularPolygon) {
            frame = createBoxView((RegularPolygon) shape);
        } else if (shape instanceof EllipseShape) {
            frame = createTextView((EllipseShape) shape);
        } else if (shape instanceof LineShape) {
            frame = createRectView((LineShape) shape);
        } else if (shape instanceof LayoutGroup) {
            frame = createCircleView((LayoutGroup) shape);
        } else if (shape instanceof TableShape) {
            frame = createFrameView((TableShape) shape);
        } else if (shape instanceof ShapeRoot) {
            frame = createChartView((ShapeRoot) shape);
        } else if (shape instanceof LinearShape) {
            frame = getHandleScale((LinearShape) shape);
        } else if (shape instanceof FreeformShape) {
            frame = createCurveView((FreeformShape) shape);
        } else if (shape != null) {
            frame = createShapeView(shape);
        }
        return frame;
    }

    /**
     * Creates, binds and adds the frame view for a shape (see createChildView).
     */
    public ShapeFrameView addFrameForShape(EngineObject shape) {
        return createChildView(shape);
    }

    public void refreshChildren() {
        updateChildren();
    }

    public void detachAll() {
        removeAllChildren();
    }

    /**
     * Hangs a helper group (for example one that renders a shape into a bitmap) into this view's
     * tree while it is in use. It does not become a child frame; the caller sets its parent frame.
     */
    protected void adoptChildGroup(ChartGroupView group) {
        addView(group);
    }

    /**
     * Takes a group added with adoptChildGroup out of this view's tree again.
     */
    protected void releaseChildGroup(ChartGroupView group) {
        removeView(group);
    }

    protected NoteEditorView createCircleView(LayoutGroup shape) {
        NoteEditorView frame = new NoteEditorView(getContext());
        initChild(frame, shape);
        return frame;
    }

    protected DottedFrameView createBoxView(RegularPolygon shape) {
        DottedFrameView frame = new DottedFrameView(getContext());
        initChild(frame, shape);
        return frame;
    }

    protected DottedPathView createGroupView(LineShape grid) {
        DottedPathView frame = new DottedPathView(getContext());
        initChild(frame, grid);
        return frame;
    }

    public AnimationTypes.DocumentParentType getDocumentParentType() {
        return AnimationTypes.DocumentParentType._ed_parent_non_document;
    }

    // Returns the nearest sibling in the given direction, or the farthest one when requested.
    protected ShapeFrameView findAdjacentChild(ShapeFrameView frame, boolean before, boolean after) {
        ShapeFrameView next = null;
        ShapeFrameView prev = null;
        // Candidates share the frame's anchor view and snapshot setting; the frame itself, at
        // difference zero, is never a candidate. Distances are in view child indexes from
        // indexOfChild, not positions in childFrames.
        int index = indexOfChild(frame);
        int margin = Integer.MAX_VALUE;
        int maxDistance = Integer.MIN_VALUE;
        View group = getAnchorView(frame);
        boolean cross = showSnapshotFor(frame);
        int count = this.childFrames.size();
        for (int i = 0; i < count; i++) {
            ShapeFrameView other = this.childFrames.get(i);
            // With the hooks as defined in this class, the anchor is always null and the snapshot
            // flag always false, so every child frame matches.
            if (group == getAnchorView(other) && cross == showSnapshotFor(other)) {
                int difference = indexOfChild(other) - index;
                // after picks higher indexes, otherwise lower ones; next tracks the closest and
                // prev the farthest. Example: frame at index 3, siblings at 1, 2, 5 and 7 with
                // after set: next is 5, prev is 7, and before returns 7. With no candidate both
                // stay null.
                if ((difference > 0 && after) || (difference < 0 && !after)) {
                    int distance = Math.abs(difference);
                    if (distance < margin) {
                        next = other;
                        margin = distance;
                    }
                    if (distance > maxDistance) {
                        prev = other;
                        maxDistance = distance;
                    }
                }
            }
        }
        return before ? prev : next;
    }

    protected DottedShapeView createCurveView(FreeformShape grid) {
        DottedShapeView frame = new DottedShapeView(getContext());
        initChild(frame, grid);
        return frame;
    }

    /**
     * Offers the touch to text children in childFrames order. The point is converted from sender's
     * coordinates into each child's own, and the first child that has a snapshot and accepts it
     * consumes the touch, ending the search. Returns false when none does.
     */
    public boolean handleTouch(View sender, MotionEvent event) {
        int size = this.childFrames.size();
        for (int i = 0; i < size; i++) {
            ShapeFrameView frame = this.childFrames.get(i);
            if (frame instanceof TextShapeView) {
                TextShapeView text = (TextShapeView) frame;
                OffsetPoint p = text != null ? GraphicsUtils.convertPoint(sender, text, OffsetPoint.of(event.getX(), event.getY())) : null;
                if (text.hasSnapshot() && text.activateLater(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected ArrowView getHandleScale(LinearShape shape) {
        ArrowView frame = new ArrowView(getContext());
        initChild(frame, shape);
        return frame;
    }

    protected TextShapeView createShapeView(EngineObject shape) {
        TextShapeView frame = new TextShapeView(getContext());
        initChild(frame, shape);
        return frame;
    }

    /**
     * Children set up by initChild report to this group as their ViewHost.
     */
    protected ViewHost invalidateTopLevel() {
        return this;
    }

    @Override
    protected void updateChildren() {
        // Refreshes this group, then asks each child frame to refresh its own children.
        super.updateChildren();
        int count = this.childFrames.size();
        for (int i = 0; i < count; i++) {
            ShapeFrameView child = this.childFrames.get(i);
            child.updateChildren();
        }
    }

    protected ImageShape createLineView(PictureShape2 shape) {
        ImageShape frame = new ImageShape(getContext());
        initChild(frame, shape);
        // The picture is rendered right after binding, from the raw bytes and picture type of the
        // shape.
        frame.renderImage(shape.picture.getBytes().getData(), shape.picture.type);
        return frame;
    }

    protected CellView createCellView(ConnectorShape shape) {
        // instanceof is false for null drawing properties, so a connector without them gets glow
        // off.
        boolean glow = shape.getDrawingProps() instanceof DrawingProps;
        CellView frame = new CellView(getContext(), glow);
        initChild(frame, shape);
        return frame;
    }

    /**
     * Overrides the inherited behavior with a no-op.
     */
    @Override
    protected void clearCachedLayout() {
    }

    protected FormattedTextView createTextBoxView(RoundRect shape) {
        FormattedTextView frame = new FormattedTextView(getContext());
        initChild(frame, shape);
        return frame;
    }

    /**
     * A LineShape gets a LineArrowView, returned through the DottedShapeView type.
     */
    protected DottedShapeView createRectView(LineShape shape) {
        LineArrowView frame = new LineArrowView(getContext());
        initChild(frame, shape);
        return frame;
    }
}
