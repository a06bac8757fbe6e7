/*
 * Shows the children of the view model's current folder in a RecyclerView and rebuilds the list
 * whenever the folder, its children, the sort, the view type or the account's refresh flag
 * changes. initialize creates the view model through createViewModel and binds all observers;
 * createView resumes the binding contexts and inflates the layout, and afterResume re-attaches the
 * layout listener and reloads. loadFolderContents is the one place that picks the sort order, the
 * layout manager, the adapter and the padding; its preserveState flag carries a scroll position
 * saved in beforePause. The children subscription lives in its own guard and is moved to each new
 * folder. Context-menu selection goes from the view model's contextSelection to MainActivity's
 * item actions and is cleared afterwards.
 */
package com.bradarex.mobile.v3.fragments;

import android.content.ContentResolver;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.pelvaro.binding.observable.ArrayListener;
import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.common.async.callback.RetryCallback;
import com.bradarex.core.log.Log2;
import com.bradarex.design4.ScreenMetrics;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.model.NamedToggle;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.tablet.RelativeLayoutToDetectSoftKeyboard;
import com.bradarex.mobile.tablet.activities.SFEntryPointActivity;
import com.bradarex.mobile.tablet.activities.main.MainActivity;
import com.bradarex.mobile.view.Checkable;
import com.bradarex.mobile.view.FolderHeader;
import com.bradarex.mobile.v3.adapters.ActionableFileAdapter;
import com.bradarex.mobile.v3.adapters.BottomSpacingDecoration;
import com.bradarex.mobile.v3.adapters.EmptyStateAdapter;
import com.bradarex.mobile.v3.adapters.FlipSelectAdapter;
import com.bradarex.mobile.v3.adapters.HighlightingAdapter;
import com.bradarex.mobile.v3.adapters.RecentGridAdapter;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.browse2.NavigationView;
import com.bradarex.mvvm.dashboard.DashboardClickTracker;
import com.bradarex.mvvm.dashboard.DashboardItem;
import com.bradarex.mvvm.dashboard.DashboardObserver;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.util.QueueException;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;
import java.util.List;

