/*
 * Serves files held by the file share service to other apps through content URIs: metadata
 * queries, MIME type lookup, deletion and file descriptors, each resolved from the URI by that
 * service. onAttachInfo rejects any setup that exports the provider or lacks URI permission
 * grants, so access goes only through granted URIs. Inserts and updates always throw, and
 * onOpenFile maps the caller's mode string to ParcelFileDescriptor flags through parseMode.
 */
package com.bradarex.mobile.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.bradarex.mobile.SFContentProvider;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.localfile.LocalFileInfo;

import java.io.FileNotFoundException;

public class SFFileProvider extends SFContentProvider
{
    private static String logTag = "SFContentProvider";

    /**
     * Used when a query passes a null projection, so such a query gets both name and size.
     */
    private static final String[] defaultProjection = new String[]
	{
	    OpenableColumns.DISPLAY_NAME,
	    OpenableColumns.SIZE,
	};

    @Override
    public boolean onCreate ()
	{
	    return true;
	}

    @Override
    public void onAttachInfo (Context context, ProviderInfo info)
	{
	    super.onAttachInfo (context, info);
	    // Checked after super.onAttachInfo, so either misconfiguration fails at attach time with a
	    // SecurityException rather than at first use.
	    if (info.exported)
		{
		    throw new SecurityException ("Provider must not be exported");
		}
	    if (!info.grantUriPermissions)
		{
		    throw new SecurityException ("Provider must grant uri permissions");
		}
	}

    @Override
    public Cursor onQuery (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
	    // A URI the service does not resolve gives a null info, and the method then returns null
	    // instead of an empty cursor.
	    LocalFileInfo info = ServiceLocator2.getFileShareService ().getFileInfo (uri);
	    MatrixCursor cursor = null;
	    if (info != null)
		{
		    if (projection == null)
			{
			    projection = defaultProjection;
			}

		    String[] cols = new String[projection.length];
		    Object[] values = new Object[projection.length];
		    int i = 0;
		    // Unknown columns are skipped and i counts only matched ones; for the projection
		    // {DISPLAY_NAME, "_data", SIZE}, i ends at 2 and the unfilled tail slot is trimmed
		    // away below.
		    for (String col : projection)
			{
			    if (OpenableColumns.DISPLAY_NAME.equals (col))
				{
				    cols[i] = OpenableColumns.DISPLAY_NAME;
				    // getName () is the MIME type; getPath () is the name the user sees.
				    values[i] = info.getPath ();
				    i++;
				}
			    else if (OpenableColumns.SIZE.equals (col))
				{
				    cols[i] = OpenableColumns.SIZE;
				    values[i] = info.getSize ();
				    i++;
				}
			}

		    cols = copyStrings (cols, i);
		    values = copyObjects (values, i);

		    // The cursor always holds exactly one row, with the values in the caller's requested
		    // column order.
		    cursor = new MatrixCursor (cols, /* init Capacity */1);

		    cursor.addRow (values);
		}

	    return cursor;
	}

    private Object[] copyObjects (Object[] src, int size)
	{
	    Object[] copy = new Object[size];
	    System.arraycopy (src, 0, copy, 0, size);
	    return copy;
	}

    private String[] copyStrings (String[] src, int size)
	{
	    String[] copy = new String[size];
	    System.arraycopy (src, 0, copy, 0, size);
	    return copy;
	}

    @Override
    public String getType (Uri uri)
	{
	    return ServiceLocator2.getFileShareService ().getMimeType (uri);
	}

    @Override
    public Uri onInsert (Uri uri, ContentValues values)
	{
	    throw new UnsupportedOperationException ("No external inserts");
	}

    @Override
    public int onUpdate (Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
	    throw new UnsupportedOperationException ("No external updates");
	}

    @Override
    public int onDelete (Uri uri, String selection, String[] selectionArgs)
	{
	    return ServiceLocator2.getFileShareService ().delete (uri) ? 1 : 0;
	}

    @Override
    public ParcelFileDescriptor onOpenFile (Uri uri, String mode) throws FileNotFoundException
	{
	    // The file is looked up before parseMode runs; an unknown mode then throws
	    // IllegalArgumentException rather than FileNotFoundException.
	    return ParcelFileDescriptor.open (ServiceLocator2.getFileShareService ().getFile (uri), parseMode (mode));
	}

    /**
     * Only the five listed modes are accepted, and a null or any other string throws. "w" and "wt"
     * both truncate, "rw" keeps existing content, and "wa" appends.
     */
    private static int parseMode (String mode)
	{
	    int modeBits;
	    if ("r".equals (mode))
		{
		    modeBits = ParcelFileDescriptor.MODE_READ_ONLY;
		}
	    else if ("w".equals (mode) || "wt".equals (mode))
		{
		    modeBits = ParcelFileDescriptor.MODE_WRITE_ONLY
			    | ParcelFileDescriptor.MODE_CREATE
			    | ParcelFileDescriptor.MODE_TRUNCATE;
		}
	    else if ("wa".equals (mode))
		{
		    modeBits = ParcelFileDescriptor.MODE_WRITE_ONLY
			    | ParcelFileDescriptor.MODE_CREATE
			    | ParcelFileDescriptor.MODE_APPEND;
		}
	    else if ("rw".equals (mode))
		{
		    modeBits = ParcelFileDescriptor.MODE_READ_WRITE
			    | ParcelFileDescriptor.MODE_CREATE;
		}
	    else if ("rwt".equals (mode))
		{
		    modeBits = ParcelFileDescriptor.MODE_READ_WRITE
			    | ParcelFileDescriptor.MODE_CREATE
			    | ParcelFileDescriptor.MODE_TRUNCATE;
		}
	    else
		{
		    throw new IllegalArgumentException ("Invalid mode: " + mode);
		}
	    return modeBits;
	}

}
