package com.valroro.o2.print;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import com.valroro.wordprocessor.CoreTextPageView;
import com.valroro.wordprocessor.CoreTextScrollView;
import com.valroro.wordprocessor.DocumentLayoutManager;
import com.valroro.wordprocessor.PageLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prints a word document through the platform print framework (API 19): every page is laid out,
 * then each requested page view draws itself, scaled to the paper's width, onto a page of a PDF
 * written to the print job.
 */
public class DocumentPrintAdapter extends PrintDocumentAdapter
{
	private final CoreTextScrollView scrollView;
	private final String fileName;
	private PrintAttributes attributes;
	private int pageCount;

	public DocumentPrintAdapter(CoreTextScrollView scrollView, String fileName)
	{
		this.scrollView = scrollView;
		this.fileName = fileName;
	}

	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
		CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras)
	{
		if (cancellationSignal.isCanceled()) {
			callback.onLayoutCancelled();
			return;
		}
		attributes = newAttributes;
		pageCount = layoutAllPages();
		PrintDocumentInfo info = new PrintDocumentInfo.Builder(fileName)
			.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
			.setPageCount(pageCount)
			.build();
		callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
	}

	@Override
	public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
		WriteResultCallback callback)
	{
		PrintedPdfDocument pdf = new PrintedPdfDocument(scrollView.getContext(), attributes);
		try {
			for (int i = 0; i < pageCount; i++) {
				if (cancellationSignal.isCanceled()) {
					callback.onWriteCancelled();
					return;
				}
				if (!isRequested(pages, i)) {
					continue;
				}
				PdfDocument.Page page = pdf.startPage(i);
				drawPage(i, page.getCanvas());
				pdf.finishPage(page);
			}
			pdf.writeTo(new FileOutputStream(destination.getFileDescriptor()));
			callback.onWriteFinished(pages);
		} catch (IOException e) {
			callback.onWriteFailed(e.toString());
		} finally {
			pdf.close();
		}
	}

	/** Pages are laid out on demand; this lays out all of them and gives their number. */
	private int layoutAllPages()
	{
		DocumentLayoutManager model = scrollView.getDocumentModel();
		int count = 0;
		PageLayout page = model != null ? model.getPage(0, true) : null;
		while (page != null) {
			count++;
			if (page.lastPage) {
				break;
			}
			page = model.getPage(count, true);
		}
		return count;
	}

	private static boolean isRequested(PageRange[] pages, int index)
	{
		for (PageRange range : pages) {
			if (range.equals(PageRange.ALL_PAGES) || (index >= range.getStart() && index <= range.getEnd())) {
				return true;
			}
		}
		return false;
	}

	/** The page view draws itself scaled so the page fills the paper's width. */
	private void drawPage(int index, Canvas canvas)
	{
		CoreTextPageView view = scrollView.getPageView(index);
		if (view != null && view.getWidth() > 0) {
			float scale = canvas.getWidth() / (float) view.getWidth();
			canvas.save();
			canvas.scale(scale, scale);
			view.draw(canvas);
			canvas.restore();
		}
	}
}
