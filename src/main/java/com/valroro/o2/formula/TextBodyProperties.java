package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.Constants.AutoFitType;
import com.valroro.datetime.Constants.TextDirection;
import com.valroro.datetime.Constants.VerticalAnchor;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/*
 * A collection of properties which affect the text within a shape.
 */
public class TextBodyProperties extends EngineObject {

    /**
     * The constructor overwrites these values. Its values are the real defaults.
     */
    protected VerticalAnchor verticalAnchor = VerticalAnchor._tvat_top; //the vertical alignment of the text
    protected TextDirection textDirection = TextDirection._tdt_horizontal; //the direction of the text
    protected boolean wordWrap = false; //whether the text is wrapped
    protected AutoFitType autoFitType = AutoFitType._tat_none; //the text's autofit behavior
    protected double leftMargin = .0; //the margin to the left of the text
    protected double rightMargin = .0; //the margin to the right of the text
    protected double topMargin = .0; //the margin to the top of the text
    protected double bottomMargin = .0; //the margin to the bottom of the text
    protected boolean fitShape = false; //whether to fit the shape to the text
    protected boolean upright = false; //whether the text stays upright when the shape is rotated


    public TextBodyProperties(BaseValue owner) {
        super(owner);

        verticalAnchor = VerticalAnchor._tvat_top;
        textDirection = TextDirection._tdt_horizontal;
        wordWrap = false;
        autoFitType = AutoFitType._tat_none;
        // Default margins are 0.1 left and right and 0.05 top and bottom, and the shape fits to
        // its text.
        leftMargin = 0.1;
        rightMargin = 0.1;
        topMargin = 0.05;
        bottomMargin = 0.05;
        fitShape = true;
    }

    //gets the direction for the text
    public TextDirection getTextDirection() {
        return textDirection;
    }

    //gets the direction for the text, as the views switch on it
    public TextDirection getVerticalType() {
        return textDirection;
    }

    //tells whether the text stays upright when the shape is rotated
    public boolean isUpright() {
        return upright;
    }

    //sets the left margin
    public void setLeftMargin(double value) {
        leftMargin = value;
    }

    //sets the shape's anchoring
    public void applyAnchor(MutableString value) {
        // Only "b", "ctr" and "t" are recognised. Any other value, including an empty one, leaves
        // the current anchor as it is.
        if (ArchiveCodec.equalsString(value, "b")) {
            setVerticalAnchor(VerticalAnchor._tvat_bottom);
        } else if (ArchiveCodec.equalsString(value, "ctr")) {
            setVerticalAnchor(VerticalAnchor._tvat_middle);
        } else if (ArchiveCodec.equalsString(value, "t")) {
            setVerticalAnchor(VerticalAnchor._tvat_top);
        }
    }

    //sets the method used to autofit the text to the shape
    public void setAutoFitType(AutoFitType value) {
        autoFitType = value;
    }

    //sets the direction of the shape's text
    public void setTextDirection(TextDirection value) {
        textDirection = value;
    }

    //sets the shape's anchor
    public void setVerticalAnchor(VerticalAnchor value) {
        verticalAnchor = value;
    }

    //copies fields to another set of properties, as copyTo
    public void copyRawTo(TextBodyProperties other) {
        copyTo(other);
    }

    //copies fields to another set of properties
    public void copyTo(TextBodyProperties other) {
        // Same as copyProperties: all nine fields are copied onto the other object.
        copyProperties(other);
    }

    //sets the shape's word wrapping
    public void setWordWrap(boolean value) {
        wordWrap = value;
    }

    //reads fields from the file
    @Override
    public boolean readFields(RecordReader reader, OwnedDirtyFlag parent) {
        // These properties are not read here, and the call always reports success.
        return true;
    }

    //writes fields to the file
    @Override
    public boolean validate(BiffWriter writer, OwnedDirtyFlag parent) {
        // Nothing is written here, and the call always reports success.
        return true;
    }

