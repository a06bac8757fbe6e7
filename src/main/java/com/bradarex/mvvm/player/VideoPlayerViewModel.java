/*
 * Acts as a file-open option for playing a video: title and icon come from app resources, and
 * execute requests a temporary copy of the file asynchronously. On success the copy's URI string
 * is stored as the video path, the action is tracked as openVideo, the file is added to recent
 * items, and a VideoPlayerOpenedEvent carrying this view model is posted, so listeners should read
 * getVideoPath after that event.
 */
package com.bradarex.mvvm.player;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.FileOpenOption;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.preview.ItemPreview;
import com.bradarex.mvvm.preview.ItemPreviewFactory;

public class VideoPlayerViewModel implements FileOpenOption {

    private FileViewContract file;
    private String videoPath;

    public VideoPlayerViewModel(FileViewContract file) {
        this.file = file;
    }

    @Override
    public String getTitle() {
        return ServiceLocator2.getAppResources().getMessage(AppResources.MessageKey.PLAY_WITH_SHARE_FILE);
    }

    @Override
    public int getIconResId() {
        return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.PLAY_FILE);
    }

    @Override
    public void execute() {
        file.requestTempFile(1, (ResultCallback) new ResultCallback<TempFileForEditing>() {
            @Override
            public void onSuccess(TempFileForEditing result) {
                videoPath = result.getUri().toString();
                ServiceLocator2.getTransferManager().trackAction(file, "openVideo");
                RecentItems.getInstance().addItem(file);
                ServiceLocator2.getEventBus().post(new VideoPlayerOpenedEvent(VideoPlayerViewModel.this));
            }
        });
    }

    /**
     * Null until execute's success callback has stored the URI.
     */
    public String getVideoPath() {
        return videoPath;
    }

    public ItemPreview getFileItem() {
        return ItemPreviewFactory.create(file);
    }

}
