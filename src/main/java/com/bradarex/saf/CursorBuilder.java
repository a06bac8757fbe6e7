/*
 * Turns account, folder, file and pending-upload models into in-memory MatrixCursor rows shaped to
 * the column list a documents client asks for. Each public builder picks a default projection when
 * given null, creates the cursor and hands each model to a row filler. The filler walks the
 * projection, fills only the columns it recognises and leaves the rest null. Accounts become root
 * rows, folders and other items go through the node filler, and files are wrapped in
 * ExistingFileId first. createObservableCursor supplies a placeholder cursor marked as still
 * loading.
 */
package com.bradarex.saf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.data.DataManager;
import com.bradarex.mobile.tablet.R;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.ay.AccountRepository;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.file.FileViewModel;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.saf.cache.ExistingFileId;
import com.bradarex.saf.cache.SafDocumentId;
import com.bradarex.saf.cache.UploadTask;

import java.net.URLConnection;
import java.util.Date;

public class CursorBuilder {

    /**
     * Default columns when roots are queried without a projection; the account row filler supplies
     * a value for every one of them.
     */
    public static final String[] ROOT_PROJECTION = new String[]{
            DocumentsContract.Root.COLUMN_DOCUMENT_ID,
            DocumentsContract.Root.COLUMN_TITLE,
            DocumentsContract.Root.COLUMN_SUMMARY,
            DocumentsContract.Root.COLUMN_FLAGS,
            DocumentsContract.Root.COLUMN_ICON};

    /**
     * Default for a single account document. The root and document column names for id, flags and
     * icon are the same strings, so an account row under this projection gets its id, the root
     * flags, its icon, the directory MIME type and its display name, while last-modified and size
     * stay null.
     */
    public static final String[] DOCUMENT_PROJECTION = new String[]{
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_FLAGS,
            DocumentsContract.Document.COLUMN_ICON,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_SIZE};


    /**
     * Same columns as DOCUMENT_PROJECTION; used for folder, file and child rows.
     */
    public static final String[] CHILD_PROJECTION = new String[]{
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_FLAGS,
            DocumentsContract.Document.COLUMN_ICON,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_SIZE};


    /**
     * Adds one root row per visible account, in the order the repository returns them; hidden
     * accounts are skipped, so an empty or all-hidden repository yields an empty cursor.
     */
    public Cursor buildAccountsCursor(AccountRepository repository, String[] projection) {
        if (projection == null) projection = ROOT_PROJECTION;

        MatrixCursor result = new MatrixCursor(projection);
        for (AccountModel accountModel : repository.getAccounts()) {
            if (accountModel.isVisible()) {
                addDocumentRow(result, projection, accountModel);
            }
        }
        return result;
    }


    /**
     * Returns null rather than an empty cursor when the account is null, so callers must check the
     * result.
     */
    public Cursor buildDocumentCursor(AccountModel rootModel, String[] projection) {
        Cursor result = null;
        if (rootModel!=null) {
            if (projection == null) projection = DOCUMENT_PROJECTION;
            MatrixCursor matrixCursor = new MatrixCursor(projection);
            result = matrixCursor;
            addDocumentRow(matrixCursor, projection, rootModel);
        }
        return result;
    }

    /**
     * A folder queried on its own becomes a single node row.
     */
    private Cursor buildFolderCursor(FolderItem itemModel, String[] projection) {
        if (projection == null) projection = CHILD_PROJECTION;
        MatrixCursor matrixCursor = new MatrixCursor(projection);
        addNodeRow(matrixCursor, projection, itemModel);
        return matrixCursor;
    }

    /**
     * The cursor is created with the caller's projection as given, and fillChildren then appends
     * one row per child.
     */
    public  Cursor buildChildrenCursor(FolderItem folder, String[] projection, String sortOrder) {
        Cursor result;
        result = fillChildren(new MatrixCursor(projection), folder, projection, sortOrder);
        return result;
    }

