package com.bradarex.mvvm.services;

/**
 * RecordingServiceController provides this through getAudioController in ServiceLocator3.
 */
public interface AudioController {
    void stopRecording();

    void startRecording(String recordingName);
}
