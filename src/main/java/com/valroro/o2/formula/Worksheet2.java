package com.valroro.o2.formula;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.NumberCell;
import com.valroro.datetime.ArchiveCodec;

class Worksheet2 extends Worksheet
{


    @Override
    public ValueTypes.ActionResult checkFormat(int col, int row) {
        ValueTypes.ActionResult eRet = ValueTypes.ActionResult._spreadsheet_action_allowed;
        int i, j, nCount1, nCount2;
        ArrayValue pCellItems;
        RecordBlock pRecBlock;
        CellHolder pCellInfo;
        FormulaCell pFCell;
        ValueTypes.FormulaType ftType;
        // Reject when the column lies inside an array or data-table formula range

        nCount1 = ArchiveCodec.countItems((ArrayValue)rows);
        for(i=0; i<nCount1; i++)
        {
            pRecBlock = (RecordBlock)ArchiveCodec.itemAt2((ArrayValue)rows, i);
            if(null != pRecBlock)
            {
                pCellItems = pRecBlock.getCells();

                nCount2 = ArchiveCodec.countItems(pCellItems);
                for(j=0; j<nCount2; j++)
                {
                    pCellInfo = (CellHolder)ArchiveCodec.itemAt2(pCellItems, j);
                    if (pCellInfo.getCellType()==CellStyles.CellType._xls_cell_formula)
                    {
                        pFCell = pCellInfo.getFormulaCell();
                        ftType = pFCell.getFormulaType();
                        if (ftType==ValueTypes.FormulaType._formula_type_array ||
                            ftType==ValueTypes.FormulaType._formula_type_data_table)
                        {
                            ByteSink firstRow = new ByteSink('\0');
                            ByteSink firstCol = new ByteSink('\0');
                            ByteSink lastRow = new ByteSink('\0');
                            ByteSink lastCol = new ByteSink('\0');
                            pFCell.getRange(firstCol,firstRow,lastCol,lastRow);

                            if (firstCol.getValue() < col && col<=lastCol.getValue())
                            {
                                eRet = (ftType == ValueTypes.FormulaType._formula_type_array) ?
                                        ValueTypes.ActionResult._spreadsheet_action_not_allowed_array :
                                        ValueTypes.ActionResult._spreadsheet_action_not_allowed_table;
                                break;
                            }
                        }
                    }
                }
            }
            if (eRet!=ValueTypes.ActionResult._spreadsheet_action_allowed)
                break;
        }

        return (eRet == ValueTypes.ActionResult._spreadsheet_action_allowed) ?
                super.checkFormat(col,row) :
                eRet;
    }

    @Override
    public ValueTypes.ActionResult checkFormatRange(int topRow, int left, int bottomRow, int right) {
        ValueTypes.ActionResult eRet = ValueTypes.ActionResult._spreadsheet_action_allowed;
        int i, j, nCount1, nCount2;
        ArrayValue pCellItems;
        RecordBlock pRecBlock;
        CellHolder pCellInfo;
        FormulaCell pFCell;
        ValueTypes.FormulaType ftType;
        // Reject when the range cuts an array or data-table formula range

        nCount1 = ArchiveCodec.countItems((ArrayValue)rows);
        for(i=0; i<nCount1; i++)
        {
            pRecBlock = (RecordBlock)ArchiveCodec.itemAt2((ArrayValue)rows, i);
            if(null != pRecBlock)
            {
                pCellItems = pRecBlock.getCells();

                nCount2 = ArchiveCodec.countItems(pCellItems);
                for(j=0; j<nCount2; j++)
                {
                    pCellInfo = (CellHolder)ArchiveCodec.itemAt2(pCellItems, j);
                    if (pCellInfo.getCellType()==CellStyles.CellType._xls_cell_formula)
                    {
                        pFCell = pCellInfo.getFormulaCell();
                        ftType = pFCell.getFormulaType();
                        if (ftType==ValueTypes.FormulaType._formula_type_array ||
                            ftType==ValueTypes.FormulaType._formula_type_data_table)
                        {
                            ByteSink firstRow = new ByteSink('\0');
                            ByteSink firstCol = new ByteSink('\0');
                            ByteSink lastRow = new ByteSink('\0');
                            ByteSink lastCol = new ByteSink('\0');
                            pFCell.getRange(firstCol,firstRow,lastCol,lastRow);

                            if ((firstRow.getValue()<topRow ||
                                lastRow.getValue()>bottomRow ||
                                firstCol.getValue()<left ||
                                lastCol.getValue()>right) &&
                                firstRow.getValue()<=bottomRow &&
                                lastRow.getValue()>=topRow &&
                                firstCol.getValue()<=right &&
                                lastCol.getValue()>=left)
                                {
                                eRet = (ftType == ValueTypes.FormulaType._formula_type_array) ?
                                    ValueTypes.ActionResult._spreadsheet_action_not_allowed_array :
                                    ValueTypes.ActionResult._spreadsheet_action_not_allowed_table;
                                break;
                            }
                        }
                    }
                }
            }
            if (eRet!=ValueTypes.ActionResult._spreadsheet_action_allowed)
                break;
        }

        return (eRet == ValueTypes.ActionResult._spreadsheet_action_allowed) ?
                super.checkFormatRange(topRow,left,bottomRow,right) :
                eRet;
    }

    public void setCell(CellHolder pFC) {
        RecordBlock pRC = getOrCreateRow(pFC.getFlags());
        pRC.insertCell(pFC);
    }

    @Override
    public void acceptVisitor(TextRange2 op) {

        int c, nCount1, n1;
        RecordBlock pRecBlock;
        CellHolder pCellInfo;
        FormulaCell pFCell;
        //--- Step1: Apply Shift on the Cells
        super.acceptVisitor(op);

        nCount1 = ArchiveCodec.countItems((ArrayValue)rows);
        for(int n =0; n<nCount1; n++)
        {
            pRecBlock = (RecordBlock)ArchiveCodec.itemAt2((ArrayValue)rows, n);
            if(null != pRecBlock)
            {
                n1 = ArchiveCodec.countItems(pRecBlock.getCells());
                for(c =0; c<n1; c++)
                {
                    pCellInfo = (CellHolder)ArchiveCodec.itemAt2(pRecBlock.getCells(), c);
                    if(pCellInfo.getType()=='\u0006')
                    {
                        pFCell = pCellInfo.getFormulaCell();
                        pFCell.applyShift(op);
                    }
                }
            }
        }
        //--- Step2: Apply Shift on Merged Cells
        nCount1 = ArchiveCodec.countItems((ArrayValue)mergedRanges);
        for(int n =0; n<nCount1; n++)
        {
            ShapeNode2 pMerge =
                (ShapeNode2)ArchiveCodec.itemAt2((ArrayValue)mergedRanges, n);
            pMerge.canAccept(op);
            char r1, r2;
            byte c1, c2;
            r1 = pMerge.getFirstRow();
            r2 = pMerge.getLastRow();
            c1 = pMerge.getFirstCol();
            c2 = pMerge.getLastCol();
            if (op.getDirty() ||
                op.overlapsRegion((char)c1, r1, (char)c2, r2) ||
                op.intersectsRegion((char)c1, r1, (char)c2, r2))
            {
                CellHolder cellInfo;
                for(; r1<=r2; r1=(char)(r1+1))
                {
                    for(c =(char)c1; c<=c2; c=(char)(c+1))
                    {
                        cellInfo = getCellAt(c,r1);
                        if( null != cellInfo)
                            cellInfo.resetToBlank();
                    }
                }
            }
        }
        //--- Step3: Update the pane record
        if(op.getEnabled())
            removeMergedRange(op);
    }

    @Override
    public boolean finish() {
        boolean ok = super.finish();
        if (ok) {
            needsRefresh = false;
            ByteBuf xl = new ByteBuf(0);
            ByteBuf xr = new ByteBuf(0);
            ByteSink yt = new ByteSink('\0');
            ByteSink yb = new ByteSink('\0');
            if (computeUsedBounds(xl, xr, yt, yb)) {
                xr.setValue(xr.getValue()+1);
                yb.setValue((char)(yb.getValue()+1));
            }
            RecordNode pRN = findFirst((char)0x020b);
            if (pRN != null) {
                IndexRecord pAR = (IndexRecord)pRN.getBody();
                pAR.setStart(xl.getValue());
                pAR.setEnd(xr.getValue());
            }
            pRN = findFirst((char)0x0200);
            if (pRN != null) {
                ParagraphRulerRecord pDim = (ParagraphRulerRecord)pRN.getBody();
                pDim.setLeftIndent(xl.getValue());
                pDim.setRightIndent(xr.getValue());
                pDim.setAlignment(yt.getValue());
                pDim.setLineSpacing(yb.getValue());
            }
            updateFormulaStates();
        }
        return ok;
    }

