package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;

/**
 * Node holding a start and end character pair, stored on disk as two values in that order.
 */
class CellRangeToken extends FormulaNode {
	
	 /// Start and End characters
	protected char startChar = 0, endChar = 0;
	
    /// Constructor
    /// <param name='_nNodeType'>Type of Node</param>
    public CellRangeToken(int _nNodeType) {
      super(_nNodeType);
    }
    
    /// Start character
    public char getStartChar() { 
    	return startChar; 
    }
    
    /// Evaluate node and return the result
    @Override
    public MutableString evaluate(BorderWalker cf, Worksheet2 pWB, char row, char column) {
      return ArchiveCodec.getScratchBuffer();
    }
    
    /// Start character
    public void setStartChar(char value) { 
    	startChar = value; 
    }
    
    /// Read formula node from a file
    /// <param name='ifs'>Record reader</param>
    /// <return>Success or failure</return>
    @Override
    public boolean readState(RecordReader ifs) {
      // Read all parts of the node
      setStartChar(ArchiveCodec.charOf(ifs));
      // Start is read before end, and checkState writes them in the same order; swapping either
      // side breaks the round trip.
      setEndChar(ArchiveCodec.charOf(ifs));
      return true;
    }
    
    /// Save formula node into a file
    /// <param name='ofs'>Record writer</param>
    /// <return>Success or failure</return>
    @Override
    public boolean checkState(BiffWriter ofs) {
      // Save all parts of the node
      return ArchiveCodec.writeCharPair(ofs, getStartChar())
    	&& ArchiveCodec.writeCharPair(ofs, getEndChar());
    }
    
    /// Applies a move-cells action to the start and end characters
    /// <param name='r'>Range carrying the action</param>
    /// <param name='row'>Row where struct belongs</param>
    /// <param name='column'>Column where struct belongs</param>
    /// <return>Always true</return>
    @Override
    public boolean acceptsAction(TextRange2 r, char row, char column) {
      // Only enabled move-cells actions change anything; every other action leaves both characters
      // as they are.
      if (r.getEnabled() && r.getContext() == XlsEnums.XlsActionType._xls_action_move_cells) {
    	ByteSink first = new ByteSink(getStartChar());
    	ByteSink second = new ByteSink(getEndChar());
        // overlaps and shiftBoth take the end first and the start second. The fields change only
        // when there is no overlap and the shift succeeds.
        if (!r.overlaps(second.value(), first.value()) && r.shiftBoth(second, first)) {
          setStartChar(first.value());
          setEndChar(second.value());
        }
      }
      // Returns true whether or not the characters moved.
      return true;
    }
    
    /// End character
    public char getEndChar() {
    	return endChar;
    }
    
    /// End character
    public void setEndChar(char value) { 
    	endChar = value; 
    }
    
    /// Release any resources
    @Override
    public void onRelease() {
    
    }
}
