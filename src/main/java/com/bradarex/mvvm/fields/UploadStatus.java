/*
 * Presents one upload as a toggle field, with the upload id as label and its display name as hint.
 * A single Boolean observable, starting false, serves as both the enabled state and the validity
 * flag. So after setEnabled(true), isValid also returns true, and observers of getEnabled see the
 * same change.
 */
package com.bradarex.mvvm.fields;

import com.pelvaro.binding.observable.MutableValue;
import com.bradarex.mobile.shared.dataobjects.UploadInfo;
import com.bradarex.mvvm.browse.FolderItem;

public class UploadStatus implements ToggleField {

    MutableValue<Boolean> progressState;
    private FolderItem viewModel;
    private UploadInfo uploadInfo;

    public UploadStatus(FolderItem viewModel, UploadInfo uploadInfo) {
        this.progressState = new MutableValue<>(false);
        this.viewModel = viewModel;
        this.uploadInfo = uploadInfo;
    }

    @Override
    public MutableValue<Boolean> getEnabled() {
        return progressState;
    }

    @Override
    public boolean isValid() {
        return progressState.getValue();
    }

    @Override
    public String getHint() {
        return uploadInfo.getDisplayName();
    }

    @Override
    public String getLabel() {
        return uploadInfo.getUploadId();
    }

    @Override
    public void setEnabled(boolean enabled) {
        progressState.set(enabled);
    }
}
