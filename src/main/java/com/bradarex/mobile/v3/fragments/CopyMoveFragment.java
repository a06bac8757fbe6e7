/*
 * Shows a folder tree for picking the target of a pending copy or move, whose items come from the
 * CopyMoveSelection on the browse view model. create makes a separate navigation view model and
 * binds selection changes; createView opens the account home folder in select mode. Each selected
 * folder enables the action button only when the selection accepts it as a target, and pressing it
 * copies or moves and then closes. filterItems hides entries that cannot be targets, and onDismiss
 * clears the shared selection.
 */
package com.bradarex.mobile.v3.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.common.async.callback.RetryCallback;
import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.sharefile.api.f.b_2;
import com.pelvaro.sharefile.api.l.c_2;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.dialogs.LifecycleCallbacks;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.activities.SFEntryPointActivity;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.dashboard.DashboardItem;
import com.bradarex.mvvm.filebox.FileBoxContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.links.SymbolicLinkItem;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.transfer.CopyMoveSelection;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class CopyMoveFragment extends FileListFragment {
	/**
	 * Cache of the browse view model's copy/move selection, filled by getSelection.
	 */
	private CopyMoveSelection model;

	//Copy move specific UI
	private TextView titleView2;
	/**
	 * Gets onStart from both start and resumeView.
	 */
	private LifecycleCallbacks listener;

	/**
	 * Reads the selection from the browse view model, cast to FolderView, on first use; a null
	 * result is not cached, so later calls read again.
	 */
	private final CopyMoveSelection getSelection() {
		if (model == null) {
			model = ((FolderView)ViewModels.get(BrowseViewModel.class)).copyMoveSelection().get();
		}
		return model;
	}


	public void setListener(LifecycleCallbacks fragmentUiListener) {
		this.listener = fragmentUiListener;
	}

	@Override
	public void start() {
		if (listener != null)
			listener.onStart();
		super.start();
	}


	@Override
	public void resumeView() {
		if (listener != null)
			listener.onStart();
		super.resumeView();
	}

	@Override
	public void create(Bundle savedInstanceState) {
		super.create(savedInstanceState);
		// A new navigation model is created here, so browsing this tree does not move the main
		// browse view.
		this.viewModel = ViewModels.app().newNavigation();
		this.viewModel.setErrorHandler(new NavigationView.ErrorHandler() {
			@Override
			public void onError(Exception exception) {
				// Errors without request context appear as a snackbar; API errors with a URI and
				// retry callback go to the host activity, which is cast to SFEntryPointActivity.
				showError(exception);
			}

			@Override
			public void onError(Exception exception, URI uri, RetryCallback errorContext) {
				((SFEntryPointActivity)getActivity()).handleApiException(exception, uri, errorContext);
			}
		});
		// Runs after viewModel is assigned because it binds to that model's selectedFolder.
		observeLoading();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		lifecycleHelper.resume();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View view = inflater.inflate(R.layout.copy_move_tree_view, container, false);
		CopyMoveSelection m = getSelection();
		// With no pending copy or move the error is logged and reloadData dismisses the dialog;
		// the inflated view is returned unbound.
		if (m == null) {
			Log2.errorWithThrowable("CopyMoveFragment", new Exception("Closing copy move fragment due to null model."));
			reloadData();
		} else {

			bindViews(view);

			view.findViewById(R.id.dialog_titlebar_close_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing goes through reloadData, which this class makes a dismiss.
					reloadData();
				}
			});
			upButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					viewModel.navigateUp();
				}
			});

			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Copy or move is chosen by the selection's isCopy, and the dialog closes once
					// it is started; with no folder chosen a snackbar asks for one.
					FolderItem selected = viewModel.selectedFolder().get();
					if (selected != null) {
							if (getSelection().isCopy()) {
								getSelection().copyTo(selected);
							} else {
								getSelection().moveTo(selected);
							}

							reloadData();
					} else {
						AppUtils.showSnackbar(actionButton, getString(R.string.strPlsSelFolderFirst), Snackbar.LENGTH_SHORT);
					}
				}
			});
			// Select mode is turned on before the home folder opens.
			this.viewModel.selectMode().set(true);
			this.viewModel.open(ViewModels.session().account().get().homeFolder().get());
		}
		return view;
	}

	@Override
	protected void observeLoading() {
		super.observeLoading();

		viewModel.selectedFolder().bindDispatched(new DispatchingListener<FolderItem>(lifecycleHelper) {
			@Override
			public void onDispatched(FolderItem newValue, FolderItem oldValue) {
				// A null selection leaves the button state as it was.
				if (newValue != null) {
					updateView();

					boolean isValidTarget = getSelection().isValidTarget(newValue);
					actionButton.setEnabled(isValidTarget);
					// Invalid targets leave the button disabled and dimmed to 40 percent opacity.
					actionButton.setAlpha(isValidTarget ? 1.0f : 0.4f);

				}
			}
		});


	}

	@Override
	protected ItemViewModel[] filterItems(ItemViewModel[] items) {
		// Copies the items into a new list, so the input array is not changed; an item is dropped
		// at the first rule it matches and the rest are returned in order.
		ArrayList<ItemViewModel> filteredItems = new ArrayList(Arrays.asList(items));
		Iterator<ItemViewModel> iterator = filteredItems.iterator();
		while (iterator.hasNext()) {
			ItemViewModel item = iterator.next();
			// Items whose id makes c_2.c return true are dropped first.
			if (c_2.c(item.getId2())) {
				iterator.remove();
				continue;
			}

			if (item instanceof SymbolicLinkItem) {
				iterator.remove();
				continue;
			}

			if (item instanceof DashboardItem) {
				iterator.remove();
				continue;
			}

			if (isHiddenItem(item)) {
				iterator.remove();
				continue;
			}
			if (isRestrictedItem(item)) {
				iterator.remove();
				continue;
			}
			if (isConnectorItem(item)) {
				iterator.remove();
				continue;
			}
		}

		ItemViewModel[] result = new ItemViewModel[filteredItems.size()];
		filteredItems.toArray(result);
		return result;
	}

	private boolean isRestrictedItem(ItemViewModel item) {
		// Items implementing FileBoxContract are never offered as targets.
		return item instanceof FileBoxContract;
	}

	private boolean isConnectorItem(ItemViewModel item) {
		// Connector entries are recognised only by these two ids, compared ignoring case.
		return item.getId2().equalsIgnoreCase("personal_clound_connector")
				|| item.getId2().equalsIgnoreCase("office_365_connector");
	}

	private boolean isHiddenItem(ItemViewModel item) {
		// Private-zone items are hidden from the tree.
		return item.isPrivateZone();
	}


	private void bindViews(View view) {
		this.titleView2 = (TextView)view.findViewById(R.id.dialog_titlebar_text);
		this.titleView = (TextView)view.findViewById(R.id.currentFolderTextView);
		this.actionButton = (Button)view.findViewById(R.id.selectButton);
		this.upButton = (ImageButton)view.findViewById(R.id.tree_view_back);
		this.progressLayout = (LinearLayout)view.findViewById(R.id.TreeView_throbber);
		this.recyclerView = (RecyclerView)view.findViewById(R.id.FolderListView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Button text and title follow the mode and item count, e.g. moving 3 items uses the
		// multiple-items move string formatted with 3.
		if (getSelection().isCopy()) {
			actionButton.setText(getString(R.string.strCopy));
			String title;
			if (getSelection().getItems().size() == 1) {
				title = getResources().getString(R.string.strSingleItemCopy);
			} else {
				title = getResources().getString(R.string.strMultipleItemsCopy, getSelection().getItems().size());
			}
			titleView2.setText(title);
		} else {
			actionButton.setText(getString(R.string.strMove));

			String title;
			if (getSelection().getItems().size() == 1) {
				title = getResources().getString(R.string.strSingleItemMove);
			} else {
				title = getResources().getString(R.string.strMultipleItemsMove, getSelection().getItems().size());
			}

			titleView2.setText(title);
		}

	}


	@Override
	protected void reloadData() {
		// Every path that would reload in the base class closes this dialog instead.
		dismiss();
	}

	@Override
	protected void onListRefreshed() {
		//Do nothing.
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
        // Clearing the shared selection on dismiss makes the next getSelection in a new instance
        // read whatever is set later; a null browse view model is skipped.
        FolderView nav = (FolderView)ViewModels.get(BrowseViewModel.class);
		if (nav != null) {
            nav.copyMoveSelection().set(null);
		}
		super.onDismiss(dialog);
	}


	public void showError(Exception error) {
		// The snackbar text comes from b_2.a given the exception and the unknown-error fallback,
		// anchored to the action button.
		String errMsg = b_2.a(error, getString(R.string.strUnknownErrorWithPeriod));
		AppUtils.showSnackbar(actionButton, errMsg, Snackbar.LENGTH_SHORT);
	}
}
