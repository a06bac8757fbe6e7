/*
 * Drives the blinking caret view and the insertion handle shown below it in a CoreTextScrollView.
 * computeHandleRect turns the host's caret position, line metrics, zoom and page scroll into a
 * screen rect, and updateHandlePositions lays the caret view out at that rect and places the
 * handle directly under it. setActive shows the caret and starts a repeating timer that toggles
 * its visibility, while showInsertionHandle shows the handle and starts a second timer that later
 * fades it out. setHost must be called before rects are computed, and reset stops both timers and
 * drops both views so the lazy getters build new ones.
 */
package com.valroro.wordprocessor;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.CopyableRect;
import com.valroro.iphone.LayoutPoint;
import com.valroro.iphone.IdleTimer;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.formula.TextCursor;

// Controls the blinking text cursor and its insertion handle
public class CursorController {

    /**
     * Log tag for the failure logged by showInsertionHandle.
     */
    private static String TAG = "CursorController";
    private final CoreTextScrollView scrollView;
    private DocumentLayoutManager host;
    private CursorHandleView handleView;
    /**
     * Created through getInsertionHandle and set to null by reset; most methods dereference it
     * without a check, so after reset getInsertionHandle must run before they are called again.
     */
    private SelectionHandle insertionHandle;
    /**
     * Repeating timer that drives the caret blink; null whenever no blink is running.
     */
    private IdleTimer blinkTimer;
    /**
     * Pending fade-out of the insertion handle; null when none is scheduled.
     */
    private IdleTimer fadeTimer;
    private boolean active;
    /**
     * Current blink phase, flipped by toggleBlink and cleared by hideCursor and reset.
     */
    private boolean cursorVisible;

    // Dimensions taken from the insertion handle
    final float handleHeight;
    final float lineHeight;

    // Used as a display, calculation or return value
    private final BubblePosition dragOffset = new BubblePosition(0, 0);

    /**
     * getInsertionHandle must run first, because it creates the insertionHandle field that the
     * next lines read. handleHeight comes from the handle's width and lineHeight from its height,
     * and both stay fixed even if reset later leads to a new handle.
     */
    public CursorController(CoreTextScrollView scrollView, Context context) {
        this.scrollView = scrollView;
        SelectionHandle handle = getInsertionHandle(context);
        this.handleHeight = handle.getHandleWidth();
        this.lineHeight = insertionHandle.getHandleHeight();
    }

    // Fades the insertion handle out after a delay
    private void scheduleFadeOut() {
        // Cancelling first keeps at most one fade pending, so repeated shows restart the delay
        // instead of queuing several fades.
        cancelFadeOut();
        if (insertionHandle != null) {
            fadeTimer = new IdleTimer(4000, 4000) {

                @Override
                public void onFinish() {
                    // Once the timer finishes, the handle fades to transparent over 500 ms.
                    ViewPropertyAnimator animator = insertionHandle.animate();
                    animator.setDuration(500);
                    animator.alpha(0.0f);
                    animator.setListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The handle may have been dropped by reset while the animation ran.
                            // Alpha is set back to 1 before hiding so that the next show is opaque
                            // rather than invisible.
                            if (insertionHandle != null) {
                                insertionHandle.setAlpha(1.0f);
                                insertionHandle.hide();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                    animator.start();
                }
            };
            fadeTimer.start();
        }
    }

    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
    }