    @Override
    public void dispose() {
        ArchiveCodec.releaseChildren(columnInfos);
        if (columnInfos != null) {
            columnInfos.release();
            columnInfos = null;
        }
        ArchiveCodec.releaseChildren(rows);
        if (rows != null) {
            rows.release();
            rows = null;
        }
        ArchiveCodec.releaseChildren(mergedRanges);
        if (mergedRanges != null) {
            mergedRanges.release();
            mergedRanges = null;
        }
    }

    public ArrayValue getColumnInfos() {
        return columnInfos;
    }

    public ArrayValue getRows() {
        return rows;
    }

    public void clean_records() {
        CharRecordWithFlags pRI = getViewSettings();
        pRI.setFlag((char)0x08,false);
        pRI.setFlag((char)0x100,false);
        pRI.setSecondChar((char)0);
        pRI.setFirstChar((char)0);
        int n1 = indexOfFirst('A');
        if (n1 != -1)
            removeAt(n1);
        n1 = indexOfFirst((char)0x1d);
        while (n1 != -1) {
            FormulaNode2 pFN1 = (FormulaNode2)cellAt(n1).getBody();
            if (pFN1.getKind() != CellStyles.RevisionPosition.REVTPNNTOPLEFT.getValue()) {
                removeAt(n1);
                --n1;
            }
            n1 = indexOf((char)0x1d, 0, n1 + 1, Integer.MAX_VALUE);
        }
    }

    public ArrayValue collectCellRecords() {
        NodeList pArr2 = ArchiveCodec.getDefaultState();
        int nCount = ArchiveCodec.countItems((ArrayValue)cells);
        for (int i = 0; i < nCount; ++i) {
            RecordNode pRN = (RecordNode)ArchiveCodec.itemAt2((ArrayValue)cells, i);
            if (pRN.getRecordType() != 0xe5)
                continue;
            ArchiveCodec.appendItem(pArr2, pRN, false);
        }
        return pArr2;
    }

    public void removeCellRecords() {
        RecordNode  pR1 = null;
        int sz = ArchiveCodec.countItems2((ArrayValue)cells);
        boolean bFound = false;
        while(--sz >= 0) {
            pR1 = (RecordNode)ArchiveCodec.itemAt2((ArrayValue)cells, sz);
            if(pR1.getRecordType() == (char)0x00e5) {
                ArchiveCodec.removeAt(cells, sz, true);
                bFound = true;
            } else if(bFound)
                break;
        }
    }

    public double getCharWidth() {
        if (charWidth == 0.0)
            computeCharWidth();
        return charWidth;
    }

    public void computeCharWidth() {
        FontCellFormat fp1 = sheet.getCellFormat((char)0x00);
        NumberCell fi1 = null;
        if (fp1 != null) {
            char pos;
            pos = fp1.fontInfo.fontIndex;
            CellStyleRecord pFR = sheet.getFont(pos);
            if (pFR != null) {
                double ch =
                    (short)(pFR.fontIndex)/20.0;
                boolean bold = pFR.fontWeight >= 700;
                MutableString fn = pFR.formatData.decodeText();
                fi1 = new NumberCell(fn,ch,bold);
                if (fn != null)
                    fn.release();
            }
        }
        MutableDouble pL1 = new MutableDouble(0.0);
        MutableDouble pL2 = new MutableDouble(0.0);
        ArchiveCodec.measureDefaultChar(
                fi1,
                pL1, pL2);
        charWidth = pL1.getValue();
        charHeight = pL2.getValue();
        if (fi1 != null)
            fi1.release();
    }

    public int findInsertIndex() {
        int nCount, n1, n12;
        boolean bAfterWindow = false;
        RecordNode pRN;
        nCount = ArchiveCodec.countItems((ArrayValue)cells);
        n1 = 0;
        while(n1<nCount)
        {
            pRN = (RecordNode)ArchiveCodec.itemAt2((ArrayValue)
                    cells, n1);
            n12 = pRN.getRecordType();
            if (bAfterWindow)
            {
                if (n12==0x1d || n12!=0x89c && (n12==0x1aa || n12==0x13f ||
                    n12==0x99 || n12==0xe5 || n12==0x15f || n12==0x1ad ||
                    n12==0xef || n12==0x1b0 || n12==0x879 || n12==0x87b ||
                    n12==0x1b8 || n12==0x1b2 || n12==0x1ba || n12==0x801 ||
                    n12==0x86c || n12==0x862 || n12==0x867 || n12==0x871 ||
                    n12==0x89c || n12 == 0x0a))
                    return n1;
            }
            else if (n12==0x23e)
                bAfterWindow = true;
            else if (n12!=0x89c && (n12==0x1aa || n12==0x13f ||
                    n12==0x99 || n12==0xe5 || n12==0x15f || n12==0x1ad ||
                    n12==0xef || n12==0x1b0 || n12==0x879 || n12==0x87b ||
                    n12==0x1b8 || n12==0x1b2 || n12==0x1ba || n12==0x801 ||
                    n12==0x86c || n12==0x862 || n12==0x867 || n12==0x871 ||
                    n12==0x89c || n12 == 0x0a))
                return n1;
            ++n1;
        }
        return 0;
    }

    public int findRecordIndex() {
        int nCount, n1, n12;
        RecordNode pRN;
        nCount = ArchiveCodec.countItems((ArrayValue)cells);
        n1 = 0;
        while(n1<nCount)
        {
            pRN = (RecordNode)ArchiveCodec.itemAt2((ArrayValue)
                    cells, n1);
            n12 = pRN.getRecordType();
            if (n12==0x15f || n12==0x1ad || n12==0xef ||
                n12==0x1b0 || n12==0x879 || n12==0x87b ||
                n12==0x1b8 || n12==0x1b2 || n12==0x1ba ||
                n12==0x801 || n12==0x86c || n12==0x862 ||
                n12==0x867 || n12==0x871 || n12==0x89c ||
                n12 == 0x0a)
                return n1;
            ++n1;
        }
        return 0;
    }

    public FormulaNode2 getSelection() {
        int rCount = ArchiveCodec.countItems((ArrayValue)cells);
        for(int i=0; i<rCount; i++)
        {
            RecordNode rec = (RecordNode)ArchiveCodec.
                    itemAt2((ArrayValue)cells, i);
            if(rec.getRecordType()==(char)0x1d && rec.getBody() instanceof FormulaNode2)
                return (FormulaNode2) rec.getBody();
        }
        return null;
    }

    @Override
    public ValueTypes.ActionResult checkEdit(int row, int col) {
        ValueTypes.ActionResult eRet = ValueTypes.ActionResult._spreadsheet_action_allowed;
        int i, j, nCount1, nCount2;
        ArrayValue pCellItems;
        RecordBlock pRecBlock;
        CellHolder pCellInfo;
        FormulaCell pFCell;
        ValueTypes.FormulaType ftType;
        // Reject when the row lies inside an array or data-table formula range

        nCount1 = ArchiveCodec.countItems((ArrayValue)rows);
        for(i=0; i<nCount1; i++)
        {
            pRecBlock = (RecordBlock)ArchiveCodec.itemAt2((ArrayValue)rows, i);
            if(null != pRecBlock)
            {
                pCellItems = pRecBlock.getCells();

                nCount2 = ArchiveCodec.countItems(pCellItems);
                for(j=0; j<nCount2; j++)
                {
                    pCellInfo = (CellHolder)ArchiveCodec.itemAt2(pCellItems, j);
                    if (pCellInfo.getCellType()==CellStyles.CellType._xls_cell_formula)
                    {
                        pFCell = pCellInfo.getFormulaCell();
                        ftType = pFCell.getFormulaType();
                        if (ftType==ValueTypes.FormulaType._formula_type_array ||
                            ftType==ValueTypes.FormulaType._formula_type_data_table)
                        {
                            ByteSink firstRow = new ByteSink('\0');
                            ByteSink firstCol = new ByteSink('\0');
                            ByteSink lastRow = new ByteSink('\0');
                            pFCell.getRange(firstCol,firstRow,new ByteSink('\0'),lastRow);

                            if (firstRow.getValue()<row && row<=lastRow.getValue())
                            {
                                eRet = (ftType == ValueTypes.FormulaType._formula_type_array) ?
                                        ValueTypes.ActionResult._spreadsheet_action_not_allowed_array :
                                        ValueTypes.ActionResult._spreadsheet_action_not_allowed_table;
                                break;
                            }
                        }
                    }
                }
            }
            if (eRet!=ValueTypes.ActionResult._spreadsheet_action_allowed)
                break;
        }

        return (eRet == ValueTypes.ActionResult._spreadsheet_action_allowed) ?
                super.checkEdit(row,col) :
                eRet;
    }

