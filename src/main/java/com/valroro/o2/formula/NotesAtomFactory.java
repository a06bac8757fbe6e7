package com.valroro.o2.formula;

import com.valroro.o2.formula.RecordTypes.RecordType;
import com.valroro.o2.formula.io.ArrayReader;

class NotesAtomFactory extends SelectableRecord {
   public NotesAtomFactory() {
   }

   @Override
   public boolean selectChild(ArrayReader source, ShapeContext context) {
      boolean result = true;
      switch (RecordType.fromCode(ArrayLimits.type)) {
         case RT_RoundTripTheme12Atom:
            this.record = new ThemeAtom();
            break;
         case RT_RoundTripColorMapping12Atom:
            this.record = new ColorMappingAtom();
            break;
         case RT_RoundTripCompositeMasterId12Atom:
            this.record = new CompositeMasterIdAtom();
            break;
         case RT_RoundTripSlideSyncInfo12:
            this.record = new SlideSyncInfoAtom();
            break;
         case RT_RoundTripAnimationHashAtom12Atom:
            this.record = new AnimationHashAtom();
            break;
         case RT_RoundTripAnimationAtom12Atom:
            this.record = new AnimationAtom();
            break;
         case RT_RoundTripContentMasterId12Atom:
            this.record = new ContentMasterIdAtom();
            break;
         default:
            result = false;
      }

      return result;
   }
}
