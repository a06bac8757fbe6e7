/*
 * A run of text nodes held in a NodeList, with an optional parent and primary and active flags.
 * getLength counts the nodes, and setParent replaces the parent with the result of duplicate() and
 * disposes the previous one. release frees the nodes, the list and the parent.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class TextRun extends BaseValue {
   public NodeList textRun = null;
   public TextRunParent parent = null;
   public boolean primary = false;
   public boolean active = false;
   public TextRun(boolean primary, boolean active) {
      this.textRun = (new NodeList());
      this.parent = null;
      this.primary = primary;
      this.active = active;
   }
   public int getLength() {
      return ArchiveCodec.countItems2((ArrayValue) this.textRun);
   }
   public TextRun getChild(DocumentEditor2 rec) {
      return null;
   }
   public boolean matches(TextRun runInfo) {
      return false; }
   public void setParent(TextRunParent parent) {
      BaseValue temp = null;
      // Passing the current parent does nothing, so it is not disposed; null just clears it.
      if (parent != this.parent) {
         if (this.parent != null) {
            this.parent.dispose(); this.parent = null;
         }
         this.parent = ((TextRunParent) ((parent != null) ?
            parent.duplicate() : temp));
      }
   }
   public void release() {
      ArchiveCodec.releaseChildren(this.textRun);
      if (this.textRun != null) {
         this.textRun.dispose();
         this.textRun = null;
      }
      if (this.parent != null) {
         this.parent.dispose();
         this.parent = null;
      }
   }
   public TextRunParent getParent() {
      return this.parent;
   }
   public boolean isActive() {
      return this.active;
   }
}