    public void updateFormulaStates() {
        int i, j, n1;
        ShapeNode2 pShape;
        if(null != mergedRanges)
        {
            n1 = ArchiveCodec.countItems((ArrayValue)mergedRanges);
            for(i=0; i<n1; i++)
            {
                pShape =
                        (ShapeNode2)ArchiveCodec.itemAt2((ArrayValue)
                                mergedRanges, i);
                pShape.setLocked(false);
                pShape.setCount((byte)0);
            }

            n1 = ArchiveCodec.countItems((ArrayValue)rows);
            for(i=0; i<n1; i++)
            {
                RecordBlock row;
                row = (RecordBlock)ArchiveCodec.itemAt2((ArrayValue)rows, i);
                if( null!= row)
                {
                    int nCnt2 = ArchiveCodec.countItems(row.getCells());
                    CellHolder pCellInfo;
                    for(j=0; j<nCnt2; j++)
                    {
                        pCellInfo = (CellHolder)ArchiveCodec.itemAt2(row.getCells(), j);
                        if(pCellInfo.getType()=='\u0006' &&
                            pCellInfo.getFormulaCell().getCellCoord().hasFlag('\b'))
                        {
                            char yPos = pCellInfo.getFlags();
                            pShape = findRange(pCellInfo.getValue(),yPos);
                            if(null != pShape)
                                pShape.setCount((byte)(pShape.getCount()+1));
                        }
                    }
                }
            }
        }
    }

    @Override
    public ValueTypes.ActionResult checkEditRange(int topRow, int left, int bottomRow, int right) {
        ValueTypes.ActionResult eRet = ValueTypes.ActionResult._spreadsheet_action_allowed;
        int i, j, nCount1, nCount2;
        ArrayValue pCellItems;
        RecordBlock pRecBlock;
        CellHolder pCellInfo;
        FormulaCell pFCell;
        ValueTypes.FormulaType ftType;
        // Reject when the range overlaps an array or data-table formula range

        nCount1 = ArchiveCodec.countItems((ArrayValue)rows);
        for(i=0; i<nCount1; i++)
        {
            pRecBlock = (RecordBlock)ArchiveCodec.itemAt2((ArrayValue)rows, i);
            if(null != pRecBlock)
            {
                pCellItems = pRecBlock.getCells();

                nCount2 = ArchiveCodec.countItems(pCellItems);
                for(j=0; j<nCount2; j++)
                {
                    pCellInfo = (CellHolder)ArchiveCodec.itemAt2(pCellItems, j);
                    if (pCellInfo.getCellType()==CellStyles.CellType._xls_cell_formula)
                    {
                        pFCell = pCellInfo.getFormulaCell();
                        ftType = pFCell.getFormulaType();
                        if (ftType==ValueTypes.FormulaType._formula_type_array ||
                            ftType==ValueTypes.FormulaType._formula_type_data_table)
                        {
                            ByteSink firstRow = new ByteSink('\0');
                            ByteSink firstCol = new ByteSink('\0');
                            ByteSink lastRow = new ByteSink('\0');
                            ByteSink lastCol = new ByteSink('\0');
                            pFCell.getRange(firstCol,firstRow,lastCol,lastRow);
                            if (firstRow.getValue()<=bottomRow &&
                                lastRow.getValue()>=topRow &&
                                firstCol.getValue()<=right &&
                                lastCol.getValue()>=left)
                                {
                                eRet = (ftType == ValueTypes.FormulaType._formula_type_array) ?
                                        ValueTypes.ActionResult._spreadsheet_action_not_allowed_array :
                                        ValueTypes.ActionResult._spreadsheet_action_not_allowed_table;
                                break;
                            }
                        }
                    }
                }
            }
            if (eRet!=ValueTypes.ActionResult._spreadsheet_action_allowed)
                break;
        }

        return (eRet == ValueTypes.ActionResult._spreadsheet_action_allowed) ?
                super.checkEditRange(topRow,left,bottomRow,right) :
                eRet;
    }

    public CellHolder setNumberAt(int col, int row, double v) {
        CellHolder info = getOrCreateCell(col,row);
        info.setNumber(v);
        return info;
    }

    public CellHolder setTextAt(int col, int row, MutableString label) {
        CellHolder info = getOrCreateCell(col,row);
        info.setLabel(label);
        return info;
    }

    public CellHolder setValueAt(int col, int row, NameDefinition value) {
        CellHolder info = getOrCreateCell(col,row);
        info.setFormula(value);
        return info;
    }

    public CellHolder setErrorAt(int col, int row, CellStyles.BoolErrorValue error) {
        CellHolder info = getOrCreateCell(col,row);
        info.setBoolErr(error);
        return info;
    }

    public CellHolder setBooleanAt(int col, int row, boolean value) {
        CellHolder info = getOrCreateCell(col,row);
        info.setBoolean(value);
        return info;
    }

    public BoolCellHolder getColumnInfo(int c) {
        int nCount = ArchiveCodec.countItems((ArrayValue)columnInfos);
        for (int i = 0; i < nCount; i++) {
            BoolCellHolder cp = (BoolCellHolder)ArchiveCodec.itemAt2((ArrayValue)columnInfos, i);
            char first = cp.getFlags();
            if (first == c)
                return cp;
            if (first > c)
                return null;
        }
        return null;
    }

    public RecordBlock getRow(char row) {
        return (RecordBlock)ArchiveCodec.getDefaultStateAt((ArrayValue)rows,(int)row);
    }

    /** The shared formula range holding the cell; ShapeNode2.contains takes the column first. */
    public ShapeNode2 findRange(char col, char row) {
        int i, i2;
        ShapeNode2 pShape = null;
        if( null!= mergedRanges)
        {
            i2 = ArchiveCodec.countItems((ArrayValue)mergedRanges);
            for(i=0; i<i2; i++)
            {
                pShape =
                    (ShapeNode2)ArchiveCodec.itemAt2((ArrayValue)
                        mergedRanges, i);
                if(pShape.contains(col, row))
                    return pShape;
            }
        }
        return null;
    }

    public void moveBlock(char left, char top, char right, char bottom, int dx, int dy)
    {
        int r = getRowIndex(), sn = getSheetIndex();
        TextRange2 pop = new TextRange2(CellStyles.XlsActionType._xls_action_move_cells);
        pop.setOffset(r);
        pop.setMarker((char)sn);
        pop.setLeft(left);
        pop.setTop(top);
        pop.setRight(right);
        pop.setBottom(bottom);
        pop.setDx(dx);
        pop.setDy(dy);
        getSheet().appendAction(pop);
        if (pop != null)
            pop.release();
    }

    public void offsetRows(char row, short offset) {
        RecordBlock pRow;
        int i, i2, i1;
        i2 = ArchiveCodec.countItems2((ArrayValue)rows);
        if(i2>0)
        {
            if(offset>0)
            {
                i1 = (i2-1);
                for(i=i1; i>=row; i--)
                {
                    pRow = (RecordBlock)
                        ArchiveCodec.itemAt2((ArrayValue)rows, i);
                    ArchiveCodec.padWithNulls(rows, (i+offset), pRow);
                    if(null != pRow)
                    {
                        pRow.setPrefix((char)(i+offset));
                        ArchiveCodec.padWithNulls(rows, i, null);
                    }
                }
            } else
            {
                i1 = (row-offset);
                for(i=i1; i<i2; i++)
                {
                    pRow = (RecordBlock)
                        ArchiveCodec.itemAt2((ArrayValue)rows, i);
                    ArchiveCodec.padWithNulls(rows, (i+offset), pRow);
                    if(null != pRow)
                    {
                        pRow.setPrefix((char)(i+offset));
                        ArchiveCodec.padWithNulls(rows,(i), null);
                    }
                }
            }
        }
    }

    public void setDefaultColumnWidth(double width) {
        setCharCell('U', (char)(int)(((width-5.0)/getCharWidth())), Integer.MAX_VALUE);
    }

    public void setColumnStyle(int col, int row, char style) {
        getOrCreateCell(col, row).setExtra(style);
    }

    public void moveArea(int left, int top, int left2, int top2, int width, int height)
    {
        moveBlock((char)left, (char)top, (char) (left+width-1) , (char) (top+height-1), left2-left, top2-top);
    }

