/*
 * Drives RecordingService through intents: start passes the output file name in the
 * "inputfilename" extra the service reads, and pause stops the service, whose onDestroy ends and
 * finishes the recording.
 */
package com.bradarex.mvvm.services.audio;

import android.content.Context;
import android.content.Intent;

import com.bradarex.mvvm.services.AudioController;

/**
 * Starts and stops the audio recording service.
 */

public class RecordingServiceController implements AudioController
{
    private final Context context;

    public RecordingServiceController(Context context){
        this.context = context;
    }

    @Override
    public void start(String filename){
        Intent intent = new Intent(context, RecordingService.class);
        intent.putExtra("inputfilename", filename);
        context.startService(intent);
    }

    @Override
    public void pause()
    {
        Intent intent = new Intent(context, RecordingService.class);
        context.stopService(intent);
    }
}
