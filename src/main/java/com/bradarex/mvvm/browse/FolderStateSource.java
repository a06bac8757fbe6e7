/*
 * Describes the inputs of a form that creates a connector inside a folder. The connector type is
 * held as an integer and the title as settable state, and path, username and password each have an
 * asynchronous validator. createConnector hands the resulting LinkedProvider to a callback. Name,
 * details, zone and account come from FolderZoneSource, and every default method here only
 * forwards to an abstract getter.
 */
package com.bradarex.mvvm.browse;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.links.LinkedProvider;

public interface FolderStateSource extends FolderZoneSource {
    Settable<Integer> getConnectorTypeState();
    Settable<String> getConnectorTitle();

    AsyncValidator<String> getPathValidator();
    AsyncValidator<String> getUsernameValidator();
    AsyncValidator<String> getPasswordValidator();

    void createConnector(ResultCallback<LinkedProvider> callback);

    /** Same as {@link #getConnectorTypeState()}. */
    default Settable<Integer> connectorType() {
        return getConnectorTypeState();
    }

    /** Same as {@link #getConnectorTitle()}. */
    default Observable<String> typeName() {
        // The Settable title is returned widened to Observable, so code reaching it through this
        // alias can observe it but not set it.
        return getConnectorTitle();
    }

    /** Same as {@link #getPathValidator()}. */
    default AsyncValidator<String> pathField() {
        return getPathValidator();
    }

    /** Same as {@link #getUsernameValidator()}. */
    default AsyncValidator<String> usernameField() {
        return getUsernameValidator();
    }

    /** Same as {@link #getPasswordValidator()}. */
    default AsyncValidator<String> passwordField() {
        return getPasswordValidator();
    }
}
