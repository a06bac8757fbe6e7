package com.valroro.presentation.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * View Animation that builds one Camera-based 3D matrix per frame. A pivot, X rotation, Y yaw, X
 * shift and Z depth are each timed by quarter-based ramps.
 */
public class FlipTransformation extends Animation {

    /**
     * Creates a flip animation: a 3D rotation around the X axis from the start
     * angle to the end angle (in degrees), combined with a yaw around the Y axis,
     * a translation along X and a translation along Z (depth). The transformation
     * is centered on the point (centerX, centerY).
     *
     * @param clockwise   true for a positive yaw, false for a negative one
     * @param fromDegrees the start angle of the 3D rotation
     * @param toDegrees   the end angle of the 3D rotation
     * @param yawDegrees  the amount of rotation around y axis
     * @param centerX     the X center of the 3D rotation
     * @param centerY     the Y center of the 3D rotation
     * @param translate   the translation along the X axis
     * @param depthZ      the translation along the Z axis
     * @param reverse     true to rotate after the first quarter while the offsets ramp in,
     *                    false to rotate throughout while the offsets ramp out in the last quarter
     */
    public FlipTransformation(boolean clockwise, float fromDegrees, float toDegrees, float yawDegrees,
                              float centerX, float centerY, float translate, float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.yawDegrees = yawDegrees;
        this.translate = translate;
        this.depthZ = depthZ;
        reverseDirection = reverse;
        this.clockwise = clockwise;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created here, so applyTransformation only works after initialize, which
        // the Animation framework calls before applying.
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        float degrees = fromDegrees;
        if (reverseDirection) {
            if (!(interpolatedTime < 0.25f)) {
                // The angle holds for the first quarter, then covers the full range in the
                // remaining three quarters. The factor 4/3 maps 0.25..1 onto 0..1. Example: t =
                // 0.625 gives the midpoint angle.
                degrees += (toDegrees - fromDegrees) * (interpolatedTime - 0.25f) * 4.0f / 3.0f;
            }
        } else {
            // Linear over the whole run. Example: 0 to 90 at t = 0.5 gives 45.
            degrees += (toDegrees - fromDegrees) * interpolatedTime;
        }

        // The offsets ramp in during the first quarter when reversing, otherwise they ramp out during the last quarter
        float translateX = reverseDirection
                ? (interpolatedTime < 0.25f ? translate * interpolatedTime * 4.0f : translate)
                : (interpolatedTime < 0.75f ? translate : (1.0f - interpolatedTime) * 4.0f * translate);
        float zpos = reverseDirection
                ? (interpolatedTime < 0.25f ? depthZ * interpolatedTime * 4.0f : depthZ)
                : (interpolatedTime < 0.75f ? depthZ : (1.0f - interpolatedTime) * 4.0f * depthZ);

        float direction = clockwise ? 1.0f : -1.0f;
        // The yaw sign flips between the two modes. Example: reverse, clockwise, yaw 10, t = 0.125
        // gives -5.
        float yaw = reverseDirection
                ? (interpolatedTime < 0.25f ? direction * (-yawDegrees * interpolatedTime) * 4.0f : direction * -yawDegrees)
                : (interpolatedTime < 0.75f ? direction * yawDegrees : direction * ((1.0f - interpolatedTime) * 4.0f * yawDegrees));

        float centerX = this.centerX;
        float centerY = this.centerY;
        final Camera camera = mCamera;

        final Matrix matrix = t.getMatrix();

        // save/restore keeps the camera from accumulating transforms across frames.
        camera.save();

        // Depth comes before the rotations and the X shift after them. Changing this order changes
        // where the image lands.
        camera.translate(0.0f, 0.0f, zpos);

        camera.rotateX(degrees);
        camera.rotateY(yaw);
        camera.translate(translateX, 0.0f, 0.0f);
        camera.getMatrix(matrix);
        camera.restore();


        // Camera rotates about the origin. The matrix moves (centerX, centerY) to the origin first
        // and back afterwards, making that point the pivot.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

    }

    private float fromDegrees;
    private float toDegrees;
    private float yawDegrees;
    private float centerX;
    private float centerY;
    private float depthZ;
    private float translate;
    private boolean reverseDirection;
    private boolean clockwise;
    private Camera mCamera;
}
