/*
 * Walks layout nodes and turns list paragraphs into numbering records for a DocumentContent. For
 * each DataCell whose paragraph properties carry a list type, onRunStart starts a new list when
 * the type differs from the previous paragraph's. It fills in the shape's list keys, bodies, level
 * records, names and group references, then tags the cell's decoration with the paragraph's list
 * level and list id. lastLevel and nextNumber carry state between calls, so cells must be visited
 * in document order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;

class BulletNumbering extends SelectionFilter {
   public DocumentContent shape = null;
   public ParaDefs.ListType lastLevel = ParaDefs.ListType._pls_none;
   /**
    * Counts the lists created so far; the next new list gets id nextNumber + 1, so a fresh filter
    * starts at id 1.
    */
   public int nextNumber = 0;
   public BulletNumbering(DocumentContent shape) {
      this.shape = shape;
      this.nextNumber = 0;
      this.lastLevel = ParaDefs.ListType._pls_none;
   }
   public void onRunStart(LayoutNode2 component, int index, int termCount,
         int familyCount) {
      if (component instanceof DataCell) {
         DataCell cell = ((DataCell) component);
         Paragraph3 paraProps = cell.getParaProps();
         if (paraProps != null) {
            ParaDefs.ListType listMode = paraProps.getListType();
            if (listMode != ParaDefs.ListType._pls_none) {
               boolean numbered = (listMode == ParaDefs.ListType._pls_numbered);
               int id = this.nextNumber;
               // A new list starts when the list type changes or the previous paragraph had none,
               // since every other paragraph resets lastLevel. Example: bulleted, bulleted,
               // numbered gives ids 1, 1, 2; bulleted, plain, bulleted gives 1 and 2.
               if (this.lastLevel != listMode) { id++;
                  // The list override (LFO) of the new list: its template id, and no level
                  // overrides (the writer gives its LFOData the cp -1).
                  ArchiveCodec.appendItem(this.shape.chartObjects.keys,
                        new ListKey(id), false);
                  ListBody override = new ListBody();
                  override.entries = ArchiveCodec.getDefaultState();
                  ArchiveCodec.appendItem(this.shape.chartObjects.bodies,
                        override, false);
                  // One record per list holds the nine level entries appended below; firstIndex
                  // ties it to the list id.
                  ValueSetRecord records = new ValueSetRecord();
                  records.firstIndex = id; records.flagOne = false;
                  records.flagThree = true;
                  ArchiveCodec.appendItem(this.shape.characterRuns.records,
                        records, false);
                  // Formats cycle every three levels. For numbered lists, levels 0, 3 and 6 use
                  // Arabic, levels 1, 4 and 7 lowercase letters, and levels 2, 5 and 8 lowercase
                  // Roman; bulleted lists use the bullet style at every level.
                  for (int i = 0; i < 9; i++) {
                     ArrayRecord entry = new ArrayRecord();
                     HeaderRecord hdr = entry.header;
                     hdr.size = 1; hdr.type = ((byte) (numbered ?
                        ((i % 3 == 0) ? DisplayOptions.NumberingStyle.msonfcArabic :
                              ((i % 3 == 1) ? DisplayOptions.NumberingStyle.msonfcLCLetter :
                           DisplayOptions.NumberingStyle.msonfcLCRoman)) :
                     DisplayOptions.NumberingStyle.msonfcBullet).getValue());
                     hdr.flagC = true;
                     // Nine zeroed bytes whose first byte is 1 for numbered lists and 0 for
                     // bullets.
                     hdr.data = new byte[9];
                     ByteArrays.clear(hdr.data, 0, 9);
                     hdr.data[0] = (byte) (numbered ? 1 : 0);
                     hdr.offset = 360;
                     // Indent grows by 360 per level from 720. Example: level 2 gives 1440
                     // (0x05A0), so rounded holds low byte 0xA0 then high byte 0x05.
                     int left = 720 + (i * 360);
                     byte[] rounded = { 0, 1, ((byte) ((short) left & 0xFF)),
                           (byte) (((short) left & (short) 0xff00) >>> 8), 6 };
                     ArchiveCodec.appendItem(entry.rowItems, new
                        TagValue().setChar((char) 0x840F, (char) left), false);
                     ArchiveCodec.appendItem(entry.rowItems, new
                        TagValue().setChar((char) 0x8411, (char) 0xfe98), false);
                     ArchiveCodec.appendItem(entry.rowItems, new
                        TagValue().setBytes((char) 0xc615, rounded, (char) 5), false);
                     ArchiveCodec.appendItem(entry.rowItems, new
                        TagValue().setChar((char) 0x845E, (char) left), false);
                     ArchiveCodec.appendItem(entry.rowItems, new
                        TagValue().setChar((char) 0x8460, (char) 0xfe98), false);
                     // Only bullet levels get these column items; their value cycles 1, 4, 7 with
                     // the level, and the 0x4a5e item is added only on levels 1, 4 and 7.
                     if (!numbered) {
                        char alignVal = (char) ((i % 3 == 0) ? 1 : ((i % 3 == 1) ? 4 : 7));
                        ArchiveCodec.appendItem(entry.columnItems, new
                           TagValue().setChar((char) 0x4a4f, alignVal), false);
                        ArchiveCodec.appendItem(entry.columnItems, new
                           TagValue().setChar((char) 0x4a51, alignVal), false);
                        if (i % 3 == 1) {
                           ArchiveCodec.appendItem(entry.columnItems, new
                              TagValue().setChar((char) 0x4a5e, (char) 4), false);
                        }
                        ArchiveCodec.appendItem(entry.columnItems, new
                           TagValue().setByte((char) 0x286f, (byte) 0), false);
                     }
                     ArchiveCodec.appendItem(entry.columnItems, new
                        TagValue().setInt((char) 0x6887, 0), false);
                     ArchiveCodec.appendItem(entry.columnItems, new
                        TagValue().setChar((char) 0x4888, (char) 0), false);
                     // Bullets get one glyph, numbered levels two chars; for example, level 3
                     // stores char 3 then '.'.
                     CharStringValue pStr = entry.trailer;
                     if (!numbered) { pStr.charCount = (char) 1;
                        // bullet glyph, cycling every three levels
                        pStr.chars = new char[entry.trailer.charCount];
                        pStr.chars[0] = (char) ((i % 3 == 0) ? 0xf0b7 : ((i % 3 == 1) ? 111 : 0xf0a7));
                     } else { pStr.charCount = (char) 2;
                        // level placeholder followed by a dot
                        pStr.chars = new char[entry.trailer.charCount]; pStr.chars[0] =
                        (char) i; pStr.chars[1] = '.';
                     }
                     ArchiveCodec.appendItem(records.subRecord, entry, false);
                  }
                  ValueHolder chart = new ValueHolder();
                  ArchiveCodec.appendItem(this.shape.listNames.entries, chart,
                        false);
                  ListEntryGroup chartLists = null;
                  // All lists share one group: the first list creates it, and later ones reuse the
                  // entry at index 0 and append their own reference.
                  if (ArchiveCodec.isEmptyElements((ArrayValue) this.shape.listGroups)) {
                     chartLists = new ListEntryGroup();
                     ArchiveCodec.appendItem(this.shape.listGroups,
                        chartLists, false);
                  }
                  else { chartLists = ((ListEntryGroup)
                     ArchiveCodec.itemAt2(this.shape.listGroups, 0));
                  }
                  CellReference chartOptions = new CellReference();
                  // Takes nextNumber before the increment below, which is id minus one, so the
                  // first list gets row 0.
                  chartOptions.row = (char) this.nextNumber;
                  chartOptions.column = (char) 12;
                  chartOptions.absoluteFlag = false;
                  ArchiveCodec.appendItem(chartLists.cellRefs, chartOptions, false);
                  this.nextNumber++;
               }
               // Runs for every list paragraph, new list or not; the decoration must be a
               // CharRunEntry or the cast throws ClassCastException.
               CharRunEntry overlay = ((CharRunEntry) cell.getDecoration());
               overlay.kind = ((char) 0x1e);
               // writeListLevel fills buffer, and its value after the call is stored truncated to
               // one byte.
               ByteBuf buffer = new ByteBuf(0);
               // sprmPIlvl (0x260a) takes the paragraph's list level.
               paraProps.writeListLevel(buffer);
               ArchiveCodec.appendItem(overlay.runs, new
                  TagValue().setByte((char) 0x260a, ((byte) buffer.get())), false);
               // The list id links this paragraph to the records made above or by an earlier
               // paragraph of the same list.
               ArchiveCodec.appendItem(overlay.runs, new
                  TagValue().setChar((char) 0x460b, ((char) id)), false);
               this.lastLevel = listMode;
            } else {
               // A non-list paragraph breaks the run, so the next list paragraph starts a new
               // list.
               this.lastLevel = ParaDefs.ListType._pls_none;
            }
         } else {
            // Cells without paragraph properties, and non-DataCell nodes below, break the run the
            // same way.
            this.lastLevel = ParaDefs.ListType._pls_none;
         }
      } else {
         this.lastLevel = ParaDefs.ListType._pls_none;
      }
   }
}
