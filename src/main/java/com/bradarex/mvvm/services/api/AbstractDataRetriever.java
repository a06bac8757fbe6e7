/*
 * Turns folder items loaded from the server into browsable folder view models, filtering and
 * regrouping their children on the way. FolderLoadTask drives the main path: addConnectorFolder
 * reshapes a loaded SFFolder, ItemViewModelFactory wraps it, resolveParentFolder attaches and
 * records a parent, and the children that pass isItemVisible become the folder's item collection.
 * Connector groups load separately: loadConnectorFolders calls loadFolderFor, which calls the
 * subclass's loadConnectorItems, and then loadFolderChildren runs one fetchConnectorItems per
 * connector and merges the results. Filter flags are shared by every path: bit 1 keeps folders
 * only, and bit 2 keeps only items the item store already holds for the account.
 */
package com.bradarex.mvvm.services.api;

import com.pelvaro.common.async.callback.BaseTask;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.ResultListener;
import com.pelvaro.sharefile.api.l.c_2;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFItemInfo;
import com.pelvaro.sharefile.api.models.SFODataFeed;
import com.pelvaro.sharefile.api.models.SFSymbolicLink;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.dashboard.DashboardViewModel;
import com.bradarex.mvvm.dashboard.RecentItemSource;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.itemviewmodel.ItemListing;
import com.bradarex.mvvm.itemviewmodel.ItemListingViewModel;
import com.bradarex.mvvm.itemviewmodel2.ItemViewModelFactory;
import com.bradarex.mvvm.filebox.FileBoxViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.recentfolder.RecentFolderStore;
import com.bradarex.mvvm.recentfolder.RecentFolderStoreImpl;
import com.bradarex.mvvm.search.SearchSource;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.sort.ItemGroup;
import com.bradarex.resources.Resources2;

