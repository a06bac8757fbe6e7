/*
 * Keeps a workbook's sheet list, its table style definitions and three lists of differential
 * formats, and passes sheet changes on to an optional handler. Construction fills the table list
 * with sixty built-in styles through addPresetStyle and addSimpleStyle, so tables must exist
 * before addBuiltInStyles runs. Sheet edits such as insertStyle, moveSheet, removeStyle and
 * deleteIfPresent set silent for their duration via silentBegin and restore the old value, and
 * reach the handler through the notify methods or getStyleInfo. Formats added with addDxf wait in
 * styleDxfs until reindexDxfs moves the ones sheets still use into dxfs and rewrites the sheets'
 * references, while getDefaultDxf and getFontFormat cache copies built from the dxfs entry at
 * cachedIndex. Static helpers separately build function group lists and sort function item lists
 * by their sort keys.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.IntValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.FunctionEnums.TableStyleType;
import com.valroro.o2.formula.SheetEnums.SheetVisibility;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.ByteArrays;

/**
 * Extends CellFormat3 and overrides its wrap and release; notifyChanged, called after sheet list
 * changes, is inherited rather than declared here.
 */
public class SheetHandle extends CellFormat3 {
	/** Answers the workbook's queries and hears its changes; null for none. */
	public		SheetHandlerBase	handler = null;
	public 		boolean 		loading;
	/**
	 * Holds the SheetModel sheets in order; a position in this list is the index that moveSheet,
	 * removeStyle, selectStyle and the handler notifications use.
	 */
	public 		NodeList 		styles;
	public		NodeList		pending;
	public		NodeList		cellStyles;
	public 		NodeList 		rules;
	public 		int 			limit;
	public		int				selectedIndex;			// DEFAULT(0)
	/**
	 * While true, onMoved, onRemoved and onUpdating return at once; every method here that sets it
	 * saves the earlier value through silentBegin and restores it afterwards.
	 */
	public 		boolean 		silent;
	/** The check that setCheckFlag changes for every sheet. */
	public		boolean			enabled;
	public		char			category;
	/**
	 * TableDefinition entries in insertion order; findTable and higherPriority both scan from the
	 * front, so earlier entries win.
	 */
	protected 	NodeList 		tables;
	/**
	 * Resolved formats: getDxf, findDxf, getDxfCount and setStyleDxfAt use it, and reindexDxfs
	 * moves staged entries into it.
	 */
	protected	NodeList		dxfs;
	/**
	 * Filled slot by slot through setStyleDxf and read through getDxfSafe.
	 */
	protected	NodeList		dxfIndex;
	/**
	 * Staging list filled by addDxf; reindexDxfs empties it after moving the referenced entries
	 * into dxfs.
	 */
	protected	NodeList		styleDxfs;
	/**
	 * Position in dxfs of the format getDefaultDxf copies; -1 means none, which makes
	 * getDefaultDxf build a fresh default instead.
	 */
	protected 	int				cachedIndex;
	/**
	 * Lazily built copy held by this object; freed by setCachedIndex and release.
	 */
	protected 	CellFormat7	defaultDxf;
	/**
	 * Lazy font cache derived from getDefaultDxf and dropped together with defaultDxf.
	 */
	protected	FontFormat		defaultSet;
	/** The AppVersion of the workbook package's extended properties (OpcPackage.getAppVersion), as the presentation keeps it (SlideMaster2). */
	public		double			appVersion = 0.0;

	public void setAppVersion(double version) {
		appVersion = version;
	}
	
	/**
	 * tables must be created before addBuiltInStyles, which appends every built-in style to it;
	 * the dxf lists are created afterwards because building table styles does not touch them.
	 */
	public SheetHandle() {
		loading = false;
		styles = ArchiveCodec.getDefaultState();
		silent = false;
		pending = ArchiveCodec.getDefaultState();
		cellStyles = ArchiveCodec.getDefaultState();
		limit = 100;
		rules = ArchiveCodec.getDefaultState();
		category = WorksheetFunctions.escapeMarker;
		selectedIndex = 0;
		tables = ArchiveCodec.getDefaultState();
		addBuiltInStyles();
		dxfs = ArchiveCodec.getDefaultState();
		dxfIndex = ArchiveCodec.getDefaultState();
		styleDxfs = ArchiveCodec.getDefaultState();		
		cachedIndex = -1;
		defaultDxf = null;
		defaultSet = null;
	}
	
	
	/**
	 * Compares function list entries: both positions are cast to FunctionItem, so arr must hold
	 * only FunctionItem objects, and sortIndices reads a negative result as i1 ordering before i2.
	 */
	public static int compareStyles (NodeList arr, int i1, int i2) {
		FunctionItem itm1 = (FunctionItem)ArchiveCodec.itemAt2(arr, i1);
		FunctionItem itm2 =  (FunctionItem)ArchiveCodec.itemAt2(arr, i2);
		return ArchiveCodec.compareValues(itm1.getSortKey(), itm2.getSortKey());
	}
	
	/**
	 * Maps each group to an English label, passes it through ByteArrays.lookup and copyOrDefault,
	 * and hands the result back; any group without its own case falls back to the general label.
	 */
	public static MutableString createGroup(FunctionEnums.FunctionGroup grp) {
		MutableString ret = null;
		switch (grp) {
			case _fng_general:
				ret = ArchiveCodec.copyOrDefault(ByteArrays.lookup(new MutableString("General Functions"), null), false, Constants.TriState._invalid_bool);
				break;
			case _fng_base_conversion:
				ret = ArchiveCodec.copyOrDefault(ByteArrays.lookup(new MutableString("Base Conversion Functions"), null), false, Constants.TriState._invalid_bool);
				break;
			case _fng_date_time:
				ret = ArchiveCodec.copyOrDefault(ByteArrays.lookup(new MutableString("Date/Time Functions"), null), false, Constants.TriState._invalid_bool);
				break;
			case _fng_engineering:
				ret = ArchiveCodec.copyOrDefault(ByteArrays.lookup(new MutableString("Engineering Functions"), null), false, Constants.TriState._invalid_bool);
				break;
			case _fng_finantial:
				ret = ArchiveCodec.copyOrDefault(ByteArrays.lookup(new MutableString("Financial Functions"), null), false, Constants.TriState._invalid_bool);
				break;
			case _fng_logical:
				ret = ArchiveCodec.copyOrDefault(ByteArrays.lookup(new MutableString("Logical Functions"), null), false, Constants.TriState._invalid_bool);
				break;
			case _fng_lookup_and_reference:
				ret = ArchiveCodec.copyOrDefault(ByteArrays.lookup(new MutableString("Lookup & Reference Functions"), null), false, Constants.TriState._invalid_bool);
				break;
			case _fng_mathematics:
				ret = ArchiveCodec.copyOrDefault(ByteArrays.lookup(new MutableString("Mathematical Functions"), null), false, Constants.TriState._invalid_bool);
				break;
			case _fng_statistics:
				ret = ArchiveCodec.copyOrDefault(ByteArrays.lookup(new MutableString("Statistical Functions"), null), false, Constants.TriState._invalid_bool);
				break;
			case _fng_string:
				ret = ArchiveCodec.copyOrDefault(ByteArrays.lookup(new MutableString("String Functions"), null), false, Constants.TriState._invalid_bool);
				break;
			case _fng_trignometry:
				ret = ArchiveCodec.copyOrDefault(ByteArrays.lookup(new MutableString("Trigonometric Functions"), null), false, Constants.TriState._invalid_bool);
				break;
			default:
				ret = ArchiveCodec.copyOrDefault(ByteArrays.lookup(new MutableString("General Functions"), null), false, Constants.TriState._invalid_bool);
				break;
		}
		// A null result is returned as is, without retain.
		if (ret != null) {
			ret.retain();
		}
		return ret;
	}
	
