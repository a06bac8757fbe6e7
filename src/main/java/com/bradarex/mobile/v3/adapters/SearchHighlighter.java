/*
 * Colours every case-insensitive occurrence of a search query in a cell's title with the primary
 * colour. It does this by replacing the title text with a spannable copy.
 */
package com.bradarex.mobile.v3.adapters;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.bradarex.mobile.tablet.R;

public class SearchHighlighter {
    private String query = null;
    private int highlightColor;

    public SearchHighlighter(final Fragment fragment, final String query) {
        // A null query stays null and turns highlighting off.
        this.query = query != null ? lowerCaseSameLength(query) : null;
        this.highlightColor = fragment.getResources().getColor(R.color.primary);
    }

    private SpannableString highlightText(String text) {
        SpannableString highlightedText = new SpannableString(text);

        // An empty query would match at the same index forever
        if (query != null && !query.isEmpty()) {
            String sourceText = lowerCaseSameLength(text);

            int index = -1;
            do {
                // Searching from index + 1 allows overlapping matches: the query "aa" in "aaa"
                // matches at 0 and at 1.
                index = sourceText.indexOf(query, index + 1);

                if (index != -1) {
                    // Lowercasing keeps the length, so these indices fit the original text. For
                    // example, the query "ab" matches "xAB" at 1 and spans 1 to 3.
                    highlightedText.setSpan(new ForegroundColorSpan(this.highlightColor), index, index + query.length(), 0);
                }
            } while (index != -1);
        }

        return highlightedText;
    }

    // Lowercases char by char so every index matches the same position in the original text.
    static String lowerCaseSameLength(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Uses Character's locale-independent mapping, so the result does not depend on the
            // device language.
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    public void highlightViewHolder(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof CellContract) {
            CellContract cellContract = (CellContract)viewHolder;

            // Reads the title as currently set, so this must run after the title is bound.
            String unformattedTitle = cellContract.getTitleView().getText().toString();
            cellContract.getTitleView().setText(highlightText(unformattedTitle));
        }
    }
}
