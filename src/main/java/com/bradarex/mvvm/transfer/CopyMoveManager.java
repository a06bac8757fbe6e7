package com.bradarex.mvvm.transfer;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sharedfolders.SharedFoldersContract;
import com.bradarex.resources.Resources2;

import java.util.ArrayList;
import java.util.List;

/**
 * A copy/move manager starts the copy or move operation for a group of items.
 */
public class CopyMoveManager implements CopyMoveSelection {

  protected boolean copy;
  protected ArrayList<ItemViewModel> items;

  private boolean hasFolders = false;
  private boolean hasFiles = false;

  /**
   * Constructs a new copy/move manager.
   *
   * @param pItems the items to copy/move
   * @param copy   true, if the items should be copied, false otherwise
   */
  public CopyMoveManager(final List<ItemViewModel> pItems, final boolean copy) {
    // Copies the caller's list, so later changes to that list do not alter the selection.
    this.items = new ArrayList<ItemViewModel>(pItems);
    this.copy = copy;

    // Both flags are computed once, here. Changes made later through the list that getItems
    // returns do not update them.
    hasFolders = computeHasFolders();
    hasFiles = computeHasFiles();
  }

  @Override
  public void copyTo(final FolderItem destination) {
    // An empty selection starts no task and posts no progress message, so no callback runs.
    if (this.items != null && this.items.size() > 0) {
      final String message = ServiceLocator2.getStringResources()
          .getFormattedString(Resources2.Strings.strCopyInProgress, this.items.size());
      ServiceLocator2.getEventBus()
          .post(new ViewButtonMessage(null, message, -1));
      final CopyCallback callback = new CopyCallback(destination);
      final CopyMoveTask<ItemViewModel> task =
          new CopyMoveTask<>(this.items, destination, true, callback);
      task.start();
    }
  }

  /**
   * The sync state is set only when a task starts. Only MoveCallback sets it back to false.
   */
  @Override
  public void moveTo(final FolderItem destination) {
    if (this.items != null && this.items.size() > 0) {
      // sync mutex
      ViewModels.getAccountManager().getSyncState().set(true);
      final MoveCallback callback = new MoveCallback(destination);
      final CopyMoveTask<ItemViewModel> task =
          new CopyMoveTask<>(this.items, destination, false, callback);
      task.start();
    }
  }

  @Override
  public boolean isCopy() {
    return copy;
  }

  public boolean hasFoldersFlag() {
    return hasFolders;
  }

  public boolean hasFilesFlag() {
    return hasFiles;
  }

  private boolean computeHasFolders() {
    for (ItemViewModel i : items) {
      // Any item that implements FolderItem counts as a folder and every other item counts as a
      // file. A mixed selection sets both flags.
      if (i instanceof FolderItem) {
        return true;
      }
    }
    return false;
  }

  private boolean computeHasFiles() {
    for (ItemViewModel i : items) {
      if (!(i instanceof FolderItem)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public List<ItemViewModel> getItems() {
    return items;
  }

  /**
   * Checks whether the destination accepts the selected items. The destination must allow the
   * operation and must not be the root. A destination equal to the parent of the first selected
   * item is only accepted when copying folders only.
   *
   * @param destination the destination
   * @return true, if enabled
   */
  @Override
  public boolean isVisibleFor(final FolderItem destination) {
    if (isCopy() ? !destination.canScopedCopy() : !destination.canScopedMove()) {
      return false;
    }
    if (destination.isRootOrTop()) {
      return false;
    }

    if (isPermitted() && !ViewModels.getConnectionState().reset().reset()) {
      return false;
    }

    // The first item's parent stands for the parent of the whole selection. An empty selection
    // throws here.
    final String selectedParentId = getItems().get(0).getParentId();

    final boolean enabled;
    // folders only, or a destination other than the current parent
    if ((isCopy() && !hasFilesFlag())
        || !selectedParentId.equalsIgnoreCase(destination.getItemRoot())) {
      if (destination instanceof SharedFoldersContract && hasFilesFlag()) {
        // shared folders destination does not take files
        enabled = false;
      } else if (hasFoldersFlag()) {
        // If any folder is selected, the destination must allow adding folders. canUpload is
        // checked only for selections that hold files alone.
        enabled = destination.getAddFolderEnabled().reset();
      } else {
        enabled = destination.canUpload();
      }
    } else {
      enabled = false;
    }
    return enabled;
  }

  /**
   * Subclasses can return false to skip the connection check in isVisibleFor.
   */
  protected boolean isPermitted() {
    return true;
  }

  /**
   * Clears the sync state on both outcomes and posts the message. On success it also flags the
   * destination URI and navigates back and then into the destination.
   */
  protected class MoveCallback extends ResultCallback<String> {

    private final FolderItem target;

    public MoveCallback(final FolderItem target) {
      this.target = target;
    }

    @Override
    public void onSuccess(final String data) {

      final BrowseViewModel browse =
          (BrowseViewModel) ViewModels.getViewModel(BrowseViewModel.class);

      // sync mutex
      ViewModels.getAccountManager().getSyncState().set(false);

      // message
      ServiceLocator2.getEventBus()
          .post(new ViewButtonMessage(null, data, 0));
      ServiceLocator2.getEventBus().post(new NamedToggleEvent(this.target.getUri().toString(), true));

      // navigate back
      browse.goBack();
      // browse folder
      browse.navigateToFolderItem(this.target);
    }

    @Override
    public void onFailure(final int errorCode, final String data, final Exception e) {

      super.onFailure(errorCode, data, e);

      // sync mutex
      ViewModels.getAccountManager().getSyncState().set(false);

      // message
      ServiceLocator2.getEventBus()
          .post(new ViewButtonMessage(null, data, 0));
    }
  }

  /**
   * Leaves the sync state alone, since copyTo never sets it.
   */
  protected class CopyCallback extends ResultCallback<String> {

    private final FolderItem target;

    public CopyCallback(final FolderItem target) {
      this.target = target;
    }

    @Override
    public void onSuccess(final String data) {
      ServiceLocator2.getEventBus()
          .post(new ViewButtonMessage(null, data, 0));
      ServiceLocator2.getEventBus().post(new NamedToggleEvent(this.target.getUri().toString(), true));
    }

    @Override
    public void onFailure(final int errorCode, final String data, final Exception e) {
      super.onFailure(errorCode, data, e);
      ServiceLocator2.getEventBus()
          .post(new ViewButtonMessage(null, data, 0));
    }
  }
}
