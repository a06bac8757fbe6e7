/*
 * Notification builders per channel, plus cancel-all; AndroidNotifier provides it through
 * getSearchService.
 */
package com.bradarex.mvvm.services;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

public interface NotificationService {
     NotificationCompat.Builder createBuilder(Context context, String channelId);
     void cancelAll();
}
