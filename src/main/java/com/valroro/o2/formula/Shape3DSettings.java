package com.valroro.o2.formula;

import com.valroro.datetime.Constants;
import com.valroro.text.MutableString;

/**
 * A shape's 3D settings as the model keeps them (ShapeBuilder.applyShape3D fills them from sp3d
 * and the scene's light rig); Shape3D is the XML element these come from. Sizes are in points,
 * the light rotation in degrees. A bevel preset other than the circle is kept by its name.
 */
public class Shape3DSettings {
    private String lightRig = null;
    private double lightRotation = 0.0;
    private String materialPreset = null;
    private double extrusionHeight = 0.0;
    private double contourWidth = 0.0;
    private double bevelTopWidth = 0.0;
    private double bevelTopHeight = 0.0;
    private double bevelBottomWidth = 0.0;
    private double bevelBottomHeight = 0.0;
    private String bevelTopPreset = null;
    private String bevelBottomPreset = null;
    private ColorValue extrusionColor = null;
    private ColorValue contourColor = null;

    public void setLightRig(MutableString rig) {
        lightRig = rig != null ? rig.toString() : null;
    }

    public String getLightRig() {
        return lightRig;
    }

    public void setLightRotation(double degrees) {
        lightRotation = degrees;
    }

    public double getLightRotation() {
        return lightRotation;
    }

    public void setMaterialPreset(MutableString preset) {
        materialPreset = preset != null ? preset.toString() : null;
    }

    public String getMaterialPreset() {
        return materialPreset;
    }

    public void setExtrusionHeight(double height) {
        extrusionHeight = height;
    }

    public double getExtrusionHeight() {
        return extrusionHeight;
    }

    public void setContourWidth(double width) {
        contourWidth = width;
    }

    public double getContourWidth() {
        return contourWidth;
    }

    public void setBevelTopWidth(double width) {
        bevelTopWidth = width;
    }

    public void setBevelTopHeight(double height) {
        bevelTopHeight = height;
    }

    public void setBevelBottomWidth(double width) {
        bevelBottomWidth = width;
    }

    public void setBevelBottomHeight(double height) {
        bevelBottomHeight = height;
    }

    public double getBevelTopWidth() {
        return bevelTopWidth;
    }

    public double getBevelTopHeight() {
        return bevelTopHeight;
    }

    public double getBevelBottomWidth() {
        return bevelBottomWidth;
    }

    public double getBevelBottomHeight() {
        return bevelBottomHeight;
    }

    /** Sets the top bevel's preset (top true) or the bottom one's from its prst name. */
    public void setBevelPreset(MutableString preset, boolean top) {
        String name = preset != null ? preset.toString() : null;
        if (top) {
            bevelTopPreset = name;
        } else {
            bevelBottomPreset = name;
        }
    }

    public void setBevelTopPreset(Constants.BevelPreset preset) {
        bevelTopPreset = presetName(preset);
    }

    public void setBevelBottomPreset(Constants.BevelPreset preset) {
        bevelBottomPreset = presetName(preset);
    }

    public String getBevelTopPreset() {
        return bevelTopPreset;
    }

    public String getBevelBottomPreset() {
        return bevelBottomPreset;
    }

    /** _bs_circle gives "circle". */
    private static String presetName(Constants.BevelPreset preset) {
        return preset != null ? preset.name().substring("_bs_".length()) : null;
    }

    /** Keeps its own reference to the color; the previous one is released. */
    public void setExtrusionColor(ColorValue color) {
        if (color != null) {
            color.retain();
        }
        if (extrusionColor != null) {
            extrusionColor.release();
        }
        extrusionColor = color;
    }

    public ColorValue getExtrusionColor() {
        return extrusionColor;
    }

    /** Keeps its own reference to the color; the previous one is released. */
    public void setContourColor(ColorValue color) {
        if (color != null) {
            color.retain();
        }
        if (contourColor != null) {
            contourColor.release();
        }
        contourColor = color;
    }

    public ColorValue getContourColor() {
        return contourColor;
    }
}
