/*
 * In-place rename for an item, built on InlineEditor; the item's rename flag gates editing and the
 * save link calls submitRename. bindEvents must be called before use. It looks up the name views,
 * fixes a file's extension on a FixedSuffixEditText and then wires the base events. submitRename
 * checks the trimmed name, the parent provider's character rules, whether the name changed and,
 * except for folders, clashes in the current browse folder, then calls item.rename. On success it
 * updates the labels, hands sync to a new view model if the stream id changed and posts a
 * NamedToggleEvent.
 */
package com.bradarex.mobile.v3.inlineedit;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvaro.binding.observable.Dispatcher;
import com.pelvaro.sharefile.api.l.c_2;
import com.pelvaro.sharefile.api.models.SFItem;
import com.bradarex.core.log.Log2;
import com.bradarex.mobile.fileactions.AppUtils;
import com.bradarex.mobile.shared.dataobjects.ProviderType;
import com.bradarex.mobile.shared.ui.FixedSuffixEditText;
import com.bradarex.mobile.shared.util.FileNameUtils;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mobile.view.UiUtils;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.FolderViewModel;
import com.bradarex.mvvm.browse2.BrowseViewModel;
import com.bradarex.mvvm.browse2.FolderView;
import com.bradarex.mvvm.file.FileViewModel;
import com.bradarex.mvvm.link.LinkViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.item.ItemViewModelFactory;
import com.bradarex.mvvm.links.LinkedProvider;
import com.bradarex.mvvm.note.NoteViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.sort.ItemCollection;
import com.bradarex.mvvm.sync.SyncItem;

import com.pelvaro.common.async.callback.ResultCallback;

import java.net.URI;

public class RenameHelper extends InlineEditor {
	private final ItemViewModel item;
	private final View rootView;
	private TextView nameTextView;
	private TextInputLayout nameInputLayout;
	private EditText nameEditText;

	public RenameHelper(Activity activity, ItemViewModel item, View view, View buttonBar, Dispatcher listener) {
		// The progress bar layout serves as the busy container.
		super(activity, view, R.id.renameTextView, R.id.renameSaveCancelLayout, view.findViewById(R.id.progressBarLayout),
				buttonBar, item.getRenameEnabled(), listener, null);
		this.item = item;
		this.rootView = view;
		// Set after super, because an anonymous class capturing this cannot be created in the
		// super call's arguments.
		this.setSaveCallback(new SaveCallback() {
			@Override
			public void onSave() {
				RenameHelper.this.submitRename();
			}

		});
	}

	private void setFocus(boolean isFocused) {
		if (isFocused) {
			nameEditText.requestFocus();
			UiUtils.showKeyboard(activity, nameEditText);
		} else {
			nameEditText.clearFocus();
			UiUtils.hideKeyboard(activity, nameEditText);
		}
	}

	@Override
	protected void setEditing(boolean edit) {
		nameTextView.setVisibility(edit ? View.GONE : View.VISIBLE);
		nameInputLayout.setVisibility(edit ? View.VISIBLE : View.GONE);
		if (edit) {
			// Each entry into edit mode reloads the current name and clears any earlier error.
			String name = item.getName();
			nameEditText.setText(name);
			nameEditText.setError(null);
			// The cursor is placed before the dot of the extension. For a 10-character name
			// with a 3-character extension, it lands at 6.
			int selectionEnd = name.length();
			if (!item.isFolder()) {
				// Keep the extension out of the selection.
				String extension = FileNameUtils.getExtension(name);
				if (!extension.isEmpty()) {
					selectionEnd -= extension.length() + 1;
				}
			}
			nameEditText.setSelection(selectionEnd);
		}
		setFocus(edit);
	}

	@Override
	protected void restoreValue() {
		nameEditText.setText(item.getName());
	}

	@Override
	public void bindEvents() {
		// Views are looked up here before super.bindEvents, whose setEditMode(false) reaches
		// setEditing, which uses them.
		nameTextView = (TextView) rootView.findViewById(R.id.nameTextView);
		nameInputLayout = (TextInputLayout) rootView.findViewById(R.id.nameTextInputLayout);
		nameEditText = (EditText) rootView.findViewById(R.id.nameEditText);
		nameTextView.setText(item.getName());
		nameTextView.setVisibility(View.VISIBLE);

		if (!item.isFolder()) {
			String extension = FileNameUtils.getExtension(item.getName());
			if (!extension.isEmpty() && nameEditText instanceof FixedSuffixEditText) {
				((FixedSuffixEditText) nameEditText).setFixedExtension(extension);
			}
		}
		nameEditText.setText(item.getName());
		super.bindEvents();
	}

