package com.bradarex.mvvm.services.session;

import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * How accounts sign in on this device.
 */
public class AuthSettings {

    /**
     * SAML tokens come from MDX, which gives them only to an app wrapped for a signed-in user.
     */
    public boolean isSamlEnabled() {
        return ServiceLocator2.getPolicies().isManagedOnDevice();
    }
}
