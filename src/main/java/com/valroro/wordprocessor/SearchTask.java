/*
 * Runs a document search off the UI thread and narrows the hits by the user's saved search options
 * before passing them to the view. doInBackground calls find on the document with the query, then
 * filterResults reads the case and match-type settings and keeps each range that matchesFilter
 * accepts. onPostExecute hands the result, which may be null, to
 * WordprocessorView.setSearchResults together with this task. The view and document are reached
 * through weak references, so nothing is delivered to a view that is gone by the end.
 */
package com.valroro.wordprocessor;

import android.content.Context;
import android.os.AsyncTask;

import com.valroro.o2.api.O2Settings;
import com.valroro.o2.formula.TextRangeFactory;
import com.valroro.o2.formula.TextRangeNode;
import com.valroro.o2.formula.TextCursor;
import com.valroro.o2.formula.TextRange;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.ContainerNode3;
import com.valroro.text.MutableString;

import java.lang.ref.WeakReference;

public class SearchTask extends AsyncTask {

    private final WeakReference<WordprocessorView> viewRef;
    private final WeakReference<DocumentEditor2> documentRef;

    public SearchTask(Context context, WordprocessorView view, DocumentEditor2 document) {
        super();
        viewRef = new WeakReference<WordprocessorView>(view);
        documentRef = new WeakReference<DocumentEditor2>(document);
    }

    private TextRangeFactory filterResults(TextRangeFactory results, String query) {
        WordprocessorView view = viewRef.get();
        if (view == null) {
            return null;
        }
        // A new container for the kept ranges, which are added in the order find returned them.
        TextRangeFactory filteredResults = new TextRangeFactory(null, documentRef.get());
        // Both settings are read again from the view's context each time a search is filtered.
        boolean caseSensitive = O2Settings.getSearchOptionsStringcase(view.getContext(), true);
        int searchOption = O2Settings.getSearchOptionsType(view.getContext(), 1);
        for (int i = 0; i < results.children.size(); ++i) {
            TextRangeNode range = (TextRangeNode) results.children.get(i);
            boolean matchFound = matchesFilter(range, caseSensitive, searchOption, query);
            if (matchFound) {
                ((ContainerNode3) filteredResults).addChild(range);
            }
        }
        return filteredResults;
    }

    /**
     * True at position 0 or when the preceding character is whitespace. Example: in "a cat" a
     * match at 2 follows a space and passes, while in "scat" a match at 1 follows 's' and fails.
     */
    private boolean isAtWordStart(TextRangeNode range) {
        boolean result = true;
        int start = range.getTextRange().getStart().getPosition();
        if (start != 0) {
            char previousChar = documentRef.get().getCharAt(start - 1);
            if (!Character.isWhitespace(previousChar)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * end is exclusive, so this reads the first character after the match. A match reaching the
     * end of the document counts as followed by whitespace.
     */
    private boolean isWhitespaceAfter(TextRangeNode range) {
        int end = range.getTextRange().getEnd().getPosition();
        if (end >= documentRef.get().getLength()) {
            return true;
        }
        char nextChar = documentRef.get().getCharAt(end);
        return Character.isWhitespace(nextChar);
    }

    /**
     * A letter or digit on either side rejects the match, so punctuation counts as a boundary. The
     * trailing check is skipped when end >= length. For example, with length 10 and end 10 the
     * match counts as ending a word.
     */
    private boolean isWholeWord(TextRangeNode range) {
        boolean result = true;
        TextRange txtRange = range.getTextRange();
        TextCursor cursorStart = txtRange.getStart();
        TextCursor cursorEnd = txtRange.getEnd();
        int start = cursorStart.getPosition();
        int end = cursorEnd.getPosition();
        boolean startCheck = true;
        boolean endCheck = true;
        DocumentEditor2 doc = documentRef.get();
        // The start > 0 guard keeps the read inside the document.
        if (start > 0) {
            char previousChar = doc.getCharAt(start - 1);
            if (Character.isLetterOrDigit(previousChar)) {
                startCheck = false;
            }
        }
        // The character after the match is read only when the start passed, so a failed start
        // skips it.
        if ((startCheck) && (end < doc.getLength())) {
            char nextChar = doc.getCharAt(end);
            if (Character.isLetterOrDigit(nextChar)) {
                endCheck = false;
            }
        }
        result = startCheck && endCheck;
        return result;
    }

    private boolean matchesFilter(TextRangeNode range, boolean caseSensitive, int searchOption, String query) {
        boolean result = true;
        boolean optionCheck = false;
        // Option 1 keeps every hit, 2 needs a word start, 3 needs whitespace after the hit and 4
        // needs a whole word. Any other value rejects every hit.
        switch (searchOption) {
            case 1:
                optionCheck = true;
                break;
            case 2:
                optionCheck = isAtWordStart(range);
                break;
            case 3:
                optionCheck = isWhitespaceAfter(range);
                break;
            case 4:
                optionCheck = isWholeWord(range);
                break;
            default:
                optionCheck = false;
                break;
        }
        // Only the case-sensitive path compares text, and the matched characters must equal the
        // query exactly. Example: for query "Cat" a hit reading "cat" is dropped here, but it is
        // kept when the search is case-insensitive and the option check passes.
        if (caseSensitive) {
            result = query.contentEquals(getMatchedText(range)) && optionCheck;
        } else {
            result = optionCheck;
        }
        return result;
    }

    private String getMatchedText(TextRangeNode range) {
        // Copies characters from start up to but not including end, so an empty range gives "".
        StringBuilder sb = new StringBuilder();
        int start = range.getTextRange().getStart().getPosition();
        int end = range.getTextRange().getEnd().getPosition();
        DocumentEditor2 doc = documentRef.get();
        for (int i = start; i < end; ++i) {
            char ch = doc.getCharAt(i);
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Returns null for a missing document, a null or empty query, a cancellation after find, or a
     * view gone before the results are filtered.
     */
    public TextRangeFactory searchInBackground(String... args) {
        DocumentEditor2 doc = documentRef.get();
        // A null document, no arguments, a null first argument or an empty query each end the
        // search before find runs.
        if (doc != null && args.length > 0 && args[0] != null && !args[0].isEmpty()) {
            MutableString query = new MutableString(args[0]);
            TextRangeFactory results = doc.find(query);
            // Cancellation is checked once, after find has finished, and a cancelled task skips
            // filtering.
            if (!isCancelled()) {
                return filterResults(results, args[0]);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    protected void deliverResults(TextRangeFactory results) {
        // Runs on the UI thread after doInBackground, and the results go to the view only while it
        // is still referenced.
        super.onPostExecute(results);
        WordprocessorView wpv = viewRef.get();
        if (wpv != null) {
            wpv.setSearchResults(results, this);
        }
    }

    @Override
    public Object doInBackground(Object[] args) {
        // Only the first string is used as the query.
        String[] castArgs = (String[])args;
        return searchInBackground(castArgs);
    }

    @Override
    protected void onPostExecute(Object results) {
        TextRangeFactory castResults = (TextRangeFactory)results;
        deliverResults(castResults);
    }
}
