package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.o2.formula.ShapeTypes.GradientPosition;
import com.valroro.o2.formula.ShapeTypes.GradientType;
import com.valroro.o2.formula.FunctionEnums.AnchorKind;
import com.valroro.o2.formula.FunctionEnums.AnchorType;
import com.valroro.o2.formula.FunctionEnums.HorizAlignKind;
import com.valroro.o2.formula.FunctionEnums.VertAlignKind;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.SheetEnums.FontAlign;
import com.valroro.o2.formula.SheetEnums.PatternKind;
import com.valroro.o2.formula.SheetEnums.SheetVisibility;
import com.valroro.o2.formula.SheetEnums.UnderlineKind;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.CompoundDocumentCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Constants.BlipKind;
import com.valroro.datetime.Element;
import com.valroro.datetime.FormulaNode;
import com.valroro.datetime.SheetObject;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.SurfaceCache;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.datetime.ZipArchives;
import com.valroro.datetime.ZipEntry2;

/**
 * Holds no instance state: every member is static, so callers use it as a function library, and
 * the ordering rules live in the call sequences described on each method.
 */
public class AnchorPlacer extends ShapeBuilder {

   // highest column number (XFD) a SpreadsheetML worksheet can hold
   private static final int MAX_SHEET_COLUMNS = 16384;

   /**
    * Maps a StyleColor to a packed int colour. Kind 1 uses the stored RGB. Kind 2 resolves the
    * theme slot and applies the tint through ColorMath.adjustSaturation. Kind 3 looks up the
    * workbook's indexed palette. A null spec returns 0xFFFFFF00 untouched. An unrecognised kind
    * keeps 0xFFFFFF00 but still goes through the low-byte step below, so with apply_tint false it
    * comes back as 0xFFFFFFFF.
    */
   public static int colorFromSpec(StyleColor c, WorkbookPackage workbook, boolean apply_tint) {
      int v=0xFFFFFF00;
      if (c!=null)
      {
         switch (c.getKind())
         {
            case 1:
               v=c.getRgb();
               break;
            case 2:
            {
               // A short-lived HyperlinkHandler gives resolveThemeIndex access to the workbook's
               // theme; it is released right after the lookup, before the tint is applied.
               HyperlinkHandler helper=new HyperlinkHandler(workbook);
               int cv=ShapeBuilder.resolveThemeIndex(c.getTheme(), helper, null);
               if (helper!=null) helper.release();
               v= ColorMath.adjustSaturation(cv, c.getTint());
               break;
            }
            case 3:
               v=workbook.getIndexedColor(c.getIndexed());
               break;
         }
         // With apply_tint false, the top three bytes are kept and the low byte is forced to 0xFF,
         // so 0x12345600 becomes 0x123456FF. With apply_tint true, the value is returned exactly
         // as computed, keeping any zero low byte.
         if (!apply_tint)
         {
            v=0xFF| (v>>>24 & 0xFF) <<24
                  | ((v>>>16 & 0xFF) <<16)
                  | ((v>>>8 & 0xFF)) <<8
                  ;
         }
      }
      return v;
   }

   /**
    * Reads a colour from an element's attributes in fixed priority: rgb, then theme with an
    * optional tint, then indexed. An element with only auto, or with none of these attributes,
    * returns invalid_color unchanged, and callers use that value as their no-colour marker.
    */
   public static int resolveColorAttr(WorkbookPackage workbook, Element elm, int invalid_color)
   {
      int color=invalid_color;
      MutableString color_property=null;
      CellHolder tmp_value=new CellHolder();
      // rgb wins outright: when it is present, the theme, tint and indexed attributes are never
      // read.
      if (elm.readAttribute("rgb", tmp_value))
      {
         color=AttributeUtil.parseColor(color_property=tmp_value.takeAsText(), color);
      }
      else
      {
         if (elm.readAttribute("theme", tmp_value))
         {
            color_property=tmp_value.takeAsText();
            int theme_idx=color_property.toInt();
            HyperlinkHandler helper=new HyperlinkHandler(workbook);
            color=ShapeBuilder.resolveThemeIndex(theme_idx, helper, null);
            if (helper!=null) helper.release();
            // A tint only applies on top of a theme colour; a tint attribute next to rgb or
            // indexed is not read.
            if (elm.readAttribute("tint", tmp_value))
            {
               // The theme text is freed before color_property is reused for the tint, so the
               // single release at the end covers whichever string was taken last.
               if (color_property!=null) color_property.release();
               color_property=tmp_value.takeAsText();
               double tint_value=color_property.toDouble();
               color= ColorMath.adjustSaturation(color, tint_value);
            }
         }
         else if (elm.readAttribute("indexed", tmp_value))
         {
            color_property=tmp_value.takeAsText();
            color=workbook.getIndexedColor(color_property.toInt());
         }
         else if (elm.hasAttribute("auto"))
         {
         }
      }
      // Single release point for every branch: color_property holds the last attribute text taken,
      // or null if none matched.
      if (color_property!=null) color_property.release();
      if (tmp_value!=null) tmp_value.release();
      return color;
   }

   /**
    * Save workbook to a byte array.
    * @return document bytes, or null on failure
    */
   public static BytesValue saveWorkbookToBytes(SheetHandle engine, CellValue default_document_name, CalcSettings calc_settings)
   {
      // Only an engine whose handler is a TextRunStyles, or whose handler is null, gets saved. A
      // handler of any other type leaves workbook null, so nothing is written and null is
      // returned.
      BytesValue result=null;
      try {
         boolean cloned=false;
         WorkbookPackage workbook=null;
         if ( !( engine.handler instanceof TextRunStyles ) ) {
            if ( engine.handler== null ) {
               // A null handler means the engine has no package, so it is replaced by a fresh copy
               // built from cell values only. engine now points at that copy; the caller's handle
               // is untouched, and the copy is released at the end.
               engine=copyWorkbook(engine);
               workbook=((TextRunStyles)engine.handler).workbook;
               cloned=true;
            }
         } 
         else workbook=((TextRunStyles)engine.handler).workbook;
         // The refresh runs on whichever engine is being saved, the caller's or the copy, before
         // any sheet data is stored into the package.
         engine.refresh();
         if (workbook!=null)
         {
            // Every sheet model runs storeFormulaValues before the package's sheets are cleared
            // and serialised.
            for (int i=0;i<engine.getStyleCount();++i) engine.getStyleAt(i).storeFormulaValues();
            workbook.clearSheets();
            // documentFor derives the encryption cache from the existing cache and calc_settings.
            // A non-null result routes the save through serializeWorkbook, which encrypts with the
            // settings' password. A null result writes plain package bytes.
            workbook.cache = OfficeCrypt.documentFor(workbook.cache, calc_settings);
            if ( workbook.cache!= null ) {
               result = serializeWorkbook(engine, default_document_name, calc_settings);
            } 
            else {
               result=workbook.toBytes();
            }
            // The engine is marked unchanged only when bytes were produced and the caller has not
            // turned markClean off; a null calc_settings counts as markClean.
            if (result!=null && (calc_settings==null || calc_settings.markClean)) engine.setChanged(false);
         }
         // Only the temporary copy is released; an engine the caller passed in stays alive.
         if (cloned && engine!=null) engine.release();
      }
      catch (Exception e)
      {
      }
      return result;
   }

   public static MutableString readCellValue( WorksheetPart sheet,
                                              SheetModel spreadsheet,
                                              Cell2 cell,
                                              ValueTypes.CellTypeHolder acc
                                            )
   {
      // Returns a cell's value as text and, when acc is given, records the value's type. A formula
      // cell returns its formula text with '=' added through appendChar and leaves acc untouched.
      // Other cells use the t attribute to choose inline string, shared string, boolean, error or
      // number handling.
      MutableString result=null;
      Element row_value=cell.getElement();
      MutableString ns=row_value.getName();
      CellHolder tmp_value=new CellHolder();
      Element f=row_value.getChild(ns, "f", 0);
      if (f!=null)
      {
         MutableString expr=f.getValue(true);
         result= ArchiveCodec.makeKey(expr, true);
         ArchiveCodec.appendChar((TextBuilder) result, '=');
         if (f.readAttribute("t", tmp_value))
         {
            MutableString ft=tmp_value.takeAsText();
            // Shared formula: when this cell's expression text is empty, the text is rebuilt from
            // the formula of the cell recorded for the same si group in the sheet part, shifted to
            // this cell's position.
            if ( ArchiveCodec.equalsText(ft, "shared") ) {
               int si=AttributeUtil.getIntAttributeDefault(f, "si");
               // translate relative references
               int cur_row=cell.getSheet().getRowIndex();
               int cur_col=cell.getColumn();
               int master_row;
               int master_col;
               if (ArchiveCodec.isEmptyString(expr))
               {
                  ByteBuf tmp_ref1=new ByteBuf(0);
                  ByteBuf tmp_ref2=new ByteBuf(0);
                  // findSharedFormula fills the master's column into tmp_ref1 and its row into
                  // tmp_ref2. When no group matches, the text built from the empty expression is
                  // returned as is.
                  if (sheet.findSharedFormula(si, tmp_ref1, tmp_ref2))
                  {
                     master_col=tmp_ref1.get();
                     master_row=tmp_ref2.get();
                     // The shift is current minus master. With the master at column 2, row 3 and
                     // this cell at column 2, row 7, col_shift is 0 and row_shift is 4, so the
                     // references in the copied tree move four rows down.
                     int row_shift = cur_row - master_row;
                     int col_shift = cur_col - master_col;
                     FormulaCell3 model=spreadsheet.getCell2(master_col, master_row);
                     // The master is cloned, so applying bounds rewrites the clone's expression
                     // tree and leaves the master cell's formula intact.
                     FormulaCell3 clone = new FormulaCell3(spreadsheet, model, true );
                     Expression tree=clone.getContent(false);
                     if (tree!=null)
                     {
                        CellBounds bounds=new CellBounds();
                        // The copy-cells status, with left and top set to the shifts, makes
                        // applyBounds treat the tree as if it had been pasted that far from the
                        // master.
                        bounds.setStatus(FunctionEnums.StructureType._st_copy_cells);
                        bounds.setLeft(col_shift);
                        bounds.setTop(row_shift);
                        bounds.setStartLine(spreadsheet);
                        bounds.setEndLine(spreadsheet);
                        tree.applyBounds(bounds);
                        // The text built from the empty expression is dropped and replaced by the
                        // clone's translated formula text; if the clone has no tree, the earlier
                        // text stays.
                        if (result!=null) result.release();
                        result=clone.getFormulaText();
                        if (bounds!=null) bounds.release();
                     }
                     if (clone!=null)
                     {
                        clone.release();
                     }
                  }
               }
            }
            if (ft!=null)
            {
               ft.release();
            }
         }
         if (expr!=null) expr.release();
      }
      else
      {
         MutableString ft=null;
         // A missing t attribute leaves ft empty, and the last branch below treats an empty type
         // as a number.
         row_value.readAttribute("t", tmp_value);
         ft=tmp_value.takeAsText();
         // Inline strings are read from the is/t child. A cell with is but no t returns null, yet
         // is still typed as text.
         if ( ArchiveCodec.equalsText(ft, "inlineStr") ) {
            Element is=row_value.getChild(ns, "is",0);
            if (is!=null)
            {
               Element t=is.getChild(ns, "t",0);
               if (t!=null)
               {
                  result=t.getValue(true);
               }
            }
            if (acc!=null)
            {
               acc.set(CellType._ct_text);
            }
         }
         else
         {
            // get value as text
            Element v=row_value.getChild(ns, "v",0);
            // Without a v element the result stays null and acc is not set, whatever the t
            // attribute says.
            if (v!=null)
            {
               result=v.getValue(true);
               // Shared-string cells store an index into the shared string table in v. The index
               // is parsed before the v text is released, because the parse reads that same
               // object.
               if ( ArchiveCodec.equalsText(ft, "s") ) {
                  MutableString value=result;
                  int sr=value.toInt();
                  if (result!=null) result.release();
                  value= sheet.getSharedString(sr);
                  // An index with no shared string yields a new empty string rather than null, so
                  // callers always get text here. A found entry is copied, so the caller owns and
                  // releases its own object.
                  if (value==null)
                  {
                     value=new MutableString();
                     result=value;
                  }
                  else
                  {
                     if (value!=null) value=value.copy();
                     result=value;
                  }
                  if (acc!=null)
                  {
                     acc.set(CellType._ct_text);
                  }
               }
               else if ( ArchiveCodec.equalsText(ft, "b") ) {
                  MutableString value=result;
                  // Any value isTruthyValue accepts becomes the text TRUE and everything else
                  // becomes FALSE, replacing the raw v text.
                  boolean b=AttributeUtil.isTruthyValue(value);
                  if (result!=null) result.release();
                  if (b)
                  {
                     result= ArchiveCodec.wrapString("TRUE", false, Constants.TriState._invalid_bool);
                  }
                  else
                  {
                     result= ArchiveCodec.wrapString("FALSE", false, Constants.TriState._invalid_bool);
                  }
                  if (acc!=null)
                  {
                     acc.set(CellType._ct_logical);
                  }
               }
               else if ( ArchiveCodec.equalsText(ft, new MutableString("e")) ) {
                  // Error cells keep the raw v text as their value and only the type is recorded.
                  if (acc!=null)
                  {
                     acc.set(CellType._ct_error_value);
                  }
               }
               else if ( ArchiveCodec.isEmptyString( ft )|| ArchiveCodec.equalsText(ft, "n") ) {
                  // An empty or "n" type is a number with the raw text kept. Any other t value
                  // also keeps the raw text but leaves acc unset.
                  if (acc!=null)
                  {
                     acc.set(CellType._ct_number);
                  }
               }
            }
         }
         if (ft!=null) ft.release();
      }
      if (tmp_value!=null) tmp_value.release();
      return result;
   }

