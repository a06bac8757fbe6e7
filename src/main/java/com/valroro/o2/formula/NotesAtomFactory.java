/*
 * Chooses the record object for a round-trip atom found in notes, mapping seven record types to
 * new children. Compared with MasterAtomFactory it adds slide sync info and content master id, and
 * it lacks original main master id, content master info and text styles.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ByteArrayReader;

class NotesAtomFactory extends SelectableRecord {
   public NotesAtomFactory() {
   }

   /**
    * Unknown types return false and leave child as it was. Known types always replace it with a
    * fresh instance.
    */
   @Override
   public boolean selectChild(ByteArrayReader source, ShapeContext context) {
      boolean result = true;
      switch (RecordType.fromCode(shapeProps.recordType)) {
         case RT_RoundTripTheme12Atom:
            this.child = new ThemeAtom();
            break;
         case RT_RoundTripColorMapping12Atom:
            this.child = new ColorMappingAtom();
            break;
         case RT_RoundTripCompositeMasterId12Atom:
            this.child = new CompositeMasterIdAtom();
            break;
         case RT_RoundTripSlideSyncInfo12:
            this.child = new SlideSyncInfoAtom();
            break;
         case RT_RoundTripAnimationHashAtom12Atom:
            this.child = new RoundTripHashAtomRecord();
            break;
         case RT_RoundTripAnimationAtom12Atom:
            this.child = new RoundTripAnimationAtomRecord();
            break;
         case RT_RoundTripContentMasterId12Atom:
            this.child = new ContentMasterIdAtom();
            break;
         default:
            result = false;
      }

      return result;
   }
}
