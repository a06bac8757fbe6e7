/*
 * AccountViewModel variant that reports itself as a shared account and carries extra tenant,
 * sync-time and server URL settings.
 */
package com.bradarex.mvvm.viewmodel2;

import com.pelvaro.sharefile.api.models.SFSession;

public class SessionAccountViewModel extends AccountViewModel {

    public SessionAccountViewModel(SFSession data, SessionAccountSettings settings, String username) {
        super(data, settings, username);
    }

    @Override
    public boolean isSharedAccount() {
        return true;
    }

    /**
     * Filled by AccountViewModelFactory.populateSessionSettings; serverUrl is not set there.
     */
    public static class SessionAccountSettings extends BaseAccountViewModel.AccountSettings {
        public String tenantId;
        public long lastSyncTime;
        public String serverUrl;
    }
}