   /**
    * Converts a stored gradient into a drawing GradientFill. Type 0 becomes linear, type 1 path,
    * and other types leave the default. Spread becomes the angle.
    */
   public static GradientFill convertGradientFill(NumericValue grad, WorkbookPackage workbook)
   {
      GradientFill drawing_grad=new GradientFill();
      switch (grad.getType())
      {
         case 0:
            drawing_grad.setType(GradientType._gs_linear);
            break;
         case 1:
            drawing_grad.setType(GradientType._gs_path);
            break;
      }
      drawing_grad.setAngle(grad.getSpread());
      // The origin is set only for five exact left/top/right/bottom patterns: all 0.5 is centred,
      // all 0 is upper left, 1/0/1/0 is upper right, 0/1/0/1 is lower left, and all 1 is lower
      // right. Any other mix, such as 0.5/0/0.5/0, leaves the origin unset.
      if (grad.getLeft()==0.5
            && grad.getTop()==0.5
            && grad.getRight()==0.5
            && grad.getBottom()==0.5)
      {
         drawing_grad.setOrigin(GradientPosition._gdt_centered);
      }
      else
      {
         if (grad.getLeft()==0
               && grad.getTop()==0
               && grad.getRight()==0
               && grad.getBottom()==0)
         {
            drawing_grad.setOrigin(GradientPosition._gdt_upper_left);
         }
         else
         {
            if (grad.getLeft()==1
                  && grad.getTop()==0
                  && grad.getRight()==1
                  && grad.getBottom()==0)
            {
               drawing_grad.setOrigin(GradientPosition._gdt_upper_right);
            }
            else
            {
               if (grad.getLeft()==0
                     && grad.getTop()==1
                     && grad.getRight()==0
                     && grad.getBottom()==1)
               {
                  drawing_grad.setOrigin(GradientPosition._gdt_lower_left);
               }
               else
               {
                  if (grad.getLeft()==1
                        && grad.getTop()==1
                        && grad.getRight()==1
                        && grad.getBottom()==1)
                  {
                     drawing_grad.setOrigin(GradientPosition._gdt_lower_right);
                  }
               }
            }
         }
      }
      // set stops
      int c=ArchiveCodec.countItems((ArrayValue) grad.getStops());
      // Stop i pairs samples[i] with the i-th colour, so samples must hold at least as many
      // entries as the stop list. Colours go through colorFromSpec with apply_tint false, which
      // forces each stop's low byte to 0xFF.
      for (int i=0;i<c;++i)
      {
         StyleColor cv=(StyleColor) ArchiveCodec.itemAt(grad.getStops(), i);
         drawing_grad.addStop(grad.getSamples()[i], colorFromSpec(cv, workbook, false));
      }
      return drawing_grad;
   }

   /**
    * Load workbook from a byte array.
    * @param bytes source bytes
    * @return WorkbookPackage
    */
   public static SheetHandle loadWorkbookFromBytes(BytesValue bytes, CellValue default_document_name, CalcSettings calc_settings)
   {
      SheetHandle result=null;
      try {
         // Null or zero-length input returns null without reading. Otherwise the bytes are wrapped
         // in a reader and handed to loadWorkbook, which picks the encrypted compound-document
         // path or the plain package path.
         int len= ArchiveCodec.countElements(bytes);
         if (len> 0 )
         {
            byte[] s=bytes.getData();
            ByteArrayReader stream=new ByteArrayReader(s, len);
            result=loadWorkbook(stream, default_document_name, calc_settings);
            if (stream!=null) stream.release();
         }
      }
      catch (Exception e)
      {
      }
      return result;
   }

   public static SheetHandle createWorkbook(MutableString collation)
   {
      // Silent mode is switched on for the whole build and its previous state is restored before
      // returning.
      SheetHandle engine=new SheetHandle();
      boolean old_mode= engine.silentBegin(true);

      TextRunStyles handler=new TextRunStyles(engine);
      WorkbookPackage workbook=new WorkbookPackage();
      handler.workbook=workbook;
      // initWorkbookParts gives the new package its default parts. The style steps that follow
      // read those parts, so this call must come first.
      EnumMapper.initWorkbookParts(workbook, false);
      // applyDefaultFont goes in the opposite direction from the other steps: it writes the
      // engine's default font size and name into the new package's styles XML.
      applyDefaultFont(engine, workbook.sheetInfo);
      applyNormalStyle(engine, workbook);
      applyCellFormats(engine, workbook);
      applyCellStyleXfs(engine, workbook);
      applyDefaultFonts(engine, workbook);

      // The handler is attached only after the style steps, which take the engine and package as
      // arguments instead of reading the handler.
      engine.handler = handler;
      // The first sheet is named by the collation argument; it is activated and the local
      // reference released. The new engine starts marked as changed.
      SheetModel spreadsheet=engine.addStyle(collation, false);
      if (spreadsheet.interactor!=null) spreadsheet.interactor.activate();
      if (spreadsheet!=null) spreadsheet.release();
      engine.setChanged(true);
      engine.silentBegin(old_mode);
      return engine;
   }

   /**
    * Load workbook from a record reader.
    * @param stream source stream
    * @return WorkbookPackage
    */
   public static SheetHandle loadWorkbook(RecordReader stream, CellValue default_document_name, CalcSettings calc_settings)
   {
      SheetHandle result=null;
      try {
         // OLE compound files are treated as encrypted workbooks and go through password checking
         // and decryption; any other stream is read directly as a package.
         if (AttributeUtil.isOleCompoundFile(stream, default_document_name))
         {
            result = serializeWorkbookBytes(stream, default_document_name, calc_settings);
         }
         else
         {
            result = loadWorkbookFromStream(stream, default_document_name, calc_settings);
         }
      }
      catch (Exception e)
      {
      }
      return result;
   }

   public static SheetHandle copyWorkbook(SheetHandle thespreadsheet)
   {
      // Rebuilds an engine from another engine's sheets by copying each cell's value text;
      // formats, sizes and other sheet properties are not carried over. The first sheet creates
      // the engine through createWorkbook, so a source with no sheets returns null.
      int cnt= ArchiveCodec.countItems((ArrayValue) thespreadsheet.styles);
      SheetHandle engine=null;
      for (int i=0;i<cnt;++i)
      {
         SheetModel spreadsheet=(SheetModel) ArchiveCodec.itemAt(thespreadsheet.styles, i);
         MutableString cell_name=spreadsheet.getName();
         SheetModel target=null;
         if (i!=0) target= engine.addStyle(cell_name, false);
         else {
            // createWorkbook already adds one sheet with this name, so the first target is that
            // sheet rather than a new one added with addStyle.
            engine=createWorkbook(cell_name);
            target=engine.getStyleAt(0);
         }
         if (cell_name!=null) cell_name.release();
         // copy all cell values
         for (int row=0;row<spreadsheet.getRowCount();++row)
         {
            CellAccessor target_row=spreadsheet.getRow(row);
            // The column bound comes from each source row's own cell count, so rows of different
            // lengths are copied up to their own length.
            for (int column=0;column<target_row.getCellCount();++column)
            {
               cell_name=spreadsheet.getCellValue(column, row);
               // Each cell gets the source's value text through setCellContent, and the text is
               // released right after.
               target.setCellContent(column, row, cell_name, null);
               if (cell_name!=null) cell_name.release();
            }
            if (target_row!=null) target_row.release();
         }
      }
      return engine;
   }

