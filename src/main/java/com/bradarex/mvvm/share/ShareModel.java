package com.bradarex.mvvm.share;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.sort.ItemCollection;

/**
 * An opened share as the share dialogs show it: who sent it to whom, its message, its items and
 * its link. ShareInfo implements it.
 */
public interface ShareModel extends DateFormats {

    AccountModel getAccount();

    /** The id uploads into this share go under. */
    String getParentId();

    ItemCollection getItems();

    boolean isSingleItem();

    String getSenderName();

    String getSenderEmail();

    String getRecipientEmail();

    String getTitle();

    String getMessage();

    boolean hasMessage();

    boolean isSenderReceiverHidden();

    boolean isIrmEnabled();

    /** True when the dialog for this share closes as soon as it starts. */
    boolean shouldDismiss();

    String getShareUrl();

    /** True when the share opens in the browser rather than in the app. */
    boolean isBrowserOnly();
}