import java.io.InvalidClassException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class AbstractDataRetriever {

	/**
	 * Allow-list of connector ids used by isSupportedItem: any child whose id starts with "c-" is
	 * dropped unless it appears here, compared case-sensitively.
	 */
	private static final ArrayList<String> connectorIds;

	static
	{
		connectorIds = new ArrayList<>();
		connectorIds.add("c-cifs");
		connectorIds.add("c-sp");
		connectorIds.add("c-shareconnect");
		connectorIds.add("c-Box");
		connectorIds.add("c-Dropbox");
		connectorIds.add("c-GoogleDrive");
		connectorIds.add("c-OneDrive");
		connectorIds.add("c-sp365");
		connectorIds.add("c-odb365");
		connectorIds.add("c-documentum");
	}

	/**
	 * Asks the capability service to load capabilities for the folder's session. For
	 * LinkedProvider items it passes the link URI instead of the item url; FolderLoadTask calls
	 * this once the parent is resolved.
	 */
	private void broadcastViewModelUrl(FolderItem item) {
		URI url = item instanceof LinkedProvider ? ((LinkedProvider)item).getLinkUri() : item.getUrl();
		ServiceLocator2.getCapabilityService().loadCapabilities(item.getSession(), url.toString(), null);
	}

	/**
	 * Example traces: flags 3 with a file returns false at the first check; flags 2 with a folder
	 * the store lacks returns false; flags 0 returns true for anything. With bit 2 set, an item
	 * that is neither SFFolder nor SFFile is never shown.
	 */
	private boolean isItemVisible(AccountModel session, int flags, SFItem item) {
		boolean addItem = false;

		if ((flags & 1) == 1 && !(item instanceof SFFolder)) {
			// Only folders are requested
			return false;
		}

		if ((flags & 2) == 2) {
			if (item instanceof SFFolder) {

				// For a symbolic link the stored link target is checked first, and the link's own
				// url is the fallback when the target is null or not stored.
				if (item instanceof SFSymbolicLink && ((SFSymbolicLink) item).getLink() != null && ServiceLocator2.getItemStore().hasFolder(session.getAccountId(), ((SFSymbolicLink) item).getLink().toString())) {
					addItem = true;
				} else if (ServiceLocator2.getItemStore().hasFolder(session.getAccountId(), item.geturl().toString())) {
					addItem = true;
				}
			} else if (item instanceof SFFile) {

				// Build the file URL with the item's stream ID
				String correctUrl = ShareFileUtils.replaceIfContains(item.geturl().toString(), item.getId(), item.getStreamID());

				// Files are looked up under the rewritten url, not the raw item url, and the
				// lookup is per account.
				if (ServiceLocator2.getItemStore().hasFile(session.getAccountId(), correctUrl)) {
					addItem = true;
				}
			}
		} else {
			addItem = true;
		}

		return addItem;
	}

	/**
	 * Overridable hook for the dashboard entry; the default wraps a synthetic "dashboard" folder
	 * in a DashboardViewModel.
	 */
	protected FolderItem createViewModel (AccountModel session, URI url) {
		return new DashboardViewModel(session, createDashboardFolder(url));
	}

	/**
	 * The dashboard url is derived from the root folder's url by replacing the substring c_2.a
	 * returns with "dashboard"; String.replace swaps every occurrence of that substring, not only
	 * the last.
	 */
	private FolderItem createDashboardViewModel(SFFolder root, AccountModel session) {

		String urlString = root.geturl().toString();
		String currentItem = c_2.a(urlString);
		String dashboardUrlString = root.geturl().toString().replace(currentItem, "dashboard");
		URI dashboardUrl = URI.create(dashboardUrlString);

		return createViewModel(session, dashboardUrl);
	}


	/**
	 * Loads the most recent folder followed by the recent items of the active account
	 */
	protected void loadRootFolders(final ResultCallback<ItemCollection> callback) {

		// The active account must be present, because get() is called on its holder here and twice
		// more below without a check.
		RecentFolderStore folderStoreImpl = RecentFolderStoreImpl.getInstance(ViewModels.getAccountManager().getActiveAccount().get());

		folderStoreImpl.fetchRecentFolder(new ResultCallback<FolderItem>() {
			// Listings accumulate in order: the recent folder first, when it loads, followed by
			// the recent items.
			ArrayList<ItemListing> listings = new ArrayList<>();
			@Override
			public void onSuccess(FolderItem folder) {
				listings.add(new ItemListingViewModel(folder));
				// Both the success and error paths end in loadChildren, so the caller always gets
				// onSuccess: the error path passes a null folder url and skips the recent folder
				// entry.
				loadChildren(folder.getFolderUrl().toString());
			}

			@Override
			public void onError (int code, String msg, Exception exception) {
				// Ignore this error
				loadChildren((String)null);
			}

			private void loadChildren (String lastFolderUrl) {
				RecentItemSource recentItemSource = RecentItems.getInstance();
				listings.addAll(recentItemSource.query(ViewModels.getAccountManager().getActiveAccount().get().getAccountId(), lastFolderUrl, 15));

				// The raw List cast lets the ItemListing list reach buildFromList.
				callback.onSuccess(new ItemGroup.Builder(ViewModels.getAccountManager().getActiveAccount().get()).buildFromList((List) listings));
			}
		}, 0);
	}

	/**
	 * Load ConnectorsFolder
	 * @param folder The connectors container folder
	 * @param callback The callback to call on success / failure
	 * @param flags The filter flags to apply when including items
	 */
	protected void loadConnectorFolders(final FolderItem folder, final ResultCallback<ItemCollection> callback, final int flags) {
		// Unwraps the loaded folder's item collection. Errors go through propagateError with the
		// original connector folder, so subclasses can react per folder.
		ResultCallback<FolderItem> onFolderCallback = new ResultCallback<FolderItem>() {
			@Override
			public void onSuccess (FolderItem loadedFolder) {
				callback.onSuccess(loadedFolder.getItems().get());
			}

			@Override
			public void onError (int code, String msg, Exception exception) {
				propagateError(folder, callback, code, msg, exception);
			}
		};

		// Dispatch uses the synthetic group ids: "personal_clound_connector" loads with recursive
		// true and "office_365_connector" with false, and loadFolderChildren uses that flag to
		// pick the group. For any other id no load starts and the callback is never called.
		if (folder.getId().equalsIgnoreCase("personal_clound_connector")) {

			loadFolderFor(folder.getSession(), folder.getUrl(), true, flags, onFolderCallback);

		} else if (folder.getId().equalsIgnoreCase("office_365_connector")){


			loadFolderFor(folder.getSession(), folder.getUrl(), false, flags, onFolderCallback);

		}

	}

	// Collects the visible children of every connector folder into one connectors folder view model
	protected void loadFolderChildren(AccountModel session, boolean recursive, URI url, FolderItem folder, int flags, ResultCallback<FolderItem> callback) {
		// The flag picks both the synthetic root built around url and which group's connectors are
		// fetched below.
		SFFolder rootFolder;
		if (recursive)
			rootFolder = createPersonalConnectorFolder(url);
		else
			rootFolder = createOffice365Folder(url);

		ArrayList<SFItem> children = new ArrayList<>();
		// Add the connector folders into items
		ArrayList<SFItem> folders = getConnectorChildren(folder, recursive);
		// getConnectorChildren gives null when the group folder has no SFFolder, and it can also
		// return the group's null children list.
		if (folders == null) {
			callback.onError(0, "PCC Folders not found", new Exception("PCC Folders not found"));
			return;
		}

		// The count is captured before any fetch starts. Each completion, success or error,
		// increments counter, and only the completion that makes counter equal count reports: a
		// success there delivers the merged children, an error there reports that error.
		int count = folders.size();
		Iterator<SFItem> folderIterator = folders.iterator();
		ResultCallback<SFItem> onResult = new ResultCallback<SFItem>() {
			int counter = 0;

			@Override
			public void onSuccess(SFItem result) {
				counter++;
				// Each fetched connector must come back as an SFFolder, or this cast throws.
				SFFolder folder = (SFFolder) result;

				// Children from every connector go into one shared list, filtered with the same
				// flags as the caller's request.
				for (SFItem item : folder.getChildren()) {
					boolean addItem = isItemVisible(session, flags, item);

					if (addItem) {
						children.add(item);
					}
				}

				if (counter == count) {
					rootFolder.setChildren(null);
					rootFolder.setChildren(children);
					// The view model and its item group are both built from the same root, and
					// every item is reparented to the view model, so going up from a connector
					// child lands on the group.
					FolderItem viewModel = (FolderItem) ItemViewModelFactory.create(session, rootFolder);
					ItemCollection items = new ItemGroup.Builder(session).buildFromFolder(rootFolder);
					viewModel.getItems().set(items);
					for(ItemViewModel itemViewModel : items.getAll()) {
						itemViewModel.setParent(viewModel);
					}
					callback.onSuccess(viewModel);
				}
			}

			@Override
			public void onError (int code, String msg, Exception exception) {
				counter++;
				Log2.errorWithThrowable("DataRetrieverService", exception);
				if (counter == count) {
					callback.onError(code, msg, exception);
				}
			}
		};

		// All fetches start at once without waiting, so results may arrive in any order and the
		// merged children follow arrival order.
		while (folderIterator.hasNext()) {
			SFFolder fold = (SFFolder) folderIterator.next();
			fetchConnectorItems(session, fold.geturl(), onResult);
		}
	}

	/**
	 * Overridable error hook; the default ignores folder and forwards the error.
	 */
	protected void propagateError(FolderItem folder, ResultCallback<ItemCollection> callback, int code, String msg, Exception exception) {
		callback.onError(code, msg, exception);
	}

	/**
	 * Two stages: loadConnectorItems fetches the folder holding the connector groups with flags 0,
	 * unfiltered, and only then does loadFolderChildren apply the caller's flags. url is passed
	 * through as the synthetic root's url.
	 */
	protected void loadFolderFor(final AccountModel session, final URI url, final boolean recursive, final int flags, final ResultCallback<FolderItem> callback) {
		loadConnectorItems(session, 0, new ResultCallback<FolderItem>(){
			@Override
			public void onSuccess(FolderItem folder) {
				loadFolderChildren(session, recursive, url, folder, flags, callback);
			}

			@Override
			public void onError (int code, String msg, Exception exception) {
				callback.onError(code, msg, exception);
			}
		});
	}

	/**
	 * Must deliver a FolderItem whose items hold FolderViewModel entries under the synthetic group
	 * ids, because getConnectorChildren casts what getById returns.
	 */
	protected abstract void loadConnectorItems(AccountModel session, int flags, ResultCallback<FolderItem> callback);

	/**
	 * Must answer res exactly once per call, with success or error, or the counter in
	 * loadFolderChildren never reaches its count and the caller hears nothing.
	 */
	protected abstract void fetchConnectorItems (AccountModel session, URI url, ResultListener<SFItem> res);

	/**
	 * Hands the items of a freshly loaded folder to an existing view model. Each loaded item is
	 * reparented to model, not to the loaded copy, and folder info is copied across when both are
	 * FolderViewModel, before the items reach the callback.
	 */
	public class ParentSyncCallback extends ResultCallback<FolderItem> {

		private final ResultCallback<ItemCollection> callback;
		private final FolderItem model;

		public ParentSyncCallback(ResultCallback<ItemCollection> callback, FolderItem model) {
			this.callback = callback;
			this.model = model;
		}

		@Override
		public void onSuccess(FolderItem parent) {
			ItemCollection items = parent.getItems().get();
			for (ItemViewModel item : items.getAll()) {
				item.setParent(model);
			}

			if (parent instanceof FolderViewModel && model instanceof FolderViewModel) {
				((FolderViewModel)model).getSfFolder().setInfo(((FolderViewModel)parent).getSfFolder().getInfo());
			}

			callback.onSuccess(parent.getItems().get());
		}

		@Override
		public void onError (int code, String msg, Exception exception) {
			callback.onError(code, msg, exception);
		}
	}

	/**
	 * Builds an item collection from an OData feed, keeping only items that pass isItemVisible for
	 * the given flags. A null feed yields an empty collection and success, not an error. Items are
	 * stored on the view model before the callback runs, so the view model already holds them when
	 * the caller continues.
	 */
	public class FeedItemsCallback extends ResultCallback<SFODataFeed<SFItem>> {

		private final FolderItem viewModel;
		private final ResultCallback<ItemCollection> callback;
		private final int flags;

		public FeedItemsCallback(FolderItem viewModel, ResultCallback<ItemCollection> callback, int filterFlags) {
			this.viewModel = viewModel;
			this.callback = callback;
			this.flags = filterFlags;
		}

		@Override
		public void onSuccess(SFODataFeed<SFItem> feed) {
			ItemCollection items = new ItemGroup.Builder(viewModel.getSession()).build();

			if (feed == null) {
				viewModel.getItems().set(items);
				callback.onSuccess(items);
			} else {
				for (SFItem item : feed.getFeed()) {

					boolean addItem = isItemVisible(viewModel.getSession(), flags, item);
					if (addItem) {
						ShareFileUtils.fixParent(viewModel, item);
						ItemViewModel model = ItemViewModelFactory.create(viewModel.getSession(), item);
						model.setParent(viewModel);
						items.add(model);
					}
				}
				viewModel.getItems().set(items);
				callback.onSuccess(items);
			}
		}

		@Override
		public void onError(int code, String msg, Exception exception) {
			callback.onError(code, msg, exception);
		}
	}

	// Resolves and sets the parent view model of the given folder view model, then passes the folder view model to the callback
	protected void resolveParentFolder(FolderItem viewModel, SFFolder sfFolder, boolean recursive, ResultCallback<FolderItem> callback) {
		// "top" has no parent and is returned unchanged. Otherwise the parent comes from the first
		// match: the browse view's current folder when recursive and it is not a search source,
		// then the item's own parent if valid, then the parent url in the item store for non-SF
		// providers. If none match, no parent is set.
		if (viewModel.getId().equalsIgnoreCase("top")) {
			callback.onSuccess(viewModel);
		} else {

			FolderView view = (FolderView) ViewModels.getViewModel(BrowseViewModel.class);
			if (recursive && view != null && !view.getCurrentFolder().isEmpty() && !(view.getCurrentFolder().get() instanceof SearchSource)) {
				FolderItem parent = view.getCurrentFolder().get();
				viewModel.setParent(parent);
				callback.onSuccess(viewModel);

				// In the first two branches the callback runs before updateParentFolder writes to
				// the store, so the stored parent link lands after the caller has continued.
				updateParentFolder(viewModel.getSession(), viewModel.getUrl().toString(), parent);

			} else if (isValidFolder(sfFolder.getParent())) {
				viewModel.setParent((FolderItem) ItemViewModelFactory.create(viewModel.getSession(), sfFolder.getParent()));

				callback.onSuccess(viewModel);

				updateParentFolder(viewModel.getSession(), viewModel.getUrl().toString(), viewModel.getParent());

			} else {

				// Only items whose provider type is not the SF one fall back to the stored parent
				// url. SF items without a valid parent are returned with no parent.
				boolean exterenalFile = ProviderType.fromUri(viewModel.getUrl()) != ProviderType.PROVIDER_TYPE_SF;

				if (exterenalFile) {

					try {
						if (ServiceLocator2.getItemStore().getParentUrl(viewModel.getSession().getAccountId(), viewModel.getUrl().toString()) != null) {
							String parentFolder = ServiceLocator2.getItemStore().getParentUrl(viewModel.getSession().getAccountId(), viewModel.getUrl().toString());

							Log2.debug("DataRetrieverService", "Making n/w call to set parentviewmodel for " + viewModel.getUrl());

							// Failing to load the parent still reports success, so every branch of
							// this method ends in onSuccess with the view model.
							ResultCallback<FolderItem> parentCallback = new ResultCallback<FolderItem>() {
								@Override
								public void onSuccess(FolderItem folder) {
									viewModel.setParent(folder);
									callback.onSuccess(viewModel);

									updateParentFolder(viewModel.getSession(), viewModel.getUrl().toString(), viewModel.getParent());
								}

								@Override
								public void onError(int code, String msg, Exception exception) {
									Log2.errorWithThrowable("DataRetrieverService", exception);
									callback.onSuccess(viewModel);
								}
							};

							// Failures while parsing the url or loading the parent are logged and
							// the folder is passed to the callback without a parent.
							ServiceLocator2.getFolderService().loadUri(viewModel.getSession(), new URI(parentFolder), parentCallback, 0, false);
						} else {
							callback.onSuccess(viewModel);
						}
					} catch (Exception e) {
						Log2.errorWithThrowable("DataRetrieverService", e);
						callback.onSuccess(viewModel);
					}
				} else {
					callback.onSuccess(viewModel);
				}
			}
		}
	}

	/**
	 * Records url -> parent url in the item store for the account; a null account makes it a
	 * no-op. A linked parent is stored by its normalized link URI. For a special folder with a
	 * sync result that carries a url, that url replaces the parent url. A folder whose parent url
	 * matches its own, ignoring case, is logged and not stored, which keeps the parent chain from
	 * looping.
	 */
	private void updateParentFolder(AccountModel accountModel, String url, FolderItem parent) {
		if (accountModel != null) {
			String parentUrl = parent.getUrl().toString();
			if (parent instanceof LinkedProvider) {
				parentUrl = ShareFileUtils.normalizeHost(((LinkedProvider)parent).getLinkUri()).toString();
			}

			if (ShareFileUtils.isSpecialFolder(accountModel, url)
					&& !accountModel.observeSyncResult().isEmpty()) {
				if (accountModel.observeSyncResult().get().getUrl() != null) {
					parentUrl = accountModel.observeSyncResult().get().getUrl().toString();
				}
			}

			if (parentUrl.equalsIgnoreCase(url)) {
				Log2.errorWithThrowable("DataRetrieverService", new Exception("Folder " + url + " Cannot be parent of itself: " + parentUrl));
			} else {
				ServiceLocator2.getItemStore().setParentUrl(accountModel.getAccountId(), url, parentUrl);
			}
		}
	}

	/**
	 * A parent without an id or url is not turned into a view model; it falls through to the later
	 * branches of resolveParentFolder.
	 */
	private boolean isValidFolder(SFItem item) {
		return ((item instanceof SFFolder) && item.getId() != null && item.geturl() != null);
	}

	/**
	 * Order matters. Filtering runs before grouping, so only allow-listed connector ids get
	 * grouped. The extra folder is appended before grouping, so it is grouped too if its id is a
	 * grouped connector id.
	 */
	protected void addConnectorFolder(SFFolder folder, AccountModel session) {
		applyAllSharedRule(folder);
		removeUnsupportedChildren(folder);

		SFFolder connectorFolder = createFolderItem(folder, session);

		if (connectorFolder != null) {
			if (folder.getChildren() == null) {
				folder.setChildren(new ArrayList<SFItem>());
			}
			folder.getChildren().add(connectorFolder);
		}

		groupConnectorItems(folder.getChildren(), folder);
	}

	// Keeps only the folder view models in the folder's item collection
	protected FolderItem keepViewModelChildren(FolderItem currentFolder) {
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and its
		// iterator cannot remove.
		ArrayList<ItemViewModel> viewModels = new ArrayList<>(Arrays.asList(currentFolder.getItems().get().getAll()));

		Iterator<ItemViewModel> iterator = viewModels.iterator();
		while (iterator.hasNext()) {
			ItemViewModel viewModel = iterator.next();

			if (!(viewModel instanceof FolderItem)) {
				iterator.remove();
			}
		}

		// The collection is replaced with a new one and the same folder instance is returned, so
		// existing references see the change.
		currentFolder.getItems().set(new ItemGroup.Builder(currentFolder.getSession()).buildFromList(viewModels));

		return currentFolder;
	}

	/**
	 * Example: children [A, c-Box, c-sp365, c-Dropbox]. Both lists are collected first, the
	 * personal group is appended and its members removed, giving [A, c-sp365,
	 * personal_clound_connector]. Then the office group is appended and c-sp365 removed, ending
	 * with [A, personal_clound_connector, office_365_connector]. Each group is created only when
	 * it has at least one member, and it always goes at the end.
	 */
	protected void groupConnectorItems(ArrayList<SFItem> children, SFFolder parentFolder) {
		if (children != null && children.size() != 0) {
			Iterator<SFItem> iterator = children.iterator();
			ArrayList<SFItem> pccItems = new ArrayList<>();
			ArrayList<SFItem> office365Items = new ArrayList<>();

			boolean pccFolderAdded = false;
			boolean office365FolderAdded = false;

			while (iterator.hasNext()) {
				SFItem item = iterator.next();

				// The cloud-storage check runs first; the two id sets do not overlap, so each item
				// joins at most one group.
				if (isCloudStorageItem(item)) {
					pccItems.add(item);
					pccFolderAdded = true;
				} else if (isOffice365Item(item)) {
					office365Items.add(item);
					office365FolderAdded = true;
				}
			}

			if (pccFolderAdded) {
				// Create a personal connectors folder
				SFFolder folder = new SFFolder();
				folder.setId("personal_clound_connector");
				folder.setName(ServiceLocator2.getStrings().getString(Resources2.Strings.strPCCName));
				folder.setFileName(ServiceLocator2.getStrings().getString(Resources2.Strings.strPCCName));
				folder.setIsHidden(false);
				folder.setParent(parentFolder);

				// The group's url is built like the dashboard's, replacing the c_2.a substring of
				// the parent url with the group id; loadConnectorFolders later passes this url to
				// loadFolderChildren as the root url.
				String urlString = parentFolder.geturl().toString();
				String currentItem = c_2.a(urlString);
				String idString = parentFolder.geturl().toString().replace(currentItem, "personal_clound_connector");

				URI id = URI.create(idString);
				folder.seturl(id);

				folder.setChildren(pccItems);

				children.add(folder);

				// Move the grouped items out of the parent listing
				Iterator pccIterator = pccItems.iterator();
				// remove(Object) removes the first equal element; the group folder was appended at
				// the end and is not in pccItems, so it stays.
				while (pccIterator.hasNext()) {
					SFItem item = (SFItem) pccIterator.next();
					children.remove(item);
				}
			}
			if (office365FolderAdded) {
				// Create an Office 365 connectors folder
				SFFolder folder = new SFFolder();
				folder.setId("office_365_connector");
				folder.setName(ServiceLocator2.getStrings().getString(Resources2.Strings.strOffice365Name));
				folder.setFileName(ServiceLocator2.getStrings().getString(Resources2.Strings.strOffice365Name));
				folder.setIsHidden(false);
				folder.setParent(parentFolder);

				String urlString = parentFolder.geturl().toString();
				String currentItem = c_2.a(urlString);
				String idString = parentFolder.geturl().toString().replace(currentItem, "office_365_connector");

				URI id = URI.create(idString);
				folder.seturl(id);

				folder.setChildren(office365Items);

				children.add(folder);

				// Move the grouped items out of the parent listing
				Iterator office365Iterator = office365Items.iterator();
				while (office365Iterator.hasNext()) {
					SFItem item = (SFItem) office365Iterator.next();
					children.remove(item);
				}
			}
		}
	}

	/**
	 * Returns an extra folder to add to the children of the given folder.
	 *
	 * @param folder The folder whose children are extended
	 * @param session The account the folder belongs to
	 * @return Returns null if no folder should be added, otherwise the folder to add
	 */
	protected SFFolder createFolderItem(SFFolder folder, AccountModel session)
	{
		// By default the extra folder comes from FileBoxViewModel.findFileBoxParent, and null
		// means nothing is appended.
		return FileBoxViewModel.findFileBoxParent(folder, session);
	}

	/**
	 * The id match ignores case. Existing info gets canUpload set to false; a folder with no info
	 * gets a fresh SFItemInfo.
	 */
	protected void applyAllSharedRule(SFFolder folder) {
		// check if we are on the AllShared folder.
		// if so, disallow uploads.
		if ("allshared".equalsIgnoreCase(folder.getId())) {
			if (folder.getInfo() != null) {
				folder.getInfo().setCanUpload(false);
			} else {
				folder.setInfo(new SFItemInfo());
			}
		}
	}

	/**
	 * Remove any children not supported. Override this for example remove unsupported storage connectors.
	 * @param parent The folder whose children are filtered
	 */
	protected void removeUnsupportedChildren(SFFolder parent) {
		ArrayList<SFItem> children = parent.getChildren();
		if (children == null || children.size() == 0) {
			return;
		}

		if ("c-shareconnect".equals(parent.getId())) {
			return; // never filter this folder.
		}

		//
		// this section removes all unsupported items.
		//

		// get an iterator that supports remove.
		//
		ListIterator<SFItem> iterator = children.listIterator();
		// ListIterator.remove keeps the iteration valid while entries are dropped. Null entries
		// are logged as errors, unsupported items at debug level.
		while (iterator.hasNext()) {
			SFItem item = iterator.next();

			if (null == item) {
				iterator.remove();
				Log2.error("DataRetrieverService", "Removing null item from children items",
						new Exception("Removing null item from children items"));
				continue;
			}

			boolean supported = isSupportedItem(item);
			if (supported == false) {

				iterator.remove();
				Log2.debug("DataRetrieverService", "filtered out unsupported item: " + (item != null ? item.getName() : "'null' item"));
			}
		}
	}

	/**
	 * A null hidden flag counts as not hidden. Examples: "c-Box" is allowed, an unlisted "c-X" is
	 * not, and an id without the "c-" prefix is allowed; a hidden item is never supported.
	 */
	protected boolean isSupportedItem(SFItem item)
	{
		boolean supported = false;
		if (item != null)
		{
			Boolean hidden = item.getIsHidden()  != null? item.getIsHidden() : false;
			String id = item.getId();
			Boolean allowed = id.startsWith("c-") && !connectorIds.contains(id)? false : true;
			supported = allowed && !hidden;
		}
		return supported;
	}

	/**
	 * Exact, case-sensitive id match; these ids form the personal connector group.
	 */
	protected boolean isCloudStorageItem(SFItem item) {
		String id = item.getId();
		return id.equals("c-Box") || id.equals("c-Dropbox") || id.equals("c-GoogleDrive") || id.equals("c-OneDrive");
	}

	/**
	 * Exact, case-sensitive id match; these ids form the office_365_connector group.
	 */
	protected boolean isOffice365Item(SFItem item) {
		String id = item.getId();
		return id.equals("c-odb365") || id.equals("c-sp365");
	}

	/**
	 * A synthetic folder with a localized name, no parent and no children, used only to back the
	 * dashboard view model.
	 */
	private SFFolder createDashboardFolder(URI dashboardId) {
		SFFolder dashboardFolder = new SFFolder();
		dashboardFolder.setId("dashboard");
		dashboardFolder.setName(ServiceLocator2.getStrings().getString(Resources2.Strings.strDashboard));
		dashboardFolder.setFileName(ServiceLocator2.getStrings().getString(Resources2.Strings.strDashboard));

		dashboardFolder.setIsHidden(false);
		dashboardFolder.seturl(dashboardId);

		return dashboardFolder;
	}


	/**
	 * Same id and name as the group folder built by groupConnectorItems, but with no parent or
	 * children; loadFolderChildren fills in the children.
	 */
	private SFFolder createPersonalConnectorFolder(URI pccId) {
		SFFolder folder = new SFFolder();
		folder.setId("personal_clound_connector");
		folder.setName(ServiceLocator2.getStrings().getString(Resources2.Strings.strPCCName));
		folder.setFileName(ServiceLocator2.getStrings().getString(Resources2.Strings.strPCCName));

		folder.setIsHidden(false);
		folder.seturl(pccId);

		return folder;
	}

	private SFFolder createOffice365Folder(URI pccId) {
		SFFolder folder = new SFFolder();
		folder.setId("office_365_connector");
		folder.setName(ServiceLocator2.getStrings().getString(Resources2.Strings.strOffice365Name));
		folder.setFileName(ServiceLocator2.getStrings().getString(Resources2.Strings.strOffice365Name));

		folder.setIsHidden(false);
		folder.seturl(pccId);

		return folder;
	}

	/**
	 * Looks the synthetic group up by id in the loaded folder's items and returns the group
	 * folder's own children list.
	 */
	private ArrayList<SFItem> getConnectorChildren(FolderItem folder, boolean isPersonal) {
		ItemCollection collection = folder.getItems().get();
		SFFolder connectorsFolder;

		if (isPersonal) {
			// getById must return a FolderViewModel for the synthetic folder id, otherwise the
			// cast fails.
			connectorsFolder = ((FolderViewModel) collection.getById("personal_clound_connector")).getSfFolder();
		} else {
			connectorsFolder = ((FolderViewModel) collection.getById("office_365_connector")).getSfFolder();
		}

		if (connectorsFolder != null) {
			return connectorsFolder.getChildren();
		}

		return null;
	}
	/**
	 * BaseTask that turns a loaded SFItem into a FolderItem with parent and items set. The short
	 * constructor leaves session null and flags 0; the long one sets both.
	 */
	public class FolderLoadTask extends BaseTask<SFItem, FolderItem> {

		private final ResultListener<FolderItem> callback;
		private AccountModel session;

		private final boolean recursive;
		private int flags;

		public FolderLoadTask (ResultListener<FolderItem> callback, boolean recursive) {
			super(callback);

			this.callback = callback;
			this.recursive = recursive;
			flags = 0;
		}

		public FolderLoadTask (ResultListener<FolderItem> callback, AccountModel session, boolean recursive, int flags) {
			this(callback, recursive);
			this.session = session;
			this.flags = flags;
		}

		@Override
		protected void process(SFItem item, ResultListener<FolderItem> listener) {

			// Anything other than a folder is reported as an error, and no view model is created.
			if (!(item instanceof SFFolder)) {
				listener.onError(0, "Unknown error", new InvalidClassException("item is not a folder?"));
				return;
			}

			final SFFolder folder = (SFFolder) item;

			// Runs before the view model is created, so the model is built from the regrouped
			// children.
			addConnectorFolder(folder, session);

			final FolderItem folderItem = (FolderItem) ItemViewModelFactory.create(session, folder);

			resolveParentFolder(folderItem, folder, recursive, new ResultCallback<FolderItem>() {

				@Override
				public void onSuccess (FolderItem parentFolder) {

					// Capabilities are loaded for the resolved view model, the same folderItem now
					// carrying its parent.
					broadcastViewModelUrl(parentFolder);

					ItemCollection itemGroup = new ItemGroup.Builder(session).withParent(folderItem).build();

					if (folder.getChildren() != null) {
						for (SFItem child : folder.getChildren()) {

							boolean addItem = isItemVisible(session, flags, child);

							if (addItem) {
								ShareFileUtils.fixParent(folderItem, child);

								ItemViewModel itemViewModel = ItemViewModelFactory.create(session, child);
								itemViewModel.setParent(folderItem);

								itemGroup.add(itemViewModel);
							}
						}

						// The dashboard entry is appended after the children, and only when
						// children is non-null. It is skipped only when flags is exactly 1, so
						// flags 3 still adds it.
						if (folder.getId().equalsIgnoreCase("top")) {

							// Skip the dashboard entry when only folders are requested
							if (flags != 1) {
								itemGroup.add(createDashboardViewModel(folder, session));
							}
						}

					}

					// Items are stored on the view model before the listener is notified, so the
					// listener already sees them.
					folderItem.getItems().set(itemGroup);

					listener.onSuccess(folderItem);
				}

				@Override
				public void onError (int code, String msg, Exception exception) {
					listener.onError(code, msg, exception);
				}
			});
		}

		/**
		 * Task-level errors go to the callback given to the constructor.
		 */
		@Override
		public void onError (int code, String msg, Exception exception) {
			callback.onError(code, msg, exception);
		}
	}

}
