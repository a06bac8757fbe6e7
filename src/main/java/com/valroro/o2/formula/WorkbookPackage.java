/*
 * Loads a spreadsheet package on top of OpcPackage and writes it back out. After the base read,
 * loadParts builds a VmlDrawing from the first part, sets up the styles part, lists the workbook's
 * sheets and parses the workbook relationships, in that order. assignContentType files workbook,
 * shared-strings, calc-chain, worksheet and chart overrides into a ContentTypeOverrides, and the
 * lazy getters later use those part names to load shared strings, the calc chain and charts on
 * first request. buildPackage writes all parts into one list in a fixed order and drops the list
 * when any step fails.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.datetime.ZipArchives;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Many methods here cast contentTypes to ContentTypeOverrides, the type createContentTypes
 * returns, and would throw ClassCastException if that field held another Part type.
 */
public class WorkbookPackage
  extends OpcPackage
{
  /**
   * Sheet list read from the workbook document by loadWorkbook; it is null until loadParts has
   * run, and the sheet-index methods dereference it without a check.
   */
  public SheetCollection sheetInfo = null;
  /**
   * Workbook-level relationships from /xl/_rels/workbook.xml.rels, set by loadRelationships;
   * resolveRelationship, validateRelationships and createSharedStrings read this field directly,
   * so it must be loaded first.
   */
  public WorksheetRelation relationships = null;
  /**
   * Calc-chain document, loaded on the first getCalcChain call from the part named by the
   * calc-chain override and then cached.
   */
  public XmlDeclaration calcChain = null;
  /**
   * Parsed shared-string table, filled lazily by getSharedStrings or created empty by
   * createSharedStrings; it stays null while the package has no shared-strings override or that
   * part cannot be found.
   */
  public SharedStringTable sharedStrings = null;
  /**
   * ConditionalFormatRules entries for chart parts, built once by getCharts; validateCharts writes
   * nothing while this is null.
   */
  public NodeList charts = null;
  /**
   * Built by initCellStyles from the package's first part and returned by getThemePart; null when
   * there is no first part.
   */
  protected VmlDrawing cellStyles = null;
  /** The styles part (xl/styles.xml) with its records; workbookInfo holds the same part. */
  public StylesPart styleSheet = null;
  /** When set, drawing text runs (a:t) are read with Element.getRawValue instead of getValue. */
  public boolean flag = false;
  
  /**
   * The fields already start null; strict is inherited from OpcPackage and is switched off for
   * every workbook built here.
   */
  public WorkbookPackage()
  {
    this.sheetInfo = null;
    this.relationships = null;
    this.calcChain = null;
    this.sharedStrings = null;
    this.charts = null;
    this.cellStyles = null;
    
    this.strict = false;
  }
  
  /**
   * Reads the relationships field directly, without the lazy load in getRelationships, so
   * loadRelationships must have run or this throws NullPointerException.
   */
  public MutableString resolveRelationship(MutableString relationshipId)
  {
    return this.relationships.findTargetById(relationshipId);
  }
  
  /**
   * Builds one WorksheetPart per child of the first <sheets> element in the SpreadsheetML main
   * namespace, in document order. A null document or a document without a root returns an empty
   * collection, with owner and workbookPart left unset.
   */
  public SheetCollection readSheets(XmlDeclaration workbookDoc)
  {
    // The collection is created before the null check so the early return still hands back an
    // empty, usable list.
    SheetCollection sheetCollection = new SheetCollection();
    Element sheetsElement;
    if ((workbookDoc == null) || (workbookDoc.standaloneAttrs == null)) {
      return sheetCollection;
    }
    // The prefix bound to the SpreadsheetML main namespace is looked up once and passed with the
    // local name sheets to matchesPath for each root child.
    MutableString namespace = workbookDoc.standaloneAttrs.prefixForNamespace(new MutableString("http://schemas.openxmlformats.org/spreadsheetml/2006/main"));
    // One holder is reused for every attribute read in both loops and released at the end.
    CellHolder attribute = new CellHolder();
    NodeList rootChildren = workbookDoc.standaloneAttrs.getChildren();
    // Root children before the sheets element are skipped; the break below ends the loop at the
    // first match, so any later sheets element is ignored.
    int i = ArchiveCodec.countItems((ArrayValue) rootChildren);
    for (int m = 0; m < i; m++)
    {
      sheetsElement = (Element) ArchiveCodec.itemAt2(rootChildren, m);
      if (!((PathPattern) sheetsElement).matchesPath(namespace, "sheets")) {
        continue;
      }
      NodeList sheetNodes = sheetsElement.getChildren();
      int n = ArchiveCodec.countItems((ArrayValue) sheetNodes);
      for (int k = 0; k < n; k++)
      {
        Element sheetElement = (Element) ArchiveCodec.itemAt2(sheetNodes, k);
        
        // Note that sheetId is stored in partPath and state in partName, so code reading those
        // fields gets the raw attribute text.
        WorksheetPart sheet = new WorksheetPart(sheetCollection);
        sheetElement.readAttribute("name", attribute);
        sheet.sheetName = attribute.detachAsText();
        sheetElement.readAttribute("sheetId", attribute);
        sheet.partPath = attribute.detachAsText();
        sheetElement.readAttribute("r:id", attribute);
        sheet.relationshipId = attribute.detachAsText();
        sheetElement.readAttribute("type", attribute);
        sheet.contentType = attribute.detachAsText();
        sheetElement.readAttribute("state", attribute);
        sheet.partName = attribute.detachAsText();
        sheet.relationshipsElement = sheetElement;
        
        // Every child of the sheets element becomes an entry, whatever its name, so a sheet's list
        // index equals the child's position.
        ArchiveCodec.appendItem(sheetCollection.sheets, sheet, false);
      }
      // only the first <sheets> element is read
      break;
    }
    // The collection keeps its own retained reference to the workbook document, which lets
    // loadWorkbook release its local reference after this call.
    sheetCollection.owner = this;
    sheetCollection.workbookPart = ((XmlDeclaration)(workbookDoc == null ? null : workbookDoc.retain()));
    if (namespace != null) {
      namespace.release();
    }
    if (attribute != null) {
      attribute.release();
    }
    return sheetCollection;
  }
  
  /**
   * Example: with nextId at 3, index 5 moves nextId to 6, while index 2 leaves it at 3.
   */
  @Override
  public void notifyIndex(int index)
  {
    // As in a presentation (PresentationHelper.notifyIndex): the id counter moves past an index in use.
    if (index >= this.nextId)
      this.nextId = index + 1;
  }
  
  public boolean loadParts()
  {
    // Steps run in this order and && stops at the first false; each of the four as written here
    // returns true, so the result is true whenever none is overridden.
    return (initCellStyles()) && (initStyles()) && (loadWorkbook()) && (loadRelationships());
  }
  
  /**
   * Resolves the index to a sheet first; what an unknown index yields is decided by
   * SheetCollection.
   */
  public boolean checkSheetFlag(int sheetIndex, int flag)
  {
    WorksheetPart sheet = this.sheetInfo.getSheet(sheetIndex);
    return this.sheetInfo.checkFlag(sheet, flag);
  }
  
  /**
   * Writes the shared-strings document at the base path; it returns true without writing when
   * there is no table or ArchiveCodec.isZero reports its string list as zero.
   */
  public boolean validateSharedStrings(NodeList parts)
  {
    boolean bool = true;
    
    SharedStringTable table = getSharedStrings();
    if ((table != null) && (!ArchiveCodec.isZero((ArrayValue) table.sharedStrings)))
    {
      // getBasePath gives the shared-strings override's part name; the leading slash is stripped
      // before writing, as for every part written in this class.
      MutableString path = ZipArchives.stripLeadingSlash(getBasePath());
      
      bool = writePart(path, table.sstPart, parts);
      if (path != null) {
        path.release();
      }
    }
    return bool;
  }
  
  /** Reads the package and then the workbook's parts from stream (loadPackage). */
  public boolean loadFrom(RecordReader stream)
  {
    return loadPackage(stream);
  }

  @Override
  public boolean readPackage(RecordReader reader)
  {
    // loadParts runs only after a successful base read, so a failed read returns false without
    // touching any workbook part.
    boolean bool = super.readPackage(reader);
    if (bool) {
      bool = loadParts();
    }
    return bool;
  }
  
  /**
   * Content types the base class does not handle are matched here by exact string compare; true
   * marks the entry as known, and only some types are also stored.
   */
  @Override
  public boolean assignContentType(OverrideEntry entry, Part part)
  {
    boolean bool = super.assignContentType(entry, part);
    if (!bool) {
      if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml"))
      {
        // Each single-slot entry is retained before storing, so it outlives the caller's
        // reference; a later entry of the same type replaces the one in the slot.
        part.stylesOverride = ((OverrideEntry)(entry == null ? null : entry.retain()));
        bool = true;
      }
      else if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml"))
      {
        ((ContentTypeOverrides)part).firstOverride = ((OverrideEntry)(entry == null ? null : entry.retain()));
        bool = true;
      }
      else if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"))
      {
        // Worksheet entries are collected in a list, one per sheet part, instead of a single slot.
        ArchiveCodec.appendItem(((ContentTypeOverrides)part).overrides, entry, true);
        bool = true;
      }
      else if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml"))
      {
        ((ContentTypeOverrides)part).secondOverride = ((OverrideEntry)(entry == null ? null : entry.retain()));
        bool = true;
      }
      else if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.calcChain+xml"))
      {
        ((ContentTypeOverrides)part).thirdOverride = ((OverrideEntry)(entry == null ? null : entry.retain()));
        bool = true;
      }
      else if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.drawing+xml"))
      {
        bool = true;
      }
      else if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.customXmlProperties+xml"))
      {
        bool = true;
      }
      else if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.custom-properties+xml"))
      {
        bool = true;
      }
      else if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.comments+xml"))
      {
        bool = true;
      }
      else if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.table+xml"))
      {
        bool = true;
      }
      else if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.externalLink+xml"))
      {
        bool = true;
      }
      else if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotTable+xml"))
      {
        bool = true;
      }
      else if (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.drawingml.chart+xml"))
      {
        // Chart entries go into defaults, the list getCharts walks to load chart parts.
        ArchiveCodec.appendItem(((ContentTypeOverrides)part).defaults, entry, true);
        bool = true;
      }
      else
      {
        // Any further content type is accepted only if it equals one of this fixed list; anything
        // else returns false to the caller.
        bool = (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-office.drawingml.diagramData+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-office.drawingml.diagramLayout+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-office.drawingml.diagramStyle+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-office.drawingml.diagramColors+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-excel.controlproperties+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.revisionHeaders+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.revisionLog+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.userNames+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheDefinition+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheRecords+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.drawingml.diagramData+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.drawingml.diagramLayout+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.drawingml.diagramStyle+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.drawingml.diagramColors+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-office.drawingml.diagramDrawing+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-excel.sheet.macroEnabled.main+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.connections+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-office.chartstyle+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-office.chartcolorstyle+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.drawingml.chartshapes+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-office.webextensiontaskpanes+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-office.webextension+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-excel.slicerCache+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-excel.slicer+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.chartsheet+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-excel.macrosheet+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.dialogsheet+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.openxmlformats-officedocument.spreadsheetml.queryTable+xml")) || (ArchiveCodec.equalsString(entry.contentType, "application/vnd.ms-office.vbaProject"));
      }
    }
    return bool;
  }
  
  /**
   * Returns the palette colour for index as an int, taken from a custom rgbColor entry when one
   * parses and otherwise from the built-in table.
   */
  public int getIndexedColor(int index)
  {
    // 255 is what comes back for any index the built-in table lacks, such as 0, 8, 64 or anything
    // above 65.
    int color = 255;
    // -256 marks not found and is also parseColor's default, so an rgb value that parses to -256
    // is handled the same as an absent one.
    int parsedColor = -256;
    CellHolder attribute = new CellHolder();
    XmlDeclaration workbookPart = getWorkbookPart();
    if (workbookPart != null)
    {
      // The lookup goes colors, then indexedColors, then an rgbColor child of the workbook part's
      // root; a missing element at any step leaves the marker in place.
      Element element = workbookPart.standaloneAttrs.getChild("colors", 0);
      if (element != null)
      {
        element = element.getChild("indexedColors", 0);
        if (element != null)
        {
          // The rgbColor child is picked with index as getChild's second argument, the same
          // argument that is 0 in the two calls above.
          element = element.getChild("rgbColor", index);
          if (element != null)
          {
            element.readAttribute("rgb", attribute);
            MutableString rgb = attribute.detachAsText();
            parsedColor = AttributeUtil.parseColor(rgb, -256);
            if (rgb != null) {
              rgb.release();
            }
          }
        }
      }
    }
    // no custom palette entry: use the built-in indexed palette (packed RGBA)
    if (parsedColor == -256) {
      // Example: index 1 with no custom entry gives -1, and index 8, which has no case, keeps 255.
      switch (index)
      {
      case 1: 
        color = -1;
        break;
      case 2: 
        color = -16776961;
        break;
      case 3: 
        color = 16711935;
        break;
      case 4: 
        color = 65535;
        break;
      case 5: 
        color = -65281;
        break;
      case 6: 
        color = -16711681;
        break;
      case 7: 
        color = 16777215;
        break;
      case 9: 
        color = -1;
        break;
      case 10: 
        color = -16776961;
        break;
      case 11: 
        color = 16711935;
        break;
      case 12: 
        color = 65535;
        break;
      case 13: 
        color = -65281;
        break;
      case 14: 
        color = -16711681;
        break;
      case 15: 
        color = 16777215;
        break;
      case 16: 
        color = -2147483393;
        break;
      case 17: 
        color = 8388863;
        break;
      case 18: 
        color = 33023;
        break;
      case 19: 
        color = -2139094785;
        break;
      case 20: 
        color = -2147450625;
        break;
      case 21: 
        color = 8421631;
        break;
      case 22: 
        color = -1061109505;
        break;
      case 23: 
        color = -2139062017;
        break;
      case 24: 
        color = -1717960705;
        break;
      case 25: 
        color = -1724684545;
        break;
      case 26: 
        color = -13057;
        break;
      case 27: 
        color = -855638017;
        break;
      case 28: 
        color = 1711302399;
        break;
      case 29: 
        color = -8355585;
        break;
      case 30: 
        color = 6737151;
        break;
      case 31: 
        color = -858980353;
        break;
      case 32: 
        color = 33023;
        break;
      case 33: 
        color = -16711681;
        break;
      case 34: 
        color = -65281;
        break;
      case 35: 
        color = 16777215;
        break;
      case 36: 
        color = -2147450625;
        break;
      case 37: 
        color = -2147483393;
        break;
      case 38: 
        color = 8421631;
        break;
      case 39: 
        color = 65535;
        break;
      case 40: 
        color = 13434879;
        break;
      case 41: 
        color = -855638017;
        break;
      case 42: 
        color = -855651073;
        break;
      case 43: 
        color = -26113;
        break;
      case 44: 
        color = -1714618369;
        break;
      case 45: 
        color = -6697729;
        break;
      case 46: 
        color = -862322689;
        break;
      case 47: 
        color = -3368449;
        break;
      case 48: 
        color = 862388223;
        break;
      case 49: 
        color = 869059839;
        break;
      case 50: 
        color = -1714683649;
        break;
      case 51: 
        color = -3407617;
        break;
      case 52: 
        color = -6749953;
        break;
      case 53: 
        color = -10092289;
        break;
      case 54: 
        color = 1718000127;
        break;
      case 55: 
        color = -1768515841;
        break;
      case 56: 
        color = 3368703;
        break;
      case 57: 
        color = 865691391;
        break;
      case 58: 
        color = 3342591;
        break;
      case 59: 
        color = 858980607;
        break;
      case 60: 
        color = -1724710657;
        break;
      case 61: 
        color = -1724684545;
        break;
      case 62: 
        color = 859019775;
        break;
      case 63: 
        color = 858993663;
        break;
      case 65: 
        color = -1;
      }
    } else {
      // A parsed custom entry wins even for an index the built-in table does not list.
      color = parsedColor;
    }
    if (attribute != null) {
      attribute.release();
    }
    return color;
  }
  
  /**
   * sstDoc and its root must be non-null; only children named si become entries, in document
   * order.
   */
  public SharedStringTable parseSharedStrings(XmlDeclaration sstDoc)
  {
    SharedStringTable table = new SharedStringTable();
    NodeList items = sstDoc.standaloneAttrs.getChildren();
    int i = ArchiveCodec.countItems((ArrayValue) items);
    for (int m = 0; m < i; m++)
    {
      Element item = (Element) ArchiveCodec.itemAt2(items, m);
      if (!((PathPattern) item).equalsName("si")) {
        continue;
      }
      // The entry's index is the count before it is appended, so the first si gets 0 and the next
      // 1.
      SharedStringEntry entry = new SharedStringEntry(ArchiveCodec.countItems2((ArrayValue) table.sharedStrings));
      entry.richText = item;
      entry.text = ArchiveCodec.newStringBuilder();
      NodeList itemParts = item.getChildren();
      int k = ArchiveCodec.countItems((ArrayValue) itemParts);
      for (int k2 = 0; k2 < k; k2++)
      {
        Element itemPart = (Element) ArchiveCodec.itemAt2(itemParts, k2);
        
        MutableString text = null;
        // Direct t text and the t text of each r run are joined in order; for example si holding
        // runs with t values ab and c yields abc.
        if (((PathPattern) itemPart).equalsName("t")) {
          text = itemPart.getValue(true);
        } else if (((PathPattern) itemPart).equalsName("r"))
        {
          // rich text run: concatenate the text of its <t> children
          text = ArchiveCodec.newStringBuilder();
          NodeList runChildren = itemPart.getChildren();
          int n = ArchiveCodec.countItems((ArrayValue) runChildren);
          for (int i2 = 0; i2 < n; i2++)
          {
            Element runChild = (Element) ArchiveCodec.itemAt2(runChildren, i2);
            if (((PathPattern) runChild).equalsName("t"))
            {
              MutableString runText = runChild.getValue(true);
              
              ArchiveCodec.appendIfNotNull((TextBuilder) text, runText);
              if (runText != null) {
                runText.release();
              }
            }
          }
        }
        // appendIfNotNull skips null, so children other than t and r add nothing to the entry's
        // text.
        ArchiveCodec.appendIfNotNull((TextBuilder) entry.text, text);
        if (text != null) {
          text.release();
        }
      }
      ArchiveCodec.appendItem(table.sharedStrings, entry, false);
    }
    // The table keeps the parsed document so validateSharedStrings can write it back out.
    table.sstPart = sstDoc;
    
    return table;
  }
  
  /**
   * Returns true whether or not the package has a first part.
   */
  public boolean initCellStyles()
  {
    XmlDeclaration firstPart = getFirstSheet();
    if (firstPart != null)
    {
      // The VmlDrawing is built from whatever part sits at position 0 of the package, and its
      // faces are loaded at once.
      this.cellStyles = new VmlDrawing(firstPart);
      this.cellStyles.loadFaces();
    }
    // Only the local reference from getFirstSheet is released here, after the VmlDrawing has been
    // built from it.
    if (firstPart != null) {
      firstPart.release();
    }
    return true;
  }
  
  /**
   * Writes each loaded chart at its own path; the result is false as soon as one write fails.
   */
  public boolean validateCharts(NodeList parts)
  {
    boolean bool = true;
    if (this.charts != null)
    {
      int i = ArchiveCodec.countItems((ArrayValue) this.charts);
      for (int m = 0; m < i; m++)
      {
        ConditionalFormatRules chart = (ConditionalFormatRules) ArchiveCodec.itemAt2(this.charts, m);
        MutableString chartPath = chart.properties;
        XmlDeclaration chartPart = chart.sheet;
        
        MutableString normalizedPath = ZipArchives.stripLeadingSlash(chartPath);
        
        // The ternary skips writePart once bool is false, so a failure stops all later chart
        // writes while the loop still frees each path.
        bool = bool ? (writePart(normalizedPath, chartPart, parts)) : false;
        if (normalizedPath != null) {
          normalizedPath.release();
        }
      }
    }
    return bool;
  }
  
  /**
   * Returns true when there is no calc-chain override or its part cannot be loaded, so a workbook
   * without one still saves.
   */
  public boolean validateCalcChain(NodeList parts)
  {
    if (((ContentTypeOverrides)this.contentTypes).thirdOverride != null)
    {
      XmlDeclaration calcChainPart = getCalcChain();
      if (calcChainPart != null)
      {
        // The override's part name, without its leading slash, is the output path.
        MutableString path = ZipArchives.stripLeadingSlash(((ContentTypeOverrides)this.contentTypes).thirdOverride.partName);
        boolean bool = writePart(path, calcChainPart, parts);
        if (path != null) {
          path.release();
        }
        return bool;
      }
    }
    return true;
  }
  
  /**
   * The styles part is always created; its document is null when the package has no part named
   * /xl/styles.xml.
   */
  public boolean initStyles()
  {
    this.styleSheet = new StylesPart(this);
    // workbookInfo takes its own retained reference, so releasing styleSheet in dispose does not
    // drop the count that workbookInfo holds.
    this.workbookInfo = (StyleBuilder) this.styleSheet.retain();

    // The name is fixed here, unlike the workbook and shared-strings paths, which come from
    // content-type overrides.
    this.workbookInfo.document = getPartByName(new MutableString("/xl/styles.xml"));
    return true;
  }
  
  /**
   * Writes the workbook document that readSheets retained in sheetInfo, at the workbook path;
   * sheetInfo must already be loaded.
   */
  public boolean validateStyles(NodeList parts)
  {
    MutableString path = ZipArchives.stripLeadingSlash(getWorkbookPath());
    boolean bool = writePart(path, this.sheetInfo.workbookPart, parts);
    if (path != null) {
      path.release();
    }
    return bool;
  }
  
  /**
   * Looks the workbook up at the override's part name or /xl/workbook.xml; a part that is not
   * found gives an empty sheet list, and the method still returns true.
   */
  public boolean loadWorkbook()
  {
    XmlDeclaration workbookPart = getPartByName(getWorkbookPath());
    
    this.sheetInfo = readSheets(workbookPart);
    // readSheets took its own reference, so this releases only the local one.
    if (workbookPart != null) {
      workbookPart.release();
    }
    return true;
  }
  
  /**
   * The path is fixed, and relationships must be loaded or this throws NullPointerException.
   */
  public boolean validateRelationships(NodeList parts)
  {
    return writePart(new MutableString("xl/_rels/workbook.xml.rels"), this.relationships.source, parts);
  }
  
  @Override
  public Part createContentTypes()
  {
    return new ContentTypeOverrides(this);
  }
  
  /**
   * Loads and writes each sheet, then its relationships, comments, VML drawing, tables and pivot
   * tables; the returned flag reflects only the sheet writes.
   */
  public boolean validateSheets(NodeList parts)
  {
    int k = ArchiveCodec.countItems((ArrayValue) this.sheetInfo.sheets);
    boolean bool = true;
    for (int m = 0; m < k; m++)
    {
      WorksheetPart sheet = (WorksheetPart) ArchiveCodec.itemAt2(this.sheetInfo.sheets, m);
      
      // loadSheetPart runs even after an earlier failure, so later sheets are still loaded
      // although nothing more is written.
      sheet.loadSheetPart();
      
      MutableString sheetPath = sheet.getPartPath();
      MutableString normalizedSheetPath = ZipArchives.stripLeadingSlash(sheetPath);
      // Once any sheet write fails, bool stays false and writePart is not called for the remaining
      // sheets.
      bool = bool ? (writePart(normalizedSheetPath, sheet.sheetXmlPart, parts)) : false;
      // the sheet's dependent parts are only written when everything so far succeeded
      if (bool)
      {
        if (sheet.relationships != null)
        {
          // The rels path is derived from the unstripped sheet path and then stripped like the
          // others.
          MutableString relsPath = AttributeUtil.getRelsPath(sheetPath);
          MutableString normalizedRelsPath = ZipArchives.stripLeadingSlash(relsPath);
          

          // Results of these dependent writes are ignored, so a failed rels, comments, drawing,
          // table or pivot write does not change the return value.
          writePart(normalizedRelsPath, sheet.relationships.source, parts);
          if (relsPath != null) {
            relsPath.release();
          }
          if (normalizedRelsPath != null) {
            normalizedRelsPath.release();
          }
        }
        if (sheet.commentsPartPath != null)
        {
          MutableString commentsPath = ZipArchives.stripLeadingSlash(sheet.commentsPartPath);
          writePart(commentsPath, sheet.commentsPart, parts);
          if (commentsPath != null) {
            commentsPath.release();
          }
        }
        if (sheet.vmlDrawingPart != null)
        {
          XmlDeclaration drawingPart = sheet.vmlDrawingPart.part;
          if (drawingPart != null)
          {
            MutableString drawingPath = ZipArchives.stripLeadingSlash(sheet.vmlDrawingPart.path);
            
            writePart(drawingPath, drawingPart, parts);
            if (drawingPath != null) {
              drawingPath.release();
            }
          }
        }
        if (sheet.tableParts != null)
        {
          int j = ArchiveCodec.countItems((ArrayValue) sheet.tableParts);
          for (int i1 = 0; i1 < j; i1++)
          {
            Table2 table = (Table2) ArchiveCodec.itemAt2(sheet.tableParts, i1);
            XmlDeclaration tablePart = table.getPart();
            if (tablePart != null)
            {
              MutableString tablePath = ZipArchives.stripLeadingSlash(table.getName());
              
              writePart(tablePath, tablePart, parts);
              if (tablePath != null) {
                tablePath.release();
              }
            }
          }
        }
        if (sheet.pivotTableParts != null)
        {
          int i = ArchiveCodec.countItems((ArrayValue) sheet.pivotTableParts);
          for (int i2 = 0; i2 < i; i2++)
          {
            PivotPage pivot = (PivotPage) ArchiveCodec.itemAt2(sheet.pivotTableParts, i2);
            XmlDeclaration pivotPart = pivot.sheet;
            if (pivotPart != null)
            {
              MutableString pivotPath = ZipArchives.stripLeadingSlash(pivot.name);
              writePart(pivotPath, pivotPart, parts);
              if (pivotPath != null) {
                pivotPath.release();
              }
            }
          }
        }
      }
      // Both path strings are released for every sheet, whether or not anything was written.
      if (normalizedSheetPath != null) {
        normalizedSheetPath.release();
      }
      if (sheetPath != null) {
        sheetPath.release();
      }
    }
    return bool;
  }
  
  /**
   * Once loaded the document is cached; while the part cannot be found the field stays null and
   * the lookup repeats on the next call.
   */
  public XmlDeclaration getCalcChain()
  {
    if ((this.calcChain == null) && (((ContentTypeOverrides)this.contentTypes).thirdOverride != null)) {
      this.calcChain = getPartByName(((ContentTypeOverrides)this.contentTypes).thirdOverride.partName);
    }
    return this.calcChain;
  }
  
  /**
   * Removal is delegated to SheetCollection after the index is resolved to a sheet.
   */
  public boolean removeSheet(int index)
  {
    WorksheetPart sheet = this.sheetInfo.getSheet(index);
    return this.sheetInfo.removeSheet(sheet);
  }
  
  /**
   * Unlike resolveRelationship, validateRelationships and createSharedStrings, this loads the
   * relationships on demand.
   */
  public WorksheetRelation getRelationships()
  {
    if (this.relationships == null) {
      loadRelationships();
    }
    return this.relationships;
  }
  
  public boolean hasSheet(int index)
  {
    return this.sheetInfo.containsSheet(index);
  }
  
  /**
   * A rels part that is not found reaches parseRelationships as null; this method returns true
   * either way.
   */
  public boolean loadRelationships()
  {
    XmlDeclaration relsPart = getPartByName(new MutableString("/xl/_rels/workbook.xml.rels"));
    
    this.relationships = ((WorksheetRelation)parseRelationships(relsPart));
    if (relsPart != null) {
      relsPart.release();
    }
    return true;
  }
  
  /**
   * The base path used to write shared strings is the part name held by the shared-strings
   * override.
   */
  public MutableString getBasePath()
  {
    return ((ContentTypeOverrides)this.contentTypes).getSecondPartName();
  }
  
  @Override
  public ColorScheme2 createRelationships()
  {
    return new WorksheetRelation();
  }
  
  /**
   * Each held reference is released and its field nulled, so a second dispose finds nothing left
   * to release.
   */
  @Override
  public void dispose()
  {
    if (this.sheetInfo != null)
    {
      this.sheetInfo.release();
      this.sheetInfo = null;
    }
    if (this.styleSheet != null)
    {
      this.styleSheet.release();
      this.styleSheet = null;
    }
    if (this.relationships != null)
    {
      this.relationships.release();
      this.relationships = null;
    }
    if (this.calcChain != null)
    {
      this.calcChain.release();
      this.calcChain = null;
    }
    if (this.sharedStrings != null)
    {
      this.sharedStrings.release();
      this.sharedStrings = null;
    }
    // Chart entries are released before the list that holds them; releaseChildren is called even
    // when charts is null.
    ArchiveCodec.releaseChildren(this.charts);
    if (this.charts != null)
    {
      this.charts.release();
      this.charts = null;
    }
    if (this.cellStyles != null)
    {
      this.cellStyles.release();
      this.cellStyles = null;
    }
  }
  
  /**
   * Example: with no workbook override the result is a new /xl/workbook.xml string; otherwise it
   * is the override's part name.
   */
  public MutableString getWorkbookPath()
  {
    MutableString path = ((ContentTypeOverrides)this.contentTypes).getFirstPartName();
    return path == null ? new MutableString("/xl/workbook.xml") : path;
  }
  
  /**
   * Returns whatever part sits at position 0 of the base package; initCellStyles releases the
   * returned reference after use.
   */
  public XmlDeclaration getFirstSheet()
  {
    return super.getPart(0);
  }
  
  /**
   * Returns the VmlDrawing built by initCellStyles, or null when none was built.
   */
  public VmlDrawing getThemePart()
  {
    return this.cellStyles;
  }
  
  public SheetCollection getSheetInfo()
  {
    return this.sheetInfo;
  }
  
  /**
   * Parses the shared-strings part on first use and caches the table; with no override or no such
   * part it returns null and tries again on the next call.
   */
  public SharedStringTable getSharedStrings()
  {
    if ((this.sharedStrings == null) && (((ContentTypeOverrides)this.contentTypes).secondOverride != null))
    {
      XmlDeclaration sstPart = getPartByName(((ContentTypeOverrides)this.contentTypes).secondOverride.partName);
      if (sstPart != null) {
        this.sharedStrings = parseSharedStrings(sstPart);
      }
    }
    return this.sharedStrings;
  }
  
  /**
   * Returns the existing table, or sets up a new empty one with what a save needs: the override
   * entry, a workbook relationship and an sst root document.
   */
  public SharedStringTable createSharedStrings()
  {
    SharedStringTable table = getSharedStrings();
    if (table == null)
    {
      this.sharedStrings = new SharedStringTable();
      
      ContentTypeOverrides overrides = (ContentTypeOverrides)this.contentTypes;
      // The new override takes the secondOverride slot, so getBasePath and later getSharedStrings
      // calls see it.
      overrides.secondOverride = new OverrideEntry();
      overrides.secondOverride.partName = ArchiveCodec.copyOrDefault(new MutableString("/xl/sharedStrings.xml"), false, Constants.TriState._invalid_bool);
      overrides.secondOverride.contentType = ArchiveCodec.copyOrDefault(new MutableString("application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml"), false, Constants.TriState._invalid_bool);
      
      overrides.addOverride(overrides.secondOverride);
      
      // The target is relative to the workbook part; the returned id is released and not kept.
      MutableString relationshipId = this.relationships.addRelationship(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings"), new MutableString("sharedStrings.xml"));
      if (relationshipId != null) {
        relationshipId.release();
      }
      // The document gets an XML declaration and an sst root in the main namespace with count and
      // uniqueCount both set to 0.
      XmlDeclaration sstPart = new XmlDeclaration();
      
      this.sharedStrings.sstPart = sstPart;
      AttributeUtil.writeXmlDeclaration(sstPart.encodingAttrs);
      ((PathPattern) sstPart.standaloneAttrs).setPrefix(new MutableString("sst"));
      
      sstPart.standaloneAttrs.addAttribute("xmlns", new MutableString("http://schemas.openxmlformats.org/spreadsheetml/2006/main"));
      
      sstPart.standaloneAttrs.addAttribute("count", new MutableString("0"));
      sstPart.standaloneAttrs.addAttribute("uniqueCount", new MutableString("0"));
      
      table = this.sharedStrings;
    }
    return table;
  }
  
  /**
   * Writes into a fresh list in this order: content types, root relationships, extended and core
   * properties, workbook, shared strings, calc chain, other parts, the sheetInfo workbook
   * document, workbook relationships, sheets with their dependent parts, charts, then verifyParts.
   */
  @Override
  public NodeList buildPackage()
  {
    NodeList parts = ArchiveCodec.getDefaultState();
    // && stops at the first step that returns false, so no later part is written after a failure.
    if (!((writeContentTypes(parts)) && (writeRootRelationships(parts)) && (writeExtendedProperties(parts)) && (writeCoreProperties(parts)) && (writeWorkbook(parts)) && (validateSharedStrings(parts)) && (validateCalcChain(parts)) && (writeParts(parts)) && (validateStyles(parts)) && (validateRelationships(parts)) && (validateSheets(parts)) && (validateCharts(parts)) && (verifyParts(parts))))
    {
      // On failure the partly filled list and its items are released and null is returned, so
      // callers must check for null.
      ArchiveCodec.releaseChildren(parts);
      if (parts != null)
      {
        parts.release();
        parts = null;
      }
    }
    return parts;
  }
  
  /**
   * Built once from the chart overrides stored in defaults; charts whose part cannot be found are
   * left out, and overrides added after the first call are never picked up.
   */
  public ArrayValue getCharts()
  {
    if (this.charts == null)
    {
      this.charts = ArchiveCodec.getDefaultState();
      
      int i = ArchiveCodec.countItems((ArrayValue) ((ContentTypeOverrides)this.contentTypes).defaults);
      for (int m = 0; m < i; m++)
      {
        MutableString chartPath = ((OverrideEntry) ArchiveCodec.itemAt2(((ContentTypeOverrides)this.contentTypes).defaults, m)).partName;
        XmlDeclaration chartPart = getPartByName(chartPath);
        if (chartPart != null)
        {
          // Each entry keeps the chart part and its path, which validateCharts reads back through
          // sheet and properties.
          ConditionalFormatRules chart = new ConditionalFormatRules(chartPart, chartPath);
          ArchiveCodec.appendItem(this.charts, chart, false);
        }
      }
    }
    return this.charts;
  }
  
  /**
   * An engine over this package (AnchorPlacer.copyWorkbook) keeps a counted reference to it, so
   * the loader's own release leaves the parts, content types and shared strings in place.
   */
  @Override
  public BaseValue copy()
  {
    // The same object comes back with its count raised, so changes made through either reference
    // are seen through both.
    return retain();
  }

  /**
   * Empties the sheet list through SheetCollection.clear; sheetInfo must already be loaded.
   */
  public void clearSheets()
  {
    this.sheetInfo.clear();
  }
}
