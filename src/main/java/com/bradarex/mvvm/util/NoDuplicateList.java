/*
 * An ArrayList of OData objects whose addAll skips items whose id is already present.
 */
package com.bradarex.mvvm.util;

import com.pelvaro.sharefile.api.models.SFODataObject;
import com.bradarex.core.log.Log2;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Override array list to prevent duplicates
 */
public class NoDuplicateList<T extends SFODataObject> extends ArrayList<T> {

    /**
     * Only addAll filters, checking against the growing list, so repeats within one collection are
     * also dropped. Items with a null id are always added. Returns true even when nothing was
     * added.
     */
    @Override
    public boolean addAll(Collection<? extends T> collection) {

        for(T obj : collection){
            if(!containsId(obj.getId())){
                super.add(obj);
            }
        }

        return true;
    }

    boolean containsId(String id){
        if(id != null) {
            for (T data : this) {
                if (id.equals(data.getId())) {
                    Log2.verbose("ArrayListNoDuplicates", "Set already contains: " + data.getId());
                    return true;
                }
            }
        }
        return false;
    }
}