   public static SheetHandle copyWorkbook(WorkbookPackage workbook)
   {
      // Builds a full engine from a parsed package. The handler gets a copy of the package, styles
      // and fonts are installed, and each named sheet part gets a model whose SheetEditor holds a
      // copy of that part. A second pass then replays each part's content through
      // applySheetProperties.
      SheetHandle engine=new SheetHandle();
      boolean old_mode= engine.silentBegin(true);
      engine.setAppVersion(workbook.getAppVersion());
      TextRunStyles handler=new TextRunStyles(engine);
      handler.workbook=(WorkbookPackage) (workbook==null?null:workbook.copy());
      engine.handler = handler;
      // The style steps read the source package passed in, not the copy stored on the handler.
      applyNormalStyle(engine, workbook);
      applyCellFormats(engine, workbook);
      applyCellStyleXfs(engine, workbook);
      applyDefaultFonts(engine, workbook);
      // clone sheets
      int sheet_cnt=workbook.sheetInfo.getSheetCount();
      // Sheets without a name are skipped, so engine sheet positions can differ from package
      // positions; the active tab is mapped through toSheetIndex further down.
      for (int i=0;i<sheet_cnt;++i)
      {
         WorksheetPart sheet_source=workbook.sheetInfo.getSheet(i);
         // copy sheet (if its name is set)
         if (sheet_source.hasName())
         {
            SheetModel new_sheet=engine.createNewStyle(sheet_source.getName());
            SheetEditor interactor=new SheetEditor(handler, new_sheet);
            interactor.sheetModel=(WorksheetPart) (sheet_source==null?null:sheet_source.copy());
            // The editor becomes the model's change listener. The second loop reads the part back
            // through that listener and casts it to SheetEditor, which holds because every model
            // in this engine was created by this loop.
            new_sheet.setChangeListener(interactor);
            if (new_sheet!=null) new_sheet.release();
         }
      }
      sheet_cnt=engine.getStyleCount();
      for (int i=0;i<sheet_cnt;++i)
      {
         SheetModel s=engine.getStyleAt(i);
         applySheetProperties(s, ((SheetEditor)s.changeListener).sheetModel);
         // Layout is updated after each sheet's properties are applied, so it sees that sheet's
         // final sizes, merges and drawings.
         s.layout.update();
      }
      // Tab choice: the package's active tab, else the engine's current selection, else 0. The
      // result is then mapped with toSheetIndex, and -1 there again falls back to 0.
      int tab_index=workbook.sheetInfo.getActiveTab();
      if (tab_index==-1)
      {
         tab_index=engine.getSelected();
         if (tab_index==-1)
         {
            tab_index=0;
         }
      }
      tab_index=workbook.sheetInfo.toSheetIndex(tab_index);
      if (tab_index==-1)
      {
         tab_index=0;
      }
      engine.selectStyle(tab_index);
      // Silent mode is restored before the defined names are copied, so the name appends below run
      // with the caller's notification setting.
      engine.silentBegin(old_mode);
      // clone defined names
      NodeList source_names = workbook.sheetInfo.getDefinedNames();
      NodeList output_names = engine.rules ;
      int name_cnt=ArchiveCodec.countItems((ArrayValue) source_names);
      for (int i=0;i<name_cnt;++i)
      {
         DefinedName source_name=(DefinedName) ArchiveCodec.itemAt(source_names, i);
         MutableString name=source_name.getName();
         // Each definition is the stored reference text with '=' added through appendChar, and the
         // scope is the name's localSheetId passed through unchanged.
         TextBuilder definition= ArchiveCodec.makeKey(source_name.getReference(), true );
         ArchiveCodec.appendChar(definition,'=');
         int scope = source_name.getLocalSheetId();
         ObjectRange output_name=new ObjectRange(name, definition, scope);
         ArchiveCodec.appendItem(output_names, output_name, false);
         if (definition!=null) definition.release();
      }
      return engine;
   }

   /**
    * Converts one xf record into a CellFormat7 with number format, fill, borders, font, alignment
    * and protection. Parts whose source flags are unset stay null, and cell_style_index becomes
    * the index of the result.
    */
   public static CellFormat7 buildCellStyle(SheetHandle engine, int cell_style_index, CellFormat6 src_style, WorkbookPackage workbook)
   {
      // Number format: a custom numFmt entry with this id comes first. If it is missing or its
      // code is empty, the built-in format for the id is used. If that is empty too, number_format
      // stays null.
      CellFormat7 result=null;
      StylesPart style_sheet=(StylesPart) workbook.workbookInfo;
      // number format
      FormatSpec number_format=null;
      NumberFormat2 def_number_format=null;
      int number_format_id=src_style.getNumFmtId();
      def_number_format= style_sheet.numberFormatAt(number_format_id);
      MutableString number_format_def=null;
      if (def_number_format!=null)
      {
         number_format_def=(def_number_format.getFormatCode()==null?null:def_number_format.getFormatCode().copy());
      }
      if (ArchiveCodec.isEmptyString(number_format_def)) number_format_def= BuiltinNumberFormats.builtinFormat(number_format_id);
      if (!ArchiveCodec.isEmptyString(number_format_def))
      {
         number_format= FormatSpec.parse(number_format_def, src_style.getNumFmtId());
      }
      if (number_format_def!=null) number_format_def.release();
      int fill_id=src_style.getFillId();
      Fill2 fill= style_sheet.fillAt(fill_id);
      FillFormat2 fill_info=null;
      if (fill.hasFlag(15))                                  // pattern type, a color or a gradient is set
      {
         // The pattern type defaults to none when the pattern bit is unset, which also selects the
         // none/solid colour defaults below.
         ValueTypes.FillPattern fill_type=ValueTypes.FillPattern._spt_none;
         if (fill.hasFlag(1))
         {
            fill_type= EnumMapper.toPatternType(fill.getPatternType(), false);
         }
         // Defaults depend on the pattern. For none or solid, the background defaults to 0xFF and
         // the foreground to 0xFFFFFF00; for other patterns the two swap. Explicit bgColor and
         // fgColor then replace them.
         int back_color = (fill_type==ValueTypes.FillPattern._spt_none || fill_type==ValueTypes.FillPattern._spt_solid)?0xFF:0xFFFFFF00;
         if (fill.hasFlag(2))
         {
            StyleColor bgcolor= EnumMapper.mergeColorStop(null, fill.getBgColor());
            // Fill colours use apply_tint true, so their low byte comes through as computed
            // instead of being forced to 0xFF.
            back_color=colorFromSpec(bgcolor, workbook, true );
            if (bgcolor!=null) bgcolor.release();
         }
         int fore_color = (fill_type==ValueTypes.FillPattern._spt_none || fill_type==ValueTypes.FillPattern._spt_solid)?0xFFFFFF00:0xFF;
         if (fill.hasFlag(4))
         {
            StyleColor fgcolor= EnumMapper.mergeColorStop(null, fill.getFgColor());
            fore_color=colorFromSpec(fgcolor, workbook, true );
            if (fgcolor!=null) fgcolor.release();
         }
         GradientFill pattern=null;
         // The gradient is converted only when toFontXml returns one for the fill's gradient. The
         // local pattern reference is released after FillFormat2 is built.
         if (fill.hasFlag(8))
         {
            NumericValue gradient= EnumMapper.toFontXml(fill.getGradient());
            if (gradient!=null)
            {
               pattern=convertGradientFill(gradient, workbook);
               if (gradient!=null) gradient.release();
            }
         }
         fill_info=new FillFormat2(back_color, fore_color, fill_type, pattern, null);
         ( (IndexedRecord2) fill_info).setIndex(src_style.getFillId());
         if (pattern!=null) pattern.release();
      }
      int border_id=src_style.getBorderId();
      Borders borders= style_sheet.borderAt(border_id);
      BorderImport border_info=null;
      CellBorder top_border=null;
      // Each side starts at style 0, auto false and colour 0xFF. These defaults stay for any side
      // without a border element, or whose style maps to 0.
      int left_style=0;
      int top_style=0;
      int bottom_style=0;
      int right_style=0;
      boolean left_auto=false;
      boolean top_auto=false;
      boolean bottom_auto=false;
      boolean right_auto=false;
      int left_color=0xFF;
      int top_color=0xFF;
      int bottom_color=0xFF;
      int right_color=0xFF;
      if (borders!=null)
      {
         top_border=borders.getTop(false);
         CellBorder left_border=null;
         left_border=borders.getLeft(false);
         CellBorder bottom_border=null;
         bottom_border=borders.getBottom(false);
         CellBorder right_border=null;
         right_border=borders.getRight(false);
         // A BorderImport is built only if at least one side element exists; otherwise border_info
         // stays null and the style has no border part.
         if (top_border!=null || left_border!=null || bottom_border!=null || right_border!=null)
         {
            if (top_border!=null)
            {
               top_style= EnumMapper.toNumFmtId(top_border.lineStyle);
               // Colour and the auto flag are read only for a side whose style is non-zero. Border
               // colours use apply_tint false, which forces their low byte to 0xFF.
               if (top_style!=0)
               {
                  StyleColor col= EnumMapper.mergeColorStop(null, top_border.color);
                  top_auto=col.isAuto();
                  top_color=colorFromSpec(col, workbook, false);
                  if (col!=null) col.release();
               }
            }
            // Left, bottom and right follow the same steps as top, each with its own style, auto
            // flag and colour.
            if (left_border!=null)
            {
               left_style= EnumMapper.toNumFmtId(left_border.lineStyle);
               if (left_style!=0)
               {
                  StyleColor col= EnumMapper.mergeColorStop(null, left_border.color);
                  left_auto=col.isAuto();
                  left_color=colorFromSpec(col, workbook, false);
                  if (col!=null) col.release();
               }
            }
            if (bottom_border!=null)
            {
               bottom_style= EnumMapper.toNumFmtId(bottom_border.lineStyle);
               if (bottom_style!=0)
               {
                  StyleColor col= EnumMapper.mergeColorStop(null, bottom_border.color);
                  bottom_auto=col.isAuto();
                  bottom_color=colorFromSpec(col, workbook, false);
                  if (col!=null) col.release();
               }
            }
            if (right_border!=null)
            {
               right_style= EnumMapper.toNumFmtId(right_border.lineStyle);
               if (right_style!=0)
               {
                  StyleColor col= EnumMapper.mergeColorStop(null, right_border.color);
                  right_auto=col.isAuto();
                  right_color=colorFromSpec(col, workbook, false);
                  if (col!=null) col.release();
               }
            }
            border_info=new BorderImport(top_style, top_auto, top_color, left_style, left_auto, left_color, bottom_style, bottom_auto, bottom_color, right_style, right_auto, right_color);
            ( (IndexedRecord2) border_info).setIndex(src_style.getBorderId());
         }
      }
      FontFormat font_info=null;
      FontSettings src_font= style_sheet.fontAt(src_style.getFontId());
      // toCellStyleXml gives flags whose level bitmask says which fields are set. Bit 0x10 is
      // colour, bits 1, 2 and 4 are the dirty, locked and hidden values, bits 0x20 and 0x40 are
      // the hyperlinked and followed values, and bit 8 is the underline type. A null result leaves
      // font_info null.
      CellFlags pattern= EnumMapper.toCellStyleXml(src_font);
      if (pattern!=null)
      {
         int font_format=pattern.getLevel();
         boolean bold=false;
         // Defaults used when a bit is unset: size 11, colour 0xFF, name Calibri, baseline
         // alignment and no underline type.
         double size=11;
         int color=0xFF;
         boolean underlined=false;
         boolean dirty=false;
         boolean locked=false;
         boolean hidden=false;
         boolean hyperlinked=false;
         boolean followed=false;
         ValueTypes.UnderlineType underline_style= ValueTypes.UnderlineType._ut_none;
         ValueTypes.FontVertAlign font_align= ValueTypes.FontVertAlign._fvt_baseline;
         if ((font_format & 0x10)!=0) {
            color= colorFromSpec(pattern.getValue(), workbook, false);
         }
         if ((font_format & 1)!=0) dirty=pattern.isDirty();
         if ((font_format & 2)!=0) locked=pattern.isLocked();
         if ((font_format & 4)!=0) hidden=pattern.isHidden();
         if ((font_format & 0x20)!=0) hyperlinked=pattern.isEnabled();
         if ((font_format & 0x40)!=0) followed=pattern.isSelected();
         if ((font_format & 8)!=0) underline_style=pattern.getType();
         if (pattern!=null) pattern.release();
         // Font record bits used here: 16384 is vertical alignment, 16 is size, 8 is name and 64
         // is scheme.
         if (src_font.hasFlag(16384))
         {
            font_align= EnumMapper.toVertAlign(src_font.getVertAlign());
         }
         if (src_font.hasFlag(16))
         {
            size=src_font.getFontSize();
         }
         MutableString font_name=new MutableString("Calibri");
         if (src_font.hasFlag(8))
         {
            font_name=src_font.getFontName();
         }
         if (src_font.hasFlag(64))
         {
            // Scheme 1 sets bold and scheme 2 sets underlined; any other scheme value changes
            // neither flag.
            switch (src_font.getScheme())
            {
               case 1:
                  bold=true;
                  break;
               case 2:
                  underlined=true;
                  break;
            }
         }
         font_info=new FontFormat(engine, font_name, underlined, bold, size, 0, 0, dirty, locked, hidden, hyperlinked, followed, underline_style, font_align, color);
         ( (IndexedRecord2) font_info).setIndex(src_style.getFontId());
      }
      AlignmentImport a=null;
      // 123392 is 65536+32768+16384+8192+512, the wrap, vertical, horizontal, rotation and indent
      // bits tested below. Reading order (2048) is not in it, so a style carrying only that bit
      // gets no alignment part.
      if (src_style.hasFlag(123392))
      {
         HorizAlignKind h_align=HorizAlignKind._cf_ha_general;
         if (src_style.hasFlag(16384))
         {
            // Codes 0 to 7 map in order to general, left, center, right, fill, justify,
            // center-continuous and distributed; any other code keeps general.
            switch (src_style.getHorizontalAlignment())
            {
               case 0:
                  h_align=HorizAlignKind._cf_ha_general;
                  break;
               case 1:
                  h_align=HorizAlignKind._cf_ha_left;
                  break;
               case 2:
                  h_align=HorizAlignKind._cf_ha_center;
                  break;
               case 3:
                  h_align=HorizAlignKind._cf_ha_right;
                  break;
               case 4:
                  h_align=HorizAlignKind._cf_ha_fill;
                  break;
               case 5:
                  h_align=HorizAlignKind._cf_ha_justify;
                  break;
               case 6:
                  h_align=HorizAlignKind._cf_ha_center_continuous;
                  break;
               case 7:
                  h_align=HorizAlignKind._cf_ha_distributed;
                  break;
            }
         }
         VertAlignKind v_align=VertAlignKind._cf_va_bottom;
         if (src_style.hasFlag(32768))
         {
            // Code 0 is top, 1 is center and 2 is bottom; an unset bit or any other code keeps
            // bottom.
            switch (src_style.getVerticalAlignment())
            {
               case 0:
                  v_align=VertAlignKind._cf_va_top;
                  break;
               case 1:
                  v_align=VertAlignKind._cf_va_center;
                  break;
               case 2:
                  v_align=VertAlignKind._cf_va_bottom;
                  break;
            }
         }
         int indent=0;
         if (src_style.hasFlag(512))
         {
            indent=src_style.getIndent();
         }
         boolean wrap_str=false;
         if (src_style.hasFlag(65536))
         {
            wrap_str=src_style.isWrapText();
         }
         int rotation = 0;
         if (src_style.hasFlag(8192))
         {
            rotation= src_style.getTextRotation();
         }
         // Code 0 is context-dependent, 1 is left-to-right and 2 is right-to-left; other codes
         // keep context-dependent.
         AnchorType reading_order=AnchorType._cf_ro_context_dependent;
         if (src_style.hasFlag(2048))
         {
            switch (src_style.getReadingOrder())
            {
               case 0:
                  reading_order=AnchorType._cf_ro_context_dependent;
                  break;
               case 1:
                  reading_order=AnchorType._cf_ro_left_to_right;
                  break;
               case 2:
                  reading_order=AnchorType._cf_ro_right_to_left;
                  break;
            }
         }
         a=new AlignmentImport(h_align, v_align, indent, wrap_str, rotation, reading_order);
      }
      FlagPair protection=null;
      // 96 is 64+32, the locked and hidden bits; protection is built when either bit is set.
      if (src_style.hasFlag(96))
      {
         boolean locked=true;
         if (src_style.hasFlag(64))
         {
            // An invalid tri-state counts as locked, matching the default of true. For hidden,
            // invalid counts as false, again matching its default.
            locked=(src_style.getLocked()==Constants.TriState._invalid_bool)?true:(src_style.getLocked()==Constants.TriState._true)?true:false;
         }
         boolean hidden=false;
         if (src_style.hasFlag(32))
         {
            hidden=(src_style.getHidden()==Constants.TriState._invalid_bool)?false:(src_style.getHidden()==Constants.TriState._true)?true:false;
         }
         protection=new FlagPair(locked, hidden);
      }
      // cell_style_index becomes the result's index, and the xf id is passed through unchanged.
      // Any part left null above is simply absent from the format.
      result=new CellFormat7(cell_style_index, number_format, a, font_info, border_info, fill_info, protection, src_style.getXfId());
      return result;
   }

