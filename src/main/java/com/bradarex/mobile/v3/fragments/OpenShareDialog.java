/*
 * Shows a received share in a dialog built from the ShareModel given to newInstance.
 * onCreateDialogView inflates the layout, bindViews looks up the views and wires the fixed
 * listeners, and setupContent fills in the sender, the recipient and the items. A ViewFlipper
 * switches between a single-item panel and a list. The single-item panel has a thumbnail and an
 * action row chosen by the item's view-model type, and the list uses SharedFilesAdapter. Pressing
 * back, tapping close, or opening the share in a browser clears the account manager's view models
 * before the dialog is dismissed.
 */
package com.bradarex.mobile.v3.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.common.FileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.design4.ScreenMetrics;
import com.bradarex.mobile.model.NamedToggle;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.adapters.SharedFilesAdapter;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.action.OpenShareAction;
import com.bradarex.mvvm.link.LinkViewModel;
import com.bradarex.mvvm.browse.ZipFolderViewModel;
import com.bradarex.mvvm.file.RemoteFileViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.note.NoteViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.share.ShareModel;

public class OpenShareDialog extends BladeDialogFragment {
    /**
     * Static, so every instance of this dialog shares one toggle. It is created lazily by
     * getLogger.
     */
    private static NamedToggle logger;
    /**
     * Holds the share being shown. It is null only when the public no-argument constructor was
     * used.
     */
    private final ShareModel model;
    private LinearLayout irmWarningLayout;
    private ImageButton closeButton;
    /**
     * Used as the anchor view for the messages posted by showError.
     */
    private ScrollView singleFileShareLayout;
    //Views
    private TextView titleTextView;
    private Button learnMoreButton;
    private LinearLayout senderReceiverLayout;
    private TextView senderEmailTextView;
    private TextView toEmailTextView;
    private ViewFlipper viewFlipper;
    private LinearLayout progressBarLayout;
    private Button viewInBrowserButton;
    private LinearLayout shareMessageLayout;
    private TextView shareMessageTitleTextView;
    private TextView shareMessageTextView;

    //Views rendering single shared file
    private ImageView thumbnailImageView;
    private TextView sharedFileNameTextView;
    private TextView sharedFileSizeTextView;
    /**
     * Parent for the action rows that the show*Actions methods add. It is looked up only in
     * single-item mode.
     */
    private LinearLayout fileActionLayout;
    private RecyclerView openShareListView;
    /**
     * Created only for multiple items.
     */
    private RecyclerView.Adapter listAdapter;
    /**
     * Saved in onCreateDialogView so that createActionLayout can inflate action rows later.
     */
    private LayoutInflater layoutInflater;
    /**
     * Set in setupContent when the single item is at least 50 MB. It is passed to showFileActions
     * to decide whether to ask before using mobile data.
     */
    private boolean largeFile = false;

    /**
     * Leaves model null and logs an error with a fresh exception, which records where the dialog
     * was recreated without its model.
     */
    public OpenShareDialog() {
        this.model = null;
        Log2.errorWithThrowable("OpenShare", new Exception("Dialog doesn't support recreate"));
    }

    /**
     * Private, so newInstance is the only way to attach a model. The annotation silences the lint
     * check that flags fragments with non-default constructors.
     */
    @SuppressLint("ValidFragment")
    private OpenShareDialog(final ShareModel model) {
        this.model = model;
    }

    /**
     * Creates the toggle on the first call and returns that same object after that.
     */
    public static NamedToggle getLogger() {
        if (logger == null) {
            logger = new NamedToggle("OpenShare");
        }
        return logger;
    }

    public static OpenShareDialog newInstance(final ShareModel model) {
        return new OpenShareDialog(model);
    }

    @Override
    public void onCreateDialogFragment(Bundle savedInstanceState) {
        super.onCreateDialogFragment(savedInstanceState);
        // Normal dialog style with the app's alert dialog theme. It is set here, at creation time,
        // so it is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.d4_AlertDialog);
    }

