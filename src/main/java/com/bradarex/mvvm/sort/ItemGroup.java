/*
 * Holds item view models in a map keyed by getId. The map is filled either from a list or from an
 * SFFolder's children after they are mapped to view models. Sorting never changes the map:
 * getSorted copies the values to an array and sorts that with a comparator chosen from the
 * SortType. Groups are created through Builder, whose optional parent only decides whether
 * insertion order is kept.
 */
package com.bradarex.mvvm.sort;

import com.pelvaro.sharefile.api.models.SFFolder;
import com.pelvaro.sharefile.api.models.SFItem;
import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.favorites.FavoritesContract;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.itemviewmodel2.ItemViewModelFactory;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemGroup implements ItemCollection {

    private final AccountModel context;
    /**
     * Keys are item ids, so adding an item whose id already exists replaces the earlier one.
     */
    private final Map<String, ItemViewModel> items;

    protected ItemGroup(AccountModel ac, ItemViewModel parent) {
        context = ac;
        // Favorites parents keep insertion order through LinkedHashMap. Every other group uses
        // HashMap, whose iteration order is unspecified, so getAll order is meaningful only for
        // favorites.
        if (null != parent && parent instanceof FavoritesContract) {
            items = new LinkedHashMap<>();
        } else {
            items = new HashMap<>();
        }

    }

    @Override
    public ItemViewModel getById(String id) {
        return items.get(id);
    }

    @Override
    public ItemViewModel[] getAll() {
        // Returns a new array on each call, so callers can sort or edit it without changing the
        // group.
        return items.values().toArray(new ItemViewModel[0]);
    }

    @Override
    public ItemViewModel[] getSorted(SortType sortType) {
        ItemViewModel[] res = getAll();
        BaseComparator comparator = comparatorFor(sortType);
        // Arrays.sort on objects is stable. NO_SORT's comparator returns 0 for every pair, so it
        // leaves the getAll order unchanged, and ties under the other comparators keep that order
        // too.
        Arrays.sort(res, comparator);
        return res;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(ItemViewModel itemViewModel) {
        items.put(itemViewModel.getId(), itemViewModel);
    }

    @Override
    public void remove(ItemViewModel itemViewModel) {
        items.remove(itemViewModel.getId());
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }


    private void addFolderChildren(SFFolder folder) {
        // A null folder, or one whose children are null or empty, adds nothing.
        if (folder != null && folder.getChildren() != null && !folder.getChildren().isEmpty()) {
            addChildItems(folder.getChildren(),folder);
        }
    }


    private void addItems(List<ItemViewModel> children) {
        for (ItemViewModel i : children) {
            add(i);
        }
    }

    /**
     * Before mapping, each child's parent link is set to the given folder in two cases: when the
     * link is missing, or when it has the same id but is not an SFFolder instance. A parent with a
     * different id is kept.
     */
    private void addChildItems(ArrayList<SFItem> children, SFFolder parent) {
        for (SFItem childItem : children) {
            if(null != parent){
                if(null == childItem.getParent()){
                    childItem.setParent(parent);
                }
                else{
                    String id = childItem.getParent().getId();
                    if(null != id && id.equals(parent.getId())){
                        if(!(childItem.getParent() instanceof  SFFolder)){
                            childItem.setParent(parent);
                        }
                    }
                }
            }

            // Let's try to build a View Model for the reported child ...
            ItemViewModel childViewModel = toViewModel(context, childItem);
            // If this failed, record this ...
            if (childViewModel == null) {
                // the standard mapping doesn't know how to interpret this thing.
                Log2.errorWithThrowable("ItemGroupViewModel", new Exception("don't know how to map this model to a view model: " + childItem.getClass().toString()));
                // Skipping the child lets the rest of the children still be added.
                continue;
            }
            putItem(childViewModel);
        }
    }

    /**
     * The ac argument is not read; mapping uses the group's own account. Subclasses can override
     * this to change how an SFItem becomes a view model.
     */
    protected ItemViewModel toViewModel(AccountModel ac, SFItem item) {
        return ItemViewModelFactory.create(context, item);
    }

    /**
     * Same effect as add.
     */
    public void putItem(ItemViewModel vm) {
        items.put(vm.getId(), vm);
    }

    /**
     * The DATE, NAME and SIZE pairs differ only in direction. TOP_LEVEL asks app config for its
     * comparator, so that ordering is defined there.
     */
    private BaseComparator comparatorFor(final SortType sortType) {
        BaseComparator result;
        switch (sortType) {
            case DATE_DOWN:{
                result = new DateComparator(BaseComparator.SortDirection.DESC);
                break;
            }
            case DATE_UP:{
                result = new DateComparator(BaseComparator.SortDirection.ASC);
                break;
            }
            case NAME_DOWN:{
                result = new NameComparator(BaseComparator.SortDirection.DESC);
                break;
            }
            case NAME_UP:{
                result = new NameComparator(BaseComparator.SortDirection.ASC);
                break;
            }
            case SIZE_DOWN:{
                result = new SizeComparator(BaseComparator.SortDirection.DESC);
                break;
            }
            case SIZE_UP:{
                result = new SizeComparator(BaseComparator.SortDirection.ASC);
                break;
            }
            case TOP_LEVEL:{
                result = ServiceLocator2.getAppConfig().getTopLevelComparator(BaseComparator.SortDirection.DEF);
                break;
            }
            case NO_SORT:
            {
                result = new NoSortComparator(BaseComparator.SortDirection.DEF);
                break;
            }
            case DASHBOARD:{
                result = new ValueComparator(BaseComparator.SortDirection.DEF);
                break;
            }
            default:{
                // Falls back to leaving the getAll order unchanged.
                result = new NoSortComparator(BaseComparator.SortDirection.DEF);
                break;
            }
        }

        return result;
    }

    // ------------------------------------------------------------------------------------------
    // builder

    public static class Builder<T extends Builder> {
        private AccountModel context;
        private ItemViewModel parent;

        public Builder(AccountModel ac) {
            this.context = ac;
        }

        /**
         * The self-type T lets a subclass builder return its own type from withParent. The cast is
         * unchecked, so T must be the builder's actual class.
         */
        @SuppressWarnings("unchecked")
        public T withParent(ItemViewModel folder) {
            this.parent = folder;
            return (T) this;
        }

        /**
         * Each build method creates a new, independent group, so one builder can produce several
         * groups.
         */
        public ItemGroup build() {
            return new ItemGroup(context, parent);
        }

        /**
         * A null or childless folder gives an empty group.
         */
        public ItemCollection buildFromFolder(SFFolder folder) {
            ItemGroup result = new ItemGroup(context, parent);
            result.addFolderChildren(folder);
            return result;
        }

        /**
         * Items are added in list order. With a favorites parent, a later duplicate id replaces
         * the value but keeps the first one's position.
         */
        public ItemCollection buildFromList(List<ItemViewModel> children) {
            ItemGroup result = new ItemGroup(context, parent);
            result.addItems(children);
            return result;
        }

    }
}