    public void applyArrayBounds(int r, int c, int r2, int c2, boolean locked) {
        ArrayValue v = collectCellRecords();
        RecordNode pRec = (RecordNode)ArchiveCodec.lastEntry(v);
        RuleListRecord pB = null;
        BorderDescriptor pFR;
        if(null != pRec)
        {
            pB = (RuleListRecord)
                pRec.getBody();
            // a full list gets a new record
            if(ArchiveCodec.countItems2((ArrayValue)pB.items) == 1026)
                pB = null;
        }
        if(null == pB)
        {
            pB = new RuleListRecord();
            setCellValue((char)0xe5, pB, findRecordIndex());
        }
        pFR = new BorderDescriptor();
        ArchiveCodec.appendItem(pB.items, pFR, false);
        pFR.top.value = ((char)(c));
        pFR.bottom.value = ((char)(c2));
        pFR.left.value = ((char)(r));
        pFR.right.value = ((char)(r2));
        if (v != null)
            v.release();
    }

    public void setColumnFormat(int c, int cTo, short xf, com.valroro.datetime.Constants.TriState border) {
        RecordBlock rec;
        int idx = 0;
        while(idx <cTo)
        {
            rec = getOrCreateRow((char)(c+idx));
            rec.writeFlag(xf, border);
            idx++;
        }
    }

    public void setSheetName(MutableString label) {
        int idx = sheet.indexOfSheet(this);
        sheet.setSheetName(idx, label);
    }

    public NameDefinition getCellData(int col, int row) {
        CellHolder cell = getCellAt(col, row);
        return (cell != null) ? cell.getFormula() : null;
    }

    public void setActiveCell(int col, int row) {
        FormulaNode2 pFN = getSelection();
        if( null!= pFN)
        {
            pFN.getHeader().value = (char)row;
            pFN.getBody().value = (char)col;
            int i = ArchiveCodec.countItems((ArrayValue)pFN.getRoot()) - 1;
            boolean bFound = false;
            for(; i>=0; i--)
            {
                SelectionBlock pSB = (SelectionBlock)ArchiveCodec.itemAt2((ArrayValue)pFN.getRoot(), i);
                if(pFN.getHeader().value>=pSB.firstRow.value &&
                    pFN.getHeader().value<=pSB.lastRow.value &&
                    pFN.getBody().value>=pSB.firstCol.value &&
                    pFN.getBody().value<=pSB.lastCol.value)
                {
                    bFound = true;
                    pFN.setLength((short)i);
                    break;
                }
            }
            if(!bFound)
            {
                pFN.setLength((short)ArchiveCodec.countItems((ArrayValue)pFN.getRoot()));
                SelectionBlock pSB = new SelectionBlock();
                pSB.firstRow.value = pFN.getHeader().value;
                pSB.lastRow.value = pFN.getHeader().value;
                pSB.firstCol.value = pFN.getBody().value;
                pSB.lastCol.value = pFN.getBody().value;
                ArchiveCodec.appendItem(pFN.getRoot(),pSB,false);
            }
        }
    }

    public void setSelectedRanges(SelectionSet ranges) {
        int i;
        FormulaNode2 pFN;
        pFN = getSelection();
        if(null != pFN)
        {
            SelectionBlock b2, pB;
            ArchiveCodec.releaseChildren(pFN.getRoot());
            boolean bFound = false;
            for(i=0; i<ranges.size(); i++) {
                SelectionRange pRange = ranges.getRange(i);
                b2 = new SelectionBlock();
                if ((pRange.getType() == ValueTypes.SelectionKind._cst_single_cell) ||
                    (pRange.getType() == ValueTypes.SelectionKind._cst_range))
                {
                    b2.firstRow.value = ((char)(pRange.getLeft()));
                    b2.lastRow.value = ((char)(pRange.getRight()));
                    b2.firstCol.value = ((char)(pRange.getTop()));
                    b2.lastCol.value = ((char)(pRange.getBottom()));
                }  else if (pRange.getType() == ValueTypes.SelectionKind._cst_row) {
                    b2.firstRow.value = ((char)(pRange.getLeft()));
                    b2.lastRow.value = ((char)(pRange.getRight()));
                    b2.firstCol.value = ((char)(0));
                    b2.lastCol.value = ((char)(255));
                } else if (pRange.getType() == ValueTypes.SelectionKind._cst_column) {
                    b2.firstRow.value = ((char)(0));
                    b2.lastRow.value = ((char)(65535));
                    b2.firstCol.value = ((char)(pRange.getTop()));
                    b2.lastCol.value = ((char)(pRange.getBottom()));
                } else if (pRange.getType() == ValueTypes.SelectionKind._cst_all) {
                    b2.firstRow.value = ((char)(0));
                    b2.lastRow.value = ((char)(65535));
                    b2.firstCol.value = ((char)(0));
                    b2.lastCol.value = ((char)(255));
                }
                ArchiveCodec.appendItem(pFN.getRoot(),b2,false);
                if(pFN.getHeader().value>=b2.firstRow.value &&
                    pFN.getHeader().value<=b2.lastRow.value &&
                    pFN.getBody().value>=b2.firstCol.value &&
                    pFN.getBody().value<=b2.lastCol.value)
                {
                    bFound = true;
                    pFN.setLength((short)i);
                }
            }
            if(!bFound && ArchiveCodec.countItems((ArrayValue)
                    pFN.getRoot())>0)
            {
                pB = (SelectionBlock)ArchiveCodec.
                    itemAt2((ArrayValue)pFN.getRoot(), ArchiveCodec.countItems((ArrayValue)
                    pFN.getRoot())-1);
                pFN.setLength((short)(ArchiveCodec.countItems((ArrayValue)
                    pFN.getRoot())-1));
                pFN.getHeader().value = pB.firstRow.value;
                pFN.getBody().value = pB.firstCol.value;
            }
        }
    }

    public void setPanes(int freezeRows, int freezeCols, int row, int col) {
        int r = getRowIndex(), sn = getSheetIndex();
        // A row range, sent like moveBlock's action: index is the row index the sheets compare
        // with theirs, and the outline level slot carries the sheet number.
        CellRange pop = new CellRange();
        pop.setIndex(r);
        pop.setOutlineLevel((char)sn);
        pop.setFirstCol((char)freezeRows);
        pop.setFirstRow((char)freezeCols);
        pop.setLastCol((char)row);
        pop.setLastRow((char)col);
        getSheet().appendRecord(pop);
        if (pop != null)
            pop.release();
    }

    public CellHolder getOrCreateCell(int col, int row) {
        RecordBlock rs = getOrCreateRow((char)row);
        CellHolder sc = rs.findCell((char)col);
        if(null == sc)
        {
            sc = new CellHolder(this, (char)0x0201);
            sc.setBlank((char)row, (char)col, rs.getDefaultFormat());
            rs.insertCell(sc);
        }
        return sc;
    }

    public RecordBlock getOrCreateRow(char row) {
        RecordBlock rs = getRow(row);
        if(null == rs)
        {
            rs = new RecordBlock();
            rs.ensureBuilder();
            rs.setPrefix(row);
            putRow(rs);
        }
        return rs;
    }

    public BoolCellHolder getOrCreateColumnInfo(int c) {
        BoolCellHolder cp2 =
            getColumnInfo(c);
        ChartFormatRecord cr2;
        if(null == cp2)
        {
            cp2 = new BoolCellHolder();
            cr2 = new ChartFormatRecord();
            cr2.setFontIndex((char)(c));
            cr2.setColorIndex((char)(c));
            cr2.setPatternIndex((char)0x0800);
            cp2.setRecord(cr2);
            int i1 = 0, i2 = ArchiveCodec.countItems((ArrayValue)columnInfos);
            while(i1<i2 &&
                ((BoolCellHolder)ArchiveCodec.itemAt2((ArrayValue)columnInfos, i1)).
                getFlags()<=c)
                i1++;
            ArchiveCodec.setOrInsertAt(columnInfos,cp2,i1,false);
        }
        return cp2;
    }

    public void setRowHeight(int row, char height) {
        BoolCellHolder cp2 = getOrCreateColumnInfo((row));
        cp2.setValue(height);
    }

    /** The XF index of the row, which its new cells take (see RecordBlock.getDefaultFormat). */
    public void setRowStyle(int row, char style) {
        RecordBlock rs = getOrCreateRow((char)row);
        rs.writeChar(style);
    }

    public void setColumnFlags(int row, char height) {
        RecordBlock rs = getOrCreateRow((char)row);
        rs.writeFlag((short)height, com.valroro.datetime.Constants.TriState._invalid_bool);
    }

