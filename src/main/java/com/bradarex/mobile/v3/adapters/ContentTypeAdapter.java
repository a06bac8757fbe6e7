/*
 * Lists a MultiChoiceContract's values as tappable rows; tapping a row passes that row's string to
 * the contract's setValue. The rows come from a copy of the contract's values taken at
 * construction. setContentTypes replaces them in place and rebinds every row.
 */
package com.bradarex.mobile.v3.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.fields.MultiChoiceContract;

import java.util.ArrayList;
import java.util.List;

public class ContentTypeAdapter extends RecyclerView.Adapter {

    private MultiChoiceContract listener;
    private List<String> contentTypes = new ArrayList<>();

    public ContentTypeAdapter(MultiChoiceContract listener){
        this.listener = listener;
        // Copies the list so that clearing it in setContentTypes never touches the contract's own
        // list. getValues().getValue() must be non-null here, or the copy throws.
        this.contentTypes = new ArrayList<>(listener.getValues().getValue());
    }

    public static class ContentTypeViewHolder extends RecyclerView.ViewHolder {


        TextView valueView;
        public ContentTypeViewHolder(View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.contentTypeValue);

        }
    }

    public ContentTypeViewHolder createContentTypeViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, the row loses the layout attributes on its root element, so
        // full-width, wrap-content params are set explicitly.
        View v = inflater.inflate(R.layout.content_type_row, null);

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(lp);

        return new ContentTypeViewHolder(v);
    }

    public void bindViewHolder(ContentTypeViewHolder holder, int position) {
        final String value = contentTypes.get(position);
        holder.valueView.setText(value);
        // value is captured on each bind, so a recycled holder reports the string of the row it
        // now shows.
        holder.valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setValue(value);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contentTypes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ContentTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContentTypeViewHolder(parent, viewType);
    }

    public void setContentTypes(List<String> contentTypes) {
        // Refills the existing list in place when there is one, so the adapter keeps the same list
        // object. Passing null throws in either branch.
        if (this.contentTypes == null){
            this.contentTypes = new ArrayList<>(contentTypes);
        } else {
            this.contentTypes.clear();
            this.contentTypes.addAll(contentTypes);
        }
        notifyDataSetChanged();
    }
}
