/*
 * Declares how a document type plugs in: creating its view and callbacks, making an empty
 * document, and converting between a document and bytes, with each save and load given the path
 * and type data.
 */
package com.valroro.o2.document;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valroro.o2.formula.CellFormat3;
import com.valroro.datetime.CellValue;

public interface DocumentViewFactory {
	DocumentViewCallbacks createCallbacks(View documentView);

	CellFormat3 createEmptyDocument(Context context);

	byte[] saveDocument(Context context, CellFormat3 document, String path,
			CellValue typeData);

	CellFormat3 loadDocument(Context context, byte[] data, String path,
			CellValue typeData);

	View createView(Activity activity, LayoutInflater inflater,
			ViewGroup container, Bundle savedState);
}