    public void writeDefaultRowHeight(double height) {
        byte[] tp = null;
        tp = new byte[4];
        char grbit = 0;
        if(height==0)
            grbit |= 0x02;
        if( height!=15.0)
            grbit |= 0x01;

        tp[0] = (byte)(grbit & 0xff);
        tp[1] = (byte)((grbit & 0xff00) >>> 8);
        height = 20*height;
        height = (height<0) ? height-.5 : height+.5;
        grbit = (char)(short)(int)height;
        tp[2] = (byte)(grbit & 0xff);
        tp[3] = (byte)((grbit & 0xff00) >>> 8);
        insertCell((char)0x0225,(char)0x0004,tp, Integer.MAX_VALUE);
    }

    public void setColumnsHidden(int row, int cTo, boolean bHidden) {
        RecordBlock rec;
        int idx = 0;
        while(idx <cTo)
        {
            rec = getOrCreateRow((char)(row+idx));
            rec.writeBit(bHidden);
            idx++;
        }
    }

    public void applyColumnWidth(int wp, int wc, short preDefined, com.valroro.datetime.Constants.TriState custom) {
        BoolCellHolder cp2;
        char val;
        for(int i2 =0; i2<wc; i2++)
        {
            cp2 = getOrCreateColumnInfo(wp+i2);
            val = (char)(int)(preDefined / 20.0 / getCharWidth() * 256.0);
            cp2.setBoolValue(val, custom);
        }
    }

    public void setColumnsVisible(int cp, int cTo, boolean vis) {
        for(int i=0; i<cTo; i++)
        {
            BoolCellHolder clr = getOrCreateColumnInfo(cp+i);
            boolean bRemoved = false;
            if (!vis && clr.getRecord().hasOption('\u0001') && 0 == clr.getBoolValue()) {
                if (clr.getExtra() == 0 || clr.getExtra() == 15) {
                    int cnt = ArchiveCodec.countItems((ArrayValue)columnInfos);
                    for (int i2 = 0; i2 < cnt; ++i2) {
                        BoolCellHolder cp2 = (BoolCellHolder)ArchiveCodec.itemAt2((ArrayValue)columnInfos,i2);
                        if (cp2 != clr)
                            continue;
                        columnInfos.removeAt(i2);
                        if (cp2 != null)
                            cp2.release();
                        bRemoved = true;
                        break;
                    }
                } else {
                    clr.setBoolValue((char)2048, com.valroro.datetime.Constants.TriState._true);
                }
            }
            if (!bRemoved)
                clr.setFlag(vis);
        }
    }

    public boolean insertRows(char row, char count) {
        offsetRows(row, (short)count);
        moveBlock((char)(0), row, (char)(0xffff), (char)(0xffff), 0, count);
        return true;
    }

    public boolean deleteRows(char row, char count) {
        clearRows(row, count);
        offsetRows(row, (short)(-count));
        moveBlock((char)(0), (char)(row+count), (char)(0xffff), (char)(0xffff), 0, -count);
        return true;
    }

    public boolean insertColumns(char col, char count) {
        offsetColumns(col, (short)count);
        moveBlock(col, (char)(0), (char)(0xffff), (char)(0xffff), count, 0);
        return true;
    }

    public boolean deleteColumns(char col, char count) {
        removeColumnsAt(col, count);
        offsetColumns(col, (short)(-count));
        moveBlock((char)(col+count), (char)(0), (char)(0xffff), (char)(0xffff), -count, 0);
        return true;
    }

    public void offsetColumns(char col, short offset) {
        for (int i = ArchiveCodec.countItems2((ArrayValue)columnInfos) - 1; i >= 0; i--) {
            ChartFormatRecord pCR = ((BoolCellHolder)ArchiveCodec.itemAt2((ArrayValue)columnInfos, i)).getRecord();
            if (pCR.getFontIndex() >= col)
                pCR.setFontIndex((char)(pCR.getFontIndex() + offset));
            if (pCR.getColorIndex() >= col)
                pCR.setColorIndex((char)(pCR.getColorIndex() + offset));
            if (pCR.getFontIndex() >= 0x100 || pCR.getColorIndex() >= 0x100)
                ArchiveCodec.removeAt(columnInfos, i, true);
        }
        int nCount = ArchiveCodec.countItems((ArrayValue)rows);
        for (int i = 0; i < nCount; i++) {
            RecordBlock pRow = (RecordBlock)ArchiveCodec.itemAt2((ArrayValue)rows, i);
            if (pRow != null)
                pRow.shiftRange(col, offset);
        }
    }

    public void clearRows(char row, char count) {
        if (row < ArchiveCodec.countItems2((ArrayValue)rows)) {
            for (int i = 0; i < count; i++)
                ArchiveCodec.padWithNulls(rows, row + i, null);
        }
    }

    public void removeColumnsAt(char col, char count) {
        for (int i = ArchiveCodec.countItems2((ArrayValue)columnInfos) - 1; i >= 0; i--) {
            char first = ((BoolCellHolder)ArchiveCodec.itemAt2((ArrayValue)columnInfos, i)).getRecord().getFontIndex();
            if (col <= first && first < col + count)
                ArchiveCodec.removeAt(columnInfos, i, true);
        }
        int nCount = ArchiveCodec.countItems((ArrayValue)rows);
        for (int i = 0; i < nCount; i++) {
            RecordBlock pRow = (RecordBlock)ArchiveCodec.itemAt2((ArrayValue)rows, i);
            if (pRow != null)
                pRow.removeRange(col, count);
        }
    }

    public CellHolder getCellAt(int col, int row) {
        RecordBlock rs = getRow((char)row);
        return rs != null ? rs.findCell((char)col) : null;
    }

    public CellHolder detachCell(int col, int row) {
        RecordBlock rs = getRow((char)row);
        return rs != null ? rs.takeCell((int)(char)col) : null;
    }

    public CellHolder clearCellAt(int col, int row) {
        CellHolder cell = getCellAt(col, row);
        if (cell != null)
            cell.clear();
        return cell;
    }

    public void removeMergeAt(int row, int col) {
        if (mergedRanges != null) {
            int nCount = ArchiveCodec.countItems2((ArrayValue)mergedRanges);
            for (int i = 0; i < nCount; i++) {
                ShapeNode2 pShape = (ShapeNode2)ArchiveCodec.itemAt2((ArrayValue)mergedRanges, i);
                if (pShape.contains((char)col, (char)row)) {
                    ArchiveCodec.removeItem(mergedRanges, pShape, true);
                    return;
                }
            }
        }
    }

    public void sortRows(int[] order, int firstCol, int firstRow, int lastCol, int lastRow) {
        int r = getRowIndex(), sn = getSheetIndex();
        TextRange2 pop = new TextRange2(CellStyles.XlsActionType._xls_action_move_cells);
        pop.setOffset(r);
        pop.setMarker((char)sn);
        pop.setLeft('\0');
        pop.setTop('\0');
        pop.setRight('\u00ff');
        pop.setBottom('\uffff');
        pop.setDx(0);
        pop.setEnabled(true);
        pop.setDirty(true);
        int nRows = lastRow - firstRow + 1;
        for (; firstCol <= lastCol; firstCol++) {
            NodeList cells = ArchiveCodec.getDefaultState();
            for (int i = 0; i < nRows; i++) {
                int srcRow = order[i];
                CellHolder cell = detachCell(firstCol, srcRow);
                ArchiveCodec.appendItem(cells, cell, true);
                if (cell != null && cell.getCellType()==CellStyles.CellType._xls_cell_formula) {
                    int dy = firstRow + i - srcRow;
                    if (dy != 0) {
                        FormulaCell pFCell = cell.getFormulaCell();
                        pop.setDy(dy);
                        pFCell.applyShift(pop);
                    }
                }
            }
            for (int i = 0; i < nRows; i++) {
                CellHolder cell = (CellHolder)ArchiveCodec.getDefaultStateAt((ArrayValue)cells, i);
                if (cell != null) {
                    RecordBlock rs = getOrCreateRow((char)(firstRow + i));
                    cell.setFlags((char)(firstRow + i));
                    rs.insertCell(cell);
                }
            }
            ArchiveCodec.releaseChildren(cells);
            if (cells != null)
                cells.release();
        }
        if (pop != null)
            pop.release();
    }

