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

    /** Same as {@link #getMenuOpen()}. */
    default Settable<Boolean> active() {
        return getMenuOpen();
    }

    /** Same as {@link #getCreateEnabled()}: whether the create button shows. */
    default Observable<Boolean> getValue() {
        return getCreateEnabled();
    }

    /** Same as {@link #getCanCaptureMedia()}: uploading into the folder is allowed. */
    default Observable<Boolean> getUploadVisible() {
        return getCanCaptureMedia();
    }

    /** Same as {@link #getCanCaptureMedia()}: requested files are uploaded into the folder. */
    default Observable<Boolean> getRequestVisible() {
        return getCanCaptureMedia();
    }

    /** Same as {@link #getCanCreateFile()}. */
    default Observable<Boolean> getFileVisible() {
        return getCanCreateFile();
    }

    /** Same as {@link #getCanCreateFolder()}. */
    default Observable<Boolean> getFolderVisible() {
        return getCanCreateFolder();
    }

    /** Same as {@link #getCanCreateNote()}. */
    default Observable<Boolean> getNoteVisible() {
        return getCanCreateNote();
    }

    /** Same as {@link #getCreateLabel()}. */
    default Observable<String> getFolderText() {
        return getCreateLabel();
    }

    /** Same as {@link #getUploadLabel()}. */
    default String getUploadText() {
        return getUploadLabel();
    }

    /** Same as {@link #createFromPicker()}: the upload options. */
    default void onUploadClicked() {
        createFromPicker();
    }

    /** Same as {@link #createOfficeDoc()}. */
    default void onFileClicked() {
        createOfficeDoc();
    }

    /** Same as {@link #createFolder()}. */
    default void onFolderClicked() {
        createFolder();
    }

    /** Same as {@link #createNote()}. */
    default void onNoteClicked() {
        createNote();
    }

    /** Same as {@link #requestFile()}. */
    default void onRequestClicked() {
        requestFile();
    }

    /** Same as {@link #uploadStandard()}: the device's document picker. */
    default void openDocumentPicker() {
        uploadStandard();
    }
}
