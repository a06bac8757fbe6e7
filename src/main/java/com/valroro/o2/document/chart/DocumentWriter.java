/*
 * Builds a DocumentEditor2 from a stream of calls. Characters collect in textBuffer and are
 * written by flushText at the cursor chosen by currentTarget (a table cell, a header or footer, or
 * the body), with the character props on top of containerStack applied to the inserted span. Each
 * character-format setter flushes first, so buffered text keeps the formatting in force when it
 * was appended. Paragraph settings change paragraphFormat and reach the document when addContainer
 * runs on a line break or section end. The usingPageStyle and inTextBox flags redirect output
 * until endPageSection or the end of addFieldBlock, and finishDocument is the last call.
 */
package com.valroro.o2.document.chart;

import com.valroro.iphone.GraphicsUtils;
import com.valroro.text.BytesValue;
import com.valroro.text.MutableString;
import com.valroro.o2.formula.ColorValue;
import com.valroro.datetime.SheetObject;
import com.valroro.o2.formula.Border;
import com.valroro.o2.formula.CharacterProps;
import com.valroro.o2.formula.CharacterProperties;
import com.valroro.o2.formula.CellRecord3;
import com.valroro.o2.formula.DocumentEditor3;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.DoubleBoundsAtom;
import com.valroro.o2.formula.DrawingProps;
import com.valroro.o2.formula.FontEnums;
import com.valroro.o2.formula.LayoutEnums;
import com.valroro.o2.formula.MasterRecord;
import com.valroro.o2.formula.PictureShape;
import com.valroro.o2.formula.Schedule;
import com.valroro.o2.formula.TextCursor;
import com.valroro.o2.formula.TextEnums;
import com.valroro.o2.formula.TextRange;
import com.valroro.utils.FillPatternUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DocumentWriter {
   /**
    * Stack of character-property sets whose top is mirrored in currentContainer. resetState
    * replaces the top entry with the root frame. pushContainer and popContainer must be paired:
    * popping the last entry leaves currentContainer null, and popping an empty Stack throws
    * EmptyStackException.
    */
   private final Stack<CharacterProps> containerStack = new Stack<>();
   /**
    * Left and right margins in inches, kept as a twips value minus 1.25. applyLeftMargin and
    * applyRightMargin subtract them from the indent they are given.
    */
   private double leftMargin;
   private double rightMargin;
   /**
    * Paragraph spacing before and after, in twips. applyMargins re-applies it whenever
    * paragraphFormat is replaced.
    */
   private int spaceBefore;
   private int spaceAfter;
   /**
    * Pending characters not yet in the document; flushText empties it.
    */
   private StringBuilder textBuffer = new StringBuilder();
   /**
    * One buffer per table-cell line for addFieldBlock, indexed by the line number given to
    * appendLineChar.
    */
   private List<StringBuilder> lineBuffers = new ArrayList<>();
   /**
    * Cell that flushText writes into while inTextBox is true; addFieldBlock sets it for each cell
    * in turn.
    */
   private CellRecord3 cellRef;
   private boolean inTextBox;
   private final DocumentEditor2 document = new DocumentEditor2();
   public final DocumentEditor3 root;
   private final DoubleBoundsAtom pageSettings;
   private final TextCursor body;
   /**
    * When true and inTextBox is false, text goes to pageStyle instead of the body.
    */
   private boolean usingPageStyle;
   private MasterRecord pageStyle;
   /**
    * Paragraph properties edited by the alignment, indent, spacing, border and tab setters. It is
    * the document's own set, or a header's or footer's after startHeaderSection or
    * startFooterSection, until resetParagraphFormat switches back.
    */
   private CharacterProperties paragraphFormat;
   private CharacterProps currentContainer;
   /**
    * Border most recently chosen by an applyBorder method. The width, spacing, colour and style
    * setters change only this border and do nothing while it is null.
    */
   private Border currentBorder;

   /**
    * Order matters: paragraphFormat and currentContainer must be set before resetState,
    * applyMargins and the layout setters, which write through them. Page width and height defaults
    * are twips and are stored as inches.
    */
   public DocumentWriter() {
      // With 1440 twips per inch, a default of 1800 twips gives a stored margin of 0, and 2880
      // gives 0.75.
      this.leftMargin = GraphicsUtils.twipsToInches((double)DocumentSettings.settings.get("margl").defaultValue) - 1.25D;
      this.rightMargin = GraphicsUtils.twipsToInches((double)DocumentSettings.settings.get("margr").defaultValue) - 1.25D;
      this.spaceBefore = DocumentSettings.settings.get("sb").defaultValue;
      this.spaceAfter = DocumentSettings.settings.get("sa").defaultValue;
      this.document.getSettings().setFlag(false);
      this.root = this.document.getEditor();
      this.pageSettings = this.root.getSpacing();
      this.body = this.document.getCursor();
      this.paragraphFormat = (CharacterProperties)this.document.getCharacterProperties();
      this.currentContainer = this.root.getFrame();
      this.root.resetStyles();
      this.resetState();
      this.applyMargins();
      this.applyLayoutSizes();
      this.setPageWidth(DocumentSettings.settings.get("paperw").defaultValue);
      this.setPageHeight(DocumentSettings.settings.get("paperh").defaultValue);
   }

   /**
    * Returns character formatting to defaults by replacing the top container with the root frame
    * and setting every character property explicitly.
    */
   private void resetState() {
      if(!this.containerStack.isEmpty()) {
         this.containerStack.pop();
      }

      this.currentContainer = this.containerStack.push(this.root.getFrame());
      // The division is on ints, so a default of 25 gives 12.0 points.
      this.setFontSize((float)(DocumentSettings.settings.get("fs").defaultValue / 2));
      this.setBold(false);
      this.setItalic(false);
      this.setUnderline(false);
      this.setColor(-16777216);
      this.setHidden(false);
      this.setHighlight(0);
      this.setStrike(false);
      this.setSuperscript(false);
      this.setSubscript(false);
   }

   /**
    * Re-applies the stored first-line indent, spacing and margins to whichever paragraphFormat is
    * current.
    */
   private void applyMargins() {
      this.setFirstLineIndent(0);
      this.setSpaceBefore(this.spaceBefore);
      this.setSpaceAfter(this.spaceAfter);
      // leftMargin is converted to twips and back, and applyLeftMargin subtracts leftMargin again,
      // so the left indent set here is zero apart from truncation to int twips.
      this.applyLeftMargin((int)GraphicsUtils.inchesToTwips(this.leftMargin));
      this.applyRightMargin((int)GraphicsUtils.inchesToTwips(this.rightMargin));
   }

   /**
    * Column count and header and footer positions come from defaults here, so reapplySizes
    * restores defaults rather than earlier settings.
    */
   private void applyLayoutSizes() {
      this.setColumnCount(DocumentSettings.settings.get("cols").defaultValue);
      this.setHeaderY(DocumentSettings.settings.get("headery").defaultValue);
      this.setFooterY(DocumentSettings.settings.get("footery").defaultValue);
   }

   /**
    * Does nothing on an empty buffer. The buffer is cleared before inserting. A copy of the cursor
    * taken before insertion is passed, together with the cursor itself and the current container,
    * to applyHeader, so the character props apply from the pre-insert position.
    */
   private void flushText() {
      int length = this.textBuffer.length();
      if(length > 0) {
         MutableString chunk = new MutableString(this.textBuffer.toString());
         this.textBuffer.delete(0, length);
         TextCursor insertText = this.currentTarget();
         TextCursor lastPos = insertText.copy();
         this.document.insertText(insertText, chunk);
         this.document.applyHeader(lastPos, insertText, this.currentContainer);
      }
   }

   // Text goes into the current table cell, the current header/footer, or else the body.
   private TextCursor currentTarget() {
      // A table cell takes precedence over a header or footer, and both write at the cursor for
      // position length - 1.
      return this.inTextBox?this.cellRef.getCursorAt(this.cellRef.getLength() - 1):(this.usingPageStyle?this.pageStyle.getCursorAt(this.pageStyle.getLength() - 1):this.body);
   }

   /**
    * Applies paragraphFormat over an empty range when the cursor is at a block start, otherwise
    * from the cursor to the end.
    */
   private void addContainer(TextCursor target) {
      TextRange range = target.isAtBlockStart()?new TextRange(target, target):target.selectToEnd();
      this.document.applyRangeStyle(range, this.paragraphFormat);
   }

   /**
    * Defaults for a newly chosen border: colour -16777216 and size 1, which the border setters can
    * later override.
    */
   private static void applyBorderStyle(Border dstBorder) {
      ColorValue color = new ColorValue();
      color.setColor(-16777216);
      dstBorder.setColor(color);
      dstBorder.setSize(1);
   }

   /**
    * Applies a range over the last character before the body cursor, then hands back the document;
    * call it after all content is written.
    */
   DocumentEditor2 finishDocument() {
      int offset = this.body.getPosition();
      this.document.applyRange(this.document.textRange(offset - 1, offset));
      return this.document;
   }

   /**
    * Converts a FloatRect into a SheetObject and inserts it at the body cursor, not at
    * currentTarget. The short casts keep 16 bits. Width and height are scaled by 10 and cast to
    * char, which is unsigned 16-bit, so a width of 12 gives 120. Pending text is flushed first so
    * it lands before the symbol.
    */
   PictureShape addDrawing(FloatRect drawable) {
      SheetObject object = new SheetObject();
      object.type = drawable.type;
      object.top = (short)drawable.top;
      object.left = (short)drawable.left;
      object.widthUnits = (char)(drawable.width * 10);
      object.heightUnits = (char)(drawable.height * 10);
      object.setFormula(new BytesValue().setData(drawable.data));
      this.flushText();
      return this.document.insertSymbol(this.body, object);
   }

   /**
    * Flushes pending text, then sets text on the current container itself; nothing is inserted at
    * a cursor here.
    */
   void addText(String text) {
      this.flushText();
      this.currentContainer.setText(new MutableString(text));
   }

   /**
    * Flushing before the reset keeps pending text in the formatting it was appended with.
    */
   void flushAndReset() {
      this.flushText();
      this.resetState();
   }

   /**
    * A carriage return ends the paragraph instead of being buffered directly; appendLineBreak then
    * buffers the '\r' itself.
    */
   void appendChar(char c) {
      if(c == '\r') {
         this.appendLineBreak();
      } else {
         this.textBuffer.append(c);
      }
   }

   /**
    * Width arrives in twips and is stored in inches.
    */
   void setPageWidth(int width) {
      this.pageSettings.first = GraphicsUtils.twipsToInches((double)width);
   }

   void setPageHeight(int height) {
      this.pageSettings.second = GraphicsUtils.twipsToInches((double)height);
   }

   /**
    * Flushes first so pending body text is not written into the header. DEFAULT and RIGHT_PAGES
    * both select the default header. After the switch, paragraphFormat belongs to the header, and
    * applyMargins copies the stored spacing and margins into it.
    */
   void startHeaderSection(DocumentWriter.PageSelector selector) {
      this.flushText();
      switch(selector) {
      case FIRST_PAGE:
         this.pageStyle = this.body.getContainer().firstHeader();
         break;
      case LEFT_PAGES:
         this.pageStyle = this.body.getContainer().leftHeader();
         break;
      default:
         this.pageStyle = this.body.getContainer().defaultHeader();
      }

      this.paragraphFormat = (CharacterProperties)this.pageStyle.getCharacterProperties();
      this.applyMargins();
      this.usingPageStyle = true;
   }

   /**
    * Shared end for header and footer sections: it flushes into pageStyle, applies paragraphFormat
    * at the body cursor, then sends text back to the body. paragraphFormat still points at the
    * header's or footer's set until resetParagraphFormat runs.
    */
   void endPageSection() {
      this.flushText();
      this.addContainer(this.body);
      this.usingPageStyle = false;
      this.pageStyle = null;
   }

   /**
    * Mirrors startHeaderSection for footers; DEFAULT and RIGHT_PAGES both select the default
    * footer.
    */
   void startFooterSection(DocumentWriter.PageSelector selector) {
      this.flushText();
      switch(selector) {
      case FIRST_PAGE:
         this.pageStyle = this.body.getContainer().firstFooter();
         break;
      case LEFT_PAGES:
         this.pageStyle = this.body.getContainer().leftFooter();
         break;
      default:
         this.pageStyle = this.body.getContainer().defaultFooter();
      }

      this.paragraphFormat = (CharacterProperties)this.pageStyle.getCharacterProperties();
      this.applyMargins();
      this.usingPageStyle = true;
   }

   void appendTab() {
      this.textBuffer.append('\t');
   }

   /**
    * Order matters: pending text is flushed before addContainer, so the paragraph format applies
    * at the target after that text. The '\r' stays buffered and goes out with the next flush.
    */
   void appendLineBreak() {
      this.flushText();
      this.addContainer(this.currentTarget());
      this.textBuffer.append('\r');
   }

   /**
    * U+2028 is the Unicode line separator, a break inside the paragraph, and is buffered like any
    * character.
    */
   void appendLineSeparator() {
      this.textBuffer.append('\u2028');
   }

   void skipLineSetting(int line) {
   }

   void skipNoColumnSetting(int notCol) {
   }

   /**
    * Grows lineBuffers so that index line exists: appendLineChar(2, 'x') on an empty list adds
    * three buffers and appends to the third. A negative line throws IndexOutOfBoundsException.
    */
   void appendLineChar(int line, char c) {
      while(line >= this.lineBuffers.size()) {
         this.lineBuffers.add(new StringBuilder());
      }

      this.lineBuffers.get(line).append(c);
   }

   /**
    * Flushes, then applies the column count from the body cursor.
    */
   void setColumnCount(int colCount) {
      this.flushText();
      this.document.applyColumns(this.body, this.body, colCount);
   }

   void addColumnBreak() {
      this.flushText();
      this.document.insertColumnBreak(this.body);
   }

   void addPageNumberField() {
      this.flushText();
      this.document.insertField(this.body, this.body.getContainer().newPageNumberField());
   }

   void addSectionMark() {
      this.flushText();
      this.document.insertSectionBreak(this.body);
   }

   void skipMarginSetting(int doMargin) {
   }

   /**
    * Writes the lines gathered by appendLineChar into a new table and does nothing when none were
    * gathered. While inTextBox is set, each line's text is appended and flushed into cell (0, i)
    * under a pushed copy of the current container. Afterwards the body cursor moves to the line
    * end, the buffers are cleared, the copy is popped and output returns to the normal targets.
    */
   void addFieldBlock(RtfTableRow block) {
      // Pending text is flushed to the normal target before inTextBox redirects output.
      this.flushText();
      if(!this.lineBuffers.isEmpty()) {
         this.inTextBox = true;
         this.currentContainer = this.containerStack.push((CharacterProps)this.currentContainer.copy());
         this.applyMargins();
         // The body index is set to the paragraph's outline level before the table insert and to
         // one less after it.
         this.body.setIndex(this.body.getParagraph().getOutlineLevelValue());
         Schedule table = this.document.insertTableAt(this.body, block.getCount(), 1);
         ChartStyler.applyChart(table, block);

         for(int i = 0; i < this.lineBuffers.size(); ++i) {
            this.cellRef = table.getCell(0, i);
            // getCell may return null; that line's text is then dropped by the clear below.
            if(this.cellRef != null) {
               StringBuilder sb = this.lineBuffers.get(i);
               // textBuffer is empty here because each pass flushes it, so the cell receives only
               // this line.
               this.textBuffer.append(sb.toString());
               this.flushText();
            }
         }

         this.body.moveToLineEnd();
         this.body.setIndex(this.body.getParagraph().getOutlineLevelValue() - 1);
         this.lineBuffers.clear();
         this.containerStack.pop();
         this.currentContainer = this.containerStack.isEmpty()?null:this.containerStack.peek();
         this.inTextBox = false;
      }

   }

   /**
    * Saves the formatting: the copy becomes the new top, later setters change it, and popContainer
    * returns to the saved props.
    */
   void pushContainer() {
      this.flushText();
      this.currentContainer = this.containerStack.push((CharacterProps)this.currentContainer.copy());
   }

   /**
    * Flushes first so pending text keeps the inner formatting.
    */
   void popContainer() {
      this.flushText();
      this.containerStack.pop();
      this.currentContainer = this.containerStack.isEmpty()?null:this.containerStack.peek();
   }

   void skipPcSetting(int pc) {
   }

   /**
    * Ignores objects without a picture. The picture is inserted at the body cursor and made
    * floating at offset 0, 0. Its DrawingProps then receive wrap, position and distance settings,
    * and codes outside the switch cases leave that property unset.
    */
   void addFloatingObject(FloatingObject object) {
      this.flushText();
      if(object.picture != null) {
         DrawingProps d = this.addDrawing(object.picture).convertToFloating(0.0D, 0.0D).getDrawing();
         // wrapType 1 to 5 map to above/below, square, none, tight and through; 0 or other values
         // set nothing.
         switch(object.wrapType) {
         case 1:
            d.setProperty(TextEnums.WrapType._wt_above_below);
            break;
         case 2:
            d.setProperty(TextEnums.WrapType._wt_wrap_square);
            break;
         case 3:
            d.setProperty(TextEnums.WrapType._wt_none);
            break;
         case 4:
            d.setProperty(TextEnums.WrapType._wt_wrap_tight);
            break;
         case 5:
            d.setProperty(TextEnums.WrapType._wt_wrap_through);
         }

         // Alignment is used only when both flags are set; otherwise the object gets explicit
         // bounds from its twips rectangle.
         if(object.alignEnabled && object.alignSet) {
            switch(object.vAlign) {
            case 1:
               d.setProperty(LayoutEnums.VerticalAlign._dva_top);
               break;
            case 2:
               d.setProperty(LayoutEnums.VerticalAlign._dva_center);
               break;
            case 3:
               d.setProperty(LayoutEnums.VerticalAlign._dva_bottom);
               break;
            case 4:
               d.setProperty(LayoutEnums.VerticalAlign._dva_inside);
               break;
            case 5:
               d.setProperty(LayoutEnums.VerticalAlign._dva_outside);
            }

            switch(object.hAlign) {
            case 1:
               d.setProperty(LayoutEnums.HorizontalAlign._dha_left);
               break;
            case 2:
               d.setProperty(LayoutEnums.HorizontalAlign._dha_center);
               break;
            case 3:
               d.setProperty(LayoutEnums.HorizontalAlign._dha_right);
               break;
            case 4:
               d.setProperty(LayoutEnums.HorizontalAlign._dha_inside);
               break;
            case 5:
               d.setProperty(LayoutEnums.HorizontalAlign._dha_outside);
            case 0:
            }
         } else {
            // Bounds are converted from twips to inches at 1440 per inch: left 1440, top 720,
            // right 4320 and bottom 2160 give x 1, y 0.5, width 2 and height 1.
            d.setBounds(this.body.getPosition(), GraphicsUtils.twipsToInches((double)object.left), GraphicsUtils.twipsToInches((double)object.top), GraphicsUtils.twipsToInches((double)(object.right - object.left)), GraphicsUtils.twipsToInches((double)(object.bottom - object.top)));
         }

         // An enabled vRelType code takes priority. Otherwise the first true flag among vRelPage,
         // vRelParagraph and vRelTopMargin decides, and none leaves the property unset.
         if(object.vRelEnabled) {
            switch(object.vRelType) {
            case 0:
               d.setProperty(LayoutEnums.VerticalRelative._dvrt_margin);
               break;
            case 1:
               d.setProperty(LayoutEnums.VerticalRelative._dvrt_page);
               break;
            case 2:
               d.setProperty(LayoutEnums.VerticalRelative._dvrt_paragraph);
               break;
            case 3:
               d.setProperty(LayoutEnums.VerticalRelative._dvrt_line);
            }
         } else if(object.vRelPage) {
            d.setProperty(LayoutEnums.VerticalRelative._dvrt_page);
         } else if(object.vRelParagraph) {
            d.setProperty(LayoutEnums.VerticalRelative._dvrt_paragraph);
         } else if(object.vRelTopMargin) {
            d.setProperty(LayoutEnums.VerticalRelative._dvrt_topMargin);
         }

         // hRelType -1 or an unknown code sets nothing. Without hRelEnabled, the first true flag
         // among hRelMargin, hRelColumn and hRelLeftMargin decides.
         if(object.hRelEnabled) {
            switch(object.hRelType) {
            case -1:
            default:
               break;
            case 0:
               d.setProperty(LayoutEnums.HorizontalRelative._dhrt_margin);
               break;
            case 1:
               d.setProperty(LayoutEnums.HorizontalRelative._dhrt_page);
               break;
            case 2:
               d.setProperty(LayoutEnums.HorizontalRelative._dhrt_column);
               break;
            case 3:
               d.setProperty(LayoutEnums.HorizontalRelative._dhrt_character);
            }
         } else if(object.hRelMargin) {
            d.setProperty(LayoutEnums.HorizontalRelative._dhrt_page);
         } else if(object.hRelColumn) {
            d.setProperty(LayoutEnums.HorizontalRelative._dhrt_column);
         } else if(object.hRelLeftMargin) {
            d.setProperty(LayoutEnums.HorizontalRelative._dhrt_leftMargin);
         }

         d.setDistance((double)object.distance);
      }

   }

   /**
    * Points paragraphFormat back at the document's own set, for example after a header or footer,
    * and re-applies the stored margins.
    */
   void resetParagraphFormat() {
      this.paragraphFormat = (CharacterProperties)this.document.getCharacterProperties();
      this.applyMargins();
   }

   /**
    * Stores the indent in inches less 1.25, so 2880 twips becomes 0.75, then sets it through
    * applyLeftMargin.
    */
   void setLeftIndent(int indent) {
      this.leftMargin = GraphicsUtils.twipsToInches((double)indent) - 1.25D;
      this.applyLeftMargin((int)GraphicsUtils.inchesToTwips(this.leftMargin));
   }

   void setRightIndent(int indent) {
      this.rightMargin = GraphicsUtils.twipsToInches((double)indent) - 1.25D;
      this.applyRightMargin((int)GraphicsUtils.inchesToTwips(this.rightMargin));
   }

   void setFirstLineIndent(int indent) {
      this.paragraphFormat.setFirstLineIndent(GraphicsUtils.twipsToInches((double)indent));
   }

   /**
    * Subtracts leftMargin from the given indent: after setLeftIndent(2880), applyLeftMargin(2160)
    * stores 1.5 - 0.75 = 0.75 inch.
    */
   void applyLeftMargin(int indent) {
      double indentInches = GraphicsUtils.twipsToInches((double)indent) - this.leftMargin;
      this.paragraphFormat.ensureIndentation().setLeft(indentInches);
   }

   void applyRightMargin(int indent) {
      double indentInches = GraphicsUtils.twipsToInches((double)indent) - this.rightMargin;
      this.paragraphFormat.ensureIndentation().setRight(indentInches);
   }

   /**
    * Spacing arrives in twips and is stored in inches, so 240 twips gives 1/6 inch.
    */
   void setSpaceBefore(int before) {
      this.paragraphFormat.ensureIndentation().setSpaceBefore(GraphicsUtils.twipsToInches((double)before));
   }

   void setSpaceAfter(int after) {
      this.paragraphFormat.ensureIndentation().setSpaceAfter(GraphicsUtils.twipsToInches((double)after));
   }

   /**
    * Alignment setters change paragraphFormat without flushing, because paragraph format reaches
    * text only through addContainer.
    */
   void alignLeft() {
      this.paragraphFormat.setAlignment(TextEnums.ParagraphAlignmentType._ta_left);
   }

   void alignCenter() {
      this.paragraphFormat.setAlignment(TextEnums.ParagraphAlignmentType._ta_center);
   }

   void alignRight() {
      this.paragraphFormat.setAlignment(TextEnums.ParagraphAlignmentType._ta_right);
   }

   void alignJustified() {
      this.paragraphFormat.setAlignment(TextEnums.ParagraphAlignmentType._ta_justified);
   }

   /**
    * Each character-format setter flushes first so text already buffered keeps the previous
    * formatting; the change goes to the top container.
    */
   void setBold(boolean bold) {
      this.flushText();
      this.currentContainer.setBold(bold);
   }

   void setUnderline(boolean underline) {
      this.flushText();
      this.currentContainer.setUnderlined(underline);
   }

   void setItalic(boolean italic) {
      this.flushText();
      this.currentContainer.setItalic(italic);
   }

   void setFontSize(float pts) {
      this.flushText();
      this.currentContainer.setFontSize(pts, 1.0);
   }

   void setFontFamily(int fontId) {
      this.flushText();
      this.paragraphFormat.setBorderInfo(FillPatternUtils.createDefaultFill(fontId));
   }

   void setColor(int rgb) {
      this.flushText();
      this.currentContainer.setColor(rgb);
   }

   void setHidden(boolean hidden) {
      this.flushText();
      this.currentContainer.setVanish(hidden);
   }

   void setStrike(boolean strike) {
      this.flushText();
      this.currentContainer.setStrike(strike);
   }

   void setSuperscript(boolean superscript) {
      this.flushText();
      this.currentContainer.setVerticalAlign(superscript?FontEnums.ScriptStyle._dsss_superscript:FontEnums.ScriptStyle._dsss_normal);
   }

   void setSubscript(boolean subscript) {
      this.flushText();
      this.currentContainer.setVerticalAlign(subscript?FontEnums.ScriptStyle._dsss_subscript:FontEnums.ScriptStyle._dsss_normal);
   }

   /**
    * Each applyBorder method creates or fetches one side of the paragraph frame, gives it defaults
    * and makes it the target of the border setters below.
    */
   void applyBorderTop() {
      this.currentBorder = this.paragraphFormat.ensureFrame().ensureTopLeft();
      applyBorderStyle(this.currentBorder);
   }

   void applyBorderBottom() {
      this.currentBorder = this.paragraphFormat.ensureFrame().ensureBottomLeft();
      applyBorderStyle(this.currentBorder);
   }

   void applyBorderLeft() {
      this.currentBorder = this.paragraphFormat.ensureFrame().getOrCreateLeft();
      applyBorderStyle(this.currentBorder);
   }

   void applyBorderRight() {
      this.currentBorder = this.paragraphFormat.ensureFrame().getOrCreateRight();
      applyBorderStyle(this.currentBorder);
   }

   void applySingleBorder() {
      if(this.currentBorder != null) {
         this.currentBorder.setStyle(LayoutEnums.BorderStyle._dbs_single);
      }

   }

   void setBorderWidth(int width) {
      if(this.currentBorder != null) {
         // Twips to points: 40 twips is 1/36 inch, which is 2 points. The int cast truncates, so
         // 30 twips gives 1.
         this.currentBorder.setSize((int)GraphicsUtils.inchesToPoints(GraphicsUtils.twipsToInches((double)width)));
      }

   }

   void setBorderSpacing(int spacing) {
      if(this.currentBorder != null) {
         this.currentBorder.setSpace((int)GraphicsUtils.inchesToPoints(GraphicsUtils.twipsToInches((double)spacing)));
      }

   }

   void setBorderColor(int color) {
      if(this.currentBorder != null) {
         ColorValue ofsColor = new ColorValue();
         ofsColor.setColor(color);
         this.currentBorder.setColor(ofsColor);
      }

   }

   /**
    * Adds a left tab stop with no leader at the given position, converted to inches; each call
    * adds another stop.
    */
   void setTabStop(int twips) {
      this.paragraphFormat.ensureBorders().addValue(GraphicsUtils.twipsToInches((double)twips), TextEnums.TabStopType._tst_left, TextEnums.TabLeaderType._tslt_none);
   }

   /**
    * Break setters change the body's section container directly and do not flush pending text.
    */
   void setNewPageBreak() {
      this.body.getContainer().setBreakType(TextEnums.BreakType._sbt_new_page);
   }

   void setEvenPageBreak() {
      this.body.getContainer().setBreakType(TextEnums.BreakType._sbt_even_page);
   }

   void setNewColumnBreak() {
      this.body.getContainer().setBreakType(TextEnums.BreakType._sbt_new_column);
   }

   void setOddPageBreak() {
      this.body.getContainer().setBreakType(TextEnums.BreakType._sbt_odd_page);
   }

   void setContinuousBreak() {
      this.body.getContainer().setBreakType(TextEnums.BreakType._sbt_continuous);
   }

   /**
    * Header and footer distances are given in twips and stored in inches on the body's section.
    */
   void setHeaderY(int y) {
      this.body.getContainer().setHeaderPosition(GraphicsUtils.twipsToInches((double)y));
   }

   void setFooterY(int y) {
      this.body.getContainer().setFooterPosition(GraphicsUtils.twipsToInches((double)y));
   }

   void setHighlight(int rgb) {
      this.flushText();
      this.currentContainer.setSpacingColor(rgb);
   }

   /**
    * Because setColumnCount runs, this also flushes pending text.
    */
   void reapplySizes() {
      this.applyLayoutSizes();
   }

   /**
    * Chooses which header or footer variant a section targets; RIGHT_PAGES has no case of its own
    * in the start methods.
    */
   static enum PageSelector {
      DEFAULT,
      FIRST_PAGE,
      LEFT_PAGES,
      RIGHT_PAGES;
   }
}
