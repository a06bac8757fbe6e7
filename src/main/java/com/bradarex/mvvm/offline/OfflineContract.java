package com.bradarex.mvvm.offline;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.DateFormats;

/**
 * Actions and labels for the make-available-offline prompt, plus a settable Wi-Fi state.
 */
public interface OfflineContract extends DateFormats {
    void refresh();
    void makeOffline();
    Settable<Boolean> getWifiState();
    Observable<Boolean> getCanMakeOffline();
    Observable<String> getConfirmationText();
    Observable<String> getActionText();
    /** True while the cellular-data setting applies: connected and not on Wi-Fi. */
    Observable<Boolean> showDataSetting();
}
