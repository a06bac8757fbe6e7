/*
 * Holds one CfrType result type, which is _cfrtpt_none until setResultType replaces it.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CfrType;

class OptionHolder extends OptionBase 
{
  protected CfrType resultType;
   
  public OptionHolder() {
    resultType = CfrType._cfrtpt_none;
  }
  
  public void setResultType(CfrType resType) {
    resultType = resType;
  }
  
	public void release()
	{
	}
}
