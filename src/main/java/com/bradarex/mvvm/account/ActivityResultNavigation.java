/*
 * Marker base type whose IntentResult subtype pairs an Intent with a result code;
 * ShareLinkViewModel posts one with code 1 after creating a share.
 */
package com.bradarex.mvvm.account;

import android.content.Intent;

import com.bradarex.mvvm.DateFormats;

public class ActivityResultNavigation implements DateFormats.FormatMarker {

    public static class IntentResult extends ActivityResultNavigation{
        public final Intent intent;
        public final int resultCode;

        public IntentResult(Intent intent, int resultCode) {
            this.intent = intent;
            this.resultCode = resultCode;
        }
    }

}
