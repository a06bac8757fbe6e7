package com.bradarex.mvvm.browse;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFZone;
import com.bradarex.mvvm.ay.AccountModel;

import java.net.URI;

/**
 * Input for a new connector (symbolic link): name, zone, target path, credentials and connector
 * type, created under the parent folder.
 */
public interface LinkSource {
    AccountModel getAccount();

    Observable<SFZone> getZone();

    Observable<String> getName();

    Observable<String> getPath();

    Observable<String> getUsername();

    Observable<String> getPassword();

    Observable<Integer> getConnectorType();

    URI getParentUri();
}
