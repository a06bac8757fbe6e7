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

    /**
     * The Wi-Fi state is the right-visible value: connected over Wi-Fi or Ethernet (NetworkReceiver
     * sets it); callers read it under the names below.
     */
    default Observable<Boolean> observeWifi() {
        return getRightVisible();
    }

    default Observable<Boolean> isWifi() {
        return getRightVisible();
    }

    default Observable<Boolean> getOnWifi() {
        return getRightVisible();
    }

    default Observable<Boolean> isWifiOnly() {
        return getRightVisible();
    }

    default Observable<Boolean> getFastConnection() {
        return getRightVisible();
    }

    /** Same as the online state: syncing runs only while connected. */
    default Observable<Boolean> getSyncAllowed() {
        return getLeftVisible();
    }

    default Observable<Boolean> getOnlineProperty() {
        return getLeftVisible();
    }

    default Observable<Boolean> getActiveState() {
        return getLeftVisible();
    }

    default Observable<Boolean> connectivity() {
        return getLeftVisible();
    }

    default Observable<Boolean> getConnectionState() {
        return getLeftVisible();
    }

    /** Whether the app is in the background. */
    public Settable<Boolean> observeBackground();

    /** Same as {@link #observeBackground()}. */
    default Settable<Boolean> isInBackground() {
        return observeBackground();
    }

    public Settable<Boolean> getDetailsVisible();

    public boolean isCompact();

    /** Compact screens stay in portrait. */
    default boolean isPortraitOnly() {
        return isCompact();
    }

    /** Compact screens show dialogs full screen. */
    default boolean isFullScreen() {
        return isCompact();
    }

    /** A screen that is not compact is laid out as a tablet. */
    default boolean isTablet() {
        return !isCompact();
    }
}
