/*
 * Supplies rows for an auto-complete dropdown of contacts. ContactFilter, created by getFilter,
 * queries contacts off the UI thread, then replaces items and sets filterText. getView then
 * renders each contact with every occurrence of the query text colored. items is shared state: the
 * filter writes it, and getCount, getContact and getView read it. filterText must be set before
 * rows are rebound, or the coloring will not match the list shown.
 */
package com.bradarex.mobile.v3.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bradarex.mobile.shared.dataobjects.ContactInfo;
import com.bradarex.mobile.tablet.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAutoCompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * Public so ContactFilter.publishResults can clear and refill it. getContact indexes straight
     * into it, so an out-of-range position throws.
     */
    public List<ContactInfo> items = new ArrayList<ContactInfo>();
    private final Context context;

    private String filterText;
    /**
     * Passed to every ContactFilter this adapter creates, so the signed-in user's own address is
     * left out of suggestions.
     */
    private final String currentUserEmail;

    @Override
    public Object getItem(int position)
    {
        return getContact(position);
    }

    public ContactAutoCompleteAdapter(Context context, String currentUserEmail) {
        this.context = context;
        // Resolved once here; highlightMatches applies it to each matched run of text.
        this.highlightColor = context.getResources().getColor(R.color.primary);
        this.currentUserEmail = currentUserEmail;
    }

    public int getListHeight() {
        return listHeight;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ContactInfo getContact(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return new ContactFilter(this, currentUserEmail);
    }

    private int highlightColor;
    /**
     * Overwritten on each getView with the measured height of the row just bound, so getListHeight
     * reports only the last row's height and returns 0 before any row has been bound.
     */
    private int listHeight;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.contact_auto_complete_list,
                    parent, false);
        }
        TextView contactName = (TextView) convertView.findViewById(R.id.contactName);
        TextView contactEmail = (TextView) convertView.findViewById(R.id.contactEmail);
        TextView initialView = (TextView) convertView.findViewById(R.id.initialTextView);

        // The display name prefers the last name. With lastName "doe" and firstName "Jane" the row
        // shows "doe, Jane" with initial "D". With no last name, the first name alone is used.
        // With neither, both views are blanked so a recycled row keeps no old text.
        if (getContact(position).getLastName() != null
                && !getContact(position).getLastName().isEmpty()) {
            String lastName = getContact(position).getLastName();
            contactName.setText(highlightMatches(lastName + ", " + getContact(position).getFirstName()));
            initialView.setText(String.valueOf(getContact(position).getLastName().charAt(0)).toUpperCase());
        } else if (getContact(position).getFirstName() != null
                && !getContact(position).getFirstName().isEmpty()) {
            contactName.setText(highlightMatches(getContact(position).getFirstName()));
            initialView.setText(String.valueOf(getContact(position).getFirstName().charAt(0)).toUpperCase());
        } else {
            contactName.setText("");
            initialView.setText("");
        }
        contactEmail.setText(highlightMatches(getContact(position).email));
        listHeight = convertView.getMeasuredHeight();
        return convertView;
    }
    /**
     * Matches case-insensitively by passing both strings through
     * SearchHighlighter.lowerCaseSameLength, and uses the found indices directly on the original
     * text. startPos starts at -1 and is bumped before each search, so the next search begins one
     * past the previous match's start and overlapping matches are all colored. For example, "anna"
     * with filter "n" gets spans at 1..2 and 2..3, then indexOf returns -1 and the loop ends. Null
     * input gives an empty span string; a null filterText colors nothing.
     */
    private SpannableString highlightMatches(String inputString){
        SpannableString word = new SpannableString(inputString != null ? inputString : "");
        if (inputString != null && filterText != null) {
            String orig = SearchHighlighter.lowerCaseSameLength(inputString);
            int startPos = -1;
            do {
                startPos++;
                startPos = orig.indexOf(
                        SearchHighlighter.lowerCaseSameLength(filterText), startPos);
                if (startPos != -1) {
                    word.setSpan(new ForegroundColorSpan(highlightColor),
                            startPos, startPos + filterText.length(), 0);
                }
            } while (startPos != -1);
        }
        return word;
    }

    public void setFilterText(String text) {
        filterText = text;
    }

}
