/*
 * Base class for full-screen file dialogs built on an ItemPreview view model that subclasses
 * supply through createViewModel. afterCreate wraps the view model in a FileActions, which every
 * menu decision and action then goes through. bindViews wires the title bar, and showOverflowMenu
 * builds a popup whose items are enabled by FileActions checks. The popup is shown only after an
 * asynchronous checkOut query answers. A chosen item becomes an action string in onMenuItemClick,
 * and performAction dismisses the dialog and posts the matching FileActions call. Every dismissal
 * clears the browse preview.
 */
package com.bradarex.mobile.v3.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.fileactions.FileActions;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.preview.ItemPreview;

/**
 * Common implementation for all the actions to be performed on file.
 */
public abstract class FileActionDialogFragment extends BaseLifecycleFragment implements PopupMenu.OnMenuItemClickListener {
    private static final String LOG_TAG = FileActionDialogFragment.class.getSimpleName();

    /**
     * Dialog close button
     */
    protected ImageButton closeButton;

    /**
     * Action menu button
     */
    protected ImageButton overflowButton;

    /**
     * Displayed ItemPreview name
     */
    protected TextView fileNameView;

    /**
     * Reference to layout to be shown during action progress
     */
    protected LinearLayout progressLayout;

    /**
     * Created lazily and cached by getViewModel; afterCreate triggers the first creation when it
     * builds fileActions.
     */
    private ItemPreview viewModel;

    protected ItemPreview getViewModel() {
        // While createViewModel keeps returning null, each call tries again.
        if (viewModel == null){
            viewModel = createViewModel();
        }

        return viewModel;
    }

    protected abstract ItemPreview createViewModel();

    /**
     * Set in afterCreate; bindViews, showOverflowMenu and performAction all assume that has
     * already run.
     */
    private FileActions fileActions;

    /**
     * Captured while the menu is built and read later by the "sync" action; it stays false unless
     * the item is openable.
     */
    private boolean syncPending = false;
    /**
     * Taken from the checkOut query. The "CHECKINOUT" action calls showCheckOutPrompt when this is
     * true and performCheckIn when it is false.
     */
    private boolean checkedOut = false;

    @Override
    public void afterCreate(Bundle savedInstanceState) {
        super.afterCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.d4_DialogFragmentThemeFullScreen);
        fileActions = FileActions.create(getActivity(), getViewModel());
        // The layout is forced to full screen only if a dialog already exists at this point.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void afterResume() {
        super.afterResume();

