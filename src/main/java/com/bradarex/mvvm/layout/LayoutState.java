/*
 * Holds layout state: four boolean observables that start false, and a compact flag recomputed by
 * updateSize from the latest width and height. Until updateSize is first called, isCompact returns
 * false.
 */
package com.bradarex.mvvm.layout;

import com.pelvaro.binding.observable.NonNullValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;

public class LayoutState implements LayoutStateSource {
    private boolean compact;
    private int width;
    private int height;

    public final NonNullValue<Boolean> leftVisible = new NonNullValue<Boolean>(false);
    public final NonNullValue<Boolean> rightVisible = new NonNullValue<Boolean>(false);
    public final Settable<Boolean> detailsVisible = new NonNullValue<Boolean>(false);
    public final Settable<Boolean> background = new NonNullValue<Boolean>(false);

    @Override
    public Observable<Boolean> getLeftVisible() {
        return leftVisible;
    }

    @Override
    public Observable<Boolean> getRightVisible() {
        return rightVisible;
    }

    @Override
    public Settable<Boolean> getDetailsVisible() {
        return detailsVisible;
    }

    @Override
    public Settable<Boolean> observeBackground() {
        return background;
    }

    @Override
    public boolean isCompact() {
        return compact;
    }

    public void updateSize(int w, int h){
        width = w;
        height = h;
        // Compact when either side is under 420. For example, 800 by 400 is compact, while 420 by
        // 420 is not.
        compact = height < 420
                || width < 420;
    }

}