   /**
    * Writes an anchor marker. colOff and rowOff are multiplied by 914400 EMU per inch, so
    * 0.25 gives 228600, while col and row are written unscaled. The four xdr children must already exist.
    */
   public static void writeAnchorMarker(Element anchor, int collation, double cinfo, int collation_info, double symbol_table)
   {
      // Each of the four children is found by name as the first match, so their order inside the
      // anchor does not matter, but a missing one fails at setValue.
      Element placeholder_value=anchor.findChild("xdr:col", 0);
      // type of the EMU unit in drawingML is integer and it can have negative values too, we must round
      MutableString symb=ArchiveCodec.fromRange(collation, 0);
      placeholder_value.setValue(symb);
      if (symb!=null) symb.release();
      placeholder_value=anchor.findChild("xdr:colOff", 0);
      // Rounds half away from zero before the int cast. An offset of 0.1 gives 91440, and
      // -0.0000006 gives -0.54864 minus 0.5, which truncates to -1.
      symb=ArchiveCodec.fromRange((int) ( 914400*cinfo< 0 ?(914400*cinfo)- 0.5 :(914400*cinfo)+ 0.5 ) , 0);
      placeholder_value.setValue(symb);
      if (symb!=null) symb.release();
      placeholder_value=anchor.findChild("xdr:row", 0);
      // Row is written unscaled like col; rowOff below uses the same EMU rounding as colOff.
      symb= ArchiveCodec.fromRange(collation_info, 0);
      placeholder_value.setValue(symb);
      if (symb!=null) symb.release();
      placeholder_value=anchor.findChild("xdr:rowOff", 0);
      symb=ArchiveCodec.fromRange((int) ( 914400*symbol_table< 0 ?(914400*symbol_table)- 0.5 :(914400*symbol_table)+ 0.5 ) , 0);
      placeholder_value.setValue(symb);
      if (symb!=null) symb.release();
   }

   /**
    * Appends one paragraph per a:p to the first section, as ShapeConverter.addTextBoxShape does for
    * a slide's text box. a:r and a:fld become runs and a:br splits the paragraph; other children
    * are ignored. Notifications stay off during the fill and
    * are restored afterwards.
    */
   public static void convertTextBox(TextParagraph interactor, WorkbookPackage workbook,
                                     Element drawing_shape, Element settings,
                                     Element style_xf, double default_font_size, double pad_width)
   {
      // The handler resolves hyperlinks for every run in the text box and is released after the
      // loop.
      HyperlinkHandler hyperlinks=new HyperlinkHandler(workbook);
      // The previous silent-mode state is saved and restored at the end, so a caller that was
      // already silent stays silent.
      boolean old_notifications = interactor.setSilentMode(true);
      SectionPage body = interactor.getElementAt( 0 );
      NodeList l=drawing_shape.getChildren();
      int c = ArchiveCodec.countItems((ArrayValue) l );
      for (int p=0;p<c;++p)
      {
         Element paragraph_model=(Element) ArchiveCodec.itemAt(l, p);
         // Only a:p children of the shape element become paragraphs; any other child of the shape
         // is passed over.
         if (  ((PathPattern)paragraph_model ).equalsName("a:p")) {
            // Integer.MAX_VALUE as the position appends at the end of the section; runs use the
            // same position to append within a paragraph.
            DataCell paragraph = body.insertAt( Integer.MAX_VALUE );
            Paragraph3 paragraph_format=paragraph.getFormat();
            ParagraphSpacing paragraph_layout=paragraph_format.getSpacing();
            // Spacing before is zeroed first, then applyParagraphStyle applies the paragraph's
            // resolved properties to the same format object.
            paragraph_layout.setSpaceBefore(0);

            applyParagraphStyle(workbook, drawing_shape, paragraph_model, pad_width, paragraph_format);
            NodeList sub_elms=paragraph_model.getChildren();
            int sub_cnt= ArchiveCodec.countItems((ArrayValue) sub_elms );
            for (int i=0;i<sub_cnt;++i)
            {
               Element run_model=(Element) ArchiveCodec.itemAt(sub_elms, i);
               if (  ((PathPattern)run_model ).equalsName("a:r") || 
                      ((PathPattern)run_model ).equalsName("a:fld")
                    ) {
                  TextRun2 run_properties = paragraph.newLineAt( Integer.MAX_VALUE );
                  applyTextRun(workbook, drawing_shape, paragraph_model, run_model, null, default_font_size, style_xf, run_properties.getCharacterProps(), hyperlinks);
                  // fill text
                  int character_pos=0;
                  NodeList children=run_model.getChildren();
                  int e = ArchiveCodec.countItems((ArrayValue) children );
                  for (int ci=0;ci<e;++ci)
                  {
                     Element value=(Element) ArchiveCodec.itemAt(children, ci);
                     if (  ((PathPattern)value ).equalsName("a:t")) {
                        MutableString symb=null;
                        // workbook.flag picks the raw element text over the value getValue
                        // returns.
                        if (workbook.flag)
                        {
                           symb=value.getRawValue(true);
                        }
                        else
                        {
                           symb=value.getValue(true);
                        }

                        run_properties.insertText(character_pos, symb);
                        character_pos+= ArchiveCodec.lengthOf(symb);
                        if (symb!=null) symb.release();
                     }
                  }
               }
               else {
                  if (  ((PathPattern)run_model ).equalsName("a:br")) {
                     // A line break zeroes spacing before on the current paragraph, splits it at
                     // its end, and zeroes spacing after on the new paragraph. That new paragraph
                     // then receives the remaining runs of this a:p.
                     paragraph_layout.setSpaceBefore(0);
                     paragraph=paragraph.splitAt(paragraph.getStart()+paragraph.getLength(), null);
                     paragraph_format=paragraph.getFormat();
                     paragraph_layout=paragraph_format.getSpacing();
                     paragraph_layout.setSpaceAfter(0);
                  }
               }
            }
         }
      }
      interactor.setSilentMode(old_notifications);
      if (hyperlinks!=null) hyperlinks.release();
   }

