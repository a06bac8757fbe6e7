/*
 * Serves as the callback for a text action mode: it inflates the copy, paste and cut menu, enables
 * paste only while the clipboard holds text, and turns a chosen item into a ClipboardEvent posted
 * on the shared event bus before closing the mode. The mode from the latest onCreateActionMode is
 * kept so that finishActionMode can close it from outside.
 */
package com.valroro.o2.document;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.valroro.clipboard.TextClipboardManager;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.api.R;
import com.valroro.o2.events.ClipboardEvent;

/**
 * Turns the copy, paste and cut menu items into ClipboardEvent events on the event bus.
 */
public class CopyPasteCallback implements ActionMode.Callback {

	private EventBus eventBus = EventBus.getInstance();

	private TextClipboardManager clipboard;

	/**
	 * Null until onCreateActionMode runs; until then finishActionMode does nothing.
	 */
	private ActionMode actionMode;

	public CopyPasteCallback(Context context) {
		clipboard = new TextClipboardManager(context);
	}

	public void finishActionMode() {
		if (actionMode != null)
			actionMode.finish();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.o2__menu_copy) {
			eventBus.post(new ClipboardEvent(ClipboardEvent.Action.COPY));
			handled = true;
		}
		if (item.getItemId() == R.id.o2__menu_paste) {
			eventBus.post(new ClipboardEvent(ClipboardEvent.Action.PASTE));
			handled = true;
		}
		if (item.getItemId() == R.id.o2__menu_cut) {
			eventBus.post(new ClipboardEvent(ClipboardEvent.Action.CUT));
			handled = true;
		}
		// Only a recognised item closes the mode; any other id returns false and leaves the mode
		// open.
		if (handled) {
			mode.finish();
		}
		return handled;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.o2__copypaste, menu);
		actionMode = mode;

		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		menu.findItem(R.id.o2__menu_paste).setEnabled(clipboard.hasText());
		return false;
	}

}
