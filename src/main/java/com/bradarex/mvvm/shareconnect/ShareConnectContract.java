/*
 * Marker interface adding nothing to ItemViewModel; ShareConnectFolder implements it.
 */
package com.bradarex.mvvm.shareconnect;

import com.bradarex.mvvm.itemviewmodel2.ItemViewModel;

public interface ShareConnectContract extends ItemViewModel {
}
