/*
 * Lists one editable field per FieldViewModel and adds a save footer after the last field.
 * Positions below the field count get field views chosen by each model's input type. The extra
 * final position has view type -1 and inflates the save dialog layout. The save button is captured
 * on bind so setSaveEnabled can toggle it later, and pressing it calls the fragment's
 * validateAndSave.
 */
package com.bradarex.mobile.v3.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bradarex.mobile.factory.FieldFactory;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.v3.fragments.MetadataEditFragment;
import com.bradarex.mobile.view.field.FieldView;
import com.bradarex.mvvm.fields.FieldViewModel;

import java.util.List;

public class SaveFooterAdapter extends RecyclerView.Adapter {
    private List<FieldViewModel> items;
    /**
     * Null until the footer has been bound; until then setSaveEnabled does nothing.
     */
    Button saveButton;
    protected final MetadataEditFragment listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SaveFooterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SaveFooterAdapter(MetadataEditFragment listener, List<FieldViewModel> items) {
        this.listener = listener;
        this.items = items;
    }

    public SaveFooterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        SaveFooterViewHolder holder;
        // -1 marks the footer; any other type is an input type handed to FieldFactory.
        if (viewType == -1) {
            View view = View.inflate(parent.getContext(), R.layout.dialog_save, new RelativeLayout(parent.getContext()));
            holder = new SaveFooterViewHolder(view);
        } else {
            FieldView view = FieldFactory.createFieldView(parent.getContext(), viewType);
            holder = new SaveFooterViewHolder(view);
        }

        return holder;
    }

    public void bindItem(SaveFooterViewHolder holder, int position) {
        if (isFooterPosition(position)) {
            bindSaveButton(holder);
        } else {
            FieldViewModel item = items.get(position);
            ((FieldView) holder.view).bind(item);

            // The first field takes focus each time it is bound.
            if (position == 0) {
                holder.view.requestFocus();
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer, so an empty field list still shows the save button at
        // position 0.
        return items.size() + 1;
    }

    public void setItems(List<FieldViewModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int i) {
        // With 3 fields the count is 4, so position 3 reports -1 and positions 0 to 2 report their
        // input types.
        return isFooterPosition(i) ? -1 : items.get(i).getInputType();
    }

    public void setSaveEnabled(boolean enabled) {
        if (this.saveButton != null) {
            this.saveButton.setEnabled(enabled);
        }
    }

    private boolean isFooterPosition(int position) {
        return position == getItemCount() - 1;
    }

    private void bindSaveButton(SaveFooterViewHolder holder) {
        this.saveButton = (Button) holder.view.findViewById(R.id.DialogFragment_SaveButton);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moving focus to the button first takes it away from the field being edited
                // before validateAndSave runs.
                saveButton.requestFocusFromTouch();
                listener.validateAndSave();
            }
        });
    }

    public static class SaveFooterViewHolder extends RecyclerView.ViewHolder {
        View view;

        public SaveFooterViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }
}
