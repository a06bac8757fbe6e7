package com.valroro.o2.api;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * <p>
 * This class encapsulates the file being opened or edited, and launches the
 * activity for the requested action with this file.
 * </p>
 */
@SuppressWarnings("unused")
public abstract class O2File {
	private static final String TAG = "O2File";

	private static final boolean DEBUG = true;

	/**
	 * These values travel as O2Activity.EXTRA_ACTION. ACTION_SAVE cannot be launched through
	 * performOperation.
	 */
	public final static int ACTION_SAVE = 3;

	public final static int ACTION_CREATE = 0;

	public final static int ACTION_VIEW = 1;

	public final static int ACTION_EDIT = 2;

	public final static int ACTION_PRINT = 4;

	public final static int ACTION_PLAY = 5;

	/**
	 * The class to load when launching the activity.
	 */
	public static Class<? extends O2Activity> defaultActivityClass = O2Activity.class;

	/**
	 * Tracks whether the document is allowed to be edited in this app.
	 */
	public final static int FLAG_ALLOW_EDIT = 0x00000001;

	/**
	 * Set this bit to allow for this document to be printed.
	 */
	public final static int FLAG_ALLOW_PRINT = 0x00000002;

	/**
	 * Set this bit to allow for this document to be played.
	 */
	public final static int FLAG_ALLOW_PLAY = 0x00000004;

	/**
	 * Tracks whether the document is allowed to be saved in this app.
	 */
	public final static int FLAG_ALLOW_SAVE = 0x00000008;

	/**
	 * Tracks whether the document is allowed to be "Saved As" in this app,
	 * under a new file path.
	 */
	public final static int FLAG_ALLOW_SAVE_AS = 0x00000010;

	/**
	 * Allows the document to be saved automatically.
	 */
	public final static int FLAG_ALLOW_SAVE_AUTO = 0x00000020;

	/**
	 * The save feature should appear in the menu.
	 */
	public final static int FLAG_ALLOW_SAVE_IN_MENU = 0x00000040;

	/**
	 * Set this bit to allow copying from this document to the clipboard.
	 */
	public final static int FLAG_ALLOW_CLIPBOARD_COPY = 0x00000080;

	/**
	 * Treats loading the document as a modification, so the document is
	 * considered dirty upon load.
	 */
	public final static int FLAG_MARK_DIRTY_ON_LOAD = 0x00001000;

	/**
	 * Covers bits 8 to 11. The default flags set these bits, so setFlags or clearFlag must remove
	 * them on purpose.
	 */
	public final static int FLAG_ALLOW_BITS_FOR_FUTURE_USE = 0x00000f00;

	/**
	 * Returns a new array on every call, and never null. An unknown action, ACTION_PRINT or
	 * ACTION_PLAY gives an empty array. SAVE and EDIT share one list. VIEW adds RTF and the image
	 * types to that list.
	 */
	public static O2FileType[] getFileTypes(final int action) {
		O2FileType[] fileTypes = null;
		switch (action) {
		case ACTION_CREATE:
			fileTypes = new O2FileType[] { O2FileType.DOC, O2FileType.DOCX,
					O2FileType.XLS, O2FileType.XLSX, O2FileType.PPT,
					O2FileType.PPTX };
			break;
		case ACTION_VIEW:
			fileTypes = new O2FileType[] { O2FileType.DOC, O2FileType.DOCX,
					O2FileType.DOCM, O2FileType.XLS, O2FileType.XLSX,
					O2FileType.PPTM, O2FileType.PPT, O2FileType.PPTX,
					O2FileType.XLSM, O2FileType.TXT, O2FileType.CSV,
					O2FileType.RTF, O2FileType.JPEG, O2FileType.PNG,
					O2FileType.SVG, O2FileType.BMP, O2FileType.ICO,
					O2FileType.WEBP, O2FileType.GIF};
			break;
		case ACTION_SAVE:
		case ACTION_EDIT:
			fileTypes = new O2FileType[] { O2FileType.DOC, O2FileType.DOCX,
					O2FileType.DOCM, O2FileType.XLS, O2FileType.XLSX,
					O2FileType.PPTM, O2FileType.PPT, O2FileType.PPTX,
					O2FileType.XLSM, O2FileType.TXT, O2FileType.CSV };
			break;
		case ACTION_PRINT:
			fileTypes = new O2FileType[] {};
			break;
		case ACTION_PLAY:
			fileTypes = new O2FileType[] {};
			break;
		default:
			fileTypes = new O2FileType[] {};
			break;
		}
		Log.d(TAG, "getFileTypes(" + action + ") returning "
				+ fileTypes.length + " types");
		return fileTypes;
	}

	/*
	 * O2File is one file which can have only one type. In order to display a
	 * file that has a different type, the file type must be updated.
	 */
	protected O2FileType fileType;

