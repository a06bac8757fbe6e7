package com.valroro.o2.formula;

import com.valroro.o2.formula.RecordTypes.RecordType;
import com.valroro.o2.formula.io.ArrayReader;

class MasterAtomFactory extends SelectableRecord {
   public MasterAtomFactory() {
   }

   @Override
   public boolean selectChild(ArrayReader source, ShapeContext context) {
      boolean result = true;
      switch (RecordType.fromCode(ArrayLimits.type)) {
         case RT_RoundTripOriginalMainMasterId12Atom:
            this.record = new OriginalMainMasterIdAtom();
            break;
         case RT_RoundTripTheme12Atom:
            this.record = new ThemeAtom();
            break;
         case RT_RoundTripColorMapping12Atom:
            this.record = new ColorMappingAtom();
            break;
         case RT_RoundTripContentMasterInfo12Atom:
            this.record = new ContentMasterInfoAtom();
            break;
         case RT_RoundTripOArtTextStyles12Atom:
            this.record = new OArtTextStylesAtom();
            break;
         case RT_RoundTripAnimationHashAtom12Atom:
            this.record = new AnimationHashAtom();
            break;
         case RT_RoundTripAnimationAtom12Atom:
            this.record = new AnimationAtom();
            break;
         case RT_RoundTripCompositeMasterId12Atom:
            this.record = new CompositeMasterIdAtom();
            break;
         default:
            result = false;
      }

      return result;
   }
}
