/*
 * Composite widget for entering several email addresses as tokens, with a text box that completes
 * from contacts, an add button and a progress bar. Each text change is checked to set the add
 * button's state and the box's error. Picking a suggestion adds the contact unless its address is
 * invalid or already present. Token add and remove events go to a ContactsPicker so its selection
 * follows the box, and callers read the addresses back as a list or a semicolon-joined string.
 */
package com.bradarex.mobile.tablet;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bradarex.core.event.Event;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.v3.adapters.ContactAutoCompleteAdapter;
import com.bradarex.mobile.view.SFEmailAutoCompleteTextView;
import com.bradarex.mvvm.contacts.ContactsPicker;
import com.bradarex.mvvm.contacts.ContactsPickerViewModel;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class SFEmailEditTextView extends RelativeLayout implements TokenCompleteTextView.TokenListener {
	
	private SFEmailAutoCompleteTextView emailBox;
	
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
	    // Focus requests on the layout go straight to the inner text box, whatever the direction.
	    return emailBox.requestFocus();
	}
	
	ContactInfo findExistingItem(ContactInfo item)
	{
		List<ContactInfo> items = emailBox.getObjects();
		for(ContactInfo i: items) {
			if(i.email.equalsIgnoreCase(item.email))
				return i; 
		}
		return null;	
	}

	boolean containsItem(ContactInfo item)
	{
		return (findExistingItem(item) != null);	
	}
	
	public boolean addItem(ContactInfo item, boolean validate)
	{
		// Returns true only when the item was added. A null item, an address that fails the format
		// check when validate is true (which also sets an error on the box), and an address
		// already present all return false.
		boolean added = false;
		if(item == null)
			return added;
		
		if(validate)
		{
			if(!AppUtils.isValidEmail(item.email))
			{
				emailBox.setError(this.context.getString(R.string.strInvalidEmail));
				return added;
			}
		}
		if(!containsItem(item))
		{
			emailBox.addObject(item);
			added = true;			
		}
		
		return added;
	}
	
	/**
	 * One shared ContactInfo, reused by validateInput so the duplicate check runs on each change
	 * without a new object.
	 */
	private ContactInfo tempItem = new ContactInfo(); 
	private String ignoredEmailAddress;
	public void setEmailAddressToIgnore(String emailaddr) {
		// Replaces the suggestion adapter with one built from the given address, and keeps the
		// address so validateInput rejects it.
		emailBox.setAdapter(new ContactAutoCompleteAdapter(context, emailaddr));
		ignoredEmailAddress = emailaddr;
	}

	private void setAddButtonState(boolean isDisabled, String error)
	{
		// The button is made visible here; validateInput hides it again only for empty input.
		addButton.setVisibility(View.VISIBLE);
		addButton.setEnabled(!isDisabled);
		addButton.setBackgroundResource(isDisabled ?
				R.drawable.plus_sign_partial : R.drawable.plus_sign_active);
		
		emailBox.setError(error);
		// The error flag set here is what hasPendingText reports.
		emailBox.setHasErrors(isDisabled);		
	}
	
	private void validateInput(String input)
	{
		if(input.length() == 0)
		{
			setAddButtonState(false, null);
			addButton.setVisibility(View.GONE);
		}
		else if(!AppUtils.isValidEmail(input))
		{
			setAddButtonState(true, null);
		}
		else if((ignoredEmailAddress != null)
				&& ignoredEmailAddress.equalsIgnoreCase(input))
		{	
			// cannot allow approver to be requestor
			setAddButtonState(true, getContext().getString(R.string.strErrorCannotAddSelfToApprovers));
		}
		else 
		{
			tempItem.email = input;
			if(containsItem(tempItem))
			{				
				setAddButtonState(true, getContext().getString(R.string.strErrorEmailAlreadyExists));
			}			
			else
				setAddButtonState(false, null);
		}
	}
	
	private ImageButton addButton;
	private ProgressBar progressBar;
	private Context context;
	public SFEmailEditTextView(Context context) {
		super(context);
	}

	public SFEmailEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater i = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		i.inflate(R.layout.sf_email_edittext, this, true);
		emailBox = (SFEmailAutoCompleteTextView) findViewById(R.id.SendFile_emailBox);
		TextInputLayout til = (TextInputLayout) findViewById(R.id.send_email_TextInputLayout);
		TypedArray a = context.obtainStyledAttributes(attrs, AttrResources.Styleable.SFEmailEditTextView, 0, 0);
		String hintText = a.getString(0);
		if(hintText != null) {
			til.setHint(hintText);
		}
		else {
			til.setHint(context.getString(R.string.strEmail));
		}
		a.recycle();

		addButton = (ImageButton)findViewById(R.id.button_AddEmail);
		addButton.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.Folder_throbber);
		
		addButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Appends a comma to the box's text instead of adding a token directly.
				emailBox.getText().append(",");
			}
		});
		
		emailBox.setAdapter(new ContactAutoCompleteAdapter(this.context, null));
		emailBox.allowDuplicates(false);
		emailBox.setTokenLimit(-1);
		emailBox.setTokenListener(this);
		emailBox.setDeletionStyle(TokenCompleteTextView.TokenDeleteStyle.PartialCompletion);
		emailBox.performBestGuess(false);
		emailBox.setProgressBar(progressBar);
		emailBox.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{		
				ContactInfo item = (ContactInfo)parent.getItemAtPosition(position);
				addItem(item, true);
			}
		});

		emailBox.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {				
				// Validation is skipped while the box reports a focus change, and only the trimmed
				// current completion text is checked, not the whole box.
				if(!emailBox.hasFocusChanged())
				{
					String typedInput = emailBox.currentCompletionText().trim();					
					validateInput(typedInput);
				}
			}
		});
	}
	
	public String getEmailAddressList()
	{
		StringBuilder emails = new StringBuilder();						
		List<ContactInfo>objects = emailBox.getObjects();
		if(!objects.isEmpty())
		{			
			int count = objects.size();				
				for(int j = 0; j < count ; j++)
				{
					if(j != 0)
						emails.append(";");
					emails.append(objects.get(j).email);
				}
		}
		return emails.toString();
	}

	public boolean hasPendingText() {
		return emailBox.hasErrors();
	}

	public ArrayList<String> getEmailAddresses()
	{
		ArrayList<String> emailList = new ArrayList<>();
		List<ContactInfo> objects = emailBox.getObjects();
		for (ContactInfo o: objects) {
			emailList.add(o.email);
		}
    	return emailList;    	
    }
	

	public int getTokenCount()
	{
		return emailBox.getObjects().size();
	}

	/**
	 * Default picker, used until setViewModel replaces it; token events update whichever picker is
	 * current.
	 */
	ContactsPicker viewModel = new ContactsPickerViewModel(true, true, Event.ShareAddressbook, null);
	public void setViewModel(ContactsPicker viewModel) {
		this.viewModel = viewModel;
		setItems(this.viewModel.getSelectedContacts());
	}

	public void setItems(List<ContactInfo> items) {
		// The box is cleared first, so the given list replaces the tokens rather than adding to
		// them.
		emailBox.clear();
		for(ContactInfo e: items) {
			emailBox.addObject(e);
		}
	}

	public void removeItemFromViewModel(ContactInfo item) {
		viewModel.unselect(item);
	}

	public void addItemToViewModel(ContactInfo item) {
		viewModel.select(item);
	}

	@Override
	public void onTokenAdded(Object token) {
		ContactInfo item = (ContactInfo)token;
		addItemToViewModel(item);
	}

	@Override
	public void onTokenRemoved(Object token) {
		ContactInfo item = (ContactInfo)token;
		removeItemFromViewModel(item);
	}
}
