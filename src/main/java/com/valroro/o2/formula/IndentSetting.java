package com.valroro.o2.formula;

/**
 * A ElementList subclass holding an indentation level.
 */
class IndentSetting extends ElementList {

   /** The indentation level */
   public int level;

   /** Default constructor */
   public IndentSetting() {
	  level = 0;
   }

   /**
    * Any int is stored as given; no range check is applied.
    */
   public void setLevel(int l) {
	  level = l;
   }

	/*
	 * Reset contents
	 */
   @Override
   public void reset() {
	//empty
   }

}
