/*
 * Turns a parsed structured table reference into a TableReference. createMatcher walks the parse
 * tree: the first child of ruleNode is the form node, whose rule name selects the form and whose
 * first child holds the table name. The table is looked up by normalized name through the owning
 * sheet model, and the form's later children supply row specifiers and column names, each cleaned
 * by stripQuotes. Every intermediate string is released once it has been compared or looked up.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

/**
 * Resolves structured table references (table, column, cell and row forms) in formulas.
 */
class TableReferenceResolver
    extends ActionFactory
{
  @Override
  public BaseValue createMatcher(MutableString formulaText, ParseNode ruleNode, DateFormatBase state)
  {
    // state must be a SlideRefWrapper; its owner is the sheet model that table names are resolved
    // against.
    SlideRefWrapper self = (SlideRefWrapper)state;
    SheetModel sheetModel = self.owner;
    ParseNode outerRuleNode = (ParseNode)ArchiveCodec.firstElement(ruleNode.children);
    ParseNode innerRuleNode = (ParseNode)ArchiveCodec.firstElement(outerRuleNode.children);
    MutableString rawName = innerRuleNode.extractText(formulaText);
    // The raw name is released right after normalizing; only the normalized copy is used for the
    // lookup and released at the end.
    MutableString tableName = ArchiveCodec.normalizeText(rawName);
    if (rawName != null) {
      rawName.release();
    }
    CellHolder cellHolder = new CellHolder();
    // resolveDrawing fills cellHolder with the model that owns the table. That model is read back only
    // when a table is found.
    FormulaResult table = sheetModel.resolveDrawing(tableName, cellHolder);
    TableReference tableRef;
    if (table != null) {
      SheetModel tableModel = (SheetModel)cellHolder.getCell();
      TableColumn column;
      if (ArchiveCodec.equalsText(outerRuleNode.rule.name, "FULL_TABLE_REFERENCE")) {
        tableRef = new TableReference(null, tableModel, table, null);
      } else if (ArchiveCodec.equalsText(outerRuleNode.rule.name, "TABLE_CELL_REFERENCE")) {
        // Cell form: child 3 is the row specifier and child 7 the column name; only #This Row,
        // #Headers and #Totals are accepted, coded as -1, -2 and -3, and the single column is
        // passed as both first and last.
        MutableString rowText = ((ParseNode)ArchiveCodec.itemAt2(outerRuleNode.children, 3)).extractText(formulaText);
        MutableString rowSpecifier = stripQuotes(rowText);
        if (rowText != null) {
          rowText.release();
        }
        boolean isThisRow = ArchiveCodec.equalsString(rowSpecifier, "#This Row");
        boolean isHeaders = ArchiveCodec.equalsString(rowSpecifier, "#Headers");
        boolean isTotals = ArchiveCodec.equalsString(rowSpecifier, "#Totals");
        if (rowSpecifier != null) {
          rowSpecifier.release();
        }
        MutableString columnText = ((ParseNode)ArchiveCodec.itemAt2(outerRuleNode.children, 7)).extractText(formulaText);
        MutableString columnName = stripQuotes(columnText);
        if (columnText != null) {
          columnText.release();
        }
        TableColumn targetColumn = table.findColumn(columnName);
        if (columnName != null) {
          columnName.release();
        }
        if (targetColumn != null) {
          if (isThisRow) {
            tableRef = new TableReference(null, tableModel, table, targetColumn, targetColumn, -1);
          } else if (isHeaders) {
            tableRef = new TableReference(null, tableModel, table, targetColumn, targetColumn, -2);
          } else if (isTotals) {
            tableRef = new TableReference(null, tableModel, table, targetColumn, targetColumn, -3);
          } else {
            tableRef = null;
          }
        } else {
          tableRef = null;
        }
      } else if (ArchiveCodec.equalsText(outerRuleNode.rule.name, "TABLE_COLUMN_REFERENCE")) {
        // Column form: child 2 holds either one of the three special row specifiers, which builds
        // a reference with both column arguments null, or a column name.
        MutableString specifierText = ((ParseNode)ArchiveCodec.itemAt2(outerRuleNode.children, 2)).extractText(formulaText);
        MutableString specifier = stripQuotes(specifierText);
        if (specifierText != null) {
          specifierText.release();
        }
        boolean isThisRow = ArchiveCodec.equalsString(specifier, "#This Row");
        boolean isHeaders = ArchiveCodec.equalsString(specifier, "#Headers");
        boolean isTotals = ArchiveCodec.equalsString(specifier, "#Totals");
        if (isThisRow) {
          tableRef = new TableReference(null, tableModel, table, null, null, -1);
        } else if (isHeaders) {
          tableRef = new TableReference(null, tableModel, table, null, null, -2);
        } else if (isTotals) {
          tableRef = new TableReference(null, tableModel, table, null, null, -3);
        } else {
          // The specifier is still needed here as a column name, so it is released only after this
          // branch, unlike in the other forms.
          column = table.findColumn(specifier);
          if (column != null) {
            tableRef = new TableReference(null, tableModel, table, column);
          } else {
            tableRef = null;
          }
        }
        if (specifier != null) {
          specifier.release();
        }
      } else if (ArchiveCodec.equalsText(outerRuleNode.rule.name, "TABLE_ROW_REFERENCE")) {
        // Row form: child 3 is the row specifier and children 7 and 11 the first and last column;
        // both columns must exist and the specifier must be one of the three special ones,
        // otherwise null.
        MutableString rowText = ((ParseNode)ArchiveCodec.itemAt2(outerRuleNode.children, 3)).extractText(formulaText);
        MutableString rowSpecifier = stripQuotes(rowText);
        if (rowText != null) {
          rowText.release();
        }
        boolean isThisRow = ArchiveCodec.equalsString(rowSpecifier, "#This Row");
        boolean isHeaders = ArchiveCodec.equalsString(rowSpecifier, "#Headers");
        boolean isTotals = ArchiveCodec.equalsString(rowSpecifier, "#Totals");
        if (rowSpecifier != null) {
          rowSpecifier.release();
        }
        MutableString firstText = ((ParseNode)ArchiveCodec.itemAt2(outerRuleNode.children, 7)).extractText(formulaText);
        MutableString firstName = stripQuotes(firstText);
        if (firstText != null) {
          firstText.release();
        }
        TableColumn firstColumn = table.findColumn(firstName);
        if (firstName != null) {
          firstName.release();
        }
        MutableString lastText = ((ParseNode)ArchiveCodec.itemAt2(outerRuleNode.children, 11)).extractText(formulaText);
        MutableString lastName = stripQuotes(lastText);
        if (lastText != null) {
          lastText.release();
        }
        TableColumn lastColumn = table.findColumn(lastName);
        if (lastName != null) {
          lastName.release();
        }
        if ((firstColumn != null) && (lastColumn != null)) {
          if (isThisRow) {
            tableRef = new TableReference(null, tableModel, table, firstColumn, lastColumn, -1);
          } else if (isHeaders) {
            tableRef = new TableReference(null, tableModel, table, firstColumn, lastColumn, -2);
          } else if (isTotals) {
            tableRef = new TableReference(null, tableModel, table, firstColumn, lastColumn, -3);
          } else {
            tableRef = null;
          }
        } else {
          tableRef = null;
        }
      } else {
        // Remaining form, a plain column range: children 3 and 7 are the first and last column,
        // with row code 0 instead of a negative specifier code.
        MutableString firstText = ((ParseNode)ArchiveCodec.itemAt2(outerRuleNode.children, 3)).extractText(formulaText);
        MutableString firstName = stripQuotes(firstText);
        if (firstText != null) {
          firstText.release();
        }
        TableColumn firstColumn = table.findColumn(firstName);
        if (firstName != null) {
          firstName.release();
        }
        MutableString lastText = ((ParseNode)ArchiveCodec.itemAt2(outerRuleNode.children, 7)).extractText(formulaText);
        MutableString lastName = stripQuotes(lastText);
        if (lastText != null) {
          lastText.release();
        }
        TableColumn lastColumn = table.findColumn(lastName);
        if (lastName != null) {
          lastName.release();
        }
        if ((firstColumn != null) && (lastColumn != null)) {
          tableRef = new TableReference(null, tableModel, table, firstColumn, lastColumn, 0);
        } else {
          tableRef = null;
        }
      }
    } else {
      // An unknown table still yields a reference, built with no table and no model, whereas an
      // unknown column or unrecognised row specifier above yields null.
      tableRef = new TableReference(null, null);
    }
    if (tableName != null) {
      tableName.release();
    }
    // cellHolder and tableName are released on every path, including when the table was not found.
    if (cellHolder != null) {
      cellHolder.release();
    }
    return tableRef;
  }
  
  /**
   * Returns a trimmed copy of the text with single quote escapes removed.
   */
  public MutableString stripQuotes(MutableString input)
  {
    TextBuilder result = ArchiveCodec.makeKeyOrNull(input, false);
    ArchiveCodec.trimText(result);
    // Length is reread each pass since deletions shorten the text; after a deletion i still
    // advances, so the character that moved into slot i is skipped. Trace for a''b: i=1 is a quote
    // and is deleted giving a'b, then i=2 is b, so a doubled quote becomes one. For 'x' both
    // quotes go: i=0 deletes giving x', then i=1 deletes giving x.
    for (int i = 0; i < ArchiveCodec.lengthOf2((MutableString)result); i++) {
      if (ArchiveCodec.charAt2((MutableString)result, i) == '\'') {
        ArchiveCodec.deleteSpan(result, i, 1);
      }
    }
    return result;
  }
  
  public TableReferenceResolver() {}
}
