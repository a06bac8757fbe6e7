package com.valroro.o2.formula;

/**
 * The binary spreadsheet (BIFF) format: stream transforms of encrypted workbooks.
 */
public class XlsFormat
{
	/**
	 * Builds an engine with one sheet named name over a new BIFF workbook: the workbook's globals
	 * get their default records and cell formats, and the first sheet is added through the
	 * handler, so its records exist from the start. Silent mode stays on while the sheet is set
	 * up and is then restored. The new engine is marked changed.
	 */
	public static SheetHandle createNew(com.valroro.text.MutableString name)
	{
		SheetHandle engine = new SheetHandle();
		boolean old_mode = engine.silentBegin(true);

		SheetView handler = new SheetView(engine);
		handler.viewState = new SheetFormat(engine, null);
		WorkbookBuilder workbook = new WorkbookBuilder();
		com.valroro.text.NodeList formats = com.valroro.datetime.ArchiveCodec.newCollection();
		StyleConverter.applyStyle(workbook, formats, true);
		com.valroro.datetime.ArchiveCodec.releaseChildren(formats);
		if (formats != null) formats.dispose();
		handler.sheet = workbook;

		engine.handler = handler;
		SheetModel spreadsheet = engine.addStyle(name, false);
		if (spreadsheet.interactor != null) spreadsheet.interactor.activate();
		if (spreadsheet != null) spreadsheet.release();
		engine.setChanged(true);
		engine.silentBegin(old_mode);
		return engine;
	}

	/**
	 * Reads an .xls file (a compound document with a Workbook or Book stream) into an engine over
	 * its BIFF workbook, as AnchorPlacer.copyWorkbook does for XLSX: one sheet model per worksheet,
	 * each with an XLS cursor over its records, all created first and then filled by the cursor
	 * (DelegatingSheetView.save) and laid out; the first sheet is selected. Chart, macro and dialog
	 * sheets stay in the workbook without a model. An encrypted workbook (FILEPASS, 0x2F) is read
	 * decrypted with the password of options (see crypt); without one errorHolder gets 32768
	 * (password needed), with a wrong one 32770. Any failure gives null.
	 */
	public static SheetHandle load(com.valroro.text.BytesValue data, com.valroro.datetime.CellValue errorHolder, CalcSettings options)
	{
		SheetHandle engine = null;
		try {
			if (data == null || data.getData() == null)
				return null;
			com.valroro.datetime.ByteArrayReader reader = new com.valroro.datetime.ByteArrayReader(data.getData(), data.size());
			com.valroro.datetime.SurfaceCache document = com.valroro.datetime.CompoundDocumentCodec.loadDocument(reader, errorHolder);
			reader.release();
			if (document == null || document.entries == null)
				return null;
			WorkbookBuilder workbook = new WorkbookBuilder();
			boolean read = workbook.readWorkbook(document, errorHolder);
			document.release();
			// the records after FILEPASS are encrypted, so its workbook may not read
			boolean encrypted = workbook.getGlobals() != null && workbook.getGlobals().findRecord((char) 0x2f) != null;
			if (!read || encrypted)
			{
				workbook.release();
				if (encrypted && options != null && !com.valroro.datetime.ArchiveCodec.isEmptyString(options.getPassword()))
				{
					try {
						return load(new com.valroro.text.BytesValue().setData(crypt(data, options.getPassword().toString(), null)), errorHolder, options);
					} catch (org.apache.poi.EncryptedDocumentException e) {
						if (errorHolder != null) errorHolder.setErrorCode(32770);
						return null;
					}
				}
				if (encrypted && errorHolder != null) errorHolder.setErrorCode(32768);
				return null;
			}

			engine = new SheetHandle();
			boolean old_mode = engine.silentBegin(true);
			SheetView handler = new SheetView(engine);
			handler.viewState = new SheetFormat(engine, options);
			handler.sheet = workbook;
			engine.handler = handler;
			for (int i = 0, n = workbook.getSheetCount(); i < n; i++)
			{
				Worksheet sheet = workbook.getSheet(i);
				if (!(sheet instanceof Worksheet2))
					continue;
				SheetModel model = engine.createNewStyle(workbook.getSheetName(i));
				model.setChangeListener(new DelegatingSheetView(handler, model, sheet));
				if (model != null) model.release();
			}
			for (int i = 0, n = engine.getStyleCount(); i < n; i++)
			{
				SheetModel model = engine.getStyleAt(i);
				model.changeListener.save();
				model.layout.update();
			}
			if (engine.getStyleCount() > 0)
				engine.selectStyle(0);
			engine.silentBegin(old_mode);
		} catch (Exception e) {
			engine = null;
		}
		return engine;
	}

