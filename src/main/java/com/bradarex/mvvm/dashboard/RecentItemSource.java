package com.bradarex.mvvm.dashboard;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.itemviewmodel.ItemListing;

import java.util.ArrayList;

/**
 * A recent item source queries recent items from the recent database.
 */
public interface RecentItemSource extends DateFormats {

  /**
   * Query for a list of items.
   *
   * @param itemRoot   the item root
   * @param connection the connection to use
   * @param maxItems   the maximum number of items to query
   * @return a list of recent item models
   */
  ArrayList<ItemListing> query(String itemRoot, String connection, int maxItems);

}
