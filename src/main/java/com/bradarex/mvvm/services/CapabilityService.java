/*
 * Capability look-ups. loadCapabilities fetches them for an account and URI and reports through a
 * Boolean callback, and getCapability then answers by item or by API URL. CapabilityServiceImpl
 * provides it through getAppResources in ServiceLocator3.
 */
package com.bradarex.mvvm.services;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFCapability;
import com.pelvaro.sharefile.api.models.SFCapabilityName;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.item.ItemViewModel;

public interface CapabilityService {
    void loadCapabilities(AccountModel account, String uri, ResultCallback<Boolean> callback);
    SFCapability getCapability(ItemViewModel item, SFCapabilityName name);
    SFCapability getCapability(String itemApiUrl, SFCapabilityName name);

    /**
     * A capability of the account as a whole, looked up by the account's server URI.
     */
    default SFCapability getCapability(AccountModel account, SFCapabilityName name) {
        return getCapability(account.getServerUri().toString(), name);
    }

    /**
     * Adds no search of its own; it is the same lookup as getCapability(String, SFCapabilityName).
     */
    default SFCapability findCapability(String itemApiUrl, SFCapabilityName name) {
        return getCapability(itemApiUrl, name);
    }
}
