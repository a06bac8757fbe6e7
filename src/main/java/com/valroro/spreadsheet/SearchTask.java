package com.valroro.spreadsheet;

import android.content.Context;
import android.os.AsyncTask;

import com.valroro.o2.api.O2Settings;
import com.valroro.o2.formula.CellArea;
import com.valroro.o2.formula.FunctionEnums;
import com.valroro.o2.formula.RefText;
import com.valroro.o2.formula.SearchMatches;
import com.valroro.o2.formula.SheetModel;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

import java.lang.ref.WeakReference;

/**
 * Weak references keep a running search from holding the view or sheet in memory.
 */
public class SearchTask extends AsyncTask<Object, Void, SearchMatches> {
	private final WeakReference<SpreadsheetView> viewRef;
	private final WeakReference<SheetModel> sheetRef;

	public SearchTask( SpreadsheetView view, SheetModel sheet ) {
		viewRef = new WeakReference<SpreadsheetView>(view);
		sheetRef = new WeakReference<SheetModel>(sheet);
	}
	
	public SearchMatches search( SheetModel sheet, MutableString searchtext ) {
		boolean found;

		RefText refText = new RefText(searchtext);
		SearchMatches results = new SearchMatches(refText);
		// The view's context supplies the search settings; with the view gone there is no search.
		SpreadsheetView view = viewRef.get();
		if( view == null ) {
			return null;
		}
		Context context = view.getContext();
		
		FunctionEnums.SearchType type = FunctionEnums.SearchType._st_contains;
		FunctionEnums.SearchLocation location = FunctionEnums.SearchLocation._sl_both;
		boolean caseSensitive = O2Settings.getSearchOptionsStringcase(context, true);
		// Settings values 1 to 4 pick the match type; any other value keeps the "contains"
		// default.
		switch( O2Settings.getSearchOptionsType(context, 1) ) {
			case 1:
				type = FunctionEnums.SearchType._st_contains;
				break;
			case 2:
				type = FunctionEnums.SearchType._st_begins_with;
				break;
			case 3:
				type = FunctionEnums.SearchType._st_ends_with;
				break;
			case 4:
				type = FunctionEnums.SearchType._st_whole_string;
				break;
			default:
				// nothing
				break;
		}
		switch( O2Settings.getSearchOptionsLocation(context, 1) ) {
			case 1:
				location = FunctionEnums.SearchLocation._sl_both;
				break;
			case 2:
				location = FunctionEnums.SearchLocation._sl_value;
				break;
			case 3:
				location = FunctionEnums.SearchLocation._sl_formula;
				break;
			default:
				// nothing
				break;
		}
		BoolHolder matched = new BoolHolder(false);
		ByteBuf resultRow = new ByteBuf(0);
		ByteBuf resultCol = new ByteBuf(0);
		int startRow = 0;
		int startCol = 0;
		found = true;
		// searchCells takes and gives the column before the row, so startRow and resultRow hold
		// the column: each search resumes in the hit's row at the next column, until searchCells
		// finds nothing more.
		while( found ) {
			found = sheet.searchCells(searchtext, startRow, startCol, true, false, caseSensitive, type, location, resultRow, resultCol, matched);
			if( found ) {
				// Each hit's index is the count before adding, so hits are numbered 0, 1, 2 in the
				// order found.
				results.add(new CellArea(results, results.items.size(), resultRow.getValue(), resultCol.getValue(), 0, 0));
				startRow = resultRow.getValue() + 1;
				startCol = resultCol.getValue();
			}
		}
		return results;
	}

	protected SearchMatches runSearch( String... params ) {
		SheetModel sheet = sheetRef.get();
		// Returns null when the sheet is gone or the text is missing or empty.
		return ( sheet != null && params.length > 0 && params[0] != null && !params[0].isEmpty() ) ? search(sheet, new MutableString(params[0])) : null;
	}

	protected void deliverResults( SearchMatches results ) {
		super.onPostExecute(results);
		SpreadsheetView view = viewRef.get();
		if( view != null ) {
			// Results are dropped if the view has been collected.
			view.onSearchResultsReady(results, this);
		}
	}

	/**
	 * Wrapper method for AsyncTask method.
	 * @param params Input search text
	 * @return The search results, or null if there is nothing to search.
	 */
	@Override
	protected SearchMatches doInBackground(Object... params) {
		// The cast holds only if the array passed to execute is a String[].
		return runSearch((String[]) params);
	}

	@Override
	protected void onPostExecute(SearchMatches result) {
		deliverResults(result);
	}
}
