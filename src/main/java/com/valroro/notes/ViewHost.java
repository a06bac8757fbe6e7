/*
 * Callbacks a shape frame view sends to its host when it is added, changed, dragged, dropped,
 * edited, moved, removed, resized, rotated, selected or styled. The host also answers queries
 * about bounds, locks and its own state. Only shouldShowHandles has a default, returning true for
 * every view.
 */
package com.valroro.notes;

import com.valroro.iphone.CopyableRect;

public interface ViewHost {
    void attachView(ShapeFrameView shapeFrameView);

    CopyableRect getBounds(ShapeFrameView shapeFrameView);

    boolean isAvailable();

    boolean isPending();

    boolean isViewLocked(ShapeFrameView shapeFrameView);

    void onViewAdded(ShapeFrameView shapeFrameView);

    void onViewChanged(ShapeFrameView shapeFrameView);

    void onViewDragged(ShapeFrameView shapeFrameView);

    void onViewDropped(ShapeFrameView shapeFrameView);

    void onViewEdited(ShapeFrameView shapeFrameView);

    void onViewMoved(ShapeFrameView shapeFrameView);

    void onViewRemoved(ShapeFrameView shapeFrameView);

    void onViewResized(ShapeFrameView shapeFrameView);

    void onViewRotated(ShapeFrameView shapeFrameView);

    void onViewSelected(ShapeFrameView shapeFrameView);

    void onViewStyled(ShapeFrameView shapeFrameView);

    void reset();

    /**
     * Whether the selection frame of the given view is drawn; hosts that hide it override this.
     */
    default boolean shouldShowHandles(ShapeFrameView shapeFrameView) {
        return true;
    }
}
