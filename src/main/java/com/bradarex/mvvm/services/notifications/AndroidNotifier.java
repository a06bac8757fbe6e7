/*
 * Creates notification builders for the channel ids registered in a static table, first making
 * sure on Android O and later that the matching system channel exists. Each table entry holds the
 * title string resource, importance and optional description resource used the first time a
 * channel is created. Later calls find the channel through NotificationManager and leave it
 * unchanged. cancelAll clears the app's notifications through the same manager.
 */
package com.bradarex.mvvm.services.notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bradarex.mvvm.services.NotificationService;
import com.bradarex.resources.Resources2;

import java.util.HashMap;
import java.util.Map;

public class AndroidNotifier implements NotificationService {
    /**
     * Keyed by channel id and filled once in the static block. A description id of -1 means the
     * channel is created without a description.
     */
    private static final Map<String, ChannelConfig> channelConfigs = new HashMap<>();

    static {
        channelConfigs.put("sync_notification", new ChannelConfig(
                Resources2.Strings.strSyncNotificationChannelName,
                NotificationManager.IMPORTANCE_LOW,
                Resources2.Strings.strSyncNotificationChannelDescription));
        channelConfigs.put("recording_notification",
                new ChannelConfig(Resources2.Strings.strRecordingNotificationChannelName,
                        NotificationManager.IMPORTANCE_LOW, -1));
        channelConfigs.put("info_notification",
                new ChannelConfig(Resources2.Strings.strGeneralNotificationChannelName, NotificationManager.IMPORTANCE_HIGH, -1));
        channelConfigs.put("items_notification", new ChannelConfig(
                Resources2.Strings.strShareChannelTitle,
                NotificationManager.IMPORTANCE_HIGH,
                Resources2.Strings.strShareChannelDescription));
        int strWorkflowChannelDescription = Resources2.Strings.strWorkflowChannelDescription;
        channelConfigs.put("workflows_notification", new ChannelConfig(
                Resources2.Strings.strWorkflowChannelTitle,
                NotificationManager.IMPORTANCE_HIGH,
                strWorkflowChannelDescription));

    }

    private Context context;
    private NotificationManager notificationManager;

    /**
     * The system NotificationManager is fetched once here and shared by channel creation and
     * cancelAll.
     */
    public AndroidNotifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public NotificationCompat.Builder createBuilder(Context context, String channelId) {
        // Notification channels exist only from API 26, so older versions skip creation and only
        // pass the id to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(channelId);
        }

        // Notifications built from this are dismissed when the user taps them.
        return new NotificationCompat.Builder(context, channelId).setAutoCancel(true);
    }

    @Override
    public void cancelAll() {
        notificationManager.cancelAll();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelId) {
        // An existing channel is returned from early and kept as is, so later changes to the table
        // do not reach channels already created on a device.
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        if (channel != null) {
            return;
        }

        // channelId must be one of the table keys, because the config is used below without a null
        // check.
        ChannelConfig config = channelConfigs.get(channelId);
        // Strings are resolved with the constructor's context, not the one passed to
        // createBuilder.
        channel = new NotificationChannel(channelId, context.getString(config.titleResId), config.importance);
        if (config.descriptionResId != -1) {
            channel.setDescription(context.getString(config.descriptionResId));
        }
        notificationManager.createNotificationChannel(channel);
    }

    private static class ChannelConfig {
        ChannelConfig(int titleResId, int importance, int descriptionResId) {
            this.titleResId = titleResId;
            this.importance = importance;
            this.descriptionResId = descriptionResId;
        }

        private final int titleResId;
        private final int importance;
        private final int descriptionResId;

    }
}