	/**
	 * Appends one FunctionGroupItem for each of the eleven groups in a fixed display order, which
	 * differs from the case order in createGroup, starting with general and mathematics and ending
	 * with lookup and reference; existing entries in arr are kept and nothing is sorted.
	 */
	public static void addAllGroups(NodeList arr) {
		ArchiveCodec.appendItem(arr, new FunctionGroupItem(FunctionEnums.FunctionGroup._fng_general, SheetHandle.createGroup(FunctionEnums.FunctionGroup._fng_general)), false);
		ArchiveCodec.appendItem(arr, new FunctionGroupItem(FunctionEnums.FunctionGroup._fng_mathematics, SheetHandle.createGroup(FunctionEnums.FunctionGroup._fng_mathematics)), false);
		ArchiveCodec.appendItem(arr, new FunctionGroupItem(FunctionEnums.FunctionGroup._fng_statistics, SheetHandle.createGroup(FunctionEnums.FunctionGroup._fng_statistics)), false);
		ArchiveCodec.appendItem(arr, new FunctionGroupItem(FunctionEnums.FunctionGroup._fng_trignometry, SheetHandle.createGroup(FunctionEnums.FunctionGroup._fng_trignometry)), false);
		ArchiveCodec.appendItem(arr, new FunctionGroupItem(FunctionEnums.FunctionGroup._fng_string, SheetHandle.createGroup(FunctionEnums.FunctionGroup._fng_string)), false);
		ArchiveCodec.appendItem(arr, new FunctionGroupItem(FunctionEnums.FunctionGroup._fng_logical, SheetHandle.createGroup(FunctionEnums.FunctionGroup._fng_logical)), false);
		ArchiveCodec.appendItem(arr, new FunctionGroupItem(FunctionEnums.FunctionGroup._fng_date_time, SheetHandle.createGroup(FunctionEnums.FunctionGroup._fng_date_time)), false);
		ArchiveCodec.appendItem(arr, new FunctionGroupItem(FunctionEnums.FunctionGroup._fng_finantial, SheetHandle.createGroup(FunctionEnums.FunctionGroup._fng_finantial)), false);
		ArchiveCodec.appendItem(arr, new FunctionGroupItem(FunctionEnums.FunctionGroup._fng_base_conversion, SheetHandle.createGroup(FunctionEnums.FunctionGroup._fng_base_conversion)), false);
		ArchiveCodec.appendItem(arr, new FunctionGroupItem(FunctionEnums.FunctionGroup._fng_engineering, SheetHandle.createGroup(FunctionEnums.FunctionGroup._fng_engineering)), false);
		ArchiveCodec.appendItem(arr, new FunctionGroupItem(FunctionEnums.FunctionGroup._fng_lookup_and_reference, SheetHandle.createGroup(FunctionEnums.FunctionGroup._fng_lookup_and_reference)), false);
	}
	
	// quicksort of the index array by the items' sort keys
	public static void sortIndices(NodeList arr, int[] index, int lo, int hi) {
		// Partitions index[lo..hi] around the pivot index[lo]: l moves right past keys below the
		// pivot, r moves left past keys above it, out-of-place pairs are swapped, and the pivot
		// lands at r before both halves are sorted recursively; only index is reordered, never
		// arr.
		if(hi > lo) {
			int pivot = index[lo];
			int l = lo, r = hi + 1;
			while (true) {
				while((++l < hi) && (SheetHandle.compareStyles(arr, index[l], pivot) < 0));
				while((--r > lo) && (SheetHandle.compareStyles(arr, index[r], pivot) > 0));
				// Once r has reached or passed l there is no pair left to swap.
				if(r <= l) break;
				int t = index[l]; index[l] = index[r]; index[r] = t;
			}
			// Example: keys C, A, B at positions 0..2 with index [0,1,2]; the first pass stops
			// with l = r = 2, placing the pivot gives [2,1,0] (B, A, C), and the left recursion on
			// positions 0..1 yields [1,2,0], that is A, B, C.
			index[lo] = index[r]; index[r] = pivot;
			// Left part lo..r-1 and right part r+1..hi leave out the pivot, which is already in
			// its final slot.
			if ( r > 0) sortIndices(arr, index, lo, r - 1);
			r++;
			sortIndices(arr, index, r, hi);
		}
	}
	
	/**
	 * Appends a FunctionItem for every registered function whose group equals group, then sorts
	 * all of arr, including any items it held before the call.
	 */
	public static void addGroupFunctions(FunctionEnums.FunctionGroup group, NodeList arr) {
		FunctionBase.initialize();
		FunctionBase itm = null; 
		MutableString name = null;
		MutableString desc = null;
		// The count is taken once; getAll is fetched again on each pass.
		int len = ArchiveCodec.countItems((ArrayValue)FunctionBase.getAll());
		for(int i = 0;  i < len;i++) {
			 itm = (FunctionBase)ArchiveCodec.itemAt2(FunctionBase.getAll(), i);
			 if (group == itm.group) {
				 // Only the name goes through copyOrDefault; the description object from
				 // getDescription is passed on as returned.
				 name = ArchiveCodec.copyOrDefault(itm.getName(), false, Constants.TriState._invalid_bool);
				 desc = itm.getDescription();
				 ArchiveCodec.appendItem(arr, new FunctionItem(itm.id, name, desc), false);
			 }
		}
		SheetHandle.sortList(arr);
	}
	
	/**
	 * Reorders arr by sort key without moving items in place: it sorts an index array, gathers the
	 * items into a new list in that order, then empties arr and refills it from the new list; an
	 * empty arr is left alone.
	 */
	public static void sortList(NodeList arr) {
		int len = ArchiveCodec.countItems2((ArrayValue)arr);
		if (len > 0) {
			int[] index = new int[len];
			for(int i = 0; i < len; i++) {
				index[i] = i;
			}
			SheetHandle.sortIndices(arr, index, 0, len - 1);
			NodeList inst = new NodeList();
			for(int i = 0; i < len; i++) {
				ArchiveCodec.appendItem(inst, (FunctionItem)ArchiveCodec.itemAt2(arr, index[i]), true);
			}
			// inst must already hold every item before arr's children are released, and it is
			// freed only after appendAll has put its contents back into arr.
			ArchiveCodec.releaseChildren(arr);
			ArchiveCodec.appendAll(arr, inst, false);
			if(inst != null) {
				inst.free();
			}
		}
	}
	