    /**
     * Works on a cursor supplied by the caller and returns that same cursor. While the folder's
     * children value is still null it adds nothing and the cursor comes back empty. Otherwise
     * folders get node rows, file contracts get file rows through ExistingFileId, and children of
     * any other type are left out.
     */
    public Cursor fillChildren(MatrixCursor matrixCursor, FolderItem folder, String[] projection, String sortOrder) {
        if (projection == null) projection = CHILD_PROJECTION;
        if (folder.getChildren().isNull()) {
           Log2.debug("SAFCursorBuilder", "Haven't loaded children for this folder yet");
        } else {
            for (ItemViewModel child : folder.getChildren().getValue().getAll()) {
                if (child instanceof FolderItem) {
                    addNodeRow(matrixCursor, projection, child);
                } else if (child instanceof FileViewContract) {
                    addDocumentRow(matrixCursor, projection, new ExistingFileId((FileViewContract) child));
                }
            }
        }
        return matrixCursor;
    }

    public MatrixCursor createObservableCursor(String[] projection, Uri uri) {
        // The extras report EXTRA_LOADING as true on every call, so a documents client treats this
        // cursor as still filling.
        MatrixCursor result = new MatrixCursor(projection) {
            @Override
            public Bundle getExtras() {
                Bundle bundle = new Bundle();
                bundle.putBoolean(DocumentsContract.EXTRA_LOADING, true);
                return bundle;
            }
        };
        // With the notification URI set, a later notifyChange on the same URI tells observers of
        // this cursor to query again.
        result.setNotificationUri(DataManager.getApplication().getContentResolver(), uri);
        return result;
    }