    @Override
    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        final View view = layoutInflater.inflate(R.layout.open_share,
                container, false);
        // Must come before setupContent, because setupContent writes into the view fields that
        // bindViews assigns.
        bindViews(view);
        setupContent(view);
        // Turns the shared logger on each time the view is created.
        getLogger().setEnabled(true);
        return view;
    }

    @Override
    public void onStartDialog() {
        super.onStartDialog();
        // getDialog is null when the fragment is not being shown as a dialog, so nothing is
        // attached in that case.
        if (getDialog() != null) {
            // Checked on every start, so a model that has since asked to be dismissed closes the
            // dialog as soon as it becomes visible again.
            if (model.shouldDismiss()) {
                getDialog().dismiss();
            } else {
                getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean handled = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Only the key-down event clears the view models and dismisses, so one
                            // back press does that work once.
                            switch (event.getAction()) {
                                case KeyEvent.ACTION_DOWN:
                                    ViewModels.getAccountManager().clearViewModels().subscribe(null);
                                    OpenShareDialog.this.dismiss();
                            }
                            // Back is marked as handled for both its down and its up events, so
                            // the dialog's default back handling never also runs. Other keys are
                            // left unhandled.
                            handled = true;
                        }
                        return handled;
                    }
                });
            }
        }
    }

    @Override
    public void onAttachDialog(final Activity activity) {
        // Locks the activity to portrait when the connection state requires portrait only, or when
        // the screen is of medium width. This happens before the superclass attach runs.
        if (ViewModels.getConnectionState().isPortraitOnly() || ScreenMetrics.isMediumWidth()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onAttachDialog(activity);
    }

    /**
     * Resets the orientation on every detach, including when onAttachDialog never locked it.
     */
    @Override
    public void onDetachDialog() {
        //make the activity rotatable again
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onDetachDialog();
    }

    /**
     * Looks up the views and wires the listeners that do not depend on the items. The single-item
     * fields and the list field are mutually exclusive, so one set is always left null.
     */
    private void bindViews(final View view) {
        viewFlipper = (ViewFlipper) view.findViewById(R.id.openShareViewFlipper);
        titleTextView = (TextView) view.findViewById(R.id.dialog_titlebar_text);
        senderEmailTextView = (TextView) view.findViewById(R.id.senderEmailTextView);
        toEmailTextView = (TextView) view.findViewById(R.id.toEmailTextView);
        progressBarLayout = (LinearLayout) view.findViewById(R.id.progressBarLayout);
        singleFileShareLayout = (ScrollView) view.findViewById(R.id.singleFileShareLayout);
        viewInBrowserButton = (Button) view.findViewById(R.id.viewInBrowserButton);
        senderReceiverLayout = (LinearLayout) view.findViewById(R.id.senderReceiverLayout);
        irmWarningLayout = (LinearLayout) view.findViewById(R.id.irmWarningLayout);
        learnMoreButton = (Button) view.findViewById(R.id.learnMoreButton);
        closeButton = (ImageButton) view.findViewById(R.id.dialog_titlebar_close_button);
        shareMessageTitleTextView = (TextView) view.findViewById(R.id.shareMessageTitleTextView);
        shareMessageTextView = (TextView) view.findViewById(R.id.shareMessageTextView);
        shareMessageLayout = (LinearLayout) view.findViewById(R.id.shareMessageLayout);

        if (model.isSingleItem()) {
            thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnailImageView);
            sharedFileNameTextView = (TextView) view.findViewById(R.id.sharedFileNameTextView);
            sharedFileSizeTextView = (TextView) view.findViewById(R.id.sharedFileSizeTextView);
            fileActionLayout = (LinearLayout) view.findViewById(R.id.fileActionLayout);
        } else {
            openShareListView = (RecyclerView) view.findViewById(R.id.openShareListView);
            // The list needs a layout manager before setupContent gives it an adapter.
            openShareListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }


        // The rights-protection warning and its learn-more button are wired only when the model
        // enables them. Otherwise the warning keeps the visibility declared in the layout.
        if (model.isIrmEnabled()) {
            irmWarningLayout.setVisibility(View.VISIBLE);
            learnMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a fixed external page with the system's default handler for viewing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/secureapps"));
                    startActivity(intent);
                }
            });
        }

        // Close uses dismissAllowingStateLoss, so it still works after the activity has saved its
        // state. The back key and browser paths use plain dismiss.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewModels.getAccountManager().clearViewModels().subscribe(null);
                dismissAllowingStateLoss();
            }
        });

        if (model.hasMessage()) {
            shareMessageLayout.setVisibility(View.VISIBLE);
            // The title is formatted with the sender's name, and the body is the raw message text.
            shareMessageTitleTextView.setText(getString(R.string.strOpenShareMessageTitle, model.getSenderName()));
            shareMessageTextView.setText(model.getMessage());
        } else {
            shareMessageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the views that bindViews found. It shows or hides the sender and recipient rows, picks
     * the flipper child, and builds either the single-item panel or the list adapter.
     */
    private void setupContent(final View view) {

        // The progress bar is shown at the start and hidden at the end of this same synchronous
        // call. The asynchronous thumbnail load is not covered by it.
        setProgressVisible(true);

        // The title, sender and recipient are filled in only when this row is shown. When it is
        // hidden, the title view keeps whatever the layout declares.
        if (model.isSenderReceiverHidden()) {
            senderReceiverLayout.setVisibility(View.GONE);
        } else {

            if (model.getTitle() != null) {
                titleTextView.setText(model.getTitle());
            } else {
                titleTextView.setVisibility(View.GONE);
            }

            if (model.getSenderEmail() != null) {
                senderEmailTextView.setText(model.getSenderEmail());
            } else {
                senderEmailTextView.setVisibility(View.GONE);
            }

            if (model.getRecipientEmail() != null) {
                toEmailTextView.setText(model.getRecipientEmail());
            } else {
                toEmailTextView.setVisibility(View.GONE);
            }
        }
        if (model.isSingleItem()) {
            // Selects the flipper page by its index among the flipper's children rather than by a
            // fixed position.
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(view.findViewById(R.id.singleFileShareLayout)));

            // Takes the first item of the array. It relies on isSingleItem meaning that at least
            // one item exists.
            final ItemViewModel fileViewModel = model.getItems().toArray()[0];

            sharedFileNameTextView.setText(fileViewModel.getDisplayName());
            sharedFileSizeTextView.setText(FileUtils.formatFileSize(fileViewModel.getFileSizeBytes()));
            // 50 MB
            if(fileViewModel.getFileSizeBytes() >= 52428800L) {
                // 52428800 is 50 × 1024 × 1024. A file of 52,428,800 bytes counts as large, and
                // one of 52,428,799 bytes does not.
                largeFile = true;
            }

            // The type icon is shown right away. A remote file may later replace it with a
            // thumbnail of up to 600 pixels.
            setIconResource(thumbnailImageView, fileViewModel.getIconResource());
            if (fileViewModel instanceof RemoteFileViewModel) {
                ((RemoteFileViewModel) fileViewModel).loadThumbnail(600, new ResultCallback<Bitmap>() {
                    @Override
                    public void onResult(Bitmap result) {
                        // A null bitmap means no thumbnail, so the type icon stays.
                        if (result != null) {
                            setIconBitmap(thumbnailImageView, result);
                        }
                    }
                });
            }

            // The first matching type decides the action row. An item that matches none of the
            // four types gets no action.
            if (fileViewModel instanceof ZipFolderViewModel) {
                showZipActions((ZipFolderViewModel) fileViewModel, fileActionLayout);
            } else if (fileViewModel instanceof NoteViewModel) {
                showDefaultActions(fileActionLayout);
            } else if (fileViewModel instanceof RemoteFileViewModel) {
                showFileActions((RemoteFileViewModel) fileViewModel, fileActionLayout,largeFile);
            } else if (fileViewModel instanceof LinkViewModel) {
                showLinkActions((LinkViewModel) fileViewModel, fileActionLayout);
            }
        } else {
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(view.findViewById(R.id.multipleFilesShareLayout)));
            // The adapter receives the fragment and the full item array.
            listAdapter = new SharedFilesAdapter(this, model.getItems().toArray());
            openShareListView.setAdapter(listAdapter);
        }

        // Wired in both modes, so the whole share can always be opened in a browser.
        viewInBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInBrowser();
            }
        });

        setProgressVisible(false);
    }


    /**
     * Asks OpenShareAction to open the share URL. If that succeeds, it clears the view models and
     * closes the dialog. If it fails, it posts a no-browser message anchored at the button and
     * leaves the dialog open.
     */
    private void openInBrowser() {
        boolean isOpened = OpenShareAction.openUrl(model.getShareUrl());
        if (isOpened) {
            // Clear view models
            ViewModels.getAccountManager().clearViewModels().subscribe(null);
            dismiss();
        } else {
            ServiceLocator2.getInstance().post(new ViewButtonMessage(viewInBrowserButton, getString(R.string.strNoBrowser), 0));
        }
    }

    /**
     * Chooses between two kinds of action. The first branch is taken when the item can neither be
     * renamed nor opened in the app, or whenever rights protection is on. For example, with rename
     * allowed and protection off, the item gets View, which calls open(true). In the first branch,
     * an item that can be opened elsewhere gets Open In, which calls open(false). Any other item
     * gets a non-clickable "preview unavailable" row.
     */
    public void showFileActions(final RemoteFileViewModel fileViewModel, final LinearLayout fileActionLayout, final boolean isLargeFile) {
        if (!fileViewModel.canRename().getValue() && !fileViewModel.getCanOpenInApp().getValue() || model.isIrmEnabled()) {
            if (fileViewModel.getCanOpenIn().getValue()) {
                View view = createActionLayout();
                TextView action = (TextView) view.findViewById(R.id.Action);
                action.setText(getString(R.string.strOpenIn));
                action.setTextColor(getResources().getColor(R.color.main_text_color));
                action.setCompoundDrawablesWithIntrinsicBounds(null, tintDrawable(getResources().getDrawable(R.drawable.openin)), null, null);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Connectivity is read when the user taps, not when the row is built.
                        if (ViewModels.getConnectionState().getConnected().getValue()) {
                            // A large file on a connection other than Wi-Fi asks first. For
                            // example, a 60 MB file on mobile data shows the data-usage prompt,
                            // while the same file on Wi-Fi opens at once.
                            if (isLargeFile && !ViewModels.getConnectionState().getOnWifi().getValue()) {
                                String message = getString(R.string.strDataUsageOpening);
                                DialogInterface.OnClickListener onYesListener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        fileViewModel.open(false);
                                    }
                                };
                                // No listener is given for No, so choosing it never opens the
                                // file.
                                UiUtils.showDialog(getActivity(), getString(R.string.strDataUsageTitle), message, getString(R.string.strYes), onYesListener, getString(R.string.strNo), null);
                            } else {
                                fileViewModel.open(false);
                            }
                        } else {
                            showError(getString(R.string.connectionErrorMessasge));
                        }
                    }
                });
                fileActionLayout.addView(view);
            } else {
                // A label only, with no click listener.
                View view = createActionLayout();
                TextView action = (TextView) view.findViewById(R.id.Action);
                action.setTextColor(getResources().getColor(R.color.main_text_color));
                action.setText(getString(R.string.strFilePreviewUnavailable));
                fileActionLayout.addView(view);
            }
        } else {
            View view = createActionLayout();
            TextView action = (TextView) view.findViewById(R.id.Action);
            action.setTextColor(getResources().getColor(R.color.main_text_color));
            action.setText(getString(R.string.strView));
            action.setCompoundDrawablesWithIntrinsicBounds(null, tintDrawable(getResources().getDrawable(R.drawable.view)), null, null);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same connectivity and large-file checks as the Open In action, but this one
                    // opens with true.
                    if (ViewModels.getConnectionState().getConnected().getValue()) {
                        if (isLargeFile && !ViewModels.getConnectionState().getOnWifi().getValue()) {
                            String message = getString(R.string.strDataUsageViewing);
                            DialogInterface.OnClickListener onYesListener = new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    fileViewModel.open(true);
                                }
                            };
                            // Uses the viewing wording of the data-usage message rather than the
                            // opening wording.
                            UiUtils.showDialog(getActivity(), getString(R.string.strDataUsageTitle), message, getString(R.string.strYes), onYesListener, getString(R.string.strNo), null);
                        } else {
                            fileViewModel.open(true);
                        }
                    } else {
                        showError(getString(R.string.connectionErrorMessasge));
                    }
                }
            });
            fileActionLayout.addView(view);
        }
    }

    /**
     * Adds one Open In action that passes the link's URI to an ACTION_VIEW intent, but only while
     * connected. Otherwise it posts the connection error.
     */
    public void showLinkActions(final LinkViewModel fileViewModel, final LinearLayout fileActionLayout) {
        View view = createActionLayout();
        TextView action = (TextView) view.findViewById(R.id.Action);
        action.setText(getString(R.string.strOpenIn));
        action.setTextColor(getResources().getColor(R.color.main_text_color));
        action.setCompoundDrawablesWithIntrinsicBounds(null, tintDrawable(getResources().getDrawable(R.drawable.openin)), null, null);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ViewModels.getConnectionState().getConnected().getValue()) {
                    // The URI is turned into a string and parsed again, because the Intent takes
                    // an android.net.Uri.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileViewModel.getUri().toString()));
                    startActivity(intent);
                } else {
                    showError(getString(R.string.connectionErrorMessasge));
                }

            }
        });
        fileActionLayout.addView(view);
    }

    /**
     * A zip with at least one file gets a View action that asks for confirmation before calling
     * editFile. A zip with a file count of zero or less gets a plain "folder empty" label.
     */
    public void showZipActions(final ZipFolderViewModel fileViewModel, final LinearLayout fileActionLayout) {
        View view = createActionLayout();
        TextView action = (TextView) view.findViewById(R.id.Action);
        action.setTextColor(getResources().getColor(R.color.main_text_color));
        if (fileViewModel.getFileCount() > 0) {
            action.setText(getString(R.string.strView));
            action.setCompoundDrawablesWithIntrinsicBounds(null, tintDrawable(getResources().getDrawable(R.drawable.view)), null, null);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String message = getString(R.string.strZipOpenShareWarning);
                    DialogInterface.OnClickListener onYesListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Connectivity is checked only after the user confirms, so pressing OK
                            // while offline shows the error instead of opening.
                            if (ViewModels.getConnectionState().getConnected().getValue()) {
                                fileViewModel.editFile();
                            } else {
                                showError(getString(R.string.connectionErrorMessasge));
                            }
                        }
                    };
                    UiUtils.showDialog(getActivity(), getString(R.string.app_name), message, getString(R.string.strOK), onYesListener, getString(R.string.strCancel), null);
                }
            });
        } else {
            action.setText(getString(R.string.strFolderEmpty));
        }

        fileActionLayout.addView(view);
    }

    /**
     * Notes get only a non-clickable "preview unavailable" label.
     */
    public void showDefaultActions(final LinearLayout fileActionLayout) {
        View view = createActionLayout();
        TextView action = (TextView) view.findViewById(R.id.Action);
        action.setTextColor(getResources().getColor(R.color.main_text_color));
        action.setText(getString(R.string.strNotePreviewUnavailable));
        fileActionLayout.addView(view);
    }

    /**
     * Skips the update when the fragment has no activity. Otherwise it posts the update through
     * runOnUiThread, which runs it immediately when already on the UI thread.
     */
    private void setIconResource(final ImageView imageView, final int iconResource) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageResource(iconResource);
                }
            });
        }
    }

    //Set the bitmap on the UI thread
    private void setIconBitmap(final ImageView imageView, final Bitmap bitmap) {
        // A thumbnail that arrives after the fragment has lost its activity is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }


    /**
     * INVISIBLE keeps the bar's space in the layout. The null check covers calls made before
     * bindViews has run.
     */
    public void setProgressVisible(boolean visible) {
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private LinearLayout.LayoutParams buildActionParams() {
        // Zero width with a weight of 1 makes every added action share the row's width equally.
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParam.weight = 1.0f;
        linearLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        return linearLayoutParam;
    }

    private LinearLayout createActionLayout() {
        // The row is inflated against fileActionLayout without being attached. Its layout params
        // are then replaced by the weighted ones.
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.fileaction, fileActionLayout, false);
        layout.setLayoutParams(buildActionParams());
        return layout;
    }

    private Drawable tintDrawable(Drawable inputDrawable) {
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same resource. wrap lets DrawableCompat apply the tint on older platform versions.
        Drawable drawableToTint = DrawableCompat.wrap(inputDrawable.mutate());
        DrawableCompat.setTint(drawableToTint, getResources().getColor(R.color.primary));
        return drawableToTint;
    }

    /**
     * Posts the message through the service locator, anchored at the single-file panel. The same
     * anchor is used for every action's connection error.
     */
    private void showError(final String message) {
        ServiceLocator2.getInstance().post(new ViewButtonMessage(singleFileShareLayout, message, 0));
    }

}
