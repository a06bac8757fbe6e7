package com.bradarex.mvvm.file;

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
     * Only posts a FileMessage and skips the base state handling. forceSync reaches the base
     * handling directly with synced set to true.
     */
    @Override
    public void onChangedState(boolean synced) {
        ServiceLocator2.getMessageBus().post(new FileMessage(this));
    }

    public void forceSync() {
        super.onChangedState(true);
    }
}
