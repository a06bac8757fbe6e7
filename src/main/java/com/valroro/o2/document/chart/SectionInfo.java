/*
 * Holds a section's enabled flag and optional text, and marks the section as a header or footer
 * when the text is one of eight exact names. The copy constructor inherits all state and links to
 * its source as parent.
 */
package com.valroro.o2.document.chart;

class SectionInfo {
   private boolean enabled;
   private String text;
   private boolean textSet;
   private boolean header;
   public final SectionInfo parent;

   public SectionInfo() {
      this.parent = null;
   }

   /**
    * value must not be null.
    */
   public SectionInfo(SectionInfo value) {
      this.parent = value;
      this.enabled = value.isEnabled();
      this.textSet = value.isTextSet();
      this.text = value.getText();
      this.header = value.header;
   }

   public void setText(String value) {
      this.text = value;
      this.textSet = true;
      // This is an exact, case-sensitive match on eight names; any other text, including null,
      // clears header.
      this.header = this.matchesText("header") || this.matchesText("headerf") || this.matchesText("headerl") || this.matchesText("headerr") || this.matchesText("footer") || this.matchesText("footerf") || this.matchesText("footerl") || this.matchesText("footerr");
   }

   public void setEnabled(boolean value) {
      this.enabled = value;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public boolean isTextSet() {
      return this.textSet;
   }

   public boolean matchesText(String txt) {
      return txt.equals(this.text);
   }

   public boolean isTextUnset() {
      return !this.textSet;
   }

   public boolean isHeader() {
      return this.header;
   }

   public String getText() {
      return this.text;
   }
}
