/*
 * Keeps a list of colour triples for the colour scheme atom and moves them to and from a byte
 * stream. The constructor passes the RT_ColorSchemeAtom code to GroupShape and starts colors from
 * ArchiveCodec.getDefaultState. setColor and readAtom append new ByteTripleRecord entries,
 * writeAtom writes the entries at indices 0 to 7, and onRelease gives up the entries and then the
 * list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.NodeList;

class ColorSchemeRecord extends GroupShape {
public NodeList colors = null;
    public ColorSchemeRecord() {
        super((byte) 0, (char) 6, (char) RecordDefinitions.RecordTypes.RT_ColorSchemeAtom.getCode()); colors = ArchiveCodec.getDefaultState();       }

    /**
     * The new triple is appended to colors first, and its bytes r, g and b are assigned after
     * that.
     */
    public void   setColor         (                                byte  r    ,            byte          g,byte                b)                     {                   ByteTripleRecord   tri=new       ByteTripleRecord(
);                  ArchiveCodec.appendItem(colors     ,    tri                       ,false);              tri.byte1     =            r;tri.byte2              =g;                          tri.byte3=    b;                              }

    /**
     * Eight triples are appended even after a read fails; once ok is false, read is simply
     * skipped. The list therefore always grows by eight.
     */
    @Override
    public boolean   readAtom                   (     ByteArrayReader                   rr             , IdCounter    ctx         )                                     {                     ShapeContext           control      =(ShapeContext)ctx   ;                  boolean             ok =true;        for      (int              i                        =0         ;    i< 8;++                         i){                               ByteTripleRecord                      elem=                                       new ByteTripleRecord();        ArchiveCodec.  appendItem(    colors,     elem,    false)             ; if(ok&&                               elem.read( rr,               control))                                       ok=     true;    else ok  =     false           ;                    } return  ok;    }

    /**
     * Writes exactly the entries at indices 0 to 7, so colors must hold at least eight. The &&
     * stops further writes after the first failure, and false is returned then.
     */
    @Override
public boolean writeAtom(BufferWriter writer, IdCounter               ctx)            {             ShapeContext         control          =                (ShapeContext) ctx            ; boolean ok                  =true; for(int       i  =0      ;i    <              8      ;  ++i){ByteTripleRecord pt = (ByteTripleRecord) ArchiveCodec.itemAt2(colors, i); ok=ok                && pt            . write        (writer    ,control);  }       return         ok;                }
      /**
       * The children are released before the list itself, and colors is set to null so a second
       * call skips releasing the list.
       */
      @ Override public         void          onRelease               (       )          { ArchiveCodec.releaseChildren(       colors        ); if            (colors !=                null)      {
           colors.release(); colors=null  ;}}}