	/**
	 * Writes the engine's BIFF workbook (kept in step with the sheets through the handler) into a
	 * compound document and returns its bytes, encrypted with the password of options when it has
	 * one (see crypt). An engine without a BIFF workbook behind it gives null. The changed flag is
	 * cleared only when bytes were produced and options are absent or ask for it (markClean).
	 */
	public static com.valroro.text.BytesValue save(SheetHandle engine, com.valroro.datetime.CellValue errorHolder, CalcSettings options)
	{
		com.valroro.text.BytesValue result = null;
		try {
			if (engine.handler instanceof SheetView && ((SheetView) engine.handler).sheet != null)
			{
				WorkbookBuilder workbook = ((SheetView) engine.handler).sheet;
				engine.refresh();
				for (int i = 0; i < engine.getStyleCount(); i++)
					engine.getStyleAt(i).storeFormulaValues();
				com.valroro.datetime.SurfaceCache document = workbook.loadWorkbook(errorHolder);
				if (document != null)
				{
					result = com.valroro.datetime.CompoundDocumentCodec.toDocument(document, errorHolder);
				}
				if (result != null && options != null && !com.valroro.datetime.ArchiveCodec.isEmptyString(options.getPassword()))
					result = new com.valroro.text.BytesValue().setData(crypt(result, null, options.getPassword().toString()));
				if (result != null && (options == null || options.markClean)) engine.setChanged(false);
			}
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

	/**
	 * The workbook written again through HSSF, the binary-format library: opened with key (null for
	 * a workbook that isn't encrypted) and written encrypted with password (RC4 CryptoAPI, a FILEPASS
	 * record), or decrypted when password is null. A wrong key throws EncryptedDocumentException.
	 */
	static byte[] crypt(com.valroro.text.BytesValue data, String key, String password) throws java.io.IOException
	{
		try {
			org.apache.poi.hssf.record.crypto.Biff8EncryptionKey.setCurrentUserPassword(key);
			org.apache.poi.hssf.usermodel.HSSFWorkbook workbook = new org.apache.poi.hssf.usermodel.HSSFWorkbook(
				new java.io.ByteArrayInputStream(data.getData(), 0, data.size()));
			org.apache.poi.hssf.record.crypto.Biff8EncryptionKey.setCurrentUserPassword(password);
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			workbook.write(out);
			return out.toByteArray();
		} finally {
			org.apache.poi.hssf.record.crypto.Biff8EncryptionKey.setCurrentUserPassword(null);
		}
	}

	/**
	 * RC4 with the key from key[keyOffset] to the end of the array: count bytes of source from
	 * sourceOffset are encrypted or decrypted (the same operation) into buffer from bufferOffset.
	 */
	public static void transformBytes(byte[] source, int sourceOffset, int count, byte[] buffer, int bufferOffset, byte[] key, int keyOffset)
	{
		int keyLength = key.length - keyOffset;
		int[] s = new int[256];
		for (int i = 0; i < 256; ++i)
			s[i] = i;
		for (int i = 0, j = 0; i < 256; ++i)
		{
			j = (j + s[i] + (key[keyOffset + i % keyLength] & 0xFF)) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		for (int n = 0, i = 0, j = 0; n < count; ++n)
		{
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			buffer[bufferOffset + n] = (byte) (source[sourceOffset + n] ^ s[(s[i] + s[j]) & 0xFF]);
		}
	}
}
