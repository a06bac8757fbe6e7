package com.bradarex.mvvm.share;

/**
 * A share that asks the user to upload files, as the request dialog shows it.
 */
public interface ShareRequest extends ShareModel {

    /** Same as {@link #isSenderReceiverHidden()}. */
    default boolean isSenderHidden() {
        return isSenderReceiverHidden();
    }

    /** Same as {@link #getRecipientEmail()}. */
    default String getToEmail() {
        return getRecipientEmail();
    }
}
