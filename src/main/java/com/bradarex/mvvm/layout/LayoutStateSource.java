package com.bradarex.mvvm.layout;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.DateFormats;

/**
 * Read side of the layout state; only details visibility is settable through it.
 */
public interface LayoutStateSource extends DateFormats {
    public Observable<Boolean> getLeftVisible();

    public Observable<Boolean> getRightVisible();

    public Settable<Boolean> getDetailsVisible();

    public boolean isCompact();
}
