/*
 * Setters a list or grid cell exposes, so binding code can fill its text and state without knowing
 * the cell's layout.
 */
package com.bradarex.mobile.v3.adapters;

import android.widget.TextView;

public interface CellContract {
    TextView getTitleView();

    void setTitle(String title);

    void setCheckable(boolean checkable);

    void setSubtitle(String subtitle);

    void setIndicatorVisible(boolean visible);

    void setLoading(boolean isLoading);

    void setItemEnabled(boolean enabled);
}
