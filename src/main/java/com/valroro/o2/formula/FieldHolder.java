/*
 * Keeps its own copies of an owner declaration, an override entry and an optional child scheme,
 * and releases all three on dispose.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.XmlDeclaration;

class FieldHolder extends BaseValue {
	
	public XmlDeclaration owner = null;
	
	public OverrideEntry info = null;
	public ColorScheme2 child = null;
	
	@Override
	public void dispose() {
		if(owner != null) {
			owner.release();
			owner = null;
		}
		
		if(info != null) {
			info.release();
			info = null;
		}
		
		if(child != null) {
			child.release();
			child = null;
		}
	}
	
	public XmlDeclaration getOwner() {
		return owner;
	}
	
	public void setChild(ColorScheme2 value) {
		if(child != null) {
			if(child != null) {
				child.release();
				child = null;
			}
		}
		
		// The old child is released and a clone of value stored; null just clears it, and the
		// caller keeps ownership of value.
		if(value != null)			
			child = ((value != null ? value.cloneValue() : null));
	}
	
	public OverrideEntry getInfo() {
		return info;
	}
	
	public ColorScheme2 getChild() {
		return child;
	}
	
	public FieldHolder(XmlDeclaration p_owner, OverrideEntry p_info) {
		// Both arguments are copied, so the holder owns what it stores.
		owner = (XmlDeclaration) ((p_owner == null ? null : p_owner.copy()));
		info = ((p_info == null ? null : p_info.cloneValue()));;
		child = null;
	}
}
