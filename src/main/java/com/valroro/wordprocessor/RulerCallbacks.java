package com.valroro.wordprocessor;

import android.graphics.PointF;

/**
 * What the document ruler does for its tab stops and handles, and for the view it measures: where
 * the ruler's content starts, and the margins changing or the ruler being hidden.
 */
public interface RulerCallbacks extends RulerTabListener, TabHandleCallbacks {

    PointF getContentOrigin();

    void onMarginsChanged();

    void onRulerHidden();
}
