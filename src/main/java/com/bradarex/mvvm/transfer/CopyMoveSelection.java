package com.bradarex.mvvm.transfer;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemViewModel;

import java.util.List;

/**
 * Represents a group of items to be copied or moved.
 */
public interface CopyMoveSelection extends DateFormats {

  /**
   * Gets the copy move items.
   *
   * @return the items
   */
  List<ItemViewModel> getItems();

  /**
   * Copy to destination folder.
   *
   * @param destination the destination folder
   */
  void copyTo(FolderItem destination);

  /**
   * Move to destination folder.
   *
   * @param destination the destination folder
   */
  void moveTo(FolderItem destination);

  /**
   * Gets whether this is a copy operation.
   *
   * @return true, if it is a copy operation
   */
  boolean isCopy();

  /**
   * Gets whether the destination folder supports this operation.
   *
   * @param destination the destination folder
   * @return true, if the destination folder supports this operation
   */
  boolean isVisibleFor(FolderItem destination);

  /** Same as {@link #isVisibleFor(FolderItem)}: the folder can take the items. */
  default boolean isValidTarget(FolderItem destination) {
    return isVisibleFor(destination);
  }

}
