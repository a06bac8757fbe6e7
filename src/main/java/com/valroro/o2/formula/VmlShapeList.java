/*
 * Holds the valid VML shapes of one drawing part and keeps them in step with sheet edits. init
 * walks the root's v:shape children, keeping each shape that validates and releasing the rest.
 * removeUnmatched then drops every shape whose contains returns false for a shift, removing it
 * from both the XML root and the list. init must run before removeUnmatched, because it sets the
 * root and the list.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.datetime.ArchiveCodec;

class VmlShapeList extends BaseValue {
  public XmlDeclaration sheet = null;
  public MutableString name = null;
  public Element root = null;
  public NodeList shapes = null;
  public VmlShapeList() {
    sheet=null;
    name=null;
    root=null;
    shapes=null;
  }
  public void removeUnmatched(int rows, int columns, int oldRows, int oldColumns, int new_rows, int new_columns) {
    VmlShape shape;
    int i_1;
    // Walks from the last index down, so removing an entry leaves the indexes still to visit
    // unchanged.
    i_1 = ArchiveCodec.countItems(this.shapes) - 1;
    do {
      if ((i_1 >= 0)==false) break;
      shape = (VmlShape)ArchiveCodec.itemAt(this.shapes, i_1);
      if ((shape.contains(rows, columns, oldRows, oldColumns, new_rows, new_columns))==false) {
        // The element leaves the XML root and its wrapper leaves the list together, so the list
        // keeps matching the root's shapes.
        this.root.removeChild(shape.element);
        ArchiveCodec.removeAt(this.shapes, i_1, true);
      }
      -- i_1;
    } while (true);
  }
  public void init(XmlDeclaration sheet, MutableString name) {
    int n, i_1;
    NodeList nodes_1;
    Element element;
    VmlShape shape;
    this.sheet = sheet;
    // name is stored without retain, and dispose releases it.
    this.name = name;
    this.root = sheet.standaloneAttrs;
    this.shapes = ArchiveCodec.newList();
    nodes_1 = this.root.getChildren();
    n=ArchiveCodec.countItems(nodes_1);
    i_1=0;
    do {
      if ((i_1 < n)==false) break;
      element = (Element)ArchiveCodec.itemAt2(nodes_1, i_1);
      if (((PathPattern)element).equalsName("v:shape")) {
        shape = new VmlShape(element);
        // An invalid shape is released at once and never enters the list, so removeUnmatched only
        // sees shapes with an anchor.
        if ((shape.isValid())) {
          ArchiveCodec.appendItem(this.shapes, shape, false);
        } else 
        if ((shape) != null) {
          shape.release();
        }
      }
      ++ i_1;
    } while (true);
  }
  @Override
  public void dispose() {
    if ((sheet) != null) { sheet.release(); sheet=null; }
    if ((name) != null) { name.release(); name=null; }
    ArchiveCodec.releaseChildren(shapes);
    if ((shapes) != null) { shapes.release(); shapes=null; }
  }
}
