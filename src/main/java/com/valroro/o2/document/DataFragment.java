package com.valroro.o2.document;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.valroro.cell.CellData;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.ColorSettings;
import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.o2.events.EventAction;
import com.valroro.o2.events.PasswordChangedEvent;
import com.valroro.o2.events.SaveEvent;
import com.valroro.o2.events.SaveEvent.SaveAction;
import com.valroro.o2.api.IDataFragment;
import com.valroro.o2.api.O2Activity;
import com.valroro.o2.api.O2File;
import com.valroro.o2.api.O2FileType;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.api.R;
import com.valroro.o2.formula.DocumentBuilder;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.ExportOptions;
import com.valroro.o2.formula.PptFormat;
import com.valroro.o2.formula.AnimationPresetParser;
import com.valroro.o2.formula.ShapeConverter;
import com.valroro.o2.formula.SlideMaster2;
import com.valroro.o2.formula.SlideOptions;
import com.valroro.o2.formula.SheetHandle;
import com.valroro.o2.formula.CalcSettings;
import com.valroro.o2.formula.XlsFormat;
import com.valroro.o2.formula.AnchorPlacer;
import com.valroro.presentation.grid.RowUtils;
import com.valroro.text.BytesValue;
import com.valroro.text.ByteBuilder;
import com.valroro.text.MutableString;
import com.valroro.utils.ContextUtils;
import com.valroro.utils.Translator;
import com.valroro.wordprocessor.WordprocessorView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link Fragment} that does not have a visual component. It is retained
 * across configuration changes and activity recreation events and holds the
 * file-related state and functionality.
 */
