/*
 * Builds the share options for a selection of items, then carries out link sharing, file export
 * and workflow creation. Each action posts a ProgressState wrapped in a SettingsMessage on the
 * event bus and starts an asynchronous request through ServiceLocator2. The request's callback
 * hides the progress and then either acts on the result or posts an ErrorInfo. Link results arrive
 * as an SFShare, whose URI is copied to the clipboard as plain text and, for shareLinks and
 * requestShareLink, handed to a share chooser intent. share(View, ...) and downloadAndOpen start a
 * timed analytics label in the caller's ValueHolder and stop it as done or cancelled in their
 * callbacks.
 */
package com.bradarex.mvvm.services.sharing;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFShare;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFUploadToActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.account.ItemEvent;
import com.bradarex.mvvm.account.SettingsMessage;
import com.bradarex.mvvm.account2.ProgressState;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.TempFileForEditing;
import com.bradarex.mvvm.group.ItemGroup;
import com.bradarex.mvvm.group.ItemGroupImpl;
import com.bradarex.mvvm.group.LabeledIcon;
import com.bradarex.mvvm.icon.IconBase;
import com.bradarex.mvvm.intents.SendTempFileIntent;
import com.bradarex.mvvm.intents.ShareChooserIntent;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ItemActionPolicy;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sharing.ShareScreenHolder;
import com.bradarex.mvvm.workflow.NewWorkflowViewModel;
import com.bradarex.mvvm.workflow.WorkflowCreateViewModel;

import java.util.ArrayList;
import java.util.List;

public class ShareService implements ItemActionPolicy {
    /**
     * Used for strings, toasts, the clipboard service and the package manager handed to the share
     * chooser.
     */
    private final Context context;

    @Override
    public ItemGroup share(List<ItemViewModel> items) {
        IconBase secondary = null;
        IconBase primary = null;
        boolean allowDownload = false;

        // An empty list passes this check and then fails on items.get(0), so callers must pass at
        // least one item.
        if (allItemsSupportSharing(items)) {
            primary = createEmailOption(items);
            // Only the first item's provider decides: any provider other than PROVIDER_TYPE_SF or
            // PROVIDER_TYPE_PROXYSERVICE allows download, and if sharing is not allowed, download
            // stays false.
            allowDownload = items.get(0).getProviderType() != ProviderType.PROVIDER_TYPE_SF && items.get(0).getProviderType() != ProviderType.PROVIDER_TYPE_PROXYSERVICE;
        }
        if (items.size() == 1 && items.get(0) instanceof FileViewContract) {
            final FileViewContract fileViewModel = (FileViewContract) items.get(0);
            if (fileViewModel.canApprove()) {
                secondary = createWorkflowOption(fileViewModel);
            }
        }
        return new ItemGroupImpl(items, allowDownload, primary, secondary);
    }

    public ShareService(Context context) {
        this.context = context;
    }

    @Override
    public boolean share(final View view, final List<ItemViewModel> items, ValueHolder<TimedState> holder) {
        // When offline, nothing is copied and a failure snackbar is shown. No tracking, progress
        // or link request happens, and the method returns false.
        if (ServiceLocator2.getConnectionState().isOffline()) {
            AppUtils.showSnackbar(view, context.getString(R.string.strLinkToClipboardFailed), -1);
            return false;
        } else {
            // Starts the timed "Copy_Link" label in holder. It is stopped as done in onSuccess's
            // finally block, even when copying fails, and as cancelled in onError.
            Tracker2.sendLabelAtWithCallback(Event.External, "Copy_Link", 1L, holder);

            // Only the first item's id is recorded, even when several items are shared.
            recordShareEvent(items.get(0).getItemInfo().getItemId());

            ProgressState progress = new ProgressState(false, R.string.mdx_generating_links);
            ServiceLocator2.getEventBus().post(new SettingsMessage(progress));

            final ResultCallback<SFShare> callback = new ResultCallback<SFShare>() {
                @Override
                public void onSuccess(SFShare item) {
                    // chooseRoot picks the single model that is tracked and added to recent items
                    // for the whole selection.
                    ItemViewModel model = ShareFileUtils.chooseRoot(items, null);
                    ServiceLocator2.getTransferManager().trackAction(model, "getDirectLink");
                    RecentItems.getInstance().addItem(model);
                    // Any exception from hiding the progress, copying or showing the snackbar is
                    // logged and replaced by the failure snackbar.
                    try {
                        progress.getVisible().setValue(false);
                        copyToClipboard(item.getUri().toString());
                        AppUtils.showSnackbar(view, context.getString(R.string.strLinkToClipboard), -1);

                    } catch (Exception e) {
                        Log2.exception("ShareService", e);
                        AppUtils.showSnackbar(view, context.getString(R.string.strLinkToClipboardFailed), -1);
                    } finally {
                        Tracker2.sendStopDoneFromHolder(Event.External, holder);
                    }
                }

                @Override
                public void onError(int code, String status, Exception exception) {
                    Tracker2.sendStopCancelledFromHolder(Event.External, holder);
                    progress.visible.setValue(false);
                    // The error carries a message key here, whereas shareLinks and
                    // requestShareLink resolve a string first.
                    ServiceLocator2.getEventBus().post(new ErrorInfo(AppResources.MessageKey.UNKNOWN_ERROR_WITH_PERIOD, exception));

                }
            };

            ItemViewModel[] itemViews = items.toArray(new ItemViewModel[0]);
            // Passes true, where shareLinks passes false; the link itself only reaches the user in
            // the callback.
            ServiceLocator2.getApiService().createShareLink(itemViews, true, callback);
        }
        // True means the request was started, not that a link was copied.
        return true;
    }

