package com.bradarex.mvvm.file;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.bradarex.mvvm.account.FileMessage;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;

public class AutoSavedFile extends FileViewModel2 {

    /**
     * Construct an auto-saved file item for the given file.
     */
    private final ConstantValue<Boolean> inactiveStatus = new ConstantValue<>(false);

    public AutoSavedFile(final AccountModel accountModel, final File file) {
        super(accountModel, file);
    }

    /**
     * Every status observable returns inactiveStatus, so an autosaved file never shows save, lock
     * or sync activity.
     */
    @Override
    public Observable<Boolean> getSaveStatus() {
        return inactiveStatus;
    }

    @Override
    public Observable<Boolean> observeRenameEnabled() {
        return inactiveStatus;
    }

    public Observable<Boolean> getLockStatus() {
        return inactiveStatus;
    }

    @Override
    public Observable<Boolean> getSyncStatus() {
        return inactiveStatus;
    }

    private String stripAutoPrefix() {
        // Drops everything up to and including the first ".auto.", e.g. "x.auto.report.docx" gives
        // "report.docx". Names without the marker are kept whole.
        final String newName;
        final String prefix = ".auto.";
        final int pos = file.getName().indexOf(prefix);
        if (pos == -1) {
            newName = file.getName();
        } else {
            newName = file.getName().substring(pos + prefix.length());
        }
        return newName;
    }

    @Override
    public String getName() {
        return stripAutoPrefix();
    }

    @Override
    public String getFileName() {
        return getName();
    }

    @Override
    protected boolean isInternalEditorEnabled() {
        return false;
    }

    /**
     * Only posts a FileMessage, which asks whether to edit or discard, and skips the base opening.
     * forceSync reaches the base opening directly with openCurrent set to true.
     */
    @Override
    public void open(boolean openCurrent) {
        ServiceLocator2.getMessageBus().post(new FileMessage(this));
    }

    public void forceSync() {
        super.open(true);
    }

    /** Drops the auto-saved file: same as {@link #delete(ResultCallback)}. */
    public void discard(ResultCallback<Object> callback) {
        delete(callback);
    }
}
