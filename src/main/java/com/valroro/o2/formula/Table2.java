/*
 * Keeps an in-memory view of one worksheet table part. init reads the table element's ref, its
 * tableColumn children, style flags and sort state, and later edits go to both the XML and the
 * columns list. The table's extent comes from the first range token of the ref's resolver.
 * removeColumns and insertColumns use it to turn sheet column numbers into list indexes. moveRange
 * handles sheet shifts: it adds or drops table columns first, then refreshes the ref and each
 * column's filter. init must run before any editing method, because each one reads fields that
 * init sets.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.XmlDeclaration;

class Table2 extends BaseValue {
  protected XmlDeclaration part = null;
  protected MutableString name = null;
  protected Element tableElement = null;
  protected Element columnsElement = null;
  /**
   * Wrappers of the tableColumn children in document order. An index here is an offset from the
   * table's left column, and every edit changes this list and columnsElement's children together.
   */
  protected NodeList columns = null;
  /**
   * Built over the table element's ref attribute, not an autoFilter child. Its resolver's first
   * range token gives the table's left, right and top.
   */
  protected SheetRef autoFilter = null;
  protected WorksheetPart sheetEditor = null;
  protected MutableString caption = null;
  protected Element styleInfoElement = null;
  protected MutableString styleName = null;
  protected boolean showColumnStripes = false;
  protected boolean showFirstColumn = false;
  protected boolean showLastColumn = false;
  protected boolean showRowStripes = false;
  protected Element sortStateElement = null;
  protected ParagraphStyleBase sortState = null;
  public Table2() {
    part=null;
    name=null;
    tableElement=null;
    columnsElement=null;
    columns=null;
    autoFilter=null;
    sheetEditor=null;
    caption=null;
    styleInfoElement=null;
    styleName=null;
    showColumnStripes=false;
    showFirstColumn=false;
    showLastColumn=false;
    showRowStripes=false;
    sortStateElement=null;
    sortState=null;
  }
  public XmlDeclaration getPart() { return part; }
  private int nextColumnId() {
    // Candidates start just above the column count, and each one is compared as decimal text with
    // every column's id attribute. For example, ids 1, 2, 4 give n=3; 4 is taken, so 5 is
    // returned.
    int n = ArchiveCodec.countItems(columns);
    int id = n, j;
    MutableString text;
    TextBuilder pattern = new TextBuilder();
    pattern.append(new MutableString("%d"));
    candidates:
    while (true) {
      ++ id;
      text = MutableString.formatted(pattern, new Object[] { Integer.valueOf(id) });
      for (j = 0; j < n; j++) {
        if (ArchiveCodec.isEqualValue(text, ((TableColumn)ArchiveCodec.itemAt2(columns, j)).element.getAttributeValue("id"))) {
          // A match jumps straight to the next candidate, so the release and return run only for
          // an unused id.
          continue candidates;
        }
      }
      pattern.release();
      return id;
    }
  }
  public void removeColumns(int column, int count) {
    int left, right, offset_1, offset_2, count_2;
    TableColumn column_2;
    // Nothing happens when the ref has no resolver or no first range token.
    FormulaText resolver = autoFilter.getResolver();
    if ((resolver) != null) {
      RangeRef range = resolver.getToken(0);
      if ((range) != null) {
        left = range.getLeft();
        right = range.getRight();
        // Clips the removed sheet span to the table and makes it relative to left. With a table
        // from 0 to 4, column=2 and count=2, offset_1=2 and offset_2=4.
        offset_1 = MathUtil.max(left, column) - left;
        offset_2 = MathUtil.min(right + 1, column + count) - left;
        // Capping at the list size keeps indexes in range when the ref reaches past the known
        // columns.
        count_2 = MathUtil.min(ArchiveCodec.countItems(columns), offset_2);
        // Removal runs from the highest index down, so each removal leaves the lower indexes still
        // to visit unchanged. The example above removes index 3, then 2.
        do {
          -- count_2;
          if ((count_2 >= offset_1)==false) break;
          column_2 = (TableColumn)ArchiveCodec.itemAt2(columns, count_2);
          // The element leaves the XML before its wrapper leaves the list, so both stay in step.
          columnsElement.removeChild(column_2.element);
          ArchiveCodec.removeAt(columns, count_2, true);
        } while (true);
        // count is rewritten from the list size even when no column fell inside the span.
        XmlAttributes.setIntAttribute(columnsElement, "count", ArchiveCodec.countItems(columns));
      }
    }
  }
  public void insertColumn(int column, int row, int index, MutableString name) {
    Element element;
    TableColumn tableColumn;
    if ((columnsElement) != null) {
      // Does nothing without a tableColumns element. index is a list position, while column and
      // row locate the header cell in the sheet.
      element = columnsElement.addChild("tableColumn", false, index);
      // The id starts at the count before insertion plus one, so with 4 columns the new one gets
      // id 5 unless that id is already held, in which case the next free id is taken.
      XmlAttributes.setIntAttribute(element, "id", this.nextColumnId());
      element.setAttribute("name", name);
      tableColumn = new TableColumn(element);
      ArchiveCodec.insertAt(columns, tableColumn, index, false);
      // The header cell gets the same text as the new name attribute.
      sheetEditor.setStringCell(column, row, name);
    }
  }
  public void init(XmlDeclaration part, MutableString name, WorksheetPart editor, MutableString caption) {
    NodeList list;
    int n, i_1;
    Element element;
    TableColumn column;
    this.part = part;
    // name and caption are retained and released in dispose. part is stored as given but is also
    // released there.
    this.name = (MutableString)((name)==null?null:name.retain());
    // The table element is the part's standaloneAttrs, and every element lookup below starts from
    // it.
    this.tableElement = part.standaloneAttrs;
    this.sheetEditor = editor;
    this.caption = (MutableString)((caption)==null?null:caption.retain());
    this.autoFilter = new SheetRef(this.tableElement, new MutableString("ref"));
    this.columns = ArchiveCodec.newList();
    this.columnsElement = this.tableElement.getChild("tableColumns", 0);
    if ((this.columnsElement) != null) {
      list = this.columnsElement.getChildren();
      n = ArchiveCodec.countItems(list);
      i_1 = 0;
      do {
        if ((i_1 < n)==false) break;
        element = (Element)ArchiveCodec.itemAt2(list, i_1);
        // Only children named tableColumn become columns, so list index i is the i-th tableColumn,
        // not the i-th child.
        if (((PathPattern)element).equalsName("tableColumn")) {
          column = new TableColumn(element);
          ArchiveCodec.appendItem(this.columns, column, false);
        }
        ++ i_1;
      } while (true);
    }
    this.styleInfoElement = this.tableElement.getChild("tableStyleInfo", 0);
    if ((this.styleInfoElement) != null) {
      this.styleName = this.styleInfoElement.getAttributeValue("name");
      // Each flag is false when its attribute is absent, and all four stay false without
      // tableStyleInfo.
      this.showColumnStripes = this.styleInfoElement.getBooleanAttribute("showColumnStripes", false);
      this.showFirstColumn = this.styleInfoElement.getBooleanAttribute("showFirstColumn", false);
      this.showLastColumn = this.styleInfoElement.getBooleanAttribute("showLastColumn", false);
      this.showRowStripes = this.styleInfoElement.getBooleanAttribute("showRowStripes", false);
    }
    this.sortStateElement = this.tableElement.getChild("sortState", 0);
    if ((this.sortStateElement) != null) {
      this.sortState = new ParagraphStyleBase(this.sortStateElement);
    }
  }
  public boolean moveRange(int rows, int columns, int oldRows, int oldColumns, int new_rows, int new_columns) {
    boolean changed;
    int i, count;
    TableColumn column;
    SheetRef tableRef;
    // Columns change only when each of new_rows and new_columns is zero or paired with a full span
    // (columns or rows 0, the matching old value Integer.MAX_VALUE). For example, rows=5,
    // new_rows=-2, columns=0, oldColumns=Integer.MAX_VALUE, new_columns=0 removes two columns
    // starting at 3.
    if ((new_rows == 0 || columns == 0 && oldColumns == Integer.MAX_VALUE) && (new_columns == 0 || rows == 0 && oldRows == Integer.MAX_VALUE)) {
      if (new_rows < 0) {
        this.removeColumns(rows + new_rows, 0 - new_rows);
      } else if (new_rows > 0)
        this.insertColumns(rows, new_rows);
    }
    // Column edits run before the ref is refreshed, so removeColumns and insertColumns read the
    // table's extent as it was before the shift.
    tableRef = this.autoFilter;
    changed = tableRef.refresh(rows, columns, oldRows, oldColumns, new_rows, new_columns, true, null);
    if ((changed)) {
      // Once the ref has changed, the sortState and autoFilter children are dropped and each
      // column's filter is refreshed with the same shift arguments.
      this.tableElement.removeChildNamed("sortState");
      this.tableElement.removeChildNamed("autoFilter");
      i = 0;
      count = ArchiveCodec.countItems(this.columns);
      do {
        if ((i < count)==false) break;
        column = (TableColumn)ArchiveCodec.itemAt2(this.columns, i);
        tableRef = column.getFilter();
        if ((tableRef) != null) {
          tableRef.refresh(rows, columns, oldRows, oldColumns, new_rows, new_columns, true, null);
        }
        ++ i;
      } while (true);
    }
    // Reports only whether the table ref changed; the column filter results are not used.
    return changed;
  }
  public MutableString getName() { return name; }
  public void insertColumns(int column, int count) {
    int row, left, right, column_2, i_1, suffix, n, j;
    MutableString name_1;
    boolean found;
    TableColumn column_1;
    FormulaText resolver = autoFilter.getResolver();
    if ((resolver) != null) {
      RangeRef range = resolver.getToken(0);
      if ((range) != null) {
        row = range.getTop();
        left = range.getLeft();
        right = range.getRight();
        // Only a position after the table's first column and no further right than its last gets
        // new columns. Even when nothing is inserted, count is still rewritten below whenever a
        // resolver exists.
        if (column > left && column <= right) {
          column_2 = column - left;
          TextBuilder builder_1 = new TextBuilder();
          // column_2 is the list index where the new columns go, so column_2 - 1 is the column to
          // their left. With left=2 and column=5, column_2=3 and the base name comes from index 2.
          column_1 = (TableColumn)ArchiveCodec.itemAt(this.columns, column_2 - 1);
          if ((column_1) != null && (ArchiveCodec.isEmptyString(column_1.getName())==false)) {
            builder_1.append(column_1.getName());
          }
          // Falls back to Column when that neighbour is missing or its name is empty.
          if (ArchiveCodec.isEmptyString((MutableString)builder_1)) {
            builder_1.append(new MutableString("Column"));
          }
          builder_1.append(new MutableString("%d"));
          name_1 = (MutableString)null;
          // suffix is not reset for each new column, and the list grows as columns are inserted,
          // so names never repeat. For example, base Price with Price1 present gives Price2, then
          // Price3, for count=2.
          suffix = 0;
          i_1 = 0;
          do {
            if ((i_1 < count)==false) break;
            found = false;
            // count the suffix up until no existing column has the generated name
            candidates:
            while (!found) {
              ++ suffix;
              name_1 = MutableString.formatted(builder_1, new Object[] { Integer.valueOf(suffix) });
              n = ArchiveCodec.countItems(this.columns);
              for (j = 0; j < n; j++) {
                if (ArchiveCodec.isEqualValue(name_1, ((TableColumn)ArchiveCodec.itemAt2(this.columns, j)).getName())) {
                  continue candidates;
                }
              }
              found = true;
            }
            // Each new column lands one place further right, both in the sheet and in the list,
            // with its header in the table's top row.
            this.insertColumn(column + i_1, row, column_2 + i_1, name_1);
            ++ i_1;
          } while (true);
          if ((builder_1) != null) {
            builder_1.release();
          }
        }
      }
      XmlAttributes.setIntAttribute(this.columnsElement, "count", ArchiveCodec.countItems(this.columns));
    }
  }
  public Element getTableElement() { return tableElement; }
  public SheetRef getAutoFilter() { return autoFilter; }
  public MutableString getCaption() { return caption; }
  public MutableString getStyleName() { return styleName; }
  public boolean isShowColumnStripes() { return showColumnStripes; }
  public boolean isShowFirstColumn() { return showFirstColumn; }
  public boolean isShowLastColumn() { return showLastColumn; }
  public boolean isShowRowStripes() { return showRowStripes; }
  @Override
  public void dispose() {
    // Only the part, the owned values and the column wrappers are released; the element fields are
    // left alone.
    if ((part) != null) { part.release(); part=null; }
    if ((name) != null) { name.release(); name=null; }
    ArchiveCodec.releaseChildren(columns);
    if ((columns) != null) { columns.release(); columns=null; }
    if ((autoFilter) != null) { autoFilter.release(); autoFilter=null; }
    if ((caption) != null) { caption.release(); caption=null; }
    if ((styleName) != null) { styleName.release(); styleName=null; }
    if ((sortState) != null) { sortState.release(); sortState=null; }
  }
}