    public void sortColumns(int[] order, int firstCol, int firstRow, int lastCol, int lastRow) {
        int r = getRowIndex(), sn = getSheetIndex();
        TextRange2 pop = new TextRange2(CellStyles.XlsActionType._xls_action_move_cells);
        pop.setOffset(r);
        pop.setMarker((char)sn);
        pop.setLeft('\0');
        pop.setTop('\0');
        pop.setRight('\u00ff');
        pop.setBottom('\uffff');
        pop.setDy(0);
        pop.setEnabled(true);
        pop.setDirty(true);
        int nCols = lastCol - firstCol + 1;
        for (; firstRow <= lastRow; firstRow++) {
            NodeList cells = ArchiveCodec.getDefaultState();
            for (int i = 0; i < nCols; i++) {
                int srcCol = order[i];
                CellHolder cell = detachCell(srcCol, firstRow);
                ArchiveCodec.appendItem(cells, cell, true);
                if (cell != null && cell.getCellType()==CellStyles.CellType._xls_cell_formula) {
                    int dx = firstCol + i - srcCol;
                    if (dx != 0) {
                        FormulaCell pFCell = cell.getFormulaCell();
                        pop.setDx(dx);
                        pFCell.applyShift(pop);
                    }
                }
            }
            for (int i = 0; i < nCols; i++) {
                CellHolder cell = (CellHolder)ArchiveCodec.getDefaultStateAt((ArrayValue)cells, i);
                if (cell != null) {
                    RecordBlock rs = getOrCreateRow((char)firstRow);
                    cell.setValue((char)(firstCol + i));
                    rs.insertCell(cell);
                }
            }
            ArchiveCodec.releaseChildren(cells);
            if (cells != null)
                cells.release();
        }
        if (pop != null)
            pop.release();
    }

    public boolean computeUsedBounds(ByteBuf firstRow, ByteBuf lastRow, ByteSink firstCol, ByteSink lastCol) {
        boolean bFound;
        if (!ArchiveCodec.isEmpty((ArrayValue)rows)) {
            if (firstRow != null)
                firstRow.setValue(Integer.MAX_VALUE);
            if (lastRow != null)
                lastRow.setValue(0);
            if (firstCol != null)
                firstCol.setValue('\uffff');
            if (lastCol != null)
                lastCol.setValue('\0');
            int nCount = ArchiveCodec.countItems((ArrayValue)rows);
            boolean bCols = false;
            bFound = false;
            for (int i = 0; i < nCount; i++) {
                RecordBlock pRow = (RecordBlock)ArchiveCodec.itemAt2((ArrayValue)rows, i);
                if (pRow != null) {
                    ByteSink c1 = new ByteSink('\0');
                    ByteSink c2 = new ByteSink('\0');
                    char row = pRow.getStart();
                    if (row < firstRow.getValue() && firstRow != null)
                        firstRow.setValue(row);
                    if (row > lastRow.getValue() && lastRow != null)
                        lastRow.setValue(row);
                    if (pRow.getBounds(c1, c2)) {
                        if (c1.getValue() < firstCol.getValue() && firstCol != null)
                            firstCol.setValue(c1.getValue());
                        if (c2.getValue() > lastCol.getValue() && lastCol != null)
                            lastCol.setValue(c2.getValue());
                        bCols = true;
                    }
                    bFound = true;
                }
            }
            if (!bCols) {
                if (firstCol != null)
                    firstCol.setValue('\0');
                if (lastCol != null)
                    lastCol.setValue('\0');
            }
        } else {
            bFound = false;
        }
        if (!bFound) {
            if (firstRow != null)
                firstRow.setValue(0);
            if (lastRow != null)
                lastRow.setValue(0);
            if (firstCol != null)
                firstCol.setValue('\0');
            if (lastCol != null)
                lastCol.setValue('\0');
        }
        return bFound;
    }

    public boolean getPaneBounds(ByteBuf paneCol, ByteBuf paneRow, ByteBuf topCol, ByteBuf topRow) {
        CharRecordWithFlags pRI = getViewSettings();
        RecordNode pRN;
        int col, row;
        char left, top;
        if (pRI != null && pRI.hasFlag('\b') && (pRN = findFirst('A')) != null) {
            RevisionPositionRecord pPR = (RevisionPositionRecord)pRN.getBody();
            left = pRI.getSecondChar();
            top = pRI.getFirstChar();
            col = pPR.rowOffset + left;
            row = pPR.colOffset + top;
        } else {
            top = '\0';
            left = '\0';
            row = 0;
            col = 0;
        }
        if (paneCol != null)
            paneCol.setValue(col);
        if (paneRow != null)
            paneRow.setValue(row);
        if (topCol != null)
            topCol.setValue(left);
        if (topRow != null)
            topRow.setValue(top);
        return col != 0 || row != 0;
    }

    /** The first row and column shown, kept in the window settings as freezePanes keeps them. */
    public void setTopLeftCell(int col, int row) {
        CharRecordWithFlags pRI = getViewSettings();
        pRI.setSecondChar((char)col);
        pRI.setFirstChar((char)row);
    }

    /**
     * Writes the used range into the DIMENSIONS record (0x0200), as finish does: rows and columns
     * stored first-inclusive and last-exclusive, so the inclusive ends are stored plus one.
     */
    public void setUsedRange(int startCol, int startRow, int endCol, int endRow) {
        RecordNode pRN = findFirst((char)0x0200);
        if (pRN != null) {
            ParagraphRulerRecord pDim = (ParagraphRulerRecord)pRN.getBody();
            pDim.setLeftIndent(startRow);
            pDim.setRightIndent(endRow + 1);
            pDim.setAlignment((char)startCol);
            pDim.setLineSpacing((char)(endCol + 1));
        }
    }

    /** Only the top-left corner of the view range is stored. */
    public void setViewRange(int col, int row, int endCol, int endRow) {
        setTopLeftCell(col, row);
    }

    public void freezePanes(int paneCol, int paneRow, int topCol, int topRow) {
        CharRecordWithFlags pRI = getViewSettings();
        pRI.setFlag((char)0x08, true);
        pRI.setFlag((char)0x100, true);
        pRI.setSecondChar((char)topCol);
        pRI.setFirstChar((char)topRow);
        RecordNode pRN = findFirst('A');
        RevisionPositionRecord pPR;
        if (pRN != null) {
            pPR = (RevisionPositionRecord)pRN.getBody();
        } else {
            RecordNode pNew = new RecordNode();
            pPR = new RevisionPositionRecord();
            pNew.setRecordBody('A', pPR);
            int idx = findInsertIndex();
            ArchiveCodec.setOrInsertAt(cells, pNew, idx, false);
        }
        pPR.rowOffset = (char)(paneCol - topCol);
        pPR.colOffset = (char)(paneRow - topRow);
        pPR.extraData.value = (char)paneCol;
        pPR.textBody.value = (char)paneRow;
        pPR.position = CellStyles.RevisionPosition.REVTPNNBOTRIGHT;
        if (paneCol != 0 && paneRow == 0) {
            pPR.position = CellStyles.RevisionPosition.REVTPNNTOPRIGHT;
        } else if (paneCol == 0 && paneRow != 0) {
            pPR.position = CellStyles.RevisionPosition.REVTPNNBOTLEFT;
        }
    }

    public void removeMergedRange(TextRange2 op) {
        ByteBuf paneCol = new ByteBuf(0);
        ByteBuf paneRow = new ByteBuf(0);
        ByteBuf topCol = new ByteBuf(0);
        ByteBuf topRow = new ByteBuf(0);
        if (getPaneBounds(paneCol, paneRow, topCol, topRow)) {
            int dx = op.getDx();
            int dy = op.getDy();
            if (dx != 0 && paneCol.getValue() != 0) {
                char start = op.getLeft();
                if (dx > 0) {
                    if (start < topCol.getValue())
                        topCol.setValue(topCol.getValue() + dx);
                    if (start < paneCol.getValue())
                        paneCol.setValue(dx + paneCol.getValue());
                } else if (dx < 0) {
                    if (start < topCol.getValue()) {
                        if (topCol.getValue() > -dx)
                            topCol.setValue(topCol.getValue() + dx);
                        else
                            topCol.setValue(0);
                    } else if ((char)(start + dx) < topCol.getValue()) {
                        topCol.setValue((char)(start + dx));
                    }
                    if (start < paneCol.getValue()) {
                        if (paneCol.getValue() > -dx)
                            paneCol.setValue(dx + paneCol.getValue());
                        else
                            paneCol.setValue(0);
                    } else if ((char)(start + dx) < paneCol.getValue()) {
                        paneCol.setValue((char)(dx + start));
                    }
                }
                if (paneCol.getValue() == 0)
                    paneCol.setValue(1);
            }
            if (dy != 0 && paneRow.getValue() != 0) {
                char start = op.getTop();
                if (dy > 0) {
                    if (start < topRow.getValue())
                        topRow.setValue(topRow.getValue() + dy);
                    if (start < paneRow.getValue())
                        paneRow.setValue(paneRow.getValue() + dy);
                } else if (dy < 0) {
                    if (start < topRow.getValue()) {
                        if (topRow.getValue() > -dy)
                            topRow.setValue(topRow.getValue() + dy);
                        else
                            topRow.setValue(0);
                    } else if ((char)(start + dy) < topRow.getValue()) {
                        topRow.setValue((char)(start + dy));
                    }
                    if (start < paneRow.getValue()) {
                        if (paneRow.getValue() > -dy)
                            paneRow.setValue(paneRow.getValue() + dy);
                        else
                            paneRow.setValue(0);
                    } else if ((char)(start + dy) < paneRow.getValue()) {
                        paneRow.setValue((char)(start + dy));
                    }
                }
                if (paneRow.getValue() == 0)
                    paneRow.setValue(1);
            }
            freezePanes(paneCol.getValue(), paneRow.getValue(), topCol.getValue(), topRow.getValue());
        }
    }

