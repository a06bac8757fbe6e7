/*
 * Adapts one listed item, built either from a stored StreamRecord or from a live FolderItem, into
 * an item view model whose fields are copied into MutableValue holders at construction. Getters
 * read those holders. Several flags combine them with the current account, the connection state
 * and the item store: canOpen backs getSelectable and restricted backs isSelectable. Progress and
 * hidden state go through a delegate ItemModel. For remote stream records that delegate is filled
 * in asynchronously, so it stays null until the item factory calls back.
 */
package com.bradarex.mvvm.itemviewmodel;

import android.graphics.Bitmap;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.LazyValue;
import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.pelvaro.sharefile.api.util.ApiUrlBuilder;
import com.bradarex.common.FileUtils;
import com.bradarex.common.ShareFileUtils;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemModel;
import com.bradarex.mvvm.item.LocalItemFactory;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.storage.entity.StreamRecord;
import com.bradarex.mvvm.util.ExternalUriUtils;

import java.io.File;
import java.net.URI;

public class ItemListingViewModel extends BaseItemViewModel implements ItemListing {

    /**
     * This is the item URL. Its root serves as the id, and its scheme decides local versus remote
     * in the StreamRecord constructor.
     */
    private final MutableValue<String> itemPath = new MutableValue<>();
    private final MutableValue<String> itemType = new MutableValue<>();
    private final MutableValue<String> itemName = new MutableValue<>();
    /**
     * This is the parent location. For local stream records it becomes the File handed to
     * LocalItemFactory, and for files it feeds the pending-download id.
     */
    private final MutableValue<String> location = new MutableValue<>();
    /**
     * For stream records this equals itemPath. For folder items it is set only when the wrapped
     * item is non-null, and otherwise it stays unset.
     */
    private final MutableValue<String> sourceUrl = new MutableValue<>();
    private final MutableValue<Long> timestamp = new MutableValue<>();
    private final MutableValue<Integer> childCount = new MutableValue<>();
    private final MutableValue<Long> size = new MutableValue<>();
    /**
     * Set only by the StreamRecord constructor, so it is null for items built from a FolderItem.
     */
    private String streamId;

    private final MutableValue<Boolean> checked = new MutableValue<>(false);

    /**
     * Filled through load(), which delegates to computeTitle using the account, path, type and
     * counts current at that call.
     */
    private final LazyValue<String> title = new LazyValue<String>() {
        @Override
        protected String load() {
            return computeTitle();
        }

        protected String computeTitle() {
            AccountModel account = ViewModels.getAccountManager().getAccount().reset();
            // Special folders and fileboxes get a null title.
            if(!ShareFileUtils.isSpecialFolder(account, itemPath.reset()) &&
                !"filebox".equals(itemType.reset())){
                // Example: with childCount 0 only the formatted size is shown, while with
                // childCount 3 the strDashItemDetails format is filled with 3 and the formatted
                // size.
                return getChildCount() == 0 ? FileUtils.formatFileSize(getSize()) :
                        String.format(ServiceLocator2.getAppResources().getString(com.bradarex.resources.Resources2.Strings.strDashItemDetails), getChildCount(), FileUtils.formatFileSize(getSize()));
            }else{
                return null;
            }
        }
    };

    /**
     * Built with the connection-state observable as its input. The checks run in order, so a
     * missing account wins over a pending download, which wins over the folder check.
     */
    private final DerivedValue<Boolean> canOpen = new DerivedValue<Boolean>(new Observable[]{ViewModels.getConnectionState().reset()}) {
        @Override
        protected Boolean hasTopPadding() {
            return computeCanOpen();
        }

        protected Boolean computeCanOpen() {
            if(isAccountMissing()){
                return false;
            }else if (isPendingDownload()){
                return true;
            }else if(itemType.reset().equalsIgnoreCase("folder")){
                return ServiceLocator2.getItemStore().isFolderOpenable(ViewModels.getAccountManager().getAccount().reset().getAccountId(), itemPath.reset());
            }

            // Files that are neither local nor pending download, and every other non-folder type,
            // cannot be opened.
            return false;
        }
    };

