/*
 * Wraps a server note in the shared item view model. It reports type "note", is never local, and
 * uses the note section's icon value as its sort index. canCreateNote is exposed as the
 * add-enabled observable; it lists the connection observable as its dependency and is true only
 * while connected and canSendItem holds. postRefresh posts an ItemNavigation event for this item
 * on the event bus.
 */
package com.bradarex.mvvm.note;

import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFNote;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ItemNavigation;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.item.SharefileItemViewModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;

public class NoteViewModel extends SharefileItemViewModel implements NoteView {

    private static String noteLabel = "Note";
    private SFNote note;
    private Observable<Boolean> canCreate = ViewModels.getConnectionState().isConnected();

    public final DerivedValue<Boolean> canCreateNote = new DerivedValue<Boolean>(new Observable[]{canCreate}) {
        @Override
        protected Boolean hasTopPadding() {
            return computeCanCreate();
        }

        protected Boolean computeCanCreate() {
            // Because of short-circuit evaluation, canSendItem is not called while disconnected;
            // the result is then false.
            return canCreate.reset() && canSendItem();
        }
    };

    public NoteViewModel(AccountModel account, SFNote note) {
        super(account, note);
        this.note = note;
    }

    @Override
    public Observable<Boolean> observeAddEnabled() {
        return canCreateNote;
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.NOTE);
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public String getItemType() {
        return "note";
    }

    @Override
    protected String getSupportedDataType() {
        return noteLabel;
    }

    @Override
    public void postRefresh() {
        ServiceLocator2.getEventBus().post(new ItemNavigation(this));
    }
}
