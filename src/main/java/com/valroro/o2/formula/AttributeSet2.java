/*
 * Wraps a FieldHeaderBase buffer and an index. readAndMatch fills the buffer from a RecordReader
 * and, only when that read succeeds, stores ArchiveCodec's header count as the index. matchText
 * checks that index after writing the buffer. release nulls the buffer, so every method that uses
 * it must run before release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.BiffWriter;

class AttributeSet2 extends Node
{
  protected FieldHeaderBase buffer; /*! attribute buffer */
  protected int index; /*! attribute index */
  
  /* methods */
  public AttributeSet2() {
    this.buffer = new FieldHeaderBase();
    this.index = 0;
  }
  
  public int measure(CharValue chars){
    // The measure is the buffer length plus 4, so a buffer of length 10 measures 14.
    return (getBuffer().getLength() + 4);
  }

  public FieldHeaderBase getBuffer(){
    return buffer;
  }
  public void setIndex(int index){
    this.index = index;
  }
  public boolean canAccept(TextRange2 txt){
    return (getBuffer().accepts(txt));
  }
  public boolean readAndMatch(CharValue value, RecordReader reader, int archiveVersion){
    boolean result = (getBuffer().read(reader));
    if(result)setIndex(ArchiveCodec.getHeaderCount(reader));
    return result;
  }
  public boolean matchText(CharValue value, BiffWriter text){
    // && short-circuits, so matchesAt runs only after a successful write.
    return (getBuffer().write(text) && ArchiveCodec.matchesAt(text, getIndex()));
  }
  public void clearBuffer(){
    this.buffer = null;
  }
  public int getIndex(){return index;}
  public void release(){
    clearBuffer();
  }
}
