/*
 * Counts per-account interactions in the local store and decides when to post an NpsSurveyMessage
 * on the event bus. recordEvent adds every event to the counts. An app-open event clears the
 * enabled flag, and any other event runs the prompt checks. Those checks need NPS on, a live
 * connection, a policy that allows the survey, and three calendar months since the time stored by
 * recordTimestamp.
 */
package com.bradarex.mvvm.az;

import com.pelvaro.binding.observable.MutableValue;
import com.pelvaro.binding.observable.Settable;
import com.bradarex.mvvm.AppState;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.NpsSurveyMessage;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.Calendar;

public class NpsTrackerImpl implements NpsTracker {
    private final Settable<Boolean> enabled = new MutableValue<>(Boolean.valueOf(false));

    @Override
    public Settable<Boolean> observeEnabled() {
        return this.enabled;
    }

    @Override
    public void recordEvent(String account, String eventtype) {
        // The count is raised before the checks below, so they already include this event.
        ServiceLocator2.getLocalStore().incrementInteraction(account, eventtype);
        if(eventtype.equalsIgnoreCase("ui_app_open")) {
            this.observeEnabled().set(Boolean.valueOf(false));
        } else {
            this.maybeShowPrompt(account);
        }

    }

    private void maybeShowPrompt(String account) {
        if(AppState.getInstance().isNpsEnabled() && ViewModels.getConnectionState().observeConnected().get().booleanValue() && (!ServiceLocator2.getPolicies().isManaged() || ServiceLocator2.getPolicies().shouldShowNps())) {
            long actioncount = ServiceLocator2.getLocalStore().getTotalInteractionCount(account);
            long opencount = ServiceLocator2.getLocalStore().getInteractionCount(account, "ui_app_open");
            // prompt after enough app opens or enough other actions
            boolean enoughoppens = opencount >= 6L;
            // Example: 4 opens and 15 total interactions leave 11 other actions, so the actions
            // trigger fires. With 6 or more opens the app-opens tag wins even when both are met.
            boolean enoughatc = actioncount - opencount >= 11L;
            if((enoughoppens || enoughatc) && this.isPromptDue(account)) {
                String tag = enoughoppens?"nps_trigger_appopens":"nps_trigger_actions";
                ServiceLocator2.getEventBus().post(new NpsSurveyMessage(tag, account));
            }

        }
    }

    private boolean isPromptDue(String account) {
        boolean ret = true;
        long lastprompt = ServiceLocator2.getLocalStore().getNpsDisplayTime(account);
        // A stored time of 0 means never prompted, so the prompt is due.
        if(lastprompt != 0L) {
            Calendar now = Calendar.getInstance();
            Calendar last = Calendar.getInstance();
            last.setTimeInMillis(lastprompt);
            // at least three calendar months since the stored time
            int monthdiff = now.get(1) * 12 - last.get(1) * 12 + now.get(2);
            ret = monthdiff - last.get(2) >= 3;
        }

        return ret;
    }

    @Override
    public void recordTimestamp(String account, long ts) {
        ServiceLocator2.getLocalStore().setNpsDisplayTime(account, ts);
    }
}
