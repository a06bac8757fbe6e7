/*
 * Supplies sorting comparators: each call returns a new SpecialFolderComparator set to the
 * requested direction.
 */
package com.bradarex.mvvm.services.factory;

import com.bradarex.mvvm.services.ViewFactory;
import com.bradarex.mvvm.sort.BaseComparator;
import com.bradarex.mvvm.sort.SpecialFolderComparator;

public class ViewModelFactory implements ViewFactory {
    @Override
    public BaseComparator createComparator(BaseComparator.SortDirection sort) {
        return new SpecialFolderComparator(sort);
    }
}
