/*
 * newInstance keeps only the view model's video path, stored in the fragment arguments, so a
 * fragment the system recreates can still find it without the view model. onInflateView then
 * builds the video view in code, with no layout, attaches a media controller to it and starts
 * playback from that path.
 */
package com.bradarex.mobile.dialogs;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mvvm.player.VideoPlayerViewModel;

/**
 * Plays the temporary copy of a video file that the player view model fetched.
 */
public class VideoPlaybackFragment extends AppDialogFragment {

    private static final String ARG_VIDEO_PATH = "videoPath";

    public static VideoPlaybackFragment newInstance(VideoPlayerViewModel viewModel) {
        VideoPlaybackFragment fragment = new VideoPlaybackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_PATH, viewModel.getVideoPath());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VideoView videoView = new VideoView(inflater.getContext());
        MediaController controller = new MediaController(inflater.getContext());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(Uri.parse(getArguments().getString(ARG_VIDEO_PATH)));
        // start only requests playback; the video view begins once its surface and the media are
        // ready.
        videoView.start();
        return videoView;
    }
}