    /** This sheet's position among the workbook's sheets. */
    public int getSheetIndex() {
        return sheet.indexOfSheet(this);
    }

    public boolean readRow(char sz, RecordReader rd) {
        RecordBlock rs = new RecordBlock();
        boolean bRet = true;
        bRet = rs.readFrom(getContext(),rd, sz);
        if(bRet)
            putRow(rs);
        else if(null != rs)
            rs.release();
        return bRet;
    }

    public boolean readFormatRecords(char sz, RecordReader rd) {
        MultiRecordRange rf = new MultiRecordRange();
        boolean bRet = true;
        bRet = rf.readAndMatch(getContext(),rd, sz);
        if (bRet) {
            char first = rf.getFirstCol();
            char last = rf.getLastCol();
            for (int i = 0; i<=last-first; i++) {
                CellHolder sc = new CellHolder(this, (char)0x027e);
                sc.setRk(rf, (char)i);
                setCell(sc);
            }
        }
        if(null != rf)
            rf.release();
        return bRet;
    }

    public boolean readRowRecords(char sz, RecordReader rd) {
        RowRangeRecord rf = new RowRangeRecord();
        boolean bRet = true;
        bRet = rf.readAndMatch(getContext(),rd, sz);
        if (bRet) {
            char first = rf.getFirstCol();
            char last = rf.getLastCol();
            for (int i = 0; i<=last-first; i++) {
                CellHolder sc = new CellHolder(this, (char)0x0201);
                sc.setBlank(rf, (char)i);
                setCell(sc);
            }
        }
        if(null != rf)
            rf.release();
        return bRet;
    }

    public void putRow(RecordBlock row) {
        char offset = row.getStart();
        ArchiveCodec.padWithNulls(rows,(int)offset, row);
        if(null != row)
            row.release();
    }

    public boolean readCellRecord(char type, char length, RecordReader rd) {
        CellHolder p1 = new CellHolder(this, type);
        boolean bRet = true;
        bRet = p1.readRecord(this,getContext(),rd, length);
        if( bRet )
        {
            setCell(p1);
        } else if(null != p1)
            p1.release();
        return bRet;
    }

    public boolean readColumnInfo(char cb, RecordReader rd) {
        boolean bRet = true;
        ChartFormatRecord pCI = new ChartFormatRecord();
        int pos = rd.getPosition();
        bRet = pCI.matchStreamLength(getContext(),rd, cb);
        if(bRet)
        {
            int c1 = pCI.getFontIndex();
            char c2 = pCI.getColorIndex();
            if(c1==c2)
            {
                BoolCellHolder pCI2 = new BoolCellHolder();
                pCI2.setRecord(pCI);
                ArchiveCodec.appendItem(columnInfos, pCI2, false);
            } else
            {
                pCI.setColorIndex((char)(c1));
                BoolCellHolder pCI2 = new BoolCellHolder();
                pCI2.setRecord(pCI);
                ArchiveCodec.appendItem(columnInfos, pCI2, false);
                c1++;
                // split a column span into one entry per column
                for (int c = c1; c <= c2; c++)
                {
                    ChartFormatRecord pCR = (ChartFormatRecord)pCI.copy();

                    pCR.setFontIndex((char)c);
                    pCR.setColorIndex((char)c);
                    pCI2 = new BoolCellHolder();
                    pCI2.setRecord(pCR);
                    ArchiveCodec.appendItem(columnInfos, pCI2, false);
                }
            }
        } else if(null != pCI)
            pCI.release();
        if(rd.getPosition() != pos+cb)
            rd.seek((long)(pos+cb));
        return bRet;
    }

    @Override
    public boolean isValid(BiffWriter wr) {
        RecordNode pR, pR2;
        boolean bRet = true;
        bRet = super.isValid(wr);
        if(bRet)
        {
            pR = findFirst((char)0x020b);
            if (null != pR) {
                IndexRecord pRange = (IndexRecord)pR.getBody();
                int nBlocksSize = 0;
                pR2 = findFirst((char)0x0055);
                if(null != pR2)
                    nBlocksSize = pR2.sizeWithFlags(false);
                bRet = pRange.checkRange(wr, pR.sizeWithFlags(true), nBlocksSize);
            }
        }
        return bRet;
    }

    @Override
    public boolean matchCell(RecordNode rn, CharValue ctx, BiffWriter wr) {
        boolean bRet = true;

        bRet = super.matchCell(rn, ctx, wr);
        if(bRet)
        {
            char rType = rn.getRecordType();
            switch (rType) {
                case (char)0x0055: {
                    bRet = writeColumnInfos(ctx,wr);
                    break;
                }
                case (char)0x0200: {
                    if(!needsRefresh)
                    {
                        bRet = writeCells(ctx,wr);
                        needsRefresh = true;
                    }

                    break;
                }
                default:
                    break;
            }
        }
        return bRet;
    }

    public boolean writeCells(CharValue ctx, BiffWriter wr) {
        boolean bRet = true;
        ByteBuf firstRow = new ByteBuf(0);
        ByteBuf lastRow = new ByteBuf(0);
        if (computeUsedBounds(firstRow, lastRow, new ByteSink('\0'), new ByteSink('\0'))) {
            // rows are written in blocks of 32, each followed by a 0xD7 offsets record
            byte[] dbCell = new byte[68];
            int nBlocks = (lastRow.getValue() + 1 - firstRow.getValue() + 32 - 1) / 32;
            int[] blockOffsets = new int[nBlocks];
            int blockStart = firstRow.getValue();
            int nBlock = 0;
            bRet = true;
            for (; bRet && blockStart <= lastRow.getValue(); blockStart += 32) {
                int blockEnd = blockStart + 32 - 1;
                if (blockEnd > lastRow.getValue())
                    blockEnd = lastRow.getValue();
                NodeList blockRows = ArchiveCodec.getDefaultState();
                for (int r = blockStart; bRet && r <= blockEnd; r++) {
                    RecordBlock pRC = getRow((char)r);
                    if (pRC != null)
                        ArchiveCodec.appendItem(blockRows, pRC, true);
                }
                if (!ArchiveCodec.isEmpty((ArrayValue)blockRows)) {
                    int prevPos = 0;
                    int blockPos = wr.getPosition();
                    int nRows = ArchiveCodec.countItems((ArrayValue)blockRows);
                    for (int i = 0; i < nRows; i++) {
                        bRet = ((RecordBlock)ArchiveCodec.itemAt2((ArrayValue)blockRows, i)).writeTo(ctx, wr);
                        if (!bRet)
                            break;
                        prevPos = i == 0 ? wr.getPosition() : prevPos;
                    }
                    int nRows2 = ArchiveCodec.countItems((ArrayValue)blockRows);
                    int i = 0;
                    int len = 4;
                    while (i < nRows2) {
                        RecordBlock pRC = (RecordBlock)ArchiveCodec.itemAt2((ArrayValue)blockRows, i);
                        int pos = wr.getPosition();
                        dbCell[len] = (byte)((short)(char)(pos - prevPos) & 0xff);
                        dbCell[len + 1] = (byte)(((short)(char)(pos - prevPos) & 0xff00) >>> 8);
                        len += 2;
                        bRet = pRC.writeCells(this, ctx, wr);
                        if (!bRet)
                            break;
                        i++;
                        prevPos = pos;
                    }
                    blockOffsets[nBlock] = wr.getPosition();
                    nBlock++;
                    dbCell[0] = (byte)(wr.getPosition() - blockPos & 0xff);
                    dbCell[1] = (byte)((wr.getPosition() - blockPos & 0xff00) >>> 8);
                    dbCell[2] = (byte)((wr.getPosition() - blockPos & 0xff0000) >>> 16);
                    dbCell[3] = (byte)((wr.getPosition() - blockPos & ~0xffffff) >>> 24);
                    bRet = bRet && ArchiveCodec.writeChar(wr, '\u00d7') && ArchiveCodec.writeChar(wr, (char)len)
                            && ArchiveCodec.writeBytes(wr, dbCell, 0, len);
                } else {
                    blockOffsets[nBlock] = wr.getPosition();
                    nBlock++;
                    bRet = bRet && ArchiveCodec.writeChar(wr, '\u00d7') && ArchiveCodec.writeChar(wr, '\u0004')
                            && ArchiveCodec.writeInt(wr, 0);
                }
                ArchiveCodec.releaseChildren(blockRows);
                if (blockRows != null)
                    blockRows.release();
            }
            RecordNode pRN = findFirst((char)0x020b);
            if (pRN != null) {
                IndexRecord pIndex = (IndexRecord)pRN.getBody();
                bRet = bRet && pIndex.writeIndex(wr, pRN.sizeWithFlags(true), blockOffsets, nBlocks);
            }
        }
        return bRet;
    }

