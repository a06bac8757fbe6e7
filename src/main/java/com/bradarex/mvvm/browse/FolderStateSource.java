package com.bradarex.mvvm.browse;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.links.LinkedProvider;

/**
 * Adds port, domain and credential inputs to the zone source, plus an asynchronous load of the
 * linked provider.
 */
public interface FolderStateSource extends FolderZoneSource {
    Settable<Integer> getPort();
    Settable<String> getDomain();

    AsyncValidator<String> getUrlInput();
    AsyncValidator<String> getUserInput();
    AsyncValidator<String> getPasswordInput();

    void loadLinkedProvider(ResultCallback<LinkedProvider> callback);
}
