/*
 * Applies shape edits to a drawing shape and keeps a store of blip records read from and written
 * back to a binary stream. setRotation and the string form of setGeometry write into the shape's
 * binary overlay properties when one is present, and otherwise into its custom shape XML.
 * readBlips builds a record for each blip entry of a group by seeking to the entry's data offset.
 * serializeBlips writes the stored records into one array and sets each linked entry's offset to
 * where its record now starts, so a later readBlips seeks to matching positions.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrays;
import com.valroro.o2.formula.datetime.DrawingEnums;
import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

class ShapeHandler extends IndexCounterNode
{
  /**
   * Created by the constructor, filled by readBlips, read by serializeBlips and freed by release;
   * only release leaves it null.
   */
  public EscherBlipStore blipStore = null;

  public ShapeHandler()
  {
    this.blipStore = new EscherBlipStore();

  }
  
  public void setWidth(DiagramShape2 dia, double dWidth )
  {
    
  }
  
  public void setHeight(DiagramShape2 dia, double dHeight )
  {
    
  }
  
  public void setDimensions( DiagramShape2 dia, double dWidth, double dHeight )
  {
    
  }
  
  public void setMargin(DiagramShape2 dia, double dMargin )
  {
    
  }
  
  public void setWrapped(DiagramShape2 dia, boolean bWrapped )
  {
    
  }
  
  public void setAnchored(DiagramShape2 dia, boolean bAnchored )
  {
    
  }
  
  public void setLeftInset(DiagramShape2 dia, double dInset )
  {
    
  }
  
  public void setRightInset(DiagramShape2 dia, double dInset )
  {
    
  }
  
  public void setTopInset(DiagramShape2 dia, double dInset )
  {
    
  }
  
  public void setBottomInset(DiagramShape2 dia, double dInset )
  {
    
  }
  
  /**
   * Called from DiagramShape2.setSelected, which holds the vertical flip; the presentation handler
   * writes it in setFlipVertical.
   */
  public void setLocked(DiagramShape2 dia, boolean bLocked )
  {
    setFlipVertical(dia, bLocked);
  }
  
  public void setFlipVertical(DiagramShape2 dia, boolean bFlip )
  {
    
  }
  
  /**
   * Unlike the boolean overload, this double form does not forward to setFlipVertical.
   */
  public void setLocked(DiagramShape2 dia, double dValue )
  {
    
  }
  
  public void setHidden(DiagramShape2 dia, boolean bHidden )
  {
    
  }
  
  public void setSpacing(DiagramShape2 dia, double dSpacing )
  {
    
  }
  
  public void setBounds(DiagramShape2 dia, double dWidth, double dHeight )
  {
    
  }
  
  public void setCount(DiagramShape2 dia, int nCount )
  {
    
  }
  
  public void setAmount(DiagramShape2 dia, double dAmount )
  {
    
  }
  
  public void setOffsetX(DiagramShape2 dia, double dOffsetX )
  {
    
  }
  
  public void setIndex(DiagramShape2 dia, int nIndex )
  {
    
  }
  
  public void setOffset(DiagramShape2 dia, double dOffsetX, double dOffsetY )
  {
    
  }
  
  public void setSize(DiagramShape2 dia, double dWidth, double dHeight )
  {
    
  }
  
  public void setLineWidth(DiagramShape2 dia, double dWidth )
  {
    
  }

  public void setColor(DiagramShape2 dia, int nColor )
  {
    
  }
  
  public void setAnchorType(DiagramShape2 dia, com.valroro.datetime.Constants.TextAnchor eAnchorType )
  {
    
  }
  
  public void moveBy(DiagramShape2 dia, double dOffsetX, double dOffsetY )
  {
    
  }
  
  /**
   * Resolves to the PlaceholderType overload of setGeometry, not the string overload that edits
   * the shape's geometry.
   */
  public void shapeTypeChanged(DiagramShape2 dia, TextEnums.PlaceholderType ePlaceholderType )
  {
    // the presentation handler writes the placeholder type through its setGeometry overload
    setGeometry(dia, ePlaceholderType);
  }

  public void setGeometry(DiagramShape2 dia, TextEnums.PlaceholderType ePlaceholderType )
  {
    
  }

  public void setPlaceholderType(DiagramShape2 dia, DrawingEnums.PlaceholderType ePlaceholderType )
  {
    DrawingEnums.PlaceholderType eDefault = DrawingEnums.PlaceholderType._etat_top;
  }
  
  public void setFillType(DiagramShape2 dia, DrawingEnums.ArrowType eFillType )
  {
    DrawingEnums.ArrowType eDefault = DrawingEnums.ArrowType._as_none;
  }
  
  public void setWrapType(DiagramShape2 dia, DrawingEnums.ArrowType eWrapType )
  {
    DrawingEnums.ArrowType eDefault = DrawingEnums.ArrowType._as_none;
  }
  
  public void setLineStyle(DiagramShape2 dia, DrawingEnums.LineStyle eLineStyle )
  {
    DrawingEnums.LineStyle eDefault = DrawingEnums.LineStyle._ls_solid;
  }
  
  public void setConnectorType(DiagramShape2 dia, DiagramEnums.ConnectorType eConnectorType )
  {
    DiagramEnums.ConnectorType eDefault = DiagramEnums.ConnectorType._ct_straight;
  }
  
  public void setCharProperty(DiagramShape2 dia, int nProp, char cValue )
  {
    
  }
  
  /**
   * Sets one adjust value: with an overlay it is rescaled through ShapeUtils3 and stored as an
   * integer property, otherwise it is set by index on the custom shape; with neither, nothing
   * happens.
   */
  public void setRotation(DiagramShape2 dia, int nProp, double dAngle )
  {
    if ( null != dia.overlay )
    {
      // With an overlay, props 11 and 12 are dropped entirely, since the custom shape branch is an
      // else and is not tried.
      if ( 11 != nProp && 12 != nProp )
      {  
        // The guide adjustment runs before scaling, and the scaled value is later multiplied by
        // 21600 and truncated by the int cast, so 0.25 stores 5400 and 0.5 stores 10800.
        dAngle = ShapeUtils3.adjustArrowGuide( dia, nProp, dAngle );
      
        //  scale adjust the value
        dAngle = ShapeUtils3.scaleAdjustmentByGuide(dia, nProp, dAngle);
     
        int nIndex = ShapeUtils3.mapAdjustIndex( dia, nProp );
        //  pick the adjust property for the guide index
        char prop = (char)0;
        // Indexes 2 through 8 select codes 328 through 334, each being 326 plus the index; any
        // other index, including 1 and 9, falls to 327.
        if ( 2 == nIndex )
        {
          prop = (char)328;
        }
        else if ( 3 == nIndex )
        {
          prop = (char)329;
        }
        else if ( 4 == nIndex )
        {
          prop = (char)330;
        }
        else if ( 5 == nIndex )
        {
          prop = (char)331;
        }
        else if ( 6 == nIndex )
        {
          prop = (char)332;
        }
        else if ( 7 == nIndex )
        {
          prop = (char)333;
        }
        else if ( 8 == nIndex )
        {
          prop = (char)334;
        }
        else
        {
          prop = (char)327;
        }
        
        //  store the value in 1/21600 units
        ShapeUtils.setPropertyValue(dia.overlay, prop, (int)(dAngle * 21600));
      }
    }
    else if ( null != dia.customShape )
    {
      //  do normal adjust by index
      AttributeUtil.setAdjustByIndex(dia.customShape, nProp, dAngle);
    }

  }
  
  /**
   * Writes a preset geometry name either as a shape type code in the overlay properties or as the
   * prst attribute of the custom shape's preset geometry element, trying the overlay first.
   */
  public void setGeometry(DiagramShape2 dia, MutableString szGeometry )
  {
    if ( null != dia.overlay )
    {
      // The builder starts at msosptNotPrimitive, so that type's code is stored unless parseInto
      // sets another from the string.
      ShapeTypes.Builder builder = new ShapeTypes.Builder(ShapeTypes.ShapeType.msosptNotPrimitive);
      IdSource.parseInto(szGeometry, builder);
      dia.overlay.properties.setInstance((char)builder.getType().getCode());
    }
    else if ( null != dia.customShape )
    {
      // Both getOrAddChild calls supply the path when absent, so a custom shape without shape
      // properties gains p:spPr and a:prstGeom here.
      Element oElement = dia.customShape.getOrAddChild("p:spPr", false );
      oElement = oElement.getOrAddChild("a:prstGeom", false );
      TextValue oAttribute = oElement.findAttribute("prst");
      // An existing prst is overwritten in place, so this call does not add a second one.
      if ( null != oAttribute )
        oAttribute.setValue(szGeometry, true, true);
      else
        oElement.addAttribute("prst", szGeometry);

      // An a:avLst child is ensured even though no adjust values are written here; the returned
      // element is not used.
      oElement.getOrAddChild("a:avLst", false );
    }
  }
  
  public void setStyleType(DiagramShape2 dia, DiagramEnums.StyleType eStyleType )
  {
    DiagramEnums.StyleType eDefault = DiagramEnums.StyleType._st_other;
  }
  
  public void setStyle(DiagramShape2 dia, BinaryDataRecord oBinData ) 
  {
    
  }
  
  public void setExtra(DiagramShape2 dia, TextParagraph oPara, BaseValue oExtra )
  {
    
  }
  
  public void setExtra(DiagramShape2 dia, Paragraph oPara, BaseValue oExtra )
  {
    
  }
  
  // Record hooks for a new shape container: each handler adds the records its file format needs.
  public void attachText(EscherSpContainer sp)
  {
    
  }
  
  public void attachProgTags(EscherSpContainer sp)
  {
    
  }
  
  public void initUserProps(EscherSpContainer sp)
  {
    
  }
  
  public void initExtension(EscherSpContainer sp)
  {
    
  }
  
  public void initClientData(EscherSpContainer sp)
  {
    
  }
  
  public void setShapeType(DiagramShape2 dia, ShapeTypes.ShapeKind eType )
  {
    ShapeTypes.ShapeKind eDefault = ShapeTypes.ShapeKind.msoshapeLines;
  }
  
  public void setFlag(DiagramShape2 dia, boolean bValue )
  {
    
  }
  
  public void setArrowType(DiagramShape2 dia, DiagramEnums.FillKind eArrowType )
  {
    DiagramEnums.FillKind eDefault = DiagramEnums.FillKind._ft_empty;
  }
  
  /**
   * Rebuilds blipStore records from a stream: each child record of the group's effects is taken as
   * a blip store entry, and when its data can be read, the record at its offset is parsed. With no
   * effects the stream is not touched and true is returned.
   */
  public boolean readBlips(byte[] lpData, int nStreamSize, GroupNode oGroup ) 
  {
    boolean bResult = true;
    
    if ( null != oGroup.effects )
    {
      PropertyRecord record = null;

      ByteArrayReader reader = null;
      // A null lpData leaves reader null, so every entry skips reading but still gets an addBlip
      // call with null.
      if ( null != lpData )      
        reader = new ByteArrayReader(lpData, nStreamSize);
      EscherRecordHeader header = new EscherRecordHeader();
      int count = ArchiveCodec.countItems((ArrayValue) oGroup.effects.childRecords);
      for ( int i=0; i < count; i++ )
      {
        ChildRecord oChild = (ChildRecord) ArchiveCodec.itemAt2(oGroup.effects.childRecords, i);
        BlipStoreEntry entry = (BlipStoreEntry)oChild.child;

        // An entry is read only with a reader, an offset other than -1, a nonzero size and a blip
        // type other than ERROR or UNKNOWN.
        if ( null != reader && -1 != entry.dataOffset && 0 != entry.dataSize && ShapeTypes.BlipType.msoblipERROR != entry.blipType && ShapeTypes.BlipType.msoblipUNKNOWN != entry.blipType ) 
        {
          //  read the record header
          reader.seek( entry.dataOffset );
          // bResult takes the result of each header read in turn, so the return value reflects
          // only the last one.
          bResult = header.read( reader );
      
          //  create the correct type of record
          if ( '\uf01a' == header.recordType )
            record = new GroupShapeRecord();
          else if ( '\uf01b' == header.recordType )
            record = new ChildAnchorRecord();
          else if ( '\uf01c' == header.recordType )
            record = new DiagramRecord();
          else if ( '\uf01d' == header.recordType )
            record = new ConnectorRecord();
          else if ( '\uf01e' == header.recordType )
            record = new BlipUidRecord();
          else if ( '\uf01f' == header.recordType )
            record = new PictureRecord();
          else if ( '\uf029' == header.recordType )
            record = new SmartArtRecord();
          else
            record = null;

          // Seven record type codes map to record classes; any other code leaves record null, so
          // it is stored as null with nothing read.
          if ( null != record )
          {
            //  initialize the record
            record.initFromHeader(header);
        
            //  read the content
            record.readContent(reader);
            // Linking the record to its entry lets serializeBlips update that entry's dataOffset
            // when it writes the record.
            record.blip = entry;
          }
        }

        //  store the blip in local store
        blipStore.addBlip(record);
        
        // The record is freed and cleared after addBlip, so a skipped entry on the next pass adds
        // null rather than this record.
        if ( null != record )
          record.free();
        
        record = null;
      }
      
      if ( null != reader )
        reader.free();
      reader = null;
      
      if ( null != header )
        header.free();
      header = null;
    }
    return bResult;
  }
  
  /**
   * Sizes and writes all stored records into one byte array. oArray serves only as a running
   * total: it is reset to zero and grown by each record's size, so a null oArray or a total of
   * zero returns null. Example: records of 40 and 60 bytes give a 100-byte array with offsets 0
   * and 40.
   */
  public byte[] serializeBlips(ByteBuf oArray)
  {   
    if ( null != oArray )
      oArray.setSize(0);

    byte[] lpResult = null;
 
    //  first, calculate the array size
    EscherRecord pRecord = null;

    // nLength holds just the latest record's size; the total builds up in oArray.
    int nLength = 0;
    int blipCount = blipStore.blipCount();
    for ( int i=0; i < blipCount; i++ )
    {
      //  get the record
      pRecord = blipStore.getBlip(i);
   
      //  if not null, add to the size of the array
      if ( null != pRecord )
      {
        //  get the size of the record
        nLength = pRecord.getSize();
        if ( null != oArray )
          oArray.setSize(oArray.getSize() + nLength);
      }
    }
    
    //  create an array of the right size
    if ( null != oArray && oArray.getSize() > 0 )
    {
      // The writer is sized to the exact total from the first pass, so both passes must see the
      // same records and sizes.
      BufferWriter oWriter = new BufferWriter(oArray.getSize());
      boolean bResult = true;
      
      //  okay, now write bytes into the array
      for ( int i=0; i < blipCount; i++ )
      {
        //  get the record
        pRecord = (EscherRecord) blipStore.getBlip(i); 

        //  if not null
        if ( null != pRecord )
        { 
          //  store the record position in the blip
          pRecord.blip.dataOffset = oWriter.getWritten();
       
          //  write the record
          if ( !pRecord.write( oWriter ) )
            bResult = false;
        }
      }

      //  take the bytes
      if ( bResult )
      {
        // If any write failed the result stays null, though entries already written keep their
        // updated offsets.
        ByteBuf oTemp = new ByteBuf(0);
        byte[] lpTemp = oWriter.takeBytes(oTemp);
        // The output is copied into a new array of the exact written size, read from oTemp after
        // takeBytes fills it.
        lpResult = new byte[oTemp.getSize()];
        ByteArrays.copy(lpResult, lpTemp, oTemp.getSize());
      }
      
      if ( null != oWriter )
        oWriter.free();
      oWriter = null;
    }
  
    return lpResult;
      
  }
  
  /**
   * Frees the blip store once and nulls it, so further release calls skip it.
   */
  @Override
  public void release()
  {
    if ( null != blipStore )
    {
      blipStore.free();
      blipStore = null;
    }
  }
}
