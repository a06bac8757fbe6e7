/*
 * Displays one contact as a removable chip inside SFEmailAutoCompleteTextView. create inflates the
 * chip and wires its remove button to take the bound item out of the owning text view, and bind
 * sets the item and its label.
 */
package com.bradarex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.Contact;

public class SFContactChipLayout extends FrameLayout {


    Contact item;
    android.widget.TextView label;
    android.widget.ImageView removeButton;
    SFEmailAutoCompleteTextView autoComplete;

    public SFContactChipLayout(Context context) {
        super(context);
    }

    public SFContactChipLayout(Context context, AttributeSet t) {
        super(context, t);
    }

    public static SFContactChipLayout create(Context c, SFEmailAutoCompleteTextView auto) {
        LayoutInflater i = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The text view's parent is passed only so the inflated chip gets suitable layout
        // parameters. The chip is not attached to it.
        final SFContactChipLayout l =(SFContactChipLayout)i.inflate(R.layout.contact_chip_layout, (ViewGroup) auto.getParent(), false);
        l.autoComplete = auto;
        l.label = (TextView)l.findViewById(R.id.textView);
        l.removeButton = (ImageView)l.findViewById(R.id.imageView);
        l.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the bound item to ContactInfo, so bind must have been given a ContactInfo
                // before the remove button is tapped.
                l.autoComplete.removeObject((ContactInfo) l.item);
            }
        });
        return l;
    }

    public SFContactChipLayout bind(Contact item) {
        this.item = item;
        String label = item.toString();
        if (this.item instanceof ContactInfo) {
            // For a ContactInfo, the name wins when it is non-null and the email is used
            // otherwise. Any other Contact is shown with toString.
            label = ((ContactInfo) this.item).name != null ? ((ContactInfo) this.item).name : ((ContactInfo) this.item).email;
        }
        this.label.setText(label);
        return this;
    }
}
