/*
 * Runs microphone capture as a started service: each start command looks up the shared
 * RecordPlayer view model, mirrors its display text into an ongoing notification, and records to
 * the path passed in the "inputfilename" extra as MPEG-4 with AAC audio. The recorder,
 * notification builder and subscription live in fields so that onDestroy can stop and release the
 * recorder, remove the notification and dispose the display-text listener. A failure while setting
 * up the recorder releases it, stops the service and posts an ErrorTextMessage on the message bus.
 * A failure while stopping posts one carrying the audio-record-failed text.
 */
package com.bradarex.mvvm.services.audio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelvaro.binding.observable.DisposeBag;
import com.pelvaro.binding.observable.ValueListener;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.PendingIntentFactory;
import com.bradarex.mobile.SFService;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ErrorTextMessage;
import com.bradarex.mvvm.playback.RecordPlayer;
import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * Service to manage audio recording in the background. Stops recording on
 * destroy.
 */
public class RecordingService extends SFService
{
    /**
     * Fixed id used by showNotification to post and by cancelNotification to remove the recording
     * notification, so each update replaces the previous one instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1001;

    //MediaRecorder instance used to capture audio.
    private MediaRecorder recorder = null;

    //Notification used during recording to make sure recording is up in the background.
    private NotificationCompat.Builder notificationBuilder = null;

    //Recording session information.
    private RecordPlayer session;

    //Update subscription for the background notification.
    private DisposeBag subscription = null;

    /**
     * No binder is offered; RecordingServiceController drives this service only through start and
     * stop intents.
     */
    @Override
    public IBinder createBinder(Intent intent)
    {
        return null;
    }

    /**
     * The intent must carry the output path under "inputfilename", as RecordingServiceController
     * sets it. START_NOT_STICKY asks the system not to recreate the service with a null intent
     * after its process is killed.
     */
    @Override
    protected int handleStartCommand(Intent intent, int flags, int startId)
    {
        String fileName = intent.getStringExtra("inputfilename");

        // Without the shared RecordPlayer there is no text for the notification, so the service
        // stops itself at once and records nothing.
        session = (RecordPlayer)ViewModels.getViewModel(RecordPlayer.class);
        if (session == null)
        {
            stopSelf();
        }
        else
        {
            //Listen for display text changes and show them in the notification.
            subscription = new DisposeBag();

            // Each display-text change reposts the notification with the new value.
            session.getDisplayText().observe(subscription, new ValueListener<String>() {
                @Override
                public void onChanged(String newValue, String oldValue) {
                    showNotification(newValue);
                }
            });

            // Posts the current text right away, so the notification exists before any change
            // arrives and before recording starts.
            showNotification(session.getDisplayText().getValue());
            startRecording(fileName);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // MediaRecorder.stop is what finishes the output file, so stopping the service, as the
        // controller's pause does, is what ends a recording.
        stopRecording();

        // Null when the start command found no view model.
        if (subscription != null) {
            subscription.disposeAll();
        }
    }

    /**
     * MediaRecorder needs this order: source, output format, output file, encoder, then prepare
     * and start. Setting the encoder before the format, or starting before prepare, throws
     * IllegalStateException.
     */
    private void startRecording(String file)
    {
        try
        {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(file);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.prepare();
            recorder.start();
        }
        catch (Exception e)
        {
            Log2.errorWithThrowable("RecordingService",e);
            // The recorder is null here only if its constructor threw; otherwise the partly set-up
            // instance is released so the microphone is freed.
            if (recorder != null)
            {
                recorder.release();
            }
            recorder = null;
            // stopSelf leads to onDestroy, whose stopRecording then finds no recorder and only
            // cancels the notification.
            stopSelf();
            ServiceLocator2.getMessageBus().post(new ErrorTextMessage());
        }

    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for example
     * when stop follows start almost at once. The file is then unusable, so the user is told
     * through the message bus, and release runs in finally either way.
     */
    private void stopRecording()
    {
        if (recorder != null)
        {
            try
            { recorder.stop(); }
            catch (RuntimeException e)
            {
                Log2.errorWithThrowable("RecordingService",e);
                ServiceLocator2.getMessageBus().post(new ErrorTextMessage(getString(R.string.strAudioRecordFailed)));
            }
            finally
            {
                recorder.release();
                recorder = null;
            }
        }
        // Runs even when there was no recorder, for example after startRecording failed, so the
        // notification never outlives the service.
        cancelNotification();
    }

    private void showNotification(String text)
    {
        final NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The content intent relaunches MainActivity as the launcher would, so tapping the
        // notification brings the app forward. setOngoing keeps the notification from being swiped
        // away, and setOnlyAlertOnce keeps later text updates silent.
        if (notificationBuilder == null)
        {
            Intent actionIntent = new Intent(getApplicationContext(), MainActivity.class);
            actionIntent.setAction(Intent.ACTION_MAIN);
            actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pendingIntent = PendingIntentFactory.getActivityPendingIntent(getApplicationContext(), 0, actionIntent, 0);

            notificationBuilder = ServiceLocator2.getNotificationBuilderFactory().createBuilder(getApplicationContext(),"recording_notification")
                    .setSmallIcon(R.drawable.sf_notification)
                    .setContentTitle(getApplicationContext().getString(R.string.strRecording))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true);
        }

        // Notifying again with the same id updates the posted notification in place.
        notificationBuilder.setContentText(text);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void cancelNotification()
    {
        final NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
