/*
 * A draggable handle drawn as a five-point shape, whose tip points down from a top base or, when
 * inverted, up from a bottom base. The outline is built once per size and cached. A touch-down
 * adds a thin, screen-tall overlay child below the tip and reports the press. Moves slide the
 * handle horizontally under the finger. Up or cancel reports a last move if there was any, removes
 * the overlay and reports the release.
 */
package com.valroro.wordprocessor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valroro.iphone.BubblePosition;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;

public class TabHandleView extends DraggableViewGroup {

    /**
     * Must be assigned before the first touch, because onTouchEvent calls it without a null check.
     */
    public TabHandleCallbacks callbacks;
    private Paint fillPaint;
    private boolean inverted;
    /**
     * Built lazily by onDraw and cleared by onSizeChanged, so the shape and its gradient are
     * rebuilt only when the size changes.
     */
    private Path shapePath;
    // The handle was dragged during the current gesture.
    private boolean moved;
    
    public TabHandleView(Context c, ExtRectF rect, boolean invertView) {
        super(c);
        
        // The initial bounds are set straight from the rectangle, with each float edge truncated
        // to an int.
        layout((int)rect.left, (int)rect.top,
                (int)rect.right, (int)rect.bottom);
        
        setBackgroundColor(0);
        // The drag overlay reaches far below the handle's own bounds, so children must not be
        // clipped or the overlay would be cut off.
        setClipChildren(false);
        
        inverted = invertView;
        
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Both are fractions of the view height; for example, height 40 gives a cut of 8 and a tip
        // distance of 28.
        float cutHeight = 0.2f;
        float tipHeight = 0.7f;
        float v;
        
        if(shapePath == null) {
            // v is always 0, so height equals getHeight() and (width + v) / 2 is simply the
            // horizontal middle.
            v = 0;
            float height = getHeight() + v;
            float cutVal = cutHeight * (float)getHeight();
            float tipVal = tipHeight * (float)getHeight();
            float width = (float)getWidth();
            
            shapePath = new Path();
            
            // Base along the bottom edge, sides rising to height - cut, tip at height - tip. For
            // width 20 and height 40 the points are (0,40), (20,40), (20,32), (10,12), (0,32).
            if(inverted) {
                GraphicsUtils.moveTo(
                        shapePath,
                        v, height);
                GraphicsUtils.lineTo(
                        shapePath,
                        width, height);
                GraphicsUtils.lineTo(
                        shapePath,
                        width, height - cutVal);
                GraphicsUtils.lineTo(
                        shapePath,
                        (width + v) / 2, height - tipVal);
                GraphicsUtils.lineTo(
                        shapePath,
                        v, height - cutVal);
                shapePath.close();
                
                // The vertical gradient runs from light at the top to darker at the bottom. It is
                // created together with the path, so it is also rebuilt only after a size change.
                fillPaint.setShader(new LinearGradient(0,0,0,getHeight(),
                        Color.argb(255, 255, 255, 230),
                        Color.argb(255, 153, 153, 128),
                        Shader.TileMode.CLAMP));
            } else {
                // Mirror of the inverted shape: the base is on the top edge and the tip points
                // down. For width 20 and height 40 the points are (0,0), (20,0), (20,8), (10,28),
                // (0,8).
                GraphicsUtils.moveTo(
                        shapePath,
                        v, 0);
                GraphicsUtils.lineTo(
                        shapePath,
                        width, 0);
                GraphicsUtils.lineTo(
                        shapePath,
                        width, 0 + cutVal);
                GraphicsUtils.lineTo(
                        shapePath,
                        (width + v) / 2, 0 + tipVal);
                GraphicsUtils.lineTo(
                        shapePath,
                        v, 0 + cutVal);
                shapePath.close();
                
                fillPaint.setShader(new LinearGradient(0,0,0,getHeight(),
                        Color.argb(255, 255, 255, 230),
                        Color.argb(255, 102, 102, 90),
                        Shader.TileMode.CLAMP));
            }
        }
        
        canvas.drawPath(shapePath, fillPaint);
        
        // A black outline is drawn over the fill each time the view draws.
        Paint stroke = GraphicsUtils.getStrokePaint(Color.BLACK, 0.0F);
        canvas.drawPath(shapePath, stroke);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        shapePath = null;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
        case(MotionEvent.ACTION_DOWN):
            moved = false;
            // While the handle is held, add a thin overlay as tall as the
            // screen, starting at the tip of the handle.
            ExtRectF rect = ExtRectF.createRect(getWidth() / 2,
                    getHeight() - 1, 3.0F,
                    GraphicsUtils.getScreenBounds(GraphicsUtils.findActivity(getContext())).height());
            TabHandleDragView dragOverlay = new TabHandleDragView(getContext());
            dragOverlay.layout((int)rect.left, (int)rect.top,
                    (int)rect.right, (int)rect.bottom);
            // This fixed id is how the up or cancel branch finds the overlay again in order to
            // remove it.
            dragOverlay.setId(20001);
            
            addView(dragOverlay);
            dragOverlay.invalidate();
            
            callbacks.onTabHandleDown();
            break;
        case(MotionEvent.ACTION_MOVE):
            moved = true;
            // The handle follows the touch horizontally: left edge at raw x minus half the width,
            // with the width kept. Top and bottom are kept.
            int left = (int)(BubblePosition.locate(event.getRawX(), event.getRawY()).x - getWidth() / 2);
            layout(left, getTop(),
                    left + getWidth(), getBottom());
            
            callbacks.onTabHandleMoved(this);
            break;
        case(MotionEvent.ACTION_UP):
        case(MotionEvent.ACTION_CANCEL):
            // A tap with no drag reports only the press and the release, with no move in between.
            if(moved) {
                callbacks.onTabHandleMoved(this);
            }
            
            // The overlay is detached through its own parent rather than assumed to be a direct
            // child.
            TabHandleDragView rotateView = (TabHandleDragView)findViewById(20001);
            ((ViewGroup)rotateView.getParent()).removeView(rotateView);
            
            callbacks.onTabHandleUp();
            break;
        }
        
        // Every event is consumed, so this view keeps getting the move and up events of the
        // gesture it started.
        return true;
    }
}
