/*
 * Holds a session id, a user name, a logged-in flag and a current item behind UploadViewModel
 * setters whose names differ from the fields they fill. setMessage sets the session id, setTitle
 * the user name, setCancelable the logged-in flag, and setResult the current item. The stage lives
 * in an observable MutableValue that setStage writes and getState reads.
 */
package com.bradarex.mvvm.account;

import com.pelvaro.binding.observable.MutableValue;
import com.bradarex.mvvm.browse.FolderItem;

public class SessionState implements UploadViewModel {
    private String sessionId;
    private boolean loggedIn;
    private String userName;
    private FolderItem currentItem;

    @Override
    public FolderItem getUploadResult() {
        return currentItem;
    }

    @Override
    public void setResult(FolderItem file) {
        currentItem = file;
    }

    @Override
    public void setMessage(String message) {
        sessionId = message;
    }

    @Override
    public void setTitle(String title) {
        userName = title;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        loggedIn = cancelable;
    }

    /**
     * Field initializers run before the constructor body, so the setStage call in the constructor
     * already has a holder to write into.
     */
    public MutableValue<UploadViewModel.UploadStage> stateHolder = new MutableValue<UploadViewModel.UploadStage>(UploadViewModel.UploadStage.Unknown);

    public SessionState(UploadViewModel.UploadStage state) {
        setStage(state);
        loggedIn = false;
    }

    public SessionState() {
        this(UploadViewModel.UploadStage.Unknown);
    }

    public UploadViewModel.UploadStage getState() {
        return stateHolder.getValue();
    }

    @Override
    public void setStage(UploadViewModel.UploadStage state) {
        this.stateHolder.set(state);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
