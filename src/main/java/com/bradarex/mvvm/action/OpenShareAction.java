/*
 * Opens a share addressed by subdomain, domain, suffix and shareId. execute checks connectivity,
 * then either reposts a cached ShareInfo or builds the v3 Shares URI and requests the share, with
 * ShareLoadCallback receiving the result. With alias enabled, the callback also fetches the share
 * alias, then loadShare builds the ShareInfo and posts an ItemSourceRequest. Without it,
 * openShareWithItems posts an ItemSourceMessage, or a dialog that opens the share in a browser for
 * browser-only shares. An h failure leads to retryWithAuth, which registers a UriSource that
 * stores an account pair and re-requests the share; other failures show a message.
 */
package com.bradarex.mvvm.action;

import android.content.DialogInterface;
import android.net.Uri;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.f.h;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFLink;
import com.pelvaro.sharefile.api.models.SFNote;
import com.pelvaro.sharefile.api.models.SFShare;
import com.pelvaro.sharefile.api.models.SFShareAlias;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.link.LinkViewModel;
import com.bradarex.mvvm.account.ConfirmDialogMessage;
import com.bradarex.mvvm.account.ItemSourceMessage;
import com.bradarex.mvvm.account.ItemSourceRequest;
import com.bradarex.mvvm.account.ShareLinkMessage;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.actions.ActionItem;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountPair;
import com.bradarex.mvvm.ay.AccountPairSource;
import com.bradarex.mvvm.browse.ZipFolderViewModel;
import com.bradarex.mvvm.file.RemoteFileViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.uri.NamedUri;
import com.bradarex.mvvm.uri.UriSource;
import com.bradarex.mvvm.note.NoteViewModel;
import com.bradarex.mvvm.preview.ItemPreview;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.share.ShareInfo;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.sort.ItemGroup;
import com.bradarex.resources.Resources2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class OpenShareAction implements Action
{
    private final String id;

    private final String subdomain;

    private final String shareId;

    private final String domain;

    private final String suffix;

    /**
     * Opened by the Browser button of showMessage's dialog and handed to each ShareInfo.
     */
    private String shareUrl;

    /**
     * Cache: once loadShare or openShareWithItems sets it, later executes repost it without
     * contacting the item service.
     */
    private ShareInfo shareViewModel;

    public List<ItemPreview> items;

    /**
     * Boxed so that null means not yet computed; the first share load fixes it, and later loads
     * keep that first value.
     */
    private Boolean canUpload;

    /**
     * Overwritten on every share load before buildItems, so file and folder view models get the
     * current share's setting.
     */
    private boolean requireUserInfo = false;

    /**
     * Chooses both the alias lookup after loading and which message type carries a cached share.
     */
    private final boolean aliasEnabled;

    public OpenShareAction(String id, String subdomain, String shareId, String shareUrl, String domain, String suffix, boolean aliasEnabled)
    {
        this.id = id;
        this.subdomain = subdomain;
        this.shareId = shareId;
        items = new ArrayList<ItemPreview>();
        this.shareUrl = shareUrl;
        this.domain =domain;
        this.suffix =suffix;
        this.aliasEnabled = aliasEnabled;
    }

    @Override
    public String getId()
    {
        return id;
    }

    /**
     * Clears the pending action. When the flag is true, it posts a Share dialog whose Browser
     * button opens shareUrl; when false, it posts a plain view-button message.
     */
    private void showMessage(final String message, boolean cantShareErrorShown) {
        ViewModels.getAccountManager().getPendingAction().setValue(null);

        if (cantShareErrorShown == true) {
            DialogInterface.OnClickListener openShareEvent = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openUrl(shareUrl);
                    dialog.dismiss();
                }
            };

            ConfirmDialogMessage confirmMsg= new ConfirmDialogMessage(ServiceLocator2.getStrings().getString(Resources2.Strings.strShare),
                    message,ServiceLocator2.getStrings().getString(Resources2.Strings.strBrowser), openShareEvent, ServiceLocator2.getStrings().getString(Resources2.Strings.strCancel),
                    null, true);

            ServiceLocator2.getMessageBus().post(confirmMsg);
        } else {
            ViewButtonMessage viewButtonMessage = new ViewButtonMessage(null, message, 0);
            ServiceLocator2.getMessageBus().post(viewButtonMessage);
        }
    }

    @Override
    public void execute(AccountModel accountModel)
    {

        Log2.debug("OpenShareVM", "Open share executed for account :"+accountModel.getUserName());

        // Both the connection state value and its inner Boolean must be non-null here, since the
        // comparison below unboxes the Boolean.
        Boolean isConnectedToNetwork = ViewModels.getConnectionState().getValue().getValue();
        if(isConnectedToNetwork == false)
        {
            ViewModels.getAccountManager().getPendingAction().setValue(null);

            ServiceLocator2.getMessageBus().post(new ConfirmDialogMessage(null, ServiceLocator2.getStrings().getString(Resources2.Strings.strConnectionErrorMessage),
                                   ServiceLocator2.getStrings().getString(Resources2.Strings.strOK), null, null, null, true));
        }
        else
        {
            if (shareViewModel == null)
            {
                URI shareUri = buildShareUri();
                // buildShareUri returns null only when the formatted string fails URI parsing.
                if (shareUri == null)
                {
                    showMessage(ServiceLocator2.getStrings().getString(Resources2.Strings.strOpenShareItemsEmpty), true);
                    ViewModels.getAccountManager().getPendingAction().setValue(null);
                }
                else
                {
                    resolveShare(shareUri, accountModel, new ShareLoadCallback(accountModel, shareUri), aliasEnabled);
                }
            }
            else
            {
                // A cached share goes out as the same message type its loader posted:
                // ItemSourceRequest with alias enabled, ItemSourceMessage without it.
                if(aliasEnabled)
                {
                    ServiceLocator2.getMessageBus().post(new ItemSourceRequest(shareViewModel));
                }else {
                    ServiceLocator2.getMessageBus().post(new ItemSourceMessage(shareViewModel));
                }
                ViewModels.getAccountManager().getPendingAction().setValue(null);
            }
        }
    }

    /**
     * Starts the async request and clears the pending action immediately, before any result
     * arrives; retryWithAuth calls it again with the same callback to reload.
     */
    private void resolveShare(URI shareUri, AccountModel accountModel, ShareLoadCallback callback, boolean aliasEnabled)
    {
        ServiceLocator2.getItemService().getShare(shareUri, accountModel, callback, aliasEnabled);
        ViewModels.getAccountManager().getPendingAction().setValue(null);
    }

    /**
     * Keeps the account and share URI so that a failure can retry against the same share.
     */
    private class ShareLoadCallback extends ResultCallback<SFShare>
    {
        private final AccountModel accountModel;
        private final URI shareUri;

        private ShareLoadCallback(AccountModel account, URI shareUri)
        {
            this.accountModel = account;
            this.shareUri = shareUri;
        }

        @Override
        public void onSuccess(final SFShare share)
        {
            if(aliasEnabled){
                ServiceLocator2.getItemService().getShareAlias(shareUri, accountModel, new ResultCallback<SFShareAlias>() {
                    @Override
                    public void onSuccess(SFShareAlias sfShareAlias) {
                        // A failed alias lookup, or one with no id, still loads the share, only
                        // without an alias id set.
                        if(sfShareAlias != null && sfShareAlias.getId() != null)
                        {
                            share.setAliasID(sfShareAlias.getId());
                        }
                        loadShare(share, accountModel);
                    }

                    @Override
                    public void onFailure(int sourceId, String error, Exception e) {
                        loadShare(share, accountModel);
                    }
                });
            }else
            {
                openShareWithItems(share, accountModel);
            }
        }

        @Override
        public void onFailure(int sourceId, String errorDomain, Exception exception)
        {
            super.onFailure(sourceId, errorDomain, exception);
            // Only an h failure leads to the pairing retry, which reloads from shareUri. Every
            // other failure goes to handleError.
            if(exception instanceof h){
                h accessException = (h)exception;
                retryWithAuth(accountModel, accessException, errorDomain, sourceId, this, shareUri, aliasEnabled);
            }else
            {
                handleError(sourceId, errorDomain, exception, accountModel);
            }
        }

        /**
         * Reached through release of the UriSource registered in retryWithAuth.
         */
        public void showNotAuthorized() {
            ViewButtonMessage viewButtonMessage = new ViewButtonMessage(
                    null,
                    ServiceLocator2.getStrings().getString(Resources2.Strings.strNotAuthorizedToAccessShare),
                    0);
            ServiceLocator2.getMessageBus().post(viewButtonMessage);
        }
    }
    /**
     * Unlike openShareWithItems, loads even an empty item list, for which buildItems returns null,
     * and never checks for browser-only shares.
     */
    private void loadShare(SFShare share, AccountModel account)
    {
        // A share with no creator is treated as anonymous.
        boolean isAnonymous = (share.getCreator() == null);
        if(canUpload == null)
            canUpload = isUploadAllowed(share);
        // Set before buildItems so toItem passes this share's value to each file and folder.
        requireUserInfo = share.getRequireUserInfo();

        shareViewModel = new ShareInfo(account,buildItems(account, share.getItems()), share, shareUrl, isAnonymous, aliasEnabled);
       ServiceLocator2.getMessageBus().post(new ItemSourceRequest(shareViewModel));
        ViewModels.getAccountManager().getPendingAction().setValue(null);
    }

    /**
     * An empty item list does nothing here: no message is posted and the pending action stays as
     * it is.
     */
    private void openShareWithItems(SFShare share, AccountModel account)
    {
        if(!share.getItems().isEmpty())
        {
            if(canUpload == null)
                canUpload = isUploadAllowed(share);

            boolean isAnonymous = (share.getCreator() == null);
            requireUserInfo = share.getRequireUserInfo();
            shareViewModel = new ShareInfo(account, buildItems(account, share.getItems()), share, shareUrl, isAnonymous, aliasEnabled);

            // A browser-only share is not opened in the app; the user is asked to open its URL
            // instead.
            if(shareViewModel.isBrowserOnly())
            {
                DialogInterface.OnClickListener openShareEvent = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // openUrl returns false when no URI handler matches, which leads to the
                        // no-browser notice.
                        if (OpenShareAction.openUrl(shareViewModel.getShareUrl()) == false)
                        {
                            ServiceLocator2.getMessageBus().post(new ConfirmDialogMessage(ServiceLocator2.getStrings().getString(Resources2.Strings.strShare),
                                    ServiceLocator2.getStrings().getString(Resources2.Strings.strNoBrowser),
                                    ServiceLocator2.getStrings().getString(Resources2.Strings.strOK), null,
                                    null, null, false));
                        }
                    }
                };

                ConfirmDialogMessage confirmMessage =
                        new ConfirmDialogMessage(ServiceLocator2.getStrings().getString(Resources2.Strings.strBrowserViewingOnly),
                                ServiceLocator2.getStrings().getString(Resources2.Strings.strBrowserViewingMessage),
                                ServiceLocator2.getStrings().getString(Resources2.Strings.strOK),
                                openShareEvent,
                                ServiceLocator2.getStrings().getString(Resources2.Strings.strCancel),
                                null, false);

                // Show a warning that this share has to be open in the browser only
                ServiceLocator2.getMessageBus().post(confirmMessage);

                ViewModels.getAccountManager().getPendingAction().setValue(null);
            }
            else
            {
                ServiceLocator2.getMessageBus().post(new ItemSourceMessage(shareViewModel));
                ViewModels.getAccountManager().getPendingAction().setValue(null);
            }

        }
    }


    /**
     * Source ids 1 and 2 show errorDomain as a plain message. Any other id shows the exception's
     * localized message in the dialog that offers opening shareUrl in a browser.
     */
    private void handleError(int sourceId, String errorDomain, Exception exception, final AccountModel accountModel)
    {
        if(sourceId == 2 || sourceId ==1)
        {
            showMessage(errorDomain, false);
        }
        else
        {
            showMessage(exception.getLocalizedMessage(), true);
        }
    }

    /**
     * Returns null for an empty list. Otherwise it converts each entry with toItem, drops nulls
     * and groups the rest; for example, a file, a note and an unsupported type yield a collection
     * of two items.
     */
    private ItemCollection buildItems(AccountModel accountModel, ArrayList<SFItem> sfItems)
    {
        ItemCollection result = null;
        if(sfItems.size()==0){

        }
        else {
            List<ItemViewModel> items = new ArrayList<>();
            for (int i = 0; i < sfItems.size(); i++)
            {
                ItemViewModel item = toItem(sfItems.get(i), accountModel);
                if (item != null) {
                    items.add(item);
                }
            }
            ItemGroup.Builder<?> builder = new ItemGroup.Builder<>(accountModel);
            result = builder.buildFromList(items);
        }
        return result;
    }

    /**
     * Maps file, folder, link and note types to view models; any other type gives null.
     */
    private ItemViewModel toItem(SFItem sfItem, AccountModel accountModel)
    {
        ItemViewModel itemVM = null;
        if (sfItem instanceof SFFile)
        {
            // canUpload is non-null here because both load paths assign it before buildItems; a
            // fresh share URI is built for each file.
            itemVM = new RemoteFileViewModel(accountModel, (SFFile) sfItem,buildShareUri(),requireUserInfo,canUpload);
        }
        else if (sfItem instanceof SFFolder)
        {
            SFFolder sfFolder = (SFFolder) sfItem;
            // With exactly one child, the loop runs once and checks that child.
            if(sfFolder.getChildren() !=null && sfFolder.getChildren().size() == 1)
            {
                boolean foundSubFolder = false;
                for (int j = 0; j < sfFolder.getChildren().size(); j++) {
                    SFItem folderItem = sfFolder.getChildren().get(0);
                    if (folderItem instanceof SFFolder) {
                        foundSubFolder = true;
                        break;
                    }

                }
                // A folder holding a single item that is not a folder is shown as that item
                if (foundSubFolder == false) {
                    // Recursion unwraps the single child, so a lone file becomes a
                    // RemoteFileViewModel and a lone link or note becomes its own view model.
                    itemVM = toItem(sfFolder.getChildren().get(0), accountModel);
                } else {
                    itemVM = new ZipFolderViewModel(accountModel, (SFFolder) sfItem, buildShareUri(), requireUserInfo);
                }
            }
            else
            {
                itemVM = new ZipFolderViewModel(accountModel, (SFFolder) sfItem, buildShareUri(),requireUserInfo);
            }
        }
        else if (sfItem instanceof SFLink) {
            itemVM = new LinkViewModel(accountModel, (SFLink) sfItem);
        }
        else if (sfItem instanceof SFNote) {
            itemVM = new NoteViewModel(accountModel, (SFNote) sfItem);
        }
        return itemVM;
    }

    /**
     * True only when the parent is an SFFolder that has info, and then takes that info's
     * can-upload flag; any other parent gives false.
     */
    public boolean isUploadAllowed(SFShare share)
    {
        boolean uploadAllowed = false;
        if (share.getParent() != null
                && share.getParent() instanceof SFFolder
                && ((SFFolder)share.getParent()).getInfo()  != null)
        {
            uploadAllowed = ((SFFolder) share.getParent()).getInfo().getCanUpload();
        }
        return uploadAllowed;
    }

    /**
     * Example: subdomain a, domain b, suffix c and shareId s1 format to Shares(s1) under the v3
     * path on host a.b.c over https. A URISyntaxException is logged and null is returned.
     */
    private URI buildShareUri()
    {
        URI shareUri = null;
        try {
            String shareUrl = String.format("https://%s.%s.%s/sf/v3/Shares(%s)", subdomain, domain, suffix,shareId);
            shareUri = new URI(shareUrl);
        } catch (URISyntaxException e)
        {
            Log2.debug("OpenShareVM", "Uri Syntax exception"+e);
        }
        return shareUri;
    }

    /**
     * Parses the string and runs the first matching URI handler, calling find twice. It returns
     * false without running anything when no handler matches.
     */
    public static boolean openUrl(String url)
    {
        boolean result = false;
        Uri uri = Uri.parse(url);
        if(ServiceLocator2.getUriHandlers().find(uri).size() > 0)
        {
            ActionItem handler = ServiceLocator2.getUriHandlers().find(uri).get(0);
            handler.execute();
            result = true;
        }
        return result;
    }

    /**
     * Looks up an existing pair key for the URI carried by the exception, registers a UriSource
     * for that URI and posts a ShareLinkMessage. The registered source's matches stores a new pair
     * and reloads the share; its release shows the not-authorized message.
     */
    private void retryWithAuth(final AccountModel accountModel,
                               final h accessException,
                               final String errorDomain,
                               final int sourceId,
                               final ShareLoadCallback callback,
                               final URI shareUri,
                               final boolean isAliasEnabled)
    {
        final AccountPairSource pairSource = ServiceLocator2.getAccountPairs().get(accountModel, accessException.b().b());
        final String pairKey = pairSource == null ? null :  pairSource.getKey();
        final NamedUri accountPairEntry = new NamedUri(pairKey, URI.create(accessException.b().b()))
        {
            @Override
            public boolean matches(String issuedToId, String secret) {
                boolean result = false;
                // Both the id and the secret must be non-empty; otherwise nothing is stored, no
                // reload happens and false is returned.
                if (issuedToId != null && !issuedToId.isEmpty() && secret != null && !secret.isEmpty())
                {
                    AccountPair pair = new AccountPair(issuedToId, secret);
                    ServiceLocator2.getAccountPairs().put(accountModel, accessException.b().b(), pair);
                    // Reuses the same callback, so another h failure starts this pairing cycle
                    // again.
                    resolveShare(shareUri, accountModel, callback, isAliasEnabled);
                    result = true;
                }
                return result;
            }

            @Override
            public void release() {
                callback.showNotAuthorized();
            }

        };
        // Registered before the message is posted, so the source exists when the message is
        // handled.
        ViewModels.registerViewModel(UriSource.class, accountPairEntry);
        ShareLinkMessage shareLinkMessage = new ShareLinkMessage();

        ServiceLocator2.getMessageBus().post(shareLinkMessage);

    }
}
