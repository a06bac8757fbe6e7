package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

//=================================================================
// Definition of a Custom Shape
//-----------------------------------------------------------------
// Reads a shape definition from an element tree.
// The supported children are:
// avLst with a list of adjusts
// gdLst with a list of guides
// ahLst with a list of adjust handles (ahXY or ahPolar)
// cxnLst with a list of connection points
// rect with the text rectangle
// pathLst with a list of paths
class FormulaDef extends BaseValue {
    public int shapeId = 0;
    // Name of the shape.
    public MutableString name = null;
    // List of ShapeFormulas entries for the adjust values.
    public NodeList adjustValues = null;
    // List of ShapeFormulas entries for the guide values.
    public NodeList guideValues = null;
    // List of constraints for shape handles.
    public NodeList adjustHandles = null;
    // List of connection points on the shape.
    public NodeList connectionSites = null;
    // Equations representing the text box.
    public InsetFormulas textRectangle = null;
    // The paths describing the drawing primitives for the vectors.
    public NodeList paths = null;
    // Bounding rectangle left.
    public double left = 0.0;
    // Bounding rectangle top.
    public double top = 0.0;
    // Bounding rectangle right.
    public double right = 0.0;
    // Bounding rectangle bottom.
    public double bottom = 0.0;

    // Contructor
    public FormulaDef() {
        // The optional lists stay null until parseGeometry finds their element. The text rectangle
        // and the path list are created here, so they are non-null until release.
        shapeId = 0;
        name = null;
        adjustValues = null;
        guideValues = null;
        adjustHandles = null;
        connectionSites = null;

        textRectangle = new InsetFormulas(this);
        paths = ArchiveCodec.getDefaultState();
        left = 0.0;
        top = 0.0;
        // The bounds start as the unit square, so width and height are both 1.0 until setExtent is
        // called.
        right = 1.0;
        bottom = 1.0;
    }

    // Method that returns the shape Id of the current preset.
    public int getShapeId() {
        return shapeId;
    }

    /**
     * Left and top stay fixed and only the far edges move. With left 0 and w 21600, right becomes
     * 21600 and getWidth returns w.
     */
    public void setExtent(double w, double h) {
        right = left + w;
        bottom = top + h;
    }

    // Sets the shape Id of the current preset.
    public void setShapeId(int id) {
        shapeId = id;
    }

    // Sets the name of the shape.
    public void setName(MutableString n) {
        // The old name is disposed only when it is a different instance. A duplicate of n is
        // stored, so the caller keeps ownership of n. Passing null clears the name.
        if (name != n)
            if (name != null) {
                name.dispose();
                name = null;
            }
        name = (n != null ? (MutableString) n.duplicate()
                : null);
    }

