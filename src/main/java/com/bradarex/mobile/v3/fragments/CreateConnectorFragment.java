/*
 * Shows a dialog that collects a connector's name, path, username and password, plus a type and a
 * zone, and asks the shared view model to create the connector. A ViewFlipper switches between the
 * form (child 0), a zone list (child 1) and a type picker (child 2). Choices made on those pages
 * are written into the view model, whose type name, zone name and zone list are bound back to the
 * buttons and the list. The bindings are made in onCreate but only touch views while the fragment
 * is resumed, so onResume reloads the current values. Create checks each field through the view
 * model and, if none reports an error, starts creation and reports the outcome in a snackbar.
 */
package com.bradarex.mobile.v3.fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.ZoneListAdapter;
import com.bradarex.mobile.view.ErrorClearingWatcher;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.CreateConnectorViewModel;
import com.bradarex.mvvm.browse.FolderStateSource;
import com.bradarex.mvvm.links.LinkedProvider;

import java.util.ArrayList;

/**
 * Registered as the click listener of the Create button only; every other view gets its own
 * anonymous listener.
 */
public class CreateConnectorFragment extends BladeDialogFragment implements
		android.view.View.OnClickListener {

	private RelativeLayout rootLayout;
	private EditText nameInput;
	private EditText pathInput;
	private EditText usernameInput;
	private EditText passwordInput;

	private ViewFlipper flipper;
	private ListView zoneList;
	private LinearLayout throbber;
	private TextInputLayout nameLayout;
	private TextInputLayout pathLayout;
	private TextInputLayout usernameLayout;
	private TextInputLayout passwordLayout;
	private LimitCounterTextView pathLimitCounter;
	private Button createButton;

	/**
	 * Reset to true at the start of each createConnector call and cleared by any field error
	 * reported during it.
	 */
	private boolean valid = true;

	private Button typeButton;
	private Button zoneButton;

	private ZoneListAdapter zoneAdapter = null; 

	/**
	 * Holds the view-model bindings made in onCreate; they are disposed in onDestroy.
	 */
	private DisposeBag subscriptions = new DisposeBag();
	/**
	 * True from construction until onResume and again after onPause; while set, the binding
	 * callbacks leave the views alone.
	 */
	private boolean paused = true;

	/**
	 * Looked up from the ViewModels registry as a CreateConnectorViewModel but held through the
	 * FolderStateSource type; unregistered in onDestroy.
	 */
	private final FolderStateSource viewModel;

	public CreateConnectorFragment() {
		viewModel = (FolderStateSource) ViewModels
				.getViewModel(CreateConnectorViewModel.class);
	}

	/**
	 * Does nothing until initViews has assigned the button.
	 */
	private void setTypeText(String name) {
		if (typeButton != null) {
			typeButton.setText(name);
		}

	}

	private void setZoneText(String name) {
		if (zoneButton != null) {
			zoneButton.setText(name);
		}
	}

	/**
	 * Builds a new adapter over the given zones on every call, passing it the selected zone read
	 * through reset(); relies on initViews having set zoneList.
	 */
	private void showZones(ArrayList<SFZone> zones) {
		zoneAdapter = new ZoneListAdapter(getActivity(),
				R.id.textViewZoneName, zones, viewModel.selectedZone().reset() );
		zoneList.setAdapter(zoneAdapter);
	}

	private void showTypeSelector() {
		flipper.setDisplayedChild(2);
	}

	/**
	 * Wires the type picker page: each type button writes its code into connectorType (1 for the
	 * file button, 2 for the SharePoint one) and flips back to the form. Close and back on this
	 * page also just return to the form rather than dismissing the dialog.
	 */
	private void setupTypeSelector() {

		Button fileType = rootLayout.findViewById(R.id.SelectConnectorType_typeFile);
		Button sharepoint = rootLayout.findViewById(R.id.SelectConnectorType_typeSharepoint);

		fileType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewModel.connectorType().setValue(1);
				flipper.setDisplayedChild(0);
			}
		});
		
		sharepoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewModel.connectorType().setValue(2);
				flipper.setDisplayedChild(0);
			}
		});
		
		RelativeLayout typeTitleBar = rootLayout.findViewById(R.id.select_type_titlebar);
		
		View closeButton = typeTitleBar.findViewById(R.id.dialog_titlebar_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipper.setDisplayedChild(0);
			}
		});

		View backButton = typeTitleBar.findViewById(R.id.dialog_titlebar_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipper.setDisplayedChild(0);
			}
		});

		TextView titleBarText = typeTitleBar.findViewById(R.id.dialog_titlebar_text);
		titleBarText.setText(R.string.strType);
	}

	/**
	 * Finds every view in the inflated layout and attaches listeners, so it must run after
	 * rootLayout has been inflated.
	 */
	private void initViews() {

		flipper = (ViewFlipper) rootLayout
				.findViewById(R.id.CreateFolder_viewFlippper);
		TextView titleBarText = (TextView) rootLayout
				.findViewById(R.id.dialog_titlebar_text);
		titleBarText.setText(getString(R.string.strCreateConnector));

		//set the close button listener.
		View closeButton = rootLayout
				.findViewById(R.id.dialog_titlebar_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		nameInput = (EditText) rootLayout
				.findViewById(R.id.CreateConnector_nameInput);
		UiUtils.showKeyboard(getActivity(), nameInput);

		pathInput = (EditText) rootLayout
				.findViewById(R.id.CreateConnector_path);

		usernameInput = (EditText) rootLayout
				.findViewById(R.id.CreateConnector_username);

		passwordInput = (EditText) rootLayout
				.findViewById(R.id.CreateConnector_password);

		nameLayout = (TextInputLayout) rootLayout
				.findViewById(R.id.nameTextInputLayout);

		pathLayout = (TextInputLayout) rootLayout
				.findViewById(R.id.pathTextInputLayout);

		usernameLayout = (TextInputLayout) rootLayout
				.findViewById(R.id.usernameTextInputLayout);

		passwordLayout = (TextInputLayout) rootLayout
				.findViewById(R.id.passwordTextInputLayout);

		pathLimitCounter = (LimitCounterTextView) rootLayout
				.findViewById(R.id.CreateConnector_pathLimitCounter);

		// The name field is capped at 40 characters in two ways: the counter shows how many are
		// used, and the LengthFilter drops input past 40, so pasting 45 characters keeps only the
		// first 40.
		pathLimitCounter.setMaxCharLimit(40);//Max 40 character limit
		pathLimitCounter.watchEditText(nameInput);
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(40);
		nameInput.setFilters(FilterArray);

		// Each field gets a watcher built for its own TextInputLayout, the same layout
		// createConnector writes that field's error into.
		nameInput.addTextChangedListener(ErrorClearingWatcher.create(nameLayout));
		pathInput.addTextChangedListener(ErrorClearingWatcher.create(pathLayout));
		usernameInput.addTextChangedListener(ErrorClearingWatcher.create(usernameLayout));
		passwordInput.addTextChangedListener(ErrorClearingWatcher.create(passwordLayout));

		createButton = (Button) rootLayout
				.findViewById(R.id.CreateConnector_createButton);
		createButton.setOnClickListener(this);

		zoneButton = (Button) rootLayout
				.findViewById(R.id.CreateConnector_selectZone);
		// Child 1 of the flipper is the zone list.
		zoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipper.setDisplayedChild(1);
			}
		});

		typeButton = (Button) rootLayout
				.findViewById(R.id.CreateConnector_selectType);
		typeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTypeSelector();
			}
		});

		flipper = (ViewFlipper) rootLayout
				.findViewById(R.id.CreateFolder_viewFlippper);
		zoneList = (ListView) rootLayout
				.findViewById(R.id.SelectZone_listZones);
		throbber = (LinearLayout) rootLayout
				.findViewById(R.id.CreateFolder_throbber);

		// The zone page has its own title bar; its close and back buttons both step back one page
		// to the form instead of dismissing.
		RelativeLayout zoneTitleBar = rootLayout.findViewById(R.id.zone_titlebar);

		View zCloseButton = zoneTitleBar.findViewById(R.id.dialog_titlebar_close_button);
		zCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipper.showPrevious();
			}
		});

		View zBackButton = zoneTitleBar.findViewById(R.id.dialog_titlebar_back_button);
		zBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipper.showPrevious();
			}
		});

		TextView zTitle = zoneTitleBar.findViewById(R.id.dialog_titlebar_text);
		zTitle.setText(R.string.strZones);

		AdapterView.OnItemClickListener zoneSelector = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View row, int arg2,
					long arg3) {
				Log2.debug("CreateConnectorFragment", "ZONE");
				// Rows carry a ZoneRowHolder as their tag. A row without one, or with no zone,
				// still returns to the form but leaves the selection unchanged.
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
		setupTypeSelector();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log2.debug("CreateConnectorFragment", "onCreate");
		Log2.trace(Event.Screen, TimedState.createSingle(), AnalyticsInfo.CreateConnector);

		// Updates reach the views through these listeners only while not paused; values that
		// change while paused are picked up by onResume instead.
		viewModel.typeName().bindTo(subscriptions, new ValueListener<String>() {
			@Override
			public void onChanged(String newType, String oldType) {
				if (!paused) {
					setTypeText(newType);
				}
			}
		});

		viewModel.zoneName().bindTo(subscriptions, new ValueListener<String>() {
			@Override
			public void onChanged(String newName, String oldName) {
				if (!paused) {
					setZoneText(newName);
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
	public void onResume() {
		super.onResume();
		paused = false;

		// Hiding the throbber here also clears one left visible by a creation callback that
		// arrived while the fragment was not resumed, since those callbacks return without
		// touching it.
		setProgressVisibility(View.GONE);

		//put the previous values back 
		setTypeText(viewModel.typeName().reset());
		setZoneText(viewModel.zoneName().reset());
		// Zones that arrived while paused are not shown by the binding above.
		showZones(viewModel.zones().reset());
	}
	/**
	 * The null check allows calls before initViews has found the throbber.
	 */
	private void setProgressVisibility(int visibility) {
		if(throbber != null) {
			throbber.setVisibility(visibility);
		}
	}
	@Override
	public void onPause() {
		// Set before super.onPause so the bindings stop updating views from this point on.
		paused = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disposing the bindings stops view-model updates from reaching this fragment's views
		// before the view model itself is unregistered.
		subscriptions.disposeAll();
		ViewModels.unregisterViewModel(CreateConnectorViewModel.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootLayout = (RelativeLayout) inflater.inflate(
				R.layout.create_connector_blackglass, container, false);

		// initViews reads rootLayout, so it runs only after inflation.
		initViews();
		return rootLayout;
	}

	/**
	 * Each field's trimmed text is offered to the matching view-model field through setIfValid. A
	 * reported error is shown on that field's layout and clears valid. All four fields are checked
	 * even after one fails, so every invalid field shows its message at once. Only errors
	 * delivered before the if below can stop the request.
	 */
	public void createConnector(View view) {
		valid = true;

		viewModel.nameField().setIfValid(nameInput.getText().toString().trim(), new AsyncValidator.ValidationCallback<Boolean>() {
			@Override
			public void onError(String reason) {
				nameLayout.setError(reason);
				valid = false;
			}
		});

		viewModel.pathField().setIfValid(pathInput.getText().toString().trim(), new AsyncValidator.ValidationCallback<Boolean>() {
			@Override
			public void onError(String reason) {
				pathLayout.setError(reason);
				valid = false;
			}
		});

		viewModel.usernameField().setIfValid(usernameInput.getText().toString().trim(), new AsyncValidator.ValidationCallback<Boolean>() {
			@Override
			public void onError(String reason) {
				usernameLayout.setError(reason);
				valid = false;
			}
		});

		viewModel.passwordField().setIfValid(passwordInput.getText().toString().trim(), new AsyncValidator.ValidationCallback<Boolean>() {
			@Override
			public void onError(String reason) {
				passwordLayout.setError(reason);
				valid = false;
			}
		});
		
		if (valid) {
			// The throbber stays up until a callback runs while the fragment is still attached and
			// resumed.
			setProgressVisibility(View.VISIBLE);
			viewModel.createConnector(new ResultCallback<LinkedProvider>() {
				@Override
				public void onSuccess(LinkedProvider result) {
					// getString and dismiss need the fragment attached, so a result that arrives
					// after detach or pause is ignored.
					if(getActivity() != null && isResumed()) {
						setProgressVisibility(View.GONE);
						AppUtils
						.showSnackbar(null, getString(R.string.strNewConnectorCreateSucc),Snackbar.LENGTH_SHORT);
						dismiss();
					}
				}

				@Override
				public void onFailure(int errorCode, String msg, Exception ex) {
					if(getActivity() == null || !isResumed()) {
						return;
					}

					setProgressVisibility(View.GONE);
					// 401 shows the invalid username or password text, 4041 and 4042 share the
					// storage-center error, and 4046 asks for a zone. Any other code passes the
					// exception and the unknown-error text to a helper that produces the message.
					// The dialog stays open after any failure.
					switch (errorCode) {
					case 401:
						AppUtils
						.showSnackbar(zoneButton, getString(R.string.strInvalidUsernamePassword),Snackbar.LENGTH_LONG);
						break;
					case 4041:
					case 4042:
						AppUtils
						.showSnackbar(zoneButton, getString(R.string.strErrorGettingStorageCenter),Snackbar.LENGTH_LONG);
						break;
					case 4046:
						AppUtils
						.showSnackbar(zoneButton, getString(R.string.strPlsSelectZone),Snackbar.LENGTH_LONG);
						break;
					default:
						AppUtils.showSnackbar(zoneButton, 
								com.pelvaro.sharefile.api.f.b_2.a(ex, getString(R.string.strUnknownErrorWithPeriod)), Snackbar.LENGTH_LONG);
					}
				}
			});  
		}
	}

	@Override
	public void onClick(View view) {
		// Only the Create button uses this listener, so any other id falls through and does
		// nothing.
		switch (view.getId()) {
		case R.id.CreateConnector_createButton:
			createConnector(view);
			break;
		default: 
		}
	}

}
