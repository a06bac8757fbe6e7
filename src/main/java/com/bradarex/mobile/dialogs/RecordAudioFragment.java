/*
 * Runs an audio record-and-playback dialog whose logic lives in a RecordPlayer view model. The
 * fragment gets that view model when it is constructed and binds its playback state and display
 * text to the views. It also gives the view model a PlayerControl, which drives a MediaPlayer
 * reading the view model's temp file. Button taps go straight to the view model, and applyState
 * draws each resulting state; reaching playbackDoneState sends the recording to the internal
 * upload activity and closes the dialog. Event-bus registration and the disabled session monitor
 * last from onCreate2 until onDestroy2.
 */
package com.bradarex.mobile.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DispatchingListener;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFUploadToActivityInternal;
import com.bradarex.mobile.v3.fragments.BladeDialogFragment;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.account.ErrorTextMessage;
import com.bradarex.mvvm.file.TempFile;
import com.bradarex.mvvm.playback.RecordPlayer;
import com.bradarex.mvvm.services.ServiceLocator2;

public class RecordAudioFragment extends BladeDialogFragment {

    /**
     * Assigned in onCreateView2; applyState and the timer listener use these without null checks,
     * so both depend on the view already being created.
     */
    private ImageView recordButton = null;
    private TextView titleText = null;
    private TextView timerText = null;
    private TextView saveButton = null;
    private TextView discardButton = null;
    private DialogInterface.OnClickListener cancelConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }
    };

    /**
     * Created by the control's load, then released and set back to null by its pause, so null
     * means no prepared player exists.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * Passed to the view model in observeViewModel; the view model decides when each of these
     * methods runs.
     */
    RecordPlayer.PlayerControl playbackListener = new RecordPlayer.PlayerControl() {
        @Override
        public void play()
        {
            if (mediaPlayer!=null) {
                mediaPlayer.pause();
            }
        }

        // Builds and prepares a player for the temp file only when none exists, then starts it.
        // Returns true once playback has started and false when set-up failed; the callback gets
        // true only when the player reaches the end of the file.
        @Override
        public boolean load(final ResultCallback<Boolean> callback)
        {
            // no media player? instantiate it
            if(mediaPlayer==null) {
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(getActivity(), viewModel.getTempFile().getUri());
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer)
                        {
                            callback.onResult(true);
                        }
                    });
                } catch (Exception e) {
                    // Any set-up failure releases the partly built player and clears the field, so
                    // this call returns false and the next load starts from scratch.
                    Log2.errorWithThrowable("RecordAudioFragment",e);
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }

            if (mediaPlayer!=null) {
                mediaPlayer.start();
                return true;
            }
            return false;
        }

        @Override
        public void pause()
        {
            if (mediaPlayer!=null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public long getPosition()
        {
            // MediaPlayer reports milliseconds; 0 is returned while no player exists, for example
            // before the first load or after pause.
            return mediaPlayer!=null?mediaPlayer.getCurrentPosition():0;
        }
    };
    private RecordPlayer viewModel = null;

    /**
     * Getting and observing the view model here means the bindings and the player control exist
     * before any lifecycle callback; onDestroy2 unregisters the same RecordPlayer class.
     */
    public RecordAudioFragment() {
        viewModel = ViewModels.getViewModel(RecordPlayer.class);
        observeViewModel();
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        ServiceLocator2.getEventBus().register(this);

        // Disabled for the dialog's whole life and re-enabled in onDestroy2; the two calls must
        // stay paired or the monitor stays off.
        ViewModels.getAccountManager().getSessionMonitor().setEnabled(false);
    }

    public void observeViewModel()
    {
        // Both listeners are tied to lifecycleHelper, which onCreateView2 resumes; applyState
        // draws every state change, and text changes go straight to the timer view.
        viewModel.getState().bindDispatched(new DispatchingListener<RecordPlayer.PlaybackState>(lifecycleHelper) {
            @Override
            public void onDispatched(RecordPlayer.PlaybackState newValue, RecordPlayer.PlaybackState oldValue) {
                handleChange(newValue, oldValue);
            }

            public void handleChange(RecordPlayer.PlaybackState newValue, RecordPlayer.PlaybackState oldValue) {
                applyState(newValue);
            }
        });
        viewModel.getDisplayText().bindDispatched(new DispatchingListener<String>(lifecycleHelper) {
            @Override
            public void onDispatched(String newValue, String oldValue) {
                updateTimer(newValue, oldValue);
            }

            public void updateTimer(String newValue, String oldValue) {
                timerText.setText(newValue);
            }
        });
        viewModel.setPlayer(playbackListener);
    }

    public static RecordAudioFragment newInstance()
    {
        return new RecordAudioFragment();
    }

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        lifecycleHelper.resume();

        // Layout inflate
        View rootView = inflater.inflate(R.layout.record_audio_dialog, container, false /* attach_to_root */);

        // Title
        titleText = ((TextView) rootView.findViewById(R.id.dialog_titlebar_text));
        titleText.setText(getString(R.string.strUploadAudio));

        // Close button
        rootView.findViewById(R.id.dialog_titlebar_close_button).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewModel.stop();
                    dismiss();
                }
            }
        );

        recordButton = ((ImageView) rootView.findViewById(R.id.recordButton));
        recordButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One button serves every mode; what a tap does depends on the view model's
                    // current state, and the outcome comes back through applyState.
                    viewModel.togglePlayback();
                }
            }
        );

        saveButton = ((TextView) rootView.findViewById(R.id.saveButton));
        saveButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save reports completion to the view model; the upload itself happens only in
                    // applyState's playbackDoneState branch.
                    viewModel.finishPlayback();
                }
            }
        );

        discardButton = (TextView) rootView.findViewById(R.id.discardButton);
        discardButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Discard resets the view model; save and discard are hidden again only when
                    // the state returns to recordStartState.
                    viewModel.reset();
                }
            }
        );

        // Timer
        timerText = ((TextView) rootView.findViewById(R.id.displayTimerText));

        // close button
        final ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.dialog_titlebar_close_button);
        if (closeButton!=null) {

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // maybeConfirmCancel returns true after showing the confirmation, and then
                    // closing waits for the user's yes; from recordStartState it returns false and
                    // the dialog closes at once.
                    if (!maybeConfirmCancel()) {
                        dismiss();
                    }
                }
            });
        }
        rootView.setFocusableInTouchMode(true);

        return rootView;
    }

    /**
     * Each case sets only what it changes, so the two resume states leave save and discard as the
     * previous state left them. Example: recordStartState hides both, recordResumeState keeps them
     * hidden, playbackStartState shows them, and a later playbackResumeState keeps them shown. A
     * state with no case leaves the views unchanged.
     */
    void applyState(RecordPlayer.PlaybackState state)
    {
        Resources resources = getActivity().getResources();
        switch(state) {
            case recordStartState:
                recordButton.setImageDrawable(resources.getDrawable(R.drawable.record_btn));
                recordButton.setContentDescription(resources.getString(R.string.a11y_audio_button_start_recording));
                titleText.setText(R.string.strUploadAudio);
                titleText.setTextColor(resources.getColor(R.color.main_text_color));
                discardButton.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.INVISIBLE);
                break;

            case recordResumeState:
                recordButton.setImageDrawable(resources.getDrawable(R.drawable.record_pause_btn));
                recordButton.setContentDescription(resources.getString(R.string.a11y_audio_button_pause_recording));
                titleText.setText(R.string.strRecording);
                titleText.setTextColor(resources.getColor(R.color.red));
                break;

            case playbackResumeState:
                recordButton.setImageDrawable(resources.getDrawable(R.drawable.playback_pause_btn));
                recordButton.setContentDescription(resources.getString(R.string.a11y_audio_button_pause_playback));
                break;

            case playbackPauseState:
            // Paused and fresh playback look the same: normal title, play icon, and save and
            // discard offered.
            case playbackStartState:
                titleText.setText(R.string.strUploadAudio);
                titleText.setTextColor(resources.getColor(R.color.main_text_color));
                recordButton.setImageDrawable(resources.getDrawable(R.drawable.playback_btn));
                recordButton.setContentDescription(resources.getString(R.string.a11y_audio_button_start_playback));
                saveButton.setVisibility(View.VISIBLE);
                discardButton.setVisibility(View.VISIBLE);
                break;

            case playbackDoneState:
                // shareRecording logs and swallows its own failures, so the dialog is dismissed
                // whether or not the upload activity started.
                shareRecording(viewModel.getTempFile());
                dismiss();
                break;
        }
    }

    @Override
    public void onStart2() {
        super.onStart2();
        // Update values to current
        timerText.setText(viewModel.getDisplayText().get());
        applyState(viewModel.getState().get());
        if(getDialog()!=null){
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // User hit back key, drop the dialog
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Only the back key's down event is considered. Returning true when the
                        // confirmation is shown consumes the key; false leaves it to the dialog's
                        // default handling, which closes the dialog.
                        return maybeConfirmCancel();
                    }

                    return false;  // Allow the system to handle all other key events.
                }
            });
        }
    }

    @Override
    public void onDestroy2()
    {
        super.onDestroy2();

        // Undoes the set-up done in the constructor and onCreate2: stops the view model,
        // unregisters the RecordPlayer class, leaves the event bus and turns the session monitor
        // back on.
        viewModel.stop();
        ViewModels.unregisterViewModel(RecordPlayer.class);
        ServiceLocator2.getEventBus().unregister(this);

        ViewModels.getAccountManager().getSessionMonitor().setEnabled(true);
    }

    /**
     * Launch the share intent, and notify analytics
     * @param tempFile Recording to share
     */
    private void shareRecording(TempFile tempFile) {
        // Any exception, such as a missing activity or temp file, is logged and the upload is
        // skipped.
        try {
            Uri uri = tempFile.getUri();
            AnalyticsLabel display = AnalyticsLabel.Audio;
            // The intent names the internal upload activity directly, so no system chooser is
            // involved; the recording's URI travels as the intent data.
            Intent intent = new Intent(getActivity(), SFUploadToActivityInternal.class);
            intent.setData(uri);
            intent.setAction(Intent.ACTION_SEND);
            // Ask the upload activity to delete the recording once it has been uploaded.
            intent.putExtra("delete_on_upload", true);

            // Analytics for uploading files.
            Tracker2.sendActionAt(Event.MediaCapture, display, 1L);

            getActivity().startActivity(intent);

        } catch (Exception e) {
            Log2.errorWithThrowable("RecordAudioFragment", e);
        }
    }

    /**
     * Error handler event
     * @param errorTextMessage
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ErrorTextMessage errorTextMessage) {
        // Closes the dialog and re-posts the message text as ErrorInfo for other subscribers.
        dismiss();
        ServiceLocator2.getEventBus().post(new ErrorInfo(errorTextMessage.text));
    }

    /**
     * Did we handle the cancel
     * @return did we handle it?
     */
    private boolean maybeConfirmCancel()
    {
        // alert user and cancel
        if(!viewModel.getState().get().equals(RecordPlayer.PlaybackState.recordStartState)) {
            // Every state except recordStartState triggers this confirmation; the No button is
            // given no listener.
            UiUtils.showDialog(getActivity(), null,
                    getString(R.string.cancelAudioRecordConfirm),
                    getString(R.string.strYes),
                    cancelConfirmListener,
                    getString(R.string.strNo),
                    null
            );
            return true;
        }
        return false;
    }
}