public class GenericFolderFragment extends BindingFragment implements
		SwipeRefreshLayout.OnRefreshListener, Checkable {

	/**
	 * Tracks whether paddingDecoration is on the list, so it is added at most once and removed for
	 * the empty state.
	 */
	boolean decorationAttached = false;

	private BottomSpacingDecoration paddingDecoration;

	protected RelativeLayoutToDetectSoftKeyboard rootLayout;

	/**
	 * Written by saveScrollPosition and read once by consumeScrollPosition, which resets it to
	 * NO_POSITION.
	 */
	private int savedScrollPosition = RecyclerView.NO_POSITION;

	protected FolderHeader folderHeader;
	protected RecyclerView listView;
	protected RecyclerView.Adapter adapter;
	private View uiBlock;

	protected ContentResolver contentResolver;

	protected FolderView viewModel;

	/**
	 * Set true in saveState and false again in afterResume.
	 */
	protected boolean paused = false;

	private static NamedToggle logger;

	/**
	 * The logger is created lazily, enabled in afterResume and disabled in beforePause.
	 */
	public static NamedToggle getLogger() {
		if (logger == null) {
			logger = new NamedToggle("SFGenericFolderFragmentV3");
		}
		return logger;
	}

	protected FileListSwipeRefreshLayout swipeRefresh;

	private final DashboardObserver tracker = ViewModels.getViewModel(DashboardClickTracker.class);

	public void showError(final Exception e) {
		// Nothing is shown when the activity cannot show a dialog; otherwise a QueueException's
		// own message is used as is, and the refresh spinner is stopped before the snackbar
		// appears.
		if (AppUtils.canShowDialog(getActivity())) {

			final String errMsg;
			if (e instanceof QueueException) {
				errMsg = e.getMessage();
			} else {
				errMsg = com.pelvaro.sharefile.api.f.b_2.a(e, getString(R.string.strUnknownErrorWithPeriod));
			}

			swipeRefresh.setRefreshing(false);
			AppUtils.showSnackbar(null, errMsg, -1);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The list is rebuilt without carrying the old scroll position.
		refreshListing();
	}

	@Override
	public void populateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.populateContextMenu(menu, v, menuInfo);

		final List<? extends ItemViewModel> list = viewModel.contextSelection().get();
		if ((getActivity() instanceof MainActivity) && (list != null)) {
			// One item puts its name in the title; any other count fills the plural string, so
			// three selected items give strMultipleItemsSelected formatted with 3.
			if (list.size() == 1) {
				menu.setHeaderTitle(list.get(0).getName());
			} else {
				int selectedCount = list.size();
				String menuHeader = String.format(getResources().getString(
						R.string.strMultipleItemsSelected), selectedCount);
				menu.setHeaderTitle(menuHeader);
			}

			final MainActivity activity = (MainActivity) getActivity();
			activity.getMenuInflater().inflate(R.menu.multi_selection_menu, menu);
			activity.getItemActions().populateMenu(menu, list);
		}

	}

	protected void bindHeader(final FolderItem viewModel) {

		// The view is looked up lazily because a subclass layout may not have set it through
		// initViews yet.
		if (folderHeader == null) {
			folderHeader = (FolderHeader) rootLayout.findViewById(R.id.folderHeader);
		}

		folderHeader.updateForItem(viewModel);
	}



	@Override
	protected void initialize(final Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The view model must exist before bindObservers, and paddingDecoration before any
		// loadFolderContents call, because the observers use both.
		viewModel = createViewModel();

		paddingDecoration = new BottomSpacingDecoration(
				(int) getResources().getDimension(R.dimen.folder_listing_padding));

		bindObservers();
	}

	protected FolderView createViewModel() {
		return ViewModels.getViewModel(BrowseViewModel.class);
	}

	private void bindObservers() {
		ViewModels.getAccountManager().busy().bindDispatched(new DispatchingListener<Boolean>(bindingContext) {
			@Override
			public void onDispatched(final Boolean current, final Boolean previous) {
				// While the account manager is busy, the overlay covers the list and
				// pull-to-refresh stops spinning.
				if (current) {
					swipeRefresh.setRefreshing(false);
					uiBlock.setVisibility(View.VISIBLE);
				} else {
					uiBlock.setVisibility(View.GONE);
				}
			}
		});

		viewModel.selectionMode().bindDispatched(new DispatchingListener<BrowseViewModel.SelectionMode>(bindingContext) {
			@Override
			public void onDispatched(final BrowseViewModel.SelectionMode current, final BrowseViewModel.SelectionMode previous) {
				// Pull-to-refresh works only in single selection.
				swipeRefresh.setEnabled(current == BrowseViewModel.SelectionMode.SINGLE_SELECTION);
				// Multi selection opens the main screen's selection toolbar; leaving it closes the toolbar.
				if (getActivity() instanceof MainActivity) {
					if (current == BrowseViewModel.SelectionMode.MULTI_SELECTION) {
						((MainActivity) getActivity()).getToolbarController().startSelectionMode();
					} else {
						((MainActivity) getActivity()).getToolbarController().finishSelectionMode();
					}
				}
			}
		});

		// The selection toolbar shows how many items are selected.
		viewModel.getPresenter().bindTo(bindingContext, new ArrayListener<com.bradarex.mvvm.itemviewmodel2.ItemViewModel>() {
			@Override
			public void onChanged(com.bradarex.mvvm.itemviewmodel2.ItemViewModel[] additions, com.bradarex.mvvm.itemviewmodel2.ItemViewModel[] removals) {
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).getToolbarController().updateSelectionCount(viewModel.getPresenter().size());
				}
			}
		});

		viewModel.currentFolder().bindDispatched(new DispatchingListener<FolderItem>(bindingContext) {
			@Override
			public void onDispatched(final FolderItem current, final FolderItem previous) {
				// On a folder change, pull-to-refresh is turned off for the dashboard, the list is
				// rebuilt without keeping the scroll, the folder is checked, and the children
				// subscription moves to the new folder.
				swipeRefresh.setEnabled(!(current instanceof DashboardItem));
				refreshListing();
				ensureFolderLoaded();
				observeFolderContents(current);
			}
		});

		viewModel.viewType().bindDispatched(new DispatchingListener<BrowseViewModel.ViewType>(bindingContext) {
			@Override
			public void onDispatched(final BrowseViewModel.ViewType current, final BrowseViewModel.ViewType previous) {
				// Switching between grid and list keeps the scroll position through preserveState.
				loadFolderContents(true);
			}
		});

		ViewModels.getAccountManager().refreshRequired().bindDispatched(new DispatchingListener<Boolean>(bindingContext) {
			@Override
			public void onDispatched(final Boolean current, final Boolean previous) {
				loadFolderContents(true);
			}
		});


		// Subscribes to the children of the folder current at bind time; later folders are handled
		// by the currentFolder listener above.
		observeFolderContents(viewModel.currentFolder().get());

		viewModel.sortType().bindDispatched(new DispatchingListener<ItemCollection.SortType>(bindingContext) {
			@Override
			public void onDispatched(final ItemCollection.SortType current, final ItemCollection.SortType previous) {
				refreshListing();
			}
		});

		AccountModel account = ViewModels.getAccountManager().currentAccount().get();
		// The offline-cache listener is bound only if an account exists when observers are bound.
		if (account != null) {
			account.observeOfflineCache().bindDispatched(new DispatchingListener<Boolean>(bindingContext) {
				@Override
				public void onDispatched(final Boolean current, final Boolean previous) {
					viewModel.reload();
				}
			});
		}

		// Plain errors become a snackbar through showError; errors that carry a connector and a
		// retry callback go to the host activity's handleApiException.
		viewModel.setErrorHandler(new NavigationView.ErrorHandler() {
			@Override
			public void onError(final Exception exception) {
				showError(exception);
			}

			@Override
			public void onError(final Exception exception, final URI connector, final RetryCallback handler) {
				((SFEntryPointActivity) getActivity()).handleApiException(exception, connector, handler);
			}
		});

		viewModel.contextSelection().bindDispatched(new DispatchingListener<List<? extends ItemViewModel>>(bindingContext) {
			@Override
			public void onDispatched(final List<? extends ItemViewModel> current, final List<? extends ItemViewModel> previous) {
				// Setting a context selection opens the list's context menu, and
				// onContextItemSelected sets it back to null afterwards.
				if (listView != null) {
					listView.showContextMenu();
				}

			}
		});
	}

	/**
	 * A guard separate from bindingContext, so folder-children listeners can be dropped on each
	 * folder change without touching the other observers; it is resumed in createView, paused
	 * after the view is destroyed and disposed at destroy.
	 */
	private final FragmentActiveGuard subscriptions = new FragmentActiveGuard(this);

	private void observeFolderContents(final FolderItem folder) {
		// Disposing first ensures that only the newest folder's children drive refreshListing.
		subscriptions.dispose();

		if (folder != null) {
			folder.children().bindDispatched(new DispatchingListener<ItemCollection>(subscriptions) {
				@Override
				public void onDispatched(final ItemCollection current, final ItemCollection previous) {
					refreshListing();
				}
			});
		}
	}

	@Override
	public void afterDestroyView() {
		super.afterDestroyView();
		subscriptions.pause();
	}

	@Override
	public void afterDestroy() {
		super.afterDestroy();
		subscriptions.dispose();
	}

	protected int getLayoutResId() {
		return R.layout.d4_folder_layout;
	}

	@Override
	public View createView(final LayoutInflater inflater, final ViewGroup container,
						   final Bundle savedInstanceState) {

		// Both contexts are resumed before inflating, so dispatched listeners are live again for
		// the new view after a view rebuild.
		bindingContext.resume();

		subscriptions.resume();

		final View root = inflater.inflate(getLayoutResId(), container, false);
		rootLayout = (RelativeLayoutToDetectSoftKeyboard) root;
		setHasOptionsMenu(true);

		initViews();
		return root;
	}

	@Deprecated
	private void releaseCurrentFolder() {
		AccountModel account = ViewModels.getAccountManager().currentAccount().get();
		if (account != null) {
			ServiceLocator2.folders().release(account);
		}
	}

	@Override
	public void afterStart() {
		super.afterStart();
		// Runs on every start and releases the folders held for the current account, if there is
		// one.
		releaseCurrentFolder();
	}

	@Override
	public void beforePause() {
		// The file cache is marked inactive while paused, and the layout listener is removed here
		// and added again in afterResume.
		ViewModels.getFileCache().active().set(false);
		listView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		super.beforePause();
		Log2.verbose("SFGenericFolderFragmentV3", "onPause");
		getLogger().setEnabled(false);

		// Saved so that the loadFolderContents(true) call in afterResume can restore the scroll
		// position.
		saveScrollPosition();
	}

	@Override
	public void afterResume() {
		super.afterResume();
		Log2.verbose("SFGenericFolderFragmentV3", "onResume: isPaused=false");
		paused = false;

		bindHeader(viewModel.currentFolder().get());
		listView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		// The overlay stays up until loadFolderContents builds a listing and hides it.
		uiBlock.setVisibility(View.VISIBLE);

		swipeRefresh.setEnabled(!(viewModel.currentFolder().get() instanceof DashboardItem));

		loadFolderContents(true);
		getLogger().setEnabled(true);
	}

	protected void initViews() {

		uiBlock = rootLayout.findViewById(R.id.uiblock);
		// The empty click listener makes the overlay clickable, so it takes taps meant for the
		// list beneath it.
		uiBlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				return;
			}
		});

		contentResolver = getActivity().getApplicationContext()
				.getContentResolver();

		listView = (RecyclerView) rootLayout
				.findViewById(R.id.Folder_listview);

		swipeRefresh = (FileListSwipeRefreshLayout) rootLayout
				.findViewById(R.id.swipe_container);

		swipeRefresh.setOnRefreshListener(this);

		swipeRefresh.setColorSchemeResources(
				R.color.primary, R.color.text_dark);

		folderHeader = (FolderHeader) rootLayout.findViewById(R.id.folderHeader);
		folderHeader.setBindings(viewModel);
		folderHeader.setBackgroundResource(R.color.theme_background_color);

		// Long presses on the list then open the menu built in populateContextMenu.
		registerForContextMenu(listView);
	}

	@Override
	public void saveState(Bundle saveBundle) {
		paused = true;
		super.saveState(saveBundle);
	}

	@Override
	public void onRefresh() {
		// The overlay and spinner are shown and the selection is cleared; loadFolderContents hides
		// both once new contents arrive.
		uiBlock.setVisibility(View.VISIBLE);
		refreshFolder();
	}

	/**
	 * Runs on every layout pass; on non-compact widths it scrolls to the selected item, and it
	 * returns early when the fragment is detached, there is no folder, the folder is the dashboard
	 * or the folder has no children.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			if (getActivity() == null || !isAdded()) {
				return;
			}

			final FolderItem currentFolder = viewModel.currentFolder().get();

			if (currentFolder == null || currentFolder instanceof DashboardItem
				|| currentFolder.children().isEmpty()) {
				return;
			}

			if (!ScreenMetrics.isCompactWidth()) {
				scrollToSelectedItem(currentFolder);
			}
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final List<? extends ItemViewModel> list = viewModel.contextSelection().get();
		if (getActivity() instanceof MainActivity && list != null) {
			boolean ok = ((MainActivity) getActivity()).getItemActions().onItemSelected(item, viewModel, list);
			// The selection is cleared after handling, so the same selection does not reopen the
			// menu.
			viewModel.contextSelection().set(null);
			return ok;
		}
		return false;
	}

	protected void refreshFolder() {
		swipeRefresh.setRefreshing(true);
		viewModel.clearSelection();
	}

	private void ensureFolderLoaded() {
		final FolderItem currentFolder = viewModel.currentFolder().get();

		// && binds tighter than ||, so this logs for a null folder or for an empty non-dashboard
		// folder; a dashboard, empty or not, falls through and clears the selection.
		if (currentFolder == null || currentFolder.children().isEmpty() && !(currentFolder instanceof DashboardItem)) {
			Log2.errorWithThrowable("SFGenericFolderFragmentV3",
					new Exception("No current folder or folder without children " + currentFolder));

		} else if (currentFolder instanceof DashboardItem) {
			viewModel.clearSelection();
		}
	}

	@Override
	public boolean isChecked() {
		// When visible, this returns the result of navigating back in the view model; when hidden
		// it returns false without navigating.
		return isVisible() ? viewModel.navigateBack() : false;
	}

	/**
	 * Default adapter for the non-search list layout; subclasses can override it.
	 */
	protected RecyclerView.Adapter createAdapter(FolderView viewModel, ItemViewModel[] items) {
		return new FlipSelectAdapter(viewModel, this, items);
	}

	private void refreshListing() {
		loadFolderContents(false);
	}

	@SuppressWarnings("unchecked")
	protected void loadFolderContents(final boolean preserveState) {

		// Only preserveState consumes the saved position; without it the list starts at the top.
		final int scrollPosition = preserveState
				? consumeScrollPosition()
				: RecyclerView.NO_POSITION;

		final FolderItem current = viewModel.currentFolder().get();

		// Both cases are logged, but only a null folder clears the adapter, so an empty children
		// value leaves the old listing in place.
		if (current == null || current.children().isEmpty()) {
			Log2.errorWithThrowable("SFGenericFolderFragmentV3",
					new Exception("No current folder or folder without children " + current));
			// Without a folder (the account was left) the list shows nothing.
			if (current == null && listView != null) {
				listView.setAdapter(null);
			}
		} else {
			final ItemCollection collection = current.children().get();
			final ItemViewModel[] items;

			// The dashboard uses DASHBOARD order, a top-level folder uses TOP_LEVEL, and any other
			// folder uses the user's sortType.
			if (current instanceof DashboardItem) {
				items = collection.getSorted(ItemCollection.SortType.DASHBOARD);
			} else {
				items = collection.getSorted(current.isTopLevel()
						? ItemCollection.SortType.TOP_LEVEL
						: viewModel.sortType().get());
			} 

			// Zero items use a one-column grid with EmptyStateAdapter and drop the bottom padding
			// decoration.
			if (items.length == 0) {
				listView.setBackgroundResource(R.color.theme_background_color);

				GridLayoutManager lm = new GridLayoutManager(getActivity(), 1);
				listView.setLayoutManager(lm);
				adapter = new EmptyStateAdapter(getActivity(), current);
				listView.setAdapter(adapter);
				if (decorationAttached) {
					listView.removeItemDecoration(paddingDecoration);
					decorationAttached = false;
				}
			} else {

				// A dashboard open is tracked only when it has at least one item.
				if (current instanceof DashboardItem && tracker != null) {
					tracker.track(DashboardObserver.DashboardScreen.DASHBOARD,
							DashboardObserver.ClickAction.OPEN);
				}

				// The grid's column count comes from ScreenMetrics; search results get
				// ActionableFileAdapter with the term, and other folders get RecentGridAdapter.
				if (isGridLayout()) {
					applyGridPadding();

					GridLayoutManager lm = new GridLayoutManager(
							getActivity(), ScreenMetrics.getDashColumnCount(getActivity()));
					listView.setLayoutManager(lm);

					if (current instanceof SearchSource) {
						final String searchTerm = ((SearchSource) current).getSearchTerm();
						adapter = new ActionableFileAdapter(viewModel, this, items, searchTerm);
					} else {
						adapter = new RecentGridAdapter(viewModel, this, items);
					}

				} else {
					// The list layout clears any horizontal padding left by a previous grid.
					listView.setPadding(0, 0, 0, 0);
					LinearLayoutManager lm = new LinearLayoutManager(getActivity());
					listView.setLayoutManager(lm);

					if (current instanceof SearchSource) {
						final String searchTerm = ((SearchSource) current).getSearchTerm();
						adapter = new HighlightingAdapter(viewModel, this, items, searchTerm);
					} else {
						adapter = createAdapter(viewModel, items);
					}
				}

				if (!decorationAttached) {
					listView.addItemDecoration(paddingDecoration);
					decorationAttached = true;
				}

				// Stable ids are set before the adapter is attached, because RecyclerView refuses
				// the change once the adapter has observers.
				adapter.setHasStableIds(true);
				listView.setAdapter(adapter);
			}

			bindHeader(current);

			swipeRefresh.setRefreshing(false);
			uiBlock.setVisibility(View.GONE);

			// The saved position is applied only after the new adapter is in place.
			if (scrollPosition != RecyclerView.NO_POSITION) {
				listView.scrollToPosition(scrollPosition);
			}
		}
	}

	/**
	 * A saved position is returned once and then cleared; with none saved, the live first visible
	 * position is read, so a saved 12 returns 12, and the next call reads the list instead.
	 */
	private int consumeScrollPosition() {
		int position = savedScrollPosition;

		if (position == RecyclerView.NO_POSITION) {
			position = saveScrollPosition();
			savedScrollPosition = RecyclerView.NO_POSITION;
		} else {
			savedScrollPosition = RecyclerView.NO_POSITION;
		}

		return position;
	}

	private int saveScrollPosition() {
		// GridLayoutManager extends LinearLayoutManager, so both layouts give a position; any
		// other manager leaves the saved value unchanged.
		final RecyclerView.LayoutManager lm = listView.getLayoutManager();

		if (lm instanceof LinearLayoutManager) {
			savedScrollPosition = ((LinearLayoutManager) lm)
					.findFirstVisibleItemPosition();
		}

		return savedScrollPosition;
	}

	private void scrollToSelectedItem(FolderItem currentFolder) {
		if (viewModel.selectedItem().get() != null) {
			// The index is found in the same non-dashboard sort order that loadFolderContents
			// uses, ids are compared case-insensitively, and the scroll goes to the first match.
			final ItemViewModel[] items = currentFolder.children().get().getSorted(currentFolder.isTopLevel()
					? ItemCollection.SortType.TOP_LEVEL
					: viewModel.sortType().get());

			for (int i = 0; i < items.length; i++) {
				if (items[i].getId().equalsIgnoreCase(
						viewModel.selectedItem().get().getId())) {
					listView.smoothScrollToPosition(i);
					break;
				}
			}
		}
	}

	private boolean isGridLayout() {
		final FolderItem current = viewModel.currentFolder().get();

		if (current != null) {
			// Top-level folders are always shown as a list, whatever the view type.
			return !current.isTopLevel() && viewModel.viewType().get() == BrowseViewModel.ViewType.GRID_VIEW;
		}

		return false;
	}

	private void applyGridPadding() {
		int padding = getResources()
				.getDimensionPixelSize(R.dimen.recycler_grid_view_padding);

		// Only left and right padding is set; top and bottom stay zero.
		listView.setPadding(padding,0,padding,0);
	}
}
