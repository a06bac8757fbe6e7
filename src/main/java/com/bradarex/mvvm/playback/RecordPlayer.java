/*
 * Drives a record-then-play cycle for one recording. Each togglePlayback call advances the
 * PlaybackState: first recording into a temp file through the recorder service, then playing it
 * through the PlayerControl passed to setPlayer. A one-second java.util.Timer refreshes
 * displayText from the elapsed recording time or the player position. The timer tasks and
 * formatting helpers read state, so each transition sets it before acting. stop, reset and
 * finishPlayback end a session from outside the toggle cycle.
 */
package com.bradarex.mvvm.playback;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.bradarex.mvvm.account.ErrorTextMessage;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.file.TempFile;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.services.TempFileManager2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * manages and keeps track of the state of the recorder/player
 */

public class RecordPlayer implements MediaController {
	public enum PlaybackState {
		recordStartState,
		recordResumeState,
		playbackStartState,
		playbackPauseState,
		playbackResumeState,
		playbackDoneState, 
	}

    /**
     * allows interested parties to play a recording
     */
	public interface PlayerControl {
        /**
         * loads the current recording
         * @param done callback that will be notified that the current recording has been loaded
         * @return if the load was successful
         */
        boolean load(ResultCallback<Boolean> done);

		void play();

		void pause();

        long getPosition();
	}

	/**
	 * Above 3,600,000 ms, formatTime adds an hours field.
	 */
	private static final Long HOUR_MILLIS = 3600*1000L;

	private FolderItem recorder = null;

    /**
     * controller that plays the recordings
     */
    private PlayerControl player;

    /**
     * state of the recording or playback
     */
    private MutableValue<PlaybackState> state = new MutableValue<PlaybackState>(PlaybackState.recordStartState);

    /**
     * display text to show the time elapsed
     */
    private MutableValue<String> displayText = new MutableValue<String>(formatTimeWithTotal(0L));


    /**
     * the starting time of a recording
     */
    private Long startTime = 0L;

    /**
     * timer used to update the display during recording and playback
     */
    private Timer timer = null;

    /**
     * time accumulated by various recordings
     */
    private Long elapsedMillis = 0L;

    private TempFile tempFile = null;

    public RecordPlayer(FolderItem recorderFolder) {
        recorder = recorderFolder;
    }

    /**
     * Must be set before playback starts; with no player, startPlaybackTimer posts an
     * ErrorTextMessage.
     */
    public void setPlayer(PlayerControl playerControl) {
        player = playerControl;
    }

    public Observable<PlaybackState> getState() {
        return state;
    }

    public Observable<String> getDisplayText() {
        return displayText;
    }

