/*
 * Shows a dialog where the user browses and picks contacts held by a ContactsPicker model,
 * switching between personal, shared and group lists, searching and loading further pages.
 * createView builds the views, loads the first page through the model and then observes the
 * model's items and list type, so either change rebuilds the list. Scrolling to the end requests
 * the next page of 200 from the contacts service, starting at the current item count, until an
 * empty page marks the model fully loaded. Each list shown goes through removeExcludedContact
 * before it reaches a new adapter. On dismiss, the Done flag decides whether the adapter's pending
 * changes are committed or the selected contacts go to the callback.
 */
package com.bradarex.mobile.v3.fragments;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.sharefile.api.models.SFContact;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.bradarex.analytics.Tracker2;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.adapters.ContactsPickerAdapter;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.contacts.ContactsPicker;
import com.bradarex.mvvm.contacts.ContactsPickerRequest;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactsPickerFragment extends BladeDialogFragment implements PopupMenu.OnMenuItemClickListener {
	private static String TAG = "ContactsPickerFragment";

	/**
	 * Supplies contacts, list type, selection, search and the excluded email; assigned only by the
	 * request constructor.
	 */
	private ContactsPicker model;
	/**
	 * Receives the model's selected contacts when the dialog closes after Done; null from the
	 * no-arg constructor, in which case nothing is reported.
	 */
	private final ContactsPicker.ContactsCallback callback;
	/**
	 * Email whose first case-insensitive match is dropped from every list shown; null disables the
	 * filtering.
	 */
	private final String excludedEmail;
	private View rootView;
	private TextView typeLabel;
	private ContactsPickerAdapter contactsAdapter;

	private RecyclerView contactsListView;
	private LinearLayoutManager layoutManager;
	private EditText searchField;
	private ProgressBar throbber;
	private TextWatcher searchTextWatcher;

	/**
	 * Stays true unless the Done button ran, which sets it false; onDismiss reads it to choose
	 * between committing the adapter's pending changes and reporting the selection.
	 */
	boolean selectionDone = true;

	// True while a next-page request is in flight
	private boolean loadingMore;

	// Loads the next page once the last item is reached and more contacts are available
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Despite its name this is the number of items up to the last visible one, e.g. with
			// 200 loaded and index 199 visible it is 200, which meets the adapter count and
			// triggers a load.
			int totalItemCount = layoutManager.findLastVisibleItemPosition() + 1;
			// onScrolled fires many times per gesture, so loadingMore blocks a second request
			// while one is in flight, and isAllLoaded stops requests after an empty page.
			if (totalItemCount >= contactsAdapter.getItemCount() && !model.isAllLoaded() && !loadingMore) {
				loadMoreContacts();
			}
		}
	};


	/**
	 * Holds the timed analytics state started by Tracker2.sendActionWithCallback in
	 * loadInitialContacts and finished in showContacts.
	 */
	private ValueHolder<TimedState> pendingRequests = new ValueHolder<>();

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			// Runs a search on any key-down event or on the IME search action; returning true
			// consumes every editor action, matched or not.
			if ((keyEvent != null && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
				UiUtils.hideKeyboard(getActivity(), searchField);
				showContacts(model.search(searchField.getText().toString()));
			}
			return true;
		}
	};

	//Has to be public;
	public ContactsPickerFragment() {
		// Leaves model unassigned, so this instance is usable only if model is set some other way
		// before createView.
		callback = null;
		excludedEmail = null;
	}

	public ContactsPickerFragment(ContactsPickerRequest request) {
		model = request.getPicker();
		callback = request.getCallback();
		excludedEmail = model.getExcludedEmail();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: bindViews creates the adapter, list, search field and label that
		// setupTitleBar, loadInitialContacts and updateTypeLabel then use.
		rootView = inflater.inflate(R.layout.contacts_picker_fragment, container, false);
		bindViews();
		setupTitleBar();
		loadInitialContacts();
		observeModel();
		updateTypeLabel();
		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// True here means Done was not pressed, e.g. the back button dismissed the dialog.
		if (selectionDone) {
			contactsAdapter.commitPendingChanges();

		} else {
			if (callback != null) {
				callback.onContactsLoaded(model.getSelectedContacts());
			}
		}
		super.onDismiss(dialog);
	}

	private void bindViews() {
		// The first adapter shows whatever the model already holds until loadInitialContacts
		// returns.
		contactsAdapter = new ContactsPickerAdapter(getActivity(), model, model.contacts().items.get());
		contactsListView = (RecyclerView) rootView.findViewById(R.id.contactsPickerListView);
		layoutManager = new LinearLayoutManager(getActivity());
		contactsListView.setLayoutManager(layoutManager);
		contactsListView.setAdapter(contactsAdapter);
		contactsListView.addOnScrollListener(scrollListener);

		throbber = (ProgressBar) rootView.findViewById(R.id.contactsPickerThrobber);
		searchField = (EditText) rootView.findViewById(R.id.contactsPickerSearch);
		searchField.setOnEditorActionListener(editorActionListener);
		typeLabel = (TextView) rootView.findViewById(R.id.contactsPickerTypeLabel);


	}

	/**
	 * Requests the page after the loaded items with the current search text and list filter; with
	 * 200 items shown the call asks for 200 more starting at offset 200.
	 */
	private void loadMoreContacts() {
		showThrobber();
		// Cleared in both onSuccess and onError, so a failed page can be retried by scrolling
		// again.
		loadingMore = true;
		ServiceLocator2.contacts()
				.search(ViewModels.session().account().get(), model.listType().get().filter(), searchField.getText().toString(), 200, contactsAdapter.getItemCount(), new ResultCallback<SFODataFeed<SFContact>>() {
					@Override
					public void onSuccess(SFODataFeed<SFContact> result) {
						hideThrobber();
						loadingMore = false;
						List<SFContact> feed = result.getFeed();
						// An empty page marks the model fully loaded, which makes the scroll
						// listener stop asking.
						if (feed.size() == 0) {
							model.markAllLoaded();
						} else {
							ArrayList<ContactInfo> newItems = new ArrayList<>();

							for (int i = 0; i < feed.size(); i++) {
								// Contacts that do not fit the current filter come back null and
								// are skipped.
								ContactInfo info = ContactInfo.fromContactWithFilter(feed.get(i),
										model.listType().get().filter());
								if (info != null) {
									newItems.add(info);
								}
							}

							appendContacts(newItems);
						}
					}

					@Override
					public void onError(int errorCode, String errorMessage, Exception exception) {
						hideThrobber();
						loadingMore = false;
					}
				});
	}

	/**
	 * Click handling goes through this fragment's onMenuItemClick; the groups entry is hidden when
	 * the model cannot select groups.
	 */
	public void showContactTypeMenu(View view) {
		PopupMenu popup = new PopupMenu(getActivity(), view);
		popup.setOnMenuItemClickListener(this);
		MenuInflater menuInflater = popup.getMenuInflater();
		Menu menu = popup.getMenu();
		menuInflater.inflate(R.menu.contacts_type_menu, menu);

		if (!model.canSelectGroups()) {
			menu.findItem(R.id.distributionGroups).setVisible(false);
		}

		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// Only sets the model's list type; the observer bound in observeModel clears the search,
		// reloads and relabels.
		switch (menuItem.getItemId()) {
			case R.id.personalContacts:
				model.listType().set(ContactsPicker.ContactListType.personal);
				return true;
			case R.id.sharedContacts:
				model.listType().set(ContactsPicker.ContactListType.shared);
				return true;
			case R.id.distributionGroups:
				model.listType().set(ContactsPicker.ContactListType.group);
				return true;
		}

		// Unknown ids return false so the popup treats the click as unhandled.
		return false;
	}

	private void observeModel() {
		// Any new items list from the model replaces the adapter through showContacts.
		model.contacts().items.observe(lifecycleHelper, new DispatchingListener<ArrayList<ContactInfo>>(lifecycleHelper) {
			@Override
			public void onDispatched(ArrayList<ContactInfo> newValue, ArrayList<ContactInfo> oldValue) {
				showContacts(newValue);
			}
		});

        model.listType().bindDispatched(new DispatchingListener<ContactsPicker.ContactListType>(lifecycleHelper) {
            @Override
            public void onDispatched(ContactsPicker.ContactListType newValue, ContactsPicker.ContactListType oldValue) {
                // When the field held text, clearing it runs the search watcher's empty-text
                // branch, which also starts loadInitialContacts.
                clearSearch();
                loadInitialContacts();
                updateTypeLabel();
            }
        });
	}

	private void updateTypeLabel() {
		// No default branch, so a list type other than these three leaves the previous label text.
		switch (model.listType().get()) {
			case personal:
				typeLabel.setText(ServiceLocator2.strings().get(R.string.strPersonalContacts));
				break;
			case shared:
				typeLabel.setText(ServiceLocator2.strings().get(R.string.strSharedContacts));
				break;
			case group:
				typeLabel.setText(ServiceLocator2.strings().get(R.string.strGroupContacts));
				break;
		}
	}

	protected void hideThrobber() {
		this.throbber.setVisibility(View.GONE);
		this.contactsListView.setEnabled(true);
	}

	protected void showThrobber() {
		this.throbber.setVisibility(View.VISIBLE);
		// The list is disabled while a request runs and re-enabled by hideThrobber on success or
		// error.
		this.contactsListView.setEnabled(false);
	}

	public void clearSearch() {
		searchField.setText("");
	}

    public void loadInitialContacts() {
		showThrobber();

		// Logs a screen event for the list type and starts a timed analytics action stored in
		// pendingRequests for showContacts to finish.
		Log2.trace(Event.Screen, TimedState.createSingle(), model.listType().get().screenName());

		Tracker2.sendActionWithCallback(model.getAnalyticsName(), model.listType().get().analyticsAction(), pendingRequests);

		// Always loads the first 200 with an empty search; on error only the throbber is hidden
		// and the current list stays.
		model.contacts().load(model.listType().get().filter(), "", 200, new ResultCallback<ArrayList<ContactInfo>>() {
			@Override
			public void onSuccess(ArrayList<ContactInfo> result) {
				hideThrobber();
				showContacts(result);
			}

			@Override
			public void onError(int errorCode, String errorMessage, Exception exception) {
				hideThrobber();
			}
		});
    }

	public void showContacts(ArrayList<ContactInfo> contacts) {
		// Builds a new adapter for the list, then marks the pending analytics action as done.
		resetAdapter(contacts);

		Tracker2.sendStopDoneFromHolder(model.getAnalyticsName(), pendingRequests);

	}

	private void setupTitleBar() {
		TextView title = (TextView) rootView.findViewById(R.id.dialog_titlebar_text);
		title.setText(ServiceLocator2.strings().get(R.string.strSelectContacts));
		ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.dialog_titlebar_close_button);
		// Only the back button is shown; it dismisses with selectionDone still true.
		closeButton.setVisibility(View.GONE);
		ImageButton backButton = (ImageButton) rootView.findViewById(R.id.dialog_titlebar_back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button doneButton = (Button) rootView.findViewById(R.id.contactsPickerDoneBtn);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The model commits its selection before the flag is cleared, so onDismiss then
				// passes the committed contacts to the callback.
				model.commitSelection();
				selectionDone = false;
				dismiss();
			}
		});
		TextView changeBtn = (TextView) rootView.findViewById(R.id.contactsPickerChangeBtn);
		changeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactTypeMenu(v);
			}
		});

		searchTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Typing does not search: any non-empty text empties the list until the search
				// action runs, and clearing the field reloads the first page, e.g. typing "a"
				// shows nothing until search is pressed.
				if (charSequence.length() >= 1) {
					showContacts(new ArrayList<ContactInfo>());
				} else {
					loadInitialContacts();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		};
		searchField.addTextChangedListener(searchTextWatcher);

		// mutate gives this drawable its own state, so the tint does not change other users of the
		// same resource.
		Drawable searchIcon = getActivity().getResources().getDrawable(R.drawable.search).mutate();
		searchIcon = DrawableCompat.wrap(searchIcon);
		DrawableCompat.setTint(searchIcon, getActivity().getResources().getColor(R.color.main_text_color));
		searchField.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null,
				null, null);
	}

	@Override
	public void destroyView() {
		super.destroyView();
		// Detaches the watcher added in setupTitleBar.
		searchField.removeTextChangedListener(searchTextWatcher);
	}

	/**
	 * Edits the given list in place and removes only the first matching contact.
	 */
	private void removeExcludedContact(ArrayList<ContactInfo> contacts) {
		if (excludedEmail != null) {
			Iterator<ContactInfo> it = contacts.iterator();
			while (it.hasNext()) {
				ContactInfo info = it.next();
				if (excludedEmail.equalsIgnoreCase(info.email)) {
					it.remove();
					break;
				}
			}
		}
	}

	void resetAdapter(ArrayList<ContactInfo> contacts) {
		removeExcludedContact(contacts);
		// A fresh adapter is created on every reset instead of updating the current one, and it
		// takes the caller's list.
		contactsAdapter = new ContactsPickerAdapter(getActivity(), model, contacts);
		contactsListView.setAdapter(contactsAdapter);
		contactsAdapter.notifyDataSetChanged();
	}

	private void appendContacts(ArrayList<ContactInfo> contacts) {
		removeExcludedContact(contacts);
		// With no adapter or an empty one the new page becomes the whole list.
		if (contactsAdapter == null || contactsAdapter.getItemCount() <= 0) {
			resetAdapter(contacts);
		} else {
			// Adds to the current adapter's own items list and refreshes the whole view.
			contactsAdapter.items.addAll(contacts);
			contactsAdapter.notifyDataSetChanged();
		}
	}
}
