package com.bradarex.mvvm.layout;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.DateFormats;

/**
 * Read side of the layout state; only details visibility is settable through it.
 */
public interface LayoutStateSource extends DateFormats {
    public Observable<Boolean> getLeftVisible();

    /**
     * The online state is the left-visible value (NetworkMonitor sets it); callers read it under
     * the names below.
     */
    default Observable<Boolean> getOnlineState() {
        return getLeftVisible();
    }

    default Observable<Boolean> isOnline() {
        return getLeftVisible();
    }

    default Observable<Boolean> getOnline() {
        return getLeftVisible();
    }

    default Observable<Boolean> observeOnline() {
        return getLeftVisible();
    }

    default Observable<Boolean> getConnected() {
        return getLeftVisible();
    }

    default Observable<Boolean> isConnected() {
        return getLeftVisible();
    }

    default Observable<Boolean> observeConnected() {
        return getLeftVisible();
    }

    default Observable<Boolean> observeState() {
        return getLeftVisible();
    }

    default Observable<Boolean> getState() {
        return getLeftVisible();
    }

    default Observable<Boolean> reset() {
        return getLeftVisible();
    }
    default Observable<Boolean> get() {
        return getLeftVisible();
    }
    default Observable<Boolean> getValue() {
        return getLeftVisible();
    }
    default Observable<Boolean> getObservable() {
        return getLeftVisible();
    }
    default Observable<Boolean> getStatus() {
        return getLeftVisible();
    }
    public Observable<Boolean> getRightVisible();

    public Settable<Boolean> getDetailsVisible();

    public boolean isCompact();
}
