package com.valroro.o2.formula;

/**
 * The mouse button a ruler reports with a zoom region (PresentationView.onRulerZoomRegionKnown).
 * No caller reads a constant yet, so none is listed.
 */
public enum MouseButtonType {
}
