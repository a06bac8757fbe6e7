/*
 * Moves a view along an android.graphics.Path. A fraction of the animation time becomes a distance
 * along the path, and PathMeasure supplies the point at that distance. That point is applied as a
 * translation, or returned as a PathState.
 */
package com.valroro.presentation.animation;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
* Animation that follows the specified path using the PathMeasure class.
*/
public class PathAnimation extends Animation {
	private PathMeasure pathMeasure;
	private float points[] = new float[2];

	public PathAnimation(Path path) {
		pathMeasure = new PathMeasure(path, false);
	}

    public PathState positionAt(float time) {
        // time is a fraction of the whole length: on a 200-pixel path, 0.25 reads the point 50
        // pixels in. points is reused, so each call overwrites it.
        pathMeasure.getPosTan(pathMeasure.getLength() * time, points, null);

        PathState state = new PathState();
        state.x = points[0];
        state.y = points[1];

        return state;
    }

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		pathMeasure.getPosTan(pathMeasure.getLength() * interpolatedTime, points, null);
		transformation.getMatrix().setTranslate(points[0], points[1]);
	}
}
