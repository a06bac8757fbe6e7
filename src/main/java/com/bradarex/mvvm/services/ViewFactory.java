package com.bradarex.mvvm.services;

import com.bradarex.mvvm.sort.BaseComparator;

public interface ViewFactory {
    /**
     * Builds the comparator used for sorting in the given direction.
     */
    BaseComparator createComparator(BaseComparator.SortDirection dir);

    default BaseComparator getTopLevelComparator(BaseComparator.SortDirection dir) {
        return createComparator(dir);
    }

    /**
     * A managed (MDX) app starts busy, until its first folder is shown.
     */
    default boolean isEnabled() {
        return ServiceLocator2.getPolicies().isEnabled();
    }
}
