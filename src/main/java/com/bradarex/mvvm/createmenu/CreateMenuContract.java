package com.bradarex.mvvm.createmenu;

import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;

/**
 * The create/upload menu of the current folder. CreateMenuViewModel provides this through
 * ViewModels.getFileCache().
 */
public interface CreateMenuContract {
    Settable<Boolean> getMenuOpen();

    Observable<Boolean> getCreateEnabled();

    Observable<Boolean> getCanCreateFolder();

    Observable<Boolean> getCanCreateNote();

    Observable<Boolean> getCanCreateFile();

    Observable<Boolean> getCanCaptureMedia();

    Observable<Boolean> getCanCreateConnector();

    Observable<String> getCreateLabel();

    void toggleMenu();

    void createFromPicker();

    void requestFile();

    void createOfficeDoc();

    void createNote();

    void createFolder();

    void createFile(String fileName);

    void uploadStandard();

    void takePhoto();

    void recordVideo();

    void recordAudio();

    String getUploadLabel();
}