	/**
	 * Matches by identity, not by name, and returns -1 when itm is not among the sheets.
	 */
	public int indexOf(SheetModel itm) {
		SheetModel r = null;
		int len = ArchiveCodec.countItems((ArrayValue)styles);
		for(int i = 0; i < len; i++) {
			r = (SheetModel)ArchiveCodec.itemAt2(styles, i);
			if(r == itm) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Stages the format in styleDxfs and stores its position on the format itself; that position
	 * is the id reindexDxfs later maps to a slot in dxfs. Example: with two staged formats, a
	 * third gets index 2.
	 */
	public int addDxf(CellFormat7 dfxt) {
		int index = ArchiveCodec.appendItem(styleDxfs, dfxt, true);
		dfxt.setResolvedIndex(index);
		return index;
	}
	
	/**
	 * Every value this class wraps comes back as a new CheckboxControl around it.
	 */
	@Override
	public BaseValue wrap(BaseValue changable) {	
		return new CheckboxControl(changable);
	}
	
	/**
	 * Asks each sheet except ignore, in list order, for a column called name; the first non-null
	 * result is returned and that sheet is copied into refs, while refs is left untouched and null
	 * is returned when nothing matches.
	 */
	public FormulaResult findInOthers(MutableString name, SheetModel ignore, CellHolder refs) {
		FormulaResult res = null;
		SheetModel other = null;
		int len = ArchiveCodec.countItems((ArrayValue)styles);
		for(int i = 0; i < len; i++) {
			other = (SheetModel)ArchiveCodec.itemAt2(styles, i);
			if(other == ignore) continue;
			res = other.findColumn(name);
			if(res != null) {
				refs.assignCopy(other);
				break;
			}
		}
		return res;
	}
	
	/**
	 * Ranks two tables by their position in tables: whichever of x and y appears first is
	 * returned, null if neither is present. Example: with tables [a, y, x] the result is y.
	 */
	public TableDefinition higherPriority(TableDefinition x, TableDefinition y) {
		TableDefinition inst = null;
		int size = ArchiveCodec.countItems((ArrayValue)tables);
		for(int i = 0; i < size; i++) {
			inst = (TableDefinition)ArchiveCodec.itemAt2(tables, i);
			if((inst == x) || (inst == y)) {
				return inst;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first sheet whose name equals lookup, or null.
	 */
	public SheetModel findByName(MutableString lookup) {
		int len = ArchiveCodec.countItems((ArrayValue)styles);
		SheetModel st = null;
		MutableString nam = null;
		for(int i = 0; i < len; i++) {
			st = (SheetModel)ArchiveCodec.itemAt2(styles, i);
			nam = st.getName();
			boolean found = ArchiveCodec.equalsValue(nam, lookup);
			// The name from getName is freed on every pass, matched or not, and only after
			// equalsValue has used it.
			if(nam != null) {
				nam.free();
			}
			if(found) {
				return st;
			}
		}
		return null;
	}
	
	/**
	 * Creates and appends the sheet, then, unless temp is set, installs the handler's Cursor2 for
	 * it as its change listener; without a handler no listener is set, and notifyChanged runs in
	 * every case.
	 */
	public SheetModel addStyle(MutableString cName, boolean temp) {
		SheetModel inst = null;
		inst = createNewStyle(cName);
		if(!temp) {
			Cursor2 vl = getStyleInfo(inst);
			if(vl != null) {
				inst.setChangeListener(vl);	
			}
		}
		notifyChanged();
		return inst;
	}
	
	/**
	 * Linear search of dxfs for the first entry target.matches accepts; null when none does.
	 */
	public CellFormat7 findDxf(CellFormat2 target) {
		CellFormat7 dxf = null;
		int size = ArchiveCodec.countItems((ArrayValue)dxfs);
		for(int i = 0; i < size; i++) {
			 dxf = (CellFormat7)ArchiveCodec.itemAt2(dxfs, i);
			 if(target.matches(dxf)) {
				 return dxf;
			 }
		}
		return null;
	}
	
	/**
	 * Both defaultDxf and the font cache are dropped, so they are rebuilt from the new index.
	 */
	public void setCachedIndex(int index) {
		// Any int may be stored; -1 makes the next getDefaultDxf fall back to
		// CellFormat7.createDefault.
		if (defaultDxf != null) {
			defaultDxf.free();
			defaultDxf = null;
		}
		if (defaultSet != null) {
			defaultSet.free();
			defaultSet = null;
		}
		cachedIndex = index;
	}
	
	/**
	 * Places dxf at index in dxfs and records that index on the format, so getDxf(index) later
	 * returns it.
	 */
	public void setStyleDxfAt(int index, CellFormat7 dxf) {
		dxf.setResolvedIndex(index);
		ArchiveCodec.setItem(dxfs, index, dxf);
	}
	
	/**
	 * Returns the handler's Cursor2 for the sheet, or null when no handler is set; addStyle uses
	 * it as the sheet's change listener.
	 */
	public Cursor2 getStyleInfo(SheetModel style) {
		return (handler != null)? ((DefaultSheetHandler)handler).getCellRange(style):null;
	}
	
	/**
	 * Matches by equalsValue on getName and returns the first table, so a built-in name shadows
	 * any later table with the same name.
	 */
	public TableDefinition findTable(MutableString name) {
		TableDefinition target = null;
		int len = ArchiveCodec.countItems((ArrayValue)tables);
		for(int i = 0; i < len; i++) {
			target = (TableDefinition)ArchiveCodec.itemAt2(tables, i);
			if(ArchiveCodec.equalsValue(target.getName(), name)) {
				return target;
			}
		}
		return null;
	}
	
	/**
	 * Built once from the default format's font: a copy when that font exists, otherwise
	 * FontFormat.createDefault(this); setCachedIndex and release drop it.
	 */
	public FontFormat getFontFormat() {
		if(defaultSet == null) {
			defaultSet = getDefaultDxf().getFont();
			if(defaultSet != null) {
				// The font returned by getFont is replaced by its copy, so the cache keeps its own
				// object.
				defaultSet = (FontFormat)((defaultSet == null)? null : defaultSet.copy());
			} else {
				defaultSet = FontFormat.createDefault(this);
			}
		}
		return defaultSet;
	}
	
	/**
	 * Reads dxfs by position; getDefaultDxf calls it with cachedIndex.
	 */
	public CellFormat7 getDxf(int index) {
		return (CellFormat7)ArchiveCodec.itemAt2(dxfs, index);
	}
	
	/**
	 * Same search as findDxf but over styleDxfs, so it finds formats added by addDxf before
	 * reindexDxfs runs.
	 */
	public CellFormat7 findStyleDxf(CellFormat2 target) {
		CellFormat7 dxf = null;
		int size = ArchiveCodec.countItems((ArrayValue)styleDxfs);
		for(int i = 0; i < size; i++) {
			 dxf = (CellFormat7)ArchiveCodec.itemAt2(styleDxfs, i);
			 if(target.matches(dxf)) {
				 return dxf;
			 }
		}
		return null;		
	}
	
	/**
	 * Stores into dxfIndex, the list getDxfSafe reads, and records index on the format.
	 */
	public void setStyleDxf(int index, CellFormat7 dxf) {
		dxf.setResolvedIndex(index);
		ArchiveCodec.setItem(dxfIndex, index, dxf);	
	}

	/**
	 * Allows a move when before names an existing sheet, after is at most the sheet count and the
	 * two differ. Example: with three sheets, (0, 2) and (2, 3) pass while (3, 0) and (1, 1) fail.
	 */
	public boolean canMove(int before, int after) {
		int max = ArchiveCodec.countItems2((ArrayValue)styles);
		return (before < max) && (after <= max) && (after != before); 
	}
	
	/** Sets silent and returns its earlier setting, so callers can restore it. */
	/** Set once a workbook has been read in; nothing reads it back yet. */
	public void setPending(boolean value) {
		// Writes loading; the pending list is not touched.
		loading = value;
	}

	/**
	 * Callers here pass true and later call it again with the saved value, so a batch nested
	 * inside another keeps the outer setting.
	 */
	public boolean silentBegin(boolean value) {
		boolean old = silent;
		silent = value;
		return old;
	}

	/** Sets the protection check and returns its earlier setting, so callers can restore it. */
	public boolean setCheckFlag(boolean enabled) {
		boolean old = this.enabled;
		this.enabled = enabled;
		return old;
	}

	/**
	 * Moves the sheet at before to position after with silent set; when canMove rejects the pair
	 * nothing changes and false is returned, and the earlier silent value is restored on both
	 * paths.
	 */
	public boolean moveSheet(int before, int after) {
		boolean sil = silentBegin(true);
		boolean res = true;
		if(canMove(before, after)) {
			// onMoved runs before the list changes, while silent is still true.
			onMoved(before, after);
			relocate(before, after);
		} else {
			res = false;
		}
		silentBegin(sil);
		return res;
	}
	
	/**
	 * Adds a sheet named name and fires its observer's onCreated; isNameAvailable only rejects
	 * empty names, so a duplicate name is accepted, and null comes back for an empty one.
	 */
	public SheetModel insertStyle(MutableString name) {
		SheetModel inst = null;
		boolean sil = silentBegin(true);
		if(isNameAvailable(name)) {
			onUpdating();
			inst = addStyle(name, false);
			// A sheet without an observer gets no creation callback.
			if(inst.observer != null) {
				inst.observer.onCreated();
			}
		}
		silentBegin(sil);
		return inst;
	}
	
	/**
	 * Builds a seven-part table style from two inputs: accent colours the header fill,
	 * stripeAccent colours both stripe parts and the whole table, and the last StyleColor argument
	 * there depends on whether stripeAccent is 0. Example: TableStyleDark8 (1, 0) gets -0.35 for
	 * stripes and -0.15 for the table, TableStyleDark9 (5, 4) gets 0.6 and 0.8.
	 */
	public void addSimpleStyle(MutableString name, int accent, int stripeAccent) {
		TableDefinition instance = new TableDefinition(name);
		ExpressionPart tmp = new ExpressionPart();
		ExpressionSlots fSlots = new ExpressionSlots();
		tmp.setStyle(6);
		tmp.setColor(new StyleColor(2, false, 0, 0, 1, 0.0));
		fSlots.setFirst(tmp);
		CellFlags formatFlags = new CellFlags();
		formatFlags.setDirty(true);
		formatFlags.setLevel(1);
		FormulaBundle contents1 = new FormulaBundle();
		contents1.setSlots(fSlots);
		contents1.setFlags(formatFlags);
		instance.addElement(new TableColumnDef(contents1, SheetEnums.TableStyleType._tst_totalRow, 1));
		
		FormulaBundle contents2 = new FormulaBundle();
		FormulaData headerFill = new FormulaData();
		headerFill.setBgColorStop(new StyleColor(2, false, 0, 0, accent, 0.0));
		contents2.setFormula(headerFill);
		CellFlags headrFlags = new CellFlags();
		headrFlags.setValue(new StyleColor(2, false, 0, 0, 0, 0.0));
		headrFlags.setLevel(16);
		contents2.setFlags(headrFlags);
		instance.addElement(new TableColumnDef(contents2, SheetEnums.TableStyleType._tst_headerRow, 1));
		
		FormulaBundle colFormat1 = new FormulaBundle();
		FormulaBundle colFormat2 = new FormulaBundle();
		// Each column part gets formatFlags.copy() rather than the instance already placed on the
		// total row.
		colFormat1.setFlags((CellFlags)((formatFlags == null)? null : formatFlags.copy()));
		colFormat2.setFlags((CellFlags)((formatFlags == null)? null : formatFlags.copy()));
		instance.addElement(new TableColumnDef(colFormat1, SheetEnums.TableStyleType._tst_firstColumn, 1));
		instance.addElement(new TableColumnDef(colFormat2, SheetEnums.TableStyleType._tst_lastColumn, 1));
		
		FormulaBundle stripes = new FormulaBundle();
		FormulaData stripeFill = new FormulaData();
		stripeFill.setBgColorStop(new StyleColor(2, false, 0, 0, stripeAccent, (stripeAccent == 0)? -0.35 : 0.6));
		stripes.setFormula(stripeFill);
		instance.addElement(new TableColumnDef(stripes, SheetEnums.TableStyleType._tst_firstColumnStripe, 1));
		// The row stripe gets stripes.copy() rather than the bundle already added for the column
		// stripe.
		instance.addElement(new TableColumnDef((FormulaBundle)((stripes == null)? null : stripes.copy()), SheetEnums.TableStyleType._tst_firstRowStripe, 1));
		
		FormulaBundle wholeTable = new FormulaBundle();
		FormulaData tableFill = new FormulaData();
		tableFill.setBgColorStop(new StyleColor(2, false, 0, 0, stripeAccent, (stripeAccent == 0)? -0.15 : 0.8));
		wholeTable.setFormula(tableFill);
		instance.addElement(new TableColumnDef(wholeTable, SheetEnums.TableStyleType._tst_wholeTable, 1));
		// Added at the end of tables, after any styles already present.
		addTable(instance);
	}
	
	/**
	 * Builds one seven-part built-in table style from an accent value and a group kind: it derives
	 * up to six shared colours, then each part (total row, header row, first and last column, both
	 * stripes, whole table) picks its borders, flags and fill by group. Example: accent 4 with
	 * _dtsgt_medium_1_7 gives header colour (4, 0.0), stripe colour (4, 0.8), no stripe2, a
	 * style-6 total row border and style-1 whole-table borders.
	 */
	public void addPresetStyle(MutableString name, int accent, FunctionEnums.TableStyleType groupType) {
		StyleColor headerColor = null;
		StyleColor stripe2 = null;
		StyleColor stripe1 = null;
		StyleColor darkStripe = null;
		StyleColor wholeTable = null;
		StyleColor borders = null;
		boolean odd = false;
		// headerColor is made for every group but the dark one; stripe1 (accent, 0.8) additionally
		// skips _dtsgt_light_8_14 and _dtsgt_medium_15_21.
		if( groupType != FunctionEnums.TableStyleType._dtsgt_dark_1_7) {
			headerColor = new StyleColor(2, false, 0, 0, accent, 0.0);	
			if ((groupType != FunctionEnums.TableStyleType._dtsgt_light_8_14) && (groupType != FunctionEnums.TableStyleType._dtsgt_medium_15_21)) {
				stripe1 = new StyleColor(2, false, 0, 0, accent, 0.8);
			}
		}
		
		// stripe2 exists only for _dtsgt_light_1_7 (accent, -0.25) and _dtsgt_medium_8_14 (value
		// 0, 0.0); elsewhere it stays null.
		if (groupType == FunctionEnums.TableStyleType._dtsgt_light_1_7) {
			stripe2 = new StyleColor(2, false, 0, 0, accent, -0.25);
		} else if (groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14) {
			stripe2 = new StyleColor(2, false, 0, 0, 0, 0.0);
		}
		if ((groupType == FunctionEnums.TableStyleType._dtsgt_medium_22_28) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14)) {
			darkStripe = new StyleColor(2, false, 0, 0, accent, 0.6);
		}
		
		// Only the dark group gets wholeTable and borders; borders, at -0.25, is reused for its
		// column fills and stripes.
		if(groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) {
			wholeTable = new StyleColor(2, false, 0, 0, accent, 0.0);
			borders = new StyleColor(2, false, 0, 0, accent, -0.25);
		}
			
		TableDefinition instance = new TableDefinition(name);
		ExpressionPart tmp = new ExpressionPart();
		ExpressionSlots fSlots = new ExpressionSlots();
		// Border style for the total row's first slot by group: 6, 2, 1 or 5; a group matching
		// none, such as _dtsgt_dark_8_11, keeps the ExpressionPart's initial style.
		if ((groupType == FunctionEnums.TableStyleType._dtsgt_light_8_14) || (groupType == FunctionEnums.TableStyleType._dtsgt_light_15_21) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_1_7) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_15_21)) {
			tmp.setStyle(6);
		} else if((groupType == FunctionEnums.TableStyleType._dtsgt_medium_22_28) || (groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7)) {
			tmp.setStyle(2);
		} else if (groupType == FunctionEnums.TableStyleType._dtsgt_light_1_7) {
			tmp.setStyle(1);
		} else if (groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14) {
			tmp.setStyle(5);
		}
		
		// _dtsgt_medium_15_21 also gets a style-2 border in the second slot with its own copy of
		// the colour.
		if((groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_15_21)) {
			if(groupType != FunctionEnums.TableStyleType._dtsgt_medium_15_21) {
				tmp.setColor(new StyleColor(2, false, 0, 0, 0, 0.0));
			} else {
				StyleColor color = new StyleColor(2, false, 0, 0, 1, 0.0);
				tmp.setColor(color);
				ExpressionPart bodyBor = new ExpressionPart();
				bodyBor.setStyle(2);
				StyleColor p = color != null ? (StyleColor)color.copy() : null;
				bodyBor.setColor(p);
				fSlots.setSecond(bodyBor);
			}
		} else {
			tmp.setColor(headerColor);
		}
		fSlots.setFirst(tmp);
		
		// _dtsgt_light_1_7 repeats the first slot's border in the second slot as a copy.
		if (groupType == FunctionEnums.TableStyleType._dtsgt_light_1_7) {
			ExpressionPart s = tmp != null ? (ExpressionPart)tmp.copy() : null;
			fSlots.setSecond(s);
		} 
			
		// formatFlags stays null for _dtsgt_dark_1_7 and _dtsgt_medium_15_21; the other groups get
		// dirty flags at level 1, raised to 17 with a copy of stripe2 for the two groups that have
		// stripe2.
		CellFlags formatFlags = null;
		if((groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_15_21)) {
			formatFlags = null;
		} else {
			CellFlags pmt = new CellFlags();
			pmt.setDirty(true);
			pmt.setLevel(1);
			if((groupType == FunctionEnums.TableStyleType._dtsgt_light_1_7) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14)) {
				StyleColor tmpColor = stripe2 != null ? (StyleColor)stripe2.copy() : null;					
				pmt.setValue(tmpColor);
				pmt.setLevel(17);
			}
			formatFlags = pmt;
		}
		
		FormulaBundle contents1 = new FormulaBundle();
		contents1.setSlots(fSlots);
		// Total row flags: formatFlags for most groups, a level-17 set with value 0 for the dark
		// group, and none for _dtsgt_medium_15_21.
		if (!(groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) && !(groupType == FunctionEnums.TableStyleType._dtsgt_medium_15_21)) {
			contents1.setFlags(formatFlags);
		} else if (groupType != FunctionEnums.TableStyleType._dtsgt_medium_15_21) {
			CellFlags dmp = new CellFlags();
			dmp.setDirty(true);
			dmp.setValue(new StyleColor(2, false, 0, 0, 0, 0.0));
			dmp.setLevel(17);
			contents1.setFlags(dmp);
		}
		
		// Only the dark group and _dtsgt_medium_8_14 fill the total row, from accent at -0.5 and
		// 0.0 respectively.
		if ((groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14)) {
			FormulaData args = new FormulaData();
			args.setBgColorStop(new StyleColor(2, false, 0, 0, accent, ((groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14)? 0.0 : -0.5)));
			contents1.setFormula(args);
		}
		instance.addElement(new TableColumnDef(contents1, SheetEnums.TableStyleType._tst_totalRow, 1));
		
		// Header row by group: _dtsgt_light_1_7 and _dtsgt_light_15_21 get border slots and a copy
		// of formatFlags, the four groups in the third branch get level-17 flags and a headerColor
		// fill, and the last branch covers _dtsgt_medium_22_28 (flags copy) and the dark group
		// (flags, a fill from value 1 and a style-2 border).
		FormulaBundle contents2 = new FormulaBundle();
		if (groupType == FunctionEnums.TableStyleType._dtsgt_light_1_7) {
			tmp = new ExpressionPart();
			tmp.setStyle(1);
			StyleColor cb = (headerColor == null)? null : (StyleColor)headerColor.copy();
			tmp.setColor(cb);
			ExpressionPart interior2 = tmp != null ? (ExpressionPart)tmp.copy() : null;
			ExpressionSlots dres = new ExpressionSlots();
			// tmp goes in the second slot and its copy in the first, so the two slots hold
			// separate objects.
			dres.setSecond(tmp);
			dres.setFirst(interior2);
			contents2.setSlots(dres);
			contents2.setFlags((CellFlags)((formatFlags == null)? null : formatFlags.copy()));
		} else if (groupType == FunctionEnums.TableStyleType._dtsgt_light_15_21) {
			tmp = new ExpressionPart();
			tmp.setStyle(2);
			StyleColor cb = (headerColor == null)? null : (StyleColor)headerColor.copy();
			tmp.setColor(cb);
			ExpressionSlots dres = new ExpressionSlots();
			dres.setSecond(tmp);
			contents2.setSlots(dres);
			contents2.setFlags((CellFlags)((formatFlags == null)? null : formatFlags.copy()));
		} else if ((groupType == FunctionEnums.TableStyleType._dtsgt_light_8_14) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_1_7) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_15_21)) {
			CellFlags headrFlags = new CellFlags();
			headrFlags.setValue(new StyleColor(2, false, 0, 0, 0, 0.0));
			headrFlags.setDirty(true);
			headrFlags.setLevel(17);
			contents2.setFlags(headrFlags);
			FormulaData cTmp = new FormulaData();
			StyleColor hClr = (headerColor == null)? null : (StyleColor)headerColor.copy(); 
			cTmp.setBgColorStop(hClr);
			contents2.setFormula(cTmp);
			if(groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14) {
				tmp = new ExpressionPart();
				tmp.setStyle(5);
				StyleColor tmp1 = (stripe2 == null)? null : (StyleColor)stripe2.copy();
				tmp.setColor(tmp1);
				ExpressionSlots dres = new ExpressionSlots();
				dres.setSecond(tmp);
				contents2.setSlots(dres);
			} else if (groupType == FunctionEnums.TableStyleType._dtsgt_medium_15_21) {
				tmp = new ExpressionPart();
				tmp.setStyle(2);
				tmp.setColor(new StyleColor(2, false, 0, 0, 1, 0.0));
				ExpressionPart interior2 = tmp != null ? (ExpressionPart)tmp.copy() : null;
				ExpressionSlots dres = new ExpressionSlots();
				dres.setFirst(tmp);
				dres.setSecond(interior2);
				contents2.setSlots(dres);
			}
		} else {
			if (groupType == FunctionEnums.TableStyleType._dtsgt_medium_22_28) {
				contents2.setFlags((CellFlags)((formatFlags == null)? null : formatFlags.copy()));
			} else if (groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) {
				CellFlags headrFlags = new CellFlags();
				StyleColor flagsColor = new StyleColor(2, false, 0, 0, 0, 0.0);
				headrFlags.setValue(flagsColor);
				headrFlags.setDirty(true);
				headrFlags.setLevel(17);
				contents2.setFlags(headrFlags);
				FormulaData cTmp = new FormulaData();
				StyleColor expressionColor = new StyleColor(2, false, 0, 0, 1, 0.0);
				cTmp.setBgColorStop(expressionColor);
				contents2.setFormula(cTmp);
				tmp = new ExpressionPart();
				tmp.setStyle(2);
				StyleColor cb = (flagsColor == null)? null : (StyleColor)flagsColor.copy();
				tmp.setColor(cb);
				ExpressionSlots slots = new ExpressionSlots();
				slots.setSecond(tmp);
				contents2.setSlots(slots);
			}
		}
		instance.addElement(new TableColumnDef(contents2, SheetEnums.TableStyleType._tst_headerRow, 1));
		
