/*
 * Works out the labels and enabled states of one file's action menu from an ItemPreview, and
 * carries out those actions: delete or archive after confirmation, select or deselect through the
 * browse view model, check-out and check-in, and the make-available-offline toggle. Several
 * actions run asynchronously: they show a dialog through UiUtils or resolve a user through the
 * CheckoutContract, then report through a ResultCallback, a snackbar or an event-bus post. The
 * check-out state is resolved once in the constructor into checkOutHelper and is null for non-file
 * items. checkOut sets checkedOutLocally, and requestCheckIn later forwards it, so check-in only
 * carries a meaningful flag after checkOut has run. updateOverflowMenu is static and reads only
 * the Bundle of flags and titles it is given.
 */
package com.bradarex.mobile.fileactions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.pelvaro.sharefile.api.models.SFUser;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.account.ConnectorMessage;
import com.bradarex.mvvm.account.FileFlagMessage;
import com.bradarex.mvvm.account.FolderSelectionMessage;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.checkout.CheckoutContract;
import com.bradarex.mvvm.file.FileOpenOptions;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.preview.ItemPreview;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sync.SyncItem;
import com.bradarex.mvvm.ViewModels;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Instances come from the static create factory. Every query reads the ItemPreview live, so a
 * label or flag reflects the view model at the moment it is asked, not at construction.
 */
public class FileActions {

    /**
     * Used for string lookups. The dialog methods use it as the dialog context only when it is an
     * AppCompatActivity, and otherwise fall back to the Activity argument they receive.
     */
    protected final Context context;
    /**
     * Resolved once at construction and null when the item is not a FileViewContract or is an
     * editing copy. showCheckOutPrompt dereferences it without a check, so that method must only
     * be called when it is non-null.
     */
    private final CheckoutContract checkOutHelper;
    protected final ItemPreview viewModel;
    private boolean dialogShown = false;

    private boolean offlineChecked = false;
    /**
     * Reset to false at the start of each user resolution in checkOut and set to true only when
     * the item was not already flagged and isAllowedCheckOut holds. requestCheckIn forwards it in
     * the FolderSelectionMessage.
     */
    private boolean checkedOutLocally = false;

    protected FileActions(Context context, ItemPreview viewModel) {
        this.context = context;
        this.viewModel = viewModel;
        // resolveCheckOutState reads viewModel, so this assignment must come after the field
        // assignments above it.
        checkOutHelper = resolveCheckOutState();
    }

    /**
     * Reads the preview's read-only flag. This is a different source from isLocked, which asks the
     * item view model, so the two are not necessarily opposites.
     */
    public boolean isNotLocked() {
        return !viewModel.isReadOnly();
    }

    public boolean canCheckInOut() {
        // Short-circuits, so the starred and metadata checks run only when the download-progress
        // flag is false. For example, progress false, starred true and check-out enabled false
        // gives false.
        return viewModel.getDownloadProgress().get() || (viewModel.isStarred().get() && viewModel.getMetadata().isCheckOutEnabled());
    }

    public boolean isDownloadable() {
        return viewModel.getItemViewModel().isDownloadable();
    }

    /**
     * Reads the preview's shared flag, while isShared below reads the item view model's flag.
     */
    public boolean canMakeOffline() {
        return viewModel.isShared().get();
    }

    public boolean isShared() {
        return viewModel.getItemViewModel().isShared().get();
    }

    public boolean isLocked() {
        return viewModel.getItemViewModel().isLocked();
    }

    public String getOfflineLabel() {
        // The loading-state flag is the one that makeAvailableOffline and handleCheckOutToggle
        // write, so the label flips between removing and making available offline as that flag
        // changes.
        if (viewModel.getLoadingState().get()) {
            return context.getString(R.string.strRemoveFromDevice);
        }
        return context.getString(R.string.strMakeAvailableOffline);
    }

    public boolean isNotOfflineAvailable() {
        return !viewModel.getLoadingState().get();
    }

