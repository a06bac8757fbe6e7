package com.bradarex.mvvm.services;

import com.bradarex.mvvm.sort.BaseComparator;

public interface ViewFactory {
    /**
     * Builds the comparator used for sorting in the given direction.
     */
    BaseComparator createComparator(BaseComparator.SortDirection dir);
}
