package com.valroro.o2.formula;

import com.valroro.o2.formula.SheetTypes.IconSetType;
import com.valroro.text.BaseValue;

/**
 * Maps a threshold to an icon: which icon set and which position in it. Defaults to index 0 with
 * no icons.
 */
class IconSetRule3 extends BaseValue {
   protected int iconIndex = 0;
   protected IconSetType iconSet = IconSetType._ist_noicons;
   
   public IconSetRule3() {
      super();
   }
   
   /**
    * Gets the index associated with the icon set item the rule displays.
    * @return A value that specifies which icon in the icon array is rendered.
    */
   public int getIconIndex() {
      return iconIndex;
   }
   
   /**
    * Sets the index associated with the icon set item the rule displays.
    * @param index A value that specifies which icon in the icon array is rendered.
    */
   public void setIconIndex(int index) {
      iconIndex = index;
   }
   
   /**
    * Sets the IconSetType to use.
    * @param iconSet A value that defines the icon set to use for the icon
    *        set thresholds.
    */
   public void setIconSet(IconSetType iconSet) {
      this.iconSet = iconSet;
   }
   
   /**
    * Gets the IconSetType set for the icon set threshold.
    * @return A value that defines the icon set to use for the icon set
    *         thresholds.
    */
   public IconSetType getIconSet() {
      return iconSet;
   }
   
   /**
    * Holds only an int and an enum reference, so there is nothing to dispose.
    */
   @Override
   public void release() {
      // does nothing
   }
}
