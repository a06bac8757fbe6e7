/*
 * Works from a PathMeasure built once in the constructor and reuses one position array between
 * frames, so each frame only looks up a point and blends three values by the same interpolated
 * time. computeTransform produces the same numbers as applyTransformation but returns them in a
 * FinalState instead of writing them into a Transformation.
 */
package com.valroro.presentation.animation;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves along a path while interpolating horizontal scale, alpha and
 * rotation.
 */
public class PathAnimation2 extends Animation {
    // The path to follow
    private PathMeasure pathMeasure;

    // Current x/y point on the path
    private float[] position = new float[2];

    /**
     * Create a new animation to move over the supplied path
     * 
     * @param path
     */
    public PathAnimation2(Path path, float scaleFrom, float scaleTo,
            float rotationFrom, float rotationTo, float alphaFrom,
            float alphaTo) {
        super();

        // With forceClosed false, the path is measured as drawn, without closing its contours.
        pathMeasure = new PathMeasure(path, false);
        this.scaleFrom = scaleFrom;
        this.scaleTo = scaleTo;
        this.alphaFrom = alphaFrom;
        this.alphaTo = alphaTo;
        this.rotationFrom = rotationFrom;
        this.rotationTo = rotationTo;

    }

    /**
     * When both ends of a property sit at the neutral value (scale 1, alpha 1, rotation 0), that
     * property's calculation is skipped.
     */
    private float scaleFrom, scaleTo;
    private float alphaFrom, alphaTo;
    private float rotationFrom, rotationTo;

    public FinalState computeTransform(float interpolatedTime) {
        // Time maps to distance along the path, so at 0.5 the position is halfway along its
        // length; the tangent is not requested.
        float distance = pathMeasure.getLength() * interpolatedTime;
        pathMeasure.getPosTan(distance, position, null);

        float scale = 1;
        if (scaleFrom != 1 || scaleTo != 1) {
            float minScale = Math.min(scaleFrom, scaleTo);
            float maxScale = Math.max(scaleFrom, scaleTo);
            // Scale dips and then recovers, whichever bound is passed first. With scaleFrom 1 and
            // scaleTo 0.5, it is 1 at time 0, 0.75 at 0.25, 0.5 at 0.5, and back to 1 at time 1.
            if (interpolatedTime < 0.5f) {
                scale = maxScale
                        - (maxScale - minScale) * (interpolatedTime * 2);
            } else {
                scale = minScale + (maxScale - minScale)
                        * (interpolatedTime * 2 - 1);
            }
        }

        float alpha = 1;
        if (alphaFrom != 1 || alphaTo != 1) {
            // Alpha and rotation are plain linear blends; for example, alpha from 0 to 1 gives
            // 0.25 at time 0.25.
            alpha = alphaFrom + (alphaTo - alphaFrom) * interpolatedTime;
        }

        float rotation = 0;
        if (rotationFrom != 0 || rotationTo != 0) {
            rotation = rotationFrom + (rotationTo - rotationFrom)
                    * interpolatedTime;
        }

        FinalState t = new FinalState();
        t.x = position[0];
        t.y = position[1];
        t.scale = scale;
        t.alpha = alpha;
        t.rotation = rotation;

        return t;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.animation.Animation#applyTransformation(float,
     * android.view.animation.Transformation)
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float distance = pathMeasure.getLength() * interpolatedTime;
        pathMeasure.getPosTan(distance, position, null);

        float scale = 1;
        if (scaleFrom != 1 || scaleTo != 1) {
            float minScale = Math.min(scaleFrom, scaleTo);
            float maxScale = Math.max(scaleFrom, scaleTo);
            if (interpolatedTime < 0.5f) {
                scale = maxScale
                        - (maxScale - minScale) * (interpolatedTime * 2);
            } else {
                scale = minScale + (maxScale - minScale)
                        * (interpolatedTime * 2 - 1);
            }
        }

        float alpha = 1;
        if (alphaFrom != 1 || alphaTo != 1) {
            alpha = alphaFrom + (alphaTo - alphaFrom) * interpolatedTime;
        }

        float rotation = 0;
        if (rotationFrom != 0 || rotationTo != 0) {
            rotation = rotationFrom + (rotationTo - rotationFrom)
                    * interpolatedTime;
        }

        t.setAlpha(alpha);
        // The rotation is applied about the view's origin first. The view is then moved to the
        // path point and stretched horizontally about that same point, so the point stays fixed
        // under the stretch.
        t.getMatrix().preRotate(rotation);
        t.getMatrix().postTranslate(position[0], position[1]);
        t.getMatrix().postScale(
                scale,
                1,
                position[0], // pivotX
                position[1]); // pivotY
    }

}
