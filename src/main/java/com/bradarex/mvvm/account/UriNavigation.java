/*
 * Carries a Uri and a Completion callback, both final, as a FormatMarker, so a receiver gets the
 * Uri together with a callback it can invoke through onComplete.
 */
package com.bradarex.mvvm.account;

import android.net.Uri;

import com.bradarex.mvvm.DateFormats;

public class UriNavigation implements DateFormats.FormatMarker{
    private final Uri uri;
    private final Completion listener;

    public UriNavigation(Uri uri, Completion listener) {
        this.uri = uri;
        this.listener = listener;
    }

    public Uri getUri() {
        return uri;
    }

    public Completion getListener() {
        return listener;
    }

    public interface Completion {
        void onComplete();
    }
}
