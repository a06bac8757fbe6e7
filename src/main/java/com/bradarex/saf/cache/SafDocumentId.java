/*
 * Identifies an account root, a folder, an existing file or a file not yet uploaded, as a string
 * of the form listed below. The constructors take the type, the account id and the item from view
 * models; the item is a URI string, "top" or a random UUID. toString URL-encodes the item part and
 * parse reverses this, returning an ExistingFileId for file ids. For malformed input, parse logs
 * an error and returns null.
 */
package com.bradarex.saf.cache;

import com.bradarex.core.log.Log2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.file.FileViewContract;
import com.bradarex.mvvm.item.ItemViewModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

public class SafDocumentId {
    public enum DocumentType {
        ACCOUNT,
        FOLDER,
        EXISTING_FILE,
        NEW_FILE
    }

    // Urls are formatted like this...
    // account://ACCOUNTID/top
    // folder://ACCOUNTID/FOLDER-ID
    // file://ACCOUNTID/FILE-ID
    // new-file://ACCOUNTID/CACHE-ID

    public final DocumentType type;
    public final String accountId;
    public final String itemId;

    /**
     * Used by parse, by newFileId and by subclasses that supply all three parts directly.
     */
    protected SafDocumentId(DocumentType type, String accountId, String itemId) {
        this.type = type;
        this.accountId = accountId;
        this.itemId = itemId;
    }

    public SafDocumentId(FolderItem item) {
        this.type = DocumentType.FOLDER;
        this.accountId = item.getAccount().getId3();
        this.itemId = item.getUri().toString();
    }

    public SafDocumentId(FileViewContract item) {
        this.type = DocumentType.EXISTING_FILE;
        this.accountId = item.getAccount().getId3();
        this.itemId = item.getUri().toString();
    }

    /**
     * An item that is both a FileViewContract and a FolderItem becomes EXISTING_FILE, because the
     * file check comes first; any other item throws.
     */
    public SafDocumentId(ItemViewModel item) {
        if (item instanceof FileViewContract) {
            this.type = DocumentType.EXISTING_FILE;
        } else if (item instanceof FolderItem) {
            this.type = DocumentType.FOLDER;
        } else {
            throw new RuntimeException("Unsupported Type");
        }
        this.accountId = item.getAccount().getId3();
        this.itemId = item.getUri().toString();
    }

    /**
     * The item id "top" matches the key that SafCache.cacheTopItem stores the root folder under.
     */
    public SafDocumentId(AccountModel account) {
        this.type = DocumentType.ACCOUNT;
        this.accountId = account.getId3();
        this.itemId = "top";
    }

    public static SafDocumentId parse(String in) {
        SafDocumentId result = null;

        int aPos = in.indexOf("://");
        if (aPos < 0) {
            Log2.errorWithThrowable("SAFDocumentId", new Exception("Unexpected id format: " + in));
        } else {
            int innerAPos = in.indexOf("/", aPos + 3);
            if (innerAPos < 1) {
                Log2.errorWithThrowable("SAFDocumentId", new Exception("Unexpected id format (2): " + in));
            } else {
                // Parse document type
                String sType = in.substring(0, aPos);
                DocumentType type;
                switch (sType) {
                    case "account":
                        type = DocumentType.ACCOUNT;
                        break;
                    case "folder":
                        type = DocumentType.FOLDER;
                        break;
                    case "file":
                        type = DocumentType.EXISTING_FILE;
                        break;
                    case "new-file":
                        type = DocumentType.NEW_FILE;
                        break;
                    default:
                        Log2.errorWithThrowable("SAFDocumentId", new Exception("Invalid type: " + sType));
                        // An unknown type prefix ends the parse with null after logging.
                        return result;
                }

                String accountId = in.substring(aPos + 3, innerAPos);
                String iid = in.substring(innerAPos+1);
                try {
                    // Reverses the URLEncoder step in toString; a "+" in the encoded part decodes
                    // to a space.
                    iid = URLDecoder.decode(iid, "UTF-8");
                } catch ( UnsupportedEncodingException e) {
                    Log2.errorWithThrowable("SAFDocumentId", e);
                    throw new RuntimeException(e);
                }

                // For file ids, the decoded item is read as the JSON snapshot written by
                // ExistingFileId.toString, not as a URI.
                if (type == DocumentType.EXISTING_FILE) {
                    result = new ExistingFileId(accountId, iid);
                } else {
                    result = new SafDocumentId(type, accountId, iid);
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Writes the same type prefixes that parse accepts, and URL-encodes the item so that its
        // own slashes and colons cannot move the split; ExistingFileId overrides this method to
        // encode its snapshot instead.
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case ACCOUNT:
                builder.append("account");
                break;
            case FOLDER:
                builder.append("folder");
                break;
            case EXISTING_FILE:
                builder.append("file");
                break;
            case NEW_FILE:
                builder.append("new-file");
                break;
            default:
                // Reached only if a DocumentType value exists that has no case above.
                throw new RuntimeException("Unknown Type");
        }

        builder.append("://").append(accountId).append("/");
        try {
            builder.append(URLEncoder.encode(itemId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log2.errorWithThrowable("SAFDocumentId", e);
            throw new RuntimeException(e);
        }

        return builder.toString();
    }

    /**
     * A random UUID gives each new file its own item id before it has any URI.
     */
    public static SafDocumentId newFileId(AccountModel account) {
        String iid = UUID.randomUUID().toString();
        return new SafDocumentId(DocumentType.NEW_FILE, account.getId3(), iid);
    }

    public boolean isAccount() {
        return type == DocumentType.ACCOUNT;
    }
}