	private void submitRename() {
		// Checks run in order and stop at the first failure, each setting its own error: validity,
		// provider characters, unchanged name, then a name clash unless the item is a
		// FolderViewModel.
		String newName = nameEditText.getText().toString().trim();
		nameEditText.setError(null);
		if (!isValidName(newName)) {
			showInvalidNameError();
		} else if (!hasPathError(newName)) {
			if (!isNameChanged(newName)) {
				nameEditText.setError(activity.getString(R.string.strNoChangeInName));
			} else if (this.item instanceof FolderViewModel || !isNameTaken(newName)) {
				final String oldStreamId = this.item.getStreamId(); // Save the original streamId to detect changes

				setBusy(true);
				this.item.rename(newName, new ResultCallback<SFItem>() {
					@Override
					public void onSuccess(SFItem sfItem) {
						// The field and the label both take the server's name, which may differ
						// from what was typed.
						nameEditText.setText(sfItem.getName());
						nameTextView.setText(sfItem.getName());

						String newStreamId = sfItem.getStreamID();
						// The stream id comparison ignores case; only a real change hands sync to
						// a new view model.
						if (!oldStreamId.equalsIgnoreCase(newStreamId)) {
							if (applyServerStream(sfItem)) {
								Log2.debug("RenameHelper", "Item ID: " + item.getId() +
										" renamed to: " + sfItem.getFileName() + ". Synced with new streamId: " +
										sfItem.getStreamID());
							}
						}

						// Broadcast a refresh for the parent.
						FolderItem parent = item.getParent();
						URI uri = null;
						// With no parent, the event carries null. A LinkedProvider parent gives
						// its link URI.
						if (parent != null) {
							if (parent instanceof LinkedProvider) {
								uri = ((LinkedProvider) parent).getLinkUri();
							} else {
								uri = parent.getUri();
							}
						}
						ServiceLocator2.getEventBus().post(new NamedToggleEvent(uri != null ? uri.toString() : null));
						toggleEdit(true);
					}

					@Override
					public void onFailure(int i, String s, Exception e) {
						// Failure clears busy but stays in edit mode, so the typed name remains
						// for another try.
						toggleEdit(false);
						AppUtils.showSnackbar(nameEditText, e.getLocalizedMessage(), 0);
					}
				});
			} else {
				showConflictError();
			}
		}
	}

	private boolean applyServerStream(SFItem serverItem) {
		boolean success = false;
		// Only a SyncItem marked for sync is switched. The new view model is built from the same
		// source and given the same parent. True is returned only when it is a FileViewModel,
		// after sync moves from the old item to it.
		if (supportsStreamSwitch()) {
			ItemViewModel newViewModel = ItemViewModelFactory.create(item.getSource(), serverItem);
			newViewModel.setParent(item.getParent());
			if (newViewModel instanceof FileViewModel) {
				// Switch the sync entitity
				((FileViewModel)newViewModel).syncEnabled.set(Boolean.TRUE);
				((FileViewModel)item).syncEnabled.set(Boolean.FALSE);
				success = true;
			}
		}
		return success;

	}

	private boolean supportsStreamSwitch() {
		return item instanceof SyncItem && ((SyncItem)item).isMarkedForSync().get();
	}

	private boolean hasPathError(String name) {
		boolean hasError;
		// True means the error is already shown. The name is checked against the parent's provider
		// type.
		ProviderType type = item.getParent().getProviderType();
		if (!FileNameUtils.isValidFileName(name, type)) {
			String message = AppUtils.getInvalidCharsMessage(type);
			nameEditText.setError(message);
			hasError = true;
		} else {
			hasError = false;
		}
		return hasError;
	}

	private boolean isNameTaken(String newName) {
		boolean isTaken = false;
		// Matches case-insensitively against every item in the current browse folder; with no
		// folder or no items, the name is not taken. The item itself cannot match, since
		// isNameChanged has already rejected names equal to its own ignoring case.
		FolderView activeBrowseViewModel = (FolderView)ViewModels.getViewModel(BrowseViewModel.class);
		FolderItem current = activeBrowseViewModel.getCurrentFolder().get();
		if (current != null) {
			ItemCollection items = current.getItems().get();
			if (items != null && items.size() > 0) {
				for (ItemViewModel it : items.toArray()) {
					if (it.getName().equalsIgnoreCase(newName)) {
						isTaken = true;
						break;
					}
				}
			}
		}
		return isTaken;
	}

	private void showConflictError() {
		String error;
		if (item instanceof FileViewModel) {
			error = activity.getString(R.string.strFileNameConflict);
		} else if (item instanceof LinkViewModel) {
			error = activity.getString(R.string.strLinkNameConflict);
		} else if (item instanceof NoteViewModel) {
			error = activity.getString(R.string.strNoteNameConflict);
		} else {
			// Folders skip the clash check and never reach this; other types fall back to the
			// generic message.
			error = activity.getString(R.string.strItemNameConflict);
		}
		nameEditText.setError(error);
	}

	private void showInvalidNameError() {
		String error;
		if (item instanceof FileViewModel) {
			error = activity.getString(R.string.strInvalidFileName);
		} else if (item instanceof LinkViewModel) {
			error = activity.getString(R.string.strInvalidLinkName);
		} else if (item instanceof NoteViewModel) {
			error = activity.getString(R.string.strInvalidNoteName);
		} else if (item instanceof FolderViewModel) {
			error = activity.getString(R.string.strInvalidFolderName);
		} else {
			error = activity.getString(R.string.strInvalidItemName);
		}
		nameEditText.setError(error);
	}

	private boolean isValidName(String name) {
		boolean isValid;
		if (item instanceof FileViewModel) {
			// Files fail when FileNameUtils.isHiddenFile is true; other items are tested with
			// c_2.b.
			isValid = !FileNameUtils.isHiddenFile(name);
		} else {
			isValid = !c_2.b(name);
		}
		// Every name must also be non-blank and at most 100 characters, so a 101-character name is
		// invalid.
		return isValid && !FileNameUtils.isBlank(name) && name.length() <= 100;
	}

	private boolean isNameChanged(String newName) {
		// Ignores case, so renaming Report.txt to report.TXT counts as unchanged.
		return !newName.equalsIgnoreCase(item.getName());
	}

	private void toggleEdit(boolean success) {
		// On success, leaves edit mode; on failure, stays in it.
		setBusy(false);
		setEditMode(!success);
	}
}