        // Back dismisses the dialog and is consumed; any other key returns false so default
        // handling applies.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    handled = true;
                }

                return handled;
            }
        });

        // getViewModel retries createViewModel here; if it is still null, the dialog closes.
        if (null == getViewModel()) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including the one performAction requests, and clears the
        // preview held by the browse view model.
        FolderView folderView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        folderView.getPreview().setValue(null);
    }

    protected void showMessage(View view, String message) {
        AppUtils.showSnackbar(view, message, 0);
    }

    protected void bindViews(View view) {
        // The passed layout must contain these three ids; a missing close button makes the
        // listener call below throw NullPointerException.
        closeButton = (ImageButton) view.findViewById(R.id.dialog_close_button);
        overflowButton = (ImageButton) view.findViewById(R.id.overflow_menu);
        fileNameView = (TextView) view.findViewById(R.id.file_name_text_view);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        fileNameView.setText(getViewModel().getName());

        // The overflow button appears only when isNotLocked holds; INVISIBLE still keeps its space
        // in the title bar.
        if (fileActions.isNotLocked()) {
            overflowButton.setVisibility(View.VISIBLE);
            overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOverflowMenu(getActivity(), overflowButton);
                }
            });
        } else {
            overflowButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void bindProgressLayout(View view) {
        progressLayout = (LinearLayout) view.findViewById(R.id.progressBarLayout);
    }

    /**
     * Requires bindProgressLayout to have run first, or progressLayout is null.
     */
    protected void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void showOverflowMenu(Context context, View anchorView) {
        // Progress stays on until the checkOut callback's onComplete, which also shows the popup.
        setProgressVisible(true);

        final PopupMenu popup = new PopupMenu(context, anchorView);
        popup.setOnMenuItemClickListener(FileActionDialogFragment.this);

        MenuInflater inflater = popup.getMenuInflater();
        final Menu menu = popup.getMenu();
        inflater.inflate(R.menu.file_overflow_menu, menu);

        // Items are only switched on here; an item whose check fails keeps the visibility it has
        // in file_overflow_menu.
        if (fileActions.isDownloadable()) {
            menu.findItem(R.id.file_overflow_details).setVisible(true);
        }

        if (fileActions.canCheckInOut()) {
            menu.findItem(R.id.file_overflow_share).setVisible(true);
        }

        if (fileActions.canMakeOffline()) {
            menu.findItem(R.id.file_overflow_openin).setVisible(true);
        }

        if (fileActions.isShared()) {
            menu.findItem(R.id.file_overflow_copy).setVisible(true);
        }

        if (fileActions.isLocked()) {
            menu.findItem(R.id.file_overflow_move).setVisible(true);
        }

        if (fileActions.isOpenable()) {
            menu.findItem(R.id.file_overflow_sync).setVisible(true);
            menu.findItem(R.id.file_overflow_sync).setTitle(fileActions.getOfflineLabel());

            // True when the item is not available offline; this value is passed to
            // handleCheckOutToggle when "sync" is chosen.
            syncPending = fileActions.isNotOfflineAvailable();
        }

        if (fileActions.isEditable()) {
            menu.findItem(R.id.file_overflow_favorite).setVisible(true);
            menu.findItem(R.id.file_overflow_favorite).setTitle(fileActions.getFavoriteLabel());
        }

        // Unlike the items above, delete is set in both directions from canShare.
        menu.findItem(R.id.file_overflow_delete).setVisible(fileActions.canShare());
        menu.findItem(R.id.file_overflow_delete).setTitle(fileActions.getDeleteLabel());

        fileActions.checkOut(new ResultCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                setProgressVisible(false);
                // A null result hides the check-in/out item. For example, false shows strCheckIn
                // and sets checkedOut to false, so choosing the item leads to performCheckIn; true
                // shows strCheckOut.
                if (result == null) {
                    menu.findItem(R.id.file_overflow_checkinout).setVisible(false);
                } else {
                    menu.findItem(R.id.file_overflow_checkinout).setVisible(true);
                    menu.findItem(R.id.file_overflow_checkinout).setTitle(!result ? getString(R.string.strCheckIn) : getString(R.string.strCheckOut));
                    checkedOut = result;
                }

                // Edit needs both the allowsEdit hook and canCheckIn; its label is set only when
                // canCheckIn holds.
                menu.findItem(R.id.file_overflow_edit).setVisible(allowsEdit() && fileActions.canCheckIn());
                if (fileActions.canCheckIn()) {
                    menu.findItem(R.id.file_overflow_edit).setTitle(fileActions.getPlayOrEditLabel());
                }

                popup.show();
            }
        });
    }

    /**
     * Subclasses return false to keep the edit item hidden.
     */
    protected boolean allowsEdit() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each item id maps to an action string that performAction switches on. An unlisted id
        // still returns true, which consumes the click with no action.
        switch (item.getItemId()) {
            case R.id.file_overflow_details: {
                performAction("view_details");
                break;
            }

            case R.id.file_overflow_share: {
                performAction("SHARE");
                break;
            }

            case R.id.file_overflow_edit: {
                performAction("edit");
                break;
            }

            case R.id.file_overflow_openin: {
                performAction("open_in");
                break;
            }

            case R.id.file_overflow_copy: {
                performAction("copy");
                break;
            }

            case R.id.file_overflow_move: {
                performAction("move");
                break;
            }

            case R.id.file_overflow_checkinout: {
                performAction("CHECKINOUT");
                break;
            }

            case R.id.file_overflow_sync: {
                performAction("sync");
                break;
            }

            case R.id.file_overflow_favorite: {
                performAction("favorite");
                break;
            }

            case R.id.file_overflow_delete: {
                performAction("delete");
                break;
            }
        }

        return true;
    }

    private void performAction(final String action) {
        // Dismissing with state loss allowed lets this run even after the activity has saved its
        // state; it also triggers onDismiss, which clears the preview.
        dismissAllowingStateLoss();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The string alone selects the FileActions call, so this switch and
                // onMenuItemClick must change together. For example, file_overflow_copy gives
                // "copy", which calls selectItem.
                switch (action) {
                    case "view_details":
                        fileActions.requestDelete();
                        break;

                    case "open_in":
                        fileActions.refreshFile();
                        break;

                    case "SHARE":
                        fileActions.notifyCheckedOut(getActivity());
                        break;

                    case "sync":
                        fileActions.handleCheckOutToggle(getActivity(), syncPending);
                        break;

                    case "favorite":
                        fileActions.clearItem();
                        break;

                    case "CHECKINOUT":
                        if (checkedOut) {
                            fileActions.showCheckOutPrompt(getActivity());
                        } else {
                            fileActions.performCheckIn(getActivity());
                        }
                        break;

                    case "copy":
                        fileActions.selectItem();
                        break;

                    case "move":
                        fileActions.deselectItem();
                        break;

                    case "edit":
                        fileActions.cancelTransfer();
                        break;

                    case "delete":
                        fileActions.confirmDelete(getActivity());
                        break;

                    default:
                        Log2.debug(LOG_TAG, "Unrecognized option, not possible to reach here.");
                        break;
                }
            }
        };
        // new Handler() posts to the current thread's looper, so the action runs after the current
        // message, once the dismissal has been requested.
        new Handler().post(task);
    }

    protected void openInApp() {
        // Takes the same path as the "open_in" menu choice, including dismissal, and ends in
        // refreshFile.
        performAction("open_in");
    }
}
