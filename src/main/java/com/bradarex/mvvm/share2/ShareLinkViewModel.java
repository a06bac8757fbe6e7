/*
 * Lets the user pick files in a folder navigator and turns the picked set into one share link. A
 * listener on the navigator's selection keeps selectedFiles in step. shareEnabled is true only
 * while online with at least one file chosen. share shows a cancelable progress state and asks the
 * share service for a link. On success it answers with a copy of the starting intent, carrying the
 * file names and the link, as an IntentResult on the message bus.
 */
package com.bradarex.mvvm.share2;

import android.content.Intent;

import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.binding.observable.ArrayListener;
import com.pelvaro.binding.observable.DerivedValue;
import com.pelvaro.binding.observable.Observable;
import com.pelvaro.sharefile.api.models.SFShare;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ActivityResultNavigation;
import com.bradarex.mvvm.account.ErrorInfo;
import com.bradarex.mvvm.account.SettingsMessage;
import com.bradarex.mvvm.account2.ProgressState;
import com.bradarex.mvvm.browse2.FolderNavigator;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.AppResources.MessageKey;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareLinkViewModel implements ShareViewModel {
    public final Observable<Boolean> canShare = ViewModels.getConnectionState().getOnlineState();
    public final FolderNavigator loading = new FolderNavigator();
    /**
     * Lists only canShare as a source; selection changes reach it through updateSelection, which
     * calls hasBorderData after each change.
     */
    public final DerivedValue<Boolean> shareEnabled = new DerivedValue<Boolean>(false, canShare) {

        @Override
        protected Boolean hasTopPadding() {
            return canShare.reset() && !selectedFiles.isEmpty();
        }
    };

    /**
     * Keyed by item id, so selecting the same item twice keeps one entry, and removing an
     * unselected id does nothing.
     */
    private final HashMap<String, ItemViewModel> selectedFiles = new HashMap<>();
    private final Intent intent;

    public ShareLinkViewModel(Intent intent) {
        this.intent = intent;
        // selectionListener is already set here, since field initializers run before the
        // constructor body even though it is declared below.
        loading.getSelection().addListener(selectionListener);
    }

    @Override
    public Observable<Boolean> getShareEnabled() {
        return shareEnabled;
    }

    private final ArrayListener<com.bradarex.mvvm.itemviewmodel2.ItemViewModel> selectionListener =
            new ArrayListener<com.bradarex.mvvm.itemviewmodel2.ItemViewModel>() {

                @Override
                public void onChanged(com.bradarex.mvvm.itemviewmodel2.ItemViewModel[] added, com.bradarex.mvvm.itemviewmodel2.ItemViewModel[] removed) {
                    // Either array may be null; added items are applied before removed ones.
                    if (added != null) {
                        for (com.bradarex.mvvm.itemviewmodel2.ItemViewModel item : added) {
                            updateSelection(item, true);
                        }
                    }
                    if (removed != null) {
                        for (com.bradarex.mvvm.itemviewmodel2.ItemViewModel item : removed) {
                            updateSelection(item, false);
                        }
                    }
                }
            };

    public void updateSelection(ItemViewModel item, boolean isSelected) {
        // A null item is ignored, and shareEnabled is not touched.
        if (item == null){
            return;
        }

        if (isSelected) {
            selectedFiles.put(item.getId(), item);
        } else {
            selectedFiles.remove(item.getId());
        }

        shareEnabled.hasBorderData();
    }

    @Override
    public FolderView getProgress() {
        return loading;
    }

    @Override
    public void share() {
        // Being offline also lands here and is reported with the same no-files-selected message.
        if (!shareEnabled.reset()) {
            dispatch(new ErrorInfo(MessageKey.MDX_NO_FILES_SELECTED));
        } else {
            // Snapshot of the selection taken before the async call; its order follows the HashMap
            // and is not defined.
            final ItemViewModel[] items = new ArrayList<>(selectedFiles.values()).toArray(new ItemViewModel[0]);
            String msgSharingLinks = ServiceLocator2.getResources().getMessage(MessageKey.MDX_GENERATING_LINKS);
            // One progress state is shared by all three callbacks, and each of them hides it.
            final ProgressState progressState = new ProgressState(false, msgSharingLinks);
            progressState.cancelable.set(true);
            dispatch(new SettingsMessage(progressState));

            ServiceLocator2.getShareService().createShare(items,false,new ResultCallback<SFShare>() {
                @Override
                public void onSuccess(SFShare share) {
                    progressState.visible.set(false);
                    ArrayList<String> names = new ArrayList<>();
                    ArrayList<String> links = new ArrayList<>();
                    // Each list holds one entry: all names joined by commas, and the single share
                    // URI.
                    names.add(buildFileNames(items));
                    links.add(share.getUri().toString());

                    // Copying leaves the starting intent unchanged while the extras go on the
                    // copy, sent with result code 1.
                    Intent intent1 = new Intent(intent);
                    intent1.putExtra("com.bradarex.mobile.shared.attach_display_names",names);
                    intent1.putExtra("com.bradarex.mobile.shared.attach_links",links);
                    dispatch(new ActivityResultNavigation.IntentResult(intent1, 1));
                }

                @Override
                public void onError(int i, String s, Exception e) {
                    progressState.visible.set(false);
                    dispatch(new ErrorInfo(s,e));
                }

                @Override
                public void onCancel() {
                    // On cancel the state is made indeterminate before being hidden, and nothing
                    // is posted.
                    progressState.indeterminate.set(true);
                    progressState.visible.set(false);
                }
            });
        }
    }

    private String buildFileNames(ItemViewModel[] items) {
        if(items == null || items.length == 0){
            // Example: items named a.txt and b.pdf give "a.txt,b.pdf"; an empty or null array
            // gives the placeholder.
            return "<no files>";
        }

        StringBuilder fileNames = new StringBuilder();

        boolean isFirst = true;
        for(ItemViewModel item : items){
            if(!isFirst){
                fileNames.append(",");
            }
            fileNames.append(item.getName());
            isFirst = false;
        }

        return fileNames.toString();
    }

    private void dispatch(DateFormats.FormatMarker message){
        ServiceLocator2.getMessageBus().post(message);
    }
}
