package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.o2.formula.datetime.CoreEnums;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

/**
 * Formula node holding a string literal; the stored text has quote characters undoubled, and
 * evaluate doubles them again.
 */
class QuotedTextToken extends FormulaNode {
   
	protected MutableString text = new MutableString("");
	
	/// Constructor
	/// <param name='_nNodeType'>Type of Node</param>
	public QuotedTextToken(int _nNodeType) {
	  super(_nNodeType);
	}
	
	/// Text value
	public MutableString getText() {
	  return text;
	}
	
	/// Evaluate node and return the quoted text
	@Override
	public MutableString evaluate(BorderWalker cf, Worksheet2 pWB, char row, char column) {
	  MutableString sQuote = new MutableString("\"");
	  TextBuilder sResult = ArchiveCodec.makeKeyOrNull(getText(), false);
	  ArchiveCodec.appendReplacement(sResult, sQuote, new MutableString("\"\""), false);
	  if (sResult == null) sResult = new TextBuilder();
	  ArchiveCodec.prefixWith(sResult, sQuote);
	  if (sResult == null) sResult = new TextBuilder();
	  ArchiveCodec.appendIfNotNull(sResult, sQuote);
	  return sResult;
	}
	
	/// Text value
	public void setText(MutableString value) {
	  if (text!= null) {
	    text.release();
	    text = null;
	  }
	  text = ArchiveCodec.copyOrDefault(value, true, CoreEnums.TriState._invalid_bool);
	}
	
	/// Read formula node from a file
	/// <param name='ifs'>Record reader</param>
	/// <return>Success or failure</return>
	@Override
	public boolean readState(RecordReader ifs) {// Read all parts of the node
	  // Always reports success; a failed string read is not detected here.
	  MutableString sText = ShapeUtils.readStringAuto(true, ifs);
	  this.setText(sText);
	  if (sText != null) sText.release();
	  return true;
	}
	
	/// Save formula node into a file
	/// <param name='ofs'>Record writer</param>
	/// <return>Success or failure</return>
	@Override
	public boolean checkState(BiffWriter ofs) {// Save all parts of the node
	  return ShapeUtils.matchesOptional(true, getText(), false, ofs);
	}
	
	/// Release any resources
	@Override
	public void onRelease() {
	  if (text != null) {
	    text.release();
	    text = null;
	  }
	}
}
