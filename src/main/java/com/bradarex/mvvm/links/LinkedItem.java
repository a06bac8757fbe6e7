/*
 * Base for connector links that can be unlinked from the browse view. canNoteItem runs the unlink:
 * it refuses when offline, raises the browse view's loading flag and fetches the link's children.
 * It then asks the item service to unlink through the link's redirect URI and reports every
 * outcome as a ViewButtonMessage on the message bus. Subclasses supply only the title and sort
 * index, and the title is also formatted into the success and failure messages. Connection state
 * is read live from the shared connection observable, and child items are never deletable.
 */
package com.bradarex.mvvm.links;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.itemviewmodel2.SymbolicLinkItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.resources.Resources2;

import java.net.URI;

public abstract class LinkedItem extends SymbolicLinkItemViewModel implements LinkedProvider {
    public final ConstantValue<Boolean> unlinking = new ConstantValue<>(false);

    public LinkedItem(AccountModel account, SFSymbolicLink syl) {
        super(account, syl);
    }

    /**
     * Formats the strUnlinkSuccess resource with getTitle(), so the message names the subclass's
     * connector.
     */
    private String canAddFolderItem() {
        return String.format(ServiceLocator2.getStrings().getString(Resources2.Strings.strUnlinkSuccess), getTitle());
    }

    /**
     * Formats the strCannotUnlink resource with getTitle(). It is used both when the children
     * fetch fails and when the link has no redirect URI.
     */
    private String isInaccessibleProvider() {
        return String.format(ServiceLocator2.getStrings().getString(Resources2.Strings.strCannotUnlink), getTitle());
    }

    @Override
    public void canNoteItem() {
        Boolean cns = ViewModels.getConnectionState().observeConnected().get();
        // Unlinking needs a network connection
        if (!cns) {
            // Posts the no-network message and returns before the loading flag is touched, so
            // nothing needs clearing on this path.
            ServiceLocator2.getMessageBus().post(new ViewButtonMessage(null, ServiceLocator2.getStrings()
                    .getString(Resources2.Strings.strCannotUnlinkNoNet),
                    0));
            return;
        }
        final FolderView folderView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        // Set before the fetch so the browse view shows progress across both network calls; the
        // unlink callbacks, the missing-redirect path and the fetch error clear it.
        folderView.getLoading()
                .set(true);
        // The children fetch must succeed before unlinking is attempted. Only its outcome decides
        // which path follows.
        ServiceLocator2.getItemService()
                .fetchChildren(this, new ResultCallback<ItemCollection>() {
                    @Override
                    public void onSuccess(ItemCollection files) {
                        URI redirectUriResult = getRedirectUri();
                        // The redirect URI is what unlinking targets, as
                        // LinkedProvider.getUnlinkUrl also returns it. A null URI leaves nothing
                        // to unlink, so the cannot-unlink message is shown instead.
                        if (redirectUriResult != null) {
                            // Unlinks through the item service for this link's account. Both
                            // callbacks clear the loading flag before posting their message.
                            ServiceLocator2.getItemService()
                                    .unlink(account, LinkedItem.this, new ResultCallback() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            folderView.getLoading()
                                                    .set(false);
                                            ServiceLocator2.getMessageBus()
                                                    .post(new ViewButtonMessage(null, canAddFolderItem(), 0));
                                        }

                                        @Override
                                        public void onError(int code, String message, Exception e) {
                                            folderView.getLoading()
                                                    .set(false);
                                            // The error text is whatever b_2.a returns for the
                                            // exception, with the strUnknownErrorWithPeriod string
                                            // passed alongside it.
                                            ServiceLocator2.getMessageBus()
                                                    .post(new ViewButtonMessage(null, com.pelvaro.sharefile.api.f.b_2.a(e, ServiceLocator2.getStrings()
                                                            .getString(Resources2.Strings.strUnknownErrorWithPeriod)),
                                                            0));
                                        }
                                    });
                        } else {
                            folderView.getLoading()
                                    .set(false);
                            ServiceLocator2.getMessageBus()
                                    .post(new ViewButtonMessage(null, isInaccessibleProvider(), 0));
                        }
                    }

                    @Override
                    public void onError(int code, String message, Exception e) {
                        // A failed children fetch is reported with the same cannot-unlink text as
                        // a missing redirect URI, so the user sees the same message for both.
                        folderView.getLoading()
                                .set(false);
                        ServiceLocator2.getMessageBus()
                                .post(new ViewButtonMessage(null, isInaccessibleProvider(), 0));
                    }
                }, 0, true);
    }

    @Override
    public boolean isConnected() {
        // Reads the app-wide connection observable on each call, so every LinkedItem reports the
        // same value and follows changes in connection state.
        return ViewModels.getConnectionState().observeConnected().get();
    }

    @Override
    protected boolean canDeleteChildItems() {
        // Children of a linked connector are never offered for deletion, whatever the account
        // type.
        return false;
    }
}
