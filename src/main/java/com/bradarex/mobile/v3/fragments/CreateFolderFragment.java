/*
 * Shows a dialog for entering a new folder's name and details, choosing a zone, and asking the
 * shared CreateFolderViewModel to create it. The ViewFlipper holds the form first and the zone
 * list next. Choosing a row writes the zone into the view model, whose zone name and zone list are
 * bound back to the views while the fragment is resumed and reloaded in onResume. Create, or the
 * keyboard's Done action when details can't be edited, checks both fields through the view model
 * and starts creation. Success selects the new folder in the browse view model and closes the
 * dialog; failure shows a message and also closes it.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.DisposeBag;
import com.pelvaro.binding.observable.ValueListener;
import com.pelvaro.sharefile.api.models.SFZone;
import com.bradarex.analytics.AnalyticsInfo;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.ui.LimitCounterTextView;
import com.bradarex.mobile.shared.ui.VerticalScrollView;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.ZoneListAdapter;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.CreateFolderViewModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;

import java.util.ArrayList;

public class CreateFolderFragment extends BladeDialogFragment {

	private RelativeLayout rootLayout;

	private EditText nameInput;
	private EditText detailsInput;
	private ViewFlipper flipper;
	private ScrollView scrollView; 

	private ListView zoneList;
	private LinearLayout throbber;

	private Button zoneButton;
	private ZoneListAdapter zoneAdapter = null; 
	private TextInputLayout nameLayout;
	private TextInputLayout detailsLayout;

	private LimitCounterTextView nameLimitCounter;
	private LimitCounterTextView detailsLimitCounter;

	private final DisposeBag subscriptions = new DisposeBag();
	/**
	 * True until onResume and again after onPause; while it is set, the binding callbacks skip
	 * view updates.
	 */
	private boolean paused = true;
	/**
	 * Reset at the start of each createFolder call and cleared by any field error reported during
	 * it.
	 */
	private boolean valid = true;

	/**
	 * Taken from the ViewModels registry at construction and unregistered in onDestroy.
	 */
	private final CreateFolderViewModel viewModel;
	private Button createButton;

	public CreateFolderFragment() {
		viewModel = (CreateFolderViewModel) ViewModels.getViewModel(CreateFolderViewModel.class);
	}


	private void setupViews() {
		flipper = (ViewFlipper) rootLayout
				.findViewById(R.id.CreateFolder_viewFlippper);

		TextView titleBarText = (TextView) rootLayout
				.findViewById(R.id.dialog_titlebar_text);
		titleBarText.setText(getString(R.string.strCreateFolder));

		//set the close button listener.
		View closeButton = rootLayout
				.findViewById(R.id.dialog_titlebar_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		scrollView = (ScrollView)rootLayout
				.findViewById(R.id.CreateFolder_scrollview);

		nameInput = (EditText) rootLayout
				.findViewById(R.id.CreateFolder_nameInput);
		UiUtils.showKeyboard(getActivity(), nameInput);

		// When details can't be edited, the name is the only input, so the keyboard's Done action
		// submits straight away. The listener reads createButton only when Done is pressed, and by
		// then it has been assigned below.
		if (!viewModel.isDetailsEditable()) {
			nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						createFolder(createButton);
						handled = true;
					}
					return handled;
				}
			});
		}

		createButton = (Button) rootLayout
				.findViewById(R.id.CreateFolder_createButton);
		createButton.setText(R.string.strCreateFolder);
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createFolder(v);
			}
		});

		nameLayout = (TextInputLayout) rootLayout
				.findViewById(R.id.CreateFolder_textInputLayout);
		detailsLayout = (TextInputLayout) rootLayout
				.findViewById(R.id.Details_textInputLayout);
		detailsInput = (EditText) rootLayout
				.findViewById(R.id.CreateFolder_detailsText);

		// Only enabling follows isDetailsEditable; the details field is made focusable either way.
		if(!viewModel.isDetailsEditable()) {
			detailsInput.setEnabled(false);
		} else {
			detailsInput.setEnabled(true); 
		}
		// The scroll view is cast to VerticalScrollView, so the layout must use that class for
		// this id; the details field is handed to it as its scrollable handle.
		detailsInput.setFocusable(true);
		((VerticalScrollView)scrollView).setScrollableViewHandle(detailsInput);

		nameLimitCounter = (LimitCounterTextView) rootLayout
				.findViewById(R.id.CreateFolder_pathLimitCounter);
		// Clears the name error once the counter reports that the text is back within its limit.
		nameLimitCounter
				.setInlineValidationHandler(new LimitCounterTextView.ValidationHandler() {
					@Override
					public void onWithinLimit() {
						nameLayout.setError(null);
					}
				});

		// The name is capped at 100 characters and the details at 4000. For each, a LengthFilter
		// drops input past the cap and a counter shows how much is used.
		nameLimitCounter.setMaxCharLimit(100);//Max 100 character limit
		nameLimitCounter.watchEditText(nameInput);
		InputFilter[] nameFilterArray = new InputFilter[1];
		nameFilterArray[0] = new InputFilter.LengthFilter(100);
		nameInput.setFilters(nameFilterArray);

		detailsLimitCounter = (LimitCounterTextView) rootLayout
				.findViewById(R.id.CreateFolder_detailsLimitCounter);
		detailsLimitCounter.setMaxCharLimit(4000);//Max 4000 character limit
		detailsLimitCounter.watchEditText(detailsInput);
		InputFilter[] detailsFilterArray = new InputFilter[1];
		detailsFilterArray[0] = new InputFilter.LengthFilter(4000);
		detailsInput.setFilters(detailsFilterArray);


		zoneButton = (Button) rootLayout
				.findViewById(R.id.CreateFolder_selectZone);
		// From the form, showNext moves to the zone list; both title-bar buttons and a row pick
		// use showPrevious to return.
		zoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipper.showNext();
			}
		});

		flipper = (ViewFlipper) rootLayout
				.findViewById(R.id.CreateFolder_viewFlippper);
		zoneList = (ListView) rootLayout
				.findViewById(R.id.SelectZone_listZones);
		throbber = (LinearLayout) rootLayout
				.findViewById(R.id.CreateFolder_throbber);

		RelativeLayout zoneTitleBar = (RelativeLayout) rootLayout
				.findViewById(R.id.zone_titlebar);

		View zCloseButton = zoneTitleBar
				.findViewById(R.id.dialog_titlebar_close_button);
		zCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipper.showPrevious();
			}
		});

		View zBackButton = zoneTitleBar
				.findViewById(R.id.dialog_titlebar_back_button);
		zBackButton.setVisibility(View.VISIBLE);
		zBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipper.showPrevious();
			}
		});

		TextView zTitle = (TextView) zoneTitleBar
				.findViewById(R.id.dialog_titlebar_text);
		zTitle.setText(R.string.strZones);

		AdapterView.OnItemClickListener zoneSelector = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View row, int arg2,
									long arg3) {
				Log2.debug("V3CreateFolderFragment", "ZONE");
				// A row without a holder or zone still returns to the form but leaves the
				// selection unchanged.
				ZoneListAdapter.ZoneRowHolder rowHolder = (ZoneListAdapter.ZoneRowHolder) row.getTag();
				if (rowHolder != null) {
					SFZone zone = rowHolder.zone;
					if (zone != null) {
						viewModel.selectedZone().setValue(zone);
					}
				}
				flipper.showPrevious();
			}
		};

		zoneList.setOnItemClickListener(zoneSelector);

                // The zone button is hidden when the view model reports zones as not selectable,
                // though the zone list stays wired.
                if(!viewModel.isZoneSelectable()) {
      zoneButton.setVisibility(View.GONE);
    }
    
  }

	/**
	 * Builds a new adapter on every call, passing it the selected zone read with reset().
	 */
	private void showZones(ArrayList<SFZone> zones) {
		zoneAdapter = new ZoneListAdapter(getActivity(),
	                         R.id.textViewZoneName, zones,
	                         viewModel.selectedZone().reset());
		zoneList.setAdapter(zoneAdapter);
	}

	private void setZoneText(String title) {
		if(zoneButton != null) { 
			zoneButton.setText(title);
		};
	}

	/**
	 * Details are checked before the name, and both run even after the first fails, so both
	 * layouts can show errors together. Only errors reported before the if below stop the request.
	 */
	private void createFolder(View view) {
		valid = true;

		viewModel.detailsField().setIfValid(detailsInput.getText().toString().trim(), new AsyncValidator.ValidationCallback<Boolean>() {
			@Override
			public void onError(String reason) {
				detailsLayout.setError(reason);
				valid = false;
			}

		});

		viewModel.nameField().setIfValid(nameInput.getText().toString().trim(), new AsyncValidator.ValidationCallback<Boolean>() {
			@Override
			public void onError(String reason) {
				nameLayout.setError(reason);
				valid = false;
			}
		});

		if (valid) {
			throbber.setVisibility(View.VISIBLE);
			viewModel.createFolder(new ResultCallback<FolderItem>() {
				@Override
				public void onSuccess(FolderItem result) {
					// Hidden before the resumed check, so the throbber goes away even when the
					// rest of the result is ignored.
					throbber.setVisibility(View.GONE);
					if(getActivity() == null || !isResumed()) {
						return;
					}

					AppUtils
						.showSnackbar(null,getString(R.string.strNewFolderCreateSucc), Snackbar.LENGTH_SHORT);
					// The browse view model is fetched from the same registry and moved to the new
					// folder, then the folder model's state is set to null before dismissing.
					FolderView folderView = (FolderView)ViewModels.getViewModel(BrowseViewModel.class);
					folderView.selectFolder(result);

					result.getModel().getState().setValue(null);
					dismiss();
				}

				@Override
				public void onFailure(int errorCode, String msg, Exception ex) {
					throbber.setVisibility(View.GONE);

					if(getActivity() == null || !isResumed()) {
						return;
					}
					// Every error code gets the same message, produced by a helper from the
					// exception and the unknown-error text.
					switch (errorCode) {
						default:
							AppUtils.showSnackbar(null,
							  	com.pelvaro.sharefile.api.f.b_2.a(ex, getString(R.string.strUnknownErrorWithPeriod)),
							  	Snackbar.LENGTH_SHORT);
					}
					dismiss();
				}
			});

		}
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log2.trace(Event.Screen, TimedState.createSingle(), AnalyticsInfo.CreateFolder);

		// Both bindings check paused, so updates that arrive while the fragment is not resumed are
		// dropped and onResume reloads instead.
		viewModel.zoneName().bindTo(subscriptions, new ValueListener<String>() {
			@Override
			public void onChanged(String newZone, String oldZone) {
				if (!paused) {
					setZoneText(newZone);
				}
			}
		});

		viewModel.zones().bindTo(subscriptions, new ValueListener<ArrayList<SFZone>>() {
			@Override
			public void onChanged(ArrayList<SFZone> zones, ArrayList<SFZone> otherZones) {
		    if (!paused) {
		      showZones(zones);
		    }
		  }
		});
	}

	
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                           Bundle savedInstanceState) {

	      rootLayout = (RelativeLayout) inflater.inflate(
	                                    R.layout.create_folder, container, false);

	      setupViews();
	      return rootLayout;
	  }

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		setZoneText(viewModel.zoneName().reset());
		// Zone changes made while paused were skipped by the binding, so the list is rebuilt here
		// from the current value.
		showZones((ArrayList) viewModel.zones().reset());
	}

	@Override
	public void onPause() {
		paused = true; 
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy() {
		ViewModels.unregisterViewModel(CreateFolderViewModel.class);
		super.onDestroy();
	}
}
