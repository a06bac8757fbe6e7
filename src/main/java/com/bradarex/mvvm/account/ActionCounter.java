/*
 * Keeps a count for each string id in a HashMap, held in one ActionCounter that is registered with
 * the ServiceLocator2 view-model registry. trackCount fetches or creates that instance, then bumps
 * the id's count. The first call for an id sets it to 0 and each later call adds one, so after
 * three calls the count is 2. clearCount removes the id so it starts over. The instance methods
 * lock the instance, while the two static methods lock the class.
 */
package com.bradarex.mvvm.account;

import java.util.HashMap;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.services.ServiceLocator2;

public class ActionCounter implements DateFormats {
    private final HashMap<String,Integer> counts = new HashMap<>();

    private synchronized void removeKey(String actionItemId) {
        counts.remove(actionItemId);
    }

    /**
     * Returns the count before adding one, because put returns the old value. An unknown id starts
     * at 0, as with trackCount.
     */
    public synchronized Integer increment(String actionItemId) {
        return counts.put(actionItemId,counts.getOrDefault(actionItemId,-1)+1);
    }

    public synchronized Integer getCount(String actionItemId) {
       return counts.get(actionItemId);
    }

    public synchronized void resetCount(String actionItemId) {
        counts.put(actionItemId,0);
    }

    /** Forgets every id; the next trackCount of any id starts again at 0. */
    public synchronized void clear() {
        counts.clear();
    }

    /** Sets every known id back to 0. */
    public synchronized void reset() {
        for (String actionItemId : counts.keySet()) {
            counts.put(actionItemId, 0);
        }
    }

    /**
     * The counter is created and registered on first use. getCount returning null is what marks an
     * id as new. Both static methods lock the class, so two threads cannot each register a fresh
     * counter through them.
     */
    public synchronized static ActionCounter trackCount(String actionItemId) {
        ActionCounter counter = (ActionCounter) ServiceLocator2.getViewModels().getViewModel(ActionCounter.class);

        if (counter == null) {
            counter = new ActionCounter();
            ServiceLocator2.getViewModels().registerViewModel(ActionCounter.class, counter);
        }

        if (counter == null || counter.getCount(actionItemId) == null) {
            counter.resetCount(actionItemId);
        } else {
            counter.increment(actionItemId);
        }

        return counter;
    }

    /**
     * Does nothing when no counter has been registered yet.
     */
    public synchronized static void clearCount(String actionItemId) {
        ActionCounter counter = (ActionCounter) ServiceLocator2.getViewModels().getViewModel(ActionCounter.class);

        if (counter != null) {
            counter.removeKey(actionItemId);
        }
    }
}