    /**
     * Follows the same order as canOpen with one extra step. When the connection-state value is
     * true, the item is restricted before the pending-download and folder checks run.
     */
    private final DerivedValue<Boolean> restricted = new DerivedValue<Boolean>(new Observable[]{ViewModels.getConnectionState().reset()}) {
        @Override
        protected Boolean hasTopPadding() {
            return computeRestricted();
        }

        protected Boolean computeRestricted() {
            if(isAccountMissing()){
                return false;
            }else if(ViewModels.getConnectionState().reset().reset()){
                return true;
            }else if (isPendingDownload()){
                return true;
            }else if(itemType.reset().equalsIgnoreCase("folder") ||
                    itemType.reset().equalsIgnoreCase("filebox")){
                return ServiceLocator2.getItemStore().isFolderRestricted(ViewModels.getAccountManager().getAccount().reset().getAccountId(), getItemPath().reset());
            }
            return false;
        }
    };


    private ItemModel delegate;

    @Override
    public Settable<Boolean> getChecked() {
        return checked;
    }

    @Override
    public boolean isOpenable() {
        // itemType must be non-null, since a switch on a null String throws NullPointerException.
        switch (itemType.reset()) {
            case "filebox":
                return false;

            case "folder":
                // A folder opens only if it is not the account's home folder and its root is
                // neither a base folder nor dashboard, allshared or favorites. Any type other than
                // folder or filebox is openable.
                return !isCurrentFolder() && !ApiUrlBuilder.isBaseFolder(getItemRoot()) &&
                        !getItemRoot().equalsIgnoreCase("dashboard") &&
                        !getItemRoot().equalsIgnoreCase("allshared") &&
                        !getItemRoot().equalsIgnoreCase("favorites");

            default:
                return true;
        }
    }

    /**
     * itemPath and sourceUrl both take itemUrl, so getId2 and getSourcePath return the same root
     * for stream records.
     */
    public ItemListingViewModel(StreamRecord record){
        itemPath.set(record.itemUrl);
        itemType.set(record.type);
        itemName.set(record.name);
        location.set(record.parentUrl);
        sourceUrl.set(record.itemUrl);
        timestamp.set(record.lastAccessedDate);
        childCount.set(record.numFiles);
        size.set(record.size);
        streamId = record.streamId;

        // Without a current account no delegate is created, so getProgress falls back to loading
        // and isHidden2 returns false.
        AccountModel account = ViewModels.getAccountManager().getAccount().reset();
        if(account != null) {
            // itemUrl must parse as a URI with a scheme. URI.create throws on malformed input, and
            // getScheme returns null when there is no scheme, which then fails on equals.
            if (URI.create(itemPath.reset()).getScheme().equals("local")) {
                // Local items get their delegate immediately, built from the parent location
                // rather than the item path.
                delegate = LocalItemFactory.create(account, new File(location.reset()));
            }else {
                // remote items are resolved asynchronously
                ServiceLocator2.getItemFactory().createItem(account, URI.create(itemPath.reset()), location.reset(), ApiUrlBuilder.getRoot(sourceUrl.reset()),
                        new ResultCallback<ItemModel>() {
                            @Override
                            public void onResult(ItemModel value) {
                                // Until this runs, delegate is null and the delegate-backed
                                // getters use their fallbacks.
                                delegate = value;
                            }
                        });
            }
        }

    }

    /**
     * The FolderItem itself becomes the delegate, so no asynchronous lookup is needed.
     */
    public ItemListingViewModel(FolderItem item){
        itemPath.set(item.getUri().toString());
        itemType.set(item.getItemType());
        itemName.set(item.getItemName());
        location.set(item.getLocationPath());
        if(item.getItem() != null) {
            sourceUrl.set(item.getItem().geturl().toString());
        }
        // No access time comes with a folder item, so the timestamp is the construction time in
        // epoch milliseconds.
        timestamp.set(System.currentTimeMillis());
        childCount.set(item.getChildCount());
        size.set(item.getSize());

        delegate = item;
    }

    @Override
    public String getTitle() {
        return title.reset();
    }

    @Override
    public Observable<Boolean> getSelectable() {
        // Selectability is reported two ways: this observable follows canOpen, while isSelectable
        // is the negation of restricted.
        return canOpen;
    }

    @Override
    public boolean isSelectable() {
        return !restricted.reset();
    }