   public static void applyNormalStyle(SheetHandle engine, WorkbookPackage workbook)
   {
      // Uses the xf id of the named style "Normal" as the engine's cached index. With no styles
      // part or no Normal style, the engine keeps its current value.
      StylesPart stylesPart=(StylesPart) workbook.workbookInfo;
      if (stylesPart!=null)
      {
         NamedCellStyle normalStyle= stylesPart.namedStyle("Normal");
         if (normalStyle!=null)
         {
            engine.setCachedIndex(normalStyle.getXfId());
         }
      }
   }

   public static void applyDefaultFont(SheetHandle engine, SheetCollection stylesFile)
   {
      // The engine's default font is written into the package, not read from it; see
      // writeDefaultFont.
      writeDefaultFont(engine, stylesFile);
   }

   public static void applySheetProperties(SheetModel spreadsheet, WorksheetPart sheet)
   {
      // Calculation stays off while the sheet is filled and is turned back on at the end.
      // repeated_nodes is a scratch list shared by the steps and deleted afterwards.
      // (setPaused's flag is the one refreshIfNeeded runs on: false turns calculation off.)
      spreadsheet.setPaused(false);
      NodeList repeated_nodes= ArchiveCodec.getDefaultState();

      // The steps run in this order against the same model. applyRowProperties and applyCellValues
      // both reach rows through getOrCreateRow, so a row styled first is the same row that later
      // receives its cells.
      applySheetVisibility(spreadsheet, sheet);
      applyDefaultRowColSize(spreadsheet, sheet);
      applyColumnWidths(spreadsheet, sheet, repeated_nodes);
      applyRowProperties(spreadsheet, sheet, repeated_nodes);
      applyCellValues(spreadsheet, sheet, repeated_nodes);
      applyMergedCells(spreadsheet, sheet);
      applyPaneSplit(spreadsheet, sheet);
      applyOutlineFlag(spreadsheet, sheet);
      applyOutlineColumns(spreadsheet, sheet);
      applyRowAnchor(spreadsheet, sheet);
      applyPrintArea(spreadsheet, sheet);
      applyDrawings(spreadsheet, sheet);
      applyPictures(spreadsheet, sheet);
      applyTables(spreadsheet, sheet);
      applyConditionalFormats(spreadsheet, sheet);
      applyTabSelected(spreadsheet, sheet);
      applyPageSetup(spreadsheet, sheet);

      spreadsheet.setPaused(true);

      // The scratch list's tree is deleted before the list object itself is released.
      ArchiveCodec.deleteTree(repeated_nodes);
      if (repeated_nodes!=null) repeated_nodes.release();
   }

   public static void applyRowProperties(SheetModel spreadsheet, WorksheetPart sheet, NodeList repeated_nodes)
   {
      StylesPart style_sheet=(StylesPart) sheet.owner.owner.workbookInfo;
      NodeList rows_properties=sheet.getRows();
      int cnt=ArchiveCodec.countItems((ArrayValue) rows_properties);
      for (int r=0;r<cnt;++r)
      {
         // Null entries in the row list are skipped.
         SheetRows row_properties=(SheetRows) ArchiveCodec.itemAt(rows_properties, r);
         if (row_properties!=null)
         {
            Element row_value=row_properties.getRowElement();
            int row=row_properties.getRowIndex();
            // height
            double height=AttributeUtil.getDoubleAttribute(row_value, "ht", -1);
            // -1 marks an absent ht. A present height is applied to one row, with count 1 and
            // false as the third argument, where applyColumnWidths passes true. customHeight is
            // passed as a tri-state.
            if (height!=-1)
            {
               spreadsheet.updateCellValue(row, 1, false, height, true, (AttributeUtil.readFlag(row_value, "customHeight"))?Constants.TriState._true:Constants.TriState._false);
            }
            // hidden
            if (AttributeUtil.readFlag(row_value, "hidden"))
            {
               // Hidden rows are flagged through setRowFlag; no height or style is changed here.
               spreadsheet.setRowFlag(row, false, true);
            }
            // style
            if (AttributeUtil.readFlag(row_value, "customFormat"))
            {
               // The row's s index is applied only when customFormat is set and the workbook has a
               // styles part; the index becomes the style of the row obtained from getOrCreateRow.
               if (style_sheet!=null)
               {
                  int cell_style_index=AttributeUtil.getIntAttributeDefault(row_value, "s");
                  CellAccessor row_xf=spreadsheet.getOrCreateRow(row);
                  row_xf.setStyleIndex(cell_style_index);
                  if (row_xf!=null) row_xf.release();
               }
            }
         }
      }
   }

   public static void applyParagraphStyle(WorkbookPackage workbook, Element text_box,
                                          Element paragraph_model, double pad_width,
                                          Paragraph3 paragraph_format)
   {
      // Paragraph properties are applied only when the resolver finds a level style for this
      // paragraph within the text box; either way the resolver is released.
      ParagraphLevelResolver paragraphLevelResolver =new ParagraphLevelResolver();
      if (paragraphLevelResolver.resolveLevelStyle(text_box, paragraph_model))
      {
         HyperlinkHandler hyperlinks=new HyperlinkHandler(workbook);
         ShapeBuilder.applyParagraphProperties(paragraphLevelResolver, hyperlinks, pad_width, paragraph_format);
         if (hyperlinks!=null) hyperlinks.release();
      }
      if (paragraphLevelResolver !=null) paragraphLevelResolver.release();
   }

   public static void applyTextRun(WorkbookPackage workbook, Element text_box, Element paragraph_model, Element run_model, Element source_rpr, double default_font_size, Element settings, CharacterProps run_properties, HyperlinkHandler hyperlinks)
   {

      // parse text run style
      if (settings!=null)
      {
         // 0xFF is only the starting value; cr is read back only when readColorRef reports a
         // colour from the settings element, and that colour is set on the run before the text
         // styles below are applied.
         ByteBuf cr=new ByteBuf(0xFF);
         if (ShapeBuilder.readColorRef(workbook, settings, null, source_rpr, cr, hyperlinks))
         {
            run_properties.setColor(cr.get());
         }
      }

      {
         // Text styles are resolved from the text box, paragraph and run elements, and applied to
         // the run's character properties only when the reader finds any.
         ParagraphStyleReader text_reader=new ParagraphStyleReader();
         if (text_reader.applyTextStyles(text_box, paragraph_model, run_model))
         {
            HyperlinkHandler helper = new HyperlinkHandler(workbook);
            ShapeBuilder.applyTextStyle(text_reader, helper, source_rpr, default_font_size, run_properties);
            if (helper!=null) helper.release();
         }
         if (text_reader !=null) text_reader.release();
      }
   }

   public static void placeShape(HyperlinkHandler helper, SheetModel spreadsheet, AnchorBase anchor, NodeList repeated_nodes) {
      // Builds the drawing object for one anchor and adds it to the sheet. The source element is
      // the first non-null of shape, group, graphic frame, connector and picture; an anchor with
      // none of them adds nothing.
      DrawingAnchor placement=new DrawingAnchor(spreadsheet, anchor);
      Element shape_model=null;
      if (anchor.shape!=null)
      {
         shape_model=anchor.shape.source;
      }
      else
      {
         if (anchor.groupShape!=null)
         {
            shape_model=anchor.groupShape.source;
         }
         else
         {
            if (anchor.graphicFrame!=null)
            {
               shape_model=anchor.graphicFrame.source;
            }
            else
            {
               if (anchor.connector!=null)
               {
                  shape_model=anchor.connector.source;
               }
               else
               {
                  if (anchor.picture!=null)
                  {
                     shape_model=anchor.picture.source;
                  }
               }
            }
         }
      }
      if (shape_model!=null)
      {
         Bounds bounds=new Bounds();
         // The built object is taken from index 0 of repeated_nodes after buildShape and set as
         // the placement's shape.
         ShapeBuilder.buildShape(shape_model, placement, repeated_nodes, bounds, helper, null);
         if (bounds!=null) bounds.release();
         EngineObject shape=(EngineObject) ArchiveCodec.getItemOrNull(repeated_nodes, 0, false);
         placement.setShape(shape);
         double xofs;
         double yofs;
         double xdst;
         double ydst;
         // Absolute anchors give a position and an extent, so the far corner is position plus
         // extent. Other anchor types already report all four edges.
         if (placement.getAnchorType()== DrawingAnchor.AnchorType._cat_absolute)
         {
            // compute the origin offset and the destination coordinates
            Offset ofs=placement.getPosition();
            Offset shape_bounds=placement.getExtent();
            xofs= ofs.offsetX;
            yofs= ofs.offsetY;
            xdst= shape_bounds.offsetX+xofs;
            ydst= shape_bounds.offsetY+yofs;
         }
         else
         {
            xofs= placement.getLeftX();
            yofs= placement.getTopY();
            xdst= placement.getRightX();
            ydst= placement.getBottomY();
         }
         // rotation is in radians
         double a= shape.getRotation();
         // Rotation is bucketed by eighths of a turn. From π/4 up to 3π/4, and from 5π/4 up to
         // 7π/4, width and height swap, so at π/2 a 100 by 40 box becomes 40 by 100. Angles below
         // π/4, from 3π/4 up to 5π/4, or from 7π/4 upward keep the original sizes.
         double w=xdst-xofs;
         double h=ydst-yofs;
         if (0 !=a)
         {
            if ( 0.7853981633974475  >a)                    //PI * 0.25
            {
            }
            else if ( 2.3561944901923426  >a)               // PI * 0.75
            {
               // rotated by about 90 degrees: swap width and height
               double d = w;
               w=h;
               h=d;
            }
            else if ( 3.9269908169872374  >a)               // PI * 1.25
            {
            }
            else if ( 5.497787143782133  >a)                // PI * 1.75
            {
               // rotated by about 270 degrees: swap width and height
               double d = w;
               w=h;
               h=d;
            }
         }
         // Connectors keep their line origin at 0,0 and take the possibly swapped box size. Other
         // shapes move to 0,0, and only non-group shapes are resized.
         if (shape instanceof ConnectorShape)
         {
            ConnectorShape line=(ConnectorShape)shape;
            line.setLineOrigin(0, 0);
            shape.setSize(w, h);
         }
         else
         {
            shape.setPosition(0, 0);
            // groups are not resized
            if ( ( shape instanceof LayoutGroup)== false) shape.setSize(w, h);
         }
         spreadsheet.addAnchor(placement);
      }
   }

