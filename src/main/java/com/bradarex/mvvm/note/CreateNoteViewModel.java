/*
 * Validates a new note's name and detail text and asks the note service to create the note under a
 * given parent folder. Each validator reports a failure through its callback with a localized
 * message and returns false. createNote starts analytics timing in pendingRequests before calling
 * the service. On success it stops the timing, sets the note's parent, records the action and the
 * folder as recent, and posts a toggle event keyed by the folder URI before handing the note to
 * the caller. The view model itself is passed to the note service, and getUri and getAccount
 * expose the parent folder's URI and the account.
 */
package com.bradarex.mvvm.note;

import com.pelvaro.binding.observable.AsyncValidator;
import com.pelvaro.binding.observable.ValidatingValue;
import com.pelvaro.common.async.callback.ResultCallback;
import com.pelvaro.common.async.callback.DelegatingCallback;
import com.bradarex.analytics.AnalyticsLabel;
import com.bradarex.analytics.Tracker2;
import com.bradarex.common.FileUtils;
import com.bradarex.core.event.Event;
import com.bradarex.core.event.TimedState;
import com.bradarex.core.util.ValueHolder;
import com.bradarex.mobile.shared.util.FileNameUtils;
import com.bradarex.mvvm.account.NamedToggleEvent;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.net.URI;

public class CreateNoteViewModel implements CreateNoteContract {
    private final AccountModel account;
    private final FolderItem parentFolder;
    private AsyncValidator<String> nameValidator = new ValidatingValue<String>() {
        @Override
        public boolean isValueValid(String value, AsyncValidator.ValidationCallback callback) {
            return validateName(value, callback);
        }

        public boolean validateName(String name, AsyncValidator.ValidationCallback callback) {
            boolean valid = false;
            int length = (name == null ? 0 : name.length());
            // A name must be 1 to 100 characters long and not blank. Null counts as length 0, so
            // null and the empty string both fail here, as does a 101-character name.
            if (length == 0 || length > 100 || FileNameUtils.isBlank(name)) {
                callback.onError(ServiceLocator2.getStringResources().getString(Resources2.Strings.strPlsReviseNameForNote));
            } else if (!FileUtils.isValidFileName(name, 0)) {
                callback.onError(String.format(ServiceLocator2.getStringResources().getString(Resources2.Strings.NoteNameInvalidCharsMsg),
                        ServiceLocator2.getStringResources().getString(Resources2.Strings.InvalidCharactersShareFile)));
            } else {
                valid = true;
            }
            return valid;
        }
    };

    private AsyncValidator<String> detailValidator = new ValidatingValue<String>() {
        @Override
        public boolean isValueValid(String value, AsyncValidator.ValidationCallback callback) {
            return validateDetail(value, callback);
        }

        public boolean validateDetail(String detail, AsyncValidator.ValidationCallback callback) {
            boolean valid = true;
            // The detail is optional, so null or empty text passes. Only text over 4000 characters
            // fails: 4000 characters pass, and 4001 report an error.
            if (detail != null && detail.length() > 0) {
                if (detail.length() > 4000) {
                    callback.onError(ServiceLocator2.getStringResources().getString(Resources2.Strings.strPlsReviseDetailForNote));
                    valid = false;
                }
            }
            return valid;
        }
    };

    /**
     * Holds the timing state that createNote starts when it sends the analytics action, and that
     * is read again when the request succeeds or fails.
     */
    private ValueHolder<TimedState> pendingRequests = new ValueHolder<>();

    public CreateNoteViewModel(AccountModel account, FolderItem parentFolder) {
        this.account = account;
        this.parentFolder = parentFolder;
    }

    public void createNote(final ResultCallback<NoteView> callback) {
        // Timing starts before the service call so that both callback branches have a started
        // action to stop.
        Tracker2.sendActionWithCallback(Event.CreateNote, AnalyticsLabel.Folder, pendingRequests);

        ServiceLocator2.getNoteService().createNote(this, new DelegatingCallback<NoteView>(callback) {
            @Override
            public void onSuccess(NoteView note) {
                Tracker2.sendStopDoneFromHolder(Event.CreateNote, pendingRequests);
                // The parent is set before the caller receives the note, so the caller sees it
                // already attached to the folder.
                note.setParent(parentFolder);
                ServiceLocator2.getTransferManager().trackAction(parentFolder, "createNote");
                RecentItems.getInstance().addItem(parentFolder);
                ServiceLocator2.getEventBus().post(new NamedToggleEvent(parentFolder.getUri().toString()));
                callback.onSuccess(note);
            }

            @Override
            public void onError(int statusCode, String statusText, Exception ex) {
                // A failure stops the timing as cancelled and passes the status code, text and
                // exception to the caller unchanged.
                Tracker2.sendStopCancelledFromHolder(Event.CreateNote, pendingRequests);
                callback.onError(statusCode, statusText, ex);
            }
        });
    }

    public AsyncValidator<String> getNameValidator() {
        return nameValidator;
    }

    public AsyncValidator<String> getDetailValidator() {
        return detailValidator;
    }

    /**
     * Returns the parent folder's URI, not a URI of the note.
     */
    public URI getUri() {
        return parentFolder.getUri();
    }

    public AccountModel getAccount() {
        return account;
    }
}