    //sets the right margin for the text
    public void setRightMargin(double value) {
        rightMargin = value;
    }

    //sets the direction for the text
    public void applyTextDirection(MutableString value) {
        // Unrecognised values leave the direction as it is. "vert" maps to 90 degrees clockwise
        // and "vert270" to counterclockwise.
        if (ArchiveCodec.equalsString(value, "horz")) {
            setTextDirection(TextDirection._tdt_horizontal);
        } else if (ArchiveCodec.equalsString(value, "vert")) {
            setTextDirection(TextDirection._tdt_90_clockwise);
        } else if (ArchiveCodec.equalsString(value, "vert270")) {
            setTextDirection(TextDirection._tdt_90_counterclockwise);
        } else if (ArchiveCodec.equalsString(value, "wordArtVert")) {
            setTextDirection(TextDirection._tdt_stacked);
        } else if (ArchiveCodec.equalsString(value, "wordArtVertRtl")) {
            setTextDirection(TextDirection._tdt_stacked_rtl);
        } else if (ArchiveCodec.equalsString(value, "eaVert")) {
            setTextDirection(TextDirection._tdt_east_asian_vertical);
        } else if (ArchiveCodec.equalsString(value, "mongolianVert")) {
            setTextDirection(TextDirection._tdt_mongolian_vertical);
        }
    }

    //copies fields to another set of properties
    public void copyProperties(TextBodyProperties other) {
        // Copies through the setters. A field added to this class must also be added here, or
        // copy() drops it.
        other.setVerticalAnchor(verticalAnchor);
        other.setTextDirection(textDirection);
        other.setWordWrap(wordWrap);
        other.setAutoFitType(autoFitType);
        other.setLeftMargin(leftMargin);
        other.setRightMargin(rightMargin);
        other.setTopMargin(topMargin);
        other.setBottomMargin(bottomMargin);
        other.setFitShape(fitShape);
        other.upright = upright;
    }

    //sets whether the shape is fit to the text
    public void setFitShape(boolean value) {
        fitShape = value;
    }

    //tells whether the shape is wordwrapped
    public boolean isWordWrap() {
        return wordWrap;
    }

    //tells whether the text wraps (the readers keep wrap="square", or "none", in fitShape)
    public boolean wrapsText() {
        return fitShape;
    }

    //sets the top margin
    public void setTopMargin(double value) {
        topMargin = value;
    }

    //gets the shape's autofit type
    public AutoFitType getAutoFitType() {
        return autoFitType;
    }

    //sets the bottom margin
    public void setBottomMargin(double value) {
        bottomMargin = value;
    }

    //gets the shape's left margin
    public double getLeftMargin() {
        return leftMargin;
    }

    //returns a copy of the properties
    @Override
    public EngineObject copy() {
        // The new object starts with the constructor defaults, and then every field is overwritten
        // from this one.
        TextBodyProperties result = new TextBodyProperties(owner);
        copyTo(result);
        return result;
    }

    @Override
    public int computeSize() {
        // Always reports a size of 0.
        return 0;
    }

    //returns the shape's right margin
    public double getRightMargin() {
        return rightMargin;
    }

    //returns the shape's top margin
    public double getTopMargin() {
        return topMargin;
    }

    //returns the shape's bottom margin
    public double getBottomMargin() {
        return bottomMargin;
    }

    //the text insets are the margins
    public double getLeftInset() {
        return leftMargin;
    }

    public double getTopInset() {
        return topMargin;
    }

    public double getRightInset() {
        return rightMargin;
    }

    public double getBottomInset() {
        return bottomMargin;
    }

    //tells if the shape will be fit to the text
    public boolean isFitShape() {
        return fitShape;
    }
    
    /**
     * Holds only enums, numbers and flags, so there is nothing to release.
     */
    @Override
    public void dispose() {
    }
}
