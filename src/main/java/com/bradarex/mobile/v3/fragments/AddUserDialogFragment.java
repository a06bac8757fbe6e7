/*
 * Presents a dialog form for giving a person access to an item: one email token field, name and
 * company fields, and permission checkboxes, all kept in step with an AccessControlViewModel that
 * is obtained in the constructor and released on dismiss. Checkbox clicks push values into the
 * view model's observables, and DispatchingListeners bound through lifecycleHelper push model
 * changes back into the widgets. Adding or removing a contact token, whether from autocomplete or
 * the contacts picker, selects or clears the view model's item, while typing in the email field
 * clears useExisting, which unlocks the name inputs. Submit copies the typed fields into the
 * model, disables the form and hands a callback to the view model, which dismisses the dialog on
 * success or re-enables the form and shows the message on error.
 */
package com.bradarex.mobile.v3.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvaro.sharefile.api.models.SFAccessControl;
import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.adapters.ContactAutoCompleteAdapter;
import com.bradarex.mobile.view.ErrorClearingWatcher;
import com.bradarex.mobile.view.SFEmailAutoCompleteTextView;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.contacts.ContactsPicker;
import com.bradarex.mvvm.contacts.ContactsPickerRequest;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.viewmodel.AccessControlPresenter;
import com.bradarex.mvvm.viewmodel.AccessControlViewModel;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.List;

/**
 * Acts as its own contacts-picker callback and token listener, so token events and picked contacts
 * all pass through the view model's selected item.
 */
public class AddUserDialogFragment extends BladeDialogFragment implements ContactsPicker.ContactsCallback, TokenCompleteTextView.TokenListener
{
    /**
     * Obtained in the constructor and released in onDismiss. Every listener and submit reads and
     * writes permission and identity state here rather than in the widgets.
     */
    private AccessControlViewModel viewModel;

    /// Views
    private LinearLayout contentView;
    /**
     * Token field that holds at most one ContactInfo; submit reads the email of its first object.
     */
    private SFEmailAutoCompleteTextView emailView;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText companyEdit;
    private TextInputLayout emailLayout;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout companyLayout;
    private CheckBox adminCheckbox;
    private CheckBox viewCheckbox;
    private CheckBox downloadCheckbox;
    private CheckBox uploadCheckbox;
    private CheckBox deleteCheckbox;
    private CheckBox ccUserOnUploadCheckbox;
    private CheckBox ccUserOnDownloadCheckbox;
    private CheckBox notifyUserCheckbox;
    /**
     * Made visible while setFormEnabled(false) is in effect, which is the whole time a submit is
     * pending. It is set to INVISIBLE, which keeps its space, when the form is re-enabled.
     */
    private ProgressBar throbber;
    private TextView titleText;
    private ImageButton closeButton;
    private ImageButton backButton;
    private ImageButton contactsButton;
    private Button submitButton;

    public AddUserDialogFragment()
    {
        // The cast assumes ViewModels returns an AccessControlViewModel for the presenter class.
        // The matching release happens in onDismiss.
        viewModel = (AccessControlViewModel) ViewModels.obtain(AccessControlPresenter.class);
    }

    /**
     * Passed to viewModel.submit. On success the dialog closes. On error the form is re-enabled so
     * the user can correct input, and the message is shown in a dialog titled with strSharefile.
     */
    ResultCallback<SFAccessControl> callback = new ResultCallback<SFAccessControl>() {

        @Override
        public void onSuccess(SFAccessControl result) {
            dismiss();
        }

        @Override
        public void onError(int code, String message, Exception e)
        {
            setFormEnabled(true);
            UiUtils.showDialog(getActivity(), getString(R.string.strSharefile), message, null, null, null, null);
        }
    };

    @Override
    public void onTokenAdded(Object token) {
        // The token listener receives plain Objects. The cast relies on every token being a
        // ContactInfo, which is what the addObject calls in this class supply.
        addContact((ContactInfo) token);
    }

