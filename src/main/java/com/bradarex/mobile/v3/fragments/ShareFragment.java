/*
 * Builds the share dialog from a shared ShareViewModel: each field starts from the model's
 * observable values, and every spinner, checkbox and text box writes the user's changes back into
 * them. The expiry and download-count spinners show localized labels, which static lookup maps
 * (filled in setupViews before the adapters are built) turn into day and count numbers. When
 * sending is enabled, access rights load asynchronously behind a progress bar. Submitting runs the
 * subject, email and recipient validators, whose error callbacks clear formValid. sendShare is
 * called only if formValid is still true afterwards, and both its success and failure dismiss the
 * dialog.
 */
package com.bradarex.mobile.v3.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.sharefile.api.models.SFShareAccessRight;
import com.pelvaro.sharefile.api.models.SFShareAccessRightType;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.SFEmailEditTextView;
import com.bradarex.mobile.v3.adapters.AccessRightAdapter;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.contacts.ContactsPicker;
import com.bradarex.mvvm.contacts.ContactsPickerRequest;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sharing.ShareViewModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShareFragment extends BladeDialogFragment implements ContactsPicker.ContactsCallback {

    /**
     * Static, so every instance shares it. It is keyed by localized label strings and refilled on
     * each setupViews. An expiry label maps to its day count, with "never" mapped to -1.
     */
    private static final HashMap<String, Integer> expiryDaysByLabel = new HashMap<>();
    /**
     * Inverse of expiryDaysByLabel: it maps a stored day count back to that label's position in
     * expiryLabels. For example, 91 days gives index 4, the three-months label, and -1 gives index
     * 7, "never".
     */
    private static final HashMap<Integer, Integer> expiryIndexByDays = new HashMap<>();
    /**
     * Maps a download-count label to its number, with the Unlimited label mapped to -1. It also
     * holds a "0" key that no spinner label uses.
     */
    private static final HashMap<String, Integer> maxDownloadsByLabel = new HashMap<>();

    /** Scope of the listeners bound to the current views; emptied when the views are rebuilt. */
    private final FragmentActiveGuard bindingScope = new FragmentActiveGuard(this);

    private RelativeLayout rootLayout;
    private Spinner expiresSpinner;
    private SFEmailEditTextView emailBox;
    private EditText subjectBox;
    private EditText noteBox;
    private CheckBox ccMeCheckBox;
    private CheckBox requireLoginCheckBox;
    private CheckBox emailOnDownloadCheckBox;
    private Button submitButton;
    private Spinner accessRightsSpinner;
    private Spinner accessPerUserSpinner;
    private LinearLayout progressLayout;

    private LinearLayout accessRightsLayout;
    private LinearLayout accessPerUserLayout; // accessPerUserSpinner
    private CheckBox linkToLatestCheckBox;

    private ImageButton infoButton;
    private TextView shareWarningText;

    /**
     * Set by the submit button click and cleared only when validation fails. After sendShare
     * starts it stays set until the dialog is dismissed, so repeated taps send nothing more.
     */
    public boolean submitInProgress;

    /**
     * Reset to true at the start of each submit; any validator's onError sets it false.
     */
    private boolean formValid = true;

    /**
     * Eight slots, one per expiry choice, ordered from shortest to never.
     */
    private final String[] expiryLabels = new String[8];
    /**
     * Ten numeric counts plus Unlimited in the last slot.
     */
    private final String[] accessCountLabels = new String[11];

    /**
     * Taken from the ViewModels cache when the fragment is constructed; the address-book click
     * registers it again if the cache no longer holds one.
     */
    private ShareViewModel viewModel = (ShareViewModel) ViewModels.getViewModel(ShareViewModel.class);

    /**
     * Index i holds the label for i + 1 downloads and index 10 holds Unlimited. setupViews depends
     * on this when it restores the selection as count - 1, so 5 restores to index 4.
     */
    private void initAccessCountOptions() {
        String unlimited = getString(R.string.strUnlimited);
        accessCountLabels[10] = unlimited;
        accessCountLabels[9] = "10";
        accessCountLabels[8] = "9";
        accessCountLabels[7] = "8";
        accessCountLabels[6] = "7";
        accessCountLabels[5] = "6";
        accessCountLabels[4] = "5";
        accessCountLabels[3] = "4";
        accessCountLabels[2] = "3";
        accessCountLabels[1] = "2";
        accessCountLabels[0] = "1";

        maxDownloadsByLabel.put("0", 0);
        maxDownloadsByLabel.put("1", 1);
        maxDownloadsByLabel.put("2", 2);
        maxDownloadsByLabel.put("3", 3);
        maxDownloadsByLabel.put("4", 4);
        maxDownloadsByLabel.put("5", 5);
        maxDownloadsByLabel.put("6", 6);
        maxDownloadsByLabel.put("7", 7);
        maxDownloadsByLabel.put("8", 8);
        maxDownloadsByLabel.put("9", 9);
        maxDownloadsByLabel.put("10", 10);
        maxDownloadsByLabel.put(unlimited, -1);
    }

    /**
     * Labels are stored in ascending duration, and each label is given a day count plus a reverse
     * entry, so a saved day count can reselect its label.
     */
    private void initExpiryOptions() {
        final String never = getString(R.string.strExpNever);
        final String aYear = getString(R.string.strExpAYear);
        final String threeMonths = getString(R.string.strExpThreeMonths);
        final String halfAYear = getString(R.string.strExpSixMonths);
        final String aMonth = getString(R.string.strExpAMonth);
        final String aWeek = getString(R.string.strExpAWeek);
        final String threeDays = getString(R.string.strExpThreeDays);
        final String aDay = getString(R.string.strExpADay);

        expiryLabels[7] = never;
        expiryLabels[6] = aYear;
        expiryLabels[5] = halfAYear;
        expiryLabels[4] = threeMonths;
        expiryLabels[3] = aMonth;
        expiryLabels[2] = aWeek;
        expiryLabels[1] = threeDays;
        expiryLabels[0] = aDay;

        expiryDaysByLabel.put(aDay, 1);
        expiryIndexByDays.put(1, 0);

        expiryDaysByLabel.put(threeDays, 3);
        expiryIndexByDays.put(3, 1);

        expiryDaysByLabel.put(aWeek, 7);
        expiryIndexByDays.put(7, 2);

        expiryDaysByLabel.put(aMonth, 30);
        expiryIndexByDays.put(30, 3);

        expiryDaysByLabel.put(threeMonths, 91);
        expiryIndexByDays.put(91, 4);

        expiryDaysByLabel.put(halfAYear, 181);
        expiryIndexByDays.put(181, 5);

        expiryDaysByLabel.put(aYear, 365);
        expiryIndexByDays.put(365, 6);

        expiryDaysByLabel.put(never, -1);
        expiryIndexByDays.put(-1, 7);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Drops listeners bound to any earlier views, such as the require-login binding, before
        // new views are inflated. Otherwise they would keep updating the old checkbox.
        bindingScope.dispose();
        View rv = inflater.inflate(R.layout.send_generic, container, false);
        rootLayout = (RelativeLayout) rv;
        setupViews();
        return rv;
    }

    /**
     * The warning text depends on whether the share covers several items or one.
     */
    private void setWarningVisible(boolean visible) {
        int vis = (visible ? View.VISIBLE : View.GONE);
        shareWarningText.setVisibility(vis);
        if (visible) {
            shareWarningText.setText(viewModel.hasMultipleItems() ? R.string.connectorSharingWarningMultipleItem:R.string.connectorSharingWarningSingleItem);
        }
    }

    private void setupViews() {
        // Both lookups must be filled before the expiry adapter is built and before setSelection
        // reads expiryIndexByDays.
        initExpiryOptions();
        initAccessCountOptions();

        progressLayout = rootLayout.findViewById(R.id.progressBarLayout);

        shareWarningText = (TextView) rootLayout.findViewById(R.id.shareWarningMessage);
        // The warning is shown only when the model reports multiple recipients.
        setWarningVisible(viewModel.isMultipleRecipients());

        expiresSpinner = (Spinner) rootLayout.findViewById(R.id.SendGeneric_expiresSpinner);
        accessRightsLayout = rootLayout.findViewById(R.id.shareAccessRightsLayout);
        accessRightsSpinner = rootLayout.findViewById(R.id.shareAccessRightsSpinner);
        accessRightsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected right is pushed to the model. An IRM type forces require-login on
                // and locks the checkbox; any other type unlocks it. requireLoginCheckBox is
                // assigned further down in setupViews, so this handler assumes no selection
                // arrives before then.
                SFShareAccessRight right = (SFShareAccessRight)ShareFragment.this.accessRightsSpinner.getSelectedItem();
                viewModel.getAccessRight().setValue(right);

                if (right.getAccessRightType().b() == SFShareAccessRightType.IRM) {
                    viewModel.getRequireLogin().setValue(true);
                    requireLoginCheckBox.setEnabled(false);
                } else {
                    requireLoginCheckBox.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The adapter lists only what getAvailableExpiryLabels returns from the full eight-label
        // array.
        ArrayAdapter<String> expiresSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item_light, viewModel.getAvailableExpiryLabels(expiryLabels));
        expiresSpinner.setAdapter(expiresSpinnerAdapter);
        expiresSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The label is turned back into days, so selecting the one-week label stores 7.
                viewModel.getExpiryDays().setValue(expiryDaysByLabel.get(expiresSpinner.getSelectedItem()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The stored day count must be a key of expiryIndexByDays; any other value makes get
        // return null, and unboxing it throws.
        expiresSpinner.setSelection(expiryIndexByDays.get(viewModel.getExpiryDays().getValue()));

        emailBox = (SFEmailEditTextView) rootLayout.findViewById(R.id.SendGeneric_emailBoxGroup);
        emailBox.setViewModel(viewModel.getEmailViewModel());

        ImageButton addressBookButton = (ImageButton) emailBox.findViewById(R.id.button_Contacts);
        addressBookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The subject is validated only when non-empty, and validation errors are ignored
                // here; submit reports them instead.
                if(!subjectBox.getText().toString().equals("")) {
                    viewModel.getSubjectValidator().setIfValid(new StringBuilder(subjectBox.getText().toString().trim()), new AsyncValidator.ValidationCallback<Boolean>()  {
                        @Override
                        public void onError(String message) {
                        }
                    });
                }

                // Store the note before the contacts picker is opened.
                viewModel.getSubject().setValue(noteBox.getText().toString().trim());

                // This local variable shadows the field and only checks whether the cache still
                // holds a ShareViewModel. When it does not, the fragment's own model is registered
                // again so the picker can find it.
                ShareViewModel viewModel = (ShareViewModel) ViewModels.getViewModel(ShareViewModel.class);

                if (viewModel == null) {
                    Log2.errorWithThrowable("ShareFragment", new Exception("addressBookButton.onclick: ShareViewModel is not in cache. Adding local model."));
                    ViewModels.registerViewModel(ShareViewModel.class, ShareFragment.this.viewModel);
                }

                // The request carries the email view model and this fragment as the
                // ContactsCallback, so the results arrive in onContactsLoaded.
                ContactsPickerRequest contactsPickerRequest = new ContactsPickerRequest(ShareFragment.this.viewModel.getEmailViewModel(), ShareFragment.this);
                ServiceLocator2.getEventBus().post(contactsPickerRequest);
            }
        });

        subjectBox = (EditText) rootLayout.findViewById(R.id.SendGeneric_subjectBox);
        // The subject box is restored from the subject validator's value. The note box below is
        // restored from getSubject, which holds the note text.
        subjectBox.setText(viewModel.getSubjectValidator().getValue());

        noteBox = (EditText) rootLayout.findViewById(R.id.SendGeneric_noteBox);
        noteBox.setText(viewModel.getSubject().getValue());

        ccMeCheckBox = (CheckBox) rootLayout.findViewById(R.id.SendGeneric_ccMe);
        // The CC-me checkbox is bound to the model's isSending value.
        ccMeCheckBox.setChecked(viewModel.isSending().getValue());
        ccMeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewModel.isSending().setValue(isChecked);
            }
        });

        requireLoginCheckBox = (CheckBox) rootLayout.findViewById(R.id.SendGeneric_requireLogin);

        if (viewModel.isIrmShare() == true) {
            // This is an IRM share. Force the setting to be on and disable the checkbox
            viewModel.getRequireLogin().setValue(true);
            requireLoginCheckBox.setChecked(true);
            requireLoginCheckBox.setEnabled(false);
        }
        else {
            // The checkbox was left enabled. Use it.
            requireLoginCheckBox.setChecked(viewModel.getRequireLogin().getValue());
        }

        // The listener is attached after the initial setChecked, so restoring the state does not
        // write it back to the model.
        requireLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewModel.getRequireLogin().setValue(isChecked);
            }
        });

        emailOnDownloadCheckBox = (CheckBox) rootLayout.findViewById(R.id.SendGeneric_emailOnDownload);
        emailOnDownloadCheckBox.setChecked(viewModel.getNotifyOnDownload().getValue());
        emailOnDownloadCheckBox.setText(viewModel.getNotifyText());
        emailOnDownloadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                viewModel.getNotifyOnDownload().setValue(isChecked);
            }
        });

        submitButton = (Button) rootLayout.findViewById(R.id.SendGeneric_SubmitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Blocks a second submit while one is in progress.
                if (!submitInProgress) {
                    submitInProgress = true;
                    submit();
                }
            }
        });
        // The button label and the dialog title both use getTitleText.
        submitButton.setText(viewModel.getTitleText());

        TextView title = (TextView) rootLayout.findViewById(R.id.dialog_titlebar_text);
        title.setText(viewModel.getTitleText());

        View closeButton = rootLayout.findViewById(R.id.dialog_titlebar_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing removes the ShareViewModel from the cache before dismissing, as the
                // success path of submit also does.
                ViewModels.unregisterViewModel(ShareViewModel.class);

                dismiss();
            }
        });

        infoButton = rootLayout.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccessRightsInfo();
            }
        });

        // The per-user count, link-to-latest and access-rights controls are set up only when
        // sending is enabled. Otherwise accessPerUserSpinner and linkToLatestCheckBox stay null.
        if (viewModel.isSendEnabled().getValue() == true) {
            accessPerUserSpinner = rootLayout.findViewById(R.id.accessPerUserSpinner);
            accessPerUserLayout = rootLayout.findViewById(R.id.accessPerUserLayout);

            accessPerUserLayout.setVisibility(View.VISIBLE);

            ArrayAdapter<CharSequence> accessCountSpinnerAdapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.simple_list_item_light, accessCountLabels);
            accessPerUserSpinner.setAdapter(accessCountSpinnerAdapter);
            accessPerUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The download count is stored in getExpirationDaysValue: picking "3" stores
                    // 3, and Unlimited stores -1.
                    viewModel.getExpirationDaysValue().setValue(selectedAccessCount());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            if (viewModel.getExpirationDaysValue().getValue() <= 0) {
                // select last value ie Unlimited
                accessPerUserSpinner.setSelection(accessCountSpinnerAdapter.getCount() - 1);
            } else {
                // A stored count n selects position n - 1, so this expects counts from 1 to 10.
                // For example, 5 selects "5" at index 4.
                accessPerUserSpinner.setSelection(viewModel.getExpirationDaysValue().getValue() - 1);
            }

            // The link-to-latest checkbox is shown only when canShare is true.
            if (viewModel.canShare()) {
                linkToLatestCheckBox = rootLayout.findViewById(R.id.strLinkToLatestVersionCheckBox);
                linkToLatestCheckBox.setVisibility(View.VISIBLE);
                linkToLatestCheckBox.setChecked(viewModel.getLinkToLatestVersion().getValue());
                linkToLatestCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                        viewModel.getLinkToLatestVersion().setValue(value);
                    }
                });
            }

            setProgressVisible(true);
            // The progress bar stays visible until either callback runs. A null or empty list
            // hides the access-rights row instead of showing an empty spinner.
            viewModel.loadAccessRights(new ResultCallback<List<SFShareAccessRight>>() {
                @Override
                public void onResult(List<SFShareAccessRight> rights) {

                    if(rights != null && rights.size() > 0) {
                        AccessRightAdapter accessRightAdapter = new AccessRightAdapter(getActivity(), R.layout.simple_list_item_light, rights, accessRightsLayout);
                        accessRightsSpinner.setAdapter(accessRightAdapter);
                        // Reselects the model's current right by display text, or the last entry
                        // if none matches.
                        accessRightsSpinner.setSelection(indexOfAccessRight(rights,viewModel.getAccessRight().getValue()));

                        accessRightsLayout.setVisibility(View.VISIBLE);
                    } else {
                        accessRightsLayout.setVisibility(View.GONE);
                    }
                    setProgressVisible(false);
                }

                @Override
                public void onFailure(int code, String message, Exception ex) {
                    // On failure the error is logged, the access-rights row is hidden and loading
                    // stops.
                    super.onFailure(code, message, ex);
                    Log2.errorWithThrowable("ShareFragment", ex);

                    accessRightsLayout.setVisibility(View.GONE);
                    setProgressVisible(false);
                }
            });
        }

        // Bound last, after the checkbox exists and its initial state is set.
        bindRequireLogin();
    }

    /**
     * Returns the index of the first non-null entry whose display text matches right's, ignoring
     * case. A null right or no match gives the last index, so three rights with no match return 2.
     * An empty list returns -1.
     */
    public int indexOfAccessRight(List<SFShareAccessRight> rightList, SFShareAccessRight right) {

        // By default we assume we won't find the right one
        int returnValue = rightList.size() - 1;

        if(right != null) {
            for(SFShareAccessRight r : rightList) {
                if((r != null) && (r.getDisplayText().equalsIgnoreCase(right.getDisplayText()))) {
                    returnValue = rightList.indexOf(r);
                    break;
                }
            }
        }

        return returnValue;
    }

    /**
     * Keeps the checkbox in step when the model's requireLogin changes, for example when an IRM
     * right forces it on. The listener lives in bindingScope, so onCreateView disposes it.
     * setChecked fires the checkbox listener, which writes the same value back.
     */
    private void bindRequireLogin() {
        viewModel.getRequireLogin().bindDispatched(new DispatchingListener(bindingScope) {
            @Override
            public void onDispatched(Object value, Object previousValue) {
                onChanged((Boolean) value, (Boolean) previousValue);
            }

            public void onChanged(Boolean o, Boolean v) {
                requireLoginCheckBox.setChecked(o);
            }
        });
    }

    /**
     * Shows a separate info dialog whose OK button only dismisses it.
     */
    private void showAccessRightsInfo() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.share_access_rights_info_dialog, null);
        builder.setView(rootView);

        final AlertDialog dialog = builder.create();
        Button okButton = rootView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setProgressVisible(boolean visible) {
        int vis = (visible ? View.VISIBLE : View.GONE);
        progressLayout.setVisibility(vis);
    }

    /**
     * The validators are given the trimmed subject, the address list and the token count.
     * formValid is tested right after these calls, so only errors reported before that point stop
     * the send.
     */
    public void submit() {
        formValid = true;
        final BrowseViewModel browseModel = (BrowseViewModel)ViewModels.getViewModel(BrowseViewModel.class);
        viewModel.getSubjectValidator().setIfValid(new StringBuilder(subjectBox.getText().toString().trim()), new AsyncValidator.ValidationCallback<Boolean>()  {
            @Override
            public void onError(String message) {
                subjectBox.setError(message);
                formValid = false;
            }
        });

        viewModel.getEmailValidator().setIfValid(emailBox.getEmailAddressList(), new AsyncValidator.ValidationCallback<Boolean>()  {
            @Override
            public void onError(String message) {
                AppUtils.showSnackbar(emailBox, message, Snackbar.LENGTH_LONG);
                formValid = false;
            }
        });

        // The note is saved whether or not validation passes.
        viewModel.getSubject().setValue(noteBox.getText().toString().trim());

        viewModel.getRecipientValidator().setIfValid(emailBox.getTokenCount(), new AsyncValidator.ValidationCallback<Boolean>() {
            @Override
            public void onError(String message) {
                AppUtils.showSnackbar(emailBox, message, Snackbar.LENGTH_LONG);
                formValid = false;
            }
        });

        // The email addresses are stored through getExpirationOptions before the validity check.
        viewModel.getExpirationOptions().setValue(emailBox.getEmailAddresses());

        // Clearing the flag lets the user correct the form and tap submit again.
        if (formValid == false) {
            this.submitInProgress = false;
            return;
        }

        setProgressVisible(true);
        // Success calls onSuccess, unregisters the shared model and dismisses. Failure calls
        // onError and dismisses, but leaves the model registered.
        viewModel.sendShare(new ResultCallback() {
            @Override
            public void onResult(Object argument) {
                viewModel.onSuccess();

                ViewModels.unregisterViewModel(ShareViewModel.class);
                ShareFragment.this.dismiss();
                setProgressVisible(false);
            }

            @Override
            public void onFailure(int code, String message, Exception ex) {
                viewModel.onError(code, message, ex);
                ShareFragment.this.dismiss();
                setProgressVisible(false);
            }
        });
    }


    /**
     * The Unlimited label, compared ignoring case, gives -1. Any other label is parsed as an
     * integer, so "7" gives 7.
     */
    private int selectedAccessCount() {
        return ((String) accessPerUserSpinner.getSelectedItem()).equalsIgnoreCase(
                getString(R.string.strUnlimited)) ? -1 : Integer
                .parseInt((String) accessPerUserSpinner.getSelectedItem());
    }

    /**
     * Called by the contacts picker started from the address-book button; it fills the email box
     * with the picked contacts.
     */
    @Override
    public void onContactsLoaded(List<ContactInfo> contacts) {
        emailBox.setItems(contacts);
    }
}