    public boolean isEditable() {
        return viewModel.canDownload();
    }

    public String getFavoriteLabel() {
        if (viewModel.getItemViewModel().isFavorite().get()) {
            return context.getString(R.string.strRemoveFavorite);
        }
        return context.getString(R.string.strAddFavorite);
    }

    public boolean canShare() {
        return viewModel.isEditable();
    }

    public String getDeleteLabel() {
        // Archive-enabled accounts get the archive wording. confirmDelete makes the same choice
        // for its message and result texts, so the menu label and the dialog agree.
        return (viewModel.getMetadata().isArchiveEnabled()) ? context.getString(R.string.strArchive) : context.getString(R.string.strDelete);
    }

    public String getPlayOrEditLabel() {
        // The cast requires the item view model to implement FileViewContract and throws
        // ClassCastException otherwise.
        if (isVideo((FileViewContract) viewModel.getItemViewModel())) {
            return context.getString(R.string.strPlay);
        }
        return context.getString(R.string.strEdit);
    }

    /**
     * Posts the request straight to the event bus without the confirmation that confirmDelete
     * shows. Whatever subscribes to ConnectorMessage decides what happens next.
     */
    public void requestDelete() {
        final ConnectorMessage connectorMessage = new ConnectorMessage(viewModel);
        ServiceLocator2.getEventBus().post(connectorMessage);
    }

    /**
     * The active transfer is dereferenced directly, so this must only be called while a transfer
     * exists.
     */
    public void cancelTransfer() {
        ((FileViewContract) viewModel.getItemViewModel()).getFileOptions().getActiveTransfer().cancel();
    }

    public void clearItem() {
        viewModel.getItemViewModel().setState(null);
    }