    @Override
    public void onTokenRemoved(Object token) {
        removeContact((ContactInfo) token);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before setUpViews, which registers every DispatchingListener against lifecycleHelper.
        lifecycleHelper.dispose();

        // attachToRoot is false, so the inflated layout is returned to the base class rather than
        // added to container here.
        contentView = (LinearLayout)inflater.inflate(R.layout.folder_details_adduser, container, false);

        // setUpViews needs contentView to be assigned first, because findViews looks up every
        // widget inside it.
        setUpViews();

        return contentView;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Releases the view model obtained in the constructor before the base class dismissal
        // runs.
        ViewModels.release(AccessControlPresenter.class);
        super.onDismiss(dialog);
    }

    /**
     * Locate the currently presented views by identifiers.
     */
    public void findViews()
    {
        // All lookups must finish before setUpViews registers any listener, because those
        // listeners and bindings dereference these fields.
        submitButton = contentView.findViewById(R.id.AddUser_SubmitButton);
        emailView = contentView.findViewById(R.id.AddUser_emailBox);
        firstNameEdit = contentView.findViewById(R.id.AddUser_firstNameBox);
        lastNameEdit = contentView.findViewById(R.id.AddUser_lastNameBox);
        companyEdit = contentView.findViewById(R.id.AddUser_companyBox);

        emailLayout = contentView.findViewById(R.id.AddUser_emailBox_TextInputLayout);
        firstNameLayout = contentView.findViewById(R.id.AddUser_firstNameBox_TextInputLayout);
        lastNameLayout = contentView.findViewById(R.id.AddUser_lastNameBox_TextInputLayout);
        companyLayout = contentView.findViewById(R.id.AddUser_companyBox_TextInputLayout);

        adminCheckbox = contentView.findViewById(R.id.AddUser_adminCheckbox);
        downloadCheckbox = contentView.findViewById(R.id.AddUser_downloadCheckbox);
        uploadCheckbox = contentView.findViewById(R.id.AddUser_uploadCheckbox);
        deleteCheckbox = contentView.findViewById(R.id.AddUser_deleteCheckbox);
        ccUserOnUploadCheckbox = contentView.findViewById(R.id.AddUser_ccUserOnUploadCheckbox);
        ccUserOnDownloadCheckbox = contentView.findViewById(R.id.AddUser_ccUserOnDownloadCheckbox);
        notifyUserCheckbox = contentView.findViewById(R.id.AddUser_notifyUserCheckbox);
        throbber = contentView.findViewById(R.id.AddUser_throbber);

        // The title-bar ids lack the AddUser prefix. setUpViews hides the close button and uses
        // the back button to dismiss.
        titleText = contentView.findViewById(R.id.dialog_titlebar_text);
        closeButton = contentView.findViewById(R.id.dialog_titlebar_close_button);
        backButton = contentView.findViewById(R.id.dialog_titlebar_back_button);
        contactsButton = contentView.findViewById(R.id.button_Contacts);

        viewCheckbox = contentView.findViewById(R.id.AddUser_viewCheckbox);
    }