    private boolean isAccountMissing(){
        // When getOverhang reports true, an error is logged, and both canOpen and restricted
        // resolve to false.
        if(ViewModels.getAccountManager().getAccount().getOverhang()){
            Log2.errorWithThrowable("DashboardItemListingViewModel",
                    new Exception("Dashboard onchange listener called for null account"));
            return true;
        }
        return false;
    }

    private boolean isPendingDownload(){
        // Local URIs count as pending regardless of type. Only for files is the item store asked,
        // using an id built from the path, its root and the parent location.
        if(ExternalUriUtils.isLocalUri(getItemPath().reset())) {
            return true;
        } else if(itemType.reset().equalsIgnoreCase("file")) {
            String itemId =  ShareFileUtils.replaceIfContains(itemPath.reset(), ApiUrlBuilder.getRoot(itemPath.reset()), location.reset());
            return ServiceLocator2.getItemStore().isPendingDownload(ViewModels.getAccountManager().getAccount().reset().getAccountId(), itemId);
        }
        return false;
    }


    @Override
    public AccountModel getAccount() {
        return ViewModels.getAccountManager().getAccount().reset();
    }

    public Observable<String> getItemPath() {
        return itemPath;
    }

    @Override
    public URI getUrl() {
        // Any exception from toUri is swallowed, so null means the path could not be converted.
        URI uri = null;
        try{
            uri = ApiUrlBuilder.toUri(itemPath.reset());
        }catch(Exception e){

        }
        return uri;
    }

    @Override
    public String getId2() {
        return ApiUrlBuilder.getRoot(itemPath.reset());
    }

    @Override
    public String getItemType() {
        return itemType.reset();
    }

    @Override
    public String getDisplayName() {
        return itemName.reset();
    }

    @Override
    public String getPath() {
        return location.reset();
    }

    @Override
    public Observable<String> getSourceUrl() {
        return sourceUrl;
    }

    @Override
    public String getSourcePath() {
        return ApiUrlBuilder.getRoot(sourceUrl.reset());
    }

    /** The stream id the entry is stored under in the recent items. */
    @Override
    public String getStreamId() {
        return streamId;
    }

    @Override
    public Observable<Long> getTimestamp() {
        return timestamp;
    }

    @Override
    public int getSortIndex() {
        // Returns a value chosen by type. Folders use the provider icon, while filebox, note and
        // url use section icons. Any other type gets getColorFor keyed by the item name.
        switch(itemType.reset()){
            case "folder":
                return getProviderIconId();

            case "filebox":
                return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.FILEBOX);

            case "note":
                return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.NOTE);

            case "url":
                return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.URL);

            default:
                return ServiceLocator2.getAppResources().getColorFor(itemName.reset());
        }
    }

    private int getProviderIconId(){
        // SharePoint and CIFS paths use fixed string ids. For any other provider, the id is looked
        // up by the path's root.
        switch(ProviderType.parse(getItemPath().reset())){
            case PROVIDER_TYPE_SHAREPOINT:
                return ServiceLocator2.getAppResources().getStringId("c-sp");

            case PROVIDER_TYPE_CIFS:
                return ServiceLocator2.getAppResources().getStringId("c-cifs");

            default:
                return ServiceLocator2.getAppResources().getStringId(ApiUrlBuilder.getRoot(getItemPath().reset()));

        }

    }

    @Override
    public long getFileSizeBytes() {
        // size is a Long unboxed here, so an item created with a null size throws
        // NullPointerException.
        return size.reset();
    }

    @Override
    public Observable<Boolean> getProgress() {
        // Delegates once an item model exists. Before the asynchronous lookup completes, or when
        // none was created, it returns the base class's false-valued loading.
        if(delegate != null){
            return delegate.getProgress();
        }else{
            return loading;
        }
    }

    @Override
    public boolean isHidden2() {
        // Only delegates implementing FileViewContract can report hidden. A null delegate fails
        // instanceof and yields false.
        if(delegate instanceof FileViewContract){
            return ((FileViewContract)delegate).isHiddenFile();
        }else{
            return false;
        }
    }

    public int getChildCount(){
        // Unboxes childCount, so a null count throws NullPointerException here and in title.
        return childCount.reset();
    }

    private boolean isCurrentFolder(){
        // Compares the item root to the account's home folder id, ignoring case. getAccount must
        // return non-null here.
        return getItemRoot().equalsIgnoreCase(getAccount().getHomeFolderId());
    }

    private Bitmap thumbnail = null;
}
