/*
 * Contract for a share screen: observable share-enabled state, a FolderView for progress, and the
 * share action.
 */
package com.bradarex.mvvm.share2;

import com.pelvaro.binding.observable.Observable;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.browse2.FolderView;

public interface ShareViewModel extends DateFormats {
    Observable<Boolean> getShareEnabled();
    FolderView getProgress();


    void share();
}
