/*
 * Base row holder for item lists that maps the cell contract's setters onto a title, an optional
 * subtitle and badge image views. The view fields are not looked up here; the constructor only
 * hands the row to the base holder.
 */
package com.bradarex.mobile.v3.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder implements CellContract {

    protected ImageView icon;
    protected ImageView offlineBadge;
    protected ImageView sharedBadge;
    protected ImageView lockBadge;
    protected TextView title;
    protected TextView subtitle;

    public BaseItemViewHolder(final View convertView) {
        super(convertView);
    }

    @Override
    public void setCheckable(final boolean checkable) {
        // The checkable state shows or hides the lock badge. GONE rather than INVISIBLE means the
        // hidden badge takes no space.
        lockBadge.setVisibility(checkable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(final String title) {
        this.title.setText(title);
    }

    @Override
    public void setSubtitle(final String text) {
        // A null subtitle hides the view, while an empty string still shows it.
        if(text != null) {
            this.subtitle.setVisibility(View.VISIBLE);
            this.subtitle.setText(text);
        } else {
            this.subtitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void setIndicatorVisible(final boolean isOffline) {
        offlineBadge.setVisibility(isOffline ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoading(final boolean isLoading) {
        // The loading state drives the shared badge's visibility.
        sharedBadge.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public TextView getTitleView() {
        return title;
    }
}