    // Parses the geometric definition of the preset.
    public void parseGeometry(Element pDefs) {
        // Get the shape's name.
        MutableString name = pDefs.getQualifiedName();
        // Set the name on the definition.
        setName(name);

        // setName stored its own duplicate, so disposing this instance leaves the definition's
        // name intact.
        if (name != null)
            name.dispose();

        // Get a list of the formulas used by adjust values.
        Element avList = pDefs.getChild(new MutableString("avLst"), 0);
        // An absent avLst, or one without children, leaves adjustValues null. Entries keep their
        // element order.
        if (avList != null) {
            NodeList formulas = avList.getChildren();
            if (formulas != null) {
                adjustValues = ArchiveCodec.getDefaultState();

                int formulasCount = ArchiveCodec.countItems(formulas);
                for (int k = 0; k < formulasCount; k++) {
                    // Load the formula instance now.
                    Element fDef = (Element) ArchiveCodec.itemAt2(formulas, k);

                    ShapeFormulas formula = new ShapeFormulas(this);
                    formula.readFormulas(fDef);

                    ArchiveCodec.appendItem(adjustValues, formula, false);
                }
            }
        }
        // Get a list of the formulas used by guide values.
        Element gList = pDefs.getChild(new MutableString("gdLst"), 0);
        // Guides follow the same rule as adjusts: no gdLst means guideValues stays null.
        if (gList != null) {
            NodeList formulas = gList.getChildren();
            if (formulas != null) {
                guideValues = ArchiveCodec.getDefaultState();

                int formulasCount = ArchiveCodec.countItems(formulas);
                for (int k = 0; k < formulasCount; k++) {
                    // Load the formula instance now.
                    Element fDef = (Element) ArchiveCodec.itemAt2(formulas, k);
                    ShapeFormulas formula = new ShapeFormulas(this);
                    formula.readFormulas(fDef);
                    ArchiveCodec.appendItem(guideValues, formula, false);
                }
            }
        }

        // Get the list of adjustment handles for the preset.
        Element ahList = pDefs.getChild(new MutableString("ahLst"), 0);
        if (ahList != null) {
            NodeList ahEntries = ahList.getChildren();
            if (ahEntries != null) {
                adjustHandles = ArchiveCodec.getDefaultState();

                // Index locater for adjustment values, which are numbered from 1.
                int index = 0;
                int handleCount = ArchiveCodec.countItems(ahEntries);
                for (int k = 0; k < handleCount; k++) {
                    // Load the handle instance now.
                    Element ah = (Element) ArchiveCodec.itemAt2(ahEntries, k);

                    // Handle position
                    Constraint2 handleSite = null;
                    // Every child of ahLst must be ahXY or ahPolar. The load below relies on one
                    // of the two having matched.
                    if (((PathPattern) ah).equalsName("ahXY")) {
                        // This is an x/y position pair.
                        handleSite = new PointConstraint(this);
                    } else if (((PathPattern) ah).equalsName("ahPolar")) {
                        // This is an angle/radius definition.
                        handleSite = new GuideRange(this);
                    }

                    handleSite.load(ah);

                    // Finally, set the index of the increasing handle.
                    index += 1;
                    // Handles are numbered 1, 2, 3 and so on in element order, counting both
                    // kinds. The third child gets index 3.
                    handleSite.setIndex(index);

                    ArchiveCodec.appendItem(adjustHandles, handleSite, false);
                }
            }
        }

        // Get a list of the connection points on the shape perimeter.
        Element cxnList = pDefs
                .getChild(new MutableString("cxnLst"), 0);
        if (cxnList != null) {
            NodeList cxnEntries = cxnList.getChildren();
            if (cxnEntries != null) {
                connectionSites = ArchiveCodec.getDefaultState();

                int connectionCount = ArchiveCodec.countItems(cxnEntries);
                for (int k = 0; k < connectionCount; k++) {
                    // Load the connection instance now.
                    Element ct = (Element) ArchiveCodec.itemAt2(cxnEntries, k);

                    ConnectionSite connection = new ConnectionSite(this);
                    connection.load(ct);

                    ArchiveCodec.appendItem(connectionSites, connection, false);
                }
            }
        }

        // Get the text rectangle.
        Element textRectangle = pDefs.getChild(new MutableString(
                "rect"), 0);
        // The local variable hides the field, hence the explicit this. Without a rect element, the
        // rectangle keeps its constructor defaults.
        if (textRectangle != null)
            this.textRectangle.loadFrom(textRectangle);

        // Get the list of paths.
        Element pl = pDefs.getChild(new MutableString("pathLst"), 0);
        // Paths are appended to the list created in the constructor instead of a new one.
        if (pl != null) {
            NodeList pathEntries = pl.getChildren();
            if (pathEntries != null) {
                int entryCount = ArchiveCodec.countItems(pathEntries);
                for (int k = 0; k < entryCount; k++) {
                    Element path = (Element) ArchiveCodec.itemAt2(pathEntries, k);

                    // Add the path to the list of paths.
                    ShapeGeometry2 pathData = new ShapeGeometry2(this);
                    pathData.load(path);
                    ArchiveCodec.appendItem(paths, pathData, false);
                }
            }
        }
    }

    // Gets the type name for the shape.
    public MutableString getName() {
        return name;
    }

    // Property that allows access to the list of guide values.
    public ArrayValue getGuideValues() {
        return guideValues;
    }

    // Property that returns the height of the shape.
    public double getHeight() {
        return bottom - top;
    }

    // Gets the width of the preset.
    public double getWidth() {
        return right - left;
    }

    @Override
    public void release() {
        // Remove the current name, if any.
        if (name != null) {
            name.dispose();
            name = null;
        }
        // Release the adjust values list and all instances.
        ArchiveCodec.releaseChildren(adjustValues);
        // Entries are released before their list is disposed. Each field is then set to null so a
        // repeated release skips the dispose.
        if (adjustValues != null) {
            adjustValues.dispose();
            adjustValues = null;
        }
        // Release the guide values list and all instances.
        ArchiveCodec.releaseChildren(guideValues);
        if (guideValues != null) {
            guideValues.dispose();
            guideValues = null;
        }
        // Release the adjustment handles.
        ArchiveCodec.releaseChildren(adjustHandles);
        if (adjustHandles != null) {
            adjustHandles.dispose();
            adjustHandles = null;
        }
        // Release the connection points.
        ArchiveCodec.releaseChildren(connectionSites);
        if (connectionSites != null) {
            connectionSites.dispose();
            connectionSites = null;
        }
        // Release the text rectangle definition.
        if (this.textRectangle != null) {
            this.textRectangle.dispose();
            this.textRectangle = null;
        }
        // Release the list of paths.
        ArchiveCodec.releaseChildren(paths);
        if (paths != null) {
            paths.dispose();
            paths = null;
        }
    }
}
