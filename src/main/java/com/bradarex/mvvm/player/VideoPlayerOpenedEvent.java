/*
 * Carries the VideoPlayerViewModel that execute posts on the event bus once its temporary file is
 * ready; getViewModel returns it.
 */
package com.bradarex.mvvm.player;

import com.bradarex.mvvm.DateFormats;

public class VideoPlayerOpenedEvent implements DateFormats.FormatMarker {

    private VideoPlayerViewModel viewModel;

    public VideoPlayerOpenedEvent(VideoPlayerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public DateFormats getViewModel() {
        return viewModel;
    }

}