    private void startBlink() {
        // Stopping first means only one timer toggles the caret.
        stopBlink();
        // With a total duration of Long.MAX_VALUE the timer is not expected to finish on its own;
        // blinking is ended through stopBlink.
        blinkTimer = new IdleTimer(Long.MAX_VALUE, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                toggleBlink();
            }
        };
        blinkTimer.start();
    }

    private void toggleBlink() {
        cursorVisible = !cursorVisible;
        handleView.setVisibility(cursorVisible ? View.VISIBLE : View.INVISIBLE);
    }

    // Since we know the layout we can determine what the handle rect is within
    // reason
    CopyableRect getHandleRect(TextCursor pos) {
        // setHost must have been called, since the static helper reads all layout data from host.
        return computeHandleRect(pos, host, scrollView);
    }

    /**
     * Returns an empty rect when the host finds no page for the cursor. Otherwise the caret x and
     * y are zoomed, y is shifted by the page's vertical scroll offset, and the rect is centered on
     * x with the scroll view's cursor width and the zoomed line spacing as its height.
     */
    public static CopyableRect computeHandleRect(TextCursor cursorPos,
                                                 DocumentLayoutManager host, CoreTextScrollView scrollView) {
        CopyableRect rect = CopyableRect.empty2();
        PageLayout section = host.findPage(cursorPos,
                host.isAtParagraphEnd());
        if (section != null) {
            LayoutPoint pos = host.getCaretPosition(cursorPos,
                    host.isAtParagraphEnd());
            boolean wrapToWidth = host.isWrapToWidth();

            BubblePosition screenPosition = BubblePosition
                    .create(scrollView
                                    .scaleByZoom(pos.x),
                            (scrollView
                                    .scaleByZoom(pos.y) + scrollView
                                    .scrollVertical(section.index)));

            // Now need to reapply offset to cursor size
            float size = LayoutUtils.getLineSpacing(cursorPos, section,
                    wrapToWidth);
            float lineTop = LayoutUtils.getLineTop(cursorPos, section,
                    wrapToWidth);

            // Undo vertical padding from line spacing and line space
            float lineSpace = LayoutUtils.getLineStart(cursorPos, section,
                    wrapToWidth);
            float lineDescent = LayoutUtils.getLineDescent(cursorPos, section,
                    wrapToWidth);

            // Multiply metrics by scale
            size = scrollView.scaleByZoom(size);
            lineTop = scrollView.scaleByZoom(lineTop);
            lineSpace = scrollView.scaleByZoom(lineSpace);
            lineDescent = scrollView
                    .scaleByZoom(lineDescent);

            // Example with zoomed values lineSpace 0, y 100, descent 4, spacing 20 and lineTop 2:
            // top = 0 + 100 - 4 - (20 - 2) = 78, so the caret spans 78 to 98; with x 50 and width
            // 2 it runs from 49 to 51.
            float top = lineSpace + screenPosition.y - lineDescent - (size - lineTop);
            float sw = scrollView
                    .getCursorHandleWidth();
            rect.set(screenPosition.x - sw / 2f, top, screenPosition.x + sw
                    / 2f, size + top);
        }

        return rect;
    }

    CursorHandleView getCursorView(Context context) {
        if (handleView == null) {
            handleView = new CursorHandleView(context);
            handleView.setVisibility(View.INVISIBLE);
        }
        return handleView;
    }

    // ******************************************************************************
    // Detach the cursor view and drop the handles.
    public void reset() {
        cursorVisible = false;
        active = false;
        // Timers are stopped before the views are dropped, because a later blink tick or fade
        // callback would dereference the nulled fields. handleView must exist here, since its
        // parent is read without a check.
        stopBlink();
        cancelFadeOut();

        ViewGroup parent = (ViewGroup) handleView.getParent();
        if (parent != null) {
            parent.removeView(handleView);
        }
        handleView = null;
        insertionHandle = null;
    }

    void updateHandlePositions(TextCursor caretPos, float nudge) {
        CopyableRect rect = this.getHandleRect(caretPos);

        // Shift horizontally by the nudge
        rect.offset(nudge, 0);
        // updateRect reads the rect's values at once, so the same rect object can be moved and
        // reused for the handle below.
        handleView.updateRect(rect);

        // Now set the insertion cursor rect
        // Translate the cursor rect down by rect height
        rect.offset(0, rect.height());
        rect.set(rect.left, rect.top, rect.right, rect.top
                + insertionHandle.getHandleHeight());
        insertionHandle.setTextRect(rect);
    }

    // ******************************************************************************
    void setHost(DocumentLayoutManager host) {
        this.host = host;
    }

    // ******************************************************************************
    public void setActive(boolean active) {
        // Only a change of state does anything, so repeated calls with the same value do not
        // restart the blink.
        if (this.active != active) {
            this.active = active;
            handleView.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
            stopBlink();
            if (active) {
                startBlink();
            } else {
                hideInsertionHandle();
            }
        }
    }

    // Whether the point lies on the visible insertion handle. When starting a
    // drag, the offset from the point to the handle's grab point is recorded.
    public boolean isTouchingHandle(BubblePosition pt, boolean startingDrag) {
        boolean result = false;
        // When the handle is hidden the result is false and dragOffset keeps its previous value.
        if (insertionHandle.isShowing()) {
            // Inset the touch area by 8 pixels
            CopyableRect r = CopyableRect.create(insertionHandle.getTextRect().left
                            + 8.0f / 2.f,
                    insertionHandle.getTextRect().top
                            + 8.0f / 2.f,
                    insertionHandle.getWidth() - 8.0f,
                    insertionHandle.getHeight() - 8.0f);

            result = r.contains(pt.x, pt.y);
            if (startingDrag) {
                if (result) {
                    // Snap to the position corresponding to the handle point
                    dragOffset.x = r.centerX() - pt.x;
                    dragOffset.y = (r.top + r.height() / 4f) - pt.y;
                } else {
                    // A drag that starts off the handle clears any earlier offset.
                    dragOffset.x = 0;
                    dragOffset.y = 0;
                }
            }
        }

        return result;
    }

    // ******************************************************************************
    SelectionHandle getInsertionHandle(Context context) {
        if (insertionHandle == null) {
            insertionHandle = new SelectionHandle(context, scrollView,
                    SelectionHandle.HandlePosition.insertionPoint);
        }

        return insertionHandle;
    }

    // ******************************************************************************
    // Invoke to show the handle (without animation)
    public void showInsertionHandle() {
        // A failure to show is logged and reported instead of thrown, and the fade is scheduled
        // only when showing succeeded.
        try {
            insertionHandle.showAtPosition();
            scheduleFadeOut();
        } catch (Exception e) {
            Log.e(TAG, "Failed to show insertion point handle", e);
            O2Log.caughtException(e);
        }
    }

    // ******************************************************************************
    // Invoke to hide the handle (without animation)
    public void hideInsertionHandle() {
        insertionHandle.hide();
        // Cancelling stops a pending fade from animating the already hidden handle later.
        cancelFadeOut();
    }

    void cancelFadeOut() {
        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer = null;
        }
    }

    boolean isActive() {
        return active;
    }

    void hideCursor() {
        // The blink timer keeps running, so while active the next tick flips cursorVisible back
        // and shows the caret again.
        cursorVisible = false;
        handleView.setVisibility(View.INVISIBLE);
    }

    public boolean isInsertionShown() {
        return insertionHandle.isShowing();
    }
}
