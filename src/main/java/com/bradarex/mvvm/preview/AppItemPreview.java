/*
 * Preview of a link item: selecting it opens the link, the shared flag follows the connection
 * state, and it is never previewable.
 */
package com.bradarex.mvvm.preview;

import com.pelvaro.binding.observable.Observable;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.link.LinkNavigator;

public class AppItemPreview  extends AbstractItemPreview {

    private final LinkNavigator item;

    public AppItemPreview(LinkNavigator item) {
        super(item);
        this.item = item;
    }

    @Override
    public void setSelected(boolean selected) {
        // The link opens for both true and false.
        item.openLink();
    }

    @Override
    public Observable<Boolean> isShared() {
        return ViewModels.getConnectionState().reset();
    }

    @Override
    public boolean isPreviewable() {
        return false;
    }
}
