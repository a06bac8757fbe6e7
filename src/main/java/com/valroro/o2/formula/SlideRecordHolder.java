/*
 * Wraps one slide record with an optional notes shape and TextParagraph, both held as copies that
 * the holder owns and releases in dispose; the slide itself is never released here. The writeTo
 * overloads fill a frame from the slide's shapeData or, when that is null, from its customShape;
 * if both are null the frame is left unchanged.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/*
 * Slide data content records
 */
public class SlideRecordHolder extends BaseValue {

  /**
   * Set only by the constructor; it must be non-null before writeTo is called.
   */
  public Shape2 slide = null;
  public Shape2 notes = null;
  public TextParagraph masterSlide = null;

  public SlideRecordHolder(Shape2 record) {
    slide = record;
    notes = null;
    masterSlide = null;
  }

  public TextParagraph getSlideData() {
    return SlideHelper.getNotesBody(slide);
  }

  public void setSlideData(TextParagraph value) {
    SlideHelper.setNotesBody(slide, value);
  }

  public Shape2 getSlide() {
    return slide;
  }

  public void writeTo(PlaceholderShape frame) {
    if (slide.shapeData != null) {
      RecordFactory2.createRecordFor(slide.shapeData, frame, slide.sheet.master);
    } else if (slide.customShape != null) {
      // customShape must be a SlideLayout here and a Slide in the other overload, or the cast
      // throws.
      frame.customShape = ShapeLookup.findMasterFor((SlideLayout) slide.customShape, slide.customShape.owner);
    }
  }

  public void writeTo(ShapeFactoryBase frame) {
    if (slide.shapeData != null) {
      RecordFactory2.createRecordFor(slide.shapeData, frame, slide.sheet.master);
    } else if (slide.customShape != null) {
      frame.customShape = ((Slide) slide.customShape).getNotesSlide();
    }
  }

  public void setNotes(Shape2 value) {
    // setNotes releases masterSlide on every call, even when the notes do not change.
    if (masterSlide != null) {
      masterSlide.release();
      masterSlide = null;
    }
    if (value != notes) {
      if (notes != null) {
        notes.release();
        notes = null;
      }
      notes = (ShapeFactoryBase) (value != null ? value.copy() : null);
    }
  }

  public Shape2 getNotes() {
    return notes;
  }

  public void setMasterSlide(TextParagraph value) {
    if (value != masterSlide) {
      if (masterSlide != null) {
        masterSlide.release();
        masterSlide = null;
      }
      masterSlide = (TextParagraph) (value != null ? value.copy() : null);
    }
  }

  public TextParagraph getMasterSlide() {
    return masterSlide;
  }

  @Override
  public void dispose() {
    if (notes != null) {
      notes.release();
      notes = null;
    }
    if (masterSlide != null) {
      masterSlide.release();
      masterSlide = null;
    }
  }

}