		// First and last column parts: these three groups get level-17 flags with value 0 and a
		// fill, headerColor for the medium ones and a copy of borders for the dark one; the other
		// groups get copies of formatFlags.
		if ((groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_15_21)) {
			FormulaBundle colFormat1 = new FormulaBundle();
			FormulaBundle colFormat2 = new FormulaBundle();
			CellFlags colFlags = new CellFlags();
			StyleColor flagsColor = new StyleColor(2, false, 0, 0, 0, 0.0);
			colFlags.setValue(flagsColor);
			colFlags.setDirty(true);
			colFlags.setLevel(17);
			colFormat1.setFlags(colFlags);
			CellFlags flagsTmp = (colFlags == null)? null : (CellFlags)colFlags.copy();
			colFormat2.setFlags(flagsTmp);
			FormulaData borderTmp1 = new FormulaData();
			StyleColor _Expr1;
			if ((groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_15_21)) {
				_Expr1 = headerColor;
			} else {
				_Expr1 = (borders == null)? null : (StyleColor)borders.copy();
			}
			borderTmp1.setBgColorStop(_Expr1);
			colFormat1.setFormula(borderTmp1);
			FormulaData borderTmp2 = (borderTmp1 == null)? null : (FormulaData)borderTmp1.copy();
			colFormat2.setFormula(borderTmp2);
			// The dark group also gets a style-2 border, in the fourth slot of the first column
			// and the third slot of the last column.
			if (groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) {
				tmp = new ExpressionPart();
				tmp.setStyle(2);
				StyleColor cb = (flagsColor == null)? null : (StyleColor)flagsColor.copy();
				tmp.setColor(cb);
				ExpressionPart interior2 = tmp != null ? (ExpressionPart)tmp.copy() : null;
				ExpressionSlots slots = new ExpressionSlots();
				slots.setFourth(tmp);
				colFormat1.setSlots(slots);
				slots = new ExpressionSlots();
				slots.setThird(interior2);
				colFormat2.setSlots(slots);
			}
			instance.addElement(new TableColumnDef(colFormat1, SheetEnums.TableStyleType._tst_firstColumn, 1));
			instance.addElement(new TableColumnDef(colFormat2, SheetEnums.TableStyleType._tst_lastColumn, 1));
		} else {
			FormulaBundle contents4 = new FormulaBundle();
			contents4.setFlags((CellFlags)((formatFlags == null)? null : formatFlags.copy()));
			instance.addElement(new TableColumnDef(contents4, SheetEnums.TableStyleType._tst_firstColumn, 1));
			// The last column gets a copy of the first column's bundle.
			contents4 = (contents4 == null)? null : (FormulaBundle)contents4.copy();
			instance.addElement(new TableColumnDef(contents4, SheetEnums.TableStyleType._tst_lastColumn, 1));
		}
		
