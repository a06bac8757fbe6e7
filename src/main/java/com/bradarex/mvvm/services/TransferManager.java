package com.bradarex.mvvm.services;

import com.pelvaro.sharefile.api.models.SFWorkflowType;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.itemviewmodel.ItemListing;

/**
 * AnalyticsReporter provides this through getSessionService in ServiceLocator3. Lifecycle hooks
 * such as onForeground, onBackground, onNetworkChange and onLogout sit alongside start, stop,
 * resume and setPaused.
 */
public interface TransferManager {

    void setActiveAccount(AccountModel accountViewModel);

    void start();

    void resume();

    void cancelAll();

    void flush();

    void notifyChanged();

    void startWorkflow(FileViewContract file, SFWorkflowType workflow);

    void moveTransfer(String prevId, String newId);

    void onNetworkChange();

    void setPaused(boolean paused);

    void stop();

    void onBackground();

    void renameItem(ItemViewModel item, String newName);

    void cancelTransfer(String accountId);

    void onLogout();

    void clearAccount(AccountModel account);

    void setListing(ItemListing list);

    void removeTransfer(String itemId);

    void reset();

    void retry();

    void onForeground();

    /**
     * trackEvent and untrackEvent take identical arguments; the timed state is passed through a
     * ValueHolder.
     */
    void trackEvent(Event event, String tag, long time, ValueHolder<TimedState> eventState);

    void untrackEvent(Event event, String tag, long time, ValueHolder<TimedState> eventState);
}
