/*
 * Event carrying error text. The no-argument constructor reads the app's UNKNOWN_ERROR_WITH_PERIOD
 * message from the app resources at the moment it is built.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class ErrorTextMessage implements DateFormats.FormatMarker {
    public final String text;

    public ErrorTextMessage() {
        this(ServiceLocator2.getAppResources().getMessage(AppResources.MessageKey.UNKNOWN_ERROR_WITH_PERIOD));
    }

    public ErrorTextMessage(String text) {
        this.text = text;
    }
}
