/*
 * A note editor view whose model is a layout group. Binding creates one disabled child view per
 * stroke of the group, and each new model frame moves every child frame so it is relative to this
 * view's origin. The view reports itself as the root view, accepts any child, refuses selection
 * and asks its listener whether to show handles.
 */
package com.valroro.notes;

import android.content.Context;
import android.view.View;

import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.LayoutGroup;

public class NoteEditorView extends NoteViewBase {

    public NoteEditorView(Context cx) {
        super(cx);
        frameType = ShapeFrameView.FrameType._ft_dotted;

        setWillNotDraw(false);
    }

    @Override
    protected void setModelFrame(ExtRectF targetRect) {
        super.setModelFrame(targetRect);
        // Each child's frame is computed in the parent's space. Subtracting this view's left and
        // top keeps the size and shifts the origin: a child at (120, 80) inside a frame at (100,
        // 50) ends at (20, 30).
        final int n = childFrames.size();
        for (int i = 0; i < n; i++) {
            ShapeFrameView cf = childFrames.get(i);
            ExtRectF r = cf.computeFrame();
            // Make the child frames relative to this view's frame.
            r = ExtRectF.createRect(r.left - frame.left, r.top - frame.top, r.width(), r.height());
            cf.setFrame(GraphicsUtils.toRectF(r));
        }
    }

    /**
     * Connect the model to the view and create a disabled child view for each
     * stroke of the layout group.
     */
    @Override
    public void bindShape(EngineObject m) {
        super.bindShape(m);
        // invalidateTopLevel in the base class returns document, so invalidation from this view
        // goes to the parent frame.
        document = parentFrame;
        LayoutGroup lg = (LayoutGroup) getModel();
        int n = lg.strokes.size();

        for (int i = 0; i < n; i++) {
            ShapeFrameView v = createChildView(lg.strokes.get(i));
            v.setEnabled(false);
        }
    }

    @Override
    public boolean acceptsChild(View v) {
        return true;
    }

    @Override
    protected boolean allowsSelection() {
        return false;
    }

    @Override
    public CopyableRect getBounds(ShapeFrameView subview) {
        // Uses the same arithmetic as setModelFrame: the subview frame minus this view's frame
        // origin, with width and height unchanged.
        CopyableRect fa = subview.computeFrame();
        CopyableRect fb = computeFrame();
        return CopyableRect.create(fa.left - fb.left, fa.top - fb.top, fa.width(), fa.height());
    }

    @Override
    public boolean isRootView() {
        return true;
    }

    @Override
    protected ShapeFrameView getTopLevelView() {
        return parentFrame;
    }

    @Override
    public boolean isShowingHandles() {
        return listener.shouldShowHandles(this);
    }

}
