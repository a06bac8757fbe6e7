/*
 * Presents a file box as a folder in the browse list and builds the folder object that stands for
 * it. The overridden capability observables all return one constant false value, while canUpload
 * reports true and selection, copying and moving are refused. The static finders use the current
 * folder's id and the account to decide whether a file box belongs under that folder.
 * createFileBoxFolder then derives the file box URL by swapping the folder id for box and attaches
 * a shared static item info.
 */
package com.bradarex.mvvm.filebox;

import com.pelvaro.binding.observable.ConstantValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.util.ApiUrlBuilder;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItemInfo;
import com.bradarex.core.log.Log2;
import com.bradarex.core.model.ItemType;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.net.URI;
import java.net.URISyntaxException;

public class FileBoxViewModel extends FolderViewModel implements FileBoxContract {
    /**
     * Built once in the static block and attached to each file box folder this class creates. It
     * allows download, upload, child deletion and send.
     */
    private static final SFItemInfo fileBoxInfo;
    /**
     * Resolved once when the class loads, so the string provider must be available by then; it
     * runs before the static block because of textual order.
     */
    private static final String fileBoxName = ServiceLocator2.getStringProvider().getString(Resources2.Strings.strFileBox);
    /**
     * Constant false, returned by each overridden capability observable below.
     */
    public final ConstantValue<Boolean> isFileBoxActive = new ConstantValue<Boolean>(false);

    static {
        fileBoxInfo = new SFItemInfo();
        fileBoxInfo.setCanDownload(true);
        fileBoxInfo.setCanUpload(true);
        fileBoxInfo.setCanDeleteChildItems(true);
        fileBoxInfo.setCanSend(true);
    }

    public FileBoxViewModel(AccountModel accountModel, SFFolder folder) {
        super(accountModel, folder);
    }

    @Override
    public Observable<Boolean> getSendEnabled() {
        return isFileBoxActive;
    }

    @Override
    public Observable<Boolean> isSyncAvailable() {
        return isFileBoxActive;
    }

    @Override
    public Observable<Boolean> getNoteEnabled() {
        return isFileBoxActive;
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getResourceProvider().getSectionIndex(AppResources.NavigationSection.FILEBOX);
    }

    @Override
    public Observable<Boolean> getAddFolderEnabled() {
        return isFileBoxActive;
    }

    @Override
    public boolean canUpload() {
        return true;
    }

    @Override
    public Observable<Boolean> observeRenameEnabled() {
        return isFileBoxActive;
    }

    @Override
    public boolean isSelectable(){
        return false;
    }

    @Override
    public boolean canCopy() {
        return false;
    }

    @Override
    protected boolean canMove() {
        return false;
    }

    @Override
    public Observable<Boolean> observeMoveEnabled() {
        return isFileBoxActive;
    }

    public static SFFolder findFileBoxParent(SFFolder parent, AccountModel account) {
        // Only the parent's URL is used for the lookup. A found folder is linked back to the
        // parent, and null is returned when no file box applies.
        SFFolder fileBox = FileBoxViewModel.findFileBoxFolder(parent.geturl(), account);
        if (fileBox != null) {
            fileBox.setParent(parent);
        }

        return fileBox;
    }

    public static SFFolder findFileBoxFolder(URI currentFolderUri, AccountModel item) {
        String currentFolderId = ApiUrlBuilder.extractId(currentFolderUri.toString());
        //If filebox is not enabled, no filebox
        if (item.canUseFileBox()) {
            //If we are in the root give us filebox support
            boolean isHome = false;
            // The id root or the account's getId3, in any letter case, counts as home. Failing
            // that, an account with a home folder compares the id against its home folder id. For
            // example, id ROOT on an account that can use the file box yields a new file box
            // folder.
            if (currentFolderId.equalsIgnoreCase("root") || currentFolderId.equalsIgnoreCase(item.getId3())) {
                isHome = true;
            } else if (item.hasHomeFolder()) {
                isHome = currentFolderId.equalsIgnoreCase(item.getHomeFolderId());
            }

            if (isHome) {
                return createFileBoxFolder(currentFolderUri);
            }
        }
        return null;
    }

    private static SFFolder createFileBoxFolder(URI currentFolderUri) {
        SFFolder fileBox = new SFFolder();
        String currentFolderId = ApiUrlBuilder.extractId(currentFolderUri.toString());
        // String.replace swaps every occurrence of the id in the URL, not only the last path
        // segment; for example, with id abc, /folders/abc becomes /folders/box.
        String fileBoxUrl = currentFolderUri.toString().replace(currentFolderId, "box");
        fileBox.setId("box");

        fileBox.setFileName(fileBoxName);
        fileBox.setName(fileBoxName);
        fileBox.set__type(ItemType.FILEBOX.toString());

        fileBox.setIsHidden(false);
        // A URL that fails to parse is logged, and the folder is still returned with seturl
        // skipped.
        try {
            fileBox.seturl(new URI(fileBoxUrl));
        } catch (URISyntaxException ex) {
            Log2.errorWithThrowable("FileBoxViewModel", ex);
        }

        fileBox.setInfo(fileBoxInfo);

        return fileBox;
    }

    @Override
    public String getStreamId() {
        return super.getStreamId();
    }

    @Override
    public String getItemType() {
        // Returns a fixed type string rather than one read from the folder.
        return "filebox";
    }
}
