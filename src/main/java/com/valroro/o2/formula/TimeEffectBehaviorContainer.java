/*
 * Reads and writes an effect behavior container: a behavior atom, a target variant, up to two
 * optional variants told apart by record instance, and a behavior container that always comes
 * last. Because the optional parts may or may not be present, readAtom reads each next record
 * header ahead. It either gives that header to a variant or, when nothing matches, hands it to the
 * modifier. Size, write and release include variantA and variantB only when they are non-null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeEffectBehaviorContainer extends GroupShape {
    public TimeEffectBehaviorAtom behavior = null;
    public TimeVariant targetElement = null;
    public TimeVariant variantA = null;
    public TimeVariant variantB = null;
    public TimeBehaviorContainer modifier = null;
    
    public TimeEffectBehaviorContainer () {
        super((byte)15, (char)0, (char)PptConstants.RecordType.RT_TimeEffectBehaviorContainer.getCode());
        this.behavior = new TimeEffectBehaviorAtom ();
        this.targetElement = new TimeVariant ();
        this.variantA = null;
        this.variantB = null;
        this.modifier = new TimeBehaviorContainer ();
    }
    
    @Override
    public int getRecordVersion () {
        int v = super.getRecordVersion();
        v += this.behavior.getRecordVersion();
        
        v += this.targetElement.getRecordVersion();
        
        if (this.variantA != null) {
            v += this.variantA.getRecordVersion();
        }
        if (this.variantB != null) {
            v += this.variantB.getRecordVersion();
        }
        return v + this.modifier.getRecordVersion();
    }
    
    @Override
    public boolean readAtom(ByteArrayReader r, IdCounter storage) {
        boolean success = true;
        // storage must be a ShapeContext; any other IdCounter makes this cast throw
        // ClassCastException.
        ShapeContext context = (ShapeContext)storage;
        
        success &= this.behavior.readAtomChecked(r, context);
        success = success && this.targetElement.readAtomChecked(r, context);
        
        BlankRecord header = new BlankRecord ();
        success = success && header.read(r);
        
        // the optional time variants are told apart by the record instance
        if (header.recordType == (char)PptConstants.RecordType.RT_TimeVariant.getCode() && header.instance == 2) {
            this.variantA = new TimeVariant ();
            this.variantA.setHeader(header);
            success = success && this.variantA.readAtom(r, context);
            success = success && header.read(r);
        }
        // This check runs after the instance-2 branch has fetched a fresh header, so instance 2
        // must precede instance 3. With instance 3 alone, variantA stays null. A second instance-2
        // record after variantB falls through to the modifier.
        if (header.recordType == (char)PptConstants.RecordType.RT_TimeVariant.getCode() && header.instance == 3) {
            this.variantB = new TimeVariant ();
            this.variantB.setHeader(header);
            success = success && this.variantB.readAtom(r, context);
            success = success && header.read(r);
        }
        
        // Whichever header is current here, the first lookahead or the one read after a variant,
        // has already been consumed from the stream. It is therefore passed to the modifier before
        // the modifier's body is read.
        this.modifier.setContext(header);
        success = success && this.modifier.readAtom(r, context);
        
        if (header != null) {
            header.release();
        }
        return success;
    }
    
    @Override
    public boolean writeAtom(BufferWriter w, IdCounter storage) {
        boolean success = true;
        
        success &= this.behavior.writeAtomOptional(w, storage);
        success = success && this.targetElement.writeAtomOptional(w, storage);
        // Write order matches read order: behavior, target, variantA, variantB, modifier.
        if (this.variantA != null) {
            success = success && this.variantA.writeAtomOptional(w, storage);
        }
        if (this.variantB != null) {
            success = success && this.variantB.writeAtomOptional(w, storage);
        }
        return success && this.modifier.writeAtomOptional(w, storage);
    }
    
    @Override
    public void onRelease() {
        if (this.behavior != null) {
            this.behavior.release();
            this.behavior = null;
        }
        if (this.targetElement != null) {
            this.targetElement.release();
            this.targetElement = null;
        }
        if (this.variantA != null) {
            this.variantA.release();
            this.variantA = null;
        }
        if (this.variantB != null) {
            this.variantB.release();
            this.variantB = null;
        }
        if (this.modifier != null) {
            this.modifier.release();
            this.modifier = null;
        }
    }
}
