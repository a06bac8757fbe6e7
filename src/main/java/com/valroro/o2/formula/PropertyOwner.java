package com.valroro.o2.formula;

/**
 * The owner a slide text renderer applies a property record to (TextRendererBase.applyProperties).
 * The renderers read nothing from it: a property the base leaves unhandled goes to the renderer's
 * own owner element instead.
 */
interface PropertyOwner {
}
