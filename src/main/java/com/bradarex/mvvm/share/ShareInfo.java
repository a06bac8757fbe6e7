/*
 * Adapts a share model, together with an account and an item collection, to the ShareSource
 * interface. Most getters read directly from the share, its creator or its user. The constructor's
 * recipient, notify and external arguments come back unchanged as the share URL, the
 * sender/receiver-hidden flag and the browser-only flag.
 */
package com.bradarex.mvvm.share;

import com.pelvaro.sharefile.api.models.SFShare;
import com.pelvaro.sharefile.api.models.SFShareAccessRightType;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.sort.ItemCollection;

public class ShareInfo implements ShareSource {
    private final AccountModel session;
    private final ItemCollection accessInfo;
    public final SFShare share;
    private final String recipient;
    private final boolean notify;
    private final boolean external;

    public ShareInfo(AccountModel session, ItemCollection info, SFShare share, String recipient, boolean notify, boolean external) {
        this.session = session;
        this.accessInfo = info;
        this.share = share;
        this.recipient = recipient;
        this.notify = notify;
        this.external = external;
    }

    @Override
    public AccountModel getAccount() {
        return session;
    }

    @Override
    public ItemCollection getItems() {
        return accessInfo;
    }

    @Override
    public boolean isSingleItem() {
        // True only for a non-null collection with exactly one item; a null or empty collection
        // gives false.
        return (accessInfo != null && accessInfo.size() == 1);
    }

    @Override
    public String getSenderEmail() {
        return share.getCreator().getEmail();
    }

    @Override
    public String getSenderName() {
        return share.getCreator().getFullName();
    }

    @Override
    public String getRecipientEmail() {
        // Prefers the account's user name when the session and name are non-null and the name is
        // non-empty. Otherwise it falls back to the share user's email, or null when the share has
        // no user.
        if (session != null && session.getUserName() != null &&
                !session.getUserName().equalsIgnoreCase("")) {
            return session.getUserName();
        } else {
            return share.getUser() == null ? null : share.getUser().getEmail();
        }
    }

    @Override
    public String getTitle() {
        // The title is the creator's company, not a name of the share.
        return share.getCreator().getCompany();
    }

    @Override
    public String getMessage() {
        return share.getSentMessageTitle();
    }

    @Override
    public String getShareUrl() {
        return recipient;
    }

    @Override
    public String getParentId() {
        return share.getAliasID();
    }

    @Override
    public boolean shouldDismiss() {
        return share.getIsViewOnly();
    }

    @Override
    public boolean isSenderReceiverHidden() {
        return notify;
    }

    @Override
    public boolean isIrmEnabled() {
        // A null access right gives false. Otherwise the result is true only when b() on the
        // access right type equals IRM.
        return share.getShareAccessRight() != null && share.getShareAccessRight().getAccessRightType().b() == SFShareAccessRightType.IRM;
    }

    @Override
    public boolean hasMessage() {
        return share.getHasSentMessage();
    }

    @Override
    public boolean isBrowserOnly() {
        return external;
    }
}
