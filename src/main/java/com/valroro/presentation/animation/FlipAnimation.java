/*
 * A view Animation that turns a view 90 degrees about one edge while sliding it by its full width
 * or height, using a Camera for the 3D turn. Each instance drives one face. forward selects the
 * face that slides out, and the other setting selects the face that slides in. flipped and reverse
 * pick the angle signs and which face turns. horizontal picks a Y-axis turn with X sliding, and
 * vertical picks the slide direction for X-axis turns. initialize must run before
 * applyTransformation, because it stores the view size and creates the Camera used on each frame.
 */
package com.valroro.presentation.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private float                    depth;
    private boolean                  flipped;
    private boolean                  forward;
    private boolean                  horizontal;
    private boolean                  reverse;
    private boolean                  vertical;
    private Camera                   camera;
    private float                    viewWidth;
    private float                    viewHeight;

    public FlipAnimation(boolean forward, boolean flipped,
                         boolean horizontal, boolean vertical, boolean reverse, float depth) {
        this.horizontal = horizontal;
        this.reverse = reverse;
        this.flipped = flipped;
        this.forward = forward;
        this.vertical = vertical;
        this.depth = depth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Start and end angles of the sliding out (start) and sliding in (end) view.
        float startA = 0;
        float startB = 0;
        float endA = 0;
        float endB = 0;

        // Take flipped and reverse both false as an example. The outgoing face turns from 90 to 0
        // and the incoming face from 0 to -90, so at t = 0.5 they sit at 45 and -45.
        if (flipped) {
            startB = reverse ? -90 : 90;
            endA = reverse ? 90 : -90;
        } else {
            startA = reverse ? -90 : 90;
            endB = reverse ? 90 : -90;
        }

        float angle = 0.0f;

        if (forward) {
            // Sliding out view
            angle = startA + interpolatedTime * (startB - startA);
        } else {
            // Sliding in view
            angle = endA + interpolatedTime * (endB - endA);
        }

        float halfDiff = Math.abs(interpolatedTime - 0.5f);
        float zAv =  ((2 * halfDiff) - 1.0f);
        float depthZ = 0.0f;

        if (!reverse) depthZ = zAv * depth / 2.0f + depth;

        float translationZ = 0.0f;

        // The camera pushes the view back by its full width or height, or by half of it when
        // reverse is set. A 600-wide horizontal flip uses 600, or 300 with reverse.
        if (reverse) {
            if (horizontal) translationZ = viewWidth / 2.0f;
            else            translationZ = viewHeight / 2.0f;
        } else {
            if (horizontal) translationZ = viewWidth;
            else            translationZ = viewHeight;
        }

        float rotationX = 0.0f;
        float rotationY = 0.0f;

        if (horizontal) {
            rotationY = angle;
        } else {
            rotationX = angle;
        }

        float pivotX = 0.0f;
        float pivotY = 0.0f;

        // The turn is about the edge facing the slide direction: the far edge for the forward face
        // and the near edge for the other, centred on the other axis.
        if (horizontal) {
            pivotX = forward ? viewWidth : 0;
            pivotY = viewHeight / 2.0f;
        } else {
            pivotX = viewWidth / 2.0f;
            pivotY = forward ? viewHeight : 0;
        }

        float translationX = 0.0f;
        float translationY = 0.0f;

        // Take a horizontal, non-flipped flip 600 wide. The forward face moves from 0 to 600 and
        // the other face from -600 to 0, so both move right together.
        if (horizontal) {
            if (flipped) {
                if (forward) {
                    translationX = -interpolatedTime * viewWidth;
                } else {
                    translationX = (1.0f - interpolatedTime) * viewWidth;
                }
            } else {
                if (forward) {
                    translationX = interpolatedTime * viewWidth;
                } else {
                    translationX = -(1.0f - interpolatedTime) * viewWidth;
                }
            }
        } else {
            if (vertical) {
                if (forward) {
                    translationY = -interpolatedTime * viewHeight;
                } else {
                    translationY = (1.0f - interpolatedTime) * viewHeight;
                }
            } else {
                if (forward) {
                    translationY = interpolatedTime * viewHeight;
                } else {
                    translationY = -(1.0f - interpolatedTime) * viewHeight;
                }
            }
        }

        // Scale that undoes the size change caused by the z translation.
        Matrix initialMatrix = new Matrix();
        Camera cam = new Camera();
        cam.translate(0.0f, 0.0f, translationZ);
        cam.rotateX(0.0f);
        cam.rotateY(0.0f);
        cam.getMatrix(initialMatrix);
        RectF transformRect = new RectF(0, 0, viewWidth, viewHeight);
        initialMatrix.mapRect(transformRect);
        float scaleX = viewWidth / transformRect.width();
        float scaleY = viewHeight / transformRect.height();

        // Flip sliding view.
        Camera camera = this.camera;
        Matrix matrix = transformation.getMatrix();
        // save and restore keep this.camera clean between frames, so each frame's translate and
        // rotations never accumulate.
        camera.save();
        camera.translate(0.0f, 0.0f, translationZ);
        camera.rotateX(rotationX);
        camera.rotateY(rotationY);
        camera.getMatrix(matrix);
        camera.restore();
        // The pivot is moved to the origin before the camera matrix, then scaled to undo the z
        // shrink, then moved back and offset by the slide. Changing this order moves the turning
        // edge.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(pivotX + translationX, pivotY + translationY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        viewWidth = width;
        viewHeight = height;
        // The size is stored before the superclass call, and the Camera is created here, so a
        // frame before initialize would find no camera.
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
