/*
 * Shows a device directory as a browsable folder view model. The constructor rejects anything that
 * is not a directory and fixes the folder's URI once. The child listing is built lazily from
 * directory.listFiles(), each entry wrapped by LocalItemFactory with this folder as parent, and
 * getFileCount counts that listing. Sync-state getters return the inherited readOnlyProperty,
 * except the label, which is null. Add-folder, sync and delete report enabled and upload is
 * allowed, while share and note report disabled. createLocalRoot makes a named folder under
 * external storage for subclasses.
 */
package com.bradarex.mvvm.browse;

import android.app.Application;
import android.os.Environment;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.LazyValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.sort.ItemGroup;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.item.LocalItem;
import com.bradarex.mvvm.item.LocalItemFactory;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public class LocalRootFolderViewModel extends LocalItem implements FolderItem {
    /**
     * Read once when the class is loaded, and used by createLocalRoot and by LocalFolderViewModel
     * as its directory.
     */
    public static final File externalStorage = Environment.getExternalStorageDirectory();

    /**
     * Constant flags shared by the observable getters here and in subclasses; disabled is always
     * false and enabled always true.
     */
    public final ConstantValue<Boolean> disabled = new ConstantValue<>(false);
    public final ConstantValue<Boolean> enabled = new ConstantValue<>(true);

    /**
     * load() delegates to createChildren(), which lists the directory at that moment.
     */
    public final LazyValue<ItemCollection> childrenState = new LazyValue<ItemCollection>() {
        @Override
        protected ItemCollection load() {
            return createChildren();
        }
    };

    private final File directory;
    private final URI rootUri;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyViewModel();
    }

    public LocalRootFolderViewModel(AccountModel account, File directory){
        super(account, directory);

        // Also throws for a path that does not exist, since isDirectory() is false then.
        if(!directory.isDirectory()) throw new RuntimeException("Non-Directory passed");

        // Computed once, so getUrl() returns the same URI for the life of this view model.
        rootUri = uriFromFile(directory);
        this.directory = directory;
    }


    @Override
    public Observable<Boolean> isSyncAvailable() {
        return disabled;
    }

    @Override
    public Settable<Boolean> isMarkedForSync() {
        return readOnlyProperty;
    }

    @Override
    public Settable<Boolean> isSyncPaused() {
        return readOnlyProperty;
    }

    @Override
    public Settable<Boolean> isSyncConflicted() {
        return readOnlyProperty;
    }

    @Override
    public Settable<String> getSyncLabel() {
        // No label is kept for local folders, so callers get null rather than a settable.
        return null;
    }

    @Override
    public Settable<Boolean> isSyncRequired() {
        return readOnlyProperty;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public boolean isFile() {
        return false;
    }

    public ArrayList<ItemViewModel> listChildFiles() {
        final ArrayList<ItemViewModel> files = new ArrayList<>();
        // listFiles() returns null when the directory cannot be read; that case, like an empty
        // directory, yields an empty list.
        File[] list = directory.listFiles();

        if(list == null || list.length <= 0) return files;

        for(File file : list){
            final ItemViewModel model = LocalItemFactory.create(account, file);
            // Each child gets this folder as its parent, so navigation up from a child returns
            // here.
            model.setParent(this);
            files.add(model);
        }

        return files;
    }

    protected ItemCollection createChildren() {
        return new ItemGroup.Builder<>(account).buildFromList(listChildFiles());
    }

    @Override
    public String getId2() {
        // The full path serves as the id, so two view models of the same directory share an id.
        return directory.getPath();
    }

    public Observable<Boolean> getDeleteEnabled() {
        return enabled;
    }

    @Override
    public String getDisplayName() {
        return directory.getName();
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getResources().getSectionIcon(AppResources.NavigationSection.FOLDER);
    }

    @Override
    public URI getUrl() {
        return rootUri;
    }

    @Override
    public Settable<ItemCollection> getChildrenState() {
        return childrenState;
    }

    @Override
    public Observable<Boolean> getAddFolderEnabled() {
        return enabled;
    }

    @Override
    public Observable<Boolean> getShareEnabled() {
        return disabled;
    }

    @Override
    public Observable<Boolean> getNoteEnabled() {
        return disabled;
    }

    @Override
    public Observable<Boolean> getSyncEnabled() {
        return enabled;
    }

    @Override
    public boolean canUpload() {
        return true;
    }

    @Override
    public boolean isCurrentFolderRoot() {
        return false;
    }

    @Override
    public boolean isRootOrTop() {
        return false;
    }

    @Override
    public boolean isConnectorRoot() {
        return false;
    }

    @Override
    public boolean isCifsConnector() {
        return false;
    }

    @Override
    public int getFileCount() {
        // Counts every entry in the listing, subfolders included, read through
        // childrenState.reset().
        return childrenState.reset().size();
    }

    @Override
    public FolderItem copyViewModel() {
        // The factory builds a fresh view model from the same directory, and the copy keeps this
        // model's parent.
        LocalRootFolderViewModel model = (LocalRootFolderViewModel)LocalItemFactory.create(account, directory);
        model.setParent(getParentModel());
        // The listing is handed over only when the new model's own children state reports
        // getOverhang() false.
        if (!model.getChildrenState().getOverhang())
            model.getChildrenState().set(getChildrenState().reset());

        return model;
    }

    @Override
    public void refresh(ResultCallback callback) {
        // Reloading is left to the item loader, which receives this view model and the caller's
        // callback.
        ServiceLocator2.getItemLoader().load(this, callback);
    }

    /** The local path a local item URI stands for: same as {@link #localIdFromUri(URI)}. */
    public static String pathFromUri(URI uri) {
        return localIdFromUri(uri);
    }

    protected static File createLocalRoot(Application app, AccountModel account, String localrootName){
        final File localroot = new File(externalStorage, localrootName);

        // mkdirs creates any missing parents; a plain file already using the name stays a file,
        // and then the next check throws.
        if(!localroot.exists()) localroot.mkdirs();
        if(!localroot.exists() || !localroot.isDirectory()) throw new RuntimeException("Cannot create local root for user" + account.getUserName());

        return localroot;
    }

    @Override
    public String getTitle() {
        // The title is the full path, while the display name is only the directory's last path
        // segment.
        return directory.getPath();
    }

    public boolean isLocal() {
        return true;
    }

    @Override
    public String getItemType() {
        return "folder";
    }

    @Override
    public boolean canShareAnonymously() {
        return false;
    }

    @Override
    public boolean canScopedCopy() {
        return true;
    }

    @Override
    public boolean canScopedMove() {
        return true;
    }
}
