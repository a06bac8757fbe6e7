/*
 * Lets the user either commit a checked-out item through the CheckoutContract's checkOut call or
 * discard it through cancelCheckout. newInstance stores the contract and an admin flag in static
 * fields that createView reads, so the most recent newInstance call governs every instance. For a
 * SharedCheckout the note field is shown and must pass the contract's note validator before
 * committing. Success dismisses the dialog and reloads the browse FolderView; failure logs, shows
 * a snackbar and dismisses.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.sharefile.api.models.SFItem;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.AppDialogFragment;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.checkout.CheckoutContract;
import com.bradarex.mvvm.checkout.SharedCheckout;

/**
 * Dialog for checking in a checked-out file or discarding the check-out
 */
public class CheckInDialogFragment extends AppDialogFragment {

    private Button checkInButton, discardButton;
    private TextView noteText;
    private LinearLayout progressLayout;
    private TextInputLayout noteLayout;

    /**
     * Static, so all instances share this field; newInstance does not put it in the fragment's
     * arguments.
     */
    private static CheckoutContract itemAction;
    /**
     * When true, the check-in button is removed and only discard is offered.
     */
    private static boolean hideCheckIn;
    /**
     * Set only when the contract is a SharedCheckout; otherwise it stays false and no note is
     * checked.
     */
    private boolean noteRequired;

    public static CheckInDialogFragment newInstance(CheckoutContract item, boolean isAdmin) {
        itemAction = item;
        hideCheckIn = isAdmin;
        return new CheckInDialogFragment();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.checkin_fragment, container, false);
        TextView checkinTitle = (TextView) rootView.findViewById(R.id.dialog_titlebar_text);
        checkinTitle.setText(R.string.strCheckIn);

        checkInButton = (Button) rootView.findViewById(R.id.btnCheckIn);
        discardButton = (Button) rootView.findViewById(R.id.btnDiscard);
        noteText = (TextView) rootView.findViewById(R.id.txtNote);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.rlProgress);
        noteLayout = (TextInputLayout) rootView.findViewById(R.id.checkinNoteLayout);

        if(itemAction instanceof SharedCheckout) {
            noteLayout.setVisibility(View.VISIBLE);
            noteRequired = true;
        }

        rootView.findViewById(R.id.dialog_titlebar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if(hideCheckIn) {
            checkInButton.setVisibility(View.GONE);
        } else {
            checkInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset to true on every click, so an earlier validation error does not block
                    // a retry; onError sets it back to false.
                    checkInAllowed = true;
                    if(noteRequired) {
                        itemAction.getNoteValidator().setIfValid(noteText.getText().toString(), new AsyncValidator.ValidationCallback<Boolean>() {
                            @Override
                            public void onError(String errorMessage) {
                                AppUtils.showSnackbar(checkInButton, errorMessage, 0);
                                checkInAllowed = false;
                            }
                        });
                    }
                    // The flag is read as soon as setIfValid returns, so check-in is blocked only
                    // if onError has already run by this point.
                    if(checkInAllowed) {
                        progressLayout.setVisibility(View.VISIBLE);
                        // Progress stays visible until onCheckInDone or showError hides it.
                        itemAction.checkOut(new ResultCallback<SFItem>() {
                            @Override
                            public void onComplete(SFItem item) {
                                onCheckInDone();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage, Exception exception) {
                                showError(errorCode, errorMessage, exception);
                                // On failure two snackbars are requested: the server message
                                // through showError, then the generic strCheckInFail text.
                                AppUtils.showSnackbar((View) null, getString(R.string.strCheckInFail), 0);
                            }
                        });
                    }
                }
            });
        }

        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressLayout.setVisibility(View.VISIBLE);
                // Discard also shows progress; its failure reports only the server message.
                itemAction.cancelCheckout(new ResultCallback<SFItem>() {
                    @Override
                    public void onComplete(SFItem item) {
                        onCheckInDone();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage, Exception exception) {
                        showError(errorCode, errorMessage, exception);
                    }
                });
            }
        });
        return rootView;
    }

    /**
     * Dismiss dialog and refresh file view
     */
    private void onCheckInDone() {
        // Dismissal comes first, then the browse preview is cleared and the folder reloaded. The
        // cast assumes the view model registered for BrowseViewModel implements FolderView.
        dismiss();
        FolderView folderView = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
        folderView.getPreview().setValue(null);
        folderView.reload();
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Display error message and dismiss dialog
     */
    private void showError(int errorCode, String errorMessage, Exception exception) {
        showErrorMessage(errorMessage, exception);
        dismiss();
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Log and display an error message
     */
    private void showErrorMessage(String message, Exception ex) {
        // Logged under the literal tag "TAG".
        Log2.error("TAG", message, ex);
        AppUtils.showSnackbar((View) null, message, 0);
    }

    /**
     * Starts as true for each instance; the check-in click handler resets and reads it.
     */
    boolean checkInAllowed = true;

    @Override
    public void afterCreate(Bundle savedInstanceState) {
        super.afterCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.d4_AlertDialog);
    }
}
