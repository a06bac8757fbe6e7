/*
 * Event with one public mutable FileItemViewModel field, null until assigned.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.item.FileItemViewModel;

public class ItemHolderMessage implements DateFormats.FormatMarker {
    public FileItemViewModel holder;
}
