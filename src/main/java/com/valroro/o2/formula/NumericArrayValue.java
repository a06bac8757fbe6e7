/*
 * Collects doubles into a fixed-size array for a function's argument list, filling it from index 0
 * in order.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

public class NumericArrayValue extends ArgList
{
	/**
	 * capacity is set from n. count is both the number of values stored so far and the next free
	 * slot. values stays null when n is 0 or less.
	 */
	public             int             capacity               ;              public    double values                                             [ ]    ;   public                                                 int count     ;public NumericArrayValue (FunctionBase parent                                                      ,ArrayValue                       arguments   ,  int n)     {

super (parent, arguments );count                       =    0;       capacity       =              n;if (                  n       >             0)                    {
values                    =        new      double                     [  n     ]      ;}          else {
               values=null;}}

    /**
     * Stores the 1-based index that LARGE and SMALL look for as the last value, after the data.
     */
    public void selectIndex(int index) {
        // The index takes one slot like any other value, so n must leave room for it after the
        // data.
        add(index);
    }

    public void add                    ( double value                )            {       values                     [count++                  ]         =          value          ;
        }                                      @ Override      public void        onRelease                 (                                )      {           values=null        ;     }      }