		// Stripe fill by group: darkStripe for _dtsgt_medium_22_28 and _dtsgt_medium_8_14, value 0
		// at -0.15 for _dtsgt_medium_15_21, borders for the dark group, nothing for
		// _dtsgt_light_8_14 and stripe1 for the rest.
		FormulaBundle darkColumns = new FormulaBundle();
		FormulaData border3 = new FormulaData();
		if ((groupType == FunctionEnums.TableStyleType._dtsgt_medium_22_28) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14)) {
			border3.setBgColorStop(darkStripe);
		} else if (groupType == FunctionEnums.TableStyleType._dtsgt_medium_15_21) {
			border3.setBgColorStop(new StyleColor(2, false, 0, 0, 0, -0.15));
		} else if (groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) {
			border3.setBgColorStop(borders);
		} else if (groupType != FunctionEnums.TableStyleType._dtsgt_light_8_14) {
			border3.setBgColorStop(stripe1);
		}
		darkColumns.setFormula(border3);
		instance.addElement(new TableColumnDef(darkColumns, SheetEnums.TableStyleType._tst_firstColumnStripe, 1));
		// The row stripe gets a copy of the column stripe bundle, fill included.
		darkColumns = (darkColumns == null)? null : (FormulaBundle)darkColumns.copy(); 
		instance.addElement(new TableColumnDef(darkColumns, SheetEnums.TableStyleType._tst_firstRowStripe, 1));
		
		FormulaBundle stripedRows = new FormulaBundle();
		// Whole-table borders are skipped for the dark group, _dtsgt_light_1_7, and
		// _dtsgt_medium_15_21 with accent 1; otherwise a style-1 border fills the first four slots
		// and the horizontal one, plus the sixth when odd is set. Example: Medium15 (accent 1)
		// gets no whole-table borders while Medium16 (accent 4) does.
		if (!(groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) && !(groupType == FunctionEnums.TableStyleType._dtsgt_light_1_7) && !((groupType == FunctionEnums.TableStyleType._dtsgt_medium_15_21) && (accent == 1))) {
			tmp = new ExpressionPart();
			tmp.setStyle(1);
			if(groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14) {
				tmp.setColor(stripe2);
			} else if(groupType == FunctionEnums.TableStyleType._dtsgt_medium_15_21) {
				tmp.setColor(new StyleColor(2, false, 0, 0, 1, 0.0));
			} else {
				tmp.setColor((headerColor == null)? null : (StyleColor)headerColor.copy());
			}
			ExpressionSlots slots = new ExpressionSlots();
			slots.setFirst(tmp);
			slots.setSecond((tmp == null)?null : (ExpressionPart)tmp.copy());
			slots.setThird((tmp == null)?null : (ExpressionPart)tmp.copy());
			slots.setFourth((tmp == null)?null : (ExpressionPart)tmp.copy());
			slots.setHorizontal((tmp == null)?null : (ExpressionPart)tmp.copy());
			if(groupType == FunctionEnums.TableStyleType._dtsgt_light_15_21) {
				odd = true;
			} else if((groupType == FunctionEnums.TableStyleType._dtsgt_medium_15_21) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_22_28)) {
				odd = true;
			}
			if(odd) { 
				slots.setSixth((tmp == null)?null : (ExpressionPart)tmp.copy());
			}
			stripedRows.setSlots(slots);
		}
		// Whole-table flags: stripe2 for _dtsgt_light_1_7, value 1 for non-dark groups, value 0
		// for _dtsgt_dark_1_7; for _dtsgt_dark_8_11 the flags are freed instead of attached.
		CellFlags flagsTmp = null;
		flagsTmp = new CellFlags();
		if (groupType == FunctionEnums.TableStyleType._dtsgt_light_1_7) {
			flagsTmp.setValue(stripe2);
		} else if (!(groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) && !(groupType == FunctionEnums.TableStyleType._dtsgt_dark_8_11)) {
			flagsTmp.setValue(new StyleColor(2, false, 0, 0, 1, 0.0));
		} else if (groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) {
			flagsTmp.setValue(new StyleColor(2, false, 0, 0, 0, 0.0));
		}
		if (groupType != FunctionEnums.TableStyleType._dtsgt_dark_8_11) {
			flagsTmp.setLevel(16);
			stripedRows.setFlags(flagsTmp);
		} else {
			if(flagsTmp != null) {
				flagsTmp.free();
			}
		}
		
		// Whole-table fill for three groups only: wholeTable for the dark group and stripe1 for
		// _dtsgt_medium_22_28 and _dtsgt_medium_8_14.
		if ((groupType == FunctionEnums.TableStyleType._dtsgt_medium_22_28) || (groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7) || (groupType == FunctionEnums.TableStyleType._dtsgt_medium_8_14)) {
			FormulaData args3 = new FormulaData();
			args3.setBgColorStop((groupType == FunctionEnums.TableStyleType._dtsgt_dark_1_7)? wholeTable : stripe1);
			stripedRows.setFormula(args3);
		}
		instance.addElement(new TableColumnDef(stripedRows, SheetEnums.TableStyleType._tst_wholeTable, 1));
		addTable(instance);
	}
	
	/**
	 * The order of additions is the priority order that higherPriority and findTable follow.
	 */
	public void addTable(TableDefinition tbl) {
		ArchiveCodec.appendItem(tables, tbl, false);
	}
	
	// 0xFFFF marks a missing dxf id
	public CellFormat7 getDxfSafe(int dxfId) {
		// Any other dxfId indexes dxfIndex, the list setStyleDxf fills, not dxfs.
		return ((dxfId == 0xFFFF)? null : 
			(CellFormat7)ArchiveCodec.itemAt((ArrayValue)dxfIndex, dxfId));
	}

	/**
	 * The entry moves first and only then are the handler and listeners told, so they see the new
	 * order.
	 */
	public void relocate(int before, int after) {
		moveEntry(before, after);
		notifyMoved(before, after);
		notifyChanged();
	}
	
	/**
	 * Reads a staged format by the index addDxf returned, until reindexDxfs empties styleDxfs.
	 */
	public CellFormat7 getStyleDxf(int index) {
		return (CellFormat7)ArchiveCodec.itemAt2(styleDxfs, index);	
	}
	/**
	 * after is a position in the list with the entry already removed. Example: [A, B, C] with (0,
	 * 2) removes A to get [B, C], then inserts at 2, giving [B, C, A].
	 */
	public void moveEntry(int before, int after) {
		SheetModel rem = (SheetModel)ArchiveCodec.removeAt(styles, before, false);
		ArchiveCodec.insertAt(styles, rem, after, false);
	}
	
	/**
	 * Any non-empty name passes; existing sheet names are not compared.
	 */
	public boolean isNameAvailable(MutableString value) {
		return !ArchiveCodec.isEmptyString(value);
	}
	
	/**
	 * Null when getStyleAt yields no sheet, else that sheet's getName result, the same kind of
	 * value findByName frees after use.
	 */
	public MutableString getStyleName(int ind) {
		MutableString res = null;
		SheetModel st = getStyleAt(ind);
		if(st != null) {
			res = st.getName();
		}
		return res;
	}
	
	/**
	 * Appends the new sheet at the end of styles without telling anyone; addStyle adds the
	 * listener and the change notice.
	 */
	public SheetModel createNewStyle(MutableString name) {
		SheetModel instance = (SheetModel)SheetModel.create(this, name, 0, 0);
		ArchiveCodec.appendItem(styles, instance, true);
		return instance;
	}
	
	/**
	 * Forwards the moved range to the handler's isCellEmpty and ignores what it returns; without a
	 * handler nothing happens.
	 */
	public void notifyMoved(int s, int e) {
		if(handler != null) {
			((DefaultSheetHandler)handler).isCellEmpty(s, e);
		}
	}
	
	public SheetModel getStyleAt(int ind) {
		return (SheetModel)ArchiveCodec.itemAt((ArrayValue)styles, ind);
	}
	
	/**
	 * Built once and cached: a copy of dxfs at cachedIndex when that index is set and the slot
	 * yields a format, otherwise CellFormat7.createDefault(this). Being a copy, it does not follow
	 * later edits to that dxfs entry until setCachedIndex drops the cache.
	 */
	public CellFormat7 getDefaultDxf() {
		if (defaultDxf == null) {
			if(cachedIndex != -1) {
				defaultDxf = getDxf(cachedIndex);			
			}
			if (defaultDxf != null) {
				defaultDxf = (CellFormat7)((defaultDxf == null)? null : defaultDxf.copy());
			} else {
				defaultDxf = CellFormat7.createDefault(this);
			}
		}
		return defaultDxf;
	}
	/**
	 * Called by moveSheet while silent is true, so the early return is taken on that path.
	 */
	public void onMoved(int b, int a) {
		if(silent) return;
	}
	
	/**
	 * Position of the first sheet whose visibility is _svs_visible, or -1 when none is visible or
	 * the list is empty.
	 */
	public int indexOfVisible() {
		int len = ArchiveCodec.countItems((ArrayValue)styles);
		SheetModel st = null;
		for(int i = 0; i < len; i++) {
			st = (SheetModel)ArchiveCodec.itemAt2(styles, i);
			 if(st.getSheetVisibility() == SheetVisibility._svs_visible) {
				 return i;
			 }
		}
		return -1;
	}
	
	/**
	 * Removes the sheet with silent set and restores the old setting; canRemove refuses the last
	 * remaining sheet and indexes at or past the count, and then nothing happens.
	 */
	public void removeStyle(int index) {
		boolean sil = silentBegin(true);
		if(canRemove(index)) {
			onRemoved(index);
			deleteStyle(index);
		}
		silentBegin(sil);
	}
	
	/**
	 * Counts dxfs only; formats still staged in styleDxfs are not included.
	 */
	public int getDxfCount() {
		return ArchiveCodec.countItems2((ArrayValue)dxfs);
	}
	
	/**
	 * Needs at least two sheets and index below the count. Example: with one sheet canRemove(0) is
	 * false; with three, index 2 passes and 3 fails.
	 */
	public boolean canRemove(int index) {
		int sz = ArchiveCodec.countItems2((ArrayValue)styles);
		return sz > 1 && index < sz;
	}
	
	/**
	 * Moves the staged formats that sheets still refer to from styleDxfs into dxfs, rewrites the
	 * sheets' references to the new positions, and finally empties styleDxfs whether or not any
	 * were referenced.
	 */
	public void reindexDxfs() {
		if (!ArchiveCodec.isZero((ArrayValue)styleDxfs)) {
			// refs collects, from every sheet, the staged ids still in use.
			NodeList refs = ArchiveCodec.getDefaultState();
			int len = ArchiveCodec.countItems((ArrayValue)styles);
			for(int i = 0; i < len; i++) {
				((SheetModel)ArchiveCodec.itemAt2(styles, i)).refreshReferencesIn(refs);
			}
			if (!ArchiveCodec.hasNoItems((ArrayValue)refs)) {
				NodeList remapped = ArchiveCodec.getDefaultState();
				CellFormat7 dxf = null;
				IntValue item = null;
				int id = 0;
				int newId = 0;
				DefaultSheetHandler km = null;
				// With a handler, its getRowHeight picks the target slot in dxfs for each format;
				// without one, the format is appended at the end of dxfs.
				if (handler != null) {
					km = ((DefaultSheetHandler)handler); 
				} else {
					km = null;
				}
				// Example without a handler: dxfs holds 5 entries and refs is [3, 0]; staged
				// format 3 goes to slot 5 and format 0 to slot 6, so remapped maps 3 to 5 and 0 to
				// 6.
				int count = ArchiveCodec.countItems((ArrayValue)refs);
				for(int i = 0; i < count; i++) {
					item = (IntValue)ArchiveCodec.itemAt2(refs, i);
					id = item.intValue();
					dxf = (CellFormat7)ArchiveCodec.itemAt2(styleDxfs, id);
					if (km == null) {
						newId = ArchiveCodec.appendItem(dxfs, dxf, true);
					} else {
						newId = km.getRowHeight(dxf);
						ArchiveCodec.setItem(dxfs, newId, dxf);
					}
					dxf.setResolvedIndex(newId);
					// maps the old style dxf id to its new index
					ArchiveCodec.setItem(remapped, id, IntValue.valueOf(newId));
				}
				count = ArchiveCodec.countItems((ArrayValue)styles);
				// Second pass over the sheets: each replaces its staged ids with the new positions
				// in remapped.
				for(int i = 0; i < count; i++) {
					((SheetModel)ArchiveCodec.itemAt2(styles, i)).refreshReferences((ArrayValue)remapped);
				}
				ArchiveCodec.releaseChildren(remapped);
				if(remapped != null) {
					remapped.free();
				}
			}
			ArchiveCodec.releaseChildren(refs);
			if(refs != null) {
				refs.free();
			}
			// Emptied only after every referenced format has been placed in dxfs.
			ArchiveCodec.releaseChildren(styleDxfs);
		}
	}
	
	/**
	 * deleteAt removes the sheet before the handler and listeners are told.
	 */
	public void deleteStyle(int index) {
		deleteAt(index);
		notifyRemoved(index);
		notifyChanged();
	}
	
	public int getStyleCount() {
		return ArchiveCodec.countItems((ArrayValue)styles);
	}
	
	/**
	 * clearOtherSelections must run first because it reads the sheet at i, which removeAt then
	 * drops; refreshAll then clears every remaining sheet's caches.
	 */
	public void deleteAt(int i) {
		clearOtherSelections(i);
		ArchiveCodec.removeAt(styles, i, true);
		refreshAll();
	}
	
	/**
	 * Adds sixty built-in table styles in a fixed order: Light1 to 21, Medium1 to 28 and Dark1 to
	 * 7 through addPresetStyle, each group of seven using accents 1, 4, 5, 6, 7, 8, 9, then Dark8
	 * to 11 through addSimpleStyle with pairs (1, 0), (5, 4), (7, 6), (9, 8).
	 */
	public void addBuiltInStyles() {
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight1", false, Constants.TriState._invalid_bool), 1, TableStyleType._dtsgt_light_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight2", false, Constants.TriState._invalid_bool), 4, TableStyleType._dtsgt_light_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight3", false, Constants.TriState._invalid_bool), 5, TableStyleType._dtsgt_light_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight4", false, Constants.TriState._invalid_bool), 6, TableStyleType._dtsgt_light_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight5", false, Constants.TriState._invalid_bool), 7, TableStyleType._dtsgt_light_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight6", false, Constants.TriState._invalid_bool), 8, TableStyleType._dtsgt_light_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight7", false, Constants.TriState._invalid_bool), 9, TableStyleType._dtsgt_light_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight8", false, Constants.TriState._invalid_bool), 1, TableStyleType._dtsgt_light_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight9", false, Constants.TriState._invalid_bool), 4, TableStyleType._dtsgt_light_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight10", false, Constants.TriState._invalid_bool), 5, TableStyleType._dtsgt_light_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight11", false, Constants.TriState._invalid_bool), 6, TableStyleType._dtsgt_light_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight12", false, Constants.TriState._invalid_bool), 7, TableStyleType._dtsgt_light_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight13", false, Constants.TriState._invalid_bool), 8, TableStyleType._dtsgt_light_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight14", false, Constants.TriState._invalid_bool), 9, TableStyleType._dtsgt_light_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight15", false, Constants.TriState._invalid_bool), 1, TableStyleType._dtsgt_light_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight16", false, Constants.TriState._invalid_bool), 4, TableStyleType._dtsgt_light_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight17", false, Constants.TriState._invalid_bool), 5, TableStyleType._dtsgt_light_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight18", false, Constants.TriState._invalid_bool), 6, TableStyleType._dtsgt_light_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight19", false, Constants.TriState._invalid_bool), 7, TableStyleType._dtsgt_light_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight20", false, Constants.TriState._invalid_bool), 8, TableStyleType._dtsgt_light_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleLight21", false, Constants.TriState._invalid_bool), 9, TableStyleType._dtsgt_light_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium1", false, Constants.TriState._invalid_bool), 1, TableStyleType._dtsgt_medium_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium2", false, Constants.TriState._invalid_bool), 4, TableStyleType._dtsgt_medium_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium3", false, Constants.TriState._invalid_bool), 5, TableStyleType._dtsgt_medium_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium4", false, Constants.TriState._invalid_bool), 6, TableStyleType._dtsgt_medium_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium5", false, Constants.TriState._invalid_bool), 7, TableStyleType._dtsgt_medium_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium6", false, Constants.TriState._invalid_bool), 8, TableStyleType._dtsgt_medium_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium7", false, Constants.TriState._invalid_bool), 9, TableStyleType._dtsgt_medium_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium8", false, Constants.TriState._invalid_bool), 1, TableStyleType._dtsgt_medium_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium9", false, Constants.TriState._invalid_bool), 4, TableStyleType._dtsgt_medium_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium10", false, Constants.TriState._invalid_bool), 5, TableStyleType._dtsgt_medium_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium11", false, Constants.TriState._invalid_bool), 6, TableStyleType._dtsgt_medium_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium12", false, Constants.TriState._invalid_bool), 7, TableStyleType._dtsgt_medium_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium13", false, Constants.TriState._invalid_bool), 8, TableStyleType._dtsgt_medium_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium14", false, Constants.TriState._invalid_bool), 9, TableStyleType._dtsgt_medium_8_14);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium15", false, Constants.TriState._invalid_bool), 1, TableStyleType._dtsgt_medium_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium16", false, Constants.TriState._invalid_bool), 4, TableStyleType._dtsgt_medium_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium17", false, Constants.TriState._invalid_bool), 5, TableStyleType._dtsgt_medium_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium18", false, Constants.TriState._invalid_bool), 6, TableStyleType._dtsgt_medium_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium19", false, Constants.TriState._invalid_bool), 7, TableStyleType._dtsgt_medium_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium20", false, Constants.TriState._invalid_bool), 8, TableStyleType._dtsgt_medium_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium21", false, Constants.TriState._invalid_bool), 9, TableStyleType._dtsgt_medium_15_21);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium22", false, Constants.TriState._invalid_bool), 1, TableStyleType._dtsgt_medium_22_28);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium23", false, Constants.TriState._invalid_bool), 4, TableStyleType._dtsgt_medium_22_28);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium24", false, Constants.TriState._invalid_bool), 5, TableStyleType._dtsgt_medium_22_28);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium25", false, Constants.TriState._invalid_bool), 6, TableStyleType._dtsgt_medium_22_28);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium26", false, Constants.TriState._invalid_bool), 7, TableStyleType._dtsgt_medium_22_28);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium27", false, Constants.TriState._invalid_bool), 8, TableStyleType._dtsgt_medium_22_28);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleMedium28", false, Constants.TriState._invalid_bool), 9, TableStyleType._dtsgt_medium_22_28);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleDark1", false, Constants.TriState._invalid_bool), 1, TableStyleType._dtsgt_dark_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleDark2", false, Constants.TriState._invalid_bool), 4, TableStyleType._dtsgt_dark_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleDark3", false, Constants.TriState._invalid_bool), 5, TableStyleType._dtsgt_dark_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleDark4", false, Constants.TriState._invalid_bool), 6, TableStyleType._dtsgt_dark_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleDark5", false, Constants.TriState._invalid_bool), 7, TableStyleType._dtsgt_dark_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleDark6", false, Constants.TriState._invalid_bool), 8, TableStyleType._dtsgt_dark_1_7);
		addPresetStyle(ArchiveCodec.copyOrDefault("TableStyleDark7", false, Constants.TriState._invalid_bool), 9, TableStyleType._dtsgt_dark_1_7);
		addSimpleStyle(ArchiveCodec.copyOrDefault("TableStyleDark8", false, Constants.TriState._invalid_bool), 1, 0);
		addSimpleStyle(ArchiveCodec.copyOrDefault("TableStyleDark9", false, Constants.TriState._invalid_bool), 5, 4);
		addSimpleStyle(ArchiveCodec.copyOrDefault("TableStyleDark10", false, Constants.TriState._invalid_bool), 7, 6);
		addSimpleStyle(ArchiveCodec.copyOrDefault("TableStyleDark11", false, Constants.TriState._invalid_bool), 9, 8);
	}
	
	/**
	 * Tells the handler through sheetRemoved; without a handler nothing happens.
	 */
	public void notifyRemoved(int index) {
		if(handler != null) {
			((DefaultSheetHandler)handler).sheetRemoved(index);
		}
	}
	
	/**
	 * When isInRange accepts i, selects the sheet at i and reports the selection to the handler
	 * through removeAndNotify, with silent set meanwhile; nothing is taken out of styles here.
	 */
	public void deleteIfPresent(int i) {
		boolean sil = silentBegin(true);
		if(isInRange(i)) {
			removeAndNotify(i);
		}
		silentBegin(sil);
	}
	
	/**
	 * Compares against the sheet count only.
	 */
	public boolean isInRange(int index) {
		return index < ArchiveCodec.countItems2((ArrayValue)styles);
	}
	
	/**
	 * Selection comes first, so selectedIndex already holds index when the handler's sheetSelected
	 * is called.
	 */
	public void removeAndNotify(int index) {
		selectStyle(index);
		notifyStyleSelected(index);
	}
	/**
	 * Empties each list with releaseChildren before freeing it and nulling the field, then frees
	 * both cached formats; afterwards every list field is null, so the object cannot be used
	 * again.
	 */
	@Override
	public void release() {
		ArchiveCodec.releaseChildren(styles);
		if(styles != null) {
			styles.free();
			styles = null;
		}
		ArchiveCodec.releaseChildren(pending);
		if(pending != null) {
			pending.free();
			pending = null;
		}
		ArchiveCodec.releaseChildren(cellStyles);
		if(cellStyles != null) {
			cellStyles.free();
			cellStyles = null;
		}
		ArchiveCodec.releaseChildren(rules);
		if(rules != null) {
			rules.free();
			rules = null;
		}
		ArchiveCodec.releaseChildren(tables);
		if(tables != null) {
			tables.free();
			tables = null;
		}
		ArchiveCodec.releaseChildren(dxfs);
		if(dxfs != null) {
			dxfs.free();
			dxfs = null;
		}
		ArchiveCodec.releaseChildren(dxfIndex);
		if(dxfIndex != null) {
			dxfIndex.free();
			dxfIndex = null;
		}
		ArchiveCodec.releaseChildren(styleDxfs);
		if(styleDxfs != null) {
			styleDxfs.free();
			styleDxfs = null;
		}
		if (defaultDxf != null) {
			defaultDxf.free();
			defaultDxf = null;
		}
		if (defaultSet != null) {
			defaultSet.free();
			defaultSet = null;
		}
	}
	/**
	 * Records index and marks that sheet selected; the other sheets' selected state is left as it
	 * was.
	 */
	public void selectStyle(int index) {
		selectedIndex = index;
		getStyleAt(index).setSelected(true);
	}
	/**
	 * Forwards to the handler's sheetSelected; without a handler it does nothing.
	 */
	public void notifyStyleSelected(int index) {
		if(handler != null) {
			((DefaultSheetHandler)handler).sheetSelected(index);
		}
	}
	
	/**
	 * The last index given to selectStyle, or 0 if none has been.
	 */
	public int getSelected() {
		return selectedIndex;
	}
	
	/**
	 * Takes the sheet at index and calls updateCellRefs on every other sheet with it; deleteAt
	 * relies on this running while that sheet is still in the list.
	 */
	public void clearOtherSelections(int index) {
		SheetModel st = (SheetModel)ArchiveCodec.itemAt2(styles, index);
		int size = ArchiveCodec.countItems((ArrayValue)styles);
		for(int i = 0; i < size; i++) {
			SheetModel item = (SheetModel)ArchiveCodec.itemAt2(styles, i);
			if(item == st) continue;
			item.updateCellRefs(st);
		}
	}
	
	/**
	 * Called by removeStyle while silent is true, so the early return is taken on that path.
	 */
	public void onRemoved(int index) {
		if(silent) return;
	}
	
	/**
	 * False when no handler is set, else the handler's own answer.
	 */
	public boolean isActive() {
		return handler != null? ((DefaultSheetHandler)handler).isActive() : false;
	}
	
	/**
	 * Only rebuilds the format lists through reindexDxfs.
	 */
	public void refresh() {
		reindexDxfs();
	}
	
	/**
	 * Clears each sheet's caches with silent set and restores the earlier value afterwards;
	 * deleteAt calls it once the removed sheet is gone.
	 */
	public void refreshAll() {
		boolean sil = silentBegin(true);
		int count = ArchiveCodec.countItems((ArrayValue)styles);
		for(int i = 0; i < count; i++) {
			((SheetModel)ArchiveCodec.itemAt2(styles, i)).clearCaches();
		}
		silentBegin(sil);
	}
	/**
	 * Called by insertStyle while silent is true, so the early return is taken on that path.
	 */
	public void onUpdating() {
		if (silent) return;
	}

	/** The handler's file format kind (6 = XLS, 7 = XLSX), 0 without a handler. */
	public int getFormatType() {
		// Returns 0 without a handler, else the handler's getType result.
		return (handler != null) ? ((DefaultSheetHandler)handler).getType() : 0;
	}

	/**
	 * Gives the same value as getFormatType.
	 */
	public int getVersion() {
		return getFormatType();
	}
}