   public static BytesValue serializeWorkbook(SheetHandle engine, CellValue default_document_name, CalcSettings calc_settings)
   {
      BytesValue result=null;
      try {
         // Serialises the package, encrypts it with the settings' password using the workbook's
         // encryption cache, and writes the cache out as a compound document. calc_settings must
         // be non-null; a null one ends in the catch and returns null.
         WorkbookPackage workbook=((TextRunStyles)engine.handler).workbook;
         BytesValue content = workbook.toBytes();
         // encrypt workbook

         MutableString pass=calc_settings.getPassword();
         if (OfficeCrypt.encrypt(workbook.cache, content, pass))
         {
            // The password is stored on the cache only after encryption succeeds; a failed
            // encryption leaves the cache as it was and returns null.
            OfficeCrypt.setPassword(workbook.cache , pass);
            result = CompoundDocumentCodec.write(workbook.cache, default_document_name );
         }
         // The plain package bytes are released whether or not encryption worked.
         if (content!=null) content.release();
      }
      catch (Exception e)
      {
      }
      return result;
   }

   public static SheetHandle readWorkbookFromBytes(BytesValue bytes, CellValue default_document_name, CalcSettings calc_settings)
   {
      SheetHandle result=null;
      try {
         // Like loadWorkbookFromBytes, but skips compound-file detection and reads the bytes
         // straight as a package; serializeWorkbookBytes uses it for decrypted content.
         int len= ArchiveCodec.countElements(bytes);
         if (len> 0 )
         {
            byte[] s=bytes.getData();
            ByteArrayReader stream=new ByteArrayReader(s, len);
            result=loadWorkbookFromStream(stream, default_document_name, calc_settings);
            if (stream!=null) stream.release();
         }
      }
      catch (Exception e)
      {
      }
      return result;
   }

   public static SheetHandle loadWorkbookFromStream(RecordReader stream, CellValue default_document_name, CalcSettings calc_settings)
   {
      SheetHandle result=null;
      try {

         WorkbookPackage wb=new WorkbookPackage();
         // A package that fails to parse returns null. A parsed one becomes an engine through
         // copyWorkbook and is marked pending.
         if (wb.readPackage(stream))
         {
            result = copyWorkbook(wb);
            if (result!=null) result.setPending(true);
         }
         // The parsed package is released after conversion; the engine's handler holds the copy
         // made in copyWorkbook.
         if (wb!=null) wb.release();
      }
      catch (Exception e)
      {
      }
      return result;
   }

   public static void applyCellFormats(SheetHandle engine, WorkbookPackage workbook)
   {
      StylesPart styles=(StylesPart) workbook.workbookInfo;
      if (styles!=null)
      {
         // Each entry of getCellFormats is converted by buildCellStyle and installed at its list
         // position through setStyleDxfAt, so entry i is stored under index i.
         int cnt=ArchiveCodec.countItems((ArrayValue) styles.getCellFormats());
         for (int i=0;i<cnt;++i)
         {
            CellFormat7 template = buildCellStyle(engine, i, (CellFormat6) ArchiveCodec.itemAt(styles.getCellFormats(), i), workbook);
            engine.setStyleDxfAt(i, template);
            if (template!=null) template.release();
         }
      }
   }

   public static void writeDefaultFont(SheetHandle engine, SheetCollection stylesFile){
      // Writes the engine's default font into the first font element of the styles document. The
      // size is truncated to an int, so 11.5 is written as "11", and the name is written as given.
      // The fonts, font, sz and name elements must already exist.
      FontFormat default_font=engine.getFontFormat();
      Element font=stylesFile.owner.workbookInfo.document.root.getChild("fonts", 0);
      Element fontNode=font.getChild("font", 0);
      Element size=fontNode.getChild("sz", 0);
      MutableString text=ArchiveCodec.fromRange((int) default_font.getFontSize(), 0);
      size.setAttribute("val", text);
      if (text!=null) text.release();
      Element name=fontNode.getChild("name", 0);
      name.setAttribute("val", default_font.getFontName());
   }

   public static void applySheetVisibility(SheetModel spreadsheet, WorksheetPart sheet)
   {
      Element drawing_element=sheet.document.root;
      // visibility
      MutableString visibility=sheet.getVisibility();
      // A missing state means visible; an unrecognised value leaves the model's visibility as it
      // was.
      if (visibility!=null)
      {
         if ( ArchiveCodec.equalsText(visibility, "visible") ) {
            spreadsheet.setVisibility( SheetVisibility._svs_visible);
         }
         else if ( ArchiveCodec.equalsText(visibility, "hidden") ) {
                spreadsheet.setVisibility( SheetVisibility._svs_hidden);
         }
         else if ( ArchiveCodec.equalsText(visibility, "veryHidden") ) {
                spreadsheet.setVisibility( SheetVisibility._svs_very_hidden);
         }
      }
      else
      {
         spreadsheet.setVisibility( SheetVisibility._svs_visible);
      }
      // tab color
      MutableString namespace=drawing_element.lookupNamespace(new MutableString("http://schemas.openxmlformats.org/spreadsheetml/2006/main"));
      CellHolder value=new CellHolder();
      Element ns_sheetPr=drawing_element.getChild(namespace, "sheetPr",0);
      if (ns_sheetPr!=null)
      {
         Element ns_tabColor=ns_sheetPr.getChild(namespace, "tabColor",0);
         if (ns_tabColor!=null)
         {
            // 0xFFFFFF00 comes back when tabColor has only auto or no colour attribute, and it is
            // set on the view like any other colour.
            int color= resolveColorAttr(sheet.owner.owner, ns_tabColor, 0xFFFFFF00);
            ColorValue tabColor=new ColorValue();
            tabColor.setColor(color);
            spreadsheet.setView(tabColor);
            if (tabColor!=null) tabColor.release();
         }
      }
      if (namespace!=null) namespace.release();
      if (value!=null) value.release();
   }

   public static void applyCellValues(SheetModel spreadsheet,
                                      WorksheetPart sheet,
                                      NodeList repeated_nodes)
   {
      // Creates one model cell per source cell and attaches a FormulaCellEditor holding a copy of
      // the source Cell2; cell text is not read here.
      Element drawing_element=sheet.document.root;
      MutableString namespace=drawing_element.lookupNamespace(new MutableString("http://schemas.openxmlformats.org/spreadsheetml/2006/main"));
      CellHolder value=new CellHolder();
      ErrorState error=new ErrorState();
      NodeList rows=sheet.getRows();
      int r=0;
      int rcnt=ArchiveCodec.countItems((ArrayValue) rows);
      for (r=0;r<rcnt;++r)
      {
         // row
         SheetRows row=(SheetRows) ArchiveCodec.itemAt(rows, r);
         if (row!=null)
         {
            int row_index=row.getRowIndex();
            CellAccessor row_model=spreadsheet.getOrCreateRow(row_index);
            NodeList cells=row.getRowList();
            int c=0;
            int ccnt=ArchiveCodec.countItems((ArrayValue) cells);
            for (c=0;c<ccnt;++c)
            {
               // cell
               Cell2 cell=(Cell2) ArchiveCodec.itemAt(cells, c);
               Element cell_value=cell.getElement();

               // Each cell is created in the row model from getOrCreateRow, at the source cell's
               // column; a fresh BoolHolder is passed each time and not read afterwards.
               FormulaCell3 spreadsheet_cell = spreadsheet.createCellIn(row_model, cell.getColumn(), row_index,new BoolHolder(false));
               FormulaCellEditor cell_interactor=new FormulaCellEditor((SheetEditor) spreadsheet.changeListener, spreadsheet_cell, (Cell2) (cell==null?null:cell.copy()));
               spreadsheet_cell.setEditor(cell_interactor);

               // cell style index
               cell_value.readAttribute("s", value);
               MutableString style_index=value.takeAsText();
               int cc=0;
               // An empty or missing s attribute gives style index 0; otherwise the text is parsed
               // as an int.
               if (! ArchiveCodec.isEmptyString(style_index) )
               {
                  cc=style_index.toInt();
               }
               spreadsheet_cell.setStyleIndex(cc);
               if (style_index!=null) style_index.release();

               if (spreadsheet_cell!=null) spreadsheet_cell.release();
            }
            if (row_model!=null) row_model.release();
         }
      }
      if (namespace!=null) namespace.release();
      if (error!=null) error.release();
      if (value!=null) value.release();
   }

   /**
    * Load an encrypted workbook from a compound document stream.
    * @param stream source stream
    * @return WorkbookPackage
    */
   public static SheetHandle serializeWorkbookBytes(RecordReader stream, CellValue default_document_name, CalcSettings calc_settings)
   {
      SheetHandle result=null;
      try {
         boolean ext_is_enc=false;
         MutableString password = null;

         if (calc_settings!=null)
         {
            password=calc_settings.getPassword();
         }

         // With no caller password, a fixed fallback password is tried, and ext_is_enc records
         // that so a failure is flagged differently.
         if ( ArchiveCodec.isEmptyString(password)) {
            password=new MutableString("VelvetSweatshop");
            ext_is_enc=true;
         }
         // A stream that does not read as a compound document returns null without adding any
         // flags.
         SurfaceCache cache = CompoundDocumentCodec.read(stream, default_document_name);
         if (cache!=null)
         {
            // On a password match, the stream is decrypted, read as a package, and a copy of the
            // cache is kept on the workbook. saveWorkbookToBytes later passes that cache to
            // OfficeCrypt.documentFor.
            if (ShapeBuilder.checkPassword(cache, password))
            {
               BytesValue workbook = OfficeCrypt.decrypt(cache, password);
               if (workbook!=null)
               {
                  result = readWorkbookFromBytes(workbook, default_document_name, calc_settings);
                  if (result!=null) ((TextRunStyles)result.handler).workbook.cache =(SurfaceCache) (cache==null?null:cache.copy());
                  if (workbook!=null) workbook.release();
               }
            }
            else
            {
               // A failed check adds flag 32768 when the fallback password was used, and 32770
               // (32768 plus 2) when the caller supplied one; result stays null.
               if (ext_is_enc)
               {
                  default_document_name.addFlags(32768);
               }
               else
               {
                  default_document_name.addFlags(32770);
               }
            }
            if (cache!=null) cache.release();
         }
      }
      catch (Exception e)
      {
      }
      return result;
   }

   public static void applyCellStyleXfs(SheetHandle engine, WorkbookPackage workbook)
   {
      StylesPart styles=(StylesPart) workbook.workbookInfo;
      if (styles!=null)
      {
         // Same as applyCellFormats, but for getCellStyleFormats and installed through
         // setStyleDxf; the list position again becomes the index.
         int cnt=ArchiveCodec.countItems((ArrayValue) styles.getCellStyleFormats());
         for (int i=0;i<cnt;++i)
         {
            CellFormat7 template = buildCellStyle(engine, i, (CellFormat6) ArchiveCodec.itemAt(styles.getCellStyleFormats(), i), workbook);
            engine.setStyleDxf( i, template);
            if (template!=null) template.release();
         }
      }
   }