    /**
     * Fills an account row. For a projection of {title, summary} the row gets the display name and
     * the domain; any column not matched here stays null.
     */
    private void addDocumentRow(MatrixCursor matrixCursor, String[] projection, AccountModel accountModel) {
        MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
        for (int i = 0; i < projection.length; ++i) {
            switch (projection[i]) {
                case DocumentsContract.Root.COLUMN_ROOT_ID:
                    rowBuilder.add(projection[i], accountModel.getId3());
                    break;
                case DocumentsContract.Root.COLUMN_DOCUMENT_ID:
                    rowBuilder.add(projection[i], new SafDocumentId(accountModel).toString());
                    break;
                case DocumentsContract.Root.COLUMN_FLAGS:
                    //Flags Supported 11
                    rowBuilder.add(projection[i], DocumentsContract.Root.FLAG_SUPPORTS_CREATE | DocumentsContract.Root.FLAG_LOCAL_ONLY
                            | DocumentsContract.Root.FLAG_SUPPORTS_SEARCH);
                    break;
                case DocumentsContract.Root.COLUMN_TITLE:
                    rowBuilder.add(projection[i], accountModel.getDisplayName());
                    break;
                case DocumentsContract.Root.COLUMN_SUMMARY:
                    rowBuilder.add(projection[i], accountModel.getDomain());
                    break;
                case DocumentsContract.Root.COLUMN_ICON:
                    rowBuilder.add(projection[i], R.drawable.account);
                    break;
                case DocumentsContract.Document.COLUMN_MIME_TYPE:
                    // Accounts are presented as directories so clients can browse into them.
                    rowBuilder.add(projection[i], DocumentsContract.Document.MIME_TYPE_DIR);
                    break;
                case DocumentsContract.Document.COLUMN_DISPLAY_NAME:
                    rowBuilder.add(projection[i], accountModel.getDisplayName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills a row from an item's view model; columns the item can't supply, such as size for a
     * folder or a missing modified date, are left null.
     */
    private void addNodeRow(MatrixCursor matrixCursor, String[] projection, ItemViewModel node) {
        MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
        for (int i = 0; i < projection.length; ++i) {
            switch (projection[i]) {
                case DocumentsContract.Document.COLUMN_DOCUMENT_ID:
                    rowBuilder.add(projection[i], new SafDocumentId(node).toString());
                    break;
                case DocumentsContract.Document.COLUMN_DISPLAY_NAME:
                    rowBuilder.add(projection[i], node.getDisplayName());
                    break;
                case DocumentsContract.Document.COLUMN_FLAGS:
                    if (node instanceof FolderItem) {
                        rowBuilder.add(projection[i], DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE | DocumentsContract.Document.FLAG_SUPPORTS_WRITE);
                    } else {
                        rowBuilder.add(projection[i], DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE | DocumentsContract.Document.FLAG_SUPPORTS_WRITE);
                    }
                    break;
                case DocumentsContract.Document.COLUMN_SIZE:
                    // Only file items carry a size; for folders the column stays null.
                    if (node instanceof FileViewContract) {
                        rowBuilder.add(projection[i], ((FileViewContract) node).getFileSize());
                    }
                    break;
                case DocumentsContract.Document.COLUMN_MIME_TYPE:
                    if (node instanceof FolderItem) {
                        rowBuilder.add(projection[i], DocumentsContract.Document.MIME_TYPE_DIR);
                    } else if (node instanceof FileViewContract) {
                        String fileName = ((FileViewContract) node).getFileName();
                        if (fileName != null && !fileName.isEmpty()) {
                            // The type is guessed from the name's extension: a name ending in
                            // .html gives text/html, an unknown extension gives null, and a null
                            // or empty name leaves the column unset.
                            rowBuilder.add(projection[i], URLConnection.guessContentTypeFromName(fileName));
                        }
                    }
                    break;
                case DocumentsContract.Document.COLUMN_LAST_MODIFIED:
                    Date lastModified = node.getModifiedDate();
                    if (lastModified != null) {
                        // Stored as milliseconds since the epoch, the unit the last-modified
                        // column uses.
                        rowBuilder.add(projection[i], lastModified.getTime());
                    }
                    break;
                case DocumentsContract.Document.COLUMN_ICON:
                    // FileViewModel items get no icon value here.
                    if (!(node instanceof FileViewModel)) {
                        // An item whose parent id equals its root id, ignoring case, sits directly
                        // under the root and gets the my-files icon; for example parent id "ABC"
                        // with root id "abc" matches. Any other item, including one with no parent
                        // or no parent id, uses its own indicator.
                        if (node.getParent() != null
                                && node.getParent().getId() != null
                                && node.getParent().getId().equalsIgnoreCase(node.getRootId())) {

                            rowBuilder.add(projection[i], R.drawable.myfiles);
                        } else {
                            rowBuilder.add(projection[i], node.getIndicator());
                        }
                    }
                    break;

                //Microsoft extensions
                case "com_microsoft_office_servicename":
                    // Fixed text values for extra column names that some clients request; they are
                    // filled only when the projection names them.
                    rowBuilder.add(projection[i], "Citrix ShareFile");
                    break;
                case "com_microsoft_office_termsofuse":
                    rowBuilder.add(projection[i], "I agree to the terms located in http://go.microsoft.com/fwlink/p/?LinkId=528381");
                    break;
                case "com_microsoft_office_doctype":
                    rowBuilder.add(projection[i], "business");
                    break;
            }
        }
    }

    /**
     * Dispatches on the item's type, checking file contracts first: files get a file row, folders
     * get a node row, and any other item type gives null.
     */
    public Cursor buildCursor(ItemViewModel itemModel, String[] projection) {
        Cursor result;
        if (itemModel instanceof FileViewContract) {
            result = buildFileCursor((FileViewContract)itemModel, projection);
        } else  if (itemModel instanceof FolderItem) {
            result = buildFolderCursor((FolderItem)itemModel,projection);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Wraps the file in ExistingFileId so it shares the row filler used for files in child
     * listings.
     */
    private Cursor buildFileCursor(FileViewContract itemModel, String[] projection) {
        if (projection==null) projection = CHILD_PROJECTION;

        MatrixCursor matrixCursor = new MatrixCursor(projection);
        addDocumentRow(matrixCursor, projection, new ExistingFileId(itemModel));

        return matrixCursor;
    }

    /**
     * Builds one row describing a pending upload; with no projection it uses only the display
     * name, MIME type and flags columns.
     */
    public Cursor buildFileInfoCursor(UploadTask uploadTask, String[] projection) {
        if (projection ==  null) projection = new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_FLAGS};
        MatrixCursor matrixCursor = new MatrixCursor(projection);
        MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
        for (int i = 0; i < projection.length; ++i) {
            switch (projection[i]) {
                case DocumentsContract.Document.COLUMN_DOCUMENT_ID:
                    rowBuilder.add(projection[i], uploadTask.mimeType);
                    break;
                case DocumentsContract.Document.COLUMN_DISPLAY_NAME:
                    rowBuilder.add(projection[i], uploadTask.fileName);
                    break;
                case DocumentsContract.Document.COLUMN_MIME_TYPE:
                    rowBuilder.add(projection[i], uploadTask.key);
                    break;
                case DocumentsContract.Document.COLUMN_FLAGS:
                    rowBuilder.add(projection[i], DocumentsContract.Document.FLAG_SUPPORTS_WRITE );
                    break;
                case "com_microsoft_office_servicename":
                    rowBuilder.add(projection[i], "Citrix ShareFile");
                    break;
                case "com_microsoft_office_termsofuse":
                    rowBuilder.add(projection[i], "I agree to the terms located in http://go.microsoft.com/fwlink/p/?LinkId=528381");
                    break;
                case "com_microsoft_office_doctype":
                    rowBuilder.add(projection[i], "business");
                    break;
            }
        }
        return matrixCursor;
    }

    public Cursor buildDocumentCursor(ExistingFileId fileId, String[] projection) {
        if (projection == null) projection = CHILD_PROJECTION;
        // The second argument sizes the cursor's storage for its single row.
        MatrixCursor matrixCursor = new MatrixCursor(projection,1);
        addDocumentRow(matrixCursor, projection, fileId);
        return matrixCursor;
    }

    /**
     * Fills a file row from the id wrapper. The default label sits mid-switch, which Java allows;
     * wherever it stands, columns with no matching case are left null.
     */
    private void addDocumentRow(MatrixCursor matrixCursor, String[] projection, ExistingFileId fileId) {
        MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
        for (int i = 0; i < projection.length; ++i) {
            switch (projection[i]) {
                case DocumentsContract.Document.COLUMN_DOCUMENT_ID:
                    rowBuilder.add(projection[i], fileId.toString());
                    break;
                case DocumentsContract.Document.COLUMN_DISPLAY_NAME:
                    rowBuilder.add(projection[i], fileId.getName());
                    break;
                case DocumentsContract.Document.COLUMN_FLAGS:
                    rowBuilder.add(projection[i], DocumentsContract.Document.FLAG_SUPPORTS_WRITE);
                    break;
                case DocumentsContract.Document.COLUMN_ICON:
                    // The icon is looked up from the file name through the shared icon provider.
                    rowBuilder.add(projection[i], ServiceLocator2.getIconProvider().getIcon(fileId.getName()));
                    break;
                case DocumentsContract.Document.COLUMN_MIME_TYPE:
                    rowBuilder.add(projection[i], fileId.getContentType());
                    break;
                case DocumentsContract.Document.COLUMN_LAST_MODIFIED:
                    rowBuilder.add(projection[i], fileId.getModified());
                    break;
                case DocumentsContract.Document.COLUMN_SIZE:
                    rowBuilder.add(projection[i], fileId.getSize());
                    break;
                default:
                    break;
                case "com_microsoft_office_servicename":
                    rowBuilder.add(projection[i], "Citrix ShareFile");
                    break;
                case "com_microsoft_office_termsofuse":
                    rowBuilder.add(projection[i], "I agree to the terms located in http://go.microsoft.com/fwlink/p/?LinkId=528381");
                    break;
                case "com_microsoft_office_doctype":
                    rowBuilder.add(projection[i], "business");
                    break;


            }
        }
    }
}