	/*
	 * The id of this particular file.
	 */
	protected final String id;

	/*
	 * The available actions or capabilities that can be performed on this file.
	 */
	protected int flags = FLAG_ALLOW_EDIT | FLAG_ALLOW_PRINT
			| FLAG_ALLOW_PLAY | FLAG_ALLOW_SAVE | FLAG_ALLOW_SAVE_AS
			| FLAG_ALLOW_SAVE_IN_MENU | FLAG_ALLOW_CLIPBOARD_COPY
			| FLAG_ALLOW_BITS_FOR_FUTURE_USE;

	/**
	 * The id is a random UUID, so each instance gets its own key in O2Activity's file map. The
	 * default flags come to 0xFDF, which leaves out FLAG_ALLOW_SAVE_AUTO and
	 * FLAG_MARK_DIRTY_ON_LOAD. fileType may be null here; the log line checks for that case.
	 */
	public O2File(final O2FileType fileType) {
		this.fileType = fileType;
		id = UUID.randomUUID().toString();
		Log.d(TAG, "O2file ." + (this.fileType == null ? "???" : this.fileType.getDefaultExtension())+ " id="+ id);
	}

	/**
	 * Updates the file type if the save succeeded and a type is given, then
	 * calls {@link #onFileSaved(boolean)}.
	 * 
	 * @param saved true if this object has been successfully saved
	 * @param fileType the new file type. Ignored if saved is
	 * <code>false</code> or if it is <code>null</code>.
	 */
	public final void callOnFileSaved(final boolean saved,
			O2FileType fileType) {
		// A failed save keeps the old type even if a new one is given. onFileSaved runs in both
		// cases.
		if (saved && fileType != null) {
			this.fileType = fileType;
		}
		onFileSaved(saved);
	}

	/**
	 * Clears any flag that is currently enabled
	 * 
	 * @param flag one of the FLAG_? constants
	 */
	public final void clearFlag(int flag) {
		if (DEBUG) {
			Log.d(TAG, "clearFlag " + flag + " id="+ id);
		}

		// Every bit in the mask is cleared. For example, clearFlag(FLAG_ALLOW_SAVE |
		// FLAG_ALLOW_SAVE_AS) removes 0x18.
		flags = flags & ~flag;
	}

	/**
	 * Launches the activity returned by {@link #getActivityToLaunch()} to
	 * create a file of this type.
	 * 
	 * @param ctx an Android Context
	 */
	public void create(Context ctx) {
		Log.d(TAG, "create file id="+id);
		performOperation(ctx, ACTION_CREATE);
	}

	/**
	 * Returns a blank file of this type. Not implemented in the base class.
	 * 
	 * @return the contents of the file
	 * @throws IOException always, unless overridden
	 */
	public byte[] createEmptyFile() throws IOException {
		Log.d(TAG, "createEmptyFile type=." + (fileType == null ? "???" : fileType.getDefaultExtension())+ " id="+ id);
		throw new IOException("O2File.createEmptyFile() not implemented yet");
	}

	/**
	 * Launches the activity returned by {@link #getActivityToLaunch()} to
	 * edit this file.
	 * 
	 * @param ctx an Android Context
	 */
	public void edit(Context ctx) {
		Log.d(TAG, "edit file id="+id);
		performOperation(ctx, ACTION_EDIT);
	}

	/**
	 * Called when the activity completes. Does nothing by default.
	 * 
	 * @param resultCode the result of the activity
	 */
	public void onActivityComplete(final int resultCode) {
	}

	/**
	 * Returns a stream with the file's contents, or <code>null</code> by
	 * default.
	 * 
	 * @return an InputStream pointing to the current configured document
	 * 
	 * @throws IOException if an error occurs reading data
	 */
	public InputStream onLoad() throws IOException {
		return null;
	}

	/**
	 * Returns the size of the file in bytes, or -1 if it is not known.
	 * 
	 * @return the number of bytes of the file
	 */
	public int onRequestFileSize() {
		return -1;
	}

	/**
	 * Returns a writable OutputStream for this file, or <code>null</code> if
	 * the file cannot be saved.
	 * 
	 * @return a writable file stream to the current file.
	 * 
	 * @throws IOException if an error occurs while saving the file
	 */
	public OutputStream onSave(final boolean replaceExisting)
			throws IOException {
		return null;
	}

	/**
	 * Hook for a Save As operation. Does nothing by default.
	 */
	public void onSaveAs(O2Activity act) {
	}

	/**
	 * Called after the file was saved, with the result of the save.
	 */
	public void onFileSaved(boolean saved) {
	}

	public void onFileLoaded(boolean loaded) {
	}

	public void onFileDataLoaded(boolean loaded) {
	}

	public void onFileDiscarded() {
	}

	/**
	 * Returns the shared static class, so changing defaultActivityClass affects every file that
	 * does not override this method.
	 */
	public Class<? extends O2Activity> getActivityToLaunch() {
		return defaultActivityClass;
	}