   public static void applyDefaultRowColSize(SheetModel spreadsheet, WorksheetPart sheet)
   {
      Element drawing_element=sheet.document.root;
      MutableString namespace=drawing_element.lookupNamespace(new MutableString("http://schemas.openxmlformats.org/spreadsheetml/2006/main"));
      CellHolder attr=new CellHolder();

      double defaultRowHeight=0;
      double defaultColWidth=0;

      Element ns_sheetFormatPr=drawing_element.getChild(namespace, "sheetFormatPr",0);
      if (ns_sheetFormatPr!=null)
      {

         // defaultRowHeight counts only when customHeight is set. Otherwise, or when it is not
         // positive, the sheet's own default row height is passed to setZoom.
         if (AttributeUtil.readFlag(ns_sheetFormatPr, "customHeight"))
         {
            if (ns_sheetFormatPr.readAttribute("defaultRowHeight", attr))
            {
               MutableString heightValue = attr.takeAsText();
               defaultRowHeight = heightValue.toDouble();
               heightValue.release();
            }
         }
         // Column width priority: defaultColWidth times the width scale; failing that,
         // baseColWidth times the scale plus 5; failing both, 8 times the scale plus 5. With a
         // scale of 7, baseColWidth 8 gives 61, the same as the final fallback.
         if (ns_sheetFormatPr.readAttribute("defaultColWidth", attr))
         {
            MutableString defWidthVal = attr.takeAsText();
            defaultColWidth = defWidthVal.toDouble();
            defaultColWidth *=sheet.getWidthScale();
            defWidthVal.release();
         }
         // default col width
         if (defaultColWidth<=0
               && ns_sheetFormatPr.readAttribute("baseColWidth", attr))
         {
            MutableString defWidthValBase = attr.takeAsText();
            defaultColWidth = defWidthValBase.toDouble();
            defaultColWidth *=sheet.getWidthScale();
            defaultColWidth += 5;
            defWidthValBase.release();
         }

      }

      // height
      spreadsheet.setZoom((defaultRowHeight<=0) ? sheet.getDefaultRowHeight() : defaultRowHeight );
      // width
      spreadsheet.setColumnWidth((defaultColWidth<=0)?8.0*sheet.getWidthScale()+5:defaultColWidth);

      if (namespace!=null) namespace.release();
      if (attr!=null) attr.release();
   }

   public static void applyColumnWidths(SheetModel spreadsheet, WorksheetPart sheet, NodeList repeated_nodes)
   {
      Element drawing_element=sheet.document.root;
      MutableString namespace=drawing_element.lookupNamespace(new MutableString("http://schemas.openxmlformats.org/spreadsheetml/2006/main"));
      CellHolder value=new CellHolder();
      Element ns_cols=drawing_element.getChild(namespace, "cols",0);
      if (ns_cols!=null)
      {
         NodeList cols=ns_cols.getChildren();
         int a=0;
         int acnt=ArchiveCodec.countItems((ArrayValue) cols);
         for (a=0;a<acnt;++a)
         {
            Element col=(Element) ArchiveCodec.itemAt(cols, a);
            if ( col.matchesPath(namespace, "col")) {
               // min and max are 1-based and inclusive. With min 2 and max 4, the range becomes
               // 0-based start 1 with count 3.
               int left=AttributeUtil.getIntAttributeDefault(col, "min");
               int right=AttributeUtil.getIntAttributeDefault(col, "max");
               // max is clamped to the sheet's column limit, and ranges with min below 1 or max
               // below min are skipped. A missing min defaults through getIntAttributeDefault and
               // is checked by the same test.
               if (right>MAX_SHEET_COLUMNS) right=MAX_SHEET_COLUMNS;
               if (left<1 || right<left) continue;
               int cc=right-left+1;
               left-=1;
               // custom width
               if (AttributeUtil.readFlag(col, "customWidth"))
               {
                  // Width is multiplied by the sheet's width scale, and bestFit is passed as a
                  // tri-state; both apply to the whole range in one call.
                  double pixelWidth=AttributeUtil.getDoubleAttributeDefault(col, "width");
                  boolean bestFit=AttributeUtil.readFlag(col, "bestFit");
                  spreadsheet.updateCellValue(left, cc, true, pixelWidth*sheet.getWidthScale(), true, (bestFit)? Constants.TriState._true : Constants.TriState._false);
               }
               // hidden
               if (AttributeUtil.readFlag(col, "hidden"))
               {
                  // The hidden flag is set on the whole column range in one call.
                  spreadsheet.updateCellFlag(left, cc, true, true, true);
               }
               // style
               if (col.readAttribute("style", value))
               {
                  MutableString style_indexValue=value.takeAsText();
                  int style_index=style_indexValue.toInt();
                  // The style is set column by column over the same 0-based range, from left
                  // through left+cc-1.
                  for (int i=left, limit = left+cc-1; i<= limit; ++i)
                  {
                     ChartLinkState column2=spreadsheet.getColumn(i);
                     // The style index is a style dxf index: colIndex, with rowIndex cleared.
                     column2.setColIndex(style_index);
                     column2.setRowIndex(-1);
                     if (column2!=null) column2.release();
                  }
                  if (style_indexValue!=null) style_indexValue.release();
               }
            }
         }
      }
      if (namespace!=null) namespace.release();
      if (value!=null) value.release();
   }

   public static void applyDefaultFonts(SheetHandle engine, WorkbookPackage workbook)
   {
      // The minor font from the theme part falls back to Calibri, and the major font falls back to
      // Cambria, when the theme part is missing or names an empty font.
      VmlDrawing vmlDrawing = workbook.getThemePart();
      MutableString latinFontName=null;
      if (vmlDrawing != null)
      {
         latinFontName = vmlDrawing.getMinorFont();
      }
      if (ArchiveCodec.isEmptyString(latinFontName)) {latinFontName=new MutableString("Calibri");}
      engine.setMinorFont(latinFontName);
      MutableString otherFontName=null;
      if (vmlDrawing != null)
      {
         otherFontName = vmlDrawing.getMajorFont();
      }
      if (ArchiveCodec.isEmptyString(otherFontName)) {otherFontName=new MutableString("Cambria");}
      engine.setMajorFont( otherFontName);
   }

   public static void applyMergedCells(SheetModel spreadsheet, WorksheetPart sheet)
   {
      Element drawing_element=sheet.document.root;
      MutableString namespace=drawing_element.lookupNamespace(new MutableString("http://schemas.openxmlformats.org/spreadsheetml/2006/main"));
      CellHolder value=new CellHolder();
      Element ns_mergeCells=drawing_element.getChild(namespace, "mergeCells",0);
      if (ns_mergeCells!=null)
      {
         NodeList ms=ns_mergeCells.getChildren();
         int mcnt=ArchiveCodec.countItems((ArrayValue) ms);
         int m=0;
         for (m=0;m<mcnt;++m)
         {
            Element ns_merging=(Element) ArchiveCodec.itemAt(ms, m);
            if ( ns_merging.matchesPath(namespace, "mergeCell")) {
               ns_merging.readAttribute("ref", value);
               MutableString merge_ref = value.takeAsText();
               ByteBuf left=new ByteBuf(0);
               ByteBuf top=new ByteBuf(0);
               ByteBuf right=new ByteBuf(0);
               ByteBuf bottom=new ByteBuf(0);
               BuiltinNumberFormats.parseCellRange(merge_ref, left, top, right, bottom);
               // Width and height are passed as differences of the parsed corners, so corners at
               // columns 0 and 2 and rows 0 and 1 give 2 and 1.
               spreadsheet.mergeCells(left.get(), top.get(), right.get()-left.get(), bottom.get()-top.get());
               if (merge_ref!=null) merge_ref.release();
            }
         }
      }
      if (namespace!=null) namespace.release();
      if (value!=null) value.release();
   }

   public static void applyPaneSplit(SheetModel spreadsheet, WorksheetPart sheet)
   {
      ByteBuf paneRange=new ByteBuf(0);
      ByteBuf paneAddress=new ByteBuf(0);
      // getPane's return value sets the frozen state and fills the two out-values that become the
      // pane position.
      spreadsheet.setFrozen(sheet.getPane(paneRange, paneAddress));
      spreadsheet.setPanePosition(paneRange.get(), paneAddress.get());
   }

   public static void applyOutlineFlag(SheetModel spreadsheet, WorksheetPart sheet)
   {
      spreadsheet.setOutline(sheet.getOutline());
   }

   public static void applyOutlineColumns(SheetModel spreadsheet, WorksheetPart sheet)
   {
      spreadsheet.setOutlineColumns(sheet.getOutlineColumns());
   }

   public static void applyRowAnchor(SheetModel spreadsheet, WorksheetPart sheet)
   {
      ByteBuf rowPos=new ByteBuf(0);
      // getRowAnchor returns the row anchor and fills rowPos, which is passed to setColumnAnchor.
      spreadsheet.setRowAnchor(sheet.getRowAnchor(rowPos));
      spreadsheet.setColumnAnchor(rowPos.get());
   }

   public static void applyPrintArea(SheetModel spreadsheet, WorksheetPart sheet)
   {
      ByteBuf col0=new ByteBuf(0);
      ByteBuf row0=new ByteBuf(0);
      ByteBuf col1=new ByteBuf(0);
      ByteBuf row1=new ByteBuf(0);
      if (sheet.getPrintArea(col0, row0, col1, row1))
      {
         // The part reports corners as column, row pairs, while setPrintArea takes the row first,
         // so the arguments are reordered. A sheet with no print area leaves the model unchanged.
         spreadsheet.setPrintArea(row0.get(), col0.get(), row1.get(), col1.get(), true);
      }
   }

   public static void applyPictures(SheetModel spreadsheet, WorksheetPart sheet) {
      boolean has_image=false;
      SheetObject img=new SheetObject();
      Element ns_picture=sheet.document.root.getChild(sheet.getNamespace(), "picture",0);
      if (ns_picture!=null)
      {
         // The picture's r:id is resolved through the sheet's relationships; an unrecognised image
         // type skips loading entirely.
         MutableString row_values = ns_picture.getAttributeValue("r:id");
         WorksheetRelation	relations=sheet.getRelationships();
         MutableString target = relations.findTargetById(row_values);
         img.type = AttributeUtil.parseImageType(target);
         if (img.type != BlipKind._it_unknown)
         {
            com.valroro.datetime.EntryIndex archive= sheet.owner.owner.partPackage;
            // applyValues is given "../" and "xl/", which maps the relationship target to the
            // entry name looked up in the package archive.
            MutableString raw=ArchiveCodec.applyValues(target, new MutableString("../"), new MutableString("xl/"), true );
            ZipEntry2 entry=archive.find(raw);
            if (entry!=null)
            {
               BytesValue data = ZipArchives.readBytes(entry);
               if (data!=null)
               {
                  img.setData(data);
                  has_image=true;
               }
               if (data!=null) data.release();
            }
            if (raw!=null) raw.release();
         }
         if (row_values!=null) row_values.release();
      }
      // The picture object goes to the model only when bytes were read; otherwise it is released
      // here.
      if (has_image) {
         spreadsheet.backgroundPicture =img;
      } 
      else {
         if (img!=null) img.release();
      }
   }

