/*
 * View model for a shared link item. It exposes the link's URI, an enabled state tied to
 * connectivity, and an action that opens the link in a browser. openLink records the action with
 * the transfer manager, adds the item to recent items, and posts an ItemEvent wrapping a
 * BrowserIntent on the event bus. The item reports type "url" and is never selectable.
 */
package com.bradarex.mvvm.link;

import android.net.Uri;

import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFLink;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ItemEvent;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.intents.BrowserIntent;
import com.bradarex.mvvm.item.SharefileItemViewModel;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.net.URI;
import java.net.URLDecoder;

public class LinkViewModel extends SharefileItemViewModel implements LinkNavigator {
    private final SFLink sfLink;

    private static String TAG= "LinkViewModel";
    private static String ANALYTICS_NAME= "Link";

    private Observable<Boolean> connected = ViewModels.getConnectionState().getConnected();

    /**
     * Its only declared source is the connection observable. The value, computed in the method
     * named hasTopPadding, is true only when both connected and canSendItem are true.
     */
    public final DerivedValue<Boolean> isEnabled = new DerivedValue<Boolean>(connected) {
        @Override
        protected Boolean hasTopPadding() {
            return connected.getValue() && canSendItem();
        }
    };

    public Observable<Boolean> getEnabledState() {
        return isEnabled;
    }

    public LinkViewModel(AccountModel next, SFLink Link) {
        super(next, Link);
        sfLink = Link;
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.URL);
    }

    public URI getUri(){
        return sfLink.getUri();
    }

    @Override
    public void openLink(){
        // The steps run in order inside one try. If parsing or tracking throws, the item is not
        // added to recent items and no event is posted; the exception is logged and not rethrown.
        try {
            // The URI is parsed as is, keeping its encoding. For example, "a%20b" and "a+b" stay distinct.
            Uri uri = Uri.parse(getUri().toString());

            ServiceLocator2.getTransferManager().trackAction(this, "openLink");

            RecentItems.getInstance().addItem(this);
            ServiceLocator2.getEventBus().post(new ItemEvent(new BrowserIntent(uri)));
        } catch (Exception e) {
            Log2.errorWithThrowable(TAG, e);
        }
    }

    public boolean isSelectable2() {
        return false;
    }

    @Override
    public String getItemType(){
        return "url";
    }

    @Override
    protected String getSupportedDataType() {
        // Returns the ANALYTICS_NAME constant, "Link".
        return ANALYTICS_NAME;
    }
}
