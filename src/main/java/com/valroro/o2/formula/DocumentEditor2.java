package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Guid;
import com.valroro.datetime.SheetObject;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.base.ObjectList;

public class DocumentEditor2
extends EditorBase
implements EditState
{
    public DocumentEditor3 editor = null;
    public int depth = 0;
    public TextTable table = null;
    public CellFormatVisitor cellVisitor = null;
    public CharacterProps charStyle = null;
    public Paragraph3 paragraph = null;
    /** A ContentHolder made by the constructor; it owns the document content once loaded. */
    public SheetHandlerBase contentHolder = null;
    /** The binary (DOC) document the content was loaded from or is saved as; null for other formats. */
    public DocumentContent content = null;
    /** Told when a table's rows or columns are resized or removed (see Schedule). */
    public LayoutEngine2 layoutEngine = null;
    /** The nodes looked up by position (comments, stubs, numbered fields); reset with the layout. */
    public DocumentRegistry registry = null;
    /** When set, table edits are passed on to the loaded file's own model (see TableMirror). */
    public TableMirror layout = null;
    public TableMirror pageLayout = null;
    public TableMirror rowListener = null;
    public TableMirror observer = null;
    public TableMirror formatSink = null;
    public TableMirror layoutState = null;
    /** When set, text edits are passed on to the loaded file's own model (see TextMirror). */
    public TextMirror textBridge = null;
    public TextMirror lineBuilder = null;
    public TextMirror rangeOps = null;
    /** Page and column breaks a node appends go to these (ListItemHandler, ChildRecordContainer). */
    public TextMirror owner = null;
    public TextMirror cursorTracker = null;
    public ShapeMirror shapes = null;
    public ShapeMirror imageRenderer = null;
    /** Keeps a floating drawing in step with the one it was merged from (see NumberedField.mergeFrom). */
    public ShapeMirror shapeManager = null;
    /** Begin, separator and end offsets of the fields, three slots per field (FieldPositionCalculator). */
    public VariableHeaderPage connectorTable = null;
    /** When set, the base the header and footer offsets in the loaded file's own model count from (see MasterRecord). */
    public OffsetSource offsetSource = null;
    
    public DocumentEditor2 createEmptyEditor()
    {
        return new DocumentEditor2();
    }

    /** The document's identity, made at random on first use; copied text remembers it (see RichText). */
    public Guid guid = null;

    public Guid getGuid()
    {
        if (guid == null)
        {
            guid = new Guid();
            guid.randomize();
        }
        return guid;
    }

    public boolean isEmpty()
    {
        return getLength() <= 1;
    }

    /** Nothing but the caret: the text is only the final paragraph mark. */
    public boolean isCaretOnly()
    {
        return isEmpty();
    }

    /** The document's styles and default formats. */
    public DocumentEditor3 getStyleSheet()
    {
        return editor;
    }

    public DocumentEditor3 getEditor()
    {
        return editor;
    }

    /** The root node of the document's content (see getEditor). */
    public DocumentEditor3 getBody()
    {
        return editor;
    }

    public DocumentEditor3 getModel()
    {
        return editor;
    }

    public int getStart()
    {
        return editor.getStart();
    }

    public int getLength()
    {
        return editor.getLength();
    }

    /** The position just past the document's last character. */
    public int getEnd()
    {
        return getStart() + getLength();
    }

    /** The node holding the document's content (see getBody); null before one is made. */
    public DocumentEditor3 getRootNode()
    {
        return editor;
    }

    public TextCursor getStartCursor()
    {
        return getCursorAt(0);
    }

    public int getItemCount()
    {
        return editor.getItemCount();
    }

    /** The paragraph format of the document's default paragraph style. */
    public Paragraph3 getDefaultParagraph()
    {
        return editor.getDefaultParagraph();
    }

    public Paragraph3 createParagraphStyle()
    {
        return createStyle((BaseValue) null);
    }

    public void update()
    {
        updateContent();
        updateLayout();
    }

    /** While batching or updating, edits pile up; turning either off brings content and layout up to date. */
    public boolean batching = false;
    public boolean updating = false;
    /** Unsaved edits: changed for the host, modified for the document's own saved state. */
    public boolean changed = false;
    public boolean modified = false;
    /** Set while the document is being copied into another (see copyInto). */
    public boolean copying = false;

    public void setBatching(boolean value)
    {
        boolean old = batching;
        batching = value;
        if (old && !value)
            update();
    }

    /** Returns the previous state, so a caller can put it back. */
    /** While silent, edits are not reported (see suspendUpdates); returns the previous setting. */
    public boolean setSilentMode(boolean silent)
    {
        return suspendUpdates(silent);
    }

    public boolean setUpdating(boolean value)
    {
        boolean old = updating;
        updating = value;
        if (old && !value)
            update();
        return old;
    }

    public void flushUpdates()
    {
        update();
    }

    public void setChanged(boolean value)
    {
        changed = value;
    }

    public void setDirty(boolean value)
    {
        changed = value;
    }

    public void setModified(boolean value)
    {
        modified = value;
    }

    public void updateContent()
    {
        editor.updateContent();
    }

    public void updateLayout()
    {
        editor.updateLayout();
    }

    public void invalidateLayout()
    {
        editor.invalidateLayout();
    }

    public TextRun getFirstRun()
    {
        EditorBase host = getHost();
        if (host instanceof HostNode)
            return ((HostNode)host).getFirstRun();
        return null;
    }

    public TextRun getLastRun()
    {
        EditorBase host = getHost();
        if (host instanceof HostNode)
            return ((HostNode)host).getLastRun();
        return null;
    }

    public ArrayValue getRuns()
    {
        EditorBase host = getHost();
        if (host instanceof HostNode)
            return ((HostNode)host).getRuns();
        return null;
    }

    public CharacterProps getCharStyle()
    {
        return charStyle;
    }

    public Paragraph3 getParagraph()
    {
        return paragraph;
    }

    public BaseValue getSource()
    {
        return null;
    }

    public EditorBase getHost()
    {
        return this;
    }

    /** The document root the content belongs to: a word document is its own root. */
    public CellFormat3 getContentRoot()
    {
        return this;
    }

    public BaseValue getHostReference()
    {
        return getHost();
    }

    public double getHostRatio()
    {
        EditorBase host = getHost();
        if (host instanceof HostNode)
            return ((HostNode)host).getRatio();
        return 0.5;
    }

    public int reportFragmentAt(int position, CellHolder holder)
    {
        int result = Integer.MAX_VALUE;
        DataCell cell = editor.getCellAt(position);
        if (cell != null)
        {
            result = position - cell.getStart();
            holder.set(cell.content);
            ByteBuf buffer = new ByteBuf(0);
            // the lookup result is not used
            if (((Paragraph)cell.content).findRunAt(result, buffer) != null)
		{
		}
        }
        else
        {
            SectionPage section = findSectionAt(position);
            if (section.getStart() + section.getLength() - 1 == position)
            {
                Paragraph lastParagraph = section.getContentParagraph();
                if (lastParagraph != null)
                {
                    holder.set(lastParagraph);
                    result = lastParagraph.getLength() - 1;
                }
            }
        }
        return result;
    }

    public int applyStyleAt(int position, ShapeContainer2 span, boolean backward)
    {
        int result = 0;
        TextCursor cursor = editor.getCursorAt(position);
        cursor.setRun(span);
        cursor.setForward(!backward);
        // Going backward with no run given, getRun finds the run before the position.
        ShapeContainer2 found = cursor.getRun();
        if (found != null)
        {
            int spanStart = found.getStart();
            result = found.getTargetStart();
            result = result + found.mapOffset(position - spanStart);
        }
        else
        {
            DataCell cell = cursor.getParagraphAt(false, true);
            if (cell != null)
            {
                int cellStart = cell.getStart();
                int cellLength = cell.getLength();
                int targetStart = cell.getTargetStart();
                if (position == cellLength + cellStart - 1)
                {
                    result = targetStart + cell.getTargetLength() - 1;
                }
                else
                {
                    result = targetStart + (position - cellStart);
                }
            }
            else
            {
                Schedule schedule = cursor.getTable(1);
                if (schedule != null)
                {
                    TableRow2 row = (TableRow2)schedule.findChildAt(position, null, true);
                    int rowStart = row.getStart();
                    int rowLength = row.getLength();
                    int targetStart = row.getTargetStart();
                    if (position == rowStart + rowLength - 1)
                    {
                        result = targetStart + row.getTargetLength() - 1;
                    }
                }
                else
                {
                    SectionPage section = cursor.getContainer();
                    if (section != null)
                    {
                        int sectionStart = section.getStart();
                        int sectionLength = section.getLength();
                        int targetStart = section.getTargetStart();
                        if (position == sectionStart + sectionLength - 1)
                        {
                            result = targetStart + section.getTargetLength() - 1;
                        }
                        else
                        {
                            result = position - sectionStart + targetStart;
                        }
                    }
                    else if (cursor.isAtEnd())
                    {
                        result = editor.getTargetStart() + editor.getTargetLength();
                    }
                }
            }
        }
        if (cursor != null)
            cursor.release();
        return result;
    }

    public int pasteAt(TextCursor cursor, RichText text)
    {
        boolean wasEditing = setEditing(true);
        history.beginBatch();
        Constants.TriState rich = text.isRich() ? Constants.TriState._true : Constants.TriState._invalid_bool;
        ArrayValue content = text.getContent();
        cursor.normalizeToEnd();
        cursor.collapse();
        int pasted = editor.paste(cursor, content, rich);
        history.finishPending(ByteArrays.localize(new MutableString("Paste"), null));
        setEditing(wasEditing);
        return pasted;
    }

    public RichText copyRange(CellRecord3 record)
    {
        boolean wasEditing = setEditing(true);
        RichText text = new RichText(this, '\u0002');
        text.appendItem((CellRecord3)record.cloneWith((FlagSet) null));
        setEditing(wasEditing);
        return text;
    }

    public RichText copyFragment(TableRow2 row)
    {
        boolean wasEditing = setEditing(true);
        RichText text = new RichText(this, '\u0001');
        text.appendItem((TableRow2)row.cloneWith((FlagSet) null));
        setEditing(wasEditing);
        return text;
    }

    public TextRangeFactory importDocument(ListHolder source)
    {
        TextRangeFactory factory = new TextRangeFactory(source, this);
        NodeList state = ArchiveCodec.getDefaultState();
        TextCollector collector = new TextCollector(this, state);
        editor.collect(collector);
        MutableString text = collector.collectText() == null ? null :collector.collectText().copy();
        if (collector != null)
            collector.release();
        IdSource.load(source, factory, text, state);
        ArchiveCodec.flushState(state);
        if (state != null)
            state.release();
        if (text != null)
            text.release();
        return factory;
    }

    public DocumentEditor2 cloneEditor(FlagSet flags)
    {
        boolean wasEditing = setEditing(true);
        DocumentEditor2 copy = createEmptyEditor();
        copyInto(copy, flags);
        setEditing(wasEditing);
        return copy;
    }

    /** A copy of the document as it is now (kept while editing is off). */
    public DocumentEditor2 createSnapshot()
    {
        return cloneEditor(null);
    }

    public TextRange createRange(int start, int end)
    {
        return new TextRange(editor, start, end);
    }

    public PictureShape insertSymbol(TextCursor cursor, SheetObject object)
    {
        boolean wasEditing = setEditing(true);
        editor.prepareInsert(cursor, Constants.TriState._invalid_bool, true, true);
        if (history.isEnabled())
            history.addEntry((UndoCommand) new InsertImageCommand(this, cursor, object).autorelease());
        PictureShape shape = editor.insertSymbol(cursor, object);
        setEditing(wasEditing);
        return shape;
    }

    public PictureShape insertImage(TextCursor cursor, ShapeTypes.ShapeKind kind, double width, double height)
    {
        boolean wasEditing = setEditing(true);
        editor.prepareInsert(cursor, Constants.TriState._invalid_bool, true, true);
        MutableString name = ShapeBuilder.getShapeName(kind);
        if (history.isEnabled())
            history.addEntry((UndoCommand) new InsertPictureCommand(this, cursor, kind, name, width, height).autorelease());
        PictureShape shape = editor.insertImage(cursor, kind, name, width, height);
        setEditing(wasEditing);
        return shape;
    }

    public NumberedField applyMarginsTo(TextCursor cursor, double x, double y, SheetObject object)
    {
        boolean wasEditing = false;
        NumberedField field = null;
        wasEditing = setEditing(true);
        if (canEditAt(cursor))
        {
            double width = object.getWidth() / 1440.0;
            double height = object.getHeight() / 1440.0;
            if (history.isEnabled())
                history.addEntry((UndoCommand) new AddFloatingImageAction(this, cursor, x, y, width, height, object).autorelease());
            field = editor.insertFloatingImage(cursor, x, y, width, height, object);
            cursor.advance(1);
        }
        setEditing(wasEditing);
        return field;
    }

    public NumberedField insertShapeAt(EngineObject shape, TextCursor cursor, double x, double y, double width, double height)
    {
        return insertShapeStyled(shape, null, cursor, x, y, width, height);
    }

    public NumberedField insertShapeStyled(EngineObject shape, DrawingProps props, TextCursor cursor, double x, double y, double width, double height)
    {
        boolean wasEditing = false;
        NumberedField field = null;
        wasEditing = setEditing(true);
        if (canEditAt(cursor))
        {
            if (history.isEnabled())
                history.addEntry((UndoCommand) new AddFloatingShapeAction(this, shape, cursor, x, y, width, height).autorelease());
            field = editor.insertShape(shape, props, cursor, x, y, width, height);
            cursor.advance(1);
        }
        setEditing(wasEditing);
        return field;
    }

    public NumberedField insertPictureAt(ShapeTypes.ShapeKind kind, TextCursor cursor, double x, double y, double width, double height)
    {
        EngineObject shape = EngineObject.create(kind, ShapeBuilder.getShapeName(kind), null);
        NumberedField field = insertShapeAt(shape, cursor, x, y, width, height);
        if (shape != null)
            shape.release();
        return field;
    }

    public NumberedField insertPictureStyled(ShapeTypes.ShapeKind kind, TextCursor cursor, double x, double y, double width, double height, DrawingProps props)
    {
        EngineObject shape = EngineObject.create(kind, ShapeBuilder.getShapeName(kind), props);
        NumberedField field = insertShapeStyled(shape, props, cursor, x, y, width, height);
        if (shape != null)
            shape.release();
        return field;
    }

    public Schedule insertTableAt(TextCursor cursor, int rows, int columns)
    {
        boolean wasEditing = setEditing(true);
        editor.prepareInsert(cursor, Constants.TriState._invalid_bool, true, true);
        if (history.isEnabled())
            history.addEntry((UndoCommand) new CreateTableCommand(this, cursor, rows, columns).autorelease());
        Schedule schedule = editor.insertTable(cursor, rows, columns);
        schedule.setModified(true);
        setEditing(wasEditing);
        return schedule;
    }

    public void copyInto(DocumentEditor2 target, FlagSet flags)
    {
        super.copyStateTo(target);
        target.copying = true;
        editor.copyStateTo(target.editor, flags);
        target.setHeaderAndStyle(charStyle, paragraph);
        if (flags != null && flags.deep)
            target.table = table == null ? null :(TextTable) table.copy();
        target.copying = false;
    }

    public void insertText(TextCursor cursor, MutableString text)
    {
        insertText(cursor, text, true);
    }

    public void insertText(TextCursor cursor, MutableString text, boolean updateCursor)
    {
        boolean wasEditing = setEditing(true);
        if (editor.canInsertText(cursor, text))
        {
            history.beginBatch();
            InsertTextCommand command = null;
            if (history.isEnabled())
            {
                command =new InsertTextCommand(this, cursor, text, updateCursor);
                history.addEntry(command);
            }
            HandleHolder handles = new HandleHolder();
            int start = cursor.getPosition();
            editor.insertText(cursor, text, updateCursor, handles);
            if (trackChanges)
                editor.trackInsertion(start, start + ArchiveCodec.lengthOf(text));
            if (command != null)
            {
                command.previousState = handles == null ? null : (HandleHolder) handles.copy();
                if (command != null)
                    command.release();
            }
            if (handles != null)
                handles.release();
            history.finishPending(ByteArrays.localize(new MutableString("Insert Text"), null));
        }
        setEditing(wasEditing);
    }

    /** Takes the content from start to end out without recording it; removed gets the pieces (null drops them). */
    public void deleteRange(TextCursor start, TextCursor end, NodeList removed)
    {
        editor.removeRange(start, end, removed);
    }

    public void deleteRange(TextCursor start, TextCursor end)
    {
        boolean wasEditing = setEditing(true);
        if (canDeleteRange(start, end))
        {
            history.beginBatch();
            editor.deleteRange(start, end);
            history.finishPending(ByteArrays.localize(new MutableString("Delete Content"), null));
        }
        setEditing(wasEditing);
    }

    public void applyLineSpacing(TextCursor start, TextCursor end, double step)
    {
        boolean wasEditing = setEditing(true);
        if (history.isEnabled())
            history.beginBatch();
        DataCell cell = start.getCurrentCell();
        if (cell != null)
        {
            DataCell lastCell = end.getCurrentCell();
            if (cell != lastCell)
            {
                do
                {
                    incrementListNumber(cell, step);
                }
                while ((cell = cell.getNext()) != null && cell != lastCell);
                if (cell != null)
                    if (!end.isAtCellStart())
                        incrementListNumber(lastCell, step);
            }
            else
            {
                incrementListNumber(cell, step);
            }
        }
        if (history.isEnabled())
            history.finishPending((MutableString) null);
        setEditing(wasEditing);
    }

    public void setColumnCount(TextCursor start, TextCursor end, int value)
    {
        boolean wasEditing = setEditing(true);
        int size = MathUtil.max(MathUtil.min(value, 12), 1);
        if (history.isEnabled())
            history.addEntry((UndoCommand) new ShiftRangeCommand(this, start, end, size).autorelease());
        editor.setColumnCount(start, end, size);
        setEditing(wasEditing);
    }

    public void applyStyleToRange(TextCursor start, TextCursor end, Paragraph3 style)
    {
        applyStyleWithMode(start, end, style, LayoutEnums.Stepper._spsa_set);
    }

    public void applyStyleWithMode(TextCursor start, TextCursor end, Paragraph3 style, LayoutEnums.Stepper mode)
    {
        boolean wasEditing = setEditing(true);
        removeStyle(start, end, style, mode);
        setEditing(wasEditing);
    }

    public void applyHeader(TextCursor start, TextCursor end, CharacterProps style)
    {
        applyHeaderOptions(start, end, style, true);
    }

    /** Applies the character style from start to end, as one undoable edit (see applyHeader). */
    public void applyCharStyle(TextCursor start, TextCursor end, CharacterProps style)
    {
        applyHeader(start, end, style);
    }

    public void applyHeaderOptions(TextCursor start, TextCursor end, CharacterProps style, boolean extend)
    {
        boolean wasEditing = setEditing(true);
        editor.prepareInsert(start, Constants.TriState._invalid_bool, extend, true);
        editor.prepareInsert(end, Constants.TriState._invalid_bool, extend, false);
        if (history.isEnabled())
            history.addEntry((UndoCommand) new ApplyHeaderCommand(this, start, end, style, extend).autorelease());
        editor.applyCharStyle(start, end, style, false, extend);
        setEditing(wasEditing);
    }

    public void insertBreak(TextCursor cursor, TextEnums.BreakType type)
    {
        boolean wasEditing = setEditing(true);
        if (history.isEnabled())
            history.addEntry((UndoCommand) new InsertSectionBreakCommand(this, cursor, type).autorelease());
        editor.insertBreak(cursor, type);
        setEditing(wasEditing);
    }

    /** A section break that starts a new page; the new section's break type can be set after. */
    public void insertSectionBreak(TextCursor cursor)
    {
        insertBreak(cursor, TextEnums.BreakType._sbt_new_page);
    }

    public void setSelection(TextRange range)
    {
        deleteRange(range.start, range.end);
    }

    public void applyRangeSpacing(TextRange range, double step)
    {
        applyLineSpacing(range.start, range.end, step);
    }

    public void applyRangeStyle(TextRange range, Paragraph3 style)
    {
        applyStyleToRange(range.start, range.end, style);
    }

    public void applyRangeHeader(TextRange range, CharacterProps style)
    {
        applyHeader(range.start, range.end, style);
    }

    public void applyStyle(TextRange range, CharacterProps style)
    {
        applyRangeHeader(range, style);
    }

    public void applyStyleAt(TextRange range, Paragraph3 style)
    {
        applyRangeStyle(range, style);
    }

    public void applyParagraphToRange(TextRange range, Paragraph3 style)
    {
        applyRangeStyle(range, style);
    }

    public void applyParagraphToRange(TextCursor start, TextCursor end, Paragraph3 style)
    {
        applyStyleToRange(start, end, style);
    }

    public void setLayout(DoubleBoundsAtom layout)
    {
        editor.setLayout(layout);
    }

    /** The page size in inches: first the width, second the height (see DocumentEditor3.getSpacing). */
    public void setPageSize(DoubleBoundsAtom size)
    {
        setLayout(size);
    }

    public void incrementListNumber(DataCell cell, double step)
    {
        boolean renumber = false;
        boolean apply = true;
        Paragraph3 style = cell.getParagraphStyle();
        Paragraph3 oldStyle = (Paragraph3) style.retain();
        Paragraph3 newStyle = createParagraphStyle();
        int level;
        if (style.isListItem())
        {
            level = style.getListLevel();
            if (level < 8)
            {
                newStyle.setListLevel(level + 1);
                renumber = true;
            }
            else
            {
                apply = false;
            }
        }
        else
        {
            ParagraphSpacing indent = style.getIndent();
            double current = indent != null && (indent.getFlags() & 1) != 0 ? indent.getValue() : 0.0;
            newStyle.editIndent().setValue(current + step);
            level = 0;
        }
        if (apply)
        {
            TextCursor cursor = cell.createCursor();
            removeStyle(cursor, cursor, newStyle, LayoutEnums.Stepper._spsa_set);
            if (cursor != null)
                cursor.release();
            if (style instanceof CheckboxControl && renumber)
                renumberItems(cell, oldStyle, level, level + 1);
        }
        if (oldStyle != null)
            oldStyle.release();
        if (newStyle != null)
            newStyle.release();
    }

    public void renumberItems(DataCell cell, Paragraph3 oldStyle, int oldLevel, int newLevel)
    {
        BoolHolder hasIndent = new BoolHolder(false);
        MutableDouble indent = new MutableDouble(0.0);
        oldStyle.getListIndent(indent, true, hasIndent);
        BoolHolder hasTab = new BoolHolder(false);
        MutableDouble tab = new MutableDouble(0.0);
        oldStyle.getListTab(tab, true, hasTab);
        if (hasIndent.get() || hasTab.get())
        {
            Paragraph3 newStyle = cell.copyParagraphStyle();
            if (hasIndent.get())
            {
                Paragraph3 currentStyle = cell.getParagraphStyle();
                MutableDouble oldBase = new MutableDouble(0.0);
                MutableDouble currentBase = new MutableDouble(0.0);
                BoolHolder found = new BoolHolder(false);
                oldStyle.getListIndent(oldBase, false, found);
                currentStyle.getListIndent(currentBase, false, found);
                ParagraphSpacing spacing = newStyle.editIndent();
                double value = indent.get() + currentBase.get() - oldBase.get();
                if (value < 0.0)
                    value = 0.0;
                spacing.setValue(value);
            }
            if (hasTab.get())
                newStyle.setListTab(tab.get());
            TextCursor cursor = cell.createCursor();
            applyStyleToRange(cursor, cursor, newStyle);
            if (cursor != null)
                cursor.release();
            if (newStyle != null)
                newStyle.release();
        }
    }

    public void setTableRow(Schedule schedule)
    {
        boolean wasEditing = setEditing(true);
        int start = schedule.getStart();
        int length = schedule.getLength();
        TextRange range = new TextRange(editor, start, start + length);
        TextCursor startCursor = range.getStartCursor();
        TextCursor endCursor = range.getEndCursor();
        int columns = schedule.getColumnCount();
        startCursor.setColumn(columns - 1);
        endCursor.setColumn(columns - 1);
        setSelection(range);
        if (range != null)
            range.release();
        setEditing(wasEditing);
    }

    public void setDefaultCharStyle(CharacterProps style)
    {
        editor.setCharStyle(style);
    }

    /** The document's default character format (see setDefaultCharStyle); null when none is set. */
    public CharacterProps getDefaultCharStyle()
    {
        return editor.frame;
    }

    /** A run changed in place (its revision mark): a mirroring copy (textBridge) follows it, and the layout is redone. */
    public void relayoutRun(TextRun2 run, int start, int length)
    {
        if (textBridge != null)
            textBridge.refresh(run, start, length);
        updateLayout();
    }

    /** Sets the document's own character style (see getCharStyle), keeping its paragraph style. */
    public void setCharacterProps(CharacterProps style)
    {
        setHeaderAndStyle(style, paragraph);
    }

    /** The document defaults (w:docDefaults): the run format and the paragraph format; both are retained. */
    public void applyDefaults(CharacterProps runDefaults, CharacterProperties paragraphDefaults)
    {
        setHeaderAndStyle(runDefaults, paragraphDefaults);
    }

    /** Reads the settings part (w:settings): w:defaultTabStop, in twips, is the default tab distance. */
    public void setSettings(com.valroro.datetime.XmlDeclaration settings)
    {
        if (settings == null)
            return;
        com.valroro.datetime.Element defaultTabStop = settings.getStandaloneAttrs().getChild("w:defaultTabStop", 0);
        if (defaultTabStop != null)
        {
            short twips = (short) defaultTabStop.getAttributeIndex("w:val");
            if (twips != -1)
                defaultSpacing = twips / 1440.0;
        }
    }

    /** The theme's major (heading) face, as the theme part gives it (NoOpFrame.getTop). */
    public void setTop(MutableString face)
    {
        setMajorFont(face);
    }

    /** The theme's minor (body) face (NoOpFrame.getRight). */
    public void setRight(MutableString face)
    {
        setMinorFont(face);
    }

    public void setHeaderAndStyle(CharacterProps newCharStyle, Paragraph3 newParagraph)
    {
        if (newCharStyle != charStyle)
        {
            if (charStyle != null)
            {
                charStyle.release();
                charStyle = null;
            }
            if (newCharStyle != null)
            {
                charStyle =(CharacterProps) newCharStyle.retain() ;
                charStyle.attachTo(this);
            }
        }
        if (newParagraph != paragraph)
        {
            if (paragraph != null)
            {
                paragraph.release();
                paragraph = null;
            }
            if (newParagraph != null)
            {
                paragraph = (Paragraph3) newParagraph.retain() ;
                paragraph.attachTo(this);
            }
        }
    }

    public boolean canEditAt(TextCursor cursor)
    {
        boolean editable = false;
        if (cursor != null && cursor.getCurrentCell() != null)
        {
            ComplexField field = cursor.findBreakAt(0, true, null, cursor.isForward());
            if (field == null || field.getStart() >= cursor.getPosition())
                editable = true;
        }
        return editable;
    }

    public RichText copySelection(TextRange range)
    {
        return copyBetween(range.getStartCursor(), range.getEndCursor());
    }

    public RichText copyTable(Schedule schedule)
    {
        boolean wasEditing = setEditing(true);
        RichText text = new RichText(this, '\0');
        int start = schedule.getStart();
        int end = start + schedule.getLength();
        text.addContent(editor.copyContent(schedule, start, end, true));
        setEditing(wasEditing);
        return text;
    }

    public Comment addComment(TextCursor cursor, MutableString text)
    {
        Comment comment = null;
        boolean wasEditing = setEditing(true);
        if (!ArchiveCodec.isEmpty(text))
        {
            if (history.isEnabled())
                history.addEntry((UndoCommand) new AddEndnoteAction(this, cursor, text).autorelease());
            comment = editor.addEndnote(cursor, text);
            cursor.advance(1);
        }
        setEditing(wasEditing);
        return comment;
    }

    /** Removes the comment from the document, recording it for undo. */
    public void removeComment(Comment2 comment)
    {
        boolean wasEditing = setEditing(true);
        if (history.isEnabled())
            history.addEntry((UndoCommand) new DeleteCommentAction(this, comment).autorelease());
        TextRange range = comment.getRange();
        MutableString text = comment.getText(Integer.MAX_VALUE);
        editor.removeComment(range, text);
        range.dispose();
        if (text != null)
            text.dispose();
        setEditing(wasEditing);
    }

    public Comment addEndnote(TextCursor cursor, MutableString text)
    {
        return addComment(cursor, text);
    }

    public Comment addFootnote(TextCursor cursor, MutableString text)
    {
        Comment comment = null;
        boolean wasEditing = setEditing(true);
        if (!ArchiveCodec.isEmpty(text))
        {
            if (history.isEnabled())
                history.addEntry((UndoCommand) new AddFootnoteAction(this, cursor, text).autorelease());
            comment = editor.addFootnote(cursor, text);
            cursor.advance(1);
        }
        setEditing(wasEditing);
        return comment;
    }

    public void normalizeParagraph(TextCursor cursor)
    {
        boolean wasEditing = setEditing(true);
        if (!cursor.isAtEnd() && cursor.isAtSectionBreak())
        {
            if (history.isEnabled())
            {
                DeleteSectionBreakAction action = new DeleteSectionBreakAction(this, cursor);
                action.prepare();
                history.addEntry((UndoCommand) action.autorelease());
            }
            editor.deleteSectionBreak(cursor);
        }
        setEditing(wasEditing);
    }

    public void removeLineSpacing(TextCursor start, TextCursor end, double step)
    {
        boolean wasEditing = setEditing(true);
        if (history.isEnabled())
            history.beginBatch();
        DataCell cell = start.getCurrentCell();
        if (cell != null)
        {
            DataCell lastCell = end.getCurrentCell();
            if (cell != lastCell)
            {
                do
                {
                    decrementListNumber(cell, step);
                }
                while ((cell = cell.getNext()) != null && cell != lastCell);
                if (cell != null)
                    if (!end.isAtCellStart())
                        decrementListNumber(lastCell, step);
            }
            else
            {
                decrementListNumber(cell, step);
            }
        }
        if (history.isEnabled())
            history.finishPending((MutableString) null);
        setEditing(wasEditing);
    }

    public void setColumnCountWithoutUndo(TextCursor start, TextCursor end, int value)
    {
        boolean wasEditing = setEditing(true);
        int size = MathUtil.max(MathUtil.min(value, 12), 1);
        editor.setColumnCountWithoutUndo(start, end, size);
        setEditing(wasEditing);
    }

    public void removeStyle(TextCursor start, TextCursor end, Paragraph3 style, LayoutEnums.Stepper mode)
    {
        if (history.isEnabled())
            history.addEntry((UndoCommand) new ApplyStyleCommand(this, start, end, style).autorelease());
        editor.applyParagraphStyle(start, end, style, mode);
    }

    public void removeRangeSpacing(TextRange range, double step)
    {
        removeLineSpacing(range.start, range.end, step);
    }

    public void decrementListNumber(DataCell cell, double step)
    {
        boolean renumber = false;
        boolean apply = true;
        Paragraph3 style = cell.getParagraphStyle();
        Paragraph3 oldStyle = (Paragraph3) style.retain();
        Paragraph3 newStyle = createParagraphStyle();
        int level;
        if (style.isListItem())
        {
            level = style.getListLevel();
            if (level > 0)
            {
                newStyle.setListLevel(level - 1);
                renumber = true;
            }
            else
            {
                apply = false;
            }
        }
        else
        {
            ParagraphSpacing indent = style.getIndent();
            double current = indent != null && (indent.getFlags() & 1) != 0 ? indent.getValue() : 0.0;
            ParagraphSpacing newIndent = newStyle.editIndent();
            level = 0;
            if (current > 0.0)
            {
                double reduced = current - step;
                if (reduced <= 0.0)
                    newIndent.clear();
                else
                    newIndent.setValue(reduced);
            }
            else
            {
                apply = false;
            }
        }
        if (apply)
        {
            TextCursor cursor = cell.createCursor();
            removeStyle(cursor, cursor, newStyle, LayoutEnums.Stepper._spsa_set);
            if (cursor != null)
                cursor.release();
            if (style instanceof CheckboxControl && renumber)
                renumberItems(cell, oldStyle, level, level - 1);
        }
        if (oldStyle != null)
            oldStyle.release();
        if (newStyle != null)
            newStyle.release();
    }

    public boolean canDeleteRange(TextCursor start, TextCursor end)
    {
        boolean deletable = true;
        if (start.isAtEnd() || start.isInsideField())
        {
            deletable = false;
        }
        else if (end.isInsideField())
        {
            end.exitField();
        }
        return deletable;
    }

    public RichText copyBetween(TextCursor start, TextCursor end)
    {
        RichText text = null;
        boolean wasEditing = setEditing(true);
        if (editor.canCopy(start, end))
        {
            int startPosition = start.getPosition();
            int endPosition = end.getPosition();
            text = new RichText(this, '\0');
            int depthLevel = start.getDepth();
            Paragraph2 container = start.getContainer(depthLevel);
            Paragraph2 lastContainer = end.getContainer(depthLevel);
            if (container != lastContainer)
            {
                do
                {
                    text.addContent(editor.copyContent(container, startPosition, endPosition, true));
                }
                while ((container = container.getNext()) != null && container != lastContainer);
                if (container != null)
                {
                    if (end.getPosition() != lastContainer.getStart())
                        text.addContent(editor.copyContent(lastContainer, startPosition, endPosition, false));
                    else
                        text.setTrailingBreak(true);
                }
            }
            else
            {
                text.addContent(editor.copyContent(container, startPosition, endPosition, false));
            }
        }
        setEditing(wasEditing);
        return text;
    }

    /** Replaces the range's text with text (a delete and an insert at the range start). */
    public void replaceText(TextRange range, MutableString text)
    {
        deleteRange(range.start, range.end);
        insertText(range.start, text);
    }

    public Comment replaceText(TextCursor cursor, MutableString text)
    {
        Comment comment = null;
        boolean wasEditing = setEditing(true);
        if (!ArchiveCodec.isEmpty(text))
        {
            if (history.isEnabled())
                history.addEntry((UndoCommand) new AddFootnoteAction(this, cursor, text).autorelease());
            comment = editor.addFootnote(cursor, text);
            cursor.advance(1);
        }
        setEditing(wasEditing);
        return comment;
    }

    /** A one-position break at cursor, undone as a page break is (see insertPageBreak); the cursor moves past it. */
    public void clearAttributes(TextCursor cursor)
    {
        boolean wasEditing = setEditing(true);
        if (history.isEnabled())
            history.addEntry((UndoCommand) new InsertPageBreakCommand(this, cursor).autorelease());
        editor.insertPageBreak(cursor);
        cursor.advance(1);
        setEditing(wasEditing);
    }

    /** A field at cursor (see SectionPage.newPageNumberField); the cursor moves past it. */
    public ComplexField insertField(TextCursor cursor, ComplexField field)
    {
        boolean wasEditing = setEditing(true);
        editor.prepareInsert(cursor, Constants.TriState._invalid_bool, true, true);
        ComplexField inserted = editor.insertField(cursor, field);
        if (inserted != null)
            cursor.advance(inserted.getLength());
        setEditing(wasEditing);
        return inserted;
    }

    public void insertColumnBreak(TextCursor cursor)
    {
        boolean wasEditing = setEditing(true);
        if (history.isEnabled())
            history.addEntry((UndoCommand) new InsertColumnBreakAction(this, cursor).autorelease());
        editor.insertColumnBreak(cursor);
        cursor.advance(1);
        setEditing(wasEditing);
    }

    public void insertPageBreak(TextCursor cursor)
    {
        boolean wasEditing = setEditing(true);
        if (history.isEnabled())
            history.addEntry((UndoCommand) new InsertPageBreakCommand(this, cursor).autorelease());
        editor.insertPageBreak(cursor);
        cursor.advance(1);
        setEditing(wasEditing);
    }

    public int indexOfAttribute(TextRun run)
    {
        EditorBase host = getHost();
        if (host instanceof HostNode)
            return ((HostNode)host).getRunStart(run);
        return 0;
    }

    public int getCharCountAt(int index)
    {
        return editor.getCharCountAt(index);
    }

    public int getAttributeIndex(TextRun run)
    {
        EditorBase host = getHost();
        if (host instanceof HostNode)
            return ((HostNode)host).indexOfRun(run);
        return -1;
    }

    public TextCursor getCursorAt(int position)
    {
        return editor.getCursorAt(position);
    }

    public StyleEntry2 getFontOf(MutableString name)
    {
        EditorBase host = getHost();
        if (host instanceof HostNode)
            return ((HostNode)host).findFont(name);
        return null;
    }

    public TextRangeFactory importText(MutableString text)
    {
        TextRangeFactory factory = null;
        if (text != null)
        {
            boolean wasEditing = setEditing(true);
            ListHolder source = IdSource.parse(text, true);
            factory = importDocument(source);
            setEditing(wasEditing);
        }
        return factory;
    }

    /** The paragraph at index, counting the paragraphs in text order (those in tables too); null past the last one. */
    public DataCell paragraphAt(int index)
    {
        DataCell cell = editor.getCellAt(getStart());
        for (int i = 0; i < index && cell != null; i++)
        {
            int next = cell.getStart() + cell.getLength();
            cell = next < getEnd() ? editor.getCellAt(next) : null;
        }
        return cell;
    }

    /** The body a text that is kept apart from it (a comment's) belongs to (see ShapeConverter.loadComment). */
    public DocumentEditor3 textEditor()
    {
        return editor;
    }

    public SectionPage getElementAt(int index)
    {
        return (SectionPage)editor.getElement(index);
    }

    public SectionPage findSectionAt(int position)
    {
        NodeList sections = editor.getSections();
        int count = ArchiveCodec.count((ArrayValue)sections);
        int offset = 0;
        for (int index = 0; index < count; ++index)
        {
            SectionPage section = (SectionPage) ArchiveCodec.get(sections, index);
            int length = section.getLength();
            if (offset > position)
                break;
            if (offset + length > position)
                return section;
            offset += length;
        }
        return null;
    }

    public char getCharAt(int position)
    {
        return editor.getCharAt(position);
    }

    public TextRun getRunAt(int index)
    {
        EditorBase host = getHost();
        if (host instanceof HostNode)
            return ((HostNode)host).getRunAt(index);
        return null;
    }

    @Override
    public void dealloc()
    {
        if (editor != null)
        {
            editor.release();
            editor = null;
        }
        if (charStyle != null)
        {
            charStyle.release();
            charStyle = null;
        }
        if (paragraph != null)
        {
            paragraph.release();
            paragraph = null;
        }
        if (table != null)
        {
            table.release();
            table = null;
        }
        if (cellVisitor != null)
        {
            cellVisitor.release();
            cellVisitor = null;
        }
        ArchiveCodec.releaseChildren(numberings);
        if (numberings != null)
        {
            numberings.release();
            numberings = null;
        }
        if (bulletStyle != null)
        {
            bulletStyle.release();
            bulletStyle = null;
        }
        if (numberStyle != null)
        {
            numberStyle.release();
            numberStyle = null;
        }
        ArchiveCodec.releaseChildren(authors);
        if (authors != null)
        {
            authors.release();
            authors = null;
        }
    }

    public int getContentType()
    {
        if (table != null)
            return 0;
        else
            return 1;
    }

    public DocumentEditor2()
    {
        editor = new DocumentEditor3(this);
        defaultRun = new TextRun2();
        defaultRun.setStyle(editor.getFrame());
        charStyle = null;
        paragraph = null;
        contentHolder = new ContentHolder(this);
        registry = new DocumentIndex();
        depth = 0;
        table = null;
        cellVisitor = null;
    }

    public char charAt(int position)
    {
        return getCharAt(position);
    }

    public int getDocumentLength()
    {
        return getLength();
    }

    /** The undo and redo history of the document. */
    public DualStack getUndoStack()
    {
        return history;
    }

    /** Turns recording into the undo history on or off; returns the previous setting. */
    public boolean setRecording(boolean value)
    {
        return history.setEnabled(value);
    }

    /** A new cursor at the start of the document. */
    public TextCursor getCursor()
    {
        return getStartCursor();
    }

    public TextCursor createCursor()
    {
        return getStartCursor();
    }

    public TextCursor newCursor()
    {
        return getStartCursor();
    }

    /** The range over the whole document. */
    public TextRange getRange()
    {
        return createRange(0, getLength());
    }

    public TextRange getRange(int start, int end)
    {
        return createRange(start, end);
    }

    public TextRange getTextRange()
    {
        return getRange();
    }

    /** A new paragraph style for the caller to set, apply (applyStyleAt) and release. */
    public Paragraph3 getDefaultStyle()
    {
        return createParagraphStyle();
    }

    /** The paragraph style the document's paragraphs are based on. */
    public Paragraph3 getBaseParagraph()
    {
        return getParagraph();
    }

    /** A new format for the first paragraph, for the caller to fill in and apply with initCursor (see TextFileReaderWriter). */
    public Paragraph3 getFirstParagraph()
    {
        return createParagraphStyle();
    }

    public Paragraph3 createParagraphProps(DataCell cell)
    {
        return createParagraphStyle();
    }

    /** Gives the range from start to end the paragraph style before a reader puts text there, with no undo entry. */
    public void initCursor(TextCursor start, TextCursor end, Paragraph3 style)
    {
        boolean recording = setRecording(false);
        applyStyleToRange(start, end, style);
        setRecording(recording);
    }

    /** Puts a reader's text in, with no undo entry (the TXT reader fills a new document with it). */
    public void insertContent(TextCursor cursor, MutableString text)
    {
        boolean recording = setRecording(false);
        insertText(cursor, text, true);
        setRecording(recording);
    }

    /** Empties the text down to the last paragraph mark, with no undo entry (for a reader that fills the text anew, see ShapeConverter2). */
    public void clearText()
    {
        int length = getLength();
        if (length > 1)
        {
            TextCursor start = getCursorAt(0);
            TextCursor end = getCursorAt(length - 1);
            deleteRange(start, end, null);
            start.release();
            end.release();
        }
    }

    public void deleteContent(TextRange range)
    {
        deleteRange(range.getStart(), range.getEnd());
    }

    /** Removes the range's text: a reader ends by dropping the paragraph mark its last paragraph left over. */
    public void applyRange(TextRange range)
    {
        deleteContent(range);
    }

    public void refresh()
    {
        update();
    }

    /** Brings the content and, unless only a partial refresh is asked for, the layout up to date. */
    public void refresh(boolean partial)
    {
        updateContent();
        if (!partial)
            updateLayout();
    }

    public void refreshAll()
    {
        update();
    }

    public void commitLayout()
    {
        updateLayout();
    }

    public void flushLayout()
    {
        updateLayout();
    }

    /** Records an edit into the undo history. */
    public void pushAction(EditAction action)
    {
        history.addEntry(action);
    }

    /** Whether edits are recorded as tracked changes, and the author they are recorded under. */
    public boolean trackChanges = false;
    public MutableString authorName = null;

    public boolean isTrackChangesOn()
    {
        return trackChanges;
    }

    public void setTrackChanges(boolean value)
    {
        trackChanges = value;
    }

    /** The revision state new text is put in with: the document itself (see EditState); undo actions set it for the text they put back. */
    public EditState getEditState()
    {
        return this;
    }

    /** Edits are tracked (see isTrackChangesOn). */
    public boolean isEnabled()
    {
        return trackChanges;
    }

    public void setEnabled(boolean enabled)
    {
        trackChanges = enabled;
    }

    /** The index of the current author among the registered ones (see registerAuthor); -1 when none. */
    public int getPosition()
    {
        int count = ArchiveCodec.countItems(authors);
        for (int i = 0; i < count; i++)
        {
            if (ArchiveCodec.isEqualValue((MutableString) ArchiveCodec.itemAt2(authors, i), authorName))
                return i;
        }
        return -1;
    }

    /** Makes the registered author at position the current one; an index outside the list changes nothing. */
    public void setPosition(int position)
    {
        if (position >= 0 && position < ArchiveCodec.countItems(authors))
            authorName = (MutableString) ArchiveCodec.itemAt2(authors, position);
    }

    /** Whether new text gets an insertion mark (see DataCell.matchesEditorState). */
    public boolean isBorderActive()
    {
        return isEnabled();
    }

    /** The author index new text's insertion mark has (see getPosition). */
    public int getEndIndex()
    {
        return getPosition();
    }

    public MutableString getAuthorName()
    {
        return authorName;
    }

    public void setAuthorName(MutableString name)
    {
        authorName = name;
    }

    public boolean hasComments()
    {
        return editor.getCommentCount() > 0;
    }

    /** A cursor at the start of the bookmark (highlight) named name, or null. */
    public TextCursor findBookmark(MutableString name)
    {
        Highlight bookmark = editor.findHighlight(name);
        return bookmark == null ? null : getCursorAt(bookmark.getStart());
    }

    public boolean isTracked()
    {
        return trackChanges;
    }

    /** The authors of the document's comments and changes, each once (see registerAuthor). */
    public NodeList authors = null;

    /** The document's own copy of the author's name, shared by everything that author marked. */
    public MutableString registerAuthor(MutableString name)
    {
        if (name == null)
            return null;
        if (authors == null)
            authors = ArchiveCodec.getDefaultState();
        int count = ArchiveCodec.countItems(authors);
        for (int i = 0; i < count; i++)
        {
            MutableString author = (MutableString) ArchiveCodec.itemAt2(authors, i);
            if (ArchiveCodec.isEqualValue(author, name))
                return author;
        }
        MutableString author = name.copy();
        ArchiveCodec.appendItem(authors, author, false);
        return author;
    }

    /** The default bullet and number list levels (see ListNumbering.applyDefaults). */
    public TextRun bulletStyle = null;
    public TextRun numberStyle = null;

    public void setBulletStyle(TextRun levels)
    {
        if (bulletStyle != null)
            bulletStyle.release();
        bulletStyle = levels != null ? (TextRun) levels.retain() : null;
    }

    public void setNumberStyle(TextRun levels)
    {
        if (numberStyle != null)
            numberStyle.release();
        numberStyle = levels != null ? (TextRun) levels.retain() : null;
    }

    /** A copy of the bullet list levels, for a new bulleted list. */
    public TextRun getCurrentTextAttributes()
    {
        return bulletStyle == null ? null : (TextRun) bulletStyle.copy();
    }

    /** A copy of the number list levels, for a new numbered list. */
    public TextRun getCurrentParagraphAttributes()
    {
        return numberStyle == null ? null : (TextRun) numberStyle.copy();
    }

    public NodeList getSections()
    {
        return editor.getSections();
    }

    public int getSectionCount()
    {
        return ArchiveCodec.count((ArrayValue) editor.getSections());
    }

    public TextRange textRange(int start, int end)
    {
        return createRange(start, end);
    }

    /** The document's list definitions, in the order they were read (see addListLevels). */
    public NodeList numberings = null;

    /** The levels are retained; the caller keeps its own reference. */
    public void addListLevels(ListLevels levels)
    {
        if (numberings == null)
            numberings = ArchiveCodec.getDefaultState();
        ArchiveCodec.appendItem(numberings, levels, true);
    }

    public ArrayValue getNumberings()
    {
        return numberings;
    }

    /** The list definition at index among the numberings, or null when there is none. */
    public TextRun getAttributesAt(int index)
    {
        return index >= 0 && index < ArchiveCodec.countItems(numberings) ? (TextRun) ArchiveCodec.itemAt(numberings, index) : null;
    }

    /** Brings content and layout up to date once loading has put everything in place. */
    public void flush()
    {
        update();
    }

    /** Set once the document has been read completely. */
    public boolean ready = false;

    public void setReady(boolean value)
    {
        ready = value;
    }

    /** The last flag of a binary document's properties (DOP 2007 bit 10, PayloadFrame.flagP), as read from the file. */
    public boolean lastFlag = false;

    public void setLastFlag(boolean value)
    {
        lastFlag = value;
    }

    /** The AppVersion of the package's extended properties (OpcPackage.getAppVersion), as the presentation keeps it (SlideMaster2). */
    public double appVersion = 0.0;

    public void setAppVersion(double version)
    {
        appVersion = version;
    }

    /** Page margin in inches, as read from the file. */
    public double pageMargin = 0.0;

    public void setPageMargin(double value)
    {
        pageMargin = value;
    }

    /** Document settings read from the file (w:gutterAtTop, w:adjustLineHeightInTable). */
    public boolean gutterAtTop = false;
    public boolean adjustLineHeightInTable = false;

    public void setGutterAtTop(boolean value)
    {
        gutterAtTop = value;
    }

    public void setAdjustLineHeightInTable(boolean value)
    {
        adjustLineHeightInTable = value;
    }

    /** The list level a paragraph format command reads and writes (see ParagraphFormatCommand). */
    public int level = 0;

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int value)
    {
        level = value;
    }

    /** The distance between default tab stops, in inches. */
    public double defaultSpacing = 0.5;

    public double getDefaultSpacing()
    {
        return defaultSpacing;
    }

    /** A new paragraph format (a CharacterProperties) whose inner node is owner; the caller owns it. */
    public Paragraph3 createStyle(BaseValue owner)
    {
        return new CharacterProperties(owner);
    }

    /** A new paragraph format for the caller to fill in and apply (see createParagraphStyle). */
    public Paragraph3 getCharacterProperties()
    {
        return createParagraphStyle();
    }

    /** Set for a document opened read-only; nodes then refuse edits (see LayoutNode2.isEditable). */
    public boolean readOnly = false;

    public boolean isWritable()
    {
        return !readOnly;
    }

    /** How tracked changes are shown: with markup, as the final text, or as the original text. */
    public static final int VIEW_MARKUP = 0;
    public static final int VIEW_FINAL = 1;
    public static final int VIEW_ORIGINAL = 2;
    public int revisionView = VIEW_MARKUP;

    public boolean isMarkupView()
    {
        return revisionView == VIEW_MARKUP;
    }

    public boolean isFinalView()
    {
        return revisionView == VIEW_FINAL;
    }

    public boolean isOriginalView()
    {
        return revisionView == VIEW_ORIGINAL;
    }

    /** The editing session: whether edits are tracked as revisions and whether they are shown. */
    public EditSession session = new EditSession();

    public EditSession getSession()
    {
        return session;
    }

    /** Sets the number of text columns from start to end, without an undo entry (see setColumnCountWithoutUndo, which the loaders use for it). */
    public void applyColumns(TextCursor start, TextCursor end, int count)
    {
        setColumnCountWithoutUndo(start, end, count);
    }

    /** After a note is added or removed: the notes' numbers follow from their places (see Comment.getIndex), so the layout is brought up to date. */
    public void updateNotes()
    {
        updateLayout();
    }

    /** The section (SectionPage) at index among the body's sections. */
    public SectionPage getSection(int index)
    {
        return (SectionPage) editor.getSection(index);
    }

    /** Before a view lays the document out: there is a first section, and content and layout are up to date. */
    public void prepareForLayout()
    {
        if (editor.getSectionCount() == 0)
            editor.newContainer(0);
        update();
    }

    /** The run that stands for text with no run of its own: its style is the document's default character format. */
    public TextRun2 defaultRun = null;

    /** How the document is shown and laid out: facing pages (even and odd headers) and deletion marks. */
    public class Options
    {
        public boolean isFacingPages()
        {
            return editor.evenAndOddHeaders;
        }

        /** Deleted text is shown as deleted in the markup view; the original view shows it as plain text. */
        public boolean showDeletions()
        {
            return !isOriginalView();
        }

        public void setEditable(boolean editable)
        {
            readOnly = !editable;
        }

        /** Editing on or off; a reader turns it off while it builds the document (as setEditable). */
        public void setFlag(boolean editable)
        {
            setEditable(editable);
        }
    }

    public Options options = new Options();

    public Options getSettings()
    {
        return options;
    }

    /** The undo history; a group of edits made between beginGroup and endGroup undoes as one. */
    public DualStack getUndoManager()
    {
        return history;
    }

    /** A floating picture of object at x, y from the cursor's paragraph (see applyMarginsTo). */
    public NumberedField insertPicture(TextCursor cursor, double x, double y, SheetObject object)
    {
        return applyMarginsTo(cursor, x, y, object);
    }

    /** A floating shape of the given kind, anchored at the cursor (see insertPictureAt). */
    public NumberedField insertShape(ShapeTypes.ShapeKind kind, TextCursor cursor, double x, double y, double width, double height)
    {
        return insertPictureAt(kind, cursor, x, y, width, height);
    }

    /** Every place the query occurs, ignoring case; callers filter by case and word bounds (see SearchTask). */
    public TextRangeFactory find(MutableString query)
    {
        TextRangeFactory results = new TextRangeFactory(null, this);
        String needle = query == null ? "" : query.toString().toLowerCase();
        if (needle.length() > 0)
        {
            int length = getLength();
            StringBuilder text = new StringBuilder(length);
            for (int i = 0; i < length; i++)
                text.append(getCharAt(i));
            String haystack = text.toString().toLowerCase();
            int start = editor.getStart();
            for (int at = haystack.indexOf(needle); at >= 0; at = haystack.indexOf(needle, at + needle.length()))
            {
                TextQuery key = new TextQuery();
                key.node = editor;
                key.offset = at - start;
                key.length = needle.length();
                results.addChild(results.findChild(key));
            }
        }
        return results;
    }

    /** The comments, then the tracked revisions, whose range meets range, in the order the document holds them. */
    public void collectComments(ObjectList comments, TextRange range)
    {
        int from = range.getStart().getPosition();
        int to = range.getEnd().getPosition();
        for (int i = 0; i < editor.getCommentCount() + editor.getRevisionCount(); i++)
        {
            Annotation comment = i < editor.getCommentCount() ? editor.getComment(i) : editor.getRevision(i - editor.getCommentCount());
            TextRange own = comment.getRange();
            int start = own.getStart().getPosition();
            int end = own.getEnd().getPosition();
            own.dispose();
            if (start < to && end >= from || start == from)
                comments.add(comment);
        }
    }

    /** A comment (an annotation, Comment2) with text on range, recorded for undo. */
    public Comment2 addComment(TextRange range, MutableString text)
    {
        Comment2 comment = null;
        boolean wasEditing = setEditing(true);
        if (!ArchiveCodec.isEmpty(text))
        {
            if (history.isEnabled())
                history.addEntry((UndoCommand) new AddCommentAction(this, range, text).autorelease());
            comment = editor.insertComment(range, text);
        }
        setEditing(wasEditing);
        return comment;
    }

    /** Redo of addComment: the comment goes in again without a new undo entry. */
    public Comment2 insertComment(TextRange range, MutableString text)
    {
        return editor.insertComment(range, text);
    }

    /** Undo of addComment: the comment is taken out of the document's comments. */
    public void detachField(Comment2 comment)
    {
        editor.detachComment(comment);
    }

    /** Whether the document holds tracked revisions (insertions or deletions not yet accepted or rejected). */
    public boolean hasTrackedChanges()
    {
        return editor.getRevisionCount() > 0;
    }

    /** Inserted text stays and deleted text goes; the revisions are then plain text. */
    public void acceptAllChanges()
    {
        resolveAllChanges(true);
    }

    /** Inserted text goes and deleted text stays; the revisions are then plain text. */
    public void rejectAllChanges()
    {
        resolveAllChanges(false);
    }

    /** One revision accepted: inserted text stays, deleted text goes; the revision is then plain text. */
    public void acceptChange(TextRevision revision)
    {
        resolveChange(revision, true);
    }

    /** One revision rejected: inserted text goes, deleted text stays; the revision is then plain text. */
    public void rejectChange(TextRevision revision)
    {
        resolveChange(revision, false);
    }

    /** As resolveAllChanges, for one revision. */
    private void resolveChange(TextRevision revision, boolean accept)
    {
        boolean wasEditing = setEditing(true);
        history.beginBatch();
        if (revision.deleted == accept && revision.endCursor != null)
            editor.deleteRange(revision.cursor, revision.endCursor);
        editor.removeRevision(revision);
        history.finishPending(ByteArrays.localize(new MutableString(accept ? "Accept Change" : "Reject Change"), null));
        setEditing(wasEditing);
        update();
    }

    /**
     * Removes the text of the revisions that don't survive (deletions on accept, insertions on
     * reject), from the last so the positions of the earlier ones still hold, then drops them all.
     */
    private void resolveAllChanges(boolean accept)
    {
        boolean wasEditing = setEditing(true);
        history.beginBatch();
        for (int i = editor.getRevisionCount() - 1; i >= 0; i--)
        {
            TextRevision revision = editor.getRevision(i);
            if (revision.deleted == accept && revision.endCursor != null)
                editor.deleteRange(revision.cursor, revision.endCursor);
        }
        editor.clearRevisions();
        history.finishPending(ByteArrays.localize(new MutableString(accept ? "Accept All Changes" : "Reject All Changes"), null));
        setEditing(wasEditing);
        update();
    }
}