    private void setUpViews() {

        findViews();

        ContactAutoCompleteAdapter adapter = new ContactAutoCompleteAdapter(getActivity(), null);
        emailView.setAdapter(adapter);
        // Refusing duplicates and limiting the field to one token keeps it to a single recipient,
        // which is why submit only reads getObjects().get(0).
        emailView.allowDuplicates(false);
        emailView.setTokenLimit(1);
        emailView.setTokenListener(this);
        emailView.setDeletionStyle(TokenCompleteTextView.TokenDeleteStyle.PartialCompletion);
        emailView.performBestGuess(false);
        emailView.setProgressBar((ProgressBar) contentView.findViewById(R.id.contactsProgressBar));

        emailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a suggestion adds that contact as a token. This fires onTokenAdded,
                // which selects the contact in the view model.
                Object item = adapterView.getItemAtPosition(i);
                emailView.addObject((ContactInfo)item);

            }
        });

        contactsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The request carries the view model's item provider and this fragment as the
                // ContactsCallback, so results come back through onContactsLoaded.
                ContactsPickerRequest req = new ContactsPickerRequest(viewModel.getItemProvider(), AddUserDialogFragment.this);
                ServiceLocator2.getContactsService().pickContacts(req);
            }
        });

        // The close button is hidden and the back button shown. Back ends in dismiss, and
        // therefore in the view model release.
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                submit();
            }
        });

        // The global actions-enabled flag sets the submit button separately from setFormEnabled,
        // so either one can change its enabled state.
        ViewModels.getGlobalState().getActionsEnabled().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                submitButton.setEnabled(value);
            }
        });

        // Each checkbox click copies its checked state into the matching view-model observable.
        // The reverse bindings further down then echo the value back, keeping box and model in
        // step.
        viewCheckbox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                viewModel.getCanView().set(viewCheckbox.isChecked());
            }
        });
        uploadCheckbox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                viewModel.getCanUpload().set(uploadCheckbox.isChecked());
            }
        });
        downloadCheckbox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                viewModel.getCanDownload().set(downloadCheckbox.isChecked());
            }
        });
        adminCheckbox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                viewModel.getCanManagePermissions().set(adminCheckbox.isChecked());
            }
        });
        // The CC checkboxes write notifyOnUpload and notifyOnDownload rather than flags with CC in
        // their names.
        ccUserOnUploadCheckbox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                viewModel.getNotifyOnUpload().set(ccUserOnUploadCheckbox.isChecked());
            }
        });
        ccUserOnDownloadCheckbox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                viewModel.getNotifyOnDownload().set(ccUserOnDownloadCheckbox.isChecked());
            }
        });
        deleteCheckbox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                viewModel.getCanDelete().set(deleteCheckbox.isChecked());
            }
        });
        notifyUserCheckbox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                viewModel.getSendNotification().set(notifyUserCheckbox.isChecked());
            }
        });

        // Reverse bindings: each observable change is dispatched to the matching widget. Every
        // listener is tied to lifecycleHelper.
        viewModel.getCanView().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                viewCheckbox.setChecked(value);

            }
        });
        // canSendNotifications controls whether viewCheckbox is shown, not notifyUserCheckbox.
        // GONE also removes the box from the layout.
        viewModel.getCanSendNotifications().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                if(value)
                    viewCheckbox.setVisibility(View.VISIBLE);
                else
                    viewCheckbox.setVisibility(View.GONE);
            }
        });
        viewModel.getCanDownload().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                downloadCheckbox.setChecked(value);

            }
        });
        viewModel.getCanUpload().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                uploadCheckbox.setChecked(value);

            }
        });
        viewModel.getCanManagePermissions().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                adminCheckbox.setChecked(value);

            }
        });
        viewModel.getNotifyOnDownload().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                ccUserOnDownloadCheckbox.setChecked(value);

            }
        });
        // The two CC boxes are gated by separate capabilities: the download CC follows
        // canManageAll and the upload CC follows canShare. setFormEnabled and refreshUi apply the
        // same pairing.
        viewModel.getCanManageAll().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                ccUserOnDownloadCheckbox.setEnabled(value);

            }
        });
        viewModel.getCanShare().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                ccUserOnUploadCheckbox.setEnabled(value);

            }
        });
        viewModel.getNotifyOnUpload().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                ccUserOnUploadCheckbox.setChecked(value);
            }
        });
        viewModel.getCanDelete().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                deleteCheckbox.setChecked(value);
            }
        });
        viewModel.getSendNotification().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                notifyUserCheckbox.setChecked(value);
            }
        });
        // Name and company fields are overwritten on every model change, so any text typed before
        // that change is replaced.
        viewModel.getFirstName().bindDispatched(new DispatchingListener<String>(lifecycleHelper) {
            @Override
            public void onDispatched(String text, String oldText) {
                firstNameEdit.setText(text);
            }
        });
        viewModel.getLastName().bindDispatched(new DispatchingListener<String>(lifecycleHelper) {
            @Override
            public void onDispatched(String text, String oldText) {
                lastNameEdit.setText(text);
            }
        });
        viewModel.getCompany().bindDispatched(new DispatchingListener<String>(lifecycleHelper) {
            @Override
            public void onDispatched(String text, String oldText) {
                companyEdit.setText(text);
            }
        });
        // useExisting decides whether the name and company fields are editable, through
        // updateInputsEnabled.
        viewModel.getUseExisting().bindDispatched(new DispatchingListener<Boolean>(lifecycleHelper) {
            @Override
            public void onDispatched(Boolean value, Boolean oldValue) {
                updateInputsEnabled();
            }
        });

        emailView.addTextChangedListener(ErrorClearingWatcher.create(emailLayout));
        emailView.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Any edit to the email text switches from an existing user back to a new one,
                // which unlocks the name fields through the useExisting binding above. The get
                // check avoids a set on every keystroke once the flag is already false.
                if(viewModel.getUseExisting().get())
                {
                    viewModel.getUseExisting().set(false);
                }
            }
            public void afterTextChanged(Editable editable)
            {
            }
        });
        lastNameEdit.addTextChangedListener(ErrorClearingWatcher.create(lastNameLayout));
        firstNameEdit.addTextChangedListener(ErrorClearingWatcher.create(firstNameLayout));

        // refreshUi resets permissions and fills every widget from the model. The title and the
        // enabled state of the name fields are applied after it.
        refreshUi();
        titleText.setText(viewModel.getItemName());
        updateInputsEnabled();
    }

    private void clearError(TextInputLayout layout)
    {
        // Turning error display off as well removes the error view, not just its text.
        layout.setError(null);
        layout.setErrorEnabled(false);
    }

    private void updateInputsEnabled()
    {
        // Name and company are editable only for a new user. When useExisting is true, all three
        // fields are locked.
        firstNameEdit.setEnabled(!viewModel.getUseExisting().get());
        lastNameEdit.setEnabled(!viewModel.getUseExisting().get());
        companyEdit.setEnabled(!viewModel.getUseExisting().get());
    }

    /**
     * Toggles the inputs together, keeping name and CC inputs locked where the view model requires
     * it, and shows the throbber while disabled. viewCheckbox is not part
     * of this set.
     */
    private void setFormEnabled(boolean enabled)
    {
        if(enabled)
            throbber.setVisibility(View.INVISIBLE);
        else
            throbber.setVisibility(View.VISIBLE);

        emailView.setEnabled(enabled);
        // The name inputs need both the form to be enabled and useExisting to be false. For
        // example, enabled=true with useExisting=true still leaves them disabled.
        firstNameEdit.setEnabled(enabled && !viewModel.getUseExisting().get());
        lastNameEdit.setEnabled(enabled && !viewModel.getUseExisting().get());
        companyEdit.setEnabled(enabled && !viewModel.getUseExisting().get());
        adminCheckbox.setEnabled(enabled);
        downloadCheckbox.setEnabled(enabled);
        deleteCheckbox.setEnabled(enabled);
        // The CC boxes keep their capability gate even when enabling, so re-enabling after an
        // error does not unlock a CC option the model disallows. For example, with canShare false
        // the upload CC box stays disabled.
        ccUserOnDownloadCheckbox.setEnabled(enabled && viewModel.getCanManageAll().get());
        ccUserOnUploadCheckbox.setEnabled(enabled && viewModel.getCanShare().get());
        uploadCheckbox.setEnabled(enabled);
        submitButton.setEnabled(enabled);
        notifyUserCheckbox.setEnabled(enabled);
    }

    public void submit()
    {
        // The form is disabled first. It then stays disabled while the request is pending, or it
        // is re-enabled below if the view model declines to submit.
        setFormEnabled(false);
        // Typed fields are copied and checked only for a new user. When an existing selection is
        // in use, control goes straight to viewModel.submit.
        if(!viewModel.getUseExisting().get())
        {
            // An empty token list short-circuits before get(0) is called, so the email error is
            // set without indexing. Otherwise the first token's email must pass the recipient's
            // setIfValid.
            if (emailView.getObjects().isEmpty() || !viewModel.getRecipient().setIfValid(emailView.getObjects().get(0).email))
            {
                emailLayout.setError(ServiceLocator2.getStrings().getString(R.string.strInvalidEmailAddr));
            }

            // Each failing field gets its own error, and checking continues so that every problem
            // shows at once. First and last name share one message asking for a full name.
            if (!viewModel.getFirstName().setIfValid(firstNameEdit.getText().toString().trim()))
            {
                firstNameLayout.setError(ServiceLocator2.getStrings().getString(R.string.strPlsProvideUserFullName));
            }

            if (!viewModel.getLastName().setIfValid(lastNameEdit.getText().toString().trim()))
            {
                lastNameLayout.setError(ServiceLocator2.getStrings().getString(R.string.strPlsProvideUserFullName));
            }

            // Company is stored without validation, even when it is empty after trimming.
            viewModel.getCompany().set(companyEdit.getText().toString().trim());
        }
        // viewModel.submit decides whether to send. When it returns false, the form is unlocked
        // here, because the callback is the only other place that re-enables it.
        if(!viewModel.submit(callback))
            setFormEnabled(true);
    }

    public void refreshUi()
    {
        // Permissions are reset in the model before being copied out, so the checkboxes show the
        // freshly reset values rather than earlier clicks.
        viewModel.resetPermissions();

        viewCheckbox.setChecked(viewModel.getCanView().get());
        downloadCheckbox.setChecked(viewModel.getCanDownload().get());
        uploadCheckbox.setChecked(viewModel.getCanUpload().get());
        adminCheckbox.setChecked(viewModel.getCanManagePermissions().get());
        ccUserOnDownloadCheckbox.setChecked(viewModel.getNotifyOnDownload().get());
        ccUserOnDownloadCheckbox.setEnabled(viewModel.getCanManageAll().get());
        ccUserOnUploadCheckbox.setChecked(viewModel.getNotifyOnUpload().get());
        ccUserOnUploadCheckbox.setEnabled(viewModel.getCanShare().get());
        deleteCheckbox.setChecked(viewModel.getCanDelete().get());
        notifyUserCheckbox.setChecked(viewModel.getSendNotification().get());

        if(viewModel.getCanSendNotifications().get())
            viewCheckbox.setVisibility(View.VISIBLE);
        else
            viewCheckbox.setVisibility(View.GONE);


        // Email field priority: a selected contact wins. Otherwise a recipient string that passes
        // isValidEmail becomes a token, and an invalid but non-empty string is placed as plain
        // text to edit. A null or empty recipient leaves the field as it was.
        ContactInfo selectedItem = viewModel.getSelectedItem();
        if(selectedItem != null)
        {
            emailView.clear();
            emailView.addObject(selectedItem);
        }
        else
        {
            String recipient = viewModel.getRecipient().get();
            if(recipient != null)
            {
                if(AppUtils.isValidEmail(recipient))
                {
                    emailView.clear();
                    emailView.addObject(new ContactInfo().withEmail(recipient));
                }
                else if(recipient.length() > 0)
                {
                    emailView.clear();
                    emailView.setText(recipient);
                }
            }
        }

        firstNameEdit.setText(viewModel.getFirstName().get());
        lastNameEdit.setText(viewModel.getLastName().get());
        companyEdit.setText(viewModel.getCompany().get());

        // Errors from a previous submit are removed so the refreshed form shows no error text.
        clearError(emailLayout);
        clearError(firstNameLayout);
        clearError(lastNameLayout);
        clearError(companyLayout);
    }

    public void addContact(ContactInfo contact)
    {
        // Called from onTokenAdded. The selection is held in the view model, not in the token
        // field.
        viewModel.selectItem(contact);
    }

    public void removeContact(ContactInfo contact)
    {
        // Called from onTokenRemoved. The view model is told which contact to clear, so the token
        // field and the model's selection stay matched.
        viewModel.clearItem(contact);
    }

    @Override
    public void onContactsLoaded(List<ContactInfo> list) {
        // The loaded list itself is not read. Instead, the token is rebuilt from whatever the view
        // model now has selected, and nothing changes when no item is selected.
        ContactInfo selectedItem = viewModel.getSelectedItem();
        if(selectedItem != null)
        {
            emailView.clear();
            emailView.addObject(selectedItem);
        }
    }
}
