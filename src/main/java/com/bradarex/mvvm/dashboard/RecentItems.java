package com.bradarex.mvvm.dashboard;

import com.bradarex.mvvm.itemviewmodel.ItemListing;
import com.bradarex.mvvm.itemviewmodel.ItemListingViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.storage.entity.StreamRecord;

import java.util.ArrayList;

/**
 * Recent Items uses the recent items database to manage the recent items in the system.
 */
public class RecentItems implements RecentItemSource {

  /**
   * Created on first use in getInstance.
   */
  private static RecentItems instance = null;

  /**
   * Returns an instance.
   *
   * @return the instance
   */
  public static RecentItems getInstance() {
    if (instance == null) {
      instance = new RecentItems();
    }
    return instance;
  }

  private RecentItems() {
    // empty
  }

  @Override
  public ArrayList<ItemListing> query(final String itemRoot, final String connection, final int maxItems) {
    final ArrayList<StreamRecord> streams = //
        ServiceLocator2.getLocalStore().getRecentItems(itemRoot, connection, maxItems);
    return toModels(streams);
  }

  /**
   * Marks a new item recently used.
   */
  public void addItem(final ItemViewModel model) {
    // CopyMoveTask adds the destination folder here after any copy or move with at least one
    // success.
    ServiceLocator2.getLocalStore().saveItem(model);
  }

  /**
   * Removes an item from the recently used item database.
   *
   * @param fileModel the item
   */
  public void removeItem(final ItemViewModel fileModel) {
    ServiceLocator2.getLocalStore().deleteItem(fileModel);
  }

  /**
   * Builds one ItemListingViewModel per record, in the order the database returns them. An empty
   * result gives an empty list.
   */
  private ArrayList<ItemListing> toModels(final ArrayList<StreamRecord> recordList) {
    final ArrayList<ItemListing> models = new ArrayList<ItemListing>();
    for (StreamRecord r : recordList) {
      models.add(new ItemListingViewModel(r));
    }
    return models;
  }

}
