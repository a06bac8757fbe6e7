/*
 * Base for in-place editors that swap a read-only text view for a container with save and cancel
 * links. bindEvents must run first. It resets to display mode and wires the text view to enter
 * edit mode, save to the SaveCallback, and cancel to restoreValue and then display mode. Any
 * change of the connection flag also returns to display mode. Subclasses implement setEditing to
 * prepare their own input and restoreValue to undo typing. setBusy covers the save in progress.
 */
package com.bradarex.mobile.v3.inlineedit;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelvaro.binding.observable.DispatchingListener;
import com.pelvaro.binding.observable.Dispatcher;
import com.pelvaro.binding.observable.Observable;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ViewModels;

public abstract class InlineEditor {

	protected final Activity activity;
	private final View container;
	private final TextView saveTextView;
	private final TextView cancelTextView;
	private final TextView editTextView;
	private final View editContainer;
	private final View buttonBar;
	/**
	 * Read on every setEditMode call, together with the connection state.
	 */
	private final Observable<Boolean> enabledFlag;
	private final Dispatcher listener;
	private SaveCallback saveCallback;

	InlineEditor(Activity activity, View view, int editTextViewId, int containerViewId, View editContainer, View buttonBar,
	             Observable<Boolean> enabled, Dispatcher listener, SaveCallback callback) {
		this.activity = activity;
		this.enabledFlag = enabled;
		this.listener = listener;
		this.saveCallback = callback;
		// The save and cancel links are looked up only inside the container, while the edit link
		// is looked up in the whole view.
		container = view.findViewById(containerViewId);
		saveTextView = (TextView) container.findViewById(R.id.saveTextView);
		cancelTextView = (TextView) container.findViewById(R.id.cancelTextView);
		editTextView = (TextView) view.findViewById(editTextViewId);
		this.editContainer = editContainer;
		this.buttonBar = buttonBar;
	}

	public void setEditMode(boolean edit) {
		// Editing is offered only while the editor is enabled and a connection is available.
		if (enabledFlag.get() && ViewModels.getConnectionState().getConnected().get()) {
			editTextView.setVisibility(edit ? View.GONE : View.VISIBLE);
			container.setVisibility(edit ? View.VISIBLE : View.GONE);
			saveTextView.setVisibility(edit ? View.VISIBLE : View.GONE);
			cancelTextView.setVisibility(edit ? View.VISIBLE : View.GONE);
			setEditing(edit);
		} else {
			// When the editor is disabled or offline, every view is hidden, the edit link too, and
			// the subclass leaves editing, so a true argument has no effect.
			editTextView.setVisibility(View.GONE);
			container.setVisibility(View.GONE);
			saveTextView.setVisibility(View.GONE);
			cancelTextView.setVisibility(View.GONE);
			setEditing(false);
		}
	}

	protected abstract void setEditing(boolean edit);

	protected abstract void restoreValue();

	protected void bindEvents() {
		// Puts the views into the state the gate allows before any listener is attached.
		setEditMode(false);
		editTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditMode(true);
			}
		});
		saveTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCallback.onSave();
			}
		});
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards the typed value before the views switch back.
				restoreValue();
				setEditMode(false);
			}
		});
		// Leave edit mode whenever the connection state changes.
		ViewModels.getConnectionState().getConnected().bindDispatched(new DispatchingListener(listener) {
			@Override
			public void onDispatched(Object newValue, Object oldValue) {
				// Values arrive as Object and are cast to Boolean. Any change, connect or
				// disconnect, ends editing.
				onChanged((Boolean) newValue, (Boolean) oldValue);
			}

			public void onChanged(Boolean newValue, Boolean oldValue) {
				setEditMode(false);
			}
		});
	}

	public void setBusy(boolean isBusy) {
		// While a save runs, shows the progress container and disables both links and the button
		// bar.
		editContainer.setVisibility(isBusy ? View.VISIBLE : View.GONE);
		saveTextView.setEnabled(!isBusy);
		cancelTextView.setEnabled(!isBusy);
		buttonBar.setEnabled(!isBusy);
	}

	public void setSaveCallback(SaveCallback callback) {
		this.saveCallback = callback;
	}

	public interface SaveCallback {
		void onSave();
	}
}