   public static void applyDrawings(SheetModel spreadsheet, WorksheetPart sheet)
   {
      WorkbookPackage workbook=sheet.owner.owner;
      WorksheetRelation	relations=sheet.getRelationships();
      if (relations!=null)
      {
         MutableString namespace=sheet.document.root.lookupNamespace(new MutableString("http://schemas.openxmlformats.org/spreadsheetml/2006/main"));
         NodeList modes = sheet.document.root.getChildren();
         int cnt=ArchiveCodec.countItems((ArrayValue) modes);
         for (int s=0;s<cnt;++s)
         {
            Element sub_elm=(Element) ArchiveCodec.itemAt(modes, s);
            // Each drawing element is handled separately. Its r:id is resolved to a part name, the
            // drawing XML and its rels part are loaded, the pair is registered with the sheet's
            // relationship holder, and every anchor read from the drawing is placed.
            if ( sub_elm.matchesPath(namespace, "drawing")) {
               CellHolder relationId=new CellHolder();
               sub_elm.readAttribute("r:id", relationId);
               MutableString row_values=(MutableString) relationId.getValue();
               MutableString target = relations.findTargetById(row_values);
               if (row_values!=null) row_values.release();
               MutableString raw=ArchiveCodec.applyValues(target, new MutableString("../"), new MutableString("xl/"), true );
               // read drawing package
               XmlDeclaration drawing = workbook.getPartByName(raw);
               // A drawing without a rels part gets null relationships in its TargetHolder.
               MutableString drawing_rels_name = AttributeUtil.getRelsPath(raw);
               XmlDeclaration drawing_rels = workbook.getPartByName(drawing_rels_name);
               if (drawing_rels_name!=null) drawing_rels_name.release();
               ColorScheme2 drawing_relations = (drawing_rels!=null?workbook.parseRelationships(drawing_rels):null);
               if (drawing_rels!=null) drawing_rels.release();

               SharedObjectHolder rels = spreadsheet.getRelationshipHolder();
               TargetHolder t=new TargetHolder(drawing, drawing_relations);
               if (drawing_relations!=null) drawing_relations.release();
               rels.add(t);
               AnchorContainer anchor = AnchorContainer.read(drawing.root, null, true );
               if (drawing!=null) drawing.release();
               if (t!=null) t.release();

               // One scratch list and one hyperlink handler are shared by all anchors of this
               // drawing and released after the loop.
               NodeList repeated_nodes = ArchiveCodec.getDefaultState();
               HyperlinkHandler hyperHandler=new HyperlinkHandler(workbook);
               int pos=0;
               int end = ArchiveCodec.countItems((ArrayValue) anchor.anchors );
               for (;pos<end;++pos)
               {
                  AnchorBase anchor_item = (AnchorBase) ArchiveCodec.itemAt(anchor.anchors , pos);
                  // basePath is set to the drawing part's name before each anchor is placed.
                  hyperHandler.basePath = raw;
                  placeShape(hyperHandler, spreadsheet, anchor_item, repeated_nodes);
               }
               if (repeated_nodes!=null) repeated_nodes.release();

               if (raw!=null) raw.release();
               if (hyperHandler!=null) hyperHandler.release();
               if (anchor!=null) anchor.release();
            }
         }
      }
   }

   public static void applyTables(SheetModel spreadsheet, WorksheetPart sheet)
   {
      StylesPart style_sheet=(StylesPart) sheet.owner.owner.workbookInfo;
      // find bound tables
      ArrayValue tables=sheet.getTableParts();
      // Each table part yields one FormulaResult added to the model; its style definition comes
      // from the shared cache below.
      for (int i=0, limit = ArchiveCodec.countItems(tables); i<limit; ++i)
      {
         Table2 table_part=(Table2) ArchiveCodec.itemAt(tables, i);
         MutableString name=table_part.getStyleName();
         // Table styles are built once per name and cached in tableDefinitions, and later tables
         // with the same style reuse them. A name with no table style in the styles part leaves
         // table null for this part.
         TableDefinition table= spreadsheet.tableDefinitions.find(name);
         if (table==null)
         {
            TableStyleList style=style_sheet.getTableStyle(name);
            if (style!=null)
            {
               table=new TableDefinition((name==null?null:name.copy()));
               int column_models=ArchiveCodec.countItems(style.getStyleElements());
               for (int c=0;c<column_models;++c)
               {
                  TableStyleElement column_model=(TableStyleElement) ArchiveCodec.itemAt(style.getStyleElements(), c);
                  if (column_model!=null)
                  {
                     // Each style element's dxf id is looked up; elements whose dxf is missing are
                     // left out of the definition.
                     CellStyle2 element_font=style_sheet.getDifferentialFormat(column_model.getDxfId());
                     if (element_font!=null)
                     {
                        FormulaBundle flags= EnumMapper.toSheetFormatXml(element_font);
                        table.addElement(new TableColumnDef(flags, column_model.getType(), column_model.getSize()));
                     }
                  }
               }
               table.build();
               spreadsheet.tableDefinitions.add(table);
            }
         }
         // The table's id, names, ref, row counts and dxf ids are copied as attribute text, and
         // each text is released after its setter.
         FormulaResult cif=new FormulaResult(table);

         MutableString array_formula_value;
         array_formula_value=table_part.getTableElement().getAttributeValue("id");
         cif.setId(array_formula_value);
         if (array_formula_value!=null) array_formula_value.release();

         array_formula_value=table_part.getTableElement().getAttributeValue("name");
         cif.setName(array_formula_value);
         if (array_formula_value!=null) array_formula_value.release();

         array_formula_value=table_part.getTableElement().getAttributeValue("displayName");
         cif.setDisplayName(array_formula_value);
         if (array_formula_value!=null) array_formula_value.release();

         array_formula_value=table_part.getTableElement().getAttributeValue("ref");
         cif.setRef(array_formula_value);
         if (array_formula_value!=null) array_formula_value.release();

         array_formula_value=table_part.getTableElement().getAttributeValue("headerRowCount");
         cif.setHeaderRowCount(array_formula_value);
         if (array_formula_value!=null) array_formula_value.release();

         array_formula_value=table_part.getTableElement().getAttributeValue("totalsRowCount");
         cif.setTotalsRowCount(array_formula_value);
         if (array_formula_value!=null) array_formula_value.release();

         array_formula_value=table_part.getTableElement().getAttributeValue("headerRowDxfId");
         cif.setHeaderRowDxfId(array_formula_value);
         if (array_formula_value!=null) array_formula_value.release();

         array_formula_value=table_part.getTableElement().getAttributeValue("dataDxfId");
         cif.setDataDxfId(array_formula_value);
         if (array_formula_value!=null) array_formula_value.release();

         array_formula_value=table_part.getTableElement().getAttributeValue("totalsRowDxfId");
         cif.setTotalsRowDxfId(array_formula_value);
         if (array_formula_value!=null) array_formula_value.release();

         cif.setShowFirstColumn(table_part.isShowFirstColumn());
         cif.setShowLastColumn(table_part.isShowLastColumn());
         cif.setShowRowStripes(table_part.isShowRowStripes());
         cif.setShowColumnStripes(table_part.isShowColumnStripes());

         NodeList content=table_part.getTableElement().getChildren();
         for (int s=0, cnt=ArchiveCodec.countItems((ArrayValue) content); s<cnt; ++s)
         {
            Element sub_elm=(Element) ArchiveCodec.itemAt(content, s);
            // Only tableColumns children are read; autoFilter and all other child elements lead to
            // empty branches.
            if (  ((PathPattern)sub_elm ).equalsName("autoFilter")) {
            }
            else {
               if (  ((PathPattern)sub_elm ).equalsName("tableColumns")) {
                  // handle table columns
                  NodeList table_column_nodes = sub_elm.getChildren();
                  for (int col=0,ccnt=ArchiveCodec.countItems((ArrayValue) table_column_nodes ); col<ccnt; ++col)
                  {
                     Element table_column_node=(Element) ArchiveCodec.itemAt(table_column_nodes, col);
                     MutableString id=table_column_node.getAttributeValue("id");
                     MutableString colName=table_column_node.getAttributeValue("name");
                     MutableString colLabel=table_column_node.getAttributeValue("totalsRowLabel");
                     MutableString colFunction=table_column_node.getAttributeValue("totalsRowFunction");
                     MutableString dataDxfId=table_column_node.getAttributeValue("dataDxfId");
                     MutableString totalsRowDxfId=table_column_node.getAttributeValue("totalsRowDxfId");
                     // calculatedColumnFormula, when present, supplies the column formula text;
                     // otherwise null is passed to addColumn.
                     Element formulaElement=table_column_node.getChild("calculatedColumnFormula",0);
                     MutableString columnFormula=null;
                     if (formulaElement!=null)
                     {
                        columnFormula=formulaElement.getValue(true);
                     }
                     cif.addColumn(id, colName, colFunction, colLabel, dataDxfId, totalsRowDxfId, columnFormula);
                  }
               }
               else {
                  if ( ( ((PathPattern)sub_elm ).equalsName("tableStyleInfo")== false) && 
                          (((PathPattern)sub_elm ).equalsName("sortState")== false) && 
                          ( ((PathPattern)sub_elm ).equalsName("extLst"))
                      ) {
                  }
               }
            }
         }
         spreadsheet.addTable(cif);
      }
   }

   public static void applyConditionalFormats(SheetModel spreadsheet, WorksheetPart sheet)
   {
      ArrayValue conditions=sheet.getConditionalFormats();
      BoolHolder invalid=new BoolHolder(false);
      for (int c=0, limit = ArchiveCodec.countItems(conditions); c<limit; ++c)
      {
         HyperlinkBuilder format_builder=(HyperlinkBuilder) ArchiveCodec.itemAt(conditions, c);
         FormulaText condition=format_builder.getResolver();
         // Only conditions whose resolver has exactly one token, and whose token is a row range,
         // are kept. The built format is attached as an annotation to the range's top-left cell,
         // which is created if needed.
         if (condition!=null && condition.getTokenCount()==1)
         {
            RangeRef ref=condition.getToken(0);
            if (ref.isRowRange())
            {
               FormulaCell3 cell = spreadsheet.getOrCreateCell(ref.getLeft(), ref.getTop(), invalid);
               // set annotation
               HyperlinkBase format=format_builder.buildHyperlink(sheet);
               // A null result from buildHyperlink leaves the cell without an annotation.
               if (format!=null)
               {
                  cell.setAnnotation(format);
               }
               if (format!=null) format.release();
               if (cell!=null) cell.release();
            }
         }
      }
   }

   public static void applyTabSelected(SheetModel spreadsheet, WorksheetPart sheet)
   {
      // The sheet part's tab-selected state is copied onto the model.
      spreadsheet.setSelected(sheet.isTabSelected());
   }

   public static void applyPageSetup(SheetModel spreadsheet, WorksheetPart sheet)
   {
      SheetHeaderInfo hf = sheet.getHeaderFooter();
      // The header/footer info is handed to the model and the local reference released.
      spreadsheet.setHeaderFooter(hf);
      if (hf!=null) hf.release();
   }

}
