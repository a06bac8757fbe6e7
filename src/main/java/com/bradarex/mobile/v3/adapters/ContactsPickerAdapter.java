/*
 * Drives a selectable contact list backed by a ContactsPicker. bindItem shows each contact with a
 * circular avatar, and tapping a row calls toggleSelection, which updates the picker, records the
 * change and plays a two-stage flip of the avatar. The picker holds the real selection; this
 * adapter mirrors it in the views and keeps pendingSelections and pendingDeselections as the net
 * changes made through it. commitPendingChanges replays those changes in reverse. In single-select
 * mode, choosing a contact first clears the previous one and rebinds its row.
 */
package com.bradarex.mobile.v3.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mobile.tablet.FlipAnimation;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.contacts.ContactsPicker;

import java.util.ArrayList;
import java.util.List;

public class ContactsPickerAdapter extends RecyclerView.Adapter {

    public ArrayList<ContactInfo> items = new ArrayList<>();

    ContactsPicker selectionManager;
    /**
     * pendingSelections and pendingDeselections never hold the same contact, because
     * updatePendingChanges cancels an entry in one list instead of adding to the other.
     */
    List<ContactInfo> pendingSelections = new ArrayList<>();
    List<ContactInfo> pendingDeselections = new ArrayList<>();
    Activity activity;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ContactsPickerAdapter(Activity activity, ContactsPicker selectionManager, ArrayList<ContactInfo> items) {
        this.selectionManager = selectionManager;
        // Keeps the caller's list rather than a copy, so changes the caller makes to it show after
        // a notify call.
        this.items = items;
        this.activity = activity;
    }


    public ContactViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so layout attributes on the row's root element are not
        // applied.
        View v = inflater.inflate(R.layout.contactspicker_listview_item, null);
        return new ContactViewHolder(v);
    }

    public void bindItem(ContactViewHolder holder, int position) {
        final ContactInfo contact = items.get(position);
        holder.displayNameView.setText(contact.name);
        // updateAvatar also resets scaleX to 1, undoing any mirroring a flip left on a recycled
        // holder.
        updateAvatar(selectionManager.isSelected(contact), holder, contact);
        // In group scope the second line repeats the name instead of showing an email.
        if (!selectionManager.isGroupScope()) {
            holder.primaryEmailView.setText(contact.email);
        } else {
            holder.primaryEmailView.setText(contact.name);
        }

        // A fresh listener is set on every bind, so a recycled holder toggles the contact now at
        // this position rather than the one it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(holder, contact);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void updateAvatar(boolean selected, ContactViewHolder holder, ContactInfo contact) {
        holder.avatarView.setScaleX(1);
        if (selected) {
            holder.avatarView.setImageResource(R.drawable.circle_background_green);
            holder.initialsView.setText("");

        } else {
            holder.avatarView.setImageResource(R.drawable.circle_background);
            holder.initialsView.setText(contact.getInitial());
        }

    }

    /**
     * Initials are hidden when a contact becomes selected and restored when it is unselected,
     * matching the images updateAvatar picks. A null contact does nothing. The flip direction is
     * read back from the picker after the change, so it follows whatever select or unselect
     * actually did.
     */
    public void toggleSelection(ContactViewHolder holder, ContactInfo contact) {

        if (contact != null) {
            if (selectionManager.isSelected(contact)) {
                holder.initialsView.setText(contact.getInitial());
                selectionManager.unselect(contact);
                updatePendingChanges(contact, false, true);

            } else {
                holder.initialsView.setText("");
                List<ContactInfo> selectedContacts = selectionManager.getSelectedContacts();
                // Single-select case: the one previously selected contact is cleared and recorded
                // as a deselection, and its row is rebound to show it unselected before the new
                // contact is selected.
                if (!selectionManager.isMultiSelect() && selectedContacts.size() > 0) {
                    ContactInfo prevSelectedContact = selectedContacts.get(0);
                    selectionManager.clearSelection();
                    updatePendingChanges(prevSelectedContact, false, true);
                    notifyItemChanged(items.indexOf(prevSelectedContact));
                }
                selectionManager.select(contact);
                updatePendingChanges(contact, true, false);
            }
            flipAvatar(holder, selectionManager.isSelected(contact));
        }
    }

    /**
     * Keeps the pending lists as net changes: selecting a contact that is pending deselection just
     * removes that entry, and the reverse. For example, selecting A gives pendingSelections [A];
     * unselecting A removes it, leaving both lists empty. Calls where selected equals deselected
     * are ignored.
     */
    private void updatePendingChanges(ContactInfo contact, boolean selected, boolean deselected) {
        if (selected == deselected) {
            return;
        }
        if (selected) {
            if (pendingDeselections.contains(contact)) {
                pendingDeselections.remove(contact);
            } else {
                pendingSelections.add(contact);
            }
        }
        if (deselected) {
            if (pendingSelections.contains(contact)) {
                pendingSelections.remove(contact);
            } else {
                pendingDeselections.add(contact);
            }
        }
    }

    // Undoes the recorded selection changes on the picker.
    public void commitPendingChanges() {
        // The lists themselves are left as they are, so calling this twice replays the same
        // reversal.
        for (ContactInfo c : pendingSelections) {
            selectionManager.unselect(c);
        }
        for (ContactInfo c : pendingDeselections) {
            selectionManager.select(c);
        }
    }

    /**
     * Rotates the avatar to 90 degrees with FlipAnimation around its centre, swaps the image
     * there, and rotates on. Selecting runs 0 to 90 to 180; deselecting runs 180 to 90 to 0. Each
     * half takes the platform's short animation time.
     */
    final private void flipAvatar(ContactViewHolder holder, boolean selected) {
        FlipAnimation rotation =
                new FlipAnimation(selected ? 0 : 180, 90,
                        holder.avatarView.getWidth() / 2, holder.avatarView.getHeight() / 2, 310.0f, true);
        int animDuration = activity.getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        rotation.setDuration(animDuration);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the midpoint the image switches to the target look; a selected avatar is
                // mirrored with scaleX -1 for the half that runs from 90 to 180.
                if (selected == false) {
                    holder.avatarView.setScaleX(1);
                    holder.avatarView.setImageResource(R.drawable.circle_background);
                } else {
                    holder.avatarView.setScaleX(-1);
                    holder.avatarView.setImageResource(R.drawable.circle_background_green);
                }

                FlipAnimation rotation2 =
                        new FlipAnimation(90, selected ? 180 : 0,
                                holder.avatarView.getWidth() / 2, holder.avatarView.getHeight() / 2, 310.0f, false);

                rotation2.setDuration(activity.getResources().getInteger(
                        android.R.integer.config_shortAnimTime));
                rotation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {


                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the second half ends, the animation is cleared and scaleX set back
                        // to 1, leaving the holder in the state updateAvatar would bind.
                        holder.avatarView.clearAnimation();
                        holder.avatarView.setScaleX(1);
                        if (!selected) {
                            holder.avatarView.setImageResource(R.drawable.circle_background);
                        } else {
                            holder.avatarView.setImageResource(R.drawable.circle_background_green);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                holder.avatarView.startAnimation(rotation2);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // A deselect starts from the selected look, mirrored, since its first half runs from 180.
        // A select starts from whatever updateAvatar left.
        if (selected == false) {
            holder.avatarView.setScaleX(-1);
            holder.avatarView.setImageResource(R.drawable.circle_background_green);
        }
        holder.avatarView.startAnimation(rotation);
    }
}
