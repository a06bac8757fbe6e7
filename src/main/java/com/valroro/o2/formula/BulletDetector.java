package com.valroro.o2.formula;

import com.valroro.o2.formula.TextEnums.ListType;
import com.valroro.o2.formula.DrawingEnums.BulletInfo;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

/**
 * A ElementList subclass used to determine if some shape contains a bullet and/or
 * whether that bullet is used for numbered or non-numbered lists.
 * 
 */
class BulletDetector extends ElementList {

   /** The indentation level of this bullet */
   public int level;

   /** Default constructor */
   public BulletDetector() {
	  level = 0;
   }

   public void setLevel(int l) {
      level = l;
   }

   /**
    * try to read bullet property & set listType accordingly, return if success
    * @param listTypeSink to set listType to
    * @return true if success
    */
   public boolean readBullet(BulletInfo listTypeSink) {
      // initialize
      boolean success = false;
      // The sink is set to none first, so it reads none even when no bullet element is found and
      // false is returned.
      if (listTypeSink != null) {
    	  listTypeSink.setType(ListType._pls_none);
      }
      // Finding any one of these four elements counts as success, including a:buNone, which still
      // yields the none list type.
      PathPattern cond = findFirstMatching("a:buNone", "a:buChar", "a:buBlip", "a:buAutoNum");
      if (cond != null) {
         success = true;
         // The matched element is read through its PathPattern name.
         if (cond.equalsName("a:buNone")) {
            if (listTypeSink != null) {
        		listTypeSink.setType(ListType._pls_none);
            }
         } else if (cond.equalsName("a:buChar") || cond.equalsName("a:buBlip")) {
        	 if (listTypeSink != null) {
        		 listTypeSink.setType(ListType._pls_bulleted);
        	 }
         } else if (cond.equalsName("a:buAutoNum")) {
        	 if (listTypeSink != null) {
        		 listTypeSink.setType(ListType._pls_numbered);
        	 }
         }
      }
      return success;
   }

   /**
    * Adds pPr to the elements searched, then reads its bullet as readBullet(BulletInfo) does
    * @param pPr the paragraph properties element; null adds nothing
    * @return true if a bullet element was found
    */
   public boolean readBullet(Element pPr) {
      if (pPr != null) {
         addItem(pPr);
      }
      return readBullet((BulletInfo) null);
   }

   /*
    * Reset contents
    */
   @Override
   public void reset() {
	//empty
   }

   /**
    * Return member variable
    * 
    * @return the level
    */
   public int getLevel() {
      return level;
   }

}
