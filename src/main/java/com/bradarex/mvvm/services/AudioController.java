/*
 * Start-and-pause control for recordings; RecordingServiceController provides it through
 * getAudioController.
 */
package com.bradarex.mvvm.services;

public interface AudioController {
    void pause();

    void start(String recordingName);
}