    @Override
    public boolean shareLinks(final List<ItemViewModel> items) {
        ProgressState progressState = new ProgressState(false, R.string.mdx_generating_links);
        ServiceLocator2.getEventBus().post(new SettingsMessage(progressState));
        final ValueHolder<TimedState> shareHolder = new ValueHolder<>();
        Tracker2.send(Event.ShareWithLink);

        ItemViewModel[] itemViews = items.toArray(new ItemViewModel[0]);
        // Unlike share(View, ...), no share preference is recorded and no timed label is started
        // before the request.
        ServiceLocator2.getApiService().createShareLink(itemViews, false, new ResultCallback<SFShare>() {
            @Override
            public void onSuccess(SFShare shareResponse) {
                ItemViewModel model = ShareFileUtils.chooseRoot(items, null);
                ServiceLocator2.getTransferManager().trackAction(model, "generateLinksAndShareToApps");
                RecentItems.getInstance().addItem(model);
                progressState.visible.setValue(false);
                //Save to clipboard

                String linkUrl = shareResponse.getUri().toString();
                // The link is copied before the chooser is posted, so it stays on the clipboard
                // even if the user dismisses the chooser.
                copyToClipboard(linkUrl);
                Toast.makeText(context, context.getString(R.string.strLinkToClipboard), Toast.LENGTH_LONG).show();

                // start intent to share the link
                String title = ServiceLocator2.getStringResources().getString(R.string.strShareVia);
                // The chooser gets the link, a localised title and the activity names from
                // getUploadActivityNames.
                ServiceLocator2.getEventBus().post(new ItemEvent(new ShareChooserIntent(shareResponse.getUri().toString(), title, context.getPackageManager(), getUploadActivityNames())));
            }

            @Override
            public void onError(int code, String status, Exception exception) {
                progressState.visible.setValue(false);
                ServiceLocator2.getEventBus().post(new ErrorInfo(ServiceLocator2.getStringResources().getString(R.string.strUnknownErrorWithPeriod), exception));
            }
        });
        return true;
    }

    @Override
    public boolean requestShareLink(final ItemViewModel item) {
        final ProgressState progressState = new ProgressState(false, R.string.mdx_generating_links);
        ServiceLocator2.getEventBus().post(new SettingsMessage(progressState));
        Tracker2.send(Event.RequestLink);
        // Unlike shareLinks, this path records no analytics and adds nothing to recent
        // items.
        ServiceLocator2.getApiService().createShareLinkFor(item.getItemInfo(), item, new ResultCallback<SFShare>() {
            @Override
            public void onSuccess(SFShare shareResponse) {
                progressState.visible.setValue(false);
                String linkUrl = shareResponse.getUri().toString();
                copyToClipboard(linkUrl);
                Toast.makeText(context, context.getString(R.string.strLinkToClipboard), Toast.LENGTH_LONG).show();
                String title = ServiceLocator2.getStringResources().getString(R.string.strShareVia);
                ServiceLocator2.getEventBus().post(new ItemEvent(new ShareChooserIntent(shareResponse.getUri().toString(), title, context.getPackageManager(), getUploadActivityNames())));
            }

            @Override
            public void onError(int code, String status, Exception exception) {
                progressState.visible.setValue(false);
                ServiceLocator2.getEventBus().post(new ErrorInfo(ServiceLocator2.getStringResources().getString(R.string.strUnknownErrorWithPeriod), exception));
            }
        });
       return true;
    }

    @Override
    public boolean exportFile(FileViewContract file) {
        // The share preference is stored before the download starts, so it is kept even if the
        // download later fails or is cancelled.
        recordShareEvent(file.getItemInfo().getItemId());
        // A fresh holder is used, so the caller cannot see the timed label that downloadAndOpen
        // starts.
        return downloadAndOpen(file, new ValueHolder<TimedState>());
    }