	/**
	 * Returns the type of file that this is.
	 * 
	 * @return the type of file
	 */
	public final O2FileType getFileType() {
		return fileType;
	}

	/**
	 * A list of bitflags that describe the state of this object.
	 * 
	 * @return an integer of bitflags
	 */
	public final int getFlags() {
		return flags;
	}

	/**
	 * Returns the opaque document id for the file.
	 * 
	 * @return the id of the file
	 */
	public final String getId() {
		return id;
	}

	/**
	 * Returns true if the flag is set, otherwise returns false.
	 * 
	 * @param flag one of the FLAG_? constants
	 * 
	 * @return <code>true</code> if the flag is set
	 */
	public final boolean hasFlag(int flag) {
		// True only when every bit in the mask is set. With flags 0x01, hasFlag(FLAG_ALLOW_EDIT |
		// FLAG_ALLOW_SAVE) (0x09) is false.
		return (getFlags() & flag) == flag;
	}

	/**
	 * This list matches the image entries of the ACTION_VIEW types. It decides whether O2Activity
	 * shows an ImageViewFragment or a DataFragment.
	 */
	public boolean isImageFile() {
		return (fileType == O2FileType.JPEG || fileType == O2FileType.PNG || fileType == O2FileType.SVG ||
				fileType == O2FileType.GIF || fileType == O2FileType.BMP || fileType == O2FileType.ICO || fileType == O2FileType.WEBP);

	}

	/**
	 * Launches the activity returned by {@link #getActivityToLaunch()} with
	 * the given action for this file.
	 * 
	 * @param ctx the current context
	 * @param action one of the ACTION_ constants, except ACTION_SAVE
	 */
	public void performOperation(final Context ctx, final int action) {
		Log.d(TAG, "performOperation action=" + action + " id="+ id);
		// Saving runs through the activity's data fragment, so this action is refused here rather
		// than starting an activity.
		if (action == ACTION_SAVE) {
			throw new IllegalArgumentException(
					"For ACTION_SAVE, use performSave() instead");
		}

		// Registers this object under its id, so the launched activity can find it.
		O2Activity.startActivity(ctx, getActivityToLaunch(), action, this);
	}

	/**
	 * Launches the activity returned by {@link #getActivityToLaunch()} to
	 * play this file.
	 * 
	 * @param ctx an Android Context
	 */
	public void play(Context ctx) {
		Log.d(TAG, "play file id="+id);
		performOperation(ctx, ACTION_PLAY);
	}

	/**
	 * Launches the activity returned by {@link #getActivityToLaunch()} to
	 * print this file.
	 * 
	 * @param ctx an Android Context
	 */
	public void print(Context ctx) {
		Log.d(TAG, "print file id="+id);
		performOperation(ctx, ACTION_PRINT);
	}

	/**
	 * Asks the data fragment to save the file as the given type, or as the
	 * current type if none is given.
	 */
	public void save(O2Activity act, O2FileType type) {
		// A null type saves in the file's current type.
		if (type == null) {
			type = getFileType();
		}

		Log.d(TAG, "save type=." + type.getDefaultExtension()+ " id="+ id);

		IDataFragment frag = (IDataFragment) act.getFragmentManager().findFragmentByTag(O2Activity.DATA_FRAGMENT_TAG);

		// The data fragment exists only for non-image files opened by O2Activity. Without it, the
		// save is logged and skipped.
		if(frag != null)
			frag.performSaveAs(type);
		else
		{
			Log.e(TAG, "Unable to save, data fragment missing");
		}

	}

	/**
	 * Sets the fileType of the underlying document.
	 */
	public void setFileType(O2FileType fileType) {
		this.fileType = fileType;
	}

	/**
	 * Enables a flag
	 * 
	 * @param flag one of the FLAG_? constants
	 */
	public final void setFlag(int flag) {
		if (DEBUG) {
			Log.d(TAG, "setFlag " + flag + " id="+ id);
		}
		flags |= flag;
	}

	/**
	 * Directly sets the values of all flags.
	 * 
	 * @param flags a set of bitmapped flags
	 */
	public final void setFlags(final int flags) {
		if (DEBUG) {
			Log.d(TAG, "setFlags " + flags + " id="+ id);
		}
		// Replaces every bit, including the future-use bits the default sets.
		this.flags = flags;
	}


	/**
	 * Returns the file path, or <code>null</code> by default.
	 * 
	 * @return the full file path
	 */
	public String path() {
		return null;
	}

	/**
	 * Launches the activity returned by {@link #getActivityToLaunch()} to
	 * view this file.
	 * 
	 * @param ctx an Android Context
	 */
	public void view(Context ctx) {
		Log.d(TAG, "view file id="+id);
		performOperation(ctx, ACTION_VIEW);
	}
}
