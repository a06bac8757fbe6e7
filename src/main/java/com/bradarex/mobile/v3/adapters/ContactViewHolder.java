/*
 * Holds the views of one contacts-picker row, found once when the holder is built so
 * ContactsPickerAdapter can bind and animate them without searching the view tree on every bind.
 */
package com.bradarex.mobile.v3.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;

public class ContactViewHolder extends RecyclerView.ViewHolder {

    public TextView displayNameView = null;
    public TextView primaryEmailView = null;
    public TextView initialsView = null;
    public RelativeLayout container = null;
    public ImageView avatarView = null;

    public ContactViewHolder(View itemView) {
        super(itemView);
        // Any id missing from the inflated layout leaves its field null.
        displayNameView = (TextView) itemView.findViewById(R.id.addressbook_item_displayname);
        primaryEmailView = (TextView) itemView.findViewById(R.id.addressbook_item_primaryemail);
        initialsView = (TextView) itemView.findViewById(R.id.initialTextView);
        avatarView = (ImageView) itemView.findViewById(R.id.initialTextImage);
        container = (RelativeLayout) itemView.findViewById(R.id.addressBookContentLayout);


    }


}