    private void startRecording() {
        try {
            startTime = System.currentTimeMillis();

            tempFile = ServiceLocator2.getTempFileManager().createTempFile(TempFileManager2.TempFileType.RECORDING);

            ServiceLocator2.getRecorderService().start(tempFile.getLocalPath());

            if (null == timer) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's background thread every second and updates the text
                        // only while recording.
                        if (PlaybackState.recordResumeState == state.reset()) {
                            // For example, elapsedMillis of 15,000 and a session started 5,000 ms
                            // ago show "00:20", with no total because recording is in progress.
                            Long sessionMillis = System.currentTimeMillis() - startTime;

                            displayText.set(formatTimeWithTotal(elapsedMillis + sessionMillis));
                        }
                    }
                }, 0, 1000);
            }

        } catch (Exception e) {
            // Any failure, including one from the recorder service, is reported on the message
            // bus, and state stays recordResumeState.
            ServiceLocator2.getMessageBus().post(new ErrorTextMessage());
        }
    }

    private void pauseRecording() {
        ServiceLocator2.getRecorderService().pause();

        // For example, a session started at 10,000 and paused at 25,000 adds 15,000 ms to the
        // total.
        elapsedMillis += (System.currentTimeMillis() - startTime);

        // When called from togglePlayback, the state is already playbackStartState, so this shows
        // "00:00/" plus the recorded total.
        displayText.set(formatTimeWithTotal(0L));

        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    private boolean startPlayer() {
        boolean playerOk = false;
        if (null != player) {
            // The return value of load decides success, but the display and state change only when
            // onSuccess runs.
            playerOk = player.load(new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // Shows the total against itself, so 20,000 ms gives "00:20/00:20", and then
                    // waits in the paused state.
                    displayText.set(formatTimeWithTotal(elapsedMillis));
                    state.set(PlaybackState.playbackPauseState);
                }
            });
        }
        return playerOk;
    }

    private void startPlaybackTimer() {
        if (startPlayer()) {
            if (null == timer) {
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (PlaybackState.playbackResumeState == state.reset() && null != player) {
                            displayText.set(formatTimeWithTotal(player.getPosition()));
                        }
                    }
                }, 0, 1000);
            }
        } else {
            ServiceLocator2.getMessageBus().post(new ErrorTextMessage());
        }
    }

    private String formatTime(Long inputMillis) {
        SimpleDateFormat timeFormat;

        TimeZone tz = TimeZone.getTimeZone("UTC");

        // For example, 90,000 ms is not above an hour, so it formats as "01:30".
        if (inputMillis > HOUR_MILLIS)
            timeFormat = new SimpleDateFormat("hh:mm:ss");
        else
            timeFormat = new SimpleDateFormat("mm:ss");

        timeFormat.setTimeZone(tz);
        return timeFormat.format(new Date(inputMillis));
    }

    /**
     * Appends "/" and the recorded total outside the recording states. It reads state through
     * isRecording, so state must be declared above displayText, whose initializer calls this
     * method.
     */
    private String formatTimeWithTotal(Long inputMillis) {
        String retval = formatTime(inputMillis);

        if (!isRecording())
            retval += "/" + formatTime(elapsedMillis);

        return retval;
    }

    private void play() {
        if(player != null)
            player.play();
    }

    private void pause() {
        if(player != null)
            player.pause();
    }

	public void togglePlayback() {
        // recordStart starts recording, recordResume pauses the recorder and moves to
        // playbackStart, and playbackStart or playbackPause loads the player and moves to
        // playbackResume. playbackResume moves to playbackPause and calls play(), and playbackDone
        // does nothing.
        switch (state.reset()) {
            case recordStartState:
                state.set(PlaybackState.recordResumeState);
                startRecording();
                break;

            case recordResumeState:
                state.set(PlaybackState.playbackStartState);
                pauseRecording();
                break;

            case playbackStartState:
            case playbackPauseState:
                state.set(PlaybackState.playbackResumeState);
                startPlaybackTimer();
                break;

            case playbackResumeState:
                state.set(PlaybackState.playbackPauseState);
                play();
                break;

            default:
                break;
        }
	}

	public void finishPlayback() {
		// Acts only during playback: it marks playback as done and pauses the player.
		if (isPlaying()) {
			state.set(PlaybackState.playbackDoneState);
			pause();
		}
	}

    public void reset() {
        // Acts only during playback; setting recordStartState first makes resetRecording show
        // "00:00" with no total.
        if (isPlaying()) {
            state.set(PlaybackState.recordStartState);
            resetRecording();
        }
    }

    private void resetRecording() {
        // Deletes the recording, pauses the player, stops the timer and zeroes both time counters.
        tempFile.deleteLocalFile();
        displayText.set(formatTimeWithTotal(0L));
        pause();

        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        startTime = 0L;
        elapsedMillis = 0L;
    }



    public void stop() {
        // While recording, this pauses the recorder and deletes its file; during playback,
        // resetRecording clears the session. The timer is cancelled in either case.
        if (isRecording()) {
            pauseRecording();

            if (tempFile != null) {
                tempFile.deleteLocalFile();
            }
        }

        if (isPlaying()) {
            resetRecording();
        }

        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    private boolean isRecording() {
        return  (state.reset() == PlaybackState.recordStartState) || (state.reset() == PlaybackState.recordResumeState);
    }

    private boolean isPlaying() {
        return  (state.reset() == PlaybackState.playbackStartState) ||
                (state.reset() == PlaybackState.playbackResumeState) ||
                (state.reset() == PlaybackState.playbackPauseState);
    }

    public TempFile getTempFile() {
        return tempFile;
    }
}