public class DataFragment extends Fragment implements BusListener, IDataFragment,
	PasswordDialogFragment.PasswordDialogListener
{
	// ======================================================================
	// Static properties
	// ======================================================================

	private static final String TAG = "DataFragment";

	/**
	 * Reference to the {@link AsyncTask} that is reading the data of an
	 * existing document. This is static so we can cancel the task if it is
	 * running and a new task starts.
	 */
	private static AsyncTask loadTask;

	/**
	 * Reference to the {@link AsyncTask} that is creating a new document.
	 */
	private static AsyncTask parseTask;

	/**
	 * Reference to the {@link AsyncTask} that is parsing an existing document.
	 */
	private static AsyncTask parseExistingTask;

	/**
	 * Reference to the {@link AsyncTask} that is saving a file.
	 */
	private static AsyncTask saveTask;

	// ======================================================================
	// Instance properties
	// ======================================================================

	/** The currently loaded file */
	private O2File currentFile;

	/** The data for the current file, once it has been read but not loaded */
	private BytesValue currentData;

	/** The document model */
	private CellData documentHolder;

	/** The file's password */
	private String password;

	/** Global event bus */
	private final EventBus eventBus = EventBus.getInstance();

	/** True if the user entered a bad password after we asked for it */
	private boolean passwordBad = false;

	/** True if the user needs the password dialog to be shown in our next resume */
	private boolean passwordPending = false;

	/** Whether editing is allowed */
	private boolean editAllowed = true;

	// ======================================================================
	// Methods
	// ======================================================================

	/**
	 * Parses the existing file data into a new document ready for editing.
	 * This method is thread safe (can be run on a background thread) and it
	 * modifies the "holder" object and the file type of the given file but
	 * does not modify any of the class variables.
	 *
	 * @param cellData Holder object for the data
	 * @param file The file to read from
	 * @param data The file data
	 * @param password The password to open the file with, or null
	 * @return 0 if the file was loaded, otherwise an error code
	 */
	private int parseFile(CellData cellData, O2File file, BytesValue data, String password)
	{
		int result = -1;
		try
		{
			O2FileType type = file.getFileType();
			// The type is re-detected from the bytes, and the file's type is overwritten when it
			// differs. Later saves through getFileType() then use the detected type, not the one
			// the file arrived with.
			type = type.getSanitizedFileType(data.getData());

			if (!file.getFileType().getUTI().equals(type.getUTI()))
			{
				Log.e(TAG, "Incorrect file type, changing " +
					file.getFileType().getDefaultExtension() + " to " + type.getDefaultExtension());

				file.setFileType(type);
			}

			// Dispatch below uses the detected UTI, not the type the file was opened as.
			String utiBefore = type.getUTI();

			// The password is kept on the holder so that saving reuses it. Null means no password.
			cellData.password = password == null ? null : new MutableString(password);
			CellValue errorHolder = new CellValue();

			if (type instanceof DocumentViewFactory)
			{
				byte[] fileData = data.getData();
				// Factory loaders always get an array; a missing buffer becomes zero bytes rather
				// than null.
				if (fileData == null) fileData = new byte[0];

				cellData.model = ((DocumentViewFactory) type).
					loadDocument(getActivity(), fileData, password, errorHolder);
			}
			else if (utiBefore.equals("public.plain-text"))
			{
				cellData.model = TextFileReaderWriter.importTextFile(getActivity(), data);
			}
			else if (utiBefore.equals("public.comma-separated-values-text"))
			{
				String firstName = getString(R.string.o2__initial_sheet_name_x).replace("{0}", "1");
				cellData.model = CsvReaderWriter.importCsv(getActivity(), data, firstName);
			}
			else if (utiBefore.equals("com.microsoft.word.doc"))
			{
				ExportOptions options = new ExportOptions();
				options.setPassword(cellData.password);
				cellData.model = DocumentBuilder.loadDocument(data, errorHolder, options);
			}
			else if (utiBefore.equals("org.openxmlformats.wordprocessingml.document"))
			{
				ExportOptions options = new ExportOptions();
				options.setPassword(cellData.password);
				cellData.model = ShapeConverter.parseBytes(data, errorHolder, options);
			}
			else if (utiBefore.equals("com.microsoft.excel.xls"))
			{
				CalcSettings options = new CalcSettings();
				options.setPassword(cellData.password);
				cellData.model = XlsFormat.load(data, errorHolder, options);
			}
			else if (utiBefore.equals("org.openxmlformats.spreadsheetml.sheet"))
			{
				CalcSettings options = new CalcSettings();
				options.setPassword(cellData.password);
				cellData.model = AnchorPlacer.loadWorkbookFromBytes(data, errorHolder, options);
			}
			else if (utiBefore.equals("com.microsoft.powerpoint.ppt"))
			{
				SlideOptions options = new SlideOptions();
				options.setPassword(cellData.password);
				cellData.model = PptFormat.openContext(data, errorHolder, options);
			}
			else if (utiBefore.equals("org.openxmlformats.presentationml.presentation"))
			{
				SlideOptions options = new SlideOptions();
				options.setPassword(cellData.password);
				cellData.model = AnimationPresetParser.loadSlideFromPart(data, errorHolder, options);
			}
			else if (utiBefore.equals("public.rtf"))
			{
				cellData.model = DocumentLoader.parseDocument(getActivity(), data);
			}
			else
			{
				errorHolder.setStatus(-1);
				errorHolder.setValue(new MutableString("Unsupported file type"));
			}

			// Make sure we have an object
			if (cellData.model == null && !errorHolder.isInvalid())
			{
				errorHolder.setStatus(-1);
				errorHolder.setValue(new MutableString("Unexpected error loading file"));
			}

			if (errorHolder.isInvalid())
			{
				MutableString error = errorHolder.getValue();
				O2Log.e(TAG, "Error loading file: " +
					(error == null ? new MutableString("No error description") : error));

				// The loader's own status is returned unchanged. parseExistingFile treats 32768
				// and 32770 as password requests, so those two values must reach it as they are.
				result = errorHolder.getStatus();
			}
			else
			{
				result = 0;
				// Flag 4096 makes a freshly loaded document start out dirty, so the auto-save
				// branch in onEvent writes it even before the user edits anything; otherwise it
				// starts saved, whatever its loader did to build it (the TXT, RTF and CSV importers
				// insert and mark it changed).
				if (file.hasFlag(4096))
				{
					cellData.model.markDirty();
				}
				else
					cellData.model.setSaved(true);
			}
		}
		catch (Exception e)
		{
			O2Log.e(TAG, "Exception parsing existing file", e);
			// Any exception becomes -1, which is not a password code, so loading is aborted rather
			// than retried.
			result = -1;
		}

		return result;
	}


	/**
	 * Creates a new file, given a file type to initialize it with.
	 *
	 * This method is thread safe (can be run from a background thread) and only
	 * modifies the "holder" object.
	 *
	 * @param fileType
	 *            The target file type
	 * @param cellData
	 *            Holder object for the document
	 *
	 * @return 0 if the document was created, -1 on error.
	 */
	private int createFile(O2FileType fileType, CellData cellData)
	{
		int result = -1;
		try
		{
			// A null type leaves format null, which makes the result -1.
			String utiBefore = fileType == null ? null : fileType.getUTI();

			if (fileType != null)
			{
				// merged is set for every non-null type, including the unsupported one.
				cellData.merged = true;
				if (fileType instanceof DocumentViewFactory)
				{
					cellData.model = ((DocumentViewFactory) fileType).createEmptyDocument(getActivity());
				}
				else if (utiBefore.equals("public.plain-text"))
				{
					cellData.model = TextFileReaderWriter.newDocument(getActivity());
				}
				else if (utiBefore.equals("public.comma-separated-values-text"))
				{
					// Only the "{0}" placeholder in the resource is replaced; the first sheet is
					// numbered 1.
					String firstName = getString(R.string.o2__initial_sheet_name_x).replace("{0}", "1");
					cellData.model = CsvReaderWriter.parseCsv(firstName);
				}
				else if (utiBefore.equals("com.microsoft.word.doc"))
				{
					String paperSize = WordprocessorView.localePaperSize(getActivity());
					cellData.model = DocumentBuilder.createNew(WordprocessorView.paperSizeFor(paperSize));
				}
				else if (utiBefore.equals("org.openxmlformats.wordprocessingml.document"))
				{
					String paperSize = WordprocessorView.localePaperSize(getActivity());
					cellData.model = ShapeConverter.createNew(WordprocessorView.paperSizeFor(paperSize));
				}
				else if (utiBefore.equals("com.microsoft.excel.xls"))
				{
					String firstName = getString(R.string.o2__initial_sheet_name_x).replace("{0}", "1");
					cellData.model = XlsFormat.createNew(new MutableString(firstName));
				}
				else if (utiBefore.equals("org.openxmlformats.spreadsheetml.sheet"))
				{
					String firstName = getString(R.string.o2__initial_sheet_name_x).replace("{0}", "1");
					cellData.model = AnchorPlacer.createWorkbook(new MutableString(firstName));
				}
				else if (utiBefore.equals("com.microsoft.powerpoint.ppt"))
				{
					SlideMaster2 master = PptFormat.createEmptyContext();
					// Shape 0 is removed before the new one is added, so index 0 is replaced
					// rather than pushed down.
					master.removeShape(0);
					master.addShape(0, RowUtils.findRow(master));
					cellData.model = master;
				}
				else if (utiBefore.equals("org.openxmlformats.presentationml.presentation"))
				{
					SlideMaster2 master = AnimationPresetParser.createDefaultSlide();
					master.removeShape(0);
					master.addShape(0, RowUtils.findRow(master));
					cellData.model = master;
				}
				else
				{
					O2Log.e(TAG, "Unsupported file type");
				}

				// New documents start dirty, so auto-save and the first save write them out.
				if (cellData.model != null) cellData.model.markDirty();
			}

			// Make sure we have an object
			if (cellData.model != null)
			{
				result = 0;
			}
		}
		catch (Exception e)
		{
			O2Log.e(TAG, "Exception creating new file", e);
			result = -1;
		}

		return result;
	}

	/**
	 * Reads the raw data for a given file into a {@link BytesValue} instance.
	 * This method is thread safe and does not modify any class variables.
	 * @param file Data from the device
	 * @return The data, or null if there was an error reading
	 */
	private BytesValue readFile(O2File file)
	{
		BytesValue data = null;

		InputStream stream = null;
		try
		{
			stream = file.onLoad();
			// A null stream is turned into an exception so it is logged like any other failure,
			// and null is returned.
			if (stream == null) throw new NullPointerException("onLoad() returned null");
		}
		catch (Exception e)
		{
			O2Log.e(TAG, "O2File.onLoad() threw exception", e);
			O2Log.caughtException(e);
		}

		if (stream != null)
		{
			// readStream may return null. The stream from onLoad() is closed either way.
			data = readStream(stream);

			// Close the stream from onLoad()
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				Log.w(TAG, "Error closing stream", e);
			}
		}

		return data;
	}

	/**
	 * Reads all data from a stream into a {@link BytesValue} object. This
	 * method is thread safe and does not modify any class variables.
	 *
	 * @param stream
	 *            The stream to read
	 *
	 * @return The stream data, or null if there was an error
	 */
	private BytesValue readStream(InputStream stream)
	{
		ByteBuilder data = new ByteBuilder();
		boolean loadFailed = false;

		// Data is read in 32 KB chunks. The loop ends on -1 at end of stream, or on a read of 0
		// bytes.
		final byte[] buffer = new byte[32768];

		int len = -1;
		do
		{
			try
			{
				len = stream.read(buffer, 0, buffer.length);
			}
			catch (Exception e)
			{
				O2Log.e(TAG, "Error reading file data", e);
				O2Log.caughtException(e);
				loadFailed = true;
			}

			// An empty stream yields an empty buffer, not null; only a read error returns null.
			if (len > 0) data.appendAll(buffer, len);
		}
		while (!loadFailed && len > 0);

		if (loadFailed)
		{
			data = null;
		}

		return data;
	}

	/**
	 * A file has finished loading, either positively or negatively.
	 *
	 * @param code
	 *            0 on success, otherwise an error code (e.g. if the file could
	 *            not be loaded or the password dialog was cancelled).
	 *
	 * @param cellData
	 *            The document, only used when code == 0
	 */
	private void onLoadingComplete(int code, CellData cellData)
	{
		// Clear out the password and the raw data
		password = null;
		// The password and raw bytes are dropped before anything else, so they do not outlive
		// loading whether it succeeded or not.
		currentData = null;

		// Notify calling app
		if (currentFile != null)
		{
			try
			{
				currentFile.onFileLoaded(code == 0);
			}
			catch (Exception e)
			{
				O2Log.e(TAG, "O2File.onFileLoaded() threw exception", e);
				O2Log.caughtException(e);
			}
		}
		else
		{
			O2Log.e(TAG, "onLoadingComplete but currentFile is null");
			// Without a file there is nothing to edit, so any code becomes a failure. This also
			// keeps currentFile non-null in the success branch below.
			code = -1;
		}

		O2Activity activity = (O2Activity) getActivity();
		if (activity == null)
		{
			O2Log.e(TAG, "onLoadingComplete but activity is null");
		}
		else if (code == 0)
		{
			Log.d(TAG, "Start editing file: " + currentFile.getId());
			// The document is only kept on success. After a failure it holds whatever the previous
			// load left.
			documentHolder = cellData;
			cellData.justOpened = true;

			OfficeFragment fragment = (OfficeFragment) Fragment.instantiate
				(activity, OfficeFragment.class.getName());

			fragment.setDataFragment(this);
			fragment.setCurrentId(currentFile.getId());
			activity.onStartEditing(fragment);
		}
		else
		{
			Log.d(TAG, "Abort editing file: " +
				(currentFile == null ? "null" : currentFile.getId()));

			activity.onAbortEditing();
		}
	}

	private void initEngine(Context context)
	{
		O2Log.instance.put("Engine version", ColorSettings.getVersion());

		ColorSettings.getInstance().useArgb();

		Translator.init(context);
	}

	/**
	 * Called on the GUI thread
	 * @param activity The activity
	 * @param badPassword If the password was already used, this param is true
	 */
	private void requestPassword(O2Activity activity, boolean badPassword)
	{
		Log.d(TAG, "requestPassword bad=" + badPassword);
		passwordBad = badPassword;

		// Showing a DialogFragment after the activity has saved its state throws
		// IllegalStateException. The dialog is therefore deferred to onResume through
		// passwordPending.
		if (isResumed())
		{
			showPasswordDialog();
		}
		else
		{
			Log.i(TAG, "Will show password dialog when resuming...");
			passwordPending = true;
		}
	}

	/**
	 * Writes a {@link BytesValue} to a stream. This method is thread safe and
	 * does not modify any class variables.
	 *
	 * @param data
	 *            The data
	 * @param stream
	 *            The destination stream
	 *
	 * @return True on success
	 */
	private boolean writeData(BytesValue data, OutputStream stream)
	{
		boolean success = true;
		try
		{
			final byte[] sourceData = data.getData();
			final int totalBytes = data.size();
			int writtenBytes = 0;

			Log.d(TAG, String.format("Writing %d bytes", totalBytes));

			while (writtenBytes < totalBytes)
			{
				// Writes at most 32768 bytes per call. For example, 70000 bytes go out as 32768,
				// 32768 and 4464. Only size() bytes are written, even if the backing array is
				// longer. Zero bytes write nothing and succeed.
				final int chunkBytes = Math.min(totalBytes - writtenBytes, 32768);
				stream.write(sourceData, writtenBytes, chunkBytes);
				writtenBytes += chunkBytes;
			}

			Log.d(TAG, String.format("Wrote %d bytes", writtenBytes));
		}
		catch (Exception e)
		{
			O2Log.e(TAG, "Error writing to stream", e);
			O2Log.caughtException(e);
			success = false;
		}

		return success;
	}

	/**
	 * Called by {@link #performAction(int, O2File)} to start an
	 * {@link AsyncTask} that initializes a new document. May be called from the
	 * GUI thread.
	 */
	private void createNewFile()
	{
		Log.d(TAG, "createNewFile");

		// A cancelled AsyncTask gets onCancelled instead of onPostExecute. Only the newest create
		// task therefore calls onLoadingComplete.
		if (parseTask != null && parseTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			parseTask.cancel(true);
		}

		parseTask = new AsyncTask<Void, Void, Integer>()
		{
			// Each task owns its holder, so a cancelled task never shares a document with the one
			// that replaces it.
			private CellData cellData = new CellData();

			@Override
			protected Integer doInBackground(Void... params)
			{
				int resultCode = createFile(currentFile.getFileType(), cellData);
				return resultCode;
			}

			@Override
			protected void onPostExecute(Integer resultCode)
			{
				if (resultCode == 0)
				{
					O2Log.analyticsEvent("Create", "Data created", null, null);
				}

				onLoadingComplete(resultCode, cellData);
			}
		}.execute();
	}

	/**
	 * Called by {@link #performAction(int, O2File)} to start an
	 * {@link AsyncTask} that initiates file loading. May be called from the GUI
	 * thread.
	 */
	private void loadExistingFile()
	{
		Log.d(TAG, "loadExistingFile");

		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			loadTask.cancel(true);
		}

		loadTask = new AsyncTask<Void, Void, BytesValue>()
		{
			@Override
			protected BytesValue doInBackground(Void... params)
			{
				return readFile(currentFile);
			}

			@Override
			protected void onPostExecute(BytesValue data)
			{
				if (currentFile != null)
				{
					try
					{
						currentFile.onFileDataLoaded(data != null);
					}
					catch (Exception e)
					{
						O2Log.e(TAG, "onFileDataLoaded threw", e);
						O2Log.caughtException(e);
					}
				}
				else
				{
					O2Log.e(TAG, "currentFile null after load");
					// Without a file there is nothing to hand the data to, so the load is treated
					// as a failure.
					data = null;
				}

				if (data == null)
				{
					onLoadingComplete(-1, null);
				}
				else
				{
					// currentData must be set before parseExistingFile, because its background
					// task reads the field. It stays set until onLoadingComplete, so a password
					// retry can re-parse the same bytes.
					currentData = data;
					parseExistingFile();
				}
			}
		}.execute();
	}

	/**
	 * Called after {@link #currentData} is set to populate the fragment.
	 * This method spawns a background thread that creates a document from the
	 * file data, then either asks for a password or calls
	 * {@link #onLoadingComplete(int, CellData)}.
	 */
	private void parseExistingFile()
	{
		Log.d(TAG, "parseExistingFile as " + currentFile.getFileType().getDefaultExtension());

		if (parseExistingTask != null && parseExistingTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			parseExistingTask.cancel(true);
		}

		parseExistingTask = new AsyncTask<Void, Void, Integer>()
		{
			private CellData cellData = new CellData();

			@Override
			protected Integer doInBackground(Void... params)
			{
				// The password field is read here. It is null on the first attempt and holds the
				// entered value after onPasswordEntered.
				int resultCode = parseFile(cellData, currentFile, currentData, password);
				return resultCode;
			}

			@Override
			protected void onPostExecute(Integer resultCode)
			{
				O2Activity activity = (O2Activity) getActivity();

				// 32768: a password is needed, 32770: the password was wrong
				if (activity != null &&
					(resultCode == 32768 ||
					resultCode == 32770))
				{
					// A wrong password (32770) shows the incorrect-password toast before the
					// dialog. With no activity, the password code falls through to
					// onLoadingComplete as a non-zero code and editing is aborted.
					requestPassword(activity, resultCode ==
						32770);
				}
				else
				{
					if (resultCode == 0)
					{
						O2Log.analyticsEvent("Open", "Data opened", null, null);
					}
					onLoadingComplete(resultCode, cellData);
				}
			}
		}.execute();
	}

	/**
	 * Shows the {@link PasswordDialogFragment}
	 */
	private void showPasswordDialog()
	{
		if (passwordBad)
		{
			Toast.makeText(getActivity(), R.string.o2__incorrect_password,
				Toast.LENGTH_LONG).show();
		}

		PasswordDialogFragment password = new PasswordDialogFragment();
		password.setListener(this);
		password.setMode(PasswordDialogFragment.PasswordDialogMode.ENTER);

		password.show(getFragmentManager(), "PasswordDialog");

		// Both flags are cleared once the dialog is shown, so the next onResume does not open a
		// second dialog.
		passwordBad = false;
		passwordPending = false;
	}

	public CellData getDocument()
	{
		return documentHolder;
	}

	// ======================================================================
	// PasswordDialogListener
	// ======================================================================

	@Override
	public void onCancel(DialogFragment dialog)
	{
		Log.d(TAG, "Password dialog cancelled");
		// 32768 is non-zero, so the host is told the file did not load and editing is aborted.
		onLoadingComplete(32768, null);
	}

	/**
	 * Called from the password dialog after user enters a password
	 * @param dialog The password dialog
	 * @param password The password
	 */
	@Override
	public void onPasswordEntered(DialogFragment dialog, String password)
	{
		this.password = password;
		parseExistingFile();
	}

	// ======================================================================
	// BusListener
	// ======================================================================

	@Override
	public void onEvent(Event<?> event)
	{
		if (event instanceof SaveEvent && currentFile != null)
		{
			SaveEvent saveEvent = (SaveEvent) event;
			if (saveEvent.getAction() == SaveAction.SAVE)
			{
				// A SAVE event may carry a target type (see performSaveAs); otherwise the file's
				// current type is used.
				O2FileType utiType = saveEvent.fileType ==
					null ? currentFile.getFileType() : saveEvent.fileType;

				saveFile(currentFile, utiType, false, null);
			}
			else if (saveEvent.getAction() == SaveAction.SAVE_AS)
			{
				Log.d(TAG, "Save As selected");

				Activity activity = getActivity();
				if (activity instanceof O2Activity)
				{
					try
					{
						currentFile.onSaveAs((O2Activity) activity);
					}
					catch (Exception e)
					{
						O2Log.e(TAG, "O2File.onSaveAs() threw exception", e);
						O2Log.caughtException(e);
					}
				}
			}
			else if (saveEvent.getAction() == SaveAction.AUTO_SAVE)
			{
				// Assumes a document is loaded. Auto-save only writes when there are unsaved
				// changes.
				boolean isDirty = documentHolder.model.isDirty();
				Log.d(TAG, "Auto-save triggered dirty=" + isDirty);
				if (isDirty)
				{
					saveFile(currentFile, currentFile.getFileType(), true, null);
				}
			}
		}
		else if (event instanceof PasswordChangedEvent)
		{
			// The new password is stored as the holder's password, which every save path passes to
			// its writer.
			documentHolder.password = new MutableString(((PasswordChangedEvent) event).password);
			// Marking the document dirty makes the next auto-save write the file with the new
			// password.
			documentHolder.model.markDirty();
			// CHANGED is posted, while this fragment only listens for CHANGE, so the post does not
			// come back here.
			eventBus.post(new PasswordChangedEvent(EventAction.CHANGED));

			// The password was changed, notify the user
			Toast.makeText(ContextUtils.findContext(getActivity(), Activity.class),
				R.string.o2__password_saved_message, Toast.LENGTH_LONG).show();
		}
	}

	// ======================================================================
	// Methods
	// ======================================================================

	public void saveFile(final O2File file, final O2FileType type,
		final boolean autoSave, final String fileText)
	{
		// SAVING is posted before the task starts. SAVED is posted with the result only when the
		// task reaches onPostExecute.
		eventBus.post(new SaveEvent(SaveAction.SAVING, autoSave, false));

		// A cancelled save never reaches onPostExecute, so it posts no SAVED and does not call
		// callOnFileSaved.
		if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			saveTask.cancel(true);
		}

		saveTask = new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				return saveFileSync(file, type, autoSave, fileText);
			}

			@Override
			protected void onPostExecute(Boolean success)
			{
				try
				{
					file.callOnFileSaved(success, type);
					O2Log.analyticsEvent("Save", "Data saved", null, null);
				}
				catch (Exception e)
				{
					O2Log.e(TAG, "O2File.onFileSaved() threw exception", e);
					O2Log.caughtException(e);
				}

				eventBus.post(new SaveEvent(SaveAction.SAVED, autoSave, success));
			}
		}.execute();
	}

	/**
	 * Saves an open file.
	 *
	 * @param file
	 *            The file, if it exists
	 *
	 * @param fileType
	 *            The file type to save for
	 *
	 * @param isAutosave
	 *            True if auto-saving while user is editing the file
	 *
	 * @param inputFileText
	 *            If not null, stored in the document holder before saving.
	 *
	 * @return True on success
	 */
	public boolean saveFileSync(O2File file, O2FileType fileType,
		boolean isAutosave, String inputFileText)
	{
		boolean success = false;
		try
		{
			OutputStream stream = null;
			final String fileId = file.getId();

			final String uti = fileType.getUTI();
			final boolean saveByUser = !isAutosave;

			Log.v(TAG, "saveFileSync() id=" + fileId + " auto=" + isAutosave);

			// Holder for error messages
			CellValue errorHolder = new CellValue();

			// Create the outputFileData to save...
			BytesValue outputFileData = null;
			// The holder is read once, so the whole save works on one document even if the field
			// changes meanwhile.
			CellData cellData = documentHolder;

			if (cellData == null)
			{
				Log.e(TAG, "Unexpected error saving document id=" + fileId);
				errorHolder.setStatus(-1);
				errorHolder.setValue(new MutableString("Unexpected error saving document"));
			}

			if (!errorHolder.isInvalid() && cellData != null)
			{
				// Store the text if given
				if (inputFileText != null)
				{
					cellData.text = inputFileText;
				}

				if (fileType instanceof DocumentViewFactory)
				{
					String password = cellData.password == null ? null : cellData.password.toString();
					byte[] rawData = ((DocumentViewFactory) fileType).saveDocument(getActivity(),
						cellData.model, password, errorHolder);

					if (rawData != null)
					{
						outputFileData = new BytesValue().setData(rawData);
						// Only user saves mark the document as saved; auto-saves leave that state
						// alone.
						if (saveByUser)
						{
							cellData.model.setSaved(true);
						}
					}
				}
				else if (uti.equals("public.plain-text"))
				{
					ExportOptions options = new ExportOptions();
					options.userSave = saveByUser;
					options.setPassword(cellData.password);
					outputFileData = TextFileReaderWriter.exportTextFile(getActivity(),
						(DocumentEditor2) cellData.model, options);
				}
				else if (uti.equals("public.comma-separated-values-text"))
				{
					ExportOptions options = new ExportOptions();
					options.userSave = saveByUser;
					options.setPassword(cellData.password);
					outputFileData = CsvReaderWriter.exportCsv(getActivity(),
						(SheetHandle) cellData.model, options);
				}
				else if (uti.equals("com.microsoft.word.doc"))
				{
					ExportOptions options = new ExportOptions();
					options.userSave = saveByUser;
					options.setPassword(cellData.password);
					outputFileData = DocumentBuilder.saveDocument(
						(DocumentEditor2) cellData.model, errorHolder, options);
				}
				else if (uti.equals("org.openxmlformats.wordprocessingml.document"))
				{
					ExportOptions options = new ExportOptions();
					options.userSave = saveByUser;
					options.setPassword(cellData.password);
					outputFileData = ShapeConverter.exportBytes(
						(DocumentEditor2) cellData.model, errorHolder, options);
				}
				else if (uti.equals("com.microsoft.excel.xls"))
				{
					CalcSettings options = new CalcSettings();
					options.userSave = saveByUser;
					options.setPassword(cellData.password);
					outputFileData = XlsFormat.save(
						(SheetHandle) cellData.model, errorHolder, options);
				}
				else if (uti.equals("org.openxmlformats.spreadsheetml.sheet"))
				{
					CalcSettings options = new CalcSettings();
					options.userSave = saveByUser;
					options.setPassword(cellData.password);
					outputFileData = AnchorPlacer.saveWorkbookToBytes(
						(SheetHandle) cellData.model, errorHolder, options);
				}
				else if (uti.equals("com.microsoft.powerpoint.ppt"))
				{
					SlideOptions options = new SlideOptions();
					options.userSave = saveByUser;
					options.setPassword(cellData.password);
					outputFileData = PptFormat.readSlideData(
						(SlideMaster2) cellData.model, errorHolder, options);
				}
				else if (uti.equals("org.openxmlformats.presentationml.presentation"))
				{
					SlideOptions options = new SlideOptions();
					options.userSave = saveByUser;
					options.setPassword(cellData.password);
					outputFileData = AnimationPresetParser.getPresentation(
						(SlideMaster2) cellData.model, errorHolder, options);
				}
				else
				{
					errorHolder.setStatus(-1);
					errorHolder.setValue(new MutableString("Unsupported file type"));
				}
			}

			// Make sure we have data to write
			if (!errorHolder.isInvalid() && outputFileData == null)
			{
				errorHolder.setStatus(-1);
				errorHolder.setValue(new MutableString("Unexpected error preparing data"));
			}

			// Get destination stream
			if (!errorHolder.isInvalid())
			{
				try
				{
					// The destination is requested only after the data is built, so a failed
					// export never opens the output. onSave is told whether this is an auto-save.
					stream = file.onSave(isAutosave);
					if (stream == null) throw new NullPointerException("onSave() returned null");
				}
				catch (Exception e)
				{
					O2Log.e(TAG, "O2File.onSave() threw exception", e);
					O2Log.caughtException(e);
					errorHolder.setStatus(-1);
					errorHolder.setValue(new MutableString("O2File.onSave() threw exception"));
				}
			}

			// A stream is always non-null here, because a missing stream sets the error and skips
			// this call.
			if (!errorHolder.isInvalid() && !writeData(outputFileData, stream))
			{
				errorHolder.setStatus(-1);
				errorHolder.setValue(new MutableString("Unexpected exception while writing file"));
			}

			// Close the stream
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					Log.w(TAG, "Error closing stream", e);
					errorHolder.setStatus(-1);
					errorHolder.setValue(new MutableString("Unexpected exception closing stream"));
				}
			}

			if (errorHolder.isInvalid())
			{
				O2Log.e(TAG, "saveFileSync() failed, code=" + errorHolder.getStatus() +
					" " + errorHolder.getValue());
			}
			else
			{
				O2Log.i(TAG, "saveFileSync() succeeded");
			}

			success = !errorHolder.isInvalid();
		}
		catch (Exception e)
		{
			O2Log.e(TAG, "Exception saving file", e);
			success = false;
		}

		return success;
	}

	// ======================================================================
	// IDataFragment
	// ======================================================================

	/**
	 * Can a password be set on the currently loaded file?
	 * @return True for .doc and .xls files
	 */
	@Override
	public boolean canSetPassword()
	{
		// Assumes a file is loaded.
		String uti = currentFile.getFileType().getUTI();
		return uti != null && (uti.equals("com.microsoft.word.doc") || uti.equals("com.microsoft.excel.xls"));
	}

	@Override
	public O2File getCurrentFile()
	{
		return currentFile;
	}

	@Override
	public boolean isEditAllowed()
	{
		return editAllowed;
	}

	@Override
	public void onAttach(Activity activity)
	{
		Log.d(TAG, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the document, file and running tasks across activity
		// recreation.
		setRetainInstance(true);
		// Only requests are subscribed to. The SAVING and SAVED events this fragment posts do not
		// reach it.
		eventBus.register(this, SaveEvent.class, SaveAction.SAVE);
		eventBus.register(this, SaveEvent.class, SaveAction.SAVE_AS);
		eventBus.register(this, SaveEvent.class, SaveAction.AUTO_SAVE);
		eventBus.register(this, PasswordChangedEvent.class, EventAction.CHANGE);
	}

	@Override
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy");

		if (currentFile != null)
		{
			try
			{
				Log.d(TAG, "Calling O2File.onActivityComplete()");
				// The host is notified before the fields are cleared, while currentFile is still
				// set.
				currentFile.onActivityComplete(0);
			}
			catch (Exception e)
			{
				O2Log.e(TAG, "onActivityComplete() threw exception", e);
				O2Log.caughtException(e);
			}
		}

		currentFile = null;
		currentData = null;
		documentHolder = null;

		// Unregistering stops events from reaching a fragment whose document is gone.
		eventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		Log.d(TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public void onFileDiscarded()
	{
		if (currentFile != null) currentFile.onFileDiscarded();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (passwordPending)
		{
			showPasswordDialog();
		}
	}

	@Override
	public void performAction(int action, O2File file)
	{
		Log.d(TAG, "performAction " + action + " file " + file.getId());
		// currentFile must be set before any task starts, since all of them read it on their
		// background thread.
		currentFile = file;
		initEngine(getActivity());
		// Editing is allowed only for actions 0 and 2; other actions load the file without
		// allowing edits.
		setIsEditing(action == 0 || action == 2);

		// Action 0 creates a new document, anything else loads the file
		if (action == 0)
		{
			createNewFile();
		}
		else
		{
			loadExistingFile();
		}
	}

	@Override
	public void performSaveAs(O2FileType fileType)
	{
		// Save As with a type goes through the SAVE event, so the current file is written in the
		// given type.
		EventBus.getInstance().post(new SaveEvent(SaveAction.SAVE, fileType));
	}

	@Override
	public void setIsEditing(boolean allowed)
	{
		editAllowed = allowed;
	}
}
