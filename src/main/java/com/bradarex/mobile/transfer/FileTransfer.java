/*
 * Holds the state shared by uploads and downloads: ids, a session for the account, the last
 * failure and a cancel flag. execute runs a subclass's transfer only when a session was obtained,
 * registering the transfer in TransferRegistry for the duration so it can be cancelled by parent
 * id and name.
 */
package com.bradarex.mobile.transfer;

import com.pelvaro.sharefile.api.f.f_2;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mobile.v3.SessionFactory;
import com.bradarex.mobile.v3.SessionModel;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The common transfer between uploads and downloads. Subclasses must override the transfer method.
 */
public abstract class FileTransfer {

    protected final String parentId;
    protected final String name;
    /**
     * Null when SessionFactory failed in the constructor; execute then returns false without
     * trying.
     */
    protected SessionModel client;
    protected Exception lastException;
    protected String accountId;
    protected boolean reauthRequired =false;

    /**
     * Passed into the session calls of subclasses; cancel only sets it, so stopping depends on
     * those calls checking it.
     */
    protected AtomicBoolean cancelled = new AtomicBoolean(false);

    public FileTransfer(String accountId, String parentId, String itemName) {
        this.accountId = accountId;
        this.parentId = parentId;
        this.name = itemName;
        try {
            this.client = SessionFactory.getSession(accountId);
        } catch (f_2 e) {
            //The transfer cannot retry this failure, so just returns false
            Log2.errorWithThrowable("FileTransfer", e);

            client = null;
        }
    }

    public boolean execute() {
        boolean result = false;
        if (client != null) {

            TransferRegistry.register(this);

            result = transfer(false);

            // Unregistered with cancel false, so the flag stays as it was.
            TransferRegistry.unregister(this, false);
        }
        return result;
    }

    protected abstract boolean transfer(boolean nested);

    /**
     * Sets reauthRequired and logs by the provider type parsed from the item id, but returns false
     * in every case, so an auth failure never counts as success.
     */
    protected boolean handleAuthFailure(String itemId) {
        reauthRequired =true;

        ProviderType type = ProviderType.parse(itemId);
        switch (type) {
            case PROVIDER_TYPE_CIFS:
                Log2.warn("FileTransfer","CIFS: can't automatically reauth, return error");
                break;
            case PROVIDER_TYPE_SHAREPOINT:
                Log2.warn("FileTransfer","SharePoint: can't automatically reauth, return error");
                break;
            case PROVIDER_TYPE_SF:
                Log2.warn("FileTransfer", "ShareFile: failed token renew!!!!");
                break;
            default:
                break;
        }


        return false;
    }

    public Exception getLastException() {
        return lastException;
    }

    public void cancel() {
        cancelled.set(true);
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }
}
