/*
 * Copies or moves a list of items into one destination folder, one item at a time, on top of
 * WorkQueueManager. processItem handles a single item and returns whether it succeeded, and
 * onFinished receives how many succeeded. A copy resolves each item against a root label chosen by
 * provider type. A move builds a new SF model parented to the destination and resolves the item
 * against that model. onFinished reports failure when nothing succeeded; otherwise it records the
 * action, adds the destination to recent items and sends a completed, delayed or partial message
 * to the callback.
 */
package com.bradarex.mvvm.transfer;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.sharefile.api.f.m;
import com.pelvaro.sharefile.api.models.SFFile;
import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.pelvaro.sharefile.api.models.SFLink;
import com.pelvaro.sharefile.api.models.SFNote;
import com.pelvaro.sharefile.api.models.SFODataObject;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.file.FileViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.link.LinkViewModel;
import com.bradarex.mvvm.note.NoteViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.util.WorkQueueManager;
import com.bradarex.resources.Resources2;

import java.util.List;

/**
 * Move and copy task.
 * Items to be moved or copied are given.
 */
public class CopyMoveTask<T extends ItemViewModel> extends WorkQueueManager<T> {

  protected final FolderItem destination;
  protected final boolean isCopy;
  /**
   * Set when any resolve returns something other than an SFItem and never cleared, so a single
   * such item switches the all-done message to the delay text.
   */
  private boolean delayed;
  private String message;

  private String getRootLabel(final ItemViewModel item) {
    final String rootLabel;
    // The cloud provider types listed here use the destination's full URI as the label; every
    // other provider type uses the destination's item root.
    switch (item.getProviderType()) {
      case PROVIDER_TYPE_BOX:
      case PROVIDER_TYPE_DROPBOX:
      case PROVIDER_TYPE_ONEDRIVE:
      case PROVIDER_TYPE_GOOGLEDRIVE:
      case PROVIDER_TYPE_ONEDRIVE_BUSINESS:
      case PROVIDER_TYPE_SHAREPOINT_BUSINESS: {
        rootLabel = destination.getUri().toString();
        break;
      }
      default: {
        rootLabel = destination.getItemRoot();
        break;
      }
    }
    return rootLabel;
  }

  /**
   * Constructs a new move or copy task.
   */
  public CopyMoveTask(final List<T> items, final FolderItem destination, final boolean isCopy,
      final ResultCallback<String> callback) {
    super(items, callback);
    this.destination = destination;
    this.isCopy = isCopy;
  }

  @Override
  protected boolean processItem(final T item) {
    boolean success = false;
    try {
      if (isCopy) {

        final SFODataObject obj =
            ServiceLocator2.getItemService().resolve(item, getRootLabel(item), false);

        // A null result fails only this item, without logging.
        if (obj == null) {
          return false;
        }

        // A result that isn't an SFItem still counts as a success but marks the whole task as
        // delayed.
        if (!(obj instanceof SFItem)) {
          delayed = true;
        }

      } else { // move

        // createItem throws when the destination isn't a FolderViewModel; the catch below logs
        // that, and the item fails.
        final SFItem sfItem = createItem(item, destination);

        // Null means the item is not a folder, file, note or link view model.
        if (sfItem == null) {
          Log2.errorWithThrowable("WorkQueueManager",
              new Exception("got unsupported item for move operation"));
          return false;
        }

        final SFODataObject obj = ServiceLocator2.getItemService().resolve(item, sfItem);

        if (obj == null) {
          return false;
        }

        if (!(obj instanceof SFItem)) {
          delayed = true;
        }
      }
      success = true;
    } catch (Exception e) {
      // Any exception from createItem or resolve is logged here and leaves success false.
      Log2.errorWithThrowable("WorkQueueManager", e);
    }
    return success;
  }

  @Override
  protected void onFinished(final int done) {
    // No item succeeded, so the callback gets the failure text both as data and inside the
    // exception.
    if (done == 0) {
      message = ServiceLocator2.getStringResources()
          .getString(isCopy ? Resources2.Strings.strCopyFailed : Resources2.Strings.strMoveFailed);
      callback.onFailure(0, message, new m(message));
    } else {
      if (isCopy) {
        ServiceLocator2.getTransferManager().trackAction(destination, "copy");
      } else {
        ServiceLocator2.getTransferManager().trackAction(destination, "move");
      }
      // add the destination folder to recently used items
      RecentItems.getInstance().addItem(destination);

      // Example: 3 of 3 done gives the completed text with 3, or the delay text if delayed; 2 of 3
      // gives the partial text with 2 and 3, whatever the delayed flag is.
      if (done == totalCount) {
        if (!delayed) {
          message = ServiceLocator2.getStringResources().getFormattedString(
              isCopy ? Resources2.Strings.strCopyCompleted : Resources2.Strings.strMoveCompleted,
              done);
        } else {
          message = ServiceLocator2.getStringResources().getString(
              isCopy ? Resources2.Strings.strCopyDelay : Resources2.Strings.strMoveDelay);
        }
      } else {
        message = ServiceLocator2.getStringResources().getFormattedString(
            isCopy ? Resources2.Strings.strSuccessOfTotalCopyCompleted
                : Resources2.Strings.strSuccessOfTotalMoveCompleted,
            done, totalCount);
      }
      callback.onSuccess(message);
    }
  }

  /**
   * Builds an unsaved SF model of the same kind as src, parented to the destination's SF folder
   * and carrying src's display name and description; returns null for any other item kind.
   */
  private SFItem createItem(final T src, final FolderItem parent) {
    // Only parents that aren't a FolderViewModel reach the throw, and the cast further down relies
    // on this check.
    if (parent instanceof FolderViewModel) {
    } else {
      throw new RuntimeException("Parent not FolderViewModel");
    }

    SFItem sfItem = null;
    // The types are checked in this order, so the first matching view model type decides which SF
    // model is created.
    if (src instanceof FolderViewModel) {
      sfItem = new SFFolder();
    } else if (src instanceof FileViewModel) {
      sfItem = new SFFile();
    } else if (src instanceof NoteViewModel) {
      sfItem = new SFNote();
    } else if (src instanceof LinkViewModel) {
      sfItem = new SFLink();
    }
    if (sfItem != null) {
      sfItem.setParent(((FolderViewModel) parent).getSfFolder());
      sfItem.setName(src.getDisplayName());
      sfItem.setDescription(src.getDescription());
    }
    return sfItem;
  }

}