    public boolean writeColumnInfos(CharValue ctx, BiffWriter wr) {
        int i, nCount;
        boolean bRet = true;
        BoolCellHolder pCI;
        nCount = ArchiveCodec.countItems((ArrayValue)columnInfos);
        for(i=0; i<nCount && bRet; i++)
        {
            pCI= (BoolCellHolder)ArchiveCodec.itemAt2((ArrayValue)
                columnInfos, i);
            bRet = pCI.getRecord().matchSequence((char)0x007d,ctx,wr);
        }
        return bRet;
    }

    public boolean readMergedRange(CharValue ctx, RecordReader rd) {
        ShapeNode2 pRange;
        boolean bRet = true;
        pRange = new ShapeNode2();
        bRet = pRange.matchStream(ctx,rd);
        if(bRet)
        {
            if(null == mergedRanges)
                mergedRanges =
                    ArchiveCodec.getDefaultState();
            ArchiveCodec.appendItem(
                    mergedRanges,
                    pRange,
                    true);
        }
        if(null != pRange)
            pRange.release();
        return bRet;
    }

    public void writeDefaultRecords() {
        BofRecord pBP = new BofRecord();
        pBP.setStreamType(CellStyles.SheetStreamType._ss_worksheet);
        setCellValue((char)0x0809,pBP, Integer.MAX_VALUE);
        IndexRecord pAR = new IndexRecord();
        pAR.reset();
        setCellValue((char)0x020b,pAR, Integer.MAX_VALUE);
        setCharCell((char)0x000d,(char)0x0001, Integer.MAX_VALUE);
        setCharCell((char)0x000c,(char)0x0064, Integer.MAX_VALUE);
        setCharCell((char)0x000f,(char)0x0001, Integer.MAX_VALUE);
        setCharCell((char)0x0011,(char)0, Integer.MAX_VALUE);
        setNumber((char)0x0010,(0.001), Integer.MAX_VALUE);
        setCharCell((char)0x005f,(char)0x0001, Integer.MAX_VALUE);
        setCharCell((char)0x002a,(char)0, Integer.MAX_VALUE);
        setCharCell((char)0x002b,(char)0, Integer.MAX_VALUE);
        setCharCell((char)0x0082,(char)0x0001,  Integer.MAX_VALUE);

        writeDefaultSheetFormat();
        writeDefaultRowHeight(15.0);

        CharFlagRecord pFR = new CharFlagRecord();
        pFR.setMask((char)0x04c1);
        setCellValue((char)0x0081, pFR,Integer.MAX_VALUE);
        setBlank((char)0x0014, Integer.MAX_VALUE);
        setBlank((char)0x0015, Integer.MAX_VALUE);
        setCharCell((char)0x0083,(char)0x0000,  Integer.MAX_VALUE);
        setCharCell((char)0x0084,(char)0x0000,  Integer.MAX_VALUE);

        writeSheetProperties();
        setDefaultColumnWidth(65.0);
        ParagraphRulerRecord pPM = new ParagraphRulerRecord();
        pPM.reset();
        setCellValue((char)0x200,pPM,Integer.MAX_VALUE);
        writeCalcSettings();
        writeDefaultSelection();
        writeSelection();
        writeDefaultPrintOptions();

        setBlank((char)0x000a,Integer.MAX_VALUE);
    }

    public void writeDefaultSheetFormat() {
        byte[] tp = new byte[8];
        ByteArrays.clear(tp, 0, 8);
        insertCell((char)0x0080, (char)0x0008, tp, Integer.MAX_VALUE);
    }

    public void writeSelection() {
        FormulaNode2 pFN = new FormulaNode2();
        SelectionBlock b1;
        pFN.setKind((byte)0x03);
        b1 = new SelectionBlock();
        ArchiveCodec.appendItem(pFN.getRoot(),b1,false);
        setCellValue((char)0x1d,pFN, Integer.MAX_VALUE);
    }

    public void writeSheetProperties() {
        byte[] tp = null;
        tp = new byte[0x22];
        tp[2] = (byte)0xff;
        tp[6] = (byte)(1);
        tp[8] = (byte)(1);
        tp[10]= (byte)(4);
        ByteBuffer xb = ByteBuffer.wrap(tp, 16, 8).order(ByteOrder.LITTLE_ENDIAN);
        xb.putDouble(0.5);
        xb = ByteBuffer.wrap(tp, 24, 8).order(ByteOrder.LITTLE_ENDIAN);
        xb.putDouble(0.5);
        tp[32] = (byte)(1);

        insertCell((char)0x00a1, '"',tp, Integer.MAX_VALUE);
    }

    public void writeDefaultSelection() {
        RevisionPositionRecord pPR = new RevisionPositionRecord();
        pPR.rowOffset = (char)0;
        pPR.colOffset = (char)0;
        pPR.textBody.value = (char)0;
        pPR.extraData.value = (char)0;
        pPR.position = CellStyles.RevisionPosition.REVTPNNTOPLEFT;
        setCellValue('A',
                pPR, Integer.MAX_VALUE);
    }

    public void writeDefaultPrintOptions() {
        byte[] tp = null;
        tp = new byte[] {
            (byte)0x00,
            (byte)0x00,
            (byte)0x37,
            (byte)0x00,
            (byte)0x00,
            (byte)0x00
        };
        insertCell((char)0xef,
                (char)0x06,
                tp, Integer.MAX_VALUE);
    }

    public void writeCalcSettings() {
        CharRecordWithFlags pCS = new CharRecordWithFlags();
        pCS.setAll((char) 0, (char)0, (char)64, (char)0, (char)0,(char) 182);
        setCellValue((char)0x023e,
                pCS, Integer.MAX_VALUE);
    }

    @Override
    public boolean appendCell(char recordType, char length, int offset, ByteArrayReader reader) {
        boolean retval = true;

        switch(recordType)
        {
            case 6:
            case 518:
            case 1030:
                {
                    retval = readCellRecord((char) (6), length, reader);
                    break;
                }
            case 253:
            case 513:
            case 515:
            case 517:
            case 638:
                {
                    if(suppressWrites)
                        retval = super.appendCell(recordType, length, offset, reader);
                    else
                        retval = readCellRecord(recordType,
                                length, reader);
                    break;
                }
            case 94:
            case 215:
                {
                    reader.skip(length);
                    break;
                }
            case 125:
                {
                    retval = readColumnInfo(length, reader);
                    break;
            }
            case 189:
            {
                retval = readFormatRecords(length, reader);
                break;
            }
            case 190:
            {
                retval = readRowRecords(length, reader);
                break;
            }
            case 520:
                {
                    retval = readRow(length, reader);
                    break;
                }
            case 4197:
                {
                    suppressWrites = true;
                    retval = super.appendCell(recordType, length, offset, reader);
                    break;
                }
            default:
            {
                retval = super.appendCell(recordType, length, offset, reader);
                break;
            }
        }
        return retval;
    }


    public boolean suppressWrites = false;
    public boolean needsRefresh = false;
    public BoolFlagsRecord printSetup = null;
    public NodeList columnInfos = null;
    public NodeList rows = null;
    public NodeList mergedRanges = null;
    public double charWidth = 0;
    public double charHeight = 0;

    /** Formula tokens resolve names and sheet references through the workbook. */
    public WorkbookBuilder getRefResolver() {
        return getSheet();
    }

    public WorkbookBuilder getSheetNames() {
        return getSheet();
    }

    public Worksheet2(WorkbookBuilder wb) {
        super(wb, CellStyles.SheetKind._xls_worksheet);

        suppressWrites = false;
        needsRefresh = false;
        printSetup = null;
        columnInfos = ArchiveCodec.getDefaultState();
        rows = ArchiveCodec.getDefaultState();
        mergedRanges = null;
        charWidth = 0;
        charHeight = 0;
    }



}