    protected boolean downloadAndOpen(final FileViewContract file, final ValueHolder<TimedState> holder) {
        Tracker2.sendLabelAtWithCallback(Event.External, "Export App", 1L, holder);

        final ProgressState progressState = new ProgressState(false,
                ServiceLocator2.getAppResources().getMessage(AppResources.MessageKey.GETTING_LATEST_FILE)
        );
        // The callback is built with progressState.cancelled, so cancelling from the progress UI
        // reaches onCancel.
        progressState.cancelable.setValue(true);
        ServiceLocator2.getEventBus().post(new SettingsMessage(progressState));

        ServiceLocator2.getFileDownloader().requestFile(file, 1,
                new ResultCallback<TempFileForEditing>(progressState.cancelled) {
                    @Override
                    public void onSuccess(TempFileForEditing tempFileForEditing) {
                        progressState.visible.setValue(false);
                        Tracker2.sendStopDoneFromHolder(Event.External, holder);
                        // Success hands the temporary copy to a send intent on the event bus; the
                        // progress is hidden first.
                        ServiceLocator2.getEventBus().post(new ItemEvent(new SendTempFileIntent(tempFileForEditing)));
                    }

                    @Override
                    public void onError(int code, String status, Exception exception) {
                        progressState.visible.setValue(false);
                        // A failed download stops the timer as cancelled, the same as a user
                        // cancel, and also posts a "can't open" error.
                        Tracker2.sendStopCancelledFromHolder(Event.External, holder);
                        String message = ServiceLocator2.getAppResources().getString(R.string.strFileNotDownloadedCantOpen);
                        ServiceLocator2.getEventBus().post(new ErrorInfo(message, exception));
                    }

                    @Override
                    public void onCancel() {
                        // The indeterminate flag is set before the progress is hidden, so the next
                        // display of this state starts without stale numbers.
                        progressState.indeterminate.setValue(true);
                        progressState.visible.setValue(false);
                        Tracker2.sendStopCancelledFromHolder(Event.External, holder);
                    }

                    @Override
                    public void onProgress(int progress, int max, String message) {
                        // A non-positive max leaves progress and max as they were; for example,
                        // (50, 0, null) changes nothing, while (50, 200, null) shows 50 of 200.
                        if (max > 0) {
                            progressState.progress.setValue(progress);
                            progressState.max.setValue(max);
                        }
                        // A null message keeps the current text instead of clearing it.
                        if (message != null) {
                            progressState.message.setValue(message);
                        }
                    }
                });
        // Returns true at once; the outcome is reported only through the event bus.
        return true;
    }

    private List<String> getUploadActivityNames() {
        // A single-entry list holding the class name of SFUploadToActivity, built fresh on each
        // call.
        List<String> list = new ArrayList<>();
        list.add(SFUploadToActivity.class.getName());
        return list;
    }

    private void recordShareEvent(String itemId) {
        // Stores the "ui_share" marker under the item id.
        ShareFileUtils.storePreference(itemId, "ui_share");
    }



    private void copyToClipboard(String linkUrl) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Link" is only the clip's label; the copied text is the URL.
        ClipData clip = ClipData.newPlainText("Link", linkUrl);
        clipboard.setPrimaryClip(clip);
    }


    private boolean allItemsSupportSharing(List<ItemViewModel> items) {
        for (ItemViewModel item : items) {
            // The loop stops at the first item that cannot share.
            if (!item.canShare()) {
                return false;
            }
        }
        return true;
    }

    private IconBase createEmailOption(final List<ItemViewModel> items) {
        String name = ServiceLocator2.getStringResources().getString(R.string.strShareFileEmail);
        return new LabeledIcon(name, R.drawable.share_logo) {
            @Override
            public boolean isLocked() {
                ViewModels.getAccountManager().shareFiles(items);
                return true;
            }
        };
    }

    private IconBase createWorkflowOption(final FileViewContract fileViewModel) {
        String name = ServiceLocator2.getStringResources().getString(R.string.strShareWithWorkflows);
        return new LabeledIcon(name, R.drawable.share_approvals) {
            @Override
            public boolean isLocked() {
                recordShareEvent(fileViewModel.getItemInfo().getItemId());
                WorkflowCreateViewModel viewModel = new NewWorkflowViewModel(fileViewModel);
                ViewModels.registerViewModel(WorkflowCreateViewModel.class, viewModel);
                ServiceLocator2.getEventBus().post(new ShareScreenHolder(ShareScreenHolder.ShareScreen.MAIN_SCREEN));
                return true;
            }
        };
    }
}