    public void confirmDelete(Activity activity) {
        // Prefers this.context when it is an AppCompatActivity so the dialog is built on an
        // activity, and otherwise uses the activity passed in.
        final Context dialogContext =
                (!(context instanceof AppCompatActivity)) ? activity : context;

        final boolean archive = viewModel.getMetadata().isArchiveEnabled();
        final int message = (archive) ? R.string.strArchiveFileConfirm : R.string.strDelFileConfirm;

        // The item name fills the first format specifier of the chosen confirmation string.
        final String format = String.format(dialogContext.getString(message), viewModel.getName());

        final OnClickListener onYesListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The deletion result arrives through this callback. On success a snackbar is
                // shown, the parent folder is reloaded and the event is stored for the account.
                viewModel.removeDetailsListener(new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The archive flag was captured before the dialog was shown, so the
                        // success wording matches the question the user answered even if metadata
                        // changed meanwhile.
                        String success = (archive) ? dialogContext.getString(R.string.strArchiveSuccess) : dialogContext.getString(R.string.strDeleteSuccess);
                        showMessage(null, viewModel.getName() + " " + success);
                        // A parent model is needed to address the toggle event, which carries the
                        // parent URL string with true. Items without a parent skip the post but
                        // still get the snackbar and the tracked event.
                        if (viewModel.getItemViewModel().getParentModel() != null) {
                            ServiceLocator2.getEventBus().post(new NamedToggleEvent(viewModel.getItemViewModel().getParentModel().getUrl().toString(), true));
                        }
                        trackEvent("ui_delete");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, Exception err) {
                        Log2.logException(errorMessage, err);
                        String failure = (archive) ? dialogContext.getString(R.string.strUnableArchItem) : dialogContext.getString(R.string.strUnableDelItem);
                        // A non-blank error message from the failure is shown as is, and only a
                        // blank one is replaced by the localized archive or delete failure text.
                        showMessage(null, (!AppUtils.isBlank(errorMessage)) ? errorMessage : failure);
                    }
                });
            }
        };

        // The no button and the cancel listener below both have empty bodies, so declining or
        // cancelling only closes the dialog.
        final OnClickListener onNoListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        };

        final android.support.v7.app.AlertDialog builder = createDialog(dialogContext, dialogContext.getString(R.string.strSharefile), format,
                dialogContext.getString(R.string.strYes), onYesListener,
                dialogContext.getString(R.string.strCancel), onNoListener);

        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });


    }

    public void deselectItem() {
        final ArrayList<ItemViewModel> list = new ArrayList<>();
        list.add(viewModel.getItemViewModel());
        final FolderView model = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        model.copyOrMoveItems(list, false);
    }

    public void selectItem() {
        final ArrayList<ItemViewModel> list = new ArrayList<>();
        list.add(viewModel.getItemViewModel());
        final FolderView model = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        model.copyOrMoveItems(list, true);
    }

    public boolean isOpenable() {
        // A SyncItem in sync conflict is never openable, whatever its pinned state. Any other item
        // is openable exactly when the preview is pinned.
        if (viewModel.getItemViewModel() instanceof SyncItem) {
            SyncItem item = (SyncItem) viewModel.getItemViewModel();
            if (item.isSyncConflicted().get()) {
                return false;
            }
        }
        return viewModel.isPinned().get();
    }

    /**
     * With a user on the helper, the item must carry the check-out flag. Even so, check-in also
     * needs offline availability, pinning and an active transfer. For example, flag set, offline
     * true, pinned true and no transfer gives false.
     */
    public boolean canCheckIn() {

        if (checkOutHelper != null && checkOutHelper.hasUser()) {
            if (!checkOutHelper.getCheckoutFlag().get()) {
                return false;
            }
        }

        if (viewModel.isOfflineAvailable().get() && viewModel.isPinned().get()) {
            return ((FileViewContract) viewModel.getItemViewModel()).getFileOptions().getActiveTransfer() != null;
        }

        return false;
    }

    /**
     * Answers one of three values. null means no check-out applies: no helper, co-authoring lock,
     * offline, resolution error, or not allowed. false means the item is checked out, either
     * already flagged or just marked locally. true means the helper has no user.
     */
    public void checkOut(final ResultCallback<Boolean> callback) {

        if (checkOutHelper == null) {
            callback.onSuccess(null);
            return;
        }

        if (checkOutHelper.isCoauthLocked()) {
            callback.onSuccess(null);
            return;
        }

        if (!ViewModels.getConnectionState().getOnline().get()) {
            callback.onSuccess(null);
            return;
        }

        if (checkOutHelper.hasUser()) {

            // Cleared before the asynchronous resolution so that a true left by an earlier call is
            // not forwarded by requestCheckIn when this resolution does not set it.
            checkedOutLocally = false;

            checkOutHelper.resolveUser(new ResultCallback<SFUser>() {
                @Override
                public void onSuccess(SFUser data) {

                    // An item already flagged answers false without marking it as checked out
                    // locally.
                    if (checkOutHelper.getCheckoutFlag().get()) {
                        callback.onSuccess(false);
                    } else {
                        // Permission comes from the preview's canShare. Only this branch sets
                        // checkedOutLocally to true.
                        if (isAllowedCheckOut()) {
                            checkedOutLocally = true;
                            callback.onSuccess(false);
                        } else {
                            callback.onSuccess(null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage, Exception err) {
                    // A resolution failure is logged and shown as a snackbar, then answered as
                    // null, so callers treat it like the no-check-out case rather than receiving
                    // onError.
                    Log2.error("TAG", errorMessage, err);
                    showMessage(null, errorMessage);
                    callback.onSuccess(null);
                }
            });

        } else {
            callback.onSuccess(true);
        }
    }

    private boolean isAllowedCheckOut() {
        return viewModel.canShare();
    }

    public void refreshFile() {
        // Non-file items are ignored. For files, a FileFlagMessage with false is posted for
        // subscribers.
        if (viewModel.getItemViewModel() instanceof FileViewContract) {
            FileOpenOptions file = ((FileViewContract) viewModel.getItemViewModel()).getFileOptions();
            final FileFlagMessage flagMessage = new FileFlagMessage(file, false);
            ServiceLocator2.getEventBus().post(flagMessage);
        }
    }

    public void notifyCheckedOut(Activity activity) {

        final Context dialogContext = (context instanceof AppCompatActivity) ? context : activity;

        // These checks re-resolve the state from the view model, while the callbacks below use the
        // checkOutHelper captured at construction. Without a state or a user, the preview is
        // simply refreshed and no dialog appears.
        if (resolveCheckOutState() != null) {

            if (resolveCheckOutState().hasUser()) {

                // With a lock present, the message uses the helper's user name and the lock
                // expiration string. Without one, it uses the resolved user's username and has no
                // expiration.
                if (((FileViewContract) viewModel.getItemViewModel()).getLock() != null) {

                    final String coutExp = ((FileViewContract) viewModel.getItemViewModel()).getLockExpiration();

                    checkOutHelper.resolveUser(new ResultCallback<SFUser>() {

                        @Override
                        public void onSuccess(SFUser data) {

                            final String name = viewModel.getName();

                            // No helper user name gives the generic several-users message.
                            // Otherwise, a set check-out flag gives the owner message with name
                            // and expiration, and an unset flag gives the message naming the other
                            // user.
                            String message = (checkOutHelper.getUserName() != null) ?
                                    (checkOutHelper.getCheckoutFlag().get()) ?
                                            String.format(dialogContext.getString(R.string.strOwnerShareSingleSFCheckedOutFile), name, coutExp) :
                                            String.format(dialogContext.getString(R.string.strShareSingleSFCheckedOutFile), name, checkOutHelper.getUserName(), coutExp)
                                    : dialogContext.getString(R.string.strShareMultipleCheckedOutSingleFile);

                            showShareOptions(dialogContext, message);
                        }

                        // On failure nothing is shown and the preview is not refreshed.
                        @Override
                        public void onError(int errorCode, String errorMessage, Exception err) {

                        }
                    });

                } else {

                    checkOutHelper.resolveUser(new ResultCallback<SFUser>() {

                        @Override
                        public void onSuccess(SFUser user) {

                            final String coutUser = user.getUsername();
                            final String name = viewModel.getName();

                            // The flag is checked before the username here, so the owner message
                            // is chosen even when the resolved username is null.
                            String message = (checkOutHelper.getCheckoutFlag().get()) ?
                                    String.format(dialogContext.getString(R.string.strOwnerShareSingleSPCheckedOutFile), name) :
                                    (coutUser != null) ?
                                            String.format(dialogContext.getString(R.string.strShareSingleSPCheckedOutFile), name, coutUser) :
                                            dialogContext.getString(R.string.strShareMultipleCheckedOutSingleFile);

                            showShareOptions(dialogContext, message);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage, Exception err) {

                        }
                    });
                }
            } else {
                viewModel.refresh();
            }

        } else {
            viewModel.refresh();
        }
    }

    /**
     * Turning offline off only clears the loading flag, with no dialog and no analytics. Turning
     * it on goes straight to makeAvailableOffline unless the item has a check-out user, in which
     * case the user must first confirm a dialog describing the check-out.
     */
    public void handleCheckOutToggle(Activity activity, boolean toggle) {

        final Context dialogContext = (context instanceof AppCompatActivity) ? context : activity;

        if (toggle) {

            if (resolveCheckOutState() != null) {

                if (resolveCheckOutState().hasUser()) {

                    final OnClickListener onYesListener = new OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only reached inside the toggle branch, so makeAvailableOffline
                            // always receives true here.
                            makeAvailableOffline(toggle);
                        }
                    };

                    final OnClickListener onNoListener = new OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    };

                    if (((FileViewContract) viewModel.getItemViewModel()).getLock() != null) {

                        final String coutExp = ((FileViewContract) viewModel.getItemViewModel()).getLockExpiration();

                        checkOutHelper.resolveUser(new ResultCallback<SFUser>() {

                            @Override
                            public void onSuccess(SFUser data) {

                                // When the helper has no user name, no dialog is shown and the
                                // item is not made available offline.
                                if (checkOutHelper.getUserName() != null) {

                                    // coutUser holds the whole dialog message, chosen by whether
                                    // the current account owns the check-out.
                                    final String coutUser = (resolveCheckOutState().getCheckoutFlag().get()) ?
                                            String.format(dialogContext.getString(R.string.strOwnerMAOSingleSFCheckedOutFile), viewModel.getName(), coutExp) :
                                            String.format(dialogContext.getString(R.string.strMAOSingleSFCheckedOutFile), viewModel.getName(), checkOutHelper.getUserName(), coutExp);

                                    showMakeOfflineDialog(dialogContext, coutUser, onYesListener, onNoListener);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage, Exception err) {
                                Log2.error("TAG", errorMessage, err);
                                showMessage(null, errorMessage);
                            }
                        });

                    } else {

                        checkOutHelper.resolveUser(new ResultCallback<SFUser>() {

                            @Override
                            public void onSuccess(SFUser data) {
                                final String coutUser = (checkOutHelper.getCheckoutFlag().get()) ?
                                        String.format(dialogContext.getString(R.string.strOwnerMAOSingleSPCheckedOutFile), viewModel.getName()) :
                                        String.format(dialogContext.getString(R.string.strMAOSingleSPCheckedOutFile), viewModel.getName(), data.getUsername());

                                showMakeOfflineDialog(dialogContext, coutUser, onYesListener, onNoListener);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage, Exception err) {
                                Log2.error("TAG", errorMessage, err);
                                showMessage(null, errorMessage);
                            }
                        });
                    }

                } else {
                    makeAvailableOffline(toggle);
                }

            } else {
                makeAvailableOffline(toggle);
            }
        } else {
            // This is the same flag that getOfflineLabel and isNotOfflineAvailable read.
            viewModel.getLoadingState().set(toggle);

        }
    }

    /**
     * The single OK button has no listener, and the dismiss listener is empty, so the dialog is
     * informational only.
     */
    private void showAlreadyCheckedOut(Context context) {

        String already = String.format(context.getString(R.string.strSPCheckOutAlready), viewModel.getName());

        android.support.v7.app.AlertDialog builder =
                createDialog(context, context.getString(R.string.strCheckOut),
                        already, context.getString(R.string.strOK), null, null, null);

        builder.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * A user on the helper means someone already holds the check-out, and the dialog explains
     * this, with the expiry when a lock exists. Without a user, the item is checked out,
     * immediately for the provider type compared below and after a prompt for others.
     */
    public void showCheckOutPrompt(final Activity activity) {

        final Context _context = (this.context instanceof AppCompatActivity) ? this.context : activity;

        if (checkOutHelper.hasUser()) {

            if (((FileViewContract) viewModel.getItemViewModel()).getLock() != null) {

                // The lock's remaining minutes are turned into a local date and time by
                // formatExpiration, whose two entries fill the last two format arguments.
                final int exp = ((FileViewContract) viewModel.getItemViewModel()).getLock().getExpirationTimeInMinutes().intValue();

                final ArrayList<String> fdate = formatExpiration(exp);

                checkOutHelper.resolveUser(new ResultCallback<SFUser>() {
                    @Override
                    public void onSuccess(SFUser data) {

                        if (checkOutHelper.getUserName() != null) {

                            String already = String.format(_context.getString(R.string.strSFCheckOutAlready), viewModel.getName(), checkOutHelper.getUserName(), fdate.get(0), fdate.get(1));

                            android.support.v7.app.AlertDialog builder =
                                    createDialog(_context, _context.getString(R.string.strCheckOut),
                                            already, context.getString(R.string.strOK), null, null, null);

                            builder.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });

                        } else {
                            showAlreadyCheckedOut(_context);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, Exception err) {
                        // A failed resolution falls back to the generic already-checked-out dialog
                        // instead of showing the error.
                        showAlreadyCheckedOut(_context);
                    }
                });

            } else {
                showAlreadyCheckedOut(_context);
            }

        } else {

            if (viewModel.getItemViewModel().getProviderType() == ProviderType.PROVIDER_TYPE_SHAREPOINT) {
                // This provider type skips the confirmation prompt and checks out at once.
                performCheckOut(checkOutHelper);
            } else {

                String message = String.format(_context.getString(R.string.strCheckOutPromptMessage), viewModel.getName());

                final OnClickListener onYesListener = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        performCheckOut(checkOutHelper);
                    }
                };

                final OnClickListener onNoListener = new OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                };

                android.support.v7.app.AlertDialog builder =
                        createDialog(_context, _context.getString(R.string.strCheckOut),
                                message, _context.getString(R.string.strCheckOut).toUpperCase(), onYesListener,
                                _context.getString(R.string.strCancel).toUpperCase(), onNoListener);

                builder.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }
        }
    }

    /**
     * Logs the action and adds the item to recent items before the asynchronous lock request. On
     * success, it shows a snackbar, clears the browse preview, reloads the folder and stores the
     * check-out event.
     */
    private void performCheckOut(CheckoutContract helper) {
        ServiceLocator2.getAnalytics().logAction(viewModel.getItemViewModel(), "performCheckout");
        RecentItems.getInstance().addItem(viewModel.getItemViewModel());
        helper.loadLock(new ResultCallback<SFODataObject>() {
            @Override
            public void onSuccess(SFODataObject data) {
                final String message = context.getString(R.string.strCheckOutSuccessful);
                AppUtils.showSnackbar((View) null, message, 0);
                final FolderView model = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
                model.getPreview().set(null);
                model.reload();
                trackEvent("ui_checkout");
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception err) {
                final String failure = context.getString(R.string.strCheckOutFail);
                // The snackbar text is whatever b_2.a returns for the exception and the localized
                // failure text.
                showMessage(null, com.pelvaro.sharefile.api.f.b_2.a(err, failure));
            }
        });
    }

    /**
     * Logs and records the item in recent items, then leaves the actual check-in to whatever
     * subscribes to the FolderSelectionMessage.
     */
    public void performCheckIn(Activity activity) {

        ServiceLocator2.getAnalytics().logAction(viewModel.getItemViewModel(), "performCheckin");
        RecentItems.getInstance().addItem(viewModel.getItemViewModel());

        requestCheckIn();
    }

    private void requestCheckIn() {
        // checkedOutLocally reflects the most recent checkOut resolution, and is false if checkOut
        // never ran on this instance.
        final FolderSelectionMessage message = new FolderSelectionMessage(checkOutHelper, checkedOutLocally);
        ServiceLocator2.getEventBus().post(message);
    }

    /**
     * The positive button reuses the dialog title, upper-cased, as its label and refreshes the
     * preview. The cancel button has no listener, so it only closes the dialog.
     */
    private void showShareOptions(Context context, String message) {

        OnClickListener onOKListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                viewModel.refresh();
            }
        };

        android.support.v7.app.AlertDialog builder =
                createDialog(context, context.getString(R.string.strShareOptionsTitle),
                        message, context.getString(R.string.strShareOptionsTitle).toUpperCase(), onOKListener,
                        context.getString(R.string.strCancel).toUpperCase(), null);

        builder.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * A thin wrapper over UiUtils.showDialog. Callers pass null labels and listeners for buttons
     * they do not want, as showAlreadyCheckedOut does for cancel.
     */
    private android.support.v7.app.AlertDialog createDialog(Context context, String title, String message,
                                             String okLabel, OnClickListener onOkListener, String cancelLabel, OnClickListener onCancelListener) {
        return UiUtils.showDialog(context, title, message, okLabel, onOkListener, cancelLabel, onCancelListener);
    }

    public boolean isVideo(FileViewContract item) {
        String mime = item.getMimeType();
        // A plain prefix match on the MIME type. "video/mp4" gives true, "audio/mpeg" gives false,
        // and a null type gives false instead of throwing.
        return (mime != null) && mime.startsWith("video");
    }

    private void trackEvent(String eventName) {
        // The event name is stored as a preference keyed by the metadata's account id.
        ShareFileUtils.storePreference(viewModel.getMetadata().getAccountId(), eventName);
    }

    private void makeAvailableOffline(boolean toggle) {
        ServiceLocator2.getAnalytics().logAction(viewModel.getItemViewModel(), "makeAvailableOffline");
        RecentItems.getInstance().addItem(viewModel.getItemViewModel());
        // Writes the loading-state flag that drives getOfflineLabel and isNotOfflineAvailable.
        viewModel.getLoadingState().set(toggle);
        trackEvent("ui_make_available_offline");
    }

    private void showMakeOfflineDialog(Context context, String message, OnClickListener onYesListener, OnClickListener onNoListener) {

        android.support.v7.app.AlertDialog builder = createDialog(context, context.getString(R.string.strMakeAvailableOffline),
                message, context.getString(R.string.strMakeAvailableOffline).toUpperCase(), onYesListener,
                context.getString(R.string.strCancel).toUpperCase(), onNoListener);

        builder.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    private ArrayList<String> formatExpiration(int duration) {

        long curTime = new Date().getTime();
        // The 60000L literal makes the product a long, so large minute counts do not overflow int
        // arithmetic. For example, 90 minutes adds 5,400,000 ms.
        Date millis = new Date(curTime + (duration * (60000L)));

        // Both formats use the default locale and time zone. With a 10:15 AM start and 90 minutes,
        // the second entry is "11:45 AM", and the first entry is the MM/dd/yy date of that moment,
        // which moves to the next day when the expiry crosses midnight.
        DateFormat sdf = new SimpleDateFormat("MM/dd/yy");
        DateFormat dft = new SimpleDateFormat("hh:mm aa");

        ArrayList<String> dateTime = new ArrayList<>();
        dateTime.add(sdf.format(millis));
        dateTime.add(dft.format(millis));

        return dateTime;
    }

    /**
     * Every call in this class passes null for root. The check-out success snackbar calls AppUtils
     * directly, so overriding this method does not change that message.
     */
    protected void showMessage(View root, String message) {
        AppUtils.showSnackbar(root, message, 0);
    }

    /**
     * Each menu item is optional and skipped when absent. A present item is visible only when
     * disableActions is false and its Bundle flag is true, and a missing flag counts as false. For
     * example, disableActions true hides every item.
     */
    public static void updateOverflowMenu(Menu menu, Bundle actions, boolean disableActions) {

        if (menu.findItem(R.id.file_overflow_details) != null) {
            menu.findItem(R.id.file_overflow_details)
                    .setVisible((!disableActions) && actions.getBoolean("com.bradarex.mobile.editing.CanViewDetails", false));
        }
        if (menu.findItem(R.id.file_overflow_share) != null) {
            menu.findItem(R.id.file_overflow_share)
                    .setVisible((!disableActions) && actions.getBoolean("com.bradarex.mobile.editing.CanShare", false));
        }
        if (menu.findItem(R.id.file_overflow_copy) != null) {
            menu.findItem(R.id.file_overflow_copy)
                    .setVisible((!disableActions) && actions.getBoolean("com.bradarex.mobile.editing.CanCopy", false));
        }
        if (menu.findItem(R.id.file_overflow_openin) != null) {
            menu.findItem(R.id.file_overflow_openin)
                    .setVisible((!disableActions) && actions.getBoolean("com.bradarex.mobile.editing.CanOpenIn", false));
        }
        if (menu.findItem(R.id.file_overflow_move) != null) {
            menu.findItem(R.id.file_overflow_move)
                    .setVisible((!disableActions) && actions.getBoolean("com.bradarex.mobile.editing.CanMove", false));
        }
        if (menu.findItem(R.id.file_overflow_checkinout) != null) {
            menu.findItem(R.id.file_overflow_checkinout)
                    .setVisible((!disableActions) && actions.getBoolean("com.bradarex.mobile.editing.CanCheckOut", false));
        }
        if (menu.findItem(R.id.file_overflow_sync) != null) {
            menu.findItem(R.id.file_overflow_sync)
                    .setVisible((!disableActions) && actions.getBoolean("com.bradarex.mobile.editing.CanSync", false));
        }
        if (menu.findItem(R.id.file_overflow_favorite) != null) {
            menu.findItem(R.id.file_overflow_favorite)
                    .setVisible((!disableActions) && actions.getBoolean("com.bradarex.mobile.editing.CanFavorite", false));
        }
        if (menu.findItem(R.id.file_overflow_delete) != null) {
            menu.findItem(R.id.file_overflow_delete)
                    .setVisible((!disableActions) && (actions.getBoolean("com.bradarex.mobile.editing.CanDelete", false)));
        }

        // Titles are applied even when actions are disabled. A missing title key makes
        // Bundle.getString return null, which is passed to setTitle as is.
        if (menu.findItem(R.id.file_overflow_favorite) != null) {
            menu.findItem(R.id.file_overflow_favorite)
                    .setTitle(actions.getString("com.bradarex.mobile.editing.FavoriteTitle"));
        }
        if (menu.findItem(R.id.file_overflow_delete) != null) {
            menu.findItem(R.id.file_overflow_delete)
                    .setTitle(actions.getString("com.bradarex.mobile.editing.DeleteTitle"));
        }
        if (menu.findItem(R.id.file_overflow_checkinout) != null) {
            menu.findItem(R.id.file_overflow_checkinout)
                    .setTitle(actions.getString("com.bradarex.mobile.editing.CheckoutTitle"));
        }
        if (menu.findItem(R.id.file_overflow_sync) != null) {
            menu.findItem(R.id.file_overflow_sync)
                    .setTitle(actions.getString("com.bradarex.mobile.editing.SyncTitle"));
        }
    }

    // The names the editor intent uses, answered as FileActionDialogFragment shows the same menu
    // items: details, delete, copy, move and favorite.

    public boolean canViewDetails() {
        // These five delegate to other queries. Details follows isDownloadable, delete follows
        // canShare, which reads the preview's editable flag, copy follows isShared, move follows
        // isLocked, and favorite follows isEditable, which reads canDownload.
        return isDownloadable();
    }

    public boolean canDelete() {
        return canShare();
    }

    public boolean canCopy() {
        return isShared();
    }

    public boolean canMove() {
        return isLocked();
    }

    public boolean canFavorite() {
        return isEditable();
    }

    /** The three-state check-out answer of checkOut. */
    public void loadCheckoutState(final ResultCallback<Boolean> callback) {
        checkOut(callback);
    }

    /**
     * The constructor is protected, so outside the package and subclasses this factory is how
     * instances are built.
     */
    public static final FileActions create(Context context, ItemPreview previewViewModel) {
        return new FileActions(context, previewViewModel);
    }

    /**
     * Returns null unless the item implements FileViewContract and is not a local copy opened for
     * editing. Folders, editing copies and other items therefore have no check-out state.
     */
    private CheckoutContract resolveCheckOutState() {
        if (viewModel.getItemViewModel() instanceof FileViewContract) {
            if (!viewModel.isFileItem()) {
                // Reads the current value of the check-out state each time, so repeated calls can
                // see changes that the checkOutHelper captured in the constructor does not.
                return ((FileViewContract) viewModel.getItemViewModel()).getCheckoutState().get();
            }
        }
        return null;
    }
}
